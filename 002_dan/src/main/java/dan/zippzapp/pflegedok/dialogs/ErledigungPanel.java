/*
 * Input panel for marking one Durchfuehrung as done or not done. The constructor lays out every
 * field once, in rows 0 to 9. setDetailData fills the fields from the Durchfuehrung and shows the
 * micturition rows or the fluid balance rows only for the matching measure types.
 * getSaveDetailData writes the fields back, and for a new drinking-plan entry it attaches a
 * TrinkplanBilanzierung only when an amount was given and the status is ERLEDIGT.
 */
package dan.zippzapp.pflegedok.dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanDigitField;
import dan.gui.DanLabel;
import dan.gui.DanTextField;
import dan.gui.DanTimeField;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.stammdaten.businessObjects.TrinkplanBilanzierung;
import dan.util.DanDate;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.MiktionMenge;
import dan.util.MiktionUnterstuetzung;
import dan.util.MiktionVorlage;
import dan.util.Uhr;
import dan.util.UtilTypAdapter;

/**
 * Dialog-Inhalt zum Erledigen einer Massnahmen-Durchfuehrung: Status (erledigt oder nicht
 * durchgefuehrt), erledigt am/um, Besonderheit und Aufwand, bei einer Miktion auch Vorlage, Menge
 * und Unterstuetzung, bei Trinkplan und Bilanzierung dazu Einfuhr und Ausfuhr (ein neuer Eintrag des
 * Trinkplans); gespeichert mit dem Handzeichen des Benutzers. Der Controller protokolliert das Speichern (Durchfuehrungs-Logger).
 */
public class ErledigungPanel extends BasicInputDialogPanel {

	/**
	 * Offers only ERLEDIGT and NICHT_DURCHGEFUEHRT; any other stored status is shown as ERLEDIGT.
	 */
	private final DanComboBox2 iStatus;
	private final DanDateCalendarFieldPanel iDatum = GUIFactory.getFieldDateCalendarPanel(100, this);
	private final DanTimeField iUhrzeit = GUIFactory.getFieldTime(50, this);
	private final DanTextField iBesonderheit = GUIFactory.getFieldText(300, this);
	private final DanDigitField iAufwand = GUIFactory.getFieldDigit(50, this);
	/** Bei einer Miktion: Vorlage, Menge und Unterstuetzung (Spalten MSDU_MIKT_...) */
	private final HashMap<String, DanComboBox2> iMiktion = new LinkedHashMap<>();
	/**
	 * The labels are kept in the same order as the map entries, so label i belongs to combo box i.
	 */
	private final ArrayList<DanLabel> iMiktionLabels = new ArrayList<>();
	/** Bei Trinkplan und Bilanzierung ohne Eintrag: Einfuhr und Ausfuhr des neuen Eintrags (Spalten TRBI_...) */
	private final HashMap<String, DanDigitField> iTrinkplan = new LinkedHashMap<>();
	/**
	 * The labels are kept in the same order as the two amount fields.
	 */
	private final ArrayList<DanLabel> iTrinkplanLabels = new ArrayList<>();

	public ErledigungPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		DanMutableComboBoxModel lModel = new DanMutableComboBoxModel();
		lModel.addElement(DurchfuehrungsStatus.ERLEDIGT);
		lModel.addElement(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT);
		iStatus = GUIFactory.getFieldComboBox2(lModel, 150, this);
		initDefaultLayout();
		addToPanel(GUIFactory.getLabel("Maßnahme"), 0, 0);
		addToPanel(GUIFactory.getLabel("Status"), 0, 1);
		addToPanel(iStatus, 1, 1, 2, HORIZONTAL);
		addToPanel(GUIFactory.getLabel("Erledigt am/um"), 0, 2);
		addToPanel(iDatum, 1, 2);
		addToPanel(iUhrzeit, 2, 2);
		addToPanel(GUIFactory.getLabel("Besonderheit"), 0, 3);
		addToPanel(iBesonderheit, 1, 3, 2, HORIZONTAL);
		addToPanel(GUIFactory.getLabel("Aufwand (Min.)"), 0, 4);
		addToPanel(iAufwand, 1, 4);
		// Rows 0 to 4 are fixed, the micturition rows take 5 to 7 (i=2 gives row 7) and the fluid
		// balance rows 8 to 9. lMiktion and lTypen must stay the same length and order.
		String[][] lMiktion = { { MassnahmenDurchfuehrung.MSDU_MIKT_VORLAGE, "Vorlage" }, { MassnahmenDurchfuehrung.MSDU_MIKT_MENGE, "Miktionsmenge" },
				{ MassnahmenDurchfuehrung.MSDU_MIKT_UNTERST, "Unterstützung" } };
		Class<?>[] lTypen = { MiktionVorlage.class, MiktionMenge.class, MiktionUnterstuetzung.class };
		for (int i = 0; i < lTypen.length; i++) {
			DanMutableComboBoxModel lWerte = new DanMutableComboBoxModel(null, false, true);
			// Each combo box offers all values of its utility type.
			lWerte.addAllElements(UtilTypAdapter.getAllObjects(lTypen[i]).values());
			DanComboBox2 lFeld = GUIFactory.getFieldComboBox2(lWerte, 150, this);
			// The column name serves as both the field's name and its map key, which
			// getSaveDetailData uses to write the value back.
			lFeld.setName(lMiktion[i][0]);
			iMiktion.put(lMiktion[i][0], lFeld);
			iMiktionLabels.add(GUIFactory.getLabel(lMiktion[i][1]));
			addToPanel(iMiktionLabels.get(i), 0, 5 + i);
			addToPanel(lFeld, 1, 5 + i, 2, HORIZONTAL);
		}
		String[][] lTrinkplan = { { TrinkplanBilanzierung.TRBI_EINFUHR, "Einfuhr (ml)" }, { TrinkplanBilanzierung.TRBI_AUSFUHR, "Ausfuhr (ml)" } };
		for (int i = 0; i < lTrinkplan.length; i++) {
			DanDigitField lFeld = GUIFactory.getFieldDigit(50, this);
			lFeld.setName(lTrinkplan[i][0]);
			iTrinkplan.put(lTrinkplan[i][0], lFeld);
			iTrinkplanLabels.add(GUIFactory.getLabel(lTrinkplan[i][1]));
			addToPanel(iTrinkplanLabels.get(i), 0, 8 + i);
			addToPanel(lFeld, 1, 8 + i);
		}
	}

	@Override
	protected void initDialogPanel(BasicInputDialog pDialog, BusinessObject pBusinessObject, Object pParameter) throws Exception {
		super.initDialogPanel(pDialog, pBusinessObject, pParameter);
		MassnahmenDurchfuehrung lDurchf = (MassnahmenDurchfuehrung) pBusinessObject;
		// The measure label shows the Massnahme's care measure, or the measure type's text when
		// there is no Massnahme.
		addToPanel(GUIFactory.getLabel(lDurchf.getMassnahme() == null ? String.valueOf(lDurchf.getMassnahmenArtMitMassnahme())
				: lDurchf.getMassnahme().getPflegemassnahme()), 1, 0, 2, HORIZONTAL);
		finishPanelVertically(true);
		// eine geplante Durchfuehrung steht schon auf "erledigt": sie kann gleich gespeichert werden
		if (DurchfuehrungsStatus.GEPLANT.equals(lDurchf.getStatus())) {
			actionPerformed(null);
		}
	}

	@Override
	public void setDetailData(BusinessObject pDetailData) {
		super.setDetailData(pDetailData);
		MassnahmenDurchfuehrung lDurchf = (MassnahmenDurchfuehrung) pDetailData;
		// Every status other than NICHT_DURCHGEFUEHRT, including GEPLANT, preselects ERLEDIGT.
		boolean lNichtDurchgefuehrt = DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(lDurchf.getStatus());
		iStatus.setSelectedItem(lNichtDurchgefuehrt ? DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT : DurchfuehrungsStatus.ERLEDIGT);
		// Without a recorded time, date and time both start at the current time.
		DanDate lErledigt = lDurchf.getErledigtAmUm() != null ? lDurchf.getErledigtAmUm() : Uhr.getTime();
		iDatum.setDate(lErledigt);
		iUhrzeit.setTime(lErledigt);
		iBesonderheit.setText(lDurchf.getBesonderheit() == null ? "" : lDurchf.getBesonderheit());
		iAufwand.setLongNumber(lDurchf.getAufwand());
		MassnahmeArt lArt = lDurchf.getMassnahmenArtMitMassnahme();
		boolean lTrinkplan = MassnahmeArt.TRINKPLAN.equals(lArt) || MassnahmeArt.BILANZIERUNG.equals(lArt);
		// zur Ausfuhr eines Trinkplans auch die Miktion (wie im Miktionsprotokoll)
		boolean lMiktion = MassnahmeArt.MIKTION.equals(lArt) || lTrinkplan;
		for (String lSpalte : iMiktion.keySet()) {
			// A null column value selects the model's NULL_WERT entry.
			iMiktion.get(lSpalte).setSelectedItem(lDurchf.getValue(lSpalte) == null ? DanMutableComboBoxModel.NULL_WERT : lDurchf.getValue(lSpalte));
			// Hidden fields are written back as null on save.
			iMiktion.get(lSpalte).setVisible(lMiktion);
		}
		iMiktionLabels.forEach(pLabel -> pLabel.setVisible(lMiktion));
		// Amount fields appear only for a drinking plan or a balance that has no linked entry yet.
		boolean lNeuerEintrag = lTrinkplan && lDurchf.getTrinkplanBilanzierung() == null;
		for (DanDigitField lFeld : iTrinkplan.values()) {
			// The fields are cleared on every load, so amounts typed for a previous Durchfuehrung
			// do not carry over.
			lFeld.setLongNumber(null);
			lFeld.setVisible(lNeuerEintrag);
		}
		iTrinkplanLabels.forEach(pLabel -> pLabel.setVisible(lNeuerEintrag));
	}

	/** Schreibt Status, Zeitpunkt, Besonderheit, Aufwand und Handzeichen in die Durchfuehrung */
	@Override
	public void getSaveDetailData(BusinessObject pBusinessObject) throws Exception {
		MassnahmenDurchfuehrung lDurchf = (MassnahmenDurchfuehrung) pBusinessObject;
		DanDate lDatum = iDatum.getDate();
		DanDate lZeit = iUhrzeit.getTime();
		// The date is required and the time is optional.
		if (lDatum == null) {
			throw new dan.exceptionHandling.DanValidationException("Bitte geben Sie an, wann die Maßnahme erledigt wurde.");
		}
		lDurchf.setStatus((DurchfuehrungsStatus) iStatus.getSelectedItem());
		// With only a date the date alone is stored; with both, the time is combined into the date
		// through getTime.
		lDurchf.setErledigtAmUm(lZeit == null ? lDatum : lDatum.getTime(lZeit));
		// Whitespace is trimmed, and a blank text is stored as null.
		lDurchf.setBesonderheit(iBesonderheit.getText().trim().isEmpty() ? null : iBesonderheit.getText().trim());
		lDurchf.setAufwand(iAufwand.getLongNumber());
		lDurchf.setHandzeichen(controller.getDanConnection().getHandzeichen());
		for (String lSpalte : iMiktion.keySet()) {
			Object lWert = iMiktion.get(lSpalte).getSelectedItem();
			// A hidden field or a marker entry of the model is stored as null.
			lDurchf.setValue(lSpalte, iMiktion.get(lSpalte).isVisible() && !DanMutableComboBoxModel.isMarker(lWert) ? lWert : null);
		}
		// The visibility of the intake field is the "new entry" flag set in setDetailData.
		if (iTrinkplan.get(TrinkplanBilanzierung.TRBI_EINFUHR).isVisible()) {
			// erledigt mit Einfuhr oder Ausfuhr: ein neuer Eintrag zur Zeit der Erledigung, sonst keiner
			TrinkplanBilanzierung lEintrag = new TrinkplanBilanzierung();
			lEintrag.setValue(TrinkplanBilanzierung.TRBI_PERSCLIENT_ID, lDurchf.getBewohner());
			// The entry gets the completion time just written to the Durchfuehrung.
			lEintrag.setValue(TrinkplanBilanzierung.TRBI_DATUM, lDurchf.getErledigtAmUm());
			boolean lMenge = false;
			for (String lSpalte : iTrinkplan.keySet()) {
				lEintrag.setValue(lSpalte, iTrinkplan.get(lSpalte).getLongNumber());
				// lMenge becomes true if either amount is filled; for example, intake 200 with an
				// empty output is enough.
				lMenge |= iTrinkplan.get(lSpalte).getLongNumber() != null;
			}
			// An entry is linked only when at least one amount is given and the status is
			// ERLEDIGT. For NICHT_DURCHGEFUEHRT or no amounts, null is set and no entry is
			// created.
			lDurchf.setTrinkplanBilanzierung(lMenge && DurchfuehrungsStatus.ERLEDIGT.equals(lDurchf.getStatus()) ? lEintrag : null);
		}
	}

	/** Parameter des Dialogs vom Aufrufer (z.B. einer Gruppenarbeit) */
	public static class ErledigtPanelParameter {
	}
}
