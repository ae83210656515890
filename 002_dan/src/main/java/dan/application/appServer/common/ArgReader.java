package dan.application.appServer.common;

/** Liest Startparameter der Form name=wert, z.B. "host=localhost" "port=8021". */
public class ArgReader {

	private final String[] iArgs;

	public ArgReader(String[] pArgs) {
		iArgs = pArgs;
	}

	/** Der Wert hinter pKey (z.B. "host="), sonst pDefault */
	public String getStr(String pKey, String pDefault) {
		for (String lArg : iArgs) {
			// Prefix match, first argument wins: pass the key with '=' ("host="), or "host" would
			// also match "hostname=...".
			if (lArg.startsWith(pKey)) {
				return lArg.substring(pKey.length());
			}
		}
		return pDefault;
	}

	public int getInt(String pKey, int pDefault) {
		String lWert = getStr(pKey, null);
		// Surrounding spaces are trimmed; a value that is not a number throws
		// NumberFormatException.
		return lWert == null ? pDefault : Integer.parseInt(lWert.trim());
	}
}
