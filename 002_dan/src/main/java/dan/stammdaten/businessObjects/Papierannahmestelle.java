/*
 * Describes the offices of a payer that receive paper documents. It selects the alternative office
 * that applies to a payer, a DTA procedure and a billing code, and prefers an office for that
 * specific code over a general one.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DTA_Verfahren;

import java.util.ArrayList;

/**
 * Eine Annahmestelle fuer Papierbelege einer Kasse; als alternative Papierannahmestelle gilt sie fuer die Kasse
 * PAAN_PERSKOST_ID im DTA-Verfahren und (ohne Abrechnungscode: fuer alle) Abrechnungscode.
 */
public class Papierannahmestelle extends BusinessObject {

	public static final String PAPIERANNAHMESTELLEN = "PAPIERANNAHMESTELLEN";
	public static final String PAAN_IK = "PAAN_IK";
	public static final String PAAN_VERSORG_HILFSMITTEL_KZ = "PAAN_VERSORG_HILFSMITTEL_KZ";
	public static final String PAAN_PERSKOST_ID = "PAAN_PERSKOST_ID";
	public static final String PAAN_DTA_VERFAHREN = "PAAN_DTA_VERFAHREN";
	public static final String PAAN_ABRECHNUNGSCODE = "PAAN_ABRECHNUNGSCODE";

	public Papierannahmestelle() {
	}

	public Papierannahmestelle(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PAPIERANNAHMESTELLEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.papierannahmestelle");
		lTable.setAlias("PAAN");
		lTable.setMandantVorbelegt(false);
		lTable.setCorrespondingClass(Papierannahmestelle.class);
		// Institution code of the office, returned by getInstitutionskennzeichen.
		lTable.addColumn(new ColumnDescription(PAAN_IK, lTable, false, 9, String.class));
		lTable.addColumn(new ColumnDescription(PAAN_VERSORG_HILFSMITTEL_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(PAAN_PERSKOST_ID, lTable, true, 15, Person.class));
		lTable.addColumn(new ColumnDescription(PAAN_DTA_VERFAHREN, lTable, true, 2, DTA_Verfahren.class));
		lTable.addColumn(new ColumnDescription(PAAN_ABRECHNUNGSCODE, lTable, true, 2, String.class));
		return lTable;
	}

	public String getInstitutionskennzeichen() {
		return (String) getValue(PAAN_IK);
	}

	/** Die alternative Papierannahmestelle der Kasse fuer Verfahren und Abrechnungscode (die mit passendem Code vor der ohne); sonst null */
	public static Papierannahmestelle getAlternativePapierAnnahmestelle(JuristischePerson pKasse, DTA_Verfahren pVerfahren, String pAbrechnungscode) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Papierannahmestelle.class);
		// Matches the payer's id and the procedure's database tag, and rows whose billing code
		// equals the given one or is null. With a null pAbrechnungscode the SQL equality matches
		// nothing, so only the general rows remain. A null pKasse or pVerfahren throws
		// NullPointerException.
		new WhereBedingung().add(PAAN_PERSKOST_ID + " = ?", pKasse.getId()).add(PAAN_DTA_VERFAHREN + " = ?", pVerfahren.getDatabaseTag())
				.add("(" + PAAN_ABRECHNUNGSCODE + " = ? OR " + PAAN_ABRECHNUNGSCODE + " IS NULL)", pAbrechnungscode).setzeIn(lQuery);
		// Nulls sort last: with code 12 and rows for 12 and for no code, the row for 12 is
		// returned. Among several rows with the same code the order is not fixed.
		lQuery.setOrderByClause(" ORDER BY " + PAAN_ABRECHNUNGSCODE + " NULLS LAST");
		ArrayList<Papierannahmestelle> lStellen = lQuery.executeQuery();
		return lStellen.isEmpty() ? null : lStellen.get(0);
	}

	public boolean isVersorgunszeitraumHilfsmittel() {
		// Only a stored TRUE counts; null gives false.
		return Boolean.TRUE.equals(getValue(PAAN_VERSORG_HILFSMITTEL_KZ));
	}
}
