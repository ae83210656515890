/*
 * Maps the VERTRETER_VOLLMACHTEN table onto a BusinessObject. getTableDescription registers the
 * table under alias VEVO with a link to a BetreuerVertreterBeziehung, a text column and two date
 * columns. The getters read those columns back through the inherited getValue, keyed by the same
 * name constants.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

/** Eine Vollmacht eines Vertreters eines Betreuers. */
public class VertreterVollmacht extends BusinessObject {

	/**
	 * Table name handed to TableDescription; the column constants below also serve as keys for
	 * getValue, so a renamed constant changes both the schema and every lookup.
	 */
	public static final String VERTRETER_VOLLMACHTEN = "VERTRETER_VOLLMACHTEN";
	public static final String VEVO_CLBT_ID = "VEVO_CLBT_ID";
	public static final String VEVO_VOLLMACHT = "VEVO_VOLLMACHT";
	public static final String VEVO_ERTEILT_VON = "VEVO_ERTEILT_VON";
	public static final String VEVO_ERTEILT_BIS = "VEVO_ERTEILT_BIS";

	public VertreterVollmacht() {
	}

	public VertreterVollmacht(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VERTRETER_VOLLMACHTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.vertreterVollmacht");
		lTable.setAlias("VEVO");
		lTable.setCorrespondingClass(VertreterVollmacht.class);
		// Only this link column passes false as its boolean argument; the text and both date
		// columns pass true.
		lTable.addColumn(new ColumnDescription(VEVO_CLBT_ID, lTable, false, 15, BetreuerVertreterBeziehung.class));
		lTable.addColumn(new ColumnDescription(VEVO_VOLLMACHT, lTable, true, 100, String.class));
		// The date columns take no length argument, unlike the text column capped at 100.
		lTable.addColumn(new ColumnDescription(VEVO_ERTEILT_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(VEVO_ERTEILT_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public String getVollmacht() {
		return (String) getValue(VEVO_VOLLMACHT);
	}

	public DanDate getErteiltVon() {
		return (DanDate) getValue(VEVO_ERTEILT_VON);
	}

	public DanDate getErteiltBis() {
		return (DanDate) getValue(VEVO_ERTEILT_BIS);
	}
}
