/*
 * Describes a power of attorney granted through an AngehoerigenBeziehung, with a name, a grant
 * date and an end date. getTableDescription declares the four columns under alias VOLL, and the
 * getters read them back through getValue. setAngehoerigenBeziehung sets the link, and toString
 * shows the name.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

/** Eine Vollmacht, die ein Bewohner einem Angehoerigen erteilt hat. */
public class Vollmacht extends BusinessObject {

	public static final String VOLLMACHTEN = "VOLLMACHTEN";
	public static final String VOLL_CLAN_ID = "VOLL_CLAN_ID";
	public static final String VOLL_BEZEICHNUNG = "VOLL_BEZEICHNUNG";
	public static final String VOLL_ERTEILT_AM = "VOLL_ERTEILT_AM";
	public static final String VOLL_GUELTIG_BIS = "VOLL_GUELTIG_BIS";

	public Vollmacht() {
	}

	public Vollmacht(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VOLLMACHTEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.vollmacht");
		lTable.setAlias("VOLL");
		lTable.setCorrespondingClass(Vollmacht.class);
		// The link column is the only one passing false; the name and both dates pass true.
		lTable.addColumn(new ColumnDescription(VOLL_CLAN_ID, lTable, false, 15, AngehoerigenBeziehung.class));
		lTable.addColumn(new ColumnDescription(VOLL_BEZEICHNUNG, lTable, true, 100, String.class));
		lTable.addColumn(new ColumnDescription(VOLL_ERTEILT_AM, lTable, true, DanDate.class));
		// Both dates take no length argument, and neither getter checks that the grant date lies
		// before the end date.
		lTable.addColumn(new ColumnDescription(VOLL_GUELTIG_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(VOLL_BEZEICHNUNG);
	}

	public DanDate getErteiltAm() {
		return (DanDate) getValue(VOLL_ERTEILT_AM);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(VOLL_GUELTIG_BIS);
	}

	public void setAngehoerigenBeziehung(AngehoerigenBeziehung pWert) {
		// Stores the AngehoerigenBeziehung object itself under VOLL_CLAN_ID.
		setValue(VOLL_CLAN_ID, pWert);
	}

	@Override
	public String toString() {
		// With a null name the inherited toString is used.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
