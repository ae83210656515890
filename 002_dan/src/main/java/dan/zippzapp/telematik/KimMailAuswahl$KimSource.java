package dan.zippzapp.telematik;

import dan.bewegungsdaten.uebernahme.DanUebernahmeDataSource;
import dan.exceptionHandling.DanValidationException;
import dan.util.DanUtil;
import dan.util.telematik.TelematikRestHandler;
import dan.util.telematik.dto.ContactDto;

import java.util.ArrayList;

/**
 * Supplies the rows for the KIM address search: queries the directory by e-mail or by name through
 * the selected connector, and always returns a list, empty when no search ran or the request
 * failed.
 */
final class KimSource implements DanUebernahmeDataSource {

    @Override
    public ArrayList<?> getModelData() throws Exception {
        TelematikRestHandler.Abfrage lAbfrage = null;
        TelematikRestHandler.AbfrageParameter lParam = null;

        // Without a connector configuration no query is built, so the empty list at the end is
        // returned.
        if (getKonnektorConfig() != null) {
            if (getEmailOption().isSelected()) {
                String lEMail = (String) getEmailField().get();
                if (!DanUtil.isEmpty(lEMail)) {
                    lParam = new TelematikRestHandler.AbfrageParameter();
                    lParam.addParams("konnektorConfigurationId", getKonnektorConfig().getId().toString());
                    lParam.addParams("email", lEMail);
                    // The server caps results at 500; more hits come back as an error, handled
                    // below.
                    lParam.addParams("sizeLimit", "500");
                    lAbfrage = TelematikRestHandler.LDAPBYEMAIL;
                }
            } else if (getNameOption().isSelected()) {
                String lNachname = (String) getLastNameField().get();
                String lVorname = (String) getFirstNameField().get();
                // One of the two names is enough; only the non-empty ones are sent as parameters.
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

        // Both are set together or not at all, so this is true only when a search was built.
        if (lAbfrage != null && lParam != null) {
            TelematikRestHandler.AbfrageResult lAntwort = TelematikRestHandler.doAnfrage(lAbfrage, lParam, getController().getDanConnection(), getController().getOwner());
            if (lAntwort.isResultOK()) {
                ArrayList<ContactDto> lContactList = (ArrayList<ContactDto>) lAntwort.getResult();
                return buildContactList(lContactList);
            } else if (
            // spezieller Fehler. zuviele Adressen
            !DanUtil.isEmpty(lAntwort.getErrorString()) && lAntwort.getErrorString().indexOf("Error accessing ldap: Size Limit Exceeded") != -1) {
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
        // Contacts with exactly one non-empty address are kept as they are; a single empty address
        // drops the contact.
        ArrayList<ContactDto> lReturn = new ArrayList<ContactDto>();
        if (!DanUtil.isEmpty(pList)) {
            for (ContactDto lContact : pList) {
                ArrayList<String> lEmails = lContact.getEmails();
                if (!DanUtil.isEmpty(lEmails)) {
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
                                // The new rows get the same additional-fields object as the source
                                // contact, not a separate one.
                                lNew.setAdditionalFields(lContact.getAdditionalFields());
                                lNew.setEmails(DanUtil.buildArrayList(lEmail));
                                lReturn.add(lNew);
                            }
                        }
                    }
                } else {
                    // Contacts with no address list stay in the result.
                    lReturn.add(lContact);
                }
            }
        }

        return lReturn;
    }

}
