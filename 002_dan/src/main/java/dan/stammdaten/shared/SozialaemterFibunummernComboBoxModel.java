package dan.stammdaten.shared;

import java.util.List;

/** Die Fibu-Kontonummern der Sozialaemter (zur Wahl eines Amtes ueber seine Nummer) */
public class SozialaemterFibunummernComboBoxModel extends StammdatenComboBoxModel {

	public SozialaemterFibunummernComboBoxModel(Object pController, boolean pAendernErlaubt, boolean pNullWert) {
		super(pController, pAendernErlaubt, pNullWert);
		requery();
	}

	@Override
	protected List<?> queryEintraege() throws Exception {
		return Fibunummern.von(new SozialaemterComboBoxModel(getController(), isAendernErlaubt(), false).queryEintraege());
	}
}
