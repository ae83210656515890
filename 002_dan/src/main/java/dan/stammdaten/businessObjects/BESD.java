/*
 * Maps BESD rows, a resident's assessment with a recording date and five scored features, and adds
 * up the features. The MERKMALE array drives both the column definition and the sum, so a feature
 * listed there gets a column limited to 0 to 2 and is counted in the total.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

/**
 * Eine Beurteilung von Schmerzen bei Demenz (BESD): fuenf Merkmale mit je 0 bis 2 Punkten.
 */
public class BESD extends BusinessObject {

	public static final String BESD = "BESD";
	public static final String BESD_PERSCLIENT_ID = "BESD_PERSCLIENT_ID";
	public static final String BESD_ERFASST_AM = "BESD_ERFASST_AM";

	/** Die Merkmale, je 0 bis 2 Punkte */
	private static final String[] MERKMALE = { "BESD_ATMUNG", "BESD_LAUTAEUSSERUNG", "BESD_GESICHTSAUSDRUCK", "BESD_KOERPERSPRACHE", "BESD_TROST" };

	public BESD() {
	}

	public BESD(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BESD, (DanUserAuthorization) null, "stammdaten", "onlyItem.bESD");
		lTable.setAlias("BESD");
		lTable.setCorrespondingClass(BESD.class);
		lTable.addColumn(new ColumnDescription(BESD_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		ColumnDescription lErfasstAm = new ColumnDescription(BESD_ERFASST_AM, lTable, true, DanDate.class);
		lErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lErfasstAm);
		for (String lMerkmal : MERKMALE) {
			// Each feature column holds one digit, may be empty and is limited to 0 to 2.
			ColumnDescription lColumn = new ColumnDescription(lMerkmal, lTable, true, 1, Long.class);
			lColumn.setMinimumLimit(0);
			lColumn.setMaximumLimit(2);
			lTable.addColumn(lColumn);
		}
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(BESD_PERSCLIENT_ID);
	}

	public void setErfasstAm(DanDate pErfasstAm) {
		setValue(BESD_ERFASST_AM, pErfasstAm);
	}

	/** Die Summe der Punkte aller Merkmale (0 bis 10) */
	public int getGesamtpunktzahl() {
		int lSumme = 0;
		for (String lMerkmal : MERKMALE) {
			Long lPunkte = (Long) getValue(lMerkmal);
			// An unset feature counts as zero; for example 2, 1, unset, 0 and 2 give 5.
			lSumme += lPunkte == null ? 0 : lPunkte.intValue();
		}
		return lSumme;
	}
}
