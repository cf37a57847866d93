package fr.evdefen.client.services.powerManagement;

import com.sun.jna.Callback;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;
import java.util.List;

public interface IHCMPowerManagementNative {
	/** The BatteryInfo_t structure stores the information of a single battery. */
	public static class BatteryInfo_t extends Structure {
		public boolean bPresent;
		public int iLevel;			// Normalized battery level ranging from 0 to 100
		public int iLife;			// Estimated battery lifetime in seconds
		public byte bCharging;		// NULL: battery not charging. Non-NULL: battery charging.
		public double dTemp;		// Temperature of battery
		public byte bExtractible;	// NULL: battery not extractible. Non-NULL: battery extractible.
		/**
		 * Fixed 32-byte buffer for the serial number; the array length is part of the structure
		 * layout and must match the native size.
		 */
		public byte[] tcSN = new byte[32];
		public double voltage;
		public double rate;
		public int slotIdx;
		
		@Override
		protected List<String> getFieldOrder() {
			// Must list fields in the exact native layout order; JNA maps them by this list, so
			// adding, removing or reordering fields shifts every later field.
			return Arrays.asList(new String[]{"bPresent", "iLevel", "iLife", "bCharging", "dTemp", "bExtractible", "tcSN", "voltage", "rate", "slotIdx"});
		}
		
		public boolean isPresent() { return bPresent; }
		public int getLevel() { return iLevel; }
		public int getLife() { return iLife; }
		/**
		 * Byte flag: any non-zero value means charging.
		 */
		public boolean isCharging() { return bCharging != 0; }
		public double getTemperature() { return dTemp; }
		public boolean isExtractible() { return bExtractible != 0; }
		public String getSN() {
			// The serial number is a NUL-terminated string
			int idx;
			// Stops at the first zero byte or at 32 bytes, whichever comes first; a full buffer
			// with no terminator keeps all 32 bytes.
			for (idx = 0; idx < tcSN.length && tcSN[idx] != 0; ++idx) {}
			// Bytes are decoded with the platform default charset.
			return (new String(tcSN, 0, idx)).trim();
		}
		public double getVoltage() { return voltage; }
		public double getRate() { return rate; }
		public int getSlotIdx() { return slotIdx; }
	}
	
	/** The BatteriesInfo_t structure stores the information of all batteries. */
	public static class BatteriesInfo_t extends Structure {
		/**
		 * Nested by value, so the three batteries sit one after another inside this structure.
		 */
		public BatteryInfo_t rBatteryEquivalent;	// rBatteryEquivalent: Battery equivalent.
		public BatteryInfo_t rBattery1;				// rBattery1: Battery 1 exists as a separate battery, or, if there is no distinct value provided, is the same as rBatteryEquivalent.
		public BatteryInfo_t rBattery2;				// rBattery2: Same as rBattery1 for battery 2.
		
		@Override
		protected List<String> getFieldOrder() {
			// Same order rule as BatteryInfo_t: it must match the native layout.
			return Arrays.asList(new String[]{"rBatteryEquivalent", "rBattery1", "rBattery2"});
		}
		
		public BatteryInfo_t getBatteryInfoEquivalent() { return rBatteryEquivalent; }
		public BatteryInfo_t getBatteryInfo1() { return rBattery1; }
		public BatteryInfo_t getBatteryInfo2() { return rBattery2; }
	}
	
	/**
	 * Native-facing callback with the raw int; HCMPowerManagement converts it to EnumPowerType.
	 */
	public interface OnPowerTypeChangedEvent extends Callback {
		/** @param powerType Power type. @see PowerTypeValues */
		void onPowerTypeChangedEvent(final int powerType);
	}
	
	public interface OnPowerLevelChangedEvent extends Callback {
		/** Called when battery level has changed. @param rBatteriesInfo Get all the data of the batteries. @see BatteriesInfo_t */
		void onPowerLevelChangedEvent(final BatteriesInfo_t rBatteriesInfo);
	}
	
	/** The power save mode gives an indication of the aude power save running mode.
	 * <p>The note is to show warning to developers: as long as power save mode PSM_Level_1 is set,
	 * all the aude functions calls waits for the unfreeze of the system (it's a custom freeze and not a system freeze). */
	public interface PowerSaveModeValues {
		/**
		 * Values must match the native constants; HCMPowerManagement maps them both ways by
		 * explicit switch.
		 */
		public static final int PSM_None	= 0;	/* Full speed without restriction */
		public static final int PSM_Level_1	= 1;	/* Background tasks suspended   */
		public static final int PSM_Level_2	= 2;	/* Background and real time tasks suspended   */
	}
	
	public interface PowerTypeValues {
		public static final int PT_Unknown	= 0;		//No power available, operating system's intentional shutdown.
		public static final int PT_Battery	= 1;		//Running on battery power (either internal or external).
		public static final int PT_Plug		= 2;		//Plugged in. It doesn't give information about the level of the battery.
	}
	
	/**
	 * Byte results from the native functions: zero is failure, non-zero is success.
	 */
	byte HCMC_RegisterPowerTypeChanged(final OnPowerTypeChangedEvent onPowerTypeChangedEvent);
	void HCMC_UnregisterPowerTypeChanged();
	byte HCMC_RegisterBatteryLevelChanged(final OnPowerLevelChangedEvent onPowerLevelChangedEvent);
	void HCMC_UnregisterBatteryLevelChanged();
	byte HCMC_SetPowerSaveMode(final int psm);
	/**
	 * Writes the current mode into psm only when the returned byte is non-zero.
	 */
	byte HCMC_GetPowerSaveMode(final IntByReference psm);
}
