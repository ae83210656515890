/*
 * Describes an additional meal with a name and a kcal value, maps both to columns of
 * ZUSATZ_MAHLZEITEN and offers typed getters for them.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

/** Eine zusaetzliche Mahlzeit (Anreicherung) mit ihrem Brennwert. */
public class ZusatzMahlzeit extends BusinessObject {

	public static final String ZUSATZ_MAHLZEITEN = "ZUSATZ_MAHLZEITEN";
	public static final String ZUMA_BEZEICHNUNG = "ZUMA_BEZEICHNUNG";
	public static final String ZUMA_MENGE_KCAL = "ZUMA_MENGE_KCAL";

	public ZusatzMahlzeit() {
	}

	public ZusatzMahlzeit(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZUSATZ_MAHLZEITEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.zusatzMahlzeit");
		lTable.setAlias("ZUMA");
		lTable.setCorrespondingClass(ZusatzMahlzeit.class);
		lTable.addColumn(new ColumnDescription(ZUMA_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(ZUMA_MENGE_KCAL, lTable, true, 6, Double.class));
		return lTable;
	}

	public String getBezeichnung() {
		// The casts in both getters match the String and Double classes given to the columns in
		// getTableDescription, so a change of column type must change the getter as well.
		return (String) getValue(ZUMA_BEZEICHNUNG);
	}

	public Double getMengeInKcal() {
		return (Double) getValue(ZUMA_MENGE_KCAL);
	}
}
