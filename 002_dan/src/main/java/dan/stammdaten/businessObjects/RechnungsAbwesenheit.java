/*
 * Holds copies of a Bewohner's Abwesenheit for a Rechnung: the Bewohner, the reason, and the start
 * and end times. The copying constructor fills these values but not the invoice, which setRechnung
 * sets. cloneFuerRechnung turns an existing row into a copy attached to another Rechnung.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

/** Eine Abwesenheit, die bei einer Rechnung beruecksichtigt wurde. */
public class RechnungsAbwesenheit extends BusinessObject {

	public static final String RECHNUNGS_ABWESENHEITEN = "RECHNUNGS_ABWESENHEITEN";
	public static final String RABW_RECG_ID = "RABW_RECG_ID";
	public static final String RABW_PERSCLIENT_ID = "RABW_PERSCLIENT_ID";
	public static final String RABW_ABGR_ID = "RABW_ABGR_ID";
	public static final String RABW_ABWESEND_VON = "RABW_ABWESEND_VON";
	public static final String RABW_ABWESEND_BIS = "RABW_ABWESEND_BIS";

	public RechnungsAbwesenheit() {
	}

	public RechnungsAbwesenheit(Long pId) {
		super(pId);
	}

	/** Fuer die Rechnung festgehaltene Kopie der Abwesenheit pAbwesenheit */
	public RechnungsAbwesenheit(Abwesenheit pAbwesenheit) {
		// Only these four values are taken. No reference to the source Abwesenheit itself is
		// stored, and the Rechnung stays unset until setRechnung is called.
		setValue(RABW_PERSCLIENT_ID, pAbwesenheit.getBewohner());
		setValue(RABW_ABGR_ID, pAbwesenheit.getAbwesenheitsgrund());
		setValue(RABW_ABWESEND_VON, pAbwesenheit.getAbwesendVon());
		setValue(RABW_ABWESEND_BIS, pAbwesenheit.getAbwesendBis());
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECHNUNGS_ABWESENHEITEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungsAbwesenheit");
		lTable.setAlias("RABW");
		lTable.setCorrespondingClass(RechnungsAbwesenheit.class);
		lTable.addColumn(new ColumnDescription(RABW_RECG_ID, lTable, true, 15, Rechnung.class));
		lTable.addColumn(new ColumnDescription(RABW_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(RABW_ABGR_ID, lTable, true, 15, Abwesenheitsgrund.class));
		ColumnDescription lRabwAbwesendVon = new ColumnDescription(RABW_ABWESEND_VON, lTable, false, DanDate.class);
		// Both absence bounds store the time of day along with the date, so the times copied from
		// the Abwesenheit are kept.
		lRabwAbwesendVon.setZeitSpeichern(true);
		lTable.addColumn(lRabwAbwesendVon);
		ColumnDescription lRabwAbwesendBis = new ColumnDescription(RABW_ABWESEND_BIS, lTable, true, DanDate.class);
		lRabwAbwesendBis.setZeitSpeichern(true);
		lTable.addColumn(lRabwAbwesendBis);
		return lTable;
	}

	public Rechnung getRechnung() {
		return (Rechnung) getValue(RABW_RECG_ID);
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(RABW_PERSCLIENT_ID);
	}

	public Abwesenheitsgrund getAbwesenheitsgrund() {
		return (Abwesenheitsgrund) getValue(RABW_ABGR_ID);
	}

	public DanDate getAbwesendVon() {
		return (DanDate) getValue(RABW_ABWESEND_VON);
	}

	public DanDate getAbwesendBis() {
		return (DanDate) getValue(RABW_ABWESEND_BIS);
	}

	public void setRechnung(Rechnung pWert) {
		setValue(RABW_RECG_ID, pWert);
	}

	/** Kopie fuer die Rechnung pNeu */
	public RechnungsAbwesenheit cloneFuerRechnung(Rechnung pAlt, Rechnung pNeu) {
		RechnungsAbwesenheit lClone = (RechnungsAbwesenheit) clone();
		// The object returned by clone() still carries the source row's transaction
		// identification; clearing it keeps the copy from sharing that identification with the row
		// it came from.
		lClone.setTransactionIdentification(null);
		// Only the invoice link changes; the Bewohner, the reason and the times stay those of the
		// source row.
		lClone.setRechnung(pNeu);
		return lClone;
	}
}
