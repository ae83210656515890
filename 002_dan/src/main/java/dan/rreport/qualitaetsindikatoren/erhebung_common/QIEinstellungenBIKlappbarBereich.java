/*
 * Edits the maximum age in months of an assessment at the reference date. The field is limited to
 * two digits, so 0 to 99, and can only be edited with modify rights. setData shows the stored
 * Long, and setSaveData writes the entered number back into the identifier's settings.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_common;

import dan.gui.DanDigitField;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Einrichtungskennung;
import dan.stammdaten.businessObjects.util.QIEinstellungFeldTyp;

/** Wie alt ein Stand des Begutachtungsinstruments (BI) am Stichtag hoechstens sein darf, damit er in die Erhebung eingeht */
public class QIEinstellungenBIKlappbarBereich extends QIEinstellungenKlappbarBereich {

	private final DanDigitField iMaxAlter;

	public QIEinstellungenBIKlappbarBereich(QualitaetsindikatorenPanel_Einstellungen pPanel) {
		super(pPanel, pPanel.getController().resources.getString("einstellungen.bereich.bi"));
		iMaxAlter = GUIFactory.getFieldDigit(50, pPanel);
		iMaxAlter.setName("BI_MAX_ALTER_MONATE");
		// Two digits cap the input at 99 months.
		iMaxAlter.setMaximumLength(2);
		getInhalt().addToPanel(GUIFactory.getLabel(QIEinstellungFeldTyp.BI_MAX_ALTER_MONATE.toString()), 0, 0);
		getInhalt().addToPanel(iMaxAlter, 1, 0);
	}

	@Override
	protected void updateEnabled(boolean pModify, boolean pGespeichert) {
		// Enabling depends only on the modify right, not on whether there are unsaved changes.
		iMaxAlter.setEnabled(pModify);
	}

	@Override
	public void setData(Einrichtungskennung pKennung) {
		iMaxAlter.setLongNumber((Long) pKennung.getEinstellungWert(QIEinstellungFeldTyp.BI_MAX_ALTER_MONATE));
	}

	@Override
	public void setSaveData(Einrichtungskennung pKennung) {
		pKennung.setEinstellungWert(QIEinstellungFeldTyp.BI_MAX_ALTER_MONATE, iMaxAlter.getLongNumber());
	}
}
