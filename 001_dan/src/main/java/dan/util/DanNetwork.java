package dan.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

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
			return null;
		}
	}
}
