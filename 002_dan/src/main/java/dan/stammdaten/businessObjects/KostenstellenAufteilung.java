/*
 * Maps a cost-centre split entry: a label, a cost-centre number, a Double key and a validity
 * range. The single query reads the entries of the current client that apply on one given day,
 * ordered by cost-centre number.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;

/** Der Anteil (Schluessel) einer Kostenstelle, auf die Buchungen aufgeteilt werden. */
public class KostenstellenAufteilung extends BusinessObject {

	public static final String KOSTENSTELLEN_AUFTEILUNG = "KOSTENSTELLEN_AUFTEILUNG";
	public static final String KOSA_BEZEICHNUNG = "KOSA_BEZEICHNUNG";
	public static final String KOSA_KOSTENSTELLE = "KOSA_KOSTENSTELLE";
	public static final String KOSA_SCHLUESSEL = "KOSA_SCHLUESSEL";
	public static final String KOSA_GUELTIG_VON = "KOSA_GUELTIG_VON";
	public static final String KOSA_GUELTIG_BIS = "KOSA_GUELTIG_BIS";

	public KostenstellenAufteilung() {
	}

	public KostenstellenAufteilung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KOSTENSTELLEN_AUFTEILUNG, (DanUserAuthorization) null, "stammdaten", "onlyItem.kostenstellenAufteilung");
		lTable.setAlias("KOSA");
		lTable.setCorrespondingClass(KostenstellenAufteilung.class);
		lTable.addColumn(new ColumnDescription(KOSA_BEZEICHNUNG, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(KOSA_KOSTENSTELLE, lTable, false, 10, Long.class));
		lTable.addColumn(new ColumnDescription(KOSA_SCHLUESSEL, lTable, false, Double.class));
		lTable.addColumn(new ColumnDescription(KOSA_GUELTIG_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(KOSA_GUELTIG_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(KOSA_BEZEICHNUNG);
	}

	public Long getKostenstelle() {
		return (Long) getValue(KOSA_KOSTENSTELLE);
	}

	/**
	 * Returns the key as stored; this class does not normalise it against the keys of other
	 * entries.
	 */
	public Double getSchluessel() {
		return (Double) getValue(KOSA_SCHLUESSEL);
	}

	/** Die am Tag pStichtag gueltigen Aufteilungen */
	public static ArrayList<KostenstellenAufteilung> queryKostenstellenAufteilungen(DanDate pStichtag) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(KostenstellenAufteilung.class);
		// Passing pStichtag as both start and end makes addZeitraum check a one-day range, so only
		// entries valid on that day are selected. addAktuellerMandant limits them to the current
		// client through the KOSA alias.
		new WhereBedingung().addAktuellerMandant("KOSA").addZeitraum(KOSA_GUELTIG_VON, KOSA_GUELTIG_BIS, pStichtag, pStichtag).setzeIn(lQuery);
		// Ordering by KOSA_KOSTENSTELLE hands callers the entries in cost-centre number order.
		lQuery.setOrderByClause(" ORDER BY " + KOSA_KOSTENSTELLE);
		return lQuery.executeQuery();
	}
}
