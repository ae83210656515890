/*
 * Controls the nursing-documentation tab: it builds the model, panel and tabbed frame, derives
 * access rights from the PflegedokuRegister enumeration, and opens the input dialogs, launched
 * sub-programs and printouts that the tab's panels request. Most instance methods read the current
 * resident through getCurrentBusinessObject and the selected tab through iBasicPanel, so they need
 * a resident selected and the panel built. The static overloads take controller, resident and
 * owner window as arguments, so other controllers can open the same dialogs. printDetailData picks
 * a report by the selected tab and sub-tab, and deleteBtmBestandsVerwaltungsObject cancels stock
 * entries, adding a stock-correction dialog when a later correction exists.
 */
package dan.zippzapp.pflegedok;

import dan.application.Application;
import dan.application.ApplicationProgrammLauncher;
import dan.application.ApplicationSimpleController;
import dan.bewegungsdaten.wbkalender.aufgabes.WBKalAufgabeTermine;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicDisplayTab;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.WBNewFrameworkPanelHandler;
import dan.controlling.basic.detaildata.BasicObjectTableModel;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.controlling.basic.dialog.BasicOldHistorieDialog;
import dan.controlling.basic.display.BasicDisplay;
import dan.controlling.basic.display.BasicDisplayDialog;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanIllegalUserOperationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.framework.WBNewFrameworkBasicDisplayTabChangeListener;
import dan.gui.DanPanel;
import dan.gui.DanTable;
import dan.gui.GUIFactory;
import dan.gui.dantable.DanTableModelColumnNames;
import dan.gui.dantable.DanTableModelSelectedRows;
import dan.project.ambulant.DanAmbulant;
import dan.rreport.DanRReportTable;
import dan.rreport.ReportTable;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.shared.StatPflegeRechteUtil;
import dan.stammdaten.businessObjects.AerztlicheVerordnung;
import dan.stammdaten.businessObjects.Bestellung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerMangelernaehrungAssessment;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.GeplanteTrinkmenge;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.stammdaten.businessObjects.MassnahmenHistorie;
import dan.stammdaten.businessObjects.TrinkplanBilanzierung;
import dan.stammdaten.businessObjects.Vitalwert;
import dan.stammdaten.businessObjects.WundAnamnese;
import dan.stammdaten.businessObjects.WundVerhaeltnis;
import dan.stammdaten.businessObjects.Wunde;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.BestellungTyp;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanMethod;
import dan.util.DanTime;
import dan.util.DanUtil;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.Uhr;
import dan.util.ZeitPeriode;
import dan.util.weichen.WeichenBezeichnung;
import dan.zippzapp.manuelleDok.fluessigkeitsmanagement.MDFluessigkeitsmanagementReportHandler;
import dan.zippzapp.manuelleDok.util.MDReportHandler;
import dan.zippzapp.manuelleDok.wundanamnese.MDWundanamneseReportHandler;
import dan.zippzapp.pflegedok.Plausibilitaet.AbstractPlausibilitaet;
import dan.zippzapp.pflegedok.Plausibilitaet.QueryPlausibilitaetsPruefung;
import dan.zippzapp.pflegedok.aerztlicheVerordnung.AerztlicheVerordnungController;
import dan.zippzapp.pflegedok.aerztlicheVerordnung.dialogs.AerztlVerordnungBestandskontrolleNachStornierungPanel;
import dan.zippzapp.pflegedok.dialogs.BerichtePanel;
import dan.zippzapp.pflegedok.dialogs.BerichtePanelParameter;
import dan.zippzapp.pflegedok.dialogs.BerichtePanelParameterFactory;
import dan.zippzapp.pflegedok.dialogs.DekubitusHistorieDialog;
import dan.zippzapp.pflegedok.dialogs.DurchfuehrungHistorieDialog;
import dan.zippzapp.pflegedok.dialogs.ErledigungPanel;
import dan.zippzapp.pflegedok.dialogs.TrinkmengenProtokollierungHistoryController;
import dan.zippzapp.pflegedok.dialogs.TrinkmengenProtokollierungPanel;
import dan.zippzapp.pflegedok.dialogs.TrinkplanPanel;
import dan.zippzapp.pflegedok.dialogs.VitalwertPanel;
import dan.zippzapp.pflegedok.dialogs.VitalwertPanelParameter;
import dan.zippzapp.pflegedok.dialogs.WundenDialog;
import dan.zippzapp.pflegedok.dialogs.WundverlaufHistorieDialog;
import dan.zippzapp.pflegedok.pflegeplanungUebersicht.PflegeDokuPflegeplanungPanel;
import dan.zippzapp.pflegedok.register_aerztlicheVerordnung.PflegeDokuArztlVerordnungenDurchfuehrungPanel;
import dan.zippzapp.pflegedok.wundDoku.NewAerztlicheVerordnungUebernahmeListener;
import dan.zippzapp.pflegedok.wundDoku.Wunddoku2AnamnesePanel;
import dan.zippzapp.pflegedok.wundDoku.Wunddoku2VerhaeltnisPanel;
import dan.zippzapp.pflegedok.wundDoku.Wunddoku2WundaufnahmePanelInterface;
import dan.zippzapp.pflegedok.wundDoku.Wunddoku2WundberichtPanel;
import dan.zippzapp.pflegedok.wundDoku.Wunddoku2WundversorgungPanel;
import dan.zippzapp.pflegedok.wundDoku.report.PrintWundeDialog;
import dan.zippzapp.pflegeplanung.dialog.MassnahmenHistorieGesamtDialog;
import dan.zippzapp.signale.SignaleController;

import java.awt.Window;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

/**
 * Tab: Pflegedokumentation
 */
public class PflegeDokController
    extends SignaleController
    implements PflegeDokHandlerController {
  /**
   * Keys for the new-framework panel handlers that buildFrame wires to tab changes. The
   * Visitenkarte key is the only one built with usesDefault set to false; the three others use the
   * one-argument constructor.
   */
  public final static WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit NEW_FRAMEWORK_VISITENKARTE = new WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit(
      "NEW_FRAMEWORK_VISITENKARTE", false /*usesDefault*/); //$NON-NLS-1$
  public final static WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit NEW_FRAMEWORK_KONTRAKTUR = new WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit(
      "NEW_FRAMEWORK_KONTRAKTUR"); //$NON-NLS-1$
  public final static WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit NEW_FRAMEWORK_DEKUBITUS_SCREENING = new WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit(
      "NEW_FRAMEWORK_DEKUBITUS_SCREENING"); //$NON-NLS-1$
  public final static WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit NEW_FRAMEWORK_DEKUBITUS_ASSESSMENT = new WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit(
      "NEW_FRAMEWORK_DEKUBITUS_ASSESSMENT"); //$NON-NLS-1$

  /**
   * Created once in the constructor, bound to this controller, and handed out unchanged by
   * getPflegeDokuHandler.
   */
  private PflegeDokuHandlerAbstract iPflegeDokuHandler;

  /**
   * Day and sum data for the Trinkplan, passed to the fluid-management report handler when the
   * Trinkplan sub-tab is printed.
   */
  private TrinkplanDayData iDayData;
  private TrinkplanSummeData iSummeData;

  /**
   * Looked up again on every call from the activated program's resource handler. Because it is
   * static, it can be evaluated as the argument of the super call in the constructor and used by
   * the static dialog helpers.
   */
  public static ResourceBundle getResources() {
    return ( DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.pflegedok"));
  }

  /** Visible Register */
  protected ArrayList<PflegedokuRegister> iVisibleRegisterList = DanUtil.buildArrayList(PflegedokuRegister.values());

  /**
   * Constructor
   */
  public PflegeDokController() {
    // The field initializer for iVisibleRegisterList runs only after this super call returns, so
    // anything reached from inside the super constructor would still see that field as null.
    // getRecht and getRechte are static, so they can run below without relying on instance state.
    super(getResources());
    buildHandler();
    setDefaultRegister(PflegeDokuDurchfuehrungPanel.class);
    // The basic right is the first entry of getRechte, which is the right of the first register,
    // in PflegedokuRegister declaration order, that has one. The register rights are the
    // de-duplicated list of all of them.
    setBasicRecht(getRecht());
    setBasicRegisterRecht(getRechte());
  }

  private void buildHandler() {
    // The anonymous subclass has an empty body, so all behaviour comes from
    // PflegeDokuHandlerAbstract, constructed with this controller.
    iPflegeDokuHandler = new PflegeDokuHandlerAbstract(this) {
    };
  }

  /**
   * Recht fuer PflegeDokController zurueckgeben als Verbund aller Rechte der Register
   */
  public static ArrayList<Object> getRechte() {
    // Always covers every register of the enumeration, not only the user's visible ones, because
    // it is static and reads PflegedokuRegister.values() directly.
    ArrayList<Object> lList = new ArrayList<Object>();
    lList.addAll(getRegisterRechte(DanUtil.buildArrayList(PflegedokuRegister.values())));
    return ( lList);
  }
  
  /**
   * Recht fuer PflegeDokController planung zurueckgeben<br>
   * Planung komplett oder Angebot+Therapien
   * @return StatPflegeRechte
   */
  public static StatPflegeRechte getPflegeplanungRecht(){
    //User mit Recht komplett aber ohne Recht Therapie darf komplett sehen aber nicht bearbeiten
    if(hasReadRightKomplett() && (!hasReadRightKomplett() || !hasModifyRightAngebotTherapie()))
      return StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_PFLEGEPLANUNG_KOMPLETT;
    //Ansonsten gilt Angebot/Therapie 
    return StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_PFLEGEPLANUNG_ANGEBOT_THERAPIEN;
  }
  
  /**
   * Recht fuer PflegeDokController durchführung zurueckgeben
   * @return StatPflegeRechte
   */
  public static Object getDurchfuerungRecht(){
    // Returns whatever subgroup mapping StatPflegeRechteUtil holds for the Durchfuehrung right,
    // which is why the return type is Object rather than a single StatPflegeRechte.
    return StatPflegeRechteUtil.getRechteSubGroupMapping(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG);
  }
  
  /**
   * Recht fuer PflegeDokController zurueckgeben als Verbund aller Rechte der Register
   */
  public static ArrayList<Object> getRegisterRechte(ArrayList<PflegedokuRegister> pAllowedRegister) {
    // Drops registers without a right, maps the rest to their rights, and keeps only the first
    // occurrence of each in encounter order. For example, registers with rights r1, null, r1, r2
    // give [r1, r2]. The result is a new ArrayList on each call.
    return(pAllowedRegister.stream().filter(pRegister -> pRegister.getMyRecht() != null).map(pRegister -> pRegister.getMyRecht()).distinct().collect(Collectors.toCollection(ArrayList::new)));
  }

  /**
   * Recht fuer PflegeDokController zurueckgeben
   */
  public static StatPflegeRechte getRecht() {
    // Casts the first entry, which assumes that the first register right is a StatPflegeRechte.
    // With no register rights at all, get(0) throws IndexOutOfBoundsException.
    return ( (StatPflegeRechte) getRechte().get(0));
  }
  
  /**
   * RechtPanelNr fuer PflegeDokController
   * @return Object
   */
  public static Object getStartAutomaticRechtPlanung() {
    // Follows getPflegeplanungRecht, so the result depends on the current user. The condition
    // there reduces to hasReadRightKomplett and not hasModifyRightAngebotTherapie: a user who may
    // read the complete planning but may not modify Angebot/Therapien gets KOMPLETT, and every
    // other user gets ANGEBOT_THERAPIEN.
    return (getPflegeplanungRecht());
  }
  
  /**
   * RechtPanelNr fuer PflegeDokController durchführung
   * @return Object
   */
  public static Object getStartAutomaticRechtDurchf() {
    // Same object as getDurchfuerungRecht, used when the Durchfuehrung register is started
    // automatically.
    return (getDurchfuerungRecht());
  }


  @Override
  protected BasicModel buildModel() throws Exception {
    // The model gets this controller and the resources handed to the superclass.
    return ( new PflegeDokModel(this, resources));
  }

  @Override
  protected BasicPanel buildPanel() throws Exception {
    // The panel is built with registers; setVisibleRegisterList later rebuilds them through the
    // same PflegeDokPanel.
    return ( new PflegeDokPanel(this, resources, true /*hasRegister*/));
  }

  @Override
  protected String buildFrameTitle() {
    return ( WeichenBezeichnung.getPflegedokumentation());
  }

  @Override
  protected BasicDisplay buildFrame() throws Exception {
    // The superclass decides which kind of display is built; the branches below depend on which
    // kind it produced.
    BasicDisplay lBuildFrame = super.buildFrame();

    // Only the tabbed new-framework display gets tab listeners. Each optional register
    // (Kontraktur, Dekubitus screening, Dekubitus assessment) is wired only when its util reports
    // the register as shown, and the Visitenkarte only with a valid ambulant licence. Each
    // listener forwards tab changes to the panel handler fetched for its key, and afterwards the
    // panel finishes its own setup with the same tabbed display.
    if (lBuildFrame instanceof BasicDisplayTab) {
      PflegeDokuKontrakturUtil lKontraktur = new PflegeDokuKontrakturUtil();
      if (lKontraktur.isShowRegister()) {
        WBNewFrameworkPanelHandler lNewFrameworkPanelHandler = getNewFrameworkPanelHandler(NEW_FRAMEWORK_KONTRAKTUR);
        WBNewFrameworkBasicDisplayTabChangeListener lTabListener = new WBNewFrameworkBasicDisplayTabChangeListener(lNewFrameworkPanelHandler);
        ( (BasicDisplayTab) lBuildFrame).addTabChangeListener(lTabListener);
      }

      PflegeDokuDekubitusScreeningUtil lDekubitusScreening = new PflegeDokuDekubitusScreeningUtil();
      if (lDekubitusScreening.isShowRegister()) {
        WBNewFrameworkPanelHandler lNewFrameworkPanelHandler = getNewFrameworkPanelHandler(NEW_FRAMEWORK_DEKUBITUS_SCREENING);
        WBNewFrameworkBasicDisplayTabChangeListener lTabListener = new WBNewFrameworkBasicDisplayTabChangeListener(lNewFrameworkPanelHandler);
        ( (BasicDisplayTab) lBuildFrame).addTabChangeListener(lTabListener);
      }
      
      PflegeDokuDekubitusAssessmentUtil lDekubitusAssessment = new PflegeDokuDekubitusAssessmentUtil();
      if (lDekubitusAssessment.isShowRegister()) {
        WBNewFrameworkPanelHandler lNewFrameworkPanelHandler = getNewFrameworkPanelHandler(NEW_FRAMEWORK_DEKUBITUS_ASSESSMENT);
        WBNewFrameworkBasicDisplayTabChangeListener lTabListener = new WBNewFrameworkBasicDisplayTabChangeListener(lNewFrameworkPanelHandler);
        ( (BasicDisplayTab) lBuildFrame).addTabChangeListener(lTabListener);
      }
      
      if (DanAmbulant.isLicenceAmbulantPflegeValid()) {
        WBNewFrameworkPanelHandler lNewFrameworkPanelHandler = getNewFrameworkPanelHandler(NEW_FRAMEWORK_VISITENKARTE);
        WBNewFrameworkBasicDisplayTabChangeListener lTabListener = new WBNewFrameworkBasicDisplayTabChangeListener(lNewFrameworkPanelHandler);
        ( (BasicDisplayTab) lBuildFrame).addTabChangeListener(lTabListener);
      }

      ( (PflegeDokPanel) getBasicPanel()).whileBuildFrame( (BasicDisplayTab) lBuildFrame);
    } else if (lBuildFrame instanceof BasicDisplayDialog) {
      // Für den ZippZapp Arbeitsdialog (Insel) in dieser Framework Panel nichts.
    } else {
      /*
       * Wenn das DisplayPanel kein BasicDisplayTab ist (NewFramework) oder ein BasicDisplayDialog (Insel) ist,
       * dann muss es alles andere sein (BasicDisplayFrame, alt) -> Fehler
       */
      Exception lException = new Exception("MBR: Report this to MBR: Problem with kontraktur (NewFramework BasicPanel)");
      // Any other display kind is unexpected. In developer mode the exception is thrown and
      // buildFrame ends without returning. Otherwise only its stack trace is printed, and the
      // frame is still returned.
      if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper()) {
        throw (lException);
      }
      DanProgram.getActivatedProgram().getExceptionHandler().printStacktrace(lException);
    }

    return ( lBuildFrame);
  }

  @Override
  protected void buildFinish() throws Exception {
    // The resident list filter is activated only when the controller has navigation.
    if (hasNavigation()) {
      activateBewohnerListFilter();
    }
  }

  /**
   * Pflegedokumentation Leserecht Pflegeplanung komplett
   *
   * @return das Ergebnis
   */
  public static boolean hasReadRightKomplett() {
    // Each of these helpers asks Application for the read or modify right on one fixed
    // StatPflegeRechte value. getPflegeplanungRecht combines hasReadRightKomplett with
    // hasModifyRightAngebotTherapie.
    return ( Application.hasReadRights(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_PFLEGEPLANUNG_KOMPLETT));
  }

  public static boolean hasModifyRightKomplett() {
    return ( Application.hasModifyRights(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_PFLEGEPLANUNG_KOMPLETT));
  }

  /**
   * Pflegedokumentation Recht Therapien -
   *
   * @return das Ergebnis
   */
  public static boolean hasReadRightAngebotTherapie() {
    return ( Application.hasReadRights(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_PFLEGEPLANUNG_ANGEBOT_THERAPIEN));
  }

  public static boolean hasModifyRightAngebotTherapie() {
    return ( Application.hasModifyRights(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_PFLEGEPLANUNG_ANGEBOT_THERAPIEN));
  }

  public static boolean hasModifyRightBericht() {
    return ( Application.hasModifyRights(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_BERICHTE));
  }

  @Override
  protected void updateButtonStatus() {
    // The superclass sets the toolbar state first. New and Delete are then switched off on every
    // register, whatever the superclass decided.
    super.updateButtonStatus();
    iToolbarStatus.setNewButtonEnabled(false);
    iToolbarStatus.setDeleteButtonEnabled(false);
  }

  /**
   * @param pDurchfuehrung
   *          MassnahmenDurchfuehrung zur Anzeige im Dialog
   */
  public void showErledigungDialog(MassnahmenDurchfuehrung pDurchfuehrung) {
    // Uses this controller as owner and passes no extra parameter.
    showErledigungDialog(pDurchfuehrung, this);
  }

  public static void showErledigungDialog(MassnahmenDurchfuehrung pDurchfuehrung,
                                          BasicController pController) {
    showErledigungDialog(pDurchfuehrung, pController, null /*pParameter*/);
  }

  public static void showErledigungDialog(MassnahmenDurchfuehrung pDurchfuehrung,
                                          BasicController pController,
                                          ErledigungPanel.ErledigtPanelParameter pParameter) {
    // The measure type decides which rights apply below; it is read through
    // getMassnahmenArtMitMassnahme.
    MassnahmeArt massnahmeArt = pDurchfuehrung.getMassnahmenArtMitMassnahme();

    // Hack: Kein Recht auf Vitalwerte bedeutet, dass man auch keine Vitalwert Massnahme erledigen kann
    if (MassnahmeArt.T_VITALWERTE.equals(massnahmeArt)
        && !Application.hasReadRights(Vitalwert.getRechteErledigung())
        || MassnahmeArt.VITALWERTERFASSUNG.equals(massnahmeArt)
            && !Application.hasReadRights(Vitalwert.getRechteVitalwerte())) {
      // && binds tighter than ||, so the check reads: a T_VITALWERTE measure without the Vitalwert
      // completion right, or a VITALWERTERFASSUNG measure without the Vitalwerte right. In either
      // case the method returns without a dialog or a message.
      return;
    }

    // Without the read right on the measure type's Durchfuehrung right, nothing is shown either.
    if (Application.hasReadRights(massnahmeArt.getRechtDurchfuehrung())) {
      // Geplant oder noch ohne Status: Bearbeitungsrecht noetig, sonst reicht Anzeigerecht
      boolean lGeplant = DurchfuehrungsStatus.GEPLANT.equals(pDurchfuehrung.getStatus());
      // A null status is treated like GEPLANT: both need the modify right on the Durchfuehrung
      // register, while any other status only needs its display right. For example, a planned
      // entry with the display right but without the modify right opens nothing.
      boolean lUnGeplant = (pDurchfuehrung.getStatus() == null);
      if ( (lGeplant || lUnGeplant) && (PflegedokuRegister.DURCHFUEHRUNG.isModifyAllowed())
          || (!lGeplant && !lUnGeplant) && (PflegedokuRegister.DURCHFUEHRUNG.isDisplayAllowed())) {
        ResourceBundle lResources = getResources();
        // The dialog's business object is the Durchfuehrung itself, and pParameter may be null; no
        // refresh setting or tab title is passed.
        BasicInputDialog.start(pController, lResources, ErledigungPanel.class, pDurchfuehrung, pParameter,
            null /*pRefreshOnCloseSetting*/, null /*pTabTitle*/);
      }
    }
  }

  /**
   * Fragt nach, ob die Aktualitaet aller Massnahmen bestaetigt werden soll, und traegt sie ein.
   */
  public void showMassAktualitaetBestaetigenMessageBox() {
    String lBody = resources.getString("pflegeplanung.evaluierung.gesamt.yesnobox.body");
    String lTitle = resources.getString("pflegeplanung.evaluierung.gesamt.yesnobox.title");
    String lAntwort = showYesNoMessageBox(lTitle, lBody, getBasicWindow());

    // Only the exact YES_OPTION answer continues; any other answer leaves the data as it is.
    if (lAntwort.equals(YES_OPTION)) {
      Bewohner lBewohner = (Bewohner) getCurrentBusinessObject();
      try {
        // Writes one Aktualitaet entry for the whole resident at the current time, committed at
        // once and without overwriting an existing entry. A false result is reported with an info
        // box, and an exception through findAndShowErrorMessage.
        if (!MassnahmenHistorie.insertAktualitaetGesamt(lBewohner, Uhr.getTime(), true /*pKommit*/,
            false /*pOverWriteIfExists*/)) {
          showInformationMessageBox(resources.getString("pflegeplanung.evaluierung.gesamt.infobox.body"), getBasicWindow());
        }
      } catch (Exception pE) {
        findAndShowErrorMessage(pE);
      }
    }
  }

  public void showMassnahmenHistorieGesamtDialog(DanDate pMonat) {
    // Opens the overall measure history of the current resident for the given month, with
    // pWohlfuehlText set to true.
    BasicOldHistorieDialog.start(getBasicWindow(), this, resources, MassnahmenHistorieGesamtDialog.class,
        new MassnahmenHistorieGesamtDialog.MassnahmenHistorieGesamtDaten((Bewohner) getCurrentBusinessObject(), pMonat,
            true /* pWohlfuehlText */));
  }

  protected void showDialogDekubitusHistorie() {
    // Unsaved changes are dealt with first: the history dialog opens only when this save prompt
    // returns true, and it is registered with addCurrentDialog before it is shown.
    if (showNotSavedWarningDialogWithSaveYesNoCancel()) {
      DekubitusHistorieDialog lDialog = new DekubitusHistorieDialog(getBasicWindow(), this);
      addCurrentDialog(lDialog);
      lDialog.show();
    }
  }

  public GeplanteTrinkmenge getGeplanteTrinkmenge(Bewohner pBewohner) throws Exception {
    // Reads over the application instance's connection rather than this controller's
    // getDanConnection.
    return ( GeplanteTrinkmenge.getGeplanteTrinkmengeAktuellGueltig(pBewohner, Application.getInstance().getDanConnection()));
  }

  /**
   * Zeigt den Berichte-Dialog zur Durchfuehrung, sofern dafuer ein Bericht moeglich ist.
   */
  public void showBerichteDialog(MassnahmenDurchfuehrung pDurchfuehrung) {
    // Everything below refers to the Durchfuehrung returned by getDurchfuehrungZumBericht, which
    // can differ from the one passed in. Each of the three checks shows a message and stops.
    MassnahmenDurchfuehrung lDurchfuehrung = pDurchfuehrung.getDurchfuehrungZumBericht();
    // A cancelled Durchfuehrung is refused only when it has no report yet; one that already has a
    // report still opens.
    if (lDurchfuehrung.getStorniert() && lDurchfuehrung.getBericht() == null) {
      showInformationMessageBox(resources.getString("durchfuehrung.storniert.kein.bericht"));
      return;
    }

    if (lDurchfuehrung.isDauermassnahme()) {
      String message = resources.getString("durchfuehrung.dauer.kein.bericht");
      // The <register> placeholder in the message is replaced by the title of the Berichte
      // register.
      message = message.replace("<register>", resources.getString("berichte.register"));
      showInformationMessageBox(message);
      return;
    }

    // A Durchfuehrung without a shift time is refused with the bedarf message.
    if (lDurchfuehrung.getSchichtTime() == null) {
      showInformationMessageBox(resources.getString("durchfuehrung.bedarf.kein.bericht"));
      return;
    }

    try {
      // The current resident is attached to the measure when there is one, otherwise to the
      // Durchfuehrung itself, before the dialog opens.
      if (lDurchfuehrung.getMassnahme() != null) {
        lDurchfuehrung.getMassnahme().setBewohner((Bewohner) getCurrentBusinessObject());
      } else {
        lDurchfuehrung.setBewohner((Bewohner) getCurrentBusinessObject());
      }

      BerichtePanelParameterFactory lFactory = new BerichtePanelParameterFactory();

      /*
       * ZippZapp2: Es gilt das Recht TAB_PFLEGEDOKUMENTATION_BERICHTE
       * statt des Berichtsrechts der Durchfuehrung.
       */
      DanUserAuthorization lRechtBericht;
      // Under ZippZapp2 the Berichte tab right decides edit access; otherwise the Durchfuehrung's
      // own report right does. A null right means the dialog opens without modify rights.
      if (DanProgram.getActivatedProgram().getPflege().isZippZapp2()) {
        lRechtBericht = StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_BERICHTE;
      } else {
        lRechtBericht = lDurchfuehrung.getRechtBericht();
      }
      lFactory.setModifyRights(lRechtBericht != null
          && Application.hasModifyRights(lRechtBericht));
      showBerichteDialog(lDurchfuehrung, lFactory.buildParameter());
    } catch (Exception ex) {
      findAndShowErrorMessage(ex);
    }
  }

  @Override
  protected void showErrorMessage(DanRowValidationException pEx, Window pOwner) {
    // For row-validation reason 102 on a BewohnerMangelernaehrungAssessment, the field focus moves
    // to the first matching column. The regular message is then shown by the super call in every
    // case.
    if (pEx.getReason() == 102) {
      if (pEx.getBusinessObject() instanceof BewohnerMangelernaehrungAssessment) {
        String[] columnListe = pEx.getZusatzMessageList();
        if (columnListe != null) {
          String focusColumn = extractColumn(columnListe);
          // Fokus auf die gefundene Spalte setzen
          if (focusColumn != null) {
            iBasicPanel.requestFieldFocus( new DanFieldValidationException(focusColumn, null));
          }
        }
      }
    }
    super.showErrorMessage(pEx, pOwner);
  }

  /**
   * Sucht die erste Fluessigkeits- oder Mangelernaehrungs-Spalte, deren Anzeigename in der Liste vorkommt.
   *
   * @param pZusatzMessage
   *          die Anzeigenamen der betroffenen Spalten, aus der Exception gewonnen
   * @return die betroffene Spalte, als Fluessigkeits- oder Mangelernaehrungs-Spalte oder null, wenn keine passt.
   */
  private String extractColumn(String[] pZusatzMessage) {
    // The order of this array decides the result: the malnutrition column is tried against all
    // display names before the fluid column, so if both are listed, MAAS_MANGELERNAEHR_KZ is
    // returned.
    String[] focusColumns = {"MAAS_MANGELERNAEHR_KZ", "MAAS_FLUESSIGKEITS_KZ"};
    try {
      TableDescription table = BusinessObject.getTableDescription(BewohnerMangelernaehrungAssessment.class);
      for (String column : focusColumns) {
        for (String displayName : pZusatzMessage) {
          // Display names must match exactly. An exception while reading the table description is
          // shown to the user, and the method then returns null.
          if (table.getColumn(column).getDisplayName().equals(displayName)) {
            return ( column);
          }
        }
      }
    } catch (Exception ex) {
      findAndShowErrorMessage(ex);
    }
    return ( null);
  }

  /**
   * Berichte-Dialog zum aktuellen Bewohner
   */
  public void showBerichteDialog(BerichtePanelParameter pParameter) {
    // On this tab the current business object is the resident.
    showBerichteDialog(getCurrentBusinessObject(), pParameter);
  }

  /**
   * Berichte-Dialog
   */
  protected void showBerichteDialog(BusinessObject pBO, BerichtePanelParameter pParameter) {
    showBerichteDialog(pBO, pParameter, this);
  }

  /**
   * Berichte-Dialog
   */
  public static void showBerichteDialog(BusinessObject pBO, BerichtePanelParameter pParameter, BasicController pController) {
    // No refresh setting is passed to the dialog.
    showBerichteDialog(pBO, pParameter, pController, null /*pRefreshOnCloseSetting*/);
  }
  /**
   * Berichte-Dialog
   *
   * @param pBO
   *          BusinessObject
   * @param pParameter
   *          Parameter
   * @param pController
   *          Controller
   * @param pRefreshOnCloseSetting
   *          für BasicInputDialog
   */
  public static void showBerichteDialog(BusinessObject pBO, 
                                        BerichtePanelParameter pParameter, 
                                        BasicController pController, 
                                        Object pRefreshOnCloseSetting) {
    // All showBerichteDialog overloads end here: a BerichtePanel input dialog owned by
    // pController, using the static resources rather than the controller's own field.
    BasicInputDialog.start(pController, getResources(), BerichtePanel.class, pBO, pParameter,
        pRefreshOnCloseSetting, null /*pTabTitle*/);
  }

  protected void showTrinkplanDialog(TrinkplanBilanzierung pTrinkplan) {
    // The current resident is written into the foreign-key value before the dialog opens, and the
    // tab is never refreshed when it closes.
    pTrinkplan.setValue("TRBI_PERSCLIENT_ID", getCurrentBusinessObject());
    BasicInputDialog.start(this, resources, TrinkplanPanel.class, pTrinkplan, null,
        DIALOG_CLOSE_REFRESH_NEVER, null /*pTabTitle*/);
  }

  public void showTrinkmengenprotokollierung(GeplanteTrinkmenge pGeplanteTrinkmenge) {
    // The current resident is the dialog's business object, and the planned amount is its
    // parameter.
    BasicInputDialog.start(this, resources, TrinkmengenProtokollierungPanel.class, getCurrentBusinessObject(),
        pGeplanteTrinkmenge, null /*pRefreshOnCloseSetting*/, null /*pTabTitle*/);
  }

  protected void showTrinkmengenprotokollierungHistorie() {
    ArrayList<DanMethod> lMethods = new ArrayList<DanMethod>();
    // Runs at STATUS_INIT_PRE in the launched controller and gives it the current resident, read
    // again with getCurrentBusinessObject at the time exec runs.
    lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE, new Object[] {getCurrentBusinessObject()}) {
      @SuppressWarnings("synthetic-access")
      @Override
      protected void exec(ApplicationSimpleController pController) throws Exception {
        ( (TrinkmengenProtokollierungHistoryController) pController).setBewohner( (Bewohner) getCurrentBusinessObject());
      }
    });
    ApplicationProgrammLauncher.start(TrinkmengenProtokollierungHistoryController.class, getBasicWindow(),
        null /*pStartArguments*/, lMethods, true /*pWhileModal*/);
    // After start returns, the tab is refreshed whatever happened in the launched program.
    dialogFinished(DIALOG_CLOSE_REFRESH_ALLWAYS);
  }

  public void showVitalwertDialog() {
    Bewohner lBewohner = (Bewohner) getCurrentBusinessObject();
    // A new vital value for the current resident: the resident is both the business object and the
    // resident of the panel parameter.
    BasicInputDialog.start(this, resources, VitalwertPanel.class, lBewohner, new VitalwertPanelParameter(lBewohner),
        null /*pRefreshOnCloseSetting*/, null /*pTabTitle*/);
  }

  protected void showVitalwertDialog(Vitalwert pVitalwert) {
    Bewohner lBewohner = (Bewohner) getCurrentBusinessObject();
    // Sets the resident foreign key on the given vital value, so the dialog edits it for the
    // current resident.
    pVitalwert.setValue("VITA_PERSCLIENT_ID", lBewohner);
    BasicInputDialog.start(this, resources, VitalwertPanel.class, pVitalwert, new VitalwertPanelParameter(
        lBewohner), null /*pRefreshOnCloseSetting*/, null /*pTabTitle*/);
  }

  public static void showVitalwertDialog(BasicController pController, Bewohner pBewohner, Vitalwert pVitalwert) {
    // Same as the instance variant, but with the controller and resident passed in and the static
    // resources used.
    pVitalwert.setValue("VITA_PERSCLIENT_ID", pBewohner);
    BasicInputDialog.start(pController, getResources(), VitalwertPanel.class, pVitalwert, 
        new VitalwertPanelParameter(pBewohner), null /*pRefreshOnCloseSetting*/, null /*pTabTitle*/);
  }

  public void showWundenDialog(Bewohner pBewohner, Integer pLastStandWunddoku) {
    // A null business object, with the parameter array ordered as resident first and last Wunddoku
    // stand second.
    BasicInputDialog.start(this, resources, WundenDialog.class, null, new Object[] {pBewohner, pLastStandWunddoku}, 
        null /*pRefreshOnCloseSetting*/, null /*pTabTitle*/);
  }

  protected void showWundenDialog(Wunde pWunde, Bewohner pBewohner, Integer pLastStandWunddoku) {
    // Same parameter array as the variant above, but with the given wound as business object.
    BasicInputDialog.start(this, resources, WundenDialog.class, pWunde, new Object[] {pBewohner, pLastStandWunddoku}, 
        null /*pRefreshOnCloseSetting*/, null /*pTabTitle*/);
  }

  public void showAerztlicheVerordnungDialog(AerztlicheVerordnung pVerordnung, boolean pSonstigeVerordnung) {
    // Opens the dialog without a takeover listener.
    showAerztlicheVerordnungDialog(pVerordnung, pSonstigeVerordnung, null);
  }

  public void showAerztlicheVerordnungDialog(AerztlicheVerordnung pVerordnung, boolean pSonstigeVerordnung, NewAerztlicheVerordnungUebernahmeListener pListener) {
    // Uses the current resident and this controller's window as owner, with no default register.
    PflegeDokController.showAerztlicheVerordnungDialog((Bewohner)
        getCurrentBusinessObject(), pVerordnung, pSonstigeVerordnung, pListener, getBasicWindow(), null /*pDefaultRegister*/);
  }

  /**
   * Medikamentendialog starten -
   *
   * @param pBewohner
   * @param pVerordnung
   * @param pOwner
   */
  public static void showAerztlicheVerordnungDialog(Bewohner pBewohner, 
                                                    AerztlicheVerordnung pVerordnung, 
                                                    Window pOwner) {
    // Fills in null for the Sonstige flag, the listener and the default register.
    showAerztlicheVerordnungDialog(pBewohner, pVerordnung, null /*pSonstigeVerordnung*/, null /*pListener*/, pOwner, null /*pDefaultRegister*/);
  }

  /**
   * Medikamentendialog starten -
   *
   * @param pBewohner
   * @param pVerordnung
   * @param pSonstigeVerordnung
   * @param pListener
   * @param pOwner
   * @param pDefaultRegister
   */
  public static void showAerztlicheVerordnungDialog(Bewohner pBewohner, 
                                                    AerztlicheVerordnung pVerordnung, 
                                                    Boolean pSonstigeVerordnung, 
                                                    NewAerztlicheVerordnungUebernahmeListener pListener, 
                                                    Window pOwner, 
                                                    Class pDefaultRegister) {
    // pStartDisabled defaults to false.
    showAerztlicheVerordnungDialog(pBewohner, pVerordnung, pSonstigeVerordnung, pListener, pOwner, pDefaultRegister, false /*pStartDisabled*/);
  }

  /**
   * Medikamentendialog starten -
   * @param pBewohner Bewohner
   * @param pVerordnung zu startende
   * @param pSonstigeVerordnung sonstige Verordnung
   * @param pListener aufrufender
   * @param pOwner des Dialogs
   * @param pDefaultRegister zum starten
   * @param pStartDisabled nur Fenster und Ressourcen Laden
   */
  @SuppressWarnings("cast") //wegen javac in eclipse
  public static void showAerztlicheVerordnungDialog(Bewohner pBewohner,
      AerztlicheVerordnung pVerordnung, Boolean pSonstigeVerordnung, NewAerztlicheVerordnungUebernahmeListener pListener, Window pOwner, Class pDefaultRegister, boolean pStartDisabled){
    // The assert runs only when assertions are enabled; without them a null Verordnung fails at
    // setBewohner with a NullPointerException.
    assert pVerordnung != null;
    // The resident is set on the Verordnung before the launch, so the started controller receives
    // it already bound.
    pVerordnung.setBewohner(pBewohner);
    ArrayList<DanMethod> lMethods = new ArrayList<DanMethod>();
    // exec reads the start arguments back by index: 0 is the Verordnung, 1 the listener and 2 the
    // Sonstige flag, so changing the array order breaks the casts. pDefaultRegister and
    // pStartDisabled are captured directly from the enclosing parameters instead.
    lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE, 
        new Object [] {pVerordnung, pListener, pSonstigeVerordnung}) {
      @Override
      protected void exec(ApplicationSimpleController pController) throws Exception {
        ((AerztlicheVerordnungController)pController).initHistorieDialog(
            (AerztlicheVerordnung)iStartArguments[0], (NewAerztlicheVerordnungUebernahmeListener)iStartArguments[1], (Boolean)iStartArguments[2],
            pDefaultRegister, pStartDisabled);
      }
    });

    // Starts AerztlicheVerordnungController with the owner window, no separate start arguments and
    // the init method above.
    ApplicationProgrammLauncher.start(AerztlicheVerordnungController.class, pOwner, null /*pStartArguments*/,
        lMethods, true /*pWhileModal*/);
  }

  /**
   * This setter and the two below pass their value straight to the panel, so iBasicPanel must be a
   * PflegeDokPanel when they are called.
   */
  public void setAerztlicheVerordnungZuordnung(AerztlicheVerordnung pAerztlicheVerordnung) throws Exception {
    ((PflegeDokPanel) iBasicPanel).setAerztlicheVerordnungZordnung(pAerztlicheVerordnung);
  }

  public void setWunddokumentationLokalisation(DanBit pLokalisation) {
    ((PflegeDokPanel) iBasicPanel).setWunddokumentationLokalisation(pLokalisation);
  }

  public void setWundeFuerWBKalender(WundVerhaeltnis pWunde) {
    ((PflegeDokPanel) iBasicPanel).setWundeFuerWBKalender(pWunde);
  }

  @Override
  public void printDetailData() {
    // Dispatches on the type of the selected tab, checked from top to bottom so that the first
    // matching type wins. Any exception, including the DanWrappedRunTimeException thrown further
    // down, ends in findAndShowErrorMessage.
    try {
      if
          (iBasicPanel.getTabSelected() instanceof PflegeDokuPflegeplanungPanel)
                  ( (PflegeDokuPflegeplanungPanel) iBasicPanel
                      .getTabSelected()).printReport();
      else if (iBasicPanel.getTabSelected() instanceof PflegeDokuBerichtePanel) {
        PflegeDokuBerichtePanel lPanel = (PflegeDokuBerichtePanel) iBasicPanel.getTabSelected();
        lPanel.printDetailData();
      } else if (iBasicPanel.getTabSelected() instanceof PflegeDokuBewohnerkalenderPanel) {
        ( (PflegeDokuBewohnerkalenderPanel) iBasicPanel.getTabSelected()).printDetailData();
      } else if
          (iBasicPanel.getTabSelected() instanceof PflegeDokuDurchfuehrungPanelAbstract)
                  printDetailData( (PflegeDokuDurchfuehrungPanelAbstract) iBasicPanel.getTabSelected());
      else if (iBasicPanel.getTabSelected() instanceof PflegeDokuErnaehrungAusscheidung) {
        // Ernaehrung/Ausscheidung has its own sub-tabs. The report depends on which one is
        // selected, and any other sub-tab falls back to the superclass printout.
        PflegeDokuErnaehrungAusscheidung lAusscheidungPanel = (PflegeDokuErnaehrungAusscheidung) iBasicPanel.getTabSelected();
        if (lAusscheidungPanel.getTabSelected() instanceof PflegeDokuInkontinenzPanel) {
          PflegeDokuInkontinenzPanel lPanel = (PflegeDokuInkontinenzPanel) lAusscheidungPanel.getTabSelected();

          // Das Bis-Datum der Auswahl um einen Tag zurücksetzen.
          DanDate lBis = lPanel.getSelectionBis();
          if (lBis != null) {
            lBis.decrementDays(1);
          }
          // Report over the Inkontinenz panel's main and header models under the key
          // PFLEGEDOK_INKONTINENZ, shown in a report frame without a print dialog.
          DanRReportTable lReport =
              new DanRReportTable(getBasicWindow(), lPanel.getReportMainModel(), lPanel
                  .getReportHeaderModel(), "PFLEGEDOK_INKONTINENZ");
          lReport.setBezeichnung(resources.getString("ausscheidung.inkontinenzversorgung.register"));
          lReport.setBewohner( (BusinessObject) getCurrentBusinessObject());
          lReport.print(null /*pSender*/, true /*pShowReportFrame*/, null /*pAction*/,
              false /*pIsExcel*/, null, false /*pShowPrintDialog*/, false, null);
        } else if
            (lAusscheidungPanel.getTabSelected() instanceof PflegeDokuTrinkplanPanel) {
                    PflegeDokuTrinkplanPanel lPanel = (PflegeDokuTrinkplanPanel) lAusscheidungPanel.getTabSelected();
          Bewohner lBewohner = (Bewohner) getModel().getCurrentBusinessObject();
          // The fluid report takes the resident, the panel's days, the selected summation row, the
          // planned amount valid now, and the day and sum data.
          MDFluessigkeitsmanagementReportHandler lHandler = new MDFluessigkeitsmanagementReportHandler( lBewohner);

          lHandler.setData(lBewohner, lPanel.iDays, lPanel.getSummierungTableSelectedObject(), lPanel,
              GeplanteTrinkmenge.getGeplanteTrinkmengeAktuellGueltig(lBewohner, Application.getDanConnectionWhenInstance()),
              iDayData, iSummeData,
              false /*pPflegedokumentationBilanzierungGesamtsumme*/);
          // Errors while building or printing this document only go to the stack trace; the user
          // sees no message.
          try {
            new MDReportHandler(lBewohner).print(lHandler.buildDocument());
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else if
            (lAusscheidungPanel.getTabSelected() instanceof PflegeDokuMiktionsprotokollPanel) {
                    PflegeDokuMiktionsprotokollPanel lPanel = (PflegeDokuMiktionsprotokollPanel) lAusscheidungPanel.getTabSelected();
          DanTable lTable = lPanel.getMiktionTable();
          // The Miktion table model is wrapped twice: first with column names, passing
          // getColumnCount() - 1 as the count, and then limited to the rows selected in the table,
          // so only those rows are printed.
          BasicObjectTableModel lBasicModel = (BasicObjectTableModel) lTable.getDanModel();

          DanTableModelColumnNames lColNames =
              new DanTableModelColumnNames(lBasicModel, lBasicModel.getColumnCount() - 1, true,
                  true);
          DanTableModelSelectedRows lSelectedRows =
              new DanTableModelSelectedRows(lColNames, lTable.getSelectedRows());

          DanRReportTable lReport = new DanRReportTable(getBasicWindow(), lSelectedRows, lTable.getTableName());
          // The resident is both the header object and the report's resident, and the title is the
          // selected sub-tab's title.
          lReport.addHeaderObject(iBasicModel.getCurrentBusinessObject());
          lReport.setBewohner( (BusinessObject) iBasicModel.getCurrentBusinessObject());
          lReport.setBezeichnung(lAusscheidungPanel.getTabTitleSelected());
          lReport.print(null /*pSender*/, true /*pShowReportFrame*/, null /*pAction*/,
              false /*pIsExcel*/, null, false /*pShowPrintDialog*/, false, null);
        } else if
            (lAusscheidungPanel.getTabSelected() instanceof PflegeDokuTAusscheidung) {
                    PflegeDokuTAusscheidung lPanel = (PflegeDokuTAusscheidung) lAusscheidungPanel.getTabSelected();

          // Ausscheidung report under the key PFLEGEDOK_AUSSCHEIDUNG, printed like the Inkontinenz
          // report.
          DanRReportTable lReport =
              new DanRReportTable(getBasicWindow(), lPanel.getReportMainModel(), lPanel
                  .getReportHeaderModel(), "PFLEGEDOK_AUSSCHEIDUNG");
          lReport.setBezeichnung(resources.getString("ausscheidung.register"));
          lReport.setBewohner( (BusinessObject) iBasicModel.getCurrentBusinessObject());
          lReport.print(null /*pSender*/, true /*pShowReportFrame*/, null /*pAction*/,
              false /*pIsExcel*/, null, false /*pShowPrintDialog*/, false, null);
        } else
          super.printDetailData();
      } else if
          (iBasicPanel.getTabSelected() instanceof PflegeDokuVitalwertePanel) {
                  PflegeDokuVitalwertePanel lPanel = (PflegeDokuVitalwertePanel) iBasicPanel.getTabSelected();
        lPanel.printDetailData();
      } else if (iBasicPanel.getTabSelected() instanceof PflegeDokuWunddokumentationPanel) {
        // Ein Dialog ist geoffnet
        if (getCurrentDialog() instanceof BasicInputDialog) {
          BasicInputDialogPanel lPanel = ( (BasicInputDialog) getCurrentDialog()).getPanel();
          if (lPanel instanceof WundverlaufHistorieDialog) {
            WundverlaufHistorieDialog lWundPanel = (WundverlaufHistorieDialog) lPanel;
            ReportTable lReport = lWundPanel.getReportTable(1);
            lReport.print();
          } else if (lPanel instanceof DurchfuehrungHistorieDialog) {
            DurchfuehrungHistorieDialog lDurchPanel = (DurchfuehrungHistorieDialog) lPanel;
            // Built from the durchfuehrungHistorie report path with the resident, the dialog's
            // current wound and table, and the dialog window as owner.
            ReportTable lReport =
                new ReportTable("dan\\reports\\pflegedok\\durchfuehrungHistorie.rep", true,
                    (Bewohner) iBasicModel.getCurrentBusinessObject(), lDurchPanel.getCurrentWunde(),
                    lDurchPanel.getDanTable(), true, ( (BasicInputDialog) getCurrentDialog()).getDialog(),
                    null /*pIgnoreColumns*/);
            // Nine column names go with the count 9; adding or removing a column means changing
            // both.
            lReport.setColumnNames(new String[] { "DATUM.Date", "DATUM.Time", "MSDU_PROBLEMNR",
                "MASS_PFLEGE_MASSN", "MSDU_BESONDERHEIT", "MSDU_AUFWAND", "MSDU_STATUS",
                "MSDU_HDZ", "MSDU_BERICHT"}, 9, true, true);
            lReport.print();
          }
        } else // Panel
        {
          // Without an open input dialog, the Wunddoku panel itself is printed for its current
          // Wunddoku and table model, with a ZeitPeriode built from the current detail row's
          // timestamp.
          PflegeDokuWunddokumentationPanel lPanel =
              (PflegeDokuWunddokumentationPanel) (PflegeDokuWunddokumentationPanel) iBasicPanel.getTabSelected();
          ReportTable lReport =
              new ReportTable("dan\\reports\\pflegedok\\wunddokumentation\\wunddokumentation.rep",
                  true, (Bewohner) iBasicModel.getCurrentBusinessObject(), lPanel.getCurrentWunddoku(),
                  lPanel.getTableModel(), getBasicWindow(), new ZeitPeriode(lPanel.getCurrentDetailData().getTimestamp()));
          lReport.print();
        }
      // Wunddokumentation V2
      } else if (iBasicPanel.getTabSelected() instanceof PflegedokuWunddoku2Panel) {
        // Wunddoku V2: the WundVerhaeltnis sub-tab opens a print dialog for its current row, and
        // the Anamnese sub-tab prints the anamnesis document directly. Any other sub-tab prints
        // nothing.
        final PflegedokuWunddoku2Panel wunddoku2Panel = (PflegedokuWunddoku2Panel) iBasicPanel.getTabSelected();
        // 1. ggf Wundaufnahme-Panel
        if (wunddoku2Panel.getTabSelected() instanceof Wunddoku2VerhaeltnisPanel) {
          final Wunddoku2VerhaeltnisPanel lWundPanel = (Wunddoku2VerhaeltnisPanel) wunddoku2Panel.getTabSelected();

          // The print dialog is registered as the current dialog before it is shown.
          final PrintWundeDialog lDialog = new PrintWundeDialog((WundVerhaeltnis) lWundPanel.getCurrentDetailData(), getBasicWindow(), this);
          addCurrentDialog(lDialog);

          lDialog.show();
        // 2. ggf Wundanamnese
        } else if (wunddoku2Panel.getTabSelected() instanceof Wunddoku2AnamnesePanel) {
          final Wunddoku2AnamnesePanel lAnamnesePanel = (Wunddoku2AnamnesePanel) wunddoku2Panel.getTabSelected();

          Bewohner lBewohner = (Bewohner) getModel().getCurrentBusinessObject();
          MDWundanamneseReportHandler lHandler = new MDWundanamneseReportHandler(lBewohner);
          // The anamnesis report uses the application instance's connection and false as the third
          // setData argument, then receives the current anamnesis row.
          lHandler.setData(lBewohner, Application.getDanConnectionWhenInstance(), false);
          lHandler.setWundAnamnese((WundAnamnese) lAnamnesePanel.getCurrentDetailData());
          try {
            new MDReportHandler(lBewohner).print(lHandler.buildDocument());
          } catch (Exception e) {
            // The wrapped runtime exception is caught by the outer catch, so the user sees it
            // through findAndShowErrorMessage.
            throw ( new DanWrappedRunTimeException(e));
          }
        }
      } else if (iBasicPanel.getTabSelected() instanceof PflegeDokuArztlKommunikationPanel) {
        PflegeDokuArztlKommunikationPanel lPanel = (PflegeDokuArztlKommunikationPanel) iBasicPanel.getTabSelected();
        lPanel.printDetailData();
      } else {
        // Every other tab uses the superclass printout.
        super.printDetailData();
      }
    } catch (Exception ex) {
      findAndShowErrorMessage(ex);
    }
  }

  /**
   * Gibt nie null zurueck: ohne passenden Tab wird ein neues Panel erstellt.
   */
  public Wunddoku2WundberichtPanel getWundberichtePanel() {
    // Walks three tab levels: the Wunddoku V2 tab, its WundVerhaeltnis sub-tab, and that panel's
    // Wundbericht sub-tab. The live panel is returned only when all three are selected.
    if (iBasicPanel.getTabSelected() instanceof PflegedokuWunddoku2Panel) {
      final PflegedokuWunddoku2Panel wundoku2Panel = (PflegedokuWunddoku2Panel) iBasicPanel.getTabSelected(); 
      if (wundoku2Panel.getTabSelected() instanceof Wunddoku2VerhaeltnisPanel) {
        final Wunddoku2VerhaeltnisPanel verhaeltnisPanel = (Wunddoku2VerhaeltnisPanel) wundoku2Panel.getTabSelected();
        
        if (verhaeltnisPanel.getTabSelected() instanceof Wunddoku2WundberichtPanel) {
          return (Wunddoku2WundberichtPanel) verhaeltnisPanel.getTabSelected();
        }
      }
    } 
    // Otherwise a new panel is built and its model updated, so callers always get a panel, but it
    // is not the instance shown in the tabs.
    Wunddoku2WundberichtPanel berichtPanel = new Wunddoku2WundberichtPanel(this, resources);
    berichtPanel.updateModel();
    return berichtPanel;
  }
  
  public Wunddoku2WundversorgungPanel getWundversorgungPanel() {
    // Same three-level walk as getWundberichtePanel, ending at the Wundversorgung sub-tab.
    if (iBasicPanel.getTabSelected() instanceof PflegedokuWunddoku2Panel) {
      final PflegedokuWunddoku2Panel wundoku2Panel = (PflegedokuWunddoku2Panel) iBasicPanel.getTabSelected(); 
      if (wundoku2Panel.getTabSelected() instanceof Wunddoku2VerhaeltnisPanel) {
        final Wunddoku2VerhaeltnisPanel verhaeltnisPanel = (Wunddoku2VerhaeltnisPanel) wundoku2Panel.getTabSelected();
        
        if (verhaeltnisPanel.getTabSelected() instanceof Wunddoku2WundversorgungPanel) {
          return (Wunddoku2WundversorgungPanel) verhaeltnisPanel.getTabSelected();
        }
      }
    } 
    // The new panel's model is updated with its own Wundverhaeltnis and the current resident.
    Wunddoku2WundversorgungPanel versorgungPanel = new Wunddoku2WundversorgungPanel(this, resources);
    versorgungPanel.updateModel(versorgungPanel.getWundverhaeltnis(), (Bewohner) getCurrentBusinessObject());
    return versorgungPanel;
  }

  public PflegeDokuHandlerAbstract getPflegeDokuHandler() {
    return ( iPflegeDokuHandler);
  }

  public void printDetailData(PflegeDokuDurchfuehrungPanelAbstract pPanel) {
    try {
      // Title order: the Sturzrisiko prophylaxis register first, then the fixed German title for
      // the ÄVO panel, then the Entbuerokratisierung title if the current mandant uses it, and
      // otherwise the normal Durchfuehrung title.
      String lTitle;
      if (pPanel instanceof PflegeDokuSturzRisikoProphylaxe) {
        lTitle = resources.getString("sturzprotokoll.prophylaxe.register");
      } else if (pPanel instanceof PflegeDokuArztlVerordnungenDurchfuehrungPanel) {
        lTitle = "Ärztliche Verordnungen - Durchführungen";
      } else if (getDanConnection().getCurrentMandant().isEntbuerokratisierungNutzen(getDanConnection())) {
        lTitle = resources.getString("durchfuehrung.register.entbuerokratisiert");
      } else {
        lTitle = resources.getString("durchfuehrung.register");
      }
      Bewohner lBewohner = (Bewohner) iBasicModel.getCurrentBusinessObject();
      // The ÄVO panel gets the Aerztliche Verordnungen subclass of the factory; every other panel
      // gets the base factory.
      DanRReportDocumentFactoryDurchfuehrungen lFactory = new DanRReportDocumentFactoryDurchfuehrungen();
      if(pPanel instanceof PflegeDokuArztlVerordnungenDurchfuehrungPanel) {
        lFactory = new DanRReportDocumentFactoryDurchfuehrungenAerztlicheVerordnungen();
      }
      lFactory.setDocumentTitle(lTitle);
      // Rows go through convertTermine first. The boolean requests the Entbuerokratisierung layout
      // only when TulZZ2 is not active and both the mandant and the resident use
      // Entbuerokratisierung.
      lFactory.setDurchfuehrungenList(convertTermine(pPanel.getCurrentBusinessObjects()),
          !DanProgram.TulZZ2.isActive() && getDanConnection().getCurrentMandant()
              .isEntbuerokratisierungNutzen(getDanConnection()) && lBewohner
              .isEntbuerokratisierung(getDanConnection()));
      lFactory.setBewohner(lBewohner);
      // The panel's selection period becomes the report's von and bis.
      lFactory.setVon(pPanel.getSelectionVon());    
      lFactory.setBis(pPanel.getSelectionBis());

      // Rechtepruefung
      if ((DanProgram.TouchBasis.isActive() || DanAmbulant.isActive()) && Application.hasReadRights(StatPflegeRechte.EXEC_WICHTIG_NACHRICHTEN)) {
        // Runs only with TouchBasis or ambulant active and the read right for important messages:
        // the resident's single-line important message from the VSoft module's nursing bridge is
        // added to the document. Any failure is wrapped and reaches the outer catch, which stops
        // the whole printout.
        try {
          String lBotschaft = ((DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT")).getNursingBridge().getWichtig().getMessageSingleLine(lBewohner);
          lFactory.activateGrundbotschaft(lBotschaft);
        }
        catch (Exception lEx) {
          throw ( new DanWrappedRunTimeException(lEx));
        }
      }

      // Report without a table model; its content is the document built by the factory.
      DanRReportTable lDanReport = new DanRReportTable(getBasicWindow(), null /*pDanModel*/);
      lDanReport.addDocument(lFactory.buildDocument());
      lDanReport.setBewohner(lBewohner);
      lDanReport.print(null, true, null, false, null, false, false, null);
    } catch (Exception ex) {
      findAndShowErrorMessage(ex);
    }
  }

  private ArrayList convertTermine(ArrayList pCurrentBusinessObjects) {
    // With TouchBasis allowed, the caller's list itself is returned unchanged.
    if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed()) {
      return ( pCurrentBusinessObjects);
    }
    // Ohne TouchBasis: WBKal-Termine als Durchfuehrungen darstellen
    ArrayList liste = new ArrayList(pCurrentBusinessObjects.size());
    for (int i = 0; i < pCurrentBusinessObjects.size(); i++) {
      Object element = pCurrentBusinessObjects.get(i);
      if (element instanceof WBKalAufgabeTermine) {
        WBKalAufgabeTermine wbKalTermin = ( (WBKalAufgabeTermine) element);
        Massnahme massnahme = new Massnahme();
        // The appointment's task text becomes the measure's Pflegemassnahme.
        massnahme.setPflegemassnahme(wbKalTermin.getAufgabe());

        DanTime dauer = wbKalTermin.getDauer();
        if (dauer != null) {
          // Minutes come from hours and minutes, so 1:30 gives 1 * 60 + 30 = 90. A null duration
          // or zero minutes leaves Aufwand unset.
          int dauerInMinuten = dauer.getHour() * 60 + dauer.getMinute();
          if (dauerInMinuten > 0) {
            massnahme.setAufwand(new Long(dauerInMinuten));
          }
        }
        MassnahmenDurchfuehrung durchf = new MassnahmenDurchfuehrung();
        durchf.setMassnahme(massnahme);
        // The planned time is the appointment's gueltigVon.
        durchf.setGeplantAmUm(wbKalTermin.getGueltigVon());

        // Marked as loaded; the object is built here rather than read, and it only goes into the
        // list used for the report.
        durchf.setGeladen(true);
        liste.add(durchf);
      } else liste.add(element);
    }
    return ( liste);
  }

  public void printPlausibilitaetsPruefung() {
    try {
      ArrayList<AbstractPlausibilitaet> lPlausibilitaetList = new ArrayList<AbstractPlausibilitaet>();
      // The query runs for the current resident and is given the empty list created above.
      QueryPlausibilitaetsPruefung lProgress = new QueryPlausibilitaetsPruefung(this, resources, (Bewohner) getCurrentBusinessObject(), lPlausibilitaetList);
      // The Risikoeinschaetzung model is read for the report only after doPruefung has run.
      lProgress.doPruefung();
      DanRReportTable lReport = new DanRReportTable(getBasicWindow(), lProgress.getRisikoEinschaetzungFlexibleModel(), null, "PFLEGEDOKU_PLAUSIBILITAET");
      lReport.addHeaderObject(iBasicModel.getCurrentBusinessObject());
      lReport.setBewohner( (BusinessObject) iBasicModel.getCurrentBusinessObject());
      lReport.setBezeichnung(resources.getString("pflegeplanung.plausibilitaet.titel"));
      lReport.print(null /*pSender*/, true /*pShowReportFrame*/, null /*pAction*/, false /*pIsExcel*/,
          null, false /*pShowPrintDialog*/, false, null);
    } catch (Exception ex) {
      findAndShowErrorMessage(ex);
    }
  }

  public void deleteImageWunde() {
    // Old Wunddoku: clears the button image and marks the image as cleared. Wunddoku V2: goes two
    // tab levels down and deletes the image only when the innermost selected panel is a
    // Wundaufnahme panel; in every other case nothing happens.
    if (iBasicPanel.getTabSelected() instanceof PflegeDokuWunddokumentationPanel) {
      ( (PflegeDokuWunddokumentationPanel) iBasicPanel.getTabSelected()).clearWundButtonImage();
      ( (PflegeDokuWunddokumentationPanel) iBasicPanel.getTabSelected()).setWundbildCleared();
    }
    else if ( iBasicPanel.getTabSelected() instanceof PflegedokuWunddoku2Panel ) {
      final BasicPanel tabSelected1 = iBasicPanel.getTabSelected().getTabSelected();
      
      if (tabSelected1 instanceof Wunddoku2VerhaeltnisPanel) {
        final BasicPanel tabSelected2 = tabSelected1.getTabSelected();
        
        if (tabSelected2 instanceof Wunddoku2WundaufnahmePanelInterface) {
          ( (Wunddoku2WundaufnahmePanelInterface) tabSelected2 ).deleteWundButtonImage();
        }
      }
    }
  }

  /**
   * Standardtext fuer die Ersterfassung im Wundbericht
   * @return String
   */
  public String getDefaultEintragungFuerWundbericht() {
    return resources.getString("wundoku2.beschreibung.ersterfassung");
  }

  /**
   * pBO muss Bestellung oder MassnahmenDurchfuehrung sein.
   * @param pController BasicController
   * @param pVerordnung AerztlicheVerordnung, die relevant ist
   * @param pBO BusinessObject (da es sowohl Bestellung als auch MassnahmenDurchfuehrung sein kann)
   * @throws Exception
   */
  public static void deleteBtmBestandsVerwaltungsObject(BasicController pController, AerztlicheVerordnung pVerordnung, BusinessObject pBO) throws Exception {
    // Any type other than Bestellung or MassnahmenDurchfuehrung throws DanException. lBO is the
    // object that gets cancelled and may be replaced by the Bestellung's real object, while
    // lBestellung supplies the date, type and quantity checked below.
    BusinessObject lBO = pBO;
    Bestellung lBestellung;

    /*
     * Stornierung einer Lieferung ('Gegeben')
     */
    if (lBO instanceof Bestellung)
    {
      lBestellung  = (Bestellung) lBO;
      // For a Bestellung, the linked real object, when there is one, is what gets cancelled.
      if (lBestellung.getRealObject() != null) lBO = lBestellung.getRealObject();
    }
    /*
     * Stornierung einer Medizinischen Maßnahme
     */
    else if (lBO instanceof MassnahmenDurchfuehrung)
    {
      MassnahmenDurchfuehrung lMassnahmenDurchfuehrung = (MassnahmenDurchfuehrung) lBO;
      // For a Durchfuehrung, an equivalent Bestellung is derived from it and the Verordnung over
      // the application connection; the Durchfuehrung itself stays the object to cancel.
      lBestellung = lMassnahmenDurchfuehrung.toBestellung(pVerordnung, Application.getInstance().getDanConnection());
    }
    else throw new DanException(GUIFactory.getResourceString("error.nicht.erlaubt"));

    /*
     * Und nun erst den üblichen Storno-Workflow starten
     */
    DanDate lDatum = lBestellung.getGeliefertAm();

    // Nur bei Abgang, Zugang oder alter Gabe mit einer spaeteren Bestandskorrektur
    boolean lExtra = false;
    // The extra path applies to Abgang, Zugang and GABE_ALT entries when the Verordnung has a
    // stock correction after the delivery date. Every other case is cancelled directly in the
    // final else.
    if ( (lBestellung.getTyp() == BestellungTyp.ABGANG
        || lBestellung.getTyp() == BestellungTyp.ZUGANG
        || lBestellung.getTyp() == BestellungTyp.GABE_ALT)
        && pVerordnung.getHasBestellungBestandskorrekturNach(lDatum))
    {
      lExtra = true;
    }
    if (lExtra)
    {
      // The user is first told that a stock correction will follow the cancellation.
      pController.showInformationMessageBox(pController.resources.getString("aerztlicheVerordnungen.bestand.stornieren.mit.korrektur"));

      // BTM ohne Recht auf BTM-Bestandskontrolle
      if (pVerordnung.isBetaeubungsmittelKz() && !Application.hasModifyRights(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_BTM_BESTANDSKONTROLLE))
      {
        // For a narcotic without the modify right on BTM stock control, only an error naming that
        // right is shown and nothing is cancelled; the <recht> placeholder receives the right's
        // display text.
        String lMessage = pController.resources.getString("aerztlicheVerordnungen.bestand.stornieren.mit.korrektur.recht");
        lMessage = DanUtil.replaceAll(lMessage, "<recht>", StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_BTM_BESTANDSKONTROLLE.getDisplayText());
        showErrorMessage(lMessage, pController.getBasicWindow(), null);
      }
      else
      {
        // getDeleteDetailData yields the object to cancel, or null, which ends the method with
        // nothing changed. The result is marked for deletion here and handed to BTMSaveControll
        // for the correction dialog.
        BusinessObject lStorniert = pController.getDeleteDetailData(lBO, true);
        if(lStorniert == null) return;
        lStorniert.setShouldBeDeleted(true);

        // Bestandskorrektur zum Storno
        Bestellung lNewLieferung = new Bestellung();
        // A new Bestandskorrektur for the same Verordnung, counted in the stock unit: version-4
        // Verordnungen with a Bestandsfuehrung unit use that unit, and all others use the
        // prescription unit.
        lNewLieferung.setValue("BSTL_TYP", BestellungTyp.BESTANDSKORREKTUR);
        lNewLieferung.setEinheit(AerztlicheVerordnung.getEinheitZaehlbestand(
            pVerordnung.isVersion4() && pVerordnung.getEinheitBestandsfuehrung() != null?
                pVerordnung.getEinheitBestandsfuehrung() : pVerordnung.getEinheit(), pVerordnung));
        lNewLieferung.setValue("BSTL_AEVO_ID", pVerordnung);

        //Wir nehmen direkt den BestandHeute der ÄVO
        try{
          // The new stock is today's stock minus the cancelled quantity converted to the
          // Verordnung's unit: for example, 20.0 today and 5.0 cancelled gives 15.0. A null
          // converted quantity keeps today's stock. An exception is shown, and the dialog still
          // opens without a stock value set.
          Double lBestandJetzt = (Double) pVerordnung.getValueOfFunctionColumn("FUNC_COL_BESTAND_HEUTE");
          Double lMenge = AerztlicheVerordnung.getUmgerechnetAnzahl(lBestellung.getMenge(), lBestellung.getEinheit(), pVerordnung);
          if (lMenge != null)
            lBestandJetzt = lBestandJetzt - lMenge;
          lNewLieferung.setBestand(lBestandJetzt);
        }
        catch(Exception pEx){
          pController.findAndShowErrorMessage(pEx);
        }

        // The correction is dated now, not at the cancelled entry's delivery date.
        DanDate datum = Uhr.getTime();
        lNewLieferung.setValue("BSTL_GELIEFERT", datum);

        BTMSaveControll controll = new BTMSaveControll(lStorniert);
        // The correction dialog gets the new entry and the control object holding the cancelled
        // one, and the business object is refreshed after start returns.
        BasicInputDialog.start(pController, pController.resources,
            AerztlVerordnungBestandskontrolleNachStornierungPanel.class, lNewLieferung,
            controll, null /*pRefreshOnCloseSetting*/, null /*pTabTitle*/);
        pController.refreshBusinessObject();
      }
    }
    else pController.deleteDetailData(lBO, true);
  }

  /**
   * Storniert das Objekt; bei einem Wundverhaeltnis mit vorherigem Hinweis.
   *
   * @param pBO
   * @param pGegenzeichnen
   * @return Storniert
   * @throws Exception
   */
  @Override
  public boolean storniere(BusinessObject pBO, boolean pGegenzeichnen) throws Exception {
    // For a WundVerhaeltnis the user only gets a warning naming it; the cancellation then
    // continues.
    if (pBO instanceof WundVerhaeltnis) {
      showInformationMessageBox(resources.getString("wunddoku2.stornowarnung.titel"),
          resources.getString("wunddoku2.stornowarnung.message.beginn") + " \"" + ((WundVerhaeltnis)pBO).toString() + "\".\n" + 
              resources.getString("wunddoku2.stornowarnung.message.ende"));
    }
      
    // Objects linked to measures are checked first. If checkVerknuepfteMassnahmen returns false,
    // lastUserReactionOnDelete is set to false and false is returned without calling the
    // superclass, so nothing is cancelled.
    if (pBO instanceof BusinessObject.StornoMassnahmeBeziehung && !((BusinessObject.StornoMassnahmeBeziehung)pBO).checkVerknuepfteMassnahmen())
    {
      lastUserReactionOnDelete = false;
      return (lastUserReactionOnDelete);
    }
    return (super.storniere(pBO, pGegenzeichnen));
  }
  /**
   * Spalte, nach der die Dauersignale gefiltert werden
   * @return Spaltenname
   */
  public String getFilterfuerDauersignale() {
    // A fixed column name, returned the same way on every call.
    return "DASG_PFLEGE_KZ";
  }

  /**
   * Selektiere Trinkplan-Tab
   */
  public void selectTrinkplanTab() {
    // Acts only when the Ernaehrung/Ausscheidung tab is selected. The sub-tab is found by its
    // localized title, so the resource text must match the tab title.
    BasicPanel lTabSelected = iBasicPanel.getTabSelected();
    if (lTabSelected instanceof PflegeDokuErnaehrungAusscheidung)
                    lTabSelected.setTabSelectedNoStateChangeIgnore(resources.getString("ausscheidung.trinkplanBilanzierung.register"));

  }

  public ArrayList<PflegedokuRegister> getVisibleRegisterList() {
    // Returns the live list, not a copy.
    return iVisibleRegisterList;
  }

  /**
   * setze die im Userzubehör konfigurierten Register.
   *
   * @param pVisibleRegisterList
   *          Liste der nutzerbezogenden Register-Konfiguration
   */
  public void setVisibleRegisterList(ArrayList<PflegedokuRegister> pVisibleRegisterList) {
    // Only the exact PflegeDokController class may change its registers; a subclass gets a
    // DanIllegalUserOperationException wrapped in a runtime exception.
    if (!isPflegedoku()) {
      throw ( new DanWrappedRunTimeException(new DanIllegalUserOperationException()));
    }

    // The panel is rebuilt only when DanUtil.equalsList reports a difference, and from then on the
    // caller's list is kept by reference.
    if (!DanUtil.equalsList(iVisibleRegisterList, pVisibleRegisterList)) {
      iVisibleRegisterList = pVisibleRegisterList;
      // Panel neu aufbauen.
      ( (PflegeDokPanel) iBasicPanel).rebuildRegister(iVisibleRegisterList);
    }
  }

  public boolean isPflegedoku() {
    // Compares the classes exactly, so every subclass returns false.
    return ( PflegeDokController.class.equals(getClass()));
  }


  public boolean isTabSturzRisiko() {
    // True only when the Risiko tab is selected and, inside it, the Sturz sub-tab.
    return ( isSubTabSelected(PflegeDokuRisiko.class, PflegeDokuRisikoSturz.class));
  }

  private boolean isSubTabSelected(Class<? extends DanPanel> pMainPanel, Class<? extends DanPanel> pSubPanel) {
    // Checks two tab levels with DanUtil.isInstanceOf on the panels' classes; both the main panel
    // and its selected sub-panel must be non-null here.
    BasicPanel lMainPanel = getBasicPanel().getTabSelected();
    if (DanUtil.isInstanceOf(lMainPanel.getClass(), pMainPanel)) {
      BasicPanel lSubPanel = lMainPanel.getTabSelected();
      if (DanUtil.isInstanceOf(lSubPanel.getClass(), pSubPanel)) {
        return ( true);
      }
    }
    return ( false);
  }
}
