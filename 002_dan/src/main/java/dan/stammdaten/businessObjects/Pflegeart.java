/*
 * Describes the PFLEGEARTEN table: a required name and type, plus an optional plan type and an
 * optional short name for the financial accounts. The predicates classify a row only by its
 * PflegeartTyp value.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.PlanPflegeartTyp;

/** Eine Pflegeart des Mandanten (vollstationaer, Kurzzeit-, Tagespflege, ...). */
public class Pflegeart extends BusinessObject {

	public static final String PFLEGEARTEN = "PFLEGEARTEN";
	public static final String PFLA_BEZEICHNUNG = "PFLA_BEZEICHNUNG";
	public static final String PFLA_ART = "PFLA_ART";
	public static final String PFLA_PLANPFLEGEARTTYP = "PFLA_PLANPFLEGEARTTYP";
	public static final String PFLA_FIBU_KURZNAME = "PFLA_FIBU_KURZNAME";

	public Pflegeart() {
	}

	public Pflegeart(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PFLEGEARTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.pflegeart");
		lTable.setAlias("PFLA");
		lTable.setCorrespondingClass(Pflegeart.class);
		lTable.addColumn(new ColumnDescription(PFLA_BEZEICHNUNG, lTable, false, 50, String.class));
		// The type column is required and stored with length 2.
		lTable.addColumn(new ColumnDescription(PFLA_ART, lTable, false, 2, PflegeartTyp.class));
		lTable.addColumn(new ColumnDescription(PFLA_PLANPFLEGEARTTYP, lTable, true, 2, PlanPflegeartTyp.class));
		lTable.addColumn(new ColumnDescription(PFLA_FIBU_KURZNAME, lTable, true, 10, String.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(PFLA_BEZEICHNUNG);
	}

	public PflegeartTyp getTyp() {
		return (PflegeartTyp) getValue(PFLA_ART);
	}

	public String getFibuKurzName() {
		return (String) getValue(PFLA_FIBU_KURZNAME);
	}

	public boolean getIstTagespflege() {
		// equals is called on the constant, so a null type gives false.
		return PflegeartTyp.TAGESPFLEGE.equals(getTyp());
	}

	public boolean isVollstationaer() {
		return PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals(getTyp());
	}

	public boolean isKurzzeitOderVerhinderung() {
		// True for exactly three types: Kurzzeitpflege, Verhinderungspflege and Kurzzeitpflege
		// under section 39c SGB V. Any other type, or null, gives false.
		return PflegeartTyp.KURZZEITPFLEGE.equals(getTyp()) || PflegeartTyp.VERHINDERUNGSPFLEGE.equals(getTyp())
				|| PflegeartTyp.KURZZEITPFLEGE_39c_SGB_V.equals(getTyp());
	}
	@Override
	public String toString() {
		// Falls back to the inherited text when the name is null.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
