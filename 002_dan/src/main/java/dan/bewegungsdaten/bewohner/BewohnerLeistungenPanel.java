/*
 * Swing tab for the services ("Leistungen") of a resident or applicant record. A month filter and
 * a correction-month combo box pick the period that two LeistungenTablePanel tables show, one for
 * automatic and one for manual positions. Both tables share the same filter panel. Three Yes/No
 * invoicing settings are written as SystemParameter rows whose keys begin with "Abrechnung." and
 * are read back by loadDefaultEinstellungen. setBusinessObject refreshes the tables, the
 * Leistungsträger text, the history button captions, the warning icon and the automatic-planning
 * flag. Code that changes controls itself wraps the change in
 * controller.setIgnoreSaveEvents(true/false), so flushEinstellungen and actionPerformed return
 * early and do not save or mark the record dirty.
 */
package dan.bewegungsdaten.bewohner;

import dan.application.Application;
import dan.application.ApplicationProgrammLauncher;
import dan.bewegungsdaten.bewerber.BewerberController;
import dan.bewegungsdaten.bewohner.dialogs.Intensivpflegehistorie.BewohnerIntensivPflegehistorienController;
import dan.bewegungsdaten.bewohner.dialogs.rechnungsEinstellungen.RechnungsEinstellungController;
import dan.bewegungsdaten.bewohner.dialogs.zuzahlung.BewohnerZuzahlungController;
import dan.bewegungsdaten.wbkalender.bridges.WBConnectorAmbulantDialog;
import dan.controlling.basic.BasicBewohnerCache;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.DanLabelMultiLine;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.database.batch.Fehlermeldung;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.finanz.abrechnung.AbrechnungPanel;
import dan.finanz.abrechnung.dialogs.AbrechnungHistorieDialog;
import dan.gui.DanBorderTiteledPanel;
import dan.gui.DanButton;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanTextField;
import dan.gui.DanYesNoOptionGroup;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailButtonPanel;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.gui.filterpanel.DanMonthYearFilterPanel;
import dan.shared.DanModule;
import dan.shared.DanProgram;
import dan.shared.DanProgramFont;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.AutomatikHistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Intensivpflege_Historie;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Zuzahlungs_Historie;
import dan.stammdaten.businessObjects.util.AutomatikHistorieTyp;
import dan.stammdaten.businessObjects.util.SeparateRechnung43cSGBXIproKasse;
import dan.util.DanDate;
import dan.util.DanMethod;
import dan.util.DanUtil;
import dan.util.HelpIdRetrieval;
import dan.util.Uhr;
import dan.zippzapp.pflegedok.AbwesenheitsStatus;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

public class BewohnerLeistungenPanel extends BasicPanel implements HelpIdRetrieval {

  /**
   * Field key of the correction-month combo box. It is not a Bewohner column; it only lets
   * getBasicField find the combo's BasicComponent.
   */
  private final static String LOCAL_MONATE = "LOCAL_MONATE";

  /**
   * Looked up at the error type minus one, so type 1 gives the first file and type 2 the second.
   * Any other type falls outside the array.
   */
  private final static String[] WARNING_ICON_FILENAMES = {"info_klein.png", "stop_klein.GIF"};

  private DanDetailButtonPanel printbuttonPanel;
  /**
   * The same instance is handed to both table panels, and this class reads its date for the
   * Leistungsträger, the absence text, the correction start and the AutomatikHistorie start.
   */
  protected DanMonthYearFilterPanel filterPanel;

  private DanComboBox2 comboBoxMonate;
  private DanBorderTiteledPanel panelLeistungen;
  private DanLabel iLabelWarning;
  private DanButton buttonRechnungHistorie;
  private DanButton buttonRechnungsKopien;
  private DanLabelMultiLine iLabelAbwesend;
  private DanBorderTiteledPanel panelAutomatischeLP;
  private LeistungenTablePanel tablePanelAutomatischeLP;
  private DanBorderTiteledPanel panelManuelleLP;
  private LeistungenTablePanel tablePanelManuelleLP;
  private DanButton iButtonVerordnungen;
  private DanButton iButtonIntensivPflege;
  private DanButton iButtonZuzahlungsHistorie;
  private DanYesNoOptionGroup iProRechnungslauf;
  private DanYesNoOptionGroup iProBudget;
  private DanYesNoOptionGroup iSeparateRechnungFuer43cSGBXI;
  private DanLabel iLabelLautKasse;

  /**
   * The filter panel must exist before the two table panels, because each receives it. jbInit runs
   * last because it places the finished tables. Any exception during setup is shown through the
   * controller instead of being thrown to the caller.
   */
  public BewohnerLeistungenPanel(BasicController pController, ResourceBundle pResources) {
    super(pController, pResources);
    setRegisterNr(1);
    printbuttonPanel = new DanDetailButtonPanel(controller);
    filterPanel = new DanMonthYearFilterPanel(controller);
    filterPanel.setOnlyFireActionWithoutPopup();
    try {
      tablePanelAutomatischeLP = new LeistungenTablePanel(controller, resources, "BEWOHNER_LEISTUNGEN_AUTOMATISCHE_LEISTUNGEN", true, filterPanel);
      tablePanelAutomatischeLP.doJbInit();
      tablePanelAutomatischeLP.getDanTable().setName("Automatische Leistungen");
      tablePanelManuelleLP = new LeistungenTablePanel(controller, resources, "BEWOHNER_LEISTUNGEN_MANUELLE_LEISTUNGEN", false, filterPanel);
      tablePanelManuelleLP.doJbInit();
      tablePanelManuelleLP.getDanTable().setName("Manuelle Leistungen");
      // Events from the manual table reach actionPerformed here, which passes them to the base
      // class and turns on the save-all button.
      tablePanelManuelleLP.addActionListener(this);
      jbInit();
    }
    catch (Exception e) {
      controller.findAndShowErrorMessage(e);
    }
  }

  public String getHelpId() {
    return "register_leistungsplanung.htm";
  }

  /**
   * Fields bound to Bewohner columns. jbInit later fetches them by column name with getBasicField,
   * so the names here and there must match.
   */
  protected ArrayList<BasicComponent> getBasicFields() throws Exception {
    BasicTable lTable = getBasicTable();
    ArrayList<BasicComponent> lList = new ArrayList<BasicComponent>();
    lList.add(new BasicComponent(lTable, resources.getString("label.leistungen.fuerDenRechnungslaufSperren"), "ABRECH_SPERRE_KZ", this));
    lList.add(new BasicComponent(lTable, "PERS_BEM_KOSTENAUFTEILUNG", true, this));
    return lList;
  }

  protected BasicTable getBasicTable() {
    return new BasicTable(controller, Bewohner.class);
  }

  /**
   * The single detail field is bound to AutomatikHistorie. getSaveDetailDataList reads it back
   * through COMP_DETAIL to build the row that is saved.
   */
  protected ArrayList<BasicComponent> getBasicDetailFields() throws Exception {
    BasicTable lTable = getBasicDetailTable();
    ArrayList<BasicComponent> lList = new ArrayList<BasicComponent>();
    lList.add(new BasicComponent(lTable, resources.getString("label.leistungen.automatik"), "AUTH_AUTOM_AN_KZ", this));
    return lList;
  }

  protected BasicTable getBasicDetailTable() {
    return new BasicTable(controller, AutomatikHistorie.class);
  }

  /**
   * Fields not bound to any table. They are the correction-month combo under LOCAL_MONATE and a
   * text field for the Leistungsträger, which setLeistungstraeger fills.
   */
  protected ArrayList<BasicComponent> getBasicOtherFields() throws Exception {
    ArrayList<BasicComponent> lList = new ArrayList<BasicComponent>();
    // The panel is registered as the combo's listener, so actionPerformed catches its selection
    // events and only triggers a filter refresh.
    comboBoxMonate = GUIFactory.getFieldComboBox2(new MonatsModel(), 50, this);
    BasicComponent lMonat = new BasicComponent(comboBoxMonate, resources.getString("label.leistungen.korrekturMonate"), LOCAL_MONATE);
    ((DanLabel)lMonat.getSecondComponent().getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
    lList.add(lMonat);
    lList.add(new BasicComponent(GUIFactory.getFieldText(200, null), resources.getString("label.leistungen.leistungstraeger"), "CLKO_PERSCLIENT_ID"));
    return lList;
  }

  /**
   * Builds the whole layout. buildBasicComponents must come first, because every getBasicField
   * lookup below needs the components it creates.
   */
  private void jbInit() throws Exception {

    buildBasicComponents();

    printbuttonPanel.setNewButtonVisible(false);
    printbuttonPanel.setDeleteButtonVisible(false);

    iLabelWarning = new DanLabel();

    buttonRechnungHistorie = GUIFactory.getButtonHistorie(resources.getString("dialog.bewohnerRechnungenHistorie.titel"), new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        buttonRechnungenHistorie_ActionPerformed();
      }
    });

    // The print tooltip depends on whether the controller is handling an applicant or a resident.
    if (((BewohnerController)controller).isBewerber()) {
      printbuttonPanel.setPrintButtonTooltipText(resources.getString("leistungen.printButton.tooltipText.bewerber"));
    }
    else {
      printbuttonPanel.setPrintButtonTooltipText(resources.getString("leistungen.printButton.tooltipText.bewohner"));
    }
    // Multi-line label for the absence text that setAbwesenheitenLabel writes for the filter
    // month.
    iLabelAbwesend = new DanLabelMultiLine("", -1, true, false);
    iLabelAbwesend.setTooltipMirrorEnabled(true);

    buttonRechnungsKopien = GUIFactory.getButtonText(resources.getString("dialog.rechnungskopien.button"), new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        buttonRechnungesKopien_ActionPerformed();
      }
    });

    panelAutomatischeLP = GUIFactory.getPanelBorderTiteled(resources.getString("frame.automatischeLeistungsplanung"));
    panelAutomatischeLP.setMargin(0);
    panelAutomatischeLP.setSubPanel();
    panelAutomatischeLP.addToPanel(tablePanelAutomatischeLP, 0, 0, 1, BOTH);

    // Clearing the size hints lets the cost-sharing field size itself within the manual table's
    // button panel.
    BasicComponent lBasicField = getBasicField("PERS_BEM_KOSTENAUFTEILUNG");
    lBasicField.getComponent().setMinimumSize(null);
    lBasicField.getComponent().setPreferredSize(null);
    lBasicField.getComponent().setMaximumSize(null);
    tablePanelManuelleLP.getButtonPanel().addToPanel(lBasicField, 60, 0, 1, 1, NONE, 1, 2, BOTH);

    panelManuelleLP = GUIFactory.getPanelBorderTiteled(resources.getString("frame.manuelleLeistungsplanung"));
    panelManuelleLP.setMargin(0);
    panelManuelleLP.setSubPanel();
    panelManuelleLP.addToPanel(tablePanelManuelleLP, 0, 0, 1, BOTH);

    panelLeistungen = GUIFactory.getPanelBorderTiteled(resources.getString("frame.leistungen"));
    // Row 0 holds the billing-lock flag, warning icon and absence label, and row 1 holds the
    // automatic flag and the copies button. The history button spans both rows in column 3.
    panelLeistungen.addToPanel(getBasicField("ABRECH_SPERRE_KZ"), 0, 0, 1, 1, NONE, 1, 0, NONE);
    panelLeistungen.addToPanel(iLabelWarning, 2, 0, 1, 1, NONE);
    panelLeistungen.addToPanel(iLabelAbwesend, 2, 0, 1, 1, HORIZONTAL);
    panelLeistungen.addToPanel(getBasicField("AUTH_AUTOM_AN_KZ"), 0, 1, 1, 1, NONE, 1, 1, NONE);
    panelLeistungen.addToPanel(buttonRechnungsKopien, 2, 1, 1, 1, HORIZONTAL);
    panelLeistungen.addToPanel(buttonRechnungHistorie, 3, 0, 1, 2, NONE);
    panelLeistungen.setMargin(0);

    panelLeistungen.addToPanel(panelAutomatischeLP, 0, 2, 4, BOTH);

    // The care-aid panel and its three buttons are built only for residents. For applicants these
    // button fields stay null, which is why other methods check them for null.
    if (!((BewohnerController)controller).isBewerber()) {
      DanPanel panelInko = GUIFactory.getPanelBorderTiteled(resources.getString("leistungen.inko.title"));

      // Runs only after checkSaveAndContinue allows it. It starts the DTAV module with a connector
      // that supplies the current record and, on refresh, updates the prescription check mark.
      iButtonVerordnungen = GUIFactory.getButtonText(resources.getString("button.verordnungen.fehlt"), e -> {
        try {
          if (controller.checkSaveAndContinue()) {
            DanModule.getHandler().find("MODULE_DTAV").start("StartDTAVerordnung", new WBConnectorAmbulantDialog() {
              public BusinessObject getBO() {
                return controller.getCurrentBusinessObject();
              }
              public void refresh() {
                checkAerztlicheVerordnung();
              }
            });
          }
        }
        catch (Exception lEx) {
          controller.findAndShowErrorMessage(lEx);
        }
      });
      GUIFactory.setComponentSize(iButtonVerordnungen, 145);
      panelInko.addToPanel(iButtonVerordnungen, 0, 0, 1, 2, NONE);

      iButtonIntensivPflege = GUIFactory.getButtonText(resources.getString("button.Intensivpflege"), e -> {
        try {
          if (controller.checkSaveAndContinue()) {
            // The STATUS_INIT_PRE method receives the record current at click time and hands it to
            // the history controller as filter. It also gives that controller this
            // BewohnerController to refresh afterwards.
            ArrayList lMethods = new ArrayList();
            lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE, new Object[]{controller.getCurrentBusinessObject()}) {
              public void invoke(Object pObject) throws Exception {
                ((BewohnerIntensivPflegehistorienController)pObject).setFilter((Bewohner)getArgument(0));
                ((BewohnerIntensivPflegehistorienController)pObject).setRefreshController((BewohnerController)controller);
              }
            });
            ApplicationProgrammLauncher.start(BewohnerIntensivPflegehistorienController.class, controller.getBasicWindow(), null, lMethods, true);
          }
        }
        catch (Exception lEx) {
          controller.findAndShowErrorMessage(lEx);
        }
      });
      DanPanel lPanelSub = GUIFactory.getPanelSub();
      // A fixed 350-pixel sub-panel gives the intensive-care button, whose caption grows with
      // validity dates, a stable width.
      GUIFactory.setComponentSize(lPanelSub, 300 + 50);
      lPanelSub.addToPanel(iButtonIntensivPflege, 0, 0, 1, HORIZONTAL);
      panelInko.addToPanel(lPanelSub, 2, 0, 1, 2, HORIZONTAL);

      iButtonZuzahlungsHistorie = GUIFactory.getButtonText(resources.getString("button.zuzahlung.fehlt"), e -> {
        try {
          if (controller.checkSaveAndContinue()) {
            ArrayList lMethods = new ArrayList();
            // Same pattern as the intensive-care button, but it opens the co-payment history
            // filtered to the current resident.
            lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE, new Object[]{controller.getCurrentBusinessObject()}) {
              public void invoke(Object pObject) throws Exception {
                ((BewohnerZuzahlungController)pObject).setFilter((Bewohner)getArgument(0));
                ((BewohnerZuzahlungController)pObject).setRefreshController((BewohnerController)controller);
              }
            });
            ApplicationProgrammLauncher.start(BewohnerZuzahlungController.class, controller.getBasicWindow(), null, lMethods, true);
          }
        }
        catch (Exception lEx) {
          controller.findAndShowErrorMessage(lEx);
        }
      });
      panelInko.addToPanel(iButtonZuzahlungsHistorie, 5, 0, 1, 2, HORIZONTAL);

      panelLeistungen.addToPanel(panelInko, 0, 3, 4, HORIZONTAL);
    }

    panelLeistungen.addToPanel(panelManuelleLP, 0, 4, 4, BOTH);

    initDefaultLayout();
    addToPanel(printbuttonPanel, 0, 0, 1, NONE);
    addToPanel(getBasicField("CLKO_PERSCLIENT_ID"), 1, 0);
    addToPanel(filterPanel, 3, 0, 1, HORIZONTAL);

    DanProgramFont lFontHandler = DanProgram.getActivatedProgram().getFontHandler();
    // The invoicing settings row. Every option group calls flushEinstellungen on change, so the
    // setting is stored right away instead of with the record.
    DanLabel labelProRechnungslauf = GUIFactory.getLabel(lFontHandler.getWidthMask(230), resources.getString("label.pro.rechnungslauf"));
    iProRechnungslauf = GUIFactory.getFieldYesNoOptionGroup(40, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        flushEinstellungen();
      }
    });
    iProRechnungslauf.setName(resources.getString("label.pro.rechnungslauf"));
    // These are only initial selections; loadDefaultEinstellungen overwrites them with any stored
    // parameter values.
    iProRechnungslauf.setNoButton();
    DanLabel labelProBudget = GUIFactory.getLabel(lFontHandler.getWidthMask(70), resources.getString("label.pro.budget"));
    iProBudget = GUIFactory.getFieldYesNoOptionGroup(20, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        flushEinstellungen();
      }
    });
    iProBudget.setName(resources.getString("label.pro.budget"));
    iProBudget.setYesButton();
    // The "laut Kasse" label is taken from the billing resource bundle, not this panel's bundle.
    DanLabel label43cSGBXI = GUIFactory.getLabel(lFontHandler.getWidthMask(70), resources.getString("label.separate.rechnung.43cSGBXI"));
    iLabelLautKasse = GUIFactory.getLabelWithout(ResourceBundle.getBundle("dan.resources.abrechnung").getString("label.lautKasse"));
    iSeparateRechnungFuer43cSGBXI = GUIFactory.getFieldYesNoOptionGroup(20, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        flushEinstellungen();
      }
    });
    iSeparateRechnungFuer43cSGBXI.setName(resources.getString("label.separate.rechnung.43cSGBXI"));
    iSeparateRechnungFuer43cSGBXI.setNoButton();
    DanPanel lPanelSub = GUIFactory.getPanelSub();
    lPanelSub.addToPanel(labelProRechnungslauf, 0, 0, 1, HORIZONTAL);
    lPanelSub.addToPanel(iProRechnungslauf, 1, 0, 1, NONE);
    lPanelSub.addToPanel(labelProBudget, 2, 0, 1, NONE);
    lPanelSub.addToPanel(iProBudget, 3, 0, 1, NONE);
    // The 43c label, the "laut Kasse" label and the 43c option group all use grid cell (4,0) and
    // differ only in left inset. loadDefaultEinstellungen makes only one of the last two visible.
    lPanelSub.add(label43cSGBXI, new GridBagConstraints(4, 0, 1, 1, 0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(0, 20, 0, 0), 0, 0));
    lPanelSub.add(iLabelLautKasse, new GridBagConstraints(4, 0, 1, 1, 0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(0, 60, 0, 0), 0, 0));
    lPanelSub.add(iSeparateRechnungFuer43cSGBXI, new GridBagConstraints(4, 0, 1, 1, 0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(0, 60, 0, 0), 0, 0));
    addToPanel(lPanelSub, 0, 1, 3, NONE);

    // The correction-month combo sits in column 2 of row 1, next to the settings row that spans
    // columns 0 to 2.
    addToPanel(getBasicField(LOCAL_MONATE), 2, 1, 1, 1, HORIZONTAL, 1, 1, HORIZONTAL);
    addToPanel(panelLeistungen, 0, 2, 4, BOTH);
    // Save events are ignored while the combo gets its first value and the stored settings are
    // loaded. Otherwise the listeners would write the settings back and raise a filter change
    // during setup.
    controller.setIgnoreSaveEvents(true);
    comboBoxMonate.setSelectedItem(KEINE);
    loadDefaultEinstellungen();
    controller.setIgnoreSaveEvents(false);
  }

  /**
   * Stores the three option-group values as SystemParameter rows for the current mandant and user.
   * It then always asks the controller to refresh the filter, even when saving failed.
   */
  protected void flushEinstellungen() {
    if (controller.ignoreSaveEvents()) {
      return;
    }

    HashMap lPanelValueList = new HashMap(2);
    HashMap lDbParameterList = new HashMap(2);
    // The panel values, as strings, are keyed by parameter name; loadDefaultEinstellungen matches
    // the same three names when reading.
    lPanelValueList.put("Abrechnung.proRechnungslaufEineRechnung", iProRechnungslauf.getPreferredValue().toString());
    lPanelValueList.put("Abrechnung.proBudgetEineRechnung", iProBudget.getPreferredValue().toString());
    lPanelValueList.put("Abrechnung.43cSGBXIEineRechnung", iSeparateRechnungFuer43cSGBXI.getPreferredValue().toString());

    try {
      // Indexes the existing "Abrechnung." parameters by name, so each panel key can be matched to
      // its stored row.
      ArrayList einstellungen = SystemParameter.queryParameterForCurrentMandUserWhichBeginWith("Abrechnung.");
      for (int i = 0; i < einstellungen.size(); i++) {
        SystemParameter oldParameter = (SystemParameter)einstellungen.get(i);
        lDbParameterList.put(oldParameter.getBezeichnung(), oldParameter);
      }

      ArrayList saveParameter = new ArrayList(2);
      Iterator keys = lPanelValueList.keySet().iterator();
      while (keys.hasNext()) {
        String lKey = (String)keys.next();
        String lPanelWert = (String)lPanelValueList.get(lKey);
        SystemParameter lDbParameter = (SystemParameter)lDbParameterList.get(lKey);

        // If no row exists yet, a new parameter is created for the current user and mandant and
        // queued for saving.
        if (lDbParameter == null) {
          SystemParameter newParameter = new SystemParameter();
          newParameter.setBezeichnung(lKey);
          newParameter.setWert(lPanelWert);
          newParameter.setCurrentUser();
          newParameter.setCurrentMandant();
          saveParameter.add(newParameter);
          continue;
        }
        // An existing row is queued only when its stored string differs, so unchanged settings
        // cause no write.
        if (!lDbParameter.getWert().equals(lPanelWert)) {
          lDbParameter.setWert(lPanelWert);
          saveParameter.add(lDbParameter);
        }

      }
      // All new and changed parameters go in one save call. When nothing changed, the list passed
      // is empty.
      TransactionHandler.save(saveParameter);
    }
    catch (Exception ex) {
      controller.findAndShowErrorMessage(ex);
    }

    ((BewohnerController)controller).filterHasChanged();
  }

  public DanDate getFilterDate() {
    return filterPanel.getDate();
  }

  /**
   * True for every selection except KEINE, so the automatic and current-month entries count as
   * corrections too.
   */
  public boolean isKorrektur() {
    Object selectedItem = comboBoxMonate.getSelectedItemFull();
    if (selectedItem == null) {
      return false;
    }
    else {
      return !selectedItem.equals(KEINE);
    }
  }

  /**
   * True only when the automatic entry of the month model is selected.
   */
  public boolean isAutomatik() {
    Object selectedItem = comboBoxMonate.getSelectedItemFull();
    if (selectedItem == null) {
      return false;
    }
    else {
      return selectedItem.equals(AbrechnungPanel.AUTOMATISCH);
    }
  }

  public boolean isProRechnungslauf() {
    return (iProRechnungslauf.isYesSelected());
  }
  public boolean isProBudget() {
    return (iProBudget.isYesSelected());
  }
  public boolean isSeparateRechnungFuer43cSGBXI() {
    return (iSeparateRechnungFuer43cSGBXI.isYesSelected());
  }

  /**
   * Start of the billing period, based on the filter panel's date.
   */
  public DanDate getAbrechnungVon() {
    return getAbrechnungVon(filterPanel.getDate());
  }

  /**
   * Wenn der User die rückwirkende Korrektur ausgewählt, wird hier das Korrektur Von-Datum berechnet.
   * @param pAbrechnungBis DanDate
   * @return DanDate
   */
  private DanDate getAbrechnungVon(DanDate pAbrechnungBis) {
    // Without a retroactive selection the start equals pAbrechnungBis. That covers null, KEINE,
    // the current month, automatic, a null value, or text not ending with RUECKWIRKEND.
    String selectedItem = (String)comboBoxMonate.getSelectedItemFull();
    if (selectedItem==null || selectedItem.equals(KEINE) || selectedItem.equals(AKTUELLER_MONAT)||
        selectedItem.equals(AbrechnungPanel.AUTOMATISCH) || comboBoxMonate.isNullWert() ||
        !selectedItem.endsWith(RUECKWIRKEND)) {
      return pAbrechnungBis;
    }
    DanDate lAbrechnungVon = pAbrechnungBis.clone();
    // Reads the number before the first space. For the item "3 " + RUECKWIRKEND it gets 3, so the
    // start lies three months before pAbrechnungBis.
    int monate = new Long(selectedItem.substring(0, selectedItem.indexOf(' '))).intValue();
    lAbrechnungVon.decrementMonths(monate);
    return lAbrechnungVon;
  }

  public void updatePanel(boolean modify) {
    // Editing is allowed only when the caller asks for it and a record is loaded. The history and
    // print buttons need only a loaded record.
    boolean lBewohnerVorhanden = (controller.getCurrentBusinessObject()!=null);
    boolean lModify = modify && lBewohnerVorhanden;
    super.updatePanel(lModify);
    comboBoxMonate.setEnabled(lModify);
    tablePanelManuelleLP.updatePanel(lModify);
    buttonRechnungHistorie.setEnabled(lBewohnerVorhanden);
    buttonRechnungsKopien.setEnabled(lModify);
    printbuttonPanel.setPrintButtonEnabled(lBewohnerVorhanden);
    setAbwesenheitenLabel();
    // When CustomID5182 is active, the two flags become editable only with the matching modify
    // right. The applicant or resident right is picked by controller type, and a loaded record is
    // required but modify mode is not.
    if (CustomID5182.isAktive()) {
      getBasicField("AUTH_AUTOM_AN_KZ").setModify(lBewohnerVorhanden &&
                                                  Application.hasModifyRights(controller instanceof BewerberController ? StatPflegeRechte.TAB_BEWERBER_LEISTUNGEN_AUTOMATISCHE_LEISTUNGSPLANUNG :
                                                                              StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN_AUTOMATISCHE_LEISTUNGSPLANUNG));
      getBasicField("ABRECH_SPERRE_KZ").setModify (lBewohnerVorhanden &&
                                                  Application.hasModifyRights(controller instanceof BewerberController ? StatPflegeRechte.TAB_BEWERBER_LEISTUNGEN_RECHNUNGSLAUF_SPERREN :
                                                                              StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN_RECHNUNGSLAUF_SPERREN));
    }
    // Null checks are needed because these buttons exist only for residents.
    if (iButtonVerordnungen != null) {
      iButtonVerordnungen.setEnabled(lBewohnerVorhanden);
    }
    if (iButtonZuzahlungsHistorie != null) {
      iButtonZuzahlungsHistorie.setEnabled(lBewohnerVorhanden);
    }
    checkAerztlicheVerordnung();
  }

  /**
   * Shows a check mark on the prescriptions button when the Bewohner cache reports a medical
   * prescription for the current record. The DTAV connector also calls it as its refresh callback.
   */
  private void checkAerztlicheVerordnung() {
    try {
      if (iButtonVerordnungen != null) {
        Bewohner lBewohner = (Bewohner)controller.getCurrentBusinessObject();
        iButtonVerordnungen.setzeHakenLinks(BasicBewohnerCache.getInstance().isAerztlicheVerordnungExistiert(lBewohner));
      }
    }
    catch (Exception pE) {
      controller.findAndShowErrorMessage(pE);
    }
  }

  /**
   * Fills the absence label for the filter month, from the filter date to that month's end. The
   * text is cleared when no record is loaded, when no reason is returned, or after an error is
   * shown.
   */
  protected void setAbwesenheitenLabel() {
    if (controller.getCurrentBusinessObject() == null) {
      iLabelAbwesend.setTextMultiLine("");
      return;
    }
    String lGrund = null;
    try {
      AbwesenheitsStatus lStatus = new AbwesenheitsStatus(filterPanel.getDate(), filterPanel.getDate().getMonatsende(), (Bewohner)controller.getCurrentBusinessObject());
      lGrund = lStatus.getLabelText();
    }
    catch (Exception ex) {
      controller.findAndShowErrorMessage(ex);
    }
    if (lGrund != null) {
      // The "<html>" prefix makes Swing render the reason as HTML, so it can span several lines.
      iLabelAbwesend.setTextMultiLine("<html>" + lGrund);
    }
    else {
      iLabelAbwesend.setTextMultiLine("");
    }
  }

  /**
   * The Leistungsträger is read from the bewohner model's current resident at pStichtag. If that
   * fails, the error is shown and the field is set to null text.
   */
  public void setLeistungstraeger(DanDate pStichtag) {
    Bewohner currentBewohner = ((BewohnerController)controller).getBewohnerModel().getCurrentBewohner();
    String leistungstraeger = null;
    try {
      leistungstraeger = getLeistungstraegerString(Bewohner.getLeistungstraeger(currentBewohner, pStichtag));
    }
    catch (Exception ex) {
      controller.findAndShowErrorMessage(ex);
    }
    ((DanTextField)this.getBasicEditElement("CLKO_PERSCLIENT_ID")).setText(leistungstraeger);
  }

  /**
   * Gives "name (person type) " with a trailing space, or an empty string when there is no person.
   */
  public static String getLeistungstraegerString(Person pPerson) {
    if (pPerson == null) {
      return "";
    }
    return pPerson.toString() + " (" + pPerson.getPersonentyp() + ") ";
  }

  /**
   * A new record has no invoice check yet, so the warning icon and its tooltip are cleared.
   */
  public void newBusinessObject() {
    super.newBusinessObject();
    iLabelWarning.setIcon(null);
    iLabelWarning.setToolTipText(null);
  }

  /**
   * The base class takes the record first. Then the two tables and the Leistungsträger for the
   * filter date are refreshed before the history lookups. Any failure below is shown, and the rest
   * of the refresh is skipped.
   */
  public void setBusinessObject(BusinessObject pBusinessObject) {
    super.setBusinessObject(pBusinessObject);
    tablePanelAutomatischeLP.updateModel();
    tablePanelManuelleLP.updateModel();
    DanDate filterDatum = getFilterDate();
    setLeistungstraeger(filterDatum);
    try {
      Bewohner lBewohner = (Bewohner)pBusinessObject;

      if (iButtonZuzahlungsHistorie != null) {
        // The co-payment history valid now sets the button caption: the code, then " vom " start
        // and " bis " end, each omitted when null. Without a code the "missing" text is used.
        Zuzahlungs_Historie lHistorie = Zuzahlungs_Historie.queryHistorieDatum(lBewohner, Uhr.getTime());
        if (lHistorie != null && lHistorie.getZuzahlungsKennzeichen() != null) {
          iButtonZuzahlungsHistorie.setText(lHistorie.getZuzahlungsKennzeichen() +
                                            ((lHistorie.getGueltigVon() != null) ? " vom " + lHistorie.getGueltigVon() : "") +
                                            ((lHistorie.getGueltigBis() != null) ? " bis " + lHistorie.getGueltigBis() : ""));
        }
        else {
          iButtonZuzahlungsHistorie.setText(resources.getString("button.zuzahlung.fehlt"));
        }
        iButtonZuzahlungsHistorie.setToolTipText(iButtonZuzahlungsHistorie.getText());
      }

      if (iButtonIntensivPflege != null) {
        // The intensive-care button is hidden only when the user lacks the read right and the
        // resident has no history at all.
        boolean lHasNichtAkuellHistorie = Intensivpflege_Historie.hasIntensivhistorieKomplettAscending(lBewohner);
        if (!Application.hasReadRights(StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN_PLANUNG_INTENSIVPFLEGE) && !lHasNichtAkuellHistorie) {
          iButtonIntensivPflege.setVisible(false);
        }
        else {
          iButtonIntensivPflege.setVisible(true);
          if (iButtonIntensivPflege != null) {
            // The caption depends on the history: the entry valid now adds its validity dates, an
            // existing but outdated history adds " nicht aktuell", and no history adds " nicht
            // vorhanden".
            Intensivpflege_Historie lHistorie = Intensivpflege_Historie.queryHistorieDatum(lBewohner, Uhr.getTime());
            if (lHistorie != null) {
              iButtonIntensivPflege.setText(resources.getString("button.Intensivpflege") +
                                              ((lHistorie.getGueltigVon() != null) ? " vom " + lHistorie.getGueltigVon() : "") +
                                              ((lHistorie.getGueltigBis() != null) ? " bis " + lHistorie.getGueltigBis() : ""));
            }
            else if (lHasNichtAkuellHistorie) {
              iButtonIntensivPflege.setText(resources.getString("button.Intensivpflege") +
                                            " nicht aktuell");
            }
            else {
              iButtonIntensivPflege.setText(resources.getString("button.Intensivpflege") +
                                            " nicht vorhanden");
            }
            iButtonIntensivPflege.setToolTipText(iButtonIntensivPflege.getText());
          }
        }
      }

      setWarningIcon(lBewohner);
      // The automatic flag is taken from AutomatikHistorie for this record at the filter date.
      // Resetting the changed flag afterwards keeps this loaded value from counting as a user
      // edit.
      this.getBasicEditElement("AUTH_AUTOM_AN_KZ").setPreferredValue(AutomatikHistorie.getAutomatischeLeistungsplanungAn(pBusinessObject.getId(), filterDatum));
      getBasicField("AUTH_AUTOM_AN_KZ").resetChangedFlag();
      loadDefaultEinstellungen();
    }
    catch (Exception ex) {
      controller.findAndShowErrorMessage(ex);
    }

  }
  /**
   * The 43c option is set to false before reading, so a missing parameter means "no". The other
   * two options keep their current value when their parameter is absent.
   */
  private void loadDefaultEinstellungen() throws Exception {
    iSeparateRechnungFuer43cSGBXI.setPreferredValue(Boolean.FALSE);
    ArrayList<SystemParameter> lList= SystemParameter.queryParameterForCurrentMandUserWhichBeginWith("Abrechnung.");
    for (SystemParameter lParameter:lList) {
      if (lParameter.getBezeichnung().equals("Abrechnung.proRechnungslaufEineRechnung")) {
        // new Boolean(String) is true only for "true", ignoring case; any other stored text gives
        // false.
        iProRechnungslauf.setPreferredValue(new Boolean(lParameter.getWert()));
      }
      else if (lParameter.getBezeichnung().equals("Abrechnung.proBudgetEineRechnung")) {
        iProBudget.setPreferredValue(new Boolean(lParameter.getWert()));
      }
      else if (lParameter.getBezeichnung().equals("Abrechnung.43cSGBXIEineRechnung")) {
        iSeparateRechnungFuer43cSGBXI.setPreferredValue(new Boolean(lParameter.getWert()));
      }
    }
    try {
      // If separate 43c invoices per health insurer apply, the option group is hidden and only the
      // "laut Kasse" label shows. Otherwise the option group shows and the label is hidden.
      boolean lShow43c=new SeparateRechnung43cSGBXIproKasse().isSeparateRechnung43cSGBXIproKasse();
      iSeparateRechnungFuer43cSGBXI.setVisible(!lShow43c);
      iLabelLautKasse.setVisible(lShow43c);
    }
    catch (Exception ex) {
      controller.findAndShowErrorMessage(ex);
    }
  }

  /**
   * Writes the panel's field values into the controller's current Bewohner and returns that same
   * instance.
   */
  public BusinessObject getBusinessObject() throws Exception {
    Bewohner pBewohner = (Bewohner)controller.getCurrentBusinessObject();
    super.getBusinessObject(pBewohner);
    return (BusinessObject)pBewohner;
  }

  /**
   * Builds the rows to save. An AutomatikHistorie from the automatic flag comes first, valid from
   * the first day of the filter month and typed as service planning. The changed manual positions
   * follow.
   */
  public ArrayList getSaveDetailDataList() throws Exception{
    ArrayList lList = new ArrayList();

    AutomatikHistorie historie = (AutomatikHistorie)getData(COMP_DETAIL, getBasicDetailTable());
    historie.setBewohner((Bewohner)controller.getCurrentBusinessObject());
    historie.setGueltigVon(getFilterDate().getMonatsanfang());
    historie.setValue("AUTH_TYP", AutomatikHistorieTyp.LEISTUNGSPLANUNG);
    lList.add(historie);
    lList.addAll(tablePanelManuelleLP.getGeaenderteLeistungen());

    return lList;
  }

  /**
   * After the base fields are cleared, both tables reload their models so they do not keep the
   * previous record's rows.
   */
  public void clearAll() {
    super.clearAll();
    tablePanelAutomatischeLP.updateModel();
    tablePanelManuelleLP.updateModel();
  }

  /**
   * Liefert die in der Tabelle ausgewählte Position zurück.
   * Ist die Position noch nicht gespeichert worden, wird die vereinbarte Leistung zurückgeliefert.
   * @return BusinessObject
   */
  public BusinessObject getCurrentDetailData() {
    RechnungsPosition rechnungsposition = tablePanelManuelleLP.getCurrentPosition();
    if (rechnungsposition.getId() == null) {
      return rechnungsposition.getVereinbarteLeistung();
    }
    else {
      return rechnungsposition;
    }
  }

  public String requestFieldFocus(DanFieldValidationException ex) {
    return super.requestFieldFocus(ex);
  }

  /**
   * Events are dropped while save events are ignored. A change of correction month only refreshes
   * the filter and does not mark the record as changed.
   */
  public void actionPerformed(ActionEvent e) {
    if (controller.ignoreSaveEvents()) {
      return;
    }
    if (e.getSource() == comboBoxMonate) {
      ((BewohnerController)controller).filterHasChanged();
      return;
    }
    super.actionPerformed(e);

    // After a change to the automatic flag, the billing lock or the cost sharing, the shown
    // positions and invoices are out of date. The tables and the print, history and copies buttons
    // stay disabled until the next updatePanel.
    if (e.getSource() == getBasicEditElement("AUTH_AUTOM_AN_KZ") ||
        e.getSource() == getBasicEditElement("ABRECH_SPERRE_KZ") ||
        e.getSource() == getBasicEditElement("PERS_BEM_KOSTENAUFTEILUNG")
    ) {
      //Durch das Ausschalten der Automatik (oder Setzen von Stop) dürfen keine Rechnungspositionen mehr
      //vorhanden sind
      tablePanelAutomatischeLP.updatePanel(false);
      tablePanelManuelleLP.updatePanel(false);
      printbuttonPanel.setPrintButtonEnabled(false);
      buttonRechnungHistorie.setEnabled(false);
      buttonRechnungsKopien.setEnabled(false);
    }
    super.actionPerformed(e);

    // Any other user change on this panel turns on the save-all button.
    controller.setSaveAllButtonStatus(true);

  }

  /**
   * The history dialog is owned by the controller, so each click shows the same dialog instance.
   */
  public void buttonRechnungenHistorie_ActionPerformed() {
    AbrechnungHistorieDialog dialog = ((BewohnerController)controller).getDialogAbrechnungshistorie();
    dialog.show();
  }

  protected void buttonRechnungesKopien_ActionPerformed() {
    ArrayList lMethods = new ArrayList();
    // Before showing, the invoice-settings window gets setFiltercriteriumEmpfaengerModel with the
    // current resident and the filter date.
    lMethods.add(new DanMethod(DanMethod.STATUS_SHOW_PRE, "setFiltercriteriumEmpfaengerModel", new Class[]{Bewohner.class, DanDate.class}, new Object[]{(Bewohner)controller.getCurrentBusinessObject(), filterPanel.getDate()}));
    ApplicationProgrammLauncher.start(RechnungsEinstellungController.class, controller.getBasicWindow(), null, lMethods, true);
  }

  /**
   * Resets the filter panel's last selection with save events ignored, so the reset does not start
   * a save or a filter refresh.
   */
  public void resetFilter() {
    controller.setIgnoreSaveEvents(true);
    filterPanel.resetLastSelection();
    controller.setIgnoreSaveEvents(false);
  }

  /**
   * These instance initialisers run after the super constructor and before the constructor body,
   * so the labels are set by the time jbInit builds MonatsModel.
   */
  public final String KEINE = resources.getString("monatsModel.keine");
  public final String AKTUELLER_MONAT = resources.getString("monatsModel.aktuellerMonat");
  public final String RUECKWIRKEND = resources.getString("monatsModel.rueckwirkend");

  /**
   * <p>
   * Model für die Kombox für die Monate
   * </p>
       *
       */
  private class MonatsModel extends DanMutableComboBoxModel {

    /**
     * Builds 27 entries: KEINE, the automatic entry, the current month, then "1 " to "24 "
     * followed by RUECKWIRKEND. getAbrechnungVon relies on the leading number and the ending.
     */
    public MonatsModel() {
      super();
      addElement(KEINE);
      addElement(AbrechnungPanel.AUTOMATISCH);
      addElement(AKTUELLER_MONAT);
      for (int monat = 1; monat < 25; monat++) {
        addElement(new Long(monat).toString() + " " + RUECKWIRKEND);
      }
    }

  }

  /**
   * Moves the filter date only when pDatum is in another month, and sets the combo only when pWert
   * is non-null and differs. Events are ignored meanwhile, and a single filter refresh follows in
   * finally only if something changed.
   */
  public void setCurrentMonat(DanDate pDatum, String pWert) {
    boolean lChange = false;
    try {
      controller.setIgnoreSaveEvents(true);
      if (!DanDate.isGleicherMonat(filterPanel.getDate(), pDatum)) {
        filterPanel.setDate(pDatum);
        lChange = true;
      }
      if (pWert != null && !DanUtil.equals(comboBoxMonate.getSelectedItem(), pWert)) {
        comboBoxMonate.setSelectedItem(pWert);
        lChange = true;
      }
    }
    finally {
      controller.setIgnoreSaveEvents(false);
      if (lChange) {
        ((BewohnerController)controller).filterHasChanged();
      }
    }
  }

  /**
   * The icon shows when the resident's positions have an invoice list that is empty or when error
   * messages exist. With no positions, or with invoices and no messages, the icon is cleared.
   */
  private void setWarningIcon(Bewohner pBewohner) {
    ArrayList<Fehlermeldung> lFehlermeldungen = pBewohner.getRechnungsPositionen() != null ? pBewohner.getRechnungsPositionen().getFehlermeldungen() : null;
    ArrayList<Rechnung> lRechnungen = pBewohner.getRechnungsPositionen() != null ? pBewohner.getRechnungsPositionen().getRechnungen() : null;
    if (lRechnungen != null && (lRechnungen.isEmpty() || lFehlermeldungen != null && !lFehlermeldungen.isEmpty())) {
      if (lFehlermeldungen == null) {
        lFehlermeldungen = new ArrayList<Fehlermeldung>(1);
      }
      // An empty invoice list with no messages gets one hint saying that service planning changed
      // nothing, so the tooltip always has text.
      if (lFehlermeldungen.isEmpty()) {
        Fehlermeldung lFehlermeldung = new Fehlermeldung(Fehlermeldung.HINWEIS, 0, ResourceBundle.getBundle("dan.resources.abrechnung")
                                                                                                 .getString("info.leistungsplanung.keineAenderung"), null
            );
        lFehlermeldungen.add(lFehlermeldung);
      }
      // The icon starts as a hint and becomes the error icon as soon as any message is of type
      // FEHLER.
      int lFehlerTyp = Fehlermeldung.HINWEIS;
      StringBuilder lTooltipBuilder = new StringBuilder();
      for (Fehlermeldung lFehlermeldung : lFehlermeldungen) {
        // Each message becomes a small HTML table with type icon, number and the resident's name,
        // followed by its text.
        lTooltipBuilder.append("<table border=0>");
        lTooltipBuilder.append("<tr><td>");
        lTooltipBuilder.append("<img src=\"");
        lTooltipBuilder.append(BewohnerLeistungenPanel.class.getResource(getWarningIconPath(lFehlermeldung.getFehlerTyp())));
        lTooltipBuilder.append("\">&nbsp;");
        lTooltipBuilder.append("</td><td>");
        lTooltipBuilder.append(lFehlermeldung.getNummer());
        lTooltipBuilder.append("</td><td><b>");
        lTooltipBuilder.append(pBewohner.getNachnameVorname());
        lTooltipBuilder.append("</b></td></tr>");
        lTooltipBuilder.append("</table>");
        // Texts over 120 characters get a 700-pixel paragraph so the tooltip wraps; shorter texts
        // keep their natural width.
        if (lFehlermeldung.getText().length() <= 120) {
          lTooltipBuilder.append("<p>");
        }
        else {
          lTooltipBuilder.append("<p width=\"700\">");
        }
        lTooltipBuilder.append(lFehlermeldung.getText());
        lTooltipBuilder.append("</p><br/>");
        if (Fehlermeldung.FEHLER == lFehlermeldung.getFehlerTyp()) {
          lFehlerTyp = Fehlermeldung.FEHLER;
        }
      }
      iLabelWarning.setIcon(getWarningIcon(lFehlerTyp));
      iLabelWarning.setToolTipText(DanUtil.getStringAsHtml(lTooltipBuilder.toString()));
    }
    else {
      iLabelWarning.setIcon(null);
      iLabelWarning.setToolTipText(null);
    }
  }

  /**
   * Loads the icon file for the error type from WARNING_ICON_FILENAMES.
   */
  private ImageIcon getWarningIcon(int pFehlerTyp) {
    return GUIFactory.getIconNoException(WARNING_ICON_FILENAMES[pFehlerTyp - 1]);
  }

  /**
   * Resource path of the same icon file, which the tooltip HTML uses as an image source.
   */
  private String getWarningIconPath(int pFehlerTyp) {
    return "/dan/images/" + WARNING_ICON_FILENAMES[pFehlerTyp - 1];
  }

}
