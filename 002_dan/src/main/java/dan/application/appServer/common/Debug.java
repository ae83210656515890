package dan.application.appServer.common;

import dan.util.logging.DanLogger;

/** Ablaufmeldungen des Applikationsservers (Log-Stufe debug). */
public class Debug {

	public static void outln(String pText) {
		// Appears only when the logger's debug level is enabled.
		DanLogger.getLogger().debug(pText);
	}
}
