package dan.util.lindera;

/** Eine Empfehlung aus einer Lindera-Analyse fuer einen Patienten: Text (mit Terminierung) und Stand der Umsetzung. */
public class LinderaEmpfehlungsDaten {

	private final String iText;
	private final LinderaEmpfehlungenUmsetzungTyp iUmsetzung;
	private final String iId;
	private final String iPatientId;

	/** pLoginToken, pApi: die Sitzung, aus der die Empfehlung stammt */
	public LinderaEmpfehlungsDaten(String pText, LinderaEmpfehlungenUmsetzungTyp pUmsetzung, String pId, String pPatientId,
			String pLoginToken, LinderaAPI<?> pApi) {
		iText = pText;
		iUmsetzung = pUmsetzung;
		iId = pId;
		iPatientId = pPatientId;
	}

	public String getText() {
		return iText;
	}

	@Override
	public String toString() {
		// Diagnostic text. getText returns only the recommendation itself.
		return iText + " (" + iUmsetzung + ", Empfehlung " + iId + " für Patient " + iPatientId + ")";
	}
}
