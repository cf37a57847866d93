/*
 * Contract for host name, IPv4 address lookup, and periodic reachability detection with callbacks.
 */
package fr.evdefen.client.services.network;

public interface IHCMNetwork {

	public String getSystemName();

	public String getSystemEthernetAddress();

	public String getSystemWifiAddress();

	public void startNetDetection(Runnable cbDetected, Runnable cbNotDetected);

	public void stopNetDetection();

	public boolean isNetAvailable();
}
