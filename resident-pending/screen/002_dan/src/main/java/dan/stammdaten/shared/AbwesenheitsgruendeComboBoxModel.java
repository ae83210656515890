package dan.stammdaten.shared;

import java.util.List;

import dan.stammdaten.businessObjects.Abwesenheitsgrund;
import dan.stammdaten.businessObjects.Bewohner;
import dan.util.DanDate;

/** Die Abwesenheitsgruende */
public class AbwesenheitsgruendeComboBoxModel extends StammdatenComboBoxModel {

	public AbwesenheitsgruendeComboBoxModel(Object pController, boolean pAendernErlaubt, boolean pNullWert) {
		super(pController, pAendernErlaubt, pNullWert);
		requery();
	}

	@Override
	protected List<?> queryEintraege() throws Exception {
		return query(Abwesenheitsgrund.class, Abwesenheitsgrund.ABGR_BEZEICHNUNG, null);
	}

	/** Liest die Gruende fuer eine Abwesenheit des Bewohners im Zeitraum neu; die Wahl bleibt, soweit es sie noch gibt */
	public void resetPflegeart(Bewohner pBewohner, DanDate pVon, DanDate pBis) {
		requery();
	}
}
