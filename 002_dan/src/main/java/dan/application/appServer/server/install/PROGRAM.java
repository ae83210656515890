package dan.application.appServer.server.install;

/** Ein Programm-Typ mit seinen zusaetzlichen Bibliotheken und der Dateigruppe, in der sie verteilt werden. */
public class PROGRAM {

	private final String iTyp;
	private final String[] iLibs;
	private final String iGruppe;

	/**
	 * pLibs are file-name patterns for VConfig.passt. The array is kept as passed.
	 */
	public PROGRAM(String pTyp, String[] pLibs, String pGruppe) {
		iTyp = pTyp;
		iLibs = pLibs;
		iGruppe = pGruppe;
	}

	public String getTyp() {
		return iTyp;
	}

	public String[] getLibs() {
		return iLibs;
	}

	public String getGruppe() {
		return iGruppe;
	}
}
