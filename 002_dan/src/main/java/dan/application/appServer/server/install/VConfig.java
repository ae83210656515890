package dan.application.appServer.server.install;

/** Eine Konfigurationsdatei (virtuell verteilt): ihr Name und die Dateinamen-Muster ('*' fuer beliebigen Text). */
public class VConfig {

	private final String iName;
	private final String[] iMuster;

	public VConfig(String pName, String[] pMuster) {
		iName = pName;
		iMuster = pMuster;
	}

	public String getName() {
		return iName;
	}

	public boolean passt(String pDateiname) {
		return passt(iMuster, pDateiname);
	}

	/** Ob der Dateiname zu einem der Muster passt */
	public static boolean passt(String[] pMuster, String pDateiname) {
		for (String lMuster : pMuster) {
			// Each pattern is quoted literally, and each '*' closes the quote, matches any text
			// and reopens it. For example, "*.jar" becomes \Q\E.*\Q.jar\E. The whole name must
			// match, and case counts.
			if (pDateiname.matches("\\Q" + lMuster.replace("*", "\\E.*\\Q") + "\\E")) {
				return true;
			}
		}
		return false;
	}
}
