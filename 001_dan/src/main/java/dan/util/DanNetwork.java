package dan.util;

import dan.util.logging.DanLogger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/** Angaben zum Rechner, auf dem das Programm laeuft */
public final class DanNetwork
{
	private DanNetwork()
	{
	}

	/** Der Name dieses Rechners; null, wenn er nicht zu ermitteln ist */
	public static String getHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException pEx)
		{
			// An unresolvable host name gives null rather than an exception.
			return null;
		}
	}

	/** Protokolliert die aktiven Netzwerkschnittstellen dieses Rechners mit ihren Adressen */
	public static void dumpNetworkInfo()
	{
		try
		{
			// Interfaces that are down are skipped. Each active one gives one log line with all
			// its addresses.
			for (NetworkInterface lInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				if (lInterface.isUp())
				{
					StringBuilder lText = new StringBuilder("Netzwerk ").append(lInterface.getName()).append(':');
					for (InetAddress lAdresse : Collections.list(lInterface.getInetAddresses()))
						lText.append(' ').append(lAdresse.getHostAddress());
					DanLogger.getLogger().info(lText.toString());
				}
			}
		}
		catch (SocketException pEx)
		{
			// A failed query is only logged as a warning and not passed on.
			DanLogger.getLogger().warn("Netzwerkschnittstellen nicht lesbar: " + pEx.getMessage());
		}
	}
}
