package fr.evdefen.protocol.client;

/**
 * Start does nothing if the period request fails or returns zero or less.
 */
public interface IProtocolWatchdog
{
	/**
	 * Start the watchdog process: "REQ_WATCHDOG_START()" then "REQ_WATCHDOG_ALIVE()" periodically,
	 * using the period given by "REQ_WATCHDOG_PERIOD()"
	 */
	public void start();
	
	/**
	 * Stop the watchdog process
	 */
	public void stop();
}
