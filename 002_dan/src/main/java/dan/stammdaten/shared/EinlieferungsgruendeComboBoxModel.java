/*
 * Lists the admission reasons sorted by description through the shared query helper; without edit
 * rights, entries flagged as no longer current are left out where the table has that flag.
 */
package dan.stammdaten.shared;

import java.util.List;

import dan.stammdaten.businessObjects.Einlieferungsgrund;

/** Die Einlieferungsgruende bei Abwesenheit */
public class EinlieferungsgruendeComboBoxModel extends StammdatenComboBoxModel {

	public EinlieferungsgruendeComboBoxModel(Object pController, boolean pAendernErlaubt, boolean pNullWert) {
		super(pController, pAendernErlaubt, pNullWert);
		requery();
	}

	@Override
	protected List<?> queryEintraege() throws Exception {
		return query(Einlieferungsgrund.class, Einlieferungsgrund.EIGR_BEZEICHNUNG, null);
	}
}
