package fr.evdefen.protocol.client;

/**
 * Each request blocks until the reader thread delivers the matching answer or the three second
 * timeout runs out.
 */
public interface IProtocolClient
{
	/**
	 * Establishes a connection to the server
	 * @return true in case of success. false otherwise.
	 */
	public boolean connect();
	
	/**
	 * Terminates the established connection
	 */
	public void disconnect();
	
	/**
	 * Checks if a connection is established
	 * @return true if a connection is established. false otherwise.
	 */
	public boolean isConnected();
	
	/**
	 * TCP Command: "REQ_READY()"
	 * @return Returns a structure that includes the status and optional parameters of the response
	 */
	public ProtocolStatus ready();
	
	/**
	 * TCP Command: "REQ_FAILURE()"
	 * @return Returns a structure that includes the status and optional parameters of the response
	 */
	public ProtocolStatus failure();
	
	/**
	 * TCP Command: "REQ_SHUTDOWN()"
	 * @return Returns a structure that includes the status and optional parameters of the response
	 */
	public ProtocolStatus shutdown();
	
	/**
	 * TCP Command: "REQ_REBOOT()"
	 * @return Returns a structure that includes the status and optional parameters of the response
	 */
	public ProtocolStatus reboot();
	
	/**
	 * TCP Command: "REQ_WATCHDOG_ALIVE()"
	 * @return Returns a structure that includes the status and optional parameters of the response
	 */
	public ProtocolStatus alive();
	
	/**
	 * TCP Command: "REQ_WATCHDOG_PERIOD()"
	 * @return Returns a structure that includes the status and optional parameters of the response
	 */
	public IntegerRequestStatus alivePeriod();
	
	/**
	 * TCP Command: "REQ_WATCHDOG_START()"
	 * @return Returns a structure that includes the status and optional parameters of the response
	 */
	public ProtocolStatus startWatchdog();
	
	/**
	 * TCP Command: "REQ_WATCHDOG_STOP()"
	 * @return Returns a structure that includes the status and optional parameters of the response
	 */
	public ProtocolStatus stopWatchdog();
}
