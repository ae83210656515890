/*
 * Lists the pension types sorted by description through the shared query helper, hiding
 * no-longer-current ones from users without edit rights.
 */
package dan.stammdaten.shared;

import java.util.List;

import dan.stammdaten.businessObjects.Rentenart;

/** Die Rentenarten */
public class RentenartenComboBoxModel extends StammdatenComboBoxModel {

	public RentenartenComboBoxModel(Object pController, boolean pAendernErlaubt, boolean pNullWert) {
		super(pController, pAendernErlaubt, pNullWert);
		requery();
	}

	@Override
	protected List<?> queryEintraege() throws Exception {
		return query(Rentenart.class, Rentenart.REAR_BEZEICHNUNG, null);
	}
}
