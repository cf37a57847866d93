/*
 * Native binding for USB events: register takes an event code and a JNA callback, and callers
 * treat a zero result as failure.
 */
package fr.evdefen.client.services.usb;

import com.sun.jna.Callback;

public interface IHCMUSBNative {
    interface EventUSBValues {
        int EventUSBDeviceAdded = 0;
        int EventUSBDeviceRemoved = 1;
    }

    interface OnUSBEvent extends Callback {
        void onUSBEvent ();
    }

    byte HCMC_RegisterUSBEvent (int Event, OnUSBEvent onEvent);
    void HCMC_UnregisterUSBEvent (int Event);
}
