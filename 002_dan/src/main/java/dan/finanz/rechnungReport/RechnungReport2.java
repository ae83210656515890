/*
 * Turns a batch of invoices into printable report documents and hands them to a print worker.
 * printRechnungen passes all options to a PrintRechnungenThread. createModels first loads any
 * invoice data that is still missing through readData and builds one RechnungRModel per invoice.
 * It then adds the invoice exemplars, plus copies for reference persons. At each change of
 * recipient it can add an open-items overview and a summary sheet. It ends with an error-list
 * document and, where an external supplementary PDF exists, inserts that PDF after qualifying
 * invoices. The static helpers resolve the cost-bearer relationship of an invoice and build the
 * document file title. Each instance holds one progress view and one title strategy, which every
 * document it creates uses.
 */
package dan.finanz.rechnungReport;

import dan.application.Application;
import dan.bewegungsdaten.bewohner.dialogs.externeDokumente.PDFBoxExterneDokumenteHandler;
import dan.controlling.AbstractController;
import dan.controlling.DanFactory;
import dan.controlling.DanGarbageCollect;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicDialog;
import dan.controlling.systemproperties.customids.CustomID258671;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.danReport.preview.WBRPreviewData;
import dan.danReport.print.builder.DanRGeneralPreferencesClassic;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.database.StammdatenQueryHandler;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.abrechnung.Abrechnung;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.exceptionHandling.database.DanAbortException;
import dan.framework.DanNewFrameworkReference;
import dan.project.amabr.WBModuleAmAbrBridge;
import dan.project.ambulant.DanAmbulant;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;
import dan.rreport.DanReport;
import dan.rreport.aenderungsmeldung.AenderungsmeldungRechnungVorlageAktivierung;
import dan.shared.DanProgram;
import dan.shared.DanProgramGarbageCollectHandler;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Bezugsperson;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsEinstellung;
import dan.stammdaten.businessObjects.RechnungsInformation;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RentenstellenBeziehung;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.DanProgressView;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Personentyp;
import dan.util.UtilTyp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

/**
 * The static createModels always works with the default title strategy, because it builds a fresh
 * instance and calls the protected createModels at once; a different title needs an instance whose
 * setWBRechnungReportDocumentTitle is called first.
 */
public class RechnungReport2 {
    // Das XML-File, das fuer den Ausdruck der Rechnung genutzt wird.
    // Fuer AMBULANT wird ein anderes File verwendet
    public final static String fRECHNUNG_XML_FILENAME = !DanAmbulant.isLicenceAmbulantAbrechnungValid() ? "rechnung" : "rechnungAMBULANT" ;

    /**
     * Loaded once and shared by static and instance code for the progress text, the error messages
     * about missing relationships and nothing else in this class.
     */
    protected final static ResourceBundle iResources = ResourceBundle.getBundle("dan.resources.abrechnung");
    private DanProgressView iProgressView;
    private WBRechnungReportDocumentTitle iTitle;

    /**
     * Every instance starts with the default title strategy; the progress view must be non-null,
     * since createModels writes to it without a check.
     */
    protected RechnungReport2(DanProgressView pProgressView) {
        this.iProgressView = pProgressView;
        iTitle = new WBRechnungReportDocumentTitleDefault();
    }

    /**
     * Affects only documents created after the call, because addRechnungInclKopien and
     * addSelbstzahlerSozKopie read iTitle each time they build a document.
     */
    protected void setWBRechnungReportDocumentTitle(WBRechnungReportDocumentTitle pTitle) {
        iTitle = pTitle;
    }

    /**
     * Public entry point; all work happens in PrintRechnungenThread, and the PDF filename handler
     * is passed by setter rather than through its constructor.
     */
    public static void printRechnungen(BasicController pController, BasicDialog pDialog,
            ArrayList pRechnungen, boolean pIsBewerber, java.awt.Window pWindow,
            ArrayList pPrintLeistungsnachweise, boolean pOffenePostenDrucken,
            boolean pDirektAufDrucker, boolean pDirektZuPdf, String pPdfDir,
            WBRPreviewData.PdfFilenameHandler pPdfFilenameHandler,
            boolean pSummenblattDrucken, ArrayList pFehlermeldungen, Abrechnung pAbrechnung,
            boolean pSkipProgress) throws Exception {
        PrintRechnungenThread lThread = new PrintRechnungenThread(pController, pDialog, pRechnungen,
                pIsBewerber, pWindow, pPrintLeistungsnachweise, pOffenePostenDrucken,
                pDirektAufDrucker, pDirektZuPdf, pPdfDir,
                pSummenblattDrucken, pFehlermeldungen, pAbrechnung, pSkipProgress);
        lThread.setPdfFilenameHandler(pPdfFilenameHandler);
        // In test operation, or when the caller asks to skip progress, construct and finished run
        // one after the other on the calling thread, so the method returns only after the work is
        // done; otherwise startProgress takes over.
        if ((! DanProgram.isFestTestBetrieb()) && (! pSkipProgress)) {
            lThread.startProgress();
        } else {
            lThread.construct();
            lThread.finished();
        }
    }

    /**
     * Static variant that passes false for pDirektAufDrucker, so whether the information box
     * appears depends only on pFehlermeldungen and pArchivModus.
     */
    public static ArrayList<DanRReportDocumentClassicDefault> createModels(ArrayList pRechnungen,
            boolean pIsBewerber, boolean pOffenePostenDrucken, boolean pSummenblattDrucken,
            ArrayList pFehlermeldungen, DanProgressView pProgessView,
            RechnungQueryCache pCache, boolean pArchivModus, boolean pEmailModus) throws Exception {
        RechnungReport2 report = new RechnungReport2(pProgessView);
        return report.createModels(pRechnungen, pIsBewerber, pOffenePostenDrucken,
                pSummenblattDrucken, pFehlermeldungen, pCache, false, pArchivModus, pEmailModus);
    }

    /**
     * Returns the documents in print order: per invoice its exemplars and reference-person copies,
     * then optional open-items and summary documents at recipient boundaries, then the error list,
     * with the supplementary PDF inserted after matching documents. Throws DanAbbruchException
     * when the progress view is cancelled and DanAbortException when nothing would be printed.
     */
    protected ArrayList<DanRReportDocumentClassicDefault> createModels(
            ArrayList<Rechnung> pRechnungen, boolean pIsBewerber, boolean pOffenePostenDrucken,
            boolean pSummenblattDrucken, ArrayList pFehlermeldungen, RechnungQueryCache pCache,
            boolean pDirektAufDrucker, boolean pArchivModus, boolean pEmailModus) throws Exception {
        // A non-null lFehlermeldung marks planning mode. It is a copy, so the caller's list is not
        // extended. Its non-null state is also passed on as pLeistungsplanung, which forces one
        // exemplar when the configured count is 0.
        ArrayList lFehlermeldung = null;
        if (pFehlermeldungen != null) {
            lFehlermeldung = new ArrayList(pFehlermeldungen);
            // In this mode the zero-exemplar hint becomes a HINWEIS entry in the error list,
            // linked to the resident of the first position of the first invoice, instead of a
            // message box.
            String lMeldung = buildMeldungKeinAusdruckFromRechnungen(pRechnungen, pCache, true);
            if (lMeldung != null) {
                lFehlermeldung.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 700, lMeldung,
                        ((RechnungsPosition) pRechnungen.get(0).getRechnungsPositionen().get(0)).getBewohner()));
            }
        }
        // Tells every RechnungRModel whether an error list will be printed, and the
        // FehlermeldungenRModel below decides whether it has rows.
        boolean isPrintFehlermeldungen = (lFehlermeldung != null && !lFehlermeldung.isEmpty());
        
        ArrayList<DanRReportDocumentClassicDefault> documents = new ArrayList();
        DanRModelDef rechModelDef = RechnungRModel.getModelDefinition();
        // Sortierung nach Empfaenger + Kostentraegerart
        sortGgfNachEmpfaenger(pSummenblattDrucken || pOffenePostenDrucken, pRechnungen);
        // Collects the invoices of the current recipient and cost-bearer-type run for the summary
        // sheet; it is emptied only at a boundary detected in summary mode.
        ArrayList einEmpfaengerRechnungen = new ArrayList();

        iProgressView.setDisplayText(iResources.getString("progress.druck.model"));
        iProgressView.setMaxValue(pRechnungen.size());
        
        // The value, 3 with modify rights on either billing settings tab and 2 otherwise, is
        // passed unchanged to every document built here and in the helpers.
        final int lEditable;
        if ((Application.hasModifyRights(StatPflegeRechte.TAB_ABRECHNUNG_EINSTELLUNGEN)) ||
                ((DanAmbulant.isLicenceAmbulantAbrechnungValid()
                  && Application.hasModifyRights(StatPflegeRechte.TAB_AMABR_ABRECHNUNG_EINSTELLUNGEN)))) {
            lEditable = 3;
        } else {
            lEditable = 2;
        }
        
        // Recipients that got no document for an invoice, each listed once, used for the message
        // box after the loop.
        ArrayList<Person> lEmpfaengerOhneAusdruckList = new ArrayList();
        for (int i = 0; i < pRechnungen.size(); i++) {
            Rechnung rechnung = pRechnungen.get(i);
            // Must run before the model is built, so positions, information, absences and the
            // resolved cost-bearer recipient are present when RechnungRModel reads the invoice.
            readData(rechnung, pCache);
            RechnungRModel rechModel = new RechnungRModel(rechModelDef, rechnung, pIsBewerber,
                    isPrintFehlermeldungen, pCache);
            einEmpfaengerRechnungen.add(rechnung);
            Person empfaenger = rechnung.getEmpfaenger();
            // Bei Anzahl Exemplare 0 wird fuer den Empfaenger kein Dokument hinzugefuegt
            int lSize = documents.size();
            addRechnungInclKopien(documents, rechModel, pIsBewerber, isPrintFehlermeldungen, pCache,
                    empfaenger, lEditable, pArchivModus, (lFehlermeldung != null), pEmailModus);
            // An unchanged size means addRechnungInclKopien ran zero iterations. Example: a
            // configured count of 0 outside archive, email and planning mode gives anzahlKopienInt
            // 0, so no document is added and the recipient is recorded.
            if (lSize == documents.size()) {
                // Keine Rechnung hinzugefuegt
                if (! lEmpfaengerOhneAusdruckList.contains(rechnung.getEmpfaenger())) {
                    lEmpfaengerOhneAusdruckList.add(rechnung.getEmpfaenger());
                }
            }
            // The open-items boundary ignores the cost bearer type (false). Example after sorting:
            // A/type1, A/type2, B. The overview comes after index 1 and index 2, while the summary
            // check (true) already hits a boundary at index 0.
            if (pOffenePostenDrucken && isEmpfaengerWechseltInNaechsterRechnung(
                    false, empfaenger.getId(), i, rechnung, pRechnungen)) {
                OffenePostenRModel opModel = new OffenePostenRModel(empfaenger, pCache);
                if (!opModel.isRechnungenEmpty()) {
                    // The number of overview copies follows the count that addRechnungInclKopien
                    // stored on the invoice model, so a count of 0 produces no overview either.
                    for (int k = 0; k < rechModel.getAnzahlKopien(); k++) {
                        DanRReportDocumentClassicDefault lDok = new DanRReportDocumentClassicDefault(
                                new DanRGeneralPreferencesClassic(), opModel, null, lEditable, true, 
                                "offenePostenUebersicht", empfaenger.getNachnameVorname() );
                        // Gives the overview the invoice header, which the supplementary-PDF pass
                        // below also inspects, since it reads the header model of every document.
                        lDok.setHeaderModel(rechModel.getRechnungHeaderRModel());
                        documents.add(lDok);
                    }
                }
            }
            if (pSummenblattDrucken && isEmpfaengerWechseltInNaechsterRechnung(
                    true, empfaenger.getId(), i, rechnung, pRechnungen)) {
                // A run with a single invoice gets no summary sheet, but the list is still reset
                // so the next run starts empty.
                if (einEmpfaengerRechnungen.size() > 1) {
                    SummenblattRModel sumModel = new SummenblattRModel(einEmpfaengerRechnungen,
                            empfaenger, pCache);
                    for (int k = 0; k < rechModel.getAnzahlKopien(); k++) {
                        documents.add(new DanRReportDocumentClassicDefault(
                                new DanRGeneralPreferencesClassic(), sumModel, null, lEditable, true, 
                                "summenblatt", "Summenblatt: "+empfaenger.getNachnameVorname() ));
                    }
                }
                einEmpfaengerRechnungen = new ArrayList();
            }
            // Checked once per invoice, after that invoice's documents are added; old memory is
            // released before the abort exception leaves the method.
            if (iProgressView.isCancelled()) {
                DanGarbageCollect.garbageCollectOld();
                throw new DanAbbruchException();
            }

            DanGarbageCollect.getInstance().memoryCheck(
                    DanProgramGarbageCollectHandler.TYPE.ABRECHNUNG_DRUCKEN);
            // Progress counts processed invoices, so the value reaches pRechnungen.size(), the
            // maximum set above.
            iProgressView.setValue(i + 1);
        }

        // Fehlermeldungen
        FehlermeldungenRModel model = new FehlermeldungenRModel(lFehlermeldung, pRechnungen);
        if (model.getRowCount() > 0) {
            documents.add(new DanRReportDocumentClassicDefault(
                    new DanRGeneralPreferencesClassic(), model, null, lEditable, true, 
                    "fehlermeldungen", "Fehlermeldungen" ));
        }

        DanGarbageCollect.garbageCollectOld();

        // The box appears only in interactive use: no error list was passed (otherwise the hint
        // was added to it above), no direct printing and no archive mode.
        if ((pFehlermeldungen == null) && (! pDirektAufDrucker) && (! pArchivModus)) {
            // Hinweis auf Rechnungen, die nicht gedruckt werden ...
            String lMeldungKeinAusdruck = buildMeldungKeinAusdruck(lEmpfaengerOhneAusdruckList, false);
            if (lMeldungKeinAusdruck != null) {
                // Messagebox anzeigen
                AbstractController.showInformationMessageBox(lMeldungKeinAusdruck,
                        Application.getBasicOwner());
            }
        }

        // Without documents nothing can be printed or archived, so the caller receives
        // DanAbortException instead of an empty list.
        if (documents.isEmpty()) {
            throw new DanAbortException();
        }
        
        ArrayList<DanRReportDocumentClassicDefault> lDocList = new ArrayList();
        DanRReportDocumentClassicDefault lKurzzeitPdf = null;
        // The supplementary PDF is read only when the external report path exists, is a readable
        // directory and contains a readable BeiblattKuPf.pdf; otherwise lKurzzeitPdf stays null
        // and the loop below just copies the documents.
        String lPathName = DanReport.getExternalReportPath();
        if (!DanUtil.isEmpty(lPathName)) {
            File lPathDir = new File(lPathName);
            if (lPathDir.isDirectory() && lPathDir.canRead()) {
                File lBeiblatt = new File(lPathDir, "BeiblattKuPf.pdf");
                if (lBeiblatt.isFile() && lBeiblatt.canRead()) {
                    byte[] lPDF = DanUtil.readFileToByteArray(lBeiblatt.getCanonicalPath());
                    PDFBoxExterneDokumenteHandler lHandler = new PDFBoxExterneDokumenteHandler();
                    // A single binary document instance is built and, in the loop, added after
                    // every qualifying document rather than rebuilt each time.
                    lKurzzeitPdf = lHandler.buildBinaerDocument(lPDF, "Beiblatt");
                }
            }
        }
        
        for (DanRReportDocumentClassicDefault lDoc : documents) {
            lDocList.add(lDoc);
            DanRModel lHeaderModel = lDoc.getHeaderModel();
            // Only documents with a header that has at least one row qualify; values are taken
            // from row 0 only.
            if (lKurzzeitPdf != null && lHeaderModel != null && lHeaderModel.getRowCount() > 0) {
                Object lKostentraegerDB = lHeaderModel.getValueAt(0, "RECG.RECG_KOSTENTRAEGER_DB_TAG");
                Object lPflegeart = lHeaderModel.getValueAt(0, "RECG.RECG_PFLA_ID");
                // Requires the cost bearer tag "SZ" and a Pflegeart object whose type is either of
                // the two short-term care types checked next.
                if ("SZ".equals(lKostentraegerDB) && lPflegeart instanceof Pflegeart) {
                    PflegeartTyp lTyp = ((Pflegeart)lPflegeart).getTyp();
                    if (lTyp == PflegeartTyp.KURZZEITPFLEGE || lTyp == PflegeartTyp.KURZZEITPFLEGE_39c_SGB_V) {
                        // Pruefen, ob der Bewohner im Rechnungszeitraum in Kurzzeit- oder 39c-Pflege aufgenommen ist
                        DanDate lVon = (DanDate)lHeaderModel.getValueAt(0, "RECG.RECG_GUELTIG_VON");
                        DanDate lBis = (DanDate)lHeaderModel.getValueAt(0, "RECG.RECG_GUELTIG_BIS");
                        Long lBewohnerId = (Long)lHeaderModel.getValueAt(0, "BEWO.PERS_ID");
                        // A missing validity start, end or resident id skips the PDF for this
                        // document instead of failing the cast.
                        if (lVon != null && lBis != null && lBewohnerId != null) {
                            if (Aufnahmehistorie.isAufgenommenEnde(new Bewohner(lBewohnerId), lVon, lBis, 
                                    DanUtil.buildArrayList(PflegeartTyp.KURZZEITPFLEGE, PflegeartTyp.KURZZEITPFLEGE_39c_SGB_V))) {
                                Object lRechnungFuer = lHeaderModel.getValueAt(0, "RECG.RECHNUNG_FUER");
                                // Both sides are trimmed and lower-cased so that case and
                                // surrounding spaces do not matter; a non-String value counts as
                                // "not a copy" and gets the PDF.
                                String lCompareToFuerRechnung =
                                        ResourceBundle.getBundle("dan.resources.abrechnung").
                                            getString("rechnungHeaderRModel.rechnungsKopie").toLowerCase().trim();
                                if (! (lRechnungFuer instanceof String) ||
                                        ! lCompareToFuerRechnung.equals(((String)
                                                                         lRechnungFuer).trim().toLowerCase())) {
                                    // Das Beiblatt wird nicht fuer Kopien der Rechnung gedruckt
                                    lDocList.add(lKurzzeitPdf);
                                }
                            }
                        }
                    }
                }                
            }
        }
        
        return lDocList;
    }

    /**
     * Lists each recipient whose configured exemplar count is exactly 0. A null count, meaning no
     * setting, is not listed, matching the default of 1 in addRechnungInclKopien.
     * pLeistungsplanung only changes the message wording.
     */
    public static String buildMeldungKeinAusdruckFromRechnungen(ArrayList<Rechnung> pRechnungen,
            RechnungQueryCache pCache, boolean pLeistungsplanung) throws Exception {
        ArrayList<Person> lEmpfaengerOhneAusdruckList = new ArrayList();
        for (Rechnung lRechnung : pRechnungen) {
            if (! lEmpfaengerOhneAusdruckList.contains(lRechnung.getEmpfaenger())) {
                Long lAnzahlKopien = RechnungsEinstellung.getAnzahlRechnungsexemplare(
                        lRechnung, pCache);
                if ((lAnzahlKopien != null) && (lAnzahlKopien == 0)) {
                    lEmpfaengerOhneAusdruckList.add(lRechnung.getEmpfaenger());
                }
            }
        }
        return buildMeldungKeinAusdruck(lEmpfaengerOhneAusdruckList, pLeistungsplanung);
    }

    /**
     * Returns null for an empty list, which callers test before showing or storing a message;
     * names are joined with ", ".
     */
    private static String buildMeldungKeinAusdruck(ArrayList<Person> lEmpfaengerOhneAusdruckList,
            boolean pLeistungsplanung) {
        if (!lEmpfaengerOhneAusdruckList.isEmpty()) {
            // Hinweis auf Rechnungen, die nicht gedruckt werden ...
            return "Die Rechnungen für folgende Empfänger werden "
                    + (pLeistungsplanung ? "später in der Abrechnung " : "")
                    + "nicht gedruckt, weil die \"Anzahl Exemplare\" auf 0 gesetzt ist: "
                    + lEmpfaengerOhneAusdruckList.stream().map(Person::getNachnameVorname)
                            .collect(Collectors.joining(", "));
        } 
        return null;
    }
    

    /**
     * Adds the invoice document as many times as the effective exemplar count and stores that
     * count on the model for the caller. Outside archive mode, each exemplar is followed by its
     * reference-person copies.
     */
    private void addRechnungInclKopien(ArrayList pDocuments, RechnungRModel pRechModel,
            boolean pIsBewerber, boolean pIsPrintFehlermeldungen, RechnungQueryCache pCache,
            Person pEmpfaenger, int pEditable, boolean pArchivModus, boolean pLeistungsplanung, 
            boolean pEmailModus) throws Exception {
        // No setting (null) means one exemplar; a configured value is narrowed from Long to int.
        Long anzahlKopien = RechnungsEinstellung.getAnzahlRechnungsexemplare(pRechModel.getRechnung(), pCache);
        int anzahlKopienInt = 1;
        if (anzahlKopien != null) {
            anzahlKopienInt = anzahlKopien.intValue();
        }
        // Archive and email modes need exactly one document as a template, whatever the count, and
        // planning mode turns 0 into 1. Example: count 3 in archive mode gives 1; count 0 in
        // planning mode gives 1; count 0 otherwise gives 0.
        if (pArchivModus || (pLeistungsplanung && (anzahlKopienInt == 0)) || pEmailModus) {
            // Bei z.B. pArchivModus als Vorlage fuer die PDF-Datei eine Kopie erstellen,
            // aber keinen Ausdruck starten
            anzahlKopienInt = 1;
        }
        // Stored on the model because createModels sizes its open-items and summary loops from it,
        // and the reference-person copies inherit it.
        pRechModel.setAnzahlKopien(anzahlKopienInt);

        // All exemplars share the same RechnungRModel and header model; only the document object
        // is new in each iteration.
        for (int c = 0; c < anzahlKopienInt; c++) {
            DanRReportDocumentClassicDefault dokument = new DanRReportDocumentClassicDefault(
                    new DanRGeneralPreferencesClassic(), pRechModel, null, pEditable, true, 
                    fRECHNUNG_XML_FILENAME, this.iTitle.getTitle(pRechModel, pEmpfaenger) );
            
            RechnungReport2.addConstance( dokument, pRechModel.getRechnung() );
            RechnungHeaderRModel lRechnungHeaderRModel = pRechModel.getRechnungHeaderRModel();
            dokument.setHeaderModel( lRechnungHeaderRModel );
            
            // Header values become constants only for a single-row header. A collective invoice
            // has several header rows, so no single value exists; moveModelValueToKonstant reads
            // row 0.
            if ( lRechnungHeaderRModel.getRowCount() == 1 ) {
                // Keine Sammelrechnung
                moveModelValueToKonstant( lRechnungHeaderRModel, "RECG.RECG_DATUM", dokument );
                moveModelValueToKonstant( lRechnungHeaderRModel, "RECG.ABRECHNUNGS_MONAT",     dokument );
                moveModelValueToKonstant( lRechnungHeaderRModel, "RECG.ABRECHNUNGS_MONAT_F2",     dokument );
                moveModelValueToKonstant( lRechnungHeaderRModel, "BEWO.VERSICH_NR_AZ",         dokument );
                moveModelValueToKonstant( lRechnungHeaderRModel, "BEWO.VERSICH_NR_AZ_KOMPLETT", dokument );
                moveModelValueToKonstant( lRechnungHeaderRModel, "BEWO.PERS_GEBURTSDATUM",     dokument );
                moveModelValueToKonstant( lRechnungHeaderRModel, "BEWO.PERS_TOSTRING", dokument );
                moveModelValueToKonstant( lRechnungHeaderRModel, "RECG.RECG_NUMMER_SPECIAL", dokument );
            }
            // Adds the discharge-month flag for a single-row header when that custom setting is
            // active.
            addConstance(dokument, pRechModel);

            AenderungsmeldungRechnungVorlageAktivierung.activate(
                    AenderungsmeldungRechnungVorlageAktivierung.TYPE.RECHNUNG, dokument);

            pDocuments.add(dokument);
            
            // The copies are added inside the exemplar loop. Example: 2 exemplars and 1 reference
            // person give original, copy, original, copy.
            if (! pArchivModus) {
                addSelbstzahlerSozKopie(pDocuments, pRechModel, pIsBewerber, pIsPrintFehlermeldungen, 
                        pCache, pEditable);
            }
        }
    }

    /**
     * Registers every subtotal type and information type as a constant named after its enum, plus
     * a flag for 132g services (false for a null invoice). In ambulant mode it also adds one
     * boolean constant per service basis.
     */
    public static void addConstance(DanRReportDocumentClassicDefault dokument, Rechnung pRechnung) {
        // Konstante fuer die Eigenschaften von Rechnungen
        for (RechnungZwischensummenTyp lTyp : RechnungZwischensummenTyp.values()) {
            dokument.addConstance("RechnungZwischensummenTyp." + lTyp.name(), lTyp);            
        }
        for (RechnungInformationenTyp lTyp : RechnungInformationenTyp.values()) {
            dokument.addConstance("RechnungInformationenTyp." + lTyp.name(), lTyp);            
        }
        dokument.addConstance("enthaelt.132g.leistungen", (pRechnung != null) && pRechnung.is132gSGBV());
        
        if (DanAmbulant.isActive()) {
            WBModuleAmAbrBridge lAmAbrBridge = DanNewFrameworkReference.getInstance().
                    getAmAbrBridge();
            Map<String, Boolean> lLeistungsgrundlagen = null;
            if (pRechnung != null) {
                try {
                    // The bridge call declares checked exceptions, which this method does not, so
                    // they are wrapped in a runtime exception.
                    lLeistungsgrundlagen = lAmAbrBridge.getLeistungsgrundlagen(pRechnung);
                } catch(Exception e) {
                    throw new DanWrappedRunTimeException(e);
                }
                // Each entry becomes a constant named "LG_" followed by its key, carrying that
                // entry's boolean value.
                for (Map.Entry<String, Boolean> lEntry : lLeistungsgrundlagen.entrySet()) {
                    dokument.addConstance("LG_" + lEntry.getKey(), lEntry.getValue());            
                }            
            }
        }
    }
    
    /**
     * Does nothing for a null model, a missing header or a collective invoice with several header
     * rows; otherwise it delegates to checkMonthID5182.
     */
    private void addConstance(DanRReportDocumentClassicDefault dokument, RechnungRModel pRechModel) throws Exception {
        if (pRechModel != null) {
            final RechnungHeaderRModel lRechnungHeaderRModel = pRechModel.getRechnungHeaderRModel();
            if ((lRechnungHeaderRModel != null) && (lRechnungHeaderRModel.getRowCount() == 1)) {
                // AUHI_BIS pruefen, Keine Sammelrechnung!
                checkMonthID5182(lRechnungHeaderRModel, dokument, pRechModel.getRechnung());
            }
        }
    }
    
    /**
     * The constant takes the column name as its key and the row-0 value. A column missing from the
     * model definition (index -1) is skipped without error.
     */
    private void moveModelValueToKonstant(DanRModel pModel, String pColumnName,
            DanRReportDocumentClassicDefault pDokument) throws Exception {
        DanRModelDef lModelDef = pModel.getModelDef();
        int lColumnIndex = lModelDef.getColumnIndex(pColumnName);
        if (lColumnIndex != -1) {
            Object lValue = pModel.getValueAt(0, lColumnIndex);
            pDokument.addConstance(pColumnName, lValue);            
        }
    }
    
    /**
     * Only while the custom setting is active, and then the constant is always set. It is true
     * when the admission end in the header is on or before the invoice date, ignoring time of day.
     * It is false when either date is missing, the value is not a DanDate, the column is absent or
     * the end date is later.
     */
    private void checkMonthID5182(DanRModel pModel, DanRReportDocumentClassicDefault pDokument,
            Rechnung pRechnung) throws Exception {
        if (CustomID5182.isAktive()) {
            DanRModelDef lModelDef = pModel.getModelDef();
            int lAufhebungColumnIndex = lModelDef.getColumnIndex("BEWO.AUHI_GUELTIG_BIS");
            boolean lEntlassen = false;
            if (pRechnung != null && lAufhebungColumnIndex != -1) {
                DanDate lRechnungDatum = pRechnung.getDatum();
                Object lAufnahmeGueltigBis = pModel.getValueAt(0, lAufhebungColumnIndex);
                
                boolean lHasRechnungGueltigBis = (lRechnungDatum != null);
                boolean lHasAufnahmeGueltigBis = (lAufnahmeGueltigBis instanceof DanDate);
                if (lHasRechnungGueltigBis && lHasAufnahmeGueltigBis &&
                        ((DanDate)lAufnahmeGueltigBis).isSmallerThanOrEqualToOhneZeit(lRechnungDatum)) {
                    // Rechnungsdatum und Aufnahme gueltig bis sind gesetzt und AUHI_GUELTIG_BIS <= Rechnungsdatum
                    lEntlassen = true;
                }
            }
            pDokument.addConstance("rechnung_letzte_monat", lEntlassen);            
        }
    }
    
    /**
     * Builds additional invoice documents for the reference persons marked to receive copies. This
     * applies only to a non-collective invoice, where the resident is non-null, and only for the
     * self-payer or social-assistance cost bearer types.
     */
    private void addSelbstzahlerSozKopie(ArrayList pDocuments, RechnungRModel pRechModel,
            boolean pIsBewerber, boolean pIsPrintFehlermeldungen, RechnungQueryCache pCache,
            int pEditable) throws Exception {
        Rechnung rechnung = pRechModel.getRechnung();
        KostentraegerArt kArt = rechnung.getKostentraegerArt();
        Bewohner bewohner = rechnung.getBewohnerNICHTSammelrechnung();
        if (bewohner != null && (KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(kArt) ||
                                 KostentraegerArt.createSozialhilfeKostentraegerArt().equals(kArt)) ) {
            ArrayList kopieEmpfaengerListe = Bezugsperson.queryBezugspersonenFuerRechnungskopie(
                    bewohner.getId());
            for (int k = 0; k < kopieEmpfaengerListe.size(); k++) {
                Bezugsperson kopieEmpfaenger = (Bezugsperson) kopieEmpfaengerListe.get(k);
                // The recipient change is made on the clone, so the original invoice and its model
                // keep their own recipient, while the clone records the original recipient.
                Rechnung kopie = (Rechnung) rechnung.clone();
                kopie.setEmpfaenger(kopieEmpfaenger);
                kopie.setOriginalEmpfaenger(rechnung.getEmpfaenger());
                RechnungRModel kopieModel = new RechnungRModel(pRechModel.getModelDef(), kopie,
                        pIsBewerber, pIsPrintFehlermeldungen, pCache);
                // The copy model takes the original's count only as a value; the copy itself is
                // added once per call, and the caller's exemplar loop repeats the call.
                kopieModel.setAnzahlKopien(pRechModel.getAnzahlKopien());
                DanRReportDocumentClassicDefault dokument = new DanRReportDocumentClassicDefault(
                        new DanRGeneralPreferencesClassic(), kopieModel, null, pEditable, true, 
                        fRECHNUNG_XML_FILENAME, this.iTitle.getTitle(pRechModel, null) );
                dokument.setHeaderModel( kopieModel.getRechnungHeaderRModel() );
                
                RechnungReport2.addConstance( dokument, pRechModel.getRechnung() );
                AenderungsmeldungRechnungVorlageAktivierung.activate(
                        AenderungsmeldungRechnungVorlageAktivierung.TYPE.RECHNUNG, dokument);
                addConstance(dokument, pRechModel);
                pDocuments.add(dokument);
            }
        }
    }

    /**
     * Orders by recipient, then cost bearer type, then the invoice's own ordering, which is the
     * grouping that isEmpfaengerWechseltInNaechsterRechnung relies on. A false flag leaves the
     * list untouched.
     */
    private void sortGgfNachEmpfaenger(boolean pSortieren, ArrayList pRechnungen) {
        if (!pSortieren) {
            return;
        }
        Collections.sort(pRechnungen, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Rechnung rech1 = (Rechnung) o1;
                Rechnung rech2 = (Rechnung) o2;
                int empfVergleich = rech1.getEmpfaenger().compareTo(
                        rech2.getEmpfaenger());
                if (empfVergleich == 0) {
                    int kostentraegerVergleich = rech1.getKostentraegerArt()
                            .compareTo((UtilTyp) rech2.getKostentraegerArt());
                    if (kostentraegerVergleich == 0) {
                        return rech1.compareTo(rech2);
                    } else {
                        return kostentraegerVergleich;
                    }
                } else {
                    return empfVergleich;
                }
            }
        });
    }
    
    /**
     * True at the last index, when the next invoice has another recipient id, or when
     * pBeachteKostentraeger is set and the cost bearer type changes. Example: for the ids 5, 5, 7
     * it returns false for row 0 and true for rows 1 and 2.
     */
    private boolean isEmpfaengerWechseltInNaechsterRechnung(boolean pBeachteKostentraeger, 
            Long pEmpfaengerId, int pRow, Rechnung pRechnung, ArrayList pRechnungen) {
        if (pRow + 1 >= pRechnungen.size()) {
            return true;
        } else {
            Rechnung nextRechnung = (Rechnung) pRechnungen.get(pRow + 1);
            if (!pEmpfaengerId.equals(nextRechnung.getEmpfaenger().getId())) {
                return true;
            } else if (pBeachteKostentraeger && !pRechnung.getKostentraegerArt().equals(
                    nextRechnung.getKostentraegerArt())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Fills only parts that are still null, so calling it twice does not query again. Absences are
     * loaded only for the care fund, self-payer and social-assistance types, and only for saved
     * invoices with an id.
     */
    public static void readData(Rechnung pRechnung, RechnungQueryCache pCache) throws Exception {
        KostentraegerArt kArt = pRechnung.getKostentraegerArt();
        StammdatenQueryHandler query = DanFactory.getStammdatenQueryHandler();
        if ((KostentraegerArt.createPflegekasseKostentraegerArt().equals(kArt) ||
                KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(kArt) ||
                KostentraegerArt.createSozialhilfeKostentraegerArt().equals(kArt))
                && (pRechnung.getRechnungsAbwesenheiten() == null) && (pRechnung.getId() != null)) {
            pRechnung.setRechnungsAbwesenheiten(
                    query.queryRechnungsAbwesenheitenMitGruenden(pRechnung.getId()));
        }

        // Positions are loaded before the relationship is resolved below, since collective
        // invoices find their resident by scanning the positions.
        if (pRechnung.getRechnungsPositionen() == null) {
            pRechnung.setRechnungsPositionen(
                    RechnungsPosition.queryPositionenFuerRechnungsReport(pRechnung.getId()));
            if (DanAmbulant.isLicenceAmbulantAbrechnungValid()
                    && KostentraegerArt.createKrankenkasseKostentraegerArt().equals(kArt)) {
                DanNewFrameworkReference.getInstance().getAmAbrBridge()
                        .addDummyRechnungsPositionen(pRechnung, pCache);
            }
        }

        if (pRechnung.getRechnungsInformationen() == null) {
            pRechnung.setRechnungsInformationen(RechnungsInformation
                    .queryInformationenFuerRechnungsReport(pRechnung.getId()));
        }

        // Ambulant enrichment applies to non-collective invoices only; prescription data is added
        // for the health insurance type alone, service record names for every type.
        if (DanAmbulant.isLicenceAmbulantAbrechnungValid() && !pRechnung.isSammelrechnung()) {
            WBModuleAmAbrBridge lAmAbrBridge = DanNewFrameworkReference.getInstance()
                    .getAmAbrBridge();
            if (KostentraegerArt.createKrankenkasseKostentraegerArt().equals(kArt)) {
                lAmAbrBridge.setVerordnungsNrDatumArztBetrNrInRechnung(pRechnung);
            }
            lAmAbrBridge.setLnwBezeichnungenInRechnung(pRechnung);
        }

        if (pRechnung.getEmpfaenger() instanceof Kostentraeger) {
            /* Setze den KostentraegerBeziehungs-Link in der Rechnung vorher !!! */
            KostentraegerBeziehung beziehung = readKostentraegerBeziehung(pRechnung, pCache, query);
            // The recipient is replaced by the cost bearer object held in the relationship, so
            // later code sees the same instance that the relationship refers to.
            pRechnung.setEmpfaenger(beziehung.getKostentraeger());
            pRechnung.setKostentraegerBeziehung(beziehung);
        }
    }

    /**
     * Chooses the relationship lookup from the cost bearer type. A missing health insurance, care
     * fund or social office relationship raises DanException with the resident and recipient
     * filled into the resource text. Beihilfe without a care fund relationship falls through to
     * the pension office lookup at the end.
     */
    public static KostentraegerBeziehung readKostentraegerBeziehung(Bewohner pBewohner,
            Person pEmpfaenger, KostentraegerArt pKostentraegerArt, StammdatenQueryHandler pQuery)
            throws Exception {
        if (pKostentraegerArt.equals(KostentraegerArt.createKrankenkasseKostentraegerArt())) {
            KrankenkassenBeziehung kkBeziehung = pQuery.getKrankenkassenBeziehung(
                    pBewohner.getId(), pEmpfaenger.getId());
            if (kkBeziehung != null) {
                return kkBeziehung;
            } else {
                throw new DanException(
                        getFehlendeBeziehungMessage(pBewohner, pEmpfaenger, 
                        iResources.getString("error.rechnungDrucken.keineKrankenkasse")));
            }
        }

        if (pKostentraegerArt.equals(KostentraegerArt.createPflegekasseKostentraegerArt()) ||
                (pKostentraegerArt.equals(KostentraegerArt.createBeihilfeKostentraegerArt()))) {
            PflegekassenBeziehung pfBeziehung = pQuery.getPflegekassenBeziehung(pBewohner.getId(),
                    pEmpfaenger.getId());
            if (pfBeziehung != null) {
                return pfBeziehung;
            } else if (!pKostentraegerArt.equals(
                    KostentraegerArt.createBeihilfeKostentraegerArt())) {
                    throw new DanException(
                            getFehlendeBeziehungMessage(pBewohner, pEmpfaenger, 
                                    iResources.getString("error.rechnungDrucken.keinePflegekasse")));
            }
        }

        if (pKostentraegerArt.equals(KostentraegerArt.createSozialhilfeKostentraegerArt())) {
            SozialamtBeziehung shBeziehung = pQuery.getSozialamtBeziehung(pBewohner.getId(),
                    pEmpfaenger.getId());
            if (shBeziehung != null) {
                return shBeziehung;
            } else {
                throw new DanException(
                        getFehlendeBeziehungMessage(pBewohner, pEmpfaenger, 
                                iResources.getString("error.rechnungDrucken.keinSozialamt")));
            }
        }
        // Handles every remaining type, including the Beihilfe fallthrough; its result is returned
        // unchecked.
        return RentenstellenBeziehung.getRentenstellenBeziehung(pBewohner.getId(),
                pEmpfaenger.getId());
    }

    /**
     * A resident without a surname is reloaded by id so the message shows a name; the resident
     * placeholder is replaced first, then the recipient placeholder with the recipient's toString.
     */
    private static String getFehlendeBeziehungMessage(Bewohner pBewohner, Person pEmpfaenger,
            String pMessage) throws Exception {
        Bewohner lBewohner = pBewohner;
        if (lBewohner.getNachname() == null) {
            lBewohner = (Bewohner) BusinessObjectUtil.getBusinessObject(lBewohner.getId(),
                    Bewohner.class);
        }
        
        return pMessage.replace("<bewohner>", lBewohner.getNachnameVorname()).
                    replaceAll("<empfaenger>", pEmpfaenger.toString());
    }

    /**
     * Returns null when the recipient is not a Kostentraeger. For a collective invoice it uses the
     * first position whose resident is not deleted, and a temporary cache stands in when none was
     * passed; if every resident is deleted, null is passed on as the resident.
     */
    public static KostentraegerBeziehung readKostentraegerBeziehung(Rechnung pRechnung,
            RechnungQueryCache pCache, StammdatenQueryHandler pQuery) throws Exception {
        if (!(pRechnung.getEmpfaenger() instanceof Kostentraeger)) {
            return null;
        }

        Bewohner bewohner = null;
        KostentraegerArt kostentraegerArt = pRechnung.getKostentraegerArt();
        if (pRechnung.isSammelrechnung()) {
            RechnungQueryCache lCache = pCache;
            if (lCache == null) {
                lCache = new RechnungQueryCache(null);
            }
            // Erster Bewohner der Sammelrechnung, der nicht geloescht ist
            for (Object lEntry : pRechnung.getRechnungsPositionen()) {
                RechnungsPosition lPosition = (RechnungsPosition) lEntry;
                Bewohner lRechBewohner = lCache.getAlleBewohnerDaten(lPosition.getBewohner().getId());
                if (!Personentyp.GELOESCHTER_BEWOHNER.equals(lRechBewohner.getPersonentyp())) {
                    bewohner = lPosition.getBewohner();
                    break;
                }
            }
        } else {
            bewohner = pRechnung.getBewohnerNICHTSammelrechnung();
        }
        
        return readKostentraegerBeziehung( bewohner, pRechnung.getEmpfaenger(), kostentraegerArt, pQuery );
    }

    /**
     * With the receipt-number file name setting, the title is only the invoice number. Otherwise
     * it is "ST" or "R", the number, then surname and first name, each prefixed by an underscore
     * and omitted when null. Example: cancellation 1234, resident surname S and first name V gives
     * ST1234_S_V.
     */
    public static StringBuilder buildDocTitle(Rechnung lRechnung) {
        StringBuilder lTitle = new StringBuilder();
        if (CustomID258671.isPdfDateinameBelegnummer()) {
            lTitle.append(lRechnung.getNummer());
            return lTitle;
        }
        if (lRechnung.isStornoRechnung()) {
            lTitle.append("ST");
        } else {
            lTitle.append("R");
        }
        lTitle.append(lRechnung.getNummer());
        
        if (lRechnung.isSammelrechnung()) {
            // Collective invoices take the name from the cost bearer of the relationship set by
            // readData; other invoices use the resident.
            Kostentraeger lKostentraeger = lRechnung.getKostentraegerBeziehung().getKostentraeger();
            if (lKostentraeger != null) {
                // Nachname ...
                String lName = lKostentraeger.getNachname();
                if (lName != null) {
                    lTitle.append("_");
                    lTitle.append(lName);
                }
                // Vorname
                String lVorname = lKostentraeger.getVorname();
                if (lVorname != null) {
                    lTitle.append("_");
                    lTitle.append(lVorname);
                }
            }
        } else {
            Bewohner lBewohner = lRechnung.getBewohnerNICHTSammelrechnung();
            if (lBewohner != null) {
                // Nachname ...
                String lName = lBewohner.getNachname();
                if (lName != null) {
                    lTitle.append("_");
                    lTitle.append(lName);
                }
                // Vorname
                String lVorname = lBewohner.getVorname();
                if (lVorname != null) {
                    lTitle.append("_");
                    lTitle.append(lVorname);
                }
            }

        }
        return lTitle;
    }
}
