package fr.evdefen.client.services.powerManagement;

/** The power save mode gives an indication of the aude power save running mode.
 * <p>The note is to show warning to developers: as long as power save mode PSM_Level_1 is set, all the aude functions calls waits for the unfreeze of the system (it's a custom freeze and not a system freeze). */
public enum EnumPowerSaveMode {
	/**
	 * Declared in the same order as PowerSaveModeValues, but mapping goes through explicit
	 * switches, not ordinal.
	 */
	PSM_None,
	PSM_Level_1,
	PSM_Level_2;
}
