/*
 * Reports the host name and local IPv4 addresses, and checks Internet reachability with an HTTP
 * request. Background detection threads call the reachability check every two seconds and run one
 * of two callbacks, until the shared running flag or stop counter tells them to end.
 */
package fr.evdefen.client.services.network;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class HCMNetwork implements IHCMNetwork {

	@Override
	public String getSystemName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		// Returned when the local host name cannot be resolved.
		return "NoName";
	}

	@Override
	public String getSystemEthernetAddress() {
		try {
			Enumeration<NetworkInterface> ni = NetworkInterface.getNetworkInterfaces();
			while (ni.hasMoreElements()) {
				// Errors are caught per interface, so one faulty interface does not end the scan.
				try {
					NetworkInterface networkInterface = ni.nextElement();
					// An interface counts as Ethernet only if its name starts with "eth"; the
					// first IPv4 address of the first match is returned.
					if (networkInterface.isUp() && !networkInterface.isLoopback() && !networkInterface.isVirtual() &&
							networkInterface.getName().startsWith("eth")) {
						Enumeration<InetAddress> e = networkInterface.getInetAddresses();
						while (e.hasMoreElements()) {
							InetAddress addr = e.nextElement();
							if (addr instanceof Inet4Address addr4) {
								return addr4.getHostAddress();
							}
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Null when no matching interface has an IPv4 address.
		return null;
	}

	@Override
	public String getSystemWifiAddress() {
		try {
			Enumeration<NetworkInterface> ni = NetworkInterface.getNetworkInterfaces();
			while (ni.hasMoreElements()) {
				try {
					NetworkInterface networkInterface = ni.nextElement();
					// Any interface that is up, not loopback, not virtual and not named "eth..."
					// qualifies, so this returns the first such IPv4 address, which need not be
					// Wi-Fi.
					if (networkInterface.isUp() && !networkInterface.isLoopback() && !networkInterface.isVirtual() &&
							!networkInterface.getName().startsWith("eth")) {
						Enumeration<InetAddress> e = networkInterface.getInetAddresses();
						while (e.hasMoreElements()) {
							InetAddress addr = e.nextElement();
							if (addr instanceof Inet4Address addr4) {
								return addr4.getHostAddress();
							}
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
	
    /**
     * Pause between checks, in milliseconds (2000).
     */
    final long delay = 2*1000;
    private volatile boolean running = true;
    /**
     * Counts the stops, so a thread started before the last stop ends even if start was called again.
     */
    private volatile int stops = 0;

    @Override
	public void stopNetDetection() {
    	running = false;
    	// Example: a thread started at stops 0 keeps running; after this increment stops is 1, so
    	// that thread ends even if a later start sets running back to true.
    	stops++;
	}

    @Override
	public void startNetDetection(Runnable cbDetected, Runnable cbNotDetected) {
    	// Each call starts a new thread; a stop ends all of them. The loop runs at least once, so
    	// stop only takes effect after the current cycle and sleep end.
    	running = true;
    	// Snapshot of the stop count, compared on each loop to detect a later stop.
    	final int startedAfter = stops;
    	Thread netDetection = new Thread(new Runnable() {
			@Override
			public void run() {
				do {
					if(isNetAvailable()) {
						if(cbDetected!=null) cbDetected.run();
					} else {
						if(cbNotDetected!=null) cbNotDetected.run();
					}
					// An interrupt only cuts the sleep short; the loop keeps running until a stop.
					try { Thread.sleep(delay); } catch (InterruptedException e){}
				} while(running && stops == startedAfter);
			}
    	});
    	netDetection.start();
	}

	@Override
	public boolean isNetAvailable() {
		boolean isAvailable = false;
		// Any exception, such as no route or the 1000 ms read timeout, leaves the result false and
		// prints the error.
		try
		{
			URL url = new URL("http://www.google.com");
			HttpURLConnection connexion = (HttpURLConnection) url.openConnection();
			connexion.setReadTimeout(1000);
			InputStream flux = connexion.getInputStream();

			// Only an HTTP 200 response counts as available; the body is read to its end before
			// the stream is closed.
			if(connexion.getResponseCode()==200) {
				while (flux.read() != -1); // Read all the response data
				isAvailable = true;
				flux.close();
			}
			connexion.disconnect();
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
		return isAvailable;
	}

}
