package fr.evdefen.client.services.usb;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one callback per event so the native side always has a live Java reference to it; without
 * the map entry the callback could be garbage collected while native code still holds it.
 */
public class HCMUSB implements IHCMUSB {

    private final Map<USBEvent, IHCMUSBNative.OnUSBEvent> onEventUSBMap = new HashMap<> ();

    private final IHCMUSBNative iHCMUSBNative;

    public HCMUSB(IHCMUSBNative iHCMUSBNative) {
        this.iHCMUSBNative = iHCMUSBNative;
    }

    @Override
    public void registerOnUSBEvent (USBEvent event, Runnable onEventRunnable) {
        // Only one handler per event; a second registration throws until the event is
        // unregistered.
        if (onEventUSBMap.containsKey (event)) {
            throw new UnsupportedOperationException ();
        }

        IHCMUSBNative.OnUSBEvent onEvent = new IHCMUSBNative.OnUSBEvent () {
            @Override
            public void onUSBEvent () {
                onEventRunnable.run ();
            }
        };

        if (0 != iHCMUSBNative.HCMC_RegisterUSBEvent (event.getNativeValue (), onEvent)) {
            // Stored only after the native side accepts it, so a failed registration leaves no
            // entry.
            onEventUSBMap.put (event, onEvent);
        } else {
            throw new RuntimeException ();
        }
    }

    @Override
    public void unregisterOnUSBEvent (USBEvent event) {
        // Removed from the map after the native unregister call, so native code never holds a
        // callback that may be collected; the native result is not checked.
        iHCMUSBNative.HCMC_UnregisterUSBEvent (event.getNativeValue ());

        onEventUSBMap.remove (event);
    }
}
