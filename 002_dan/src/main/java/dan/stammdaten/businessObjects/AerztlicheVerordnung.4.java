package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.UpdateDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.TransactionSammelHandler;
import dan.database.implementation.UpdateReturn;
import dan.database.implementation.Validation;
import dan.database.metaData.PreTransactionZustandCache;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.shared.DanProgram;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Uhr;
import dan.util.UtilTypeHandler;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;

import java.awt.Window;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Medical prescription business object. Saving it keeps the linked measures (Massnahmen) and
 * appointments in step with the prescription: start date, generic name and discontinuation date
 * are carried over into the measures after the row itself is written.
 */
public class AerztlicheVerordnung extends BusinessObject implements Stornierbar, RIAGesamt, TransparanzSchaltflaeche, BusinessObject.StornoMassnahmeBeziehung, ErfasstAmVon {
    private static ResourceBundle iExtraResources = DanProgram.getActivatedProgram().getResourceHandler()
            .getResource("dan.resources.pflegedok");
    private Boolean iAntwortBeendeMassnahme = null;

    @Override
    protected UpdateReturn update(TransactionParameter pTransPara) throws Exception {
        checkAEVOSignal(false);

        if (UtilTypeHandler.getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage().getVersion_1().equals(getVersion())) {
            checkFuerBeiBedarf();
        }
        TransactionParameter lTransPara = pTransPara;
        // For a discontinued prescription only the table validator runs here, and the
        // SKIP_VALIDATION flag suppresses the field-level checks in super.update. This lets a
        // discontinued row be saved even if required fields are empty.
        if (isAbgesetzt()) {
            // Damit kein Required() Feld angemeckert wird, wenn das Abgesetzt Feld verwendet wird
            Validation.validateOnlyWithTableValidator(Application.getInstance().getDanConnection(), getTableDescription(AerztlicheVerordnung.class), this, lTransPara);
            // The caller may pass null, so a parameter object with one entry is created to carry
            // the flag. Otherwise the caller's object is reused and receives the flag too.
            if (lTransPara == null) {
                lTransPara = new TransactionParameter(1);
            }
            lTransPara.put("SKIP_VALIDATION", "SKIP_VALIDATION");
        }

        // The stored state is read before super.update writes the new one, so
        // checkMassnahmenplanung can compare old and new start date, generic name and
        // discontinuation date. Loading it after the save would make every comparison equal and
        // nothing would be adjusted.
        AerztlicheVerordnung lAlteVerordnung = AerztlicheVerordnung.getAerztlicheVerordnung(getId());

        UpdateReturn lUpdateReturn = super.update(lTransPara);

        // This runs after the save, so measure changes are based on the committed prescription
        // values.
        checkMassnahmenplanung(lAlteVerordnung);
        return lUpdateReturn;
    }

    // ermittelt ob Tageszeiten angekreuzt sind
    private boolean isInjectionsTageszeitLeer() throws Exception {
        String[] lTageszeiten = getTageszeitenColumnNamesInjektionsplan();
        for (String lTageszeit : lTageszeiten) {
            if (Boolean.TRUE.equals(getValueOfFunctionColumn(lTageszeit))) {
                return false;
            }
        }
        return true;
    }

    /**
     * prüft ob getMassnahmen gelöscht oder abgesetzt wird prüft ob der BeginnMaßnahme auf einen anderen Tag geändert wurde prüfe Generikumsänderung
     */
    private void checkMassnahmenplanung(AerztlicheVerordnung pAlteVerordnung) throws Exception {
        // Adjusting the start and the generic name only makes sense for a prescription that stays
        // and whose care plan is managed automatically. Ending measures and appointments also
        // applies to deletion, and to any change of the discontinuation date, including clearing
        // it.
        if (!isShouldBeDeleted() &&
                isAutoMassnahmenplan()) {
            checkAutoAnpassungMassnahmenBeginn(pAlteVerordnung);
            checkFolgemassnahmeGenerikum(pAlteVerordnung);
        }

        if (isShouldBeDeleted() ||
                !DanUtil.equals(pAlteVerordnung.getAbsetzdatum(), getAbsetzdatum())) {
            beendeMassnahmen();
            beendeTermine();
        }
    }

    /**
     * Moves the start of child-free measure trees to the new prescription start. This only happens
     * when the start changed and lies in the future. Measures that already began, or already have
     * the new start, stay as they are.
     */
    private void checkAutoAnpassungMassnahmenBeginn(AerztlicheVerordnung pAlteVerordnung) throws Exception {
        DanDate lTime = Uhr.getTime();
        DanDate lNewMassnahmenBeginn = getMassnahmenBeginn();
        if (!DanUtil.equals(pAlteVerordnung.getMassnahmenBeginn(), lNewMassnahmenBeginn) && lNewMassnahmenBeginn.isGreaterThan(lTime)) {
            ArrayList<Massnahme> lMassnahmenList = MassnahmenVerordnung.queryMassnahmen(this, Boolean.FALSE, Application.getInstance().getDanConnection());
            if (lMassnahmenList.isEmpty()) {
                return;
            }
            ArrayList<Long> lMassIDs = new ArrayList<>();
            // The loop runs over a copy because elements are removed from lMassnahmenList while
            // iterating. Child measures are replaced by their parent, and each parent ID is queued
            // only once, so the later reload adds no duplicates.
            for (Massnahme lMass : new ArrayList<Massnahme>(lMassnahmenList)) {
                if (lMass.getGueltigVonMitZeit().equals(lNewMassnahmenBeginn) ||
                        !lMass.getGueltigVonMitZeit().isGreaterThan(lTime)) {
                    // Maßnahme muss nicht angepasst werden
                    lMassnahmenList.remove(lMass);
                } else if (lMass.getVaterMassnahme() != null) {
                    // Maßnahme entfernen und in die Vatermaßnahmenliste einordnen
                    if (!lMassIDs.contains(lMass.getVaterMassnahme().getId()) &&
                            !lMassnahmenList.contains(lMass.getVaterMassnahme())) {
                        lMassIDs.add(lMass.getVaterMassnahme().getId());
                    }
                    lMassnahmenList.remove(lMass);
                }
            }
            // Vatermaßnahmen nachladen
            if (!lMassIDs.isEmpty()) {
                QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
                lMassnahmenList.addAll(lQuery.executeQuery("MASS_ID", lMassIDs));
            }
            if (lMassnahmenList.isEmpty()) {
                return;
            }
            TransactionSammelHandler lSammelHandler = new TransactionSammelHandler();
            PreTransactionZustandCache preTransaktionCache = new PreTransactionZustandCache();

            for (Massnahme lVaterMassnahme : lMassnahmenList) {
                lVaterMassnahme.loadChildren();
                // A tree is only moved if no measure in it has a saved execution. Otherwise
                // documented executions would fall before the measure's new validity.
                boolean lKeineDurchfuehrung = true;
                // es dürfen keine Maßnahmen mit einer gespeicherten Durchführung existieren
                for (Massnahme lMass : lVaterMassnahme.getMassnahmeWithChildrenList()) {
                    if (MassnahmenDurchfuehrung.isGespeicherteDurchfuehrungExists(lMass)) {
                        lKeineDurchfuehrung = false;
                        break;
                    }
                }
                if (lKeineDurchfuehrung) {
                    for (Massnahme lMass : lVaterMassnahme.getMassnahmeWithChildrenList()) {
                        lMass.setGueltigVon(lNewMassnahmenBeginn);
                        lSammelHandler.addToTransaktionList(lMass, null, preTransaktionCache, Application.getInstance().getDanConnection());
                        lMass.save(null);
                    }
                }
            }
            // All saves are collected in one handler and validated together after the loop. An
            // empty list still reaches this call, because the early return above only covers an
            // empty result.
            lSammelHandler.validatePreCommit(Application.getInstance().getDanConnection(), preTransaktionCache);
        }
    }

    /**
     * When the generic name changes, each parent measure tree is ended and a follow-up measure is
     * created. The end date is the latest of three values: now, the parent's start, and the latest
     * execution date of any member of the tree.
     */
    private void checkFolgemassnahmeGenerikum(AerztlicheVerordnung pAlteVerordnung) throws Exception {
        if (!DanUtil.equals(pAlteVerordnung.getGenerikum(), getGenerikum())) {
            ArrayList<Massnahme> lMassnahmenList = MassnahmenVerordnung.queryMassnahmen(this, Boolean.FALSE, Application.getInstance().getDanConnection());
            if (lMassnahmenList.isEmpty()) {
                return;
            }
            // This keeps the measures linked directly to the prescription before parents are
            // swapped in. Only those get the new prescription text.
            ArrayList<Massnahme> lVerordnungsMassnahmen = new ArrayList<>(lMassnahmenList);
            ArrayList<Long> lMassIDs = new ArrayList<>();
            for (Massnahme lMass : new ArrayList<Massnahme>(lMassnahmenList)) {
                if (lMass.getVaterMassnahme() != null) {
                    // Maßnahme entfernen und in die Vatermaßnahmenliste einordnen
                    if (!lMassIDs.contains(lMass.getVaterMassnahme().getId()) &&
                            !lMassnahmenList.contains(lMass.getVaterMassnahme())) {
                        lMassIDs.add(lMass.getVaterMassnahme().getId());
                    }
                    lMassnahmenList.remove(lMass);
                }
            }
            // Maßnahmen, deren Vater beendet wird
            if (!lMassIDs.isEmpty()) {
                QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
                lMassnahmenList.addAll(lQuery.executeQuery("MASS_ID", lMassIDs));
            }
            if (lMassnahmenList.isEmpty()) {
                return;
            }

            DanDate lTime = Uhr.getTime();
            String lMeldung = "Generikumsänderung";
            for (Massnahme lVaterMassnahme : lMassnahmenList) {
                lVaterMassnahme.loadChildren();
                DanDate lEndeDatum = lTime;
                // Entweder: Ende- = Angleichdatum oder Datum der letzen Durchführung
                if (lVaterMassnahme.getGueltigVonMitZeit().isGreaterThan(lEndeDatum)) {
                    lEndeDatum = lVaterMassnahme.getGueltigVonMitZeit();
                }
                for (Massnahme lMass : lVaterMassnahme.getMassnahmeWithChildrenList()) {
                    DanDate lLetzteDurchfuehrungDatum = MassnahmenDurchfuehrung.getLetzteDurchfuehrungDatum(lMass);
                    // This compares by date only, so an execution later on the same day does not
                    // move the end date.
                    if (lLetzteDurchfuehrungDatum != null && lLetzteDurchfuehrungDatum.isGreaterThanOhneZeit(lEndeDatum)) {
                        lEndeDatum = lLetzteDurchfuehrungDatum;
                    }
                }
                TransactionSammelHandler lSammelHandler = new TransactionSammelHandler();
                PreTransactionZustandCache preTransaktionCache = new PreTransactionZustandCache();
                // Maßnahmen beenden bzw. für Verordnungs-Maßnahmen den Wirkstoffnamen aktualisieren
                for (Massnahme lMass : lVaterMassnahme.getMassnahmeWithChildrenList()) {
                    ArrayList<BusinessObject> lSaveList = lMass.setBeendetZum(lEndeDatum, lMeldung);
                    for (BusinessObject lBO : lSaveList) {
                        lSammelHandler.addToTransaktionList(lBO, null, preTransaktionCache, Application.getInstance().getDanConnection());
                        lBO.save(null);
                    }
                    if (lVerordnungsMassnahmen.contains(lMass)) {
                        lMass.setPflegemassnahme(getVerordnungstext(Application.getInstance().getDanConnection()));
                    }
                }
                lSammelHandler.validatePreCommit(Application.getInstance().getDanConnection(), preTransaktionCache);

                // One follow-up is created per parent, after its tree has been ended and
                // validated, with the default start derived from the ended parent.
                Transaction lCreateFolgeMassnahme = lVaterMassnahme.createFolgeMassnahme(lVaterMassnahme.berechneFolgeDefaultBeginn(false), (Window) null);
                lCreateFolgeMassnahme.save();
            }
        }
    }

    // todo prüfen ob das ineffizient ist und für alle Maßnahmen abgefragt werden muss
    private void beendeMassnahmen() throws Exception {
        // On deletion the measures end now. If the discontinuation date was cleared, the sentinel
        // GUELTIG_BIS_NULL_VALUE reopens them.
        DanDate lEndeDatum;
        if (isShouldBeDeleted()) {
            lEndeDatum = Uhr.getTime();
        } else {
            lEndeDatum = getAbsetzdatum();
            if (lEndeDatum == null) {
                lEndeDatum = Massnahme.GUELTIG_BIS_NULL_VALUE;
            }
        }
        boolean lBTM = isBetaeubungsmittelKz();
        ArrayList<Massnahme> massnahmen = getMassnahmenZumBeenden(lEndeDatum);
        if (massnahmen.isEmpty()) {
            return;
        }
        for (Massnahme lMassnahme : massnahmen) {
            lMassnahme.loadChildren();
        }
        boolean lBeenden = true;
        if (!isAutoMassnahmenplan()) {
            // A cached answer avoids asking the user again. Without an automatic plan the user
            // decides; with one, the measures are always ended.
            if (iAntwortBeendeMassnahme != null) {
                lBeenden = iAntwortBeendeMassnahme.booleanValue();
            } else {
                lBeenden = askBeendenMassnahme(lEndeDatum, lBTM, massnahmen);
            }
        }
        if (lBeenden) {
            String lMeldung = "Medikament/ärztliche Verordnung wurde storniert";
            if (!isShouldBeDeleted()) {
                if (getAbsetzdatum() != null) {
                    lMeldung = "Abgesetzt am " + getAbsetzdatum() + " um " + getAbsetzdatum().toHourMinuteString() + " Uhr.";
                } else {
                    lMeldung = "Absetzdatum aufgehoben";
                }
            }
            TransactionSammelHandler lSammelHandler = new TransactionSammelHandler();
            PreTransactionZustandCache preTransaktionCache = new PreTransactionZustandCache();

            for (Massnahme massnahme : massnahmen) {
                for (Massnahme lMass : massnahme.getMassnahmeWithChildrenList()) {
                    DanDate lLetzteDurchfuehrungDatum = MassnahmenDurchfuehrung.getLetzteDurchfuehrungDatum(lMass);
                    // A measure may not end before an execution already documented after the end
                    // date. The whole save is aborted with validation error 48, and the message
                    // includes that execution's date.
                    if (lLetzteDurchfuehrungDatum != null && lLetzteDurchfuehrungDatum.isGreaterThan(lEndeDatum)) {
                        // todo: eventuell gibt es noch weitere zukünftige Durchführungen, aber das ist sicherlich ein Spezialfall
                        DanRowValidationException lDanRowValidationException = new DanRowValidationException(48, lMass);
                        // Informationen zur letzten Durchführung
                        lDanRowValidationException.setExtraMessageList(new String[]{iExtraResources.
                                getString("aerztlicheVerordnungen.massnahmeBeenden.durchfuehrung").replace("<Datum>", lLetzteDurchfuehrungDatum.toDateHourMinuteString())}, true);
                        throw lDanRowValidationException;
                    }
                    ArrayList<BusinessObject> lSaveList = lMass.setBeendenZumOrGueltigBis(lEndeDatum, lMeldung);
                    // If setBeendenZumOrGueltigBis changed nothing but the validity still ends
                    // before the new date, the validity is extended. A result entry with the
                    // reason is then written so the change is recorded.
                    if (lSaveList.isEmpty() && lMass.getGueltigBisMitZeit().isSmallerThan(lEndeDatum)) {
                        lMass.setGueltigBisMitZeit(lEndeDatum);
                        lSaveList.add(lMass);
                        // Ergebnis erstellen / speichern
                        MassnahmenErgebnis lErgebnis = new MassnahmenErgebnis();
                        lErgebnis.setErfasstAm(Uhr.getTime());
                        lErgebnis.setHandzeichen(Application.getInstance().getCurrentUser().getHandzeichen());
                        lErgebnis.setMassnahme(lMass);
                        lErgebnis.setText(lMeldung);
                        lSaveList.add(lErgebnis);
                    }
                    for (BusinessObject lBO : lSaveList) {
                        lSammelHandler.addToTransaktionList(lBO, null, preTransaktionCache, Application.getInstance().getDanConnection());
                        lBO.save(null);
                    }
                }
            }
            lSammelHandler.validatePreCommit(Application.getInstance().getDanConnection(), preTransaktionCache);
        }
    }

    // nur die Maßnahmen holen, die beendet werden müssen
    public ArrayList<Massnahme> getMassnahmenZumBeenden(DanDate pEndeDatum) throws Exception {
        ArrayList<Massnahme> lMassnahmen = MassnahmenVerordnung.queryMassnahmen(this, Boolean.FALSE, Application.getInstance().getDanConnection());
        if (lMassnahmen.isEmpty()) {
            return lMassnahmen;
        }
        // Maßnahmen für einen gegebenen Parent
        ArrayList<Long> lMassIDs = new ArrayList<>();
        for (Massnahme lMass : new ArrayList<Massnahme>(lMassnahmen)) {
            if (!lMass.isChangeForBeendenZumOrGueltigBis(pEndeDatum) &&
                    !lMass.getGueltigBisMitZeit().isSmallerThan(pEndeDatum)) {
                lMassnahmen.remove(lMass);
                continue;
            }
            if (lMass.getVaterMassnahme() != null) {
                // Maßnahme entfernen und in die Vatermaßnahmenliste einordnen
                if (!lMassIDs.contains(lMass.getVaterMassnahme().getId()) &&
                        !lMassnahmen.contains(lMass.getVaterMassnahme())) {
                    lMassIDs.add(lMass.getVaterMassnahme().getId());
                }
                lMassnahmen.remove(lMass);
            }
        }

        // Maßnahmen, deren Vater beendet wird
        if (!lMassIDs.isEmpty()) {
            QueryDefinition query = new QueryDefinition(Massnahme.class);
            lMassnahmen.addAll(query.executeQuery("MASS_ID", lMassIDs));
        }
        return lMassnahmen;
    }

    public boolean askBeendenMassnahme(DanDate lEndeDatum, boolean lBTM, ArrayList<Massnahme> massnahmen) throws Exception {
        DanDate lHeute = Uhr.getTime();

        String lSuffix = "";
        // The ".gueltig.bis" message variant is used only when the end date lies after today and
        // at least one measure is valid beyond now.
        if (lHeute.isSmallerThanOhneZeit(lEndeDatum) &&
                massnahmen.stream().anyMatch(lMassnahme -> lHeute.isSmallerThan(lMassnahme.getGueltigBis()))) {
            lSuffix = ".gueltig.bis";
        }
        String messageBody;
        if (lBTM) {
            messageBody = iExtraResources.getString("aerztlicheVerordnungen.btm.massnahmeBeenden" + lSuffix);
        } else {
            messageBody = iExtraResources.getString("aerztlicheVerordnungen.question.massnahmeBeenden" + lSuffix);
        }

        String planungenText = "\n";
        boolean  lFirst = true;
        for (int i = 0; i < massnahmen.size(); i++) {
            for (Massnahme lMass : massnahmen.get(i).getMassnahmeWithChildrenList()) {
                if (lFirst) {
                    lFirst = false;
                } else {
                    planungenText += ",\n";
                }
                planungenText += lMass.getProblemNrComplete() + " " + lMass.getPflegemassnahme();
            }
        }

        messageBody = DanUtil.replaceAll(messageBody, "<planungen>", planungenText + "\n");
        messageBody = messageBody.replace("<datum>", lEndeDatum.toDateHourMinuteString());

        // For narcotics (BTM) the user is only informed and the measures are always ended.
        // Otherwise a No answer leaves them unchanged.
        if (lBTM) {
            AbstractController.showInformationMessageBox(messageBody, Application.getActiveMainFrame());
            return true;
        } else {
            return AbstractController.YES_OPTION.equals(AbstractController.showYesNoMessageBox(messageBody, Application.getActiveMainFrame()));
        }
    }

    private void beendeTermine() throws Exception {
        // With TouchBasis allowed, appointments are not ended here.
        if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed()) {
            return;
        }
        DanDate absetzdatum = getAbsetzdatum();
        // With no discontinuation date, for example on deletion, appointments end now.
        if (absetzdatum == null) {
            absetzdatum = Uhr.getTime();
        }
        ArrayList<MassnahmenTermin> termine = MassnahmenTermin.queryTermineNichtBeendet(this, absetzdatum);
        if (termine.isEmpty()) {
            return;
        }
        String messageBody = iExtraResources.getString("aerztlicheVerordnungen.question.termineBeenden");

        String planungenText = "\n";
        for (int i = 0; i < termine.size(); i++) {
            if (i > 0) {
                planungenText = planungenText + ",\n";
            }
            planungenText = planungenText + termine.get(i).getMassnahme().getProblemNrComplete() + " " + termine.get(i).getMassnahme().getPflegemassnahme();
        }

        messageBody = messageBody.replace("<planungen>", planungenText + "\n");
        messageBody = messageBody.replace("<datum>", absetzdatum.toDateHourMinuteString());

        if (AbstractController.YES_OPTION.equals(AbstractController.showYesNoMessageBox(messageBody, Application.getActiveMainFrame()))) {
            for (MassnahmenTermin termin : termine) {
                termin.setAerztlicheVerordnung(this);
                termin.setGueltigBis(absetzdatum);
                termin.update(null);
            }
        }
    }

    /**
     * Clears the signal flag on all prescriptions of the resident in the current client (Mandant)
     * with one UPDATE statement, without loading any rows.
     */
    public static void resetAllAEVOSignals(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
        DatabaseFormatter lFormatter = pDanConnection.getDatabaseFormatter();
        UpdateDefinition updateAEVO = new UpdateDefinition(AerztlicheVerordnung.class);
        String whereAEVO = "AEVO_PERSCLIENT_ID" + " = " + lFormatter.formatBusinessObject(pBewohner);
        whereAEVO += " AND " + "AEVO_IN_SIGNAL_KZ" + " = " + pDanConnection.getDBValues().getSQL_TRUE();
        whereAEVO += " AND " + lFormatter.formatWhereCurrentMandant(AerztlicheVerordnung.class, pDanConnection);
        updateAEVO.setWhereClause(whereAEVO);
        updateAEVO.setValue("AEVO_IN_SIGNAL_KZ", Boolean.FALSE);
        updateAEVO.executeUpdate(pDanConnection);
    }
}
