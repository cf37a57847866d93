package fr.evdefen.client.services.powerManagement;

/**
 * An instance of this class is only a wrapper on @see {@link IHCMPowerManagementNative.BatteriesInfo_t}. It's only the user-friendly interface of it.
 */
public class BatteriesInfo {
	private IHCMPowerManagementNative.BatteriesInfo_t src;
	private IHCMPowerManagementNative.BatteryInfo_t firstBattery;
	private IHCMPowerManagementNative.BatteryInfo_t secondBattery;
	
	/**
	 * Copies the other wrapper's native structure reference, not its values, so both wrappers then
	 * read the same native data.
	 */
	public void setSource(final BatteriesInfo src) {
		setSource(src.src);
	}
	/**
	 * Keeps references to the nested battery structures, so getters read whatever the structure
	 * holds at call time; src must be set before any getter is called, or they throw
	 * NullPointerException.
	 */
	void setSource(final IHCMPowerManagementNative.BatteriesInfo_t src) {
		this.src = src;
		firstBattery = src.rBattery1;
		secondBattery = src.rBattery2;
	}
	
	/** @return Do has a internal battery and/or a extractible battery (so in case of desktop PC, it will probably return false). */
	public boolean hasBattery() {
		// Reads the battery equivalent, not battery 1 or 2, so this can be true even when neither
		// separate battery is flagged present.
		return src.rBatteryEquivalent.isPresent();
	}
	
	/**  @return The level of all batteries of the device, normalized to 0 to 100. */
	public int getGlobalLevel() {
		return src.rBatteryEquivalent.getLevel();
	}
	
	/** @return The estimated lifetime in seconds of all batteries of the device. */
	public int getGlobalLifeTimeInSecond() {
		return src.rBatteryEquivalent.getLife();
	}
	
	/** @return An estimated temperature of the system, if the battery exists (or if it has been possible to fetches its temperature). @see {@link BatteriesInfo#hasBattery()} */
	public double getSystemTemperature() {
		return src.rBatteryEquivalent.getTemperature();
	}
	
	/** @return True if the first battery is an internal one, false otherwise (extractible in case of laptop). */
	public boolean isFirstBatteryInternal() {
		// Negates the extractible flag, so a battery reported as absent with a zero flag still
		// reads as internal; check hasFirstBattery first.
		return !firstBattery.isExtractible();
	}
	
	/** @return An estimated level of the battery 1 if it exists, normalized to 0 to 100. @see {@link BatteriesInfo#hasFirstBattery()}. */
	public int getFirstBatteryLevel() {
		return firstBattery.getLevel();
	}
	
	/** @return True if the first battery is charging, false otherwise. @see {@link BatteriesInfo#hasFirstBattery()}. */
	public boolean isFirstBatteryCharging() {
		return firstBattery.isCharging();
	}
	
	/** @return An estimation of the temperature of the first battery if it exists. @see {@link BatteriesInfo#hasFirstBattery()}. */
	public double getFirstBatteryTemperature() {
		return firstBattery.getTemperature();
	}
	
	/** @return The serial number of the first battery if it exists. @see {@link BatteriesInfo#hasFirstBattery()}. */
	public String getFirstBatterySN() {
		// Cut at the first zero byte and trimmed, so an all-zero serial buffer gives an empty
		// string.
		return firstBattery.getSN();
	}
	
	/** @return Battery 1 exists as a separate battery, or, if there is no distinct value provided, is the same as rBatteryEquivalent. */
	public boolean hasFirstBattery() {
		return firstBattery.isPresent();
	}
	
	/** @return Battery 2 exists. */
	public boolean hasSecondBattery() {
		return secondBattery.isPresent();
	}
	
	/** @return An estimated level of the battery 2 if it exists, normalized to 0 to 100. @see {@link BatteriesInfo#hasSecondBattery()}. */
	public int getSecondBatteryLevel() {
		return secondBattery.getLevel();
	}
	
	/** @return True if the second battery is charging, false otherwise. @see {@link BatteriesInfo#hasSecondBattery()}. */
	public boolean isSecondBatteryCharging() {
		return secondBattery.isCharging();
	}
	
	/** @return An estimation of the temperature of the second battery if it exists. @see {@link BatteriesInfo#hasSecondBattery()}. */
	public double getSecondBatteryTemperature() {
		return secondBattery.getTemperature();
	}
	
	/** @return The serial number of the second battery if it exists. @see {@link BatteriesInfo#hasSecondBattery()}. */
	public String getSecondBatterySN() {
		return secondBattery.getSN();
	}
	
	@Override
	public String toString() {
		// Calls every getter, including those of batteries that may be absent, so their values
		// show whatever the structure holds.
		return "[BatteryInfo]: hasBattery=" + hasBattery() +
				" globalLevel=" + getGlobalLevel() + "%" +
				" globalLifeTimeInSecond=" + getGlobalLifeTimeInSecond() + "s" +
				" systemTemperature=" + getSystemTemperature() + "°C" +
				" isFirstBatteryInternal=" + isFirstBatteryInternal() +
				" firstBatteryLevel=" + getFirstBatteryLevel() + "%" +
				" isFirstBatteryCharging=" + isFirstBatteryCharging() +
				" firstBatteryTemperature=" + getFirstBatteryTemperature() + "°C" +
				" firstBatterySN={" + getFirstBatterySN() + "}" +
				" hasSecondBattery=" + hasSecondBattery() +
				" secondBatteryLevel=" + getSecondBatteryLevel() + "%" +
				" isSecondBatteryCharging=" + isSecondBatteryCharging() +
				" secondBatteryTemperature=" + getSecondBatteryTemperature() + "°C" +
				" secondBatterySN={" + getSecondBatterySN() + "}";
	}
	
	/**
	 * Returns the live native structure, not a copy.
	 */
	public IHCMPowerManagementNative.BatteriesInfo_t getSrc() {
		return src;
	}
}
