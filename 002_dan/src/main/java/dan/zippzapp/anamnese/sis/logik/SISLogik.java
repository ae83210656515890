/*
 * Runs the SIS screen for one resident. It loads that resident's saved Anamnese_Stand entries into
 * iCurrentStaendeList and tracks the shown entry, or a "new stand" mode, in iCurrentStand. It
 * pushes data to the registered SISPanelDataListener panels through fireDataChanged and
 * fireUpdatePanel. Toolbar actions (new, save, cancel, print, navigation and closing via the
 * traffic light) change iCurrentStand and rely on the BasicController for saving and dialogs, and
 * the isXxx methods derive button states from the same index and the controller's save-button
 * status. getSISFromGUI builds the object to save, either by reusing the shown stand or by
 * creating a numbered new one that every listener then fills. Lazily built caches for
 * appointments, measures, assessment dates and LinderaSisTexteDto are reset when the resident or
 * the shown stand changes.
 */
package dan.zippzapp.anamnese.sis.logik;

import dan.application.Application;
import dan.application.ApplicationFrame;
import dan.application.ApplicationProgrammLauncher;
import dan.bewegungsdaten.bewohner.BewohnerFreiheitsentMassnahme;
import dan.controlling.AbstractController;
import dan.controlling.basic.BasicBewohnerCache;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.WBNewFrameworkPanelHandler;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.controlling.errorInfoHandling.DefaultDanDialogOptions;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.database.DanConnection;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.framework.DanNewFrameworkReference;
import dan.framework.WBNewFrameworkBasicPanelBridge;
import dan.gui.DanDialog;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanTextPaneSpellCheck;
import dan.gui.GUIFactory;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Anamnese;
import dan.stammdaten.businessObjects.Anamnese_Ordnung;
import dan.stammdaten.businessObjects.Anamnese_Stand;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Beratungsgespraech;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerKostform;
import dan.stammdaten.businessObjects.BewohnerMangelernaehrungAssessment;
import dan.stammdaten.businessObjects.BewohnerMangelernaehrungScreening;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.DekubitusRisiko;
import dan.stammdaten.businessObjects.EnpBewohnerDiagnose;
import dan.stammdaten.businessObjects.GeplanteTrinkmenge;
import dan.stammdaten.businessObjects.Kontinenz;
import dan.stammdaten.businessObjects.KontrakturAnamnese;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.Massnahme_Feld;
import dan.stammdaten.businessObjects.MundgesundheitAssessment;
import dan.stammdaten.businessObjects.MundgesundheitScreening;
import dan.stammdaten.businessObjects.Schmerzeinschaetzung;
import dan.stammdaten.businessObjects.Sonstiges_Risiko;
import dan.stammdaten.businessObjects.SturzScreening;
import dan.stammdaten.businessObjects.SturzprotokollRisiko;
import dan.stammdaten.businessObjects.Termine;
import dan.stammdaten.businessObjects.Vitalwert;
import dan.stammdaten.businessObjects.WundVerhaeltnis;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.stammdaten.businessObjects.util.EntbuerokratisierungsEinstellungKey;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.SIS_SonstigesRisikoAssessmentBitValue;
import dan.stammdaten.shared.AktuellComboBoxModel;
import dan.util.AmpelForDatabase;
import dan.util.AnamneseTyp;
import dan.util.DanDate;
import dan.util.DanMethod;
import dan.util.DanUtil;
import dan.util.NeueWertErfasser;
import dan.util.TerminTyp;
import dan.util.Uhr;
import dan.util.UtilTypeHandler;
import dan.util.bridge.WBConnectorAmbulantDialogWichtigDefault;
import dan.util.lindera.LinderaSisTexteDto;
import dan.util.lindera.LinderaSynchronisation;
import dan.util.toolbar.AnamneseToolbar;
import dan.zippzapp.anamnese.WBConnectorAnamneseKontraktur;
import dan.zippzapp.anamnese.kostform.BewohnerKostformenController;
import dan.zippzapp.anamnese.sis.SISController;
import dan.zippzapp.anamnese.sis.SISPanel;
import dan.zippzapp.anamnese.sis.SIS_Konstanten;
import dan.zippzapp.anamnese.sis.gui.LinderaSISTextDialog;
import dan.zippzapp.anamnese.sis.gui.SISLeitfragenDialog;
import dan.zippzapp.anamnese.sis.gui.SISThemenfeldPanel;
import dan.zippzapp.anamnese.sis.gui.SimpleCheckboxIcon;
import dan.zippzapp.anamnese.sis.gui.TerminZwischenDialog;
import dan.zippzapp.anamnese.sis.report.MDSISReportHandler;
import dan.zippzapp.enp.bewohnerDiagnose.EnpBewohnerDiagnoseController;
import dan.zippzapp.enp.bewohnerDiagnose.EnpBewohnerDiagnoseSISController;
import dan.zippzapp.enp.bewohnerDiagnose.EnpUebergabeAusAnamnese;
import dan.zippzapp.gruppenarbeit.GruppenarbeitController;
import dan.zippzapp.manuelleDok.util.MDReportHandler;
import dan.zippzapp.nba.NBAController;
import dan.zippzapp.pflegedok.PflegeDokController;
import dan.zippzapp.pflegedok.controller.PflegeDokuBerichtePanelBeratungsgespraechController;
import dan.zippzapp.pflegedok.controller.PflegeDokuDekubitusDialogController;
import dan.zippzapp.pflegedok.controller.PflegeDokuDialogControllerAbstract;
import dan.zippzapp.pflegedok.controller.PflegeDokuErnaehrungAusscheidungDialogController;
import dan.zippzapp.pflegedok.controller.PflegeDokuErnaehrungDialogController;
import dan.zippzapp.pflegedok.controller.PflegeDokuMedizinischesDialogController;
import dan.zippzapp.pflegedok.controller.PflegeDokuMundgesunheitDialogController;
import dan.zippzapp.pflegedok.controller.PflegeDokuSchmerzDialogController;
import dan.zippzapp.pflegedok.controller.PflegeDokuSturzDialogController;
import dan.zippzapp.pflegedok.controller.Wunddoku2Controller;
import dan.zippzapp.pflegedok.kontinenz.BewohnerKontinenzController;
import dan.zippzapp.pflegedok.util.ErinnerungsterminSetzenPanel;

import de.danprodukte.amboff.sis.SIS_RisikoBitValue;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Logic behind the SIS panel. It holds the per-resident state and answers the panel's queries
 * through SISLogikInterface. setBewohner must run before the navigation, print and stand-label
 * methods, because they index into iCurrentStaendeList without a null check.
 */
public class SISLogik implements SISLogikInterface {

    /**
     * Title passed to AnamneseToolbar both when the previous stand must be closed and when running
     * measures are ended for a resident's very first anamnesis in doNeu.
     */
    public static final String sUMSTELLUNG_AUF_DIE_STRUKTURIERTE_INFORMATIONSSAMMLUNG = "Umstellung auf die Strukturierte Informationssammlung";

    /**
     * Panels registered through addPanelDataListener. Every fire method and getSISFromGUI walk
     * this list in registration order, and removeAllListener empties it.
     */
    private final ArrayList<SISPanelDataListener> iPanelDataListerner = new ArrayList<SISPanelDataListener>();
    /**
     * Panel whose rebuildMask is called from doGGfMaskenRebuild whenever the care type of the
     * shown or new SIS differs from iCurrentPflegeartTyp.
     */
    private final SISPanel iSisPanel;
    private final BasicController iController;
    /**
     * Bundle behind getResourceText and the dialog texts. ResourceBundle.getString throws
     * MissingResourceException for an unknown key.
     */
    private final ResourceBundle iResources;
    /**
     * Separate info bundle, resolved once per instance, that supplies the help texts and source
     * notes shown by doInfo.
     */
    private final ResourceBundle iResourceInfo =
            DanProgram.getActivatedProgram().getResourceHandler().getResource("de.danprodukte.amboff.resources.sis_info");
    /**
     * Saved SIS stands of the current resident, loaded by setBewohner. The last element is treated
     * as the newest stand for numbering, copying and closing. The list stays null until
     * setBewohner runs.
     */
    private ArrayList<Anamnese_Stand> iCurrentStaendeList;
    /**
     * Lazily filled map of current measure fields per field type. It is built by
     * getMassnahmenCache and dropped by resetMassnahmenCache, which setBewohner also calls.
     */
    private HashMap<AnamneseFeldTyp, ArrayList<Massnahme_Feld>> iAktuelleMassnahmeMap;
    /**
     * Per-assessment newest-date cache used by getAssessmentIconForButton. A key may map to null,
     * meaning "looked up, nothing recent enough". setAnamneseStand and openAssessment set the
     * field to null so the dates are queried again.
     */
    private HashMap<SIS_SonstigesRisikoAssessmentBitValue, SISAssessmentDateContainer> iAssessmentButtonCache;
    /**
     * Non-modal help window reused by doInfo. The window listener sets the field back to null when
     * the window closes, so the next doInfo creates a new one.
     */
    private DanDialog iThemenfeldInfoDialog = null;
    /**
     * Controller captured by the init method in openNBA, so that closeNBADialog can close that
     * window when the resident changes, the panel is deactivated or another NBA is opened.
     */
    private NBAController iNBAController = null;
    /**
     * The value serves both as an index and as a mode. For example, with three saved stands,
     * showing the newest gives 2, doNeu switches to -2, and an edit of a stand whose SIS reports
     * isNotSameUserDate switches to -1. Every list access guards with iCurrentStand >= 0 or relies
     * on button states that ensure it.
     */
    private int iCurrentStand = -3; // -3 = kein Stand, -1 = neuer Unterstand, -2 = neuer Hauptstand (Vorbelegung),
    // 0-x = aktueller Stand
    private SISTerminCache iTerminCache = null;
    /**
     * Texts fetched through LinderaSynchronisation. setBewohner resets the field only when the
     * resident actually changes, and openLinderaSisText replaces a null result with an empty DTO,
     * so the sync runs once per resident.
     */
    private LinderaSisTexteDto iLinderaSisTexteDto = null;
    /**
     * When true and the SIS being saved has no id yet, getSaveDetailDataList adds copies of the
     * ENP diagnosis relations of the newest saved stand. createNeuenStand sets it;
     * setAnamneseStand and setBewohner clear it.
     */
    private boolean iMitDiagnoseUebernahme;
    /**
     * Last resident passed to setBewohner with a different id. It is used to detect a resident
     * change and by isBewohner for the button checks.
     */
    private Bewohner iVorherigeBewohner;
    /**
     * Care type the mask is currently built for. It starts at the default for the running program,
     * and doGGfMaskenRebuild compares against it to decide whether the mask must be rebuilt.
     */
    private PflegeartTyp iCurrentPflegeartTyp = getDefaultPflegeartTyp();

    /**
     * Only stores the collaborators and loads no data. Listeners are added afterwards through
     * addPanelDataListener, and setBewohner fills the stand list.
     */
    public SISLogik(SISPanel pSisPanel, BasicController pController, ResourceBundle pResources) {
        iSisPanel = pSisPanel;
        iController = pController;
        iResources = pResources;
    }

    /**
     * Starts a new main stand (mode -2). It first lets AnamneseToolbar close or check the last
     * stand, then rebuilds the mask for the care type of the current admission. It clears the
     * panels and optionally preloads a clone of the newest stand. createNeuenStand then switches
     * the save button on and records whether ENP diagnoses are copied when saving.
     */
    @Override
    public void doNeu() {
        try {
            // Last anamnesis of any type for the resident. A null result means the resident has
            // never had one, which triggers ending the existing measures below.
            Anamnese lAnamnese = Anamnese_Ordnung.getLastAnamnese((Bewohner)iController.getCurrentBusinessObject());
            // When checkLastStandAbschliessen returns true, doNeu stops before any state is
            // changed.
            if (new AnamneseToolbar(iController).checkLastStandAbschliessen(AnamneseTyp.SIS, lAnamnese,
                    false, sUMSTELLUNG_AUF_DIE_STRUKTURIERTE_INFORMATIONSSAMMLUNG)) {
                return;
            }
            if (lAnamnese == null) {
                new AnamneseToolbar(iController).beendeMassnahmen(sUMSTELLUNG_AUF_DIE_STRUKTURIERTE_INFORMATIONSSAMMLUNG,
                        (Bewohner)iController.getCurrentBusinessObject());
            }
            // Set before resetMaske, so listeners refreshed during the reset already see
            // isVorbelegung() as true.
            iCurrentStand = -2;
            Aufnahmehistorie lAktuelleAufnahmehistorie =
                    BasicBewohnerCache.getInstance().getBewohner((Bewohner)iController.getCurrentBusinessObject()).getAktuelleAufnahmehistorie();
            // Without an admission history the argument is null, and doGGfMaskenRebuild falls back
            // to the default care type. The returned flag records whether the mask was rebuilt,
            // which matters for the warning at the end.
            boolean lRebuildMask = doGGfMaskenRebuild(lAktuelleAufnahmehistorie != null
                    ? lAktuelleAufnahmehistorie.getPflegeart().getTyp() : null);
            // Pushes the resident with a null SIS to all listeners, so a new stand starts from an
            // empty mask unless the clone below is loaded.
            resetMaske();
            boolean lMitDiagnoseUebernahme = false;
            // Copying is offered only when saved stands exist and the last anamnesis is SIS or
            // missing. The yes/no question comes last, so the user is asked only when both other
            // conditions hold.
            if (iCurrentStaendeList != null && !iCurrentStaendeList.isEmpty()
                    && ((lAnamnese == null) || AnamneseTyp.SIS.equals(lAnamnese.getAnamneseTyp()))
                    && AbstractController.YES_OPTION.equals(AbstractController.showYesNoMessageBox("Achtung!",
                            "Wollen Sie die Inhalte aus der letzten Strukturierten Informationssammlung übernehmen?",
                            iController.getBasicWindow()))) {
                // Clones the newest stand and gives it the current version. It is tagged with the
                // care type just chosen, so the fireDataChanged in setAnamneseStand sees no type
                // change and does not rebuild the mask a second time.
                Anamnese_Stand lClone = (Anamnese_Stand)(iCurrentStaendeList.get(iCurrentStaendeList.size() - 1)).clone();
                lClone.setCurrentVersion();
                lClone.getSIS().setPflegeartTyp(iCurrentPflegeartTyp);
                // Loads the clone into the panels. setAnamneseStand clears iMitDiagnoseUebernahme,
                // so the copy flag is applied afterwards through createNeuenStand.
                setAnamneseStand(lClone);
                lMitDiagnoseUebernahme = true;
            }
            // Keeps mode -2, switches the save button on and stores whether the last stand's
            // diagnoses are copied on save.
            createNeuenStand(true, lMitDiagnoseUebernahme);
            // With a negative iCurrentStand this only refreshes the panels and re-marks the save
            // button, unless the controller is currently ignoring save events.
            actionPerformed(null);
            // Shown only when the mask was rebuilt for another care type and content was copied,
            // because the copied field 6 text was written under the previous mask's heading.
            if (lRebuildMask && lMitDiagnoseUebernahme) {
                iController.showInformationMessageBox("Möglicherweise passt der Inhalt des Themenfeldes 6 nicht zu dessen Überschrift. Bitte prüfen Sie den Inhalt und passen ihn ggf. an.");
            }
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * Saves through the controller. When the save succeeded and the last entry of
     * iCurrentStaendeList has a stand counter above 1 (a sub-stand such as 2.3), it shows the
     * plausibility-check notice.
     */
    @Override
    public void doSpeichern() {
        try {
            iController.save(false);
            if (iController.getSaveStatus() && (iCurrentStaendeList.get(iCurrentStaendeList.size() - 1).getStandZaehler() >
                    1)) {
                AbstractController.showInformationMessageBox(getResourceText("sis.messagebox.plausibilitaetspruefung.body"),
                        iController.getBasicWindow());
            }
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * The save-button status is cleared before cancel, so the controller cancels with no
     * pending-change flags set.
     */
    @Override
    public void doAbbrechen() {
        try {
            iController.clearAllSaveButtonStatus();
            iController.cancel();
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * Prints the shown stand. The stand directly before it in the list is passed for comparison
     * only when the index is above 0, so the first stand prints with null there. The print button
     * requires iCurrentStand >= 0.
     */
    @Override
    public void doDrucken() {
        try {
            MDSISReportHandler lMdsisReportHandler = new MDSISReportHandler();

            Anamnese_Stand lLastAnamnese_Stand = null;
            if (iCurrentStand > 0) {
                lLastAnamnese_Stand = iCurrentStaendeList.get(iCurrentStand - 1);
            }
            Bewohner lBewohner = (Bewohner)iController.getCurrentBusinessObject();
            lMdsisReportHandler.setData(lBewohner, iCurrentStaendeList.get(iCurrentStand), lLastAnamnese_Stand, false);
            new MDReportHandler(lBewohner).print(lMdsisReportHandler.buildDocument());
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * Navigation methods set the index and load that stand through setAnamneseStand. The matching
     * isXxxButtonEnabled methods keep the index within 0..size-1; doErster and doVorheriger are
     * enabled only above 0.
     */
    @Override
    public void doErster() {
        try {
            iCurrentStand = 0;
            setAnamneseStand(iCurrentStaendeList.get(iCurrentStand));
            fireUpdatePanel();
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * Relies on isVorherigerButtonEnabled having allowed the call only for index > 0. With index 0
     * the decrement would reach -1 before get is called.
     */
    @Override
    public void doVorheriger() {
        try {
            iCurrentStand--;
            setAnamneseStand(iCurrentStaendeList.get(iCurrentStand));
            fireUpdatePanel();
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * Relies on isNaechsterButtonEnabled having allowed the call only for index < size-1. For
     * example, with four stands it moves from index 2 to 3 and no further.
     */
    @Override
    public void doNaechster() {
        try {
            iCurrentStand++;
            setAnamneseStand(iCurrentStaendeList.get(iCurrentStand));
            fireUpdatePanel();
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * Jumps to the newest stand, for example index 4 with five stands.
     */
    @Override
    public void doLetzter() {
        try {
            iCurrentStand = iCurrentStaendeList.size() - 1;
            setAnamneseStand(iCurrentStaendeList.get(iCurrentStand));
            fireUpdatePanel();
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * Change listener for the panel fields. It does nothing while the controller ignores save
     * events, as it does while setAnamneseStand loads data. Otherwise it marks unsaved changes,
     * and when the shown saved stand's SIS reports isNotSameUserDate it switches to a new
     * sub-stand with diagnosis copying, so the edit is saved as a new stand instead of changing
     * the old one.
     */
    @Override
    public void actionPerformed(ActionEvent pActionEvent) {

        if (iController.ignoreSaveEvents()) {
            return;
        }
        iController.setSaveDetailDataListButtonStatus(true);
        try {
            if ((iCurrentStand >= 0) && iCurrentStaendeList.get(iCurrentStand).getSIS().isNotSameUserDate()) {
                createNeuenStand(false, true);
            } else {
                fireUpdatePanel();
            }
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * Switches to mode -1 (new sub-stand) or -2 (new main stand) and marks unsaved changes. The
     * copy flag is set after the refresh, so listeners updating during fireUpdatePanel still see
     * the previous value.
     */
    private void createNeuenStand(boolean pNeuerHauptstand, boolean pMitDiagnoseUebernahme) {
        iCurrentStand = -1;
        if (pNeuerHauptstand) {
            iCurrentStand = -2;
        }
        iController.setSaveDetailDataListButtonStatus(true);
        fireUpdatePanel();
        iMitDiagnoseUebernahme = pMitDiagnoseUebernahme;
    }

    /**
     * Thin delegations to the controller, used by most of the enable checks below.
     */
    private boolean isModifyAllowed() {
        return iController.isModifyAllowed();
    }

    private boolean isAnySaveButtonOn() {
        return iController.getSaveButtonStatusAny();
    }

    /**
     * New is possible only with write access, no pending changes and a selected resident, and when
     * no saved stand is shown or the newest stand's traffic light is RED (closed). If the newest
     * stand is still GREEN it must first be closed through doAmpel. The negative-index test
     * short-circuits the list access.
     */
    @Override
    public boolean isNeuButtonEnabled() {
        return isModifyAllowed() && !isAnySaveButtonOn() && iController.getCurrentBusinessObject() != null && (iCurrentStand <
                0 || AmpelForDatabase.RED.equals(iCurrentStaendeList.get(iCurrentStaendeList.size() - 1).getAmpel()));
    }

    /**
     * Save and cancel both depend only on write access and pending changes.
     */
    @Override
    public boolean isSpeichernButtonEnabled() {
        return isModifyAllowed() && isAnySaveButtonOn();
    }

    @Override
    public boolean isAbbrechenButtonEnabled() {
        return isModifyAllowed() && isAnySaveButtonOn();
    }

    /**
     * Printing needs a saved stand on screen and no unsaved edits, because doDrucken prints the
     * stored stand.
     */
    @Override
    public boolean isDruckenButtonEnabled() {
        return !isAnySaveButtonOn() && iCurrentStand >= 0;
    }

    /**
     * First and previous share one rule: a saved stand after the first one is shown and nothing is
     * pending. In the negative modes the index test fails.
     */
    @Override
    public boolean isErsterButtonEnabled() {
        return !isAnySaveButtonOn() && iCurrentStaendeList != null && !iCurrentStaendeList.isEmpty() && iCurrentStand > 0;
    }

    @Override
    public boolean isVorherigerButtonEnabled() {
        return !isAnySaveButtonOn() && iCurrentStaendeList != null && !iCurrentStaendeList.isEmpty() && iCurrentStand > 0;
    }

    /**
     * Next and last share one rule: the index is below the last position. In modes -1 and -2 the
     * save button is on after createNeuenStand, which keeps these disabled through
     * isAnySaveButtonOn.
     */
    @Override
    public boolean isNaechsterButtonEnabled() {
        return !isAnySaveButtonOn() && iCurrentStaendeList != null && !iCurrentStaendeList.isEmpty() && iCurrentStand <
                iCurrentStaendeList.size() - 1;
    }

    @Override
    public boolean isLetzterButtonEnabled() {
        return !isAnySaveButtonOn() && iCurrentStaendeList != null && !iCurrentStaendeList.isEmpty() && iCurrentStand <
                iCurrentStaendeList.size() - 1;
    }

    /**
     * Opens the medical data dialog. Missing read rights raise a DanValidationException that is
     * shown through the error handler. With pending changes the user chooses: yes saves and
     * cancels only after a successful save, no discards, and cancel leaves everything as it is and
     * opens nothing.
     */
    @Override
    public void doMedizinischeDaten() {
        try {
            if (!Application.hasReadRights(PflegeDokuMedizinischesDialogController.getRechte())) {
                throw new DanValidationException("Sie haben nicht die erforderlichen Rechte um den Dialog zu öffnen.");
            }
            if (iController.getSaveButtonStatus()) {
                String lOption = iController.showNotSavedWarningDialogYesNoCancel();
                if (lOption.equals(AbstractController.YES_OPTION)) {
                    iController.save(true);
                    if (iController.getSaveStatus()) {
                        iController.cancel();
                    }
                } else if (lOption.equals(AbstractController.NO_OPTION)) {
                    iController.cancel();
                } else if (lOption.equals(AbstractController.CANCEL_OPTION)) {
                    return;
                }
            }
            ArrayList<DanMethod> lMethods = new ArrayList<DanMethod>();
            // Hands this controller to the opened dialog controller before it initialises.
            lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE, new Object[]{this.iController}) {
                public void invoke(Object pObject) throws Exception {
                    ((PflegeDokuMedizinischesDialogController)pObject).setController((BasicController)getArgument(0));
                }
            });
            startPflegedokuDialog(PflegeDokuMedizinischesDialogController.class, lMethods);
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * Convenience overload for dialogs that need no extra init methods besides the resident
     * filter.
     */
    private void startPflegedokuDialog(Class<? extends PflegeDokuDialogControllerAbstract> pController) {
        startPflegedokuDialog(pController, new ArrayList<DanMethod>());
    }

    /**
     * The resident filter is always the first init method, followed by the caller's methods, so
     * those run with the filter already set. SISNeuerWertErfasser refreshes the SIS panels
     * whenever the opened dialog reports a new value.
     */
    private void startPflegedokuDialog(
            Class<? extends PflegeDokuDialogControllerAbstract> pController,
            ArrayList<DanMethod> pArrayList) {
        ArrayList<DanMethod> lMethodList = new ArrayList<DanMethod>();
        lMethodList.add(new DanMethod(DanMethod.STATUS_INIT_PRE, new Object[]{iController.getCurrentBusinessObject()}) {
            public void invoke(Object pMethodObject) throws Exception {
                ((PflegeDokuDialogControllerAbstract)pMethodObject).setFilterValues((Bewohner)getArgument(0));
            }
        });
        lMethodList.addAll(pArrayList);
        ApplicationProgrammLauncher.startMaske(pController, iController.getBasicWindow(), new SISNeuerWertErfasser(),
                lMethodList, true);
    }

    /**
     * Null-safe comparison by id. Both null gives false, exactly one null gives true, and two
     * residents with equal ids give false even if they are different objects.
     */
    private boolean isBewohnerUngleichVorherige(Bewohner pBewohner) {
        if (iVorherigeBewohner == null && pBewohner == null) {
            return false;
        }
        if (iVorherigeBewohner == null && pBewohner != null) {
            return true;
        }
        if (iVorherigeBewohner != null && pBewohner == null) {
            return true;
        }
        if (!DanUtil.equals(iVorherigeBewohner.getId(), pBewohner.getId())) {
            return true;
        }
        return false;
    }

    /**
     * Uses the resident remembered by setBewohner, not the controller's current object. With no
     * resident set it returns false, which disables the appointment, assessment, measures planning
     * and medical data buttons.
     */
    private boolean isBewohner() {
        return iVorherigeBewohner != null && iVorherigeBewohner.isBewohner();
    }

    /**
     * Always reloads the stands and resets caches and mode, even for the same resident, so calling
     * it again acts as a refresh. The Lindera cache reset, the important-messages check and
     * closing the NBA window happen only when the resident id actually changes.
     */
    public void setBewohner(Bewohner pBewohner) {

        if (isBewohnerUngleichVorherige(pBewohner)) {
            iVorherigeBewohner = pBewohner;
            iLinderaSisTexteDto = null; //if Bewohner changes reset cached lindere dto

            DanNewFrameworkReference.getInstance().getNursingBridge().checkForWichtigDialog();

            closeNBADialog();
        }

        try {
            // Mode -3 is set before resetMaske, so listeners refreshed during the reset see "no
            // stand" while the list is being replaced.
            iCurrentStand = -3;
            iMitDiagnoseUebernahme = false;
            iTerminCache = null;
            resetMassnahmenCache();
            iCurrentStaendeList = Anamnese_Stand.queryAnamneseStaende(pBewohner, AnamneseTyp.SIS);

            resetMaske();

            // With saved stands the newest is shown; with none the mode stays -3 and the mask
            // stays empty.
            if (!iCurrentStaendeList.isEmpty()) {
                iCurrentStand = iCurrentStaendeList.size() - 1;
                setAnamneseStand(iCurrentStaendeList.get(iCurrentStand));
            }
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * Closes the NBA window only while it still has a display, then drops the reference so a later
     * openNBA starts cleanly. A DanAbbruchException from closing is caught and ignored.
     */
    private void closeNBADialog() {
        try {
            if (iNBAController != null && iNBAController.getBasicDisplay() != null) {
                iNBAController.displayClose();
            }
            iNBAController = null;
        } catch (DanAbbruchException e) {
        }
    }

    /**
     * Forces the next getMassnahmenCache call to query the measure fields again, for example after
     * the measures were edited elsewhere.
     */
    public void resetMassnahmenCache() {
        iAktuelleMassnahmeMap = null;
    }

    /**
     * Save events are ignored while listeners receive the data, so their field setters do not
     * reach actionPerformed and mark changes or create a sub-stand. The finally block resets the
     * save and detail events even if a listener throws. A null stand pushes the controller's
     * current object instead, which fireDataChanged handles as a resident. The assessment icon
     * cache is then dropped, and the panels refresh last.
     */
    private void setAnamneseStand(Anamnese_Stand pAnamnese_Stand) throws Exception {
        try {
            iController.setIgnoreSaveEvents(true);
            iMitDiagnoseUebernahme = false;
            if (pAnamnese_Stand != null) {
                fireDataChanged(pAnamnese_Stand.getSIS());
            } else {
                fireDataChanged(iController.getCurrentBusinessObject());
            }
        } finally {
            iController.resetSaveAndDetailEvents();
        }
        iAssessmentButtonCache = null;

        fireUpdatePanel();
    }

    /**
     * Clears the mask by loading no stand, so listeners receive a null SIS.
     */
    private void resetMaske() throws Exception {
        setAnamneseStand(null);
    }

    public void updatePanel() {
        fireUpdatePanel();
    }

    /**
     * Builds the HTML caption for the current mode. For example, if the newest saved stand is 2.3
     * and five stands exist, mode -1 shows "Stand 2.4/6" and mode -2 shows "Stand 3.1/6", both
     * stamped with the current time and user initials. Mode -3 gives "". The numbering matches
     * what getSISFromGUI assigns when saving.
     */
    @Override
    public String getStandLabel() {

        if (iCurrentStand >= 0) {
            Anamnese_Stand lLastStand = iCurrentStaendeList.get(iCurrentStand);
            return buildStandLabel(lLastStand.getStand(), lLastStand.getStandZaehler(), iCurrentStaendeList.size(),
                    lLastStand.getErfasstAm(), lLastStand.getErfasstVon(), lLastStand.getTimestamp(), lLastStand.getLastUser());
        } else if (iCurrentStand == -1) {
            // With no saved stands, a sub-stand is labelled 1.1, the same numbers getSISFromGUI
            // uses.
            Long lHauptStand = 1L;
            Long lZaehlerStand = 0L;
            if (!iCurrentStaendeList.isEmpty()) {
                lHauptStand = iCurrentStaendeList.get(iCurrentStaendeList.size() - 1).getStand();
                lZaehlerStand = iCurrentStaendeList.get(iCurrentStaendeList.size() - 1).getStandZaehler();
            }
            return buildStandLabel(lHauptStand, lZaehlerStand + 1, iCurrentStaendeList.size() + 1, Uhr.getTime(),
                    Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen(), Uhr.getTime(),
                    Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen());
        } else if (iCurrentStand == -2) {
            Long lHauptStand = 0L;
            if (!iCurrentStaendeList.isEmpty()) {
                lHauptStand = iCurrentStaendeList.get(iCurrentStaendeList.size() - 1).getStand();
            }
            return buildStandLabel(lHauptStand + 1, 1L, iCurrentStaendeList.size() + 1, Uhr.getTime(),
                    Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen(), Uhr.getTime(),
                    Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen());
        } else {
            return "";
        }
    }

    @Override
    public void addPanelDataListener(SISPanelDataListener pDataListener) {
        iPanelDataListerner.add(pDataListener);
    }

    /**
     * A Bewohner clears every listener's SIS and hands the resident to theme field panels.
     * Anything else is cast to SIS, including null when the controller has no current object. The
     * mask is rebuilt for the SIS's care type, or the default for null, before the listeners
     * receive the SIS, so they fill the matching mask. Any other object type fails the cast.
     */
    public void fireDataChanged(Object pObject) throws Exception {

        if (pObject instanceof Bewohner) {
            Bewohner lBewohner = (Bewohner)pObject;
            for (SISPanelDataListener lDataListener : iPanelDataListerner) {
                lDataListener.setSISInGUI(null);
                if (lDataListener instanceof SISThemenfeldPanel) {
                    ((SISThemenfeldPanel)lDataListener).setBewohnerIfSisNull(lBewohner);
                }
            }
        } else {
            SIS lSIS = (SIS)pObject;
            PflegeartTyp lCurrentPflegeartTyp = null;
            if (lSIS != null) {
                lCurrentPflegeartTyp = lSIS.getPflegeartTyp();
            }
            doGGfMaskenRebuild(lCurrentPflegeartTyp);
            for (SISPanelDataListener lDataListener : iPanelDataListerner) {
                lDataListener.setSISInGUI(lSIS);
            }
        }

    }

    /**
     * Returns true only when the care type actually changed and the mask was rebuilt. For example,
     * with ambulant active the start type is HAEUSLICHE_PFLEGE; a SIS tagged VOLLSTATIONAEREPFLEGE
     * triggers a rebuild and returns true, and a second call with that type returns false.
     */
    private boolean doGGfMaskenRebuild(PflegeartTyp pCurrentPflegeartTyp) throws Exception {
        PflegeartTyp lCurrentPflegeartTyp =
                pCurrentPflegeartTyp == null ? getDefaultPflegeartTyp() : pCurrentPflegeartTyp;
        if (!DanUtil.equals(iCurrentPflegeartTyp, lCurrentPflegeartTyp)) {
            iCurrentPflegeartTyp = lCurrentPflegeartTyp;
            iSisPanel.rebuildMask();
            return true;
        }
        return false;
    }

    /**
     * The default depends only on whether the ambulant program is active.
     */
    private PflegeartTyp getDefaultPflegeartTyp() {
        if (DanAmbulant.isActive()) {
            return PflegeartTyp.HAEUSLICHE_PFLEGE;
        }
        return PflegeartTyp.VOLLSTATIONAEREPFLEGE;
    }


    /**
     * Asks every listener to re-read its state, such as button enablement and labels, without
     * passing new data.
     */
    @Override
    public void fireUpdatePanel() {
        for (SISPanelDataListener lDataListener : iPanelDataListerner) {
            lDataListener.updatePanel();
        }
    }

    /**
     * The "Letzte Änderung" part is appended only when the last-change timestamp differs at minute
     * precision or the last user differs. For example, created and last changed at the same minute
     * by the same initials gives just "Stand 2.3/5 Erfasst am …, HDZ: …". pErfasstAm must not be
     * null.
     */
    private static String buildStandLabel(Long pCurrentStand, Long pCurrentStandZaehler, int pAnzahlStaende,
            DanDate pErfasstAm,
            String pErfasstVon, DanDate pTimestamp, String pLastUser) {
        StringBuilder lStringBuilder = new StringBuilder();
        lStringBuilder.append("<html>Stand ");
        lStringBuilder.append(pCurrentStand);
        lStringBuilder.append(".");
        lStringBuilder.append(pCurrentStandZaehler);
        lStringBuilder.append("/");
        lStringBuilder.append(pAnzahlStaende);
        lStringBuilder.append(" Erfasst am ");
        lStringBuilder.append(pErfasstAm.toDateHourMinuteString());
        lStringBuilder.append(", HDZ: ");
        lStringBuilder.append(pErfasstVon);
        if (!pErfasstAm.equalsDatumStundeMinute(pTimestamp) || !DanUtil.equals(pErfasstVon, pLastUser)) {
            lStringBuilder.append(". Letzte Änderung: ");
            lStringBuilder.append(pTimestamp.toDateHourMinuteString());
            lStringBuilder.append(", HDZ: ");
            lStringBuilder.append(pLastUser);
        }
        lStringBuilder.append("</html>");
        return lStringBuilder.toString();
    }

    /**
     * Exactly the two conversation types, read from resource keys sis.gespraechsart.0 and .1, in
     * that order.
     */
    @Override
    public String[] getSisGespraechsarten() {
        return new String[]{iResources.getString("sis.gespraechsart.0"),
                iResources.getString("sis.gespraechsart.1")};
    }

    /**
     * Only constructs the guiding-questions dialog for the given field panel and text pane; no
     * state of this class changes.
     */
    @Override
    public void openLeitfragenDialog(final SISThemenfeldPanel pSisThemenfeldPanel,
            final DanTextPaneSpellCheck pSourceTextPane) {
        new SISLeitfragenDialog(iController.getBasicWindow(), iResources, pSisThemenfeldPanel, pSourceTextPane);
    }

    /**
     * Single-field variant without an other-risk entry.
     */
    @Override
    public void openMassnahmenplanung(AnamneseFeldTyp pAnamneseFeldTyp) {
        ArrayList<AnamneseFeldTyp> lArrayList = new ArrayList<AnamneseFeldTyp>();
        lArrayList.add(pAnamneseFeldTyp);
        openMassnahmenplanung(lArrayList, null);
    }

    /**
     * The new-care-plan button needs the newest saved stand on screen and SIS as the resident's
     * last anamnesis type. Checked exceptions from the lookup are rethrown wrapped as
     * DanWrappedRunTimeException.
     */
    public boolean isPflegeplanNeuButtonEnabled() {
        try {
            return iCurrentStaendeList != null && !iCurrentStaendeList.isEmpty() && iCurrentStand ==
                    iCurrentStaendeList.size() - 1 && AnamneseTyp.SIS.equals(Anamnese_Ordnung.getLastAnamneseTyp(
                    BasicBewohnerCache.getInstance().getBewohner((Bewohner)iController.getCurrentBusinessObject())));
        } catch (Exception lEx) {
            throw new DanWrappedRunTimeException(lEx);
        }
    }

    /**
     * Without a saved stand on screen the answer is false. A null risk counts as present.
     * Otherwise the shown stand's other risks are compared with the given risk by id. Lookup
     * errors are shown and treated as false.
     */
    public boolean isDataInMask(Sonstiges_Risiko pRisiko) {
        if (iCurrentStaendeList == null || iCurrentStaendeList.isEmpty() || iCurrentStand < 0) {
            return false;
        }
        if (pRisiko != null) {
            try {
                ArrayList<Sonstiges_Risiko> lSonstigeRisiken =
                        iCurrentStaendeList.get(iCurrentStand).getSIS().getSonstigeRisiken();
                if (lSonstigeRisiken != null && !lSonstigeRisiken.isEmpty()) {
                    for (Sonstiges_Risiko lRisiko : lSonstigeRisiken) {
                        if (pRisiko.getId().equals(lRisiko.getId())) {
                            return true;
                        }
                    }
                }
            } catch (Exception lEx) {
                iController.findAndShowErrorMessage(lEx);
                return false;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * All measures planning logic lives in SISMassnahmenplanButtonHandler, which receives this
     * object for callbacks.
     */
    @Override
    public void openMassnahmenplanung(final ArrayList<AnamneseFeldTyp> pFelderList, final Sonstiges_Risiko pRisiko) {
        try {
            new SISMassnahmenplanButtonHandler(iController, pFelderList, pRisiko, this).actionPerformed(null);
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * Preconditions are checked in order: first name and birth date, then the newest weight and
     * height values. Each missing item stops the method with a notice. The sync runs only when no
     * DTO is cached for this resident, and a null result is replaced by an empty DTO, so failed
     * syncs are not retried until the resident changes. The dialog opens only when the field has
     * suggestion text.
     */
    @Override
    public void openLinderaSisText(final SISThemenfeldPanel pSisThemenfeldPanel,
            final DanTextPaneSpellCheck pSourceTextPane) {
        try {
            Bewohner lBewohner = (Bewohner)iController.getCurrentBusinessObject();
            Vitalwert lGewicht =
                    Vitalwert.queryNeuesterVitalwertGewicht((Bewohner)iController.getCurrentBusinessObject());
            Vitalwert lGroesse =
                    Vitalwert.queryNeuesterVitalwertGroesse((Bewohner)iController.getCurrentBusinessObject());
            if (lBewohner.getVorname() == null || lBewohner.getGeburtsdatum() == null) {
                iController.showInformationMessageBox("Achtung!",
                        "Bitte hinterlegen Sie zuerst den Vornamen und das Geburtsdatum im Stammblatt!");
                return;
            }
            if (lGewicht == null || lGroesse == null) {
                iController.showInformationMessageBox("Achtung!",
                        "Bitte hinterlegen Sie zuerst die Größe und das Gewicht des Klienten auf dem Register " +
                                "Vitalwerte.");
                return;
            }
            if (iLinderaSisTexteDto == null) {
                LinderaSynchronisation lLinderaSynchronisation = new LinderaSynchronisation(iController);
                iLinderaSisTexteDto = lLinderaSynchronisation.syncForSisTexte(iController.getOwner(), lGewicht, lGroesse);
            }
            if (iLinderaSisTexteDto == null) {
                iLinderaSisTexteDto = new LinderaSisTexteDto();
            }
            String lText = getLinderaSisText(pSisThemenfeldPanel.getThemenfeld(), iLinderaSisTexteDto);
            if (DanUtil.isEmpty(lText)) {
                iController.showInformationMessageBox("Kein Lindera Vorschlag zum Themenfeld "
                        + pSisThemenfeldPanel.getThemenfeld().toString() + " vorhanden.");
                return;
            }
            new LinderaSISTextDialog(iController.getBasicWindow(), iResources, pSisThemenfeldPanel, pSourceTextPane,
                    iLinderaSisTexteDto);
        } catch (Exception pEx) {
            findAndShowErrorMessage(pEx);
        }
    }

    /**
     * Concatenates the German challenge text and resource text of fields 1 to 6, with no separator
     * between them. A missing theme field entry, or any other field type, yields "", which
     * openLinderaSisText treats as "no suggestion".
     */
    private String getLinderaSisText(AnamneseFeldTyp pAnamneseFeldTyp, LinderaSisTexteDto pLinderaSisTexteDto) {
        String lText = "";
        switch (pAnamneseFeldTyp) {
            case SIS_THEMENFELD_1:
                if (pLinderaSisTexteDto.getSisThemenfeld1() == null) {
                    break;
                }
                lText += pLinderaSisTexteDto.getSisThemenfeld1().getChallenge().getDE();
                lText += pLinderaSisTexteDto.getSisThemenfeld1().getResource().getDE();
                break;
            case SIS_THEMENFELD_2:
                if (pLinderaSisTexteDto.getSisThemenfeld2() == null) {
                    break;
                }
                lText += pLinderaSisTexteDto.getSisThemenfeld2().getChallenge().getDE();
                lText += pLinderaSisTexteDto.getSisThemenfeld2().getResource().getDE();
                break;
            case SIS_THEMENFELD_3:
                if (pLinderaSisTexteDto.getSisThemenfeld3() == null) {
                    break;
                }
                lText += pLinderaSisTexteDto.getSisThemenfeld3().getChallenge().getDE();
                lText += pLinderaSisTexteDto.getSisThemenfeld3().getResource().getDE();
                break;
            case SIS_THEMENFELD_4:
                if (pLinderaSisTexteDto.getSisThemenfeld4() == null) {
                    break;
                }
                lText += pLinderaSisTexteDto.getSisThemenfeld4().getChallenge().getDE();
                lText += pLinderaSisTexteDto.getSisThemenfeld4().getResource().getDE();
                break;
            case SIS_THEMENFELD_5:
                if (pLinderaSisTexteDto.getSisThemenfeld5() == null) {
                    break;
                }
                lText += pLinderaSisTexteDto.getSisThemenfeld5().getChallenge().getDE();
                lText += pLinderaSisTexteDto.getSisThemenfeld5().getResource().getDE();
                break;
            case SIS_THEMENFELD_6:
                if (pLinderaSisTexteDto.getSisThemenfeld6() == null) {
                    break;
                }
                lText += pLinderaSisTexteDto.getSisThemenfeld6().getChallenge().getDE();
                lText += pLinderaSisTexteDto.getSisThemenfeld6().getResource().getDE();
                break;
        }
        return lText;
    }

    /**
     * When editing is possible, pending input is first turned into a saved stand: actionPerformed
     * may switch to a sub-stand and marks changes, then doSpeichern saves. If the save button is
     * still enabled afterwards, the save did not go through and the ENP dialog is not opened. The
     * controller is passed on only when editing was enabled at the start.
     */
    @Override
    public void openENPDiagnosen(SISThemenfeldPanel pSisThemenfeldPanel) {
        try {
            boolean lEditEnabled = isEditEnabled();
            if (lEditEnabled) {
                actionPerformed(null);
                if (isSpeichernButtonEnabled()) {
                    doSpeichern();
                    if (isSpeichernButtonEnabled()) {
                        return;
                    }
                }
            }
            ArrayList<DanMethod> lMethods = new ArrayList<DanMethod>();
            SIS lSisFromGUI = getSISFromGUI();
            // Sets the resident on the stand explicitly, so it is present whether getSISFromGUI
            // reused a saved stand or built a new one.
            lSisFromGUI.getAnamneseStand().setValue("ANST_PERSCLIENT_ID", iController.getCurrentBusinessObject());
            lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE,
                    new Object[]{
                            new EnpUebergabeAusAnamnese
                                    (lSisFromGUI, pSisThemenfeldPanel.getThemenfeld(), DanUtil.removeHTML(getStandLabel()),
                                            isEditEnabled()), lEditEnabled ? iController : null
                    }) {
                public void invoke(Object pObject) throws Exception {
                    ((EnpBewohnerDiagnoseController)pObject).setUebergabeAusAnamnese((EnpUebergabeAusAnamnese)getArgument(0));
                    ((EnpBewohnerDiagnoseSISController)pObject).setController((BasicController)getArgument(1));
                }
            });
            ApplicationProgrammLauncher.startMaske(EnpBewohnerDiagnoseSISController.class, iController.getBasicWindow(),
                    null, lMethods, true);
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * Returns the field text of the stand that precedes the current one. In modes -1 and -2 that
     * is the newest saved stand; for a saved index above 0 it is the entry before it. Index 0,
     * mode -3 or an empty list give null. For example, showing index 3 reads from index 2.
     */
    @Override
    public String getTextPreviousVersion(AnamneseFeldTyp pThemenfeld) {

        Anamnese_Stand lLastAnamnese_Stand = null;

        if (iCurrentStaendeList != null && !iCurrentStaendeList.isEmpty()) {
            if (iCurrentStand < 0 && iCurrentStand > -3) {
                lLastAnamnese_Stand = iCurrentStaendeList.get(iCurrentStaendeList.size() - 1);
            } else if (iCurrentStand > 0) {
                lLastAnamnese_Stand = iCurrentStaendeList.get(iCurrentStand - 1);
            }
        }

        if (lLastAnamnese_Stand != null) {
            try {
                return (String)lLastAnamnese_Stand.getSIS().getAnamneseFeldWert(pThemenfeld);
            } catch (Exception lEx) {
                throw new DanWrappedRunTimeException(lEx);
            }
        }
        return null;
    }

    @Override
    public String getResourceText(String pString) {
        return iResources.getString(pString);
    }

    @Override
    public void findAndShowErrorMessage(Exception pEx) {
        iController.findAndShowErrorMessage(pEx);
    }

    /**
     * Appointments can be set only for a saved stand, with no pending changes, write access and a
     * resident that isBewohner.
     */
    @Override
    public boolean isTerminButtonEnabled() {
        return isModifyAllowed() && !isAnySaveButtonOn() && (iCurrentStand >= 0) && isBewohner();
    }

    /**
     * With no appointments a new reminder opens with the "neu ansetzen" text. With exactly one,
     * and a type other than SIS_RISIKO_SONSTIGES, that appointment opens directly. Otherwise a
     * selection dialog lists them. Afterwards the cache is dropped and the shown stand is
     * reloaded, so button texts reflect the changes. This needs iCurrentStand >= 0, which
     * isTerminButtonEnabled ensures.
     */
    @Override
    public void openTerminSetzten(TerminTyp pTerminTyp) {
        try {
            ArrayList<Termine> lTerminList = getTerminList(pTerminTyp);

            if ((lTerminList == null) || lTerminList.isEmpty()) {
                //Hmm, keine Termine -> öffne das reguläre Menü
                ErinnerungsterminSetzenPanel.openErinnerungstermin((Bewohner)iController.getCurrentBusinessObject(), pTerminTyp
                       , getResourceText("sis.termin.neu.ansetzen"), null, null, iController);
            } else if ((lTerminList.size() == 1) && !TerminTyp.SIS_RISIKO_SONSTIGES.equals(pTerminTyp)) {
                //single entry, also darf das Terminpanel direkt geöffnet werden
                ErinnerungsterminSetzenPanel.openErinnerungstermin((Bewohner)iController.getCurrentBusinessObject(), pTerminTyp
                        , null, null, lTerminList.get(0), iController);
            } else {
                //Auswahldialog wird geöffnet
                BasicInputDialog.startOhneSaveCheck(iController, iResources, TerminZwischenDialog.class,
                        null, lTerminList, BasicController.DIALOG_CLOSE_REFRESH_NEVER);
            }

            iTerminCache = null;
            setAnamneseStand(iCurrentStaendeList.get(iCurrentStand));

        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * Shows the first cached appointment's GueltigVon date. Without appointments, or on any error
     * after it is shown, the default "set appointment" text is returned.
     */
    @Override
    public String getTerminButtonText(TerminTyp pTerminTyp) {
        try {
            ArrayList<Termine> lTerminList = getTerminList(pTerminTyp);
            if ((lTerminList == null) || lTerminList.isEmpty()) {
                return getResourceText("sis.termin.setzen");
            }
            return "Termin " + lTerminList.get(0).getGueltigVon().toString();
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
        return getResourceText("sis.termin.setzen");
    }

    /**
     * Builds the cache on first use for the controller's current resident. Without a resident it
     * returns null and leaves the cache unset, so it is retried on the next call.
     */
    private ArrayList<Termine> getTerminList(TerminTyp pTerminTyp) throws Exception {
        if (iTerminCache == null) {
            if (iController.getCurrentBusinessObject() == null) {
                return null;
            }
            iTerminCache = new SISTerminCache((Bewohner)iController.getCurrentBusinessObject());
        }
        return iTerminCache.get(pTerminTyp);
    }

    /**
     * The assessment cache is dropped before the dialog opens, so icons are recomputed on the next
     * panel update. For BERATUNG, the consultation field comes from the first risk field, and the
     * other-risk object is passed along, as text, only when that field is BERA_SONSTIGES_KZ.
     * Unhandled types throw a RuntimeException, which the catch block shows as an error.
     */
    @Override
    public void openAssessment(SIS_SonstigesRisikoAssessmentBitValue pAssessment,
            final ArrayList<AnamneseFeldTyp> pRisikoFelder, final Sonstiges_Risiko pSonstiges_Risiko) {
        try {
            iAssessmentButtonCache = null;
            switch (pAssessment) {
                case DEKUBITUS:
                    startPflegedokuDialog(PflegeDokuDekubitusDialogController.class);
                    break;
                case WUNDDOKUMENTATION:
                    startPflegedokuDialog(Wunddoku2Controller.class);
                    break;
                case STURZ:
                    startPflegedokuDialog(PflegeDokuSturzDialogController.class);
                    break;
                case KONTINENZ:
                    openKontinenz();
                    break;
                case SCHMERZ:
                    startPflegedokuDialog(PflegeDokuSchmerzDialogController.class);
                    break;
                case ERNAEHRUNG:
                    startPflegedokuDialog(PflegeDokuErnaehrungDialogController.class);
                    break;
                case ERNAEHRUNG_AUSSCHEIDUNG:
                    startPflegedokuDialog(PflegeDokuErnaehrungAusscheidungDialogController.class);
                    break;
                case KOSTFORM:
                    openKostform();
                    break;
                case KONTRAKTUR:
                    openKontraktur();
                    break;
                case BERATUNG:
                    ArrayList<DanMethod> lArrayList = new ArrayList<DanMethod>();
                    String lBeratungsFeld = pRisikoFelder.get(0).getBeratungsFeld(pSonstiges_Risiko);
                    lArrayList.add(new DanMethod(DanMethod.STATUS_INIT_PRE,
                            new Object[]{lBeratungsFeld, "BERA_SONSTIGES_KZ".equals(lBeratungsFeld) ? pSonstiges_Risiko : null}) {
                        public void invoke(Object pMethodObject) throws Exception {
                            ((PflegeDokuBerichtePanelBeratungsgespraechController)pMethodObject).setInitThemaFeld(
                                    (String)getArgument(0),
                                    (getArgument(1) == null) ? null : getArgument(1).toString(),
                                    null);
                        }
                    });
                    startPflegedokuDialog(PflegeDokuBerichtePanelBeratungsgespraechController.class, lArrayList);
                    break;
                case MUNDGESUNDHEIT:
                    startPflegedokuDialog(PflegeDokuMundgesunheitDialogController.class);
                    break;
                default:
                    throw new RuntimeException("Not implemented " + pAssessment.toString());
            }
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * The DanMethod here calls setBewohner by name with the current resident before the continence
     * mask initialises.
     */
    private void openKontinenz() {
        ArrayList<DanMethod> lMethodsKont = new ArrayList<DanMethod>();
        lMethodsKont.add(
                new DanMethod(DanMethod.STATUS_INIT_PRE, "setBewohner", new Class[]{Bewohner.class},
                        new Object[]{(Bewohner)iController.getCurrentBusinessObject()}));
        ApplicationProgrammLauncher.startMaske(BewohnerKontinenzController.class, iController.getBasicWindow(),
                new SISNeuerWertErfasser(), lMethodsKont, true);
    }

    /**
     * Same pattern as openKontinenz for the diet form mask.
     */
    private void openKostform() {
        ArrayList<DanMethod> lMethodsKost = new ArrayList<DanMethod>();
        lMethodsKost.add(
                new DanMethod(DanMethod.STATUS_INIT_PRE, "setBewohner", new Class[]{Bewohner.class}, new Object[]{(Bewohner)iController.getCurrentBusinessObject()}));
        ApplicationProgrammLauncher.startMaske(BewohnerKostformenController.class, iController.getBasicWindow(),
                new SISNeuerWertErfasser(), lMethodsKost, true);
    }

    /**
     * Starts the contracture module through its entry point. The connector gives the module the
     * resident id and a callback that refreshes the SIS panels after contracture changes.
     */
    private void openKontraktur() throws DanModule.DanCanNotFindEntryPoint {
        DanModule.getHandler().find("MODULE_KONTRAKTUR").start("StartKontrakturAusAnamnese",
                new WBConnectorAnamneseKontraktur() {

                    public Long getBewohnerId() {
                        return ((Bewohner)iController.getCurrentBusinessObject()).getId();
                    }

                    public void updateKontrakturen() {
                        fireUpdatePanel();
                    }
                });
    }

    /**
     * Loads the currently valid other risks for SIS. On error the message is shown and an empty
     * list is returned, so callers never receive null.
     */
    @Override
    public ArrayList<Sonstiges_Risiko> getSonstigeRisiken() {
        try {
            return Sonstiges_Risiko.queryAlleSonstigeRisiken(Application.getInstance().getDanConnection(), AnamneseTyp.SIS,
                    AktuellComboBoxModel.AKTUELLE);
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
        return new ArrayList<Sonstiges_Risiko>();
    }

    /**
     * Creates the non-modal help window only when none is open and reuses it otherwise. Its
     * content pane is replaced on every call. A null field shows the risk help. Otherwise the key
     * is "sis.info.themenfeld." plus the field number, extended for the field whose database tag
     * is 16. For example, non-ambulant, version 3 or no stands, and no care-type suffix gives
     * "sis.info.themenfeld.N.stationaer.v3".
     */
    @Override
    public void doInfo(final AnamneseFeldTyp pThemenfeld) {
        if (iThemenfeldInfoDialog == null) {

            iThemenfeldInfoDialog = new DanDialog(iController.getBasicWindow(), true);
            iThemenfeldInfoDialog.setSize(650, 540);
            iThemenfeldInfoDialog.setModal(false);
            iThemenfeldInfoDialog.center();
            iThemenfeldInfoDialog.show();
            iThemenfeldInfoDialog.setDefaultCloseOperation(DanDialog.DISPOSE_ON_CLOSE);
            iThemenfeldInfoDialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    iThemenfeldInfoDialog = null;
                }
            });
        }
        DanPanel lPanel = GUIFactory.getPanel();
        iThemenfeldInfoDialog.setContentPane(lPanel);

        DanLabel lEditorPane = new DanLabel();

        lPanel.addToPanel(lEditorPane, 0, 0, 1, 1, DanPanel.BOTH);

        DanLabel lQuellePane = new DanLabel();

        lPanel.addToPanel(lQuellePane, 0, 1, 1, 1, DanPanel.HORIZONTAL);

        // True when no stands exist yet or the newest stand (not necessarily the shown one) has
        // version 3. It selects the ".v3" variants of both the field text and the source note.
        boolean lIsVersion3oderNeu = (iCurrentStaendeList == null) || iCurrentStaendeList.isEmpty() ||
                UtilTypeHandler.getInstance().getPflegeStorages().getAnamneseStandVersionStorage().getVersion_3().equals(iCurrentStaendeList.get(iCurrentStaendeList.size() - 1).getVersion());

        if (pThemenfeld == null) {
            iThemenfeldInfoDialog.setTitle(getResourceText("sis.risiko"));
            lEditorPane.setText(iResourceInfo.getString("sis.info.themenfeld.risiko"));
        } else {
            iThemenfeldInfoDialog.setTitle(pThemenfeld.toDisplayString(getPflegeartTyp()));
            String lResource = "sis.info.themenfeld." + pThemenfeld.getThemenfeld().toString();
            // Only this field has care-type and version specific texts. The ambulant variant still
            // gets the ".v3" suffix below when lIsVersion3oderNeu holds.
            if (Long.valueOf(16L).equals(pThemenfeld.getDatabaseTag())) {
                if (DanAmbulant.isActive()) {
                    lResource += ".ambulant";
                } else {
                    if (lIsVersion3oderNeu) {
                        String lSuffixForType = AnamneseFeldTyp.getSuffixForType(getPflegeartTyp());
                        if (lSuffixForType != null) {
                            lResource += lSuffixForType;
                        } else {
                            lResource += ".stationaer";
                        }
                    } else {
                        lResource += ".stationaer";
                    }
                }
                if (lIsVersion3oderNeu) {
                    lResource += ".v3";
                }

            }
            lEditorPane.setText(iResourceInfo.getString(lResource));
        }
        lEditorPane.setVerticalAlignment(JLabel.TOP);
        lQuellePane.setFont(DanProgram.getActivatedProgram().getFontHandler().getMask(Font.PLAIN,
                DanProgram.getActivatedProgram().getFontHandler().getSizeMaskSmall() - 1));
        String lKey = "sis.info.quelle";
        if (lIsVersion3oderNeu) {
            lKey += ".v3";
        }
        lQuellePane.setText(iResourceInfo.getString(lKey));
    }

    /**
     * Disposing the help window fires windowClosed, which resets iThemenfeldInfoDialog. The NBA
     * window is closed as well.
     */
    public void panelDeactivated() {
        if (iThemenfeldInfoDialog != null) {
            iThemenfeldInfoDialog.dispose();
        }
        closeNBADialog();
    }

    /**
     * Field 2 opens the BewohnerFreiheitsentMassnahme input dialog for the current resident, and
     * field 5 opens the group work mask. Other fields do nothing, matching isZusatzButtonVisible.
     */
    @Override
    public void doZusatzButton(AnamneseFeldTyp pThemenfeld) {
        try {
            switch (pThemenfeld) {
                case SIS_THEMENFELD_2:
                    BasicInputDialog.start(iController, DanProgram.getActivatedProgram().getResourceHandler()
                            .getResource("dan.resources.bewohner"),
                            BewohnerFreiheitsentMassnahme.class, iController.getCurrentBusinessObject(), null, null, null);
                    break;
                case SIS_THEMENFELD_5:
                    ApplicationProgrammLauncher.startMaske(GruppenarbeitController.class,
                            iController.getBasicWindow(),
                            null, null, true);
                    break;
                default:
            }
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * Editing requires write access and either pending changes (a new or modified stand) or the
     * newest saved stand being shown with a GREEN light. For example, a newest stand closed to RED
     * is read-only until doNeu starts a new one.
     */
    @Override
    public boolean isEditEnabled() {
        return isModifyAllowed() && (isAnySaveButtonOn() || ((iCurrentStaendeList != null)
                && !iCurrentStaendeList.isEmpty()
                && (iCurrentStand == iCurrentStaendeList.size() - 1)
                && iCurrentStaendeList.get(iCurrentStand).getAmpel().equals(AmpelForDatabase.GREEN)
        ));
    }

    /**
     * Visibility is tied to read rights on the text-support tab.
     */
    @Override
    public boolean isUebernahmeVisible() {
        return Application.hasReadRights(StatPflegeRechte.TAB_SIS_TEXT_UNTERSTUETZUNG);
    }

    /**
     * Visibility is tied to the right to run important messages, which the Grundbotschaft action
     * opens.
     */
    @Override
    public boolean isGrundbotschaftVisible() {
        return Application.hasReadRights(StatPflegeRechte.EXEC_WICHTIG_NACHRICHTEN);
    }

    /**
     * Only fields with a positive field number can show ENP, and only when the ENP module is
     * licensed and the user has read rights on the SIS diagnosis tab.
     */
    @Override
    public boolean isENPVisible(AnamneseFeldTyp pThemenfeld) {
        return (pThemenfeld.getThemenfeld() > 0) && DanModuleRegister.MODULE_ENP.isAllowed() && Application.hasReadRights(StatPflegeRechte.TAB_ENP_DIAGNOSEN_SIS);
    }

    /**
     * Needs the full care planning right, a resident that isBewohner, and either pending changes
     * or at least one saved stand.
     */
    @Override
    public boolean isMassnahmenplanungEnabled() {
        return Application.hasReadRights(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_PFLEGEPLANUNG_KOMPLETT) &&
                ((isAnySaveButtonOn() || ((iCurrentStaendeList != null)
                && !iCurrentStaendeList.isEmpty())))
                && isBewohner();
    }

    /**
     * Mirrors doZusatzButton: field 2 needs resident personal-data rights, field 5 needs group
     * work rights, and all others are hidden.
     */
    @Override
    public boolean isZusatzButtonVisible(AnamneseFeldTyp pThemenfeld) {
        switch (pThemenfeld) {
            case SIS_THEMENFELD_2:
                return Application.hasReadRights(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN);
            case SIS_THEMENFELD_5:
                return Application.hasReadRights(GruppenarbeitController.getRechte());
            default:
                return false;
        }
    }

    /**
     * Null when the stand is not editable. Otherwise the tooltip is computed from the SIS as
     * currently filled in by the listeners.
     */
    @Override
    public String getSISWarnungsTooltip() {
        if (!isEditEnabled()) {
            return null;
        }
        try {
            SIS lSisFromGUI = getSISFromGUI();
            return lSisFromGUI.getSISWarnungsTooltip();

        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
        return null;
    }

    /**
     * Closing flow: pending changes must first be handled through the save dialog, and editing
     * must be allowed. If the current input has warnings they are shown and nothing is closed.
     * Otherwise the user confirms, and a yes closes the shown stand. The business object is
     * refreshed in both of those outcomes.
     */
    @Override
    public void doAmpel() {
        try {
            if (isAnySaveButtonOn() && !iController.showNotSavedWarningDialogWithSaveYesNoCancel()) {
                return;
            }
            if (!isAmpelButtonActivated()) {
                return;
            }

            String lWarnungsText = getSISWarnungsTooltip();

            if (lWarnungsText != null) {

                iController.refreshBusinessObject();

                // The pattern matches both "<html>" and "</html>", so the warning text can be
                // inserted into the message body without nested HTML wrappers.
                lWarnungsText = lWarnungsText.replaceAll("<.?html>", "");

                ErrorInfoHandling.showDanMessageBox(new DefaultDanDialogOptions(Application.getBasicOwner(),
                        iResources.getString("sis.messagebox.unvollstaendig.body").replace("<WARNUNGSTEXT>",
                                lWarnungsText),
                        iResources.getString("sis.messagebox.unvollstaendig.title"), 3,
                        GUIFactory.getIconNoException("warnung_64.png"),
                        new Object[]{ApplicationFrame.OK_OPTION}, ApplicationFrame.OK_OPTION, null));
                return;
            }

            String lBody = iResources.getString("sis.messagebox.stand.abschliessen.body");
            String lTitle = iResources.getString("sis.messagebox.stand.abschliessen.title");

            String lAntwort = AbstractController.showYesNoMessageBox(lTitle, lBody, iController.getBasicWindow());

            if (lAntwort.equals(AbstractController.YES_OPTION)) {
                iCurrentStaendeList.get(iCurrentStand).getSIS().schliesseStandAb(null);
            }
            iController.refreshBusinessObject();

        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
    }

    /**
     * The light button is available in every mode except -3 (no stand); whether it can act is
     * decided by isAmpelButtonActivated.
     */
    @Override
    public boolean isAmpelButtonEnabled() {
        return iCurrentStand != -3;
    }

    @Override
    public boolean isAmpelButtonActivated() {
        return isEditEnabled();
    }

    /**
     * Supplies the business objects to store for the current input. A SIS without an id, and with
     * the copy flag set, also gets copies of the ENP diagnosis relations of the newest saved
     * stand. Checked exceptions are rethrown wrapped as runtime exceptions.
     */
    public ArrayList<? extends BusinessObject> getSaveDetailDataList() {
        try {
            SIS lSis = getSISFromGUI();
            ArrayList<BusinessObject> lSaveBOList = lSis.getSaveBOList(Application.getInstance().getDanConnection());

            if (lSis.getId() == null && iMitDiagnoseUebernahme) {
                lSaveBOList.addAll(EnpBewohnerDiagnose.getCopyBeziehungen(Application.getInstance().getDanConnection(),
                        iCurrentStaendeList.get(iCurrentStaendeList.size() - 1).getSIS(), lSis));
            }
            return lSaveBOList;
        } catch (Exception lEx) {
            throw new DanWrappedRunTimeException(lEx);
        }
    }

    /**
     * For a saved stand the existing SIS object is reused and overwritten by the listeners. In the
     * new modes a fresh GREEN SIS stand is created for the resident. Example: if the newest saved
     * stand is 2.3, mode -1 produces 2.4 and keeps the newest stand's version, while mode -2
     * produces 3.1 with the current version. With no saved stands both produce 1.1.
     */
    protected SIS getSISFromGUI() throws Exception {
        SIS lSis;
        if (iCurrentStand >= 0) {
            lSis = iCurrentStaendeList.get(iCurrentStand).getSIS();
        } else {
            Anamnese_Stand lAnamnese_Stand = new Anamnese_Stand();
            lAnamnese_Stand.setValue("ANST_AMPEL", AmpelForDatabase.GREEN);
            lAnamnese_Stand.setValue("ANST_ANAMNESE_TYP", AnamneseTyp.SIS);
            lAnamnese_Stand.setValue("ANST_PERSCLIENT_ID",
                    iController.getCurrentBusinessObject());
            lAnamnese_Stand.setValue("ANST_VERSION",
                    UtilTypeHandler.getInstance().getPflegeStorages().getAnamneseStandVersionStorage().getCurrentVersion());

            Long lHauptStand;
            Long lZaehlerStand;

            if (iCurrentStand == -1) {
                lHauptStand = 1L;
                lZaehlerStand = 0L;
                if (!iCurrentStaendeList.isEmpty()) {
                    lHauptStand = iCurrentStaendeList.get(iCurrentStaendeList.size() - 1).getStand();
                    lZaehlerStand = iCurrentStaendeList.get(iCurrentStaendeList.size() - 1).getStandZaehler();
                    lAnamnese_Stand.setValue("ANST_VERSION",
                            iCurrentStaendeList.get(iCurrentStaendeList.size() - 1).getVersion());
                }
                lZaehlerStand++;
            } else {
                lZaehlerStand = 1L;
                lHauptStand = 0L;
                if (!iCurrentStaendeList.isEmpty()) {
                    lHauptStand = iCurrentStaendeList.get(iCurrentStaendeList.size() - 1).getStand();
                }
                lHauptStand++;
            }
            lAnamnese_Stand.setValue("ANST_STAND", lHauptStand);
            lAnamnese_Stand.setValue("ANST_STAND_ZAEHLER", lZaehlerStand);

            lSis = new SIS(lAnamnese_Stand, Application.getDanConnectionWhenInstance());
        }
        // The care type is always applied, so the stored SIS matches the mask it was filled from.
        lSis.setPflegeartTyp(iCurrentPflegeartTyp);
        // Clears the version 1 risk fields, first for each attached other risk and then without a
        // risk, so values from the old layout are not saved alongside the listener data.
        ArrayList<Sonstiges_Risiko> lSonstigeRisiken = lSis.getSonstigeRisiken();
        if ((lSonstigeRisiken != null) && !lSonstigeRisiken.isEmpty()) {
            for (Sonstiges_Risiko lSonstigesRisiko : lSonstigeRisiken) {
                for (AnamneseFeldTyp lTyp : AnamneseFeldTyp.getSISV1SonstigeRisiken()) {
                    lSis.setAnamneseFeldWert(lTyp, null, lSonstigesRisiko);
                }
            }
        }
        // Risikofelder der Version 1 leeren
        for (AnamneseFeldTyp lTyp : AnamneseFeldTyp.getSISV1SonstigeRisiken()) {
            lSis.setAnamneseFeldWert(lTyp, null, null);
        }
        // Listeners fill the SIS last, so their values win over anything set above.
        for (SISPanelDataListener lDataListener : iPanelDataListerner) {
            lDataListener.fillSISFromGUI(lSis);
        }

        return lSis;
    }

    /**
     * A saved stand reports its own light. A new stand reports GREEN while editable and RED
     * otherwise, matching isAmpelButtonActivated.
     */
    @Override
    public Long getAmpelStatus() {
        if (iCurrentStand >= 0) {
            return iCurrentStaendeList.get(iCurrentStand).getAmpel().getDatabaseTag();
        }
        if (isAmpelButtonActivated()) {
            return AmpelForDatabase.GREEN.getDatabaseTag();
        }
        return AmpelForDatabase.RED.getDatabaseTag();
    }

    /**
     * True only in mode -2, the new main stand that may be preloaded from the previous one.
     */
    @Override
    public boolean isVorbelegung() {
        return iCurrentStand == -2;
    }

    /**
     * The mandant's SIS extension bit for the assessment is checked first; then the read right of
     * the matching dialog decides. Types without a case here, such as BERATUNG, end with false.
     * Errors are shown and treated as not visible.
     */
    @Override
    public boolean isAssessmentVisible(SIS_SonstigesRisikoAssessmentBitValue pAssessment) {
        try {
            if (!isSysParaSichtbar(pAssessment.getErweiterungsBit())) {
                return false;
            }

            switch (pAssessment) {
                case DEKUBITUS:
                    return Application.hasReadRights(PflegeDokuDekubitusDialogController.getRechte());
                case WUNDDOKUMENTATION:
                    return Application.hasReadRights(Wunddoku2Controller.getRechte());
                case STURZ:
                    return Application.hasReadRights(PflegeDokuSturzDialogController.getRechte());
                case KONTINENZ:
                    return Application.hasReadRights(BewohnerKontinenzController.getRechte());
                case SCHMERZ:
                    return Application.hasReadRights(PflegeDokuSchmerzDialogController.getRechte());
                case ERNAEHRUNG:
                    return Application.hasReadRights(PflegeDokuErnaehrungDialogController.getRechte());
                case ERNAEHRUNG_AUSSCHEIDUNG:
                    return Application.hasReadRights(PflegeDokuErnaehrungAusscheidungDialogController.getRechte());
                case KOSTFORM:
                    return Application.hasReadRights(BewohnerKostformenController.getRechte());
                case KONTRAKTUR:
                    return Application.hasReadRights(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_KONTRAKTUR);
                case MUNDGESUNDHEIT:
                    return Application.hasReadRights(PflegeDokuMundgesunheitDialogController.getRechte());
            }
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
        return false;
    }

    /**
     * Reads one bit of the SIS_ERWEITERUNGEN setting of the current mandant. Any failure is
     * rethrown wrapped as DanWrappedRunTimeException, so callers do not see checked exceptions.
     */
    private boolean isSysParaSichtbar(EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN_BIT pBit) {
        try {
            DanConnection lDanConnection = Application.getInstance().getDanConnection();
            return lDanConnection.getCurrentMandant().isEntbuerokratisierungsEinstellungBitValue(lDanConnection,
                    EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN, pBit);
        } catch (Exception e) {
            throw new DanWrappedRunTimeException(e);
        }
    }


    /**
     * Assessment buttons need any mode except -3 and a resident that isBewohner. STURZ is disabled
     * when the hosting dialog is a PflegeDokController whose fall-risk tab is active.
     */
    @Override
    public boolean isAssessmentButtonEnabled(SIS_SonstigesRisikoAssessmentBitValue pAssessment) {
        if ((iCurrentStand > -3) && isBewohner()) {
            if ((pAssessment == SIS_SonstigesRisikoAssessmentBitValue.STURZ) && (iController.getDialogFromController()
                    instanceof PflegeDokController) && ((PflegeDokController)iController.getDialogFromController())
                    .isTabSturzRisiko()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Delegates to the ambulant billing-only check.
     */
    @Override
    public boolean isAmbulantOnlyAbrechnung() {
        return DanAmbulant.isAmbulantAbrechnungOhnePflege();
    }

    /**
     * Adding needed services follows edit rights; deleting additionally requires no pending
     * changes.
     */
    @Override
    public boolean isNotwendigeLeistungenNewEnabled() {
        return isEditEnabled();
    }

    @Override
    public boolean isNotwendigeLeistungenDeleteEnabled() {
        return isEditEnabled() && !isAnySaveButtonOn();
    }

    /**
     * Shown only in the ambulant program with a valid billing licence, the
     * NOTWENDIGE_LEISTUNGSKOMPLEXE setting bit set, and for fields other than the entry question.
     */
    @Override
    public boolean isNotwendigeLeistungButtonVisible(AnamneseFeldTyp pThemenfeld) {
        return DanAmbulant.isActive() && DanAmbulant.isLicenceAmbulantAbrechnungValid() && isSysParaSichtbar(
                EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN_BIT.NOTWENDIGE_LEISTUNGSKOMPLEXE)
                && !AnamneseFeldTyp.SIS_EINGANGSFRAGE.equals(pThemenfeld);
    }

    /**
     * Gets the needed-services panel from the module bridge and registers it with the controller's
     * handler for its field. Field 1, and any field without a case, uses handler 1; fields 2 to 6
     * map to their own handler. Null is returned outside ambulant billing or for the entry
     * question.
     */
    @Override
    public WBNewFrameworkBasicPanelBridge getNotwendigeLeistungPanel(AnamneseFeldTyp pThemenfeld) {
        if (DanAmbulant.isActive() && DanAmbulant.isLicenceAmbulantAbrechnungValid() && !pThemenfeld.equals(
                AnamneseFeldTyp.SIS_EINGANGSFRAGE)) {
            final DanModuleRegister.WBModuleVSoft lFind =
                    (DanModuleRegister.WBModuleVSoft)(Object)DanModule.getHandler().find("MODULE_VSOFT");
            WBNewFrameworkBasicPanelBridge lPanel =
                    lFind.getAmAbrSISBridge().getNotwendigeLeistungenPanel(iController, iResources, pThemenfeld, this);
            WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit lHandler = SISController.NEW_FRAMEWORK_NOTWENDIGE_LEIS_1;
            switch (pThemenfeld) {
                case SIS_THEMENFELD_2:
                    lHandler = SISController.NEW_FRAMEWORK_NOTWENDIGE_LEIS_2;
                    break;
                case SIS_THEMENFELD_3:
                    lHandler = SISController.NEW_FRAMEWORK_NOTWENDIGE_LEIS_3;
                    break;
                case SIS_THEMENFELD_4:
                    lHandler = SISController.NEW_FRAMEWORK_NOTWENDIGE_LEIS_4;
                    break;
                case SIS_THEMENFELD_5:
                    lHandler = SISController.NEW_FRAMEWORK_NOTWENDIGE_LEIS_5;
                    break;
                case SIS_THEMENFELD_6:
                    lHandler = SISController.NEW_FRAMEWORK_NOTWENDIGE_LEIS_6;
                    break;
            }
            WBNewFrameworkPanelHandler lNewFrameworkPanelHandler = iController.getNewFrameworkPanelHandler(lHandler);
            lNewFrameworkPanelHandler.setPanel(lPanel);
            return lPanel;
        }
        return null;
    }

    /**
     * Validation is done entirely by the module bridge; its exceptions reach the caller.
     */
    @Override
    public void validateNotwendigeLeistungenPanel(WBNewFrameworkBasicPanelBridge pBridge) throws Exception {
        final DanModuleRegister.WBModuleVSoft lFind =
                (DanModuleRegister.WBModuleVSoft)(Object)DanModule.getHandler().find("MODULE_VSOFT");
        lFind.getAmAbrSISBridge().validateNotwendigeLeistungenPanel(pBridge);
    }

    /**
     * Active for new stands or when the newest saved stand is shown, and only when the
     * UMSETZUNGSPRUEFUNG setting bit is set.
     */
    @Override
    public boolean isUmsetzungspruefungActive() {
        return ((iCurrentStand < 0) || (iCurrentStaendeList.size() - 1 == iCurrentStand)) && isSysParaSichtbar(
                EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN_BIT.UMSETZUNGSPRUEFUNG);
    }

    /**
     * Null when there is no current resident, otherwise the cached list for the field type, which
     * may itself be null.
     */
    private ArrayList<Massnahme_Feld> getAktuelleMassnahmeFelder(AnamneseFeldTyp pFeldTyp) throws Exception {
        HashMap<AnamneseFeldTyp, ArrayList<Massnahme_Feld>> lMassnahmenCache = getMassnahmenCache();
        if (lMassnahmenCache == null) {
            return null;
        }
        return lMassnahmenCache.get(pFeldTyp);
    }

    /**
     * A given risk answer other than RISIKO_JA never reports missing planning. With no answer or
     * RISIKO_JA, the method returns true when none of the current measure fields for this type and
     * risk has a value. Errors are shown and reported as false.
     */
    @Override
    public boolean isMassnahmenplanungNotThere(AnamneseFeldTyp pFeldTyp, Sonstiges_Risiko pRisiko,
            SIS_RisikoBitValue pRisikoBitValue) {
        try {
            if (pRisikoBitValue != null && !SIS_RisikoBitValue.RISIKO_JA.equals(pRisikoBitValue)) {
                return false;
            }
            return !Massnahme_Feld.isAnyValueOfFieldsSet(getAktuelleMassnahmeFelder(pFeldTyp), pRisiko);
        } catch (Exception lEx) {
            iController.findAndShowErrorMessage(lEx);
        }
        return false;
    }

    /**
     * Queries the current measure fields once per resident, or after resetMassnahmenCache. Without
     * a resident it returns null and caches nothing.
     */
    public HashMap<AnamneseFeldTyp, ArrayList<Massnahme_Feld>> getMassnahmenCache() throws Exception {
        if (iAktuelleMassnahmeMap == null) {
            if (iController.getCurrentBusinessObject() == null) {
                return null;
            }
            iAktuelleMassnahmeMap = Massnahme_Feld.queryAktuelleMassnahmeFelder(Application.getInstance().getDanConnection(), (Bewohner)iController.getCurrentBusinessObject());
        }
        return iAktuelleMassnahmeMap;
    }

    /**
     * The medical data button needs a current business object and a remembered resident that
     * isBewohner.
     */
    @Override
    public boolean isMedizinischeDatenButtonEnabled() {
        return (iController.getCurrentBusinessObject() != null) && isBewohner();
    }

    /**
     * Computes the newest qualifying assessment date once per assessment type and caches it,
     * possibly as null. No date means no icon. The date is then compared with the capture day of
     * the first listed stand that has the same main number as the current input: the same day or
     * later gives the normal checkbox, earlier gives the orange-yellow one. In mode -2 the new
     * main number matches no saved stand, so only assessments from today qualify.
     */
    @Override
    public Icon getAssessmentIconForButton(SIS_SonstigesRisikoAssessmentBitValue pAssessment,
            final ArrayList<AnamneseFeldTyp> pRisikoFelder,
            final Sonstiges_Risiko pRisiko) {
        try {
            if (!getAssessmentButtonCache().containsKey(pAssessment)) {
                SISAssessmentDateContainer lNewestAssessment = null;
                Bewohner lBewohner = (Bewohner)iController.getCurrentBusinessObject();
                if (lBewohner != null) {
                    // Lower bound for all lookups: the capture date of the first entry in the
                    // stand list, or now when no stands exist. Dates before the start of that day
                    // are ignored.
                    DanDate lQueryDate = iCurrentStaendeList != null && !iCurrentStaendeList.isEmpty()
                            ? iCurrentStaendeList.get(0).getErfasstAm() : Uhr.getTime();
                    final DanModuleRegister.WBModuleVSoft lFind =
                            (DanModuleRegister.WBModuleVSoft)(Object)DanModule.getHandler().find("MODULE_VSOFT");
                    switch (pAssessment) {
                        case DEKUBITUS:
                            // The plausibility timestamp is appended to the list returned by the
                            // bridge, and getDateContainer then takes the latest of them.
                            DekubitusRisiko lDekubitusRisiko = DekubitusRisiko.getLastStandPlausibilitaet(lBewohner);
                            ArrayList<DanDate> lDekubitusDateList = lFind.getDekubitusBridge().getLastStandDates(lBewohner);
                            if (lDekubitusRisiko != null) {
                                lDekubitusDateList.add(lDekubitusRisiko.getTimestamp());
                            }
                            lNewestAssessment = getDateContainer(lDekubitusDateList, lQueryDate);
                            break;
                        case WUNDDOKUMENTATION:
                            // Single-record assessments such as this one check the lower bound
                            // inline instead of using getDateContainer.
                            WundVerhaeltnis lLastWundVerhaehltnis = WundVerhaeltnis.getLastWundVerhaehltnis(lBewohner);
                            if ((lLastWundVerhaehltnis != null) &&
                                    lLastWundVerhaehltnis.getTimestamp().isGreaterThanOrEqualTo(
                                            lQueryDate.getStartOfDay())) {
                                lNewestAssessment =
                                        new SingelDateContainer(lLastWundVerhaehltnis.getTimestamp());
                            }
                            break;
                        case STURZ:
                            SturzScreening lSturzScreening =
                                    SturzScreening.getLetzteStand(lBewohner, Application.getDanConnectionWhenInstance());
                            SturzprotokollRisiko lSturzAssessment =
                                    SturzprotokollRisiko.getLastSturzprotokollRisikoPlausibilitaet(lBewohner,
                                            Application.getDanConnectionWhenInstance());
                            ArrayList<DanDate> lSturzDatumList = new ArrayList<DanDate>();
                            if (lSturzScreening != null) {
                                lSturzDatumList.add(lSturzScreening.getTimestamp());
                            }
                            if (lSturzAssessment != null) {
                                lSturzDatumList.add(lSturzAssessment.getTimestamp());
                            }
                            lNewestAssessment =
                                    getDateContainer(lSturzDatumList, lQueryDate);
                            break;
                        case KONTINENZ:
                            Kontinenz lKontinenz = Kontinenz.getLetzteTransparanz(lBewohner);
                            if ((lKontinenz != null) &&
                                    lKontinenz.getErfasstAm().isGreaterThanOrEqualTo(lQueryDate.getStartOfDay())) {
                                lNewestAssessment =
                                        new SingelDateContainer(lKontinenz.getErfasstAm());
                            }
                            break;
                        case SCHMERZ:
                            Schmerzeinschaetzung lSchmerzeinschaetzung =
                                    Schmerzeinschaetzung.getLastSchmerzeinschaetzungTransparanz(lBewohner);
                            ArrayList<DanDate> lSchmerzDatumList = new ArrayList<DanDate>();
                            if (lSchmerzeinschaetzung != null) {
                                lSchmerzDatumList.add(lSchmerzeinschaetzung.getTimestamp());
                            }
                            lNewestAssessment =
                                    getDateContainer(lSchmerzDatumList, lQueryDate);
                            break;
                        case ERNAEHRUNG:
                            BewohnerMangelernaehrungScreening lScreening =
                                    BewohnerMangelernaehrungScreening.getLetzteTransparanz(lBewohner,
                                            Application.getDanConnectionWhenInstance());
                            BewohnerMangelernaehrungAssessment lAssessment =
                                    BewohnerMangelernaehrungAssessment.getLetztePlausibilitaet(lBewohner,
                                            Application.getDanConnectionWhenInstance());
                            ArrayList<DanDate> lMangelernaehrungDatumList = new ArrayList<DanDate>();
                            if (lScreening != null) {
                                lMangelernaehrungDatumList.add(lScreening.getErfasstAm());
                            }
                            if (lAssessment != null) {
                                lMangelernaehrungDatumList.add(lAssessment.getErfasstAm());
                            }
                            lNewestAssessment = getDateContainer(lMangelernaehrungDatumList, lQueryDate);
                            break;
                        case ERNAEHRUNG_AUSSCHEIDUNG:
                            GeplanteTrinkmenge lGeplanteTrinkmenge =
                                    GeplanteTrinkmenge.getGeplanteTrinkmengeLastSIS(lBewohner);
                            Massnahme lErnaehrungMiktion = Massnahme.getErnaehrungMiktionLast(lBewohner);
                            ArrayList<DanDate> lErnaehrungDatumList = new ArrayList<DanDate>();
                            if (lGeplanteTrinkmenge != null) {
                                // The planned fluid amount counts by its ErfasstUm time when
                                // present and falls back to its timestamp otherwise.
                                lErnaehrungDatumList.add(lGeplanteTrinkmenge.getErfasstUm() == null
                                        ? lGeplanteTrinkmenge.getTimestamp() : lGeplanteTrinkmenge.getErfasstUm());
                            }
                            if (lErnaehrungMiktion != null) {
                                lErnaehrungDatumList.add(lErnaehrungMiktion.getTimestamp());
                            }
                            lNewestAssessment = getDateContainer(lErnaehrungDatumList, lQueryDate);
                            break;
                        case KOSTFORM:
                            BewohnerKostform lKostformStand = BewohnerKostform.queryAktuellenStand(lBewohner);
                            if ((lKostformStand != null) &&
                                    lKostformStand.getErfasstAm().isGreaterThanOrEqualTo(
                                            lQueryDate.getStartOfDay())) {
                                lNewestAssessment = new SingelDateContainer(lKostformStand.getErfasstAm());
                            }
                            break;
                        case KONTRAKTUR:
                            KontrakturAnamnese lKontrakturStand = KontrakturAnamnese.getLetzteStandTransparanz(lBewohner,
                                    Application.getDanConnectionWhenInstance());
                            if ((lKontrakturStand != null) && lKontrakturStand.getTimestamp().isGreaterThanOrEqualTo(
                                    lQueryDate.getStartOfDay())) {
                                lNewestAssessment = new SingelDateContainer(lKontrakturStand.getTimestamp());
                            }
                            break;
                        case BERATUNG:
                            // Consultation dates depend on the risk field being asked about, so a
                            // BeratungDateContainer is stored instead of a single date.
                            lNewestAssessment =
                                    new BeratungDateContainer(Beratungsgespraech.queryBeratungsgespraechForSIS(lBewohner,
                                            lQueryDate));
                            break;
                        case MUNDGESUNDHEIT:
                            MundgesundheitScreening lMundScreening =
                                    MundgesundheitScreening.getLetzteTransparanz(lBewohner,
                                            Application.getDanConnectionWhenInstance());
                            MundgesundheitAssessment lMundAssessment =
                                    MundgesundheitAssessment.getLetztePlausibilitaet(lBewohner,
                                            Application.getDanConnectionWhenInstance());
                            ArrayList<DanDate> lMundDatumList = new ArrayList<DanDate>();
                            if (lMundScreening != null) {
                                lMundDatumList.add(lMundScreening.getErfasstAm());
                            }
                            if (lMundAssessment != null) {
                                lMundDatumList.add(lMundAssessment.getErfasstAm());
                            }
                            lNewestAssessment = getDateContainer(lMundDatumList, lQueryDate);
                            break;

                    }
                }
                // Null is cached as well, so a type with nothing recent is not queried again until
                // the cache is reset.
                getAssessmentButtonCache().put(pAssessment, lNewestAssessment);
            }

            if (getAssessmentButtonCache().get(pAssessment) == null
                    || getAssessmentButtonCache().get(pAssessment).getLastDatum(pRisikoFelder, pRisiko) == null) {
                return null;
            }

            // Defaults to now, so an input whose main stand number matches no saved stand is
            // compared against today.
            DanDate lStandAb = Uhr.getTime();
            if ((iCurrentStaendeList != null) && !iCurrentStaendeList.isEmpty()) {
                // Calls getSISFromGUI, which lets every listener fill the SIS, only to read the
                // main stand number of the current input.
                Long lStandNr = getSISFromGUI().getAnamneseStand().getStand();
                for (Anamnese_Stand lAnamneseStand : iCurrentStaendeList) {
                    if (lStandNr.equals(lAnamneseStand.getStand())) {
                        lStandAb = lAnamneseStand.getErfasstAm();
                        break;
                    }
                }
            }

            return new SimpleCheckboxIcon(getAssessmentButtonCache().get(pAssessment).getLastDatum(pRisikoFelder,
                    pRisiko).isGreaterThanOrEqualToOhneZeit(lStandAb) ? SIS_Konstanten.sCheckbox :
                    SIS_Konstanten.sCheckboxOrangeGelb);
        } catch (Exception lEx) {
            findAndShowErrorMessage(lEx);
        }
        return null;
    }

    /**
     * Sorts the given list in place by DanDate order and takes the last, that is the latest, date.
     * It returns a container only if that date falls on or after the start of the query day. An
     * empty list, or a latest date before that day, gives null.
     */
    private SISAssessmentDateContainer getDateContainer(ArrayList<DanDate> lArrayList, DanDate pQueryDate) {
        if (!lArrayList.isEmpty()) {
            Collections.sort(lArrayList);
            DanDate lDatum = lArrayList.get(lArrayList.size() - 1);
            if (lDatum.isGreaterThanOrEqualTo(pQueryDate.getStartOfDay())) {
                return new SingelDateContainer(lDatum);
            }
        }
        return null;
    }

    /**
     * Created on demand because setAnamneseStand and openAssessment reset the field to null.
     */
    private HashMap<SIS_SonstigesRisikoAssessmentBitValue, SISAssessmentDateContainer> getAssessmentButtonCache() {
        if (iAssessmentButtonCache == null) {
            iAssessmentButtonCache = new HashMap<SIS_SonstigesRisikoAssessmentBitValue, SISAssessmentDateContainer>();
        }
        return iAssessmentButtonCache;
    }

    /**
     * Refreshes the SIS panels whenever an opened dialog reports a new value. Automatic capture is
     * always reported as on, and the setter ignores its argument.
     */
    private class SISNeuerWertErfasser implements NeueWertErfasser {

        @Override
        public void neueWertErfast(Object pNeueWert) {
            fireUpdatePanel();
        }

        @Override
        public void setAutomatischNeueWertErfassen(boolean pFlag) {
        }

        @Override
        public boolean getAutomatischNeueWertErfassen() {
            return true;
        }
    }

    /**
     * ENP can be opened only where it is visible, when nothing is waiting to be saved and at least
     * one stand exists.
     */
    @Override
    public boolean isENPEnabled(AnamneseFeldTyp pThemenfeld) {
        return isENPVisible(pThemenfeld) && !isSpeichernButtonEnabled() && iCurrentStaendeList != null &&
                !iCurrentStaendeList.isEmpty();
    }

    /**
     * Returns the SIS of the shown stand, which is not necessarily the newest one. It returns null
     * in the new and no-stand modes.
     */
    public Anamnese getLetzteAnamnese() throws Exception {
        if (iCurrentStand < 0) {
            //es gibt noch keine Letzte Anamnese (=Stand)
            return null;
        }
        return iCurrentStaendeList.get(iCurrentStand).getSIS();
    }

    /**
     * Only the entry question field carries the Grundbotschaft button.
     */
    public boolean isThemenfeldPanelButtonGrundbotschaft(AnamneseFeldTyp pThemenfeld) {
        return pThemenfeld == AnamneseFeldTyp.SIS_EINGANGSFRAGE;
    }

    /**
     * With pending changes the user must confirm and the save must succeed before the
     * important-messages dialog opens; otherwise nothing happens. The dialog runs modeless for the
     * current business object, without additional messages and with a refresh callback that does
     * nothing.
     */
    public ActionListener getThemenfeldPanelButtonGrundbotschaftAction() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent pE) {
                try {

                    if (iController.getSaveButtonStatus()) {
                        String lAnswer = iController.showNotSavedWarningDialogYesCancel();
                        if (!AbstractController.YES_OPTION.equals(lAnswer)) {
                            return;
                        }

                        iController.save(false);
                        if (!iController.getSaveStatus()) {
                            return;
                        }
                    }

                    DanModule.getHandler().find("MODULE_NURSING").start("StartNursingWichtig",
                            new WBConnectorAmbulantDialogWichtigDefault() {
                                public void refresh() {
                                }

                                public BusinessObject getBO() {
                                    return iController.getCurrentBusinessObject();
                                }

                                public boolean isShowZusaetzlicheNachrichten() {
                                    return false;
                                }

                                public boolean isDialogModeless() {
                                    return true;
                                }
                            });
                } catch (Exception pEx) {
                    findAndShowErrorMessage(pEx);
                }
            }
        };
    }

    /**
     * Holds one date and returns it for any risk field or risk.
     */
    private class SingelDateContainer implements SISAssessmentDateContainer {

        private final DanDate iDatum;

        public SingelDateContainer(DanDate pDatum) {
            iDatum = pDatum;
        }

        @Override
        public DanDate getLastDatum(ArrayList<AnamneseFeldTyp> pRisikoFelder, Sonstiges_Risiko pRisiko) {
            return iDatum;
        }
    }

    /**
     * Keeps one date per consultation flag column. For each column, the first consultation in list
     * order with that flag set supplies its Ereignisdatum, so the result depends on the order of
     * the queried list.
     */
    private class BeratungDateContainer implements SISAssessmentDateContainer {

        private final HashMap<String, DanDate> iDatumMap = new HashMap<String, DanDate>();

        public BeratungDateContainer(ArrayList<Beratungsgespraech> pList) {
            ArrayList<String> lArrayList = new ArrayList<String>();
            lArrayList.add("BERA_DEKUBITUSPROPHYLAXE_KZ");
            lArrayList.add("BERA_STURZPROPHYLAXE_KZ");
            lArrayList.add("BERA_KONTINENZFOERDERUNG_KZ");
            lArrayList.add("BERA_SCHMERZMANAGEMENT_KZ");
            lArrayList.add("BERA_ERNAEHRUNGSMANAGEMENT_KZ");
            lArrayList.add("BERA_SONSTIGES_KZ");
            lArrayList.add("BERA_KONTRAKTUR_KZ");

            Beratungsgespraech lBeratungSonstiges = null;
            for (String lColumn : lArrayList) {
                for (Beratungsgespraech lBeratung : pList) {
                    Boolean lValue = (Boolean)lBeratung.getValue(lColumn);
                    if ((lValue != null) && lValue) {
                        iDatumMap.put(lColumn, lBeratung.getBericht().getEreignisdatum());
                        if ("BERA_SONSTIGES_KZ".equals(lColumn)) {
                            lBeratungSonstiges = lBeratung;
                        }
                        break;
                    }
                }
            }

            // If no contracture consultation was found but a "Sonstiges" consultation exists that
            // is not version 3 or 4, contracture uses the Sonstiges date.
            if (!iDatumMap.containsKey("BERA_KONTRAKTUR_KZ") && (lBeratungSonstiges != null) &&
                    !lBeratungSonstiges.isVersion3Or4()) {
                // Bei älteren Versionen war die Kontraktur im "Sonstiges Beratungsgespräch" enthalten
                iDatumMap.put("BERA_KONTRAKTUR_KZ", iDatumMap.get("BERA_SONSTIGES_KZ"));
            }
        }

        /**
         * Looks up the date for the consultation field derived from the first risk field and the
         * risk. It returns null when no consultation set that flag.
         */
        @Override
        public DanDate getLastDatum(ArrayList<AnamneseFeldTyp> pRisikoFelder, Sonstiges_Risiko pRisiko) {
            return iDatumMap.get(pRisikoFelder.get(0).getBeratungsFeld(pRisiko));
        }
    }

    /**
     * Only one NBA window is kept: the previous one is closed first. The init method passes the
     * resident and the NBA areas mapped from the field, and stores the controller so
     * closeNBADialog can close it later.
     */
    @Override
    public void openNBA(final AnamneseFeldTyp pThemenfeld) {
        closeNBADialog();
        ArrayList<DanMethod> lMethodList = new ArrayList<DanMethod>();
        lMethodList.add(new DanMethod(DanMethod.STATUS_INIT_PRE, new Object[]{iController.getCurrentBusinessObject(),
                AnamneseFeldTyp.getNBAForFeld(pThemenfeld)}) {
            public void invoke(Object pMethodObject) throws Exception {
                ((NBAController)pMethodObject).setBasicDisplayDialogModel(Boolean.FALSE);
                ((NBAController)pMethodObject).setSIS((Bewohner)getArgument(0),
                        (ArrayList<AnamneseFeldTyp>)getArgument(1));
                iNBAController = (NBAController)pMethodObject;
            }
        });

        ApplicationProgrammLauncher.startMaske(NBAController.class, iController.getBasicWindow(), null, lMethodList, true);
    }

    /**
     * These buttons are hidden when the corresponding mandant setting bit for risk measures
     * planning or risk appointments is not set.
     */
    @Override
    public boolean isSchaltflaecheMassnahmenplanungZuRisikenAusblenden() {
        return !isSysParaSichtbar(EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN_BIT.RISIKO_MASSNAHMENPLANUNG);
    }

    @Override
    public boolean isSchaltflaecheTerminZuRisikenAusblenden() {
        return !isSysParaSichtbar(EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN_BIT.RISIKO_TERMINE);
    }

    /**
     * Care type the mask is currently built for, as last set by doGGfMaskenRebuild.
     */
    @Override
    public PflegeartTyp getPflegeartTyp() {
        return iCurrentPflegeartTyp;
    }

    /**
     * Drops all registered panels, after which the fire methods and getSISFromGUI reach no
     * listener.
     */
    public void removeAllListener() {
        iPanelDataListerner.clear();
    }
}
