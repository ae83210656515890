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
		return KrankenPflegeKasse.queryKrankenPflegeKassen(Pflegekasse.class);
	}
}
