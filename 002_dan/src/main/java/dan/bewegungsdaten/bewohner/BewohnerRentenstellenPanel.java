/*
 * Maintains a resident's (Bewohner) relations to cost bearers (RentenstellenBeziehung) in a Swing
 * tab: a navigation table on the left lists the relations, and a scroll-wrapped detail form on the
 * right shows the selected one. setBusinessObject refreshes the table and loads the selected
 * relation into the fields through setRentenstellenBeziehung, while getSaveDetailData builds a
 * fresh RentenstellenBeziehung from the current field values. updatePanel recomputes which fields
 * and buttons are enabled from the modify right, the table selection and the isNewData and
 * iVereinbarteLeistungExists flags. Programmatic field changes are kept from marking the record
 * dirty by the controller's ignoreSaveEvents flag, which actionPerformed and the Bearbeiter
 * handler check first.
 */
package dan.bewegungsdaten.bewohner;

import dan.bewegungsdaten.bewohner.dialogs.BewohnerRentenstellenHistorieDialog;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.dialog.BasicOldHistorieDialog;
import dan.controlling.systemproperties.customids.CustomID259479;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.database.ColumnNames;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanAllgemeineAdressdatenPanel;
import dan.gui.DanBorderTiteledPanel;
import dan.gui.DanButton;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanDigitField;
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
import dan.rreport.DanRReportTable;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.SerienbriefHandler;
import dan.stammdaten.adressen.WBMailSendHandler;
import dan.stammdaten.businessObjects.Bearbeiter;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Rentenart;
import dan.stammdaten.businessObjects.Rentenstelle;
import dan.stammdaten.businessObjects.RentenstellenBeziehung;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.shared.BearbeiterComboBoxModel;
import dan.stammdaten.shared.RentenartenComboBoxModel;
import dan.util.HelpIdRetrieval;
import dan.util.KostentraegerArt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Title:        Registerkarte RENTENSTELLEN<br>
 * Description:  Funktionen für Rentenstellen<br>
 */

public class BewohnerRentenstellenPanel extends BasicPanel
                                    implements ColumnNames,
                                               ActionListener,
                                               HelpIdRetrieval
{
  //******************************************************************************
  //Definitionen für Rentenstellen Panel
  //******************************************************************************
  private GridBagLayout gridBagLayout                        = new GridBagLayout();
  /**
   * Created in the constructor before jbInit configures it; the double-click listener on the
   * address panel also calls save() on it.
   */
  private DanDetailSaveButtonPanel buttonPanel               = null;
  /**
   * Its selected object is the relation that gets loaded, whose transaction identification is
   * copied in getSaveDetailData, and that getCurrentDetailData returns.
   */
  private RentenstellenNavigationTablePanel rentenstellenNavigationpanel     = null;
  /**
   * Titled container for every detail field; DanScrollerHandler wraps it, and its isExtraScrolling
   * flag decides how the inner fields fill their cells.
   */
  private DanBorderTiteledPanel detailPanel                  = null;
  private GridBagLayout gridBagLayoutDetailPanel             = new GridBagLayout();

  /**
   * Opens the relation history dialog; updatePanel enables it whenever a resident is current.
   */
  private DanButton buttonHistorie               = null;

  /**
   * The selected cost bearer type decides whether the Rentenart row is visible, which digit is
   * used to derive the Fibu number of a new relation, and whether the Papierannahmestelle option
   * stays editable.
   */
  private DanComboBox2    comboboxKostentraegerArt            = null;
  /**
   * Its text gets a trailing ":" in jbInit, which requestFieldFocus cuts off again.
   */
  private DanLabel labelKostentraegerart                      = new DanLabel();
  private DanLabel labelGueltigVonBis                         = new DanLabel();
  /**
   * Start and end dates of the relation; both report changes to actionPerformed, which marks the
   * detail dirty.
   */
  private DanDateCalendarFieldPanel datefieldGueltigVon       = null;
  private DanDateCalendarFieldPanel datefieldGueltigBis       = null;
  /**
   * Holds the chosen Rentenstelle; getAdressdata is cast to Rentenstelle when saving and to
   * Kostentraeger in getKostentraeger, and the panel is only enabled while a new relation is being
   * entered.
   */
  private RentenstellenAdressdatenPanel panelAllgemeineDaten            = null;

  //Versicherungsinfo
  private DanPanel panelVersicherungsinfo                         = new DanPanel();
  private DanLabel labelPapierannahmestelle                       = new DanLabel();
  /**
   * Stored as PapierIstRechnungsadresse; it is only laid out when the ambulant module is not
   * started, but its state is still read and written in every case.
   */
  private DanYesNoOptionGroup optionGroupPapierannahmestelle      = new DanYesNoOptionGroup();

  //Personenbezogene Daten
  private DanBorderTiteledPanel panelPersonenbezogeneDaten        = null;
  private GridBagLayout gridBagLayoutPersonenbezogeneDaten        = new GridBagLayout();
  private DanLabel labelFibunummerBewohnerbeziehung               = new DanLabel();
  /**
   * Fibu number of the relation; for new relations it is ignored in favour of a derived number
   * whenever CustomID259479 is active.
   */
  private DanDigitField digitFieldFibunummerBewohnerbeziehung     = new DanDigitField();
  private DanLabel labelBearbeiterDurchwahl                       = new DanLabel();
  /**
   * Anrede, Vorname, Telefon, Fax and EMail below are display-only copies of the chosen
   * Bearbeiter; updatePanel always disables them.
   */
  private DanTextField textfieldBearbeiterAnrede                  = new DanTextField();
  private DanTextField textfieldBearbeiterVorname                 = new DanTextField();
  /**
   * Selects the Bearbeiter that is saved with the relation; its text field shows only the
   * Nachname.
   */
  private DanComboBox2 comboboxBearbeiterNachname                 = null;
  /**
   * Narrowed to the current Rentenstelle through setKostentraegerID, and reset to null whenever
   * the fields are cleared.
   */
  private BearbeiterComboBoxModel comboboxModelBearbeiter         = null;
  private DanTextField textfieldBearbeiterTelefon                 = new DanTextField();
  private DanTextField textfieldBearbeiterFax                     = new DanTextField();
  private DanTextField textfieldBearbeiterEMail                   = new DanTextField();
  /**
   * The EMail text field wrapped with a send panel by WBMailSendHandler; this wrapper, not the
   * bare field, is laid out.
   */
  private JComponent panelBearbeiterEMail;

  /**
   * Used as the row label for both the insurance number and the insurance status fields.
   */
  private DanLabel labelRentenversicherungsnummer               = new DanLabel();
  private DanTextField textfieldRentenversicherungsnummer       = new DanTextField();
  private DanTextField textfieldVersicherungsstatus             = new DanTextField();
  private DanLabel labelBesondereVersorgung                     = new DanLabel();
  /**
   * Shown only when the Tulipan fields may be displayed, yet always read in getSaveDetailData and
   * stored under the column name CLKO_BESOND_VERSORG_FORM.
   */
  private DanTextField textfieldBesondereVersorgung             = new DanTextField();
  private DanLabel labelRentenart                               = new DanLabel();
  /**
   * Visible only while the cost bearer type equals the Rentenstelle type; for any other type
   * getSaveDetailData saves no Rentenart.
   */
  private DanComboBox2 comboboxRentenart                        = null;
  private DanLabel labelBemerkungen                             = new DanLabel();
  /**
   * General remarks, mapped to the CLAN_BEMERKUNG column in requestFieldFocus.
   */
  private DanMultilineTextField multilineTextfieldBemerkungen         = new DanMultilineTextFieldScroll();
  /**
   * Invoice remarks; laid out only when TulZZ2 or the ambulant module is active, but always
   * loaded, cleared and saved.
   */
  private DanMultilineTextField iMultilineTextfieldBemerkungenRechnung = new DanMultilineTextFieldScroll();

  private DanPanel iPanelSerienbrief = null;
  /**
   * Serienbrief panel built around the Bearbeiter combobox; it takes the combobox's place in the
   * layout.
   */
  private DanPanel iPanelBearbeiterSerienbrief = null;

  ///////////////////////////////////////////
  // Instanzvariablen
  ///////////////////////////////////////////
  private Long actualRentenstelleId = null;
  /**
   * Database tag of the loaded Rentenstelle's Personentyp; set and cleared together with
   * actualRentenstelleId in setRentenstellenBeziehung.
   */
  private Long actualRentenstellePerstypId = null;
  /**
   * True only from newDetailData until the next load or clear; it keeps the buttons usable with no
   * table selection and enables the address panel.
   */
  private boolean isNewData = false;
  /**
   * Set when a VereinbarteLeistung exists for the loaded resident and Rentenstelle; while true,
   * the cost bearer type combobox stays disabled.
   */
  private boolean iVereinbarteLeistungExists = false;

  //Das letzte eindeutige Konto, welches uebergeben wurde.
  private Long lastFibuNr;

  /**
   * Zuletzt zum Speichern aufbereitete Beziehung; wird nur bei aktiver Ambulant-Abrechnung gemerkt.
   */
  private RentenstellenBeziehung iNewKostentraegerBeziehung;

  /**
   * The button bar, navigation table and address panel are built here, before jbInit, because
   * jbInit configures and lays out exactly these instances; a failure in jbInit is shown through
   * the controller instead of being thrown, so the panel can end up only partly built.
   */
  public BewohnerRentenstellenPanel(BasicController pController, ResourceBundle pResources) {
    super(pController, pResources);

    setRegisterNr(12);

    // The listener reads buttonPanel only when a click happens, by which time the field is
    // assigned.
    MouseListener lMouse = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Only double clicks save; single clicks on the address panel do nothing here.
        if (e.getClickCount() == 2) {
          buttonPanel.save();
        }
      }
    };

    buttonPanel = new DanDetailSaveButtonPanel(controller);
    // Initial state from the TAB_BEWOHNER_RENTENSTELLEN modify right; updatePanel recomputes it
    // later.
    buttonPanel.updatePanel(controller.isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_RENTENSTELLEN));
    rentenstellenNavigationpanel = new RentenstellenNavigationTablePanel(this, controller, resources);
    // The controller must be a BewohnerController; the same cast is repeated in jbInit for the
    // combobox models.
    panelAllgemeineDaten = new RentenstellenAdressdatenPanel(this, (BewohnerController)controller);
    // Address changes go through actionPerformed, which marks the detail dirty and updates the
    // mask.
    panelAllgemeineDaten.addActionListener(this);
    panelAllgemeineDaten.addMouseListener(lMouse);
    try {
      jbInit();
    } catch (Exception e) {
      controller.findAndShowErrorMessage(e);
    }
  }
  /**
   * Creates the remaining components, gives most of them fixed equal minimum, preferred and
   * maximum sizes, and lays out three areas: the button bar top left, the navigation table below
   * it, and the scroll-wrapped detail panel to the right spanning both rows. Which optional rows
   * appear depends on controller and program flags read once here, so later changes to those flags
   * do not alter the layout.
   */
  private void jbInit() throws Exception {
    setFocusCycleRoot(true);
    detailPanel = new DanBorderTiteledPanel(
                             "  " + resources.getString("frame.rentenstellen") + "  ");

    // Created before the children are added so isExtraScrolling can steer their fill below;
    // buildWrapper is only called once detailPanel is complete.
    DanScrollerHandler lScroll = new DanScrollerHandler(detailPanel);

    //***********************************************
    //Button Panel
    buttonPanel.setStorniere();
    // Delete tooltip text from the resource bundle, set after setStorniere configures the button
    // bar.
    buttonPanel.setDeleteButtonToolTipText(resources.getString("button.rentenstelle.buttonpanel.delete.tooltipText"));
    // Button-bar actions of this panel are handled by a RentenstellenListener bound to this panel.
    buttonPanel.setDanDetailListener(new RentenstellenListener(this, null));

    //***********************************************
    labelKostentraegerart = GUIFactory.getLabel(
                                        DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin,
                                        resources.getString("label.rentenstelle.kostentraegerArt") + ":");

    // This panel is registered as listener, so a type change runs actionPerformed and toggles the
    // Rentenart row.
    comboboxKostentraegerArt = GUIFactory.getFieldComboBox2(new SpecialLeistungstraegerComboBoxModel(this, controller), 108, this);
    comboboxKostentraegerArt.setName("Leistungstraeger_Art");

    labelGueltigVonBis = GUIFactory.getLabel(
                                 DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin,
                                 resources.getString("label.rentenstelle.gueltigVonBis") + ":");

    // Both date fields report edits to actionPerformed.
    datefieldGueltigVon = GUIFactory.getFieldDateCalendarPanel(56, null);
    datefieldGueltigVon.addActionListener(this);
    datefieldGueltigVon.setName("GueltigVon");
    datefieldGueltigBis = GUIFactory.getFieldDateCalendarPanel(65, null);
    datefieldGueltigBis.addActionListener(this);
    datefieldGueltigBis.setName("GueltigBis");

    // The button title comes from the history dialog's title key.
    buttonHistorie = GUIFactory.getButtonHistorie(resources.getString("dialog.bewohnerRentenstellenHistorie.titel"), new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                buttonHistorie_ActionPerformed();
              }
            });

    // Equal minimum, preferred and maximum sizes keep the table column at 135 pixels wide whatever
    // the GridBag weights are.
    rentenstellenNavigationpanel.setMaximumSize(new Dimension(135, 400));
    rentenstellenNavigationpanel.setMinimumSize(new Dimension(135, 400));
    rentenstellenNavigationpanel.setPreferredSize(new Dimension(135, 400));

    // Left labels use DanAllgemeineAdressdatenPanel's label width so they line up with the labels
    // of the address panel above.
    labelFibunummerBewohnerbeziehung.setText(resources.getString("label.rentenstelle.fibunummer") + ":");
    labelFibunummerBewohnerbeziehung.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
    labelFibunummerBewohnerbeziehung.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
    labelFibunummerBewohnerbeziehung.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));

    digitFieldFibunummerBewohnerbeziehung.setMaximumSize(new Dimension(75, GUIFactory.STANDARD_FIELD_HEIGHT));
    digitFieldFibunummerBewohnerbeziehung.setMinimumSize(new Dimension(75, GUIFactory.STANDARD_FIELD_HEIGHT));
    digitFieldFibunummerBewohnerbeziehung.setPreferredSize(new Dimension(75, GUIFactory.STANDARD_FIELD_HEIGHT));
    // Fibu edits report to actionPerformed like the other editable fields.
    digitFieldFibunummerBewohnerbeziehung.addActionListener(this);
    digitFieldFibunummerBewohnerbeziehung.setName("Fibu_nr");

    labelPapierannahmestelle.setText(resources.getString("label.rentenstelle.papierannahmestelle") + ":");
    // 70 pixels wider than the other left labels; it sits in its own sub-panel, so the extra width
    // does not widen column 0.
    labelPapierannahmestelle.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin+70, GUIFactory.STANDARD_FIELD_HEIGHT));
    labelPapierannahmestelle.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin+70, GUIFactory.STANDARD_FIELD_HEIGHT));
    labelPapierannahmestelle.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin+70, GUIFactory.STANDARD_FIELD_HEIGHT));

    optionGroupPapierannahmestelle.setMaximumSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
    optionGroupPapierannahmestelle.setMinimumSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
    optionGroupPapierannahmestelle.setPreferredSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
    optionGroupPapierannahmestelle.addActionListener(this);
    // Named after the localized label text instead of a fixed key like the other fields.
    optionGroupPapierannahmestelle.setName(resources.getString("label.rentenstelle.papierannahmestelle"));

    labelBearbeiterDurchwahl.setText(resources.getString("label.rentenstelle.bearbeiterDurchwahl") + ":");

    labelBearbeiterDurchwahl.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
    labelBearbeiterDurchwahl.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
    labelBearbeiterDurchwahl.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
    // Text fields are cleared here and after every load without a Bearbeiter.
    textfieldBearbeiterAnrede.setMaximumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldBearbeiterAnrede.setMinimumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldBearbeiterAnrede.setPreferredSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldBearbeiterAnrede.setText("");
    textfieldBearbeiterAnrede.setName("Bearb_Anrede");

    textfieldBearbeiterVorname.setMaximumSize(new Dimension(55, GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldBearbeiterVorname.setMinimumSize(new Dimension(55, GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldBearbeiterVorname.setPreferredSize(new Dimension(55, GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldBearbeiterVorname.setText("");
    textfieldBearbeiterVorname.setName("Bearb_Vorname");

    // Built before the combobox that uses it and kept as a field so setRentenstellenBeziehung and
    // clearAllFields can change its Kostentraeger filter.
    comboboxModelBearbeiter = new BearbeiterComboBoxModel(controller, ((BewohnerController) controller).isRentenstellenManipulierenErlaubt(), true);

    comboboxBearbeiterNachname = new DanComboBox2(comboboxModelBearbeiter);
    comboboxBearbeiterNachname.setMaximumSize(new Dimension(80, GUIFactory.STANDARD_FIELD_HEIGHT));
    comboboxBearbeiterNachname.setMinimumSize(new Dimension(80, GUIFactory.STANDARD_FIELD_HEIGHT));
    comboboxBearbeiterNachname.setPreferredSize(new Dimension(80, GUIFactory.STANDARD_FIELD_HEIGHT));
    comboboxBearbeiterNachname.setName("Bearb_Name");
    // Goes through comboboxBearbeiterNachname_ActionPerformed, which fills the contact fields
    // before forwarding to actionPerformed.
    comboboxBearbeiterNachname.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        comboboxBearbeiterNachname_ActionPerformed(e);
      }
    });

    // Im Textfeld der Combobox wird nur der Nachname des Bearbeiters angezeigt
    comboboxBearbeiterNachname.setTextFieldRenderer(new DefaultTableCellRenderer(){
      // The combobox may render other values too; only Bearbeiter values get their text replaced
      // by the Nachname.
      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                     int row, int column) {
        // The super call sets colors and the default text, which the Nachname then overwrites.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if(value instanceof Bearbeiter){
          setText(((Bearbeiter)value).getNachname());
        }

        return this;
      }
    });

    // The combobox is never added to a panel directly; it appears inside this Serienbrief panel in
    // grid column 3 of the Bearbeiter row.
    iPanelBearbeiterSerienbrief = new SerienbriefHandler(this.controller, comboboxBearbeiterNachname).buildSerienbriefPanel();

    textfieldBearbeiterTelefon.setMaximumSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldBearbeiterTelefon.setMinimumSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldBearbeiterTelefon.setPreferredSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldBearbeiterTelefon.setText("");
    textfieldBearbeiterTelefon.setName("Durchwahl");
    textfieldBearbeiterFax.setMaximumSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldBearbeiterFax.setMinimumSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldBearbeiterFax.setPreferredSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldBearbeiterFax.setText("");
    textfieldBearbeiterFax.setName("Fax");

    textfieldBearbeiterEMail.setMaximumSize(new Dimension(90, GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldBearbeiterEMail.setMinimumSize(new Dimension(90, GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldBearbeiterEMail.setPreferredSize(new Dimension(90, GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldBearbeiterEMail.setText("");
    textfieldBearbeiterEMail.setName("EMail");

    // Likewise the EMail field only appears inside the panel returned here.
    panelBearbeiterEMail = new WBMailSendHandler(controller, textfieldBearbeiterEMail).buildMailPanel();

    labelRentenversicherungsnummer.setText(resources.getString("label.rentenstelle.rentenversicherungsnummer") + ":");
    labelRentenversicherungsnummer.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
    labelRentenversicherungsnummer.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
    labelRentenversicherungsnummer.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
    // Width comes from the font handler's width mask so the field scales with the active font.
    textfieldRentenversicherungsnummer.setMaximumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(110), GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldRentenversicherungsnummer.setMinimumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(110), GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldRentenversicherungsnummer.setPreferredSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(110), GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldRentenversicherungsnummer.setText("");
    textfieldRentenversicherungsnummer.setName("Versicherung_Nr");
    textfieldRentenversicherungsnummer.addActionListener(this);
    textfieldVersicherungsstatus.setMaximumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(60), GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldVersicherungsstatus.setMinimumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(60), GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldVersicherungsstatus.setPreferredSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(60), GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldVersicherungsstatus.setText("");
    textfieldVersicherungsstatus.setName("Status");
    textfieldVersicherungsstatus.addActionListener(this);
    // Trims surrounding blanks after each action, for example " A1 " becomes "A1"; setText is only
    // called when trimming changes the text.
    textfieldVersicherungsstatus.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent pE) {
        String lStatus = textfieldVersicherungsstatus.getText();
        if (lStatus != null && !lStatus.equals(lStatus.trim())) {
          textfieldVersicherungsstatus.setText(lStatus.trim());
        }
      }
    });

    // The label key matches the CLKO_BESOND_VERSORG_FORM column used in getSaveDetailData and
    // requestFieldFocus.
    labelBesondereVersorgung.setText(resources.getString("label.CLKO_BESOND_VERSORG_FORM") + ":");
    GUIFactory.setComponentSize(labelBesondereVersorgung, new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(170), GUIFactory.STANDARD_FIELD_HEIGHT));
    GUIFactory.setComponentSize(textfieldBesondereVersorgung , new Dimension(40, GUIFactory.STANDARD_FIELD_HEIGHT));
    textfieldBesondereVersorgung.setText("");
    textfieldBesondereVersorgung.addActionListener(this);
    textfieldBesondereVersorgung.setName("BesondereVersorgung");

    labelRentenart.setText(resources.getString("label.rentenstelle.rentenart") + ":");
    labelRentenart.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
    labelRentenart.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
    labelRentenart.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
    // Built with the same manipulation right as the Bearbeiter model; its action events mark the
    // detail dirty.
    comboboxRentenart = new DanComboBox2(new RentenartenComboBoxModel(controller, ((BewohnerController)controller).isRentenstellenManipulierenErlaubt(), true));
    comboboxRentenart.setMaximumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
    comboboxRentenart.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
    comboboxRentenart.setPreferredSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
    comboboxRentenart.addActionListener(this);
    comboboxRentenart.setName("Rentenart");

    labelBemerkungen.setText(resources.getString("label.rentenstelle.bemerkungen") + ":");
    labelBemerkungen.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
    labelBemerkungen.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
    labelBemerkungen.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
    // Fixed 140x100 here; with extra scrolling the layout below resets it to 100x150.
    multilineTextfieldBemerkungen.setMaximumSize(new Dimension(140, 100));
    multilineTextfieldBemerkungen.setMinimumSize(new Dimension(140, 100));
    multilineTextfieldBemerkungen.setPreferredSize(new Dimension(140, 100));
    multilineTextfieldBemerkungen.setText("");
    multilineTextfieldBemerkungen.setName("Bem");
    multilineTextfieldBemerkungen.addActionListener(this);

    iMultilineTextfieldBemerkungenRechnung.setMaximumSize(new Dimension(140, 100));
    iMultilineTextfieldBemerkungenRechnung.setMinimumSize(new Dimension(140, 100));
    iMultilineTextfieldBemerkungenRechnung.setPreferredSize(new Dimension(140, 100));
    iMultilineTextfieldBemerkungenRechnung.setText("");
    iMultilineTextfieldBemerkungenRechnung.setName("Bemerkung_Rechnung");
    iMultilineTextfieldBemerkungenRechnung.addActionListener(this);


    //***********************************************
    //Versicherungsinfo
    panelVersicherungsinfo.setLayout(new GridBagLayout());

    // Insurance number and status sit side by side in this sub-panel, which goes into row 2 of the
    // personal data panel.
    panelVersicherungsinfo.add(textfieldRentenversicherungsnummer, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));
    panelVersicherungsinfo.add(textfieldVersicherungsstatus, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(0, 3, 0, 0), 0, 0));

    //***********************************************
    //PersonenbezogeneDaten
    panelPersonenbezogeneDaten = new DanBorderTiteledPanel(
                             "  " + resources.getString("frame.rentenstellen.personenbezogeneDaten") + "  ");

    // Rows: 0 Fibu number and Papierannahmestelle, 1 Bearbeiter, 2 insurance data, 3 Rentenart, 4
    // remarks, 5 invoice remarks.
    panelPersonenbezogeneDaten.setLayout(gridBagLayoutPersonenbezogeneDaten);
    panelPersonenbezogeneDaten.add(labelFibunummerBewohnerbeziehung, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(3, 3, 0, 0), 0, 0));
    panelPersonenbezogeneDaten.add(digitFieldFibunummerBewohnerbeziehung, new GridBagConstraints(1, 0, 1, 1, 0.1, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(3, 0, 0, 10), 0, 0));

    // Papierannahmestelle wird nur ausserhalb der Ambulanten angeboten
    if (!controller.isAmbulantGestartet()) {
        // Built only when the ambulant module is not started; the option group still exists and is
        // read and written either way.
        DanPanel lPanelAbwPapier = GUIFactory.getPanelSub();
        lPanelAbwPapier.addToPanel(labelPapierannahmestelle, 0, 0, 2, 1, NONE);
        lPanelAbwPapier.addToPanel(optionGroupPapierannahmestelle, 2, 0, 1, 1, NONE);
        panelPersonenbezogeneDaten.add(lPanelAbwPapier, new GridBagConstraints(2, 0, 5, 1, 1.0, 0.1,
                                                           GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                           new Insets(3, 3, 0, 0), 0, 0));
    }

    // The Bearbeiter row reads: label, Anrede, Vorname, Serienbrief panel holding the Nachname
    // combobox, Telefon, Fax, EMail panel.
    panelPersonenbezogeneDaten.add(labelBearbeiterDurchwahl, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(3, 3, 0, 0), 0, 0));
    // The -3 left inset is used by every field placed in column 1 of this panel.
    panelPersonenbezogeneDaten.add(textfieldBearbeiterAnrede, new GridBagConstraints(1, 1, 1, 1, 0.05, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(3, -3, 0, 0), 0, 0));
    panelPersonenbezogeneDaten.add(textfieldBearbeiterVorname, new GridBagConstraints(2, 1, 1, 1, 0.1, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(3, 3, 0, 0), 0, 0));
    panelPersonenbezogeneDaten.add(iPanelBearbeiterSerienbrief, new GridBagConstraints(3, 1, 1, 1, 0.1, 0.1,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(3, 3, 0, 0), 0, 0));
    panelPersonenbezogeneDaten.add(textfieldBearbeiterTelefon, new GridBagConstraints(4, 1, 1, 1, 0.05, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(3, 3, 0, 2), 0, 0));
    panelPersonenbezogeneDaten.add(textfieldBearbeiterFax, new GridBagConstraints(5, 1, 1, 1, 0.05, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(3, 3, 0, 2), 0, 0));
    panelPersonenbezogeneDaten.add(panelBearbeiterEMail, new GridBagConstraints(6, 1, 1, 1, 0.4, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(3, 3, 0, 2), 0, 0));

    panelPersonenbezogeneDaten.add(labelRentenversicherungsnummer, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(3, 3, 0, 0), 0, 0));

    // Row 2 holds the insurance sub-panel and, if allowed, the besondere Versorgung label and
    // field.
    DanPanel lPanelBesondereVersorgung = GUIFactory.getPanelSub();
    lPanelBesondereVersorgung.addToPanel(panelVersicherungsinfo,0,0,1,1,NONE);

    // Only placed when the Tulipan fields may be displayed.
    if(controller.isTulipanFieldsDisplayAllowed() ) {
      lPanelBesondereVersorgung.addToPanel(labelBesondereVersorgung,1,0,1,NONE);
      lPanelBesondereVersorgung.addToPanel(textfieldBesondereVersorgung,2,0,1,1,HORIZONTAL);
    }

    // Spans six columns so the row can use the width of the Bearbeiter row above it.
    panelPersonenbezogeneDaten.add(lPanelBesondereVersorgung, new GridBagConstraints(1, 2, 6, 1, 0.3, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, -3, 0, 0), 0, 0));

    panelPersonenbezogeneDaten.add(labelRentenart, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(3, 3, 0, 0), 0, 0));
    panelPersonenbezogeneDaten.add(comboboxRentenart, new GridBagConstraints(1, 3, 2, 1, 0.15, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(3, -3, 0, 0), 0, 0));

    // Weight y of 1.0 lets the remarks rows take the spare height of the panel.
    panelPersonenbezogeneDaten.add(labelBemerkungen, new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(3, 3, 2, 0), 0, 0));
    // With extra scrolling the remarks field gets a fixed 100x150 size and fills only
    // horizontally; otherwise it fills both ways and grows with the panel.
    if(lScroll.isExtraScrolling()) {
      GUIFactory.setComponentSize((JComponent)multilineTextfieldBemerkungen,100,150);
      panelPersonenbezogeneDaten.add((JComponent)multilineTextfieldBemerkungen, new GridBagConstraints(1, 4, 6, 1, 0.3, 1.0,
                                          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                          new Insets(3, -3, 2, 2), 0, 0));
    }
    else {
        panelPersonenbezogeneDaten.add((JComponent)multilineTextfieldBemerkungen, new GridBagConstraints(1, 4, 6, 1, 0.3, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(3, -3, 2, 2), 0, 0));
      }

    // The invoice remarks row exists only when TulZZ2 or the ambulant module is active.
    if (DanProgram.TulZZ2.isActive() || DanAmbulant.isActive()) {
        DanLabel lLabel = GUIFactory.getLabel(resources.getString("label.CLKO_BEMERKUNG_RECHNUNG"));
        GUIFactory.setComponentSize(lLabel, new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth,GUIFactory.STANDARD_FIELD_HEIGHT));
        panelPersonenbezogeneDaten.add(lLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 1.0,
                                                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                new Insets(3, 3, 2, 0), 0, 0));
        // Same sizing choice as for the general remarks field.
        if(lScroll.isExtraScrolling()) {
          GUIFactory.setComponentSize((JComponent)iMultilineTextfieldBemerkungenRechnung,100,150);
          panelPersonenbezogeneDaten.add((JComponent)iMultilineTextfieldBemerkungenRechnung, new GridBagConstraints(1, 5, 6, 1, 0.3, 1.0,
                  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                  new Insets(3, -3, 2, 2), 0, 0));
        }
        else {
          panelPersonenbezogeneDaten.add((JComponent)iMultilineTextfieldBemerkungenRechnung, new GridBagConstraints(1, 5, 6, 1, 0.3, 1.0,
                  GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                  new Insets(3, -3, 2, 2), 0, 0));
        }
    }

    //***********************************************
    //MainPanel
    detailPanel.setLayout(gridBagLayoutDetailPanel);
    // Row 0 holds the type and the history button, which spans two rows at the right; row 1 the
    // dates; row 2 the address panel; row 3 the personal data.
    detailPanel.add(labelKostentraegerart, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(0, 3, 0, 0), 0, 0));
    detailPanel.add(comboboxKostentraegerArt, new GridBagConstraints(1, 0, 3, 1, 0.1, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 3, 0, 0), 0, 0));
    detailPanel.add(buttonHistorie, new GridBagConstraints(5, 0, 2, 2, 0.1, 0.1,
        GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 2), 0, 0));

    detailPanel.add(labelGueltigVonBis, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(3, 3, 0, 0), 0, 0));
    detailPanel.add(datefieldGueltigVon, new GridBagConstraints(1, 1, 2, 1, 0.1, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(3, 3, 0, 0), 0, 0));
    detailPanel.add(datefieldGueltigBis, new GridBagConstraints(3, 1, 1, 1, 0.1, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(3, 3, 0, 0), 0, 0));
    detailPanel.add(panelAllgemeineDaten, new GridBagConstraints(0, 2, 7, 1, 0.4, 0.1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    // With extra scrolling the personal data panel fills horizontally only, so the scroll wrapper
    // handles the height.
    if(lScroll.isExtraScrolling()) {
        detailPanel.add(panelPersonenbezogeneDaten, new GridBagConstraints(0, 3, 7, 1, 0.4, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
    }
    else {
      detailPanel.add(panelPersonenbezogeneDaten, new GridBagConstraints(0, 3, 7, 1, 0.4, 1.0,
          GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
          new Insets(0, 0, 0, 0), 0, 0));
    }
    // Built only after detailPanel is complete, so the wrapper contains every detail component.
    JComponent lWrappedComponent = lScroll.buildWrapper();

    setLayout(gridBagLayout);

    // The button bar and navigation table share column 0; the detail wrapper takes column 1 over
    // both rows.
    add(buttonPanel, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0
         ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(rentenstellenNavigationpanel, new GridBagConstraints(0, 1, 1, 1, 0.1, 1.0
       ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    add(lWrappedComponent
                , new GridBagConstraints(1, 0, 1, 2, 1.0, 1.1
       ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(-5, 0, 0, 0), 0, 0));
  }

  /**
   * Restores the Fibu number of the last loaded relation; it is null when nothing was loaded.
   */
  public void restoreLastFibuNr() {
    digitFieldFibunummerBewohnerbeziehung.setText(lastFibuNr);
  }

  /**
   * Expects a Bewohner; the navigation model is refreshed first so getSelectedObject reflects the
   * new resident, then the selected relation is loaded if the resident has one or more relations,
   * and the fields are cleared otherwise.
   */
  public void setBusinessObject(BusinessObject pBusinessObject) {
    Bewohner bewohner = (Bewohner)pBusinessObject;
    RentenstellenBeziehung beziehung = null;
    isNewData = false;

    rentenstellenNavigationpanel.updateNavigationModel();
    if ((bewohner.getRentenstellen() != null) && (bewohner.getRentenstellen().size() > 0)) {
      beziehung = (RentenstellenBeziehung)rentenstellenNavigationpanel.getSelectedObject();
      setRentenstellenBeziehung(beziehung);
    } else
      setRentenstellenBeziehung(null);
  }

  /**
   * Loads one relation into every field, or clears everything for null. It also sets lastFibuNr,
   * the current Rentenstelle id and Personentyp tag, the Bearbeiter filter and
   * iVereinbarteLeistungExists, which updatePanel later reads.
   */
  private void setRentenstellenBeziehung(RentenstellenBeziehung rentenstellenBeziehung) {
    isNewData = false;
    // For null the ids and lastFibuNr are reset too, so restoreLastFibuNr would then blank the
    // Fibu field.
    if (rentenstellenBeziehung == null){
      actualRentenstelleId = null;
      actualRentenstellePerstypId = null;
      lastFibuNr = null;
      clearAllFields(true);
      return;
    }
    // Remembered before the fields are filled, so restoreLastFibuNr can bring back this value
    // after edits.
    lastFibuNr = rentenstellenBeziehung.getBewohnerbeziehungFibuNummer();

    comboboxKostentraegerArt.setSelectedItem(rentenstellenBeziehung.getKostentraegerArt());
    datefieldGueltigVon.setDate(rentenstellenBeziehung.getGueltigVon());
    datefieldGueltigBis.setDate(rentenstellenBeziehung.getGueltigBis());
    Rentenstelle rentenstelle = rentenstellenBeziehung.getRentenstelle();
    actualRentenstelleId = rentenstelle != null ? rentenstelle.getId() : null;
    actualRentenstellePerstypId = rentenstelle != null ? rentenstelle.getPersonentyp().getDatabaseTag() : null;
    if (rentenstelle != null) {
      panelAllgemeineDaten.setAdressdata(rentenstelle);
      // The Bearbeiter model is switched to this Rentenstelle before the Bearbeiter is selected
      // further down.
      comboboxModelBearbeiter.setKostentraegerID(rentenstelle.getId());
    }
    else {
      panelAllgemeineDaten.clearAll();
      comboboxModelBearbeiter.setKostentraegerID(null);
    }

    digitFieldFibunummerBewohnerbeziehung.setLongNumber(rentenstellenBeziehung.getBewohnerbeziehungFibuNummer());

    // Fills the same contact fields as comboboxBearbeiterNachname_ActionPerformed, but straight
    // from the relation's Bearbeiter.
    Bearbeiter bearbeiter = rentenstellenBeziehung.getBearbeiter();
    if (bearbeiter != null) {
      if (bearbeiter.getAnrede() != null)
        textfieldBearbeiterAnrede.setText(bearbeiter.getAnrede().toString());
      else
        textfieldBearbeiterAnrede.setText("");
      textfieldBearbeiterVorname.setText(bearbeiter.getVorname());
      comboboxBearbeiterNachname.setSelectedItem(bearbeiter);
      textfieldBearbeiterTelefon.setText(bearbeiter.getTelefonDienstlich());
      textfieldBearbeiterFax.setText(bearbeiter.getFaxDienstlich());
      textfieldBearbeiterEMail.setText(bearbeiter.getEmail());
    }
    else {
      textfieldBearbeiterAnrede.setText("");
      textfieldBearbeiterVorname.setText("");
      comboboxBearbeiterNachname.setSelectedItem(null);
      textfieldBearbeiterTelefon.setText("");
      textfieldBearbeiterFax.setText("");
      textfieldBearbeiterEMail.setText("");
    }

    textfieldRentenversicherungsnummer.setText(rentenstellenBeziehung.getVersicherungsNr());
    textfieldVersicherungsstatus.setText(rentenstellenBeziehung.getVersichertenStatus());
    textfieldBesondereVersorgung.setText(rentenstellenBeziehung.getBesondereVersorgungsFormen());
    Rentenart rentenart = rentenstellenBeziehung.getRentenart();
    // The Rentenart row is shown only for the Rentenstelle type; a missing Rentenart clears the
    // combobox selection.
    if (rentenstellenBeziehung.getKostentraegerArt().equals(KostentraegerArt.createRentenstelleKostentraegerArt())) {
      labelRentenart.setVisible(true);
      comboboxRentenart.setVisible(true);
      if (rentenart != null)
        comboboxRentenart.setSelectedItem(rentenart);
      else
        comboboxRentenart.setPreferredValue(null);
    }
    else {
      labelRentenart.setVisible(false);
      comboboxRentenart.setVisible(false);
    }

    // Three states: TRUE selects yes, FALSE selects no, and null leaves both options unselected.
    if(rentenstellenBeziehung.getPapierIstRechnungsadresse() != null) {
        if(rentenstellenBeziehung.getPapierIstRechnungsadresse().booleanValue()) optionGroupPapierannahmestelle.setYesButton();
        else optionGroupPapierannahmestelle.setNoButton();
    }
    else {
        optionGroupPapierannahmestelle.clearOptions();
    }

    multilineTextfieldBemerkungen.setText(rentenstellenBeziehung.getBemerkung());
    iMultilineTextfieldBemerkungenRechnung.setText(rentenstellenBeziehung.getBemerkungRechnung());

    // If the lookup fails, the error is shown and iVereinbarteLeistungExists keeps its previous
    // value.
    try {
      iVereinbarteLeistungExists = VereinbarteLeistung.vereinbarteLeistungExists(rentenstellenBeziehung.getBewohner().getId(), rentenstelle.getId());
    } catch(Exception ex) {
      controller.findAndShowErrorMessage(ex);
    }

  }

  /**
   * Always creates a new RentenstellenBeziehung. Copying the transaction identification of the
   * selected relation ties the result to that relation, while no selection means a new relation;
   * storniert is always set to FALSE.
   */
  public BusinessObject getSaveDetailData() throws DanException {
    RentenstellenBeziehung beziehung = new RentenstellenBeziehung();

    RentenstellenBeziehung selectedBeziehung = (RentenstellenBeziehung)rentenstellenNavigationpanel.getSelectedObject();
    if(selectedBeziehung != null)
      beziehung.setTransactionIdentification(selectedBeziehung.getTransactionIdentification());
    beziehung.setKostentraegerArt((KostentraegerArt)comboboxKostentraegerArt.getPreferredValue());
    beziehung.setGueltigVon(datefieldGueltigVon.getDate());
    beziehung.setGueltigBis(datefieldGueltigBis.getDate());

    // The resident comes from the controller's model, not from the selected relation.
    Bewohner lCurrentBusinessObject = (Bewohner)controller.getModel().getCurrentBusinessObject();
    beziehung.setBewohner(lCurrentBusinessObject);

    beziehung.setRentenstelle((Rentenstelle)panelAllgemeineDaten.getAdressdata());

    // Bei neuen Beziehungen wird die Fibunummer aus der Fibu-Kontonummer des Bewohners und der Leistungstraeger-Art abgeleitet
    if (selectedBeziehung == null && CustomID259479.isAktive()) {
        // For a new relation with CustomID259479 active the digit passed on is "7", or "5" for the
        // Inkontinenz type, or "0" for the Rentenstelle type. A new relation of the Rentenstelle
        // type, for example, sends the resident's FibuKontoNr with "0"; if that yields null, no
        // Fibu number is set and the typed value is ignored.
        String lNummer = "7";
        if (KostentraegerArt.createInkontinenzKostentraegerArt().equals(beziehung.getKostentraegerArt())) {
            lNummer = "5";
        } else if (KostentraegerArt.createRentenstelleKostentraegerArt().equals(beziehung.getKostentraegerArt())) {
            lNummer = "0";
        }
        
        Long lBeziehungDebitorenNummer = CustomID259479.getBeziehungDebitorenNummer(lCurrentBusinessObject.getFibuKontoNr(), lNummer);
        if (lBeziehungDebitorenNummer != null) {
            beziehung.setBewohnerbeziehungFibuNummer(lBeziehungDebitorenNummer);
        }
    } else {
        // Existing relations, or any relation while CustomID259479 is inactive, keep the number
        // typed into the field.
        beziehung.setBewohnerbeziehungFibuNummer(digitFieldFibunummerBewohnerbeziehung.getLongNumber());
    }
    
    beziehung.setBearbeiter((Bearbeiter)comboboxBearbeiterNachname.getPreferredValue());

    beziehung.setVersicherungsNr(textfieldRentenversicherungsnummer.getText());
    beziehung.setVersichertenStatus(textfieldVersicherungsstatus.getText());
    // Stored by column name rather than through a typed setter.
    beziehung.setValue("CLKO_BESOND_VERSORG_FORM", textfieldBesondereVersorgung.getText());

    // Any other type saves null, so a value left in the hidden combobox is never saved.
    if (KostentraegerArt.createRentenstelleKostentraegerArt().equals(beziehung.getKostentraegerArt())) {
      beziehung.setRentenart((Rentenart)comboboxRentenart.getPreferredValue());
    }
    else {
      beziehung.setRentenart(null);
    }
    beziehung.setBemerkung(multilineTextfieldBemerkungen.getText());
    beziehung.setBemerkungRechnung(iMultilineTextfieldBemerkungenRechnung.getText());
    beziehung.setStorniert(Boolean.FALSE);

    //Papierannahmestelle
    if(optionGroupPapierannahmestelle.isYesSelected()) {
        // Anything other than yes, including no option selected, is saved as FALSE; a null loaded
        // in setRentenstellenBeziehung is therefore saved as FALSE.
        beziehung.setPapierIstRechnungsadresse(Boolean.TRUE);
        } else {
            beziehung.setPapierIstRechnungsadresse(Boolean.FALSE);
    }

    // Remembered only when the ambulant module is active and its billing licence is valid; it
    // stays until resetNewKostentraegerBeziehung clears it.
    if (DanAmbulant.isActive() && DanAmbulant.isLicenceAmbulantAbrechnungValid()) {
        iNewKostentraegerBeziehung = beziehung;
    }
    return beziehung;
  }

  /**
   * The relation last built by getSaveDetailData under the ambulant condition, or null.
   */
  public KostentraegerBeziehung getNewKostentraegerBeziehung() {
      return iNewKostentraegerBeziehung;
  }

  public void resetNewKostentraegerBeziehung() {
      iNewKostentraegerBeziehung = null;
  }

  /**
   * The address panel's current data cast to Kostentraeger, unlike the Rentenstelle cast used when
   * saving.
   */
  public Kostentraeger getKostentraeger() {
      return (Kostentraeger)panelAllgemeineDaten.getAdressdata();
  }

  /**
   * Returns the table selection, not the edited field values; getSaveDetailData is what reads the
   * fields.
   */
  public BusinessObject getCurrentDetailData() {
    return (RentenstellenBeziehung)rentenstellenNavigationpanel.getSelectedObject();
  }

  /**
   * Save events are ignored while the fields are cleared so clearing does not mark the record
   * dirty, and the finally block restores them even if a step fails. isNewData must be set after
   * clearAllFields(true), which resets it to false.
   */
  public void newDetailData() {
    try {
      controller.setIgnoreSaveEvents(true);
      clearAllFields(true);
      isNewData = true;
      // Deselecting the table makes getSaveDetailData see no selected relation, so the next save
      // creates a new one.
      rentenstellenNavigationpanel.setSelectedObject(-1);
      panelAllgemeineDaten.setEnabled(true);
      digitFieldFibunummerBewohnerbeziehung.setEnabled(controller.isTulipanFieldsModifyAllowed());
      // Reset before the type combobox is enabled, so its state here depends only on
      // isModifyAllowed.
      iVereinbarteLeistungExists = false;
      comboboxKostentraegerArt.setEnabled(isModifyAllowed() && !iVereinbarteLeistungExists);
      optionGroupPapierannahmestelle.setEnabled(true);
      buttonPanel.setNew();
    } finally {
      controller.setIgnoreSaveEvents(false);
    }
  }

  /**
   * Empties the navigation model as well as the fields, unlike clearAllFields.
   */
  public void clearAll() {
    rentenstellenNavigationpanel.clearModel();
    clearAllFields(true);

  }

  /**
   * Empties every field and resets the Bearbeiter filter; each call in this class passes true,
   * which also ends new-record mode.
   */
  private void clearAllFields(boolean pResetNew) {
    if (pResetNew)
      isNewData = false;
    panelAllgemeineDaten.clearAll();
    comboboxKostentraegerArt.setPreferredValue(null);
    datefieldGueltigVon.setText("");
    datefieldGueltigBis.setText("");
    digitFieldFibunummerBewohnerbeziehung.setText("");
    textfieldBearbeiterAnrede.setText("");
    textfieldBearbeiterVorname.setText("");
    comboboxBearbeiterNachname.setPreferredValue(null);
    comboboxModelBearbeiter.setKostentraegerID(null);
    textfieldBearbeiterTelefon.setText("");
    textfieldBearbeiterFax.setText("");
    textfieldBearbeiterEMail.setText("");
    textfieldRentenversicherungsnummer.setText("");
    textfieldVersicherungsstatus.setText("");
    textfieldBesondereVersorgung.setText("");
    comboboxRentenart.setPreferredValue(null);
    multilineTextfieldBemerkungen.setText("");
    iMultilineTextfieldBemerkungenRechnung.setText("");
    // Resets the option to no, whereas loading a relation with a null value leaves both options
    // unselected.
    optionGroupPapierannahmestelle.setNoButton();
  }

  /**
   * Modifying is only possible with a current resident. With no relations or no table selection
   * and no new record in progress, only New (and Print when relations exist) stay enabled and
   * every field becomes read-only; for example, a resident with two relations and none selected
   * gets Print enabled and lModify false.
   */
  public void updatePanel(boolean pModify) {
    Bewohner lBewohner = (Bewohner)controller.getModel().getCurrentBusinessObject();
    boolean lModify = pModify && lBewohner != null;
    super.updatePanel(lModify);

    //***********************************************
    ArrayList lBeziehungen = lBewohner == null ? null : lBewohner.getRentenstellen();
    updateButtonBarEditInMask(buttonPanel, lModify, lBeziehungen != null);

    if (((lBeziehungen == null) || (lBeziehungen.size() == 0)) || (rentenstellenNavigationpanel.getDanTable().getSelectedRow() == -1)
       ) {
      if (!isNewData) {
        buttonPanel.setDisable();
        buttonPanel.setNewButtonEnabled(true);
        buttonPanel.setPrintButtonEnabled(lBeziehungen != null && lBeziehungen.size() > 0);
        lModify = false;
      }
      else {
        updateButtonBarEditInMask(buttonPanel, lModify, lBeziehungen != null && lBeziehungen.size() > 0);
      }
    }
    else {
      updateButtonBarEditInMask(buttonPanel, lModify, lBeziehungen != null && lBeziehungen.size() > 0);
    }

    // Only a new relation may pick its Rentenstelle; an existing relation's address panel stays
    // disabled.
    panelAllgemeineDaten.setEnabled(isNewData);
    // An existing VereinbarteLeistung keeps the type fixed even when modifying is allowed.
    comboboxKostentraegerArt.setEnabled(lModify && !iVereinbarteLeistungExists);
    datefieldGueltigVon.setEnabled(lModify);
    datefieldGueltigBis.setEnabled(lModify);
    digitFieldFibunummerBewohnerbeziehung.setEnabled(lModify && controller.isTulipanFieldsModifyAllowed());
    // The Bearbeiter contact fields are always read-only; they only mirror the combobox choice.
    textfieldBearbeiterAnrede.setEnabled(false);
    textfieldBearbeiterVorname.setEnabled(false);
    comboboxBearbeiterNachname.setEnabled(lModify);
    textfieldBearbeiterTelefon.setEnabled(false);
    textfieldBearbeiterFax.setEnabled(false);
    textfieldBearbeiterEMail.setEnabled(false);
    textfieldRentenversicherungsnummer.setEnabled(lModify);
    textfieldVersicherungsstatus.setEnabled(lModify);
    textfieldBesondereVersorgung.setEnabled(lModify);
    comboboxRentenart.setEnabled(lModify);
    multilineTextfieldBemerkungen.setEnabled(lModify);
    iMultilineTextfieldBemerkungenRechnung.setEnabled(lModify);

    //Check for PapierIstRechnungsadresse
    optionGroupPapierannahmestelle.setEnabled(lModify);
    // Papierannahmestelle stays editable only for the Inkontinenz and Sonstige types; any other
    // selected type disables it and forces no, and with no type selected it follows lModify. A
    // DanException is rethrown wrapped in a runtime exception.
    try {
        if(comboboxKostentraegerArt.getPreferredValue() != null) {
            if(!KostentraegerArt.createInkontinenzKostentraegerArt().equals(comboboxKostentraegerArt.getPreferredValue()) &&
               !KostentraegerArt.createSonstigeKostentraegerArt().equals(comboboxKostentraegerArt.getPreferredValue())
              ) {
                optionGroupPapierannahmestelle.setEnabled(false);
                optionGroupPapierannahmestelle.setNoButton();
            } else {
                optionGroupPapierannahmestelle.setEnabled(lModify);
            }
        }
    } catch(DanException lEx) {
        throw new DanWrappedRunTimeException(lEx);
    }

    // History is available whenever a resident is current, independent of the modify right.
    buttonHistorie.setEnabled(lBewohner != null);
  }


  /**
   * Maps the column of a validation error to its field, focuses that field and returns the label
   * text without its last character, the ":" added in jbInit; for example the label "Rentenart:"
   * yields "Rentenart". CLKO_PERSKOST_ID is delegated to the address panel, and columns not
   * listed, such as the invoice remarks, are returned unchanged.
   */
  public String requestFieldFocus(DanFieldValidationException ex) {
       String columnName = ex.getColumnName();

       if (columnName.equals("CLKO_PERSKOST_ID")) {
           return panelAllgemeineDaten.requestNameFocus();
       }
       else
       if (columnName.equals("CLKO_ART")){
           comboboxKostentraegerArt.requestFocus();
           String helper = labelKostentraegerart.getText();
           return helper.substring(0,helper.length()-1);
       }
       else
       if (columnName.equals("CLKO_GUELTIG_VON")){
           datefieldGueltigVon.requestFocus();
           String helper = labelGueltigVonBis.getText();
           return helper.substring(0,helper.length()-1);
       }
       else
       if (columnName.equals("CLKO_GUELTIG_BIS")){
           datefieldGueltigBis.requestFocus();
           String helper = labelGueltigVonBis.getText();
           return helper.substring(0,helper.length()-1);
       }
       else
       if (columnName.equals("MITA_RECHNUNG_ID")){
           comboboxBearbeiterNachname.requestFocus();
           String helper = labelBearbeiterDurchwahl.getText();
           return helper.substring(0,helper.length()-1);
       }
       else
       if (columnName.equals("CLKO_VERSICH_NR_AZ")){
           textfieldRentenversicherungsnummer.requestFocus();
           String helper = labelRentenversicherungsnummer.getText();
           return helper.substring(0,helper.length()-1);
       }
       else
       if (columnName.equals("CLKO_VERSICHSTATUS")){
           textfieldVersicherungsstatus.requestFocus();
           // The status field has no label of its own and shares the insurance number label.
           String helper = labelRentenversicherungsnummer.getText();
           return helper.substring(0,helper.length()-1);
       }
       else
       if (columnName.equals("CLKO_BESOND_VERSORG_FORM")){
           textfieldBesondereVersorgung.requestFocus();
           String helper = labelBesondereVersorgung.getText();
           return helper.substring(0,helper.length()-1);
       }
       else
       if (columnName.equals("CLKO_REAR_ID")){
           comboboxRentenart.requestFocus();
           String helper = labelRentenart.getText();
           return helper.substring(0,helper.length()-1);
       }
       else
       if (columnName.equals("CLAN_BEMERKUNG")){
           multilineTextfieldBemerkungen.requestFocus();
           String helper = labelBemerkungen.getText();
           return helper.substring(0,helper.length()-1);
       }
       else
       if (columnName.equals("CLKO_FIBU_KONTO_NR")) {
           digitFieldFibunummerBewohnerbeziehung.requestFocus();
           String helper = labelFibunummerBewohnerbeziehung.getText();
           return helper.substring(0,helper.length()-1);
       }
       else
       if(columnName.equals("CLKO_PAPIER_IST_RECH_ADR_KZ")) {
           optionGroupPapierannahmestelle.requestFocus();
           String helper = labelPapierannahmestelle.getText();
           return helper.substring(0,helper.length()-1);
       }

       return columnName;
  }

  /**
   * Ignored during programmatic updates. Otherwise it fills the contact fields from the filtered
   * selection, or blanks them when nothing is selected, then forwards to actionPerformed so the
   * change marks the record dirty; any failure shows the error and blanks the contact fields.
   */
  public void comboboxBearbeiterNachname_ActionPerformed(ActionEvent e) {

    //Hier wird der zum Nachnamen zugehörige Bearbeiter aktiviert
    if (controller.ignoreSaveEvents()) {
      return;
    }
    try {
      Bearbeiter bearbeiter = (Bearbeiter)comboboxBearbeiterNachname.getSelectedItemFiltered();

      if (bearbeiter != null) {
        if (bearbeiter.getAnrede() != null) {
          textfieldBearbeiterAnrede.setText(bearbeiter.getAnrede().toString());
        }
        else {
          textfieldBearbeiterAnrede.setText("");
        }
        textfieldBearbeiterVorname.setText(bearbeiter.getVorname());
        textfieldBearbeiterTelefon.setText(bearbeiter.getTelefonDienstlich());
        textfieldBearbeiterFax.setText(bearbeiter.getFaxDienstlich());
        textfieldBearbeiterEMail.setText(bearbeiter.getEmail());
      }
      else {
        textfieldBearbeiterAnrede.setText("");
        textfieldBearbeiterVorname.setText("");
        textfieldBearbeiterTelefon.setText("");
        textfieldBearbeiterFax.setText("");
        textfieldBearbeiterEMail.setText("");
      }
      // Forwarding makes a Bearbeiter change count as an edit like any other field.
      actionPerformed(e);
    }
    catch (Exception pEx) {
      controller.findAndShowErrorMessage(pEx);

      textfieldBearbeiterAnrede.setText("");
      textfieldBearbeiterVorname.setText("");
      textfieldBearbeiterTelefon.setText("");
      textfieldBearbeiterFax.setText("");
      textfieldBearbeiterEMail.setText("");
    }
  }


  /**
   * Skipped while save events are ignored. Otherwise it enables the save button, shows the
   * Rentenart row only for the Rentenstelle type, and lets the controller update the mask; with no
   * type selected the row keeps its current visibility.
   */
  public void actionPerformed(ActionEvent e) {
    if (controller.ignoreSaveEvents()) {
      return;
    }

    super.actionPerformed(e);

    controller.setSaveDetailDataButtonStatus(true);

    try {
      KostentraegerArt art = (KostentraegerArt)comboboxKostentraegerArt.getPreferredValue();
      if (art != null) {
        if (art.equals(KostentraegerArt.createRentenstelleKostentraegerArt())) {
          labelRentenart.setVisible(true);
          comboboxRentenart.setVisible(true);
        }
        else {
          labelRentenart.setVisible(false);
          comboboxRentenart.setVisible(false);
        }
      }
    }
    catch (DanException ex) {
      controller.findAndShowErrorMessage(ex);
    }
    controller.updateMask();
  }

  /**
   * Opens the history dialog for the current controller through BasicOldHistorieDialog.
   */
  public void buttonHistorie_ActionPerformed() {
    BasicOldHistorieDialog.start(controller.getBasicWindow(), controller, resources,
      BewohnerRentenstellenHistorieDialog.class, null);
  }

  /**
   * Prints every relation in the navigation table with the current resident as report header and
   * the tab title as designation; any failure is shown through the controller.
   */
  public void printDetailData() {
      try
      {
          DanRReportTable lReport = new DanRReportTable(controller.getBasicWindow(),getRentenstellenFlexibleModel(),null,"BEWOHNER_RENTENSTELLEN");
          lReport.addHeaderObject(controller.getCurrentBusinessObject());
          lReport.setBewohner((BusinessObject)controller.getCurrentBusinessObject());
          lReport.setBezeichnung(resources.getString("frame.rentenstellen"));
          lReport.print(null, true, null, false, null, false, false, null);
      }
      catch (Exception e)
      {
          controller.findAndShowErrorMessage(e);
      }
  }

  /**
   * Builds one main row per relation with five text columns (name, street, type, postcode, city)
   * and, as sixth column, a nested sub-model. The sub-model's first row is labelled "Zentrale" and
   * holds the Rentenstelle's central phone, fax and EMail, and a second row is filled only when a
   * Bearbeiter exists; two relations, one without Bearbeiter, give two main rows, one of whose
   * sub-models has a single row.
   */
  public DanRFlexibleModel getRentenstellenFlexibleModel() throws Exception  {
      DanRFlexibleModel lMainModel = new DanRFlexibleModel();
      DanRFlexibleModelDef lMainModelDef = new DanRFlexibleModelDef("Main Report", "Main Report", true, 10, null, "Main Report", false);
      lMainModel.setModelDef(lMainModelDef);
      DanRFlexibleColumnDef lColumn = null;
      lColumn = new DanRFlexibleColumnDef("Name", String.class, true, 25, null, "Name");
      lMainModelDef.addColumnDef(lColumn);
      lColumn = new DanRFlexibleColumnDef("Straße", String.class, true, 25, null, "Strasse");
      lMainModelDef.addColumnDef(lColumn);
      lColumn = new DanRFlexibleColumnDef("Leistungsträger-Art", String.class, true, 25, null, "Leistungstraeger-Art");
      lMainModelDef.addColumnDef(lColumn);
      lColumn = new DanRFlexibleColumnDef("Plz", String.class, true, 25, null, "Postleitzahl");
      lMainModelDef.addColumnDef(lColumn);
      lColumn = new DanRFlexibleColumnDef("Ort", String.class, true, 25, null, "Ort");
      lMainModelDef.addColumnDef(lColumn);
      DanRFlexibleModelDef lSubComModelDef = new DanRFlexibleModelDef("SubCom Report", "SubCom Report", true, 10, null, "SubCom Report", false);
      lMainModelDef.addColumnDef(lSubComModelDef);
      lColumn = new DanRFlexibleColumnDef("Bearbeiter", String.class, true, 20, null, "Bearbeiter");
      lSubComModelDef.addColumnDef(lColumn);
      lColumn = new DanRFlexibleColumnDef("Telefon", String.class, true, 20, null, "Telefon");
      lSubComModelDef.addColumnDef(lColumn);
      lColumn = new DanRFlexibleColumnDef("Fax", String.class, true, 20, null, "Fax");
      lSubComModelDef.addColumnDef(lColumn);
      lColumn = new DanRFlexibleColumnDef("E-Mail", String.class, true, 15, null, "E-Mail");
      lSubComModelDef.addColumnDef(lColumn);

      Rentenstelle lRentenstelle = null;
      RentenstellenBeziehung lRentenstellenBeziehung = null;
      ArrayList lRentenstellenBeziehungen = rentenstellenNavigationpanel.getModelData();
      int i = 0, j = 0, k = 0, l = 0;
      // Rows follow the order of the navigation model data.
      for (i = 0; i < lRentenstellenBeziehungen.size(); i++)      {
          lRentenstellenBeziehung = (RentenstellenBeziehung)lRentenstellenBeziehungen.get(i);
          lRentenstelle = lRentenstellenBeziehung.getRentenstelle();
          // The column index restarts per row in the order of the column definitions above, so the
          // sub-model lands at index 5.
          j = 0;
          lMainModel.setValueAt(lRentenstelle.getName(), i, j++);
          lMainModel.setValueAt(lRentenstelle.getStrasse(), i, j++);
          lMainModel.setValueAt(getLeistungstraegerArt(lRentenstellenBeziehung), i, j++);
          lMainModel.setValueAt(lRentenstelle.getPostleitzahl(), i, j++);
          lMainModel.setValueAt(lRentenstelle.getOrt(), i, j++);

          DanRFlexibleModel lSubComModel = new DanRFlexibleModel();
          lSubComModel.setModelDef(lSubComModelDef);
          l = 0;
          k = 0;
          // Row 0 of the sub-model always describes the Rentenstelle's central contact data.
          lSubComModel.setValueAt("Zentrale", l, k++);
          lSubComModel.setValueAt(lRentenstelle.getTelefonnummerZentrale(), l, k++);
          lSubComModel.setValueAt(lRentenstelle.getFaxNrZentrale(), l, k++);
          lSubComModel.setValueAt(lRentenstelle.getEmail(), l, k++);
          l++;
          k = 0;
          if (lRentenstellenBeziehung.getBearbeiter() != null)          {
              // Stores the Bearbeiter object itself, not a name string, in the Bearbeiter column.
              lSubComModel.setValueAt(lRentenstellenBeziehung.getBearbeiter(), l, k++);
              lSubComModel.setValueAt(lRentenstellenBeziehung.getBearbeiter().getTelefonDienstlich(), l, k++);
              lSubComModel.setValueAt(lRentenstellenBeziehung.getBearbeiter().getFaxDienstlich(), l, k++);
              lSubComModel.setValueAt(lRentenstellenBeziehung.getBearbeiter().getEmail(), l, k++);
          }
          lMainModel.setValueAt(lSubComModel, i, j++);
      }
      return lMainModel;
  }

  /**
   * Returns the type text, with ", " and the Rentenart appended when the type text equals that of
   * the Rentenstelle type and a Rentenart is set; any other type returns its text alone.
   */
  public static String getLeistungstraegerArt(RentenstellenBeziehung pRentenstellenBeziehung)   {
      String lLeistungstraegerArt = pRentenstellenBeziehung.getKostentraegerArt().toString();
      if (lLeistungstraegerArt.equals(KostentraegerArt.createRentenstelleKostentraegerArt().toString()) && pRentenstellenBeziehung.getRentenart() != null) {
          lLeistungstraegerArt += ", " + pRentenstellenBeziehung.getRentenart();
      }
      return lLeistungstraegerArt;
  }

  /**
   * Help page shown for this tab.
   */
  public String getHelpId() {
    return "register_sonstige_rechnungsempf_nger.htm";
  }

}
