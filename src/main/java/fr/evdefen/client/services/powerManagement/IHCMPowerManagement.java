package fr.evdefen.client.services.powerManagement;

import com.sun.jna.Callback;

public interface IHCMPowerManagement {
	/**
	 * Extends Callback only by type; HCMPowerManagement wraps it and passes its own native
	 * callback, not this one.
	 */
	public interface OnPowerTypeChangedEvent extends Callback {
		void onPowerTypeChangedEvent(final EnumPowerType powerType);
	}
	
	/**
	 * The same BatteriesInfo instance is passed on every event and repointed each time, so copy
	 * values out instead of keeping the object.
	 */
	public interface OnPowerLevelChangedEvent extends Callback {
		/** Called when battery level has changed. @param bi Get all the data of the battery (all the data will be modified if the native code changes them, so don't save this object if you plan to use the data later). @see IHCMPowerManagementNative.BatteriesInfo_t, BatteriesInfo */
		void onPowerLevelChangedEvent(final BatteriesInfo bi);
	}
	
	/**
	 * Register to live PowerType changed.
	 * @param onPowerTypeChangedEvent FI
	 * @return True if success, otherwise play again.
	 */
	boolean registerPowerTypeChangedEvent(final OnPowerTypeChangedEvent onPowerTypeChangedEvent);
	
	/** Unregister from live PowerType changed. */
	void unregisterPowerTypeChanged();
	
	/**
	 * Register to live BatteryLevel changed.
	 * @param onPowerLevelChangedEvent FI
	 * @return True if success, otherwise play again.
	 */
	boolean registerBatteryLevelChanged(final OnPowerLevelChangedEvent onPowerLevelChangedEvent);
	
	/** Unregister from live BatteryLevel changed. */
	void unregisterBatteryLevelChanged();
	
	/**
	 * The service mode must be set to PSM_Level_1 in case of reduced power.  In this mode, the background processing calls are disabled:
	 * <ul>
	 * 	<li>Periodic refresh of serviceable chains list,</li>
	 * 	<li>Periodic downloading of subscribed contents,</li>
	 * 	<li>Periodic sending of updates.</li>
	 * </ul>
	 */
	boolean setPowerSaveMode(final EnumPowerSaveMode enumPowerSaveMode);
	
	/**
	 * Throws RuntimeException if the native call fails, and UnsupportedOperationException if it
	 * returns a value outside PowerSaveModeValues.
	 */
	EnumPowerSaveMode getPowerSaveMode();
}
