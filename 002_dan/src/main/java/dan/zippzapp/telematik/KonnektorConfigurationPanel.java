/*
 * Provides a Swing detail panel for viewing and editing the connector configuration of the current
 * client (Mandant). setBusinessObject loads the Mandant and either the stored
 * TiKonnektorConfiguration or a new one with defaults. For a stored configuration it also starts a
 * background REST query whose service data fills two read-only tables. User edits arrive in
 * actionPerformed, which recomputes which authentication fields are visible and editable from
 * USESSL and the chosen AuthenticationType. On save, the field values go into a clone of the
 * configuration, and unchanged passwords are restored from the server. Inside a Transaction the
 * Mandant's MAND_TI_MARK is filled if empty, and the configuration is sent as JSON by PUT or POST.
 * The shared flags iIsBenutzerPW, iIsCertificatePW and iPUTMethod link loading, editing and
 * sending.
 */
package dan.zippzapp.telematik;

import com.fasterxml.jackson.databind.ObjectMapper;

import dan.controlling.AbstractController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefAdapter;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefValueAdapter;
import dan.controlling.basic.detaildata.BasicTablePanelWithColumns;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.ColumnNames;
import dan.database.metaData.ColumnDescription;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.gui.DanBorderTiteledPanel;
import dan.gui.DanButton;
import dan.gui.DanFileChooser;
import dan.gui.DanFileChooserUtil;
import dan.gui.DanGuiEditElement;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailSaveButtonPanel;
import dan.gui.comboBox.DanComboBox2;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Transaction;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.stammdaten.businessObjects.telematik.kim.DirectoryServerType;
import dan.stammdaten.businessObjects.telematik.konnektor.AuthenticationType;
import dan.stammdaten.businessObjects.telematik.konnektor.ServerType;
import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;
import dan.stammdaten.businessObjects.telematik.konnektor.TiKonnektorConfiguration;
import dan.util.DanByteArray;
import dan.util.DanUtil;
import dan.util.telematik.TIServiceRestException;
import dan.util.telematik.TelematikRestHandler;
import dan.util.telematik.dto.KonnektorServiceDto;
import dan.util.telematik.dto.ServiceDto;
import dan.util.telematik.dto.ServiceVersionDto;
import dan.util.telematik.dto.TiKonnektorConfigurationDTO;
import dan.util.thread.DanSwingBackgroundThread;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Fields from getBasicDetailFields are placed into the titled sub-panel that getBasicPanels
 * declares, because both use the key fPANEL_KONNEKTOR. The two service tables and the save button
 * panel are added directly in jbInit.
 */
public class KonnektorConfigurationPanel extends BasicPanel implements ColumnNames {
    /**
     * Key shared by getBasicPanels, which creates the titled panel, and every setGridbag call in
     * getBasicDetailFields. Both places must use the same value so the fields land inside that
     * panel.
     */
    private static final String fPANEL_KONNEKTOR = "PANEL_KONNEKTOR";
    
    /**
     * Common width handed to GUIFactory for the detail fields, the combo boxes and both service
     * tables.
     */
    private final int FIELD_WIDTH = 400;
    /**
     * Width used only for the certificate selection button.
     */
    private final int BUTTON_WIDTH = 150;

    /**
     * Reloaded by id from the controller's current Mandant in setBusinessObject. Its id is used
     * again inside the save transaction to re-read a fresh Mandant.
     */
    private Mandant iMandant;
    /**
     * Configuration currently shown: either the one queried in setBusinessObject or a new one
     * filled with defaults. chooseFileAction writes the certificate bytes straight into it, and
     * saveKonnektorConfiguration works on a clone of it.
     */
    private TiKonnektorConfiguration iKonnektorConf;

    private DanButton iDanButtonCert;
    /**
     * Call contexts that belong to the stored configuration. They are passed to the
     * TelematikController only when the query returns a non-empty list.
     */
    private ArrayList<TiAufrufKontext> iAufrufKtxList = new ArrayList<TiAufrufKontext>();

    /**
     * Read-only table of the connector services returned by the background query.
     */
    private TableKonnektordienste iTableKonnektordienste;
    /**
     * Single-row, read-only table with product data of the connector, filled by the same
     * background query.
     */
    private TableKonnektorInformation iTableKonnektorInformation;
    private DanDetailSaveButtonPanel iDanButtonPanel;
    
    /**
     * Button that lets the user re-enter the user password of a stored configuration; see
     * setBenutzerPasswordField.
     */
    private DanButton iButtonBenutzerPW;
    /**
     * Button that lets the user re-enter the client certificate password of a stored
     * configuration; see setCertifikatePass.
     */
    private DanButton iButtonCertificatePW;
    
    /**
     * True while the user password is being entered directly. This is the case for a new
     * configuration, or after the change button was pressed. It gates editability of PASSWORD, and
     * when false sendKonnektorConf sends null instead of the password.
     */
    private boolean iIsBenutzerPW = false;
    /**
     * Same meaning as iIsBenutzerPW, but for CLIENTCERTIFICATEPASSWORD.
     */
    private boolean iIsCertificatePW = false;
    /**
     * Set in setBusinessObject: true when a stored configuration exists, so sendKonnektorConf uses
     * PUTKONNEKTORCONFIG; false means POSTKONNEKTORCONFIG.
     */
    private boolean iPUTMethod = false;

    /**
     * only to get the original unchanged one without decrypted password
     */
    private TiKonnektorConfiguration iKonnektorConfOrig;

    /**
     * Created in jbInit before buildBasicComponents, because getBasicDetailFields hands this
     * instance to a BasicComponent. Creating it later would bind that field to null.
     * setModifyOnUserPWField reads and sets it directly.
     */
    private DanComboBox2 iAuthenticationComboBox2;
    /**
     * Created early in jbInit for the same reason as iAuthenticationComboBox2, since
     * getBasicDetailFields binds it to DIRECTORYSERVERTYPE.
     */
    private DanComboBox2 iDirectoryServertypeComboBox2;
    
    /**
     * Any failure while building the GUI is shown through the controller instead of being thrown,
     * so the constructor always returns, possibly with a partly built panel.
     */
    public KonnektorConfigurationPanel(TelematikController pController, ResourceBundle pResources) {
        super(pController, pResources);
        try {
            jbInit();
        }
        catch (Exception e) {
            controller.findAndShowErrorMessage(e);
        }
    }

    @Override
    public String getHelpId() {
        return "telematik.htm";
    }

    /**
     * The whole save work is delegated to saveKonnektorConfiguration; failures surface as
     * exceptions, so the return value is true whenever the method returns normally.
     */
    @Override
    public boolean doTransactionSaving() throws Exception {
    	saveKonnektorConfiguration();
        return true;
    }
    
    @Override
    protected BasicTable getBasicDetailTable() {
        // Detail fields are described against the TiKonnektorConfiguration columns; the Mandant
        // field uses its own table in getBasicDetailFields.
        return new BasicTable(controller, TiKonnektorConfiguration.class);
    }

    @SuppressWarnings("serial")
	@Override
    protected ArrayList<BasicComponent> getBasicDetailFields() throws Exception {
        // Builds the detail rows from top to bottom. Each field names its column and takes the row
        // pY, a span of three columns, and the shared panel key. The password rows use two columns
        // so their change buttons can sit in column 3.
        ArrayList<BasicComponent> lList = new ArrayList<BasicComponent>();
        BasicTable lTable = getBasicDetailTable();
        BasicTable lTableMandant = new BasicTable(controller, Mandant.class);

        // Row counter that starts at 1 and rises by one per row. For example MAND_TI_MARK is row
        // 1, HOST row 2, PORT row 3, and the rows continue through DIRECTORYBASISDN.
        int pY = 1;

        // MAND_TI_MARK comes from the Mandant table and is never editable here. The save
        // transaction fills it with a new UUID when it is still empty.
        BasicComponent lComponent = new BasicComponent(lTableMandant, GUIFactory.getFieldText(FIELD_WIDTH, this),
                "MAND_TI_MARK");
        lComponent.setGridbag(fPANEL_KONNEKTOR, 0, pY, 3, 1, HORIZONTAL);
        GUIFactory.setComponentWidth(lComponent.getComponent(), FIELD_WIDTH);
        lComponent.setModify(false);
        lList.add(lComponent);

        pY++;
        lComponent = new BasicComponent(lTable, GUIFactory.getFieldText(FIELD_WIDTH, this),
                "HOST");
        lComponent.setGridbag(fPANEL_KONNEKTOR, 0, pY, 3, 1, HORIZONTAL);
        GUIFactory.setComponentWidth(lComponent.getComponent(), FIELD_WIDTH);
        lList.add(lComponent);

        pY++;
        lComponent = new BasicComponent(lTable, "PORT", this);
        GUIFactory.setComponentWidth(lComponent.getComponent(), FIELD_WIDTH);
        lComponent.setGridbag(fPANEL_KONNEKTOR, 0, pY, 3, 1, HORIZONTAL);
        lList.add(lComponent);

        pY++;
        lComponent = new BasicComponent(lTable, GUIFactory.getFieldComboBox2(new ServerTypModel(), FIELD_WIDTH, this),
                "SERVERTYPE");
        GUIFactory.setComponentWidth(lComponent.getComponent(), FIELD_WIDTH);
        lComponent.setGridbag(fPANEL_KONNEKTOR, 0, pY, 3, 1, HORIZONTAL);
        lList.add(lComponent);

        pY++;
        lComponent = new BasicComponent(lTable, GUIFactory.getFieldText(FIELD_WIDTH, this),
                "URLPREFIX");
        GUIFactory.setComponentWidth(lComponent.getComponent(), FIELD_WIDTH);
        lComponent.setGridbag(fPANEL_KONNEKTOR, 0, pY, 3, 1, HORIZONTAL);
        lList.add(lComponent);

        pY++;
        lComponent = new BasicComponent(lTable, "USESSL", this);
        GUIFactory.setComponentWidth(lComponent.getComponent(), FIELD_WIDTH);
        lComponent.setGridbag(fPANEL_KONNEKTOR, 0, pY, 3, 1, HORIZONTAL);
        lList.add(lComponent);

        pY++;
        // Reuses the combo box created in jbInit, so this method must run after that assignment.
        lComponent = new BasicComponent(lTable, iAuthenticationComboBox2,
                "AUTHENTICATION");
        GUIFactory.setComponentWidth(lComponent.getComponent(), FIELD_WIDTH);
        lComponent.setGridbag(fPANEL_KONNEKTOR, 0, pY, 3, 1, HORIZONTAL);
        lList.add(lComponent);

        pY++;
        lComponent = new BasicComponent(lTable, GUIFactory.getFieldText(FIELD_WIDTH, this),
                "USERNAME");
        GUIFactory.setComponentWidth(lComponent.getComponent(), FIELD_WIDTH);
        lComponent.setGridbag(fPANEL_KONNEKTOR, 0, pY, 3, 1, HORIZONTAL);
        // USERNAME starts read-only; setModifyOnUserPWField later makes it editable only when SSL
        // is on and AuthenticationType.USERNAMEANDPASSWORD is chosen.
        lComponent.setModify(false);
        lList.add(lComponent);

        pY++;
        lComponent = new BasicComponent(lTable, GUIFactory.getFieldPasswort(FIELD_WIDTH, this),
                "PASSWORD");
        GUIFactory.setComponentWidth(lComponent.getComponent(), FIELD_WIDTH);
        // Narrower span and NONE fill leave column 3 of this row free for the change button placed
        // below.
        lComponent.setGridbag(fPANEL_KONNEKTOR, 0, pY, 2, 1, NONE);
        lComponent.setModify(false);

        iButtonBenutzerPW = GUIFactory.getButtonText(resources.getString("label.change.pass"), this);

        // Pressing the button toggles iIsBenutzerPW and opens the password field for new input.
        iButtonBenutzerPW.addActionListener(pEvent -> setBenutzerPasswordField());

        BasicComponent lButton = new BasicComponent(iButtonBenutzerPW, null);
        lButton.setGridbag(fPANEL_KONNEKTOR, 3, pY, 3, 1, NONE);
        lList.add(lButton);
        lList.add(lComponent);
        pY++;
        lComponent = new BasicComponent(lTable, GUIFactory.getFieldText(FIELD_WIDTH, this),
                "CLIENTCERTIFICATENAME");
        GUIFactory.setComponentWidth(lComponent.getComponent(), FIELD_WIDTH);
        lComponent.setGridbag(fPANEL_KONNEKTOR, 0, pY, 2, 1, HORIZONTAL);
        // The certificate name is read-only as well; it is filled by chooseFileAction with the
        // name of the chosen file, not typed.
        lComponent.setModify(false);
        lList.add(lComponent);

        pY++;
        // Opens the file chooser in chooseFileAction. The label is a fixed German text rather than
        // a resource string.
        iDanButtonCert = GUIFactory.getButtonText("Zertifikat auswählen", pEvent -> {
            chooseFileAction(pEvent);
        });
        lComponent = new BasicComponent(iDanButtonCert, null);
        GUIFactory.setComponentWidth(lComponent.getComponent(), BUTTON_WIDTH);
        lComponent.setGridbag(fPANEL_KONNEKTOR, 1, pY, 2, 1, HORIZONTAL);
        lList.add(lComponent);

        pY++;
        lComponent = new BasicComponent(lTable, GUIFactory.getFieldPasswort(FIELD_WIDTH, this),
                "CLIENTCERTIFICATEPASSWORD");
        GUIFactory.setComponentWidth(lComponent.getComponent(), FIELD_WIDTH);
        lComponent.setGridbag(fPANEL_KONNEKTOR, 0, pY, 3, 1, HORIZONTAL);
        // Read-only at first; setModifyOnUserPWField allows editing only while iIsCertificatePW is
        // true.
        lComponent.setModify(false);

        iButtonCertificatePW = GUIFactory.getButtonText(resources.getString("label.change.pass"), this);
        // Pressing the button toggles iIsCertificatePW and opens the certificate password field
        // for new input.
        iButtonCertificatePW.addActionListener(pEvent -> setCertifikatePass());

        lButton = new BasicComponent(iButtonCertificatePW, null);
        lButton.setGridbag(fPANEL_KONNEKTOR, 3, pY, 3, 1, NONE);
        lList.add(lButton);
        lList.add(lComponent);

        pY++;
        // Reuses the directory server type combo box built in jbInit.
        lComponent = new BasicComponent(lTable, iDirectoryServertypeComboBox2,
                "DIRECTORYSERVERTYPE");
        GUIFactory.setComponentWidth(lComponent.getComponent(), FIELD_WIDTH);
        lComponent.setGridbag(fPANEL_KONNEKTOR, 0, pY, 3, 1, HORIZONTAL);
        lList.add(lComponent);

        pY++;
        lComponent = new BasicComponent(lTable, GUIFactory.getFieldDigit(FIELD_WIDTH, this),
                "DIRECTORYSERVERPORT");
        lComponent.setGridbag(fPANEL_KONNEKTOR, 0, pY, 3, 1, HORIZONTAL);
        lList.add(lComponent);

        pY++;
        lComponent = new BasicComponent(lTable, GUIFactory.getFieldText(FIELD_WIDTH, this),
                "DIRECTORYBASISDN");
        lComponent.setGridbag(fPANEL_KONNEKTOR, 0, pY, 3, 1, HORIZONTAL);
        lList.add(lComponent);

        return lList;
    }

    @Override
	public BusinessObject getBusinessObject() throws Exception {
        // For developers this throws to mark the method as not implemented; otherwise it returns
        // null. Saving goes through saveKonnektorConfiguration rather than a business object from
        // here.
        if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper()) {
        	throw new Exception("not implemented");
        }
        return null;

    }
    
    /**
     * Toggles iIsBenutzerPW. When it becomes true, the field is enabled if modification is
     * allowed, cleared so no stored value stays in it, and focused. Example: stored configuration,
     * flag false, click gives true, empty editable field and a disabled button. Because the button
     * is disabled while the flag is true, only updatePanel or setBusinessObject set it back.
     */
    private void setBenutzerPasswordField() {
        DanGuiEditElement lPWField = getBasicEditElement("PASSWORD");
        iIsBenutzerPW = !iIsBenutzerPW;
        if (iIsBenutzerPW) {
            lPWField.setEnabled(isModifyAllowed());
            lPWField.setPreferredValue(null);
            lPWField.requestFocus();
        }
        else {
            lPWField.setEnabled(false);
        }

        iButtonBenutzerPW.setEnabled((isModifyAllowed() && !iIsBenutzerPW));
    }

    /**
     * Same toggle as setBenutzerPasswordField, applied to CLIENTCERTIFICATEPASSWORD,
     * iIsCertificatePW and iButtonCertificatePW.
     */
    private void setCertifikatePass() {
        DanGuiEditElement lPWField = getBasicEditElement("CLIENTCERTIFICATEPASSWORD");
        iIsCertificatePW = !iIsCertificatePW;
        if (iIsCertificatePW) {
            lPWField.setEnabled(isModifyAllowed());
            lPWField.setPreferredValue(null);
            lPWField.requestFocus();
        }
        else {
            lPWField.setEnabled(false);
        }
        iButtonCertificatePW.setEnabled((isModifyAllowed() && !iIsCertificatePW));
    }

    /**
     * Order matters. The combo boxes must exist before buildBasicComponents reads
     * getBasicDetailFields. The tables are built after the basic components, and clearAll comes
     * last so the panel starts empty with no background query running.
     */
    private void jbInit() throws Exception {
        initDefaultLayout();
        iAuthenticationComboBox2 = GUIFactory.getFieldComboBox2(new AuthenticationTypeModel(), FIELD_WIDTH, this);
        iDirectoryServertypeComboBox2 = GUIFactory.getFieldComboBox2(new DirectoryServerTypeModel(), FIELD_WIDTH, this);
        iDanButtonPanel = new DanDetailSaveButtonPanel(controller);
        // Only reject has an effect: it resets the fields. Save is handled through
        // doTransactionSaving, and print and delete are hidden below.
        iDanButtonPanel.setDanDetailListener(new dan.gui.buttonpanel.DanDetailSaveButtonListener() {
            @Override
            public void onSave() {
            }

            @Override
            public void onReject() {
                resetFields();
            }

            @Override
            public void onPrint() {
            }

            @Override
            public void onDelete() {
            }
        });

        iDanButtonPanel.setPrintButtonVisible(false);
        iDanButtonPanel.setDeleteButtonVisible(false);

        buildBasicComponents();
        buildBasicComponentsGUI();

        // Column definitions come from getColumns and getColumnsKonnektorServiceDto; the tables
        // show whatever lists the background query finished with.
        iTableKonnektordienste = new TableKonnektordienste(getColumns());
        iTableKonnektorInformation = new TableKonnektorInformation(getColumnsKonnektorServiceDto());

        // Fixed heights: a short table for the single product row and a taller one for the service
        // list.
        GUIFactory.setComponentSize(iTableKonnektorInformation, FIELD_WIDTH, 36);
        GUIFactory.setComponentSize(iTableKonnektordienste, FIELD_WIDTH, 164);

        DanBorderTiteledPanel lPanelInfo = GUIFactory
                .getPanelBorderTiteled(resources.getString("tableHeader.KONNEKTOR_SERVICE"));
        lPanelInfo.addToPanel(iTableKonnektorInformation, 0, 0, 1, BOTH);

        DanBorderTiteledPanel lPanelDienst = GUIFactory
                .getPanelBorderTiteled(resources.getString("tableHeader.KONNEKTOR_DIENST"));
        lPanelDienst.addToPanel(iTableKonnektordienste, 0, 0, 1, BOTH);

        // The button panel goes at the top left; the dummy and the two titled tables are stacked
        // in column 4 at rows 0, 2 and 4.
        addToPanel(iDanButtonPanel, 0, 0, 1, 1, NONE);
        addToPanel(GUIFactory.getDummy(), 4, 0, 1, 1, HORIZONTAL);
        addToPanel(lPanelInfo, 4, 2, 1, 1, HORIZONTAL);
        addToPanel(lPanelDienst, 4, 4, 1, 1, HORIZONTAL);

        clearAll();
    }

    @Override
    protected ArrayList<BasicComponent> getBasicPanels() throws Exception {
        ArrayList<BasicComponent> lList = new ArrayList<BasicComponent>();

        // Declares the one titled panel, keyed by fPANEL_KONNEKTOR, that holds all detail fields.
        // It sits at column 0, row 1 and spans four rows vertically.
        BasicComponent lComponent = new BasicComponent(
                GUIFactory.getPanelBorderTiteled(resources.getString("label.KCTX_KNCF_ID")), null,
                fPANEL_KONNEKTOR);
        lComponent.setGridbag(null, 0, 1, 1, 4, VERTICAL);
        lList.add(lComponent);

        return lList;
    }

    @Override
    public void actionPerformed(ActionEvent pE) {
        // While the controller ignores save events, as during clearAll, setBusinessObject and the
        // background callback, programmatic field changes do not mark the panel as edited.
        if (controller.ignoreSaveEvents()) {
            return;
        }
        // Each user change recalculates which authentication fields are shown, then enables saving
        // and switches the button panel to edit mode.
        setModifyOnUserPWField();
        controller.setSaveDetailDataButtonStatus(true);
        iDanButtonPanel.setEdit();
        super.actionPerformed(pE);
    }

    @Override
    public void updatePanel(boolean pModifyRight) {
        // Editing is allowed only when the caller grants it and the TelematikController reports
        // the service as available. This combined right drives every enable and visibility call
        // below.
        boolean lModifyRight = pModifyRight && ((TelematikController)controller).isTISerivceAvailabe();

        super.updatePanel(lModifyRight);
        iDanButtonPanel.updatePanel(lModifyRight);
        iDanButtonCert.setEnabled(lModifyRight);

        iDanButtonPanel.setVisible(lModifyRight);
        iDanButtonPanel.setEnabled(lModifyRight);

        // Flags are reset here: a configuration without id, or none at all, gets true so passwords
        // are typed directly; a stored one gets false so its passwords must be unlocked with the
        // change buttons.
        iIsBenutzerPW = iKonnektorConf == null || iKonnektorConf.getId() == null;
        iIsCertificatePW = iKonnektorConf == null || iKonnektorConf.getId() == null;

        iButtonBenutzerPW.setEnabled((isModifyAllowed() && !iIsBenutzerPW));
        iButtonCertificatePW.setEnabled((isModifyAllowed() && !iIsCertificatePW));

        iTableKonnektordienste.updatePanel(lModifyRight);
        iTableKonnektorInformation.updatePanel(lModifyRight);

        // aktualisiere ModifyStatus der UserPW-Felder
        setModifyOnUserPWField();

        // Returns the button panel to normal mode unless the controller still marks detail data as
        // awaiting save.
        if (!controller.getSaveDetailDataListButtonStatus()) {
            iDanButtonPanel.setNormal();
        }
    }

    /**
     * Derives visibility and editability of the authentication fields. Example: USESSL false
     * forces AuthenticationType.NONE and hides all of them. USESSL true with USERNAMEANDPASSWORD
     * shows username, password and its button, but PASSWORD is editable only while iIsBenutzerPW
     * is true. SSLCLIENTCERTIFICATE does the same for the certificate name, file button and
     * certificate password.
     */
    private void setModifyOnUserPWField() {
        boolean lUseSSL = false;
        try {
            // Reads the current field value, not the stored object, so unsaved edits count. The
            // checked DanException is wrapped because callers such as actionPerformed cannot throw
            // it.
            lUseSSL = ((ColumnDescription.DanBoolBit)getBasicField("USESSL").getPreferredValue()).booleanValue();
        }
        catch (DanException pEx) {
            throw new DanWrappedRunTimeException(pEx);
        }

        if (!lUseSSL) {
            // Without SSL no authentication is possible, so the selection is forced to NONE before
            // the two flags below are read.
            iAuthenticationComboBox2.setPreferredValue(AuthenticationType.NONE);
        }

        boolean lAuthenticationUserName = (AuthenticationType)iAuthenticationComboBox2.getSelectedObject() == AuthenticationType.USERNAMEANDPASSWORD;
        boolean lSSLClientCertificate = (AuthenticationType)iAuthenticationComboBox2.getSelectedObject() == AuthenticationType.SSLCLIENTCERTIFICATE;

        getBasicField("AUTHENTICATION").setVisible(lUseSSL);

        getBasicField("PASSWORD").setVisible(lUseSSL && lAuthenticationUserName);
        getBasicField("USERNAME").setVisible(lUseSSL && lAuthenticationUserName);
        iButtonBenutzerPW.setVisible(lUseSSL && lAuthenticationUserName);

        getBasicField("CLIENTCERTIFICATENAME").setVisible(
                lUseSSL && lSSLClientCertificate);
        iDanButtonCert.setVisible(lUseSSL && lSSLClientCertificate);
        getBasicField("CLIENTCERTIFICATEPASSWORD").setVisible(
                lUseSSL && lSSLClientCertificate);

        getBasicField("PASSWORD")
                .setModify(lAuthenticationUserName && lUseSSL && iIsBenutzerPW);
        getBasicField("USERNAME").setModify(lAuthenticationUserName && lUseSSL);

        getBasicField("CLIENTCERTIFICATENAME")
                .setModify(lUseSSL && lSSLClientCertificate);
        iButtonCertificatePW.setVisible(lUseSSL && lSSLClientCertificate);
        // Unlike the other fields, the file button also requires the modify right, since it writes
        // into iKonnektorConf directly.
        iDanButtonCert.setEnabled(isModifyAllowed() && lUseSSL && lSSLClientCertificate);
        getBasicField("CLIENTCERTIFICATEPASSWORD").setModify(
                lUseSSL && lSSLClientCertificate && iIsCertificatePW);
    }

    public void setGgfDecryptedPW(TiKonnektorConfiguration pKonnektorConf) throws Exception {
    	// Runs only for a stored configuration with an id. It relies on iKonnektorConfOrig having
    	// been cloned in setBusinessObject, and compares each collected password with that copy.
    	if(pKonnektorConf!= null && pKonnektorConf.getId() != null) {
    		boolean lCertPWChange = !DanUtil
    				.equals(iKonnektorConfOrig.getValue("CLIENTCERTIFICATEPASSWORD"), pKonnektorConf.getValue("CLIENTCERTIFICATEPASSWORD"));
    		boolean lUserPWChange = !DanUtil
    				.equals(iKonnektorConfOrig.getValue("PASSWORD"), pKonnektorConf.getValue("PASSWORD"));
    	    // The server is asked when at least one password is unchanged. Example: only the
    	    // certificate password was changed, so lUserPWChange is false and PASSWORD is replaced
    	    // with the server value while the new certificate password stays.
    	    if(!lCertPWChange || !lUserPWChange ) {
    	    	TelematikRestHandler.AbfrageParameter lParam = new TelematikRestHandler.AbfrageParameter();
                lParam.addParams("mandantId", getDanConnection().getCurrentMandant());
                TelematikRestHandler.AbfrageResult lAbfrageResult = TelematikRestHandler
                        .doAnfrage(TelematikRestHandler.GETKONNEKTORCONFIG, lParam, getDanConnection(), controller.getOwner());
                
                // If the request fails or returns no DTO, the collected values are kept unchanged.
                if (lAbfrageResult.isResultOK()) {
                	TiKonnektorConfigurationDTO lKonnektorDTO = (TiKonnektorConfigurationDTO)lAbfrageResult.getResult();
                	if(lKonnektorDTO != null) {
                		String lCertPWOrig = lKonnektorDTO.getClientCertificatePassword();
                		String lUserPWOrig = lKonnektorDTO.getPassword();
                		if(!lCertPWChange) {
                			pKonnektorConf.setValue("CLIENTCERTIFICATEPASSWORD", lCertPWOrig);
                		}
                		if(!lUserPWChange) {
                			pKonnektorConf.setValue("PASSWORD", lUserPWOrig);
                		}
                	}
                }
    	    }
    	}
    		
    }
    
    public void saveKonnektorConfiguration() throws Exception {
    	// Works on a clone of the shown configuration, or on a new one if none is loaded.
    	// getSaveDetailData copies the field values into it, and setGgfDecryptedPW restores
    	// unchanged passwords before the transaction runs.
    	final TiKonnektorConfiguration lKonConf;
    	if(iKonnektorConf != null) {
    		lKonConf = (TiKonnektorConfiguration)iKonnektorConf.clone();
    	}else {
    		lKonConf = new TiKonnektorConfiguration();
    	}
    	getSaveDetailData(lKonConf);
    	setGgfDecryptedPW(lKonConf);
        // speichere Konfiguration in DB und übetrage zum Server
    	Transaction lTrans = new Transaction() { 
    		
			@Override
			public Object save() throws Exception {
				// A UUID is created on every save but written only when the Mandant has no
				// MAND_TI_MARK yet.
				ColumnDescription.DanUUID lUUID = new ColumnDescription.DanUUID();
				// Re-reads the Mandant by id inside the transaction instead of saving the iMandant
				// instance loaded at display time.
				Mandant lMandant = (Mandant)dan.stammdaten.businessObjects.BusinessObjectUtil.getBusinessObject(iMandant.getId(), Mandant.class);
				if(lMandant.getValue("MAND_TI_MARK") == null) {
					lMandant.setValue("MAND_TI_MARK", lUUID);
					lMandant.save(new TransactionParameter(1));
				}
				TelematikRestHandler.AbfrageResult lResult = sendKonnektorConf(lKonConf);
				// A failed REST call becomes a TIServiceRestException. Its message uses the error
				// string, or the response message when the error string is empty.
				if(!lResult.isResultOK()) {
					String lErrorString = lResult.getErrorString();
					throw new TIServiceRestException("Es konnte keine Konfiguration über Rest angelegt werden!\n" + (DanUtil.isEmpty(lErrorString) ?lResult.getResponseMessage(): lErrorString));
				}
				
				return null;
			}
			
			@Override
			public void rollback() throws Exception {
			}
			
			// Builds the DTO from the configuration and sends it as a Jackson JSON body with the
			// current mandantId. Each password is set to null unless its flag shows it was entered
			// directly, so untouched passwords are not sent. No owner window is passed, unlike the
			// other REST calls here.
			private TelematikRestHandler.AbfrageResult sendKonnektorConf(TiKonnektorConfiguration pKonConf) throws Exception {
				TelematikRestHandler.AbfrageParameter lParam = new TelematikRestHandler.AbfrageParameter();
				TelematikRestHandler.AbfrageResult lResult = new TelematikRestHandler.AbfrageResult(); 
				ObjectMapper lMapper = new ObjectMapper();
				TiKonnektorConfigurationDTO lConfDTO = new TiKonnektorConfigurationDTO(pKonConf);
				if(!iIsBenutzerPW) {
					lConfDTO.setPassword(null);
				}
				if(!iIsCertificatePW) {
					lConfDTO.setClientCertificatePassword(null);
				}
				String lConfJsonString = lMapper.writeValueAsString(lConfDTO);
				lParam.addParams("mandantId", KonnektorConfigurationPanel.this.getDanConnection().getCurrentMandant()).setBody(lConfJsonString);
				if(iPUTMethod) {
					lResult = TelematikRestHandler.doAnfrage(TelematikRestHandler.PUTKONNEKTORCONFIG, lParam, KonnektorConfigurationPanel.this.getDanConnection(), null);
				}else {
					lResult = TelematikRestHandler.doAnfrage(TelematikRestHandler.POSTKONNEKTORCONFIG, lParam, KonnektorConfigurationPanel.this.getDanConnection(), null);
				}
				return lResult;
			}
    	};
    	TransactionHandler.save(lTrans);
        // Reached only when TransactionHandler.save returns normally; the controller then
        // refreshes the shown business object.
        controller.refreshBusinessObject();
    }

    @Override
    public void clearAll() {
        // Save events are ignored while fields are reset, so clearing does not mark the panel
        // edited, and any running service query is cancelled. The finally block re-enables events
        // even if clearing throws.
        controller.setIgnoreSaveEvents(true);
        rejectTiThreads();
        try {
            iDanButtonPanel.setNormal();
            super.clearAll();
        }
        finally {
            controller.setIgnoreSaveEvents(false);
        }
    }

    @Override
    public void setBusinessObject(BusinessObject pBusinessObject) {
        // The argument is not used; the data always comes from the controller's current Mandant
        // and the configuration stored for the connection. Save events stay ignored until the
        // finally block.
        clearAll();
        try {
            controller.setIgnoreSaveEvents(true);

            iMandant = (Mandant)BusinessObjectUtil.getBusinessObject(controller.getCurrentMandant().getId(),
                    Mandant.class);

            setDetailData(iMandant);
            iKonnektorConf = TiKonnektorConfiguration.queryKonnektorConfiguration(getDanConnection());
            if(iKonnektorConf != null) {
            	//Bei existierende Konfiguration muss immer eine PUT-Methode verwendet werden
            	iPUTMethod = true;
            	((TelematikController)controller).setKonnektorConfiguration(iKonnektorConf);
            	//Liste von entsprechende Aufruf-Kontext verwalten
            	iAufrufKtxList = TiAufrufKontext.queryTiKimAufrufKontextWhereKonnektorConf(getDanConnection(), iKonnektorConf.getId());
            	// The call context list is handed to the controller only when it has entries.
            	if(!DanUtil.isEmpty(iAufrufKtxList)) {
            		((TelematikController)controller).setAufrufKontextList(iAufrufKtxList);
            	}
            	// The clone is taken before setDetailData so it keeps the values as loaded;
            	// setGgfDecryptedPW compares against it to detect changed passwords.
            	iKonnektorConfOrig = (TiKonnektorConfiguration)iKonnektorConf.clone();
                setDetailData(iKonnektorConf);
                // Konnektor-Dienste erhalten und anzeigen
            	connectionTest();
            }else {
            	//Wenn sich keine existierende Konfiguration vorhanden ist wird einen neuen leeren Satz anzeigen. 
            	//Außerdem, Default-Vorschläge werden in bestimmten Feldern gesetzt
            	iPUTMethod = false;
            	// A new configuration gets defaults: SSL off, no authentication, SOAPGEMATIK404
            	// server type, LDAP directory with the class's default port, and a fixed base DN.
            	iKonnektorConf = new TiKonnektorConfiguration();
            	iKonnektorConf.setValue("USESSL", ColumnDescription.DanBoolBit.FALSE);
            	iKonnektorConf.setValue("AUTHENTICATION", AuthenticationType.NONE);
            	iKonnektorConf.setValue("SERVERTYPE", ServerType.SOAPGEMATIK404);
            	iKonnektorConf.setValue("DIRECTORYSERVERTYPE", DirectoryServerType.LDAP);
            	iKonnektorConf.setValue("DIRECTORYSERVERPORT", TiKonnektorConfiguration.fDirectoryPort);
            	iKonnektorConf.setValue("DIRECTORYBASISDN", "dc=data,dc=vzd");
            	setDetailData(iKonnektorConf);
            }
            // Same rule as in updatePanel: passwords are typed directly only for a configuration
            // without id.
            iIsBenutzerPW = (iKonnektorConf == null || iKonnektorConf.getId() == null);
            iIsCertificatePW = (iKonnektorConf == null || iKonnektorConf.getId() == null);

            iButtonBenutzerPW.setEnabled((isModifyAllowed() && !iIsBenutzerPW));
            iButtonCertificatePW.setEnabled((isModifyAllowed() && !iIsCertificatePW));
            // Must follow the flag assignments, because PASSWORD and CLIENTCERTIFICATEPASSWORD
            // editability depends on them.
            setModifyOnUserPWField();

        }
        catch (Exception pEx) {
            controller.findAndShowErrorMessage(pEx);
        }
        finally {
            controller.setIgnoreSaveEvents(false);
        }
    }

    /**
     * Action on selecting a Zertifikat for the Konnektor.
     */
    private void chooseFileAction(ActionEvent e) {
        // Lets the user pick a certificate file, reads it whole into iKonnektorConf as
        // CLIENTCERTIFICATE, and shows its file name. Any rejection or read error is shown through
        // the controller.
        DanFileChooser fileChooser = new DanFileChooserUtil().buildFileChooser();
        FileFilter lFilter = new FileFilter() {

            // Shows directories, names without a dot, and names ending in .cer, .p12 or .pfx,
            // ignoring case. For example client.P12 yields .P12, which matches .p12.
            public boolean accept(File pFile) {
                if (pFile.isDirectory())
                    return true;
                String filename = pFile.getName();
                if (filename.lastIndexOf(".") < 0)
                    return true;
                if ((filename.substring(filename.lastIndexOf(".")).compareToIgnoreCase(".cer") == 0)
                        || (filename.substring(filename.lastIndexOf(".")).compareToIgnoreCase(".p12") == 0)
                        || (filename.substring(filename.lastIndexOf(".")).compareToIgnoreCase(".pfx") == 0))
                    return true;

                return false;

            }

            public String getDescription() {
                return "*.cer;*.p12;*.pfx";
            }

        };

        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileFilter(lFilter);
        fileChooser.setAcceptAllFileFilterUsed(false);
        // Directories are selectable for navigation; the isFile check below rejects them as a
        // final choice.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        int approveState = fileChooser.showDialog(controller.getBasicWindow(), "Zertifikat auswählen");
        try {
            // Cancelling, choosing nothing, choosing a non-file or a file with another extension
            // all clear the stored certificate and its name. The method then throws a validation
            // error, which the catch block below shows.
            if ((approveState != JFileChooser.APPROVE_OPTION)
                    || (fileChooser.getSelectedFile() == null)
                    || (!fileChooser.getSelectedFile().isFile())
                    || ((fileChooser.getSelectedFile().getName()
                            .substring(fileChooser.getSelectedFile().getName().lastIndexOf(".")))
                                    .compareToIgnoreCase(".cer") != 0)
                            && ((fileChooser.getSelectedFile().getName()
                                    .substring(fileChooser.getSelectedFile().getName().lastIndexOf(".")))
                                            .compareToIgnoreCase(".p12") != 0)
                            && ((fileChooser.getSelectedFile().getName()
                                    .substring(fileChooser.getSelectedFile().getName().lastIndexOf(".")))
                                            .compareToIgnoreCase(".pfx") != 0)) {
                iKonnektorConf.setValue("CLIENTCERTIFICATE", null);
                setBasicFieldsPreferredValue("CLIENTCERTIFICATENAME", null);
                throw new DanValidationException(
                        "Bitte wählen Sie eine Datei mit der Endung '.cer' oder '.p12' aus.");
            }
            // get only file name from path
            String lName = fileChooser.getSelectedFile().isFile()
                    ? fileChooser.getSelectedFile().getName()
                    : "";

            File lFile = fileChooser.getSelectedFile();
            // The whole file is copied into memory and stored as a DanByteArray directly on
            // iKonnektorConf, since no detail field is bound to CLIENTCERTIFICATE.
            FileInputStream lInputStream = new FileInputStream(lFile);
            ByteArrayOutputStream lOut = new ByteArrayOutputStream();
            DanUtil.transfer(lInputStream, lOut);

            DanByteArray lDanByteArray = new DanByteArray(lOut.toByteArray());
            iKonnektorConf.setValue("CLIENTCERTIFICATE", lDanByteArray);
            setBasicFieldsPreferredValue("CLIENTCERTIFICATENAME", lName);

            // Treated like a user edit, so the panel is marked changed and saving is enabled.
            actionPerformed(e);
        }
        catch (Exception ex) {
            controller.findAndShowErrorMessage(ex);
        }
    }

    private void rejectTiThreads() {
        // Cancels the service query, if any; used by clearAll and cleanUp.
        iBackground.reject();
    }

    @Override
    public void cleanUp() {
        // The query is cancelled before the inherited cleanup runs.
        rejectTiThreads();
        super.cleanUp();
    }

    /**
     * get the Lists of Konnektor-Services
     */
    private void connectionTest() {
        // Starts iBackground. Its worker fetches the services, and its finished callback fills the
        // tables.
        iBackground.start();
    }

    /**
     * Hand-over between the worker thread and the finished callback: run stores the results here
     * and the callback reads them. The callback replaces null with empty lists.
     */
    private final AtomicReference<ArrayList<ServiceDto>> iList = new AtomicReference<ArrayList<ServiceDto>>();
    private final AtomicReference<ArrayList<KonnektorServiceDto>> iKonnektorServiceList = new AtomicReference<ArrayList<KonnektorServiceDto>>();

    /**
     * The worker runs the REST query; the finished callback gets the worker's exception, or null,
     * and updates the tables.
     */
    private final dan.util.thread.DanSwingBackgroundThread iBackground = new dan.util.thread.DanSwingBackgroundThread(
            new dan.util.thread.DanSwingBackgroundThread.BackgroundThread() {
                @Override
                public void run() throws Exception {
                    TelematikRestHandler.AbfrageParameter lParam = new TelematikRestHandler.AbfrageParameter();
                    // Passes the configuration object itself as the konnektorConfigurationId
                    // parameter, with a timeout given as an hh:mm:ss text.
                    lParam.addParams("konnektorConfigurationId", iKonnektorConf);
                    lParam.addParams("timeout", "00:01:00");
                    TelematikRestHandler.AbfrageResult lAbfrageResult = TelematikRestHandler
                            .doAnfrage(TelematikRestHandler.GETSERVICES, lParam, getDanConnection(), controller.getOwner());
                    // Only a successful result is stored. The single KonnektorServiceDto is
                    // wrapped in a one-element list for the information table, and its service
                    // information list feeds the services table.
                    if (lAbfrageResult.isResultOK()) {
                    	ArrayList<KonnektorServiceDto> lKonnektorServiceList = new ArrayList<KonnektorServiceDto>();
                    	KonnektorServiceDto lKonnektorService = (KonnektorServiceDto)lAbfrageResult.getResult();
                    	lKonnektorServiceList.add(lKonnektorService);
                    	iKonnektorServiceList.set(lKonnektorServiceList);
                        iList.set(lKonnektorService.getServiceInformation());
                    }
                }
            }, new dan.util.thread.DanSwingBackgroundThread.BackgroundFinished() {
                @Override
                public void run(Exception pException) {
                    // Save events are ignored while the tables are replaced, so the model updates
                    // do not mark the panel edited.
                    controller.setIgnoreSaveEvents(true);
                    // After a worker exception both tables are emptied; otherwise the stored lists
                    // are shown.
                    if (pException != null) {
                        iTableKonnektordienste.setDienste(new ArrayList<ServiceDto>());
                        iTableKonnektorInformation.setKonnektorInformation(new ArrayList<KonnektorServiceDto>());
                    }
                    else {
                        ArrayList<ServiceDto> lList = iList.get();
                        if (lList == null) {
                            lList = new ArrayList<ServiceDto>();
                        }
                        iTableKonnektordienste.setDienste(lList);
                        ArrayList<KonnektorServiceDto> lKonnektorServiceList = iKonnektorServiceList.get();
                        if(lKonnektorServiceList == null) {
                        	lKonnektorServiceList = new ArrayList<KonnektorServiceDto>();
                        }
                        iTableKonnektorInformation.setKonnektorInformation(lKonnektorServiceList);
                    }
                    iTableKonnektordienste.updateModel();
                    iTableKonnektorInformation.updateModel();
                    controller.setIgnoreSaveEvents(false);

                    // The warning is shown only after the tables are updated and save events are
                    // enabled again.
                    if (pException != null) {
                        ErrorHandling.printStackTraceOfException(pException);
                        AbstractController.showWarningMessageBox(
                                "Es konnte keine Verbindung zum Konnektor aufgebaut werden!",
                                controller.getBasicWindow());
                    }
                }
            });

    /**
     * Columns for the services table. Each reads from a ServiceDto row and shows an empty string
     * for any other row type. The namespace, endpoint, TLS endpoint and version columns read only
     * the first entry of getVersions().
     */
    private ArrayList<BasicTablePanelColumnDef> getColumns() throws Exception {
        ArrayList<BasicTablePanelColumnDef> lColumns = new ArrayList<BasicTablePanelColumnDef>();
        lColumns.add(new BasicTablePanelColumnDefAdapter(80, resources.getString("tableHeader.KODI_NAME"),
                resources.getString("tableHeader.KODI_NAME"), String.class,
                new BasicTablePanelColumnDefValueAdapter() {
                    public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow) {
                        if (pRow instanceof ServiceDto) {
                            return ((ServiceDto)pRow).getName();
                        }
                        return "";
                    }
                }));
        lColumns.add(new BasicTablePanelColumnDefAdapter(200, resources.getString("tableHeader.KODI_BEZ"),
                resources.getString("tableHeader.KODI_BEZ"), String.class,
                new BasicTablePanelColumnDefValueAdapter() {
                    public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow) {
                        if (pRow instanceof ServiceDto) {
                            return ((ServiceDto)pRow).getAbstract();
                        }
                        return "";
                    }
                }));
        lColumns.add(new BasicTablePanelColumnDefAdapter(200, resources.getString("tableHeader.KODI_NAMESPACE"),
                resources.getString("tableHeader.KODI_NAMESPACE"), String.class,
                new BasicTablePanelColumnDefValueAdapter() {
                    public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow) {
                        if (pRow instanceof ServiceDto) {
                            // Takes the first version entry of the service and reads its target
                            // namespace.
                            return ((ServiceVersionDto)(((ServiceDto)pRow).getVersions().get(0))).getTargetNamespace();
                        }
                        return "";
                    }
                }));
        lColumns.add(new BasicTablePanelColumnDefAdapter(200, resources.getString("tableHeader.KODI_ENDPOINT"),
                resources.getString("tableHeader.KODI_ENDPOINT"), String.class,
                new BasicTablePanelColumnDefValueAdapter() {
                    public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow) {
                        if (pRow instanceof ServiceDto) {
                            // Reads the plain endpoint location of the first version; the next
                            // column reads its TLS endpoint.
                            return ((ServiceVersionDto)(((ServiceDto)pRow).getVersions().get(0))).getEndpoint().getLocation();
                        }
                        return "";
                    }
                }));
        lColumns.add(new BasicTablePanelColumnDefAdapter(200, resources.getString("tableHeader.KODI_ENDPOINT_TLS"),
                resources.getString("tableHeader.KODI_ENDPOINT_TLS"), String.class,
                new BasicTablePanelColumnDefValueAdapter() {
                    public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow) {
                        if (pRow instanceof ServiceDto) {
                            return ((ServiceVersionDto)(((ServiceDto)pRow).getVersions().get(0))).getEndpointTls().getLocation();
                        }
                        return "";
                    }
                }));
        lColumns.add(new BasicTablePanelColumnDefAdapter(50, resources.getString("tableHeader.KODI_VERSION"),
                resources.getString("tableHeader.KODI_VERSION"), String.class,
                new BasicTablePanelColumnDefValueAdapter() {
                    public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow) {
                        if (pRow instanceof ServiceDto) {
                            return ((ServiceVersionDto)(((ServiceDto)pRow).getVersions().get(0))).getVersionName();
                        }
                        return "";
                    }
                }));
        return lColumns;
    }

    /**
     * Columns for the single-row information table, read from a KonnektorServiceDto: product name,
     * vendor and type version from its product information. The two Boolean columns show the TLS
     * and client authentication flags, and the Date column shows the information date.
     */
    private ArrayList<BasicTablePanelColumnDef> getColumnsKonnektorServiceDto() throws Exception {
        ArrayList<BasicTablePanelColumnDef> lColumns = new ArrayList<BasicTablePanelColumnDef>();
        lColumns.add(new BasicTablePanelColumnDefAdapter(80, resources.getString("tableHeader.KOSE_NAME"),
                resources.getString("tableHeader.KOSE_NAME"), String.class,
                new BasicTablePanelColumnDefValueAdapter() {
                    public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow) {
                        if (pRow instanceof KonnektorServiceDto) {
                            return ((KonnektorServiceDto)pRow).getProductInformation().getProductMiscellaneous().getProductName();
                        }
                        return "";
                    }
                }));
        lColumns.add(new BasicTablePanelColumnDefAdapter(80, resources.getString("tableHeader.KOSE_VENDOR"),
                resources.getString("tableHeader.KOSE_VENDOR"), String.class,
                new BasicTablePanelColumnDefValueAdapter() {
                    public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow) {
                        if (pRow instanceof KonnektorServiceDto) {
                            return ((KonnektorServiceDto)pRow).getProductInformation().getProductMiscellaneous().getProductVendorName();
                        }
                        return "";
                    }
                }));
        lColumns.add(new BasicTablePanelColumnDefAdapter(80, resources.getString("tableHeader.KOSE_VERSION"),
                resources.getString("tableHeader.KOSE_VERSION"), String.class,
                new BasicTablePanelColumnDefValueAdapter() {
                    public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow) {
                        if (pRow instanceof KonnektorServiceDto) {
                            return ((KonnektorServiceDto)pRow).getProductInformation().getProductTypeInformation().getProductTypeVersion();
                        }
                        return "";
                    }
                }));
        lColumns.add(new BasicTablePanelColumnDefAdapter(80, resources.getString("tableHeader.KOSE_TLS"),
                resources.getString("tableHeader.KOSE_TLS"), Boolean.class,
                new BasicTablePanelColumnDefValueAdapter() {
                    public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow) {
                        if (pRow instanceof KonnektorServiceDto) {
                            // Boolean column showing whether the connector reports TLS as
                            // mandatory.
                            return ((KonnektorServiceDto)pRow).isTlsMandatory();
                        }
                        return "";
                    }
                }));
        lColumns.add(new BasicTablePanelColumnDefAdapter(80, resources.getString("tableHeader.KOSE_AUTH"),
                resources.getString("tableHeader.KOSE_AUTH"), Boolean.class,
                new BasicTablePanelColumnDefValueAdapter() {
                    public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow) {
                        if (pRow instanceof KonnektorServiceDto) {
                            // Boolean column showing whether client authentication is reported as
                            // mandatory.
                            return ((KonnektorServiceDto)pRow).isClientAuthenticationMandatory();
                        }
                        return "";
                    }
                }));
        lColumns.add(new BasicTablePanelColumnDefAdapter(80, resources.getString("tableHeader.KOSE_DATE"),
                resources.getString("tableHeader.KOSE_DATE"), Date.class,
                new BasicTablePanelColumnDefValueAdapter() {
                    public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow) {
                        if (pRow instanceof KonnektorServiceDto) {
                            return ((KonnektorServiceDto)pRow).getProductInformation().getInformationDate();
                        }
                        return "";
                    }
                }));
        return lColumns;
    }

    /**
     * Read-only table whose rows are the list given to setDienste. Its button panel is hidden, and
     * new data appears only after updateModel is called, as the finished callback does.
     */
    private class TableKonnektordienste extends BasicTablePanelWithColumns {
        private ArrayList<ServiceDto> iDienste;

        public TableKonnektordienste(ArrayList<BasicTablePanelColumnDef> pColumns) {
            super(KonnektorConfigurationPanel.this.controller, KonnektorConfigurationPanel.this.resources,
                    KonnektorConfigurationPanel.this.resources.getString("tableHeader.KONNEKTOR_DIENST"), pColumns);
            getButtonPanel().setVisible(false);
            doJbInit();
        }

        /**
         * Stores the list only; the caller must call updateModel for the table to show it.
         */
        public void setDienste(ArrayList<ServiceDto> pNeueDienste) {
            iDienste = pNeueDienste;
        }

        @Override
        @SuppressWarnings("rawtypes")
		public ArrayList getModelData() throws Exception {
            return iDienste;
        }
    }

    /**
     * Read-only table for the connector's product row, fed by setKonnektorInformation and
     * refreshed with updateModel like TableKonnektordienste.
     */
    private class TableKonnektorInformation extends BasicTablePanelWithColumns {
        private ArrayList<KonnektorServiceDto> iKonnektorInformation;

        public TableKonnektorInformation(ArrayList<BasicTablePanelColumnDef> pColumns) {
            super(KonnektorConfigurationPanel.this.controller, KonnektorConfigurationPanel.this.resources,
                    KonnektorConfigurationPanel.this.resources.getString("tableHeader.KONNEKTOR_DIENST"), pColumns);
            getButtonPanel().setVisible(false);
            doJbInit();
        }

        /**
         * Stores the list only; the finished callback calls updateModel afterwards.
         */
        public void setKonnektorInformation(ArrayList<KonnektorServiceDto> pKonnektorServiceDto) {
            iKonnektorInformation = pKonnektorServiceDto;
        }

        @Override
        @SuppressWarnings("rawtypes")
		public ArrayList getModelData() throws Exception {
            return iKonnektorInformation;
        }
    }

}
