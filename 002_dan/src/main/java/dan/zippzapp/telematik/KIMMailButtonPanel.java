/*
 * Provides the toolbar for a mail view: it holds the selected mailbox, the recipient row and the
 * message, and turns button clicks into actions on them. New, reply, reply-to-all, forward and
 * resend each launch KimMailVerfassenController with a DanMethod run at STATUS_INIT_PRE that hands
 * it a prefilled TiKimMessage. Marking read or unread and deleting save through TransactionHandler
 * and then update the linked KIMMailAnzeigePanel, while send/receive goes through
 * TelematikRestHandler. setMailBox resets the mail through setMail(null, null), so a mail is
 * selected with setMail after the mailbox is set; setMail derives each button's enabled state from
 * the mailbox, the modify right on TAB_KIM and the message state. Only a main panel gets a search
 * field and a time filter, whose dates feed the query getters.
 */
package dan.zippzapp.telematik;

import dan.application.Application;
import dan.application.ApplicationProgrammLauncher;
import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.database.ColumnNames;
import dan.database.metaData.ColumnDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.gui.DanButton;
import dan.gui.DanPanel;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailDefaultAdapter;
import dan.gui.buttonpanel.DanDetailSaveButtonPanel;
import dan.gui.filterpanel.ZeitFilterPanel;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.telematik.kim.MessageState;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailbox;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailboxConfiguration;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessage;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessagePart;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessageRecipient;
import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;
import dan.util.DanDate;
import dan.util.DanMethod;
import dan.util.DanUtil;
import dan.util.telematik.TIServiceRestException;
import dan.util.telematik.TelematikRestHandler;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Reuses the inherited new, print and delete buttons for compose, print and soft delete, hides
 * save and cancel, and adds its own text buttons to the right of the toolbar.
 */
public class KIMMailButtonPanel
        extends DanDetailSaveButtonPanel implements ColumnNames
{
    /**
     * Mailbox whose messages are shown; null until setMailBox is called, and setMail treats null
     * as a deleted mailbox when enabling buttons.
     */
    private TiKimMailbox.KimMailBox iMailbox;
    /**
     * Recipient row of the selected mail; its UNREAD flag drives the read/unread toggle and the
     * button text.
     */
    private TiKimMessageRecipient iRecipient;
    private TiKimMessage iMail;
    private DanButton iDanButtonGelesen;
    private DanButton iDanButtonAntworten;
    private DanButton iDanButtonWeiterleiten;
    private DanButton iDanButtonSendenEmpfangen;
    private DanButton iDanButtonWiederholen;
    private KIMMailAnzeigePanel iKimMailAnzeigePanel;
    /**
     * True for the main mailbox view: only then are the search field and time filter built, and
     * only when false does resending close the controller.
     */
    private boolean iMainButtonPanel;
    private ZeitFilterPanel iZeitFilter;
    private DanTextField iSuche;
    private DanButton iDanButtonAllenAntworten;
    private ResourceBundle iResourceBundle;

    /**
     * Copies of the selected mail's parts chosen to go along with a forward; filled by
     * openAnhaengeDialog and emptied again after the compose program is launched.
     */
    private ArrayList<BusinessObject> iAnhaenge = new ArrayList<>();

    public KIMMailButtonPanel(BasicController pController, boolean pMainButtonPanel)
    {
        super(pController);
        iMainButtonPanel = pMainButtonPanel;
        // Supplies the attachment dialog texts used by openAnhaengeDialog.
        iResourceBundle = DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.kim");
        try
        {
            // Errors while building the buttons are shown through the controller instead of
            // thrown, so the panel object is still created.
            jbInit();
        }
        catch (Exception e)
        {
            iController.findAndShowErrorMessage(e);
        }
    }

    @Override
    public String getHelpId()
    {
        return "telematik.htm";
    }

    private void jbInit()
    {
        // New and delete stay disabled until setMailBox and setMail enable them from the rights
        // and the mail state.
        setSaveButtonVisible(false);
        setCancelButtonVisible(false);
        setNewButtonEnabled(false);
        setDeleteButtonEnabled(false);
        setDeleteButtonIcon();
        // Maps the inherited buttons: new composes an empty message, print prints the selected
        // mail, and delete marks it deleted.
        setDanDetailListener(new DanDetailDefaultAdapter()
        {
            @Override
            public void newButton_ActionPerformed()
            {
                ArrayList<DanMethod> lMethods = new ArrayList<>();
                // Runs at STATUS_INIT_PRE of the launched KimMailVerfassenController and hands it
                // a message bound to this mailbox and its call context, so composing happens for
                // the same mailbox.
                lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE)
                {
                    @Override
                    public void invoke(Object pObject) throws Exception
                    {
                        TiKimMessage lMessage = new TiKimMessage();
                        lMessage.setMailBox(iMailbox.getKimMailbox());
                        lMessage.setValue("KMSG_KCTX_ID", iMailbox.getAufrufKontext());
                        ((KimMailVerfassenController) pObject).setMail(lMessage);
                    }
                });
                ApplicationProgrammLauncher.start(KimMailVerfassenController.class, lMethods, true);
            }

            @Override
            public void printButton_ActionPerformed()
            {
                // Prints the currently selected mail; setMail enables print only when a mail is
                // set.
                MDKimMailReportHandler.printMail(iMail, iController);
            }

            @Override
            public void deleteButton_ActionPerformed()
            {
                try
                {
                    // Deletion only sets STATE to DELETED and saves the row, so the message stays
                    // stored; resetting the display panel's business object then clears the shown
                    // mail.
                    iMail.setValue("STATE", MessageState.DELETED);
                    TransactionHandler.save(iMail);
                    iKimMailAnzeigePanel.setBusinessObject(null);
                }
                catch (Exception pEx)
                {
                    iController.findAndShowErrorMessage(pEx);
                }
            }
        });
        DanPanel lRightOfToolbar = GUIFactory.getPanelSub();
        int lX = 0;

        //Gelesen / ungelesen
        iDanButtonGelesen = GUIFactory.getButtonText("Als ungelesen markieren", p -> {
            // The original flag is kept so that a failed save can restore it, leaving the
            // in-memory recipient matching what is stored.
            ColumnDescription.DanBoolBit lOrgValue = (ColumnDescription.DanBoolBit) iRecipient.getValue("UNREAD");
            try
            {
                // Toggles the flag: an unread mail (TRUE) becomes FALSE, and the other way round.
                iRecipient.setValue("UNREAD",
                        lOrgValue.booleanValue() ? ColumnDescription.DanBoolBit.FALSE
                                : ColumnDescription.DanBoolBit.TRUE);
                TransactionHandler.save(iRecipient);
                // Only after a successful save is the button text updated, the new-mail check run
                // and the linked display panel's mail table refreshed.
                checkGelesenBtnText();
                TiKimMessageRecipient.checkForNewKIM();
                if (iKimMailAnzeigePanel != null)
                {
                    iKimMailAnzeigePanel.refreshCurrentMailTable();
                }

            }
            catch (Exception lEx)
            {
                iRecipient.setValue("UNREAD", lOrgValue);
                // Wrapping in a runtime exception lets the checked failure leave the lambda.
                throw new DanWrappedRunTimeException(lEx);
            }

        });
        // Each button takes the next grid column in row 0, counted by lX.
        lRightOfToolbar.addToPanel(iDanButtonGelesen, lX++, 0, 1, NONE);

        //Antworten
        iDanButtonAntworten = GUIFactory.getButtonText("Antworten", p -> {
            ArrayList<DanMethod> lMethods = new ArrayList<>();
            lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE)
            {
                @Override
                public void invoke(Object pObject) throws Exception
                {
                    TiKimMessage lMessage = new TiKimMessage();
                    // An empty or missing subject yields just 'Re: '; the plain reply goes only to
                    // the sender and quotes the original text below a separator.
                    lMessage.setBetreff("Re: " + (DanUtil.isEmpty(iMail.getBetreff()) ? "" : iMail.getBetreff()));
                    lMessage.setMailBox(iMailbox.getKimMailbox());
                    lMessage.setValue("KMSG_KCTX_ID", iMailbox.getAufrufKontext());
                    lMessage.setEmpfaenger(iMail.getAbsender());
                    lMessage.setText("\n \n -----Ursprüngliche Nachricht-----\n \n" + iMail.getText());
                    ((KimMailVerfassenController) pObject).setMail(lMessage);
                }
            });
            ApplicationProgrammLauncher.start(KimMailVerfassenController.class, lMethods, true);
        });
        iDanButtonAntworten.setToolTipText("Dem Absender auf diese Nachricht antworten");
        lRightOfToolbar.addToPanel(iDanButtonAntworten, lX++, 0, 1, NONE);

        //Allen Antworten
        iDanButtonAllenAntworten = GUIFactory.getButtonText("Allen Antworten", p -> {
            ArrayList<DanMethod> lMethods = new ArrayList<>();
            lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE)
            {
                @Override
                public void invoke(Object pObject) throws Exception
                {
                    TiKimMessage lMessage = new TiKimMessage();
                    lMessage.setBetreff("Re: " + (DanUtil.isEmpty(iMail.getBetreff()) ? "" : iMail.getBetreff()));
                    lMessage.setMailBox(iMailbox.getKimMailbox());
                    lMessage.setValue("KMSG_KCTX_ID", iMailbox.getAufrufKontext());
                    // Unlike the plain reply, the recipients come from buildEmpfaenger and the
                    // original CC list is copied over.
                    lMessage.setEmpfaenger(buildEmpfaenger());
                    lMessage.setValue("CC", iMail.getEmpfaengerCC());
                    lMessage.setText("\n \n -----Ursprüngliche Nachricht-----\n \n" + iMail.getText());
                    ((KimMailVerfassenController) pObject).setMail(lMessage);
                }

                // Collects the sender entries and then the To entries, split at ';', skipping
                // empty entries, exact duplicates and any entry equal to this mailbox's label,
                // ignoring case and surrounding spaces. Example: sender 'a@x', To
                // 'me@box;b@y;a@x', label 'me@box' gives a@x and b@y, appended with ';'.
                public String buildEmpfaenger()
                {
                    ArrayList lEmpfaengerList = new ArrayList<>();
                    ArrayList lList = DanUtil.split(iMail.getAbsender(), ";");
                    for (String lElement: (ArrayList<String>) lList)
                    {
                        if(
                                !iMailbox.getKimMailbox().getLabel().trim()
                                        .equalsIgnoreCase(lElement.trim())
                                        && !DanUtil.isEmpty(lElement) &&
                                        !lEmpfaengerList.contains(lElement))
                        {
                            lEmpfaengerList.add(lElement);
                        }
                    }

                    // When the To field is empty, only the sender entries remain.
                    String lValue = iMail.getEmpfaenger();
                    if(!DanUtil.isEmpty(lValue))
                    {
                        ArrayList lList1 = DanUtil.split(lValue, ";");
                        for (String lElement: (ArrayList<String>) lList1)
                        {
                            if(
                                !iMailbox.getKimMailbox().getLabel().trim()
                                .equalsIgnoreCase(lElement.trim())
                                   && !DanUtil.isEmpty(lElement) &&
                                   !lEmpfaengerList.contains(lElement))
                            {
                                lEmpfaengerList.add(lElement);
                            }
                        }
                    }
                    return  DanUtil.append(";", lEmpfaengerList);
                }
            });
            ApplicationProgrammLauncher.start(KimMailVerfassenController.class, lMethods, true);
        });
        iDanButtonAllenAntworten.setToolTipText("Dem Absender und allen Empfängern auf diese Nachricht antworten");
        lRightOfToolbar.addToPanel(iDanButtonAllenAntworten, lX++, 0, 1, NONE);

        //Weiterleiten
        iDanButtonWeiterleiten = GUIFactory.getButtonText("Weiterleiten", p -> {
            try
            {
                // The attachment question is asked, and iAnhaenge filled, before start is called,
                // so the init method has the chosen copies to pass on.
                openAnhaengeDialog();
            }
            catch (Exception pEx)
            {
                throw new DanWrappedRunTimeException(pEx);
            }
            ArrayList<DanMethod> lMethods = new ArrayList<>();
            lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE)
            {
                @Override
                public void invoke(Object pObject) throws Exception
                {
                    TiKimMessage lMessage = new TiKimMessage();
                    // A forward gets a 'WG: ' subject and a quoted header with the original's
                    // sender, date, To and subject; no recipient is preset.
                    lMessage.setBetreff("WG: " + (DanUtil.isEmpty(iMail.getBetreff()) ? "" : iMail.getBetreff()));
                    lMessage.setMailBox(iMailbox.getKimMailbox());
                    lMessage.setValue("KMSG_KCTX_ID", iMailbox.getAufrufKontext());
                    String lHeader = "Von: " + iMail.getAbsender() + "\nGesendet am: " + iMail.getDate() + "\nAn: "
                            + iMail.getEmpfaenger() + "\nBetreff: " + iMail.getBetreff() + "\n";
                    lMessage.setText("\n \n -----Ursprüngliche Nachricht-----\n \n" + lHeader + iMail.getText());
                    ((KimMailVerfassenController) pObject).setMail(lMessage);
                    ((KimMailVerfassenController) pObject).setAnhaenge(iAnhaenge);
                }
            });
            ApplicationProgrammLauncher.start(KimMailVerfassenController.class, lMethods, true);
            // Clearing after the launch leaves no attachment copies behind for the next forward;
            // openAnhaengeDialog also clears the list at its start.
            iAnhaenge.clear();
        });
        iDanButtonWeiterleiten.setToolTipText("Diese Nachricht an jemanden weiterleiten");
        lRightOfToolbar.addToPanel(iDanButtonWeiterleiten, lX++, 0, 1, NONE);

        //Senden / Empfangen
        iDanButtonSendenEmpfangen = GUIFactory.getButtonText("Senden/Empfangen", p -> {
            try
            {
                // Failures, including the case of no call context, are shown to the user rather
                // than thrown.
                triggerSendenEmpfangen();
            }
            catch (Exception lEx)
            {
                iController.findAndShowErrorMessage(lEx);
            }
        });
        iDanButtonSendenEmpfangen.setToolTipText("Diese Mailbox neu laden");
        lRightOfToolbar.addToPanel(iDanButtonSendenEmpfangen, lX++, 0, 1, NONE);

        //Erneut senden
        iDanButtonWiederholen = GUIFactory.getButtonText("Erneut senden", p -> {
            try
            {
                ArrayList<DanMethod> lMethods = new ArrayList<>();
                lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE)
                {
                    @Override
                    public void invoke(Object pObject) throws Exception
                    {
                        // Resending opens the compose program with a clone of the failed mail set
                        // to the current mailbox, not with a new message.
                        TiKimMessage lCone = (TiKimMessage) iMail.clone();
                        lCone.setMailBox(iMailbox.getKimMailbox());
                        ((KimMailVerfassenController) pObject).setMail(lCone);
                    }
                });

                ApplicationProgrammLauncher.start(KimMailVerfassenController.class, lMethods, true);
                // A non-main panel closes its own controller after the launch; in both cases the
                // display panel's business object is reset.
                if (!iMainButtonPanel)
                {
                    iController.displayClose();
                }
                iKimMailAnzeigePanel.setBusinessObject(null);
            }
            catch (Exception pEx)
            {
                iController.findAndShowErrorMessage(pEx);
            }

        });

        lRightOfToolbar.addToPanel(iDanButtonWiederholen, lX++, 0, 1, NONE);

        // The search label and field are added only on the main panel, so getSucheText needs a
        // main panel.
        if (iMainButtonPanel)
        {
            iSuche = GUIFactory.getFieldText(100, pE -> suche());
            lRightOfToolbar.addToPanel(GUIFactory.getLabel("Suche"), lX++, 0, 1, NONE);
            lRightOfToolbar.addToPanel(iSuche, lX++, 0, 1, NONE);
        }

        addRight(lRightOfToolbar);

        if (iMainButtonPanel)
        {
            // The default range starts from the first day of the current month moved back one
            // month and ends on the current month's last day, spanning two calendar months to
            // match the selected two-month period.
            iZeitFilter = new ZeitFilterPanel(iController, false, true);
            iZeitFilter.setSelectedPeriod(GUIFactory.getResourceString("termine.period.2.months"));
            DanDate lToday = DanProgram.getActivatedProgram().getUhrHandler().getTime();
            iZeitFilter.setSelectedVon(lToday.getDayOfMonthFirst().getPreviousMonth());
            iZeitFilter.setSelectedBis(lToday.getDayOfMonthLast());
            addToPanel(iZeitFilter, 0, 100, 200, HORIZONTAL);
            // Changing the period resets the display panel's business object to null.
            iZeitFilter.addActionListener(pE -> iKimMailAnzeigePanel.setBusinessObject(null));
        }
    }

    private void openAnhaengeDialog()
    {
        // The list is emptied first, so declining the question or forwarding a mail without parts
        // carries no attachments.
        iAnhaenge.clear();
        ArrayList<TiKimMessagePart> lResult;
        try
        {
            lResult = TiKimMessagePart.queryMessageParts(iMail, iController.getDanConnection());
        }
        catch (Exception pEx)
        {
            throw new DanWrappedRunTimeException(pEx);
        }

        // A null or empty result skips the question entirely.
        if (!DanUtil.isEmpty(lResult))
        {
            String lDialogTitle = iResourceBundle.getString("kimmailbutton.anhaenge.title");
            String lDialogBody = iResourceBundle.getString("kimmailbutton.anhaenge.body");
            // Exactly one part switches to the singular dialog texts.
            if (lResult.size() == 1)
            {
                lDialogTitle = iResourceBundle.getString("kimmailbutton.anhang.title");
                lDialogBody = iResourceBundle.getString("kimmailbutton.anhang.body");
            }
            String lAnswer = iController.showYesNoMessageBox(lDialogBody, lDialogTitle);
            if (AbstractController.YES_OPTION.equals(lAnswer))
            {
                for (TiKimMessagePart lPart: lResult)
                {
                    // Each part is cloned with its id and KMMP_KMSG_ID cleared, so the copies
                    // carry no link to the original part or message.
                    TiKimMessagePart lClone = (TiKimMessagePart) lPart.clone();
                    lClone.setId(null);
                    lClone.setValue("KMMP_KMSG_ID", null);
                    iAnhaenge.add(lClone);
                }
            }
        }
    }

    private void suche()
    {
        // Search passes the KIMMailAnzeigePanel.sSKIP_QUERY marker instead of a business object;
        // the typed text is exposed through getSucheText.
        iKimMailAnzeigePanel.setBusinessObject(KIMMailAnzeigePanel.sSKIP_QUERY);
    }

    public DanDate getSelectedVonQuery()
    {
        // Valid only on the main panel, where iZeitFilter exists; a set date is moved to the start
        // of its day, and no date gives null.
        DanDate lVon = iZeitFilter.getSelectedVonQuery();
        return lVon != null ? lVon.getStartOfDay() : null;
    }

    public DanDate getSelectedBisQuery()
    {
        DanDate lBis = iZeitFilter.getSelectedBisQuery();
        // The upper bound is moved to the end of its day so the whole last day falls inside the
        // range; null means no bound.
        return lBis != null ? lBis.getEndOfDay() : null;
    }

    public boolean hasKimModifyRight()
    {
        return Application.hasModifyRights(StatPflegeRechte.TAB_KIM);
    }

    public void setMail(TiKimMessageRecipient pRecipient, TiKimMessage pMail)
    {
        iRecipient = pRecipient;
        iMail = pMail;
        // Example: with the modify right and a mail in SENDINGFAILED, lErneut is true, so resend
        // is enabled while read, reply, reply-to-all and forward are disabled; delete still
        // requires the mailbox not to be deleted.
        boolean lHasMail = pMail != null;
        setPrintButtonEnabled(lHasMail);
        boolean lEnabled = hasKimModifyRight() && lHasMail;
        MessageState lMailStatus = iMail == null ? null : (MessageState) iMail.getValue("STATE");
        boolean lErneut = lEnabled && (MessageState.SENDINGFAILED == lMailStatus
                || MessageState.VALIDATIONFAILED == lMailStatus);
        // No mailbox counts as a deleted mailbox, which disables reply, reply-to-all, forward,
        // delete and new.
        boolean lIsMailBoxDeleted = iMailbox == null ? true : iMailbox.isMailBoxDeleted();
        //Erneut senden
        iDanButtonWiederholen.setEnabled(lErneut && MessageState.DELETED != lMailStatus);
        //Als gelesen markieren
        iDanButtonGelesen.setEnabled(lEnabled && !lErneut && MessageState.DELETED != lMailStatus);
        //Antworten
        iDanButtonAntworten.setEnabled(lEnabled && !lErneut && lMailStatus != MessageState.TOBESENT &&
                lMailStatus != MessageState.SENT && lMailStatus != MessageState.DELETED && !lIsMailBoxDeleted);
        //Allen Antworten
        iDanButtonAllenAntworten
                .setEnabled(lEnabled && !lErneut && lMailStatus != MessageState.TOBESENT &&
                        lMailStatus != MessageState.SENT && lMailStatus != MessageState.DELETED
                        && !lIsMailBoxDeleted);
        //Weiterleiten
        iDanButtonWeiterleiten.setEnabled(lEnabled && !lErneut && MessageState.DELETED != lMailStatus
                && !lIsMailBoxDeleted);
        // Visibility uses getStatus() while the checks above read the STATE value; a TOBESENT mail
        // hides the read button.
        MessageState lState = null;
        if (iMail != null)
        {
            lState = iMail.getStatus();
        }
        //Als gelesen markieren
        iDanButtonGelesen.setVisible(lState != MessageState.TOBESENT);
        //Löschen
        setDeleteButtonEnabled(lEnabled && MessageState.DELETED != lMailStatus && !lIsMailBoxDeleted);
        // This overrides the new-button state set in setMailBox, which also checked modify rights,
        // so after setMailBox the new button depends on modify rights and whether the mailbox is deleted.
        setNewButtonEnabled(hasKimModifyRight() && !lIsMailBoxDeleted);
        // Runs last so the read button text fits the new recipient, or reads 'Keine Mail' when the
        // recipient or mail is null.
        checkGelesenBtnText();
    }

    public void checkGelesenBtnText()
    {
        String lGelesenText;
        if(iRecipient != null && iMail != null)
        {
            // Casts UNREAD to DanBoolBit, as the toggle button does.
            boolean lMailIsUngelesen = ((ColumnDescription.DanBoolBit) iRecipient.getValue("UNREAD")).booleanValue();
            lGelesenText = lMailIsUngelesen ? "Als gelesen markieren" : "Als ungelesen markieren";
        }
        else
        {
            lGelesenText = "Keine Mail";
        }
        iDanButtonGelesen.setText(lGelesenText);
    }

    public void setMailBox(TiKimMailbox.KimMailBox pMailBox)
    {
        iMailbox = pMailBox;
        boolean lHasMailbox = pMailBox != null;
        // Send/receive needs only a mailbox, not modify rights.
        iDanButtonSendenEmpfangen.setEnabled(lHasMailbox);
        boolean lEnabled = hasKimModifyRight() && lHasMailbox;
        //Neue Nachricht
        setNewButtonEnabled(lEnabled);
        // Changing the mailbox always drops the selected mail, which disables the mail buttons and
        // recomputes new and delete.
        setMail(null, null);
    }

    @Override
    public void updatePanel(boolean pHasModifyRights)
    {
        // The argument is ignored; the panel always uses the modify right on TAB_KIM.
        super.updatePanel(Application.hasModifyRights(StatPflegeRechte.TAB_KIM));
    }

    public TiKimMailbox.KimMailBox getMailbox()
    {
        return iMailbox;
    }

    public void setKimMailAnzeigePanel(KIMMailAnzeigePanel pKimMailAnzeigePanel)
    {
        iKimMailAnzeigePanel = pKimMailAnzeigePanel;
    }

    public void setSendenEmpfangenButtonVisible(boolean pVisible)
    {
        iDanButtonSendenEmpfangen.setVisible(pVisible);
    }

    public void setErneutSendenButtonVisible(boolean pVisible)
    {
        iDanButtonWiederholen.setVisible(pVisible);
    }
    
    public String getSucheText()
    {
        return iSuche.getText();
    }

    private void triggerSendenEmpfangen() throws Exception
    {
        // The mailbox configuration's id selects the call contexts; if there are none, a
        // TIServiceRestException is thrown before any REST request.
        Long lConfId = ((TiKimMailboxConfiguration) iMailbox.getKimMailbox().
                getValue("KMBX_KMCF_ID")).getId();
        ArrayList<TiAufrufKontext> lKtxList =
                TiAufrufKontext.queryTiKimAufrufKontextByKimConfId(Application.getInstance().getDanConnection(), lConfId);
        if(DanUtil.isEmpty(lKtxList))
        {
            throw new TIServiceRestException("Die Kimmailboxkonfigartion kann nur mit gültigen " +
                    "Aufrufkontexten geprüft werden");
        }
        TelematikRestHandler.AbfrageParameter lParam = new TelematikRestHandler.AbfrageParameter();
        // The mailbox id is the only request parameter, and the controller's owner window is
        // passed along to doAnfrage.
        lParam.addParams("mailboxId", iMailbox.getKimMailbox().getId().toString());
        TelematikRestHandler.doAnfrage(TelematikRestHandler.SENDANDRECEIVE,
                lParam, Application.getInstance().getDanConnection(),iController.getOwner());
        // The mails sent and received are read again, as after read/unread.
        TiKimMessageRecipient.checkForNewKIM();
        if (iKimMailAnzeigePanel != null)
        {
            iKimMailAnzeigePanel.refreshCurrentMailTable();
        }
        // The rights are read again after the round trip and passed to updatePanel.
        updatePanel(Application.hasModifyRights(StatPflegeRechte.TAB_KIM));
    }
}
