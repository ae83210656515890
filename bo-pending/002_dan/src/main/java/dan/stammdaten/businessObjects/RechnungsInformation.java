package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Money;

import java.util.ArrayList;

/** Eine Information zu einer Rechnung (z.B. die Investitionskosten, die die Pflegekasse traegt), die auf der Rechnung gedruckt wird. */
public class RechnungsInformation extends BusinessObject {

	public static final String RECHNUNGS_INFORMATIONEN = "RECHNUNGS_INFORMATIONEN";
	public static final String REIN_RECG_ID = "REIN_RECG_ID";
	public static final String REIN_PERSCLIENT_ID = "REIN_PERSCLIENT_ID";
	public static final String REIN_BEZEICHNUNG = "REIN_BEZEICHNUNG";
	public static final String REIN_BETRAG = "REIN_BETRAG";
	public static final String REIN_WAEH_ID = "REIN_WAEH_ID";
	public static final String REIN_GUELTIG_VON = "REIN_GUELTIG_VON";
	public static final String REIN_GUELTIG_BIS = "REIN_GUELTIG_BIS";

	public RechnungsInformation() {
	}

	public RechnungsInformation(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECHNUNGS_INFORMATIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungsInformation");
		lTable.setAlias("REIN");
		lTable.setCorrespondingClass(RechnungsInformation.class);
		lTable.addColumn(new ColumnDescription(REIN_RECG_ID, lTable, true, 15, Rechnung.class));
		lTable.addColumn(new ColumnDescription(REIN_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(REIN_BEZEICHNUNG, lTable, true, 100, String.class));
		lTable.addColumn(new ColumnDescription(REIN_BETRAG, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(REIN_WAEH_ID, lTable, true, 15, Waehrung.class));
		lTable.addColumn(new ColumnDescription(REIN_GUELTIG_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(REIN_GUELTIG_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public Rechnung getRechnung() {
		return (Rechnung) getValue(REIN_RECG_ID);
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(REIN_PERSCLIENT_ID);
	}

	public String getBezeichnung() {
		return (String) getValue(REIN_BEZEICHNUNG);
	}

	public Money getBetrag() {
		return (Money) getValue(REIN_BETRAG);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(REIN_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(REIN_GUELTIG_BIS);
	}

	/** Setzt den Betrag in pColumn und die Hauswaehrung des Mandanten in pWaehrungColumn */
	public void setMoney(String pColumn, String pWaehrungColumn, Money pBetrag) {
		setValue(pColumn, pBetrag);
		setValue(pWaehrungColumn, BusinessObjectUtil.getDanConnection().getCurrentMandant().getHauswaehrung());
	}

	public static ArrayList<RechnungsInformation> queryInformationenFuerRechnungsReport(Long pRechnungId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(RechnungsInformation.class);
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(REIN_RECG_ID, pRechnungId));
		lQuery.setOrderByClause(" ORDER BY " + REIN_GUELTIG_VON);
		return lQuery.executeQuery();
	}
}
