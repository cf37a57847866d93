package fr.evdefen.client.services;

import com.sun.jna.Callback;

/**
 * Used by all services that need to register/unregister HCM callbacks.
 * This interface provides one point only for setting the Callback Thread initializer,
 * so that callback threads are daemon threads and won't prevent jvm shutdown.
 */
public interface ICallbackManager {

    /**
     * The callback initialized by IHCM<Service> class is executed in a daemon thread.
     *
     * @param callback  the <Service>'s callback to register
     */
    void register(Callback callback);

    /**
     * Unregister the registered callback
     *
     * @param callback  the <Service>'s callback to unregister
     */
    void unregister(Callback callback);
}
