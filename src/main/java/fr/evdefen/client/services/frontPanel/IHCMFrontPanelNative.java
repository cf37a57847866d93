package fr.evdefen.client.services.frontPanel;

import com.sun.jna.Callback;

/**
 * Native front panel binding; byte returns are read as non-zero for success.
 */
public interface IHCMFrontPanelNative {

    /**
     * Register FrontPanelEvent.Callback object that receive information about front pannel event <br>
     * Note: This function currently support one callback
     *
     * @param callback An instance of FrontPanelEvent.Callback
     * @return True on success, false on fail
     */
    byte HCMC_SetFrontPanelEvent(FrontPanelEvent callback);

	/**
	 * Initialize the "Toggle App" feature: show/hide custom application from touch screen. <br>
	 * Note:
	 * <ul>
	 * <li>This function is automatically called by RunHcm.exe at launching of each configured application.
	 * </ul>
	 * <ul>
	 * <li>Information is stored in registry at $HK_HCMC_REG_HLD: L"HclientControl\\current"
	 * <li>HK_ALWAPP_FPATH: L"Psp_CustomAppFullPath", the custom application fullpath you want to show/hide
	 * <li>HK_ALWAPP_PNAME: L"Psp_CustomProcessName", the custom application process name you want to show/hide
	 * <li>HK_ALWAPP_PIDRHCM: L"Psp_RunHcm_Pid", RunHcm.exe process pid
	 * <li>HK_ALWAPP_PIDCUST: L"Psp_Custom_Pid", custom process creator pid
	 * </ul>
	 * 
	 * @param appHandle		The process id of the calling application
	 * @param lpAppFullPath	The custom application fullpath you want to show/hide
	 * @param lpAppName		The custom application process name you want to show/hide
	 * @return True on success, false on fail ($FRET_* value)
	 */
	byte HCMC_InitializeToggleApp(int appHandle, String lpAppFullPath, String lpAppName);

	/**
	 * Toggle (Show/Hide) custom application from touch screen
	 * 
	 * @return True on success, false on fail ($FRET_* value)
	 */
	boolean HCMC_ToggleApp();

	/**
	 * Terminate the "Toggle App" feature and delete information from registry
	 */
	void HCMC_TerminateToggleApp();

	/**
     * Callback function to receive front panel event
     *
	 * Refer to EnumFrontPanelEvent enumeration to know the list of the events ID
     */
    interface FrontPanelEvent extends Callback {
        void onFrontPanelEvent(int eventId, int nRepeat, byte longPress);
    }
}
