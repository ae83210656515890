/*
 * Maps a discharge reason from ENTLASSUNGSGRUENDE, a subclass of Veraenderungsgrund. Its columns
 * are a label, a flag for presence on the discharge day, day limits for ordinary and additional
 * services, and a flag for charging additional services until month end. The getters pass the
 * limits through unchanged, null when unset. getLetztenAnwesenheitstag turns a discharge date into
 * the last day of presence using the presence flag. toString shows the label and falls back to the
 * superclass text.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

/** Der Grund einer Entlassung; er bestimmt, wie lange danach noch Leistungen berechnet werden. */
public class Entlassungsgrund extends Veraenderungsgrund {

	public static final String ENTLASSUNGSGRUENDE = "ENTLASSUNGSGRUENDE";
	public static final String ENGR_BEZEICHNUNG = "ENGR_BEZEICHNUNG";
	public static final String ENGR_ENTLASSTAG_ANWESEND_KZ = "ENGR_ENTLASSTAG_ANWESEND_KZ";
	public static final String ENGR_MAX_TAGE = "ENGR_MAX_TAGE";
	public static final String ENGR_MAX_TAGE_ZUSATZ = "ENGR_MAX_TAGE_ZUSATZ";
	public static final String ENGR_BIS_MONATSENDE_ZUSATZ_KZ = "ENGR_BIS_MONATSENDE_ZUSATZ_KZ";

	public Entlassungsgrund() {
	}

	public Entlassungsgrund(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ENTLASSUNGSGRUENDE, (DanUserAuthorization) null, "stammdaten", "onlyItem.entlassungsgrund");
		lTable.setAlias("ENGR");
		lTable.setCorrespondingClass(Entlassungsgrund.class);
		lTable.addColumn(new ColumnDescription(ENGR_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(ENGR_ENTLASSTAG_ANWESEND_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(ENGR_MAX_TAGE, lTable, true, 3, Long.class));
		lTable.addColumn(new ColumnDescription(ENGR_MAX_TAGE_ZUSATZ, lTable, true, 3, Long.class));
		lTable.addColumn(new ColumnDescription(ENGR_BIS_MONATSENDE_ZUSATZ_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(ENGR_BEZEICHNUNG);
	}

	/**
	 * Returns the stored day limit as is; null when no limit is recorded.
	 */
	public Long getMaximaleTageBerechnen() {
		return (Long) getValue(ENGR_MAX_TAGE);
	}

	/**
	 * Same as the ordinary limit but for additional services; the two columns are set
	 * independently.
	 */
	public Long getMaximaleTageBerechnenZusatzleistung() {
		return (Long) getValue(ENGR_MAX_TAGE_ZUSATZ);
	}

	/** Ob Zusatzleistungen bis zum Monatsende berechnet werden */
	public boolean getBerechnungBisMonatsendeZusatzleistung() {
		// Comparing with Boolean.TRUE makes an unset flag count as false instead of causing a null
		// unboxing error.
		return Boolean.TRUE.equals(getValue(ENGR_BIS_MONATSENDE_ZUSATZ_KZ));
	}

	/** Der letzte Tag der Anwesenheit bei einer Entlassung am Tag pEntlassung (ohne Anwesenheit am Entlasstag der Vortag) */
	public DanDate getLetztenAnwesenheitstag(DanDate pEntlassung) {
		// A null date is returned unchanged. If the flag is set, the discharge day counts as
		// present and is returned itself.
		if (pEntlassung == null || Boolean.TRUE.equals(getValue(ENGR_ENTLASSTAG_ANWESEND_KZ))) {
			return pEntlassung;
		}
		// Example: a discharge on the 15th without the presence flag gives the 14th as the last
		// day of presence.
		return pEntlassung.getPreviousDay();
	}
	@Override
	public String toString() {
		// Falls back to the superclass text when no label is set, so lists never show "null".
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
