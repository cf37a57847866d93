package fr.evdefen.client.services.powerManagement;

/** The battery status gives an indication of the battery's charge level. */
public enum EnumBatteryStatus {
	/**
	 * Declared in this order; nothing here maps it to native values.
	 */
	BS_Unknown,
	BS_Full,
	BS_Normal,
	BS_Warning,
	BS_Critical,
	BS_Shutdown;
}
