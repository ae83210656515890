/*
 * Maps one meal record from ERNAEHRUNG for a resident. It holds the food label, its energy in kJ
 * and a VerbrauchteMenge status that says how much was eaten. getStatusText turns the status into
 * display text. getMengeInKcalMultipliziertMitStatusfaktor converts the stored kJ to kcal and
 * scales the result by the status factor, so callers can sum the energy a resident actually took
 * in.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.VerbrauchteMenge;

/**
 * Eine Nahrungsaufnahme eines Bewohners: was (Bezeichnung, Brennwert in kJ) und wie viel davon
 * gegessen wurde (ERNA_STATUS).
 */
public class Ernaehrung extends BusinessObject {

	public static final String ERNAEHRUNG = "ERNAEHRUNG";
	public static final String ERNA_PERSCLIENT_ID = "ERNA_PERSCLIENT_ID";
	public static final String ERNA_FIRST_USER = "ERNA_FIRST_USER";
	public static final String ERNA_BEZEICHNUNG = "ERNA_BEZEICHNUNG";
	public static final String ERNA_ENERGIE_IN_KJ = "ERNA_ENERGIE_IN_KJ";
	public static final String ERNA_STATUS = "ERNA_STATUS";

	/** kJ je kcal */
	private static final double KJ_JE_KCAL = 4.184;

	public Ernaehrung() {
	}

	public Ernaehrung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ERNAEHRUNG, (DanUserAuthorization) null, "stammdaten", "onlyItem.ernaehrung");
		lTable.setAlias("ERNA");
		lTable.setCorrespondingClass(Ernaehrung.class);
		lTable.addColumn(new ColumnDescription(ERNA_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(ERNA_FIRST_USER, lTable, true, 30, String.class));
		lTable.addColumn(new ColumnDescription(ERNA_BEZEICHNUNG, lTable, true, 100, String.class));
		lTable.addColumn(new ColumnDescription(ERNA_ENERGIE_IN_KJ, lTable, true, 6, Double.class));
		lTable.addColumn(new ColumnDescription(ERNA_STATUS, lTable, true, 1, VerbrauchteMenge.class));
		return lTable;
	}

	public VerbrauchteMenge getStatus() {
		return (VerbrauchteMenge) getValue(ERNA_STATUS);
	}

	/** Wie viel gegessen wurde, z. B. "die Hälfte"; leer ohne Angabe */
	public String getStatusText() {
		// With no status the text is empty rather than null, so it can be put into display strings
		// directly.
		return getStatus() == null ? "" : getStatus().getDisplayText();
	}

	/** Der gegessene Brennwert in kcal (Brennwert mal Anteil); 0 ohne Brennwert */
	public Double getMengeInKcalMultipliziertMitStatusfaktor() {
		Double lKj = (Double) getValue(ERNA_ENERGIE_IN_KJ);
		if (lKj == null) {
			// A record without an energy value contributes 0 kcal, whatever its status.
			return Double.valueOf(0);
		}
		// With no status the full amount is assumed (factor 1); otherwise the factor of the
		// VerbrauchteMenge is used.
		double lFaktor = getStatus() == null ? 1 : getStatus().getFaktor().doubleValue();
		// Example: 836.8 kJ / 4.184 = 200 kcal; with a status factor of 0.5 the result is 100
		// kcal.
		return Double.valueOf(lKj.doubleValue() / KJ_JE_KCAL * lFaktor);
	}
}
