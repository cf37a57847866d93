package fr.evdefen.client.services.usb;

/**
 * Only these two events match the native values declared in IHCMUSBNative.EventUSBValues.
 */
public interface IHCMUSB {
    USBEvent USBDeviceAdded = new USBEvent (0);
    USBEvent USBDeviceRemoved = new USBEvent (1);

    void registerOnUSBEvent (USBEvent event, Runnable onEventRunnable);
    void unregisterOnUSBEvent (USBEvent event);
}
