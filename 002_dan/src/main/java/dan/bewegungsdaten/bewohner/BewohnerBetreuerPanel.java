package dan.bewegungsdaten.bewohner;

import dan.bewegungsdaten.bewohner.dialogs.BewohnerBetreuungsaufgabenDialog;
import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.dialog.BasicOldInputDialog;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.controlling.systemproperties.customids.CustomID95139;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.database.ColumnNames;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.finanz.dtaus.util.WBIBANValidatorHandler;
import dan.gui.DanBorderTiteledPanel;
import dan.gui.DanButton;
import dan.gui.DanCheckBox;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanDigitField;
import dan.gui.DanIBANField;
import dan.gui.DanLabel;
import dan.gui.DanMultilineTextField;
import dan.gui.DanMultilineTextFieldScroll;
import dan.gui.DanPanel;
import dan.gui.DanScrollerHandler;
import dan.gui.DanTextField;
import dan.gui.DanYesNoOptionGroup;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailSaveButtonPanel;
import dan.gui.comboBox.DanComboBox2;
import dan.project.ambulant.DanAmbulant;
import dan.project.behindertenhilfe.DanBehindertenhilfe;
import dan.rreport.DanRReportTable;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bank;
import dan.stammdaten.businessObjects.Betreuer;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.BetreuerVertreterBeziehung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Bezugsperson;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.ErteilteBetreuungsaufgabe;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.RechnungsempfaengerHistorie;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.shared.BankenComboBoxModel;
import dan.stammdaten.shared.LastschrifttypenModel;
import dan.stammdaten.shared.PrioritaetenstufenComboBoxModel;
import dan.util.DanDate;
import dan.util.DanScreenSize;
import dan.util.DanUtil;
import dan.util.lastschrift.LastschriftTyp;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * Stellt das Panel für den Betreuer innerhalb der Auswahl eines Bewohners zur
 * Verfügung.
 */
public class BewohnerBetreuerPanel extends BasicPanel implements ColumnNames,
        ActionListener {
    private static final String BETREUER = GUIFactory
            .getResourceString("combobox.betreuer.persontyp");

    private static final String BEWOHNER = GUIFactory
            .getResourceString("combobox.bewohner.persontyp");

    /**
     * Labelbreiten.
     */
    private static final int fWidthLabelx0 = 160;

    /** @see java.awt.GridBagLayout */
    private GridBagLayout gridBagLayout = new GridBagLayout();

    /**
     * Die ButtonListe in einem Panel.
     */
    private DanDetailSaveButtonPanel buttonPanel = null;

    /**
     * Ein Panel, um innerhalb der Listenauswahl zu blättern.
     */
    protected BetreuerNavigationTablePanel betreuerNavigationpanel = null;

    /**
     * Der Hauptpanel für den Betreuer.
     */
    protected DanBorderTiteledPanel detailPanel = null;

    /** @see java.awt.GridBagLayout */
    private GridBagLayout gridBagLayoutDetailPanel = new GridBagLayout();

    /**
     * Der Betreuerpanel in Teilen wie die allgemeinen Betreuerdaten.
     */
    protected BetreuerPanel panelAllgemeineDaten = null;

    /**
     * Für persönliche Daten.
     */
    protected DanBorderTiteledPanel panelPersoenlicheDaten = null;

    /** @see java.awt.GridBagLayout */
    private GridBagLayout gridBagLayoutPersoenlicheDaten = new GridBagLayout();

    /**
     * Für die FIBU-Kontonummer.
     */
    protected DanLabel labelFibunummerBewohnerbeziehung;

    /**
     * Für die FIBU-Kontonummer.
     */
    protected DanDigitField digitFieldFibunummerBewohnerbeziehung = new DanDigitField();

    /**
     * Ein Border Panel für die Betreuungsaufgaben.
     */
    protected DanBorderTiteledPanel borderPanelBetreuungsaufgaben = null;

    /**
     * Ein Panel für die vom Betreuer erteilten Betreuungsaufgaben.
     */
    protected BetreuungsaufgabenTablePanel panelBetreuungsaufgaben = null;

    /**
     * Feld damit festgestellt werden kann, ob der Betreuer erfahren soll, wenn
     * der Bewohner aufgenommen oder entlassen wurde.
     */
    protected DanLabel labelBetreuerBenachrichtigen;

    /**
     * OptionGroupField damit festgestellt werden kann, ob der Betreuer erfahren
     * soll, wenn der Bewohner aufgenommen oder entlassen wurde
     */
    protected DanYesNoOptionGroup optionGroupBetreuerBenachrichtigen = new DanYesNoOptionGroup();

    /**
     * Label zur Prioritaeten des Betreuers.
     */
    protected DanLabel labelPrioritaet;

    /**
     * Combobox zur Prioritaet.
     */
    protected DanComboBox2 comboboxPrioritaet = null;

    /**
     * Hier wird die Rechnungskopieanforderung abgelegt.
     */
    private DanLabel labelRechnungskopie;

    /**
     * Rechnungskopie erwuenscht.
     */
    private DanYesNoOptionGroup optionGroupRechnungskopie = null;

    /**
     * Hier wird angegeben, ob der Betreuer Rechnungsanschrift sein soll.
     */
    private DanLabel labelRechnungsanschrift;

    /**
     * Rechnungsanschrift ist der Betreuer.
     */
    private DanYesNoOptionGroup optionGroupRechnungsanschrift = new DanYesNoOptionGroup();

    /**
     * Component wird fuer Abbrucheigenschaft benoetigt.
     */
    private BasicComponent iRechnungsanschrift;

    /**
     * Hier wird abgefragt, ob der Betreuer per Lastschrift zahlen wird.
     */
    private DanLabel labelLastschrifteinzug;

    /**
     * Der Betreuer soll Lastschrifteinzug zahlen.
     */
    private DanYesNoOptionGroup optionGroupLastschrifteinzug = new DanYesNoOptionGroup();

    /**
     * Das Label fuer die Combobox Bankverbindung.
     */
    private DanLabel labelBlzBezeichnungKonto;

    /**
     * Das Label fuer die Bankverbindung.
     */
    private DanLabel labelKontoinhaber;

    /**
     * Combobox fuer die BLZ.
     */
    private DanComboBox2 comboboxBlz = null;

    /**
     * Das Textfeld fuer den Kontoinhaber.
     */
    private DanTextField textfieldKontoinhaber = new DanTextField();

    /**
     * Textfield fuer die IBAN.
     */
    private DanIBANField textfieldIban;

    /**
     * Label fuer den Überleitungsbogen.
     */
    private DanLabel labelPflegeueberleitung;

    /**
     * Der pflegeueberleitungsbogen, soll der Betreuer damit erfasst werden.
     */
    private DanYesNoOptionGroup optionGroupPflegeueberleitung = new DanYesNoOptionGroup();

    /**
     * Labelbeschreibung Bemerkung.
     */
    private DanLabel labelBemerkung;

    /**
     * Hier wird eine Bemerkung zum Betreuer hinterlegt.
     */
    private DanMultilineTextField multilineTextfieldBemerkung = new DanMultilineTextFieldScroll();

    /**
     * Button für Vertreter des Betreuers.
     */
    protected DanButton buttonVertreter = null;

    /**
     * SEPA mandate reference; filled from the relation, restored from actualSepaMandatsReferenz
     * when direct debit is switched on, or defaulted by getDefaultValueMandatsReferenz.
     */
    private DanTextField textfieldMandatsReferenz;

    /**
     * SEPA mandate date, created together with the field declarations because it is needed by the
     * layout before jbInit runs further.
     */
    private DanDateCalendarFieldPanel datefieldsepaMandatsdatum = GUIFactory
            .getFieldDateCalendarPanel(200, this);

    /**
     * Direct-debit type combo box backed by LastschrifttypenModel; its selection is cast to
     * LastschriftTyp when saving.
     */
    private DanComboBox2 iComboBoxLastschriftTyp;

    private DanLabel iLabelLastschriftTyp;

    private DanLabel iLabelRechnungsFormat;

    /**
     * Yes/no for the invoice format; updatePanel and optionGroupRechnungsanschrift_ActionPerformed
     * keep it disabled unless the carer is the billing address.
     */
    private DanYesNoOptionGroup iRechnungsFormatOptionGroup = new DanYesNoOptionGroup();

    private DanLabel iLabelVerwahrgeldEmpfaenger;

    /**
     * Stays null unless the Verwahrgeld condition in jbInit holds; every Verwahrgeld step in this
     * class checks this field for null first, so null switches the whole feature off.
     */
    private DanCheckBox iVerwahrgeldEmpfaenger;

    /**
     * gesetzt, wenn Betreuungsaufgaben erteilt werden sollen.
     */
    private boolean isWorkingWithBetreuungsaufgaben = false;

    /**
     * Wechselt bei jeder Aenderung des Rechnungsempfaengers; steuert die
     * Anzeige der Hinweismeldung.
     */
    private boolean rechnungsempfaengerNotReallyChanged = false;

    /**
     * merkt sich den aktuellen Betreuer.
     */
    private Betreuer actualBetreuer = null;

    /**
     * die aktuelle Pers typ id des Betreuers.
     */
    private Long actualBetreuerPerstypId = null;

    /**
     * merkt sich die aktuelle Bank.
     */
    private Bank actualBank = null;

    /**
     * merkt sich die Bankiban.
     */
    private String actualBankIban = null;

    /**
     * merkt sich den aktuellen Kontoinhaber.
     */
    private String actualKontoinhaber = null;

    /**
     * merkt sich die SEPA Mandatsreferenz.
     */
    private String actualSepaMandatsReferenz = null;

    /**
     * merkt sich das aktuelle SEPA Mandatsdatum.
     */
    private DanDate actualSepaMandatsDatum = null;

    /**
     * merkt sich den aktuellen Lastschrifttyp.
     */
    private LastschriftTyp actualLastschriftTyp = null;

    /**
     * hier wird die ID von Zipp-Zapp abgelegt.
     */
    private Long actualBetreuerBeziehungZippZappId = null;

    /**
     * Gesetzt, wenn ein neuer Betreuer angelegt wird.
     */
    private boolean isNewData = false;

    /**
     * verwaltet die Abweichende Debitoren-, bzw. Klientennummer.
     */
    private Long lastFibuNr;

    /**
     * Der aktuelle Bewohner.
     */
    private Bewohner iCurrentBewohner;

    /**
     * Kopie des aktuellen Bewohners fuer die Sicherung.
     */
    private Bewohner iCurrentSavingClone;

    /**
     * Filter combo box above the navigation table, holding ALLE or AKTUELLE.
     */
    private DanComboBox2 iAktuellFilter;

    /**
     * Last applied filter value; the combo box listener compares against it so reselecting the
     * same value does not reload the navigation table.
     */
    private String iOldFilterValue;

    /** Spaltenposition für die Betreuungsaufgaben. */
    private static final int COL_AUFGABENBEREICH = 0;

    /** Spaltenposition für die Betreuungsaufgaben. */
    private static final int COL_VON = 1;

    /** Spaltenposition für die Betreuungsaufgaben. */
    private static final int COL_BIS = 2;

    /** Spaltenposition für die Betreuungsaufgaben. */
    private static final int COL_AKTENZEICHEN = 3;

    /** Spaltenposition für die Betreuungsaufgaben. */
    private static final int COL_EINW_VORBEHALT = 4;

    /** Spaltenposition für die Betreuungsaufgaben. */
    private static final int COL_GERICHT = 5;

    /** Spaltenposition für die Betreuungsaufgaben. */
    private static final int COL_ANTRAG_AM = 6;

    /** Spaltenposition für die Betreuungsaufgaben. */
    private static final int COL_NR_AUFGABEN = 7;

    /**
     * Filter value showing every relation; the default when the user has no KLIENT_BETREUER_FILTER
     * parameter.
     */
    public static final String ALLE = "Alle";

    /**
     * Filter value chosen at start when the user has a KLIENT_BETREUER_FILTER parameter.
     */
    public static final String AKTUELLE = "Mit aktuellen Aufgaben/Vollmachten";

    /**
     * Standard Konstruktor, ruft die Initialisierungsmethode auf.
     *
     * @param pController UI
     * @param pResources  UI
     */
    public BewohnerBetreuerPanel(BasicController pController,
                                 ResourceBundle pResources) {
        // The sub-panels below get this panel and its controller, so the superclass must have
        // stored controller and resources before they are built.
        super(pController, pResources);
        setRegisterNr(7);
        // Shows the general-data help text in the tab comment while the mouse is over the general
        // carer panel and clears it on exit; the other mouse events are ignored.
        MouseListener lMouse = new MouseListener() {
            public void mouseEntered(java.awt.event.MouseEvent e) {
                setHilfeTabKommentar(resources
                        .getString("tooltip.register.betreuer.allgemeinedaten"));
            }

            public void mouseExited(java.awt.event.MouseEvent e) {
                setHilfeTabKommentar(null);
            }

            public void mousePressed(java.awt.event.MouseEvent e) {
            }

            public void mouseReleased(java.awt.event.MouseEvent e) {
            }

            public void mouseClicked(java.awt.event.MouseEvent e) {
            }
        };
        buttonPanel = new DanDetailSaveButtonPanel(controller);
        betreuerNavigationpanel = new BetreuerNavigationTablePanel(this,
                controller, resources);
        borderPanelBetreuungsaufgaben = GUIFactory
                .getPanelBorderTiteled(resources
                        .getString("frame.betreuer.aufgabenbereicheVollmachten"));
        panelBetreuungsaufgaben = new BetreuungsaufgabenTablePanel(this,
                controller, resources);
        // The same right decides both constructor flags of the general carer panel.
        boolean isNeuerfassenErlaubt = controller
                .isModifyAllowed(StatPflegeRechte.TAB_ADRESSEN_ANGEHOERIGE);
        panelAllgemeineDaten = new BetreuerPanel(this, controller,
                isNeuerfassenErlaubt, isNeuerfassenErlaubt);
        panelAllgemeineDaten.addActionListener(this);
        panelAllgemeineDaten.addMouseListener(lMouse);
        try {
            // jbInit configures and lays out the components created above, so it must run after
            // them; an exception is shown to the user instead of failing construction.
            jbInit();
        } catch (Exception e) {
            controller.findAndShowErrorMessage(e);
        }
    }

    /**
     * Liefert die ID der Hilfetexte.
     *
     * @return ID
     * @see dan.controlling.basic.BasicPanel#getHelpId()
     */
    public String getHelpId() {
        return "register_betreuer.htm";
    }

    /**
     * Initialisierung der GUI-Komponenten.
     *
     * @throws Exception UI
     */
    private void jbInit() throws Exception {
        // Configures the shared button panel: delete tooltip and icon, name, and BetreuerListener
        // as the handler for its detail actions.
        buttonPanel.setDeleteButtonToolTipText(resources
                .getString("button.betreuer.buttonpanel.delete.tooltipText"));
        buttonPanel.setDeleteButtonIcon(GUIFactory.getIcon("delrec.png"));
        buttonPanel.setMinimumSize();
        buttonPanel.setName("BetButtonPanel");
        buttonPanel.setDanDetailListener(new BetreuerListener(this));
        // The navigation table is fixed at 100 by 400 by setting minimum, maximum and preferred
        // size to the same value.
        betreuerNavigationpanel.setMaximumSize(new Dimension(100, 400));
        betreuerNavigationpanel.setMinimumSize(new Dimension(100, 400));
        betreuerNavigationpanel.setPreferredSize(new Dimension(100, 400));
        labelFibunummerBewohnerbeziehung = GUIFactory
                .getLabel(resources.getString("label.betreuer.fibunummer"));
        // Most fields register this panel as ActionListener, so any user change goes through
        // actionPerformed and enables saving.
        digitFieldFibunummerBewohnerbeziehung.addActionListener(this);
        digitFieldFibunummerBewohnerbeziehung.setName("Abweichende DebiNr");
        GUIFactory.setComponentSize(digitFieldFibunummerBewohnerbeziehung, 100);
        borderPanelBetreuungsaufgaben.add(panelBetreuungsaufgaben,
                new GridBagConstraints(0, 0, 1, 1, 0.1, 0.1,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
        labelBetreuerBenachrichtigen = GUIFactory.getLabel(DanProgram
                .getActivatedProgram().getFontHandler()
                .getWidthMask(fWidthLabelx0), resources
                .getString("label.betreuer.betreuerBenachrichtigen"));
        labelBetreuerBenachrichtigen.setToolTipText(resources
                .getString("label.betreuer.betreuerBenachrichtigen"));
        optionGroupBetreuerBenachrichtigen.addActionListener(this);
        optionGroupBetreuerBenachrichtigen
                .setName("BetreuerBenachrichtigen");
        optionGroupBetreuerBenachrichtigen.setToolTipText(resources
                .getString("label.betreuer.betreuerBenachrichtigen"));
        labelPrioritaet = GUIFactory.getLabel(200,
                resources.getString("label.betreuer.prioritaet"));
        comboboxPrioritaet = new DanComboBox2(
                new PrioritaetenstufenComboBoxModel(controller, true));
        comboboxPrioritaet.addActionListener(this);
        comboboxPrioritaet.setName(resources
                .getString("label.betreuer.prioritaet"));
        GUIFactory.setComponentSize(comboboxPrioritaet, 100);
        labelRechnungskopie = GUIFactory.getLabel(DanProgram
                        .getActivatedProgram().getFontHandler().getWidthMask(110),
                resources.getString("label.betreuer.rechnungskopie"));
        optionGroupRechnungskopie = GUIFactory
                .getFieldYesNoOptionGroupSpecialMargin(30, this);
        optionGroupRechnungskopie.setName("Rechnungskopie");
        buttonVertreter = GUIFactory.getButtonText(resources
                .getString("button.betreuer.vertreter"), null);
        buttonVertreter.setToolTipText(resources
                .getString("button.betreuer.vertreter.tooltipText"));
        // Clears the task flag before the representative dialog opens, so a later newDetailData or
        // getCurrentDetailData is not treated as a task action, then re-enables the cancel button
        // after the dialog.
        buttonVertreter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                isWorkingWithBetreuungsaufgaben = false;
                ((BewohnerController) controller)
                        .showDialogBetreuervertreter();
                ((BewohnerController) controller)
                        .enableCancelButtonAfterInputDialog();
            }
        });
        labelRechnungsanschrift = GUIFactory.getLabel(DanProgram
                .getActivatedProgram().getFontHandler()
                .getWidthMask(fWidthLabelx0), resources
                .getString("label.betreuer.rechnungsanschrift"));
        optionGroupRechnungsanschrift.setName("Rechnungsanschrift");
        // Rechnungsanschrift and Lastschrifteinzug get their own handlers, which call
        // actionPerformed themselves and then adjust dependent fields.
        optionGroupRechnungsanschrift.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                optionGroupRechnungsanschrift_ActionPerformed(e);
            }
        });
        // The wrapper is built once here; its changed flag is what getSaveDetailDataList checks to
        // decide on a billing history record.
        iRechnungsanschrift = new BasicComponent(optionGroupRechnungsanschrift,
                null);
        iLabelRechnungsFormat = GUIFactory.getLabel(DanProgram
                .getActivatedProgram().getFontHandler().getWidthMask(240),
                resources.getString("label.CLBT_RECH_FORMAT_CO_KZ"));
        iRechnungsFormatOptionGroup.addActionListener(this);
        iRechnungsFormatOptionGroup.setName("Format Klient Betreuer");
        labelLastschrifteinzug = GUIFactory.getLabel(DanProgram
                        .getActivatedProgram().getFontHandler().getWidthMask(fWidthLabelx0),
                resources.getString("label.betreuer.lastschrifteinzug"));
        optionGroupLastschrifteinzug.setName("Lastschrifteinzug");
        optionGroupLastschrifteinzug.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                optionGroupLastschrifteinzug_ActionPerformed(e);
            }
        });
        labelBlzBezeichnungKonto = GUIFactory.getLabel(resources
                .getString("label.betreuer.blzBezeichnungKonto"));
        labelKontoinhaber = GUIFactory.getLabel(resources
                .getString("label.kontoinfo"));
        comboboxBlz = new DanComboBox2(new BankenComboBoxModel(controller,
                ((BewohnerController) controller).isBetreuerManipulierenErlaubt(),
                true));
        comboboxBlz.addActionListener(this);
        comboboxBlz.setName("BLZ");
        ((BankenComboBoxModel) comboboxBlz.getModel()).requeryInternal();
        GUIFactory.setComponentSize(comboboxBlz, 355);
        textfieldKontoinhaber.addActionListener(this);
        textfieldKontoinhaber.setText("");
        textfieldKontoinhaber.setName("KtoInhaber");
        GUIFactory.setComponentSize(textfieldKontoinhaber, 100);
        textfieldMandatsReferenz = GUIFactory.getFieldText(60, this);
        textfieldMandatsReferenz.setText("");
        textfieldMandatsReferenz.setName("TXT_SEPA_MANDATS_REFERENZ");
        textfieldIban = GUIFactory.getFieldIBAN(300, this);
        textfieldIban.setText("");
        textfieldIban.setName("Iban");
        labelPflegeueberleitung = GUIFactory
                .getLabel(DanProgram.getActivatedProgram().getFontHandler()
                        .getWidthMask(fWidthLabelx0), resources
                        .getString("label.betreuer.pflegeuberleitungsbogen"));
        labelPflegeueberleitung
                .setToolTipText(resources
                        .getString("label.betreuer.pflegeuberleitungsbogen.tooltip"));
        // Defaults to no; newBetreuerBeziehung switches it to yes for a new relation without
        // firing save events.
        optionGroupPflegeueberleitung.setValue(Boolean.FALSE);
        optionGroupPflegeueberleitung.addActionListener(this);
        optionGroupPflegeueberleitung
                .setToolTipText(resources
                        .getString("label.betreuer.pflegeuberleitungsbogen.tooltip"));
        optionGroupPflegeueberleitung.setName("Pflegeueberleitung");
        labelBemerkung = GUIFactory.getLabel(resources
                .getString("label.betreuer.bemerkung"));
        multilineTextfieldBemerkung.setText("");
        multilineTextfieldBemerkung.setName("Betreuer_Bemerkung");
        multilineTextfieldBemerkung.addActionListener(this);
        iComboBoxLastschriftTyp = GUIFactory.getFieldComboBox2(
                new LastschrifttypenModel(controller, true), 260, this);
        iComboBoxLastschriftTyp.setName("Lastschrifttyp");
        iLabelLastschriftTyp = GUIFactory.getLabel(resources
                .getString("label.angehoerige.lastschrifttyp"));
        // The Verwahrgeld checkbox exists only when CustomID95139 is active, Tulipan fields may be
        // shown and the object is exactly this class, not a subclass; otherwise the field stays
        // null and is neither laid out nor saved.
        if (CustomID95139.isAktive()
                && controller.isTulipanFieldsDisplayAllowed()
                && this.getClass() == BewohnerBetreuerPanel.class) {
            iLabelVerwahrgeldEmpfaenger = GUIFactory.getLabel(BusinessObjectUtil
                    .getDisplayText(Bewohner.class, "PERS_VERWAHRGELD_EMPF_ID"));
            iVerwahrgeldEmpfaenger = GUIFactory.getFieldCheckBox(false,
                    new ActionListener() {
                        public void actionPerformed(ActionEvent pE) {
                            // Routes the checkbox into the shared actionPerformed so ticking it
                            // enables saving like any other field.
                            BewohnerBetreuerPanel.this.actionPerformed(pE);
                        }
                    });
        }
        iAktuellFilter = GUIFactory.getFieldComboBox2(
                new BetreuerAktuellComboBoxModel(this, controller), 100,
                new ActionListener() {
                    public void actionPerformed(ActionEvent pE) {
                        Object lSelected = iAktuellFilter.getSelectedItem();
                        // Reloads only when the selection differs from iOldFilterValue; the
                        // navigation model is rebuilt first so the relation shown afterwards comes
                        // from the filtered list.
                        if (!DanUtil.equals(lSelected, iOldFilterValue)) {
                            iOldFilterValue = lSelected == null ? null : lSelected.toString();
                            betreuerNavigationpanel.updateNavigationModel();
                            setBetreuerBeziehung((BetreuerBeziehung)
                                    betreuerNavigationpanel.getSelectedObject());
                        }
                    }
                });
        // Assigned before setSelectedItem so that, if the listener fires for this selection made
        // from code, it sees no change and skips reloading.
        iOldFilterValue = ALLE;
        SystemParameter lParam = SystemParameter.getParameterForCurrentUser("KLIENT_BETREUER_FILTER");
        if (lParam != null) {
            iOldFilterValue = AKTUELLE;
        }
        iAktuellFilter.setSelectedItem(iOldFilterValue);

        panelPersoenlicheDaten = new DanBorderTiteledPanel
                ("  " + resources.getString("frame.betreuer.persoenlicheDaten")
                 + "  ");
        panelPersoenlicheDaten.setLayout(gridBagLayoutPersoenlicheDaten);
        // Row 0: with Tulipan fields the FIBU number occupies columns 1 to 2 and the priority
        // moves to columns 3 to 4; without them the priority starts at column 0.
        if (controller.isTulipanFieldsDisplayAllowed()) {
            panelPersoenlicheDaten.addToPanel
                (labelFibunummerBewohnerbeziehung, 0, 0, 1, GridBagConstraints.NONE);
            panelPersoenlicheDaten.addToPanel
                (digitFieldFibunummerBewohnerbeziehung, 1, 0, 2, GridBagConstraints.HORIZONTAL);
            panelPersoenlicheDaten.addToPanel(labelPrioritaet, 3, 0, 1, GridBagConstraints.NONE);
            panelPersoenlicheDaten.addToPanel(comboboxPrioritaet, 4, 0, 2, GridBagConstraints.HORIZONTAL);
        } else {
            panelPersoenlicheDaten.addToPanel(labelPrioritaet, 0, 0, 1, GridBagConstraints.NONE);
            panelPersoenlicheDaten.addToPanel(comboboxPrioritaet, 1, 0, 3, GridBagConstraints.HORIZONTAL);
        }
        panelPersoenlicheDaten.addToPanel(panelBetreuungsaufgaben, 0, 1, 6, GridBagConstraints.BOTH);

        // Row 2 sub-panel: notification option (not in the ambulant program), then either the
        // Verwahrgeld checkbox or the care-transfer option, a filler and the representative
        // button.
        DanPanel lPanelRechnung = GUIFactory.getPanelSub();
        if (!controller.isAmbulantGestartet()) {
            lPanelRechnung.addToPanel(labelBetreuerBenachrichtigen, 0, 0, 1, GridBagConstraints.NONE);
            lPanelRechnung.addToPanel(optionGroupBetreuerBenachrichtigen, 1, 0, 1, GridBagConstraints.NONE);
        }
        if (iVerwahrgeldEmpfaenger != null) {
            lPanelRechnung.addToPanel(iLabelVerwahrgeldEmpfaenger, 2, 0, 1, GridBagConstraints.NONE);
            lPanelRechnung.addToPanel(iVerwahrgeldEmpfaenger, 3, 0, 1, GridBagConstraints.NONE);
        } else if (!DanProgram.TouchBasis.isActive() && !DanBehindertenhilfe.isProgramActive()) {
            if (DanAmbulant.isLicenceAmbulantPflegeValid()) {
                lPanelRechnung.addToPanel(labelPflegeueberleitung, 0, 0, 1, GridBagConstraints.NONE);
                lPanelRechnung.addToPanel(optionGroupPflegeueberleitung, 1, 0, 1, GridBagConstraints.NONE);
            }
        } else {
            lPanelRechnung.addToPanel(labelPflegeueberleitung, 2, 0, 1, GridBagConstraints.NONE);
            lPanelRechnung.addToPanel(optionGroupPflegeueberleitung, 3, 0, 1, GridBagConstraints.NONE);
        }
        lPanelRechnung.addToPanel(GUIFactory.getDummy(), 5, 0, 2, GridBagConstraints.HORIZONTAL);
        lPanelRechnung.addToPanel(buttonVertreter, 6, 0, 2, HORIZONTAL);
        panelPersoenlicheDaten.addToPanel(lPanelRechnung, 0, 2, 8, GridBagConstraints.HORIZONTAL);

        // Rows 3 to 6 (billing address, invoice format, invoice copy, direct debit, bank, IBAN,
        // account holder, mandate) are added only when Tulipan fields may be shown; without them
        // those components exist but are not in the layout.
        if (controller.isTulipanFieldsDisplayAllowed()) {
            DanPanel lPanelRechAnschr = GUIFactory.getPanelSub();
            DanPanel lPanelRechFormat = GUIFactory.getPanelSub();
            DanPanel lPanelRechKopie = GUIFactory.getPanelSub();
            lPanelRechAnschr.addToPanel(labelRechnungsanschrift, 0, 0, 1, GridBagConstraints.NONE);
            lPanelRechAnschr.addToPanel(optionGroupRechnungsanschrift, 1, 0, 1, GridBagConstraints.NONE);

            lPanelRechFormat.addToPanel(iLabelRechnungsFormat, 0, 0, 1, GridBagConstraints.NONE);
            lPanelRechFormat.addToPanel(iRechnungsFormatOptionGroup, 1, 0, 1, GridBagConstraints.NONE);
            lPanelRechFormat.addToPanel(GUIFactory.getDummy(), 2, 0, 2, GridBagConstraints.HORIZONTAL);
            lPanelRechKopie.addToPanel(labelRechnungskopie, 0, 0, 1, GridBagConstraints.NONE);
            lPanelRechKopie.addToPanel(optionGroupRechnungskopie, 1, 0, 1, GridBagConstraints.NONE);

            panelPersoenlicheDaten.addToPanel(lPanelRechAnschr, 0, 3, 1, GridBagConstraints.NONE);
            panelPersoenlicheDaten.addToPanel(lPanelRechFormat, 1, 3, 2, GridBagConstraints.NONE);
            panelPersoenlicheDaten.addToPanel(lPanelRechKopie, 3, 3, 3, GridBagConstraints.HORIZONTAL);
            panelPersoenlicheDaten.addToPanel(GUIFactory.getDummy(), 5, 3, 2, GridBagConstraints.HORIZONTAL);

            DanPanel lPanelLastschr = GUIFactory.getPanelSub();

            lPanelLastschr.addToPanel(labelLastschrifteinzug, 0, 0, 1, GridBagConstraints.NONE);
            lPanelLastschr.addToPanel(optionGroupLastschrifteinzug, 1, 0, 1, GridBagConstraints.NONE);

            panelPersoenlicheDaten.addToPanel(lPanelLastschr, 0, 4, 1, GridBagConstraints.NONE);
            panelPersoenlicheDaten.addToPanel(iLabelLastschriftTyp, 1, 4, 1, GridBagConstraints.NONE);
            panelPersoenlicheDaten.addToPanel(iComboBoxLastschriftTyp, 2, 4, 1, GridBagConstraints.HORIZONTAL);
            panelPersoenlicheDaten.addToPanel(labelBlzBezeichnungKonto, 0, 5, 1, GridBagConstraints.NONE);
            panelPersoenlicheDaten.addToPanel(comboboxBlz, 1, 5, 2, GridBagConstraints.HORIZONTAL);
            // Fixed label text; requestFieldFocus strips its last character, returning "Bank/IBAN"
            // for bank and IBAN validation errors.
            labelBlzBezeichnungKonto.setText("Bank/IBAN:");
            panelPersoenlicheDaten.addToPanel(textfieldIban, 3, 5, 3, GridBagConstraints.HORIZONTAL);
            panelPersoenlicheDaten.addToPanel(labelKontoinhaber, 0, 6, 1, GridBagConstraints.NONE);
            panelPersoenlicheDaten.addToPanel(textfieldKontoinhaber, 1, 6, 2, GridBagConstraints.HORIZONTAL);

            panelPersoenlicheDaten.addToPanel(textfieldMandatsReferenz, 3, 6, 1, GridBagConstraints.HORIZONTAL);
            panelPersoenlicheDaten.addToPanel(datefieldsepaMandatsdatum, 4, 6, 2, GridBagConstraints.HORIZONTAL);
        }
        panelPersoenlicheDaten.addToPanel(labelBemerkung, 0, 7, 1, GridBagConstraints.NONE);
        panelPersoenlicheDaten.addToPanel((JComponent) multilineTextfieldBemerkung, 1, 7, 5, GridBagConstraints.BOTH);
        detailPanel = new DanBorderTiteledPanel("  " + resources.getString("frame.betreuer") + "  ");
        detailPanel.setLayout(gridBagLayoutDetailPanel);
        detailPanel.add(panelAllgemeineDaten,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.1,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(-5, 0, 0, 0), 0, 0));
        detailPanel.add(panelPersoenlicheDaten,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
        // The detail panel is wrapped for scrolling; with extra scrolling active the wrapper and
        // panel get fixed sizes instead of growing freely.
        JComponent lWrappedScrollBetreuer = new DanScrollerHandler(detailPanel).buildWrapper();
        if (DanScreenSize.getInstance().isExtraScrolling()) {
            GUIFactory.setComponentSize(lWrappedScrollBetreuer, 690);
            GUIFactory.setComponentSize(detailPanel, 650, 600);
        }
        DanPanel lNavigation = GUIFactory.getPanelSub();
        lNavigation.addToPanel(buttonPanel, 0, 0, 1, GridBagConstraints.HORIZONTAL);
        lNavigation.addToPanel(iAktuellFilter, 0, 1, 1, GridBagConstraints.HORIZONTAL);
        lNavigation.addToPanel(betreuerNavigationpanel, 0, 2, 1, GridBagConstraints.BOTH);
        setLayout(gridBagLayout);
        // Navigation column has weightx 0 so it keeps its width; the detail column has weightx 1
        // and takes all extra horizontal space.
        add(lNavigation,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
        add(lWrappedScrollBetreuer,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 1.1,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(-5, 0, 0, 0), 0, 0));
    }

    /**
     * hier wird die letzte FibuNummer wieder gesetzt.
     */
    public void restoreLastFibuNr() {
        // Puts back the FIBU number remembered by setBetreuerBeziehung; null while no relation is
        // shown.
        digitFieldFibunummerBewohnerbeziehung.setText(lastFibuNr);
    }

    /**
     * Objekt Bewohner übergeben, innerhalb von diesem
     * erfolgt die Neuanlage oder Bearbeitung von Betreuungsbeziehungen.
     *
     * @param pBusinessObject UI
     * @see dan.controlling.basic.BasicPanel#setBusinessObject(dan.stammdaten.businessObjects.BusinessObject)
     */
    public void setBusinessObject(BusinessObject pBusinessObject) {
        // Forgets the clone of the previous resident, so the Verwahrgeld step in
        // getSaveDetailDataList is skipped until getBusinessObject runs again.
        iCurrentSavingClone = null;
        iCurrentBewohner = ((Bewohner) pBusinessObject);
        isNewData = false;
        rechnungsempfaengerNotReallyChanged = false;
        // The navigation model is rebuilt before the branches below because they read its
        // selection.
        betreuerNavigationpanel.updateNavigationModel();
        if (iCurrentBewohner != null) {
            // The general carer panel is filtered by the resident id; with no resident the
            // previous criterion stays in place.
            panelAllgemeineDaten
                    .setFiltercriterium(iCurrentBewohner.getId());
        }
        // Without a resident no relation is shown and all fields are cleared.
        if (iCurrentBewohner == null) {
            setBetreuerBeziehung(null);
        } else if (iCurrentBewohner.getBetreuer() == null
            || iCurrentBewohner.getBetreuer().size() <= 0) {
            // A resident without carers opens a new, empty relation entry at once instead of
            // showing blank, disabled fields.
            newDetailData();
        } else {
            setBetreuerBeziehung((BetreuerBeziehung)
                     betreuerNavigationpanel.getSelectedObject());
        }
        // Clears the billing-address changed flag last, so values set while loading do not count
        // as a user change.
        iRechnungsanschrift.resetChangedFlag();
    }

    /**
     * Diese Methode trägt die Daten (betreuerBeziehung) in die entsprechenden
     * Oberflächenelemente ein.
     *
     * @param betreuerBeziehung Die Betreuerbeziehung.
     */
    private void setBetreuerBeziehung(BetreuerBeziehung betreuerBeziehung) {
        // Any displayed relation, or none, ends new-entry mode.
        isNewData = false;
        // Null clears the cached bank and mandate values, so switching direct debit on afterwards
        // cannot restore data of a previous relation.
        if (betreuerBeziehung == null) {
            actualBetreuer = null;
            actualBetreuerPerstypId = null;
            actualBetreuerBeziehungZippZappId = null;
            actualBank = null;
            actualBankIban = null;
            actualKontoinhaber = null;
            lastFibuNr = null;
            actualSepaMandatsDatum = null;
            actualSepaMandatsReferenz = null;
            actualLastschriftTyp = null;
            clearAllFields();
        } else {
            // Remembered for restoreLastFibuNr before the digit field is filled.
            lastFibuNr = betreuerBeziehung.getBewohnerbeziehungFibuNummer();
            // Daten fuer den allgemeinen Betreuerpanel
            Betreuer betreuer = betreuerBeziehung.getBetreuer();
            panelAllgemeineDaten.setAdressdata(betreuer);
            actualBetreuer = betreuerBeziehung.getBetreuer();
            actualBetreuerPerstypId = betreuerBeziehung.getBetreuer()
                    .getPersonentyp().getDatabaseTag();
            actualBank = betreuerBeziehung.getBank();
            actualBankIban = betreuerBeziehung.getBankIban();
            actualKontoinhaber = betreuerBeziehung.getKontoinhaber();
            actualSepaMandatsDatum = betreuerBeziehung.getSepaMandatsDatum();
            actualSepaMandatsReferenz = betreuerBeziehung
                    .getSepaMandatsReferenz();
            actualLastschriftTyp = betreuerBeziehung.getLastschriftTyp();
            // Daten fuer den persoenlichen Betreuerpanel -
            // Betreuungsaufgaben initialisieren
            digitFieldFibunummerBewohnerbeziehung
                    .setLongNumber(betreuerBeziehung
                            .getBewohnerbeziehungFibuNummer());

            // The task table reloads itself; it reads the selected relation from the navigation
            // panel rather than from the argument.
            panelBetreuungsaufgaben.updateModel();
            optionGroupBetreuerBenachrichtigen.setValue(betreuerBeziehung
                    .getSollBenachrichtigtWerden());
            comboboxPrioritaet.setSelectedItem(betreuerBeziehung
                    .getPrioritaet());
            // Rechnungskopie erwuenscht
            optionGroupRechnungskopie.setValue(betreuerBeziehung
                    .getRechnungskopieErwuenscht());

            // Betreuer ist Rechnungsempfaenger
            Person lAktuelleSelbstZahler = ((Bewohner) controller.getCurrentBusinessObject())
                    .getAktuellenSelbstZahler();
            if (lAktuelleSelbstZahler != null) {
                if (lAktuelleSelbstZahler.getId().equals(
                                betreuerBeziehung.getBetreuer().getId())) {
                    optionGroupRechnungsanschrift.setYesButton();
                } else {
                    optionGroupRechnungsanschrift.setNoButton();
                }
            } else {
                optionGroupRechnungsanschrift.clearOptions();
            }
            Bank lBank = betreuerBeziehung.getBank();
            // A bank reference without a name is read again through readFallsSpalteNull and the
            // result stored on the relation; any failure is rethrown unchecked as
            // DanWrappedRunTimeException.
            if (lBank != null && lBank.getName() == null) {
                try {
                    betreuerBeziehung.setBank((Bank) lBank.readFallsSpalteNull());
                } catch (Exception lEx) {
                    throw new DanWrappedRunTimeException(lEx);
                }
            }
            if (lBank != null) {
                comboboxBlz.setSelectedItem(lBank);
            } else {
                comboboxBlz.clearComboBox();
            }
            textfieldKontoinhaber.setText(betreuerBeziehung
                    .getKontoinhaber());
            textfieldIban.setText(betreuerBeziehung.getBankIban());
            optionGroupLastschrifteinzug.setValue(betreuerBeziehung
                    .getLastschrifteinzugErlaubt());
            optionGroupPflegeueberleitung.setValue(betreuerBeziehung
                    .getInPflegeueberleitungsbogenUebernehmen());

            // Das Mandat.
            textfieldMandatsReferenz.setText(betreuerBeziehung
                    .getSepaMandatsReferenz());
            datefieldsepaMandatsdatum.setDate(betreuerBeziehung
                    .getSepaMandatsDatum());
            iComboBoxLastschriftTyp.setSelectedItem(betreuerBeziehung
                    .getLastschriftTyp());
            iComboBoxLastschriftTyp.setName("LastschrifttypCombo");
            multilineTextfieldBemerkung.setText(betreuerBeziehung
                    .getBemerkung());
            actualBetreuerBeziehungZippZappId = betreuerBeziehung
                    .getZippZappId();
            LastschriftTyp lLastschriftTyp = betreuerBeziehung
                    .getLastschriftTyp();
            iComboBoxLastschriftTyp.setSelectedItem(lLastschriftTyp);
            iRechnungsFormatOptionGroup.setValue(betreuerBeziehung.isRechnungsFormat());
            setHaken(betreuerBeziehung);
            // The checkbox is ticked only when the resident's PERS_VERWAHRGELD_EMPF_ID holds a
            // Person with the same id as this carer; any other value, including null, leaves it
            // unticked.
            if (iVerwahrgeldEmpfaenger != null) {
                boolean lSelected = false;
                Object lVerwahrgeldEmpf = iCurrentBewohner.getValue("PERS_VERWAHRGELD_EMPF_ID");
                if (lVerwahrgeldEmpf instanceof Person
                        && DanUtil.equals(((Person) lVerwahrgeldEmpf).getId(),
                                          betreuer.getId())) {
                    lSelected = true;
                }
                iVerwahrgeldEmpfaenger.setSelected(lSelected);
            }
        }
    }

    /**
     * Setzt das Haken-Icon am Vertreter-Button, wenn fuer den Bewohner
     * Stellvertreter vorhanden sind.
     *
     * @param pBetreuerBeziehung Eine Betreuerbeziehung.
     */
    private void setHaken(BetreuerBeziehung pBetreuerBeziehung) {
        // Checks whether any representative relation exists for the resident's id, not for this
        // carer, and shows the check icon on the representative button accordingly; on error the
        // message is shown and the icon is left unchanged.
        boolean lExistsVertreter = false;
        try {
            lExistsVertreter = BetreuerVertreterBeziehung
                    .existsBetreuerVertreterBeziehung(pBetreuerBeziehung
                            .getBewohner().getId());
            if (lExistsVertreter) {
                buttonVertreter.setIcon(GUIFactory.getIcon("haken.gif"));
            } else {
                buttonVertreter.setIcon(null);
            }
        } catch (Exception e) {
            controller.findAndShowErrorMessage(e);
        }
    }

    /**
     * Aktuelle Bewohnerdaten liefern.
     *
     * @return Die aktuelle Bewohnerinstanz
     * @throws Exception UI
     */
    public BusinessObject getBusinessObject() throws Exception {
        // Without CustomID95139 this panel offers no business object and throws; otherwise it
        // hands out a clone of the current resident and keeps it in iCurrentSavingClone for
        // getSaveDetailDataList.
        if (!CustomID95139.isAktive()) {
            throw new Exception("Not Implemented");
        }
        iCurrentSavingClone = (Bewohner) iCurrentBewohner.clone();
        return iCurrentSavingClone;
    }

    /**
     * Hier werden die Gegenstände für die Sicherung zusammengestellt.
     *
     * @return {@link BetreuerBeziehung}
     * @throws Exception UI
     */
    public ArrayList getSaveDetailDataList() throws Exception {
        // Always builds a new relation from the field contents; the displayed relation only
        // supplies its transaction identification, so the saved object refers to the same record.
        ArrayList<BusinessObject> lReturn = new ArrayList<BusinessObject>();
        BetreuerBeziehung beziehung = new BetreuerBeziehung();
        Bewohner lBewohner = (Bewohner) controller.getModel()
                .getCurrentBusinessObject();
        BetreuerBeziehung displayed = getSelectedBetreuerBeziehung();
        if (displayed != null) {
            beziehung.setTransactionIdentification(displayed
                    .getTransactionIdentification());
        }
        beziehung.setBewohner(lBewohner);
        beziehung.setBewohnerbeziehungFibuNummer(digitFieldFibunummerBewohnerbeziehung.getLongNumber());
        // A NatuerlichePerson from the address panel is wrapped in a new Betreuer; any other
        // person falls back to the carer of the displayed relation; no person gives a relation
        // without a carer.
        if (panelAllgemeineDaten.getAdressdata() != null) {
            if (panelAllgemeineDaten.getAdressdata() instanceof NatuerlichePerson) {
                beziehung.setBetreuer(new Betreuer(
                        (NatuerlichePerson) panelAllgemeineDaten
                                .getAdressdata()));
            } else {
                beziehung.setBetreuer(actualBetreuer);
            }
        } else {
            beziehung.setBetreuer(null);
        }
        // Runs only if the checkbox exists and getBusinessObject produced a clone. Ticked with a
        // carer sets this carer as recipient. Ticked without a carer, or unticked while this carer
        // is the recipient, clears it. Otherwise the value stays as it was. The clone is marked
        // changed in every case.
        if (iVerwahrgeldEmpfaenger != null && iCurrentSavingClone != null) {
            Object lVerwahrgeldEmpf = iCurrentSavingClone.getValue("PERS_VERWAHRGELD_EMPF_ID");
            if (iVerwahrgeldEmpfaenger.isSelected() && beziehung.getBetreuer() != null) {
                iCurrentSavingClone.setValue("PERS_VERWAHRGELD_EMPF_ID", beziehung.getBetreuer());
            } else if (iVerwahrgeldEmpfaenger.isSelected()
                    || (beziehung.getBetreuer() != null && lVerwahrgeldEmpf instanceof Person
                            && DanUtil.equals(((Person) lVerwahrgeldEmpf).getId(), beziehung.getBetreuer().getId()))) {
                iCurrentSavingClone.setValue("PERS_VERWAHRGELD_EMPF_ID", null);
            }
            iCurrentSavingClone.setValueChanged(true);
        }
        beziehung.setSollBenachrichtigtWerden(optionGroupBetreuerBenachrichtigen.getValue());
        beziehung.setPrioritaet((Long) comboboxPrioritaet.getSelectedItemFullFiltered());
        beziehung.setRechnungskopieErwuenscht(optionGroupRechnungskopie.getValue());
        beziehung.setLastschrifteinzugErlaubt(optionGroupLastschrifteinzug.getValue());
        beziehung.setInPflegeueberleitungsbogenUebernehmen(optionGroupPflegeueberleitung
                .getValue());
        beziehung.setBemerkung(multilineTextfieldBemerkung.getText());
        beziehung.setZippZappId(actualBetreuerBeziehungZippZappId);
        beziehung.setBank((Bank) comboboxBlz.getSelectedItemFullFiltered());
        beziehung.setBankIban(textfieldIban.getText());
        beziehung.setKontoinhaber(textfieldKontoinhaber.getText());
        // Mandat.
        beziehung.setSepaMandatsReferenz(textfieldMandatsReferenz.getText());
        beziehung.setSepaMandatsDatum(datefieldsepaMandatsdatum.getDate());
        beziehung.setLastschriftTyp((LastschriftTyp)
                iComboBoxLastschriftTyp.getSelectedItemFullFiltered());
        beziehung.setRechnungsFormat(iRechnungsFormatOptionGroup.getValue());

        // Asks whether the carer should become billing recipient when CustomID5182 and TulZZ2 are
        // active, billing address is not yes, and bank data was entered: for a new relation any
        // non-empty IBAN or holder counts; for an existing one only a non-empty value differing
        // from the stored one. Example: stored IBAN A, entered IBAN B, billing address no, so the
        // question is asked.
        if (CustomID5182.isAktive() && DanProgram.TulZZ2.isActive()) {
            if (!optionGroupRechnungsanschrift.isYesSelected()
                    && (displayed == null
                            && (!DanUtil.isEmpty(beziehung.getBankIban())
                                || !DanUtil.isEmpty(beziehung.getKontoinhaber()))
                        || (displayed != null
                            && (!DanUtil.isEmpty(beziehung.getBankIban())
                                    && !DanUtil.equals(beziehung.getBankIban(), displayed.getBankIban())
                                || (!DanUtil.isEmpty(beziehung.getKontoinhaber())
                                        && !DanUtil.equals(beziehung.getKontoinhaber(), displayed.getKontoinhaber()))
                               )))) {
                String lMessage = "Sie haben eine Bankverbindung eingetragen aber der Betreuer erhält keine Rechnung."
                                + " Soll er Rechnungsempfänger werden?";
                if (AbstractController.YES_OPTION.equals(
                        AbstractController.showYesNoMessageBox(lMessage, controller.getBasicWindow()))) {
                    optionGroupRechnungsanschrift.setYesButton();
                    // Forwards the change made from code to the wrapper, since the history record
                    // below is only added when isValueChanged() reports a change.
                    iRechnungsanschrift.actionPerformed(null);
                }
            }
        }
        lReturn.add(beziehung);
        // A changed billing option adds a RechnungsempfaengerHistorie for the resident: the carer
        // when yes is selected, otherwise the resident himself.
        if (iRechnungsanschrift.isValueChanged()) {
            RechnungsempfaengerHistorie rechEmpfHist = new RechnungsempfaengerHistorie();
            rechEmpfHist.setBewohner(lBewohner);
            if (optionGroupRechnungsanschrift.isYesSelected()) {
                rechEmpfHist.setRechnungsempfaenger(beziehung.getBetreuer());
            } else {
                rechEmpfHist.setRechnungsempfaenger(lBewohner);
            }
            rechEmpfHist.setValueChanged(true);
            lReturn.add(rechEmpfHist);
        }

        // Prüfsumme der IBAN prüfen.
        new WBIBANValidatorHandler(controller).validateChecksum(beziehung.getBankIban(), textfieldIban,
                controller.isTulipanFieldsDisplayAllowed());

        // With the Verwahrgeld step active every object in the list is marked changed, so the
        // relation and history record are saved together with the changed clone.
        if (iVerwahrgeldEmpfaenger != null && iCurrentSavingClone != null) {
            for (BusinessObject lBO: lReturn) {
                lBO.setValueChanged(true);
            }
        }
        return lReturn;
    }

    /**
     * Diese Methode stellt den aktuellen Betreuer und dessen angezeigte Beziehung bereit.
     *
     * @return Die ausgewählte Beziehung oder 'null'.
     */
    public BetreuerBeziehung getSelectedBetreuerBeziehung() {
        // Attaches the controller's current resident to the selected relation before returning it;
        // null when nothing is selected.
        BetreuerBeziehung beziehung = (BetreuerBeziehung) betreuerNavigationpanel.getSelectedObject();
        if (beziehung != null) {
            beziehung.setBewohner((Bewohner) controller.getModel()
                    .getCurrentBusinessObject());
        }
        return beziehung;
    }

    /**
     * Eine Betreuerbeziehungsinstanz neu anlegen.
     *
     * @see
     * dan.controlling.basic.BasicPanel#newDetailData()
     */
    public void newDetailData() {
        // One-shot task mode: opens the task dialog for the selected relation's id, clears the
        // flag and returns without starting a new relation.
        if (isWorkingWithBetreuungsaufgaben) {
            showDialogBetreuungsaufgaben(null, ((BetreuerBeziehung)
                    betreuerNavigationpanel.getSelectedObject()).getId());
            isWorkingWithBetreuungsaufgaben = false;
            return;
        }
        // Set before the relation is created so updatePanel lets the general carer data be edited
        // while a new relation is entered.
        isNewData = true;
        // The fields are cleared and defaulted first, then the button bar switches to new mode,
        // then the billing changed flag is reset so the defaults do not count as edits.
        newBetreuerBeziehung();
        buttonPanel.setNew();
        iRechnungsanschrift.resetChangedFlag();
    }

    /**
     * Zuweisung der Daten in der Dialogmaske
     * {@link BewohnerBetreuungsaufgabenDialog}
     *
     * @param pBusinessObject BusinessObjekt
     * @param pParamter       Parameter
     */
    protected void showDialogBetreuungsaufgaben(BusinessObject pBusinessObject,
                                                Object pParamter) {
        // Opens the task dialog modally over the controller's window, passing the business object
        // and parameter through unchanged.
        BasicOldInputDialog.start(controller.getBasicWindow(), controller,
                resources, BewohnerBetreuungsaufgabenDialog.class,
                pBusinessObject, pParamter);
    }

    /**
     * Neue Betreuerbeziehung anlegen.
     */
    private void newBetreuerBeziehung() {
        // Clears the fields and deselects the navigation table with index -1; the cached bank and
        // mandate values are also reset so switching on direct debit starts empty.
        clearAllFields();
        betreuerNavigationpanel.setSelectedObject(-1);
        actualBetreuerBeziehungZippZappId = null;
        actualBank = null;
        actualBankIban = null;
        actualKontoinhaber = null;
        actualSepaMandatsReferenz = null;
        actualSepaMandatsDatum = null;
        actualLastschriftTyp = null;
        // Save events are suppressed while defaulting care transfer to yes, so the default alone
        // does not enable saving; updateMask then refreshes the mask state.
        controller.setIgnoreSaveEvents(true);
        optionGroupPflegeueberleitung.setValue(Boolean.TRUE);
        controller.setIgnoreSaveEvents(false);
        controller.updateMask();
    }

    /* (non-Javadoc)
     * @see
     * dan.controlling.AbstractPanel#clearAll()
     */
    public void clearAll() {
        // Empties the navigation model as well as the fields, unlike clearAllFields which leaves
        // the relation list alone.
        betreuerNavigationpanel.clearModel();
        clearAllFields();
    }

    /**
     * Alle Feldinhalte werden gelöscht.
     */
    private void clearAllFields() {
        // Save events are ignored while the main fields are reset so that their listeners, which
        // all end in actionPerformed, do not mark the mask as edited.
        controller.setIgnoreSaveEvents(true);
        panelAllgemeineDaten.clearAll();
        panelBetreuungsaufgaben.clearModel();
        digitFieldFibunummerBewohnerbeziehung.setText("");
        optionGroupBetreuerBenachrichtigen.setNoButton();
        comboboxPrioritaet.clearComboBox();
        optionGroupRechnungskopie.setNoButton();
        optionGroupRechnungsanschrift.setNoButton();
        optionGroupLastschrifteinzug.setNoButton();
        iRechnungsFormatOptionGroup.setNoButton();
        comboboxBlz.clearComboBox();
        textfieldKontoinhaber.setText("");
        textfieldIban.setText("");
        optionGroupPflegeueberleitung.setValue(Boolean.FALSE);
        multilineTextfieldBemerkung.setText("");
        buttonVertreter.setIcon(null);
        controller.setIgnoreSaveEvents(false);
        textfieldMandatsReferenz.setText("");
        datefieldsepaMandatsdatum.setDate(null);
        iComboBoxLastschriftTyp.clearValue();
        if (iVerwahrgeldEmpfaenger != null) {
            iVerwahrgeldEmpfaenger.setSelected(false);
        }
    }

    /**
     * Specifies if the components are editable or not.
     *
     * @param modify boolean
     * @see
     * dan.controlling.basic.BasicPanel#updatePanel(boolean)
     */
    public void updatePanel(boolean modify) {
        // Nothing is editable without a current resident, whatever the caller passes.
        boolean lModify = modify && controller.getCurrentBusinessObject() != null;
        super.updatePanel(lModify);
        // General carer data is editable only while entering a new relation; the task table only
        // for an existing one.
        boolean modifyOnlyWhenNew = lModify && isNewData;
        updateButtonBarEditInMask(buttonPanel, lModify,
                betreuerNavigationpanel.getSelectedObject() != null);
        panelBetreuungsaufgaben.updatePanel(lModify && !isNewData);
        // Without a selected relation and outside new-entry mode every field below is disabled by
        // forcing lModify to false.
        if (betreuerNavigationpanel.getSelectedObject() == null
            && !isNewData) {
            lModify = false;
            panelAllgemeineDaten.setEnabled(false);
        } else {
            panelAllgemeineDaten.setEnabled(modifyOnlyWhenNew);
        }
        panelBetreuungsaufgaben.setEnabled(lModify && !isNewData);
        buttonPanel.setPrintButtonEnabled(betreuerNavigationpanel.getSelectedObject() != null);
        // The representative button needs at least one relation in the navigation table, whether
        // or not one is selected.
        buttonVertreter.setEnabled(betreuerNavigationpanel.
                getModelRowCount() != 0);
        optionGroupBetreuerBenachrichtigen.setEnabled(lModify);
        comboboxPrioritaet.setEnabled(lModify);
        optionGroupRechnungskopie.setEnabled(lModify);
        optionGroupRechnungsanschrift.setEnabled(lModify);
        iRechnungsFormatOptionGroup.setEnabled(lModify);
        // Invoice format stays disabled unless the carer is the billing address, matching
        // optionGroupRechnungsanschrift_ActionPerformed.
        if (!optionGroupRechnungsanschrift.isYesSelected()) {
            iRechnungsFormatOptionGroup.setEnabled(false);
        }
        // FIBU number and direct debit additionally require the Tulipan modify right.
        digitFieldFibunummerBewohnerbeziehung
                .setEnabled(lModify && controller.isTulipanFieldsModifyAllowed());
        optionGroupLastschrifteinzug.setEnabled(lModify && controller.isTulipanFieldsModifyAllowed());
        comboboxBlz.setEnabled(lModify);
        textfieldKontoinhaber.setEnabled(lModify);
        textfieldIban.setEnabled(lModify);
        textfieldMandatsReferenz.setEnabled(lModify);
        datefieldsepaMandatsdatum.setEnabled(lModify);
        iComboBoxLastschriftTyp.setEnabled(lModify);
        // Care transfer is editable only when visible, modifiable, and the ambulant program,
        // TouchBasis, or Behindertenhilfe with a valid care licence is active.
        if (optionGroupPflegeueberleitung.isVisible()) {
            boolean lEnabled = false;
            if (lModify
                    && (DanAmbulant.isActive()
                            || DanProgram.TouchBasis.isActive()
                            || (DanBehindertenhilfe.isActive() && DanBehindertenhilfe.isLicencePflegeValid()))) {
                lEnabled = true;
            }
            optionGroupPflegeueberleitung.setEnabled(lEnabled);
        }
        multilineTextfieldBemerkung.setEnabled(lModify);
    }

    /**
     * Liefert das aktuelle bearbeitete Objekt.
     *
     * @return Aktuelle Betreuerbeziehung.
     * @see dan.controlling.AbstractPanel#getCurrentDetailData()
     */
    public BusinessObject getCurrentDetailData() {
        // One-shot: while task mode is set, the task table's current row is returned instead of
        // the relation and the flag is cleared, so the next call returns the relation again.
        if (isWorkingWithBetreuungsaufgaben) {
            isWorkingWithBetreuungsaufgaben = false;
            return panelBetreuungsaufgaben.getCurrentDetailData();
        }
        return getSelectedBetreuerBeziehung();
    }

    /**
     * @param ex DanFieldValidationException
     * @return Requested fieldname.
     * @see dan.controlling.AbstractPanel#requestFieldFocus(dan.exceptionHandling.database.DanFieldValidationException)
     */
    public String requestFieldFocus(DanFieldValidationException ex) {
        // Maps a validation error's column to its field, moves focus there and returns the label
        // text without its last character, e.g. "Bank/IBAN:" becomes "Bank/IBAN". An unknown
        // column is returned unchanged; the carer id is handled by the general carer panel.
        String columnName = ex.getColumnName();
        if (columnName.equals("CLBT_BETREUER_ID")) {
            return panelAllgemeineDaten.requestNameFocus();
        } else if (columnName.equals("CLBT_BENACHRICH_KZ")) {
            optionGroupBetreuerBenachrichtigen.requestFocus();
            String helper = labelBetreuerBenachrichtigen.getText();
            return helper.substring(0, helper.length() - 1);
        } else if (columnName.equals("CLBT_PRIORITAET")) {
            comboboxPrioritaet.requestFocus();
            String helper = labelPrioritaet.getText();
            return helper.substring(0, helper.length() - 1);
        } else if (columnName.equals("CLBT_RECHKOPIE_KZ")) {
            optionGroupRechnungskopie.requestFocus();
            String helper = labelRechnungskopie.getText();
            return helper.substring(0, helper.length() - 1);
        } else if (columnName.equals("CLBT_BANK_ID")) {
            comboboxBlz.requestFocus();
            String helper = labelBlzBezeichnungKonto.getText();
            return helper.substring(0, helper.length() - 1);
        } else if (columnName.equals("CLBT_BANK_IBAN")) {
            textfieldIban.requestFocus();
            String helper = labelBlzBezeichnungKonto.getText();
            return helper.substring(0, helper.length() - 1);
        } else if (columnName.equals("CLBT_KONTOINHABER")) {
            textfieldKontoinhaber.requestFocus();
            String helper = labelKontoinhaber.getText();
            return helper.substring(0, helper.length() - 1);
        } else if (columnName.equals("CLBT_SEPA_MANDATSREFERENZ")) {
            textfieldMandatsReferenz.requestFocus();
            String helper = labelKontoinhaber.getText();
            return helper.substring(0, helper.length() - 1);
        } else if (columnName.equals("CLBT_SEPA_MANDATS_DATUM")) {
            datefieldsepaMandatsdatum.requestFocus();
            String helper = labelKontoinhaber.getText();
            return helper.substring(0, helper.length() - 1);
        } else if (columnName.equals("CLBT_BEMERKUNG")) {
            multilineTextfieldBemerkung.requestFocus();
            String helper = labelBemerkung.getText();
            return helper.substring(0, helper.length() - 1);
        } else if (columnName.equals("CLBT_FIBU_KONTO_NR")) {
            digitFieldFibunummerBewohnerbeziehung.requestFocus();
            String helper = labelFibunummerBewohnerbeziehung.getText();
            return helper.substring(0, helper.length() - 1);
        } else if (columnName.equals("CLBT_LASTSCHRIFTTYP")) {
            iComboBoxLastschriftTyp.requestFocus();
            String helper = iLabelLastschriftTyp.getText();
            return helper.substring(0, helper.length() - 1);
        }
        return columnName;
    }

    /**
     * Reaktion auf einen Klick in die Option Rechnungsanschrift Betreuer.
     *
     * @param e Die Klick-Ereignis-Instanz.
     */
    public void optionGroupRechnungsanschrift_ActionPerformed(
            ActionEvent e) {
        // actionPerformed runs first so the change enables saving, then the information message is
        // shown on every second event, starting with the first after loading.
        actionPerformed(e);
        if (!rechnungsempfaengerNotReallyChanged) {
            ((BewohnerController) controller)
                    .rechnungsempfaengerChangedInformationMessage();
        }
        rechnungsempfaengerNotReallyChanged = !rechnungsempfaengerNotReallyChanged;
        // Choosing no clears and disables the invoice format; any other state enables it.
        if (optionGroupRechnungsanschrift.isNoSelected()) {
            iRechnungsFormatOptionGroup.clearValue();
            iRechnungsFormatOptionGroup.setEnabled(false);
        } else {
            iRechnungsFormatOptionGroup.setEnabled(true);
        }
    }

    /**
     * Reaktion auf einen Klick in die Option Lastschrifteinzug.
     *
     * @param e Die Klick-Ereignis-Instanz.
     */
    public void optionGroupLastschrifteinzug_ActionPerformed(
            ActionEvent e) {
        // Precondition: the address panel must hold a NatuerlichePerson or null, because of the
        // cast below.
        actionPerformed(e);
        NatuerlichePerson person = (NatuerlichePerson) panelAllgemeineDaten
                .getAdressdata();
        if (person != null) {
            if (optionGroupLastschrifteinzug.isYesSelected()) {
                // Bank data is filled in only when direct debit is yes, no bank is selected and
                // both holder and mandate text are null. The cached values of the displayed
                // relation are used; if it had no bank, the carer's own bank, IBAN and holder are
                // taken, reading the bank again when it has an id.
                if (comboboxBlz.getSelectedItemFullFiltered() == null
                        || "".equals(comboboxBlz.getSelectedItemFullFiltered())) {
                    // Nur wenn die Bankverbindung nicht eingegeben wurde,
                    // darf
                    // diese vom Betreuer uebernommen werden.
                    if (textfieldKontoinhaber.getText() == null
                            && textfieldMandatsReferenz.getText() == null) {
                        Bank bank = actualBank;
                        String bankIban = actualBankIban;
                        String kontoinhaber = actualKontoinhaber;
                        if (bank == null) {
                            // Wenn keine Bankverbindung eingetragen wurde,
                            // die
                            // des Betreuers uebernehmen.
                            bank = person.getBankverbindung();
                            try {
                                if (bank != null && bank.getId() != null) {
                                    bank.readFallsSpalteNull();
                                }
                            } catch (Exception lEx) {
                                controller.findAndShowErrorMessage(lEx);
                            }
                            bankIban = person.getBankIban();
                            kontoinhaber = person.getKontoinhaber();
                        }
                        if (bank != null) {
                            comboboxBlz.setSelectedItem(bank);
                        } else {
                            comboboxBlz.clearComboBox();
                        }
                        if (bankIban != null) {
                            textfieldIban.setText(bankIban.toString());
                        } else {
                            textfieldIban.setText("");
                        }
                        if (kontoinhaber != null) {
                            textfieldKontoinhaber
                                    .setText(kontoinhaber);
                        } else {
                            textfieldKontoinhaber.setText("");
                        }
                    }
                }
            }
        }
        // Whenever direct debit is yes, the mandate fields and type are restored from the cached
        // relation values, which are all null for a new relation.
        if (optionGroupLastschrifteinzug.isYesSelected()) {
            textfieldMandatsReferenz.setText(actualSepaMandatsReferenz);
            datefieldsepaMandatsdatum.setDate(actualSepaMandatsDatum);
            iComboBoxLastschriftTyp.setSelectedItem(actualLastschriftTyp);
            // A default mandate reference is generated only if the carer has none of his own and
            // the field is still empty after restoring.
            if (person != null && person.getSepaMandatsReferenz() == null) {
                String lMandatsReferenz = textfieldMandatsReferenz.getText();
                if (lMandatsReferenz == null || lMandatsReferenz.length() == 0) {
                    String lDefaultValueMandatsReferenz = getDefaultValueMandatsReferenz();
                    textfieldMandatsReferenz.setText(lDefaultValueMandatsReferenz);
                }
            }
        }
    }

    /**
     * @param e ActionEvent
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Listeners from fields filled in code end here; returning early keeps the save button and
        // edit state untouched.
        if (controller.ignoreSaveEvents()) {
            return;
        }
        super.actionPerformed(e);
        // Any real user change enables saving in the controller and puts the button bar into edit
        // mode.
        controller.setSaveDetailDataListButtonStatus(true);
        buttonPanel.setEdit();
    }

    /**
     * @see dan.controlling.basic.BasicPanel#printDetailData()
     */
    public void printDetailData() {
        try {
            // Prints the flexible model built from all relations in the navigation table, with the
            // current resident as report header; errors are shown to the user.
            DanRReportTable lReport = new DanRReportTable(controller
                    .getBasicWindow(), getBetreuerFlexibleModel(), null,
                    "BEWOHNER_BETREUER");
            lReport.addHeaderObject(controller.getCurrentBusinessObject());
            lReport.setBewohner((BusinessObject) controller
                    .getCurrentBusinessObject());
            lReport.setBezeichnung(resources
                    .getString("frame.betreuer"));
            lReport.print(null, true, null, false, null, false, false, null);
        } catch (Exception e) {
            controller.findAndShowErrorMessage(e);
        }
    }

    /**
     * Erzeugt ein flexibles Modell für den Report.
     *
     * @return Ein flexibles Modell für den Report.
     * @throws Exception Fehler
     */
    public DanRFlexibleModel getBetreuerFlexibleModel() throws Exception {
        DanRFlexibleModel lMainModel = new DanRFlexibleModel();
        // Each main row has eight cells: name, street, notification, an empty column, postcode,
        // town, the contact sub-model and the task sub-model, written in the same order as the
        // column definitions below.
        DanRFlexibleModelDef lMainModelDef = new
                DanRFlexibleModelDef("Main Report", "Main Report",
                true, 10, null, "Main Report", false);
        lMainModel.setModelDef(lMainModelDef);
        DanRFlexibleColumnDef lColumn = null;
        lColumn = new DanRFlexibleColumnDef("Name", String.class, true, 25,
                null, "Name");
        lMainModelDef.addColumnDef(lColumn);
        lColumn = new DanRFlexibleColumnDef("Straße", String.class, true, 25,
                null, "Strasse");
        lMainModelDef.addColumnDef(lColumn);
        lColumn = new DanRFlexibleColumnDef("Benachr.", Boolean.class, true, 25,
                null, "Benachrichtigt");
        lMainModelDef.addColumnDef(lColumn);
        lColumn = new DanRFlexibleColumnDef("", String.class, true, 25,
                null, "leer");
        lMainModelDef.addColumnDef(lColumn);
        lColumn = new DanRFlexibleColumnDef("Plz", String.class, true, 25,
                null, "Postleitzahl");
        lMainModelDef.addColumnDef(lColumn);
        lColumn = new DanRFlexibleColumnDef("Ort", String.class, true, 25,
                null, "Ort");
        lMainModelDef.addColumnDef(lColumn);
        DanRFlexibleModelDef lSubComModelDef = new
                DanRFlexibleModelDef("SubCom Report", "SubCom Report",
                true, 10, null, "SubCom Report", false);
        lMainModelDef.addColumnDef(lSubComModelDef);
        lColumn = new DanRFlexibleColumnDef("", String.class, true, 25,
                null, "leer");
        lSubComModelDef.addColumnDef(lColumn);
        lColumn = new DanRFlexibleColumnDef("Telefon", String.class, true, 25,
                null, "Telefon");
        lSubComModelDef.addColumnDef(lColumn);
        lColumn = new DanRFlexibleColumnDef("Mobil", String.class, true, 25,
                null, "Mobil");
        lSubComModelDef.addColumnDef(lColumn);
        lColumn = new DanRFlexibleColumnDef("Fax", String.class, true, 25,
                null, "Fax");
        lSubComModelDef.addColumnDef(lColumn);
        DanRFlexibleModelDef lSubModelDef = new
                DanRFlexibleModelDef("Sub Report", "Sub Report",
                true, 10, null, "Sub Report", false);
        lMainModelDef.addColumnDef(lSubModelDef);
        lColumn = new DanRFlexibleColumnDef("Aufgabenbereich", String.class,
                true, 25, null, "Aufgabenbereich");
        lSubModelDef.addColumnDef(lColumn);
        lColumn = new DanRFlexibleColumnDef("Erteilt von", DanDate.class, true,
                25, null, "Erteilt von");
        lSubModelDef.addColumnDef(lColumn);
        lColumn = new DanRFlexibleColumnDef("Erteilt bis", DanDate.class, true,
                25, null, "Erteilt bis");
        lSubModelDef.addColumnDef(lColumn);
        Bezugsperson lBetreuer = null;
        BetreuerBeziehung lBetreuerBeziehung = null;
        ArrayList lBetreuerBeziehungen = betreuerNavigationpanel.getModelData();
        // i is the relation row, j the main column, l and k row and column inside the contact
        // sub-model; k and l are then reused as row and column of the task sub-model.
        int i = 0, j = 0, k = 0, l = 0;
        for (i = 0; i < lBetreuerBeziehungen.size(); i++) {
            lBetreuerBeziehung = (BetreuerBeziehung) lBetreuerBeziehungen.get(i);
            lBetreuer = lBetreuerBeziehung.getBetreuer();
            j = 0;
            StringBuilder lBetreuerName = new StringBuilder();
            // Name is the title's description plus a space when a title exists, then surname and
            // first name; without a title only the name appears.
            lBetreuerName.append((lBetreuer.getTitel() == null) ? "" :
                    lBetreuer.getTitel().getBezeichnung() + " ");
            lBetreuerName.append(lBetreuer.getNachnameVorname());
            lMainModel.setValueAt(lBetreuerName.toString(), i, j++);
            lMainModel.setValueAt(lBetreuer.getStrasse(), i, j++);
            lMainModel.setValueAt(lBetreuerBeziehung.getSollBenachrichtigtWerden(), i, j++);
            lMainModel.setValueAt("", i, j++);
            lMainModel.setValueAt(lBetreuer.getPostleitzahl(), i, j++);
            lMainModel.setValueAt(lBetreuer.getOrt(), i, j++);
            // Contact sub-model with exactly two rows, "dienstlich" and "privat", each holding
            // phone, mobile and fax.
            DanRFlexibleModel lSubComModel = new DanRFlexibleModel();
            lSubComModel.setModelDef(lSubComModelDef);
            l = 0;
            k = 0;
            lSubComModel.setValueAt("dienstlich", l, k++);
            lSubComModel.setValueAt(lBetreuer.getTelefonDienstlich(), l, k++);
            lSubComModel.setValueAt(lBetreuer.getHandyDienstlich(), l, k++);
            lSubComModel.setValueAt(lBetreuer.getFaxDienstlich(), l, k++);
            l++;
            k = 0;
            lSubComModel.setValueAt("privat", l, k++);
            lSubComModel.setValueAt(lBetreuer.getTelefonPrivat(), l, k++);
            lSubComModel.setValueAt(lBetreuer.getHandyPrivat(), l, k++);
            lSubComModel.setValueAt(lBetreuer.getFaxPrivat(), l, k++);
            lMainModel.setValueAt(lSubComModel, i, j++);
            DanRFlexibleModel lSubModel = new DanRFlexibleModel();
            lSubModel.setModelDef(lSubModelDef);
            // One task row per granted task with description, from date and until date; which
            // tasks are included follows the task panel's setting for expired entries.
            ArrayList lAufgaben = getBetreuungsaufgaben(lBetreuerBeziehung);
            ErteilteBetreuungsaufgabe lAufgabe = null;
            for (k = 0; k < lAufgaben.size(); k++) {
                lAufgabe = (ErteilteBetreuungsaufgabe) lAufgaben.get(k);
                l = 0;
                lSubModel.setValueAt(lAufgabe.getBetreuungsaufgabe()
                        .getBezeichnung(), k, l);
                l++;
                lSubModel.setValueAt(lAufgabe.getErteiltVon(), k, l);
                l++;
                lSubModel.setValueAt(lAufgabe.getErteiltBis(), k, l);
            }
            lMainModel.setValueAt(lSubModel, i, j++);
        }
        return lMainModel;
    }

    /**
     * Liefert alle Betreuungsaufgaben für eine bestimmte Betreuerbeziehung.
     *
     * @param pBetreuerBeziehung Eine Betreuerbeziehung.
     * @return Die gefundenen Betreuungsaufgaben.
     * @throws Exception Fehler.
     */
    public ArrayList getBetreuungsaufgaben(BetreuerBeziehung pBetreuerBeziehung)
            throws Exception {
        // Queries the model for one relation's granted tasks, passing the task panel's
        // show-expired setting so report and table agree; called once per relation while printing.
        return ((BewohnerModel) controller.getModel())
                .readBetreuerErteilteBetreuungsaufgaben(pBetreuerBeziehung
                        .getId(), panelBetreuungsaufgaben
                        .getAbgelaufeAnzeigen());
    }

    /**
     * Default der SEPA Mandatsreferenz.
     *
     * @return Die SEPA Mandatsreferenz.
     */
    private String getDefaultValueMandatsReferenz() {
        // Uses the FIBU field text when getText returns non-null; otherwise the carer's
        // FibuKontoNr, e.g. 12345 gives "12345"; with neither the result is an empty string. The
        // caller only reaches this when the address panel holds a person.
        String lDefautValueMandant = "";
        String lAbwFibuNr = digitFieldFibunummerBewohnerbeziehung.getText();
        if (lAbwFibuNr != null) {
            lDefautValueMandant = lAbwFibuNr;
        } else {
            NatuerlichePerson person = (NatuerlichePerson) panelAllgemeineDaten.getAdressdata();
            Long lFibuKontoNr = person.getFibuKontoNr();
            if (lFibuKontoNr != null) {
                lDefautValueMandant = lFibuKontoNr.toString();
            }
        }
        return lDefautValueMandant;
    }

    /**
     * Setzt den Filter beim Start zurück auf Initialwert.
     */
    public void resetFilter() {
        // The reset is handed to an InvokeLaterProgressBarDetectionThread and started through
        // invokeLater rather than run inline.
        new InvokeLaterProgressBarDetectionThread() {

            @Override
            protected void run() {
                clearAll();
                // Removing and saving the user parameter makes jbInit choose ALLE instead of
                // AKTUELLE at the next start; only the remembered value changes here, not the
                // combo box selection.
                iOldFilterValue = ALLE;
                SystemParameter lParam = SystemParameter.getParameterForCurrentUser("KLIENT_BETREUER_FILTER");
                if (lParam != null) {
                    lParam.remove();
                    lParam.saveFastdefend();
                }
            }
        }.invokeLater();
    }
}
