/*
 * Lists the mandant's Pflegekassen for a combo box. The constructor fills the entries at once
 * through requery. queryEintraege selects Pflegekasse rows of the KrankenPflegeKasse person type,
 * sorted by surname. getPflegekasse looks an entry up by its Fibu account number.
 */
package dan.stammdaten.shared;

import java.util.List;

import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Pflegekasse;

/** Die Pflegekassen des Mandanten */
public class PflegekassenComboBoxModel extends StammdatenComboBoxModel {

	public PflegekassenComboBoxModel(Object pController, boolean pAendernErlaubt, boolean pNullWert) {
		super(pController, pAendernErlaubt, pNullWert);
		requery();
	}

	@Override
	protected List<?> queryEintraege() throws Exception {
		return query(Pflegekasse.class, "PERS_NACHNAME", "PERS_PTYP_ID = ?", KrankenPflegeKasse.PTYP_KRANKEN_PFLEGE_KASSE);
	}

	/** Der Eintrag mit der Fibu-Kontonummer pFibuNummer, sonst null */
	public Pflegekasse getPflegekasse(Long pFibuNummer) {
		return (Pflegekasse) Fibunummern.mitNummer(this, pFibuNummer);
	}
}
