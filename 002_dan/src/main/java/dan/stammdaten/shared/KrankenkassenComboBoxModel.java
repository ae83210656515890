/*
 * Supplies a combo box with the persons of the health and care insurer person type, ordered by
 * surname, and loads them in the constructor. It can also find an entry by its accounting number
 * through Fibunummern.
 */
package dan.stammdaten.shared;

import java.util.List;

import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Krankenkasse;

/** Die Krankenkassen des Mandanten */
public class KrankenkassenComboBoxModel extends StammdatenComboBoxModel {

	public KrankenkassenComboBoxModel(Object pController, boolean pAendernErlaubt, boolean pNullWert) {
		super(pController, pAendernErlaubt, pNullWert);
		requery();
	}

	@Override
	protected List<?> queryEintraege() throws Exception {
		return query(Krankenkasse.class, "PERS_NACHNAME", "PERS_PTYP_ID = ?", KrankenPflegeKasse.PTYP_KRANKEN_PFLEGE_KASSE);
	}

	/** Der Eintrag mit der Fibu-Kontonummer pFibuNummer, sonst null */
	public Krankenkasse getKrankenkasse(Long pFibuNummer) {
		// Returns null when no entry carries pFibuNummer.
		return (Krankenkasse) Fibunummern.mitNummer(this, pFibuNummer);
	}
}
