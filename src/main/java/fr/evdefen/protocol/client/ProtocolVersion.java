/*
 * Answer to the version request, carrying the version text beside the success flag. ProtocolClient
 * builds it only when the server's version matches its own expected one.
 */
package fr.evdefen.protocol.client;

/**
 * Protocol ProtocolVersion data Wrapper
 */
public class ProtocolVersion extends ProtocolStatus
{
	 //--- Privates ---------------------------------------------------------------------
	
	private final String version;
	
	 //--- Constructors ------------------------------------------------------------------
	
	public ProtocolVersion(boolean status, String version)
	{
		super(status);
		this.version = version;
	}
	
	 //--- Public Methods ------------------------------------------------------------------
	
	public final String getVersion() { return version; }
}
