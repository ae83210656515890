/*
 * Edits the transfer deadline in days after the reference date. The digit field is limited to
 * three digits and enabled only with modify rights. setData shows the stored Long, and setSaveData
 * writes the field's number back into the identifier's settings.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_common;

import dan.gui.DanDigitField;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Einrichtungskennung;
import dan.stammdaten.businessObjects.util.QIEinstellungFeldTyp;

/** Die Frist der Uebermittlung an die DAS (Tage nach dem Stichtag) */
public class QIEinstellungenDatenuebermittlungKlappbarBereich extends QIEinstellungenKlappbarBereich {

	private final DanDigitField iFrist;

	public QIEinstellungenDatenuebermittlungKlappbarBereich(QualitaetsindikatorenPanel_Einstellungen pPanel) {
		super(pPanel, pPanel.getController().resources.getString("einstellungen.bereich.datenuebermittlung"));
		iFrist = GUIFactory.getFieldDigit(50, pPanel);
		iFrist.setName("UEBERMITTLUNGSFRIST_TAGE");
		// Three digits cap the deadline at 999 days.
		iFrist.setMaximumLength(3);
		getInhalt().addToPanel(GUIFactory.getLabel(QIEinstellungFeldTyp.UEBERMITTLUNGSFRIST_TAGE.toString()), 0, 0);
		getInhalt().addToPanel(iFrist, 1, 0);
	}

	@Override
	protected void updateEnabled(boolean pModify, boolean pGespeichert) {
		// Only the modify right decides; unsaved changes do not lock the field.
		iFrist.setEnabled(pModify);
	}

	@Override
	public void setData(Einrichtungskennung pKennung) {
		iFrist.setLongNumber((Long) pKennung.getEinstellungWert(QIEinstellungFeldTyp.UEBERMITTLUNGSFRIST_TAGE));
	}

	@Override
	public void setSaveData(Einrichtungskennung pKennung) {
		pKennung.setEinstellungWert(QIEinstellungFeldTyp.UEBERMITTLUNGSFRIST_TAGE, iFrist.getLongNumber());
	}
}
