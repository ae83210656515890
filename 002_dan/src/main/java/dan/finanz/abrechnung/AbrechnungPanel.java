/*
 * Builds the Swing panel from which a billing run is set up and started. It has a row of action
 * buttons, a filter frame (month, months back, cost bearer, living area, living group, care-type
 * checklist), a settings frame (invoice date, yes/no splitting options, invoice-run checklist) and
 * a two-list resident picker. Every filter change leads to bewohnerSelectionChanged, which asks
 * the controller for residents through getBewohner and rebuilds both picker lists while keeping
 * earlier picks. Option changes are stored as per-user, per-mandant SystemParameter rows by
 * flushEinstellungen and read back by setDefaultEinstellungen. The preset buttons fill all filters
 * while iIgnoreComboBoxEvents mutes the listeners, then run one refresh, and getAbrechnungData
 * collects the panel state into an AbrechnungData.
 */
package dan.finanz.abrechnung;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTablePanel;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.controlling.systemproperties.customids.CustomID326986;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.exceptionHandling.DanDateException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanBorderTiteledPanel;
import dan.gui.DanButton;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanYesNoOptionGroup;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.gui.filterpanel.DanMonthYearFilterPanel;
import dan.gui.selectionpanel.DanListGroupObject;
import dan.gui.selectionpanel.DanListModel;
import dan.gui.selectionpanel.DanListModelSorted;
import dan.gui.selectionpanel.DanListObject;
import dan.gui.selectionpanel.DanSelectionPanel;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.RechnungsPruefZeitraum;
import dan.stammdaten.businessObjects.Rechnungslauf;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Wohnbereich;
import dan.stammdaten.businessObjects.Wohngruppe;
import dan.stammdaten.businessObjects.util.SeparateRechnung43cSGBXIproKasse;
import dan.stammdaten.shared.WohnbereicheComboBoxModel;
import dan.stammdaten.shared.WohngruppenComboBoxModel;
import dan.util.DanDate;
import dan.util.HelpIdRetrieval;
import dan.util.KostentraegerSammel;
import dan.util.Monat;
import dan.util.Uhr;
import dan.util.comparator.BewohnerComparator;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Keeps every widget in a field because the action handlers, the resident refresh and
 * getAbrechnungData read them long after jbInit has built them. The two sorted list models are the
 * only store behind the resident picker.
 */
public class AbrechnungPanel extends BasicPanel implements HelpIdRetrieval
{
   /**
    * Localized text of the automatic entry in the months-back box. It is compared with equals
    * against the selected item in getAbrechnungVon, flushEinstellungen and getAbrechnungData, so
    * it must be the same string that MonatsModel adds.
    */
   public static final String AUTOMATISCH = ResourceBundle.getBundle("dan.resources.abrechnung").getString("comboBox.monate.automatisch");
   /**
    * Base width of the input fields. The labels use the font handler's width mask of the same
    * value, so the label column lines up.
    */
   private static final int FIELD_WIDTH = 230;

   /**
    * While true, bewohnerSelectionChanged and wohnbereicheSelectionChanged do nothing. jbInit and
    * the preset buttons set it around a batch of setSelectedItem calls, so those calls start no
    * resident queries, and the presets then refresh once on their own.
    */
   private boolean iIgnoreComboBoxEvents = false;

   /**
    * Column indexes shared by both checklist tables: the checkbox comes first and the name second.
    */
   private static final int COL_CHECKBOX      = 0;
   private static final int COL_BEZEICHNUNG   = 1;

   /**
    * Column count of the checklist tables. getModelColumnName also uses it as the upper bound when
    * it builds the header resource key.
    */
   private static final int COL_ANZAHL_COLUMNS = 2;


   /**
    * buttonHauptlauf and buttonINKO stay null unless their customizing flags are active, and every
    * use of them in jbInit sits behind the same checks.
    */
   private DanButton buttonStart = null;
   private DanButton buttonKorrektur = null;
   private DanButton buttonHauptlauf = null;
   private DanButton buttonINKO = null;
   private DanButton buttonHistory = null;
   private DanButton buttonSollstorno = null;

   // abrechnungsdatum
   private DanDateCalendarFieldPanel dateFieldRechnungsDatum = null;

   // rechnungen pro zeitraum erzeugen
   private DanMonthYearFilterPanel  monthYearAbrechnung = null;
   /**
    * Each yes/no group calls flushEinstellungen when it changes, and its preferred value is stored
    * under its own Abrechnung.* key.
    */
   private DanYesNoOptionGroup      einzelrechnung = null;
   private DanYesNoOptionGroup      iProRechnungslauf = null;
   private DanYesNoOptionGroup      iProBudget = null;
   /**
    * Takes the place of the 43c yes/no group. Both sit in grid cell (1,4) of the settings frame,
    * and setDefaultEinstellungen makes exactly one of the two visible.
    */
   private DanLabel                 iLabelLautKasse;
   private DanYesNoOptionGroup      iSeparateRechnungFuer43cSGBXI = null;
   private DanYesNoOptionGroup      leistungsnachweise = null;
   // wieviel monate kann ruckwirkend abgerechnet werden
   private DanComboBox2              comboBoxMonate = null;

   // filter
   private DanComboBox2              comboBoxLeistungstraeger = null;
   /**
    * A change here narrows wohngruppeModel to the chosen area before the resident refresh.
    */
   private DanComboBox2              comboBoxWohnbereiche = null;
   private DanComboBox2              comboBoxWohngruppe = null;
   /**
    * Kept as a field so that wohnbereicheSelectionChanged can filter the groups offered after an
    * area is chosen.
    */
   private WohngruppenComboBoxModel  wohngruppeModel = null;
   private DanSelectionPanel selectionPanelBewohner = null;

   /**
    * Two checklist tables. The invoice-run table reuses the care-type table's code with
    * Rechnungslauf rows.
    */
   private PflegeartenTablePanel       pflegeartenPanel      = null;
   private RechnungslaeufeTablePanel   rechnungslaeufePanel  = null;

   /**
    * Available side of the resident picker: residents that were found but are not chosen.
    */
   private DanListModel   bewohnerSelectionList     = new DanListModelSorted();
   /**
    * Chosen side of the resident picker. getAbrechnungData reads it to build the list of residents
    * to bill.
    */
   private DanListModel   bewohnerSelectedList      = new DanListModelSorted();

   /**
    * Value forced into the one-invoice-per-month option by setDefaultEinstellungen when
    * CustomID5182 is active. The main-run and correction presets set it to true, and the INKO
    * preset sets it to false.
    */
   private boolean iEinzelrechnungAlloheimDefault = true;

   /**
    * Builds the widgets right away. If jbInit throws, the error is shown through the controller
    * and the panel stays partly built, but construction itself does not fail.
    */
   public AbrechnungPanel(AbrechnungController pController, ResourceBundle pResources)
   {
      super(pController, pResources);
      this.setRegisterNr(0);

      try
      {
         jbInit();
      }
      catch (Exception e)
      {
         controller.findAndShowErrorMessage(e);
      }
   }

   /**
    * Creates all widgets, lays them out as the button row, two framed rows and the resident
    * picker, loads the stored defaults, and fills the chosen side with the first query result.
    * Save events stay muted until the defaults are loaded, so setting the initial values writes no
    * parameters back. Combo events stay muted until the end, so no resident query runs while the
    * filters are only half built.
    */
   protected void jbInit() throws Exception
   {
      iIgnoreComboBoxEvents = true;
      controller.setIgnoreSaveEvents(true);

      DanLabel labelProBudget = null;
      DanLabel label43cSGBXI = null;

      // Shared listener for the month, months-back, cost-bearer and living-group fields. The
      // false/false arguments make the refresh keep the user's earlier picks.
      ActionListener lBewohnerSelectionChange = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            bewohnerSelectionChanged(false, false);
         }
      };

      // Separate listener for the living area, because the group model has to be narrowed before
      // residents are queried again.
      ActionListener lWohnbereicheSelectionChange = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            wohnbereicheSelectionChanged();
         }
      };

      buttonStart = GUIFactory.getButtonImageText(true,
                                                  resources.getString("button.start.abwesenheit"),
                                  "abacus0a.gif",
                                  new ActionListener()
                                  {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                        buttonAbrechnungStarten_ActionPerformed();
                                     }
                                  });

      buttonKorrektur = GUIFactory.getButtonText(true,
                                                 resources.getString("button.korrektur"),
                                                 new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            buttonKorrektur_ActionPerformed();
         }
      });

      // The main-run preset button exists only when CustomID5182 is active. The INKO preset button
      // additionally needs CustomID326986.
      if (CustomID5182.isAktive())
      {
         buttonHauptlauf = GUIFactory.getButtonText(true,
                                                    resources.getString(
                                                          "button.buttonHauptlauf"),
                                                    new ActionListener()
                                                          {
                                                             public void actionPerformed(
                                                                   ActionEvent e)
                                                             {
                                                                buttonHauptlauf_ActionPerformed();
                                                             }
                                                          });

         if (CustomID326986.isActive())
         {
            buttonINKO = GUIFactory.getButtonText(true,
                                                  resources.getString("button.buttonINKO"),
                                                  new ActionListener()
            {
               public void actionPerformed(ActionEvent e)
               {
                  buttonINKO_ActionPerformed();
               }
            });
         }
      }

      buttonHistory = GUIFactory.getButtonHistorie(resources.getString("button.historie"),
                                                   new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            buttonHistorie_ActionPerformed();
         }
      });

      buttonSollstorno = GUIFactory.getButtonImage("warning.gif",
                                                   resources.getString("button.sollstorno"),
                                                   100, 2 * GUIFactory.STANDARD_FIELD_HEIGHT, new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            buttonSollstorno_ActionPerformed();
         }
      });
      // Enabled here by the read right on check periods. updateMask later overwrites this with the
      // panel's exec right.
      buttonSollstorno.setEnabled(Application.hasReadRights(StatPflegeRechte.EXEC_ABRECHNUNGS_PRUEF_ZEITEN));
      

      // Label width taken from the font handler for FIELD_WIDTH, so longer localized labels still
      // fit the grid column.
      int labelBreite = DanProgram.getActivatedProgram().getFontHandler().getWidthMask(FIELD_WIDTH);

      // Rechnungsdatum
      DanLabel labelRechnungsDatum = GUIFactory.getLabel(labelBreite, resources.getString("label.rechnungsDatum")+":");
      dateFieldRechnungsDatum = GUIFactory.getFieldDateCalendarPanel(FIELD_WIDTH, null);
      dateFieldRechnungsDatum.setName(resources.getString("label.rechnungsDatum"));
      // The invoice date starts at the current time, and the presets may move it later.
      dateFieldRechnungsDatum.setDate(Uhr.getTime());

      // Abrechnung im Monat
      DanLabel labelAbrechnungVon = GUIFactory.getLabel(labelBreite, resources.getString("label.abrechnungVon")+":");
      monthYearAbrechnung = GUIFactory.getFieldMonthYearFilterPanel(this.controller, lBewohnerSelectionChange);

      //  Monate
      DanLabel labelMonate = GUIFactory.getLabel(labelBreite, resources.getString("label.monate"));
      DanLabel labelRueckwirkend = GUIFactory.getLabelWithout(resources.getString("label.rueckwirkend"));
      // The months-back box has two listeners: the shared resident refresh and flushEinstellungen,
      // which stores the choice.
      comboBoxMonate = GUIFactory.getFieldComboBox2(new MonatsModel(), 85, lBewohnerSelectionChange);
      comboBoxMonate.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            flushEinstellungen();
         }
      });
      // Starts on the automatic entry. setDefaultEinstellungen may replace it with the stored
      // value.
      comboBoxMonate.setSelectedItem(AUTOMATISCH);
      comboBoxMonate.setName(resources.getString("label.monate")+resources.getString("label.rueckwirkend"));

      BasicComponent lMonate = new BasicComponent(comboBoxMonate, null);
      BasicComponent lLabel = new BasicComponent(labelRueckwirkend, null);

      // The months box and its trailing label go inside the month/year filter panel, so they share
      // its grid next to the month field.
      monthYearAbrechnung.addToPanel(lMonate, 2, 1);
      monthYearAbrechnung.addToPanel(lLabel, 3, 1);


      // pro monat einzelrechnung
      DanLabel labelEinzelrechnung = GUIFactory.getLabel(labelBreite, resources.getString("label.einzelrechnung"));
      einzelrechnung = GUIFactory.getFieldYesNoOptionGroup(110, new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            flushEinstellungen();
         }
      });
      // Initial state only. setDefaultEinstellungen overrides it when a stored parameter exists.
      einzelrechnung.setNoButton();
      einzelrechnung.setName("PRO_MONAT_EINZELRECHNUNG");

      // pro rechnungslauf
      DanLabel labelProRechnungslauf = GUIFactory.getLabel(labelBreite, resources.getString("label.pro.rechnungslauf"));

      iProRechnungslauf = GUIFactory.getFieldYesNoOptionGroup(110, new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            flushEinstellungen();
         }
      });

      iProRechnungslauf.setNoButton();
      iProRechnungslauf.setName("PRO_RECHNUNGLAUF_EINZELRECHNUNG");


      // pro budget
      labelProBudget = GUIFactory.getLabel(labelBreite, resources.
            getString("label.pro.budget"));
      iProBudget = GUIFactory.getFieldYesNoOptionGroup(110, new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            flushEinstellungen();
         }
      });
      iProBudget.setYesButton();
      iProBudget.setName("PRO_BUDGET_EINZELRECHNUNG");


      // Sollen 43c SGB XI getrennt werden?
      label43cSGBXI = GUIFactory.getLabel(labelBreite, resources.getString(
            "label.separate.rechnung.43cSGBXI"));
      iLabelLautKasse = GUIFactory.getLabelWithout(
            resources.getString("label.lautKasse"));
      iSeparateRechnungFuer43cSGBXI = GUIFactory.getFieldYesNoOptionGroup(
            110, new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            flushEinstellungen();
         }
      });
      // Starts on yes, but setDefaultEinstellungen first resets its preferred value to false, so
      // yes comes back only from a stored parameter.
      iSeparateRechnungFuer43cSGBXI.setYesButton();
      iSeparateRechnungFuer43cSGBXI.setName("43C_SGBXI_EINZELRECHNUNG");


      // Leistungsnachweis drucken
      DanLabel labelLeistungsnachweise = GUIFactory.getLabel(labelBreite, resources.getString("label.leistungsnachweis"));
      leistungsnachweise = GUIFactory.getFieldYesNoOptionGroup(110, new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            flushEinstellungen();
         }
      });
      leistungsnachweise.setYesButton();
      leistungsnachweise.setName("Leistungsnachweise_drucken");

      // Applies the stored parameters while save events are still muted, then unmutes them so that
      // later user changes are stored.
      setDefaultEinstellungen();
      controller.setIgnoreSaveEvents(false);

      // filter
      // leistungstraeger
      DanLabel labelLeistungstraeger = GUIFactory.getLabel(labelBreite, resources.getString("label.leistungstraeger")+":");
      // The cost-bearer filter starts on the collective all entry. getAbrechnungData relies on
      // that entry when it decides whether the check may be reset.
      comboBoxLeistungstraeger = GUIFactory.getFieldComboBox2(KostentraegerSammel.getComboBoxModel(), FIELD_WIDTH, lBewohnerSelectionChange);
      comboBoxLeistungstraeger.setSelectedItem(KostentraegerSammel.ALLE);
      comboBoxLeistungstraeger.setName("Leistungstraeger");

      //  wohnbereiche
      DanLabel labelWohnbereiche = GUIFactory.getLabel(labelBreite, resources.getString("label.wohnbereiche")+":");
      // Changes here go to lWohnbereicheSelectionChanged, which narrows the living-group list and
      // then refreshes the residents.
      comboBoxWohnbereiche = GUIFactory.getFieldComboBox2(new WohnbereicheComboBoxModel(controller, false, false, true), FIELD_WIDTH, lWohnbereicheSelectionChange);

      // labelWohngruppe
      DanLabel labelWohngruppe = GUIFactory.getLabel(labelBreite, resources.getString("label.wohngruppe")+":");
      wohngruppeModel = new WohngruppenComboBoxModel(controller, false, false, true);
      comboBoxWohngruppe = GUIFactory.getFieldComboBox2(wohngruppeModel, FIELD_WIDTH, lBewohnerSelectionChange);

      // bewohner selectpanel
      selectionPanelBewohner = GUIFactory.getFieldSelectionPanel(resources.getString("label.bewohner"), null);
      // The resident picker is named with the localized label text, like the other named fields.
      selectionPanelBewohner.setMultiObjectInstanceSynchronize(true);
      selectionPanelBewohner.setName(resources.getString("label.bewohner"));

      // Pflegearten
      pflegeartenPanel = new PflegeartenTablePanel(controller, resources);
      // Loads the care-type rows now, so that the first getBewohner call in jbInit already sees
      // their selected flags.
      pflegeartenPanel.updateModel();
      // Spacer of 20 px minus the panel margin, placed in column 2 between the settings fields and
      // the invoice-run table.
      DanLabel platzhalter = GUIFactory.getLabelWithout(
            20 - GUIFactory.getPanelMargin(), "");

      // Rechnungslaeufe
      rechnungslaeufePanel = new RechnungslaeufeTablePanel(controller, resources);
      rechnungslaeufePanel.updateModel();

      DanPanel panelButton = new DanPanel();
      panelButton.setLayout(new java.awt.GridBagLayout());
      // Start and correction buttons sit in grid columns 0 and 1 of the button row.
      panelButton.add(buttonStart, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
                                                          ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      panelButton.add(buttonKorrektur, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0
                                                             ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

      if (CustomID5182.isAktive())
      {
         // Shares grid cell (1,0) with the correction button and is pushed right by a fixed 110 px
         // left inset. The INKO button below uses the same cell with a 190 px inset. These offsets
         // are fixed pixels and do not depend on the width of the correction button.
         panelButton.add(buttonHauptlauf, new GridBagConstraints(1, 0, 1, 1, 0.5,
                                                                 0.0
                                                                 , GridBagConstraints.NORTHWEST,
                                                                 GridBagConstraints.NONE,
                                                                 new Insets(0,
                                                                            110, 0, 0),
                                                                 15, 15));

         if (CustomID326986.isActive())
         {
            panelButton.add(buttonINKO, new GridBagConstraints(1, 0, 1, 1, 0.5,
                                                               0.0
                                                               , GridBagConstraints.NORTHWEST,
                                                               GridBagConstraints.NONE,
                                                               new Insets(0,
                                                                          190, 0, 0),
                                                               15, 15));
         }
      }

      // History and the debit-cancellation button sit in columns 2 and 3, anchored to the
      // northeast with a 20 px gap.
      panelButton.add(buttonHistory, new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0
                                                           ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
      panelButton.add(buttonSollstorno, new GridBagConstraints(3, 0, 1, 1, 0.5, 0.0
                                                              ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));


      // filter panel
      DanPanel panelFilter = new dan.gui.DanBorderTiteledPanel(resources.getString("frame.filter"));
      panelFilter.setLayout(new java.awt.GridBagLayout());
      panelFilter.addToPanel(labelAbrechnungVon, 0, 0, 1, 1, GridBagConstraints.NONE);
      // The month/year panel spans two rows because it also holds the months box. labelMonate at
      // row 1 labels that second row.
      panelFilter.addToPanel(monthYearAbrechnung, 1, 0, 1, 2, GridBagConstraints.NONE);
      panelFilter.addToPanel(labelMonate, 0, 1, 1, 1, GridBagConstraints.NONE);
      panelFilter.addToPanel(labelLeistungstraeger, 0, 2, 1, 1, GridBagConstraints.NONE);
      panelFilter.addToPanel(comboBoxLeistungstraeger, 1, 2, 1, 1, GridBagConstraints.NONE);
      panelFilter.addToPanel(labelWohnbereiche, 0, 3, 1, 1, GridBagConstraints.NONE);
      panelFilter.addToPanel(comboBoxWohnbereiche, 1, 3, 1, 1, GridBagConstraints.NONE);
      panelFilter.addToPanel(labelWohngruppe, 0, 4, 1, 1, GridBagConstraints.NONE);
      panelFilter.addToPanel(comboBoxWohngruppe, 1, 4, 1, 1, GridBagConstraints.NONE);
      // The care-type checklist spans the five filter rows in column 2 and fills both directions.
      panelFilter.addToPanel(pflegeartenPanel, 2, 0, 1, 5, GridBagConstraints.BOTH);

      // field panel
      DanPanel panelFields = new dan.gui.DanBorderTiteledPanel(resources.getString("frame.einstellungen"));
      panelFields.setLayout(new java.awt.GridBagLayout());
      panelFields.addToPanel(labelRechnungsDatum, 0, 0, 1, 1, GridBagConstraints.NONE);
      panelFields.addToPanel(dateFieldRechnungsDatum, 1, 0, 1, 1, GridBagConstraints.NONE);
      panelFields.addToPanel(labelEinzelrechnung, 0, 1, 1, 1, GridBagConstraints.NONE);
      panelFields.addToPanel(einzelrechnung, 1, 1, 1, 1, GridBagConstraints.NONE);
      panelFields.addToPanel(labelProRechnungslauf, 0, 2, 1, 1, GridBagConstraints.NONE);
      panelFields.addToPanel(iProRechnungslauf, 1, 2, 1, 1, GridBagConstraints.NONE);

      // einzelrechnung wenn budget
      panelFields.addToPanel(labelProBudget, 0, 3, 1, 1, GridBagConstraints.NONE);
      panelFields.addToPanel(iProBudget, 1, 3, 1, 1, GridBagConstraints.NONE);
      // 43c SGBXI separieren?
      panelFields.addToPanel(label43cSGBXI, 0, 4, 1, 1,
                             GridBagConstraints.NONE);
      // The label and the 43c yes/no group are placed in the same cell. setDefaultEinstellungen
      // decides which one is visible.
      panelFields.addToPanel(iLabelLautKasse, 1, 4, 1, 1,
                             GridBagConstraints.NONE);
      panelFields.addToPanel(iSeparateRechnungFuer43cSGBXI, 1, 4, 1, 1,
                             GridBagConstraints.NONE);
      // leistungsnachweis drucken
      panelFields.addToPanel(labelLeistungsnachweise, 0, 5, 1, 1, GridBagConstraints.NONE);
      panelFields.addToPanel(leistungsnachweise, 1, 5, 1, 1, GridBagConstraints.NONE);


      panelFields.addToPanel(platzhalter, 2, 0, 1, 1, GridBagConstraints.NONE);
      // The invoice-run checklist spans all six settings rows in column 3.
      panelFields.addToPanel(rechnungslaeufePanel, 3, 0, 1, 6, GridBagConstraints.BOTH);

      // panel

      this.setLayout(new GridBagLayout());

      // Uses the factory's standard detail-panel sizes so that this panel matches the other detail
      // panels.
      this.setMaximumSize(GUIFactory.STANDARD_DETAILPANEL_MAX_DIMENSION);
      this.setMinimumSize(GUIFactory.STANDARD_DETAILPANEL_MIN_DIMENSION);
      this.setPreferredSize(GUIFactory.STANDARD_DETAILPANEL_PREFERRED_DIMENSION);

      addToPanel(panelButton, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL);
      addToPanel(panelFilter, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL);
      addToPanel(panelFields, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL);
      // Only the resident picker fills both directions, so it takes any extra height.
      addToPanel(selectionPanelBewohner, 0, 3, 1, 1, GridBagConstraints.BOTH);

      // Combo events are live from here on. The initial fill below is done directly, not through a
      // listener.
      iIgnoreComboBoxEvents = false;

      ( (DanListModelSorted)bewohnerSelectionList).addComparator(Bewohner.class,
            new BewohnerComparator());
      ( (DanListModelSorted)bewohnerSelectedList).addComparator(Bewohner.class,
            new BewohnerComparator());

      // The first fill puts every matching resident on the chosen side, so by default all of them
      // are billed and the available side starts empty.
      ArrayList list = getBewohner(false);
      bewohnerSelectedList.addElements(list);

      selectionPanelBewohner.setSelectModel(bewohnerSelectionList, bewohnerSelectedList);
   }


   /**
    * @see dan.controlling.basic.BasicPanel#newBusinessObject()
    */
   @SuppressWarnings("javadoc")
   public void newBusinessObject()
   {
      // After the base reset, reloads the option widgets from the stored parameters. An error is
      // shown and does not propagate.
      super.newBusinessObject();

      try
      {
         setDefaultEinstellungen();
      }
      catch (Exception lEx)
      {
         controller.findAndShowErrorMessage(lEx);
      }
   }


   public void panelAktivate()
   {
      super.panelAktivate();
      try
      {
         // Mutes save events while the defaults load, so loading does not write the same values
         // straight back. The finally block unmutes them even when loading throws.
         controller.setIgnoreSaveEvents(true);
         setDefaultEinstellungen();
      }
      catch (Exception lEx)
      {
         controller.findAndShowErrorMessage(lEx);
      }
      finally
      {
         controller.setIgnoreSaveEvents(false);
      }
   }


   /**
    * Reads the SystemParameter rows of the current mandant and user whose names start with
    * "Abrechnung." and pushes each known key into its widget. A key with no stored row leaves its
    * widget unchanged, except the 43c option, which is first reset to false. Boolean values are
    * built with new Boolean(String), so only "true" (case ignored) gives true. It ends by choosing
    * between the 43c group and the by-payer label.
    */
   private void setDefaultEinstellungen()
         throws Exception
   {
      // einzelrechnungen
      iSeparateRechnungFuer43cSGBXI.setPreferredValue(Boolean.FALSE);

      ArrayList einstellungen = SystemParameter.queryParameterForCurrentMandUserWhichBeginWith("Abrechnung.");
      for (int i = 0; i < einstellungen.size(); i++)
      {
         SystemParameter parameter = (SystemParameter)einstellungen.get(i);

         if (parameter.getBezeichnung().equals("Abrechnung.proMonatEineRechnung"))
         {
            // With CustomID5182 active, the stored value is ignored: the field takes the preset
            // flag and is disabled. This happens inside the branch for this key, so it takes
            // effect only when such a row was found.
            if (CustomID5182.isAktive())
            {
               einzelrechnung.setPreferredValue(new Boolean(iEinzelrechnungAlloheimDefault));
               einzelrechnung.setEnabled(false);
            }
            else
            {
               einzelrechnung.setPreferredValue(new Boolean(parameter.getWert()));
            }
         }

         else if (parameter.getBezeichnung().equals("Abrechnung.proRechnungslaufEineRechnung"))
            iProRechnungslauf.setPreferredValue(new Boolean(parameter.getWert()));
         else if (parameter.getBezeichnung().equals("Abrechnung.proBudgetEineRechnung"))
            iProBudget.setPreferredValue(new Boolean(parameter.getWert()));
         else if (parameter.getBezeichnung().equals("Abrechnung.43cSGBXIEineRechnung"))
            iSeparateRechnungFuer43cSGBXI.setPreferredValue(new Boolean(parameter.getWert()));
         else if (parameter.getBezeichnung().equals("Abrechnung.LeistungsnachweiseDrucken"))
            leistungsnachweise.setPreferredValue(new Boolean(parameter.getWert()));
         else if(parameter.getBezeichnung().equals("Abrechnung.MonateRueckwirkend"))
         {
            // The value is stored as text. A number is turned into a Long so that it equals one of
            // the Long entries of MonatsModel. The automatic text fails to parse and is selected
            // as the String itself. For example, "3" selects 3L, while the stored automatic label
            // selects AUTOMATISCH.
            Object wert = parameter.getWert();
            try
            {
               wert = new Long((String)wert);
            }
            catch(NumberFormatException ignored) {}
            comboBoxMonate.setSelectedItem(wert);
         }
      }

      // When the separate 43c invoice is decided per payer, the yes/no group is hidden and only
      // the "according to payer" label is shown.
      boolean lShow43c =
            new SeparateRechnung43cSGBXIproKasse()
            .isSeparateRechnung43cSGBXIproKasse();
      iSeparateRechnungFuer43cSGBXI.setVisible(!lShow43c);
      iLabelLautKasse.setVisible(lShow43c);

   }


   /**
    * Methode wird aufgerufen, wenn der button fuer die abrechnung gedrueckt wurde.
    * Prueft das Rechnungsdatum gegen das abgeschlossene Geschaeftsjahr bzw. den
    * abgeschlossenen Geschaeftsmonat und oeffnet danach den Abrechnungsdialog.
    */
   public void buttonAbrechnungStarten_ActionPerformed()
   {
      // Each value stays null when it is unknown, and the closed-period check below is skipped
      // when the year or the date is null.
      Long lAbgeschlossenesGJ = null;
      Monat lAbgeschlossenesGM = null;
      DanDate lRechnungsjahr = null;
      try
      {
         lAbgeschlossenesGJ = controller.getCurrentMandant().getAbgeschlossenesGJ(); 
         // The closed business month is read only when customizing 4299 is active. Otherwise a
         // closed year alone refuses any invoice date in that year or earlier.
         if (SystemPropertiesHandler.getInstance().getIsCustomizingId4299().isAktive())
         {
            Long lAbgeschlossenesGMLong =
                  controller.getCurrentMandant().getAbgeschlossenesGM();
            if (lAbgeschlossenesGMLong != null)
            {
               lAbgeschlossenesGM = Monat.createMonat(lAbgeschlossenesGMLong.intValue());
            }
         }
         lRechnungsjahr = dateFieldRechnungsDatum.getDate();
      }
      catch (Exception ex)
      {
         controller.findAndShowErrorMessage(ex);
         return;
      }
      // An invoice date in a closed business year is refused. If a closed month is also known, it
      // is refused only when that month number is at least the date's month. For example, with
      // closed month 6 an invoice date in month 7 passes and one in month 6 is refused. If reading
      // the mandant or the date failed above, the start has already been cancelled.
      if (lAbgeschlossenesGJ != null && lRechnungsjahr != null && lAbgeschlossenesGJ.intValue() >= lRechnungsjahr.getYear())
      {
         if (lAbgeschlossenesGM == null)
         {
            AbstractController.showErrorMessage(resources.getString("error.rechnungsdatum.in.abgeschlossenem.geschaeftsjahr"),
                                           resources.getString("error.rechnungsdatum.in.abgeschlossenem.geschaeftsjahr.title"),
                                           controller.getBasicWindow(), null);
            return;
         }
         if (lAbgeschlossenesGM.getNummer() >= lRechnungsjahr.getMonth())
         {
            AbstractController.showErrorMessage(resources.getString("error.rechnungsdatum.in.abgeschlossenem.geschaeftsjahrmonat"),
                                                resources.getString(
                                                      "error.rechnungsdatum.in.abgeschlossenem.geschaeftsjahr.title"),
                                                controller.getBasicWindow(), null);
            return;
         }
      }

      // Asks for confirmation when the invoice date lies after now plus three months. Any answer
      // other than yes cancels the start.
      if (Uhr.getTime().getNextMonth(3).isSmallerThan(lRechnungsjahr))
      {
         String lTitle = "Wollen Sie wirklich abrechnen?";
         String lBody = "Das Rechnungsdatum "+lRechnungsjahr +" liegt mehr als 3 Monate in der Zukunft.\n"+lTitle;
         if (controller.showYesNoMessageBox(lBody, lTitle) != AbstractController.YES_OPTION) return;
      }

      ((AbrechnungController)controller).showAbrechnungStartenDialog();
   }


   /**
    * Preset for a correction run. It sets the current month (the previous month under
    * CustomID5182), resets all filters to all and the months box to automatic, and reloads both
    * checklists. The refresh with pNurPruefBewohner then puts only the residents from the check
    * query on the chosen side and all others on the available side.
    */
   public void buttonKorrektur_ActionPerformed()
   {
      iIgnoreComboBoxEvents = true;
      if(CustomID5182.isAktive())
      {
         monthYearAbrechnung.setDate(Uhr.getTime().getPreviousMonth());
      }
      else
      {
         monthYearAbrechnung.setDate(Uhr.getTime());
      }
      comboBoxLeistungstraeger.setSelectedItem(KostentraegerSammel.ALLE);
      comboBoxMonate.setSelectedItem(AUTOMATISCH);
      comboBoxWohnbereiche.setSelectedAlleWert();
      comboBoxWohngruppe.setSelectedAlleWert();

      if(CustomID5182.isAktive())
      {
         // Under CustomID5182, the correction run is also one invoice per month, and the stored
         // flag follows so that later reloads of the defaults keep it.
         einzelrechnung.setYesButton();
         iEinzelrechnungAlloheimDefault = true;
      }
      // Reloading the care types under CustomID5182 leaves them unselected by getModelData, so the
      // loop below selects every row explicitly.
      pflegeartenPanel.updateModel();
      if(CustomID5182.isAktive())
      {
         for (BusinessObject lBO : pflegeartenPanel.getAllObjects())
         {
            lBO.setSelected(Boolean.TRUE);
         }
      }

      rechnungslaeufePanel.updateModel();

      iIgnoreComboBoxEvents = false;
      bewohnerSelectionChanged(true, false);
   }


   /**
    * Preset for the monthly main run. It sets next month, zero months back, the first day of next
    * month as invoice date and one invoice per month. It selects all care types except day care,
    * short-term and respite care, and all invoice runs except incontinence and treatment-care
    * ones. The closing refresh with pAllBewohner set empties the available side after rebuilding
    * it.
    */
   public void buttonHauptlauf_ActionPerformed()
   {
      iIgnoreComboBoxEvents = true;
      monthYearAbrechnung.setDate(Uhr.getTime().getNextMonth());
      comboBoxLeistungstraeger.setSelectedItem(KostentraegerSammel.ALLE);
      // The L suffix matters: the model holds Long values, and an int literal would box to Integer
      // and match no entry.
      comboBoxMonate.setSelectedItem(0L); // Monate rueckwirkend
      comboBoxWohnbereiche.setSelectedAlleWert();
      comboBoxWohngruppe.setSelectedAlleWert();
      dateFieldRechnungsDatum.setDate(Uhr.getTime().getNextMonth().getMonatsanfang());
      einzelrechnung.setYesButton();
      iEinzelrechnungAlloheimDefault = true;

      pflegeartenPanel.updateModel();
      rechnungslaeufePanel.updateModel();

      for (BusinessObject lBO : pflegeartenPanel.getAllObjects())
      {
         // Keine Tages-, Kurzzeit- und Verhinderungspflege
         String lPflegeart = lBO.toString().toLowerCase();
         // The selection goes by the lowercased display text of each care type, so renaming a care
         // type changes what this preset picks.
         if(lPflegeart.contains("tagespflege") || lPflegeart.contains("kurzzeitpflege") || lPflegeart.contains("verhinderungspflege") || lPflegeart.contains("kzp") || lPflegeart.contains("vhp"))
         {
            lBO.setSelected(Boolean.FALSE);
         }

         else
         {
            lBO.setSelected(Boolean.TRUE);
         }
      }

      for (BusinessObject lBO : rechnungslaeufePanel.getAllObjects())
      {
         // Keine INKO- und Behandlungspflege-Sonder-Rechnungen
         String lRechnungslauf = lBO.toString().toLowerCase();
         // Invoice runs are also matched by their lowercased text. A run whose name contains any
         // of these parts is left unselected.
         if (lRechnungslauf.contains("inkontinenz") || lRechnungslauf.contains("inko") || lRechnungslauf.contains("ipreg") || lRechnungslauf.contains("behandlungspflege"))
         {
            lBO.setSelected(Boolean.FALSE);
         }

         else
         {
            lBO.setSelected(Boolean.TRUE);
         }
      }

      iIgnoreComboBoxEvents = false;
      bewohnerSelectionChanged(false, true);
   }


   /**
    * Preset for the incontinence run. It sets the current month, two months back, today as invoice
    * date, no per-month invoice and all care types. It selects only the invoice run whose text
    * contains the fixed label below; this match is case-sensitive, unlike the main-run preset. It
    * then refreshes with pAllBewohner set.
    */
   public void buttonINKO_ActionPerformed()
   {
      iIgnoreComboBoxEvents = true;
      monthYearAbrechnung.setDate(Uhr.getTime());
      comboBoxLeistungstraeger.setSelectedItem(KostentraegerSammel.ALLE);
      comboBoxMonate.setSelectedItem(2L);		// Monate rueckwirkend
      comboBoxWohnbereiche.setSelectedAlleWert();
      comboBoxWohngruppe.setSelectedAlleWert();
      dateFieldRechnungsDatum.setDate(Uhr.getTime());
      einzelrechnung.setNoButton();
      iEinzelrechnungAlloheimDefault = false;

      pflegeartenPanel.updateModel();
      rechnungslaeufePanel.updateModel();

      for (BusinessObject lBO : pflegeartenPanel.getAllObjects())
      {
         lBO.setSelected(Boolean.TRUE);
      }

      for (BusinessObject lBO : rechnungslaeufePanel.getAllObjects())
      {
         if(lBO.toString().contains("INKO Knappschaft Quartalsabrechnung"))
         {
            lBO.setSelected(Boolean.TRUE);
         }
         else
         {
            lBO.setSelected(Boolean.FALSE);
         }
      }

      iIgnoreComboBoxEvents = false;
      bewohnerSelectionChanged(false, true);
   }


   /**
    * Opens the billing history through the controller.
    */
   public void buttonHistorie_ActionPerformed()
   {
      ((AbrechnungController)controller).showAbrechnungHistorieDialog();
   }


   /**
    * Opens the debit-cancellation history through the controller. The button is also gated by the
    * check-period rights in jbInit.
    */
   public void buttonSollstorno_ActionPerformed()
   {
      ((AbrechnungController)controller).showSollstornoHistorieDialog();
   }


   /**
    * Narrows the living-group model to the chosen area and then refreshes the residents while
    * keeping earlier picks. Both steps are skipped while combo events are muted.
    */
   public void wohnbereicheSelectionChanged()
   {
      if (!iIgnoreComboBoxEvents)
      {
         wohngruppeModel.setFiltercriteriumWohnbereich(comboBoxWohnbereiche.
               getSelectedItemFull(), false, true);
         bewohnerSelectionChanged(false, false);
      }
   }


   /**
    * Rebuilds both picker lists from a fresh query: lTrue becomes the chosen side and lAll the
    * available side. With pNurPruefBewohner, the chosen side is the check-resident query and the
    * available side is the full query. Otherwise the full query is split by the IDs currently on
    * the chosen side, so a filter change keeps earlier picks. That split runs only when the
    * available list is non-empty; if it is empty, everyone found goes to the chosen side.
    */
   private void bewohnerSelectionChanged(boolean pNurPruefBewohner,
                                         boolean pAllBewohner)
   {
      if (!this.iIgnoreComboBoxEvents)
      {
         ArrayList lTrue;
         ArrayList lAll;
         if (pNurPruefBewohner)
         {
            lTrue = getBewohner(pNurPruefBewohner);
            lAll = getBewohner(false);
         }
         else
         {
            // Collects the IDs of the chosen entries, whether they are plain Bewohner or wrapped
            // in a DanListObject. Group headers carry no resident and are skipped.
            ArrayList lBewIDs = new ArrayList();

            lTrue = getBewohner(false);
            lAll = new ArrayList();

            if (bewohnerSelectionList.getSize() > 0)
            {
               ArrayList lSelected = bewohnerSelectedList.getElements();

               for (int i = 0; i < lSelected.size(); i++)
               {
                  Object lValue = lSelected.get(i);

                  if (lValue instanceof Bewohner)
                     lBewIDs.add( ( (Bewohner)lValue).getId());
                  else if ( (lValue instanceof DanListObject) &&
                           ( ( (DanListObject)lValue).getListObject() instanceof Bewohner))
                     lBewIDs.add( ( (Bewohner) ( (DanListObject)lValue).getListObject()).getId());
               }

               // The loop expects each wrapped resident to come after its group header in lTrue,
               // because a resident moved to the available side goes into the copy of the last
               // header seen.
               DanListGroupObject lLastSetGroup = null;
               for (int i = 0; i < lTrue.size(); i++)
               {
                  Object lValue = lTrue.get(i);

                  if (lValue instanceof Bewohner)
                  {
                     if (!lBewIDs.contains( ( (Bewohner)lValue).getId()))
                     {
                        // Removes the entry and steps i back so that the element shifted into this
                        // index is not skipped.
                        lTrue.remove(i);
                        i--;

                        lAll.add(lValue);
                     }
                  }

                  else if (lValue instanceof DanListGroupObject)
                  {
                     // Makes a fresh header for the available side, so moved members join a group
                     // object separate from the chosen side's. contains keeps one copy per group.
                     lLastSetGroup = new DanListGroupObject(
                           ( (DanListGroupObject)lValue).getListObject());
                     if (!lAll.contains(lLastSetGroup))
                        lAll.add(lLastSetGroup);
                  }

                  else if (lValue instanceof DanListObject &&
                           ( ( (DanListObject)lValue).getListObject() instanceof Bewohner))
                  {
                     if (!lBewIDs.contains( ( (Bewohner) ( (DanListObject)lValue).
                                             getListObject()).getId()))
                     {
                        ( (DanListObject)lValue).getGroup().remove( (DanListObject)lValue);
                        lTrue.remove(i);
                        i--;

                        lLastSetGroup.add( (DanListObject)lValue);
                        lAll.add(lValue);
                     }
                  }
               }

               // UEberfluessige Bewohner-Gruppen entfernen
               for (int i = 0; i < lTrue.size(); i++)
               {
                  Object lValue = lTrue.get(i);

                  if (lValue instanceof DanListGroupObject)
                  {
                     if ( ( (DanListGroupObject)lValue).getGroupSize() == 0)
                     {
                        lTrue.remove(i);
                        i--;
                     }
                  }
               }

               // Same clean-up on the available side, for copied headers that received no members.
               for (int i = 0; i < lAll.size(); i++)
               {
                  Object lValue = lAll.get(i);

                  if (lValue instanceof DanListGroupObject)
                  {
                     if ( ( (DanListGroupObject)lValue).getGroupSize() == 0)
                     {
                        lAll.remove(i);
                        i--;
                     }
                  }
               }

            }
         }

         // Replaces the contents of both models, then binds them to the picker again.
         bewohnerSelectionList.removeAllElements();
         bewohnerSelectionList.addElements(lAll);
         this.bewohnerSelectedList.removeAllElements();
         this.bewohnerSelectedList.addElements(lTrue);
         selectionPanelBewohner.setSelectModel(bewohnerSelectionList, bewohnerSelectedList);

         // In check mode lAll is the full query and still holds the check residents, so they are
         // removed from the available side here.
         if (pNurPruefBewohner)
            bewohnerSelectionList.removeElements(lTrue);
         // The main-run and INKO presets clear the available side completely.
         if (pAllBewohner)
            bewohnerSelectionList.removeElements(lAll);
      }
   }


   /**
    * Passes the chosen care types, the billing window and the filters to the controller. The
    * window runs from getAbrechnungVon in query mode to the end of the chosen month. An all entry
    * in living area or living group becomes null.
    */
   private ArrayList getBewohner(boolean pNurPruefBewohner)
   {
      Wohnbereich lWohnbereich = null;
      Wohngruppe  lWohngruppe = null;

      if (!comboBoxWohnbereiche.getDanModel().
          isAlleWert(comboBoxWohnbereiche.getSelectedItemFull()))
         lWohnbereich = (Wohnbereich) comboBoxWohnbereiche.getSelectedItemFull();

      if (!comboBoxWohngruppe.getDanModel().
          isAlleWert(comboBoxWohngruppe.getSelectedItemFull()))
         lWohngruppe = (Wohngruppe) comboBoxWohngruppe.getSelectedItemFull();

      return((AbrechnungController)controller).getBewohner(
            pflegeartenPanel.getSelectedObjects(),
            getAbrechnungVon(monthYearAbrechnung.getDate(), true),
            monthYearAbrechnung.getDate().getMonatsende(),
            (KostentraegerSammel)comboBoxLeistungstraeger.getSelectedItemFull(),
            lWohnbereich,
            lWohngruppe,
            pNurPruefBewohner);

   }


   /**
    * Start of the billing window, worked out from the chosen month date on a clone, so
    * pAbrechnungBis stays unchanged. A Long entry moves back that many months: a date in May with
    * 2 gives the same day in March, and 0 gives the date itself. The automatic entry changes the
    * date only in query mode; otherwise the date itself is returned, and getAbrechnungData flags
    * automatic separately.
    */
   private DanDate getAbrechnungVon(DanDate pAbrechnungBis, boolean pForBewohnerQuery)
   {
      DanDate lAbrechnungVon = pAbrechnungBis.clone();

      Object selectedItem = comboBoxMonate.getSelectedItemFull();
      if (selectedItem != null && selectedItem instanceof Long)
      {
         int monate = ((Long)selectedItem).intValue();
         lAbrechnungVon.decrementMonths(monate);
      }
      else if(AUTOMATISCH.equals(selectedItem) && pForBewohnerQuery)
      {
         try
         {
            // If this query throws, the error is shown and the clone stays in place, because it is
            // neither null nor later than the end date.
            lAbrechnungVon = RechnungsPruefZeitraum.getMinimalesVonDatum();
         }
         catch (Exception ex)
         {
            controller.findAndShowErrorMessage(ex);
         }
         // Falls back to the first day of the previous month when no check period is known or its
         // earliest start lies after the end date.
         if(lAbrechnungVon == null || lAbrechnungVon.isGreaterThan(pAbrechnungBis))
         {
            lAbrechnungVon = pAbrechnungBis.getPreviousMonth().getMonatsanfang();
         }
      }
      return lAbrechnungVon;
   }


   /**
    * Only start, history and debit cancellation follow the exec right. The correction and preset
    * buttons stay as they are.
    */
   public void updateMask(boolean hasExecRight)
   {
      buttonStart.setEnabled(hasExecRight);
      buttonHistory.setEnabled(hasExecRight);
      buttonSollstorno.setEnabled(hasExecRight);
   }


   /**
    * No validation error is tied to a field here, so no field name is returned for focus.
    */
   public String requestFieldFocus(DanFieldValidationException ex)
   {
      return null;
   }


   /**
    * Collects the panel state for a run. The residents to bill are the chosen entries, unwrapped
    * from DanListObject, without group headers and without duplicates by Bewohner equality. The
    * full resident list holds those first, then the available ones. The care types and invoice
    * runs are passed as ID maps.
    */
   public AbrechnungData getAbrechnungData()
   {
      AbrechnungData lAbrechnungData = new AbrechnungData();

      // array liste mit den selektierten bewohnern erzeugen
      ArrayList<Bewohner> lList = new ArrayList<Bewohner>();
      for (int i = 0; i < bewohnerSelectedList.getSize(); i++)
      {
         if (!(bewohnerSelectedList.getElementAt(i) instanceof DanListGroupObject))
         {
            Bewohner lBewohner;
            if (bewohnerSelectedList.getElementAt(i) instanceof DanListObject)
              lBewohner = (Bewohner) ((DanListObject) bewohnerSelectedList.getElementAt(i)).
                  getListObject();
            else
              lBewohner = (Bewohner) bewohnerSelectedList.getElementAt(i);

            if (!lList.contains(lBewohner)) lList.add(lBewohner);
         }
      }

      ArrayList lAllBewohner = new ArrayList();
      lAllBewohner.addAll(lList);
      for (int i = 0; i < bewohnerSelectionList.getSize(); i++)
      {
         if (!(bewohnerSelectionList.getElementAt(i) instanceof DanListGroupObject))
         {
            Bewohner lBewohner;
            if (bewohnerSelectionList.getElementAt(i) instanceof DanListObject)
               lBewohner = (Bewohner) ( (DanListObject)bewohnerSelectionList.
                                       getElementAt(i)).getListObject();
            else
               lBewohner = (Bewohner)bewohnerSelectionList.getElementAt(i);

            if (!lAllBewohner.contains(lBewohner))
               lAllBewohner.add(lBewohner);
         }
      }

      lAbrechnungData.setBewohner(lList);
      lAbrechnungData.setAllBewohner(lAllBewohner);
      // With the automatic entry, this start is the chosen date itself. The automatic flag set
      // below tells the receiver to use its own rule.
      lAbrechnungData.setAbrechnungVon(getAbrechnungVon(monthYearAbrechnung.getDate(), false));
      lAbrechnungData.setAbrechnungBis(monthYearAbrechnung.getDate().getMonatsende());

      try
      {
         // If the invoice date cannot be read, the error is shown, the date stays unset and the
         // data is still returned.
         lAbrechnungData.setRechnungsDatum(dateFieldRechnungsDatum.getDate());
      }
      catch (DanDateException ex)
      {
         controller.findAndShowErrorMessage(ex);
      }

      lAbrechnungData.setKostentraegerSammel((KostentraegerSammel)comboBoxLeistungstraeger.getSelectedItemFull());
      lAbrechnungData.setEineRechnungProMonat(einzelrechnung.getValue());
      lAbrechnungData.setProRechnungslaufEineRechnung(iProRechnungslauf.getValue());
      lAbrechnungData.setProBudgetEineRechnung(iProBudget.getValue());
      lAbrechnungData.setSeparateRechnungFuer43cSGBXI(
            iSeparateRechnungFuer43cSGBXI.getValue());
      lAbrechnungData.setLeistungsnachweisDruckenErwuenscht(leistungsnachweise.getValue());
      lAbrechnungData.setSollPflegeartenIds(getSelectedPflegeartenIds());
      lAbrechnungData.setSollRechnungslaufIds(getSelectedRechnungslaufIds());

      // pruefung darf nur zurueckgesetzt werden, wenn alle leistungstraeger, pflegearten und rechnungslaeufe ausgewaehlt sind
      lAbrechnungData.setPruefRuecksetzenErlaubt(
            KostentraegerSammel.ALLE.equals(comboBoxLeistungstraeger.getSelectedItemFull()) &&
            lAbrechnungData.getSollPflegeartenIds().size() == pflegeartenPanel.getAllObjects().size() &&
            lAbrechnungData.getSollRechnungslaufIds().size() ==
              rechnungslaeufePanel.getAllObjects().size());

      // True only when the months box shows the automatic text, not a Long.
      lAbrechnungData.setAutomatik(AUTOMATISCH.equals(
            comboBoxMonate.getSelectedItemFull()));

      return lAbrechnungData;
   }


   /**
    * The ID maps map each ID to itself and serve as sets of the selected rows.
    */
   private HashMap getSelectedPflegeartenIds()
   {
      return getSelectedIds(pflegeartenPanel);
   }


   private HashMap getSelectedRechnungslaufIds()
   {
      return getSelectedIds(rechnungslaeufePanel);
   }


   /**
    * Takes the care-type panel type, so it also works for the invoice-run panel, which extends it.
    * Rows are read in table order through getSelectedObjects.
    */
   private HashMap getSelectedIds(PflegeartenTablePanel pPanel)
   {
      ArrayList obj = pPanel.getSelectedObjects();
      HashMap ids = new HashMap(obj.size());
      for (int i = 0; i < obj.size(); i++)
      {
         Long id = ((BusinessObject)obj.get(i)).getId();
         ids.put(id, id);
      }
      return ids;
   }


   /**
    * Writes the six option values as Abrechnung.* parameters of the current user and mandant. New
    * keys and changed values are saved in one TransactionHandler.save call, and unchanged values
    * are skipped. It does nothing while the controller ignores save events or while the months box
    * holds an empty string.
    */
   protected void flushEinstellungen()
   {
      if(this.controller.ignoreSaveEvents()) return;
      if("".equals(comboBoxMonate.getSelectedItemFull())) return;

      // Only the initial capacity of the maps. They grow as needed for the six keys.
      int anzahlFelder = 2;

      // fields: [paramBezeichnung:paramwert];
      HashMap panelValueList = new HashMap(anzahlFelder);
      HashMap dbParameterList = new HashMap(anzahlFelder);

      String keyEinzelrechnung = "Abrechnung.proMonatEineRechnung";
      String keyProRechnungslauf = "Abrechnung.proRechnungslaufEineRechnung";
      String keyProBudget = "Abrechnung.proBudgetEineRechnung";
      String key43cSGBXI = "Abrechnung.43cSGBXIEineRechnung";
      String keyLeistungsnachweise = "Abrechnung.LeistungsnachweiseDrucken";
      String keyMonate = "Abrechnung.MonateRueckwirkend";

      panelValueList.put(keyEinzelrechnung, einzelrechnung.getPreferredValue().toString());
      panelValueList.put(keyProRechnungslauf, iProRechnungslauf.getPreferredValue().toString());
      panelValueList.put(keyProBudget, iProBudget.getPreferredValue().toString());
      panelValueList.put(key43cSGBXI, iSeparateRechnungFuer43cSGBXI.getPreferredValue().toString());
      panelValueList.put(keyLeistungsnachweise, leistungsnachweise.getPreferredValue().toString());
      // toString of a Long gives digits like "3", and the automatic entry gives its text, which is
      // the form setDefaultEinstellungen parses back.
      panelValueList.put(keyMonate, comboBoxMonate.getSelectedItemFull().toString());

      try
      {
         // parameter laden
         ArrayList einstellungen = SystemParameter.queryParameterForCurrentMandUserWhichBeginWith("Abrechnung.");
         for (int i = 0; i < einstellungen.size(); i ++)
         {
            SystemParameter oldParameter = (SystemParameter)einstellungen.get(i);
            dbParameterList.put(oldParameter.getBezeichnung(), oldParameter);
         }

         // panel einstellungen vergleichen
         ArrayList saveParameter = new ArrayList(anzahlFelder);
         Iterator keys= panelValueList.keySet().iterator();
         while(keys.hasNext())
         {
            String key = (String)keys.next();
            String panelWert = (String)panelValueList.get(key);
            SystemParameter dbParameter = (SystemParameter)dbParameterList.get(key);

            if(dbParameter == null) // neuer wert
            {
               SystemParameter newParameter = new SystemParameter();
               newParameter.setBezeichnung(key);
               newParameter.setWert(panelWert);
               newParameter.setCurrentUser();
               newParameter.setCurrentMandant();
               saveParameter.add(newParameter);
            }
            else // parameter schon vorhanden
            {
               // Compares as strings, so a stored "true" and a panel value of "true" cause no
               // save.
               if(!dbParameter.getWert().equals(panelWert)) // parameterwert hat sich geaendert
               {
                  dbParameter.setWert(panelWert);
                  saveParameter.add(dbParameter);
               }
            }
         }
         TransactionHandler.save(saveParameter);
      }
      catch(Exception ex)
      {
         // A failed load or save is shown to the user. The widgets keep their new values.
         controller.findAndShowErrorMessage(ex);
      }
   }



   /**
    * Checklist table of care types with a checkbox column, a name column and all/none buttons. The
    * protected constructor skips the setup, so a subclass can pass its own table name and run the
    * setup only once.
    */
   protected class PflegeartenTablePanel extends BasicTablePanel
   {
      public PflegeartenTablePanel(BasicController pController,
                                   ResourceBundle pResources)
      {
         super(pController, pResources, "ABRECHNUNG_PFLEGEARTEN");
         doJbInit();
         removeButtons();
         // Replaces the base table's buttons with a 150 px all/none panel.
         addAfterButtonPanel(getAlleKeineButtonsPanel(this, 150));
         setMinimumSize(new Dimension(100, 70));
      }

      protected PflegeartenTablePanel(BasicController pController,
                                      ResourceBundle pResources, String pTableName)
      {
         super(pController, pResources, pTableName);
      }

      public ArrayList getModelData()
            throws Exception
      {
         return getModelData(Pflegeart.class);
      }

      /**
       * Loads all objects of the class and marks each one selected. The exception is care types
       * under CustomID5182, which keep the selected state they were loaded with, and the presets
       * then set them explicitly.
       */
      protected ArrayList getModelData(Class pBusinessObjectClass) throws Exception
      {
         // alle objekte der klasse laden
         ArrayList liste = BusinessObjectUtil.queryAll(pBusinessObjectClass);
         
         
         if(!CustomID5182.isAktive() || !Pflegeart.class.equals(pBusinessObjectClass))
         {
            // alle auf soll setzen
            BusinessObject bo = null;
            for (int i = 0; i < liste.size(); i++)
            {
               bo = (BusinessObject)liste.get(i);
               bo.setSelected(Boolean.TRUE);
            }
         }

         return liste;
      }


      public int getModelColumnCount()
      {
         return COL_ANZAHL_COLUMNS;
      }

      /**
       * The name column gets 300 px, the checkbox 10 px and any other index 20 px.
       */
      public int getModelColumnWidth(int pColumnNr)
      {
         switch(pColumnNr)
         {
            case COL_BEZEICHNUNG: return 300;
            case COL_CHECKBOX: return 10;
            default: return 20;
         }
      }

      /**
       * Header text comes from resource keys "pflegearten.heaeder." followed by the column index,
       * and is null past the column count.
       */
      public String getModelColumnName(int pColumnNr)
      {
         if (pColumnNr < COL_ANZAHL_COLUMNS)
            return resources.getString("pflegearten.heaeder."+pColumnNr);

         return null;
      }

      public Class getModelColumnClass(int pColumnNr)
      {
         switch(pColumnNr)
         {
            case COL_BEZEICHNUNG: return String.class;
            case COL_CHECKBOX: return Boolean.class;
            default: return Object.class;
         }
      }

      /**
       * Returns the care type's name or its selected flag, depending on the column.
       */
      public Object getModelValueAt(int pRowNr, int pColumnNr)
      {
         Pflegeart lArt = (Pflegeart)getObjectForRow(pRowNr);

         switch(pColumnNr)
         {
            case COL_BEZEICHNUNG: return lArt.getBezeichnung();
            case COL_CHECKBOX: return lArt.getSelected();
            default: return null;
         }
      }

      /**
       * Only the checkbox column can be edited.
       */
      public boolean getModelColumnIsCellEditable(int pRow, int pColumnNr)
      {
         if (pColumnNr == COL_CHECKBOX) return true;
         return false;
      }

      /**
       * Ticking a care type changes which residents qualify, so it refreshes the resident lists
       * while keeping earlier picks, updates the mask and repaints the row. selectAll calls this
       * for each row, so all/none runs one resident query per row unless combo events are muted.
       */
      public void setModelColumnValueAt(Object pObject, int pRow, int pColumnNr)
      {
         if (pColumnNr == COL_CHECKBOX)
         {
            Pflegeart lPflegeart = (Pflegeart)getObjectForRow(pRow);
            lPflegeart.setSelected( ( (Boolean) pObject));

            bewohnerSelectionChanged(false, false);

            controller.updateMask();
            getDanTable().fireTableRowsUpdated(pRow);
         }
      }

      @Override
      @SuppressWarnings("unchecked")
      public ArrayList<BusinessObject> getAllObjects()
      {
         // The rows are business objects (care types or invoice runs); the loops of this panel read them as such,
         // while the base class keeps an untyped list because other tables hand it on as a list of Object.
         return super.getAllObjects();
      }

      /**
       * Returns the rows whose selected flag is true, in table order.
       */
      public ArrayList getSelectedObjects()
      {
         ArrayList allObjects = getAllObjects();
         ArrayList selectedObjects = new ArrayList(allObjects.size());

         for (int i = 0; i < allObjects.size(); i++)
         {
            BusinessObject bo = (BusinessObject)allObjects.get(i);
            if (bo.getSelected()) selectedObjects.add(bo);
         }
         return selectedObjects;
      }
   }


   /**
    * The same checklist with invoice runs as rows. Ticking a run does not refresh the residents,
    * because the resident query takes only the care types.
    */
   protected class RechnungslaeufeTablePanel extends PflegeartenTablePanel
   {
      public RechnungslaeufeTablePanel(BasicController pController,
                                       ResourceBundle pResources)
      {
         // Uses the parent's protected constructor so that the setup runs once, with this table's
         // name.
         super(pController, pResources, "ABRECHNUNG_RECHNUNGSLAEUFE");
         doJbInit();
         removeButtons();
         addAfterButtonPanel(getAlleKeineButtonsPanel(this, 150));
         setMinimumSize(new Dimension(100, 70));
      }

      /**
       * Invoice runs always come back all selected, because the CustomID5182 exception in
       * getModelData applies only to Pflegeart.
       */
      public ArrayList getModelData()
            throws Exception
      {
         return getModelData(Rechnungslauf.class);
      }

      /**
       * Same header scheme as the parent, under the "rechnungslaeufe.heaeder." keys.
       */
      public String getModelColumnName(int pColumnNr)
      {
         if (pColumnNr < COL_ANZAHL_COLUMNS)
            return resources.getString("rechnungslaeufe.heaeder."+pColumnNr);

         return null;
      }

      public Object getModelValueAt(int pRowNr, int pColumnNr)
      {
         Rechnungslauf lauf = (Rechnungslauf)getObjectForRow(pRowNr);

         switch(pColumnNr)
         {
            case COL_BEZEICHNUNG: return lauf.getBezeichnung();
            case COL_CHECKBOX: return lauf.getSelected();
            default: return null;
         }
      }

      /**
       * Stores the tick on the invoice run, updates the mask and repaints the row, without a
       * resident refresh.
       */
      public void setModelColumnValueAt(Object pObject, int pRow, int pColumnNr)
      {
         if (pColumnNr == COL_CHECKBOX)
         {
            Rechnungslauf lauf = (Rechnungslauf)getObjectForRow(pRow);

            lauf.setSelected( ( (Boolean) pObject));
            controller.updateMask();
            getDanTable().fireTableRowsUpdated(pRow);
         }
      }
   }

   /**
    * Entries of the months-back box: the automatic text first, then the Long values 0 to 24, which
    * makes 26 entries. Stored numbers must be turned back into Long to select one of these.
    */
   private class MonatsModel extends DanMutableComboBoxModel
   {
      public MonatsModel()
      {
         addElement(AUTOMATISCH);
         for(int monat = 0; monat < 25; monat++)
         {
            addElement(new Long(monat));
         }
      }
   }


   /**
    * Sets the checkbox of every row through the panel's own setter, so side effects such as the
    * care-type resident refresh run for each row, then repaints all rows.
    */
   protected void selectAll(boolean pAll, PflegeartenTablePanel pPanel)
   {
      for (int i = 0; i < pPanel.getModelRowCount(); i++)
      {
         pPanel.setModelColumnValueAt(pAll, i, COL_CHECKBOX);
      }
      pPanel.getDanTable().fireTableRowsUpdated();
   }


   /**
    * The button texts "Alle" and "Keine" are fixed and not read from the resources. The lambda
    * captures the panel and the flag.
    */
   protected DanButton getAlleKeineButton(boolean pAll,
                                          PflegeartenTablePanel pPanel,
                                          int pButtonWidth)
   {
      String lButtonText = (pAll) ? "Alle" : "Keine";
      DanButton lButton = new DanButton(lButtonText);
      GUIFactory.setComponentSize(lButton, pButtonWidth);
      lButton.addActionListener(
            pE -> selectAll(pAll, pPanel));

      return lButton;
   }


   /**
    * Builds a left-aligned, gapless row with the all button and the none button, each half the
    * panel width. With 150 that gives two 75 px buttons.
    */
   protected DanPanel getAlleKeineButtonsPanel(PflegeartenTablePanel pPanel,
                                               int pPanelWidth)
   {
      // create the panel
      DanPanel lPanel = GUIFactory.getPanel();

      // Align the buttons left at the panel
      FlowLayout lLayout = new FlowLayout();
      lLayout.setAlignment(FlowLayout.LEFT);
      lLayout.setHgap(0);
      lLayout.setVgap(0);

      lPanel.setLayout(lLayout);

      // Create the button and add it to the panel
      DanButton lAlleKeineButton = getAlleKeineButton(true, pPanel,
                                                      (int) (pPanelWidth / 2));
      lPanel.add(lAlleKeineButton);

      lAlleKeineButton = getAlleKeineButton(false, pPanel, (int) (pPanelWidth / 2));
      lPanel.add(lAlleKeineButton);

      return lPanel;
   }

	/**
	 * Names the fixed help page that HelpIdRetrieval returns for this panel.
	 */
	@Override
	public String getHelpId() {
		return "abrechnung_fakturierung_korrekturabrechnung.htm";
	}
  
}
