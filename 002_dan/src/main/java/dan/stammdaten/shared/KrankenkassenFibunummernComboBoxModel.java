package dan.stammdaten.shared;

import java.util.List;

import dan.stammdaten.businessObjects.Krankenkasse;

/** Die Fibu-Kontonummern der Krankenkassen des Mandanten (zur Wahl einer Kasse ueber ihre Nummer) */
public class KrankenkassenFibunummernComboBoxModel extends StammdatenComboBoxModel {

	public KrankenkassenFibunummernComboBoxModel(Object pController, boolean pAendernErlaubt, boolean pNullWert) {
		super(pController, pAendernErlaubt, pNullWert);
		requery();
	}

	@Override
	protected List<?> queryEintraege() throws Exception {
		return Fibunummern.von(new KrankenkassenComboBoxModel(getController(), isAendernErlaubt(), false).queryEintraege());
	}
}
