/*
 * Swing panel that lists a resident's representative relations (BetreuerVertreterBeziehung) and
 * edits the selected one. A navigation table sits on the left; on the right is a scrollable detail
 * area with the associated Betreuer, the representative's address panel, the Vollmachten table and
 * the notify, care-transfer, priority and remark fields. setBusinessObject loads the current
 * Bewohner and then shows the selected relation, starts a blank one, or opens the Betreuer
 * selection frame when the resident has no Betreuer; getSaveDetailData builds a new relation
 * object from the widgets for saving. Field handlers mark the mask as edited only while the
 * controller is not ignoring save events. Two flags carry state between calls:
 * isWorkingWithVollmachten, consumed once by the next newDetailData or getCurrentDetailData, and
 * isNewData, which updatePanel uses to allow address edits only for a new relation.
 */
package dan.bewegungsdaten.bewohner;

import dan.bewegungsdaten.bewohner.dialogs.BewohnerVertreterVollmachtenDialog;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.dialog.BasicOldInputDialog;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.database.ColumnNames;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanBorderTiteledPanel;
import dan.gui.DanButton;
import dan.gui.DanCheckBox;
import dan.gui.DanLabel;
import dan.gui.DanMultilineTextField;
import dan.gui.DanMultilineTextFieldScroll;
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
import dan.stammdaten.businessObjects.Anrede;
import dan.stammdaten.businessObjects.Betreuer;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.BetreuerVertreterBeziehung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Bezugsperson;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Titel;
import dan.stammdaten.businessObjects.VertreterVollmacht;
import dan.stammdaten.shared.BetreuerComboBoxModel;
import dan.stammdaten.shared.PrioritaetenstufenComboBoxModel;
import dan.util.DanDate;
import dan.util.DanScreenSize;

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

/**
 * Detail tab for a resident's representatives; it also registers itself as ActionListener on the
 * address panel, so changes reported by VertreterPanel arrive in actionPerformed below.
 */
public class BewohnerVertreterPanel
       extends BasicPanel
       implements ColumnNames, ActionListener
{
    private GridBagLayout                         gridBagLayout               = new GridBagLayout();

    private DanDetailSaveButtonPanel              buttonPanel                 = null;

    /**
     * Left-hand list of relations; its selection is the relation the detail fields show and the
     * one getSaveDetailData takes the transaction identification from.
     */
    protected VertreterNavigationTablePanel       vertreterNavigationpanel    = null;
    protected DanBorderTiteledPanel               detailPanel                 = null;
    private GridBagLayout                         gridBagLayoutDetailPanel    = new GridBagLayout();
    private DanLabel                              labelZugehoerigerBetreuer   = new DanLabel();
    private DanTextField                          textfieldBetreuerAnrede     = new DanTextField();
    private DanTextField                          textfieldBetreuerTitel      = new DanTextField();
    private DanTextField                          textfieldBetreuerVorname    = new DanTextField();
    private DanComboBox2                          comboboxBetreuerName        = null;
    private DanButton                             buttonBetreuer              = null;
    protected VertreterPanel               panelAllgemeineDaten        = null;

    protected DanBorderTiteledPanel               panelPersoenlicheDaten      = null;
    private GridBagLayout                         gridBagLayoutPersoenlicheDaten = new GridBagLayout();
    private VollmachtenTablePanel                 panelVollmachten            = null;
    private DanLabel                              labelVertreterBenachrichtigen;
    private DanYesNoOptionGroup                   optionGroupVertreterBenachrichtigen = new DanYesNoOptionGroup();
    protected DanLabel                            labelPrioritaet             = new DanLabel();
    protected DanComboBox2                        comboboxPrioritaet          = null;
    private DanLabel                              labelBemerkung              = new DanLabel();
    private DanMultilineTextField                 multilineTextfieldBemerkung = new DanMultilineTextFieldScroll();

    /**
     * Betreuer the edited representative belongs to; filled from a loaded relation or from the
     * Betreuer combobox, reset to null on load and on a new record, and written unchanged into the
     * saved relation.
     */
    private Betreuer                              zugehoerigerBetreuer        = null;

    /**
     * One-shot flag set when the Betreuer button opens VertreterFrame; the next newDetailData or
     * getCurrentDetailData reads it and immediately resets it to false, so only one of those calls
     * sees it.
     */
    private boolean                               isWorkingWithVollmachten    = false;

    /**
     * Representative of the relation last loaded; getSaveDetailData falls back to it when the
     * address panel returns data that is not a NatuerlichePerson, and it is null after a cleared
     * or empty selection.
     */
    private Betreuer                              actualVertreter             = null;
    /**
     * Database tag of the loaded representative's Personentyp, null whenever actualVertreter is
     * null.
     */
    private Long                                  actualVertreterPerstypId    = null;

    private static final int                      COL_VOLLMACHT               = 0;
    private static final int                      COL_VON                     = 1;
    private static final int                      COL_BIS                     = 2;
    private static final int                      COL_BEMERKUNG               = 3;
    private static final int                      COL_NR_VOLLMACHTEN          = 4;
    /**
     * True only after newDetailData took its new-record path and until the next setBusinessObject
     * or setBeteuerVertreterBeziehung; updatePanel uses it to open the address panel for editing
     * and keep the Vollmachten table out of edit mode.
     */
    private boolean isNewData = false;
    private DanCheckBox iCheckboxAufPflegeUEberleitung;


    /**
     * Sub-panels are created here before jbInit because jbInit only sizes and places them; a
     * failure in jbInit is reported through the controller instead of being thrown to the caller.
     */
    public BewohnerVertreterPanel(BasicController pController, ResourceBundle pResources)
    {
      super(pController, pResources);
      setRegisterNr(7);

      // Routes clicks on the address panel by component name: the first name must equal the one
      // set on the notify option group in jbInit, the second the resource text set as name of the
      // priority combobox, and both cases only mark the mask as edited.
      MouseListener lMouse = new MouseAdapter() {
          public void mouseClicked(MouseEvent pE)
          {
             if (pE.getComponent().getName().equals("Vetreter_Benachrichtigen"))
             {
                optionGroupVertreterBenachrichtigen_ActionPerformed(null);
             }
             else if (pE.getComponent().getName().equals(resources.getString("label.betreuer.prioritaet")))
             {
                comboboxPrioritaet_ActionPerformed(null);
             }
          }
    };

      buttonPanel = new DanDetailSaveButtonPanel(controller);
      vertreterNavigationpanel  = new VertreterNavigationTablePanel(this, controller, resources);
      panelVollmachten          = new VollmachtenTablePanel(this, controller, resources);
      // The same permission is passed to VertreterPanel for both of its boolean parameters.
      boolean isNeuerfassenErlaubt = controller.isModifyAllowed(StatPflegeRechte.TAB_ADRESSEN_ANGEHOERIGE);
      panelAllgemeineDaten      = new VertreterPanel(this, controller, isNeuerfassenErlaubt,isNeuerfassenErlaubt);
      // Makes this panel's actionPerformed run on address changes, which marks the detail data as
      // changed.
      panelAllgemeineDaten.addActionListener(this);
      panelAllgemeineDaten.addMouseListener(lMouse);

      try
      {
         jbInit();
      } catch (Exception e)
      {
         controller.findAndShowErrorMessage(e);
      }
    }

    public String getHelpId()
    {
        return "vertreter.htm";
    }

    private void jbInit() throws Exception
    {

       buttonPanel.setDeleteButtonToolTipText(resources.getString("button.vertreter.buttonpanel.delete.tooltipText"));
       buttonPanel.setDeleteButtonIcon(GUIFactory.getIcon("delrec.png"));
       buttonPanel.setName("VertreterButtonPanel");
       // Save, delete and other button-bar events of this tab are handled by a VertreterListener
       // bound to this panel.
       buttonPanel.setDanDetailListener(new VertreterListener(this,null));

       vertreterNavigationpanel.setMaximumSize(new Dimension(130, 200));
       vertreterNavigationpanel.setMinimumSize(new Dimension(130, 200));
       vertreterNavigationpanel.setPreferredSize(new Dimension(130, 200));

       labelZugehoerigerBetreuer.setText(resources.getString("label.vertreter.zugehoerigerBetreuer")+":");
       labelZugehoerigerBetreuer.setMaximumSize(new Dimension(165, GUIFactory.STANDARD_FIELD_HEIGHT));
       labelZugehoerigerBetreuer.setMinimumSize(new Dimension(165, GUIFactory.STANDARD_FIELD_HEIGHT));
       labelZugehoerigerBetreuer.setPreferredSize(new Dimension(165, GUIFactory.STANDARD_FIELD_HEIGHT));
       textfieldBetreuerAnrede.setMaximumSize(new Dimension(47, GUIFactory.STANDARD_FIELD_HEIGHT));
       textfieldBetreuerAnrede.setMinimumSize(new Dimension(47, GUIFactory.STANDARD_FIELD_HEIGHT));
       textfieldBetreuerAnrede.setPreferredSize(new Dimension(47, GUIFactory.STANDARD_FIELD_HEIGHT));
       textfieldBetreuerAnrede.setText("");
       textfieldBetreuerTitel.setMaximumSize(new Dimension(50, GUIFactory.STANDARD_FIELD_HEIGHT));
       textfieldBetreuerTitel.setMinimumSize(new Dimension(50, GUIFactory.STANDARD_FIELD_HEIGHT));
       textfieldBetreuerTitel.setPreferredSize(new Dimension(50, GUIFactory.STANDARD_FIELD_HEIGHT));
       textfieldBetreuerAnrede.setText("");
       textfieldBetreuerVorname.setMaximumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
       textfieldBetreuerVorname.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
       textfieldBetreuerVorname.setPreferredSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
       textfieldBetreuerVorname.setText("");

       // The combobox model starts with the Bewohner current at construction time;
       // setBusinessObject hands it each newly loaded Bewohner.
       comboboxBetreuerName = new DanComboBox2(new BetreuerComboBoxModel(controller, (Bewohner)controller.getModel().getCurrentBusinessObject(), true));
       comboboxBetreuerName.setMaximumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
       comboboxBetreuerName.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
       comboboxBetreuerName.setPreferredSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
       comboboxBetreuerName.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           comboboxBetreuerName_ActionPerformed(e);
         }
       });
       comboboxBetreuerName.setName("Vertreter_Name");

       buttonBetreuer = GUIFactory.getButtonText(resources.getString("button.vertreter.betreuer"), null);
       buttonBetreuer.setToolTipText(resources.getString("button.vertreter.betreuer.tooltipText"));
       // Opens the Betreuer/representative selection frame; save events are suppressed while it
       // runs so that filling the address panel from the returned person does not count as a user
       // edit.
       buttonBetreuer.addActionListener(new ActionListener()
       {
         public void actionPerformed(ActionEvent e)
         {
            try
            {
              controller.setIgnoreSaveEvents(true);

              panelAllgemeineDaten.setEnabled(true);

              if (controller.getModel().getCurrentBusinessObject() instanceof Bewohner)
              {
                // Set before the frame opens so that the next newDetailData opens the Vollmachten
                // dialog instead of clearing the mask for a new record.
                isWorkingWithVollmachten = true;
                VertreterFrame frame = new VertreterFrame(controller.getBasicWindow(), (Bewohner)controller.getModel().getCurrentBusinessObject(), (VertreterController)controller);
                BusinessObject returnVal = frame.start();

                // A null result leaves the address panel unchanged; a non-null result is cast to
                // NatuerlichePerson and shown as the representative's address data.
                if (returnVal != null)
                {
                  panelAllgemeineDaten.setAdressdata((NatuerlichePerson)returnVal);
                }
              }
              else
              {
                controller.findAndShowErrorMessage(new Exception("Aktuelles Business Object vom falschen Type!"));
              }
              controller.setIgnoreSaveEvents(false);
            } catch (Exception ex)
            {
               controller.findAndShowErrorMessage(ex);
            }
         }
       });

       GUIFactory.setComponentSize(buttonBetreuer, 120);

       panelVollmachten.setMaximumSize(new Dimension(300,105));
       panelVollmachten.setMinimumSize(new Dimension(300,105));
       panelVollmachten.setPreferredSize(new Dimension(300,105));

       labelVertreterBenachrichtigen = GUIFactory.getLabel(resources.getString("label.vertreter.vertreterBenachrichtigen"));
       optionGroupVertreterBenachrichtigen.setMaximumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
       optionGroupVertreterBenachrichtigen.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
       optionGroupVertreterBenachrichtigen.setPreferredSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
       // This name is what the mouse listener in the constructor compares against, so both must be
       // changed together.
       optionGroupVertreterBenachrichtigen.setName("Vetreter_Benachrichtigen");

       optionGroupVertreterBenachrichtigen.addActionListener(new ActionListener()
       {
          public void actionPerformed(ActionEvent pE)
          {
             optionGroupVertreterBenachrichtigen_ActionPerformed(pE);
          }
       });

       // The checkbox shares the notify handler, so toggling it only marks the mask as edited
       // unless save events are suppressed.
       iCheckboxAufPflegeUEberleitung = GUIFactory.getFieldCheckBox(false,
          (pE) -> optionGroupVertreterBenachrichtigen_ActionPerformed(pE));

       // The label uses the display text of column CLBT_PFLEGEUEB_KZ, the same text
       // requestFieldFocus returns for a validation error on that column.
       DanLabel lLabelAufPflegeUEberleitung = GUIFactory.getLabel(
          BusinessObjectUtil.getDisplayText(BetreuerVertreterBeziehung.class, "CLBT_PFLEGEUEB_KZ"));
       iCheckboxAufPflegeUEberleitung.connectLabel(lLabelAufPflegeUEberleitung);

       labelPrioritaet.setText(resources.getString("label.vertreter.prioritaet")+":");
       labelPrioritaet.setMaximumSize(new Dimension(160, GUIFactory.STANDARD_FIELD_HEIGHT));
       labelPrioritaet.setMinimumSize(new Dimension(160, GUIFactory.STANDARD_FIELD_HEIGHT));
       labelPrioritaet.setPreferredSize(new Dimension(160, GUIFactory.STANDARD_FIELD_HEIGHT));

       comboboxPrioritaet = new DanComboBox2(new PrioritaetenstufenComboBoxModel(controller, true));
       comboboxPrioritaet.setMaximumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
       comboboxPrioritaet.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
       comboboxPrioritaet.setPreferredSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));

       // The resource text doubles as component name and is matched by the mouse listener in the
       // constructor.
       comboboxPrioritaet.setName(resources.getString("label.betreuer.prioritaet"));

       comboboxPrioritaet.addActionListener(new ActionListener()
       {
          public void actionPerformed(ActionEvent e)
          {
             comboboxPrioritaet_ActionPerformed(e);
          }
       });

       labelBemerkung.setText(resources.getString("label.vertreter.bemerkung")+":");
       labelBemerkung.setMaximumSize(new Dimension(160, GUIFactory.STANDARD_FIELD_HEIGHT));
       labelBemerkung.setMinimumSize(new Dimension(160, GUIFactory.STANDARD_FIELD_HEIGHT));
       labelBemerkung.setPreferredSize(new Dimension(160, GUIFactory.STANDARD_FIELD_HEIGHT));

       int lBemerkungHeight;

       // With extra scrolling enabled the remark field gets a height of 100 pixels, otherwise 28,
       // one line's worth.
       if (DanScreenSize.getInstance().isExtraScrolling()) 
       {
          lBemerkungHeight = 100; 
       }
       else
       {
          lBemerkungHeight = 28; 
       }
       multilineTextfieldBemerkung.setMaximumSize(new Dimension(300, lBemerkungHeight)); 
       multilineTextfieldBemerkung.setMinimumSize(new Dimension(300, lBemerkungHeight));
       multilineTextfieldBemerkung.setPreferredSize(new Dimension(300, lBemerkungHeight));
       multilineTextfieldBemerkung.setText("");
       multilineTextfieldBemerkung.addActionListener(new ActionListener()
       {
          public void actionPerformed(ActionEvent e)
          {
             multilineTextfieldBemerkung_ActionPerformed(e);
          }
       });

       // Rows of the personal-data box: row 0 holds the Vollmachten table across five columns, row
       // 1 the notify option, row 2 the priority, row 3 the remark; the care-transfer checkbox is
       // placed in at most one row.
       panelPersoenlicheDaten = new DanBorderTiteledPanel("  "+resources.getString("frame.vertreter.persoenlicheDaten")+"  ");
       panelPersoenlicheDaten.initDefaultLayout();
       panelPersoenlicheDaten.addToPanel(panelVollmachten, 0, 0, 5, BOTH);

       // Without any valid ambulant licence the notify option is shown, and the checkbox joins it
       // only when TouchBasis or Behindertenhilfe is active; with an ambulant licence the option
       // is hidden but its state is still saved.
       if (!DanAmbulant.isAnyLicenceAmbulantValid())
       {
          panelPersoenlicheDaten.addToPanel(labelVertreterBenachrichtigen, 0, 1, 1, NONE);
          panelPersoenlicheDaten.addToPanel(optionGroupVertreterBenachrichtigen, 1, 1, 1, NONE);

          if (DanProgram.TouchBasis.isActive() || DanBehindertenhilfe.isProgramActive())
          {
             panelPersoenlicheDaten.addToPanel(lLabelAufPflegeUEberleitung, 2, 1, 1, NONE);
             panelPersoenlicheDaten.addToPanel(iCheckboxAufPflegeUEberleitung, 3, 1, 1, NONE);
             panelPersoenlicheDaten.addToPanel(GUIFactory.getDummy(), 4, 1, 1, HORIZONTAL);
          }
       }

       panelPersoenlicheDaten.addToPanel(labelPrioritaet, 0, 2, 1, NONE);
       panelPersoenlicheDaten.addToPanel(comboboxPrioritaet, 1, 2, 1, NONE);

       // With an ambulant licence the checkbox moves to the priority row; if neither branch places
       // it, it is never shown but its value is still read on save.
       if (DanAmbulant.isAnyLicenceAmbulantValid())
       {
          panelPersoenlicheDaten.addToPanel(lLabelAufPflegeUEberleitung, 2, 2, 1, NONE);
          panelPersoenlicheDaten.addToPanel(iCheckboxAufPflegeUEberleitung, 3, 2, 1, NONE);
          panelPersoenlicheDaten.addToPanel(GUIFactory.getDummy(), 4, 2, 1, HORIZONTAL);
       }

       panelPersoenlicheDaten.addToPanel(labelBemerkung, 0, 3, 2, NONE);
       panelPersoenlicheDaten.addToPanel((JComponent)multilineTextfieldBemerkung, 1, 3, 4, BOTH);

       // Detail grid: row 0 holds the label, Anrede, Titel, Vorname (two cells) and the Betreuer
       // combobox in column 5; row 1 the Betreuer button; rows 2 and 3 span all six columns, and
       // only row 3 takes full vertical weight.
       detailPanel = new DanBorderTiteledPanel("  "+resources.getString("frame.vertreter")+"  ");
       detailPanel.setLayout(gridBagLayoutDetailPanel);

       detailPanel.add(labelZugehoerigerBetreuer, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.1
       ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
       detailPanel.add(textfieldBetreuerAnrede, new GridBagConstraints(1, 0, 1, 1, 0.05, 0.1
       ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
       detailPanel.add(textfieldBetreuerTitel, new GridBagConstraints(2, 0, 1, 1, 0.05, 0.1
       ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
       detailPanel.add(textfieldBetreuerVorname, new GridBagConstraints(3, 0, 2, 1, 0.1, 0.1
       ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
       detailPanel.add(comboboxBetreuerName, new GridBagConstraints(5, 0, 1, 1, 0.1, 0.1
       ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 2), 0, 0));
       detailPanel.add(buttonBetreuer, new GridBagConstraints(0, 1, 1, 1, 0.1, 0.1
       ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
       detailPanel.add(panelAllgemeineDaten, new GridBagConstraints(0, 2, 6, 1, 1.0, 0.1
       ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
       detailPanel.add(panelPersoenlicheDaten, new GridBagConstraints(0, 3, 6, 1, 1.0, 1.0
       ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

       // The whole detail area is wrapped in a scroller; in extra-scrolling mode the wrapper is
       // fixed at 690 and the inner panel at 650 by 600 so the scroller, not the panel, absorbs
       // the overflow.
       DanScrollerHandler lScrollerVertreter = new DanScrollerHandler(detailPanel);
       JComponent lWrappedScrollVertreter = lScrollerVertreter.buildWrapper();

       if (DanScreenSize.getInstance().isExtraScrolling())
       {
          GUIFactory.setComponentSize(lWrappedScrollVertreter, 690);
          GUIFactory.setComponentSize(detailPanel, 650, 600);
       }

       // Outer grid: button bar top-left, navigation table below it, and the scrolled detail area
       // in column 1 spanning both rows, pulled up by a negative top inset of 5.
       this.setLayout(gridBagLayout);
       this.add(buttonPanel, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0
       ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
       this.add(vertreterNavigationpanel, new GridBagConstraints(0, 1, 1, 1, 0.1, 1.0
       ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
       this.add(lWrappedScrollVertreter, new GridBagConstraints(1, 0, 1, 2, 1.0, 1.1
       ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(-5, 0, 0, 0), 0, 0));
    }

    /**
     * Expects a Bewohner (the cast fails on any other type). With Betreuer and representatives
     * present it shows the navigation selection, with Betreuer but no representatives it starts a
     * new record, and without any Betreuer it opens the selection frame at once.
     */
    public void setBusinessObject(BusinessObject pBusinessObject)
    {
       Bewohner bewohner = (Bewohner)pBusinessObject;
       isNewData = false;

       zugehoerigerBetreuer = null;

       vertreterNavigationpanel.updateNavigationModel();
       ((BetreuerComboBoxModel)comboboxBetreuerName.getDanModel()).setBewohner(bewohner);

       if (bewohner.getBetreuer() != null && bewohner.getBetreuer().size() != 0)
       {
         if (bewohner.getVertreter() != null && bewohner.getVertreter().size() > 0)
         {
            // getSelectedObject may return null here, in which case setBeteuerVertreterBeziehung
            // clears all fields.
            setBeteuerVertreterBeziehung((BetreuerVertreterBeziehung)vertreterNavigationpanel.getSelectedObject());
         } else
         {
            newDetailData();
         }
       }
       else
       {
         // doClick runs the button listener synchronously, and that listener ends by switching
         // save-event suppression off; the next line switches it back on after the frame has
         // returned.
         buttonBetreuer.doClick();
         controller.setIgnoreSaveEvents(true);
       }
    }

    /**
     * Copies one relation into the widgets; null clears the fields and the remembered
     * representative. isNewData is reset first, so any shown relation counts as existing data for
     * updatePanel.
     */
    private void setBeteuerVertreterBeziehung( BetreuerVertreterBeziehung pBetreuerVertreterBeziehung )
    {
      isNewData = false;
       if (pBetreuerVertreterBeziehung == null)
       {
          // re-set all field data
          actualVertreter = null;
          actualVertreterPerstypId = null;
          clearAllFields();
          return;
       } // else all other fields later

       zugehoerigerBetreuer = pBetreuerVertreterBeziehung.getBetreuer();

       // A relation without Betreuer blanks the read-only name fields and the combobox selection
       // instead of keeping the values of the previously shown relation.
       if (zugehoerigerBetreuer != null)
       {
         Anrede anrede = zugehoerigerBetreuer.getAnrede();

         if (anrede != null)
         {
            textfieldBetreuerAnrede.setText(anrede.toString());
         } else
         {
            textfieldBetreuerAnrede.setText("");
         }
         Titel titel = zugehoerigerBetreuer.getTitel();
         if (titel != null)
         {
            textfieldBetreuerTitel.setText(titel.toString());
         } else
         {
            textfieldBetreuerTitel.setText("");
         }
         textfieldBetreuerVorname.setText(zugehoerigerBetreuer.getVorname());

         comboboxBetreuerName.setSelectedItem(zugehoerigerBetreuer);
       }
       else
       {
         textfieldBetreuerAnrede.setText("");
         textfieldBetreuerTitel.setText("");
         textfieldBetreuerVorname.setText("");

         comboboxBetreuerName.setSelectedItem(null);
       }

       // update personal data panel
       Betreuer vertreter = pBetreuerVertreterBeziehung.getVertreter();
       // The representative must be present and carry a Personentyp, as its database tag is read
       // right after without a null check.
       panelAllgemeineDaten.setAdressdata(vertreter);

       actualVertreter = vertreter;
       actualVertreterPerstypId = vertreter.getPersonentyp().getDatabaseTag();

       panelVollmachten.updateModel();

       if (pBetreuerVertreterBeziehung.getSollBenachrichtigtWerden())
       {
          optionGroupVertreterBenachrichtigen.setYesButton();
       }
       else
       {
          optionGroupVertreterBenachrichtigen.setNoButton();
       }

       // The care-transfer checkbox and priority are taken from the relation as stored, even when
       // the checkbox is not placed in the layout.
       iCheckboxAufPflegeUEberleitung.setPreferredValue(pBetreuerVertreterBeziehung.getInPflegeueberleitungsbogenUebernehmen());

       comboboxPrioritaet.setSelectedItem(pBetreuerVertreterBeziehung.getPrioritaet());
       multilineTextfieldBemerkung.setText(pBetreuerVertreterBeziehung.getBemerkung());
    }

    //Betreuer_Vertreter_Beziehung zum Speichern zusammenstellen
    public BusinessObject getSaveDetailData()
    {
       // A fresh relation object is built on each call; only the selected relation's transaction
       // identification is carried over, so with no selection (a new record) none is set.
       BetreuerVertreterBeziehung vertreterbeziehung = new BetreuerVertreterBeziehung();
       // The selected relation is read directly, so the Vollmachten flag is left untouched.
       BetreuerVertreterBeziehung displayed = getSelectedBetreuerVertreterBeziehung();
       if (displayed != null)
       {
         vertreterbeziehung.setTransactionIdentification(displayed.getTransactionIdentification());
       }
       // The Bewohner id comes from the controller's current business object, not from the
       // relation being edited.
       vertreterbeziehung.setBewohnerId(controller.getModel().getCurrentBusinessObject().getId());

       // ein Vertreterperson kann ein Ansprechpartner sein! Man bekommt eine Rückmeldung vom AdressenPanel
       // und diese kann sowohl eine Vertreterperson, als auch eine Ansprechpartner sein!!!!!!!!!
       if (panelAllgemeineDaten.getAdressdata() != null)
       {
          // A NatuerlichePerson from the address panel is wrapped in a new Betreuer; any other
          // type keeps the representative loaded by setBeteuerVertreterBeziehung, which is null
          // after a clear.
          if (panelAllgemeineDaten.getAdressdata() instanceof NatuerlichePerson)
          {
             vertreterbeziehung.setVertreter(new Betreuer((NatuerlichePerson)panelAllgemeineDaten.getAdressdata()));
          } else
          {
             vertreterbeziehung.setVertreter(actualVertreter);
          }
       } else
       {
          vertreterbeziehung.setVertreter(null);
       }

       // May be null when no Betreuer was chosen in the combobox and none came with the loaded
       // relation.
       vertreterbeziehung.setBetreuer(zugehoerigerBetreuer);

       // Always stores TRUE or FALSE, never null; after clearAllFields the group is on "no", so an
       // untouched new record saves FALSE.
       if (optionGroupVertreterBenachrichtigen.isYesSelected())
       {
          vertreterbeziehung.setSollBenachrichtigtWerden(Boolean.TRUE);
       } else
       {
          vertreterbeziehung.setSollBenachrichtigtWerden(Boolean.FALSE);
       }
       vertreterbeziehung.setInPflegeueberleitungsbogenUebernehmen(
          (Boolean)iCheckboxAufPflegeUEberleitung.getPreferredValue());
       // The priority is the combobox's filtered selection cast to Long, so the model must yield
       // Long values or null.
       vertreterbeziehung.setPrioritaet((Long)comboboxPrioritaet.getSelectedItemFullFiltered());
       vertreterbeziehung.setBemerkung(multilineTextfieldBemerkung.getText());
       return vertreterbeziehung;
    }

    /**
     * Returns the navigation table's selection, null when nothing is selected, for example right
     * after newBetreuerVertreterBeziehung sets the selection to -1.
     */
    public BetreuerVertreterBeziehung getSelectedBetreuerVertreterBeziehung()
    {
       return (BetreuerVertreterBeziehung)vertreterNavigationpanel.getSelectedObject();
    }

    /**
     * After the Betreuer button was used, the flag is cleared and the Vollmachten dialog opens for
     * the selected relation's id, which relies on a relation being selected; otherwise a new
     * relation record is started.
     */
    public void newDetailData()
    {
       if (isWorkingWithVollmachten)
       {
          isWorkingWithVollmachten = false;
          showDialogVertreterVollmachten(null,
             ((BetreuerVertreterBeziehung)vertreterNavigationpanel.getSelectedObject()).getId());
       }
       else
       {
          isNewData = true;
          newBetreuerVertreterBeziehung();
       }
    }

    /**
     * Opens BewohnerVertreterVollmachtenDialog through BasicOldInputDialog, passing the given
     * business object and parameter; newDetailData passes null and the relation id.
     */
    protected void showDialogVertreterVollmachten(BusinessObject pBusinessObject, Object pParameter)
    {
       BasicOldInputDialog.start(controller.getBasicWindow(), controller, resources,
          BewohnerVertreterVollmachtenDialog.class, pBusinessObject, pParameter);
    }

    /**
     * Blank record: fields cleared, navigation deselected, address editable, Vollmachten disabled,
     * Betreuer forgotten; updateMask then refreshes the controller's view of the mask.
     */
    private void newBetreuerVertreterBeziehung()
    {
       clearAllFields();

       vertreterNavigationpanel.setSelectedObject(-1);
       panelAllgemeineDaten.setEnabled(true);
       panelVollmachten.setEnabled(false);

       zugehoerigerBetreuer = null;

       controller.updateMask();
    }

    /**
     * Unlike clearAllFields this also empties the navigation table, so no relation remains
     * selectable.
     */
    public void clearAll()
    {
       vertreterNavigationpanel.clearModel();
       clearAllFields();
    }

    /**
     * Save events are suppressed while the fields are reset so their change handlers do not mark
     * the mask as edited; the method always ends with suppression off, whatever the caller had
     * set.
     */
    private void clearAllFields()
    {
       controller.setIgnoreSaveEvents(true);
       panelAllgemeineDaten.clearAll();
       panelVollmachten.clearModel();

       // clear all fields
       textfieldBetreuerAnrede.setText("");
       textfieldBetreuerTitel.setText("");
       textfieldBetreuerVorname.setText("");

       comboboxBetreuerName.setSelectedItem(null);

       optionGroupVertreterBenachrichtigen.setNoButton();
       iCheckboxAufPflegeUEberleitung.clearValue();
       comboboxPrioritaet.clearComboBox();
       multilineTextfieldBemerkung.setText("");
       controller.setIgnoreSaveEvents(false);
    }

    /**
     * lModify needs both the modify flag and a current business object. Example: modify true and
     * an existing relation selected gives lModify true, address panel disabled, other fields and
     * delete enabled; a new record enables the address panel but not delete, since nothing is
     * selected.
     */
    public void updatePanel(boolean modify)
    {
       boolean lModify = modify && controller.getCurrentBusinessObject() != null;
       boolean modifyOnlyWhenNew = lModify && isNewData;

       updateButtonBarEditInMask(buttonPanel, lModify, vertreterNavigationpanel.getSelectedObject() != null);

       panelVollmachten.updatePanel(lModify && !isNewData);
       // With no selection and no new record nothing is editable or printable, apart from the
       // Betreuer button, which is enabled in every case.
       if (vertreterNavigationpanel.getSelectedObject() == null && !isNewData)
       {
          lModify = false;
          panelAllgemeineDaten.setEnabled(false);
          buttonPanel.setPrintButtonEnabled(false);
       } else
       {
         panelAllgemeineDaten.setEnabled(modifyOnlyWhenNew);
         buttonPanel.setPrintButtonEnabled(true);
       }
       panelVollmachten.setEnabled(lModify);

       buttonPanel.setDeleteButtonEnabled(lModify && vertreterNavigationpanel.getSelectedObject() != null);
       buttonBetreuer.setEnabled(true);
       // The Betreuer name fields are never editable; they change only through the combobox or a
       // loaded relation.
       textfieldBetreuerAnrede.setEnabled(false);
       textfieldBetreuerTitel.setEnabled(false);
       textfieldBetreuerVorname.setEnabled(false);

       comboboxBetreuerName.setEnabled(lModify);

       optionGroupVertreterBenachrichtigen.setEnabled(lModify);
       iCheckboxAufPflegeUEberleitung.setEnabled(lModify);
       comboboxPrioritaet.setEnabled(lModify);
       multilineTextfieldBemerkung.setEnabled(lModify);
    }

    /**
     * Returns the Vollmachten panel's current data only on the first call after the Betreuer
     * button was used, resetting the flag; every other call returns the selected relation or null.
     */
    public BusinessObject getCurrentDetailData()
    {
       if (isWorkingWithVollmachten)
       {
           isWorkingWithVollmachten = false;
           return panelVollmachten.getCurrentDetailData();
       }
       return getSelectedBetreuerVertreterBeziehung();
    }

    /**
     * Maps a validation error's column to the widget that edits it, focuses that widget and
     * returns a field name for the message; label texts lose their last character, the colon
     * appended in jbInit, so a label "X:" yields "X".
     */
    public String requestFieldFocus(DanFieldValidationException ex)
    {
       String columnName = ex.getColumnName();
       // CLBT_BETREUER_ID is the representative stored as Betreuer, so focus goes to the name
       // field of the address panel, whose text that panel returns.
       if (columnName.equals("CLBT_BETREUER_ID"))
       {
          return panelAllgemeineDaten.requestNameFocus();
       }
       else if (columnName.equals("CLBT_BENACHRICH_KZ"))
       {
          optionGroupVertreterBenachrichtigen.requestFocus();
          String helper = labelVertreterBenachrichtigen.getText();
          return helper.substring(0,helper.length()-1);
       }
       else if (columnName.equals("CLBT_PFLEGEUEB_KZ"))
       {
          iCheckboxAufPflegeUEberleitung.requestFocus();
          try
          {
             // The display text of the column is returned, and the column name when that lookup
             // throws.
             return BusinessObjectUtil.getDisplayText(BetreuerVertreterBeziehung.class, "CLBT_PFLEGEUEB_KZ");
          }
          catch (Exception pEx)
          {
             return columnName;
          }
       }
       else if (columnName.equals("CLBT_PRIORITAET"))
       {
          comboboxPrioritaet.requestFocus();
          String helper = labelPrioritaet.getText();
          return helper.substring(0,helper.length()-1);
       }
       else if (columnName.equals("CLBT_BEMERKUNG"))
       {
          multilineTextfieldBemerkung.requestFocus();
          String helper = labelBemerkung.getText();
          return helper.substring(0,helper.length()-1);
       }
       else if (columnName.equals("IST_VERTRET_VON_ID"))
       {
          comboboxBetreuerName.requestFocus();
          String helper = labelZugehoerigerBetreuer.getText();
          return helper.substring(0,helper.length()-1);
       }

       // Unknown columns get no focus change and are reported under their raw column name.
       return columnName;
    }

    /**
     * Ignored while save events are suppressed. A BetreuerBeziehung item is unwrapped to its
     * Betreuer, a Betreuer is taken as is, anything else yields null; the name fields follow, and
     * the mask is marked as edited.
     */
    public void comboboxBetreuerName_ActionPerformed(ActionEvent e)
    {
      try
      {
        if (controller.ignoreSaveEvents()) return;

        Object lSelectedItemFullFiltered = comboboxBetreuerName.getSelectedItemFullFiltered();

        if (lSelectedItemFullFiltered instanceof BetreuerBeziehung)
        {
          zugehoerigerBetreuer = ((BetreuerBeziehung)lSelectedItemFullFiltered).getBetreuer();
        }
        else if (lSelectedItemFullFiltered instanceof Betreuer)
        {
          zugehoerigerBetreuer = (Betreuer)lSelectedItemFullFiltered;
        }
        else
        {
          zugehoerigerBetreuer = null;
        }

        if (zugehoerigerBetreuer != null)
        {
          if (zugehoerigerBetreuer.getAnrede() != null)
          {
            textfieldBetreuerAnrede.setText(zugehoerigerBetreuer.getAnrede().toString());
          } else
          {
            textfieldBetreuerAnrede.setText("");
          }
          if (zugehoerigerBetreuer.getTitel() != null)
          {
            textfieldBetreuerTitel.setText(zugehoerigerBetreuer.getTitel().toString());
          } else
          {
            textfieldBetreuerTitel.setText("");
          }
          textfieldBetreuerVorname.setText(zugehoerigerBetreuer.getVorname());
        }
        else
        {
          zugehoerigerBetreuer = null;

          textfieldBetreuerAnrede.setText("");
          textfieldBetreuerTitel.setText("");
          textfieldBetreuerVorname.setText("");
        }

        controller.setSaveButtonStatus(true);
        buttonPanel.setEdit();
        // The Betreuer button and the Vollmachten table stay disabled until updatePanel runs
        // again, which re-enables the button.
        buttonBetreuer.setEnabled(false);
        panelVollmachten.setEnabled(false);
      }
      catch (Exception pEx)
      {
         controller.findAndShowErrorMessage(pEx);
      }
    }

    /**
     * Like the priority and remark handlers, it only enables saving and puts the button bar into
     * edit state, and does nothing while the controller ignores save events.
     */
    public void optionGroupVertreterBenachrichtigen_ActionPerformed(ActionEvent e)
    {
       if (controller.ignoreSaveEvents()) return;
       controller.setSaveButtonStatus(true);
       buttonPanel.setEdit();
    }

    public void comboboxPrioritaet_ActionPerformed(ActionEvent e)
    {
       if (controller.ignoreSaveEvents()) return;
       controller.setSaveButtonStatus(true);
       buttonPanel.setEdit();
    }

    public void multilineTextfieldBemerkung_ActionPerformed(ActionEvent e)
    {
       if (controller.ignoreSaveEvents()) return;
       controller.setSaveButtonStatus(true);
       buttonPanel.setEdit();
    }

    /**
     * Called for changes reported by the address panel; after the inherited handling it enables
     * the detail-data save status without checking ignoreSaveEvents, unlike the field handlers.
     */
    public void actionPerformed(ActionEvent e)
    {
       // Geerbte actionPerformed aufrufen!!
       super.actionPerformed(e);

       controller.setSaveDetailDataButtonStatus(true);
       buttonPanel.setEdit();
    }

    /**
     * Prints all relations from the navigation table as a "BEWOHNER_VERTRETER" report with the
     * current resident as header and Bewohner; any failure, including building the model, is shown
     * through the controller.
     */
    public void printDetailData()
    {
       try
       {
          DanRReportTable lReport = new DanRReportTable(controller.getBasicWindow(),
                                                        getVertreterFlexibleModel(),
                                                        null,
                                                        "BEWOHNER_VERTRETER");
          lReport.addHeaderObject(controller.getCurrentBusinessObject());

          lReport.setBewohner((BusinessObject)controller.getCurrentBusinessObject());

          lReport.setBezeichnung(resources.getString("frame.vertreter"));
          lReport.print(null, true, null, false, null, false, false, null);
       } catch (Exception e)
       {
          controller.findAndShowErrorMessage(e);
       }
    }

    /**
     * Builds a nested report model: one main row per relation with six plain columns, then a
     * contact sub-model as column 6 and a Vollmachten sub-model as column 7. Values are written
     * with an incrementing column index, so their order must match the addColumnDef order.
     */
    public DanRFlexibleModel getVertreterFlexibleModel() throws Exception
    {

       DanRFlexibleModel   lMainModel    = new DanRFlexibleModel();

       DanRFlexibleModelDef     lMainModelDef         = new DanRFlexibleModelDef("Main Report","Main Report",true,10,null,"Main Report",false);
       lMainModel.setModelDef(lMainModelDef);

       DanRFlexibleColumnDef    lColumn               = null;
       lColumn = new DanRFlexibleColumnDef("Name",                          String.class , true,25,   null, "Name"); lMainModelDef.addColumnDef(lColumn);
       lColumn = new DanRFlexibleColumnDef("Straße",                        String.class , true,25,   null, "Strasse"); lMainModelDef.addColumnDef(lColumn);
       lColumn = new DanRFlexibleColumnDef("Benachr.",                      Boolean.class , true,25,   null, "Benachrichtigt"); lMainModelDef.addColumnDef(lColumn);
       lColumn = new DanRFlexibleColumnDef("Zugehöriger Betreuer",          String.class , true,25,   null, "Zugehöriger Betreuer"); lMainModelDef.addColumnDef(lColumn);
       lColumn = new DanRFlexibleColumnDef("Plz",                           String.class , true,25,   null, "Postleitzahl"); lMainModelDef.addColumnDef(lColumn);
       lColumn = new DanRFlexibleColumnDef("Ort",                           String.class , true,25,   null, "Ort"); lMainModelDef.addColumnDef(lColumn);

       DanRFlexibleModelDef lSubComModelDef = new DanRFlexibleModelDef("SubCom Report","SubCom Report",true,10,null,"SubCom Report",false);
       // Nested model definitions are added as columns of the main definition, which is why each
       // main row ends with two sub-model cells.
       lMainModelDef.addColumnDef(lSubComModelDef);

       lColumn = new DanRFlexibleColumnDef("",                              String.class , true,25,   null, "leer"); lSubComModelDef.addColumnDef(lColumn);
       lColumn = new DanRFlexibleColumnDef("Telefon",                       String.class , true,25,   null, "Telefon"); lSubComModelDef.addColumnDef(lColumn);
       lColumn = new DanRFlexibleColumnDef("Mobil",                         String.class , true,25,   null, "Mobil"); lSubComModelDef.addColumnDef(lColumn);
       lColumn = new DanRFlexibleColumnDef("Fax",                           String.class , true,25,   null, "Fax"); lSubComModelDef.addColumnDef(lColumn);

       DanRFlexibleModelDef lSubModelDef = new DanRFlexibleModelDef("Sub Report","Sub Report",true,10,null,"Sub Report",false);
       lMainModelDef.addColumnDef(lSubModelDef);

       lColumn = new DanRFlexibleColumnDef("Vollmachten",                   String.class , true,25,   null, "Vollmachten"); lSubModelDef.addColumnDef(lColumn);
       lColumn = new DanRFlexibleColumnDef("Erteilt von",                   DanDate.class , true,25,   null, "Erteilt von"); lSubModelDef.addColumnDef(lColumn);
       lColumn = new DanRFlexibleColumnDef("Erteilt bis",                   DanDate.class , true,25,   null, "Erteilt bis"); lSubModelDef.addColumnDef(lColumn);


       Bezugsperson lVertreter = null;
       BetreuerVertreterBeziehung lVertreterBeziehung = null;
       // Rows come from the navigation table's data, so the report covers exactly the relations
       // listed there.
       ArrayList lVertreterBeziehungen = vertreterNavigationpanel.getModelData();

       int i=0;       // index for Rows
       int j=0;       // index for Columns
       int k=0;       // index for Sub Rows
       int l=0;       // index for Sub Cols

       for (i = 0; i < lVertreterBeziehungen.size(); i++)
       {
          lVertreterBeziehung = (BetreuerVertreterBeziehung)lVertreterBeziehungen.get(i);
          // Address and contact data are read from the relation's Bezugsperson, not from
          // getVertreter.
          lVertreter = lVertreterBeziehung.getBezugsperson();

          j = 0;
          lMainModel.setValueAt(                              lVertreter.getNachnameTitelVorname() ,i, j++);
          lMainModel.setValueAt(                              lVertreter.getStrasse() ,i, j++);
          lMainModel.setValueAt(                              lVertreterBeziehung.getSollBenachrichtigtWerden() ,i, j++);
          lMainModel.setValueAt(                              lVertreterBeziehung.getBetreuer() ,i, j++);

          lMainModel.setValueAt(                              lVertreter.getPostleitzahl() ,i, j++);
          lMainModel.setValueAt(                              lVertreter.getOrt() ,i, j++);

          // SUB COM MODEL

          // Store an entire Sub Com ModelDef
          DanRFlexibleModel lSubComModel = new DanRFlexibleModel();
          lSubComModel.setModelDef(lSubComModelDef);
          // The contact sub-model always has two rows: row 0 for business contacts and row 1 for
          // private ones, each starting with its label in the unnamed first column.
          l = 0;
          k = 0;
          lSubComModel.setValueAt(                              "dienstlich" ,l, k++);
          lSubComModel.setValueAt(                              lVertreter.getTelefonDienstlich() ,l, k++);
          lSubComModel.setValueAt(                              lVertreter.getHandyDienstlich() ,l, k++);
          lSubComModel.setValueAt(                              lVertreter.getFaxDienstlich() ,l, k++);

          l++;
          k = 0;

          lSubComModel.setValueAt(                              "privat" ,l, k++);
          lSubComModel.setValueAt(                              lVertreter.getTelefonPrivat() ,l, k++);
          lSubComModel.setValueAt(                              lVertreter.getHandyPrivat() ,l, k++);
          lSubComModel.setValueAt(                              lVertreter.getFaxPrivat() ,l, k++);

          // put the Sub Com Model into the Main Model
          lMainModel.setValueAt(lSubComModel ,i, j++);

          // MODEL

          // Store an entire Sub ModelDef
          DanRFlexibleModel lSubModel = new DanRFlexibleModel();
          lSubModel.setModelDef(lSubModelDef);

          // Loop over all (n)   lSubModelDef Columns and Rows()
          ArrayList lVollmachten = getVollmachten(lVertreterBeziehung);
          // One sub-row per Vollmacht with three columns; an empty list leaves the sub-model
          // without rows, but it is still stored in the main row.
          for (k = 0; k < lVollmachten.size(); k++)
          {
              VertreterVollmacht lVollmacht = (VertreterVollmacht)lVollmachten.get(k);

              l = 0;

              lSubModel.setValueAt(     lVollmacht.getVollmacht() ,k, l);

              l++;

              lSubModel.setValueAt(     lVollmacht.getErteiltVon() ,k, l);

              l++;

              lSubModel.setValueAt(     lVollmacht.getErteiltBis() ,k, l);
          }

          // put the Sub Model into the Main Model
          lMainModel.setValueAt(lSubModel ,i, j++);

       } // for all Vertreter

       return lMainModel;
    }

  /**
   * Reads the relation's Vollmachten through the controller's model cast to BewohnerModel, passing
   * the Vollmachten panel's getAbgelaufeAnzeigen setting so the report uses the same filter as the
   * panel.
   */
  public ArrayList getVollmachten(BetreuerVertreterBeziehung pVertreterBeziehung) throws Exception
  {
    return ((BewohnerModel)controller.getModel()).readVertreterVollmachten(pVertreterBeziehung.getId(), panelVollmachten.getAbgelaufeAnzeigen());
  }
}
