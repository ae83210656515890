/*
 * Lists the social welfare offices filtered by their person type and sorted by the surname column;
 * getSozialamt looks up an already loaded entry by its accounting account number.
 */
package dan.stammdaten.shared;

import java.util.List;

import dan.stammdaten.businessObjects.Sozialamt;
import dan.util.Personentyp;

/** Die Sozialaemter */
public class SozialaemterComboBoxModel extends StammdatenComboBoxModel {

	public SozialaemterComboBoxModel(Object pController, boolean pAendernErlaubt, boolean pNullWert) {
		super(pController, pAendernErlaubt, pNullWert);
		requery();
	}

	@Override
	protected List<?> queryEintraege() throws Exception {
		return query(Sozialamt.class, "PERS_NACHNAME", "PERS_PTYP_ID = ?", Personentyp.SOZIALAMT);
	}

	/** Der Eintrag mit der Fibu-Kontonummer pFibuNummer, sonst null */
	public Sozialamt getSozialamt(Long pFibuNummer) {
		// Only entries currently in the model are searched, so a null number or an office not
		// loaded yields null.
		return (Sozialamt) Fibunummern.mitNummer(this, pFibuNummer);
	}
}
