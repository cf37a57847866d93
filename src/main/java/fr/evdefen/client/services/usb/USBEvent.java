/*
 * Typed wrapper for a native USB event code.
 */
package fr.evdefen.client.services.usb;

public class USBEvent extends NativeValue {

    public USBEvent (int nativeValue) {
        super (nativeValue);
    }
}
