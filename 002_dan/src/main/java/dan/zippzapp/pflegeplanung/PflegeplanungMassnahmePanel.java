/*
 * Lets the user pick one of the resident's running measures from the list, or start a new one, and
 * edit its text, kind, daily times and matrix fields. The controller holds the measure being
 * edited. setBusinessObject clears it and reloads the list, and zeigeMassnahme and neueMassnahme
 * set it while save events are switched off, so that filling the widgets does not count as an
 * edit. getSaveDetailDataList hands the save the measure, its field rows and the appointment
 * changes worked out from the typed times. The static dialogs show an assessment's status line
 * and, if the user agrees while a measure is open, pass a reference text to the controller.
 */
package dan.zippzapp.pflegeplanung;

import dan.controlling.AbstractController;
import dan.controlling.basic.BasicPanel;
import dan.gui.DanLabel;
import dan.gui.DanMultilineTextField;
import dan.gui.DanPanel;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.Anamnese;
import dan.stammdaten.businessObjects.BewohnerMangelernaehrungAssessment;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Kontinenz;
import dan.stammdaten.businessObjects.KontrakturAnamnese;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.MassnahmenTermin;
import dan.stammdaten.businessObjects.Schmerz;
import dan.stammdaten.businessObjects.SturzScreening;
import dan.stammdaten.businessObjects.SturzprotokollRisiko;
import dan.stammdaten.businessObjects.util.EntbuerokratisierungsEinstellungKey;
import dan.util.AnamneseTyp;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.MassnahmeArt;
import dan.util.Uhr;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * Die Pflegeplanung eines Bewohners: links seine laufenden Massnahmen, rechts die bearbeitete Massnahme (Text und ihre
 * Felder in der SIS-Matrix). Die statischen Dialoge uebernehmen das Ergebnis eines Assessments in die Massnahme.
 */
public class PflegeplanungMassnahmePanel extends BasicPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed reference to the controller passed in; the current measure is read and set through it,
	 * and the other methods treat a null measure as nothing being edited.
	 */
	private final PflegeplanungController iController;
	/**
	 * Running measures of the resident, refilled by setBusinessObject; the renderer below casts
	 * every entry to Massnahme.
	 */
	private final DefaultListModel<Massnahme> iMassnahmen = new DefaultListModel<>();
	private final JList<Massnahme> iListe = new JList<>(iMassnahmen);
	private final DanMultilineTextField iText;
	/**
	 * Text is set only by updateCaption and stays empty while no measure is open.
	 */
	private final DanLabel iCaption = GUIFactory.getLabelWithout("");
	private final PflegeplanungSISMatrixPanel iMatrix;
	private final DanComboBox2 iArt;
	/**
	 * Free text of daily times; zeigePlanung fills it from the stored appointments and getTermine
	 * parses it again at save time.
	 */
	private final DanTextField iUhrzeiten = GUIFactory.getFieldText(150, this);
	/**
	 * Read once per resident in setBusinessObject and handed to the matrix whenever a measure is
	 * shown or created.
	 */
	private Anamnese iLetzteAnamnese;

	public PflegeplanungMassnahmePanel(PflegeplanungController pController, ResourceBundle pResources) throws Exception {
		super(pController, pResources);
		iController = pController;
		initDefaultLayout();
		iListe.setName("MASSNAHMEN");
		iListe.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		iListe.addListSelectionListener(pEvent -> {
			// Skips adjusting events, the null selection left by clearing the list or by
			// neueMassnahme, and a click on the measure already open, which would otherwise refill
			// the text from the object and drop unsaved typing.
			if (!pEvent.getValueIsAdjusting() && iListe.getSelectedValue() != null && iListe.getSelectedValue() != iController.getMassnahme()) {
				zeigeMassnahme(iListe.getSelectedValue());
			}
		});
		iText = GUIFactory.getFieldMultilineText(400, this, false);
		iText.setName("MASSNAHME_TEXT");
		iMatrix = new PflegeplanungSISMatrixPanel(pController, pResources);
		// Kinds for the combo box; a measure without a kind shows NULL_WERT, and a selection that
		// is not a MassnahmeArt is stored as null when saving.
		DanMutableComboBoxModel lArten = new DanMutableComboBoxModel(null, false, true);
		lArten.addAllElements(MassnahmeArt.getAllMassnahmeArten());
		iArt = GUIFactory.getFieldComboBox2(lArten, 200, this);
		iArt.setName("MASSNAHME_ART");
		iUhrzeiten.setName("MASSNAHME_UHRZEITEN");
		DanPanel lPlanung = GUIFactory.getPanelSub();
		iUhrzeiten.setToolTipText("Uhrzeiten der täglichen Durchführung, z.B. 08:00 18:00");
		lPlanung.addToPanel(GUIFactory.getLabelWithout("Art"), 0, 0);
		lPlanung.addToPanel(iArt, 1, 0);
		lPlanung.addToPanel(GUIFactory.getLabelWithout("Täglich um"), 2, 0);
		lPlanung.addToPanel(iUhrzeiten, 3, 0);
		lPlanung.addToPanel(GUIFactory.getDummy(), 4, 0, HORIZONTAL);
		dan.gui.DanButton lNeu = GUIFactory.getButtonNeu("Neue Maßnahme", pE -> neueMassnahme());
		lNeu.setName("MASSNAHME_NEU");
		addToPanel(lNeu, 0, 0, NONE);
		addToPanel(iCaption, 1, 0, HORIZONTAL);
		// Each list row shows the measure's text rather than the object's toString.
		iListe.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public java.awt.Component getListCellRendererComponent(JList<?> pList, Object pWert, int pIndex, boolean pGewaehlt, boolean pFokus) {
				return super.getListCellRendererComponent(pList, ((Massnahme) pWert).getPflegemassnahme(), pIndex, pGewaehlt, pFokus);
			}
		});
		// The list takes column 0 beside the text, the planning row and the matrix, which are
		// placed in rows 1 to 3 of column 1.
		addToPanel(new dan.gui.DanScrollPane(iListe), 0, 1, 1, 3, BOTH);
		addToPanel(iText, 1, 1, HORIZONTAL);
		addToPanel(lPlanung, 1, 2, HORIZONTAL);
		addToPanel(iMatrix, 1, 3, BOTH);
	}

	public PflegeplanungSISMatrixPanel getMatrix() {
		return iMatrix;
	}

	@Override
	public void setBusinessObject(BusinessObject pBusinessObject) {
		super.setBusinessObject(pBusinessObject);
		// Resets the list, the current measure, the text and the planning row before anything is
		// read, so a failed query below leaves an empty screen rather than the previous resident's
		// data.
		iMassnahmen.clear();
		iController.setMassnahme(null);
		iText.setText(null);
		zeigePlanung(null);
		try {
			// Read before the matrix is cleared, because clear needs it.
			iLetzteAnamnese = iController.getLetzteAnamnese();
			// die Felder der laufenden Massnahmen werden neu gelesen
			iMatrix.setMassnahmenCache(null, null);
			// With no resident the list stays empty.
			if (pBusinessObject != null) {
				// Only measures running at the current time are listed.
				List<Massnahme> lLaufende = Massnahme.queryLaufendeMassnahmen(iController.getBewohner(), Uhr.getTime());
				iMassnahmen.addAll(lLaufende);
			}
			iMatrix.clear(iLetzteAnamnese);
		} catch (Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}
		// Runs after the reset, so the caption is empty because no measure is open.
		updateCaption();
	}

	private void zeigeMassnahme(Massnahme pMassnahme) {
		try {
			// actionPerformed returns early while this flag is set, so filling the widgets does
			// not enable saving; the finally block turns it off again even if loading fails.
			controller.setIgnoreSaveEvents(true);
			// The field rows are loaded from the database before the measure becomes current and
			// the matrix is filled from it.
			pMassnahme.loadMassnahmenFelder(getDanConnection());
			iController.setMassnahme(pMassnahme);
			iText.setText(pMassnahme.getPflegemassnahme());
			zeigePlanung(pMassnahme);
			iMatrix.refreshFelder((DanBit) pMassnahme.getValue(Massnahme.MASS_MASSNAHMEN_FELDER));
			iMatrix.setMassnahme(pMassnahme, iLetzteAnamnese);
		} catch (Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		} finally {
			controller.setIgnoreSaveEvents(false);
		}
		updateCaption();
		// Editing is enabled only now that a measure is open.
		updatePanel(isModifyAllowed());
	}

	/** Eine neue Massnahme des Bewohners (nach der SIS, wenn seine letzte Anamnese eine SIS ist) */
	public void neueMassnahme() {
		try {
			controller.setIgnoreSaveEvents(true);
			// Clears any highlighted stored measure; the selection listener ignores the resulting
			// null selection.
			iListe.clearSelection();
			Massnahme lNeu = new Massnahme();
			lNeu.setBewohner(iController.getBewohner());
			// Takes the controller's anamnesis type, or SIS when the controller has none.
			lNeu.setAnamneseTyp(iController.getAnamneseTyp() == null ? AnamneseTyp.SIS : iController.getAnamneseTyp());
			lNeu.setGueltigVonMitZeit(Uhr.getTime());
			// The set of fields starts from the client's MASSNAHMEN_FELDER setting, and the matrix
			// shows exactly those fields.
			lNeu.setValue(Massnahme.MASS_MASSNAHMEN_FELDER,
					getDanConnection().getCurrentMandant().getEntbuerokratisierungsEinstellung(getDanConnection(), EntbuerokratisierungsEinstellungKey.MASSNAHMEN_FELDER));
			iController.setMassnahme(lNeu);
			iText.setText(null);
			zeigePlanung(lNeu);
			iMatrix.refreshFelder((DanBit) lNeu.getValue(Massnahme.MASS_MASSNAHMEN_FELDER));
			iMatrix.newMassnahme(iLetzteAnamnese);
		} catch (Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		} finally {
			controller.setIgnoreSaveEvents(false);
		}
		// Called after the flag is cleared and with the new measure current, so the save button
		// turns on and an unsaved new measure counts as a change.
		actionPerformed(null);
		updateCaption();
		updatePanel(isModifyAllowed());
	}

	/** Haengt eine Zeile an den Text der Massnahme an */
	void haengeAnText(String pText) {
		// Empty text becomes the line itself; otherwise a newline is added first, e.g. "A" plus
		// "B" gives "A\nB". The following call enables saving.
		iText.setText(DanUtil.isEmpty(iText.getText()) ? pText : iText.getText() + "\n" + pText);
		actionPerformed(null);
	}

	/** Die Ueberschrift: die Themenfelder der SIS, die die Massnahme abdeckt */
	void updateCaption() {
		// The numbers are sorted as Long values before they are turned into text, e.g. themes [3,
		// 1] give "Maßnahme zu Themenfeld 1, 3". With no themes the caption is just "Maßnahme".
		ArrayList<Long> lThemenfelder = iMatrix.getSISThemenfelder();
		iCaption.setText(iController.getMassnahme() == null ? "" : lThemenfelder.isEmpty() ? "Maßnahme"
				: "Maßnahme zu Themenfeld " + lThemenfelder.stream().sorted().map(String::valueOf).collect(Collectors.joining(", ")));
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent pEvent) {
		// Edits count only when no fill is in progress and a measure is open; only then is the
		// save button turned on and the event passed on.
		if (!controller.ignoreSaveEvents() && iController.getMassnahme() != null) {
			controller.setSaveDetailDataListButtonStatus(true);
			super.actionPerformed(pEvent);
		}
	}

	@Override
	public void updatePanel(boolean pModify) {
		super.updatePanel(pModify);
		// Text, kind, times and matrix stay read-only without the modify right or without an open
		// measure.
		boolean lBearbeiten = pModify && iController.getMassnahme() != null;
		iText.setEditable(lBearbeiten);
		iArt.setEnabled(lBearbeiten);
		iUhrzeiten.setEditable(lBearbeiten);
		iMatrix.updatePanel(lBearbeiten);
	}

	/** Die Massnahme mit Text und Feldern der Matrix, danach ihre neuen, geaenderten und zu loeschenden Felder */
	@Override
	public ArrayList getSaveDetailDataList() throws Exception {
		Massnahme lMassnahme = iController.getMassnahme();
		ArrayList<BusinessObject> lListe = new ArrayList<>();
		// With no measure the save gets an empty list.
		if (lMassnahme == null) {
			return lListe;
		}
		lMassnahme.setPflegemassnahme(iText.getText());
		// A measure without an id gets a problem number one above the resident's highest for its
		// anamnesis type, e.g. highest 4 gives 5 and none gives 1, and variant number 1.
		if (lMassnahme.getId() == null) {
			Long lHoechste = Massnahme.queryHoechsteProblemNr(iController.getBewohner(), lMassnahme.getAnamneseTyp(), getDanConnection());
			lMassnahme.setProblemNummer(Long.valueOf(lHoechste == null ? 1 : lHoechste.longValue() + 1));
			lMassnahme.setVariantenNummer(Long.valueOf(1));
		}
		lMassnahme.setMassnahmenArt(iArt.getSelectedItem() instanceof MassnahmeArt ? (MassnahmeArt) iArt.getSelectedItem() : null);
		// The matrix writes its values into the measure before getFeldListe is read on the next
		// lines, so the saved field rows include the current edits.
		iMatrix.fillMassnahme(lMassnahme);
		lListe.add(lMassnahme);
		lListe.addAll(lMassnahme.getFeldListe());
		lListe.addAll(getTermine(lMassnahme));
		return lListe;
	}

	/** Die laufenden taeglichen Termine der Massnahme (mit Uhrzeit) */
	private static ArrayList<MassnahmenTermin> queryTaeglicheTermine(Massnahme pMassnahme) throws Exception {
		ArrayList<MassnahmenTermin> lTermine = new ArrayList<>();
		// An unsaved measure has no appointments, so no query is run. Of the stored ones, only
		// daily appointments with a time are kept, and only while their end date is unset or not
		// before today by date. An appointment ending today still counts; one that ended yesterday
		// does not.
		for (MassnahmenTermin lTermin : pMassnahme.getId() == null ? new ArrayList<MassnahmenTermin>() : MassnahmenTermin.queryTermineKomplett(pMassnahme)) {
			if (lTermin.isTaeglich() && lTermin.getUhrzeit() != null && (lTermin.getGueltigBis() == null || !lTermin.getGueltigBis().isSmallerThanOhneZeit(Uhr.getTime()))) {
				lTermine.add(lTermin);
			}
		}
		return lTermine;
	}

	/** Art und Uhrzeiten der Massnahme (ohne Massnahme leer) */
	private void zeigePlanung(Massnahme pMassnahme) {
		try {
			// Shows NULL_WERT when there is no measure or the measure has no kind.
			iArt.setSelectedItem(pMassnahme == null || pMassnahme.getMassnahmenArt() == null ? DanMutableComboBoxModel.NULL_WERT : pMassnahme.getMassnahmenArt());
			// The times are sorted as strings and joined with single spaces, in the same form that
			// getTermine parses back.
			iUhrzeiten.setText(pMassnahme == null ? "" : queryTaeglicheTermine(pMassnahme).stream().map(pTermin -> pTermin.getUhrzeit().toHourMinuteString())
					.sorted().collect(Collectors.joining(" ")));
		} catch (Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}
	}

	/** Die Termine zu den Uhrzeiten des Felds: neue ab heute taeglich, die nicht mehr genannten enden gestern */
	private ArrayList<MassnahmenTermin> getTermine(Massnahme pMassnahme) throws Exception {
		ArrayList<String> lUhrzeiten = new ArrayList<>();
		// Times may be separated by spaces, commas or semicolons. Empty pieces, such as the one a
		// leading comma or blank text produces, are skipped. Each time is parsed as HH:mm and
		// formatted back, so it compares equal to the stored times.
		for (String lUhrzeit : iUhrzeiten.getText().trim().split("[\\s,;]+")) {
			if (!lUhrzeit.isEmpty()) {
				lUhrzeiten.add(new DanDate(lUhrzeit, "HH:mm").toHourMinuteString());
			}
		}
		ArrayList<MassnahmenTermin> lTermine = new ArrayList<>();
		for (MassnahmenTermin lTermin : queryTaeglicheTermine(pMassnahme)) {
			// A stored time that was typed again is taken out of the typed list, so the
			// appointment stays as it is and gets no duplicate. A stored time that is no longer
			// typed ends yesterday. Example: stored 08:00 and 12:00, typed "08:00; 18:00": 12:00
			// ends yesterday, 18:00 is created below, and 08:00 is not returned at all.
			if (!lUhrzeiten.remove(lTermin.getUhrzeit().toHourMinuteString())) {
				lTermin.setGueltigBis(Uhr.getTime().getDatumOhneZeit().getPreviousDay());
				lTermine.add(lTermin);
			}
		}
		for (String lUhrzeit : lUhrzeiten) {
			MassnahmenTermin lTermin = new MassnahmenTermin();
			lTermin.setMassnahme(pMassnahme);
			// New appointments start today by date, without a time.
			lTermin.setGueltigVon(Uhr.getTime().getDatumOhneZeit());
			lTermin.setValue(MassnahmenTermin.MSTE_UHRZEIT, new DanDate(lUhrzeit, "HH:mm"));
			lTermine.add(lTermin);
		}
		return lTermine;
	}

	/**
	 * With pNurAnzeigen set, or with no measure open, only an information box is shown and the
	 * result is false. Otherwise the text is asked as a yes/no question, and the result is true
	 * only for YES_OPTION.
	 */
	private static boolean frageUebernahme(PflegeplanungController pController, String pTitel, String pText, boolean pNurAnzeigen) {
		if (pNurAnzeigen || pController.getMassnahme() == null) {
			pController.showInformationMessageBox(pTitel, pText);
			return false;
		}
		return AbstractController.YES_OPTION.equals(pController.showYesNoMessageBox(pText + "\n\nIn die Maßnahme übernehmen?", pTitel));
	}

	private static String getStandText(String pArt, Long pStand, Object pDatum) {
		// Null parts are left out, e.g. ("Kontinenzprofil", 3, d) gives "Kontinenzprofil Stand 3
		// vom " followed by d, while a null stand and a null date give just "Kontinenzprofil".
		return pArt + (pStand == null ? "" : " Stand " + pStand) + (pDatum == null ? "" : " vom " + pDatum);
	}

	public static void doKontrakturlokalisationDialog(PflegeplanungController pController, KontrakturAnamnese pAssessment, boolean pNurAnzeigen) {
		// Without an assessment nothing is shown.
		if (pAssessment == null) {
			return;
		}
		String lText = getStandText("Kontraktur-Anamnese", null, pAssessment.getValue(KontrakturAnamnese.KANA_STAND));
		if (frageUebernahme(pController, "Kontrakturlokalisation", lText, pNurAnzeigen)) {
			pController.uebernehmeInMassnahme("Kontraktur", "Siehe " + lText);
		}
	}

	public static void doClearMangelernaehrungDialog(PflegeplanungController pController) {
		// These two dialogs take the assessment from the controller and always ask, since
		// pNurAnzeigen is passed as false.
		BewohnerMangelernaehrungAssessment lAssessment = pController.getAssessmentMangelernaehrung();
		if (lAssessment == null) {
			return;
		}
		String lText = getStandText("Assessment Mangelernährung", lAssessment.getStand(), lAssessment.getErfasstAm());
		if (frageUebernahme(pController, "Mangelernährung", lText, false)) {
			pController.uebernehmeInMassnahme("Mangelernährung", "Siehe " + lText);
		}
	}

	public static void doClearKontinenzDialog(PflegeplanungController pController) {
		Kontinenz lAssessment = pController.getAssessmentKontinenz();
		if (lAssessment == null) {
			return;
		}
		String lText = getStandText("Kontinenzprofil", lAssessment.getStand(), lAssessment.getErfasstAm());
		if (frageUebernahme(pController, "Kontinenz", lText, false)) {
			pController.uebernehmeInMassnahme("Kontinenz", "Siehe " + lText);
		}
	}

	public static void doDekubitusrisikoDialog(PflegeplanungController pController, BusinessObject pAssessment, boolean pNurAnzeigen) {
		if (pAssessment == null) {
			return;
		}
		// The assessment is a generic object read by column name; the stand value must be a Long
		// for this cast.
		String lText = getStandText("Dekubitusrisiko", (Long) pAssessment.getValue("DEKU_STAND"), pAssessment.getValue("DEKU_ERFASST_AM"));
		if (frageUebernahme(pController, "Dekubitusrisiko", lText, pNurAnzeigen)) {
			pController.uebernehmeInMassnahme("Dekubitus", "Siehe " + lText);
		}
	}

	public static void doSturzrisikoDialog(PflegeplanungController pController, String pTitel, SturzprotokollRisiko pAssessment, SturzScreening pScreening) {
		// The fall-risk assessment is preferred over the screening; with neither, nothing happens.
		String lText = pAssessment != null ? getStandText("Sturzrisiko-Assessment", pAssessment.getStand(), pAssessment.getErfasstAm())
				: pScreening != null ? getStandText("Sturz-Screening", pScreening.getStand(), pScreening.getErfasstAm()) : null;
		if (lText != null && frageUebernahme(pController, pTitel, lText, false)) {
			pController.uebernehmeInMassnahme("Sturz", "Siehe " + lText);
		}
	}

	/** pOhneNachfrage: gleich uebernehmen */
	public static void doVorschlagSchmerzDialog(PflegeplanungController pController, ArrayList<Schmerz> pSchmerzen, boolean pNurAnzeigen,
			boolean pOhneNachfrage) {
		// A null or empty list shows nothing.
		if (pSchmerzen == null || pSchmerzen.isEmpty()) {
			return;
		}
		// The pain names go into the measure directly, e.g. "Schmerzen: Knie, Rücken", without the
		// "Siehe" prefix the other dialogs use.
		String lText = "Schmerzen: " + pSchmerzen.stream().map(Schmerz::getBezeichnung).collect(Collectors.joining(", "));
		// pOhneNachfrage skips the question only while a measure is open; without one, the
		// information box is still shown.
		if ((pOhneNachfrage && pController.getMassnahme() != null) || frageUebernahme(pController, "Schmerz", lText, pNurAnzeigen)) {
			pController.uebernehmeInMassnahme("Schmerz", lText);
		}
	}

	public static void doMundgesundheitDialog(PflegeplanungController pController, BusinessObject pAssessment, boolean pNurAnzeigen) {
		if (pAssessment == null) {
			return;
		}
		String lText = getStandText("Mundgesundheit-Assessment", (Long) pAssessment.getValue("MGAS_STAND"), pAssessment.getValue("MGAS_ERFASST_AM"));
		if (frageUebernahme(pController, "Mundgesundheit", lText, pNurAnzeigen)) {
			pController.uebernehmeInMassnahme("Mundgesundheit", "Siehe " + lText);
		}
	}
}
