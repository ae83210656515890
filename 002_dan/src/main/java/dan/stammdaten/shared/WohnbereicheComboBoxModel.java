/*
 * Loads all Wohnbereich records through BusinessObjectUtil.queryAll and sorts them in memory; the
 * three flags go straight to the base model, and unlike the master-data models the constructor
 * does not call requery itself.
 */
package dan.stammdaten.shared;

import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Wohnbereich;

import java.util.ArrayList;
import java.util.Comparator;

/** Auswahl eines Wohnbereichs des aktuellen Mandanten, nach Bezeichnung sortiert. */
public class WohnbereicheComboBoxModel extends DanMutableComboBoxModel {

	private static final long serialVersionUID = 1L;

	public WohnbereicheComboBoxModel(Object pController, boolean pAlleWert, boolean pNullWert, boolean pRequery) {
		super(pController, pAlleWert, pNullWert, pRequery);
	}

	@Override
	protected void requeryInternal() {
		reDoBaseRequery();
		try {
			ArrayList<Wohnbereich> lWohnbereiche = BusinessObjectUtil.queryAll(Wohnbereich.class);
			// nullsFirst puts areas without a description at the top; the rest compare
			// case-insensitively, so "altbau" sorts before "Bad".
			lWohnbereiche.sort(Comparator.comparing(Wohnbereich::getBezeichnung, Comparator.nullsFirst(String::compareToIgnoreCase)));
			addAllElements(lWohnbereiche);
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}
}
