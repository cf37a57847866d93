/*
 * Adapts the native screen library to the Java interface by turning each byte result into a
 * boolean, a value or an exception. Backlight and calibration calls report failure by returning
 * false or 0, while the two touch-screen enable calls throw when the native result is zero. Every
 * call goes straight to the injected native binding, and no state is kept here.
 */
package fr.evdefen.client.services.screenManagement;

import com.sun.jna.ptr.IntByReference;

public class HCMScreenManagement implements IHCMScreenManagement {

    private final IHCMScreenManagementNative hcmScreenManagementNative;

    public HCMScreenManagement(IHCMScreenManagementNative hcmScreenManagementNative) {
        this.hcmScreenManagementNative = hcmScreenManagementNative;
    }

    @Override
    public int getScreenBacklightLevel () {
        IntByReference levelRef = new IntByReference ();

        // On a zero result the reference is not read and 0 is returned, the same value as a real
        // level of 0.
        if (0 != hcmScreenManagementNative.HCMC_GetScreenBacklightLevel (levelRef)) {
            return levelRef.getValue ();
        } else {
            return 0;
        }
    }

    @Override
    public boolean setScreenBacklightLevel (final int screenBacklightLevel) {
        return 0 != hcmScreenManagementNative.HCMC_SetScreenBacklightLevel (screenBacklightLevel);
    }


	@Override
	public void setTouchScreenEnable(boolean enable) throws Exception {
		// Unlike the backlight and calibration calls, a zero native result here throws instead of
		// returning false.
		if (0 == hcmScreenManagementNative.HCMC_TouchScreen_Enable(enable))
			throw new Exception ("Fail to communicate with touch screen !");
	}

	@Override
	public boolean isTouchScreenEnabled() throws Exception {
		IntByReference isEnabled = new IntByReference (0);
		if (0 == hcmScreenManagementNative.HCMC_TouchScreen_IsEnabled (isEnabled))
			throw new Exception ("Fail to communicate with touch screen !");

		// Any nonzero value the native call writes counts as enabled.
		return isEnabled.getValue () != 0;
	}

	@Override
	public boolean doTouchScreenCalibration() {
		return 0 != hcmScreenManagementNative.HCMC_TouchScreen_DoCalibration();
	}

    @Override
    public boolean doTouchScreenClearCalibration() {
        return 0 != hcmScreenManagementNative.HCMC_TouchScreen_DoClearCalibration();
    }
}
