package fr.evdefen.client.services.screenManagement;

/**
 * Backlight and calibration methods report failure through their return value; touch enable
 * methods throw instead.
 */
public interface IHCMScreenManagement {
	/* ******* Screen Backlight Level ******* */

	int getScreenBacklightLevel ();
	boolean setScreenBacklightLevel (int screenBacklightLevel);

	/* ******* Touch Screen Enable ******* */

	void setTouchScreenEnable (boolean enable) throws Exception;
	boolean isTouchScreenEnabled() throws Exception;

	
	/* ******* Touch Calibration ******** */
	boolean doTouchScreenCalibration();

    /* ******* Touch Clear Calibration ******** */
    boolean doTouchScreenClearCalibration();
}
