/*
 * Lets the user search the directory through the connector and pick KIM recipients in a dialog.
 * doAuswahl builds the dialog once and clears the hit table each time it opens. Enter in a search
 * field or the search button runs suchen, which asks the inner KimSource for hits and hands them
 * to the panel. Taking over (take-over button or double-click) and cancelling both close the
 * dialog and end in one putKimMail call. setKonnektorConf must be called before searching, or
 * every search returns an empty table.
 */
package dan.zippzapp.telematik;

import dan.bewegungsdaten.uebernahme.DanUebernahmeDataSource;
import dan.controlling.basic.BasicController;
import dan.exceptionHandling.DanValidationException;
import dan.gui.DanButton;
import dan.gui.DanDialog;
import dan.gui.DanPanel;
import dan.gui.DanRadioButton;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.gui.buttongroup.DanButtonGroup;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessageRecipient;
import dan.stammdaten.businessObjects.telematik.konnektor.TiKonnektorConfiguration;
import dan.util.DanUtil;
import dan.util.telematik.TelematikRestHandler;
import dan.util.telematik.dto.ContactDto;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Auswahl von KIM-Empfaengern aus dem Verzeichnisdienst (VZD): ein Dialog sucht nach E-Mail-Adresse
 * oder Name ueber den Konnektor und gibt die Adressen der gewaehlten Eintraege (durch ";" getrennt)
 * als Empfaenger an putKimMail; abgebrochen: null.
 */
public abstract class KimMailAuswahl
{
    /**
     * Supplies the resources, the owner window, the database connection and the error display used
     * throughout.
     */
    private final BasicController iController;
    /**
     * Without a configuration KimSource sends no query, so the table stays empty.
     */
    private TiKonnektorConfiguration iKonnektorConf;
    /**
     * Grouping makes the e-mail and name options exclusive; the selected one decides which query
     * KimSource builds.
     */
    private final DanButtonGroup iOptionen = new DanButtonGroup();
    private final DanRadioButton iEmailOption = new DanRadioButton();
    private final DanRadioButton iNameOption = new DanRadioButton();
    private final DanTextField iEmailField = GUIFactory.getFieldText(200, null);
    private final DanTextField iLastNameField = GUIFactory.getFieldText(150, null);
    private final DanTextField iFirstNameField = GUIFactory.getFieldText(150, null);
    /**
     * Built on the first doAuswahl and reused by later calls until cleanUp discards it.
     */
    private DanDialog iDialog;
    /**
     * Created by the subclass in buildDialog; it holds the hits and the user's selection.
     */
    private KimMailAuswahlPanel iAuswahlPanel;

    public KimMailAuswahl(BasicController pController)
    {
        iController = pController;
    }

    /**
     * Called once per dialog build, before the layout, so a subclass can supply its own panel.
     */
    protected abstract KimMailAuswahlPanel createKimMailAuswahlPanel(BasicController pController, ResourceBundle pResources);

    /** Die gewaehlten Empfaenger; null, wenn die Auswahl abgebrochen wurde */
    protected abstract void putKimMail(TiKimMessageRecipient pKimMessageRecipient);

    /** Ergaenzt den Dialog, nachdem er aufgebaut ist */
    protected abstract void initGUI();

    public void setKonnektorConf(TiKonnektorConfiguration pKonnektorConf)
    {
        iKonnektorConf = pKonnektorConf;
    }

    /** Oeffnet den Suchdialog (modal) */
    public void doAuswahl()
    {
        if (iDialog == null)
        {
            buildDialog();
        }
        // Clears the hits of an earlier search, so a reopened dialog starts with an empty table
        // while the search fields keep their text.
        iAuswahlPanel.setContacts(new ArrayList<>());
        iDialog.show();
    }

    private void buildDialog()
    {
        ResourceBundle lResources = iController.resources;
        iDialog = new DanDialog(iController.getOwner(), lResources.getString("auswahl.titel"), true);
        iAuswahlPanel = createKimMailAuswahlPanel(iController, lResources);
        iEmailOption.setText(lResources.getString("auswahl.email"));
        iNameOption.setText(lResources.getString("auswahl.name"));
        iOptionen.add(iEmailOption);
        iOptionen.add(iNameOption);
        // The e-mail search is the default option.
        iEmailOption.setSelected(true);
        // gesucht wird mit Enter: die Aktion eines DanTextField kommt bei jeder Aenderung
        for (DanTextField lFeld : new DanTextField[] { iEmailField, iLastNameField, iFirstNameField })
        {
            // WHEN_FOCUSED means Enter is handled only by the field that has the focus, not by the
            // table or the buttons.
            lFeld.registerKeyboardAction(p -> suchen(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
        }
        iAuswahlPanel.getTable().addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent pEvent)
            {
                // A double-click takes over the current selection, the same as the take-over
                // button.
                if (pEvent.getClickCount() == 2)
                {
                    uebernehmen();
                }
            }
        });
        // Grid: row 0 holds the e-mail option and its field across two columns; row 1 holds the
        // name option, last and first name and the search button; row 2 holds the hit panel across
        // all four columns; row 3 holds take-over and cancel on the right.
        DanPanel lPanel = GUIFactory.getPanel();
        lPanel.initDefaultLayout();
        lPanel.addToPanel(iEmailOption, 0, 0, 1, 1, DanPanel.NONE);
        lPanel.addToPanel(iEmailField, 1, 0, 2, 1, DanPanel.HORIZONTAL);
        lPanel.addToPanel(iNameOption, 0, 1, 1, 1, DanPanel.NONE);
        lPanel.addToPanel(iLastNameField, 1, 1, 1, 1, DanPanel.HORIZONTAL);
        lPanel.addToPanel(iFirstNameField, 2, 1, 1, 1, DanPanel.HORIZONTAL);
        lPanel.addToPanel(GUIFactory.getButtonText(lResources.getString("auswahl.suchen"), p -> suchen()), 3, 1, 1, 1, DanPanel.NONE);
        lPanel.addToPanel(iAuswahlPanel, 0, 2, 4, 1, DanPanel.BOTH);
        DanButton lUebernehmen = GUIFactory.getButtonText(lResources.getString("auswahl.uebernehmen"), p -> uebernehmen());
        // Cancelling closes the dialog first and then reports null, so putKimMail runs with the
        // dialog already closed.
        DanButton lAbbrechen = GUIFactory.getButtonText(lResources.getString("auswahl.abbrechen"), p -> {
            iDialog.closeDialog();
            putKimMail(null);
        });
        lPanel.addToPanel(lUebernehmen, 2, 3, 1, 1, DanPanel.NONE);
        lPanel.addToPanel(lAbbrechen, 3, 3, 1, 1, DanPanel.NONE);
        iDialog.setContentPane(lPanel);
        iDialog.setSize(700, 450);
        iDialog.center();
        initGUI();
    }

    /**
     * Runs the query synchronously and replaces the table contents; any exception from the query
     * is shown by the controller and leaves the previous hits in place.
     */
    private void suchen()
    {
        try
        {
            @SuppressWarnings("unchecked")
            ArrayList<ContactDto> lContacts = (ArrayList<ContactDto>) new KimSource().getModelData();
            iAuswahlPanel.setContacts(lContacts);
        }
        catch (Exception pEx)
        {
            iController.findAndShowErrorMessage(pEx);
        }
    }

    /**
     * Collects the first e-mail of each selected row; rows without one are skipped and duplicates
     * are kept. Example: selected rows with a@x, none and a@x give "a@x;a@x". If no usable address
     * is selected, putKimMail gets null, the same as cancelling.
     */
    private void uebernehmen()
    {
        ArrayList<String> lAdressen = new ArrayList<>();
        for (ContactDto lContact : iAuswahlPanel.getSelectedContacts())
        {
            if (!DanUtil.isEmpty(lContact.getEmails()) && !DanUtil.isEmpty(lContact.getEmails().get(0)))
            {
                lAdressen.add(lContact.getEmails().get(0));
            }
        }
        // The dialog is closed before the recipient is built, so putKimMail always runs after the
        // dialog is gone.
        iDialog.closeDialog();
        TiKimMessageRecipient lRecipient = null;
        if (!lAdressen.isEmpty())
        {
            lRecipient = new TiKimMessageRecipient();
            lRecipient.setEmpfaenger(String.join(";", lAdressen));
        }
        putKimMail(lRecipient);
    }

    /**
     * Disposes the dialog; a later doAuswahl builds a new one.
     */
    public void cleanUp()
    {
        if (iDialog != null)
        {
            iDialog.dispose();
            iDialog = null;
        }
    }

    /**
     * These private getters are how the inner KimSource reaches this instance's state.
     */
    private TiKonnektorConfiguration getKonnektorConfig()
    {
        return iKonnektorConf;
    }

    private DanRadioButton getEmailOption()
    {
        return iEmailOption;
    }

    private DanRadioButton getNameOption()
    {
        return iNameOption;
    }

    /**
     * Each call returns a supplier that reads the field's current text when invoked, trimmed, so
     * input made only of spaces counts as empty.
     */
    private Supplier<String> getEmailField()
    {
        return () -> iEmailField.getText().trim();
    }

    private Supplier<String> getLastNameField()
    {
        return () -> iLastNameField.getText().trim();
    }

    private Supplier<String> getFirstNameField()
    {
        return () -> iFirstNameField.getText().trim();
    }

    private BasicController getController()
    {
        return iController;
    }

    /**
     * Data source for suchen: builds the directory query from the selected option and fields,
     * sends it through TelematikRestHandler and turns the answer into table rows.
     */
    final class KimSource implements DanUebernahmeDataSource {

        @Override
        public ArrayList<?> getModelData() throws Exception {
            TelematikRestHandler.Abfrage lAbfrage = null;
            TelematikRestHandler.AbfrageParameter lParam = null;

            if (getKonnektorConfig() != null) {
                if (getEmailOption().isSelected()) {
                    // The e-mail search needs a non-empty address; the query carries the
                    // configuration id, the address and sizeLimit 500.
                    String lEMail = (String) getEmailField().get();
                    if (!DanUtil.isEmpty(lEMail)) {
                        lParam = new TelematikRestHandler.AbfrageParameter();
                        lParam.addParams("konnektorConfigurationId", getKonnektorConfig().getId().toString());
                        lParam.addParams("email", lEMail);
                        lParam.addParams("sizeLimit", "500");
                        lAbfrage = TelematikRestHandler.LDAPBYEMAIL;
                    }
                } else if (getNameOption().isSelected()) {
                    // The name search needs at least one of the two names; only non-empty names go
                    // into the query, so a search with only a first name sends no lastName.
                    String lNachname = (String) getLastNameField().get();
                    String lVorname = (String) getFirstNameField().get();
                    if (!DanUtil.isEmpty(lNachname) || !DanUtil.isEmpty(lVorname)) {
                        lParam = new TelematikRestHandler.AbfrageParameter();
                        lParam.addParams("konnektorConfigurationId", getKonnektorConfig().getId().toString());
                        if (!DanUtil.isEmpty(lNachname)) {
                            lParam.addParams("lastName", lNachname);
                        }
                        if (!DanUtil.isEmpty(lVorname)) {
                            lParam.addParams("firstName", lVorname);
                        }
                        lParam.addParams("sizeLimit", "500");
                        lAbfrage = TelematikRestHandler.LDAPBYNAME;
                    }
                }
            }

            if (lAbfrage != null && lParam != null) {
                // The request uses the controller's database connection and owner window.
                TelematikRestHandler.AbfrageResult lAntwort = TelematikRestHandler.doAnfrage(lAbfrage, lParam, getController().getDanConnection(), getController().getOwner());
                if (lAntwort.isResultOK()) {
                    ArrayList<ContactDto> lContactList = (ArrayList<ContactDto>) lAntwort.getResult();
                    return buildContactList(lContactList);
                } else if (
                // spezieller Fehler. zuviele Adressen
                !DanUtil.isEmpty(lAntwort.getErrorString()) && lAntwort.getErrorString().indexOf("Error accessing ldap: Size Limit Exceeded") != -1) {
                    // The size-limit error becomes a single row with no e-mail whose last name
                    // holds the hint; buildContactList keeps it because contacts without e-mails
                    // pass unchanged, and uebernehmen skips it for the same reason.
                    ContactDto lContactError = new ContactDto();
                    lContactError.setLastName("Zu viele adressen, bitte spezifiziere Sie der suche");
                    return buildContactList(DanUtil.buildArrayList(lContactError));
                } else {
                    // allgemeiner Fehler
                    getController().findAndShowErrorMessage(new DanValidationException("Problem mit der Telematikinfrastruktur (" + lAntwort.getResponseCode() + ")\n" + lAntwort.getErrorString()));
                }

            }
            // keine Suche oder Fehler: leere Tabelle zurückgeben
            return buildContactList(null);
        }

        /**
         * Liste von kontakten vorbereiten
         */
        private ArrayList<ContactDto> buildContactList(ArrayList<ContactDto> pList) {
            // Always returns a new list; null or empty input gives an empty list.
            ArrayList<ContactDto> lReturn = new ArrayList<ContactDto>();
            if (!DanUtil.isEmpty(pList)) {
                for (ContactDto lContact : pList) {
                    ArrayList<String> lEmails = lContact.getEmails();
                    if (!DanUtil.isEmpty(lEmails)) {
                        // A single address is kept as is; a contact whose only address is empty is
                        // dropped.
                        if (lEmails.size() == 1) {
                            String lEmail = (String) lEmails.get(0);
                            if (!DanUtil.isEmpty(lEmail)) {
                                lReturn.add(lContact);
                            }
                        } else {
                            // Kontakt hat mehrere Mail Adressen --> pro Mailadresse einen kontakt anlegen, damit der gruppiert angezeigt werden kann
                            for (String lEmail : lEmails) {
                                if (!DanUtil.isEmpty(lEmail)) {
                                    ContactDto lNew = new ContactDto();
                                    lNew.setFirstName(lContact.getFirstName());
                                    lNew.setLastName(lContact.getLastName());
                                    lNew.setCN(lContact.getCN());
                                    lNew.setAdditionalFields(lContact.getAdditionalFields());
                                    lNew.setEmails(DanUtil.buildArrayList(lEmail));
                                    lReturn.add(lNew);
                                }
                            }
                        }
                    } else {
                        // Contacts with no e-mail list stay in as plain rows; this is how the
                        // size-limit hint reaches the table.
                        lReturn.add(lContact);
                    }
                }
            }

            return lReturn;
        }

    }
}
