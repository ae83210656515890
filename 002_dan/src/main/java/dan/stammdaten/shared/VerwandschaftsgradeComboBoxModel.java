/*
 * Lists the degrees of kinship sorted by description through the shared query helper; without edit
 * rights, entries flagged as no longer current are hidden.
 */
package dan.stammdaten.shared;

import java.util.List;

import dan.stammdaten.businessObjects.Verwandtschaftsgrad;

/** Die Verwandtschaftsgrade */
public class VerwandschaftsgradeComboBoxModel extends StammdatenComboBoxModel {

	public VerwandschaftsgradeComboBoxModel(Object pController, boolean pAendernErlaubt, boolean pNullWert) {
		super(pController, pAendernErlaubt, pNullWert);
		requery();
	}

	@Override
	protected List<?> queryEintraege() throws Exception {
		return query(Verwandtschaftsgrad.class, Verwandtschaftsgrad.VERW_BEZEICHNUNG, null);
	}
}
