package fr.evdefen.protocol.client;

import javax.swing.SwingUtilities;

public class ProtocolWatchdog implements IProtocolWatchdog
{
	 //--- Privates ---------------------------------------------------------------------
	
	final IProtocolClient protocolClient;	
	private Thread thWatchdog;
	/**
	 * True from the moment an alive request is queued until it has run, so no second one is queued.
	 */
	private boolean alivePending = false;
	private final Runnable runnableAlive;
	
	 //--- Constructors ------------------------------------------------------------------
	
	public ProtocolWatchdog (IProtocolClient protocolClient)
	{
		this.protocolClient = protocolClient;
		
		runnableAlive = new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on the Swing event thread and blocks it for up to the three second request
				// timeout.
				alive();
			}
		};
	}
	
	@Override
	public void start() {
		IntegerRequestStatus alivePeriod = protocolClient.alivePeriod();
		
		if (!alivePeriod.getStatus() || alivePeriod.getValue() <= 0)
			return; // connection error or desactivated watchdog
			
		// The period goes straight to Thread.sleep, so it is taken in milliseconds; a value of 5
		// means one alive every 5 ms.
		final long period = alivePeriod.getValue();
		
		alivePending = false;

		thWatchdog = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (true)
				{
					if (! isAlivePending())
					{
						alivePending = true;
						SwingUtilities.invokeLater(runnableAlive);
					}

					try
					{
						Thread.sleep(period);
					}
					catch (final InterruptedException e)
					{
						break;
					}
				}
			}
		}, "ProtocolWatchdog");
		
		// The server is told to start before the first alive is queued; the start result is not
		// checked.
		protocolClient.startWatchdog();
		
		thWatchdog.start();
	}
	
	@Override
	public void stop()
	{
		// A second stop, or a stop after a start that returned early, sends nothing.
		if (thWatchdog != null)
		{
			protocolClient.stopWatchdog();
			// An interrupt during sleep ends the loop; an alive already queued on the event thread
			// still runs.
			thWatchdog.interrupt();
			thWatchdog = null;
		}
	}
	
	 //--- Privates Methods ------------------------------------------------------------------
	
	private synchronized boolean isAlivePending()
	{
		return alivePending;
	}
	
	/**
	 * Synchronized with isAlivePending, so the check waits while an alive request is in progress.
	 * A timed out request clears the flag too, so the next tick queues another.
	 */
	private synchronized void alive()
	{
		try
		{
			protocolClient.alive();
		}
		finally
		{
			alivePending = false;
		}
	}
}
