/*
 * Answer carrying one integer beside the success flag, used for the watchdog period and backlight
 * answers; the client builds it with value 0 for a KO or malformed frame.
 */
package fr.evdefen.protocol.client;

/**
 * ProtocolStatus carrying an integer value
 */
public class IntegerRequestStatus extends ProtocolStatus
{
	 //--- Privates ---------------------------------------------------------------------
	
	private final int value;
	
	 //--- Constructors ------------------------------------------------------------------
	
	public IntegerRequestStatus(boolean status, int value)
	{
		super(status);
		this.value = value;
	}
	
	 //--- Public Methods ------------------------------------------------------------------
	
	public final int getValue() { return value; }
}
