/*
 * Links a Bewohner to the Verwahrgeldkasse that holds its Verwahrgeld. getTableDescription
 * declares the two link columns, and the getter and setter move the Kasse link. cloneFuerBewohner
 * copies the row when a Bewohner is copied, and getVerwahrgeldBeziehung finds the row for one
 * Bewohner by its id.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** In welcher Verwahrgeldkasse das Verwahrgeld eines Bewohners gefuehrt wird. */
public class VerwahrgeldBeziehung extends BusinessObject {

	public static final String CLIENT_VERWAHRGELD = "CLIENT_VERWAHRGELD";
	public static final String CLVW_PERSCLIENT_ID = "CLVW_PERSCLIENT_ID";
	public static final String CLVW_VGEK_ID = "CLVW_VGEK_ID";

	public VerwahrgeldBeziehung() {
	}

	public VerwahrgeldBeziehung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_VERWAHRGELD, (DanUserAuthorization) null, "stammdaten", "onlyItem.verwahrgeldBeziehung");
		lTable.setAlias("CLVW");
		lTable.setCorrespondingClass(VerwahrgeldBeziehung.class);
		lTable.addColumn(new ColumnDescription(CLVW_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLVW_VGEK_ID, lTable, true, 15, Verwahrgeldkasse.class));
		return lTable;
	}

	public Verwahrgeldkasse getVerwahrgeldkasse() {
		return (Verwahrgeldkasse) getValue(CLVW_VGEK_ID);
	}

	public void setVerwahrgeldkasse(Verwahrgeldkasse pKasse) {
		setValue(CLVW_VGEK_ID, pKasse);
	}

	/** Kopie fuer die Kopie pNeu des Bewohners pAlt: sie verweist auf pNeu, wo das Original auf pAlt verweist */
	public VerwahrgeldBeziehung cloneFuerBewohner(Bewohner pAlt, Bewohner pNeu) {
		// The clone starts with every value of this object, and only the Bewohner link is swapped.
		// That happens only when the link equals pAlt, so a row pointing at another Bewohner is
		// copied unchanged. pAlt must not be null, since equals is called on it.
		VerwahrgeldBeziehung lKopie = (VerwahrgeldBeziehung) clone();
		if (pAlt.equals(getValue(CLVW_PERSCLIENT_ID))) {
			lKopie.setValue(CLVW_PERSCLIENT_ID, pNeu);
		}
		return lKopie;
	}

	/** Die Verwahrgeldbeziehung des Bewohners, null ohne */
	public static VerwahrgeldBeziehung getVerwahrgeldBeziehung(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(VerwahrgeldBeziehung.class);
		// Binds the Bewohner's id, not the object itself, to the placeholder.
		lQuery.setWhereClause(CLVW_PERSCLIENT_ID + " = ?", pBewohner.getId());
		ArrayList<VerwahrgeldBeziehung> lListe = lQuery.executeQuery();
		// No ORDER BY is set, so if several rows match, which one comes first is left to the
		// query; with no match the result is null.
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
