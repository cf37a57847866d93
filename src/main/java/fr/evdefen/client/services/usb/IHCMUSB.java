/*
 * USB event subscription API: its two shared constants wrap the native codes for device added and
 * device removed.
 */
package fr.evdefen.client.services.usb;

public interface IHCMUSB {
    USBEvent USBDeviceAdded = new USBEvent (IHCMUSBNative.EventUSBValues.EventUSBDeviceAdded);
    USBEvent USBDeviceRemoved = new USBEvent (IHCMUSBNative.EventUSBValues.EventUSBDeviceRemoved);

    void registerOnUSBEvent (USBEvent event, Runnable onEventRunnable);
    void unregisterOnUSBEvent (USBEvent event);
}
