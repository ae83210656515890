/*
 * Swing detail panel for viewing and editing the single TI service configuration record: a URL
 * field, a connection-test button with success and failure labels, and a save/cancel button panel.
 * setBusinessObject loads the record into iServiceConf and fills the fields, while the
 * controller's ignore-save-events flag is on. Once that flag is off, field edits reach
 * actionPerformed, which marks the data as changed. On save, the controller gets the record from
 * getSaveDetailDataList as a copy of iServiceConf with the field values written in. The test
 * button's state depends on isURLAvailable, which reads the stored record rather than the text
 * field.
 */
package dan.zippzapp.telematik;

import dan.controlling.AbstractController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.database.ColumnNames;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.gui.DanButton;
import dan.gui.DanLabel;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailAdapter;
import dan.gui.buttonpanel.DanDetailSaveButtonPanel;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.telematik.TiServiceConfiguration;
import dan.util.DanUtil;
import dan.util.telematik.TIServiceRestException;
import dan.util.telematik.TelematikRestHandler;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class TiServiceConfigurationPanel extends BasicPanel implements ColumnNames
{
    private final int FIELD_WIDTH = 150;
    private final int BUTTON_WIDTH = 150;

    private Mandant iMandant;
    private BasicComponent iURLTISerivce, iTestButton;
    private DanLabel iTestLabel = GUIFactory.getLabel("OK!");
    private DanDetailSaveButtonPanel iDanButtonPanel;
    /**
     * Loaded in setBusinessObject and null when no service record exists; isURLAvailable reads it,
     * and getSaveDetailDataList uses it as the template for saving.
     */
    private TiServiceConfiguration iServiceConf;
    private DanLabel iLabelSuccess, iLabelFail;

    public TiServiceConfigurationPanel(TelematikController pController,
            ResourceBundle pResources)
    {
        super(pController, pResources);
        try
        {
            // A jbInit failure is shown to the user rather than thrown, so the panel is still
            // constructed, possibly with only part of its layout built.
            jbInit();
        } catch (Exception e)
        {
            controller.findAndShowErrorMessage(e);
        }
    }

    public String getHelpId()
    {
        return "telematik.htm";
    }

    public void setBusinessObject(BusinessObject pBusinessObject)
    {
        clearAll();
        // Save events are ignored while setDetailData fills the fields, so that filling them does
        // not count as a user edit.
        controller.setIgnoreSaveEvents(true);
        iMandant = controller.getCurrentMandant();
        try
        {
            iServiceConf = TiServiceConfiguration.queryTiServiceConfiguration();
            if (iServiceConf != null)
            {
                setDetailData(iServiceConf);
                // Events are turned back on only when a record exists; otherwise they stay ignored
                // and edits never mark the panel as changed.
                controller.setIgnoreSaveEvents(false);
            } else
            {
                AbstractController
                        .showErrorMessage("Es hat sich noch kein TI-Service mit der Datenbank verbunden. Bitte prüfen"
                                        + " Sie die Installation des TI-Service.",
                                "Fehler im TI-Service", controller.getOwner(), null);
            }
        } catch (Exception pEx)
        {
            throw new DanWrappedRunTimeException(pEx);
        }
    }

    protected BasicTable getBasicDetailTable()
    {
        return new BasicTable(controller, TiServiceConfiguration.class);
    }

    protected ArrayList<BasicComponent> getBasicDetailFields() throws Exception
    {

        ArrayList<BasicComponent> lList = new ArrayList<>();

        BasicTable lTable = getBasicDetailTable();

        BasicComponent lComponent;

        int lY = 1;
        // Bound to the TISERVICEURL column, the same value that isURLAvailable checks on the
        // stored record.
        iURLTISerivce =
                new BasicComponent(lTable, GUIFactory.getFieldText(FIELD_WIDTH, this), "TISERVICEURL");
        iURLTISerivce.setGridbag(null, 0, lY, 3, 1, HORIZONTAL);
        lList.add(iURLTISerivce);

        // Invisible filler at column 4 with FIELD_WIDTH, placed after the URL, which spans columns
        // 0 to 2; lY++ then moves the next components to row 2.
        lComponent = new BasicComponent(GUIFactory.getDummy(), "LEEER");
        lComponent.setGridbag(null, 4, lY++, 1, 1, HORIZONTAL);
        GUIFactory.setComponentWidth(lComponent.getComponent(), FIELD_WIDTH);
        lList.add(lComponent);

        DanButton lVerbindungsTestButoon =
                GUIFactory.getButtonText("Verbindung testen", p -> verbindungsTest());
        iTestButton = new BasicComponent(lVerbindungsTestButoon, null);
        GUIFactory.setComponentWidth(iTestButton.getComponent(), BUTTON_WIDTH);
        iTestButton.setGridbag(null, 0, lY, 2, 1, NONE);
        lList.add(iTestButton);

        iLabelSuccess = GUIFactory.getLabelWithout("OK!");
        lComponent = new BasicComponent(iLabelSuccess, null);
        // The success and failure labels share the same cell on row 2 (column 2, spanning 3), and
        // only one of them is shown after a test.
        lComponent.setGridbag(null, 2, lY, 3, 1, HORIZONTAL);
        iLabelSuccess.setFont(GUIFactory.getFontStandardBoldLargeSized());
        ImageIcon lIcon = GUIFactory.getIcon("haken.gif");
        lIcon = new ImageIcon(DanUtil.scaleImage(lIcon.getImage(), 24, 24, Image.SCALE_SMOOTH));

        iLabelSuccess.setIcon(lIcon);
        // Hidden until verbindungsTest or updatePanel sets the label's visibility.
        lComponent.setVisible(false);

        lList.add(lComponent);

        iLabelFail = GUIFactory.getLabelWithout("Fehlgeschlagen!");
        lComponent = new BasicComponent(iLabelFail, null);
        lComponent.setGridbag(null, 2, lY++, 3, 1, HORIZONTAL);
        iLabelFail.setFont(GUIFactory.getFontStandardBoldLargeSized());

        lIcon = GUIFactory.getIcon("warning.png");
        lIcon = new ImageIcon(DanUtil.scaleImage(lIcon.getImage(), 24, 24, Image.SCALE_SMOOTH));
        iLabelFail.setIcon(lIcon);
        lComponent.setVisible(false);

        lList.add(lComponent);

        return lList;

    }

    private void verbindungsTest()
    {
        TelematikRestHandler.AbfrageParameter lParam = new TelematikRestHandler.AbfrageParameter();
        boolean lConnected = false;
        try
        {
            // The handler cache is cleared first so that the ping is not answered from cached
            // state.
            TelematikRestHandler.getInstsance().clearCache();
            TelematikRestHandler.doAnfrage(TelematikRestHandler.GETTIRESTSERVCIEPING, lParam,
                    getDanConnection(), controller.getOwner());
            // Reached only if doAnfrage returns without throwing.
            lConnected = true;
        } catch (Exception pEx)
        {
            controller.findAndShowErrorMessage(pEx);
            return;
        } finally
        {
            // The finally block also runs after the return in catch, so a failed ping shows the
            // error dialog and then the failure label.
            iLabelSuccess.setVisible(lConnected);
            iLabelFail.setVisible(!lConnected);
        }

    }

    @Override
    public BusinessObject getBusinessObject() throws Exception
    {
        // Developers get an exception as a signal; everyone else gets null.
        if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper())
        {
            throw new Exception("not implemented");
        }
        return null;
    }

    private void jbInit() throws Exception
    {
        initDefaultLayout();
        iDanButtonPanel = new DanDetailSaveButtonPanel(controller);

        iDanButtonPanel.setPrintButtonVisible(false);
        iDanButtonPanel.setDeleteButtonVisible(false);
        iDanButtonPanel.setNewButtonVisible(false);

        iDanButtonPanel.setDanDetailListener(new DanDetailAdapter() {

            public void newButton_ActionPerformed()
            {
            }

            public void cancelButton_actionPerformed()
            {
                try
                {
                    // Cancel discards edits by having the controller reload the business object.
                    controller.refreshBusinessObject();
                } catch (Exception pEx)
                {
                    controller.findAndShowErrorMessage(pEx);
                }
            }

            public boolean saveButton_actionPerformed()
            {
                try
                {
                    controller.save(false);

                } catch (Exception pEx)
                {
                    controller.findAndShowErrorMessage(pEx);
                }
                // Returns true even when save threw; the error has already been shown to the user.
                return true;
            }

        });

        iDanButtonPanel.setPrintButtonVisible(false);
        addToPanel(iDanButtonPanel, 0, 0, 1, 1, HORIZONTAL);

        // Components must be built before their GUI is laid out, and the panel is closed off
        // vertically last.
        buildBasicComponents();
        buildBasicComponentsGUI();
        finishPanelVertically();
    }

    public void actionPerformed(ActionEvent pE)
    {
        if (!controller.ignoreSaveEvents())
        {
            controller.setSaveDetailDataListButtonStatus(true);
            // Test button state is recomputed from isURLAvailable, which is false while the
            // controller's save-detail-data button status is on.
            iTestButton.setModify(isURLAvailable());

            iDanButtonPanel.setEdit();
        }
        super.actionPerformed(pE);
    }

    public void updatePanel(boolean pModifyRight)
    {
        // Editing needs both the caller's right and a reachable TI service; for example, a user
        // with rights but no service sees a read-only panel with no button panel.
        boolean lModifyRights = pModifyRight && ((TelematikController) controller).isTISerivceAvailabe();

        iDanButtonPanel.updatePanel(lModifyRights);

        iDanButtonPanel.setVisible(lModifyRights);
        iDanButtonPanel.setEnabled(lModifyRights);

        iURLTISerivce.setModify(lModifyRights);
        iTestButton.setModify(isURLAvailable() && lModifyRights);
        // Both result labels are hidden on each update so that an old test result does not
        // persist.
        iLabelFail.setVisible(false);
        iLabelSuccess.setVisible(false);

        // The button panel returns to normal mode unless there are unsaved changes.
        if (!controller.getSaveDetailDataListButtonStatus())
            iDanButtonPanel.setNormal();

        super.updatePanel(pModifyRight);
    }

    public ArrayList<TiServiceConfiguration> getSaveDetailDataList() throws Exception
    {
        ArrayList<TiServiceConfiguration> lReturn = new ArrayList<TiServiceConfiguration>();
        if (iServiceConf != null && iServiceConf.getValue("SERVICEID") != null)
        {
            // Works on a clone so that iServiceConf keeps the loaded values if the save fails.
            TiServiceConfiguration lServiceConf = (TiServiceConfiguration) iServiceConf.clone();
            getSaveDetailData(lServiceConf);
            lReturn.add(lServiceConf);
            return lReturn;
        } else
        {
            // Thrown when no record was loaded or it has no SERVICEID, which blocks saving.
            throw new TIServiceRestException(
                    "Es wurde kein Eintrag zum TI-Service in der Datenbank gefunden."
                            + " Bitte richten Sie den TI-Serivce richtig ein und starten " + "den Dienst.");
        }

    }

    public boolean isURLAvailable()
    {
        // True only when no save is pending, a record is loaded and its stored URL is non-null, so
        // an unsaved URL cannot be tested.
        if (!controller.getSaveDetailDataButtonStatus() && iServiceConf != null
                && iServiceConf.getValue("TISERVICEURL") != null)
            return true;
        return false;
    }

    
    public void clearAll()
    {
        // Resets the button panel to normal before the base class clears the fields.
        iDanButtonPanel.setNormal();
        super.clearAll();
    }

}
