/*
 * Maps one field of an Anamnese_Stand. Its value is stored as text in ANFE_WERT, and getWert and
 * setWert convert it in both directions through the field's AnamneseFeldTyp. An optional reference
 * to a Sonstiges_Risiko ties the field to one risk. queryFelder loads the fields of a Stand in id
 * order.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;

import java.util.ArrayList;

/** Ein Feld eines Anamnese-Stands (ANFE_FELD_TYP), bei den sonstigen Risiken je Sonstiges_Risiko, mit seinem Wert als Text. */
public class Anamnese_Feld extends BusinessObject {

	public static final String ANAMNESE_FELDER = "ANAMNESE_FELDER";
	public static final String ANFE_PERSCLIENT_ID = "ANFE_PERSCLIENT_ID";
	public static final String ANFE_ANST_ID = "ANFE_ANST_ID";
	public static final String ANFE_FELD_TYP = "ANFE_FELD_TYP";
	public static final String ANFE_SORI_ID = "ANFE_SORI_ID";
	public static final String ANFE_WERT = "ANFE_WERT";

	public Anamnese_Feld() {
	}

	public Anamnese_Feld(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ANAMNESE_FELDER, (DanUserAuthorization) null, "stammdaten", "onlyItem.anamnese_Feld");
		lTable.setAlias("ANFE");
		lTable.setCorrespondingClass(Anamnese_Feld.class);
		lTable.addColumn(new ColumnDescription(ANFE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(ANFE_ANST_ID, lTable, false, 15, Anamnese_Stand.class));
		// The field type passes false as the third argument. Both getWert and setWert depend on it
		// being set.
		lTable.addColumn(new ColumnDescription(ANFE_FELD_TYP, lTable, false, 5, AnamneseFeldTyp.class));
		lTable.addColumn(new ColumnDescription(ANFE_SORI_ID, lTable, true, 15, Sonstiges_Risiko.class));
		// ANFE_WERT is declared without a length, unlike the other columns.
		lTable.addColumn(new ColumnDescription(ANFE_WERT, lTable, true, String.class));
		return lTable;
	}

	public AnamneseFeldTyp getFeldTyp() {
		return (AnamneseFeldTyp) getValue(ANFE_FELD_TYP);
	}

	public Sonstiges_Risiko getSonstigesRisiko() {
		return (Sonstiges_Risiko) getValue(ANFE_SORI_ID);
	}

	/** Der Wert im Typ des Feldes (String, Boolean, DanBit oder Long) */
	public Object getWert() {
		// The stored text is turned back into a typed value by the field type, so the type must be
		// set before reading.
		return getFeldTyp().fromWertString((String) getValue(ANFE_WERT));
	}

	public void setWert(Object pWert) {
		// The conversion to text happens here, so the field type must already be set when setWert
		// is called.
		setValue(ANFE_WERT, getFeldTyp().toWertString(pWert));
	}

	/** Die Felder des Stands */
	public static ArrayList<Anamnese_Feld> queryFelder(DanConnection pDanConnection, Anamnese_Stand pStand) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Anamnese_Feld.class);
		lQuery.setWhereClause("ANFE_ANST_ID = ?", pStand);
		// Ordered by ANFE_ID, so the fields come back in id order.
		lQuery.setOrderByClause(" ORDER BY ANFE_ID");
		return lQuery.executeQuery(pDanConnection);
	}
}
