package fr.evdefen.client.services.frontPanel;

import com.sun.jna.Callback;

/**
 * Front panel events and the toggle app feature; only one event callback is kept at a time.
 */
public interface IHCMFrontPanel {


    /**
     * Register FrontPanelEvent.Callback object that receive information about front pannel event <br>
     * Note: This function currently support one callback
     *
     * @param onFrontPanelEvent An instance of FrontPanelEvent.Callback
     * @return True on success, false on fail
     */
    boolean registerFrontPanelEvent(OnFrontPanelEvent onFrontPanelEvent);

    /**
     * Unregister previously registered FrontPanelEvent callback.
     */
    void unregisterFrontPanelEvent();

    /**
     * Initialize the "Toggle App" feature: show/hide custom application from touch screen.
     * 
     * @param customAppFullPath	The custom application fullpath you want to show/hide
     * @param customProcessName	The custom application process name you want to show/hide
     * @return True on success, false on fail
     */
    boolean initializeToggleApp(String customAppFullPath, String customProcessName);

    /**
     * Toggle (Show/Hide) custom application from touch screen
     * 
     * @return True on success, false on fail
     */
    boolean toggleApp();

    /**
     * Terminate the "Toggle App" feature and delete information from registry
     */
    void terminateToggleApp();

	/**
	 * Callback interface to receive front panel events
	 */
	interface OnFrontPanelEvent extends Callback {
        /**
         * Called when a front panel event occurs <br>
         * 
         * @param eventId	Identifier of the front panel event
         * @param nRepeat	Number of repeat of event
         * @param longPress	Indicate if a long press occurs
         */
        void onFrontPanelEvent(EnumFrontPanelEvent eventId, int nRepeat, boolean longPress);
	}

}
