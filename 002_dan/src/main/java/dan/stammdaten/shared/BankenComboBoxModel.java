/*
 * Lists all banks sorted by name through the shared query helper, which adds client and
 * current-flag conditions only where the table has them.
 */
package dan.stammdaten.shared;

import java.util.List;

import dan.stammdaten.businessObjects.Bank;

/** Die Banken */
public class BankenComboBoxModel extends StammdatenComboBoxModel {

	public BankenComboBoxModel(Object pController, boolean pAendernErlaubt, boolean pNullWert) {
		super(pController, pAendernErlaubt, pNullWert);
		requery();
	}

	@Override
	protected List<?> queryEintraege() throws Exception {
		return query(Bank.class, Bank.BANK_NAME, null);
	}
}
