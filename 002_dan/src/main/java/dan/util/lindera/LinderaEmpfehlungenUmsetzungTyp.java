package dan.util.lindera;

/** Stand der Umsetzung einer Lindera-Empfehlung, mit dem Wert der Lindera-API. */
public enum LinderaEmpfehlungenUmsetzungTyp {

	/**
	 * The first values are the API strings, matched exactly, including case.
	 */
	OFFEN("open", "offen"),
	IN_UMSETZUNG("in_progress", "in Umsetzung"),
	UMGESETZT("done", "umgesetzt"),
	ABGELEHNT("declined", "abgelehnt");

	private final String iApiWert;
	private final String iText;

	private LinderaEmpfehlungenUmsetzungTyp(String pApiWert, String pText) {
		iApiWert = pApiWert;
		iText = pText;
	}

	/** Der Stand zum Wert der API; null bei unbekanntem Wert */
	public static LinderaEmpfehlungenUmsetzungTyp findForLinderaAPIValue(String pApiWert) {
		for (LinderaEmpfehlungenUmsetzungTyp lTyp : values()) {
			// Calls equals on the constant's value, so a null pApiWert matches nothing and returns
			// null.
			if (lTyp.iApiWert.equals(pApiWert)) {
				return lTyp;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return iText;
	}
}
