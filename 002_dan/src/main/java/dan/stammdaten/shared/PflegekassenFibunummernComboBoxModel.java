package dan.stammdaten.shared;

import java.util.List;

import dan.stammdaten.businessObjects.Pflegekasse;

/** Die Fibu-Kontonummern der Pflegekassen des Mandanten (zur Wahl einer Kasse ueber ihre Nummer) */
public class PflegekassenFibunummernComboBoxModel extends StammdatenComboBoxModel {

	public PflegekassenFibunummernComboBoxModel(Object pController, boolean pAendernErlaubt, boolean pNullWert) {
		super(pController, pAendernErlaubt, pNullWert);
		requery();
	}

	@Override
	protected List<?> queryEintraege() throws Exception {
		return Fibunummern.von(new PflegekassenComboBoxModel(getController(), isAendernErlaubt(), false).queryEintraege());
	}
}
