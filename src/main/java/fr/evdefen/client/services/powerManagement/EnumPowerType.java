package fr.evdefen.client.services.powerManagement;

/** The type of power available on the device. */
public enum EnumPowerType {
	/**
	 * Mapped from PowerTypeValues by an explicit switch, so reordering the constants is harmless.
	 */
	PT_Unknown,
	PT_Battery,		// Running on battery power (either internal or external).
	PT_Plug;		// Plugged in. It doesn't give information about the level of the battery.
}
