package dan.stammdaten.shared;

import java.util.List;

import dan.stammdaten.businessObjects.Abwesenheitsgrund;
import dan.stammdaten.businessObjects.Bewohner;
import dan.exceptionHandling.DanDateException;
import dan.util.DanDate;

/** Die Abwesenheitsgruende */
public class AbwesenheitsgruendeComboBoxModel extends StammdatenComboBoxModel {

	public AbwesenheitsgruendeComboBoxModel(Object pController, boolean pAendernErlaubt, boolean pNullWert) {
		super(pController, pAendernErlaubt, pNullWert);
		// The entries are read once at construction.
		requery();
	}

	@Override
	protected List<?> queryEintraege() throws Exception {
		return query(Abwesenheitsgrund.class, Abwesenheitsgrund.ABGR_BEZEICHNUNG, null);
	}

	/**
	 * Liest die Gruende fuer eine Abwesenheit des Bewohners im Zeitraum neu; die Wahl bleibt, soweit es sie noch gibt.
	 * Ein Zeitraum, der nach seinem Ende beginnt, hat keine Gruende (DanDateException).
	 */
	public void resetPflegeart(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws DanDateException {
		// Only the dates are compared, without time, so two values on the same day always pass; if
		// either date is null, nothing is checked.
		if (pVon != null && pBis != null && pVon.getDatumOhneZeit().isGreaterThan(pBis.getDatumOhneZeit())) {
			throw new DanDateException(pVon + " - " + pBis, null);
		}
		requery();
	}
}
