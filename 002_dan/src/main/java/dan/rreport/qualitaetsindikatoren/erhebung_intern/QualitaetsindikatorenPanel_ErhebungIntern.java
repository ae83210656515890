/*
 * Shows and edits the internal quality-indicator surveys (QIErhebung "Stände") of the current
 * facility. It offers a toolbar with new, save, cancel, storno and Ampel buttons plus
 * first/previous/next/last navigation, above a register pane with a Start tab and a Bewohnerdaten
 * tab. setBusinessObject reloads iAlleStaendeList and picks an index, and setStand pushes the
 * chosen Stand into the tabs and recomputes the toolbar. iAlleStaendeList, iCurrentStandIndex and
 * iCurrentAngezeigterStand are shared by all of these and must be kept consistent by each caller.
 * getSaveDetailDataList does the whole save itself, including a progress runner and a database
 * transaction, and then ends the save with a DanAbortException.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.database.DanConnection;
import dan.database.implementation.ArchivHandler;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.Validation;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.exceptionHandling.database.DanAbortException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.gui.DanAmpelButton;
import dan.gui.DanButton;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.gui.VetoableActionListener;
import dan.gui.progressbar.DanProgressRunner;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenController;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenPanel;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenProgressRunner;
import dan.rreport.qualitaetsindikatoren.erhebung_extern.QualitaetsindikatorenPanel_ErhebungExtern_Start;
import dan.rreport.qualitaetsindikatoren.erhebung_extern.QualitaetsindikatorenPanel_ErhebungExtern_Uebermittlung;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.stammdaten.businessObjects.Transaction;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.util.AmpelForDatabase;
import dan.util.DanAmpelModel;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Personentyp;
import dan.util.versions.qi.QIFeldTyp;
import dan.util.versions.qi.stichtage.QIStichtag;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

public class QualitaetsindikatorenPanel_ErhebungIntern extends BasicPanel {

	/**
	 * Value stored in the Stand's transaction parameter "QIERHEBUNG_AKTUELLE_DOKU_UEBERNEHMEN".
	 * Before the progress runner starts, getSaveDetailDataList resolves the asking value to one of
	 * the other two, either by comparing with the stored Stand or through a Yes/Cancel dialog.
	 */
	public static enum AktionBeimSpeichern {
		NachfragenObAktuelleDokumentationUebernommenWerdenSoll,
		AktuelleDokumentationUebernehmen,
		NichtAktuelleDokumentationUebernehmen,
	}

	/**
	 * Every toolbar button is created even when isOnlyStandNavigation hides it, because
	 * updateToolbar sets the enabled state of all of them after each change.
	 */
	private DanButton iButtonNeu;
	private DanButton iButtonSpeichern;
	private DanButton iButtonAbbrechen;
	protected DanButton iButtonStornieren;
	protected DanAmpelButton iButtonAmpel;
	private DanButton iButtonErster;
	private DanButton iButtonVorheriger;
	private DanButton iButtonNaechster;
	private DanButton iButtonLetzter;
	private DanLabel iLabelStand;

	/**
	 * Position of the displayed Stand in iAlleStaendeList, or -1 when the displayed Stand is not
	 * in the list, for example a new unsaved one from createNeuenStand. setStand does not change
	 * it, so callers must set it first.
	 */
	private int iCurrentStandIndex = -1;
	/**
	 * May be null, or a new Stand that is not yet in iAlleStaendeList.
	 */
	protected QIErhebung iCurrentAngezeigterStand;
	/**
	 * Null until setBusinessObject first loads it, so updateToolbar checks for null before it
	 * reads the list.
	 */
	private ArrayList<QIErhebung> iAlleStaendeList;
	/**
	 * Kept by createNeuenStand so that setBusinessObject can show the previous Stand again while
	 * the new one is still unsaved.
	 */
	private QIErhebung iVorherAngezeigterStand;

	protected QualitaetsindikatorenPanel_ErhebungIntern_Start iSubPanelStart;

	protected QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten iSubPanelBewohnerDaten;

	/**
	 * Errors from init are shown to the user rather than thrown, so the panel can exist with only
	 * part of its layout built.
	 */
	public QualitaetsindikatorenPanel_ErhebungIntern(final BasicController pController, final ResourceBundle pResources) {
		super(pController, pResources);
		setName("QI_INTERN_PANEL");
		setRegisterNr(QualitaetsindikatorenPanel.REG_NR_ERHEBUNG_INTERN);
		try {
			init();
		} catch (final Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}

	}

	@Override
	public String getHelpId() {
		return ("erhebung_intern.htm");
	}

	/**
	 * The registers are built before the toolbar is added at grid row 0. The register pane is then
	 * placed at row 3, and every tab gets this panel as an action listener so that edits in the
	 * tabs reach actionPerformed.
	 */
	protected void init() throws Exception {

		initDefaultLayout();

		buildAllRegisters();

		add(buildToolbar(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(GUIFactory.getPanelMargin(), GUIFactory.getPanelMargin(), 0, GUIFactory.getPanelMargin()), 0, 0));

		if (basicRegisterPane != null) {
			basicRegisterPane.setRegisterRechteDisable(true);
			addToPanel(basicRegisterPane, 0, 3, 4, BOTH);
		}

		for (final BasicPanel lPanel : getSubPanels()) {
			lPanel.addActionListener(this);
		}
	}

	/**
	 * Returns one entry per tab, taken through getTab, or an empty list when there is no register
	 * pane.
	 */
	private ArrayList<BasicPanel> getSubPanels() {
		final ArrayList<BasicPanel> lReturn = new ArrayList<>();

		if (this.basicRegisterPane != null) {
			for (int i = 0; i < this.basicRegisterPane.getTabCount(); i++) {
				lReturn.add(getTab(i));
			}
		}

		return lReturn;
	}

	public ArrayList<QIErhebung> getAlleStaende() {
		return iAlleStaendeList;
	}

	/**
	 * lX grows only for components that are actually added, so the navigation buttons and the
	 * label stay in adjacent columns when the edit buttons are hidden.
	 */
	private DanPanel buildToolbar() throws Exception {
		final DanPanel lReturn = GUIFactory.getPanel();
		int lX = 0;

		this.iButtonNeu = GUIFactory.getButtonNeu(GUIFactory.getResourceString("danDetailButtonPanel.newButton.tooltip"), p -> buttonNeuPressed());
		this.iButtonNeu.setEnabled(false);
		if (!isOnlyStandNavigation()) {
			lReturn.add(this.iButtonNeu, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}

		this.iButtonSpeichern = GUIFactory.getButtonSpeichern(GUIFactory.getResourceString("danDetailButtonPanel.SaveButton.tooltip"), pE -> {
			try {
				controller.save(false);
			} catch (final Exception lEx) {
				controller.findAndShowErrorMessage(lEx);
			}
		});
		this.iButtonSpeichern.setEnabled(false);
		if (!isOnlyStandNavigation()) {
			lReturn.add(this.iButtonSpeichern, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}

		// Cancels only if checkSaveAndContinue agrees. The plausibility worker is stopped and all
		// save-button states are cleared before controller.cancel runs.
		this.iButtonAbbrechen = GUIFactory.getButtonAbbrechen(GUIFactory.getResourceString("danDetailButtonPanel.cancelButton.tooltip"), pE -> {
			try {
				if (controller.checkSaveAndContinue()) {
					stopPlausibleWorker();
					controller.clearAllSaveButtonStatus();
					controller.cancel();
				}
			} catch (final Exception lEx) {
				controller.findAndShowErrorMessage(lEx);
			}
		});
		this.iButtonAbbrechen.setEnabled(false);
		if (!isOnlyStandNavigation()) {
			lReturn.add(this.iButtonAbbrechen, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}

		// Stornos the displayed Stand, which may be null. updateToolbar enables this button only
		// for a Stand taken from the list that may be stornoed and is not already stornoed.
		this.iButtonStornieren = GUIFactory.getButtonStornier(GUIFactory.getResourceString("danDetailButtonPanel.stornoButton.tooltip"), pE -> {
			try {
				stopPlausibleWorker();
				controller.deleteDetailData(iCurrentAngezeigterStand, false);
			} catch (final Exception lEx) {
				controller.findAndShowErrorMessage(lEx);
			}
		});
		this.iButtonStornieren.setEnabled(false);
		if (!isOnlyStandNavigation()) {
			lReturn.add(this.iButtonStornieren, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}

		this.iButtonAmpel = createAmpelButton();
		this.iButtonAmpel.setAmpelRed();
		this.iButtonAmpel.setController(controller);
		// Throwing from this listener vetoes the Ampel change. The steps are: check the rule, ask
		// for confirmation with No as the default, set the Stand to RED without taking over the
		// current documentation, mark the panel as changed, and save. If the save status is false
		// afterwards, the change is vetoed with DanAbbruchException.
		this.iButtonAmpel.addBeforeChangeListener(new VetoableActionListener() {

			@Override
			public void vetoableActionPerformed(final ActionEvent e) throws DanException {
				stopPlausibleWorker();
				final String lBegruendung = isAmpelAufRotStellenErlaubt();
				if (lBegruendung != null) {
					throw new DanValidationException(lBegruendung);
				}

				// Puts the Stand number and the Stichtag into the resource text through the
				// <STANDNUMMER> and <ERHEBUNGSSTICHTAG> placeholders.
				final String lMessageBody = resources.getString("erhebung.ampel.abschliessen.body").replace("<STANDNUMMER>", iCurrentAngezeigterStand.getStand().toString()).replace("<ERHEBUNGSSTICHTAG>", iCurrentAngezeigterStand.getStichtag().toDateString());
				final String lAntwort = AbstractController.showYesNoMessageBox(resources.getString("erhebung.ampel.abschliessen.title"), lMessageBody, controller.getBasicWindow(), AbstractController.NO_OPTION);
				if (!AbstractController.YES_OPTION.equals(lAntwort)) {
					throw new DanAbbruchException();
				}

				iCurrentAngezeigterStand.setAmpel(DanAmpelButton.RED);
				// NichtAktuelleDokumentationUebernehmen skips the "take over current
				// documentation" question in getSaveDetailDataList and is passed as it is to the
				// progress runner.
				iCurrentAngezeigterStand.setTransactionParameter(TransactionParameter.getInstance("QIERHEBUNG_AKTUELLE_DOKU_UEBERNEHMEN", AktionBeimSpeichern.NichtAktuelleDokumentationUebernehmen));

				// Raises the panel's change event so that the following save has a pending change
				// to write.
				actionPerformed(new ActionEvent(iButtonAmpel, 0, null));
				controller.save(false);
				if (!controller.getSaveStatus()) {
					throw new DanAbbruchException();
				}
			}
		});
		if (!isOnlyStandNavigation()) {
			lReturn.add(this.iButtonAmpel, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		}

		this.iButtonErster = GUIFactory.getButtonImage("firstrec.gif", GUIFactory.getResourceString("toolbar.firstButton.tooltip"), new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent pE) {
				try {
					stopPlausibleWorker();
					// The navigation listeners do not check bounds themselves. They depend on
					// updateToolbar, which enables first/previous only for an index above 0 and
					// next/last only for an index below size - 1.
					iCurrentStandIndex = 0;
					setStand(iAlleStaendeList.get(iCurrentStandIndex), AktionBeimSpeichern.NachfragenObAktuelleDokumentationUebernommenWerdenSoll);
				} catch (final Exception lEx) {
					controller.findAndShowErrorMessage(lEx);
				}
			}
		});
		GUIFactory.setComponentSize(this.iButtonErster, GUIFactory.BUTTON_SIZE_X, GUIFactory.BUTTON_SIZE_Y);
		this.iButtonErster.setEnabled(false);
		lReturn.add(this.iButtonErster, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

		this.iButtonVorheriger = GUIFactory.getButtonImage("prevrec.gif", GUIFactory.getResourceString("toolbar.previousButton.tooltip"), new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent pE) {
				try {
					stopPlausibleWorker();
					// Enabled only when the index is above 0, so the decremented index is at least
					// 0.
					iCurrentStandIndex--;
					setStand(iAlleStaendeList.get(iCurrentStandIndex), AktionBeimSpeichern.NachfragenObAktuelleDokumentationUebernommenWerdenSoll);
				} catch (final Exception lEx) {
					controller.findAndShowErrorMessage(lEx);
				}
			}
		});
		GUIFactory.setComponentSize(this.iButtonVorheriger, GUIFactory.BUTTON_SIZE_X, GUIFactory.BUTTON_SIZE_Y);
		this.iButtonVorheriger.setEnabled(false);
		lReturn.add(this.iButtonVorheriger, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		this.iButtonNaechster = GUIFactory.getButtonImage("nextrec.gif", GUIFactory.getResourceString("toolbar.nextButton.tooltip"), new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent pE) {
				try {
					stopPlausibleWorker();
					// Enabled only when the index is below size - 1, so the incremented index
					// stays inside the list.
					iCurrentStandIndex++;
					setStand(iAlleStaendeList.get(iCurrentStandIndex), AktionBeimSpeichern.NachfragenObAktuelleDokumentationUebernommenWerdenSoll);
				} catch (final Exception lEx) {
					controller.findAndShowErrorMessage(lEx);
				}
			}
		});
		GUIFactory.setComponentSize(this.iButtonNaechster, GUIFactory.BUTTON_SIZE_X, GUIFactory.BUTTON_SIZE_Y);
		this.iButtonNaechster.setEnabled(false);
		lReturn.add(this.iButtonNaechster, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		this.iButtonLetzter = GUIFactory.getButtonImage("lastrec.gif", GUIFactory.getResourceString("toolbar.lastButton.tooltip"), new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent pE) {
				try {
					stopPlausibleWorker();
					// Points to the last element: with 4 Stände the index becomes 3.
					iCurrentStandIndex = iAlleStaendeList.size() - 1;
					setStand(iAlleStaendeList.get(iCurrentStandIndex), AktionBeimSpeichern.NachfragenObAktuelleDokumentationUebernommenWerdenSoll);
				} catch (final Exception lEx) {
					controller.findAndShowErrorMessage(lEx);
				}
			}
		});
		GUIFactory.setComponentSize(this.iButtonLetzter, GUIFactory.BUTTON_SIZE_X, GUIFactory.BUTTON_SIZE_Y);
		this.iButtonLetzter.setEnabled(false);
		lReturn.add(this.iButtonLetzter, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Shows the caption of the displayed Stand from getStandText. setStand clears it when no
		// Stand is shown.
		this.iLabelStand = GUIFactory.getLabelWithout(80, "");
		this.iLabelStand.setName("Quali_Stand");
		this.iLabelStand.setVerticalAlignment(SwingConstants.TOP);
		GUIFactory.setComponentSize(this.iLabelStand, 100, GUIFactory.STANDARD_FIELD_HEIGHT + 10);
		lReturn.add(this.iLabelStand, new GridBagConstraints(lX++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 10, 0, 0), 0, 0));

		return (lReturn);
	}

	/**
	 * Subclass hook. Returning true hides the edit buttons and the Ampel and leaves only the
	 * navigation and the label in the toolbar.
	 */
	protected boolean isOnlyStandNavigation() {
		return false;
	}

	/**
	 * The tooltips for the green and red states come from resources, with a fixed text as the
	 * middle entry of the three-element array.
	 */
	protected DanAmpelButton createAmpelButton() {
		return GUIFactory.getAmpel(new DanAmpelModel(), new String[]{resources.getString("erhebung.toolbar.ampel.tooltip.green.intern"), "Nur extern m\u00f6glich", resources.getString("erhebung.toolbar.ampel.tooltip.red.intern")}, null);
	}

	/**
	 * A new Hauptstand is created at once, taking over the current documentation, when no Stand is
	 * shown, when the shown one is already RED, or when it has no non-stornoed Unterstand.
	 * Otherwise a dialog offers either a correction or a new survey. A correction creates an
	 * Unterstand without taking over the documentation and saves it at once, but only after
	 * isNeuenUnterstandAnlegenErlaubt returns null.
	 */
	private void buttonNeuPressed() {
		stopPlausibleWorker();

		if (iCurrentAngezeigterStand == null) {
			createNeuenStand(true, AktionBeimSpeichern.AktuelleDokumentationUebernehmen);
			return;
		}

		if (DanAmpelButton.RED.equals(iCurrentAngezeigterStand.getAmpel())) {
			createNeuenStand(true, AktionBeimSpeichern.AktuelleDokumentationUebernehmen);
			return;
		}

		try {
			final QIErhebung lLetzterNichtStornierterUnterstand = iCurrentAngezeigterStand.queryLetztenUnterstandDiesesStandes(controller.getDanConnection());
			if (lLetzterNichtStornierterUnterstand == null) {
				createNeuenStand(true, AktionBeimSpeichern.AktuelleDokumentationUebernehmen);
				return;
			}

			GUIFactory.showButtonDialog(controller.getOwner(), "Neuen Stand erfassen", 300, 95, new DanButton[]{
					GUIFactory.getButtonImageText("Korrektur der aktuellen Erhebung vornehmen", "new.gif", p -> {
						try {
							final String lMessage = iCurrentAngezeigterStand.isNeuenUnterstandAnlegenErlaubt(controller.getDanConnection());
							if (lMessage != null) {
								throw new DanValidationException(lMessage);
							}
							createNeuenStand(false, AktionBeimSpeichern.NichtAktuelleDokumentationUebernehmen);
							controller.save(false);
						} catch (final Exception pEx1) {
							controller.findAndShowErrorMessage(pEx1);
						}
					}), GUIFactory.getButtonImageText("Neue Erhebung anlegen", "new.gif", p -> createNeuenStand(true, AktionBeimSpeichern.AktuelleDokumentationUebernehmen))
			});
		} catch (final Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}
	}

	/**
	 * Assumes the controller is a QualitaetsindikatorenController; any other controller fails with
	 * a ClassCastException. Callers stop the worker before they change the displayed Stand, the
	 * tab or the data.
	 */
	private void stopPlausibleWorker() {
		((QualitaetsindikatorenController) controller).stopPlausibleWorker();
	}

	/**
	 * Returns the reason text for refusing, or null when closing is allowed. The checks run in
	 * order: no Stand, already RED, YELLOW, then the date. The date check ignores the time of day:
	 * with Stichtag on the 10th, any time on the 10th is refused and the 11th is allowed.
	 */
	protected String isAmpelAufRotStellenErlaubt() {
		if (iCurrentAngezeigterStand == null) {
			return "Es wird kein Stand bearbeitet!";
		}

		if (DanAmpelButton.RED.equals(iCurrentAngezeigterStand.getAmpel())) {
			return ("Dieser Stand ist bereits abgeschlossen");
		}

		if (DanAmpelButton.YELLOW.equals(iCurrentAngezeigterStand.getAmpel())) {
			return ("Bei internen Erhebungen kann die Ampel nicht gelb sein!");
		}

		final DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();
		if (lNow.isSmallerThanOrEqualToOhneZeit(iCurrentAngezeigterStand.getStichtag())) {
			return ("Eine Erhebung darf fr\u00fchstens einen Tag nach dem Stichtag abgeschlossen werden.");
		}

		return (null);
	}

	/**
	 * The Start panel must stay at tab 0, because getSaveDetailDataList casts getBasicPanelAt(0)
	 * to QualitaetsindikatorenPanel_ErhebungIntern_Start. Bewohnerdaten is tab 1.
	 */
	protected void buildAllRegisters() throws Exception {

		this.iSubPanelStart = new QualitaetsindikatorenPanel_ErhebungIntern_Start(controller, this.resources);
		this.iSubPanelStart.setParentPanel(this);

		addTabPanel(this.resources.getString("register.erhebung_intern.start"), this.iSubPanelStart);

		this.iSubPanelBewohnerDaten = new QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten(controller, this.resources);
		this.iSubPanelBewohnerDaten.setParentPanel(this);

		addTabPanel(this.resources.getString("register.erhebung_intern.bewohnerdaten"), this.iSubPanelBewohnerDaten);

		basicRegisterPane.setSaveWarningWithoutNo(true);
	}

	@Override
	public void setBusinessObject(final BusinessObject pBusinessObject) {

		controller.setIgnoreSaveEvents(true);
		if (this.basicRegisterPane != null) {
			this.basicRegisterPane.clearAll();
		}
		controller.setIgnoreSaveEvents(false);

		try {
			iAlleStaendeList = QIErhebung.queryStaende(isIntern(), controller.getDanConnection());

			iCurrentStandIndex = -1;
			if (iCurrentAngezeigterStand != null) {
				// If the displayed Stand is still new, for example after a new Stand was
				// cancelled, the Stand shown before it is selected again.
				if (iCurrentAngezeigterStand.isNew() && iVorherAngezeigterStand != null) {
					for (int i = 0; i < iAlleStaendeList.size(); i++) {
						if (iAlleStaendeList.get(i).equals(iVorherAngezeigterStand)) {
							iCurrentStandIndex = i;
							break;
						}
					}
				}
				// Otherwise the displayed Stand is found by equals in the reloaded list, for
				// example after it was saved.
				if (iCurrentStandIndex == -1) {
					for (int i = 0; i < iAlleStaendeList.size(); i++) {
						if (iAlleStaendeList.get(i).equals(iCurrentAngezeigterStand)) {
							iCurrentStandIndex = i;
							break;
						}
					}
				}
			}
			// Fallbacks: first the latest non-stornoed Stand, then the last element. For [A, B
			// stornoed] with no match, index 0 (A) is chosen. The index stays -1 only for an empty
			// list, and then no Stand is shown.
			if (iCurrentStandIndex == -1 && !iAlleStaendeList.isEmpty()) {
				iCurrentStandIndex = getLastNichtStorniertenStand();
			}
			if (iCurrentStandIndex == -1) {
				iCurrentStandIndex = iAlleStaendeList.size() - 1;
			}
			if (iCurrentStandIndex == -1) {
				setStand(null, null);
			} else {
				setStand(iAlleStaendeList.get(iCurrentStandIndex), AktionBeimSpeichern.NachfragenObAktuelleDokumentationUebernommenWerdenSoll);
			}

		} catch (final Exception lEx) {
			controller.findAndShowErrorMessage(lEx);
		}

		// Enables the tabs again that createNeuenStand disabled for a new Hauptstand.
		setAllTabsButFirstEnabled(true);
	}

	@Override
	public void newBusinessObject() {
		setBusinessObject(null);
	}

	/**
	 * The new Stand is not in iAlleStaendeList, so the index is set to -1, which disables storno
	 * and Ampel in updateToolbar. A Hauptstand also locks every tab except Start, while an
	 * Unterstand is derived from the displayed Stand. actionPerformed(null) then marks the panel
	 * as changed, so save and cancel become enabled.
	 */
	protected void createNeuenStand(final boolean pHauptstand, final AktionBeimSpeichern pAktionBeimSpeichern) {
		try {
			iVorherAngezeigterStand = iCurrentAngezeigterStand;
			iCurrentStandIndex = -1;

			final QIErhebung lNeu;
			if (pHauptstand) {
				setAllTabsButFirstEnabled(false);
				lNeu = QIErhebung.createNeuenHauptstand(isIntern(), controller.getDanConnection());
			} else {
				lNeu = QIErhebung.createNeuenUnterstand(iCurrentAngezeigterStand, controller.getDanConnection());
			}

			setStand(lNeu, pAktionBeimSpeichern);

			actionPerformed(null);

		} catch (final Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}
	}

	/**
	 * Subclass hook passed to queryStaende and createNeuenHauptstand to choose internal or
	 * external surveys.
	 */
	protected Boolean isIntern() {
		return Boolean.TRUE;
	}

	/**
	 * Returns the validation error instead of throwing it. It returns null for a null or new
	 * Stand, and otherwise the first failure from checking the Stichtag and then ErhebungVon
	 * against the deletion limit.
	 */
	private DanValidationException isVorLoeschgrenze(final QIErhebung pStand) {
		if (pStand == null) {
			return null;
		}
		if (pStand.isNew()) {
			return null;
		}
		try {
			ArchivHandler.getInstance().checkLoeschgrenzeErrorWithNull(pStand.getStichtag());
			ArchivHandler.getInstance().checkLoeschgrenzeErrorWithNull(pStand.getErhebungVon());
		} catch (final DanValidationException pEx) {
			return pEx;
		}

		return null;
	}

	/**
	 * A Stand beyond the deletion limit still becomes the displayed Stand after its error is
	 * shown, but the register pane gets null, switches to tab 0 and is disabled. The whole update
	 * runs while save events are ignored, so loading values into the tabs does not mark the panel
	 * as changed.
	 */
	public void setStand(final QIErhebung pStand, final AktionBeimSpeichern pAktionBeimSpeichern) {
		DanValidationException lVorLoeschGrenze = null;

		lVorLoeschGrenze = isVorLoeschgrenze(pStand);
		if (lVorLoeschGrenze != null) {
			controller.findAndShowErrorMessage(lVorLoeschGrenze);
		}

		controller.setIgnoreSaveEvents(true);

		iCurrentAngezeigterStand = pStand;
		if (pStand == null) {
			this.iLabelStand.clearValue();
			this.iButtonAmpel.clearAmpel();
		} else {
			final String lCaption = pStand.getStandText(true, true, isMitStichtag());
			this.iLabelStand.setText(lCaption);
			this.iButtonAmpel.setAmpel(pStand.getAmpel());
			// Replaces the transaction parameters on every call, so the next save follows the
			// action passed most recently.
			this.iCurrentAngezeigterStand.setTransactionParameter(TransactionParameter.getInstance("QIERHEBUNG_AKTUELLE_DOKU_UEBERNEHMEN", pAktionBeimSpeichern));
		}

		if (this.basicRegisterPane != null) {
			if (lVorLoeschGrenze == null) {
				this.basicRegisterPane.setBusinessObject(pStand);
				this.basicRegisterPane.setEnabled(true);
			} else {
				this.basicRegisterPane.setBusinessObject(null);
				setTabSelected(0);
				this.basicRegisterPane.setEnabled(false);
			}
		}
		updatePanel(controller.isModifyAllowed(getRegisterNr()));
		updateToolbar();
		controller.setIgnoreSaveEvents(false);
	}

	/**
	 * Subclass hook passed as the third argument of getStandText for the toolbar caption.
	 */
	protected boolean isMitStichtag() {
		return false;
	}

	@Override
	public void updatePanel(final boolean pModifyRight) {
		// The registers become read-only without a displayed Stand, for a stornoed Stand, or for
		// one beyond the deletion limit, even when the user has the modify right.
		final boolean lMyModifyRight = pModifyRight && iCurrentAngezeigterStand != null && !Boolean.TRUE.equals(iCurrentAngezeigterStand.getStorniert()) && isVorLoeschgrenze(iCurrentAngezeigterStand) == null;
		if (this.basicRegisterPane != null) {
			this.basicRegisterPane.updatePanel(lMyModifyRight);
		}
		updateToolbar();
	}

	/**
	 * A pending change (any save button active) switches the toolbar from navigation mode to edit
	 * mode. Storno and Ampel also need an index of at least 0, so a new unsaved Stand can do
	 * neither. With 3 Stände at index 0, first and previous are disabled while next and last are
	 * enabled.
	 */
	protected void updateToolbar() {
		final boolean lAnySaveButton = controller.getSaveButtonStatusAny();
		final boolean lModifyRight = controller.isModifyAllowed(getRegisterNr());

		this.iButtonNeu.setEnabled(lModifyRight && !lAnySaveButton);
		this.iButtonSpeichern.setEnabled(lModifyRight && lAnySaveButton);
		this.iButtonAbbrechen.setEnabled(lModifyRight && lAnySaveButton);
		this.iButtonStornieren.setEnabled(lModifyRight && !lAnySaveButton && iAlleStaendeList != null && !iAlleStaendeList.isEmpty() && iCurrentStandIndex >= 0 && iAlleStaendeList.get(iCurrentStandIndex).isStornierenErlaubt() && !iAlleStaendeList.get(iCurrentStandIndex).getStorniert());
		this.iButtonErster.setEnabled(!lAnySaveButton && iAlleStaendeList != null && !iAlleStaendeList.isEmpty() && iCurrentStandIndex > 0);
		this.iButtonVorheriger.setEnabled(!lAnySaveButton && iAlleStaendeList != null && !iAlleStaendeList.isEmpty() && iCurrentStandIndex > 0);
		this.iButtonNaechster.setEnabled(!lAnySaveButton && iAlleStaendeList != null && !iAlleStaendeList.isEmpty() && iCurrentStandIndex < iAlleStaendeList.size() - 1);
		this.iButtonLetzter.setEnabled(!lAnySaveButton && iAlleStaendeList != null && !iAlleStaendeList.isEmpty() && iCurrentStandIndex < iAlleStaendeList.size() - 1);
		this.iButtonAmpel.setEnabled(lModifyRight && !lAnySaveButton && iAlleStaendeList != null && !iAlleStaendeList.isEmpty() && iCurrentStandIndex >= 0 && iAlleStaendeList.get(iCurrentStandIndex).isStornierenErlaubt() && !iAlleStaendeList.get(iCurrentStandIndex).getStorniert());
	}

	/**
	 * Tab 0 is never disabled. Before the other tabs are disabled, tab 0 is selected so that the
	 * selection does not stay on a disabled tab.
	 */
	private void setAllTabsButFirstEnabled(final boolean pEnabled) {
		if (this.basicRegisterPane == null) {
			return;
		}

		if (!pEnabled) {
			setTabSelected(0);
		}
		for (int i = 1; i < this.basicRegisterPane.getTabCount(); i++) {
			setTabPanelEnabled(i, pEnabled);
		}
	}

	/**
	 * Scans from the end and returns -1 when the list is empty or every Stand is stornoed.
	 */
	protected int getLastNichtStorniertenStand() {
		for (int i = iAlleStaendeList.size() - 1; i >= 0; i--) {
			if (!iAlleStaendeList.get(i).getStorniert()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public ArrayList<? extends BusinessObject> getSaveDetailDataList() throws Exception {
		((QualitaetsindikatorenController) controller).setOwnSaveStatus(false);

		if (basicRegisterPane.getSelectedBasicPanel() instanceof QualitaetsindikatorenPanel_ErhebungExtern_Uebermittlung && !AktionBeimSpeichern.NichtAktuelleDokumentationUebernehmen.equals(iCurrentAngezeigterStand.getTransactionParameter().get("QIERHEBUNG_AKTUELLE_DOKU_UEBERNEHMEN"))) {
			return basicRegisterPane.getSaveDetailDataList();
		}

		final ArrayList<BusinessObject> lReturn = new ArrayList<>();

		// With the external Start tab selected, its changed objects are collected first.
		if (basicRegisterPane.getSelectedBasicPanel() instanceof QualitaetsindikatorenPanel_ErhebungExtern_Start) {
			lReturn.addAll(basicRegisterPane.getSaveDetailDataList());

			if (!lReturn.isEmpty()) {
				final Map<QIFeldTyp, List<QIVariable>> lMetaDatenStartRegister = iCurrentAngezeigterStand.queryMetaDatenStartRegister(getDanConnection());
				for (final BusinessObject lBO : lReturn) {
					if (lBO instanceof QIVariable) {
						lMetaDatenStartRegister.remove(((QIVariable) lBO).getFeldTyp());
						if (!lBO.isShouldBeDeleted()) {
							lMetaDatenStartRegister.put(((QIVariable) lBO).getFeldTyp(), DanUtil.createArrayList((QIVariable) lBO));
						}
					}
				}
			}
		}

		// The action is read before the Übermittlung block and can only be resolved inside it.
		AktionBeimSpeichern lAktionBeimSpeichern = (AktionBeimSpeichern) iCurrentAngezeigterStand.getTransactionParameter().get("QIERHEBUNG_AKTUELLE_DOKU_UEBERNEHMEN");

		// The Stand is recomputed through the progress runner only while it has not been sent to
		// the DAS.
		if (iCurrentAngezeigterStand.getDasUebermittlung() == null) {
			final QualitaetsindikatorenPanel_ErhebungIntern_Start lSubPanel1 = (QualitaetsindikatorenPanel_ErhebungIntern_Start) basicRegisterPane.getBasicPanelAt(0);

			// The Start fields are copied into the Stand only when the Start tab is selected;
			// otherwise the values already in the Stand are used. If no matching Stichtag is
			// found, the Zyklus is null.
			if (basicRegisterPane.getSelectedBasicPanel() == lSubPanel1) {
				final DanDate lQiStichtag = lSubPanel1.getFieldErhebungsstichtag();
				final QIStichtag lNaheliegenstenStichtag = QIErhebung.getNaheliegenstenStichtag(iCurrentAngezeigterStand, getDanConnection(), lQiStichtag);

				String lZyklus = null;
				if (lNaheliegenstenStichtag != null) {
					lZyklus = lNaheliegenstenStichtag.getZyklusNr();
				}
				iCurrentAngezeigterStand.setStichtag(lQiStichtag, lZyklus);
				iCurrentAngezeigterStand.setErhebungVon(lSubPanel1.getFieldErhebungszeitraum());
				iCurrentAngezeigterStand.setVersion(lSubPanel1.getFieldVersion());
				iCurrentAngezeigterStand.setValue("QERH_EIKE_ID", lSubPanel1.getFieldEinrichtungskennung());
			}

			// preInsert runs before the version check and the table validation.
			iCurrentAngezeigterStand.preInsert();

			if (iCurrentAngezeigterStand.getVersion() == null) {
				throw new DanValidationException("Es muss eine Version angegeben werden. Dies kann nicht automatisch ermittelt werden, wenn der eingegebene Stichtag nicht von der DAS als g\u00fcltiger Stichtag hinterlegt ist, oder die Version nicht eindeutig ermittelt werden kann.");
			}

			Validation.validate(controller.getDanConnection(), BusinessObject.getTableDescription(QIErhebung.class), iCurrentAngezeigterStand, iCurrentAngezeigterStand.getTransactionParameter(), controller.getDanConnection().getDatabaseFormatter());

			if (iCurrentAngezeigterStand.getTransactionParameter() == null || !iCurrentAngezeigterStand.getTransactionParameter().containsKey("QIERHEBUNG_AKTUELLE_DOKU_UEBERNEHMEN")) {
				throw new Exception("Die Aktion beim Speichern wurde nicht definiert.");
			}

			// An existing Stand whose Einrichtungskennung, Stichtag and ErhebungVon are all equal
			// to the stored ones is saved without asking and without taking over the
			// documentation. Otherwise a Yes/Cancel dialog with Yes as the default decides. Any
			// answer other than Yes discards the edits and ends the save with DanAbbruchException.
			if (AktionBeimSpeichern.NachfragenObAktuelleDokumentationUebernommenWerdenSoll.equals(lAktionBeimSpeichern)) {
				// Wenn die neue nicht von aktuell sich unterscheidet, keine Nachfrage bekommen
				if (!iCurrentAngezeigterStand.isNew()) {
					final QIErhebung lErhebungVorher = QIErhebung.getErhebung(iCurrentAngezeigterStand.getId(), getDanConnection());
					if (lErhebungVorher != null) {
						if (DanUtil.equals(iCurrentAngezeigterStand.getEinrichtungskennung(), lErhebungVorher.getEinrichtungskennung()) && DanUtil.equals(iCurrentAngezeigterStand.getStichtag(), lErhebungVorher.getStichtag()) && DanUtil.equals(iCurrentAngezeigterStand.getErhebungVon(), lErhebungVorher.getErhebungVon())) {
							lAktionBeimSpeichern = AktionBeimSpeichern.NichtAktuelleDokumentationUebernehmen;
						}
					}
				}

				if (AktionBeimSpeichern.NachfragenObAktuelleDokumentationUebernommenWerdenSoll.equals(lAktionBeimSpeichern)) {
					final String lSelection = AbstractController.showYesCancelMessageBox(resources.getString("erhebung.start.aktualisieren.body"), resources.getString("erhebung.start.aktualisieren.title"), controller.getBasicWindow(), AbstractController.YES_OPTION);
					if (!AbstractController.YES_OPTION.equals(lSelection)) {
						controller.clearAllSaveButtonStatus();
						controller.cancel();
						throw new DanAbbruchException();
					}
					lAktionBeimSpeichern = AktionBeimSpeichern.AktuelleDokumentationUebernehmen;
				}
			}

			// The runner's result is either an Exception, which is thrown again here, or the list
			// of objects to save.
			final QualitaetsindikatorenProgressRunner lRunner = new QualitaetsindikatorenProgressRunner(controller, controller.getBasicWindow(), iCurrentAngezeigterStand, lAktionBeimSpeichern);
			lRunner.startProgress();
			if (lRunner.getReturn() instanceof Exception) {
				throw (Exception) lRunner.getReturn();
			}

			lReturn.addAll((ArrayList<BusinessObject>) lRunner.getReturn());
		}

		// Edits from the Bewohnerdaten tab are added only when the runner returned nothing, the
		// action is NichtAktuelleDokumentationUebernehmen, and the Stand is neither new nor sent.
		if (lReturn.isEmpty() && basicRegisterPane.getSelectedBasicPanel() instanceof QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten && lAktionBeimSpeichern == AktionBeimSpeichern.NichtAktuelleDokumentationUebernehmen && !iCurrentAngezeigterStand.isNew() && iCurrentAngezeigterStand.getDasUebermittlung() == null) {
			lReturn.addAll(basicRegisterPane.getSaveDetailDataList());
		}

		// The Stand is put at position 0, ahead of its dependent objects in the list given to
		// saveBOListe. This happens when it is not sent yet or its archive Ampel is RED.
		if (iCurrentAngezeigterStand.getDasUebermittlung() == null || AmpelForDatabase.RED.equals(iCurrentAngezeigterStand.getAmpelArchiv())) {
			lReturn.add(0, iCurrentAngezeigterStand);
		}

		// More than 100 objects are saved inside a DanProgressRunner with a progress display; 101
		// objects go through the runner, while 100 are saved directly with no runner.
		if (lReturn.size() > 100) {
			final ArrayList<BusinessObject> lFinalReturn = lReturn;
			final DanProgressRunner lSaveThread = new DanProgressRunner(controller, controller.getBasicWindow()) {

				@Override
				public void construct() throws Exception {
					doSaveTransaction(lFinalReturn, this, getDanConnection());
				}
			};
			lSaveThread.startProgress();
			if (lSaveThread.getReturn() instanceof Exception) {
				throw (Exception) lSaveThread.getReturn();
			}
		} else {
			doSaveTransaction(lReturn, null, getDanConnection());
		}

		((QualitaetsindikatorenController) controller).setOwnSaveStatus(true);

		// Save-button states are cleared both before and after the refresh, so the panel ends in a
		// clean state.
		controller.clearAllSaveButtonStatus();

		controller.refreshBusinessObject();

		controller.clearAllSaveButtonStatus();
		controller.getBasicPanel().updatePanel(isModifyAllowed());
		controller.updateMask();

		// A successful save ends here with DanAbortException instead of a returned list, because
		// all objects were already saved by doSaveTransaction.
		throw new DanAbortException();
	}

	/**
	 * Builds one transaction parameter per object, in the same order as the list. Bewohner get
	 * SKIP_PERSON_PLZ_VALIDIERUNG and all other objects get null.
	 */
	public static void doSaveTransaction(final ArrayList<BusinessObject> pReturn, final DanProgressRunner pDanProgressRunner, final DanConnection pDanConnection) throws Exception {
		pDanConnection.saveTransaction(new Transaction() {

			@Override
			public Object save() throws Exception {

				final ArrayList<TransactionParameter> lTransParaList = new ArrayList<>();
				for (final BusinessObject lBO : pReturn) {
					if (lBO instanceof Bewohner) {
						lTransParaList.add(TransactionParameter.getInstance("SKIP_PERSON_PLZ_VALIDIERUNG", "SKIP_PERSON_PLZ_VALIDIERUNG"));
					} else {
						lTransParaList.add(null);
					}
				}
				TransactionHandler.saveBOListe(pReturn, lTransParaList, pDanProgressRunner, false);

				// Nach dem Speichern pruefen, ob die Pseudonyme der Bewohner eindeutig sind
				final DatabaseFormatter lFormatter = pDanConnection.getDatabaseFormatter();
				// Limits the check to current-mandant persons of type Bewohner that have a
				// non-null PERS_QI_PSEUDONYM.
				final String lWhereClause = lFormatter.formatWhereCurrentMandant(Bewohner.class) + " AND " + lFormatter.formatWhereLong("PERS_PTYP_ID", Personentyp.BEWOHNER) + " AND " + "PERS_QI_PSEUDONYM" + " IS NOT NULL ";
				// A duplicate pseudonym throws DanRowValidationException inside the transaction,
				// after saveBOListe has already run.
				if (Validation.checkNotUnique(pDanConnection, BusinessObject.getTableDescription(Bewohner.class).getTableName(), lWhereClause, "PERS_QI_PSEUDONYM")) {
					final String lMessage = "Die Bewohner-Pseudonyme sind nicht eindeutig. Bitte versuchen Sie es nochmal.";
					final DanRowValidationException lDanRowValidationException = new DanRowValidationException(3, new Bewohner(), lMessage);
					lDanRowValidationException.setExtraMessageList(new String[]{lMessage}, true);
					throw lDanRowValidationException;
				}

				return (null);
			}

			@Override
			public void rollback() throws Exception {
			}
		});
	}

	@Override
	public void actionPerformed(final ActionEvent pE) {
		if (controller.ignoreSaveEvents()) {
			return;
		}
		super.actionPerformed(pE);

		updateToolbar();

		controller.setSaveDetailDataListButtonStatus(true);
	}

	/**
	 * Runs on a tab switch. It records the selected tab title and loads the displayed Stand into
	 * the newly selected tab while save events are ignored. The toolbar restore is held during
	 * this and released in finally, even when an error occurs.
	 */
	public void stateChanged(ChangeEvent e) {
		try {
			if (this.ignoreStateChange) {
				return;
			}
			try {
				controller.getToolbarStatus().holdRestore();
				String titleOfSelectedTab = this.basicRegisterPane.getTitleAt(this.basicRegisterPane.getSelectedIndex());
				String currentActivatedTab = controller.getCurrentActivatedTab();
				if (currentActivatedTab == null || !currentActivatedTab.equals(titleOfSelectedTab)) {
					controller.setCurrentActivatedTab(titleOfSelectedTab);
				}
				stopPlausibleWorker();
				controller.setIgnoreSaveEvents(true);
				this.basicRegisterPane.getSelectedBasicPanel().setBusinessObject(iCurrentAngezeigterStand);
				updatePanel(isModifyAllowed());
				controller.setIgnoreSaveEvents(false);
				resetFocusOrder();
			} finally {
				controller.getToolbarStatus().freeRestore();
			}
		} catch (Exception ex) {
			controller.findAndShowErrorMessage(ex);
		}
	}

	/**
	 * Loads a fresh copy of the Stand by id and shows it with the asking action. iAlleStaendeList
	 * and iCurrentStandIndex are left unchanged.
	 */
	public void reloadBusinessObject(final QIErhebung pErhebung) throws Exception {
		final QIErhebung lNewLoaded = QIErhebung.getErhebung(pErhebung.getId(), getDanConnection());
		setStand(lNewLoaded, AktionBeimSpeichern.NachfragenObAktuelleDokumentationUebernommenWerdenSoll);
	}
}
