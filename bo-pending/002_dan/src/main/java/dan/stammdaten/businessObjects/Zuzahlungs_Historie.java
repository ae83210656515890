package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;

/** Das Zuzahlungskennzeichen (Befreiung) eines Bewohners bei der Krankenkasse in einem Zeitraum. */
public class Zuzahlungs_Historie extends BusinessObject implements Stornierbar {

	public static final String ZUZAHLUNGS_HISTORIE = "ZUZAHLUNGS_HISTORIE";
	public static final String ZUHI_PERSCLIENT_ID = "ZUHI_PERSCLIENT_ID";
	public static final String ZUHI_KENNZEICHEN = "ZUHI_KENNZEICHEN";
	public static final String ZUHI_DTA_HILFSMITTEL = "ZUHI_DTA_HILFSMITTEL";
	public static final String ZUHI_GUELTIG_VON = "ZUHI_GUELTIG_VON";
	public static final String ZUHI_GUELTIG_BIS = "ZUHI_GUELTIG_BIS";

	public Zuzahlungs_Historie() {
	}

	public Zuzahlungs_Historie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZUZAHLUNGS_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.zuzahlungs_Historie");
		lTable.setAlias("ZUHI");
		lTable.setCorrespondingClass(Zuzahlungs_Historie.class);
		lTable.addColumn(new ColumnDescription(ZUHI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(ZUHI_KENNZEICHEN, lTable, true, 2, String.class));
		lTable.addColumn(new ColumnDescription(ZUHI_DTA_HILFSMITTEL, lTable, true, 10, String.class));
		lTable.addColumn(new ColumnDescription(ZUHI_GUELTIG_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(ZUHI_GUELTIG_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(ZUHI_PERSCLIENT_ID);
	}

	public String getZuzahlungsKennzeichen() {
		return (String) getValue(ZUHI_KENNZEICHEN);
	}

	public String getDTA_Hilfsmittel() {
		return (String) getValue(ZUHI_DTA_HILFSMITTEL);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(ZUHI_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(ZUHI_GUELTIG_BIS);
	}

	/** Die nicht stornierten Eintraege des Bewohners, die [pVon, pBis] ueberschneiden, nach Beginn */
	public static ArrayList<Zuzahlungs_Historie> queryHistoriePeriode(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(Zuzahlungs_Historie.class);
		lQuery.setWhereClause(lFormat.formatWhereLong(ZUHI_PERSCLIENT_ID, pBewohner) + " AND " + lFormat.formatWhereBoolean("ZUHI_STORNIERT_KZ", Boolean.FALSE) + " AND "
				+ lFormat.formatWhereDateTimeBetween(Zuzahlungs_Historie.class, ZUHI_GUELTIG_VON, ZUHI_GUELTIG_BIS, pVon, pBis, false, false));
		lQuery.setOrderByClause(" ORDER BY " + ZUHI_GUELTIG_VON);
		return lQuery.executeQuery();
	}

	/** Die Eintraege fuer den Datentraegeraustausch des Zeitraums */
	public static ArrayList<Zuzahlungs_Historie> queryHistorieDTA(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		return queryHistoriePeriode(pBewohner, pVon, pBis);
	}

	/** Der Eintrag am Tag pStichtag, sonst null */
	public static Zuzahlungs_Historie queryHistorieDatum(Bewohner pBewohner, DanDate pStichtag) throws Exception {
		ArrayList<Zuzahlungs_Historie> lListe = queryHistoriePeriode(pBewohner, pStichtag, pStichtag);
		return lListe.isEmpty() ? null : lListe.get(lListe.size() - 1);
	}
}
