/*
 * Lists the whereabouts of one resident through Aufenthaltsort.queryAufenthaltsorte; setBewohner
 * stores the resident and reloads at once, so the list follows the last resident set.
 */
package dan.stammdaten.shared;

import java.util.List;

import dan.stammdaten.businessObjects.Aufenthaltsort;
import dan.stammdaten.businessObjects.Bewohner;

/** Die Aufenthaltsorte (Kliniken, Personen) eines Bewohners, als Personen */
public class AufenthaltsorteComboBoxModel extends StammdatenComboBoxModel {

	private Bewohner iBewohner;

	public AufenthaltsorteComboBoxModel(Object pController, boolean pAendernErlaubt, boolean pNullWert) {
		super(pController, pAendernErlaubt, pNullWert);
		requery();
	}

	/** Die Orte dieses Bewohners */
	public void setBewohner(Bewohner pBewohner) {
		iBewohner = pBewohner;
		requery();
	}

	@Override
	protected List<?> queryEintraege() throws Exception {
		// Before any setBewohner call the resident is null and is passed on as such.
		return Aufenthaltsort.queryAufenthaltsorte(iBewohner);
	}
}
