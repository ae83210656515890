/*
 * Describes the NBA_STAND_ITEMS table. Each row records one set answer by naming its parent
 * NBA_Stand, the item type and the bit number, and NBA_Stand reads these rows back in loadItems
 * and getItem.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import de.danprodukte.amboff.database.types.NBAItemTyp;

/** Eine gesetzte Antwort (Bitnummer) eines Items eines Stands des Begutachtungsinstruments */
public class NBA_Stand_Item extends BusinessObject {

	public static final String NBA_STAND_ITEMS = "NBA_STAND_ITEMS";
	public static final String NBSI_NBAS_ID = "NBSI_NBAS_ID";
	public static final String NBSI_ITEM = "NBSI_ITEM";
	public static final String NBSI_BITNR = "NBSI_BITNR";

	public NBA_Stand_Item() {
	}

	public NBA_Stand_Item(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(NBA_STAND_ITEMS, (DanUserAuthorization) null, "stammdaten", "onlyItem.nBA_Stand_Item");
		lTable.setAlias("NBSI");
		lTable.setCorrespondingClass(NBA_Stand_Item.class);
		// NBA_Stand uses this column as the link of its dependent table.
		lTable.addColumn(new ColumnDescription(NBSI_NBAS_ID, lTable, false, 15, NBA_Stand.class));
		lTable.addColumn(new ColumnDescription(NBSI_ITEM, lTable, false, 4, NBAItemTyp.class));
		lTable.addColumn(new ColumnDescription(NBSI_BITNR, lTable, false, 2, Long.class));
		return lTable;
	}

	public NBAItemTyp getItem() {
		// NBA_Stand.getItem compares this value with the wanted item type by identity.
		return (NBAItemTyp) getValue(NBSI_ITEM);
	}

	public int getBitNr() {
		// Converts the stored Long to int for comparison with NBA_BitNr.getBitNr; a null value
		// throws NullPointerException.
		return ((Long) getValue(NBSI_BITNR)).intValue();
	}
}
