/*
 * Shows and edits a resident's other addresses (Bewohner and SonstigeAdressenBeziehung) in one
 * tab: a button bar, a navigation table of the resident's address relations, and a scrollable
 * detail area. setBusinessObject fills the resident-level fields and selects a relation;
 * setSonstigeAdressenBeziehung fills the detail fields and shows the row-2 widget group for the
 * person type. actionPerformed sets one of two dirty flags on the shared controller: the main save
 * flag for resident fields, the detail save flag for address fields. updatePanel reads those flags
 * to enable the matching side. getBewohner and getSaveDetailData read the edits back for saving.
 * The controller's ignore-save-events flag is set around every programmatic fill or clear so those
 * changes do not count as user edits.
 */
package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.database.ColumnNames;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanBorderTiteledPanel;
import dan.gui.DanCheckBox;
import dan.gui.DanLabel;
import dan.gui.DanMultilineTextField;
import dan.gui.DanPanel;
import dan.gui.DanScrollerHandler;
import dan.gui.DanTimeField;
import dan.gui.DanYesNoOptionGroup;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailSaveButtonPanel;
import dan.gui.comboBox.DanComboBox2;
import dan.project.ambulant.DanAmbulant;
import dan.project.behindertenhilfe.DanBehindertenhilfe;
import dan.rreport.DanRReportTable;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.BetreuerVertreterBeziehung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Kirchengemeinde;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.SonstigeAdressenBeziehung;
import dan.stammdaten.shared.HaeufigkeitComboBoxModel;
import dan.stammdaten.shared.KirchengemeindenComboBoxModel;
import dan.stammdaten.shared.WochentageComboBoxModel;
import dan.util.HelpIdRetrieval;
import dan.util.Personentyp;
import dan.util.Wochentag;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * Acts as its own ActionListener for every field it creates, so any user change ends up in
 * actionPerformed.
 */
public class BewohnerSonstigeAdressenPanel
    extends BasicPanel
    implements ColumnNames, ActionListener, HelpIdRetrieval {

  //------------------------------------------------------------
  // Variablen
  //------------------------------------------------------------
  private DanDetailSaveButtonPanel buttonPanel = null;
  /**
   * Holds the resident's address relations; its selected object drives the detail area, the delete
   * and print buttons, and getSaveDetailData.
   */
  private SonstigeAdressenNavigationTablePanel sonstigeAdressenNavigationpanel = null;

  private DanPanel detailPanel = null;
  private DanBorderTiteledPanel sonstigeAdressePanel = null;
  /**
   * Edits the person data of the selected relation; updatePanel enables it only while a new
   * relation is being entered.
   */
  private SonstigeAdressenAdressdatenPanel panelAllgemeineDaten;

  private DanLabel labelGemeinde;
  private DanComboBox2 comboboxGemeinde = null;

  private DanLabel labelGeistlichenInformieren;
  /**
   * Replaced in jbInit; this initial instance only exists until construction finishes.
   */
  private DanYesNoOptionGroup optionGroupGeistlichenInformieren = new DanYesNoOptionGroup();

  /**
   * Replaced in jbInit; the Wochentag, Haeufigkeit and Uhrzeit widgets form the visiting-service
   * group that shares row 2 with the Gemeinde group.
   */
  private DanLabel labelTagHaeufigkeitUhrzeit = new DanLabel();
  private DanComboBox2 comboboxWochentag = null;
  private DanComboBox2 comboboxHaeufigkeit = null;
  /**
   * Replaced in jbInit by the factory-built time field, which reports changes to this panel.
   */
  private DanTimeField timefieldUhrzeit = new DanTimeField();

  private DanLabel labelBemerkungen;
  private DanMultilineTextField multilineTextfieldBemerkungen;

  private DanBorderTiteledPanel informationenZuBewohnerPanel = null;
  /**
   * Resident-level field, saved through getBewohner rather than with the address relation.
   */
  private DanMultilineTextField multilineTextfieldInformationenZuBewohner;


  // Tulipan
  private DanPanel tulipanPanel = null;

  private DanBorderTiteledPanel bemerkungSelbstzahlerPanel = null;
  /**
   * Resident-level field that sits in the Tulipan panel, which jbInit adds only when the
   * controller allows Tulipan fields.
   */
  private DanMultilineTextField multilineTextfieldBemerkungSelbstzahler;

  private DanLabel labelPersonenbezogeneListenErlaubt;
  /**
   * Replaced in jbInit only when ambulant mode is not started; otherwise this initial instance is
   * never placed, but setBusinessObject and getBewohner still write and read it.
   */
  private DanYesNoOptionGroup optionGroupPersonenbezogeneListenErlaubt = new DanYesNoOptionGroup();

  /**
   * Id of the person in the relation shown in the detail area, or null when nothing is shown; only
   * setSonstigeAdressenBeziehung sets it.
   */
  protected Long actualSonstigeAdresseId = null;
  /**
   * Database tag of that person's Personentyp, set and cleared together with
   * actualSonstigeAdresseId.
   */
  protected Long actualSonstigeAdressePerstypId = null;
  /**
   * True from newDetailData until the next setSonstigeAdressenBeziehung; while true the person
   * fields are editable and printing is off.
   */
  private boolean isNewData = false;
  private DanCheckBox iCheckboxAufPflegeUEberleitung;
  /**
   * Placeholder that fills row 2 when neither the Pfarrer group nor the Besuchsdienst group is
   * shown; it stays null unless jbInit's program check passes, so every use checks for null.
   */
  private JComponent iUeberleitungDummy;

  public BewohnerSonstigeAdressenPanel(BasicController pController, ResourceBundle pResources) {
    super(pController, pResources);
    this.setRegisterNr(16);
    // When the mouse leaves the person-data panel, its selection is rechecked, and the save button
    // is switched off if the controller has no current business object.
    MouseListener lMouse = new MouseListener() {
      public void mouseClicked(final MouseEvent e) {}
      public void mousePressed(final MouseEvent e) {}
      public void mouseReleased(final MouseEvent e) {}
      public void mouseEntered(final MouseEvent e) {}
      public void mouseExited(final MouseEvent e) {
        panelAllgemeineDaten.checkSelected();
        if (controller.getModel().getCurrentBusinessObject() == null) {
          controller.setSaveButtonStatus(false);
        }
      }
    };

    // While these flags are set, actionPerformed returns at once, so building and wiring the
    // fields cannot mark data as changed.
    this.controller.setIgnoreSaveEvents(true);
    this.controller.setIgnoreSaveDetailDataEvents(true);

    this.buttonPanel = new DanDetailSaveButtonPanel(controller);
    sonstigeAdressenNavigationpanel =
      new SonstigeAdressenNavigationTablePanel(this, controller, resources);
    panelAllgemeineDaten = new SonstigeAdressenAdressdatenPanel(this, controller);
    panelAllgemeineDaten.addActionListener(this);
    panelAllgemeineDaten.addMouseListener(lMouse);

    // A failure in jbInit is shown to the user and not rethrown, so the panel can be left partly
    // built; the ignore flags below are reset in either case.
    try {
      this.jbInit();
    }
    catch (Exception e) {
      controller.findAndShowErrorMessage(e);
    }
    this.controller.setIgnoreSaveEvents(false);
    this.controller.setIgnoreSaveDetailDataEvents(false);
  }

  //------------------------------------------------------------
  // Initialisierung
  //------------------------------------------------------------
  private void jbInit() throws Exception {

    this.setFocusCycleRoot(true);

    //------------------------
    // Detail-Panel
    //------------------------
    detailPanel = GUIFactory.getPanel();

    final DanScrollerHandler lScroll = new DanScrollerHandler(detailPanel);
    // One font-scaled width is shared by the button bar, the navigation table, the labels and the
    // combo boxes, so the left column lines up.
    final int lWidth = this.getProgramFontHandler().getWidthMask(165);

    this.buttonPanel.setDeleteButtonToolTipText(
        resources.getString("button.sonstigeAdresse.buttonpanel.delete.tooltipText"));
    this.buttonPanel.setDeleteButtonIcon(GUIFactory.getIcon("delrec.png"));
    this.buttonPanel.setDanDetailListener(new SonstigeAdressenListener(this));
    this.buttonPanel.setMaximumSize(new Dimension(lWidth, GUIFactory.BUTTON_SIZE_Y));
    this.buttonPanel.setMinimumSize(new Dimension(lWidth, GUIFactory.BUTTON_SIZE_Y));
    this.buttonPanel.setPreferredSize(new Dimension(lWidth, GUIFactory.BUTTON_SIZE_Y));

    // The navigation table gets a fixed height of 400 by setting minimum, preferred and maximum to
    // the same size.
    sonstigeAdressenNavigationpanel.setMaximumSize(new Dimension(lWidth, 400));
    sonstigeAdressenNavigationpanel.setMinimumSize(new Dimension(lWidth, 400));
    sonstigeAdressenNavigationpanel.setPreferredSize(new Dimension(lWidth, 400));

    this.labelGemeinde =
        GUIFactory.getLabel(
            lWidth,
            resources.getString("label.sonstigeadressen.pfarrer.gemeinde"));
    // The combo model takes the permission flag from the controller, which must be a
    // BewohnerController here or the cast throws ClassCastException.
    this.comboboxGemeinde =
        GUIFactory.getFieldComboBox2(
            new KirchengemeindenComboBoxModel(
                this.controller,
                ((BewohnerController) controller).isSonstigeAdressenManipulierenErlaubt(),
                true),
            lWidth,
            (ActionListener) this);
    comboboxGemeinde.setName("Gemeinde");

    this.labelGeistlichenInformieren =
        GUIFactory.getLabel(
            210,
            "      " + resources.getString("label.sonstigeadressen.pfarrer.benachrichtigung"));
    this.optionGroupGeistlichenInformieren = GUIFactory.getFieldYesNoOptionGroup(30, this);
    optionGroupGeistlichenInformieren.setName("Geistl_Inform");

    this.labelTagHaeufigkeitUhrzeit =
        GUIFactory.getLabel(
            lWidth,
            resources.getString("label.sonstigeadressen.besuchsdienst.tagHaeufigkeitUhrzeit"));
          comboboxWochentag = GUIFactory.getFieldComboBox2(new WochentageComboBoxModel(this.controller, true),
        lWidth,
        (ActionListener) this);
    comboboxWochentag.setName("Wochentag");
    comboboxHaeufigkeit = GUIFactory.getFieldComboBox2(new HaeufigkeitComboBoxModel(this.controller, true),
        lWidth,
        (ActionListener) this);
    comboboxHaeufigkeit.setName("Haeufigkeit");
    timefieldUhrzeit = GUIFactory.getFieldTime(100, this);
    timefieldUhrzeit.setName("Uhrzeit");

    iCheckboxAufPflegeUEberleitung = GUIFactory.getFieldCheckBox(false, this);
    // The label text comes from the display text of column CLBT_PFLEGEUEB_KZ of
    // BetreuerVertreterBeziehung, while the checkbox value is stored under CLSA_PFLEGEUEB_KZ of
    // the relation.
    final DanLabel lLabelAufPflegeUEberleitung = GUIFactory.getLabel(BusinessObjectUtil.getDisplayText(BetreuerVertreterBeziehung.class, "CLBT_PFLEGEUEB_KZ"));
    iCheckboxAufPflegeUEberleitung.connectLabel(lLabelAufPflegeUEberleitung);

    this.labelBemerkungen = GUIFactory.getLabel(lWidth, resources.getString("label.sonstigeadressen.bemerkungen"));
    this.multilineTextfieldBemerkungen = GUIFactory.getFieldMultilineText(140, this, this.isForPrint());
    multilineTextfieldBemerkungen.setName("Bemerkungen");

    this.multilineTextfieldInformationenZuBewohner = GUIFactory.getFieldMultilineText(140, this, this.isForPrint());
    multilineTextfieldInformationenZuBewohner.setName("Sonstige_Infos");

    this.multilineTextfieldBemerkungSelbstzahler = GUIFactory.getFieldMultilineText(140, this, this.isForPrint());
    multilineTextfieldBemerkungSelbstzahler.setName("Selbstzahler_Bem");

    // This label and option group are created only outside ambulant mode; in ambulant mode the
    // label stays null and is never added below.
    if (!controller.isAmbulantGestartet()) {
      this.labelPersonenbezogeneListenErlaubt =
          GUIFactory.getLabel(
              190,
              "      " + resources.getString("label.sonstiges.personenbez.daten.drucken"));
      this.optionGroupPersonenbezogeneListenErlaubt = GUIFactory.getFieldYesNoOptionGroup(100, this);
    }

    //-----------------------------------------------------
    // Das Panel "SonstigeAdresse"
    //-----------------------------------------------------
    this.sonstigeAdressePanel =
      GUIFactory.getPanelBorderTiteled(resources.getString("frame.sonstiges.sonstigeAdresse"));

    // Person data spans five grid columns of row 0; every type-specific widget lives in row 2
    // below it.
    sonstigeAdressePanel.addToPanel(panelAllgemeineDaten, 0, 0, 5, 1, HORIZONTAL);


    // The placeholder (columns 0 to 3) and the Pflegeüberleitung sub-panel (column 4) exist only
    // under one of these three program conditions.
    if (DanProgram.TouchBasis.isActive()
        || DanBehindertenhilfe.isProgramActive()
        || DanAmbulant.isLicenceAmbulantPflegeValid()) {
      iUeberleitungDummy = GUIFactory.getDummy();
      sonstigeAdressePanel.addToPanel(
          iUeberleitungDummy,
          0,
          2,
          4,
          1,
          HORIZONTAL);

      final DanPanel lPanelPflegeueberleitung = GUIFactory.getPanelSub();
      lPanelPflegeueberleitung.addToPanel(lLabelAufPflegeUEberleitung, 1, 0, 1, NONE);
      lPanelPflegeueberleitung.addToPanel(iCheckboxAufPflegeUEberleitung, 2, 0, 1, NONE);

      sonstigeAdressePanel.addToPanel(
          lPanelPflegeueberleitung,
          4,
          2,
          1,
          1,
          NONE);
    }

    // The Gemeinde widgets, the notification widgets and the visiting-service widgets below all
    // use cells of row 2; setSonstigeAdressenBeziehung keeps at most one group visible so they do
    // not overlap.
    sonstigeAdressePanel.addToPanel(labelGemeinde, 0, 2, 1, 1, NONE);
    sonstigeAdressePanel.addToPanel(comboboxGemeinde, 1, 2, 1, 1, HORIZONTAL);

    if (!controller.isAmbulantGestartet()) {
      sonstigeAdressePanel.addToPanel(labelGeistlichenInformieren, 2, 2, 1, 1, NONE);
      sonstigeAdressePanel.addToPanel(optionGroupGeistlichenInformieren, 3, 2, 1, 1, NONE);
    }

    // This uses exactly the cells of the Gemeinde label and combo box; only visibility decides
    // which group the user sees.
    sonstigeAdressePanel.addToPanel(labelTagHaeufigkeitUhrzeit, 0, 2, 1, 1, NONE);
    sonstigeAdressePanel.addToPanel(comboboxWochentag, 1, 2, 1, 1, HORIZONTAL);
    sonstigeAdressePanel.addToPanel(comboboxHaeufigkeit, 2, 2, 1, 1, HORIZONTAL);
    sonstigeAdressePanel.addToPanel(timefieldUhrzeit, 3, 2, 1, 1, HORIZONTAL);
    sonstigeAdressePanel.addToPanel(labelBemerkungen, 0, 4, 1, 1, NONE);

    // With extra scrolling the text area gets a fixed 100 by 150 size and fills only horizontally,
    // leaving scrolling to the wrapper; otherwise it fills BOTH and grows with the window.
    if (lScroll.isExtraScrolling()) {
      GUIFactory.setComponentSize((JComponent) multilineTextfieldBemerkungen, 100, 150);
      sonstigeAdressePanel.addToPanel(
          (JComponent) multilineTextfieldBemerkungen,
          0,
          5,
          5,
          1,
          HORIZONTAL);

      detailPanel.addToPanel(sonstigeAdressePanel, 0, 0, 1, HORIZONTAL);
    }
    else {
      sonstigeAdressePanel.addToPanel((JComponent) multilineTextfieldBemerkungen, 0, 5, 5, 1, BOTH);

      detailPanel.addToPanel(sonstigeAdressePanel, 0, 0, 1, BOTH);
    }

    //-----------------------------------------------------
    // Das Panel "Informationen zu Bewohner"
    //-----------------------------------------------------
    this.informationenZuBewohnerPanel =
      GUIFactory.getPanelBorderTiteled(resources.getString("frame.sonstiges.informationenZuBewohner"));
    // Same sizing rule as the remarks area: fixed size under extra scrolling, free growth in both
    // directions otherwise.
    if (lScroll.isExtraScrolling()) {
      GUIFactory.setComponentSize((JComponent) multilineTextfieldInformationenZuBewohner, 100, 150);
      informationenZuBewohnerPanel.addToPanel(
          (JComponent) multilineTextfieldInformationenZuBewohner,
          0,
          0,
          1,
          HORIZONTAL);

      detailPanel.addToPanel(informationenZuBewohnerPanel, 0, 1, 1, HORIZONTAL);
    }
    else {
      informationenZuBewohnerPanel.addToPanel(
          (JComponent) multilineTextfieldInformationenZuBewohner,
          0,
          0,
          1,
          BOTH);

      detailPanel.addToPanel(informationenZuBewohnerPanel, 0, 1, 1, BOTH);
    }

    //-----------------------------------------------------
    // Das Panel "Bemerkung Selbstzahler, Tulipan"
    //-----------------------------------------------------
    tulipanPanel = GUIFactory.getPanel();
    this.bemerkungSelbstzahlerPanel =
      GUIFactory.getPanelBorderTiteled(resources.getString("frame.sonstiges.bemerkungSelbstzahler"));

    // Same sizing rule for the self-payer remark inside the Tulipan panel.
    if (lScroll.isExtraScrolling()) {
      GUIFactory.setComponentSize(
          (JComponent) multilineTextfieldBemerkungSelbstzahler,
          100,
          150);
      bemerkungSelbstzahlerPanel.addToPanel(
        (JComponent) multilineTextfieldBemerkungSelbstzahler,
        0,
        0,
        1,
        HORIZONTAL);

      tulipanPanel.addToPanel(bemerkungSelbstzahlerPanel, 0, 0, 1, HORIZONTAL);
    }
    else {
      bemerkungSelbstzahlerPanel.addToPanel(
        (JComponent) multilineTextfieldBemerkungSelbstzahler,
        0,
        0,
        1,
        BOTH);

      tulipanPanel.addToPanel(bemerkungSelbstzahlerPanel, 0, 0, 1, BOTH);
    }

    // The list-permission widgets go into the Tulipan panel only outside ambulant mode, matching
    // where jbInit created the label.
    if (!controller.isAmbulantGestartet()) {
      tulipanPanel.addToPanel(labelPersonenbezogeneListenErlaubt, 1, 0, 1, NONE);
      tulipanPanel.addToPanel(optionGroupPersonenbezogeneListenErlaubt, 2, 0, 1, NONE);
    }

    // Without Tulipan permission the whole panel, including the self-payer remark and the list
    // option, is never added to the detail area.
    if (controller.isTulipanFieldsDisplayAllowed()) {
      if (lScroll.isExtraScrolling()) {
        detailPanel.addToPanel(tulipanPanel, 0, 2, 1, HORIZONTAL);
      }
      else {
        detailPanel.addToPanel(tulipanPanel, 0, 2, 1, BOTH);
      }
    }

    //--------------------------------------------
    // Gesamtlayout
    //--------------------------------------------
    final JComponent lWrappedComp = lScroll.buildWrapper();

    // The button bar and navigation table stack in column 0; the wrapped detail area takes column
    // 1 across both rows and fills BOTH.
    this.setLayout(new GridBagLayout());
    this.addToPanel(buttonPanel, 0, 0, 1, 1, NONE);
    this.addToPanel(sonstigeAdressenNavigationpanel, 0, 1, 1, 1, VERTICAL);
    this.addToPanel(lWrappedComp, 1, 0, 1, 2, BOTH);

  }

  //------------------------------------------------------------
  // Funktionen
  //------------------------------------------------------------
  /**
   * setBusinessObject : Zeigt die Daten des übergebenen Bewohners in der Maske an.
   */
  @Override
  public void setBusinessObject(BusinessObject pBusinessObject) {
    // The caller must pass a Bewohner, or the cast throws ClassCastException.
    Bewohner bewohner = (Bewohner) pBusinessObject;

    // The save flag is reset before the fields are filled, so the new resident starts with no
    // changes.
    controller.setSaveButtonStatus(false);

    //----------------------------------------
    // Navigationspanel und -model aktualisieren
    //----------------------------------------
    sonstigeAdressenNavigationpanel.updateNavigationModel();

    //----------------------------------------
    // Informationen zum Bewohner
    //----------------------------------------
    multilineTextfieldInformationenZuBewohner.setText(bewohner.getBemerkung());

    //----------------------------------------
    // Nur Tulipan-Felder - Start
    //----------------------------------------
    multilineTextfieldBemerkungSelbstzahler.setText(bewohner.getBemerkungSelbstzahlerrechnung());
    // Written even in ambulant mode, where the option group is the unplaced initial instance.
    optionGroupPersonenbezogeneListenErlaubt.setValue(bewohner.getPersonenbezogeneListenErlaubt());
    //----------------------------------------
    // Nur Tulipan-Felder - Stop
    //----------------------------------------

    //--------------------------------------------------
    // Das Panel (Detail) mit der ausgewählten Sonstigen Adresse initialisieren
    //--------------------------------------------------
    if (   bewohner.getSonstigeAdressenBeziehungen() != null
        && bewohner.getSonstigeAdressenBeziehungen().size() > 0) {
      // The navigation model was refreshed just above, so its current selection already belongs to
      // this resident; if the resident has no relations, the detail area is cleared instead.
      this.setSonstigeAdressenBeziehung((SonstigeAdressenBeziehung) sonstigeAdressenNavigationpanel.getSelectedObject());
    }
    else {
      this.setSonstigeAdressenBeziehung(null);
    }
  }

  /**
   * Setzt die Daten der SonstigeAdressenBeziehung im Detailbereich
   * @param pSonstigeAdressenBeziehung
   */
  protected void setSonstigeAdressenBeziehung(SonstigeAdressenBeziehung pSonstigeAdressenBeziehung) {
    // Any relation shown here, including null, ends new-entry mode.
    isNewData = false;
    // Null clears the ids and every detail field but leaves the resident-level fields alone.
    if (pSonstigeAdressenBeziehung == null) {
      this.actualSonstigeAdresseId = null;
      actualSonstigeAdressePerstypId = null;
      this.clearAllFields();
      return;
    }

    Person lSonstigeAdresse = pSonstigeAdressenBeziehung.getSonstigeAdresse();
    this.actualSonstigeAdresseId = lSonstigeAdresse.getId();
    // The id and type tag are read from the person before its null check below, so a relation
    // without a person throws NullPointerException here.
    actualSonstigeAdressePerstypId = lSonstigeAdresse.getPersonentyp().getDatabaseTag();
    if (lSonstigeAdresse != null) {
      panelAllgemeineDaten.setAdressdata(lSonstigeAdresse);
    }
    else {
      panelAllgemeineDaten.clearAll();
    }
    // The checkbox is filled for every person type, not only inside the type branches below.
    iCheckboxAufPflegeUEberleitung.setPreferredValue(pSonstigeAdressenBeziehung.getValue("CLSA_PFLEGEUEB_KZ"));

    // All row-2 widgets start hidden and the placeholder visible; a matching type branch then
    // swaps in its group, and any other type leaves only the placeholder and the Pflegeüberleitung
    // sub-panel.
    if (iUeberleitungDummy != null) {
      iUeberleitungDummy.setVisible(true);
    }

    labelGemeinde.setVisible(false);
    comboboxGemeinde.setVisible(false);

    labelGeistlichenInformieren.setVisible(false);
    optionGroupGeistlichenInformieren.setVisible(false);

    labelTagHaeufigkeitUhrzeit.setVisible(false);
    comboboxWochentag.setVisible(false);
    comboboxHaeufigkeit.setVisible(false);
    timefieldUhrzeit.setVisible(false);

    if (lSonstigeAdresse.getPersonentyp().equals(Personentyp.PFARRER)) {
      if (iUeberleitungDummy != null) {
        iUeberleitungDummy.setVisible(false);
      }

      labelGemeinde.setVisible(true);
      comboboxGemeinde.setVisible(true);
      comboboxGemeinde.setSelectedItem(pSonstigeAdressenBeziehung.getKirchengemeinde());

      labelGeistlichenInformieren.setVisible(true);
      optionGroupGeistlichenInformieren.setVisible(true);
      // A null notification flag leaves the option group as it already was; it is not cleared
      // here.
      if (pSonstigeAdressenBeziehung.getPfarrerBenachrichtigen() != null) {
        optionGroupGeistlichenInformieren.setValue(pSonstigeAdressenBeziehung.getPfarrerBenachrichtigen().booleanValue());
      }

    }
    else if (lSonstigeAdresse.getPersonentyp().equals(Personentyp.BESUCHSDIENST)){
      if (iUeberleitungDummy != null) {
        iUeberleitungDummy.setVisible(false);
      }

      labelTagHaeufigkeitUhrzeit.setVisible(true);
      comboboxWochentag.setVisible(true);
      comboboxWochentag.setSelectedItem(pSonstigeAdressenBeziehung.getBesuchsdienstTag());
      comboboxHaeufigkeit.setVisible(true);
      // The frequency combo selects the value's getXlich(); a missing frequency clears the combo
      // so it does not keep the value from the previously shown relation.
      if (pSonstigeAdressenBeziehung.getBesuchsdienstHaeufigkeit() != null) {
        comboboxHaeufigkeit.setSelectedItem(pSonstigeAdressenBeziehung.getBesuchsdienstHaeufigkeit().getXlich());
      }
      else {
        comboboxHaeufigkeit.clearValue();
      }


      timefieldUhrzeit.setVisible(true);
      timefieldUhrzeit.setTime(pSonstigeAdressenBeziehung.getBesuchsdienstUhrzeit());
    }

    //----------------------------------------
    // Bemerkungen
    //----------------------------------------
    multilineTextfieldBemerkungen.setText(pSonstigeAdressenBeziehung.getBemerkung());
  }

  /**
   * Holt die Daten aus der Maske
   */
  public Bewohner getBewohner(Bewohner bewohner) {

    //----------------------------------------
    // Informationen zum Bewohner
    //----------------------------------------
    bewohner.setBemerkung(multilineTextfieldInformationenZuBewohner.getText());

    //----------------------------------------
    // Nur Tulipan-Felder - Start
    //----------------------------------------
    bewohner.setBemerkungSelbstzahlerrechnung(multilineTextfieldBemerkungSelbstzahler.getText());

    // Anything other than an explicit yes, including no selection at all, is saved as FALSE.
    if (optionGroupPersonenbezogeneListenErlaubt.isYesSelected()) {
      bewohner.setPersonenbezogeneListenErlaubt(Boolean.TRUE);
    }
    else {
      bewohner.setPersonenbezogeneListenErlaubt(Boolean.FALSE);
    }
    //----------------------------------------
    // Nur Tulipan-Felder - Stop
    //----------------------------------------

    return bewohner;
  }

  /**
   * Holt die Daten aus der Maske
   */
  @Override
  public BusinessObject getSaveDetailData() throws DanException {

    // Without a selected relation, as in new-entry mode, the data starts from an empty relation;
    // otherwise from a clone, so the table's object is not changed before the save succeeds.
    SonstigeAdressenBeziehung lSonstigeAdressenBeziehung = new SonstigeAdressenBeziehung();
    if (  sonstigeAdressenNavigationpanel.getSelectedObject() instanceof SonstigeAdressenBeziehung ) {
      lSonstigeAdressenBeziehung =
        (SonstigeAdressenBeziehung)((SonstigeAdressenBeziehung) sonstigeAdressenNavigationpanel.getSelectedObject()).clone();
    }

    // The controller must be a BewohnerController with a BewohnerModel, or these casts fail.
    lSonstigeAdressenBeziehung.setBewohner(((BewohnerModel) ((BewohnerController) controller).getModel()).getCurrentBewohner());
    lSonstigeAdressenBeziehung.setSonstigeAdresse(panelAllgemeineDaten.getAdressdata());
    lSonstigeAdressenBeziehung.setBemerkung(multilineTextfieldBemerkungen.getText());
    lSonstigeAdressenBeziehung.setValue("CLSA_PFLEGEUEB_KZ", iCheckboxAufPflegeUEberleitung.getPreferredValue());

    // The Pfarrer and Besuchsdienst values are written whatever the person type, so hidden widgets
    // contribute whatever value they currently hold.
    lSonstigeAdressenBeziehung.setKirchengemeinde(
        (Kirchengemeinde) comboboxGemeinde.getSelectedItemFullFiltered());

    // As with the resident flag, only an explicit yes gives TRUE; no selection gives FALSE.
    if (optionGroupGeistlichenInformieren.isYesSelected()) {
      lSonstigeAdressenBeziehung.setPfarrerBenachrichtigen(Boolean.TRUE);
    }
    else {
      lSonstigeAdressenBeziehung.setPfarrerBenachrichtigen(Boolean.FALSE);
    }

    lSonstigeAdressenBeziehung.setBesuchsdienstTag((Wochentag) comboboxWochentag.getSelectedItemFullFiltered());
    // The frequency is taken from the model's getSelectedEinheit, not from the combo's selected
    // item that setSonstigeAdressenBeziehung sets.
    final HaeufigkeitComboBoxModel lModel = (HaeufigkeitComboBoxModel)comboboxHaeufigkeit.getDanModel();
    lSonstigeAdressenBeziehung.setBesuchsdienstHaeufigkeit(lModel.getSelectedEinheit());
    lSonstigeAdressenBeziehung.setBesuchsdienstUhrzeit(timefieldUhrzeit.getTime());

    return lSonstigeAdressenBeziehung;
  }


  /**
   * Neues Detail-Daten-Objekt (derzeit nur für SonstigeAdressenBeziehung)
   */
  @Override
  public void newDetailData() {
    // Index -1 removes the table selection, so getSaveDetailData starts from a new relation.
    sonstigeAdressenNavigationpanel.setSelectedObject(-1);
    // Marks new-entry mode, which updatePanel uses to enable the person fields and block printing
    // and resident editing.
    isNewData = true;
    controller.setSaveDetailDataButtonStatus(true);
    this.clearAllFields();
    // updateMask runs last, so updatePanel already sees the new flag and the cleared fields.
    this.controller.updateMask();
  }


  /**
   * Maskenfelder löschen
   */
  @Override
  public void clearAll() {
    // Unlike clearAllFields, this also empties the navigation model and the three resident-level
    // fields.
    sonstigeAdressenNavigationpanel.clearModel();
    clearAllFields();
    multilineTextfieldInformationenZuBewohner.clearValue();
    multilineTextfieldBemerkungSelbstzahler.clearValue();
    optionGroupPersonenbezogeneListenErlaubt.clearValue();
  }

  /**
   * Clears only the detail fields of the relation, inside the ignore flag, so clearing is not
   * taken as a user edit in actionPerformed.
   */
  private void clearAllFields() {
    controller.setIgnoreSaveEvents(true);
    panelAllgemeineDaten.clearAll();
    comboboxGemeinde.clearValue();
    optionGroupGeistlichenInformieren.clearValue();
    comboboxWochentag.clearValue();
    comboboxHaeufigkeit.clearValue();
    timefieldUhrzeit.clearValue();
    multilineTextfieldBemerkungen.clearValue();
    iCheckboxAufPflegeUEberleitung.clearValue();
    controller.setIgnoreSaveEvents(false);
  }

  /**
   * @see dan.controlling.basic.BasicPanel#updatePanel(boolean)
   */
  @Override
  public void updatePanel(boolean pModify) {
    // Editing is allowed only when the caller asks for it and the controller has a current
    // business object; without one, every field below is disabled.
    boolean lModify = pModify && this.controller.getCurrentBusinessObject() != null;
    final boolean lHasAdresse = sonstigeAdressenNavigationpanel.getSelectedObject() != null;

    super.updatePanel(lModify);
    this.updateButtonBarEditInMask(
        buttonPanel,
        lModify,
        sonstigeAdressenNavigationpanel.getSelectedObject() != null);

    // Person data of an existing relation is never edited here; it opens only in new-entry mode.
    panelAllgemeineDaten.setEnabled(lModify && isNewData);
    buttonPanel.setDeleteButtonEnabled(lHasAdresse && lModify);

    final boolean lAllowPrint;
    final boolean lAdresseSave;
    final boolean lBewohnerSave;
    // With no resident change pending: printing needs a saved selected relation; address fields
    // open when a relation is selected or being created; resident fields open unless a new
    // relation is being entered.
    if (!controller.getSaveButtonStatus()) {   // Nichts hat sich geändert
      lAllowPrint = lHasAdresse && !isNewData;
      lAdresseSave = (lHasAdresse || isNewData) && lModify;
      lBewohnerSave = !isNewData && lModify;

    }
    else {
      // With a change pending, printing stops and the two sides exclude each other: if the detail
      // flag is set, address fields open and resident fields lock; if not, resident fields open.
      // For example, main flag true and detail flag false gives address fields off and resident
      // fields on.
      lAllowPrint = false;
      lAdresseSave = controller.getSaveDetailDataButtonStatus() && lModify;
      lBewohnerSave = !lAdresseSave && controller.getSaveButtonStatus() && lModify;
    }
    buttonPanel.setPrintButtonEnabled(lAllowPrint);
    iCheckboxAufPflegeUEberleitung.setEnabled(lAdresseSave);
    comboboxGemeinde.setEnabled(lAdresseSave);
    optionGroupGeistlichenInformieren.setEnabled(lAdresseSave);

    comboboxWochentag.setEnabled(lAdresseSave);
    comboboxHaeufigkeit.setEnabled(lAdresseSave);
    timefieldUhrzeit.setEnabled(lAdresseSave);

    this.multilineTextfieldBemerkungen.setEnabled(lAdresseSave);

    // Felder, die zum Bewohner gehören
    this.multilineTextfieldBemerkungSelbstzahler.setEnabled(lBewohnerSave);
    this.multilineTextfieldInformationenZuBewohner.setEnabled(lBewohnerSave);
    this.optionGroupPersonenbezogeneListenErlaubt.setEnabled(lBewohnerSave);

    // The border title is the resource text plus a space plus the current business object's string
    // form, or just the text and a trailing space when there is none.
    informationenZuBewohnerPanel.setBorder(
        resources.getString("frame.sonstiges.informationenZuBewohner") + " "
          + (controller.getModel().getCurrentBusinessObject() == null
              ? ""
              : controller.getModel().getCurrentBusinessObject()));
  }


  @Override
  public BusinessObject getCurrentDetailData() {
    // Returns the table selection as is; in new-entry mode that is whatever the table gives after
    // index -1 was selected.
    return (BusinessObject) sonstigeAdressenNavigationpanel.getSelectedObject();
  }

  @Override
  public String requestFieldFocus(DanFieldValidationException ex) {
    // Maps a failed column to a field to focus and returns a display name for the error; any other
    // column is returned unchanged and nothing is focused.
    String columnName = ex.getColumnName();
    if (columnName.equals("CLSA_SONSTIGE_ID")) {
      return panelAllgemeineDaten.requestNameFocus();
    }
    else if (columnName.equals("CLSA_BEMERKUNG")) {
      multilineTextfieldBemerkungen.requestFocus();
      String helper;
      helper = labelBemerkungen.getText();
      // Drops the last character of the label text, so a 12-character label yields its first 11
      // characters; an empty label text would throw StringIndexOutOfBoundsException.
      return helper.substring(0, helper.length() - 1);
    }
    else {
      return columnName;
    }
  }

  /**
   * @see dan.controlling.basic.BasicPanel#actionPerformed(ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // Programmatic changes made while the flag is set never reach the dirty flags below.
    if (controller.ignoreSaveEvents()) {
      return;
    }
    super.actionPerformed(e);
    final Object lSource = e.getSource();

    // The three resident-level fields set the main save flag; every other source, including the
    // person-data panel, sets the detail flag.
    if (   lSource == multilineTextfieldBemerkungSelbstzahler
        || lSource == multilineTextfieldInformationenZuBewohner
        || lSource == optionGroupPersonenbezogeneListenErlaubt) {
      controller.setSaveButtonStatus(true);
    }
    else {
      controller.setSaveDetailDataButtonStatus(true);
    }

    // Der Bearbeiten-Knöpfchen-Status
    controller.setIgnoreSaveEvents(true);
    // The flag stays set while the button bar switches to edit state, so events that switch causes
    // are not counted as edits; finally restores it even if setEdit throws.
    try {
      this.buttonPanel.setEdit();
    }
    finally {
      controller.setIgnoreSaveEvents(false);
    }
    // updateMask lets updatePanel recompute field enablement from the flags just set.
    controller.updateMask();
  }

  /**
   * @see dan.controlling.basic.BasicPanel#printDetailData()
   */
  @Override
  public void printDetailData() {
    // Any failure while building or printing the report is shown to the user instead of being
    // thrown.
    try {
      DanRReportTable lReport =
        new DanRReportTable(controller.getBasicWindow(),
                            getSonstigeAdressenFlexibleModel(),
                            null,
                            "BEWOHNER_SONSTIGE_ADRESSEN");
      lReport.addHeaderObject(controller.getCurrentBusinessObject());
      lReport.setBewohner((BusinessObject)controller.getCurrentBusinessObject());
      lReport.setBezeichnung(resources.getString("tableheader.sonstigeadressen.titel"));
      lReport.print(null, true, null, false, null, false, false, null);
    }
    catch (Exception e) {
      controller.findAndShowErrorMessage(e);
    }
  }

  /**
   * Builds a report model with one row per relation in the navigation table; each row has six
   * address columns and, in column 6, a nested two-row contact model.
   */
  public DanRFlexibleModel getSonstigeAdressenFlexibleModel() throws Exception {

    DanRFlexibleModel lMainModel = new DanRFlexibleModel();
    DanRFlexibleModelDef lMainModelDef =
      new DanRFlexibleModelDef("Main Report", "Main Report", true, 10, null, "Main Report", false);
    lMainModel.setModelDef(lMainModelDef);
    DanRFlexibleColumnDef lColumn = null;

    //------------------------------------------------------------------
    // Hauptbereich
    //------------------------------------------------------------------
    lColumn = new DanRFlexibleColumnDef("Name", String.class, true, 25, null, "Name");
    lMainModelDef.addColumnDef(lColumn);

    lColumn = new DanRFlexibleColumnDef("Straße", String.class, true, 25, null, "Strasse");
    lMainModelDef.addColumnDef(lColumn);

    lColumn = new DanRFlexibleColumnDef("Art", String.class, true, 25, null, "Art");
    lMainModelDef.addColumnDef(lColumn);

    lColumn = new DanRFlexibleColumnDef("Plz", String.class, true, 25, null, "Postleitzahl");
    lMainModelDef.addColumnDef(lColumn);

    lColumn = new DanRFlexibleColumnDef("Ort", String.class, true, 25, null, "Ort");
    lMainModelDef.addColumnDef(lColumn);

    lColumn = new DanRFlexibleColumnDef("Bemerkung", String.class, true, 25, null, "Bemerkung");
    lMainModelDef.addColumnDef(lColumn);

    //------------------------------------------------------------------
    // Subbereich
    //------------------------------------------------------------------
    DanRFlexibleModelDef lSubComModelDef =
      new DanRFlexibleModelDef("SubCom Report", "SubCom Report", true, 10, null, "SubCom Report", false);
    // The sub-model definition is added as the seventh column of the main definition, which is why
    // each row's sub-model lands at j = 6 after the six values.
    lMainModelDef.addColumnDef(lSubComModelDef);

    // The first sub column has an empty caption; it holds the row headings "dienstlich" and
    // "privat" set below.
    lColumn = new DanRFlexibleColumnDef("", String.class, true, 25, null, "leer");
    lSubComModelDef.addColumnDef(lColumn);

    lColumn = new DanRFlexibleColumnDef("Telefon", String.class, true, 25, null, "Telefon");
    lSubComModelDef.addColumnDef(lColumn);

    lColumn = new DanRFlexibleColumnDef("Mobil", String.class, true, 25, null, "Mobil");
    lSubComModelDef.addColumnDef(lColumn);

    lColumn = new DanRFlexibleColumnDef("Fax", String.class, true, 25, null, "Fax");
    lSubComModelDef.addColumnDef(lColumn);

    //------------------------------------------------------------------
    // Werte
    //------------------------------------------------------------------
    Person lSonstigeAdresse = null;
    SonstigeAdressenBeziehung lSonstigeAdressenBeziehung = null;
    ArrayList lSonstigeAdressenBeziehungen = sonstigeAdressenNavigationpanel.getModelData();

    int i = 0;
    int j = 0;
    int k = 0;
    int l = 0;

    // Each relation must hold a person, or reading its address throws NullPointerException; an
    // empty table gives a model with definitions and no rows. For 3 relations, rows 0 to 2 each
    // get 7 values.
    for (i = 0; i < lSonstigeAdressenBeziehungen.size(); i++) {
      lSonstigeAdressenBeziehung = (SonstigeAdressenBeziehung) lSonstigeAdressenBeziehungen.get(i);
      lSonstigeAdresse = lSonstigeAdressenBeziehung.getSonstigeAdresse();

      // j restarts at 0 for each row; the value order must match the order the column definitions
      // were added in.
      j = 0;
      //Name
      lMainModel.setValueAt(lSonstigeAdresse.getNachnameVorname(), i, j++);
      //Straße
      lMainModel.setValueAt(lSonstigeAdresse.getStrasse(), i, j++);
      //Art
      lMainModel.setValueAt(lSonstigeAdresse.getPersonentyp(), i, j++);
      //Plz
      lMainModel.setValueAt(lSonstigeAdresse.getPostleitzahl(), i, j++);
      //Ort
      lMainModel.setValueAt(lSonstigeAdresse.getOrt(), i, j++);
      //Bemerkung
      lMainModel.setValueAt(lSonstigeAdresse.getBemerkung(), i, j++);

      //Subreport-Model
      DanRFlexibleModel lSubComModel = new DanRFlexibleModel();
      lSubComModel.setModelDef(lSubComModelDef);

      l = 0;
      k = 0;
      //Überschrift
      lSubComModel.setValueAt("dienstlich", l, k++);
      //Telefon dienstlich
      lSubComModel.setValueAt(
          lSonstigeAdresse.getValue("TELEFON_DIENSTLICH"),
          l,
          k++);
      //Handy dienstlich
      lSubComModel.setValueAt(
          lSonstigeAdresse.getValue("HANDY_DIENSTLICH"),
          l,
          k++);
      //Fax dienstlich
      lSubComModel.setValueAt(
          lSonstigeAdresse.getValue("FAX_DIENSTLICH"),
          l,
          k++);

      // Row 1 holds private numbers; phone and fax come from getters, while the mobile is read by
      // column key like the business values.
      l++;
      k = 0;
      //Überschrift
      lSubComModel.setValueAt("privat", l, k++);
      //Telefon privat
      lSubComModel.setValueAt(
          lSonstigeAdresse.getTelefonPrivat(),
          l,
          k++);
      //Handy privat
      lSubComModel.setValueAt(
          lSonstigeAdresse.getValue("HANDY_PRIVAT"),
          l,
          k++);
      //Fax privat
      lSubComModel.setValueAt(
          lSonstigeAdresse.getTelefaxPrivat(),
          l,
          k++);

      // j is 6 here, the column of the sub-model definition added to the main definition.
      lMainModel.setValueAt(lSubComModel, i, j++);
    }

    return lMainModel;
  }

  @Override
  public String getHelpId() {
    // A fixed page name is returned as the help id for this tab.
    return "register_sonstige_adressen.htm";
  }

}
