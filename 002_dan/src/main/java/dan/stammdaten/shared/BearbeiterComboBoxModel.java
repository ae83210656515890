/*
 * Lists the case workers of one cost bearer; setKostentraegerID stores the id and reloads
 * immediately, and while no id is set the list stays empty without a query.
 */
package dan.stammdaten.shared;

import java.util.ArrayList;
import java.util.List;

import dan.stammdaten.businessObjects.Bearbeiter;
import dan.stammdaten.businessObjects.Kostentraeger;

/** Die Bearbeiter eines Kostentraegers (Kasse, Amt, Rentenstelle); ohne Kostentraeger keine */
public class BearbeiterComboBoxModel extends StammdatenComboBoxModel {

	private Long iKostentraegerId;

	public BearbeiterComboBoxModel(Object pController, boolean pAendernErlaubt, boolean pNullWert) {
		super(pController, pAendernErlaubt, pNullWert);
		requery();
	}

	/** Die Bearbeiter dieses Kostentraegers (null: keiner) */
	public void setKostentraegerID(Long pKostentraegerId) {
		iKostentraegerId = pKostentraegerId;
		requery();
	}

	@Override
	protected List<?> queryEintraege() throws Exception {
		if (iKostentraegerId == null) {
			return new ArrayList<>();
		}
		// Users allowed to edit master data get all case workers including former ones, others
		// only current ones, using AktuellComboBoxModel's filter strings. The cost bearer is
		// passed as a new object built from its id alone.
		return Bearbeiter.queryBearbeiterEinfachOhneDienstherr(isAendernErlaubt() ? AktuellComboBoxModel.ALLE : AktuellComboBoxModel.AKTUELLE,
				new Kostentraeger(iKostentraegerId));
	}
}
