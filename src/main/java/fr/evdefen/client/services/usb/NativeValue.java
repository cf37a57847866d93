/*
 * Holds a fixed integer code that subclasses pass to native calls.
 */
package fr.evdefen.client.services.usb;

class NativeValue {
    private final int nativeValue;

    NativeValue (final int nativeValue) {
        this.nativeValue = nativeValue;
    }

    public int getNativeValue () {
        return nativeValue;
    }
}
