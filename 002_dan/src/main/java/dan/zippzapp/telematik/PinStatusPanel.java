/*
 * Shows the PIN status of the SMCB and HBA cards reported by the connector and lets the user
 * verify or change a card's PIN. Status snapshots arrive through doUpdatePinStatus, which stores
 * the TiStatus and rebuilds one bordered sub-panel per card inside the SMCB and HBA containers.
 * checkPinStatus asks CardTerminalUpdateHandler for fresh status, passing a PinStatusUpdate that
 * wraps this panel, so the answer comes back through doUpdatePinStatus. Verify and change first
 * ask for confirmation, then build request parameters and open a modal wait dialog that sends the
 * REST call when it opens, reports the outcome and triggers a new status check. cleanUp clears the
 * alive flag that isAlive reports.
 */
package dan.zippzapp.telematik;

import com.fasterxml.jackson.databind.ObjectMapper;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.gui.DanButton;
import dan.gui.DanDialog;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.gui.progressbar.DanProgressRunner;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.telematik.CardType;
import dan.stammdaten.businessObjects.telematik.TiCard;
import dan.stammdaten.businessObjects.telematik.TiCardTerminal;
import dan.stammdaten.businessObjects.telematik.konnektor.PinResult;
import dan.stammdaten.businessObjects.telematik.konnektor.PinStatus;
import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;
import dan.util.telematik.CardTerminalUpdateHandler;
import dan.util.telematik.TelematikRestHandler;
import dan.util.telematik.TiStatus;
import dan.util.telematik.dto.PinResultDto;
import dan.util.telematik.dto.TiAufrufKontextDTO;
import dan.util.thread.DanSwingInvoker;
import dan.util.thread.DanSwingWorker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

public class PinStatusPanel extends BasicPanel implements CardTerminalUpdateHandler.PinStatusUpdatePanel {
    private TelematikController iController;
    /**
     * Last status snapshot delivered through doUpdatePinStatus; setBusinessObject and
     * checkPinStatus redraw from it, so it stays null (and the wait label is shown) until the
     * first update arrives.
     */
    private TiStatus iTiStatus;

    private DanTextField iKarte;
    private DanTextField iKartentyp;
    private DanTextField iTerminal;
    private DanTextField iSteckplatz;
    private DanTextField iPinstatus;

    private DanButton iPinStatusAbfrage;
    private DanButton iPinVerify;
    private DanButton iPinChange;

    private DanPanel iPanelSubSMCB;

    /**
     * Created anew from the current connection on every setBusinessObject call.
     */
    private TelematikRestHandler.TelematikRestContext iRestCtx;
    /**
     * Starts true and is set false once, in cleanUp; atomic so a read from any thread sees the
     * value cleanUp wrote.
     */
    private final AtomicBoolean fIsAlive = new AtomicBoolean(true);
    private DanPanel iPanelSubHBA;

    /**
     * The controller must be a TelematikController, otherwise the cast throws before the try;
     * layout errors are shown through the controller instead of propagating, which can leave the
     * panel partly built.
     */
    public PinStatusPanel(BasicController pController, ResourceBundle pResources) {
        super(pController, pResources);

        this.iController = (TelematikController) pController;
        try {
            jbInit();
        } catch (Exception e) {
            controller.findAndShowErrorMessage(e);
        }
    }

    @Override
    public String getHelpId() {
        return "telematik.htm";
    }

    /**
     * Main panel rows: refresh button at row 1, SMCB heading at 2, SMCB card container at 3, HBA
     * heading at 4, HBA container at 5; both containers stay empty until addCardsPanel fills them.
     */
    private void jbInit() {
        initDefaultLayout();
        DanPanel lPanelMain = GUIFactory.getPanelSub();

        iPanelSubSMCB = GUIFactory.getPanelSub();
        iPanelSubHBA = GUIFactory.getPanelSub();
        DanLabel lLabel = GUIFactory.getLabel(resources.getString("tableHeader.SMCB_CARDS"));
        DanLabel lLabelHBA = GUIFactory.getLabel(resources.getString("tableHeader.HBA_CARDS"));
        lLabel.setFont(GUIFactory.getFontStandardBoldLargeSized());
        lLabelHBA.setFont(GUIFactory.getFontStandardBoldLargeSized());

        lPanelMain.addToPanel(lLabel, 0, 2, 1, 1, HORIZONTAL);
        DanButton lPinStatusButton = GUIFactory.getButtonText(resources.getString("button.pin.status"), p -> {
            checkPinStatus();

        });
        lPanelMain.addToPanel(lPinStatusButton, 0, 1, 1, 1, NONE);
        // The main panel sits at row 4 of this panel and spans three grid columns.
        addToPanel(lPanelMain, 0, 4, 3, 1, HORIZONTAL);

        lPanelMain.addToPanel(iPanelSubSMCB, 0, 3, 1, 1, BOTH);
        lPanelMain.addToPanel(lLabelHBA, 0, 4, 1, 1, BOTH);
        lPanelMain.addToPanel(iPanelSubHBA, 0, 5, 1, 1, BOTH);

        finishPanelVertically();
    }

    /**
     * Clears the container and rebuilds it from the status map for the given card type, returning
     * the next free row. Rows start at 4 + pYPos and advance by 2 per card: two SMCB cards with
     * pYPos 0 use rows 4 and 6 and return 8, so the HBA call then starts at 12. A null status or a
     * missing map for the type shows the wait label at row 0; an empty map leaves the container
     * empty and returns 4 + pYPos.
     */
    private int addCardsPanel(TiStatus pStatus, CardType pCardType, DanPanel pDanPanel, int pYPos) {
        pDanPanel.removeAll();
        int lYPosPanel = 4 + pYPos;
        ArrayList<String> lCardTerminals = new ArrayList<>();
        // Grid width given to every value label and to the trailing filler.
        final int fLABELWIDTH = 10;

        if ((pStatus != null) && (pStatus.getCardStatusByCardType(pCardType) != null)) {

            Map<TiCard, PinStatus> lCardStatus = pStatus.getCardStatusByCardType(pCardType);
            if (!lCardStatus.isEmpty()) {
                for (Map.Entry<TiCard, PinStatus> lEntry : lCardStatus.entrySet()) {
                    int yPos = 0;
                    DanPanel lPanelSub = GUIFactory.getPanelBorder();
                    TiCard lCard = lEntry.getKey();
                    PinStatus lPinStatus = lEntry.getValue();
                    String lTerminalName = "";
                    // The card's terminal ID is used to look up the terminal record, whose
                    // PRODUCTCODE is shown as the terminal name.
                    String lTerminalID = (String) lCard.getValue("_CTID");
                    lCardTerminals.add(lTerminalID);
                    if (lTerminalID != null) {

                        // A failed lookup is shown to the user but does not stop the loop; the
                        // terminal name then stays empty for this card.
                        try {
                            TiCardTerminal lTerminal = TiCardTerminal
                                    .queryTiCardTerminalByCardTerminalId(getDanConnection(), lTerminalID);
                            if (lTerminal != null) {
                                lTerminalName = (String) lTerminal.getValue("PRODUCTCODE");
                            }
                        } catch (Exception pEx) {
                            controller.findAndShowErrorMessage(pEx);
                        }

                    }
                    DanLabel lLabel = GUIFactory.getLabel("Karte");
                    lPanelSub.addToPanel(lLabel, 0, yPos, 1, 1, NONE);
                    DanLabel lLabelValue = GUIFactory.getLabelWithout((String) lCard.getValue("HOLDERNAME"));
                    lPanelSub.addToPanel(lLabelValue, 1, yPos++, fLABELWIDTH,
                            1, HORIZONTAL);

                    lLabel = GUIFactory.getLabel("Kartentyp");
                    lPanelSub.addToPanel(lLabel, 0, yPos, 1, 1, NONE);
                    lLabelValue = GUIFactory.getLabelWithout(((CardType) lCard.getValue("_TYPE")).toString());
                    lPanelSub.addToPanel(lLabelValue, 1, yPos++, fLABELWIDTH,
                            1, HORIZONTAL);

                    lLabel = GUIFactory.getLabel("Terminal");
                    lPanelSub.addToPanel(lLabel, 0, yPos, 1, 1, NONE);
                    lLabelValue = GUIFactory.getLabelWithout(lTerminalName);
                    lPanelSub.addToPanel(lLabelValue, 1, yPos++, fLABELWIDTH,
                            1, HORIZONTAL);

                    lLabel = GUIFactory.getLabel("Steckplatz");
                    lPanelSub.addToPanel(lLabel, 0, yPos, 1, 1, NONE);
                    lLabelValue = GUIFactory.getLabelWithout((String) lCard.getValue("SLOTID"));
                    lPanelSub.addToPanel(lLabelValue, 1, yPos++, fLABELWIDTH,
                            1, HORIZONTAL);

                    lLabel = GUIFactory.getLabel("Pin-Status");
                    lPanelSub.addToPanel(lLabel, 0, yPos, 1, 1, NONE);
                    // The PIN status field is read-only; its colour comes from
                    // CardTerminalUpdateHandler and its text is the status's German text.
                    DanTextField lTextFieldPIN = GUIFactory.getFieldText(100, this);
                    lTextFieldPIN.setEnabled(false);
                    lTextFieldPIN
                            .setBackground(CardTerminalUpdateHandler.getBackroundColorPINSTATUS(lPinStatus));
                    lTextFieldPIN.setPreferredValue(lPinStatus.getGermanText());

                    lPanelSub.addToPanel(lTextFieldPIN, 1, yPos, 1, 1, NONE);
                    // The lambda captures this card and the snapshot it was drawn from, so the
                    // click uses that snapshot's call context even if a newer status has arrived
                    // since.
                    DanButton lButtonVerifyPinSMCB = GUIFactory.getButtonText("PIN verifizieren", p -> {
                        verifyPIN(pStatus.getAufrufKontext(), lCard);
                    });
                    lPanelSub.addToPanel(lButtonVerifyPinSMCB, 3, yPos, 1, 1, NONE);
                    DanButton lButtonChangePinSMCB = GUIFactory.getButtonText("PIN ändern", p -> {
                        changePIN(pStatus.getAufrufKontext(), lCard);

                    });
                    // Only users with modify rights on TAB_PINSTATUS may change a PIN; the verify
                    // button stays enabled for everyone.
                    lButtonChangePinSMCB.setEnabled(Application.hasModifyRights(StatPflegeRechte.TAB_PINSTATUS));
                    lPanelSub.addToPanel(lButtonChangePinSMCB, 4, yPos, 1, 1, NONE);
                    // The filler at column 6 takes the remaining width so the labels and buttons
                    // keep their size.
                    lPanelSub.addToPanel(GUIFactory.getDummy(fLABELWIDTH, 1), 6, yPos++, fLABELWIDTH, 1,
                            HORIZONTAL);
                    pDanPanel.addToPanel(lPanelSub, 0, lYPosPanel, 1, HORIZONTAL);
                    lYPosPanel = lYPosPanel + 2;

                }
            }
        }

        else {
            pDanPanel.addToPanel(GUIFactory.getLabelWithout(resources.getString("message.wait.label")), 0, 0, 1,
                    HORIZONTAL);
        }

        return lYPosPanel;

    }

    /**
     * First redraws both containers from the stored snapshot, then requests fresh status
     * asynchronously. The SMCB call must run first because its returned row is where the HBA cards
     * start.
     */
    private void checkPinStatus() {
        controller.setIgnoreSaveEvents(true);

        try {

            int lYpos = addCardsPanel(iTiStatus, CardType.SMCB, iPanelSubSMCB, 0);
            addCardsPanel(iTiStatus, CardType.HBA, iPanelSubHBA, lYpos);

            // The request is wrapped in a worker, then a Swing invoker, then a progress runner;
            // only the innermost step calls the connector.
            DanSwingWorker lWorker = new DanSwingWorker(PinStatusPanel.class.getSimpleName(),
                    PinStatusPanel.class.getName()) {

                @Override
                public Object construct() {
                    DanSwingInvoker lInvoker = new DanSwingInvoker() {
                        @Override
                        public void construct() {

                            new DanProgressRunner(iController, iController.getOwner()) {

                                @Override
                                public void construct() throws Exception {
                                    try {
                                        // The PinStatusUpdate wraps this panel, and new results
                                        // reach it through doUpdatePinStatus, not through a return
                                        // value.
                                        CardTerminalUpdateHandler.setKonnektorStatus(true,
                                                new CardTerminalUpdateHandler.PinStatusUpdate(PinStatusPanel.this));

                                    } catch (Exception pEx) {
                                        // Connector errors are shown from inside the runner, so
                                        // they never reach the outer catch.
                                        PinStatusPanel.this.controller.findAndShowErrorMessage(pEx);
                                    }

                                }

                            }.startProgress();

                        }
                    };
                    lInvoker.runInSwingThread();

                    return null;
                }
            };

            lWorker.start();
        } catch (Exception pEx) {
            controller.findAndShowErrorMessage(pEx);
        } finally {
            // Save events are ignored only during the synchronous redraw and the worker start; the
            // flag is reset before the asynchronous request completes.
            controller.setIgnoreSaveEvents(false);
        }

    }

    /**
     * Callback from CardTerminalUpdateHandler: stores the snapshot so later redraws reuse it, then
     * rebuilds SMCB before HBA so the HBA rows follow the SMCB ones.
     */
    @Override
    public void doUpdatePinStatus(TiStatus pStatus) {
        iTiStatus = pStatus;
        int lYpos = addCardsPanel(iTiStatus, CardType.SMCB, iPanelSubSMCB, 0);
        addCardsPanel(iTiStatus, CardType.HBA, iPanelSubHBA, lYpos);

    }

    /**
     * Looks up the card's terminal only to name it in the confirmation text; any answer other than
     * CANCEL_OPTION opens the wait dialog, which performs the verify request.
     */
    private void verifyPIN(TiAufrufKontext pKtx, TiCard pCard) {

        try {
            TiCardTerminal lTerminal = TiCardTerminal
                    .queryTiCardTerminalByCardTerminalId(getDanConnection(), (String) pCard.getValue("_CTID"));
            String lTernimalName = "";
            if (lTerminal != null) {
                lTernimalName = (String) lTerminal.getValue("PRODUCTCODE");
            }
            String lMessage = resources.getString("message.pin.verify") + " " + lTernimalName + ".";
            String lResult = AbstractController.showOkCancelMessageBox(lMessage, controller.getBasicWindow());
            if (!AbstractController.CANCEL_OPTION.equals(lResult)) {
                BitteWartenDialog lWartenDialog = new BitteWartenDialog(AbfrageTyp.VERIFY,
                        getAbfrageParameter(pKtx, pCard));
                lWartenDialog.show();

            }
        } catch (Exception pEx) {
            controller.findAndShowErrorMessage(pEx);
        }
    }

    /**
     * Same flow as verifyPIN, with the change message and the CHANGE request type.
     */
    private void changePIN(TiAufrufKontext pKtx, TiCard pCard) {
        try {
            TiCardTerminal lTerminal = TiCardTerminal
                    .queryTiCardTerminalByCardTerminalId(getDanConnection(), (String) pCard.getValue("_CTID"));
            String lTernimalName = "";
            if (lTerminal != null) {
                lTernimalName = (String) lTerminal.getValue("PRODUCTCODE");
            }
            String lMessage = resources.getString("message.pin.change") + " " + lTernimalName + ".";
            String lResult = AbstractController.showOkCancelMessageBox(lMessage, controller.getBasicWindow());
            if (!AbstractController.CANCEL_OPTION.equals(lResult)) {
                BitteWartenDialog lWartenDialog = new BitteWartenDialog(AbfrageTyp.CHANGE,
                        getAbfrageParameter(pKtx, pCard));
                lWartenDialog.show();

            }
        } catch (Exception pEx) {
            controller.findAndShowErrorMessage(pEx);
        }
    }

    /**
     * Builds the REST parameters for a PIN request. Card handle and PIN type are always sent as
     * parameters; only the call context differs by connector version. If anything throws, the
     * error is shown and the partly filled parameter object is still returned and used.
     */
    private TelematikRestHandler.AbfrageParameter getAbfrageParameter(TiAufrufKontext pKtx, TiCard pCard) {
        ObjectMapper lMapper = new ObjectMapper();
        TelematikRestHandler.AbfrageParameter lParam = new TelematikRestHandler.AbfrageParameter();
        Long lPinType = TiCard.getPinType(pCard);
        try {
            // From connector version 1.2.0.0 on the call context is sent as JSON body
            if ((TelematikRestHandler.getInstsance().getConf() != null) && TelematikRestHandler.getInstsance()
                    .getConf().isCurrentVerisonEqualOrGreaterThan("1.2.0.0")) {
                TiAufrufKontextDTO lKTXDTO = new TiAufrufKontextDTO(pKtx, true);
                String lWriteValueAsString = lMapper.writeValueAsString(lKTXDTO);
                lParam.setBody(lWriteValueAsString);
            } else {
                // Older connectors get the call context as three separate parameters instead of a
                // JSON body.
                lParam.addParams("mandant", (String) pKtx.getValue("MANDANT"));
                lParam.addParams("clientSystem", (String) pKtx.getValue("CLIENTSYSTEM"));
                lParam.addParams("arbeitsplatz", (String) pKtx.getValue("ARBEITSPLATZ"));
            }
            lParam.addParams("cardHandle", (String) pCard.getValue("HANDLE"));
            lParam.addParams("pinType", lPinType.toString());

        } catch (Exception pEx) {
            controller.findAndShowErrorMessage(pEx);
        }
        return lParam;
    }

    /**
     * Clears the fields, creates a new REST context and redraws only when a snapshot has already
     * been received; save events are suppressed meanwhile so the redraw does not count as a user
     * edit.
     */
    @Override
    public void setBusinessObject(BusinessObject pBusinessObject) {
        clearAll();
        try {
            controller.setIgnoreSaveEvents(true);
            iRestCtx = new TelematikRestHandler.TelematikRestContext(getDanConnection());
            if (iTiStatus != null) {
                int lYpos = addCardsPanel(iTiStatus, CardType.SMCB, iPanelSubSMCB, 0);
                addCardsPanel(iTiStatus, CardType.HBA, iPanelSubHBA, lYpos);

            }

        } catch (Exception pEx) {
            controller.findAndShowErrorMessage(pEx);
        } finally {
            controller.setIgnoreSaveEvents(false);

        }
    }

    /**
     * The panel supplies no business object: callers get null, while in developer mode the call
     * throws so the missing implementation is noticed.
     */
    @Override
    public BusinessObject getBusinessObject() throws Exception {

        if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper()) {
            throw new Exception("not implemented");
        } else {

            return null;
        }

    }

    @Override
    public void actionPerformed(ActionEvent pE) {

    }

    /**
     * The flag is cleared before the superclass cleanup, so isAlive already reports false while
     * that cleanup runs.
     */
    @Override
    public void cleanUp() {
        fIsAlive.set(false);
        super.cleanUp();
    }

    /**
     * Selects both the REST endpoint in getAbfrage and the success or failure texts shown by the
     * wait dialog.
     */
    private enum AbfrageTyp {
        VERIFY, CHANGE
    }

    /**
     * Reports whether cleanUp has run yet; required by the PinStatusUpdatePanel interface.
     */
    @Override
    public boolean isAlive() {
        return fIsAlive.get();
    }

    /**
     * Modal 250 by 100 wait dialog whose close button does nothing, so only the code closes it.
     * The request runs in windowOpened, so the dialog is visible while the call is in progress.
     */
    private class BitteWartenDialog extends DanDialog {

        private TelematikRestHandler.AbfrageResult iAbfrageResult;
        private TelematikRestHandler.Abfrage iAbfrage;
        private TelematikRestHandler.AbfrageParameter iParameter;
        private AbfrageTyp iAbfrageType;

        public BitteWartenDialog(AbfrageTyp pAbfrageType,
                TelematikRestHandler.AbfrageParameter pParameter) {
            super(PinStatusPanel.this.controller.getOwner(), "Bitte warten", true);
            setSize(new Dimension(250, 100));
            center();
            setDefaultCloseOperation(DanDialog.DO_NOTHING_ON_CLOSE);
            iAbfrageType = pAbfrageType;
            iAbfrage = getAbfrage(pAbfrageType);
            iParameter = pParameter;
            DanPanel lContentPanel = GUIFactory.getPanel();
            PinStatusPanel.this.add(lContentPanel);
            DanLabel lLabel = GUIFactory.getLabelWithout(resources.getString("message.wait.body"));
            lContentPanel.addToPanel(lLabel, 0, 3, 1, DanPanel.HORIZONTAL);
            setContentPane(lContentPanel);

        }

        /**
         * Sends the request and maps the outcome to a message. An OK PIN result shows the success
         * text, and REJECTED shows the failure text, with the remaining tries added for verify. A
         * non-OK REST result shows the failure text. Any other PIN result closes the dialog
         * without a message. After each case the status is requested again.
         */
        @Override
        public void windowOpened(WindowEvent pE) {
            try {
                iAbfrageResult = TelematikRestHandler.doAnfrage(iAbfrage, iParameter, getDanConnection(),
                        iController.getOwner());
                if (iAbfrageResult.isResultOK()) {
                    PinResultDto lPinActionDto = (PinResultDto) iAbfrageResult.getResult();
                    if (lPinActionDto.getPinResult() == PinResult.OK) {
                        // Closing before the message box keeps the wait dialog from staying on
                        // screen behind it.
                        super.closeDialog();
                        if (iAbfrageType == AbfrageTyp.VERIFY) {
                            AbstractController.showInformationMessageBox(
                                    resources.getString("message.pin.verify.success"), controller.getBasicWindow());

                        } else if (iAbfrageType == AbfrageTyp.CHANGE) {
                            AbstractController.showInformationMessageBox(
                                    resources.getString("message.pin.change.success"), controller.getBasicWindow());

                        }
                    } else if (lPinActionDto.getPinResult() == PinResult.REJECTED) {
                        super.closeDialog();
                        if (iAbfrageType == AbfrageTyp.VERIFY) {
                            AbstractController.showInformationMessageBox(
                                    resources.getString("message.pin.verify.fail") + "\n Sie haben noch "
                                            + lPinActionDto.getLeftTries() + " versuche.",
                                    controller.getBasicWindow());

                        } else if (iAbfrageType == AbfrageTyp.CHANGE) {
                            AbstractController.showInformationMessageBox(
                                    resources.getString("message.pin.change.fail"), controller.getBasicWindow());

                        }
                    }

                } else {
                    super.closeDialog();
                    if (iAbfrageType == AbfrageTyp.VERIFY) {
                        AbstractController.showInformationMessageBox(resources.getString("message.pin.verify.fail"),
                                controller.getBasicWindow());

                    } else if (iAbfrageType == AbfrageTyp.CHANGE) {
                        AbstractController.showInformationMessageBox(resources.getString("message.pin.change.fail"),
                                controller.getBasicWindow());

                    }

                }

                // Refreshes the card display so the new PIN state appears.
                checkPinStatus();
            } catch (Exception pEx) {
                controller.findAndShowErrorMessage(pEx);
            } finally {
                // Makes sure the dialog closes when the call throws or returns a PIN result with
                // no branch of its own; on the other paths it has already been closed.
                super.closeDialog();
            }

        }

        /**
         * Maps the type to the verify (POST) or change (PUT) endpoint; the default branch returns
         * null, which neither enum constant reaches.
         */
        private TelematikRestHandler.Abfrage getAbfrage(AbfrageTyp pTyp) {
            switch (pTyp) {
                case VERIFY:
                    return TelematikRestHandler.POSTVERIFYPIN;
                case CHANGE:
                    return TelematikRestHandler.PUTCHANGEPIN;

                default:
                    return null;
            }
        }

    }

}
