package dan.stammdaten.shared;

import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Wohnbereich;
import dan.stammdaten.businessObjects.Wohngruppe;

import java.util.ArrayList;
import java.util.Comparator;

/** Auswahl einer Wohngruppe des aktuellen Mandanten (nach Bezeichnung), auf Wunsch nur die eines Wohnbereichs. */
public class WohngruppenComboBoxModel extends DanMutableComboBoxModel {

	private static final long serialVersionUID = 1L;

	private Wohnbereich iWohnbereich;

	public WohngruppenComboBoxModel(Object pController, boolean pAlleWert, boolean pNullWert, boolean pRequery) {
		super(pController, pAlleWert, pNullWert, pRequery);
	}

	/**
	 * Zeigt nur die Gruppen von pWohnbereich (kein Wohnbereich, der Alle- oder Leer-Eintrag: alle Gruppen).
	 * pAuswahlBehalten: die gewaehlte Gruppe bleibt gewaehlt, sofern sie noch in der Liste steht; sonst
	 * wird der Alle-Eintrag gewaehlt.
	 */
	public void setFiltercriteriumWohnbereich(Object pWohnbereich, boolean pAuswahlBehalten, boolean pRequery) {
		iWohnbereich = pWohnbereich instanceof Wohnbereich ? (Wohnbereich) pWohnbereich : null;
		// Without pRequery, only the filter is stored. The next requery applies it.
		if (!pRequery) {
			return;
		}
		// Taken before requery, because requery rebuilds the list and may drop the current
		// selection.
		Object lAuswahl = getSelectedItem();
		requery();
		if (pAuswahlBehalten && lAuswahl != null && getIndexOf(lAuswahl) >= 0) {
			setSelectedItem(lAuswahl);
		} else {
			setSelectedItem(ALLE_WERT);
		}
	}

	@Override
	protected void requeryInternal() {
		reDoBaseRequery();
		try {
			ArrayList<Wohngruppe> lWohngruppen = BusinessObjectUtil.queryAll(Wohngruppe.class);
			if (iWohnbereich != null) {
				// Drops groups without an area. Areas compare by id, not by object identity, so a
				// separately read copy still matches.
				lWohngruppen.removeIf(pGruppe -> pGruppe.getWohnbereich() == null || !iWohnbereich.getId().equals(pGruppe.getWohnbereich().getId()));
			}
			// Null designations come first, the rest are sorted case-insensitively.
			lWohngruppen.sort(Comparator.comparing(Wohngruppe::getBezeichnung, Comparator.nullsFirst(String::compareToIgnoreCase)));
			addAllElements(lWohngruppen);
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}
}
