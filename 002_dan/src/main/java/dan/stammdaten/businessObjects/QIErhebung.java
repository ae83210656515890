package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;

/** Eine Erhebung der Qualitaetsindikatoren einer Einrichtung (Einrichtungskennung): Erhebungszeitraum ab und Stichtag. */
public class QIErhebung extends BusinessObject implements Stornierbar {

	public static final String QI_ERHEBUNGEN = "QI_ERHEBUNGEN";
	public static final String QERH_EIKE_ID = "QERH_EIKE_ID";
	public static final String QERH_ERHEBUNG_VON = "QERH_ERHEBUNG_VON";
	public static final String QERH_STICHTAG = "QERH_STICHTAG";

	public QIErhebung() {
	}

	public QIErhebung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(QI_ERHEBUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.qIErhebung");
		lTable.setAlias("QERH");
		lTable.setCorrespondingClass(QIErhebung.class);
		lTable.addColumn(new ColumnDescription(QERH_EIKE_ID, lTable, false, 15, Einrichtungskennung.class));
		lTable.addColumn(new ColumnDescription(QERH_ERHEBUNG_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(QERH_STICHTAG, lTable, true, DanDate.class));
		return lTable;
	}

	/** Die nicht stornierten Erhebungen der Einrichtungskennung */
	public static ArrayList<QIErhebung> queryQIErhebung(DanConnection pDanConnection, Einrichtungskennung pKennung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(QIErhebung.class);
		lQuery.setWhereClause("QERH_EIKE_ID = ? AND QERH_STORNIERT_KZ = ?", pKennung.getId(), Boolean.FALSE);
		lQuery.setOrderByClause(" ORDER BY QERH_STICHTAG");
		return lQuery.executeQuery(pDanConnection);
	}
}
