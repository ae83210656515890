/*
 * Lists the church parishes sorted by the surname column through the shared query helper.
 */
package dan.stammdaten.shared;

import java.util.List;

import dan.stammdaten.businessObjects.Kirchengemeinde;
import dan.util.Personentyp;

/** Die Kirchengemeinden */
public class KirchengemeindenComboBoxModel extends StammdatenComboBoxModel {

	public KirchengemeindenComboBoxModel(Object pController, boolean pAendernErlaubt, boolean pNullWert) {
		super(pController, pAendernErlaubt, pNullWert);
		requery();
	}

	@Override
	protected List<?> queryEintraege() throws Exception {
		// The placeholder takes the Kirchengemeinde person type, so only rows of that type are
		// read from the Kirchengemeinde table.
		return query(Kirchengemeinde.class, "PERS_NACHNAME", "PERS_PTYP_ID = ?", Personentyp.KIRCHENGEMEINDE);
	}
}
