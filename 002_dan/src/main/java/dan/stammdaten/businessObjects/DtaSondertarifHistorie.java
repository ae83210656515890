/*
 * Maps DTA_SONDERTARIF_HISTORIE (alias DTSH), where each row gives a cost bearer a special tariff
 * for one exchange procedure over a validity period whose end date may stay empty. The two static
 * queries select rows whose period covers a reference day or overlaps a reference month. Each
 * sorts by start date descending and returns the first row, so where periods overlap, the row that
 * starts later wins.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DTA_Verfahren;
import dan.util.DanDate;
import dan.util.Uhr;

import java.util.ArrayList;

/** Ein Sondertarif eines Kostentraegers im Datentraegeraustausch (je Verfahren) fuer einen Zeitraum. */
public class DtaSondertarifHistorie extends BusinessObject {

	public static final String DTA_SONDERTARIF_HISTORIE = "DTA_SONDERTARIF_HISTORIE";
	public static final String DTSH_PERSKOST_ID = "DTSH_PERSKOST_ID";
	public static final String DTSH_VERFAHREN = "DTSH_VERFAHREN";
	public static final String DTSH_TARIF = "DTSH_TARIF";
	public static final String DTSH_GUELTIG_VON = "DTSH_GUELTIG_VON";
	public static final String DTSH_GUELTIG_BIS = "DTSH_GUELTIG_BIS";
	public static final String DTSH_ABRECHNUNGSCODE = "DTSH_ABRECHNUNGSCODE";

	public DtaSondertarifHistorie() {
	}

	public DtaSondertarifHistorie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(DTA_SONDERTARIF_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.dtaSondertarifHistorie");
		lTable.setAlias("DTSH");
		lTable.setCorrespondingClass(DtaSondertarifHistorie.class);
		lTable.addColumn(new ColumnDescription(DTSH_PERSKOST_ID, lTable, false, 15, Kostentraeger.class));
		// The procedure is stored through its database tag, which both queries bind via
		// getDatabaseTag.
		lTable.addColumn(new ColumnDescription(DTSH_VERFAHREN, lTable, false, 2, DTA_Verfahren.class));
		lTable.addColumn(new ColumnDescription(DTSH_TARIF, lTable, false, 5, String.class));
		lTable.addColumn(new ColumnDescription(DTSH_GUELTIG_VON, lTable, false, DanDate.class));
		// An empty end date means the tariff has no end; both queries accept GUELTIG_BIS IS NULL.
		lTable.addColumn(new ColumnDescription(DTSH_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(DTSH_ABRECHNUNGSCODE, lTable, true, 2, String.class));
		return lTable;
	}

	public String getTarif() {
		return (String) getValue(DTSH_TARIF);
	}

	/** Der vom Modul ambulante Abrechnung abweichende Abrechnungscode; null ohne */
	public String getAbrechnungscode() {
		return (String) getValue(DTSH_ABRECHNUNGSCODE);
	}

	@Override
	public String toString() {
		// Produces, for example, the tariff followed by " vom " and the start date; without a
		// tariff the superclass text is used.
		return getTarif() != null ? getTarif() + " vom " + getValue(DTSH_GUELTIG_VON) : super.toString();
	}

	/** Der heute geltende Sondertarif des Kostentraegers im Verfahren (der spaeteste); null ohne oder fuer einen neuen Kostentraeger */
	public static DtaSondertarifHistorie queryDtaSondertarifHistorieAktuellesElement(Kostentraeger pKostentraeger, DTA_Verfahren pVerfahren,
			DanConnection pDanConnection) throws Exception {
		// A cost bearer without an id cannot have stored rows, so the query is skipped and null is
		// returned.
		if (pKostentraeger == null || pKostentraeger.getId() == null) {
			return null;
		}
		QueryDefinition lQuery = new QueryDefinition(DtaSondertarifHistorie.class);
		// Today without the time of day, so a period that starts today (GUELTIG_VON <= today) or
		// ends today (GUELTIG_BIS >= today) still matches.
		DanDate lHeute = Uhr.getTime().getDatumOhneZeit();
		lQuery.setWhereClause(DTSH_PERSKOST_ID + " = ? AND " + DTSH_VERFAHREN + " = ? AND " + DTSH_GUELTIG_VON + " <= ? AND (" + DTSH_GUELTIG_BIS
				+ " IS NULL OR " + DTSH_GUELTIG_BIS + " >= ?)", pKostentraeger.getId(), pVerfahren.getDatabaseTag(), lHeute, lHeute);
		lQuery.setOrderByClause(" ORDER BY " + DTSH_GUELTIG_VON + " DESC");
		ArrayList<DtaSondertarifHistorie> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Der Sondertarif des Kostentraegers im Verfahren, der im Monat von pMonat gilt (der spaeteste); null ohne */
	public static DtaSondertarifHistorie queryDtaSondertarifHistorieAbrechnungsMonat(Kostentraeger pKostentraeger, DanDate pMonat, DTA_Verfahren pVerfahren,
			DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(DtaSondertarifHistorie.class);
		// Overlap test with the month: the period must start by the month's last day and, if it
		// has an end, end on or after the month's first day. A row valid from the 20th of one
		// month to the 10th of the next matches both months.
		lQuery.setWhereClause(DTSH_PERSKOST_ID + " = ? AND " + DTSH_VERFAHREN + " = ? AND " + DTSH_GUELTIG_VON + " <= ? AND (" + DTSH_GUELTIG_BIS + " IS NULL OR "
				+ DTSH_GUELTIG_BIS + " >= ?)", pKostentraeger.getId(), pVerfahren.getDatabaseTag(), pMonat.getMonatsende().getDatumOhneZeit(),
				pMonat.getMonatsanfang().getDatumOhneZeit());
		// No row limit is set; every match is read, and only the first one, with the latest start
		// date, is returned.
		lQuery.setOrderByClause(" ORDER BY " + DTSH_GUELTIG_VON + " DESC");
		ArrayList<DtaSondertarifHistorie> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
