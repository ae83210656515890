package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Ein Schmerz eines Bewohners (z. B. "Rückenschmerz"), eingeschaetzt in der Schmerzeinschaetzung. */
public class Schmerz extends BusinessObject {

	public static final String SCHMERZ = "SCHMERZ";
	public static final String SMRZ_PERSCLIENT_ID = "SMRZ_PERSCLIENT_ID";
	public static final String SMRZ_BEZEICHNUNG = "SMRZ_BEZEICHNUNG";

	/** Die Schmerzart aus der zuletzt gelesenen Einschaetzung (nicht gespeichert) */
	private String iCurrentSchmerzArt;

	public Schmerz() {
	}

	public Schmerz(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SCHMERZ, (DanUserAuthorization) null, "stammdaten", "onlyItem.schmerz");
		lTable.setAlias("SMRZ");
		lTable.setCorrespondingClass(Schmerz.class);
		lTable.addColumn(new ColumnDescription(SMRZ_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(SMRZ_BEZEICHNUNG, lTable, false, 100, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(SMRZ_BEZEICHNUNG);
	}

	/**
	 * Null until setCurrentSchmerzArt has been called.
	 */
	public String getCurrentSchmerzArt() {
		return iCurrentSchmerzArt;
	}

	/** Uebernimmt als Schmerzart den Text der ersten gesetzten Antwort der Frage SCHMERZART (null ohne Antwort) */
	public void setCurrentSchmerzArt(Schmerz_Frage pFrage) {
		// A null question clears the stored Schmerzart.
		iCurrentSchmerzArt = pFrage == null ? null : pFrage.getAntwortText();
	}

	/** Der zuletzt zu diesem Schmerz gespeicherte Fingertest, null ohne */
	public Engel queryLastGeplantEngel(DanConnection pDanConnection) throws Exception {
		// The highest ENGE_ID counts as the latest Fingertest for this Schmerz.
		QueryDefinition lQuery = new QueryDefinition(Engel.class);
		lQuery.setWhereClause("ENGE_SMRZ_ID = ?", getId());
		lQuery.setOrderByClause(" ORDER BY ENGE_ID DESC");
		// Only one row is read.
		lQuery.setMaxRowReading(1);
		ArrayList<Engel> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	@Override
	public String toString() {
		// Falls back to the inherited text when there is no description.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}

	/** Die Schmerzen des Bewohners, nach Bezeichnung */
	public static ArrayList<Schmerz> querySchmerzen(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Schmerz.class);
		lQuery.setWhereClause("SMRZ_PERSCLIENT_ID = ?", pBewohner);
		lQuery.setOrderByClause(" ORDER BY SMRZ_BEZEICHNUNG");
		return lQuery.executeQuery(pDanConnection);
	}
}
