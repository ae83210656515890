/*
 * Builds a Swing form for composing and sending a TiKimMessage. It has priority radio buttons, To
 * and Cc fields filled through selection dialogs, subject and body fields bound to message
 * columns, and an in-memory attachment list. setBusinessObject loads the message, the connector
 * configuration and any attachments supplied by KimMailVerfassenController. The send button clones
 * the held message, fills the copy through getBusinessObject, applies the chosen priority, then
 * saves the message and afterwards its attachments. The attachment list iAttachments is shared by
 * the add button, the per-attachment remove buttons and the send path, and
 * setAttachmentListToPanel redraws it after each change.
 */
package dan.zippzapp.telematik;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.database.metaData.ColumnDescription;
import dan.gui.DanButton;
import dan.gui.DanButtonSpellCheck;
import dan.gui.DanFileChooser;
import dan.gui.DanFileChooserUtil;
import dan.gui.DanLabel;
import dan.gui.DanMultilineTextField;
import dan.gui.DanPanel;
import dan.gui.DanRadioButton;
import dan.gui.GUIFactory;
import dan.gui.buttongroup.DanButtonGroup;
import dan.gui.buttonpanel.DanDetailAdapter;
import dan.gui.buttonpanel.DanDetailButtonPanel;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.telematik.kim.MessageGUIPrio;
import dan.stammdaten.businessObjects.telematik.kim.MessageImportance;
import dan.stammdaten.businessObjects.telematik.kim.MessagePriority;
import dan.stammdaten.businessObjects.telematik.kim.MessageState;
import dan.stammdaten.businessObjects.telematik.kim.MessageXPriority;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailbox;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailboxOwner;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessage;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessagePart;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessageRecipient;
import dan.stammdaten.businessObjects.telematik.kim.TransmissionState;
import dan.stammdaten.businessObjects.telematik.konnektor.TiKonnektorConfiguration;
import dan.util.DanByteArray;
import dan.util.DanUtil;
import dan.util.Uhr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.SwingConstants;

public class KimMailVerfassenPanel extends BasicPanel
{

    /**
     * Written unchanged into the KIMDIENSTKENNUNG column of every message filled by
     * getBusinessObject.
     */
    public static final String KIMDIENSTKENNUNG = "KIM-Mail;Default;V1.0";
    /**
     * Replaced in setBusinessObject. Sending works on a clone of it, while getBusinessObject still
     * reads getMailEmpfaenger from this original.
     */
    private TiKimMessage       iMessage         = new TiKimMessage();
    private DanMultilineTextField iTextFieldEmpfaenger;
    private DanMultilineTextField iTextFieldCC;
    private DanButton iButtonSenden;
    private DanButton iButtonAn;
    private DanButton iButtonCC;
    
    private DanButtonGroup  iPrioButtonGroup;
    private DanButtonSpellCheck iSpellChkBetreff;
    private DanButtonSpellCheck iSpellChkMailtext;
    private DanDetailButtonPanel iPanel;
    /**
     * Selection helper for the To field. A chosen recipient's getEmpfaenger text replaces the
     * whole field content, and a null choice leaves the field untouched.
     */
    private final KimMailAuswahl iKimMailAuswahlAn = new KimMailAuswahl(controller){
        @Override
        protected KimMailAuswahlPanel createKimMailAuswahlPanel(BasicController pController, ResourceBundle pResources)
        {
            return new KimMailAuswahlPanel(controller, resources);
        }

        @Override
        protected void putKimMail(TiKimMessageRecipient pKimMessageRecipient)
        {
            if(pKimMessageRecipient != null)
            {
                iTextFieldEmpfaenger.setText(pKimMessageRecipient.getEmpfaenger());
            }
        }

        @Override
        protected void initGUI()
        {
            
        } 
    };
    /**
     * Selection helper for the Cc field. It works like the To helper but writes into iTextFieldCC.
     */
    private final KimMailAuswahl iKimMailAuswahlCC = new KimMailAuswahl(controller){
        @Override
        protected KimMailAuswahlPanel createKimMailAuswahlPanel(BasicController pController, ResourceBundle pResources)
        {
            return new KimMailAuswahlPanel(controller, resources);
        }

        @Override
        protected void putKimMail(TiKimMessageRecipient pKimMessageRecipient)
        {
            if(pKimMessageRecipient != null)
            {
                iTextFieldCC.setText(pKimMessageRecipient.getEmpfaenger());
            }
        }

        @Override
        protected void initGUI()
        {
            
        } 
    };
    private DanPanel iPrioPanel;
    private DanPanel        iAnhangPanel;
    private DanButton       iAddButton;
    /**
     * Attachments not yet stored. Entries come from the controller in setBusinessObject and from
     * the add button, and ButtonActionAnhang removes them one at a time. All of them are saved
     * after the message on send.
     */
    private ArrayList<TiKimMessagePart> iAttachments = new ArrayList<>();

    private DanPanel iPanelAnhang;

    /**
     * Looked up with keys of the form "extension" plus the dotted suffix, as a fallback when
     * Files.probeContentType yields nothing.
     */
    private ResourceBundle iMineType;

    /**
     * Byte limit for the new file plus all files already attached; reaching it exactly also
     * rejects. Example: 20,000,000 already attached plus a 5,000,000 file gives 25,000,000, which
     * is refused.
     */
    private static final int sMaxSizeAttachment = 25000000;

    /**
     * Logical width passed to the font handler's getWidthMask to size the To, Cc and add buttons
     * alike.
     */
    private final int fButtonWidth = 100;

    private TiKonnektorConfiguration iKonnektorConf;
    
    public KimMailVerfassenPanel(BasicController pController, ResourceBundle pResources)
    {
        super(pController, pResources);
        // Loaded before init so the MIME fallback is ready before any attachment can be added.
        this.iMineType = DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.mimeType");
        try
        {
            init();
        }
        catch(Exception ex)
        {
            // Errors from init are shown instead of thrown, so the panel can end up only partly
            // built.
            controller.findAndShowErrorMessage(ex);
        }
    }

    private void init() throws Exception
    {
        // Base layout and the bound fields from getBasicFields come first; the hand-built controls
        // below are then added around them.
        initDefaultLayoutMitGroesse();
        buildBasicComponents();
        buildBasicComponentsGUI();
        
        iPanel = new DanDetailButtonPanel(controller);
        // Only the cancel action is wired; it closes the window through the controller, and all
        // other detail buttons are hidden.
        iPanel.setDanDetailListener(new DanDetailAdapter(){
            @Override
            public void cancel(ActionEvent pE)
            {
                controller.displayCloseWithWrappedException();
            }});
        iPanel.setPrintButtonVisible(false);
        iPanel.setNewButtonVisible(false);
        iPanel.setDeleteButtonVisible(false);
        iPanel.setSaveButtonVisible(false);
        iPanel.setCancelButtonVisible(true);
        iPanel.setCancelButtonEnabled(true);
        addToPanel(iPanel,0,0,1,1,DanPanel.NONE);
        
        // Priorität
        iPrioPanel = GUIFactory.getPanelSub();
        iPrioPanel.addToPanel(new DanLabel(resources.getString("message.prio")),1,0,20,1,DanPanel.NONE);
        iPrioButtonGroup = new DanButtonGroup();
        int lX = 2;
        int lY = 1;
        // Each priority takes a radio button plus a spacer label. Every priority other than NORMAL
        // also gets an icon label before its radio, so lX advances by two or three columns per
        // entry.
        for(MessageGUIPrio lPrio : MessageGUIPrio.values())
        {
            DanRadioButton lRadioButton = new DanRadioButton(lPrio.getGermanText(),lPrio.getIcon());
            lRadioButton.setName(lPrio.getGermanText());
            lRadioButton.setDataObject(lPrio);
            lRadioButton.setEnabled(true);
            iPrioButtonGroup.add(lRadioButton);
            // NORMAL starts selected, so the send path finds an active element unless the user
            // changes the group state.
            if(lPrio == MessageGUIPrio.NORMAL)
            {
                lRadioButton.setSelected(true);
            }
            else
            {
                DanLabel lLabel = new DanLabel();
                lLabel.setIcon(lPrio.getIcon());
                lLabel.setHorizontalAlignment(SwingConstants.CENTER);
                GUIFactory.setComponentSize(lLabel, 10);
                iPrioPanel.addToPanel(lLabel,lX++,lY,1,1,DanPanel.NONE);
            }
            iPrioPanel.addToPanel(lRadioButton,lX++,lY,1,1,DanPanel.NONE);
            iPrioPanel.addToPanel(GUIFactory.getLabelWithout("  "),lX++,lY,1,1,DanPanel.NONE);
            
        }
        addToPanel(iPrioPanel,1,1,1,1,DanPanel.NONE);
        
        iButtonSenden = GUIFactory.getButtonImageText(resources.getString("mailDialog.button.senden")
                                                      ,"mail.gif"
                                                      ,e1 -> buttonSenden_actionPerformed());
        addToPanel(iButtonSenden,1,0,1,1,DanPanel.NONE);
        
        // Rows 3 and 4 hold To and Cc; getBasicFields starts at row 6 so the two parts of the form
        // do not overlap.
        int lY1 = 3;
        
        iButtonAn = GUIFactory.getButtonText(resources.getString("mailTablePanel.col.an")
                                             ,e -> buttonAn_actionPerformed());
        GUIFactory.setComponentSize(iButtonAn, DanProgram.getActivatedProgram().getFontHandler().getWidthMask(fButtonWidth));
        addToPanel(iButtonAn,0,lY1,1,1,DanPanel.NONE);
        
        // Free text; the selection dialogs overwrite this field rather than appending to it.
        iTextFieldEmpfaenger = GUIFactory.getFieldMultilineText(100, 2 * GUIFactory.STANDARD_FIELD_HEIGHT, this, isForPrint());
        iTextFieldEmpfaenger.setName("Empfaenger");
        addToPanel(iTextFieldEmpfaenger, 1,lY1,1,1,DanPanel.HORIZONTAL);
        lY1++;
        
        iButtonCC = GUIFactory.getButtonText("Cc:"
                                             ,e -> buttonCC_actionPerformed());
        GUIFactory.setComponentSize(iButtonCC, DanProgram.getActivatedProgram().getFontHandler().getWidthMask(fButtonWidth));
        addToPanel(iButtonCC,0,lY1,2,1,DanPanel.NONE);
        
        iTextFieldCC = GUIFactory.getFieldMultilineText(100, 2 * GUIFactory.STANDARD_FIELD_HEIGHT, this, isForPrint());
        iTextFieldCC.setName("Empfaenger");
        addToPanel(iTextFieldCC, 1,lY1,1,1,DanPanel.HORIZONTAL);
        lY1++;
    }

    @Override
    protected ArrayList getBasicFields() throws Exception
    {
        BasicTable lTable = getBasicTable();
        BasicComponent lComponent;
        ArrayList lList = new ArrayList();
        // Each row pairs a field at column 0 with its spell-check button at column 3. y advances
        // only after the second component of a row, so the pair shares a row.
        int y = 6;
        
        
        DanMultilineTextField textFieldBetreff = GUIFactory.getFieldMultilineText(100, 2 * GUIFactory.STANDARD_FIELD_HEIGHT, this, isForPrint());
        // Bound to the SUBJECT column of TiKimMessage, so super.getBusinessObject copies it into
        // the message.
        lComponent = new BasicComponent(lTable, textFieldBetreff, "Betreff", "SUBJECT");
        lComponent.setGridbag(null,0,y,1,1,DanPanel.HORIZONTAL);
        lList.add(lComponent);
        
        iSpellChkBetreff = new DanButtonSpellCheck();
        iSpellChkBetreff.register(textFieldBetreff);
        lComponent = new BasicComponent(iSpellChkBetreff, null);
        lComponent.setGridbag(null,3,y++,1,1,DanPanel.NONE);
        lList.add(lComponent);
        
        iAddButton = GUIFactory.getButtonImage("add_anhang.png", "Anhang addieren",e -> addAttachmentButton_actionPerformed());
        GUIFactory.setComponentSize(iAddButton, DanProgram.getActivatedProgram().getFontHandler().getWidthMask(fButtonWidth));
        lComponent = new BasicComponent(iAddButton, null);
        lComponent.setGridbag(null,0,y,1,1,DanPanel.NONE);
        lList.add(lComponent);
        iPanelAnhang = GUIFactory.getPanelSub();
        // Unbound holder for the attachment buttons. setModify(false) keeps the base class from
        // treating it as editable data.
        lComponent = new BasicComponent(null, iPanelAnhang,"","LOCAL_ANHAENGE",true);
        lComponent.setGridbag(null,0,y++,1,1,DanPanel.HORIZONTAL);
        lComponent.setModify(false);
        lList.add(lComponent);
        
        DanMultilineTextField lBody = GUIFactory.getFieldMultilineText(100, 2 * GUIFactory.STANDARD_FIELD_HEIGHT, this, isForPrint());
        // Bound to TEXTBODY; BOTH fill lets the body take up spare space.
        lComponent = new BasicComponent(lTable, lBody, "Text", "TEXTBODY");
        lComponent.setGridbag(null,0,y,1,1,DanPanel.BOTH);
        lList.add(lComponent);
        
        iSpellChkMailtext = new DanButtonSpellCheck();
        // The body field is taken back from the component just built, so the spell check acts on
        // that same instance.
        iSpellChkMailtext.register((DanMultilineTextField)lComponent.getComponent());
        lComponent = new BasicComponent(iSpellChkMailtext, null);
        lComponent.setGridbag(null,3,y++,1,1,DanPanel.NONE);
        lList.add(lComponent);
        
        
        return lList;
    }

    @Override
    protected BasicTable getBasicTable()
    {
        // Column bindings in getBasicFields resolve against TiKimMessage.
        return new BasicTable(controller, TiKimMessage.class);
    }
    
    @Override
    public void cleanUp()
    {
        // Releases the To selection helper before the base cleanup runs.
        iKimMailAuswahlAn.cleanUp();
        super.cleanUp();
    }

    private void buttonAn_actionPerformed()
    {
        iKimMailAuswahlAn.doAuswahl();
    }

    private void buttonCC_actionPerformed()
    {
        iKimMailAuswahlCC.doAuswahl();
    }
    
    private void addAttachmentButton_actionPerformed()
    {
        // Single selection of a regular file only, with no catch-all filter.
        DanFileChooser fileChooser = new DanFileChooserUtil().buildFileChooser();
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        final int approveState = fileChooser.showDialog(controller.getBasicWindow(), "Anhang auswählen");

        try
        {

            if (approveState == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null &&
                fileChooser.getSelectedFile().isFile())
            {
                // Extension keeps the dot: "report.pdf" gives ".pdf" and the lookup key
                // "extension.pdf". A name without a dot gives "" and the key "extension".
                String lName = fileChooser.getSelectedFile().isFile() ? fileChooser.getSelectedFile().getName() : "";
                int lDotIndex = lName.lastIndexOf(".");
                String lExtension = lDotIndex >= 0 ? lName.substring(lDotIndex, lName.length()) : "";
                File   lFile  = fileChooser.getSelectedFile();
                // probeContentType may return null; a missing bundle key throws, which falls back
                // to application/octet-stream.
                String lContentType = Files.probeContentType(lFile.toPath());
                if (DanUtil.isEmpty(lContentType))
                {
                    try
                    {
                        lContentType = iMineType.getString("extension" + lExtension);
                    }
                    catch(Exception pEx)
                    {
                        lContentType = "application/octet-stream";
                    }
                }

                // The whole file is read into memory, since the part stores its content as a byte
                // array.
                FileInputStream lInputStream = new FileInputStream(lFile);
                ByteArrayOutputStream lOut = new ByteArrayOutputStream();
                DanUtil.transfer(lInputStream, lOut);
                byte[] lData = lOut.toByteArray();
                int lSize = lData.length;
                boolean lAttLimit = false;
                TiKimMessagePart lMessagePart = new TiKimMessagePart();
                DanByteArray lDanByteArray = new DanByteArray(lData);
                lMessagePart.setValue("CONTENT", lDanByteArray);
                lMessagePart.setValue("FILENAME", lName);
                lMessagePart.setValue("CONTENTDISPOSITION", "attachment");
                lMessagePart.setValue("CONTENTTYPE", lContentType);
                lMessagePart.setValue("ISATTACHMENT", ColumnDescription.DanBoolBit.TRUE);

                // One loop checks for duplicate file names and sums the sizes of existing parts. A
                // duplicate name stops at once, before the size check.
                if (DanUtil.isNotEmpty(iAttachments))
                {
                    boolean lDuplicate = false;
                    for (TiKimMessagePart lPart: iAttachments)
                    {
                        if (lName.equals(lPart.getValue("FILENAME")))
                        {
                            controller.showInformationMessageBox(resources.getString("message.state.attachment.duplicate"));
                            lDuplicate = true;
                            // Returning here skips the panel refresh at the end of the method; the
                            // list is unchanged, so the display stays correct.
                            return;
                        }
                        lSize += ((DanByteArray)lPart.getValue("CONTENT")).getBytes().length;
                    }

                    // lSize now holds the new file plus every existing attachment.
                    if(lSize>= sMaxSizeAttachment)
                    {
                        controller.showInformationMessageBox(resources.getString("message.state.attachment.maxsize.multiple"));
                        lAttLimit = true;
                        return;
                    }

                    if (!lDuplicate && !lAttLimit)
                    {
                        iAttachments.add(lMessagePart);
                    }
                }
                else
                {
                    // First attachment: only its own size is checked, and a different message key
                    // is shown.
                    if(lSize>= sMaxSizeAttachment)
                    {
                        controller.showInformationMessageBox(resources.getString("message.state.attachment.maxsize.single"));
                        lAttLimit = true;
                        return;
                    }
                    iAttachments.add(lMessagePart);
                }
            }
        }
        catch(Exception ex)
        {
            // After an error the panel is still redrawn below, from whatever the list holds.
            controller.findAndShowErrorMessage(ex);
        }
        setAttachmentListToPanel();
    }

    private void buttonSenden_actionPerformed()
    {
        try
        {
            // The clone receives the form values, so the held message is not changed by a failed
            // save.
            TiKimMessage lMessage = (TiKimMessage)iMessage.clone();
            getBusinessObject(lMessage);
            // The active radio's data object is the MessageGUIPrio set in init.
            MessageGUIPrio lMessageGUIPrio = (MessageGUIPrio) iPrioButtonGroup.getDataObjectFromActiveElement();
            // getBusinessObject has just set PRIORITY, XPRIORITY and IMPORTANCE to NORMAL, so the
            // chosen priority must be applied after it.
            if(lMessageGUIPrio.equals(MessageGUIPrio.HIGH))
            {
                lMessage.setPrioHoch();
            }
            else if(lMessageGUIPrio.equals(MessageGUIPrio.LOW))
            {
                lMessage.setPrioNiedrig();
            }
            else
            {
                lMessage.setPrioNormal();
            }
            
            // A message without an id also gets a recipient row linking it to the owner of its
            // sending mailbox, marked as read. Both rows are saved in one call.
            if (lMessage.getId() == null)
            {
                TiKimMailbox lMailbox = (TiKimMailbox) lMessage.getValue("KMSG_KMBX_ID");

                TiKimMailboxOwner lMailboxOwner = TiKimMailboxOwner.getMailboxOwner(this.getDanConnection(), lMailbox);
                TiKimMessageRecipient lRecipient = new TiKimMessageRecipient();
                lRecipient.setValue("KMRP_KMSG_ID", lMessage);
                lRecipient.setValue("KMRP_KMOW_ID", lMailboxOwner);
                lRecipient.setValue("UNREAD", ColumnDescription.DanBoolBit.FALSE);
                TransactionHandler.save(DanUtil.buildArrayList(lMessage, lRecipient));
            }
            else
            {
                TransactionHandler.save(lMessage);
            }

            // Parts are linked to the message only after it has been saved, and then saved
            // together.
            if (DanUtil.isNotEmpty(iAttachments))
            {
                for (TiKimMessagePart lPart : iAttachments)
                {
                    lPart.setValue("KMMP_KMSG_ID", lMessage);
                }
                TransactionHandler.save(iAttachments);
            }
            // Refresh comes before close so the calling view sees the new message.
            controller.refreshBusinessObject();
            controller.displayClose();
        }
        catch (Exception pEx)
        {
            controller.findAndShowErrorMessage(pEx);
        }

    }

    /**
     * Rebuilds the attachment area from iAttachments; it is called after every add, every remove
     * and every updatePanel.
     */
    private void setAttachmentListToPanel()
    {
        iPanelAnhang.removeAll();
        try
        {
            int lX = 0;
            int lY = 0;
            // Four buttons per row: lX runs 0 to 3 and then wraps. Example: five attachments fill
            // row 0 at columns 0 to 3 and row 1 at column 0.
            for(TiKimMessagePart lPart : iAttachments)
            {
                // Each button shows the part's display name, and clicking it removes that part.
                iPanelAnhang.addToPanel(GUIFactory.getButtonImageText(
                        lPart.buildFilenameAnhangDisplay(),
                        "delrec.png",
                        new ButtonActionAnhang(this,lPart)),
                        lX,
                        lY,
                        1,
                        DanPanel.NONE);
                if(lX == 3)
                {
                    lY++;
                    lX = 0;
                }

                else
                {
                    lX++;
                }
            }
            // A horizontally filling dummy at column 10 takes the spare width, so the buttons stay
            // left-aligned.
            iPanelAnhang.addToPanel(GUIFactory.getDummy(),10,lY,1,DanPanel.HORIZONTAL);
        }
        catch (Exception ignored)
        {

        }
        // Called even if building failed, so the cleared panel is still laid out again.
        iPanelAnhang.revalidate();
        iPanelAnhang.repaint();
    }

    /**
     * Intentionally empty; this panel's buttons use lambdas or ButtonActionAnhang instead.
     */
    @Override
    public void actionPerformed(ActionEvent pE)
    {

    }

    @Override
    public void setBusinessObject(BusinessObject pBusinessObject)
    {
        super.setBusinessObject(pBusinessObject);
        try
        {
            // Loaded on every setBusinessObject call. Both helpers get the configuration only when
            // one exists; otherwise they keep any earlier value.
            iKonnektorConf = TiKonnektorConfiguration.queryKonnektorConfiguration(getDanConnection());
            if(iKonnektorConf!=null)
            {
                iKimMailAuswahlAn.setKonnektorConf(iKonnektorConf);
                iKimMailAuswahlCC.setKonnektorConf(iKonnektorConf);
            }
        }
        catch(Exception pEx)
        {
            controller.findAndShowErrorMessage(pEx);
        }
        // Set after the configuration step, even if that step failed.
        iMessage = (TiKimMessage)pBusinessObject;
        if (((KimMailVerfassenController) controller).getAnhang()!= null)
        {
            // Controller-supplied attachments are appended without clearing iAttachments first.
            iAttachments.add((TiKimMessagePart)((KimMailVerfassenController) controller).getAnhang());
        }

        if (!DanUtil.isEmpty(((KimMailVerfassenController) controller).getAnhaenge()))
        {
            for (BusinessObject pObject : ((KimMailVerfassenController) controller).getAnhaenge())
            {
                TiKimMessagePart lPart = (TiKimMessagePart) pObject;
                iAttachments.add(lPart);
            }
        }
        // The fields are filled from the message each time it is set, overwriting user input.
        iTextFieldEmpfaenger.setText(iMessage.getEmpfaenger());
        iTextFieldCC.setText((String)iMessage.getValue("CC"));
    }

    @Override
    public void getBusinessObject(BusinessObject pObject) throws Exception
    {
        super.getBusinessObject(pObject);
        TiKimMessage lMessage = (TiKimMessage)pObject;
        // Copies the bound fields first, then sets the draft time, recipients, Cc and state
        // TOBESENT.
        lMessage.setGesendetEntworfenUm(Uhr.getTime());
        lMessage.setMailEmpfaenger(iMessage.getMailEmpfaenger());
        lMessage.setEmpfaenger(iTextFieldEmpfaenger.getText());
        lMessage.setValue("CC",iTextFieldCC.getText());
        lMessage.setValue("STATE", MessageState.TOBESENT);

        //transmission.state auf none setzen
        lMessage.setValue("TRANSMISSIONSTATE", TransmissionState.NONE);
        lMessage.setValue("TRANSMISSIONSTATEERRORMESSAGE", null);

        lMessage.setValue("KIMDIENSTKENNUNG",KIMDIENSTKENNUNG);
        TiKimMailbox lMailbox = (TiKimMailbox) lMessage.getValue("KMSG_KMBX_ID");
        String lMessageID = "@" + DanUtil.split(lMailbox.getLabel(),"@").get(1);
        lMessage.setValue("MESSAGEID", "" + new ColumnDescription.DanUUID().toString().toLowerCase() + lMessageID);
        // The sender is always the label of the message's own mailbox.
        lMessage.setAbsender(lMailbox.getLabel());
        lMessage.setValue("PRIORITY", MessagePriority.NORMAL);
        lMessage.setValue("XPRIORITY", MessageXPriority.NORMAL);
        lMessage.setValue("IMPORTANCE", MessageImportance.NORMAL);
        // _DATE and the draft time are read from separate Uhr.getTime calls.
        lMessage.setValue("_DATE", Uhr.getTime());
    }

    @Override
    public void updatePanel(boolean pModifyRight)
    {
        super.updatePanel(pModifyRight);
        // The send, To and Cc buttons follow the modify right. The null checks cover calls before
        // init has created the To and Cc buttons.
        iButtonSenden.setEnabled(pModifyRight);
        if (iButtonAn != null) { iButtonAn.setEnabled(pModifyRight); }
        if (iButtonCC != null) { iButtonCC.setEnabled(pModifyRight);}
        // The attachment area is redrawn on every panel update, including the first one, so
        // controller-supplied attachments appear.
        setAttachmentListToPanel();
    }

    // Removes the given attachment from the list and refreshes the attachment panel
    private static class ButtonActionAnhang implements ActionListener
    {
        /**
         * Owning panel, needed to change its iAttachments and redraw them.
         */
        private final KimMailVerfassenPanel iVerfassenPanel;
        /**
         * The part this button removes.
         */
        private final TiKimMessagePart iPart;

        ButtonActionAnhang(KimMailVerfassenPanel pPanel, TiKimMessagePart pPart)
        {
            iVerfassenPanel = pPanel;
            iPart = pPart;
        }

        @Override
        public void actionPerformed(ActionEvent pE)
        {
            // ArrayList.remove drops the first entry equal to this part, then the panel redraws.
            iVerfassenPanel.iAttachments.remove(iPart);
            iVerfassenPanel.setAttachmentListToPanel();
        }
    }

}
