/*
 * Swing panel for a care measure based on the SIS assessment: a row of six topic-field checkboxes
 * above a scrollable risk matrix, with one column per fixed risk and extra columns for the other
 * risks recorded in the SIS or the measure. Every checkbox is registered in iCheckboxMap under its
 * field type and optional other risk. setMassnahme and newMassnahme load and reset those boxes,
 * fillMassnahme writes them back into a Massnahme, and doAktivateUmsetzungspruefung marks risks
 * that the SIS flags but no other current measure covers. refreshFelder must store the
 * field-visibility bits before updatePanel applies them together with rights, assessment buttons
 * and the computed height of the scroll pane.
 */
package dan.zippzapp.pflegeplanung;

import dan.application.Application;
import dan.gui.DanButton;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.GUIFactory;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Anamnese;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerMangelernaehrungAssessment;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Kontinenz;
import dan.stammdaten.businessObjects.KontrakturAnamnese;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.Massnahme_Feld;
import dan.stammdaten.businessObjects.MundgesundheitAssessment;
import dan.stammdaten.businessObjects.Schmerz;
import dan.stammdaten.businessObjects.Sonstiges_Risiko;
import dan.stammdaten.businessObjects.SturzScreening;
import dan.stammdaten.businessObjects.SturzprotokollRisiko;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.stammdaten.businessObjects.util.MassnahmenplanungBitValue;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.SIS_SonstigesRisikoAssessmentBitValue;
import dan.util.AnamneseTyp;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Uhr;
import dan.zippzapp.anamnese.sis.DanScrollablePanel;
import dan.zippzapp.anamnese.sis.SIS_Konstanten;
import dan.zippzapp.anamnese.sis.logik.SIS;

import de.danprodukte.amboff.sis.SIS_RisikoBitValue;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PflegeplanungSISMatrixPanel extends DanPanel
{
  /**
   * Supplies the current resident, the assessments shown under the risk columns, and the enabled
   * and visible decisions for the assessment buttons.
   */
  private final PflegeplanungController iController;
  private final ResourceBundle          iResources;
  /**
   * Topic-field checkboxes are stored with a null other risk. Entries for other risks are removed
   * and rebuilt by clearSonstigeRisiken and createSonstigeRisiken. setSISUebernahme looks boxes up
   * with a freshly built key, so lookups depend on the key's equality.
   */
  private final HashMap<AnamneseFeldRisikoKey, DanCheckboxUmsetzung> iCheckboxMap = new HashMap<>();
  private DanScrollPane                 iRisikoScrollPane;
  /**
   * Holds one column per other risk. Its contents are removed and rebuilt on every clear and
   * setMassnahme.
   */
  private DanPanel                      iSonstigeRisikenPanel;
  /**
   * Current measure fields per field type, valid only for iLastBewohner. getMassnahmeCache reloads
   * it when the controller's resident changes.
   */
  private HashMap<AnamneseFeldTyp, ArrayList<Massnahme_Feld>> iMassnahmenCache;
  private Bewohner                      iLastBewohner;
  /**
   * Set through refreshFelder. While it is null, both the topic strip and the matrix stay visible
   * but every assessment button and label is hidden.
   */
  private DanBit                        iFelderBit;
  private DanButton                     iKontrakturLokalisation;
  private DanButton                     iUebernahmeMangelernaehrung;
  private DanButton                     iUebernahmeKontinenz;
  private DanButton                     iDekubitusRisikoButton;
  private DanButton                     iUebernahmeSturzrisiko;
  private DanButton                     iSchmerzButton;
  private DanButton                     iUebernahmeMundgesundheit;
  private DanLabel                      iKontrakturLabel;
  private DanLabel                      iMangelernaehrungLabel;
  private DanLabel                      iKontinenzLabel;
  private DanLabel                      iDekubitusLabel;
  private DanLabel                      iSturzrisikoLabel;
  private DanLabel                      iSchmerzLabel;
  private DanLabel                      iMundgesundheitLabel;
  private ChangeListener                iChangeListener;
  private DanPanel                      iPanelThemenfeld;
  /**
   * Index 0 is the topic label column that buildThemenPanel creates. fillMassnahme reads its
   * visibility to decide whether matrix values are written. Every addRisiko call appends its
   * column here.
   */
  private final ArrayList<DanPanel>     iRisikoPanelList   = new ArrayList<>();
  /**
   * Topic labels of both the strip and the matrix label column. doAktivateUmsetzungspruefung
   * retitles them for the current care type.
   */
  private final HashMap<AnamneseFeldTyp, DanLabel> iLabelMap = new HashMap<>();
  /**
   * Care type taken from the measure or from the SIS during the implementation check.
   * fillMassnahme writes its database tag, or null while it is unset.
   */
  private PflegeartTyp                  iTyp               = null;

  
  /**
   * Builds the whole component tree at once. Data arrives later through newMassnahme or
   * setMassnahme, and updatePanel must run before the assessment buttons show.
   */
  public PflegeplanungSISMatrixPanel(PflegeplanungController pController, ResourceBundle pResources) throws Exception
  {
    iController = pController;
    iResources = pResources;
    jbinit();
  }

  
  /**
   * Row 0 of this panel holds the topic strip and row 1 the scrollable matrix. The strip weights
   * add up to 0.895, so the third field, for example, gets about 0.22 / 0.895 ≈ 25 % of any extra
   * width.
   */
  private void jbinit() throws Exception
  {
    initDefaultLayout();
    int lX = 0;
    iPanelThemenfeld = GUIFactory.getPanelSub();
    lX = addThemenFeld(iPanelThemenfeld, lX, 0.18, AnamneseFeldTyp.SIS_THEMENFELD_1_KZ);
    lX = addThemenFeld(iPanelThemenfeld, lX, 0.115, AnamneseFeldTyp.SIS_THEMENFELD_2_KZ);
    lX = addThemenFeld(iPanelThemenfeld, lX, 0.22, AnamneseFeldTyp.SIS_THEMENFELD_3_KZ);
    lX = addThemenFeld(iPanelThemenfeld, lX, 0.14, AnamneseFeldTyp.SIS_THEMENFELD_4_KZ);
    lX = addThemenFeld(iPanelThemenfeld, lX, 0.14, AnamneseFeldTyp.SIS_THEMENFELD_5_KZ);
    lX = addThemenFeld(iPanelThemenfeld, lX, 0.1, AnamneseFeldTyp.SIS_THEMENFELD_6_KZ);

    add(iPanelThemenfeld, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // The matrix container is built first so that the label column, the fixed risk columns and the
    // other-risk panel can be placed into it column by column.
    DanScrollablePanel lRisikoPanel = new DanScrollablePanelWithoutBG(this, false, true);
    lRisikoPanel.setBackground(GUIFactory.FORMULAR_COLOR_FLIEDER);
    DanPanel lPanelThemen = buildThemenPanel();
    // The top inset of one field height plus one pixel moves the topic labels down past each risk
    // column's header row and its border line, so each label lines up with the checkbox row of the
    // same topic.
    lRisikoPanel.add(lPanelThemen, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(GUIFactory.STANDARD_FIELD_HEIGHT + 1, 0, 0, 0), 0, 0));
    iRisikoPanelList.add(lPanelThemen);
    // The buttons must exist before addRisiko runs, because addRisiko attaches them below the
    // matching columns.
    initRisikoButtons();
    ArrayList<AnamneseFeldTyp> lSisv1ThemenfelderRisiko = AnamneseFeldTyp.getSISV1ThemenfelderRisiko();
    // Column 0 is taken by the topic label column, so the fixed risks start at column 1.
    lX = 1;
    // Each call pairs the i-th field of the risk with the i-th topic field for colour and topic
    // code. A risk list therefore may not be longer than the topic list.
    lX = addRisiko(lX, lRisikoPanel, lSisv1ThemenfelderRisiko, AnamneseFeldTyp.getSISV1Dekubitus(), null);
    lX = addRisiko(lX, lRisikoPanel, lSisv1ThemenfelderRisiko, AnamneseFeldTyp.getSISV1Sturz(), null);
    lX = addRisiko(lX, lRisikoPanel, lSisv1ThemenfelderRisiko, AnamneseFeldTyp.getSISV1Inkontinenz(), null);
    lX = addRisiko(lX, lRisikoPanel, lSisv1ThemenfelderRisiko, AnamneseFeldTyp.getSISV1Schmerz(), null);
    lX = addRisiko(lX, lRisikoPanel, lSisv1ThemenfelderRisiko, AnamneseFeldTyp.getSISV1Ernaehrung(), null);

    iSonstigeRisikenPanel = GUIFactory.getPanelSub();
    iSonstigeRisikenPanel.setBackground(GUIFactory.FORMULAR_COLOR_FLIEDER);
    // gridheight 3 lets the other-risk panel span the column, button and label rows. Weight 1.0
    // gives it all remaining width.
    lRisikoPanel.add(iSonstigeRisikenPanel, new GridBagConstraints(lX++, 0, 1, 3, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    lRisikoPanel.finishPanelVertically();
    iSonstigeRisikenPanel.finishPanelVertically();
    
    // No vertical scrollbar is used; the listener below sets the height explicitly instead.
    iRisikoScrollPane = new DanScrollPane(lRisikoPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // Hoehe des Risikobereichs an die sichtbaren Panels, Assessment-Buttons und Labels anpassen
    iChangeListener = new ChangeListener()
    {
      @Override
      public void stateChanged(ChangeEvent pEvent)
      {
        int lPanelHeight = 0;
        for (DanPanel lPanel : iRisikoPanelList)
        {
          if (lPanel.isVisible())
          {
            lPanelHeight = Math.max(lPanelHeight, lPanel.getPreferredSize().height);
          }
        }
        int lButtonHeight = 0;
        for (DanButton lButton : new DanButton[] {iDekubitusRisikoButton, iKontrakturLokalisation, iUebernahmeMangelernaehrung,
            iUebernahmeSturzrisiko, iSchmerzButton, iUebernahmeKontinenz, iUebernahmeMundgesundheit})
        {
          if (lButton.isVisible())
          {
            lButtonHeight = Math.max(lButtonHeight, lButton.getPreferredSize().height);
          }
        }
        int lLabelHeight = 0;
        for (DanLabel lLabel : new DanLabel[] {iDekubitusLabel, iKontrakturLabel, iMangelernaehrungLabel,
            iSturzrisikoLabel, iSchmerzLabel, iKontinenzLabel, iMundgesundheitLabel})
        {
          if (lLabel.isVisible())
          {
            lLabelHeight = Math.max(lLabelHeight, lLabel.getPreferredSize().height);
          }
        }
        int lScrollBarHeight = 0;
        if (iRisikoScrollPane.getHorizontalScrollBar().isVisible())
        {
          lScrollBarHeight = iRisikoScrollPane.getHorizontalScrollBar().getPreferredSize().height;
        }
        // Adds up the tallest visible column, button and label, plus the scrollbar height when it
        // is visible, plus 3. Example: 140 + 22 + 16 + 12 + 3 = 193 pixels.
        GUIFactory.setComponentSize(iRisikoScrollPane, 100, lPanelHeight + lButtonHeight + lLabelHeight + lScrollBarHeight + 3);
        iRisikoScrollPane.revalidate();
      }
    };
    // Viewport changes, for example a resize that shows or hides the horizontal scrollbar, trigger
    // a new height calculation.
    iRisikoScrollPane.getViewport().addChangeListener(iChangeListener);
    // Starting height of six field heights plus 3, in effect until the first viewport change or
    // updatePanel.
    GUIFactory.setComponentSize(iRisikoScrollPane, 100, GUIFactory.STANDARD_FIELD_HEIGHT * 6 + 3);
    add(iRisikoScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));
  }

  /**
   * Creates the seven assessment buttons and their hidden "siehe Stand" labels without a parent.
   * addRisiko later places each one under the first column whose assessment bit asks for it. Each
   * action opens its dialog through PflegeplanungMassnahmePanel and passes any exception to the
   * application's handler.
   */
  private void initRisikoButtons() throws Exception
  {
    iKontrakturLokalisation = GUIFactory.getButtonText(iResources.getString("pflege.kontrakturlokalisation.button"), new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent pEvent)
      {
        try
        {
          KontrakturAnamnese lAssessmentKontraktur = iController.getAssessmentKontraktur();
          PflegeplanungMassnahmePanel.doKontrakturlokalisationDialog(iController, lAssessmentKontraktur, false);
        }
        catch (Exception pE)
        {
          Application.getInstance().getExceptionHandler().handleException(pE);
        }
      }
    });
    WBPflegeplanungUtil.initMarkerButton(iKontrakturLokalisation);
    iKontrakturLabel = GUIFactory.getLabelWithout("");
    iKontrakturLabel.setName("KontrakturLabel");
    iKontrakturLabel.setVisible(false);
    iUebernahmeMangelernaehrung = GUIFactory.getButtonText(iResources.getString("pflege.mangelernaehrung.button"), new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent pEvent)
      {
        try
        {
          PflegeplanungMassnahmePanel.doClearMangelernaehrungDialog(iController);
          // After the clear dialog, enabled is recomputed as if the user had modify rights, and
          // visibility with a null assessment.
          iUebernahmeMangelernaehrung.setEnabled(iController.isMangelernaehrungEnabled(true));
          iUebernahmeMangelernaehrung.setVisible(iController.isMangelernaehrungVisible(null));
        }
        catch (Exception pE1)
        {
          Application.getInstance().getExceptionHandler().handleException(pE1);
        }
      }
    });
    WBPflegeplanungUtil.initMarkerButton(iUebernahmeMangelernaehrung);
    iMangelernaehrungLabel = GUIFactory.getLabelWithout("");
    iMangelernaehrungLabel.setName("MangelernaehrungLabel");
    iMangelernaehrungLabel.setVisible(false);
    iUebernahmeKontinenz = GUIFactory.getButtonText(iResources.getString("pflege.kontinenz.button"), iResources.getString("pflege.kontinenz.button.tooltip"), true, new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent pE)
      {
        try
        {
          PflegeplanungMassnahmePanel.doClearKontinenzDialog(iController);
          iUebernahmeKontinenz.setEnabled(iController.isKontinenzEnabled(true));
          iUebernahmeKontinenz.setVisible(iController.isKontinenzVisible(null));
        }
        catch (Exception pE2)
        {
          Application.getInstance().getExceptionHandler().handleException(pE2);
        }
      }
    });
    // Starts hidden, unlike the other buttons. updatePanel sets its real visibility.
    iUebernahmeKontinenz.setVisible(false);
    WBPflegeplanungUtil.initMarkerButton(iUebernahmeKontinenz);
    iKontinenzLabel = GUIFactory.getLabelWithout("");
    iKontinenzLabel.setName("KontinenzLabel");
    iKontinenzLabel.setVisible(false);
    iDekubitusRisikoButton = GUIFactory.getButtonText(iResources.getString("dekubitusrisiko.button"), iResources.getString("dekubitusrisiko.button"), true, new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent pE)
      {
        try
        {
          BusinessObject lAssessmentDekubitus = iController.getAssessmentDekubitus();
          PflegeplanungMassnahmePanel.doDekubitusrisikoDialog(iController, lAssessmentDekubitus, false);
        }
        catch (Exception pE3)
        {
          Application.getInstance().getExceptionHandler().handleException(pE3);
        }
      }
    });
    WBPflegeplanungUtil.initMarkerButton(iDekubitusRisikoButton);
    iDekubitusLabel = GUIFactory.getLabelWithout("");
    iDekubitusLabel.setName("DekubitusLabel");
    iDekubitusLabel.setVisible(false);
    String lText = iResources.getString("pflege.sturzrisiko.button");
    // The button text is reused as an argument to the dialog. Unlike the other buttons, this
    // action has no try/catch.
    iUebernahmeSturzrisiko = GUIFactory.getButtonText(lText, (pE) -> PflegeplanungMassnahmePanel.doSturzrisikoDialog(iController, lText, iController.getAssessmentSturz(), iController.getSturzScreening()));
    WBPflegeplanungUtil.initMarkerButton(iUebernahmeSturzrisiko);
    iSturzrisikoLabel = GUIFactory.getLabelWithout("");
    iSturzrisikoLabel.setName("SturzrisikoLabel");
    iSturzrisikoLabel.setVisible(false);
    iSchmerzButton = GUIFactory.getButtonText(iResources.getString("pflege.schmerz.button"), new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent pE)
      {
        try
        {
          ArrayList<Schmerz> lSchmerzList = iController.getSchmerzList();
          PflegeplanungMassnahmePanel.doVorschlagSchmerzDialog(iController, lSchmerzList, false, false);
        }
        catch (Exception pE4)
        {
          Application.getInstance().getExceptionHandler().handleException(pE4);
        }
      }
    });
    WBPflegeplanungUtil.initMarkerButton(iSchmerzButton);
    iSchmerzLabel = GUIFactory.getLabelWithout("");
    iSchmerzLabel.setName("SchmerzLabel");
    iSchmerzLabel.setVisible(false);
    iUebernahmeMundgesundheit = GUIFactory.getButtonText(iResources.getString("pflege.mundgesundheit.button"), iResources.getString("pflege.mundgesundheit.button"), true, new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent pE)
      {
        try
        {
          BusinessObject lAssessmentMundgesundheit = iController.getAssessmentMundgesundheit();
          PflegeplanungMassnahmePanel.doMundgesundheitDialog(iController, lAssessmentMundgesundheit, false);
        }
        catch (Exception pE5)
        {
          Application.getInstance().getExceptionHandler().handleException(pE5);
        }
      }
    });
    WBPflegeplanungUtil.initMarkerButton(iUebernahmeMundgesundheit);
    iMundgesundheitLabel = GUIFactory.getLabelWithout("");
    iMundgesundheitLabel.setName("MundgesundheitLabel");
    iMundgesundheitLabel.setVisible(false);
  }


  /**
   * Builds one bordered risk column: a bold header, then one background-mode checkbox per field,
   * each registered under (field, pSonstigesRisiko). An assessment button and label may follow in
   * rows 1 and 2. Returns the next free column index.
   */
  private int addRisiko(int pX, 
      DanPanel pRisikoPanel, 
      ArrayList<AnamneseFeldTyp> pThemenList,
      ArrayList<AnamneseFeldTyp> pFelderList,
      Sonstiges_Risiko pSonstigesRisiko)
  {
    DanPanel lPanelBorder = new DanPanelWithoutBG(this, null);
    lPanelBorder.initDefaultLayout();
    lPanelBorder.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));
    int lY = 0;
    // The header shows the first field type's text, or the other risk's name when one is given.
    String lString = pFelderList.get(0).toString();
    if(pSonstigesRisiko != null)
    {
      lString = pSonstigesRisiko.getBezeichnungOhneAktuell();
    }
    DanLabel lLabel = GUIFactory.getLabelWithout(" " + lString);
    lLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
    lLabel.setBackground(SIS_Konstanten.sRisiken);
    lLabel.setOpaque(true);
    lLabel.setFont(DanProgram.getActivatedProgram().getFontHandler().getMask(Font.BOLD, lLabel.getFont().getSize()));
    GUIFactory.setComponentSize(lLabel);
    // Header labels are at least 70 pixels wide. The checkboxes below copy the header size so that
    // their cells line up with it.
    if(lLabel.getPreferredSize().width<70)
    {
      GUIFactory.setComponentSize(lLabel, 70);
    }
    lPanelBorder.add(lLabel, new GridBagConstraints(0, lY++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                          new Insets(0, 0, 0, 0), 0, 0));
    for (int i = 0; i < pFelderList.size(); i++)
    {
      // Two listeners are attached: the first updates the measure's caption through the
      // controller, the second notifies this panel.
      DanCheckboxUmsetzung lFieldCheckBox = new DanCheckboxUmsetzung(this, null, false, UMSETZUNG_MODUS.BACKGROUND);
      lFieldCheckBox.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent pEvent)
        {
          iController.automaticChangeMassnahmeNameCaption(iController.getMassnahme());
        }
      });
      lFieldCheckBox.setName(pFelderList.get(i).name());
      lFieldCheckBox.setOpaque(true);
      lFieldCheckBox.addActionListener(this);
      // The background colour and topic code come from the topic at the same index, which links
      // each cell to its topic row.
      lFieldCheckBox.setBackground(pThemenList.get(i).getColor());
      lFieldCheckBox.setSISThemenfeldKZ(pThemenList.get(i).convertToKZ());
      lFieldCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
      
      GUIFactory.setComponentSize(lFieldCheckBox, lLabel.getPreferredSize());
      iCheckboxMap.put(new AnamneseFeldRisikoKey(this, pFelderList.get(i), pSonstigesRisiko), lFieldCheckBox);
      lPanelBorder.add(lFieldCheckBox, new GridBagConstraints(0, lY++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 0, 0, 0), 0, 0));
    }

    pRisikoPanel.add(lPanelBorder, new GridBagConstraints(pX, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    iRisikoPanelList.add(lPanelBorder);
    // The assessment bit of the column's first field decides which assessment button goes under
    // this column.
    DanBit lAssessmentBit = new AnamneseFeldRisikoKey(this, pFelderList.get(0), pSonstigesRisiko).getAssessmentBit();
    DanButton lAssessmentButton = null;
    DanLabel lAssessmentLabel = null;
    DanButton lAssessmentButton2 = null;
    DanLabel lAssessmentLabel2 = null;
    if (lAssessmentBit != null)
    {
      // The getParent() == null test places each button at most once: the first matching column
      // without a parent receives it. Example: if the bits ask for Dekubitus and Kontraktur and
      // the Dekubitus button already sits in an earlier column, this column gets the Kontraktur
      // button. Only one button is placed per column, checked in the order shown.
      if (lAssessmentBit.getBit(SIS_SonstigesRisikoAssessmentBitValue.DEKUBITUS.getNrBit()) &&
          iDekubitusRisikoButton.getParent() == null)
      {
        lAssessmentButton = iDekubitusRisikoButton;
        lAssessmentLabel = iDekubitusLabel;
      }
      else if (lAssessmentBit.getBit(SIS_SonstigesRisikoAssessmentBitValue.ERNAEHRUNG.getNrBit()) &&
          iUebernahmeMangelernaehrung.getParent() == null)
      {
        lAssessmentButton = iUebernahmeMangelernaehrung;
        lAssessmentLabel = iMangelernaehrungLabel;
      }
      else if (lAssessmentBit.getBit(SIS_SonstigesRisikoAssessmentBitValue.STURZ.getNrBit()) &&
          iUebernahmeSturzrisiko.getParent() == null)
      {
        lAssessmentButton = iUebernahmeSturzrisiko;
        lAssessmentLabel = iSturzrisikoLabel;
      }
      else if (lAssessmentBit.getBit(SIS_SonstigesRisikoAssessmentBitValue.KONTRAKTUR.getNrBit()) &&
          iKontrakturLokalisation.getParent() == null)
      {
        lAssessmentButton = iKontrakturLokalisation;
        lAssessmentLabel = iKontrakturLabel;
      }
      else if (lAssessmentBit.getBit(SIS_SonstigesRisikoAssessmentBitValue.SCHMERZ.getNrBit()) &&
          iSchmerzButton.getParent() == null)
      {
        lAssessmentButton = iSchmerzButton;
        lAssessmentLabel = iSchmerzLabel;
      }
      else if (lAssessmentBit.getBit(SIS_SonstigesRisikoAssessmentBitValue.KONTINENZ.getNrBit()) &&
          iUebernahmeKontinenz.getParent() == null)
      {
        lAssessmentButton = iUebernahmeKontinenz;
        lAssessmentLabel = iKontinenzLabel;
      }
      else if (lAssessmentBit.getBit(SIS_SonstigesRisikoAssessmentBitValue.MUNDGESUNDHEIT.getNrBit()) &&
          iUebernahmeMundgesundheit.getParent() == null)
      {
        lAssessmentButton = iUebernahmeMundgesundheit;
        lAssessmentLabel = iMundgesundheitLabel;
      }
    }

    if (lAssessmentButton != null)
    {
      // The button and label go in rows 1 and 2 of the same column, below the bordered column.
      pRisikoPanel.add(lAssessmentButton, new GridBagConstraints(pX, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      pRisikoPanel.add(lAssessmentLabel, new GridBagConstraints(pX, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
    if (lAssessmentButton2 != null)
    {
      pRisikoPanel.add(lAssessmentButton2, new GridBagConstraints(pX, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      pRisikoPanel.add(lAssessmentLabel2, new GridBagConstraints(pX, 4, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
    return pX+1;
  }

  /**
   * Builds the column of white-on-colour topic labels, one per topic of the risk matrix, and
   * records them in iLabelMap for later retitling.
   */
  private DanPanel buildThemenPanel()
  {
    DanPanel lPanelThemen = GUIFactory.getPanelSub();
    int lY = 0;
    ArrayList<AnamneseFeldTyp> lSisv1ThemenfelderRisiko = AnamneseFeldTyp.getSISV1ThemenfelderRisiko();
    for (AnamneseFeldTyp lThemenfeld : lSisv1ThemenfelderRisiko)
    {
      DanLabel lLabelThemenfeld = GUIFactory.getLabelWithout(" " + lThemenfeld.toShortString(null));
      iLabelMap.put(lThemenfeld, lLabelThemenfeld);
      GUIFactory.setComponentSize(lLabelThemenfeld);
      lLabelThemenfeld.setBackground(lThemenfeld.getColor());
      lLabelThemenfeld.setForeground(Color.WHITE);
      lLabelThemenfeld.setOpaque(true);
      lPanelThemen.add(lLabelThemenfeld, new GridBagConstraints(0, lY++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 0, 0, 0), 0, 0));
    }
    return lPanelThemen;
  }


  /**
   * Builds one coloured strip cell with a checkbox-mode box keyed by (lTyp, null) and a multi-line
   * label. Returns lX + 1 for the next cell.
   */
  private int addThemenFeld(DanPanel pPanelThemenfeld, int lX,
      double pWeight,
      AnamneseFeldTyp lTyp)
  {
    DanPanel lPanelBorder = new DanPanelWithoutBG(this, null);
    lPanelBorder.initDefaultLayout();
    lPanelBorder.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));
    lPanelBorder.setBackground(lTyp.getColor());
    DanCheckboxUmsetzung lFieldCheckBox = new DanCheckboxUmsetzung(this, null, false, UMSETZUNG_MODUS.CHECKBOX);
    lFieldCheckBox.addActionListener(this);
    lFieldCheckBox.setForeground(Color.WHITE);
    iCheckboxMap.put(new AnamneseFeldRisikoKey(this, lTyp, null), lFieldCheckBox);
    lFieldCheckBox.setName(lTyp.name());
    // Line breaks in the short text become <br> inside HTML, so the label shows several lines.
    String lStringAsHtml = DanUtil.getStringAsHtml(lTyp.toShortString(null).replace("\n", "<br>"));
    DanLabel lLabelWithout = GUIFactory.getLabelWithout(lStringAsHtml);
    iLabelMap.put(lTyp, lLabelWithout);
    lLabelWithout.setForeground(Color.WHITE);
    lLabelWithout.setVerticalAlignment(SwingConstants.TOP);
    lFieldCheckBox.connectLabel(lLabelWithout);
    DanPanel lPanelSub = GUIFactory.getPanelSub();
    lPanelSub.setOpaque(false);
    // The height is 1.65 standard field heights, truncated; for example, with a field height of 20
    // the result is 33, enough for a two-line label. The width holds the checkbox and the label.
    GUIFactory.setComponentSize(lPanelSub, lFieldCheckBox.getPreferredSize().width + lLabelWithout.getPreferredSize().width + 1, (int)(GUIFactory.STANDARD_FIELD_HEIGHT + GUIFactory.STANDARD_FIELD_HEIGHT * 0.65));

    lPanelSub.addToPanel(lFieldCheckBox, 0, 0, 1, VERTICAL);
    lPanelSub.add(lLabelWithout, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 1, 0, 0), 0, 0));
    lPanelBorder.add(lPanelSub, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    pPanelThemenfeld.add(lPanelBorder, new GridBagConstraints(lX, 0, 1, 1, pWeight, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    lX++;
    return lX;
  }


  /**
   * Enables every checkbox according to pModifyRight and applies the visibility bits from
   * refreshFelder. It then shows each assessment button and label for the controller's current
   * data and finally recomputes the scroll pane height.
   */
  public void updatePanel(boolean pModifyRight)
  {
    for (AnamneseFeldRisikoKey lTyp : iCheckboxMap.keySet())
    {
      iCheckboxMap.get(lTyp).setEnabled(pModifyRight);
    }
    iPanelThemenfeld.setVisible(iFelderBit == null || !iFelderBit.getBit(MassnahmenplanungBitValue.SIS_THEMENFELDER.getBitNr()));
    // This applies to all columns created so far. Columns added later by createSonstigeRisiken
    // keep their own visibility until the next updatePanel.
    iRisikoPanelList.forEach((pPanel) -> pPanel.setVisible(iFelderBit == null || !iFelderBit.getBit(MassnahmenplanungBitValue.SIS_RISIKOMATRIX.getBitNr())));

    // Assessment buttons appear only when field bits are set and the PROBLEM bit is clear.
    boolean lIsAssessmentButtonsHere = iFelderBit != null && !iFelderBit.getBit(MassnahmenplanungBitValue.PROBLEM.getBitNr());
    BewohnerMangelernaehrungAssessment lAssessmentMangelernaehrung = iController.getAssessmentMangelernaehrung();
    iUebernahmeMangelernaehrung.setEnabled(iController.isMangelernaehrungEnabled(pModifyRight));
    iUebernahmeMangelernaehrung.setVisible(lIsAssessmentButtonsHere && iController.isMangelernaehrungVisible(lAssessmentMangelernaehrung));
    // The label shows only if an assessment exists. Without one the old text stays but is hidden.
    iMangelernaehrungLabel.setVisible(lIsAssessmentButtonsHere && lAssessmentMangelernaehrung != null);
    if (lAssessmentMangelernaehrung != null)
    {
      iMangelernaehrungLabel.setText("siehe Stand " + lAssessmentMangelernaehrung.getStand());
    }
    Kontinenz lKontinenz = iController.getAssessmentKontinenz();
    iUebernahmeKontinenz.setEnabled(iController.isKontinenzEnabled(pModifyRight));
    iUebernahmeKontinenz.setVisible(lIsAssessmentButtonsHere && iController.isKontinenzVisible(iController.getMassnahmeArt()));
    iKontinenzLabel.setVisible(lIsAssessmentButtonsHere && lKontinenz != null);
    if (lKontinenz != null)
    {
      iKontinenzLabel.setText("siehe Stand " + lKontinenz.getStand());
    }
    SturzprotokollRisiko lAssessmentSturz = iController.getAssessmentSturz();
    SturzScreening lScreeningSturz = iController.getSturzScreening();
    iUebernahmeSturzrisiko.setEnabled(iController.isSturzEnabled(pModifyRight));
    iUebernahmeSturzrisiko.setVisible(lIsAssessmentButtonsHere && iController.isSturzVisible(lAssessmentSturz, lScreeningSturz));
    // The label prefers the assessment date over the screening date when both exist.
    iSturzrisikoLabel.setVisible(lIsAssessmentButtonsHere && (lAssessmentSturz != null || lScreeningSturz != null));
    if (lAssessmentSturz != null)
    {
      iSturzrisikoLabel.setText("siehe Assessment Stand " + lAssessmentSturz.getStand());
    }
    else if (lScreeningSturz != null)
    {
      iSturzrisikoLabel.setText("siehe Screening Stand " + lScreeningSturz.getStand());
    }
    GUIFactory.setComponentSize(iSturzrisikoLabel, 160);

    BusinessObject lAssessmentDekubitus = iController.getAssessmentDekubitus();
    iDekubitusRisikoButton.setEnabled(iController.isDekubitusrisikoEnabled(pModifyRight));
    iDekubitusRisikoButton.setVisible(lIsAssessmentButtonsHere && iController.isDekubitusrisikoVisible(lAssessmentDekubitus));
    iDekubitusLabel.setVisible(lIsAssessmentButtonsHere && lAssessmentDekubitus != null);
    if (lAssessmentDekubitus != null)
    {
      // Dekubitus and Kontraktur are read through generic getValue keys, not typed getters.
      iDekubitusLabel.setText("siehe Stand " + lAssessmentDekubitus.getValue("DRFA_STAND"));
    }
    KontrakturAnamnese lAssessmentKontraktur = iController.getAssessmentKontraktur();
    iKontrakturLokalisation.setEnabled(iController.isKontrakturEnabled(pModifyRight));
    iKontrakturLokalisation.setVisible(lIsAssessmentButtonsHere && iController.isKontrakturVisible(iController.getMassnahmeArt(), lAssessmentKontraktur));
    iKontrakturLabel.setVisible(lIsAssessmentButtonsHere && lAssessmentKontraktur != null);
    if (lAssessmentKontraktur != null)
    {
      iKontrakturLabel.setText("siehe Stand " + lAssessmentKontraktur.getValue("KANA_STAND"));
    }

    ArrayList<Schmerz> lSchmerzList = iController.getSchmerzList();
    iSchmerzButton.setEnabled(iController.isSchmerzEnabled(pModifyRight));
    // The pain button also shows whenever pain entries exist, even if the controller reports it as
    // not visible.
    iSchmerzButton.setVisible(lIsAssessmentButtonsHere && (iController.isSchmerzVisible(iController.getMassnahmeArt()) || (lSchmerzList != null && !lSchmerzList.isEmpty())));
    iSchmerzLabel.setVisible(lIsAssessmentButtonsHere && lSchmerzList != null && !lSchmerzList.isEmpty());
    if (lSchmerzList != null && !lSchmerzList.isEmpty())
    {
      // Names are joined with ", ", for example "Kopf, Ruecken".
      iSchmerzLabel.setText(lSchmerzList.stream().map(Schmerz::getBezeichnung).collect(Collectors.joining(", ")));
    }
    GUIFactory.setComponentSize(iSchmerzLabel);

    MundgesundheitAssessment lAssessmentMundgesundheit = iController.getAssessmentMundgesundheit();
    iUebernahmeMundgesundheit.setEnabled(iController.isMundgesundheitEnabled(pModifyRight));
    iUebernahmeMundgesundheit.setVisible(lIsAssessmentButtonsHere && iController.isMundgesundheitVisible(iController.getMassnahmeArt(), lAssessmentMundgesundheit));
    iMundgesundheitLabel.setVisible(lIsAssessmentButtonsHere && lAssessmentMundgesundheit != null);
    if (lAssessmentMundgesundheit != null)
    {
      iMundgesundheitLabel.setText("siehe Stand " + lAssessmentMundgesundheit.getStand());
    }
    // Calls the listener directly so the height follows the visibilities just changed.
    iChangeListener.stateChanged(null);
  }



  /**
   * Resets the panel for a new measure. Because no measure is passed, any current measure field on
   * a risk counts as already covering it.
   */
  public void newMassnahme(Anamnese pLastBewohnerAnamnese) throws Exception
  {
    clear(pLastBewohnerAnamnese);
    doAktivateUmsetzungspruefung(null, pLastBewohnerAnamnese);
  }

  /**
   * Active only for an SIS anamnesis. For each checkbox, the marker is set when the measure is
   * absent or valid now, the SIS flags the field, and no other current measure covers it. The care
   * type is then taken, and all labels are retitled. In every other case all markers are cleared.
   */
  private void doAktivateUmsetzungspruefung(Massnahme pMassnahme, Anamnese pLastBewohnerAnamnese) throws Exception
  {
    if (AnamneseTyp.SIS.equals(iController.getAnamneseTyp()) && pLastBewohnerAnamnese != null && pLastBewohnerAnamnese instanceof SIS)
    {
      HashMap<AnamneseFeldTyp, ArrayList<Massnahme_Feld>> lMassnahmeCache = getMassnahmeCache();
      SIS lSIS = (SIS) pLastBewohnerAnamnese;
      for (AnamneseFeldRisikoKey lTyp : iCheckboxMap.keySet())
      {
        boolean lUmsetzung = false;
        // Outside the measure's validity range no box is marked, whatever the SIS says.
        if (pMassnahme == null || DanDate.liegtZwischen(Uhr.getTime(), pMassnahme.getGueltigVon(), pMassnahme.getGueltigBis()))
        {
          if(isAnamneseWert(lSIS, lTyp))
          {
            lUmsetzung = !isForAndereMassnahmeVorhanden(pMassnahme, lMassnahmeCache, lTyp);
          }
        }
        iCheckboxMap.get(lTyp).setUmsetzung(lUmsetzung);
      }
      iTyp = null;
      if(pMassnahme != null)
      {
        iTyp = pMassnahme.getPflegeartTyp();
      }
      else
      {
        iTyp = ((SIS)pLastBewohnerAnamnese).getPflegeartTyp();
      }
      // Topic labels get HTML text with line breaks, while matrix labels get a leading space. Both
      // are resized to their new text.
      for (AnamneseFeldTyp lTyp : iLabelMap.keySet())
      {
        DanLabel lDanLabel = iLabelMap.get(lTyp);
        String lShortString = lTyp.toShortString(iTyp);
        if(lTyp.isThemenfeld())
        {
          lDanLabel.setText(DanUtil.getStringAsHtml(lShortString.replace("\n", "<br>")));
          GUIFactory.setComponentSize(lDanLabel);
        }
        else
        {
          lDanLabel.setText(" " + lShortString);
          GUIFactory.setComponentSize(lDanLabel);
        }
      }
      // Returning here skips the loop below that clears all markers.
      return;
    }
    for (AnamneseFeldRisikoKey lTyp : iCheckboxMap.keySet())
    {
      iCheckboxMap.get(lTyp).setUmsetzung(false);
    }
  }


  /**
   * Looks up the cached fields of the key's field type. A key without an other risk matches every
   * entry, while a key with one matches only entries whose risk has the same id. Returns true at
   * the first match that does not belong to pMassnahme or its children. With pMassnahme null, any
   * match counts. A null cache or no list yields false.
   */
  private boolean isForAndereMassnahmeVorhanden(Massnahme pMassnahme, HashMap<AnamneseFeldTyp, ArrayList<Massnahme_Feld>> lMassnahmeCache, AnamneseFeldRisikoKey lTyp)
  {
    if (lMassnahmeCache != null)
    {
      ArrayList<Massnahme_Feld> lArrayList = lMassnahmeCache.get(lTyp.getFeldTyp());
      if (lArrayList != null)
      {
        for (Massnahme_Feld lFeld : lArrayList)
        {
          Sonstiges_Risiko lSonstigesRisiko = lFeld.getSonstigesRisiko();
          if(lTyp.getSonstigesRisiko() == null || (lSonstigesRisiko != null && lTyp.getSonstigesRisiko().getId().equals(lSonstigesRisiko.getId())))
          {
            if(pMassnahme == null || !isForThisMassnahme(pMassnahme, lFeld))
            {
              return true;
            }
          }
        }
      }
    }
    return false;
  }


  /**
   * Null means no risk. A DanBit is read at its RISIKO_JA bit, and any other value is cast to
   * Boolean, so a value of another type throws ClassCastException.
   */
  private boolean isAnamneseWert(SIS lSIS, AnamneseFeldRisikoKey lTyp)
  {
    Object lAnamneseFeldWert = lSIS.getAnamneseFeldWert(lTyp.getFeldTyp(), lTyp.getSonstigesRisiko());
    if(lAnamneseFeldWert == null)
    {
      return false;
    }
    if(lAnamneseFeldWert instanceof DanBit)
    {
      return ((DanBit)lAnamneseFeldWert).getBit(SIS_RisikoBitValue.RISIKO_JA.getNrBit());
    }
    return (Boolean)lAnamneseFeldWert;
  }


  /**
   * Compares by id against the measure and every entry of its children list.
   */
  private boolean isForThisMassnahme(Massnahme pMassnahme, Massnahme_Feld lFeld)
  {
    for (Massnahme lMass : pMassnahme.getMassnahmeWithChildrenList())
    {
      if(lFeld.getMassnahme().getId().equals(lMass.getId()))
      {
        return true;
      }
    }
    return false;
  }


  /**
   * Rebuilds the other-risk columns from the anamnesis alone, then unselects every checkbox
   * including the new ones. Implementation markers are left as they are.
   */
  public void clear(Anamnese pLastBewohnerAnamnese)
  {
    createSonstigeRisiken(pLastBewohnerAnamnese, null);
    for (AnamneseFeldRisikoKey lTyp : iCheckboxMap.keySet())
    {
      iCheckboxMap.get(lTyp).setSelected(false);
    }
  }


  /**
   * The old columns and their map entries are removed first. The new columns start at column 0 of
   * the sub-panel, each with all other-risk field types. finishPanelVertically runs even when the
   * list is empty.
   */
  private void createSonstigeRisiken(Anamnese pLastBewohnerAnamnese, ArrayList<Sonstiges_Risiko> pSonstigeRisikenMassnahme)
  {
    clearSonstigeRisiken();
    ArrayList<Sonstiges_Risiko> lSonstigeRisiken = getSonstigeRisikenList(pLastBewohnerAnamnese, pSonstigeRisikenMassnahme);
    if (!lSonstigeRisiken.isEmpty())
    {
      ArrayList<AnamneseFeldTyp> lSisv1SonstigeRisiken = AnamneseFeldTyp.getSISV1SonstigeRisiken();
      ArrayList<AnamneseFeldTyp> lSisv1ThemenfelderRisiko = AnamneseFeldTyp.getSISV1ThemenfelderRisiko();
      int lX = 0;
      for (Sonstiges_Risiko lRisiko : lSonstigeRisiken)
      {
        lX = addRisiko(lX, iSonstigeRisikenPanel, lSisv1ThemenfelderRisiko, lSisv1SonstigeRisiken, lRisiko);
      }
    }
    iSonstigeRisikenPanel.finishPanelVertically();
  }


  /**
   * Merges the measure's other risks with those of an SIS anamnesis, skipping SIS entries whose id
   * is already present, then sorts by name without the "aktuell" suffix, ignoring case: "b", "A"
   * becomes "A", "b". A non-null list passed in is extended and sorted in place, not copied. A
   * non-SIS anamnesis adds nothing.
   */
  public static ArrayList<Sonstiges_Risiko> getSonstigeRisikenList(Anamnese pLastBewohnerAnamnese, ArrayList<Sonstiges_Risiko> pSonstigeRisikenMassnahme)
  {
    ArrayList<Sonstiges_Risiko> lSonstigeRisiken = pSonstigeRisikenMassnahme;
    if (lSonstigeRisiken == null)
    {
      lSonstigeRisiken = new ArrayList<>();
    }
    if (pLastBewohnerAnamnese != null && AnamneseTyp.SIS.equals(pLastBewohnerAnamnese.getAnamneseTyp()))
    {
      ArrayList<Sonstiges_Risiko> lSonstigeRisikenSIS = ((SIS)pLastBewohnerAnamnese).getSonstigeRisiken();
      if (lSonstigeRisikenSIS != null)
      {
        for(Sonstiges_Risiko lRisiko : lSonstigeRisikenSIS)
        {
          boolean lExists = false;
          for(Sonstiges_Risiko lRisiko2 : lSonstigeRisiken)
          {
            if(lRisiko.getId().equals(lRisiko2.getId()))
            {
              lExists = true;
              break;
            }
          }
          if(!lExists)
          {
            lSonstigeRisiken.add(lRisiko);
          }
        }
      }
    }
    Collections.sort(lSonstigeRisiken, new Comparator<Sonstiges_Risiko>()
    {
      @Override
      public int compare(Sonstiges_Risiko pRisiko1, Sonstiges_Risiko pRisiko2)
      {
        return pRisiko1.getBezeichnungOhneAktuell().toLowerCase().compareTo(pRisiko2.getBezeichnungOhneAktuell().toLowerCase());
      }
    });
    return lSonstigeRisiken;
  }



  /**
   * removeAll also detaches any assessment button placed in this panel, so addRisiko can place it
   * again. The key set is copied first because entries are removed while iterating.
   */
  private void clearSonstigeRisiken()
  {
    iSonstigeRisikenPanel.removeAll();
    for (AnamneseFeldRisikoKey lTyp : new ArrayList<AnamneseFeldRisikoKey>(iCheckboxMap.keySet()))
    {
      if(lTyp.getSonstigesRisiko() != null)
      {
        iCheckboxMap.remove(lTyp);
      }
    }
  }


  /**
   * pMassnahme must not be null. A non-SIS measure only clears the boxes. Otherwise the columns
   * are rebuilt from the measure's and the SIS's other risks, and each box is selected from its
   * stored value: a Boolean directly, a DanBit by RISIKO_JA, anything else as unselected. The
   * implementation check then runs for this measure.
   */
  public void setMassnahme(Massnahme pMassnahme, Anamnese pLastBewohnerAnamnese) throws Exception
  {
    if(!pMassnahme.isSIS())
    {
      clear(null);
      return;
    }
    createSonstigeRisiken(pLastBewohnerAnamnese, pMassnahme.getSonstigeRisiken());
    for (AnamneseFeldRisikoKey lTyp : iCheckboxMap.keySet())
    {
      boolean lSelected = false;
      Object lMassnahmeFeldWert = pMassnahme.getMassnahmeFeldWert(lTyp.getFeldTyp(), lTyp.getSonstigesRisiko());
      if (lMassnahmeFeldWert != null)
      {
        if (lMassnahmeFeldWert instanceof Boolean)
        {
          lSelected = (boolean) lMassnahmeFeldWert;
        }
        else if(lMassnahmeFeldWert instanceof DanBit)
        {
          lSelected = ((DanBit) lMassnahmeFeldWert).getBit(SIS_RisikoBitValue.RISIKO_JA.getNrBit());
        }
      }
      iCheckboxMap.get(lTyp).setSelected(lSelected);
    }
    doAktivateUmsetzungspruefung(pMassnahme, pLastBewohnerAnamnese);
  }


  /**
   * Fields whose data class is Boolean are written as is, but as false while the topic strip is
   * hidden. All others are written as a new DanBit built with 31, with RISIKO_JA set from the box,
   * but as false while the matrix label column is hidden. Finally the care type tag, or null, is
   * stored.
   */
  public void fillMassnahme(Massnahme pMassnahme)
  {
    for (AnamneseFeldRisikoKey lTyp : iCheckboxMap.keySet())
    {
      Boolean lValueOf = iCheckboxMap.get(lTyp).isSelected();
      if(Boolean.class.equals(lTyp.getFeldTyp().getDatenClass()))
      {
        if(!iPanelThemenfeld.isVisible())
        {
          lValueOf = false;
        }
        pMassnahme.setMassnahmeFeldWert(lTyp.getFeldTyp(), lValueOf, lTyp.getSonstigesRisiko());
      }
      else
      {
        if(!iRisikoPanelList.get(0).isVisible())
        {
          lValueOf = false;
        }
        DanBit lBit = new DanBit(31);
        lBit = lBit.getDanBit(SIS_RisikoBitValue.RISIKO_JA.getNrBit(), lValueOf);
        pMassnahme.setMassnahmeFeldWert(lTyp.getFeldTyp(), lBit, lTyp.getSonstigesRisiko());
      }
    }
    pMassnahme.setMassnahmeFeldWert(AnamneseFeldTyp.SIS_PflegeartTyp, iTyp != null ? iTyp.getDatabaseTag() : null);
  }


  /**
   * Reads each field from the SIS, where a DanBit counts by RISIKO_JA and null counts as false. It
   * clicks the matching box when the field is flagged or pIgnoreMassnahmePlanungFlag is set.
   * doClick fires the listeners as a user click would. The anamnesis must be an SIS, and every
   * field needs a box for pRisiko, otherwise get returns null.
   */
  public void setSISUebernahme(ArrayList<AnamneseFeldTyp> pFelderListe, Sonstiges_Risiko pRisiko, Anamnese pLastBewohnerAnamnese, boolean pIgnoreMassnahmePlanungFlag)
  {
    SIS pSIS = (SIS)pLastBewohnerAnamnese;
    for (AnamneseFeldTyp lTyp : pFelderListe)
    {
      Object lAnamneseFeldWert = pSIS.getAnamneseFeldWert(lTyp, pRisiko);
      if(lAnamneseFeldWert instanceof DanBit)
      {
        lAnamneseFeldWert = ((DanBit) lAnamneseFeldWert).getBit(SIS_RisikoBitValue.RISIKO_JA.getNrBit());
      }
      if(lAnamneseFeldWert == null)
      {
        lAnamneseFeldWert = false;
      }
      if((boolean)lAnamneseFeldWert || pIgnoreMassnahmePlanungFlag)
      {
        iCheckboxMap.get(new AnamneseFeldRisikoKey(this, lTyp, pRisiko)).doClick();
      }
    }
  }


  /**
   * Lets a caller hand over a cache loaded elsewhere together with the resident it belongs to.
   */
  public void setMassnahmenCache(Bewohner pLastBewohner, HashMap<AnamneseFeldTyp, ArrayList<Massnahme_Feld>> pMassnahmenCache)
  {
    iLastBewohner = pLastBewohner;
    iMassnahmenCache = pMassnahmenCache;
  }

  /**
   * Reloads when there is no cache, no recorded resident, or the controller's resident has a
   * different id. When the controller has no resident, an existing cache is kept, while a reload
   * leaves the cache null.
   */
  public HashMap<AnamneseFeldTyp, ArrayList<Massnahme_Feld>> getMassnahmeCache() throws Exception
  {
    if(iMassnahmenCache == null || iLastBewohner == null || (iController.getBewohner() != null && !DanUtil.equals(iLastBewohner.getId(), iController.getBewohner().getId())))
    {
      iMassnahmenCache = null;
      iLastBewohner = iController.getBewohner();
      if (iLastBewohner != null)
      {
        iMassnahmenCache = Massnahme_Feld.queryAktuelleMassnahmeFelder(Application.getInstance().getDanConnection(), iLastBewohner);
      }
    }
    return iMassnahmenCache;
  }


  /**
   * True when any selected checkbox's key carries an assessment bit that includes the requested
   * assessment. Unselected boxes never count.
   */
  public boolean isSISAssessmentActive(SIS_SonstigesRisikoAssessmentBitValue pAssessmentBit)
  {
    for (AnamneseFeldRisikoKey lTyp : iCheckboxMap.keySet())
    {
      if (iCheckboxMap.get(lTyp).isSelected())
      {
        DanBit lAssessmentBit = lTyp.getAssessmentBit();
        if (lAssessmentBit != null)
        {
          if (lAssessmentBit.getBit(pAssessmentBit.getNrBit()))
          {
            return true;
          }
        }
      }
    }
    return false;
  }


  /**
   * Only stores the bits. They take effect at the next updatePanel.
   */
  public void refreshFelder(DanBit pFelderBit)
  {
    iFelderBit = pFelderBit;
  }

  /**
   * Re-enables the button without checking rights; the next updatePanel recomputes the state.
   */
  public void resetMangelernaehrung()
  {
    iUebernahmeMangelernaehrung.setEnabled(true);
  }


  public void resetKontinenz()
  {
    iUebernahmeKontinenz.setEnabled(true);
  }

  public void resetMundgesundheit()
  {
    iUebernahmeMundgesundheit.setEnabled(true);
  }


  /**
   * Collects the positive topic numbers of selected boxes in HashMap iteration order, without
   * sorting or removing duplicates, so two selected keys with the same topic add it twice.
   */
  public ArrayList<Long> getSISThemenfelder()
  {
    ArrayList<Long> lArrayList = new ArrayList<Long>();
    for (AnamneseFeldRisikoKey lKey : iCheckboxMap.keySet())
    {
      if(lKey.getFeldTyp().getThemenfeld() != null && lKey.getFeldTyp().getThemenfeld() > 0 && iCheckboxMap.get(lKey).isSelected())
      {
        lArrayList.add(lKey.getFeldTyp().getThemenfeld());
      }
    }
    return lArrayList;
  }
}
