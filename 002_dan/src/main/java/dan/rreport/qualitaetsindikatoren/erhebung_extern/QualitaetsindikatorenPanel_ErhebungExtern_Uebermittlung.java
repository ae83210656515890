/*
 * Tab for transmitting a stored external survey. It shows the status with either the transmission
 * time or the deadline, the XML built by the survey's handler, a button that writes this XML to a
 * file and a button that records the transmission. Recording checks the handler, the reference
 * date and the releases, sets a flag, signals a change and saves through the controller.
 * getSaveDetailDataList then returns a copy of the survey with the transmission time and a yellow
 * ampel, and after a successful save the parent reloads the survey.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_extern;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.exceptionHandling.DanValidationException;
import dan.gui.DanButton;
import dan.gui.DanLabel;
import dan.gui.DanScrollPane;
import dan.gui.GUIFactory;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenPanel;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.stammdaten.businessObjects.util.QIEinstellungFeldTyp;
import dan.util.AmpelForDatabase;
import dan.util.Uhr;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData;
import dan.util.versions.qi.QIVersion;
import dan.util.versions.qi.das.xml.QIXMLHandler_Abstract;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;

/**
 * Register "Übermittlung" der externen Erhebung: das Dokument fuer die DAS (Anzeige, Speichern als Datei) und die
 * Erfassung der Uebermittlung (Ampel gelb). Uebermittelt wird eine Erhebung ab Version 1.1 nach dem Stichtag, wenn alle
 * Bewohner freigegeben sind.
 */
public class QualitaetsindikatorenPanel_ErhebungExtern_Uebermittlung extends BasicPanel {

	private final DanLabel iLabelStatus;
	private final JTextArea iXML = new JTextArea(20, 80);
	private final DanButton iButtonSpeichern;
	private final DanButton iButtonUebermittelt;
	private QIErhebung iErhebung;
	/**
	 * Set only by erfasseUebermittlung and reset whenever a survey is shown; it decides whether
	 * saving includes the survey.
	 */
	private boolean iUebermittlungErfasst;

	public QualitaetsindikatorenPanel_ErhebungExtern_Uebermittlung(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		setRegisterNr(QualitaetsindikatorenPanel.REG_NR_ERHEBUNG_EXTERN);
		initDefaultLayout();
		iLabelStatus = GUIFactory.getLabelWithout("");
		iLabelStatus.setName("UEBERMITTLUNG_STATUS");
		iButtonSpeichern = GUIFactory.getButtonText(pResources.getString("uebermittlung.datei"), pEvent -> speichereDatei());
		iButtonSpeichern.setName("UEBERMITTLUNG_DATEI");
		iButtonUebermittelt = GUIFactory.getButtonText(pResources.getString("uebermittlung.erfassen"), pEvent -> erfasseUebermittlung());
		iButtonUebermittelt.setName("UEBERMITTLUNG_ERFASSEN");
		iXML.setName("UEBERMITTLUNG_XML");
		iXML.setEditable(false);
		addToPanel(iLabelStatus, 0, 0, 3, HORIZONTAL);
		addToPanel(iButtonSpeichern, 0, 1, 1, NONE);
		addToPanel(iButtonUebermittelt, 1, 1, 1, NONE);
		addToPanel(new DanScrollPane(iXML), 0, 2, 3, 1, BOTH);
	}

	@Override
	public void setBusinessObject(BusinessObject pBusinessObject) {
		// The fields are reset before the null and new check, so such surveys show an empty tab.
		iErhebung = (QIErhebung) pBusinessObject;
		iUebermittlungErfasst = false;
		iXML.setText("");
		iLabelStatus.setText("");
		if (iErhebung == null || iErhebung.isNew()) {
			return;
		}
		try {
			iLabelStatus.setText(getStatus());
			QIXMLHandler_Abstract lHandler = iErhebung.getQIXMLHandler(getDanConnection());
			// Without a handler, the version text is shown in place of the XML.
			iXML.setText(lHandler == null ? resources.getString("uebermittlung.version0") : lHandler.buildXML());
			// Scrolls the text area back to the top.
			iXML.setCaretPosition(0);
		} catch (Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}
	}

	private String getStatus() throws Exception {
		// A recorded transmission is shown with its date, hour and minute.
		if (iErhebung.getDasUebermittlung() != null) {
			return resources.getString("uebermittlung.uebermittelt") + " " + iErhebung.getDasUebermittlung().toDateHourMinuteString();
		}
		// The facility's data are loaded before the deadline setting is read.
		iErhebung.getEinrichtungskennung().loadGGFDaten(getDanConnection());
		Long lFrist = (Long) iErhebung.getEinrichtungskennung().getEinstellungWert(QIEinstellungFeldTyp.UEBERMITTLUNGSFRIST_TAGE);
		// The deadline is the reference date moved forward by the setting in days, for example 10
		// days after it. Without a setting, only the open text is shown.
		return resources.getString("uebermittlung.offen") + (lFrist == null ? "" : " " + resources.getString("uebermittlung.frist") + " "
				+ iErhebung.getStichtag().getNextDay(lFrist.intValue()).toDateString());
	}

	@Override
	public void updatePanel(boolean pModify) {
		// Open means stored, not yet transmitted and not cancelled.
		boolean lOffen = iErhebung != null && !iErhebung.isNew() && iErhebung.getDasUebermittlung() == null && !Boolean.TRUE.equals(iErhebung.getStorniert());
		// The file can be written for any stored survey whose version is not 0.
		iButtonSpeichern.setEnabled(iErhebung != null && !iErhebung.isNew() && !QIVersion.VERSION_0.equals(iErhebung.getVersion()));
		// The button is also disabled once a transmission has been recorded in this view.
		iButtonUebermittelt.setEnabled(pModify && lOffen && !iUebermittlungErfasst);
	}

	@Override
	public void clearAll() {
		iXML.setText("");
		iLabelStatus.setText("");
	}

	private void speichereDatei() {
		JFileChooser lChooser = new JFileChooser();
		// The suggested name is QI_, the facility code, an underscore, the reference date without
		// delimiters, then .xml.
		lChooser.setSelectedFile(new File("QI_" + iErhebung.getEinrichtungskennung().getKennung() + "_" + iErhebung.getStichtag().toDateNonDelimiterString() + ".xml"));
		if (lChooser.showSaveDialog(controller.getBasicWindow()) == JFileChooser.APPROVE_OPTION) {
			try {
				// Writes the displayed text as UTF-8, so the file matches what the tab shows.
				Files.writeString(lChooser.getSelectedFile().toPath(), iXML.getText(), StandardCharsets.UTF_8);
			} catch (Exception pEx) {
				controller.findAndShowErrorMessage(pEx);
			}
		}
	}

	/** Prueft, ob die Erhebung uebermittelt werden darf, und erfasst die Uebermittlung (gespeichert mit der Maske) */
	private void erfasseUebermittlung() {
		try {
			// Each failed check throws a validation error that the catch below shows; nothing is
			// recorded in that case.
			if (iErhebung.getQIXMLHandler(getDanConnection()) == null) {
				throw new DanValidationException(resources.getString("uebermittlung.version0"));
			}
			// The current date must be after the reference date, comparing dates only, so the
			// reference day itself is refused.
			if (!Uhr.getTime().isGreaterThanOhneZeit(iErhebung.getStichtag())) {
				throw new DanValidationException(resources.getString("uebermittlung.vor.stichtag"));
			}
			// Collects the ids of residents with any variable, and of those whose FREIGABE
			// variable is TRUE.
			HashSet<Long> lBewohner = new HashSet<>();
			HashSet<Long> lFreigegeben = new HashSet<>();
			for (QIVariable lVariable : iErhebung.queryVariablen(null, getDanConnection())) {
				lBewohner.add(lVariable.getBewohner().getId());
				if (QIFeldTyp_MetaData.FREIGABE.equals(lVariable.getFeldTyp()) && Boolean.TRUE.equals(lVariable.getWertAuto())) {
					lFreigegeben.add(lVariable.getBewohner().getId());
				}
			}
			// Example: residents 1, 2 and 3 with releases for only 1 and 3 fail the check. A
			// survey without variables fails as well.
			if (lBewohner.isEmpty() || !lFreigegeben.containsAll(lBewohner)) {
				throw new DanValidationException(resources.getString("uebermittlung.nicht.freigegeben"));
			}
			// The flag must be set before saving, because getSaveDetailDataList reads it.
			iUebermittlungErfasst = true;
			// Signals a change through actionPerformed before the save is started.
			actionPerformed(new ActionEvent(iButtonUebermittelt, ActionEvent.ACTION_PERFORMED, "UEBERMITTELT"));
			controller.save(false);
			// Reloads only after a successful save; otherwise the flag stays set.
			if (controller.getSaveStatus()) {
				((QualitaetsindikatorenPanel_ErhebungExtern) getParentPanel()).reloadBusinessObject(iErhebung);
			}
		} catch (Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}
	}

	/** Die Erhebung mit dem Zeitpunkt der Uebermittlung und gelber Ampel */
	@Override
	public ArrayList getSaveDetailDataList() {
		ArrayList<BusinessObject> lListe = new ArrayList<>();
		if (iUebermittlungErfasst) {
			// The changes go on a clone, so the displayed survey stays unchanged until it is
			// reloaded.
			QIErhebung lErhebung = (QIErhebung) iErhebung.clone();
			// The time is taken when the save list is built.
			lErhebung.setValue(QIErhebung.QERH_DAS_UEBERMITTLUNG, Uhr.getTime());
			lErhebung.setAmpel(AmpelForDatabase.YELLOW);
			lListe.add(lErhebung);
		}
		return lListe;
	}
}
