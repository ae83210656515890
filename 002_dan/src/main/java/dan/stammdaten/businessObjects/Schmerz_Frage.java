/*
 * Maps one row of SCHMERZ_FRAGEN, which ties an answer to a Schmerzeinschaetzung, a Schmerz and a
 * Schmerz_Frage_Key and stores it either as a bit field or as a number. getAntwortText turns the
 * bit field into the text of the lowest set answer, which Schmerz.setCurrentSchmerzArt uses.
 * queryFrage fetches the answer from a resident's newest non-cancelled assessment through a join
 * on the assessment table.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.Schmerz_Frage_Key;
import dan.util.DanBit;

import java.util.ArrayList;

/**
 * Die Antwort einer Schmerzeinschaetzung auf eine Frage (SMFR_KEY) zu einem Schmerz: als Bitfeld
 * (Bit i = Antwort i der Frage) oder als Zahl.
 */
public class Schmerz_Frage extends BusinessObject {

	public static final String SCHMERZ_FRAGEN = "SCHMERZ_FRAGEN";
	public static final String SMFR_SCHM_ID = "SMFR_SCHM_ID";
	public static final String SMFR_SMRZ_ID = "SMFR_SMRZ_ID";
	public static final String SMFR_KEY = "SMFR_KEY";
	public static final String SMFR_BITFELD = "SMFR_BITFELD";
	public static final String SMFR_LONG = "SMFR_LONG";

	public Schmerz_Frage() {
	}

	public Schmerz_Frage(Long pId) {
		super(pId);
	}

	/**
	 * Of the five columns, only the two answer columns, SMFR_BITFELD and SMFR_LONG, are declared
	 * with true in the third argument; which of them a row uses depends on the key.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SCHMERZ_FRAGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.schmerz_Frage");
		lTable.setAlias("SMFR");
		lTable.setCorrespondingClass(Schmerz_Frage.class);
		lTable.addColumn(new ColumnDescription(SMFR_SCHM_ID, lTable, false, 15, Schmerzeinschaetzung.class));
		lTable.addColumn(new ColumnDescription(SMFR_SMRZ_ID, lTable, false, 15, Schmerz.class));
		lTable.addColumn(new ColumnDescription(SMFR_KEY, lTable, false, 3, Schmerz_Frage_Key.class));
		lTable.addColumn(new ColumnDescription(SMFR_BITFELD, lTable, true, DanBit.class));
		lTable.addColumn(new ColumnDescription(SMFR_LONG, lTable, true, 5, Long.class));
		return lTable;
	}

	public Schmerz_Frage_Key getKey() {
		return (Schmerz_Frage_Key) getValue(SMFR_KEY);
	}

	public DanBit getBitfeld() {
		return (DanBit) getValue(SMFR_BITFELD);
	}

	public Long getLong() {
		return (Long) getValue(SMFR_LONG);
	}

	/** Der Text der ersten gesetzten Antwort, null ohne */
	String getAntwortText() {
		DanBit lBits = getBitfeld();
		// The null check sits in the loop condition, so a row without a bit field returns null at
		// once, and bits at or above getAnzahlAntworten are never read. Example: with bit 0 clear
		// and bits 1 and 3 set, the loop stops at i = 1 and returns the text of answer 1.
		for (int i = 0; lBits != null && i < getKey().getAnzahlAntworten(); i++) {
			if (lBits.getBit(i)) {
				try {
					// getAntwortText of the key can throw a checked exception, which is rethrown
					// unchecked so that this method needs no throws clause.
					return getKey().getAntwortText(i);
				} catch (Exception pEx) {
					throw new DanWrappedRunTimeException(pEx);
				}
			}
		}
		return null;
	}

	/** Die Antwort der neuesten nicht stornierten Schmerzeinschaetzung des Bewohners auf die Frage zum Schmerz, null ohne */
	public static Schmerz_Frage queryFrage(Bewohner pBewohner, Schmerz pSchmerz, Schmerz_Frage_Key pKey, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Schmerz_Frage.class);
		QueryDefinition lEinschaetzung = new QueryDefinition(Schmerzeinschaetzung.class);
		lEinschaetzung.setWhereClause("SCHM_PERSCLIENT_ID = ? AND SCHM_STORNIERT_KZ = ?", pBewohner.getId(), Boolean.FALSE);
		lQuery.addJoinQuery(SMFR_SCHM_ID, lEinschaetzung, true);
		lQuery.setWhereClause("SMFR_SMRZ_ID = ? AND SMFR_KEY = ?", pSchmerz.getId(), pKey.getDatabaseTag());
		// Highest Stand comes first, so with a single row read this yields the answer from the
		// latest assessment.
		lQuery.setOrderByClause(" ORDER BY SCHM_STAND DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<Schmerz_Frage> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
