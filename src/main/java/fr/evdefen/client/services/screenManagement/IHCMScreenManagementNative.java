/*
 * Native binding for backlight and touch-screen control: each call returns a byte that callers
 * treat as success when nonzero, and the getters write their result into an IntByReference.
 */
package fr.evdefen.client.services.screenManagement;

import com.sun.jna.ptr.IntByReference;

public interface IHCMScreenManagementNative {

    /* ******* Screen Backlight Level ******* */

    byte HCMC_GetScreenBacklightLevel (IntByReference iScreenBacklightLevel);
    byte HCMC_SetScreenBacklightLevel (int iScreenBacklightLevel);

    /* ******* Touch Screen Enable ******* */
    byte HCMC_TouchScreen_Enable(boolean enable);
    byte HCMC_TouchScreen_IsEnabled(IntByReference enable);
    
    /* ******* Touch Calibration ******* */
    byte HCMC_TouchScreen_DoCalibration ();

    /* ******* Touch Clear Calibration ******** */
    byte HCMC_TouchScreen_DoClearCalibration();
}
