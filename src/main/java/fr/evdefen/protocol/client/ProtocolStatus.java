package fr.evdefen.protocol.client;

/**
 * Base class for the construction of the API IProtocolClient
 */
public class ProtocolStatus
{
	 //--- Privates ---------------------------------------------------------------------
	
	private final boolean status;
	
	 //--- Constructors ------------------------------------------------------------------
	
	public ProtocolStatus(boolean status)
	{
		// True only when the server answered with [OK].
		this.status = status;
	}
	
	 //--- Public Methods ------------------------------------------------------------------
	
	public boolean getStatus() { return status; }
}
