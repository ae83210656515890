package dan.rreport.qualitaetsindikatoren.erhebungsbogen;

import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanValidationException;
import dan.gui.DanAmpelButton;
import dan.gui.DanButton;
import dan.gui.DanCheckBox;
import dan.gui.DanGuiEditElement;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailButtonPanel;
import dan.gui.klapbarebereich.DanKlapbareEinzelnBereich;
import dan.gui.klapbarebereich.DanKlapbareSammelBereichDefault;
import dan.gui.progressbar.DanProgressRunner;
import dan.rreport.qualitaetsindikatoren.erhebung_intern.QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten;
import dan.rreport.qualitaetsindikatoren.erhebung_intern.QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten_TablePanel.TableRow;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanUtil;
import dan.util.Prozentsatz;
import dan.util.versions.qi.QIFeldTyp;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_Enum;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.AutomatischBeantwortenRegel;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.Enum_TrifftZu;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.QIFeldTypEnum;
import dan.util.versions.qi.QIKategorie;
import dan.util.versions.qi.QIVariablenFactory;
import dan.util.versions.qi.QIVersion;
import dan.util.versions.qi.das.xml.QIXMLHandler_Abstract;
import dan.zippzapp.anamnese.sis.DanScrollablePanel;
import dan.zippzapp.pflegeplanung.BewohnerTitelGradientLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

@SuppressWarnings("serial")
public class QualitaetsindikatorenErhebungsbogenPanel extends BasicPanel
{
  /**
   * Button text that doubles as the view state: while the toggle reads fDETALIERT, isDetailiert is
   * true and opening one section closes the other open ones; clicking it switches the text to
   * fKOMPAKT and opens the sections that are not selected.
   */
  private final String fKOMPAKT = "Kompakt";
  private final String fDETALIERT = "Detailliert";

  // Daten der aktuell angezeigten Zeile
  private Bewohner iBewohner;
  private TableRow iRow;
  private QIErhebung iErhebung;
  /**
   * Category chosen in the controller when the panel is built; buildKategorien opens that
   * category's section, or, when it is null, the first section.
   */
  private QIKategorie iSelectedKategorie;

  // GUI Elemente
  private DanDetailButtonPanel iButtonPanel;
  private BewohnerTitelGradientLabel iBewohnerTitelLabel;
  private DanButton iButtonUebernehmen;
  /**
   * Version of the survey, set in newBusinessObject; it drives the category layout, the field
   * order and which enum values have a DAS-XML value and therefore a GUI element.
   */
  private QIVersion iVersion;

  private DanLabel iLabelStand;
  private DanLabel iLabelErfasstAmVom;

  private DanButton iButtonVorheriger;
  private DanButton iButtonNaechster;
  private DanButton iButtonDetailliertKompakt;

  /**
   * Stored variables of the current resident keyed by field type; replaced on each load, partly
   * rewritten by the import, and the source of the delete flags and bit-field maps read when
   * saving.
   */
  private HashMap<QIFeldTyp, QIVariable>                                                          iVariablenMap;
  /**
   * Edit elements per field type: single-value fields use the key null, bit fields (column
   * QVAR_BITS) have one element per enum value with a DAS-XML value in the version. Filled by
   * buildKategorien, plus the approval checkbox.
   */
  private HashMap<QIFeldTyp, HashMap<QIFeldTypEnum, DanGuiEditElement>>                           iGUIMap            = new HashMap<>();
  /**
   * Source label per field type, taken from the sections; it shows where a stored value came from,
   * and its text is saved as the variable's source.
   */
  private HashMap<QIFeldTyp, DanLabel>                                                            iQuellenLabelMap   = new HashMap<>();
  /**
   * Documentation buttons per field type from the sections; updateBlasenkontrolleButtons expects
   * at least two each for bladder and bowel control.
   */
  private HashMap<QIFeldTyp, ArrayList<DanButton>>                                                iDokuButtonMap     = new HashMap<>();

  // Bei der Übernahme geänderter Bewohner, wird beim Speichern mitgegeben
  private BusinessObject                                                                          iChangedBewohner;

  private DanScrollPane                                                                           iScrollPane;
  /**
   * Sections in category order; used for open/close toggling, percentage labels, button images and
   * enabling.
   */
  private ArrayList<QIKlappbarerBereich>                                                          iBerichListe       = new ArrayList<>();

  /**
   * Same object as controller, cast once for the row and navigation accessors.
   */
  private QualitaetsindikatorenErhebungsbogenController                                           iQualiController;

  /**
   * Approval flag; while checked the sections are locked and the import button is disabled, and
   * changing it needs its own right.
   */
  private DanCheckBox iCheckboxFreigabe;

  /**
   * Re-entry guard for updateEnableAllFields, whose clearing and value setting can fire listeners
   * that would call it again; isIgnoreAusschlussgrund exposes it.
   */
  private boolean                                                                                 iIgnoreAuschlussgrund            = false;

  // Wird gesetzt, wenn die Übernahme keine Variablen mehr liefert; beim Speichern werden dann alle Variablen des
  // Bewohners gelöscht
  private boolean                                                                                 iDeleteBewohner                  = false;

  /**
   * Errors while building the components are shown to the user instead of being thrown, so the
   * panel can exist only partly built.
   */
  public QualitaetsindikatorenErhebungsbogenPanel(BasicController pController, ResourceBundle pResources)
  {
    super(pController, pResources);
    iQualiController = (QualitaetsindikatorenErhebungsbogenController) pController;

    try
    {
      init();
    }
    catch (Exception lEx)
    {
      controller.findAndShowErrorMessage(lEx);
    }
  }

  /**
   * Grid layout: row 0 holds the previous button, resident title and next button, row 2 the button
   * and status panel, row 3 the scroll pane across all three columns; sections are placed into the
   * scroll pane later, in buildKategorien.
   */
  private void init() throws Exception
  {
    buildBasicComponents();
    buildBasicComponentsGUI();

    iBewohnerTitelLabel = new BewohnerTitelGradientLabel();

    iButtonVorheriger = GUIFactory.getButtonImage("prevrec.gif", GUIFactory.getResourceString("toolbar.nextButton.tooltip"), e -> buttonVorherigerPressed());
    iButtonNaechster = GUIFactory.getButtonImage("nextrec.gif", GUIFactory.getResourceString("toolbar.nextButton.tooltip"), e -> buttonNaechsterPressed());

    GUIFactory.setComponentHeight(iButtonVorheriger, 30);
    GUIFactory.setComponentHeight(iButtonNaechster, 30);

    addToPanel(iButtonVorheriger, 0, 0, 1, 1, NONE);
    addToPanel(iBewohnerTitelLabel, 1, 0, 1, 1, HORIZONTAL);
    addToPanel(iButtonNaechster, 2, 0, 1, 1, NONE);

    // Read here, before any buildKategorien call, because it decides which section starts open.
    iSelectedKategorie = ((QualitaetsindikatorenErhebungsbogenController) controller).getSelectedKategorie();

    initButtonPanel();

    iScrollPane = new DanScrollPane();
    addToPanel(iScrollPane, 0, 3, 3, 1, BOTH);
  }

  private void initButtonPanel() throws Exception
  {
    DanPanel               iButtonStandPanel     = GUIFactory.getPanelSub();

    // Cancel first asks the controller whether unsaved changes may be dropped and only then
    // performs the normal cancel.
    iButtonPanel = new DanDetailButtonPanel(controller)
    {
      @Override
      protected void cancelButton_actionPerformed()
      {
        if (QualitaetsindikatorenErhebungsbogenPanel.this.controller.checkSaveAndContinue())
        {
          super.cancelButton_actionPerformed();
        }
      }
    };
    iButtonPanel.setNewButtonVisible(false);
    iButtonPanel.setSaveButtonVisible(true);
    iButtonPanel.setCancelButtonVisible(true);
    iButtonPanel.setDeleteButtonVisible(false);

    iButtonUebernehmen = createUernahmeButton();

    iLabelStand = GUIFactory.getLabelWithout("");
    iLabelErfasstAmVom = GUIFactory.getLabelWithout("");

    iButtonPanel.addRight(iButtonUebernehmen);
    iButtonDetailliertKompakt = GUIFactory.getButtonText(fDETALIERT, e -> buttonDetailliertKompaktPressed());
    iButtonDetailliertKompakt.setName("BTN_DETAILS");
    GUIFactory.setComponentSize(iButtonDetailliertKompakt, GUIFactory.BUTTON_SIZE_X * 3 + 10);

    iButtonStandPanel.addToPanel(iButtonPanel, 0, 0, 1, 1, NONE);
    iButtonStandPanel.addToPanel(iLabelStand, 1, 0, 1, 1, HORIZONTAL);
    iButtonStandPanel.addToPanel(iButtonDetailliertKompakt, 0, 1, 1, 1, NONE);
    iButtonStandPanel.addToPanel(iLabelErfasstAmVom, 1, 1, 1, 1, HORIZONTAL);

    // updatePanel runs first so the sections are locked or unlocked by the new state; when
    // approval is withdrawn by the user rather than during a fill, updateEnableAllFields lets the
    // exclusion criterion and auto-answer rules again decide which fields stay enabled; finally
    // actionPerformed marks the change as unsaved.
    iCheckboxFreigabe = GUIFactory.getFieldCheckBox(QIFeldTyp_MetaData.FREIGABE.getDisplayText(), false, e ->
    {
      updatePanel(controller.isModifyAllowed());
      if (!controller.ignoreSaveEvents())
      {
        if (!iCheckboxFreigabe.isSelected())
        {
          try
          {
            updateEnableAllFields();
          }
          catch (Exception pEx)
          {
            controller.findAndShowErrorMessage(pEx);
          }
        }
      }
      actionPerformed(e);
    });

    iButtonStandPanel.addToPanel(iCheckboxFreigabe, 2, 1, 1, 1, NONE);

    // Stored as a single-value entry under key null, so fillGUIElements, getSaveDetailDataList and
    // clearValues treat the approval like any other metadata field.
    iGUIMap.put(QIFeldTyp_MetaData.FREIGABE, DanUtil.createHashMap(new Object[]{ null, iCheckboxFreigabe }));

    addToPanel(iButtonStandPanel, 0, 2, 3, 1, HORIZONTAL);
  }

  /**
   * Moves one row back and lets the controller reload; the lower bound is kept by
   * updateNavigation, which disables this button at row 0.
   */
  private void buttonVorherigerPressed()
  {
    int lCurrentIndex = iQualiController.getRowNr();
    --lCurrentIndex;
    iQualiController.setRowNr(lCurrentIndex);
    iQualiController.refreshBusinessObject();
  }

  /**
   * Moves one row forward; updateNavigation disables this button on the last row, which keeps the
   * index inside the row list.
   */
  private void buttonNaechsterPressed()
  {
    int lCurrentIndex = iQualiController.getRowNr();
    ++lCurrentIndex;
    iQualiController.setRowNr(lCurrentIndex);
    iQualiController.refreshBusinessObject();
  }

  /**
   * Example with 3 rows: at index 0 only next is enabled, at index 2 only previous; with pEnabeld
   * false (unsaved changes) or no rows both are disabled.
   */
  private void updateNavigation(boolean pEnabeld)
  {
    ArrayList<TableRow> lRows = iQualiController.getRows();
    int lCurrentRowNr = iQualiController.getRowNr();
    iButtonVorheriger.setEnabled(pEnabeld && DanUtil.isNotEmpty(lRows) && (iQualiController.getRowNr() > 0));
    iButtonNaechster.setEnabled(pEnabeld && DanUtil.isNotEmpty(lRows) && (lCurrentRowNr < (lRows.size()-1)));
    if (iBewohner != null) 
      iBewohnerTitelLabel.setText(iBewohner.getNachnameVorname());
  }
  
  /**
   * From Kompakt, every section is closed and single-open mode returns; otherwise the unselected
   * sections are opened and the listener in buildKategorien stops closing the others because the
   * text is no longer fDETALIERT.
   */
  private void buttonDetailliertKompaktPressed()
  {
    if (fKOMPAKT.equals(iButtonDetailliertKompakt.getText()))
    {
      iButtonDetailliertKompakt.setText(fDETALIERT);
      for (QIKlappbarerBereich lKlapp : iBerichListe)
      {
        lKlapp.closeInternal();
      }
    }
    else
    {
      iButtonDetailliertKompakt.setText(fKOMPAKT);
      for (QIKlappbarerBereich lKlapp : iBerichListe)
      {
        if (!lKlapp.isSelected())
        {
          lKlapp.openInternal();
        }
      }
    }
  }

  public boolean isDetailiert()
  {
    return fDETALIERT.equals(iButtonDetailliertKompakt.getText());
  }

  private DanButton createUernahmeButton() throws Exception
  {
    // Icon scaled to 85 percent to fit the text button.
    final double lScale = 0.85;
    ImageIcon lIcon = GUIFactory.getIcon("refresh.png");
    lIcon = DanUtil.scaleImageIcon(lIcon, lScale, 4);
    DanButton lButton = GUIFactory.getButtonText(resources.getString("erhebung.bewohnerdaten.uebernehmen"), p -> buttonUebernehmenPressed());
    lButton.setIcon(lIcon);

    return lButton;
  }

  /**
   * Sequence: the survey must allow taking over the current documentation (a non-null string is
   * the refusal reason and is raised as a validation error), the user must confirm, then the
   * factory rebuilds all variables of the resident inside a progress dialog. Afterwards the GUI is
   * refilled and the panel is put in edit mode, so the import still has to be saved.
   */
  private void buttonUebernehmenPressed()
  {
    try
    {
      String lErlaubt = iErhebung.isAktuelleDokumentationUebernehmenErlaubt(false, controller.getDanConnection());
      if (lErlaubt != null)
      {
        throw new DanValidationException(lErlaubt);
      }
      String lAntwort = QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten.confirmNewQIUebernahme(controller, iErhebung);
      if (!lAntwort.equals(AbstractController.YES_OPTION))
      {
        return;
      }
      DanProgressRunner lRunner = new DanProgressRunner(controller, controller.getBasicWindow())
      {
        @Override public void construct() throws Exception
        {
          // Fresh factory instance of the survey's version; its result may mix QIVariable objects
          // and the resident object itself.
          ArrayList<BusinessObject> lVariablen = ((QIVariablenFactory) (iErhebung.getVersion().getQIFactory().newInstance()))
            .erzeugeAlleVariablen(iErhebung, iBewohner, this, controller.getDanConnection());
          
          // An empty result means the resident no longer belongs in the survey: every loaded
          // variable is flagged for deletion and the returned exception tells the code after the
          // runner to delete the resident.
          if (lVariablen.isEmpty())
          {
            for (QIVariable lVariable : iVariablenMap.values())
            {
              lVariable.setShouldBeDeleted(true);
            }
            // Die Exception als Rückgabe signalisiert, dass der Bewohner gelöscht werden soll
            setReturn(new DanException(""));
            return;
          }

          // Only the QIVariable entries feed the automatic-answer calculation; a resident object
          // is handled in the loop further down.
          ArrayList<QIVariable> lFiltered = new ArrayList<>();
          for (BusinessObject lBo : lVariablen)
          {
            if (lBo instanceof QIVariable) lFiltered.add((QIVariable) lBo);
          }
          HashSet<QIFeldTyp_Variable> lAutoBeantwortet = QIVariablenFactory.berechneAutomatischBeantworteteFragenFuerEinenBewohner(iErhebung.getVersion(), lFiltered,
            iErhebung.getAutomatikIngoreKategorien());

          // Iterates over a copy because entries are removed from iVariablenMap inside the loop.
          // Example: a hand-entered field that is now answered automatically is dropped, a
          // hand-entered field that is not stays, and every other variable is dropped and may be
          // replaced below.
          for (Map.Entry<QIFeldTyp, QIVariable> lEntry : new HashMap<QIFeldTyp, QIVariable>(iVariablenMap).entrySet())
          {
            // Von Hand erfasste Felder bleiben bestehen, da sie von der Übernahme nicht beeinflusst werden
            if (lEntry.getValue().isQuelleVonHandErfasst() == true)
            {
              if (lEntry.getKey() instanceof QIFeldTyp_Variable)
              {
                QIFeldTyp_Variable lVarCasted = (QIFeldTyp_Variable) lEntry.getKey();
                // Rausfiltern aber wenn das Feld automatisch beantwortet wird
                if (lAutoBeantwortet.contains(lVarCasted)) iVariablenMap.remove(lVarCasted);
              }
              continue;
            }

            // Alle nicht von Hand erfassten Variablen werden entfernt und durch die Übernahme ersetzt
            iVariablenMap.remove(lEntry.getKey());
          }

          // A returned resident object is remembered in iChangedBewohner and saved with the
          // variables; imported variables for automatically answered fields are left out so those
          // fields stay empty.
          for (BusinessObject lVariable : lVariablen)
          {
            if (lVariable instanceof Bewohner)
            {
              iChangedBewohner = lVariable;
            }
            else
            {
              if (((QIVariable) lVariable).getFeldTyp() instanceof QIFeldTyp_Variable)
              {
                QIFeldTyp_Variable lVarCasted = (QIFeldTyp_Variable) ((QIVariable) lVariable).getFeldTyp();
                if (lAutoBeantwortet.contains(lVarCasted))
                {
                  iVariablenMap.remove(lVarCasted);
                  continue;
                }
              }
              iVariablenMap.put(((QIVariable) lVariable).getFeldTyp(), (QIVariable) lVariable);
            }
          }
        }
      };
      lRunner.startProgress();
      // Deletion case: mark the panel changed, set iDeleteBewohner so getSaveDetailDataList takes
      // its delete branch, save, inform the user and close the window.
      if (lRunner.getReturn() instanceof Exception)
      {
        actionPerformed(null);
        iDeleteBewohner = true;
        controller.save(false);
        controller.showInformationMessageBox(DanUtil.getStringAsHtml(controller.resources.getString("erhebungsbogen.waring.bewohner_geloescht")));
        controller.displayClose();
      }
      // Refill from the updated map, mark the panel unsaved, and keep the import disabled until
      // the next save.
      fillGUIElements();
      actionPerformed(null);
      iButtonUebernehmen.setEnabled(false);
      updatePanel(controller.isModifyAllowed());
    }
    catch (Exception pEx)
    {
      controller.findAndShowErrorMessage(pEx);
    }
  }

  public DanDetailButtonPanel getDanDetailButtonPanel()
  {
    return iButtonPanel;
  }

  /**
   * Data is loaded only through newBusinessObject and refreshBusinessObjects, which read the
   * current row from the controller; the generic entry point is blocked.
   */
  @Override
  public void setBusinessObject(BusinessObject pBusinessObject)
  {
    throw new RuntimeException("NEVER CALL THIS");
  }

  /**
   * Empties every registered edit element, the approval checkbox included, so that after
   * fillGUIElements fields without a stored variable stay empty.
   */
  private void clearValues()
  {
    iGUIMap.values().stream().forEach(p -> p.values().stream().forEach(pY -> pY.clearValue()));
  }

  /**
   * Rebuilds the scroll content with one QIKlappbarerBereich per category of iVersion, in the
   * version's order, each given iVariablenMap, and registers each section's edit elements, source
   * labels and documentation buttons in the panel-wide maps. Requires iVersion and iVariablenMap
   * to be set.
   */
  private void buildKategorien()
  {
    iScrollPane.cleanUp();
    DanScrollablePanel lPanelScroller = new DanScrollablePanel(true, false);
    lPanelScroller.setSubPanel();
    lPanelScroller.initDefaultLayout();

    DanKlapbareEinzelnBereich.ClickListener lListener = new DanKlapbareEinzelnBereich.ClickListener()
    {
      @Override public boolean beforeButtonClick(boolean pOpen)
      {
        return !pOpen;
      }

      // In single-open mode (toggle text fDETALIERT) opening a section closes every other open
      // one.
      @Override public void afterButtonClicked(DanKlapbareEinzelnBereich pBereich)
      {
        if (fDETALIERT.equals(iButtonDetailliertKompakt.getText()))
        {
          for (QIKlappbarerBereich lKlapp : iBerichListe)
          {
            if (lKlapp.isOpen() && !pBereich.equals(lKlapp))
            {
              lKlapp.closeInternal();
            }
          }
        }
      }
    };
    
    DanKlapbareSammelBereichDefault lKlappbarerSammelBereich = new DanKlapbareSammelBereichDefault();

    LinkedHashMap<QIKategorie, LinkedHashMap<Integer, QIFeldTyp_Variable>> lKategorienMitIndikatoren = iVersion.getKategorienMitVariablen();
    for (QIKategorie lKategorie : lKategorienMitIndikatoren.keySet())
    {
      // With no preselected category only the first section created while iBerichListe is still
      // empty starts open; otherwise only the section of the matching category.
      boolean lIsOpen = (iSelectedKategorie == null && iBerichListe.isEmpty()) || (iSelectedKategorie != null && iSelectedKategorie.equals(lKategorie));
      QIKlappbarerBereich lBereich = new QIKlappbarerBereich(controller, this, lKategorie, iVariablenMap, lIsOpen);
      lBereich.setButtonClickListener(lListener);

      lKlappbarerSammelBereich.add(lBereich);
      
      iBerichListe.add(lBereich);
      // Merged with putAll, so a field type registered by two sections keeps the later section's
      // entry.
      iGUIMap.putAll(lBereich.getGUIMap());
      iQuellenLabelMap.putAll(lBereich.getQuellenLabelMap());
      iDokuButtonMap.putAll(lBereich.getDokuButtonMap());
    }
    
    lKlappbarerSammelBereich.finishPanelVertically(true);
    
    lPanelScroller.addToPanel(lKlappbarerSammelBereich.getSammelBereich(), 0, 0, 1, 1, BOTH);
    iScrollPane.getViewport().setView(lPanelScroller);
    
  }

  protected void fillGUIElements() throws Exception
  {
    // Save events are ignored while values are written so that filling does not count as a user
    // edit; the flag is reset before updateEnableAllFields runs.
    controller.setIgnoreSaveEvents(true);
    clearValues();

    ArrayList<QIFeldTyp> lKeyList = new ArrayList<>(iVariablenMap.keySet());
    // Field order by the version's variable number, metadata types (-1) first. Example: metadata,
    // then variable 3, then variable 12.
    lKeyList.sort(Comparator.comparing(pFeld ->
    {
      return pFeld instanceof QIFeldTyp_Variable ? getVersion().getVariableNr((QIFeldTyp_Variable) pFeld) : -1;
    }));
    for (QIFeldTyp lTyp : lKeyList)
    {
      QIVariable lVariable = iVariablenMap.get(lTyp);

      HashMap<QIFeldTypEnum, DanGuiEditElement> lMap = iGUIMap.get(lTyp);
      // Stored variables without an edit element are not shown; getSaveDetailDataList carries them
      // along unchanged.
      if (lMap == null)
      {
        continue;
      }

      if (lTyp instanceof QIFeldTyp_Variable)
      {
        QIFeldTyp_Variable lTypVariable = (QIFeldTyp_Variable) lTyp;

        // Bit fields store a map from enum value to enum value; each element with a DAS-XML value
        // in this version receives the entry for its own enum, or null when the map has none.
        if ("QVAR_BITS".equals(lTyp.getQIVariableColumnName()))
        {
          // Without a stored variable the bit elements stay as cleared.
          if (lVariable == null)
          {
            continue;
          }
          ArrayList<QIFeldTypEnum> lAlleMoeglichenQISchnittstellenWerte = lTypVariable.getGgfEnumWerte();
          // Nur Werte mit einem DAS-XML-Wert in dieser Version haben ein GUI-Element

          @SuppressWarnings("unchecked") HashMap<QIFeldTypEnum, QIFeldTypEnum> lValueMap = (HashMap<QIFeldTypEnum, QIFeldTypEnum>) lVariable.getWertAuto();
          for (QIFeldTypEnum lEnum : lAlleMoeglichenQISchnittstellenWerte)
          {
            if (lEnum.getDAS_XML_Value(getVersion()) == null)
            {
              continue;
            }

            DanGuiEditElement lField = lMap.get(lEnum);
            lField.setPreferredValue(lValueMap.get(lEnum));
          }
        }
        else
        {
          DanGuiEditElement lField = lMap.get(null);
          // Single-value variable field; a missing variable sets null.
          lField.setPreferredValue(lVariable == null ? null : lVariable.getWertAuto());
        }
      }
      else if (lTyp instanceof QIFeldTyp_MetaData)
      {
        Object lValue = lVariable == null ? null : lVariable.getWertAuto();
        QIFeldTyp_MetaData lTypVariable = (QIFeldTyp_MetaData) lTyp;
        DanGuiEditElement lField = lMap.get(null);

        // Der Pflegearttyp ist als Datenbank-Tag gespeichert und wird in den Enum-Wert umgesetzt
        if (QIFeldTyp_MetaData.ERFASST_MIT_PFLEGEARTTYP.equals(lTypVariable) && lValue != null)
        {
          // Example: a stored Long tag is replaced by the PflegeartTyp whose getDatabaseTag equals
          // it; when no type matches, the Long itself is passed to the field.
          Long lDataBaseTag = (Long) lValue;
          for (PflegeartTyp lPflegeArtTyp : PflegeartTyp.values())
          {
            if (lPflegeArtTyp.getDatabaseTag().equals(lDataBaseTag))
            {
              lValue = lPflegeArtTyp;
            }
          }
        }

        lField.setPreferredValue(lValue);
      }
    }

    // Derived displays depend on the filled values: source labels, per-category percentages, which
    // documentation button is visible and the section button images.
    updateAlleQuellen();
    updateProzentsatzLabels();
    updateBlasenkontrolleButtons();

    for (QIKlappbarerBereich lBereich : iBerichListe)
    {
      lBereich.updateButtonImage();
    }

    controller.setIgnoreSaveEvents(false);
    updateEnableAllFields();
    
  }

  /**
   * Reloads the survey from the database by the row's survey id and re-queries the resident's
   * variables, then resets status labels and buttons to the unchanged state. It neither rebuilds
   * the sections nor refills the edit elements, and iVersion stays as newBusinessObject set it.
   */
  public void refreshBusinessObjects()
  {
    try
    {
      iRow = iQualiController.getRow();
      iErhebung = QIErhebung.getErhebung(iRow.getQIErhebung().getId(), getDanConnection());
      iBewohner = iRow.getBewohner();

      iVariablenMap = iErhebung.queryAlleVariableEinBewohner(iBewohner, controller.getDanConnection());

      if (iLabelStand != null)
      {
        iLabelStand.setText(iErhebung.getNurStandText(true, false));
      }
      if (iLabelErfasstAmVom != null)
      {
        iLabelErfasstAmVom.setText(iErhebung.getNurErfasstAmVomString());
      }

      controller.setSaveDetailDataListButtonStatus(false);
      iButtonPanel.setNormal();
      iButtonUebernehmen.setEnabled(isUebernameEnabled());
      updateAlleQuellen();
    }
    catch (Exception lEx)
    {
      controller.findAndShowErrorMessage(lEx);
    }
  }

  /**
   * Each documentation button list is expected to hold two buttons: the first is shown when the
   * NBA_VERSION variable is 4 or higher, the second otherwise. Example: a value of 3, or no such
   * variable, shows the second button.
   */
  private void updateBlasenkontrolleButtons()
  {
    ArrayList<DanButton> lBlasenButtons = iDokuButtonMap.get(QIFeldTyp_Variable.BLASENKONTROLLE);
    ArrayList<DanButton> lDarmButtons = iDokuButtonMap.get(QIFeldTyp_Variable.DARMKONTROLLE);
    QIVariable lVariableVersion = iVariablenMap.get(QIFeldTyp_MetaData.NBA_VERSION);
    boolean lIstNeueVersion = lVariableVersion != null && lVariableVersion.getWertLong() >= 4;
    lBlasenButtons.get(0).setVisible(lIstNeueVersion);
    lDarmButtons.get(0).setVisible(lIstNeueVersion);
    lBlasenButtons.get(1).setVisible(!lIstNeueVersion);
    lDarmButtons.get(1).setVisible(!lIstNeueVersion);
  }

  /**
   * Import is possible only for a loaded survey that is not cancelled.
   */
  private boolean isUebernameEnabled()
  {
    if (iErhebung == null)
      return false;
    return !iErhebung.getStorniert();
  }

  /**
   * Order matters: row, resident and survey first, then iVersion and iVariablenMap, which
   * buildKategorien needs, and only then fillGUIElements on the new elements. iChangedBewohner is
   * reset so a previous resident's change is not saved with this one.
   */
  @Override
  public void newBusinessObject()
  {
    super.newBusinessObject();

    iChangedBewohner = null;
    iRow = ((QualitaetsindikatorenErhebungsbogenController) controller).getRow();
    try
    {
      iBewohner = iRow.getBewohner();
      iErhebung = iRow.getQIErhebung();
      iVersion = iErhebung.getVersion();
      iVariablenMap = iErhebung.queryAlleVariableEinBewohner(iBewohner, controller.getDanConnection());
      iBewohnerTitelLabel.setText(iBewohner.getNachnameVorname());
      iLabelStand.setText(iErhebung.getNurStandText(true, false));
      iLabelErfasstAmVom.setText(iErhebung.getNurErfasstAmVomString());
      buildKategorien();
      
      fillGUIElements();
    }
    catch (Exception lEx)
    {
      controller.findAndShowErrorMessage(lEx);
    }
  }

  /**
   * Ignored during programmatic fills; otherwise the first edit enables saving and disables the
   * import and both navigation buttons, so the panel's own buttons cannot leave the row with
   * unsaved data.
   */
  @SuppressWarnings("synthetic-access") @Override
  public void actionPerformed(ActionEvent pE)
  {
    if(!controller.ignoreSaveEvents())
    {
      super.actionPerformed(pE);
      controller.setSaveDetailDataListButtonStatus(true);
      iButtonPanel.setEdit();
      iButtonUebernehmen.setEnabled(false);
      iButtonVorheriger.setEnabled(false);
      iButtonNaechster.setEnabled(false);
    }
  }

  @Override
  public void updatePanel(boolean pModifyRight)
  {
    // A survey counts as editable when none is loaded, or when it has no DAS transmission, is not
    // cancelled and its traffic light is not red.
    boolean lErhebungModifizierbar = iErhebung == null || (iErhebung.getDasUebermittlung() == null && !iErhebung.getStorniert() && !DanAmpelButton.RED.equals(iErhebung.getAmpel()));
    // Section fields additionally need the approval box unchecked; the approval box itself needs
    // its separate right instead.
    boolean lModify = (pModifyRight && lErhebungModifizierbar);
    
    if (DanUtil.isNotEmpty(iBerichListe))
      iBerichListe.stream().forEach(p -> p.updateKlappBereich(lModify && !iCheckboxFreigabe.isSelected()));
    
    iCheckboxFreigabe.setEnabled(controller.isModifyAllowed(StatPflegeRechte.TAB_QUALITAETSINDIKATOREN_FREIGABE) && lErhebungModifizierbar);
    iButtonPanel.updatePanel(lModify);
    // Import requires the modify right, no unsaved changes, an importable survey and no approval.
    iButtonUebernehmen.setEnabled(pModifyRight && !controller.getSaveDetailDataButtonStatus() && isUebernameEnabled() && !iCheckboxFreigabe.isSelected());
    updateNavigation(!controller.getSaveDetailDataButtonStatus());
  }

  /**
   * Builds the objects to save for the current resident. The delete branch returns early;
   * otherwise each GUI field becomes a new QIVariable, stored variables without GUI are appended,
   * the version's factory turns that list into the business objects for this survey state, and a
   * changed resident is added.
   */
  @SuppressWarnings("unchecked") @Override
  public ArrayList<BusinessObject> getSaveDetailDataList() throws Exception
  {
    ArrayList<BusinessObject> lBOs = new ArrayList<>();
    
    // Bewohner löschen: Belegung am Stichtag verringern und alle Variablen des Bewohners zum Löschen markieren
    if (iDeleteBewohner)
    {
      // Example: an occupancy of 42 on the reference date becomes 41, and every stored variable of
      // the resident is returned flagged for deletion. Only the first occupancy entry of the list
      // is changed.
      List<QIVariable> lList = (List<QIVariable>) iErhebung.queryMetaDataAutoErhebung(getDanConnection()).get(QIFeldTyp_MetaData.BELEGUNG_AM_STICHTAG);
      if (lList != null)
      {
        QIVariable lBelegung = lList.get(0);
        lBelegung.setWertLong(lBelegung.getWertLong() - 1);
        lBOs.add(lBelegung);
      }
      HashMap<QIFeldTyp, QIVariable> lAlleVariableEinBewohner = iErhebung.queryAlleVariableEinBewohner(iBewohner, getDanConnection());
      for (QIVariable lVar : lAlleVariableEinBewohner.values())
      {
        lVar.setShouldBeDeleted(true);
        lBOs.add(lVar);
      }
      return lBOs;
    }
    
    ArrayList<QIVariable> lVariablenListe = new ArrayList<>();
    for (QIFeldTyp lTyp : iGUIMap.keySet())
    {
      HashMap<QIFeldTypEnum, DanGuiEditElement> lGUIMap = iGUIMap.get(lTyp);

      ArrayList<QIFeldTypEnum> lPossibleValues = null;
      if (lTyp instanceof QIFeldTyp_Variable)
      {
        QIFeldTyp_Variable lTypVariable = (QIFeldTyp_Variable) lTyp;
        lPossibleValues = lTypVariable.getGgfEnumWerteSorted(getVersion());
      }

      // Non-variable types, and variable types with a null-keyed element, are saved as one value;
      // the delete flag is taken from the stored variable, false when none is stored.
      if (lPossibleValues == null || lGUIMap.get(null) != null)
      {
        // Nur ein GUI-Element: das Feld entspricht genau einem XML-Tag
        DanGuiEditElement lGUIElement = lGUIMap.get(null);
        Object lGUIValue = lGUIElement.getPreferredValue();
        String lQuelle = iQuellenLabelMap.containsKey(lTyp) ? iQuellenLabelMap.get(lTyp).getText() : null;
        
        QIVariable lVariable = new QIVariable(iErhebung, iBewohner, lTyp, lQuelle, lGUIValue);
        lVariable.setShouldBeDeleted(iVariablenMap.get(lTyp) != null ? iVariablenMap.get(lTyp).isShouldBeDeleted() : false);
        lVariablenListe.add(lVariable);
        continue;
      }

      // Ein GUI-Element je möglichem Wert
      boolean lAlleNull = true;
      for (QIFeldTypEnum lEnum : lPossibleValues)
      {
        if (lEnum.getDAS_XML_Value(getVersion()) == null)
        {
          continue;
        }

        DanGuiEditElement lGUIElement = lGUIMap.get(lEnum);
        QIFeldTypEnum lGUIValue = (QIFeldTypEnum) lGUIElement.getPreferredValue();
        if (lGUIValue != null)
        {
          lAlleNull = false;
        }
      }

      // A bit field with no value in any element that has a DAS-XML value is not saved at all.
      if (lAlleNull)
      {
        continue;
      }

      // GUI values are written over the stored enum map, so entries without a GUI value keep their
      // stored value; a new map is used when nothing is stored.
      HashMap<QIFeldTypEnum, Enum_TrifftZu> lValuesVonDBMap = new HashMap<>();
      if (iVariablenMap.get(lTyp) != null) // kann null sein
      {
        lValuesVonDBMap = (HashMap<QIFeldTypEnum, Enum_TrifftZu>) iVariablenMap.get(lTyp).getWertAuto();
      }

      for (QIFeldTypEnum lPossibleValue : lPossibleValues)
      {
        DanGuiEditElement lGUIElement = lGUIMap.get(lPossibleValue);
        Enum_TrifftZu lGUIValue = (Enum_TrifftZu) lGUIElement.getPreferredValue();

        lValuesVonDBMap.put(lPossibleValue, lGUIValue);
      }

      QIVariable lVariable = iVariablenMap.get(lTyp);
      // For bit fields the source is read from the field's label, which must exist for every saved
      // bit field.
      lVariable = new QIVariable(iErhebung, iBewohner, lTyp, iQuellenLabelMap.get(lTyp).getText(), lValuesVonDBMap);
      lVariable.setShouldBeDeleted(iVariablenMap.get(lTyp) != null ? iVariablenMap.get(lTyp).isShouldBeDeleted() : false);
      lVariablenListe.add(lVariable);
    }

    // Variablen ohne GUI-Element werden unverändert übernommen
    for (QIFeldTyp lTyp : iVariablenMap.keySet())
    {
      // Stored variables whose type has no edit element are saved as they are.
      if (!iGUIMap.containsKey(lTyp))
      {
        QIVariable lQiVariable = iVariablenMap.get(lTyp);
        if (lQiVariable != null)
          lVariablenListe.add(lQiVariable);
      }
    }
    
    // The factory runs inside a progress dialog and its result is appended to lBOs, which the
    // anonymous class can use because it is never reassigned.
    new DanProgressRunner(controller, controller.getBasicWindow())
    {
      @Override public void construct() throws Exception
      {
        lBOs.addAll(((QIVariablenFactory) iErhebung.getVersion().getQIFactory().newInstance()).modifiziereVariablenDiesesStandes(iErhebung, lVariablenListe, this, controller.getDanConnection()));
      }
    }.startProgress();
    
    if (iChangedBewohner != null)
    {
      lBOs.add(iChangedBewohner);
    }

    // Import is offered again, as it would be after saving.
    iButtonUebernehmen.setEnabled(isUebernameEnabled());

    QIVariablenFactory.extrahiereDefekteVariablen(iErhebung, lBOs, true);

    // A non-empty completeness message is only shown for information; the list is returned for
    // saving regardless.
    String lMeldung = QIVariablenFactory.buildMeldungenVariablenAbVersion1_1(iErhebung, lBOs, true, true);
    if (!DanUtil.isEmpty(lMeldung))
    {
      ErrorInfoHandling.showInformationMessageBox("Speichern der Vollzähligkeitsprüfung", lMeldung, controller.getOwner());
    }

    return lBOs;
  }

  /**
   * Collects the answers currently in the GUI: single fields with a non-null value, and bit fields
   * as a map holding only the set bits, omitted when no bit is set. Example: a bit field with
   * three elements of which one holds a value yields a one-entry map. Feeds
   * updateProzentsatzLabels.
   */
  private HashMap<QIFeldTyp, Object> getBeantworteteFragen() throws DanException
  {
    HashMap<QIFeldTyp, Object> lFelder = new HashMap<>();
    for (QIFeldTyp lTyp : iGUIMap.keySet())
    {
      HashMap<QIFeldTypEnum, DanGuiEditElement> lGUIMap = iGUIMap.get(lTyp);
      ArrayList<QIFeldTypEnum> lPossibleValues = lTyp.getGgfEnumWerte();

      if (lPossibleValues != null && lGUIMap.get(null) == null)
      {
        HashMap<QIFeldTypEnum, Enum_TrifftZu> lBitFeldWerte = new HashMap<>();
        boolean lChanged = false;
        for (QIFeldTypEnum lWert : lPossibleValues)
        {
          if (lWert.getDAS_XML_Value(getVersion()) == null)
          {
            continue;
          }
          DanGuiEditElement lGUIElement = lGUIMap.get(lWert);
          Enum_TrifftZu lValue = (Enum_TrifftZu) lGUIElement.getPreferredValue();
          if (lValue != null)
          {
            lBitFeldWerte.put(lWert, lValue);
            lChanged = true;
          }
        }

        if (lChanged)
        {
          lFelder.put(lTyp, lBitFeldWerte);
        }
      }
      else
      {
        DanGuiEditElement lGUIElement = lGUIMap.get(null);
        Object lValue = lGUIElement.getPreferredValue();
        if (lValue != null)
        {
          lFelder.put(lTyp, lValue);
        }
      }
    }

    return lFelder;
  }

  /**
   * Shows each field's source unless it is "Automatik"; fields without a stored variable get an
   * empty label, and types of the version without a label are skipped.
   */
  private void updateAlleQuellen()
  {
    for (QIFeldTyp lTyp : iErhebung.getVersion().getAlleTypen())
    {
      QIVariable lVariable = iVariablenMap.get(lTyp);
      DanLabel lLabel = iQuellenLabelMap.get(lTyp);

      if (lLabel != null)
      {
        String lText = "";
        if (lVariable != null && !"Automatik".equals(lVariable.getQuelle()))
        {
          lText = lVariable.getQuelle();
        }

        lLabel.setText(lText);
      }
    }
  }

  public ArrayList<QIKlappbarerBereich> getKlappbareBereiche()
  {
    return iBerichListe;
  }

  /**
   * Percentages are computed from the GUI answers, not the stored ones: the answers become virtual
   * variables, the automatically answered questions are derived from them, and each section gets
   * its category's share. A category missing from the result passes null to its section.
   */
  public void updateProzentsatzLabels() throws Exception
  {
    ArrayList<QIVariable> lBeantworteteFragen = QIVariablenFactory.createVirtualVariables(iBewohner, iErhebung, getBeantworteteFragen());
    HashSet<QIFeldTyp_Variable> lAutomatischBeantworteteFragen = QIVariablenFactory.berechneAutomatischBeantworteteFragenFuerEinenBewohner(
                                                                                                                                iVersion,
                                                                                                                                lBeantworteteFragen,
                                                                                                                                null);

    HashMap<QIKategorie, Prozentsatz> lProzentsatzMap = QIVariablenFactory.berechneProzentBeantwortetFuerEinenBewohner(iErhebung, lBeantworteteFragen,
        lAutomatischBeantworteteFragen, true);

    iErhebung.clearXMLHandler(); // damit alles neu berechnet wird

    for (QIKlappbarerBereich lBereich : iBerichListe)
    {
      Prozentsatz lSatz = lProzentsatzMap.get(lBereich.getKategorie());
      lBereich.updateProzentsatzLabel(lSatz);
    }
  }

  public QIVersion getVersion()
  {
    return iVersion;
  }

  public QIErhebung getErhebung()
  {
    return iErhebung;
  }

  public HashMap<QIFeldTyp, HashMap<QIFeldTypEnum, DanGuiEditElement>> getGUIMap()
  {
    return iGUIMap;
  }

  public HashMap<QIFeldTyp, DanLabel> getQuellenLabelMap()
  {
    return iQuellenLabelMap;
  }

  /**
   * Enables fields by the exclusion criterion shown in the GUI. Without a criterion all variable
   * fields are enabled, bit checkboxes are narrowed by their listener and the automatic-answer
   * rules then disable their targets; with a criterion every variable field outside the exclusion
   * list is disabled and cleared. Example KURZZEITPFLEGEGAST: the move-in date is disabled and
   * cleared even when it is in the list. The resident code and metadata fields outside the list
   * are left as they are.
   */
  public void updateEnableAllFields() throws Exception
  {
    if (iIgnoreAuschlussgrund)
    {
      return;
    }

    try
    {
      // Set before any element changes so listener callbacks return at once; reset in finally,
      // also when an exception occurs.
      iIgnoreAuschlussgrund = true;

      AUSSCHLUSSKRITERIUM_Enum lEnum = null;
      if (iGUIMap.containsKey(QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_ENUM))
      {
        lEnum = (AUSSCHLUSSKRITERIUM_Enum) iGUIMap.get(QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_ENUM).get(null).getPreferredValue();
      }

      ArrayList<QIFeldTyp> lSortedAusschlussVariablenList = new ArrayList<>();

      // Without an XML handler the list stays empty, so no field is treated as an exclusion
      // variable.
      QIXMLHandler_Abstract lQIXMLHandler = getErhebung().getQIXMLHandler(controller.getDanConnection());
      if (lQIXMLHandler != null)
      {
        lSortedAusschlussVariablenList = lQIXMLHandler.buildSortedAusschlussVariablenList();
      }

      for (QIFeldTyp lTyp : getGUIMap().keySet())
      {
        // Der Bewohnercode bleibt immer editierbar
        if (QIFeldTyp_Variable.BEWOHNERCODE_PSEUDONYM.equals(lTyp))
        {
          continue;
        }

        if (QIFeldTyp_Variable.DATUM_DES_HEIMEINZUGS.equals(lTyp) && AUSSCHLUSSKRITERIUM_Enum.KURZZEITPFLEGEGAST.equals(lEnum))
        {
          for (DanGuiEditElement lComp : getGUIMap().get(lTyp).values())
          {
            lComp.setEnabled(false);
            lComp.clearValue();
          }
        }
        else if (lSortedAusschlussVariablenList.contains(lTyp))
        {
          for (DanGuiEditElement lComp : getGUIMap().get(lTyp).values())
          {
            lComp.setEnabled(true);
          }        
        }
        else
        {
          if (lTyp instanceof QIFeldTyp_Variable)
          {
            if (lEnum == null)
            {
              // Welche Checkboxen aktiv bleiben, entscheidet der GiltAlsBeantwortet-Listener
              QIKlappbarerBereich.GiltAlsBeantwortetListenerDanBit lBitListener = null;
              // Enabling all elements first and then letting the bit listener decide lets
              // previously disabled checkboxes recover; only the first GiltAlsBeantwortet listener
              // found is used.
              for (DanGuiEditElement lComp : getGUIMap().get(lTyp).values())
              {
                lComp.setEnabled(true);
                if (lBitListener == null && lComp instanceof QICheckboxTrifftZu)
                {
                  for (ActionListener lListener : ((QICheckboxTrifftZu) lComp).getActionListeners())
                  {
                    if (lListener instanceof QIKlappbarerBereich.GiltAlsBeantwortetListenerDanBit)
                    {
                      lBitListener = (QIKlappbarerBereich.GiltAlsBeantwortetListenerDanBit) lListener;
                      break;
                    }
                  }
                }
              }
              if (lBitListener != null)
              {
                lBitListener.enableDisableCheckboxen();
              }
            }
            else
            {
              for (DanGuiEditElement lComp : getGUIMap().get(lTyp).values())
              {
                lComp.setEnabled(false);
                lComp.clearValue();
              }
            }
          }
        }
      }
      // Rules run after the enabling loop, so fields a rule no longer covers are already
      // re-enabled before the rules whose condition holds disable their targets again.
      if (lEnum == null)
        doAutomatischeBeantwortetRegeln(getVersion().getAlleVariablen());
    }
    finally
    {
      iIgnoreAuschlussgrund = false;
    }
  }

  /**
   * For each type with rules, reads its current GUI value and, when a rule's condition holds,
   * disables each field the rule answers automatically, clears it and empties its source label.
   * Assumes every rule's source type has edit elements in iGUIMap and every target with elements
   * has a source label.
   */
  public void doAutomatischeBeantwortetRegeln(ArrayList<QIFeldTyp_Variable> pTypenList) throws DanException, Exception
  {
    QIVersion lVersion = getVersion();
    for (QIFeldTyp_Variable lTyp : pTypenList)
    {
      if (lTyp.getGgfAutomatischBeantwortenRegeln(lVersion) == null) continue;
      for (AutomatischBeantwortenRegel lRegel : lTyp.getGgfAutomatischBeantwortenRegeln(lVersion))
      {
        HashMap<QIFeldTypEnum, DanGuiEditElement> lGuiElementeFuerDiesenTyp = iGUIMap.get(lTyp);
        boolean lBedingungErfuellt;
        switch (lTyp.getQIVariableColumnName())
        {
        // Bit fields are checked as a map from each bit with a DAS-XML value in this version to
        // its current answer; other fields by their single null-keyed element.
        case "QVAR_BITS":
          HashMap<QIFeldTypEnum, Enum_TrifftZu> lMapEnumTrifftZu = new HashMap<>();
          for (QIFeldTypEnum lEinzelnesBit : lTyp.getGgfEnumWerte())
          {
            if (lEinzelnesBit.getDAS_XML_Value(lVersion) == null) continue;
            DanGuiEditElement lDanGuiEditElement = lGuiElementeFuerDiesenTyp.get(lEinzelnesBit);
            lMapEnumTrifftZu.put(lEinzelnesBit, (Enum_TrifftZu) lDanGuiEditElement.getPreferredValue());
          }
          lBedingungErfuellt = lRegel.isBedingungErfuellt(lMapEnumTrifftZu);
          break;
        default:
          lBedingungErfuellt = lRegel.isBedingungErfuellt(lGuiElementeFuerDiesenTyp.get(null).getPreferredValue());
          break;
        }

        if (lBedingungErfuellt == false) continue;

        for (QIFeldTyp_Variable lVariable : lRegel.getAutoBeantworteteFelder())
        {
          HashMap<QIFeldTypEnum, DanGuiEditElement> lEinElementOderMehrereFuerDiesenTypen = iGUIMap.get(lVariable);
          if (lEinElementOderMehrereFuerDiesenTypen != null)
            for (DanGuiEditElement lElement : lEinElementOderMehrereFuerDiesenTypen.values())
            {
              lElement.setEnabled(false);
              lElement.setPreferredValue(null);
              getQuellenLabelMap().get(lVariable).setText(null);
            }
        }
      }
    }
  }

  /**
   * True only while updateEnableAllFields is running.
   */
  public boolean isIgnoreAusschlussgrund()
  {
    return iIgnoreAuschlussgrund;
  }
}
