/*
 * Lists the guardians of one resident by taking the Betreuer side of each guardian relationship;
 * the resident is set at construction and can be replaced later, each change reloading the list.
 */
package dan.stammdaten.shared;

import java.util.ArrayList;
import java.util.List;

import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.Bewohner;

/** Die Betreuer eines Bewohners (zur Wahl des Betreuers, den ein Vertreter vertritt) */
public class BetreuerComboBoxModel extends StammdatenComboBoxModel {

	private Bewohner iBewohner;

	public BetreuerComboBoxModel(Object pController, Bewohner pBewohner, boolean pNullWert) {
		super(pController, false, pNullWert);
		iBewohner = pBewohner;
		requery();
	}

	public void setBewohner(Bewohner pBewohner) {
		iBewohner = pBewohner;
		requery();
	}

	@Override
	protected List<?> queryEintraege() throws Exception {
		ArrayList<Object> lBetreuer = new ArrayList<>();
		// A missing resident or one without an id yields an empty list and no query is made.
		if (iBewohner != null && iBewohner.getId() != null) {
			for (BetreuerBeziehung lBeziehung : BetreuerBeziehung.queryBetreuerBeziehungen(iBewohner)) {
				lBetreuer.add(lBeziehung.getBetreuer());
			}
		}
		return lBetreuer;
	}
}
