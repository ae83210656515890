package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.SignalTyp;

/** Ein Signal (Art eines Hinweises), das bei Bewohnern gesetzt werden kann */
public class Signal extends BusinessObject {

	public static final String SIGNALE = "SIGNALE";
	public static final String SIGN_BEZEICHNUNG = "SIGN_BEZEICHNUNG";
	/** Das Programm setzt das Signal selbst (z. B. fuer aerztliche Verordnungen); ohne Typ setzt es der Benutzer */
	public static final String SIGN_TYP = "SIGN_TYP";

	public Signal() {
	}

	public Signal(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SIGNALE, (DanUserAuthorization) null, "stammdaten", "onlyItem.signal");
		lTable.setAlias("SIGN");
		lTable.setCorrespondingClass(Signal.class);
		lTable.addColumn(new ColumnDescription(SIGN_BEZEICHNUNG, lTable, false, 50, String.class));
		// Nullable because a signal without a type is set by the user; the type is stored in at
		// most two characters.
		lTable.addColumn(new ColumnDescription(SIGN_TYP, lTable, true, 2, SignalTyp.class));
		return lTable;
	}
}
