package fr.evdefen.protocol.client;

/**
 * Called on the reader thread, while the output lock is held, so it must not send requests itself.
 */
public interface IProtocolClientEvents
{
	/**
	 * Event called on reception of a server request (STOP)
	 * @return true if the event has been successfully processed. false in case of failure.
	 */
	public boolean onStop();
}
