/*
 * Adapts the native power-management interface to the enum- and wrapper-based IHCMPowerManagement
 * API. Each register method wraps the caller's listener in a native callback that converts the raw
 * int code or BatteriesInfo_t into EnumPowerType or BatteriesInfo. It stores that callback in a
 * field, registers it with the callback manager, then hands it to the native layer. The matching
 * unregister undoes both steps and clears the field. Power save modes are translated between enum
 * and int in both directions, and a nonzero native byte result means success.
 */
package fr.evdefen.client.services.powerManagement;

import com.sun.jna.ptr.IntByReference;

import fr.evdefen.client.services.ICallbackManager;

public class HCMPowerManagement implements IHCMPowerManagement {
	private final IHCMPowerManagementNative hcmPowerManagementNative;
	private final ICallbackManager callbackManager;
	
	/**
	 * Any code outside the three PowerTypeValues throws UnsupportedOperationException, which then
	 * propagates out of the power-type callback.
	 */
	private static final EnumPowerType getEnumPowerTypeFromNative(final int value) {
		switch (value) {
			case IHCMPowerManagementNative.PowerTypeValues.PT_Unknown:
				return EnumPowerType.PT_Unknown;
			case IHCMPowerManagementNative.PowerTypeValues.PT_Battery:
				return EnumPowerType.PT_Battery;
			case IHCMPowerManagementNative.PowerTypeValues.PT_Plug:
				return EnumPowerType.PT_Plug;
			default:
				throw new UnsupportedOperationException("Unknown value <" + value + ">");
		}
	}
	
	/**
	 * A null argument fails in the switch itself with NullPointerException before any native call.
	 */
	private static final int getNativeValue(final EnumPowerSaveMode enumPowerSaveMode) {
		switch (enumPowerSaveMode) {
			case PSM_None:
				return IHCMPowerManagementNative.PowerSaveModeValues.PSM_None;
			case PSM_Level_1:
				return IHCMPowerManagementNative.PowerSaveModeValues.PSM_Level_1;
			case PSM_Level_2:
				return IHCMPowerManagementNative.PowerSaveModeValues.PSM_Level_2;
			default:
				throw new UnsupportedOperationException("Unknown value <" + enumPowerSaveMode + ">");
		}
	}
	
	private static final EnumPowerSaveMode getPSMFromNativeValue(final int psm) {
		switch (psm) {
			case IHCMPowerManagementNative.PowerSaveModeValues.PSM_None:
				return EnumPowerSaveMode.PSM_None;
			case IHCMPowerManagementNative.PowerSaveModeValues.PSM_Level_1:
				return EnumPowerSaveMode.PSM_Level_1;
			case IHCMPowerManagementNative.PowerSaveModeValues.PSM_Level_2:
				return EnumPowerSaveMode.PSM_Level_2;
			default:
				throw new UnsupportedOperationException("Unknown value <" + psm + ">");
		}
	}
	
	/**
	 * Null means nothing is registered; a non-null field is also the exact object later passed to
	 * the callback manager's unregister.
	 */
	private IHCMPowerManagementNative.OnPowerTypeChangedEvent cbkOnPowerTypeEvent			= null;
	private IHCMPowerManagementNative.OnPowerLevelChangedEvent cbkOnPowerLevelChangedEvent 	= null;
	
	public HCMPowerManagement(final IHCMPowerManagementNative hcmPowerManagementNative, final ICallbackManager callbackManager) {
		this.hcmPowerManagementNative 	= hcmPowerManagementNative;
		this.callbackManager 			= callbackManager;
	}
	
	@Override
	public boolean registerPowerTypeChangedEvent(final OnPowerTypeChangedEvent onPowerTypeChangedEvent) {
		// Registering again first unregisters the previous callback, natively and from the
		// callback manager.
		unregisterPowerTypeChanged();
		cbkOnPowerTypeEvent = new IHCMPowerManagementNative.OnPowerTypeChangedEvent() {
			@Override
			public void onPowerTypeChangedEvent(final int powerType) {
				onPowerTypeChangedEvent.onPowerTypeChangedEvent(getEnumPowerTypeFromNative(powerType));
			}
		};
		callbackManager.register(cbkOnPowerTypeEvent);
		// The callback is registered with the manager and kept in the field even when the native
		// call returns 0, so a later unregister still runs both native and manager cleanup.
		return hcmPowerManagementNative.HCMC_RegisterPowerTypeChanged(cbkOnPowerTypeEvent) != 0;
	}
	
	@Override
	public void unregisterPowerTypeChanged() {
		// The null check lets unregister be called any number of times; only the first call after
		// a register reaches the native layer.
		if(cbkOnPowerTypeEvent != null) {
			hcmPowerManagementNative.HCMC_UnregisterPowerTypeChanged();
			callbackManager.unregister(cbkOnPowerTypeEvent);
			cbkOnPowerTypeEvent = null;
		}
	}
	
	@Override
	public boolean registerBatteryLevelChanged(final OnPowerLevelChangedEvent onPowerLevelChangedEvent) {
		unregisterBatteryLevelChanged();
		cbkOnPowerLevelChangedEvent = new IHCMPowerManagementNative.OnPowerLevelChangedEvent() {
			// One BatteriesInfo is created per registration and re-pointed at each incoming
			// struct, so every event delivers the same object.
			BatteriesInfo bi = new BatteriesInfo();
			
			@Override
			public void onPowerLevelChangedEvent(final IHCMPowerManagementNative.BatteriesInfo_t rBatteriesInfo) {
				bi.setSource(rBatteriesInfo);
				onPowerLevelChangedEvent.onPowerLevelChangedEvent(bi);				
			}
		};
		callbackManager.register(cbkOnPowerLevelChangedEvent);
		return hcmPowerManagementNative.HCMC_RegisterBatteryLevelChanged(cbkOnPowerLevelChangedEvent) != 0;
	}
	
	@Override
	public void unregisterBatteryLevelChanged() {
		if(cbkOnPowerLevelChangedEvent != null) {
			hcmPowerManagementNative.HCMC_UnregisterBatteryLevelChanged();
			callbackManager.unregister(cbkOnPowerLevelChangedEvent);
			cbkOnPowerLevelChangedEvent = null;
		}
	}
	
	@Override
	public boolean setPowerSaveMode(final EnumPowerSaveMode enumPowerSaveMode) {
		return hcmPowerManagementNative.HCMC_SetPowerSaveMode(getNativeValue(enumPowerSaveMode)) != 0;
	}
	
	@Override
	public EnumPowerSaveMode getPowerSaveMode() {
		// Starts at 0 and is overwritten by the native call through the reference.
		final IntByReference psm = new IntByReference(0);
		// A zero result is treated as failure and raises an unchecked exception with no message.
		if(hcmPowerManagementNative.HCMC_GetPowerSaveMode(psm) == 0) {
			throw new RuntimeException();
		}
		
		// For example, a native value of 2 maps to PSM_Level_2; an unknown value throws.
		return getPSMFromNativeValue(psm.getValue());
	}
}
