/*
 * Shared protocol constants: a three-second timeout in nanoseconds and the version string.
 */
package fr.evdefen.protocol.client;

public class ProtocolCommon
{
	public final static long TIMEOUT = 3000L * 1000000;
	public final static String VERSION = "v02";
}
