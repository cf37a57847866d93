/*
 * Adapts the native front panel library to Java by turning native event ids and byte flags into
 * EnumFrontPanelEvent values and booleans for a single user callback. The callback instance in use
 * is shared by the register and unregister paths, and is also tracked by the callback manager. The
 * toggle-app calls forward straight to native code, using this process's id.
 */
package fr.evdefen.client.services.frontPanel;

import com.sun.jna.platform.win32.Kernel32;

import fr.evdefen.client.services.ICallbackManager;

/**
 * Allows at most one front panel callback at a time; registering again unregisters the previous
 * one.
 */
public class HCMFrontPanel implements IHCMFrontPanel {

	private final IHCMFrontPanelNative hcmFrontPanelNative;
	private final ICallbackManager callbackManager;

	/**
	 * Maps native ids one-to-one to enum constants, for example 10 becomes FPE_OK; any id outside
	 * 0 to 15 throws, and that exception is raised inside the native callback.
	 */
	private static EnumFrontPanelEvent getEnumFrontPanelEventFromNative(int value) {
		switch (value) {
			case 0:
				return EnumFrontPanelEvent.FPE_F1;
			case 1:
				return EnumFrontPanelEvent.FPE_F2;
			case 2:
				return EnumFrontPanelEvent.FPE_F3;
			case 3:
				return EnumFrontPanelEvent.FPE_ScreenCopy;
			case 4:
				return EnumFrontPanelEvent.FPE_Programmable;
			case 5:
				return EnumFrontPanelEvent.FPE_Save;
			case 6:
				return EnumFrontPanelEvent.FPE_Step;
			case 7:
				return EnumFrontPanelEvent.FPE_Mode;
			case 8:
				return EnumFrontPanelEvent.FPE_Plus;
			case 9:
				return EnumFrontPanelEvent.FPE_Minus;
			case 10:
				return EnumFrontPanelEvent.FPE_OK;
			case 11:
				return EnumFrontPanelEvent.FPE_WheelPlus;
			case 12:
				return EnumFrontPanelEvent.FPE_WheelMinus;
			case 13:
				return EnumFrontPanelEvent.FPE_TouchScreenActivationToogle;
			case 14:
				return EnumFrontPanelEvent.FPE_License_AdvancedMode;
			case 15:
				return EnumFrontPanelEvent.FPE_PowerOff;
			default:
				throw new UnsupportedOperationException("Unknown FPE value <"+value+">");
		}
	}

	/**
	 * Holds the instance handed to both the native layer and the callback manager; unregister must
	 * pass this same object back, and null means nothing is registered.
	 */
	private IHCMFrontPanelNative.FrontPanelEvent cbkFrontPanelEvent = null;

	public HCMFrontPanel(IHCMFrontPanelNative hcmFrontPanelNative, ICallbackManager callbackManager) {
		this.hcmFrontPanelNative = hcmFrontPanelNative;
		this.callbackManager = callbackManager;
	}

	@Override
	public boolean initializeToggleApp(String customAppFullPath, String customProcessName) {
		// The current process id is passed as the native appHandle argument.
		int pid = Kernel32.INSTANCE.GetCurrentProcessId();
		return hcmFrontPanelNative.HCMC_InitializeToggleApp(pid, customAppFullPath, customProcessName)!=0;
	}

	@Override
	public boolean toggleApp() {
		return hcmFrontPanelNative.HCMC_ToggleApp();
	}

	@Override
	public void terminateToggleApp() {
		hcmFrontPanelNative.HCMC_TerminateToggleApp();
	}

	@Override
	public boolean registerFrontPanelEvent(OnFrontPanelEvent onFrontPanelEvent) {
		// Clearing any earlier callback first keeps at most one registered.
		unregisterFrontPanelEvent();
		cbkFrontPanelEvent = new IHCMFrontPanelNative.FrontPanelEvent() {
			@Override
			public void onFrontPanelEvent(int eventId, int nRepeat, byte longPress) {
				// A nonzero longPress byte becomes true.
				onFrontPanelEvent.onFrontPanelEvent(getEnumFrontPanelEventFromNative(eventId), nRepeat, longPress!=0);
			}
		};
	    callbackManager.register(cbkFrontPanelEvent);
		// A nonzero native byte means success; on failure the new callback stays stored and
		// registered with the manager.
		return hcmFrontPanelNative.HCMC_SetFrontPanelEvent(cbkFrontPanelEvent)!=0;
	}

	@Override
	public void unregisterFrontPanelEvent() {
		if(cbkFrontPanelEvent!=null) {
			// The native side is cleared before the manager releases the callback, so native code
			// never holds a callback that is no longer tracked.
			hcmFrontPanelNative.HCMC_SetFrontPanelEvent(null);
			callbackManager.unregister(cbkFrontPanelEvent);
			// Resetting to null makes repeated unregister calls do nothing.
			cbkFrontPanelEvent = null;
		}
	}
}
