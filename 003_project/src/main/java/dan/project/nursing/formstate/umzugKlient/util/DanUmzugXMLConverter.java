/*
 * Writes one Bewohner and the records around it into a tree of WBXmlChunk nodes under the
 * inherited iRootChunk, and on import rebuilds those records from such a tree and saves them for a
 * Bewohner in the current database. exportDaten and importDaten walk the same sections, each
 * switched on by a Boolean column of the WrappedUmzugKlient blueprint, and both sides must use the
 * same CHUNK_ and ATTR_ constants for a record to be found again. On import, lookup values are
 * resolved by addToDetail and addStammdatenToBo, which match one text column and otherwise ask
 * through UmzugAuswahlDialog. Persons go through addToPerson, which tries a unique-key query, then
 * a ZippZappAuswahlDialog choice, and otherwise saves the imported person as new. Export fills
 * iExterneDokumentDateiList with document bytes under generated ExtDok.N names, and an import that
 * includes external documents needs setExterneDokumentDateiZielverzeichnis called first with the
 * directory holding those entries.
 */
package dan.project.nursing.formstate.umzugKlient.util;

import dan.application.Application;
import dan.application.zippzappInterface.dialogs.ZippZappAuswahlDialog;
import dan.bewegungsdaten.bewohner.dialogs.externeDokumente.ExterneDokumenteController;
import dan.bewegungsdaten.bewohner.dialogs.externeDokumente.ExterneDokumenteHandler;
import dan.bewegungsdaten.bewohner.dialogs.externeDokumente.WBExternalDokumentUtilHandler;
import dan.bewegungsdaten.umzug.DanUmzugPDFHandler;
import dan.controlling.DanFactory;
import dan.controlling.basic.BasicController;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.controlling.systemproperties.customids.CustomID125006;
import dan.controlling.systemproperties.customids.CustomID329595;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.danReport.print.definition.util.DanRDummyController;
import dan.database.ColumnNames;
import dan.database.QueryDefinition;
import dan.database.implementation.Validation;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.framework.blueprint.DTBluePrintColumn;
import dan.framework.util.xml.WBConvertWTXDataType;
import dan.gui.DanTextField;
import dan.project.ambulant.DanAmbulant;
import dan.project.licence.WBModuleLicenceTypes;
import dan.project.nursing.blueprint.umzugKlient.BPUmzugVonKlient;
import dan.project.nursing.business.wrapper.WrappedUmzugKlient;
import dan.project.nursing.formstate.umzugKlient.FSUmzugVonKlientAbstract;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Abwesenheitsgrund;
import dan.stammdaten.businessObjects.Aerztliche_Information;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.Angehoeriger;
import dan.stammdaten.businessObjects.Anrede;
import dan.stammdaten.businessObjects.Arzt;
import dan.stammdaten.businessObjects.ArztBeziehung;
import dan.stammdaten.businessObjects.Aufenthaltsort;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bank;
import dan.stammdaten.businessObjects.Bearbeiter;
import dan.stammdaten.businessObjects.Beruf;
import dan.stammdaten.businessObjects.Betreuer;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.Betreuungsaufgabe;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerFreiheitsentzug;
import dan.stammdaten.businessObjects.BewohnerKostform;
import dan.stammdaten.businessObjects.BezugspersonKommunikation;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Dokumentenart;
import dan.stammdaten.businessObjects.Einlieferungsgrund;
import dan.stammdaten.businessObjects.Engel;
import dan.stammdaten.businessObjects.EnpBewohnerDiagnose;
import dan.stammdaten.businessObjects.EnpMassnahmenDiagnose;
import dan.stammdaten.businessObjects.ErteilteBetreuungsaufgabe;
import dan.stammdaten.businessObjects.ExternesDokument;
import dan.stammdaten.businessObjects.Fachgebiet;
import dan.stammdaten.businessObjects.Familienstand;
import dan.stammdaten.businessObjects.FreiheitsentziehendeMassnahme;
import dan.stammdaten.businessObjects.Gericht;
import dan.stammdaten.businessObjects.Impfung;
import dan.stammdaten.businessObjects.Kirchengemeinde;
import dan.stammdaten.businessObjects.Konfession;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Kostform;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Krankenkasse;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Lagerung;
import dan.stammdaten.businessObjects.Leihgeraet;
import dan.stammdaten.businessObjects.Leihvorgang;
import dan.stammdaten.businessObjects.Mahlzeit;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.MassnahmenHistorie;
import dan.stammdaten.businessObjects.MassnahmenTermin;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegekasse;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.RechnungsPruefGrund;
import dan.stammdaten.businessObjects.SonstigeAdressenBeziehung;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.businessObjects.Staat;
import dan.stammdaten.businessObjects.Titel;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.stammdaten.businessObjects.Verleiher;
import dan.stammdaten.businessObjects.Verwandtschaftsgrad;
import dan.stammdaten.businessObjects.Vollmacht;
import dan.stammdaten.businessObjects.Wohnregion;
import dan.stammdaten.businessObjects.ZuordnungAerzlicheInformationImpfung;
import dan.stammdaten.businessObjects.ZuordnungKlientenDiagnosen;
import dan.stammdaten.businessObjects.ZuordnungKostformBewohnerKostform;
import dan.stammdaten.businessObjects.util.PflegestufenTyp;
import dan.stammdaten.shared.AktuellComboBoxModel;
import dan.util.AnamneseTyp;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.MassnahmeArt;
import dan.util.MassnahmenHistorienEreignis;
import dan.util.Personentyp;
import dan.util.Uhr;
import dan.util.UtilTypAdapter;
import dan.util.UtilTypeHandler;
import dan.util.ZeitPeriode;
import dan.util.versions.AngehoerigenBeziehungVersion;
import dan.util.versions.BetreuerBeziehungVersion;
import dan.util.xml.XmlConverterAbstract;
import dan.util.xml.chunk.WBXmlChunk;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Converter for both directions of the client transfer. One instance carries state across a run:
 * the root chunk, the document counter and byte list filled by export, and the target directory
 * used by import, so a new instance per transfer keeps these from mixing.
 */
public class DanUmzugXMLConverter extends XmlConverterAbstract implements ColumnNames
{
    /**
     * Tag of the root chunk. exportDaten sets it on the new root and getRootDataChunkName returns
     * it, so both sides agree on the same root name.
     */
    private static final String fUMZUGKLIENT                           = "UmzugKlient";

    /**
     * Each CHUNK_ constant is the tag written by an export method and searched by the matching
     * import method; changing a value on one side only means files written with the old tag are no
     * longer found on import.
     */
    private static final String CHUNK_BEWOHNER                         = "Bewohner";
    private static final String CHUNK_ANREDE                           = "Anrede";
    private static final String CHUNK_TITEL                            = "Titel";
    private static final String CHUNK_KONFESSION                       = "Konfession";
    private static final String CHUNK_FAMILIENSTAND                    = "Familienstand";
    private static final String CHUNK_NATIONALITAET                    = "Nationalitaet";
    private static final String CHUNK_SPRACHE                          = "Sprache";
    private static final String CHUNK_LAND                             = "Land";
    private static final String CHUNK_REGION                           = "Region";
    private static final String CHUNK_BERUF                            = "Beruf";

    private static final String CHUNK_BANKVERBINDUNG                   = "Bankverbindung";

    /**
     * Freiheitsentzug entries are added as root-level chunks, each with a Gericht child and a
     * FreiheitsentziehendeMassnahme child.
     */
    private static final String CHUNK_BEWOHNER_FREIHEITSENTZ           = "BewohnerFreiheitsentzug";
    private static final String CHUNK_GERICHT                          = "Gericht";

    private static final String CHUNK_FREIHEITSENTZ_MASSNAHME          = "FreiheitsentziehendeMassnahme";

    /**
     * Each Pflegestufenhistorie root chunk carries one Pflegestufe child, which import matches on
     * PFST_NUMMER.
     */
    private static final String CHUNK_PFLEGESTUFENHISTORIE             = "Pflegestufenhistorie";
    private static final String CHUNK_PFLEGESTUFE                      = "Pflegestufe";

    /**
     * Documents without a Dokuart use the Ohne tag, HILFEBEDARFSERMITTLUNG documents use the Heb
     * tag, as getExportImportXmlTag decides; the Datei tag is the child that carries the file
     * attributes.
     */
    private static final String CHUNK_EXTERNES_DOKUMENT_OHNE           = "ExternesDokumentOhne";
    private static final String CHUNK_EXTERNES_DOKUMENT_HEB            = "ExternesDokumentHeb";
    private static final String CHUNK_EXTERNES_DOKUMENT_DATEI          = "ExternesDokumentDatei";
    /**
     * Attribute names on the Datei child: the original file name and the generated zip entry name,
     * plus the document art attribute set on the outer chunk when CustomID125006 is active.
     */
    private static final String ATTR_EXTERNES_DOKUMENT_DATEINAME       = "ExternesDokumentDateiname";
    private static final String ATTR_EXTERNES_DOKUMENT_ZIPDATEINAME    = "ExternesDokumentZipDateiname";
    private static final String ATTR_EXTERNES_DOKUMENT_DOKU_ART        = "ExternesDokumentArt";

    /**
     * An Abwesenheit root chunk has three children, one for each of these three lookups, and
     * import resolves each separately.
     */
    private static final String CHUNK_ABWESENHEIT                      = "Abwesenheit";
    private static final String CHUNK_ABWESENHEITSGRUND                = "Abwesenheitsgrund";
    private static final String CHUNK_AUFENTHALTSORT                   = "Aufenthaltsort";
    private static final String CHUNK_EINLIEFERUNGSGRUND               = "Einlieferungsgrund";

    /**
     * A Hilfsmittel chunk is written from a Leihvorgang and carries a Leihgeraet child and a
     * Verleiher child, which in turn holds a Land child.
     */
    private static final String CHUNK_HILFSMITTEL                      = "Hilfsmittel";
    private static final String CHUNK_LEIHGERAET                       = "Leihgeraet";
    private static final String CHUNK_VERLEIHER                        = "Verleiher";

    private static final String CHUNK_PFLEGEKASSENBEZIEHUNG            = "Pflegekassenbeziehung";
    private static final String CHUNK_KASSE                            = "KrankenPflegekasse";                             // Kassenbezeichnung für Kranken- und Pflegekassenbeziehungen

    /**
     * Contact persons of a Kassen or Sozialamt relation: the billing one comes from
     * getBearbeiterRechnung, the approval one from the column MITA_GENEHM_ID, and both are nested
     * inside the relation chunk.
     */
    private static final String CHUNK_BEARBEITER_RECHNUNG              = "Bearbeiter_Rechnung";
    private static final String CHUNK_BEARBEITER_GENEHMIGUNG           = "Bearbeiter_Genehmigung";

    private static final String CHUNK_KRANKENKASSENBEZIEHUNG           = "Krankenkassenbeziehung";

    private static final String CHUNK_SOZIALAMTBEZIEHUNG               = "Sozialamtbeziehung";
    private static final String CHUNK_SOZIALAMT                        = "Sozialamt";

    /**
     * Only the current Kostform stand is exported under this tag, with one ZuoKostform child per
     * assigned Kostform for stands that are not version 1.
     */
    private static final String CHUNK_BEWOHNER_KOSTFORM                = "BewohnerKostform";

    private static final String CHUNK_ZUO_KOSTFORM                     = "ZuoKostform";
    private static final String CHUNK_KOSTFORM                         = "Kostform";

    /**
     * An Angehoerigenbeziehung chunk nests the person, bank, Verwandtschaftsgrad, every Vollmacht
     * and each communication entry, so import finds all of them as children of that one chunk.
     */
    private static final String CHUNK_ANGEHOERIGENBEZIEHUNG            = "Angehoerigenbeziehung";

    private static final String CHUNK_ANGEHOERIGE                      = "Angehoerige";
    private static final String CHUNK_ANGEHOERIGE_KOMMUNIKATION        = "AngehörigeKommunikation";

    /**
     * A Betreuerbeziehung chunk nests the Betreuer person, bank, each ErteilteBetreuungsaufgabe
     * with its Betreuungsaufgabe and Gericht, and the communication entries.
     */
    private static final String CHUNK_BETREUERBEZIEHUNG                = "Betreuerbeziehung";

    private static final String CHUNK_BETREUER                         = "Betreuer";
    private static final String CHUNK_BETREUER_KOMMUNIKATION           = "BetreuerKommunikation";

    private static final String CHUNK_VERWANDTSCHAFTSGRAD              = "Verwandtschaftsgrad";

    private static final String CHUNK_VOLLMACHT                        = "Vollmacht";

    private static final String CHUNK_ERTEILTE_BETREUUNGSAUFGABE       = "ErteilteBetreuungsaufgabe";
    private static final String CHUNK_BETREUUNGSAUFGABE                = "Betreuungsaufgabe";

    private static final String CHUNK_ARZTBEZIEHUNG                    = "Arztbeziehung";

    private static final String CHUNK_ARZT                             = "Arzt";

    private static final String CHUNK_FACHGEBIET                       = "Fachgebiet";

    /**
     * A SonstigeAdressenbeziehung chunk holds the address person and the Kirchengemeinde as
     * siblings; import reads the address's PERS_PTYP_ID attribute to know which kind of person to
     * create.
     */
    private static final String CHUNK_SONSTIGEADRESSEN_BEZIEHUNG       = "SonstigeAdressenbeziehung";
    private static final String CHUNK_SONSTIGEADRESSEN                 = "SonstigeAdressen";
    private static final String CHUNK_KIRCHENGEMEINDE                  = "Kirchengemeinde";

    /**
     * The last aerztliche Information and the diagnosis assignments are written as root-level
     * chunks, not under the Bewohner chunk.
     */
    private static final String CHUNK_AERZTLICHE_INFORMATION           = "AerztlicheInformation";

    private static final String CHUNK_ZUO_AEIN_IMPF                    = "ZuoAeinImpf";
    private static final String CHUNK_IMPFUNG                          = "Impfung";

    private static final String CHUNK_ZUO_DIAGNOSE                     = "ZuoDiagnose";
    /**
     * Used as an attribute name on the Bewohner chunk, not as a chunk tag; it holds the free-text
     * diagnoses.
     */
    private static final String CHUNK_FREITEXT_DIAGNOSEN               = "FreitextDiagnose";


    /**
     * Supplies the per-class value converters that every buildChunk and extractChunk call in this
     * class receives.
     */
    private final WBDataTypeConverterFactoryUmzug          iTypeConverter;
    /**
     * Source of the blueprint and of the Boolean section flags read through isDoExportImport.
     */
    private final WrappedUmzugKlient                       iWrappedUmzugKlient;
    /**
     * Receives protocol text and exceptions; import methods report failures here instead of
     * throwing, so one bad record does not stop the remaining ones.
     */
    private final FSUmzugVonKlientAbstract.WBSketchButtons iSketchButtons;

    /**
     * Numbers the zip entries of exported documents. incrementAndGet makes the first name
     * ExtDok.1; only this class can touch the field and exportDaten does not reset it, so a second
     * export on the same instance keeps counting.
     */
    private final AtomicLong                                                      iExterneDokumentCounter           = new AtomicLong();
    /**
     * Bytes of each exported document, paired with its zip entry name. exportDaten does not clear
     * it, so documents of repeated exports on one instance accumulate.
     */
    private final ArrayList<DanUmzugPDFHandler.ExterneDokumentDatei>                                   iExterneDokumentDateiList         = new ArrayList<DanUmzugPDFHandler.ExterneDokumentDatei>();
    /**
     * Directory holding the extracted zip entries on import. It stays null until the setter is
     * called, and string concatenation then produces a path beginning with the text null.
     */
    private String                                                                iExterneDokumentDateiZielverzeichnis;


    /**
     * Keeps the wrapper and protocol target and builds the converter factory that all chunk
     * building and reading of this instance shares.
     */
    public DanUmzugXMLConverter(WrappedUmzugKlient pWrappedUmzugKlient, FSUmzugVonKlientAbstract.WBSketchButtons pWBSketchButtons)
    {
        iWrappedUmzugKlient = pWrappedUmzugKlient;
        iSketchButtons = pWBSketchButtons;
        iTypeConverter = new WBDataTypeConverterFactoryUmzug();
    }

    /**
     * Returns the field itself, so entries added by later exports appear in a list already handed
     * out.
     */
    public ArrayList<DanUmzugPDFHandler.ExterneDokumentDatei> getExterneDokumentDateiList()
    {
        return iExterneDokumentDateiList;
    }


    /**
     * Must be called before importDaten when external documents are imported, because
     * importExterneDokumenten joins this directory with each zip entry name.
     */
    public void setExterneDokumentDateiZielverzeichnis(String pExterneDokumentDateiZielverzeichnis)
    {
        iExterneDokumentDateiZielverzeichnis = pExterneDokumentDateiZielverzeichnis;
    }


    /**
     * Builds a fresh root chunk and fills it from the Bewohner in a fixed order, each section only
     * when its blueprint flag is set. An exception in any section ends the run: the remaining
     * sections are skipped, the message goes to the protocol and nothing is rethrown, so the
     * caller gets a partly filled root.
     */
    public void exportDaten(Bewohner pBewohner)
    {
        // Clears state held by the base class before the new root chunk replaces the old one.
        clearData();
        BPUmzugVonKlient lBP = iWrappedUmzugKlient.getBluePrint();

        try {
            // The new root is published in iRootChunk before any export method runs, because each
            // of them appends its chunks there.
            WBXmlChunk lRootChunk = new WBXmlChunk();
            lRootChunk.setTag(fUMZUGKLIENT);
            iRootChunk = lRootChunk;

            // The Bewohner chunk is written whatever the flags say; importBewohner reads it first
            // and the whole import stops without it.
            exportBewohner(pBewohner);

            // A null Dokuart selects documents without a type and the Ohne tag; the second call
            // handles only HILFEBEDARFSERMITTLUNG documents under the Heb tag.
            if (isDoExportImport(lBP.UMKL_EXTERNE_DOKUMENTEN_KZ)) {
                exportExterneDokumenten(pBewohner, null);
            }
            if (isDoExportImport(lBP.UMKL_HEB_DOKUMENTEN_KZ)) {
                exportExterneDokumenten(pBewohner, ExternesDokument.Dokuart.HILFEBEDARFSERMITTLUNG);
            }
            if (isDoExportImport(lBP.UMKL_PFLEGEUNTERBRECHUNG_KZ)) {
                exportAbwesenheiten(pBewohner);
            }
            if (isDoExportImport(lBP.UMKL_HILFSMITTEL_KZ)) {
                exportHilfsmittel(pBewohner);
            }
            // One flag covers both Pflegekassen and Krankenkassen relations; import splits them
            // again by tag.
            if (isDoExportImport(lBP.UMKL_KRANKEN_PFLEGEKASSEN_KZ)) {
                exportPflegekassenbeziehung(pBewohner);
                exportKrankenkassenbeziehungen(pBewohner);
            }
            if (isDoExportImport(lBP.UMKL_SOZIALAEMTER_KZ)) {
                exportSozialamtbeziehungen(pBewohner);
            }
            if (isDoExportImport(lBP.UMKL_ANGEHOERIGE_KZ)) {
                exportAngehoerigenBeziehung(pBewohner);
            }
            if (isDoExportImport(lBP.UMKL_BETREUER_KZ)) {
                exportBetreuerBeziehung(pBewohner);
            }
            if (isDoExportImport(lBP.UMKL_AERZTE_KZ)) {
                exportArztBeziehung(pBewohner);
            }
            if (isDoExportImport(lBP.UMKL_SONSTIGES_KZ)) {
                exportSonstigeAdressen(pBewohner);
            }
            // Pflegeplanung is exported by a new inner helper each time; it writes into the same
            // iRootChunk as the outer methods.
            if (isDoExportImport(lBP.UMKL_PFLEGEPLANUNG_KZ)) {
                new UmzugXMLPflegeplanung().exportPflegeplanung(pBewohner);
            }
        } catch (Exception e) {
            iSketchButtons.setValuePROTOKOLL(e.getMessage());
            ErrorHandling.printStackTraceOfException(e, false);
        }
    }


    /**
     * Reads a Boolean column and unboxes it, so the column must hold a non-null value or a
     * NullPointerException follows.
     */
    private boolean isDoExportImport(DTBluePrintColumn<Boolean> pColumn)
    {
        return iWrappedUmzugKlient.getValue(pColumn);
    }


    /**
     * Writes the Bewohner chunk, and when the personal-data flag is set also its lookup children,
     * bank, free-text diagnoses and the aerztliche Information, followed by separate root chunks
     * for Freiheitsentzug, Pflegestufenhistorie and the current Kostform. Without that flag only
     * the plain Bewohner chunk with its version attribute is written.
     */
    private void exportBewohner(Bewohner pBewohner) throws Exception
    {
        WBXmlChunk       lBewohnerChunk = buildChunk(pBewohner, CHUNK_BEWOHNER, iTypeConverter);

        WBConvertWTXDataType<Object> lConverter = iTypeConverter.get(Personentyp.class);
        // The version is serialized through the converter registered for Personentyp and stored as
        // the PERS_VERSION attribute.
        lBewohnerChunk.addAttribute("PERS_VERSION", lConverter.serialize(pBewohner.getVersion()));

        // Read once here and checked twice: for the children of the Bewohner chunk and for the
        // root chunks added after it.
        boolean lExportPersDaten = isDoExportImport(iWrappedUmzugKlient.getBluePrint().UMKL_PERSOENLICHE_DATEN_KZ);
        if (lExportPersDaten) {
            // Each lookup becomes a child only when present; on import a missing child makes
            // addToDetail return null and the column stays as extracted.
            addAnrede(pBewohner, lBewohnerChunk);

            Titel lTitel = pBewohner.getTitel();
            if (lTitel != null) {
                lBewohnerChunk.addChild(buildChunk(lTitel, CHUNK_TITEL, iTypeConverter));
            }

            Konfession lKonfession = pBewohner.getKonfession();
            if (lKonfession != null) {
                lBewohnerChunk.addChild(buildChunk(lKonfession, CHUNK_KONFESSION, iTypeConverter));
            }

            Familienstand lFamilienstand = pBewohner.getFamilienstand();
            if (lFamilienstand != null) {
                lBewohnerChunk.addChild(buildChunk(lFamilienstand, CHUNK_FAMILIENSTAND, iTypeConverter));
            }

            Staat lStaat = pBewohner.getNationalitaet();
            if (lStaat != null) {
                lBewohnerChunk.addChild(buildChunk(lStaat, CHUNK_NATIONALITAET, iTypeConverter));
            }

            Staat lSprache = pBewohner.getSprache();
            if (lSprache != null) {
                lBewohnerChunk.addChild(buildChunk(lSprache, CHUNK_SPRACHE, iTypeConverter));
            }

            Staat lLand = pBewohner.getLand();
            if (lLand != null) {
                lBewohnerChunk.addChild(buildChunk(lLand, CHUNK_LAND, iTypeConverter));
            }

            Wohnregion lRegion = pBewohner.getWohnregion();
            if (lRegion != null) {
                lBewohnerChunk.addChild(buildChunk(lRegion, CHUNK_REGION, iTypeConverter));
            }

            Beruf lBeruf = pBewohner.getBeruf();
            if (lBeruf != null) {
                lBewohnerChunk.addChild(buildChunk(lBeruf, CHUNK_BERUF, iTypeConverter));
            }

            Bank lBank = pBewohner.getBankverbindung();
            if (lBank != null) {
                // readFallsSpalteNull may throw a checked exception; it is wrapped unchecked here
                // and caught by the handler in exportDaten, which ends the export.
                try {
                    lBank.readFallsSpalteNull();
                } catch (Exception lEx) {
                    throw new DanWrappedRunTimeException(lEx);
                }
                lBewohnerChunk.addChild(buildChunk(lBank, CHUNK_BANKVERBINDUNG, iTypeConverter));
            }
            // Written only when not empty, and import reads it back only when DanAmbulant is
            // active.
            String lDiagnosen = pBewohner.getDiagnosen();
            if (DanUtil.isNotEmpty(lDiagnosen)) {
                lBewohnerChunk.addAttribute(CHUNK_FREITEXT_DIAGNOSEN, lDiagnosen);
            }

            // The aerztliche Information and diagnosis chunks are appended to the root before the
            // Bewohner chunk itself; import finds chunks by tag, so that order does not matter
            // there.
            new UmzugXMLAerztlicheInformation().exportAI(pBewohner);
        }

        iRootChunk.addChild(lBewohnerChunk);

        if (lExportPersDaten) {
            // The query result may be null, which skips the section; each entry becomes its own
            // root chunk so import can loop over the root and pick them by tag.
            ArrayList<BewohnerFreiheitsentzug> lList = BewohnerFreiheitsentzug.queryBewohnerFreiheitsentzuege(pBewohner.getId(), true, null, Application.getInstance().getDanConnection());
            if (lList != null) {
                for (BewohnerFreiheitsentzug lHistorie : lList) {
                    WBXmlChunk lChunk = buildChunk(lHistorie, CHUNK_BEWOHNER_FREIHEITSENTZ, iTypeConverter);
                    lChunk.addChild(buildChunk(lHistorie.getGericht(), CHUNK_GERICHT, iTypeConverter));
                    lChunk.addChild(buildChunk(lHistorie.getMassnahme(), CHUNK_FREIHEITSENTZ_MASSNAHME, iTypeConverter));

                    iRootChunk.addChild(lChunk);
                }
            }
            ArrayList<Pflegestufenhistorie> lPflegestufenList = Pflegestufenhistorie.queryPflegestufenhistorieUmzugKlient(pBewohner, Application.getInstance().getDanConnection());
            if (lPflegestufenList != null) {
                for (Pflegestufenhistorie lHistorie : lPflegestufenList) {
                    WBXmlChunk lChunk = buildChunk(lHistorie, CHUNK_PFLEGESTUFENHISTORIE, iTypeConverter);
                    lChunk.addChild(buildChunk(lHistorie.getPflegestufe(), CHUNK_PFLEGESTUFE, iTypeConverter));

                    iRootChunk.addChild(lChunk);
                }
            }
            // Only the current stand is exported; importKostformen gives it a new stand number in
            // the target.
            BewohnerKostform lBewohnerKostform = BewohnerKostform.queryAktuellenStand(pBewohner, Application.getInstance().getDanConnection());
            if (lBewohnerKostform != null) {
                WBXmlChunk lChunk = buildChunk(lBewohnerKostform, CHUNK_BEWOHNER_KOSTFORM, iTypeConverter);

                // Version 1 stands get no assignment children; newer stands get one ZuoKostform
                // wrapper per assignment, each with a Kostform child that import resolves on
                // KOST_BEZEICHNUNG.
                if (!lBewohnerKostform.isVersion1()) {
                    ArrayList<ZuordnungKostformBewohnerKostform> lZuoList =
                        ZuordnungKostformBewohnerKostform.queryZuordnungenForBewohnerKostformWithKostform(lBewohnerKostform,
                                                                                                          Application.getInstance().getDanConnection());

                    for (ZuordnungKostformBewohnerKostform lZuo : lZuoList) {
                        WBXmlChunk lZuoChunk = new WBXmlChunk();
                        lZuoChunk.setTag(CHUNK_ZUO_KOSTFORM);

                        lZuoChunk.addChild(buildChunk(lZuo.getKostform(), CHUNK_KOSTFORM, iTypeConverter));

                        lChunk.addChild(lZuoChunk);
                    }
                }

                iRootChunk.addChild(lChunk);
            }
        }
    }


    /**
     * Adds an Anrede child only when the person has one, so import may find none.
     */
    private void addAnrede(Person pPerson, WBXmlChunk pChunk)
    {
        Anrede lAnrede = pPerson.getAnrede();
        if (lAnrede != null) {
            pChunk.addChild(buildChunk(lAnrede, CHUNK_ANREDE, iTypeConverter));
        }
    }


    /**
     * Maps a Dokuart to its chunk tag; export and import both call it, which keeps their tags in
     * step. Any Dokuart other than null or HILFEBEDARFSERMITTLUNG throws, and import catches that
     * once for the whole call.
     */
    private String getExportImportXmlTag(ExternesDokument.Dokuart pArt) throws Exception
    {
        if (pArt == null) {
            return CHUNK_EXTERNES_DOKUMENT_OHNE;
        }
        else if (pArt == ExternesDokument.Dokuart.HILFEBEDARFSERMITTLUNG) {
            return CHUNK_EXTERNES_DOKUMENT_HEB;
        }
        else {
            throw new Exception("Dokuart nicht unterstutzt: " + pArt.getDatabaseTag());
        }
    }


    /**
     * Writes one chunk per document found by queryDokumenteUmzug, reading the file bytes through
     * WBExternalDokumentUtilHandler. A document whose file content cannot be read is left out of
     * the XML and only named in the protocol. Example: of three documents with the second
     * unreadable, the first gets ExtDok.1 and the third ExtDok.2, because the counter only moves
     * for found files.
     */
    private void exportExterneDokumenten(Bewohner pBewohner, ExternesDokument.Dokuart pArt) throws Exception
    {
        String lXmlTag = getExportImportXmlTag(pArt);

        ArrayList<ExternesDokument> lList = ExternesDokument.queryDokumenteUmzug(pBewohner, pArt);
        if (lList != null) {

            for (ExternesDokument lDokument : lList) {
                WBXmlChunk lChunk = new WBXmlChunk();
                lChunk.setTag(lXmlTag);

                // The Datei child is attached before the file is read; if the read yields no
                // content the whole outer chunk is dropped, child included.
                WBXmlChunk lDatei = new WBXmlChunk();
                lDatei.setTag(CHUNK_EXTERNES_DOKUMENT_DATEI);

                lChunk.addChild(lDatei);

                // With CustomID125006 active the document art is stored as its toString text;
                // import sets that text as Bezeichnung of a new Dokumentenart and matches it
                // against DOAR_BEZEICHNUNG.
                if (CustomID125006.isActive()) {
                    if (lDokument.getDokumentenArt() != null) {
                        lChunk.addAttribute(ATTR_EXTERNES_DOKUMENT_DOKU_ART, lDokument.getDokumentenArt().toString());
                    }
                }

                DanUmzugPDFHandler.ExterneDokumentDatei lExportDatei;
                {
                    // The util handler expects an ExterneDokumenteHandler; this one only supplies
                    // the Bewohner and Dokuart filter and a DanRDummyController, and ignores
                    // addDocument since export only reads files.
                    ExterneDokumenteHandler lHandler = new ExterneDokumenteHandler() {

                        @Override
                        public BasicController getController()
                        {
                            return new DanRDummyController();
                        }


                        @Override
                        public Bewohner getFilterBewohner()
                        {
                            return pBewohner;
                        }


                        @Override
                        public ExternesDokument.Dokuart getFilterDokuart()
                        {
                            return pArt;
                        }


                        @Override
                        public void addDocument(ExternesDokument pDokument)
                        {
                            // nichts zu tun
                        }
                    };
                    WBExternalDokumentUtilHandler lUtilHandler = new WBExternalDokumentUtilHandler(lHandler, ExterneDokumenteController.getResources(), null, false);

                    lExportDatei = lUtilHandler.readFileForUmzugExport(lDokument);
                }
                if (lExportDatei != null && lExportDatei.getContent() != null) {
                    lDatei.addAttribute(ATTR_EXTERNES_DOKUMENT_DATEINAME, lExportDatei.getFilename());

                    // The zip entry name is generated rather than taken from the file, so equal
                    // file names of different documents cannot collide in the list.
                    String lZipFilename = "ExtDok." + iExterneDokumentCounter.incrementAndGet();
                    iExterneDokumentDateiList.add(new DanUmzugPDFHandler.ExterneDokumentDatei(lZipFilename, lExportDatei.getContent()));
                    lDatei.addAttribute(ATTR_EXTERNES_DOKUMENT_ZIPDATEINAME, lZipFilename);

                    iRootChunk.addChild(lChunk);
                }
                else {
                    iSketchButtons.setValuePROTOKOLL("Externe Dokument nicht gefunden: " + lDokument.getPfad());
                }
            }
        }
    }


    /**
     * Each absence becomes a root chunk with Abwesenheitsgrund, Aufenthaltsort and
     * Einlieferungsgrund children, which import resolves one by one.
     */
    private void exportAbwesenheiten(Bewohner pBewohner) throws Exception
    {
        ArrayList<Abwesenheit> lList = Abwesenheit.queryAbwesenheitenMitZeit(pBewohner.getId(), null, null);
        if (lList != null) {
            for (Abwesenheit lAbwesenheit : lList) {
                WBXmlChunk lChunk = buildChunk(lAbwesenheit, CHUNK_ABWESENHEIT, iTypeConverter);

                lChunk.addChild(buildChunk(lAbwesenheit.getAbwesenheitsgrund(), CHUNK_ABWESENHEITSGRUND, iTypeConverter));
                lChunk.addChild(buildChunk(lAbwesenheit.getAufenthaltsort(), CHUNK_AUFENTHALTSORT, iTypeConverter));
                lChunk.addChild(buildChunk(lAbwesenheit.getEinlieferungsgrund(), CHUNK_EINLIEFERUNGSGRUND, iTypeConverter));

                iRootChunk.addChild(lChunk);
            }
        }
    }


    /**
     * Each Leihvorgang becomes a Hilfsmittel chunk; the Verleiher's Land is nested inside the
     * Verleiher chunk because addToPerson on import looks for Land under the person's own chunk.
     */
    private void exportHilfsmittel(Bewohner pBewohner) throws Exception
    {
        ArrayList<Leihvorgang> lList = Leihvorgang.queryLeihvorgaengeUmzugKlient(pBewohner);
        if (lList != null) {
            for (Leihvorgang lLeihvorgang : lList) {
                WBXmlChunk lChunk = buildChunk(lLeihvorgang, CHUNK_HILFSMITTEL, iTypeConverter);

                lChunk.addChild(buildChunk(lLeihvorgang.getLeihgeraet(), CHUNK_LEIHGERAET, iTypeConverter));
                {
                    WBXmlChunk lVerleiherChunk = buildChunk(lLeihvorgang.getVerleiher(), CHUNK_VERLEIHER, iTypeConverter);
                    lVerleiherChunk.addChild(buildChunk(lLeihvorgang.getVerleiher().getLand(), CHUNK_LAND, iTypeConverter));
                    lChunk.addChild(lVerleiherChunk);
                }
                iRootChunk.addChild(lChunk);
            }
        }
    }


    /**
     * The relation chunk and its children are built by buildChunkKassenBeziehung, shared with
     * Krankenkassen and Sozialamt relations.
     */
    private void exportPflegekassenbeziehung(Bewohner pBewohner) throws Exception
    {
        ArrayList<PflegekassenBeziehung> lPflegekassenBeziehungList = DanFactory.getStammdatenQueryHandler().queryPflegekassenBeziehungen(pBewohner);
        for (PflegekassenBeziehung lBeziehung : lPflegekassenBeziehungList) {
            WBXmlChunk lBeziehungChunk = buildChunkKassenBeziehung(lBeziehung, CHUNK_PFLEGEKASSENBEZIEHUNG, CHUNK_KASSE);

            iRootChunk.addChild(lBeziehungChunk);
        }
    }


    private void exportSozialamtbeziehungen(Bewohner pBewohner) throws Exception
    {
        ArrayList<SozialamtBeziehung> lSozialamtBeziehungList = SozialamtBeziehung.querySozialamtBeziehungen(pBewohner.getId(), null, null);
        for (SozialamtBeziehung lBeziehung : lSozialamtBeziehungList) {
            iRootChunk.addChild(buildChunkKassenBeziehung(lBeziehung, CHUNK_SOZIALAMTBEZIEHUNG, CHUNK_SOZIALAMT));
        }
    }


    private void exportKrankenkassenbeziehungen(Bewohner pBewohner) throws Exception
    {
        ArrayList<KrankenkassenBeziehung> lList = DanFactory.getStammdatenQueryHandler().queryKrankenkassenBeziehungen(pBewohner.getId(), null, null);
        for (KrankenkassenBeziehung lBeziehung : lList) {
            iRootChunk.addChild(buildChunkKassenBeziehung(lBeziehung, CHUNK_KRANKENKASSENBEZIEHUNG, CHUNK_KASSE));
        }
    }


    /**
     * Builds a relation chunk holding the Kostentraeger chunk (with its Land), and the billing and
     * approval Bearbeiter each with their Anrede. The tag names are passed in, so one builder
     * serves Pflegekassen, Krankenkassen and Sozialamt relations.
     */
    private WBXmlChunk buildChunkKassenBeziehung(KostentraegerBeziehung pBeziehung, String pChunkBeziehung, String pChunkKasse)
    {
        WBXmlChunk lBeziehungChunk = buildChunk(pBeziehung, pChunkBeziehung, iTypeConverter);

        WBXmlChunk lKasseChunk = buildChunk(pBeziehung.getKostentraeger(), pChunkKasse, iTypeConverter);
        Staat lStaat = pBeziehung.getKostentraeger().getLand();
        if (lStaat != null) {
            lKasseChunk.addChild(buildChunk(lStaat, CHUNK_LAND, iTypeConverter));
        }

        lBeziehungChunk.addChild(lKasseChunk);

        Bearbeiter lBearbeiterRechnung = pBeziehung.getBearbeiterRechnung();
        if (lBearbeiterRechnung != null) {
            WBXmlChunk lChunk = buildChunk(lBearbeiterRechnung, CHUNK_BEARBEITER_RECHNUNG, iTypeConverter);
            addAnrede(lBearbeiterRechnung, lChunk);
            lBeziehungChunk.addChild(lChunk);
        }

        // The approval contact is read by raw column name and cast to Bearbeiter;
        // importKassenBeziehung writes it back under the same column.
        Bearbeiter lGenehmigung = (Bearbeiter)pBeziehung.getValue("MITA_GENEHM_ID");
        if (lGenehmigung != null) {
            WBXmlChunk lChunk = buildChunk(lGenehmigung, CHUNK_BEARBEITER_GENEHMIGUNG, iTypeConverter);
            addAnrede(lGenehmigung, lChunk);
            lBeziehungChunk.addChild(lChunk);
        }

        return lBeziehungChunk;
    }


    /**
     * Writes one chunk per Angehoerigen relation with the CLAN_VERSION attribute, the Angehoerige
     * person with Anrede, Titel and Land, bank, Verwandtschaftsgrad, every Vollmacht and every
     * communication entry. A null relation list skips the section.
     */
    private void exportAngehoerigenBeziehung(Bewohner pBewohner) throws Exception
    {
        ArrayList<AngehoerigenBeziehung> lList = AngehoerigenBeziehung.queryAngehoerigenBeziehungen(pBewohner);
        if (lList != null) {
            for (AngehoerigenBeziehung lBeziehung : lList) {
                WBXmlChunk lBeziehungChunk = buildChunk(lBeziehung, CHUNK_ANGEHOERIGENBEZIEHUNG, iTypeConverter);

                // The relation version is serialized through the converter registered for
                // AngehoerigenBeziehungVersion.
                WBConvertWTXDataType<Object> lConverter = iTypeConverter.get(AngehoerigenBeziehungVersion.class);
                lBeziehungChunk.addAttribute("CLAN_VERSION", lConverter.serialize(lBeziehung.getVersion()));

                Angehoeriger lAngehoeriger = lBeziehung.getAngehoeriger();
                {
                    WBXmlChunk lAngehoerigeChunk = buildChunk(lAngehoeriger, CHUNK_ANGEHOERIGE, iTypeConverter);

                    lAngehoerigeChunk.addChild(buildChunk(lAngehoeriger.getAnrede(), CHUNK_ANREDE, iTypeConverter));
                    lAngehoerigeChunk.addChild(buildChunk(lAngehoeriger.getTitel(), CHUNK_TITEL, iTypeConverter));
                    lAngehoerigeChunk.addChild(buildChunk(lAngehoeriger.getLand(), CHUNK_LAND, iTypeConverter));

                    lBeziehungChunk.addChild(lAngehoerigeChunk);
                }
                lBeziehungChunk.addChild(buildChunk(lBeziehung.getBank(), CHUNK_BANKVERBINDUNG, iTypeConverter));
                lBeziehungChunk.addChild(buildChunk(lBeziehung.getVerwandtschaftsgrad(), CHUNK_VERWANDTSCHAFTSGRAD, iTypeConverter));

                ArrayList<Vollmacht> lVolmachtenList = DanFactory.getStammdatenQueryHandler().queryVollmachten(lBeziehung.getId(), false);
                if (lVolmachtenList != null) {
                    for (Vollmacht lVollmacht : lVolmachtenList) {
                        lBeziehungChunk.addChild(buildChunk(lVollmacht, CHUNK_VOLLMACHT, iTypeConverter));
                    }
                }

                // Communication entries are selected by both the Bewohner and this Angehoeriger,
                // so entries of the same person for other clients are not included.
                ArrayList<BezugspersonKommunikation> lKommunikationList = BezugspersonKommunikation.queryBewohnerBezugsperson(pBewohner, lBeziehung.getAngehoeriger());
                for (BezugspersonKommunikation lKommunikation : lKommunikationList) {
                    WBXmlChunk lKommunikationChunk = buildChunk(lKommunikation, CHUNK_ANGEHOERIGE_KOMMUNIKATION, iTypeConverter);
                    lBeziehungChunk.addChild(lKommunikationChunk);

                }

                iRootChunk.addChild(lBeziehungChunk);
            }
        }
    }


    /**
     * Same layout as the Angehoerigen export, with the CLBT_VERSION attribute, and with
     * ErteilteBetreuungsaufgabe chunks that carry their Betreuungsaufgabe and Gericht instead of
     * Vollmacht chunks.
     */
    private void exportBetreuerBeziehung(Bewohner pBewohner) throws Exception
    {
        ArrayList<BetreuerBeziehung> lList = BetreuerBeziehung.queryBetreuerBeziehungen(pBewohner);
        if (lList != null) {
            for (BetreuerBeziehung lBeziehung : lList) {
                WBXmlChunk lBeziehungChunk = buildChunk(lBeziehung, CHUNK_BETREUERBEZIEHUNG, iTypeConverter);

                WBConvertWTXDataType<Object> lConverter = iTypeConverter.get(BetreuerBeziehungVersion.class);
                lBeziehungChunk.addAttribute("CLBT_VERSION", lConverter.serialize(lBeziehung.getVersion()));

                Betreuer lBetreuer = lBeziehung.getBetreuer();
                {
                    WBXmlChunk lBetreuerChunk = buildChunk(lBetreuer, CHUNK_BETREUER, iTypeConverter);

                    lBetreuerChunk.addChild(buildChunk(lBetreuer.getAnrede(), CHUNK_ANREDE, iTypeConverter));
                    lBetreuerChunk.addChild(buildChunk(lBetreuer.getTitel(), CHUNK_TITEL, iTypeConverter));
                    lBetreuerChunk.addChild(buildChunk(lBetreuer.getLand(), CHUNK_LAND, iTypeConverter));

                    lBeziehungChunk.addChild(lBetreuerChunk);
                }
                lBeziehungChunk.addChild(buildChunk(lBeziehung.getBank(), CHUNK_BANKVERBINDUNG, iTypeConverter));

                ArrayList<ErteilteBetreuungsaufgabe> lAufgabenList = ErteilteBetreuungsaufgabe.queryErteilteBetreuungsaufgaben(lBeziehung.getId(), false);
                if (lAufgabenList != null) {
                    for (ErteilteBetreuungsaufgabe lBetreuungsaufgaben : lAufgabenList) {
                        WBXmlChunk lErteilteBetreuungsaufgabeChunk = buildChunk(lBetreuungsaufgaben, CHUNK_ERTEILTE_BETREUUNGSAUFGABE, iTypeConverter);

                        lErteilteBetreuungsaufgabeChunk.addChild(buildChunk(lBetreuungsaufgaben.getBetreuungsaufgabe(),
                                                                            CHUNK_BETREUUNGSAUFGABE,
                                                                            iTypeConverter));
                        lErteilteBetreuungsaufgabeChunk.addChild(buildChunk(lBetreuungsaufgaben.getGericht(), CHUNK_GERICHT, iTypeConverter));
                        lBeziehungChunk.addChild(lErteilteBetreuungsaufgabeChunk);
                    }
                }

                // Written after the task chunks; import stores these entries only after the
                // relation and its Betreuer are saved.
                ArrayList<BezugspersonKommunikation> lKommunikationList = BezugspersonKommunikation.queryBewohnerBezugsperson(pBewohner, lBeziehung.getBetreuer());
                for (BezugspersonKommunikation lKommunikation : lKommunikationList) {
                    WBXmlChunk lKommunikationChunk = buildChunk(lKommunikation, CHUNK_BETREUER_KOMMUNIKATION, iTypeConverter);
                    lBeziehungChunk.addChild(lKommunikationChunk);
                }
                iRootChunk.addChild(lBeziehungChunk);
            }
        }
    }


    /**
     * Each Arzt relation holds one Arzt chunk with Anrede, Titel, Land and Fachgebiet children;
     * import resolves the Fachgebiet from inside that Arzt chunk before resolving the person.
     */
    private void exportArztBeziehung(Bewohner pBewohner) throws Exception
    {
        ArrayList<ArztBeziehung> lList = ArztBeziehung.queryAerzteBeziehungen(pBewohner.getId());
        if (lList != null) {
            for (ArztBeziehung lBeziehung : lList) {
                WBXmlChunk lBeziehungChunk = buildChunk(lBeziehung, CHUNK_ARZTBEZIEHUNG, iTypeConverter);
                Arzt lArzt = lBeziehung.getArzt();
                {
                    WBXmlChunk lBetreuerChunk = buildChunk(lArzt, CHUNK_ARZT, iTypeConverter);

                    lBetreuerChunk.addChild(buildChunk(lArzt.getAnrede(), CHUNK_ANREDE, iTypeConverter));
                    lBetreuerChunk.addChild(buildChunk(lArzt.getTitel(), CHUNK_TITEL, iTypeConverter));
                    lBetreuerChunk.addChild(buildChunk(lArzt.getLand(), CHUNK_LAND, iTypeConverter));
                    lBetreuerChunk.addChild(buildChunk(lArzt.getFachgebiet(), CHUNK_FACHGEBIET, iTypeConverter));
                    lBeziehungChunk.addChild(lBetreuerChunk);
                }
                iRootChunk.addChild(lBeziehungChunk);
            }
        }
    }


    /**
     * Writes each other-address relation with its Kirchengemeinde and the address person; Titel is
     * only written when the address is a NatuerlichePerson.
     */
    private void exportSonstigeAdressen(Bewohner pBewohner) throws Exception
    {
        ArrayList<SonstigeAdressenBeziehung> lList = SonstigeAdressenBeziehung.querySonstigeAdressenBeziehung(pBewohner.getId());
        if (lList != null) {
            for (SonstigeAdressenBeziehung lBeziehung : lList) {
                WBXmlChunk lBeziehungChunk = buildChunk(lBeziehung, CHUNK_SONSTIGEADRESSEN_BEZIEHUNG, iTypeConverter);
                Person lAdresse = lBeziehung.getSonstigeAdresse();
                {
                    WBXmlChunk lAdresseChunk = buildChunk(lAdresse, CHUNK_SONSTIGEADRESSEN, iTypeConverter);

                    lAdresseChunk.addChild(buildChunk(lAdresse.getAnrede(), CHUNK_ANREDE, iTypeConverter));

                    if (lAdresse instanceof NatuerlichePerson) {
                        Titel lTitel = ((NatuerlichePerson)lAdresse).getTitel();
                        // A Titel with only its id loaded has no Bezeichnung, so it is read in
                        // full first; import matches a Titel on TITE_BEZEICHNUNG and needs the
                        // text in the chunk.
                        if (lTitel != null && lTitel.getBezeichnung() == null) {
                            lTitel = (Titel)BusinessObjectUtil.getBusinessObject(lTitel.getId(), Titel.class);
                        }
                        lAdresseChunk.addChild(buildChunk(lTitel, CHUNK_TITEL, iTypeConverter));
                    }
                    lAdresseChunk.addChild(buildChunk(lAdresse.getLand(), CHUNK_LAND, iTypeConverter));

                    lBeziehungChunk.addChild(buildChunk(lBeziehung.getKirchengemeinde(), CHUNK_KIRCHENGEMEINDE, iTypeConverter));
                    lBeziehungChunk.addChild(lAdresseChunk);
                }
                iRootChunk.addChild(lBeziehungChunk);
            }
        }
    }


    // Import Teil ===============================================================================


    public Bewohner importDaten(Bewohner pBewohner)
    {
        // Runs the import in a fixed order: importBewohner first, whose null result stops
        // everything, then each flagged section. Most sections catch their own exceptions, so a
        // failed section does not block the rest. The returned object is the short Bewohner saved
        // by importBewohner, not pBewohner.
        BPUmzugVonKlient lBP = iWrappedUmzugKlient.getBluePrint();
        Bewohner bewohnerKurz = importBewohner(pBewohner);
        if (bewohnerKurz == null) {
            return null;
        }


        // Personal data covers the lookups on the Bewohner, the free-text diagnoses,
        // Freiheitsentzug, Pflegestufen, Kostformen, a new Aufnahme and the aerztliche
        // Information; only this flag triggers createNeueAufnahme.
        if (isDoExportImport(lBP.UMKL_PERSOENLICHE_DATEN_KZ)) {
            importPersoenlicheDaten(pBewohner);

            // Export writes the free-text diagnoses whenever the personal-data flag is set, but
            // they are stored here only under DanAmbulant.
            if (DanAmbulant.isActive()) {
                try {
                    WBXmlChunk lChunk = iRootChunk.getChild(CHUNK_BEWOHNER);
                    String lDiagnosen = lChunk.getAttribute(CHUNK_FREITEXT_DIAGNOSEN);
                    if (DanUtil.isNotEmpty(lDiagnosen)) {
                        pBewohner.setDiagnosen(lDiagnosen);
                        pBewohner.saveAerztlicheDiagnosen();
                    }
                } catch (Exception pEx) {
                    iSketchButtons.exceptionHandling(pEx);
                }
            }
            importFreiheitsentziehendeMassnahmen(pBewohner);
            importPflegestufenhistorie(pBewohner);
            importKostformen(pBewohner);
            createNeueAufnahme(pBewohner);

            new UmzugXMLAerztlicheInformation().importAI(pBewohner);
        }
        if (isDoExportImport(lBP.UMKL_KRANKEN_PFLEGEKASSEN_KZ)) {
            importPflegekassenbeziehung(pBewohner);
            importKrankenkassenbeziehung(pBewohner);
        }
        if (isDoExportImport(lBP.UMKL_SOZIALAEMTER_KZ)) {
            importSozialamtbeziehung(pBewohner);
        }
        if (isDoExportImport(lBP.UMKL_ANGEHOERIGE_KZ)) {
            importAngehoerigenBeziehungen(pBewohner);
        }
        if (isDoExportImport(lBP.UMKL_BETREUER_KZ)) {
            importBetreuerBeziehungen(pBewohner);
        }
        if (isDoExportImport(lBP.UMKL_AERZTE_KZ)) {
            importArztBeziehungen(pBewohner);
        }
        // Both document calls join each zip entry name to iExterneDokumentDateiZielverzeichnis,
        // which must have been set before.
        if (isDoExportImport(lBP.UMKL_EXTERNE_DOKUMENTEN_KZ)) {
            importExterneDokumenten(pBewohner, null);
        }
        if (isDoExportImport(lBP.UMKL_HEB_DOKUMENTEN_KZ)) {
            importExterneDokumenten(pBewohner, ExternesDokument.Dokuart.HILFEBEDARFSERMITTLUNG);
        }
        if (isDoExportImport(lBP.UMKL_PFLEGEUNTERBRECHUNG_KZ)) {
            importAbwesenheiten(pBewohner);
        }
        if (isDoExportImport(lBP.UMKL_HILFSMITTEL_KZ)) {
            importHilfsmittel(pBewohner);
        }
        if (isDoExportImport(lBP.UMKL_SONSTIGES_KZ)) {
            importSonstigeAdressenBeziehungen(pBewohner);
        }
        if (isDoExportImport(lBP.UMKL_PFLEGEPLANUNG_KZ)) {
            new UmzugXMLPflegeplanung().importPflegeplanung(pBewohner);
        }

        // pBewohner is saved again by several sections; copying its identification back gives the
        // returned object the state pBewohner holds after all of them.
        bewohnerKurz.setTransactionIdentification(pBewohner.getTransactionIdentification());

        return bewohnerKurz;
    }


    /**
     * Extracts the Bewohner chunk into pBewohner, lets the user pick an existing Bewohner to merge
     * with, and saves a short Bewohner with name, sex, birth date and possibly version. Any
     * exception is reported and yields null, which makes importDaten stop.
     */
    private Bewohner importBewohner(Bewohner pBewohner)
    {
        Bewohner bewohnerKurz = null;

        try {
            WBXmlChunk lMasterChunk = iRootChunk.getChild(CHUNK_BEWOHNER);
            extractChunk(pBewohner, lMasterChunk, iTypeConverter, iSketchButtons);

            // With CustomID5182 active the imported path of external documents is dropped, and the
            // chosen Bewohner's path is not taken over either.
            if(CustomID5182.isAktive()){
                pBewohner.setPathOfExterneDokumente(null);
            }

            // Under DanAmbulant the imported RechnungVerbleibtImHeim value is overwritten with
            // false.
            if (DanAmbulant.isActive()) {
                pBewohner.setRechnungVerbleibtImHeim(Boolean.FALSE);
            }

            bewohnerKurz = new Bewohner();

            ArrayList<Bewohner> lBewohnerList = Bewohner.queryBewohner();
            // Existing Bewohner are ordered by PersonenUmzugComparator against the imported one,
            // so the closest candidates head the dialog list.
            Collections.sort(lBewohnerList, new ZippZappAuswahlDialog.PersonenUmzugComparator(pBewohner));

            Bewohner lBewohner = (Bewohner)ZippZappAuswahlDialog.showDialog(pBewohner,
                                                                             pBewohner.getNachnameVornameGeburtsdatum(),
                                                                             lBewohnerList,
                                                                             ZippZappAuswahlDialog.CLASS_BEWOHNER, false);

            // Taking over the chosen record's transaction identification ties the save below to
            // that record; with no choice the short object is saved with its own.
            if (lBewohner != null) {
                bewohnerKurz.setTransactionIdentification(lBewohner.getTransactionIdentification());
                if(!CustomID5182.isAktive()){
                	bewohnerKurz.setPathOfExterneDokumente(lBewohner.getPathOfExterneDokumente());
                }
            }

            bewohnerKurz.setNachname(pBewohner.getNachname());
            bewohnerKurz.setVorname(pBewohner.getVorname());
            bewohnerKurz.setGeschlecht(pBewohner.getGeschlecht());
            bewohnerKurz.setGeburtsdatum(pBewohner.getGeburtsdatum());
            // If either the imported version or the SEPA mandate reference is missing, the short
            // Bewohner is saved with version 1.
            if (pBewohner.getVersion() == null || pBewohner.getSepaMandatsReferenz() == null) {
                bewohnerKurz.setVersion(UtilTypeHandler.getInstance().getStammdaten().getPersonVersionStorage().getVersion_1());
            }

            TransactionHandler.save(bewohnerKurz, getTransPara());

            // From here pBewohner carries the same identification as the saved short Bewohner,
            // which all later saves of pBewohner in this import rely on.
            pBewohner.setTransactionIdentification(bewohnerKurz.getTransactionIdentification());

        } catch (Exception e) {
            iSketchButtons.exceptionHandling(e);
            return null;
        }
        return bewohnerKurz;
    }


    /**
     * Saves the bank first, then resolves each lookup of the Bewohner and saves the chosen or new
     * lookup records together with pBewohner in one call, with one transaction parameter per
     * object. An exception is reported and the rest of this step is skipped.
     */
    private void importPersoenlicheDaten(Bewohner pBewohner)
    {
        try {
            WBXmlChunk lChunk = iRootChunk.getChild(CHUNK_BEWOHNER);

            if (isDoExportImport(iWrappedUmzugKlient.getBluePrint().UMKL_PERSOENLICHE_DATEN_KZ)) {
                importBankverbindung(pBewohner, lChunk);
                ArrayList<BusinessObject> lSave = new ArrayList<BusinessObject>();
                // Each call matches one lookup by its text column and writes the hit into the
                // given column of pBewohner; only a dialog choice returns records to save.
                addAllButBewohner(lSave, addToDetail(pBewohner, lChunk, CHUNK_ANREDE, new Anrede(), pBewohner, "ANRE_BEZEICHNUNG", "PERS_ANRE_ID"));
                addAllButBewohner(lSave, addToDetail(pBewohner, lChunk, CHUNK_TITEL, new Titel(), pBewohner, "TITE_BEZEICHNUNG", "PERS_TITE_ID"));
                addAllButBewohner(lSave, addToDetail(pBewohner,
                                                     lChunk,
                                                     CHUNK_KONFESSION,
                                                     new Konfession(),
                                                     pBewohner,
                                                     "KONF_BEZEICHNUNG",
                                                     "PERS_KONF_ID"));
                addAllButBewohner(lSave, addToDetail(pBewohner,
                                                     lChunk,
                                                     CHUNK_FAMILIENSTAND,
                                                     new Familienstand(),
                                                     pBewohner,
                                                     "FAMI_BEZEICHNUNG",
                                                     "PERS_FAMI_ID"));
                // Nationalitaet, Sprache and Land are all Staat records matched on STAA_NAME, but
                // each is written to its own column of pBewohner.
                addAllButBewohner(lSave, addToDetail(pBewohner,
                                                     lChunk,
                                                     CHUNK_NATIONALITAET,
                                                     new Staat(),
                                                     pBewohner,
                                                     "STAA_NAME",
                                                     "NATIONALITAET_ID"));
                addAllButBewohner(lSave, addToDetail(pBewohner,
                                                     lChunk,
                                                     CHUNK_SPRACHE,
                                                     new Staat(),
                                                     pBewohner,
                                                     "STAA_NAME",
                                                     "PERS_SPRACHE_ID"));
                addAllButBewohner(lSave, addToDetail(pBewohner, lChunk, CHUNK_LAND, new Staat(), pBewohner, "STAA_NAME", "PERS_LAND_ID"));
                addAllButBewohner(lSave, addToDetail(pBewohner,
                                                     lChunk,
                                                     CHUNK_REGION,
                                                     new Wohnregion(),
                                                     pBewohner,
                                                     "WORE_BEZEICHNUNG",
                                                     "PERS_WORE_ID"));
                addAllButBewohner(lSave,
                                  addToDetail(pBewohner, lChunk, CHUNK_BERUF, new Beruf(), pBewohner, "BERU_BEZEICHNUNG", "PERS_BERU_ID"));
                // pBewohner goes last, after every lookup record it may refer to.
                lSave.add(pBewohner);
                ArrayList<TransactionParameter> lParamList = new ArrayList<TransactionParameter>();
                // Builds one fresh parameter per object, so both lists passed to save have the
                // same length.
                lSave.forEach(lBO -> lParamList.add(getTransPara()));
                TransactionHandler.save(lSave, lParamList, null);
            }
        } catch (Exception e) {
            iSketchButtons.exceptionHandling(e);
        }
    }


    /**
     * Merges lookup records returned by addToDetail into the save list, dropping any Bewohner,
     * since every non-null list from addStammdatenToBo ends with pBewohner and
     * importPersoenlicheDaten adds it once at the end. A record whose toString text is already in
     * the list, compared through DanUtil.containsIgnoreCase, is also skipped. Example: the list
     * holds a Staat printing as Deutsch, and a returned list has a Staat printing as deutsch plus
     * pBewohner; neither is added.
     */
    private void addAllButBewohner(ArrayList<BusinessObject> pSaveList, ArrayList<BusinessObject> pBO)
    {
        if (DanUtil.isEmpty(pBO)) {
            return;
        }
        ArrayList<String> lToStringList = pSaveList.stream().map(lBO -> lBO.toString()).collect(Collectors.toCollection(ArrayList<String>::new));
        for (BusinessObject lToAdd : pBO) {
            if (DanUtil.containsIgnoreCase(lToStringList, lToAdd.toString()) == false && (lToAdd instanceof Bewohner) == false) {
                pSaveList.add(lToAdd);
            }
        }
    }


    /**
     * Resolves the bank on PERS_... column RECHNUNG_BANK_ID by BANK_NAME. A null result means
     * nothing extra to save, so only pBewohner is saved; otherwise the returned list, which ends
     * with pBewohner, is saved.
     */
    private void importBankverbindung(Bewohner pBewohner, WBXmlChunk lChunk)
    {
        try {
            ArrayList<BusinessObject> lAddToDetail = addToDetail(pBewohner,
                                                                 lChunk,
                                                                 CHUNK_BANKVERBINDUNG,
                                                                 new Bank(),
                                                                 pBewohner,
                                                                 "BANK_NAME",
                                                                 "RECHNUNG_BANK_ID");
            if (lAddToDetail == null) {
                TransactionHandler.save(pBewohner, getTransPara());
            }
            else {
                TransactionHandler.save(lAddToDetail);
            }

        } catch (Exception e) {
            // The reset flag is only set on the object here; it reaches the database with the
            // later save of pBewohner in importPersoenlicheDaten.
            pBewohner.setLastschrifteinzugErlaubt(Boolean.FALSE);
            iSketchButtons.exceptionHandling(e);
            String lBewKlient = DanAmbulant.isAnyLicenceAmbulantValid() ? "Klienten" : "Bewohner";
            iSketchButtons.appendValuePROTOKOLL("Das Lastschriftkennzeichen wurde zurückgesetzt, da für den " + lBewKlient +
                                                " keine Bank angelegt werden konnte.");
        }
    }


    /**
     * Scans every root chunk and imports each Freiheitsentzug chunk in its own try block, so one
     * failing entry only skips itself. The Gericht is resolved as a person among current courts,
     * the Massnahme as a lookup on FREI_BEZEICHNUNG.
     */
    private void importFreiheitsentziehendeMassnahmen(Bewohner pBewohner)
    {
        for (WBXmlChunk lChunk : iRootChunk) {
            try {
                if (CHUNK_BEWOHNER_FREIHEITSENTZ.equals(lChunk.getTag())) {
                    BewohnerFreiheitsentzug lBewFreiheitsentzug = new BewohnerFreiheitsentzug();
                    extractChunk(lBewFreiheitsentzug, lChunk, iTypeConverter, iSketchButtons);

                    ArrayList<? extends BusinessObject> lBOList = Person.queryPersonenShort(Personentyp.GERICHT, AktuellComboBoxModel.AKTUELLE);
                    addToPerson(pBewohner,
                                lChunk,
                                CHUNK_GERICHT,
                                new Gericht(),
                                lBewFreiheitsentzug,
                                "CLFE_GERICHT_ID",
                                ZippZappAuswahlDialog.CLASS_UMZUG_KLIENT_PERSONEN,
                                lBOList);

                    ArrayList<BusinessObject> lAddToDetail = addToDetail(pBewohner,
                                                                         lChunk,
                                                                         CHUNK_FREIHEITSENTZ_MASSNAHME,
                                                                         new FreiheitsentziehendeMassnahme(),
                                                                         lBewFreiheitsentzug,
                                                                         "FREI_BEZEICHNUNG",
                                                                         "CLFE_FREI_ID");
                    if (lAddToDetail != null) {
                        TransactionHandler.save(lAddToDetail);
                    }

                    lBewFreiheitsentzug.setBewohner(pBewohner);
                    // A missing AlternativKz is stored as false rather than null.
                    if (lBewFreiheitsentzug.getAlternativKz() == null) {
                        lBewFreiheitsentzug.setAlternativKz(Boolean.FALSE);
                    }

                    TransactionHandler.save(lBewFreiheitsentzug);
                }
            } catch (Exception e) {
                iSketchButtons.exceptionHandling(e);
            }
        }
    }


    /**
     * Imports each Pflegestufenhistorie chunk on its own; the Pflegestufe is matched on
     * PFST_NUMMER within the Pflegestufen of its type, as chosen in addStammdatenToBo.
     */
    private void importPflegestufenhistorie(Bewohner pBewohner)
    {
        for (WBXmlChunk lChunk : iRootChunk) {
            try {
                if (CHUNK_PFLEGESTUFENHISTORIE.equals(lChunk.getTag())) {
                    Pflegestufenhistorie lPflegestufenHistorie = new Pflegestufenhistorie();
                    extractChunk(lPflegestufenHistorie, lChunk, iTypeConverter, iSketchButtons);

                    ArrayList<BusinessObject> lAddToDetail = addToDetail(pBewohner,
                                                                         lChunk,
                                                                         CHUNK_PFLEGESTUFE,
                                                                         new Pflegestufe(),
                                                                         lPflegestufenHistorie,
                                                                         "PFST_NUMMER",
                                                                         "PFLH_PFST_ID");
                    if (lAddToDetail != null) {
                        TransactionHandler.save(lAddToDetail);
                    }

                    lPflegestufenHistorie.setBewohner(pBewohner);
                    TransactionHandler.save(lPflegestufenHistorie);
                }
            } catch (Exception e) {
                iSketchButtons.exceptionHandling(e);
            }
        }
    }


    /**
     * Imports only the first root chunk tagged BewohnerKostform; the break at the end of the loop
     * body ends the scan after it, whether it succeeded or not. The new stand continues the
     * numbering of the target Bewohner, and old stand, new stand and assignments are saved in one
     * call.
     */
    private void importKostformen(Bewohner pBewohner)
    {
        for (WBXmlChunk lChunk : iRootChunk) {
            try {
                if (CHUNK_BEWOHNER_KOSTFORM.equals(lChunk.getTag()) == false) {
                    continue;
                }
                BewohnerKostform lBewohnerKostform = new BewohnerKostform();
                extractChunk(lBewohnerKostform, lChunk, iTypeConverter, iSketchButtons);

                ArrayList<BusinessObject> lSaveList = new ArrayList<BusinessObject>();
                {
                    BewohnerKostform lAktuellenStand = BewohnerKostform.queryAktuellenStand(pBewohner);
                    // With no stand in the target the imported one becomes stand 1.
                    if (lAktuellenStand == null) {
                        lBewohnerKostform.setValue("CLKF_STAND", 1L);
                    }
                    else {
                        // Example: target stand 3 has a timestamp later than or equal to the
                        // imported ErfasstAm, so the import is refused and reported; if the
                        // imported one is later, stand 3 loses its current flag and the new one
                        // becomes stand 4.
                        if (lAktuellenStand.getTimestamp().isGreaterThanOrEqualTo(lBewohnerKostform.getErfasstAm())) {
                            throw new DanException("Die Kostform mit dem Stand " + lBewohnerKostform.getStand() +
                                                   " wurde nicht importiert, da es bereits eine Kostform aktuelleren Datums gibt.");
                        }

                        lAktuellenStand.setValue("CLKF_AKTUELL_KZ", Boolean.FALSE);
                        lSaveList.add(lAktuellenStand);

                        long lStand = lAktuellenStand.getStand() + 1;
                        lBewohnerKostform.setValue("CLKF_STAND", lStand);
                    }
                }
                {
                    lBewohnerKostform.setValue("CLKF_PERSCLIENT_ID", pBewohner);
                    lSaveList.add(lBewohnerKostform);
                }

                // Every child of the Kostform chunk is treated as an assignment, whatever its tag;
                // each assignment's Kostform is resolved on KOST_BEZEICHNUNG and saved at once
                // when newly chosen.
                for (WBXmlChunk lZuoChunk : lChunk) {
                    ZuordnungKostformBewohnerKostform lZuo = new ZuordnungKostformBewohnerKostform();

                    ArrayList<BusinessObject> lAddToDetail = addToDetail(pBewohner,
                                                                         lZuoChunk,
                                                                         CHUNK_KOSTFORM,
                                                                         new Kostform(),
                                                                         lZuo,
                                                                         "KOST_BEZEICHNUNG",
                                                                         "ZKCK_KOST_ID");
                    if (lAddToDetail != null) {
                        TransactionHandler.save(lAddToDetail);
                    }

                    lZuo.setValue("ZKCK_PERSCLIENT_ID", pBewohner);
                    lZuo.setValue("ZKCK_CLKF_ID", lBewohnerKostform);
                    // With CustomID329595 active each assignment gets the current time as its
                    // timestamp.
                    if(CustomID329595.isAktive()) {
                    	lZuo.setValue("ZKCK_ZZ_TIMESTAMP", Uhr.getTime());
                    }
                    lSaveList.add(lZuo);
                }
                TransactionHandler.save(lSaveList);
            } catch (Exception e) {
                iSketchButtons.exceptionHandling(e);
            }
            // Reached after the first BewohnerKostform chunk only, since non-matching chunks leave
            // through continue.
            break;
        }
    }


    /**
     * The outer try covers an unsupported Dokuart from getExportImportXmlTag; the inner one covers
     * each document, so one bad entry only skips itself. For each matching chunk the file is read
     * from the target directory under its zip entry name and written for the new document under
     * its original file name.
     */
    private void importExterneDokumenten(Bewohner pBewohner, ExternesDokument.Dokuart pArt)
    {
        try {
            String lXmlTag = getExportImportXmlTag(pArt);

            for (WBXmlChunk lChunk : iRootChunk) {
                try {
                    if (lXmlTag.equals(lChunk.getTag())) {
                        ExternesDokument lDokument = new ExternesDokument();
                        lDokument.setDokuart(pArt);
                        lDokument.setValue("EXDO_PERS_ID", pBewohner);

                        // Without CustomID125006 no Dokumentenart is set on the imported document.
                        if (CustomID125006.isActive()) {
                            Dokumentenart lDokumentenart = new Dokumentenart();
                            lDokumentenart.setBezeichnung(lChunk.getAttribute(ATTR_EXTERNES_DOKUMENT_DOKU_ART));
                            ArrayList<BusinessObject> lAddToDetail = addStammdatenToBo(pBewohner, lDokumentenart, lDokument, "DOAR_BEZEICHNUNG", "EXDO_DOAR_ID");
                            if (lAddToDetail != null) {
                                TransactionHandler.save(lAddToDetail);
                            }
                        }

                        WBXmlChunk lChild = lChunk.getChild(CHUNK_EXTERNES_DOKUMENT_DATEI);
                        if (lChild != null) {
                            // The same filter-only handler as on export; addDocument does nothing.
                            ExterneDokumenteHandler lHandler = new ExterneDokumenteHandler() {

                                @Override
                                public BasicController getController()
                                {
                                    return new DanRDummyController();
                                }


                                @Override
                                public Bewohner getFilterBewohner()
                                {
                                    return pBewohner;
                                }


                                @Override
                                public ExternesDokument.Dokuart getFilterDokuart()
                                {
                                    return pArt;
                                }


                                @Override
                                public void addDocument(ExternesDokument pDokument)
                                {
                                    // nichts zu tun
                                }
                            };

                            WBExternalDokumentUtilHandler lUtilHandler = new WBExternalDokumentUtilHandler(lHandler,
                                                                                                            ExterneDokumenteController.getResources(),
                                                                                                            null,
                                                                                                            false);

                            String lZipEintrag = lChild.getAttribute(ATTR_EXTERNES_DOKUMENT_ZIPDATEINAME);
                            // Both names are checked before any file access. Example: an entry of
                            // ../ExtDok.1 gives getName ExtDok.1, which differs, so the document
                            // is refused and reported.
                            if (isEinfacherDateiname(lZipEintrag) == false) {
                                throw new DanException("Ungültiger Dateiname für externes Dokument: " + lZipEintrag);
                            }
                            String lDateiname = lChild.getAttribute(ATTR_EXTERNES_DOKUMENT_DATEINAME);
                            if (isEinfacherDateiname(lDateiname) == false) {
                                throw new DanException("Ungültiger Dateiname für externes Dokument: " + lDateiname);
                            }
                            // Example: directory /tmp/umzug and entry ExtDok.2 give
                            // /tmp/umzug/ExtDok.2 with the Unix separator.
                            String lZipDateiname = iExterneDokumentDateiZielverzeichnis +
                                                   File.separator +
                                                   lZipEintrag;
                            byte[] lDatei = lUtilHandler.readFileForUmzugImport(lZipDateiname);

                            lUtilHandler.writeFileForUmzugImport(lDokument, lDateiname, lDatei);
                        }
                    }
                } catch (Exception e) {
                    iSketchButtons.exceptionHandling(e);
                }
            }
        } catch (Exception pEx) {
            iSketchButtons.exceptionHandling(pEx);
        }
    }


    /**
     * Accepts a name only when File.getName returns it unchanged and it is neither . nor .., so a
     * name with a directory part is refused. A null name passes the check.
     */
    private static boolean isEinfacherDateiname(String pName)
    {
        if (pName == null) {
            return true;
        }
        return new File(pName).getName().equals(pName) && !".".equals(pName) && !"..".equals(pName);
    }


    /**
     * Imports each Abwesenheit chunk on its own. Abwesenheitsgrund is matched on the column
     * ABWESEND_VON within queryAbwesenheitsgruendeEinfach, Aufenthaltsort as a person among the
     * Bewohner's Aufenthaltsorte, and Einlieferungsgrund on EIGR_BEZEICHNUNG.
     */
    private void importAbwesenheiten(Bewohner pBewohner)
    {
        for (WBXmlChunk lChunk : iRootChunk) {
            try {
                if (CHUNK_ABWESENHEIT.equals(lChunk.getTag())) {
                    Abwesenheit lAbwesenheit = new Abwesenheit();
                    extractChunk(lAbwesenheit, lChunk, iTypeConverter, iSketchButtons);

                    ArrayList<BusinessObject> lAddToDetail = addToDetail(pBewohner,
                                                                         lChunk,
                                                                         CHUNK_ABWESENHEITSGRUND,
                                                                         new Abwesenheitsgrund(),
                                                                         lAbwesenheit,
                                                                         "ABWESEND_VON",
                                                                         "ABWE_ABGR_ID");
                    if (lAddToDetail != null) {
                        TransactionHandler.save(lAddToDetail);
                    }

                    ArrayList<? extends BusinessObject> lBOList = Aufenthaltsort.queryAufenthaltsorte(pBewohner);
                    addToPerson(pBewohner,
                                lChunk,
                                CHUNK_AUFENTHALTSORT,
                                new Aufenthaltsort(),
                                lAbwesenheit,
                                "AUFENTHALTSORT_ID",
                                ZippZappAuswahlDialog.CLASS_UMZUG_KLIENT_PERSONEN,
                                lBOList);

                    ArrayList<BusinessObject> lAddToDetail1 = addToDetail(pBewohner,
                                                                          lChunk,
                                                                          CHUNK_EINLIEFERUNGSGRUND,
                                                                          new Einlieferungsgrund(),
                                                                          lAbwesenheit,
                                                                          "EIGR_BEZEICHNUNG",
                                                                          "ABWE_EIGR_ID");
                    if (lAddToDetail1 != null) {
                        TransactionHandler.save(lAddToDetail1);
                    }

                    lAbwesenheit.setBewohner(pBewohner);
                    TransactionHandler.save(lAbwesenheit);
                }
            } catch (Exception e) {
                iSketchButtons.exceptionHandling(e);
            }
        }
    }


    /**
     * Imports each Hilfsmittel chunk as a Leihvorgang: the Leihgeraet is matched on
     * LEIH_BEZEICHNUNG and saved if newly chosen, the Verleiher is resolved as a person among
     * queryVerleiher results.
     */
    private void importHilfsmittel(Bewohner pBewohner)
    {
        for (WBXmlChunk lChunk : iRootChunk) {
            try {
                if (CHUNK_HILFSMITTEL.equals(lChunk.getTag())) {
                    Leihvorgang lLeihvorgang = new Leihvorgang();
                    extractChunk(lLeihvorgang, lChunk, iTypeConverter, iSketchButtons);

                    ArrayList<BusinessObject> lAddToDetail = addToDetail(pBewohner,
                                                                         lChunk,
                                                                         CHUNK_LEIHGERAET,
                                                                         new Leihgeraet(),
                                                                         lLeihvorgang,
                                                                         "LEIH_BEZEICHNUNG",
                                                                         "CLLE_LEIH_ID");
                    if (lAddToDetail != null) {
                        TransactionHandler.save(lAddToDetail);
                    }

                    ArrayList<? extends BusinessObject> lBOList = DanFactory.getStammdatenQueryHandler().queryVerleiher();
                    addToPerson(pBewohner,
                                lChunk,
                                CHUNK_VERLEIHER,
                                new Verleiher(),
                                lLeihvorgang,
                                "CLLE_VERLEIHER_ID",
                                ZippZappAuswahlDialog.CLASS_UMZUG_KLIENT_PERSONEN,
                                lBOList);

                    lLeihvorgang.setBewohner(pBewohner);
                    TransactionHandler.save(lLeihvorgang);
                }
            } catch (Exception e) {
                iSketchButtons.exceptionHandling(e);
            }
        }
    }


    /**
     * Saves a new Aufnahmehistorie valid from now for the Bewohner and logs it. Outside ambulant
     * licences it needs the mandant's default Pflegeart; without one only a protocol message is
     * written and nothing is saved.
     */
    private void createNeueAufnahme(Bewohner pBewohner)
    {
        try {
            Aufnahmehistorie lAufnahmenhistorie = new Aufnahmehistorie();
            lAufnahmenhistorie.setGueltigVon(DanProgram.getActivatedProgram().getUhrHandler().getTime());
            lAufnahmenhistorie.setBewohner(pBewohner);
            if (DanAmbulant.isAnyLicenceAmbulantValid() == false) {
                Pflegeart lPflegeart = Application.getDanConnectionWhenInstance().getCurrentMandant().getPflegeartDefaultExtra();

                if (lPflegeart == null) {
                    String lMeldung = "\nUnter Mandantenverwaltung -> Schnittstellen Pflegedoku./Verwaltung ist keine Pflegeart eingestellt. " +
                                      " Es wurde keine Aufnahme angelegt!";
                    iSketchButtons.setValuePROTOKOLL(lMeldung);
                    return;
                }
                else {
                    // A Pflegeart loaded only by id has no Bezeichnung and is read in full before
                    // it is attached.
                    if (lPflegeart.getBezeichnung() == null) {
                        lPflegeart = (Pflegeart)BusinessObjectUtil.getBusinessObject(lPflegeart.getId(), Pflegeart.class);
                    }
                }
                lAufnahmenhistorie.setPflegeart(lPflegeart);
            }

            TransactionHandler.save(lAufnahmenhistorie, getTransPara());

            iSketchButtons.setValuePROTOKOLL("\n - " + RechnungsPruefGrund.getGrundAufnahme(lAufnahmenhistorie, RechnungsPruefGrund.EINGETRAGEN));

        } catch (Exception e) {
            iSketchButtons.exceptionHandling(e);
            iSketchButtons.setValuePROTOKOLL(" Keine neue Aufnahme konnte angelegt werden.");
        }
    }


    /**
     * Each matching chunk gets a fresh relation object; no try block is needed here because
     * importKassenBeziehung catches its own exceptions.
     */
    private void importPflegekassenbeziehung(Bewohner pBewohner)
    {
        for (WBXmlChunk lChunk : iRootChunk) {

            if (CHUNK_PFLEGEKASSENBEZIEHUNG.equals(lChunk.getTag())) {

                importKassenBeziehung(pBewohner, lChunk, new PflegekassenBeziehung());
            }
        }
    }


    private void importKrankenkassenbeziehung(Bewohner pBewohner)
    {
        for (WBXmlChunk lChunk : iRootChunk) {

            if (CHUNK_KRANKENKASSENBEZIEHUNG.equals(lChunk.getTag())) {

                importKassenBeziehung(pBewohner, lChunk, new KrankenkassenBeziehung());
            }
        }
    }


    /**
     * Rebuilds one Kranken- or Pflegekassen relation: resolves the Kasse as a person, then the
     * billing and approval Bearbeiter of that Kasse, and saves Kasse, contacts and relation in one
     * call. The Kasse class and the candidate list follow the runtime class of the relation passed
     * in.
     */
    private void importKassenBeziehung(Bewohner pBewohner, WBXmlChunk lChunk, KostentraegerBeziehung lBeziehung)
    {
        try {
            ArrayList<BusinessObject> lSaveListe = new ArrayList<BusinessObject>(0);
            ArrayList<TransactionParameter> lSaveTransParam = new ArrayList<TransactionParameter>();
            KrankenPflegeKasse lPflegeKrankenKasse = null;

            extractChunk(lBeziehung, lChunk, iTypeConverter, iSketchButtons);
            lBeziehung.setBewohner(pBewohner);

            ArrayList<KrankenPflegeKasse> lBOList = null;
            Object lKassePerson;
            if (lBeziehung instanceof KrankenkassenBeziehung) {
                lKassePerson = new Krankenkasse();
                lBOList = KrankenPflegeKasse.queryKrankenPflegeKassen(Krankenkasse.class);
            }
            else {
                lKassePerson = new Pflegekasse();
                lBOList = KrankenPflegeKasse.queryKrankenPflegeKassen(Pflegekasse.class);
            }
            addToPerson(pBewohner,
                        lChunk,
                        CHUNK_KASSE,
                        (Person)lKassePerson,
                        lBeziehung,
                        "CLKO_PERSKOST_ID",
                        ZippZappAuswahlDialog.CLASS_KRANKEN_PFLEGE_KASSEN,
                        lBOList);

            // addToPerson stored either an existing Kasse or the imported one in the relation;
            // reading it back gives the record that serves as Dienstherr and is saved below.
            lPflegeKrankenKasse = (KrankenPflegeKasse)lBeziehung.getKostentraeger();

            ArrayList<Bearbeiter> lBOList1 = Bearbeiter.queryBearbeiterEinfachOhneDienstherr(AktuellComboBoxModel.ALLE, lPflegeKrankenKasse);
            Bearbeiter lAnsp_Rechnung = null;
            Bearbeiter lAnsp_Genehmigung = null;
            // The relation column is afterwards set to the new Bearbeiter object itself, whatever
            // addToPerson stored there; in the matched case that object carries the existing
            // record's identification.
            if (lChunk.getChild(CHUNK_BEARBEITER_RECHNUNG) != null) {
                lAnsp_Rechnung = new Bearbeiter();

                lAnsp_Rechnung.setDienstherr(lPflegeKrankenKasse);

                addToPerson(pBewohner,
                            lChunk,
                            CHUNK_BEARBEITER_RECHNUNG,
                            lAnsp_Rechnung,
                            lBeziehung,
                            "MITA_RECHNUNG_ID",
                            ZippZappAuswahlDialog.CLASS_UMZUG_KLIENT_PERSONEN,
                            lBOList1);

                // Dienstherr nach dem Einlesen erneut setzen
                lAnsp_Rechnung.setDienstherr(lPflegeKrankenKasse);
                lBeziehung.setValue("MITA_RECHNUNG_ID", lAnsp_Rechnung);
            }
            if (lChunk.getChild(CHUNK_BEARBEITER_GENEHMIGUNG) != null) {
                lAnsp_Genehmigung = new Bearbeiter();

                lAnsp_Genehmigung.setDienstherr(lPflegeKrankenKasse);

                addToPerson(pBewohner,
                            lChunk,
                            CHUNK_BEARBEITER_GENEHMIGUNG,
                            lAnsp_Genehmigung,
                            lBeziehung,
                            "MITA_GENEHM_ID",
                            ZippZappAuswahlDialog.CLASS_UMZUG_KLIENT_PERSONEN,
                            lBOList1);

                // Dienstherr nach dem Einlesen erneut setzen
                lAnsp_Genehmigung.setDienstherr(lPflegeKrankenKasse);
                lBeziehung.setValue("MITA_GENEHM_ID", lAnsp_Genehmigung);
            }

            // Kasse first, then its Bearbeiter, then the relation that points to them, so every
            // referenced record precedes the one referring to it.
            lSaveListe.add(lPflegeKrankenKasse);
            lSaveTransParam.add(getTransPara());

            // A Bearbeiter without Nachname is not saved.
            if (lAnsp_Rechnung != null && lAnsp_Rechnung.getNachname() != null) {
                // Reihenfolge so halten
                lSaveListe.add(lAnsp_Rechnung);

                lSaveTransParam.add(getTransPara());
            }
            if (lAnsp_Genehmigung != null && lAnsp_Genehmigung.getNachname() != null) {
                // If the approval contact has the same Nachname, Vorname and birth date text as
                // the billing contact, the relation reuses the billing object and only one person
                // is saved.
                if (lAnsp_Rechnung != null && lAnsp_Rechnung.getNachname() != null &&
                    lAnsp_Genehmigung.getNachnameVornameGeburtsdatum().equals(lAnsp_Rechnung.getNachnameVornameGeburtsdatum())) {
                    lBeziehung.setValue("MITA_GENEHM_ID", lAnsp_Rechnung);
                }
                else {
                    lSaveListe.add(lAnsp_Genehmigung);
                    lSaveTransParam.add(getTransPara());
                }
            }

            // meine neue Beziehung
            lSaveListe.add(lBeziehung);
            lSaveTransParam.add(getTransPara());

            TransactionHandler.save(lSaveListe, lSaveTransParam, null);

        } catch (Exception e) {
            iSketchButtons.exceptionHandling(e);
        }
    }


    /**
     * Like the Kassen import but with one Bearbeiter only: the billing contact. An approval
     * contact chunk, if present, is not read here. Each relation has its own try block.
     */
    private void importSozialamtbeziehung(Bewohner pBewohner)
    {
        for (WBXmlChunk lChunk : iRootChunk) {
            try {
                if (CHUNK_SOZIALAMTBEZIEHUNG.equals(lChunk.getTag())) {
                    ArrayList<BusinessObject> lSaveListe = new ArrayList<BusinessObject>(0);
                    ArrayList<TransactionParameter> lSaveTransParam = new ArrayList<TransactionParameter>();

                    SozialamtBeziehung lBeziehung = new SozialamtBeziehung();
                    extractChunk(lBeziehung, lChunk, iTypeConverter, iSketchButtons);
                    lBeziehung.setBewohner(pBewohner);

                    Sozialamt lSozialamt = new Sozialamt();
                    ArrayList<Sozialamt> lBOList = DanFactory.getStammdatenQueryHandler().queryBusinessObjectsConcernType(Sozialamt.class);
                    addToPerson(pBewohner,
                                lChunk,
                                CHUNK_SOZIALAMT,
                                lSozialamt,
                                lBeziehung,
                                "CLKO_PERSKOST_ID",
                                ZippZappAuswahlDialog.CLASS_SOZIALAEMTER,
                                lBOList);
                    // addToPerson may have put an existing Sozialamt into the relation, so the one
                    // stored there is used as Dienstherr and in the save list.
                    lSozialamt = (Sozialamt)lBeziehung.getSozialamt(); // Sozialamt auch im Detail setzen

                    ArrayList<Bearbeiter> lBOList1 = Bearbeiter.queryBearbeiterEinfachOhneDienstherr(AktuellComboBoxModel.ALLE, lSozialamt);
                    Bearbeiter lBearbeiter = null;
                    if (lChunk.getChild(CHUNK_BEARBEITER_RECHNUNG) != null) {
                        lBearbeiter = new Bearbeiter();

                        lBearbeiter.setDienstherr(lSozialamt);

                        addToPerson(pBewohner,
                                    lChunk,
                                    CHUNK_BEARBEITER_RECHNUNG,
                                    lBearbeiter,
                                    lBeziehung,
                                    "MITA_RECHNUNG_ID",
                                    ZippZappAuswahlDialog.CLASS_UMZUG_KLIENT_PERSONEN,
                                    lBOList1);

                        // Dienstherr nach dem Einlesen erneut setzen
                        lBearbeiter.setDienstherr(lSozialamt);
                        lBeziehung.setBearbeiter(lBearbeiter);
                    }

                    lSaveListe.add(lSozialamt);
                    lSaveTransParam.add(getTransPara());

                    if (lBearbeiter != null && lBearbeiter.getNachname() != null) {
                        // Nach dem Dienstherr noch speichern
                        lSaveListe.add(lBearbeiter);

                        lSaveTransParam.add(getTransPara());
                    }
                    // meine neue Beziehung
                    lSaveListe.add(lBeziehung);
                    lSaveTransParam.add(getTransPara());

                    TransactionHandler.save(lSaveListe, lSaveTransParam, null);
                }
            } catch (Exception e) {
                iSketchButtons.exceptionHandling(e);
            }
        }
    }


    /**
     * Imports each Angehoerigen relation: person, bank, Verwandtschaftsgrad and Vollmachten are
     * saved with the relation, communication entries afterwards. A failure is reported and skips
     * the rest of that relation.
     */
    private void importAngehoerigenBeziehungen(Bewohner pBewohner)
    {
        for (WBXmlChunk lChunk : iRootChunk) {
            if (CHUNK_ANGEHOERIGENBEZIEHUNG.equals(lChunk.getTag())) {
                ArrayList<BusinessObject> lSaveListe = new ArrayList<BusinessObject>(0);
                ArrayList<TransactionParameter> lSaveTransParam = new ArrayList<TransactionParameter>();
                try {
                    AngehoerigenBeziehung lBeziehung = new AngehoerigenBeziehung();
                    extractChunk(lBeziehung, lChunk, iTypeConverter, iSketchButtons);
                    lBeziehung.setBewohner(pBewohner);

                    Angehoeriger lAngehoeriger = new Angehoeriger();
                    // Candidates are all Bezugspersonen, current or not, shown in short form.
                    ArrayList<Person> lBOList = Person.queryPersonenShort(Personentyp.BEZUGSPERSON, AktuellComboBoxModel.ALLE);
                    addToPerson(pBewohner,
                                lChunk,
                                CHUNK_ANGEHOERIGE,
                                lAngehoeriger,
                                lBeziehung,
                                "CLAN_ANGEHOER_ID",
                                ZippZappAuswahlDialog.CLASS_UMZUG_KLIENT_PERSONEN,
                                lBOList);

                    ArrayList<BusinessObject> lAddToDetail = addToDetail(pBewohner,
                                                                         lChunk,
                                                                         CHUNK_BANKVERBINDUNG,
                                                                         new Bank(),
                                                                         lBeziehung,
                                                                         "BANK_NAME",
                                                                         "CLAN_BANK_ID");
                    if (lAddToDetail != null) {
                        TransactionHandler.save(lAddToDetail);
                    }

                    ArrayList<BusinessObject> lAddToDetail1 = addToDetail(pBewohner,
                                                                          lChunk,
                                                                          CHUNK_VERWANDTSCHAFTSGRAD,
                                                                          new Verwandtschaftsgrad(),
                                                                          lBeziehung,
                                                                          "VERW_BEZEICHNUNG",
                                                                          "CLAN_VERW_ID");
                    if (lAddToDetail1 != null) {
                        TransactionHandler.save(lAddToDetail1);
                    }

                    // When no Angehoerige chunk exists, addToPerson sets nothing and the relation
                    // gets the empty Angehoeriger created above.
                    if (lBeziehung.getValue("CLAN_ANGEHOER_ID") == null) {
                        lBeziehung.setAngehoeriger(lAngehoeriger);
                    }
                    lSaveListe.add(lBeziehung);
                    lSaveTransParam.add(getTransPara());

                    for (WBXmlChunk lVollmachtChunk : lChunk) {
                        if (CHUNK_VOLLMACHT.equals(lVollmachtChunk.getTag())) {
                            Vollmacht lVollmacht = new Vollmacht();
                            extractChunk(lVollmacht, lVollmachtChunk, iTypeConverter, iSketchButtons);
                            lVollmacht.setAngehoerigenBeziehung(lBeziehung);
                            lSaveListe.add(lVollmacht);
                            lSaveTransParam.add(getTransPara());
                        }
                    }
                    // Applies to the relation already in the save list, since it is the same
                    // object; it must happen before the save call.
                    if (lBeziehung.getSepaMandatsReferenz() == null || lBeziehung.getVersion() == null) {
                        lBeziehung.setVersion(UtilTypeHandler.getInstance().getStammdaten().getAngehoerigenBeziehungVersionStorage().getVersion_1());
                    }
                    TransactionHandler.save(lSaveListe, lSaveTransParam, null);

                    // jetzt Person schon gespeichert
                    for (WBXmlChunk lKommunikationChunk : lChunk) {
                        if (CHUNK_ANGEHOERIGE_KOMMUNIKATION.equals(lKommunikationChunk.getTag())) {
                            BezugspersonKommunikation lKommunikation = new BezugspersonKommunikation();
                            extractChunk(lKommunikation, lKommunikationChunk, iTypeConverter, iSketchButtons);
                            lKommunikation.setValue("BEKO_PERSCLIENT_ID", pBewohner);
                            lKommunikation.setValue("BEKO_BEZUGSPERSON_ID", lBeziehung.getAngehoeriger());

                            try {
                                TransactionHandler.save(lKommunikation);
                            } catch (Exception e) {
                                // Fehler beim Speichern werden ignoriert
                            }
                        }
                    }

                } catch (Exception e) {
                    iSketchButtons.exceptionHandling(e);
                }
            }
        }
    }


    /**
     * Same flow as the Angehoerigen import, with ErteilteBetreuungsaufgabe entries in place of
     * Vollmachten; each task resolves its Betreuungsaufgabe on BEAU_BEZEICHNUNG and its Gericht
     * among current courts.
     */
    private void importBetreuerBeziehungen(Bewohner pBewohner)
    {
        for (WBXmlChunk lChunk : iRootChunk) {
            if (CHUNK_BETREUERBEZIEHUNG.equals(lChunk.getTag())) {
                ArrayList<BusinessObject> lSaveListe = new ArrayList<BusinessObject>(0);
                ArrayList<TransactionParameter> lSaveTransParam = new ArrayList<TransactionParameter>();
                BetreuerBeziehung lBeziehung = new BetreuerBeziehung();
                try {
                    extractChunk(lBeziehung, lChunk, iTypeConverter, iSketchButtons);
                    lBeziehung.setBewohner(pBewohner);

                    Betreuer lBetreuer = new Betreuer();
                    ArrayList<Person> lBOList = Person.queryPersonenShort(Personentyp.BEZUGSPERSON, AktuellComboBoxModel.ALLE);
                    addToPerson(pBewohner,
                                lChunk,
                                CHUNK_BETREUER,
                                lBetreuer,
                                lBeziehung,
                                "CLBT_BETREUER_ID",
                                ZippZappAuswahlDialog.CLASS_UMZUG_KLIENT_PERSONEN,
                                lBOList);

                    ArrayList<BusinessObject> lAddToDetail = addToDetail(pBewohner,
                                                                         lChunk,
                                                                         CHUNK_BANKVERBINDUNG,
                                                                         new Bank(),
                                                                         lBeziehung,
                                                                         "BANK_NAME",
                                                                         "CLBT_BANK_ID");
                    if (lAddToDetail != null) {
                        TransactionHandler.save(lAddToDetail);
                    }

                    // An absent Betreuer chunk leaves the column empty, and the relation then gets
                    // the new, empty Betreuer.
                    if (lBeziehung.getValue("CLBT_BETREUER_ID") == null) {
                        lBeziehung.setBetreuer(lBetreuer);
                    }
                    if (lBeziehung.getSepaMandatsReferenz() == null || lBeziehung.getVersion() == null) {
                        lBeziehung.setVersion(UtilTypeHandler.getInstance().getStammdaten().getBetreuerBeziehungVersionStorage().getVersion_1());
                    }
                    lSaveListe.add(lBeziehung);
                    lSaveTransParam.add(getTransPara());

                    for (WBXmlChunk lErteilteAufgabeChunk : lChunk) {
                        if (CHUNK_ERTEILTE_BETREUUNGSAUFGABE.equals(lErteilteAufgabeChunk.getTag())) {
                            ErteilteBetreuungsaufgabe lErteilteBetreuungsaufgabe = new ErteilteBetreuungsaufgabe();
                            extractChunk(lErteilteBetreuungsaufgabe, lErteilteAufgabeChunk, iTypeConverter, iSketchButtons);

                            ArrayList<BusinessObject> lAddToDetail1 = addToDetail(pBewohner,
                                                                                  lErteilteAufgabeChunk,
                                                                                  CHUNK_BETREUUNGSAUFGABE,
                                                                                  new Betreuungsaufgabe(),
                                                                                  lErteilteBetreuungsaufgabe,
                                                                                  "BEAU_BEZEICHNUNG",
                                                                                  "EAUF_BEAU_ID");
                            if (lAddToDetail1 != null) {
                                TransactionHandler.save(lAddToDetail1);
                            }

                            ArrayList<? extends BusinessObject> lBOList1 = Person.queryPersonenShort(Personentyp.GERICHT, AktuellComboBoxModel.AKTUELLE);
                            addToPerson(pBewohner,
                                        lErteilteAufgabeChunk,
                                        CHUNK_GERICHT,
                                        new Gericht(),
                                        lErteilteBetreuungsaufgabe,
                                        "EAUF_GERICHT_ID",
                                        ZippZappAuswahlDialog.CLASS_UMZUG_KLIENT_PERSONEN,
                                        lBOList1);

                            lErteilteBetreuungsaufgabe.setBetreuerBeziehung(lBeziehung);
                            lSaveListe.add(lErteilteBetreuungsaufgabe);
                            lSaveTransParam.add(getTransPara());
                        }
                    }
                    TransactionHandler.save(lSaveListe, lSaveTransParam, null);

                    // jetzt Person schon gespeichert
                    for (WBXmlChunk lKommunikationChunk : lChunk) {
                        if (CHUNK_BETREUER_KOMMUNIKATION.equals(lKommunikationChunk.getTag())) {
                            BezugspersonKommunikation lKommunikation = new BezugspersonKommunikation();
                            extractChunk(lKommunikation, lKommunikationChunk, iTypeConverter, iSketchButtons);
                            lKommunikation.setValue("BEKO_PERSCLIENT_ID", pBewohner);
                            lKommunikation.setValue("BEKO_BEZUGSPERSON_ID", lBeziehung.getBetreuer());

                            try {
                                TransactionHandler.save(lKommunikation);
                            } catch (Exception e) {
                                // Fehler beim Speichern werden ignoriert
                            }
                        }
                    }
                } catch (Exception e) {
                    iSketchButtons.exceptionHandling(e);
                }
            }
        }
    }


    /**
     * Fachgebiet is resolved first, from inside the Arzt chunk into the new Arzt, so that the Arzt
     * already holds PERS_FACH_ID if addToPerson ends by saving it as a new person. Candidates are
     * all Arzt persons.
     */
    private void importArztBeziehungen(Bewohner pBewohner)
    {
        for (WBXmlChunk lChunk : iRootChunk) {
            if (CHUNK_ARZTBEZIEHUNG.equals(lChunk.getTag())) {
                try {
                    ArztBeziehung lBeziehung = new ArztBeziehung();
                    extractChunk(lBeziehung, lChunk, iTypeConverter, iSketchButtons);
                    lBeziehung.setBewohner(pBewohner);

                    Arzt lArzt = new Arzt();
                    ArrayList<BusinessObject> lAddToDetail = addToDetail(pBewohner,
                                                                         lChunk.getChild(CHUNK_ARZT),
                                                                         CHUNK_FACHGEBIET,
                                                                         new Fachgebiet(),
                                                                         lArzt,
                                                                         "FACH_BEZEICHNUNG",
                                                                         "PERS_FACH_ID");
                    if (lAddToDetail != null) {
                        TransactionHandler.save(lAddToDetail);
                    }

                    ArrayList<Person> lBOList = Person.queryPersonenShort(Personentyp.ARZT, AktuellComboBoxModel.ALLE);
                    addToPerson(pBewohner,
                                lChunk,
                                CHUNK_ARZT,
                                lArzt,
                                lBeziehung,
                                "CLAE_PERSARZT_ID",
                                ZippZappAuswahlDialog.CLASS_UMZUG_KLIENT_PERSONEN,
                                lBOList);
                    TransactionHandler.save(lBeziehung);
                } catch (Exception e) {
                    iSketchButtons.exceptionHandling(e);
                }
            }
        }
    }


    /**
     * Creates the address person from the Personentyp whose database tag text equals the chunk's
     * PERS_PTYP_ID attribute, resolves the Kirchengemeinde on KRCH_BEZEICHNUNG, and resolves the
     * person among persons of that type.
     */
    private void importSonstigeAdressenBeziehungen(Bewohner pBewohner)
    {
        for (WBXmlChunk lChunk : iRootChunk) {
            if (CHUNK_SONSTIGEADRESSEN_BEZIEHUNG.equals(lChunk.getTag())) {
                try {
                    SonstigeAdressenBeziehung lBeziehung = new SonstigeAdressenBeziehung();
                    extractChunk(lBeziehung, lChunk, iTypeConverter, iSketchButtons);
                    lBeziehung.setBewohner(pBewohner);

                    Person lSonstigeAdresse = null;
                    String lPersonenTyp = lChunk.getChild(CHUNK_SONSTIGEADRESSEN).getAttribute("PERS_PTYP_ID");

                    for (Object lObject : UtilTypAdapter.getAllObjects(Personentyp.class).values()) {
                        Personentyp lTyp = (Personentyp)lObject;

                        // The first Personentyp whose tag matches wins, and its createNewPerson
                        // decides the person class.
                        if (lTyp.getDatabaseTag().toString().equals(lPersonenTyp)) {
                            lSonstigeAdresse = lTyp.createNewPerson();

                            lSonstigeAdresse.setPersonentyp(lTyp);
                            break;
                        }
                    }

                    ArrayList<BusinessObject> lAddToDetail = addToDetail(pBewohner,
                                                                         lChunk,
                                                                         CHUNK_KIRCHENGEMEINDE,
                                                                         new Kirchengemeinde(),
                                                                         lBeziehung,
                                                                         "KRCH_BEZEICHNUNG",
                                                                         "CLSA_KRCH_ID");
                    if (lAddToDetail != null) {
                        TransactionHandler.save(lAddToDetail);
                    }

                    ArrayList<Person> lBOList = Person.queryPersonenShort(lSonstigeAdresse.getPersonentyp(), AktuellComboBoxModel.ALLE);
                    addToPerson(pBewohner,
                                lChunk,
                                CHUNK_SONSTIGEADRESSEN,
                                lSonstigeAdresse,
                                lBeziehung,
                                "CLSA_SONSTIGE_ID",
                                ZippZappAuswahlDialog.CLASS_UMZUG_KLIENT_PERSONEN,
                                lBOList);
                    TransactionHandler.save(lBeziehung);
                } catch (Exception e) {
                    iSketchButtons.exceptionHandling(e);
                }
            }
        }
    }


    /**
     * Finds the named child under the given chunk, fills a fresh lookup object from it and hands
     * it to addStammdatenToBo. Returns null when the child is absent, when a unique match was set
     * directly, or when the dialog ended without a choice; otherwise the returned records must be
     * saved by the caller.
     */
    private ArrayList<BusinessObject> addToDetail(Bewohner pBewohner,
                                                  WBXmlChunk pMasterChunk,
                                                  String pChunkName,
                                                  BusinessObject pBOMaster,
                                                  BusinessObject pBODetail,
                                                  String pUKColumnName,
                                                  String pPersonFKName) throws Exception
    {
        WBXmlChunk lChunk = pMasterChunk.getChild(pChunkName);
        if (lChunk != null) {
            extractChunk(pBOMaster, lChunk, iTypeConverter, iSketchButtons);

            return addStammdatenToBo(pBewohner, pBOMaster, pBODetail, pUKColumnName, pPersonFKName);
        }
        return null;
    }


    /**
     * Loads candidates of the lookup's class, sets the foreign key when exactly one matches on the
     * text column, and otherwise shows UmzugAuswahlDialog. A selection sets the key and returns
     * the dialog's save list followed by pBewohner; no selection returns null and leaves the key
     * unset.
     */
    private ArrayList<BusinessObject> addStammdatenToBo(Bewohner pBewohner,
                                                        BusinessObject pStammdaten,
                                                        BusinessObject pBo,
                                                        String pUKColumnName,
                                                        String pFKName) throws Exception, DanAbbruchException
    {
        ArrayList lBOList = null;

        if (pStammdaten instanceof Abwesenheitsgrund) {
            lBOList = Abwesenheitsgrund.queryAbwesenheitsgruendeEinfach();
        }
        else if (pStammdaten instanceof Pflegestufe) {
            // A Pflegestufe without a type is treated as PFLEGESTUFE, and only Pflegestufen of
            // that type are candidates.
            if (((Pflegestufe)pStammdaten).getTyp() == null) {
                pStammdaten.setValue("PFST_TYP", PflegestufenTyp.PFLEGESTUFE);
            }
            lBOList = Pflegestufe.queryPflegestufeFilter(null, ((Pflegestufe)pStammdaten).getTyp());
        }
        else {
            lBOList = BusinessObjectUtil.queryAll(pStammdaten.getClass());
        }

        // Example: imported Konfession text "röm. kath." and stored "röm.kath." match after
        // whitespace removal; two stored rows with that text give no unique match and the dialog
        // opens.
        BusinessObject lSearch = searchBO(pStammdaten, lBOList, pUKColumnName);
        if (lSearch != null) {
            pBo.setValue(pFKName, lSearch);
        }
        else {
            // getCurrentClass throws for types it does not map, which the callers' exception
            // handling reports.
            UmzugAuswahlDialog.UmzugData lUmzugData = UmzugAuswahlDialog.showDialog(pBewohner, pStammdaten, lBOList, getCurrentClass(pStammdaten));

            if (lUmzugData.getSelectedObject() != null) {
                ArrayList lReturnList = new ArrayList();
                pBo.setValue(pFKName, lUmzugData.getSelectedObject());
                if (DanUtil.isEmpty(lUmzugData.getSaveList()) == false) {
                    lReturnList.addAll(lUmzugData.getSaveList());
                }
                lReturnList.add(pBewohner);
                return lReturnList;
            }
        }
        return null;
    }

    /**
     * Describes the one-column table of UmzugAuswahlDialog for a lookup type: header is iSatzart,
     * each cell shows the object's toString, width 100 and DanTextField as column class.
     * Subclasses only supply the label and initSatzart.
     */
    private abstract class UmzugDefault implements UmzugAuswahlDialog.CurrentClass
    {
        protected String iSatzart;


        public UmzugDefault(String pSatzart)
        {
            iSatzart = pSatzart;
        }


        /**
         * The column index is ignored because the table has a single column.
         */
        public String getModelColumnName(int pColumn){
            return iSatzart;
        }


        public String getDisplayString(Object pObject)
        {
            return pObject.toString();
        }


        public int getModelColumnCount()
        {
            return 1;
        }


        public int getModelColumnWidth(int pColumn)
        {
            return 100;
        }


        public Class getModelColumnClass(int pColumnIndex)
        {
            return DanTextField.class;
        }


        public Object getModelValueAt(BusinessObject pBO, int pRow, int pCol)
        {
            return pBO.toString();
        }

    }


    /**
     * Picks the dialog description by the first instanceof test that matches, so for related
     * classes the earlier branch wins. Every Staat lookup, including Sprache and Land, uses
     * UmzugStaat with the label Nationalität. A type matching no branch, or null, throws
     * DanException.
     */
    private UmzugAuswahlDialog.CurrentClass getCurrentClass(BusinessObject pObj) throws DanException
    {
        if (pObj instanceof Bank) {

            return new UmzugBank();
        }
        else if (pObj instanceof Abwesenheitsgrund) {

            return new UmzugAbwesenheitsgrund();
        }
        else if (pObj instanceof KrankenPflegeKasse) {

            return new UmzugKrankenPflegekasse();
        }
        else if (pObj instanceof Konfession) {

            return new UmzugKonfession();
        }
        else if (pObj instanceof Familienstand) {

            return new UmzugFamilienstand();
        }
        else if (pObj instanceof Wohnregion) {

            return new UmzugWohnregion();
        }
        else if (pObj instanceof Beruf) {

            return new UmzugBeruf();
        }
        else if (pObj instanceof Pflegestufe) {

            return new UmzugPflegestufe();
        }
        else if (pObj instanceof Titel) {

            return new UmzugTitel();
        }
        else if (pObj instanceof Fachgebiet) {

            return new UmzugFachgebiet();
        }
        else if (pObj instanceof Titel) {

            return new UmzugTitel();
        }
        else if (pObj instanceof FreiheitsentziehendeMassnahme) {

            return new UmzugFreiheitsentziehendeMassnahme();
        }
        else if (pObj instanceof Kostform) {

            return new UmzugKostform();
        }
        else if (pObj instanceof Impfung) {

            return new UmzugImpfung();
        }
        else if (pObj instanceof Verwandtschaftsgrad) {

            return new UmzugVerwandtschaftsgrad();
        }
        else if (pObj instanceof Betreuungsaufgabe) {

            return new UmzugBetreuungsaufgabe();
        }
        else if (pObj instanceof Leihgeraet) {

            return new UmzugLeihgeraet();
        }
        else if (pObj instanceof Einlieferungsgrund) {

            return new UmzugEinlieferungsGrund();
        }
        else if (pObj instanceof Anrede) {

            return new UmzugAnrede();
        }
        else if (pObj instanceof Staat) {

            return new UmzugStaat();
        }
        else if (pObj instanceof Kirchengemeinde) {

            return new UmzugKirchengemeinde();
        }
        else if (pObj instanceof Mahlzeit) {

            return new UmzugMahlzeit();
        }
        else if (pObj instanceof Lagerung) {

            return new UmzugLagerung();
        }
        else if (pObj instanceof Dokumentenart) {

            return new UmzugDokumentenart();
        }
        else {
            throw new DanException("Der Datentyp konnte nicht zugeordnet werden  (" +
                                   ((pObj == null) ? "null" : (pObj.getClass().getSimpleName() + ")")));
        }
    }

    /**
     * initSatzart sets the title as iSatzart, the passed Bewohner text and " schon vorhanden?"
     * joined without extra spaces, sets the labels and returns the label; every subclass below
     * does the same with its own label.
     */
    private class UmzugBank extends UmzugDefault
    {
        public UmzugBank()
        {
            super("Banken");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }
    /**
     * Label for Verwandtschaftsgrad lookups of the Angehoerigen import.
     */
    private class UmzugVerwandtschaftsgrad extends UmzugDefault
    {
        public UmzugVerwandtschaftsgrad()
        {
            super("Verwandtschaftsgrad");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }
    /**
     * Label for Betreuungsaufgabe lookups of the Betreuer import.
     */
    private class UmzugBetreuungsaufgabe extends UmzugDefault
    {
        public UmzugBetreuungsaufgabe()
        {
            super("Betreuungsaufgabe");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }
    /**
     * Label for the Kostform lookups of importKostformen.
     */
    private class UmzugKostform extends UmzugDefault
    {
        public UmzugKostform()
        {
            super("Kostform");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }

    /**
     * Label for the Impfung lookups of the aerztliche Information import.
     */
    private class UmzugImpfung extends UmzugDefault
    {
        public UmzugImpfung()
        {
            super("Impfung");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }

    /**
     * Label for the Familienstand lookup of the personal data.
     */
    private class UmzugFamilienstand extends UmzugDefault
    {
        public UmzugFamilienstand()
        {
            super("Familienstand");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }
    /**
     * Label for Abwesenheitsgrund lookups, whose candidates come from
     * queryAbwesenheitsgruendeEinfach.
     */
    private class UmzugAbwesenheitsgrund extends UmzugDefault
    {
        public UmzugAbwesenheitsgrund()
        {
            super("Abwesenheitsgrund");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }
    /**
     * Label used for any KrankenPflegeKasse object reaching the selection dialog.
     */
    private class UmzugKrankenPflegekasse extends UmzugDefault
    {
        public UmzugKrankenPflegekasse()
        {
            super("Kranken-/Pflegekasse");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }
    /**
     * Label for Leihgeraet lookups of the Hilfsmittel import.
     */
    private class UmzugLeihgeraet extends UmzugDefault
    {
        public UmzugLeihgeraet()
        {
            super("Leihgerät");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }
    /**
     * Label for the Konfession lookup of the personal data.
     */
    private class UmzugKonfession extends UmzugDefault
    {
        public UmzugKonfession()
        {
            super("Konfession");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }

    /**
     * Label for the Wohnregion lookup of the personal data.
     */
    private class UmzugWohnregion extends UmzugDefault
    {
        public UmzugWohnregion()
        {
            super("Wohnregion");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }

    /**
     * Label for the Beruf lookup of the personal data.
     */
    private class UmzugBeruf extends UmzugDefault
    {
        public UmzugBeruf()
        {
            super("Beruf");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }

    /**
     * Label for Pflegestufe lookups, whose candidate list is filtered by the Pflegestufe type.
     */
    private class UmzugPflegestufe extends UmzugDefault
    {
        public UmzugPflegestufe()
        {
            super("Pflegestufe");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }

    /**
     * Label for Titel lookups, on the Bewohner and on imported persons.
     */
    private class UmzugTitel extends UmzugDefault
    {
        public UmzugTitel()
        {
            super("Titel");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }
    /**
     * Label for the Fachgebiet lookup done for each imported Arzt.
     */
    private class UmzugFachgebiet extends UmzugDefault
    {
        public UmzugFachgebiet()
        {
            super("Fachgebiet");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }
    /**
     * Label for the FreiheitsentziehendeMassnahme lookup of the Freiheitsentzug import.
     */
    private class UmzugFreiheitsentziehendeMassnahme extends UmzugDefault
    {
        public UmzugFreiheitsentziehendeMassnahme()
        {
            super("Freiheitsentziehende Maßnahme");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }
    /**
     * Label for the Einlieferungsgrund lookup of the absence import.
     */
    private class UmzugEinlieferungsGrund extends UmzugDefault
    {
        public UmzugEinlieferungsGrund()
        {
            super("Einlieferungsgrund");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }

    /**
     * Label for Anrede lookups, used by the personal data and by addToPerson.
     */
    private class UmzugAnrede extends UmzugDefault
    {
        public UmzugAnrede()
        {
            super("Anrede");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }
    /**
     * Shared by all three Staat columns of the Bewohner and by the Land of imported persons.
     */
    private class UmzugStaat extends UmzugDefault
    {
        public UmzugStaat()
        {
            super("Nationalität");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }
    /**
     * Label for the Kirchengemeinde lookup of the other-address import.
     */
    private class UmzugKirchengemeinde extends UmzugDefault
    {
        public UmzugKirchengemeinde()
        {
            super("Kirchengemeinde");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }
    /**
     * Label for Mahlzeit lookups on imported Massnahmen terms.
     */
    private class UmzugMahlzeit extends UmzugDefault
    {
        public UmzugMahlzeit()
        {
            super("Mahlzeit");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }
    /**
     * Label for Lagerung lookups on imported Massnahmen terms.
     */
    private class UmzugLagerung extends UmzugDefault
    {
        public UmzugLagerung()
        {
            super("Lagerung");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }
    /**
     * Label for the Dokumentenart lookup used under CustomID125006.
     */
    private class UmzugDokumentenart extends UmzugDefault
    {
        public UmzugDokumentenart()
        {
            super("Dokumentenart");
        }


        @Override
        public String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner){
            pDialog.setTitle(iSatzart + pBewohner + " schon vorhanden?");
            pDialog.setLabels(iSatzart);
            return iSatzart;
        }
    }

    /**
     * Resolves one person referenced by pBODetail. Anrede, Titel and Land are resolved and saved
     * first, then the person fields are extracted; a query on the table's last unique key within
     * the current mandant decides whether a matching person exists. Exactly one hit is used
     * directly, otherwise the user picks from pBOList, and with no pick the imported person is
     * saved as new. An absent chunk leaves pBODetail untouched.
     */
    private void addToPerson(Bewohner pBewohner,
                             WBXmlChunk pMasterChunk,
                             String pChunkName,
                             Person pBOMaster,
                             BusinessObject pBODetail,
                             String pPersonFKName,
                             Integer pClass,
                             ArrayList<? extends BusinessObject> pBOList) throws Exception
    {
        WBXmlChunk lChunk = pMasterChunk.getChild(pChunkName);
        if (lChunk != null) {
            // Each lookup is saved right away, outside any later save of the person or relation.
            ArrayList<BusinessObject> lAddToDetail = addToDetail(pBewohner, lChunk, CHUNK_ANREDE, new Anrede(), pBOMaster, "ANRE_BEZEICHNUNG", "PERS_ANRE_ID");
            if (lAddToDetail != null) {
                TransactionHandler.save(lAddToDetail);
            }

            ArrayList<BusinessObject> lAddToDetail1 = addToDetail(pBewohner, lChunk, CHUNK_TITEL, new Titel(), pBOMaster, "TITE_BEZEICHNUNG", "PERS_TITE_ID");
            if (lAddToDetail1 != null) {
                TransactionHandler.save(lAddToDetail1);
            }

            ArrayList<BusinessObject> lAddToDetail2 = addToDetail(pBewohner, lChunk, CHUNK_LAND, new Staat(), pBOMaster, "STAA_NAME", "PERS_LAND_ID");
            if (lAddToDetail2 != null) {
                TransactionHandler.save(lAddToDetail2);
            }
            extractChunk(pBOMaster, lChunk, iTypeConverter, iSketchButtons);

            // Personen nach Ähnlichkeit zum Master sortieren
            if (pBOList.isEmpty() == false && pBOList.get(0) instanceof Person) {
                Collections.sort(pBOList, new ZippZappAuswahlDialog.PersonenUmzugComparator(pBOMaster));
            }

            Personentyp lPersonentyp = pBOMaster.getPersonentyp();
            QueryDefinition lQuery = new QueryDefinition(pBOMaster.getClass());
            TableDescription lMyTableDescription = pBOMaster.getMyTableDescription();

            ArrayList<UniqueKeyDescription> lUniqueKeys = lMyTableDescription.getUniqueKeys();
            // The last unique key of the table is used, so the table must declare at least one or
            // get throws.
            int lLastIndex = lUniqueKeys.size() - 1;

            UniqueKeyDescription lUk = lUniqueKeys.get(lLastIndex);
            ArrayList<String> lUniqueKeysExcluded = new ArrayList<String>();
            lUk.getColumnNames().forEach(lCol -> lUniqueKeysExcluded.add(lCol));

            ArrayList<String> lBuildExcludeList = buildExcludeList(lMyTableDescription);
            // The mandant column is dropped from the key and the current mandant is added to the
            // where clause below, so a person is searched in the target mandant whatever mandant
            // id the extracted object holds. Example: key columns PERS_MAND_ID, A, B, C with C in
            // the exclude list leave A and B in the where clause.
            lUniqueKeysExcluded.remove("PERS_MAND_ID");
            UniqueKeyDescription lUniqueKeyDescriptionExcluded = new UniqueKeyDescription();
            lBuildExcludeList.forEach(lCol -> lUniqueKeysExcluded.remove(lCol));
            lUniqueKeysExcluded.forEach(lCol -> lUniqueKeyDescriptionExcluded.addColumnName(lCol));
            String lUniqueKeyWhereClause = Validation.getUniqueKeyWhereClause(Application.getInstance().getDanConnection(),
                                                                              lMyTableDescription,
                                                                              pBOMaster,
                                                                              BusinessObjectUtil.getFormat(),
                                                                              lUniqueKeyDescriptionExcluded);

            lQuery.setWhereClause(lUniqueKeyWhereClause +
                                  " AND " +
                                  BusinessObjectUtil.getFormat().formatWhereCurrentMandant(pBOMaster.getClass()));

            ArrayList<? extends BusinessObject> lBOList = lQuery.executeQuery();
            // Zero or several hits, or a hit that is not a Person, lead to the dialog.
            if (lBOList.size() == 1 && lBOList.get(0) instanceof Person) {
                BusinessObject lBusinessObject = lBOList.get(0);
                pBODetail.setValue(pPersonFKName, lBusinessObject);
                // Version übernehmen
                pBOMaster.setTransactionIdentification(lBusinessObject.getTransactionIdentification());
            }
            else {
                String lAnzeigeText = pBOMaster.getClass().getSimpleName() + " " + pBOMaster.getNachnameVorname();
                BusinessObject lBO = ZippZappAuswahlDialog.showDialog(pBewohner, lAnzeigeText, pBOList, pClass, false);
                if (lBO != null) {
                    // the list may hold short persons of a superclass (Bezugsperson); the key takes the chosen person as the master's class
                    pBODetail.setValue(pPersonFKName, pBOMaster.getClass().isInstance(lBO) ? lBO : BusinessObjectUtil.getBusinessObject(lBO.getId(), pBOMaster.getClass()));
                }
                else {
                    // The Personentyp read after extraction is put back before the new person is
                    // saved.
                    if (lPersonentyp != null) {
                        pBOMaster.setPersonentyp(lPersonentyp);
                    }
                    TransactionHandler.save(pBOMaster);
                    pBODetail.setValue(pPersonFKName, pBOMaster);
                }
            }
        }
    }


    /**
     * Returns the single element of pList whose values in all given columns equal those of pBO
     * after whitespace removal, compared through DanUtil.equals; zero or several matches return
     * null, which sends the caller to the dialog.
     */
    private BusinessObject searchBO(BusinessObject pBO, ArrayList<? extends BusinessObject> pList, String... pColumnName)
    {
        List<? extends BusinessObject> lCollect =
            pList.stream().filter(lBO -> Stream.of(pColumnName).allMatch(lCol -> DanUtil.equals(trimSpace(pBO.getValue(lCol)),
            trimSpace(lBO.getValue(lCol))))).collect(Collectors.toList());
        if (lCollect.size() == 1) {
            return lCollect.get(0);
        }
        return null;
    }


    /**
     * Removes every whitespace character, not just at the ends, so "Dr. med." becomes "Dr.med.";
     * null stays null and other types are compared by their toString.
     */
    private String trimSpace(Object pString)
    {
        if (pString != null) {
            return pString.toString().replaceAll("\\s+", "");
        }
        return null;
    }


    /**
     * Must match the root tag that exportDaten writes.
     */
    @Override
    protected String getRootDataChunkName()
    {
        return fUMZUGKLIENT;
    }


    @SuppressWarnings("unused")
    private void throwAbbruchException(BusinessObject pBO) throws DanAbbruchException
    {
        String lMessage = "\"" + pBO + "\" ist in diesem Mandanten nicht vorhanden. Die abhängigen Datensätze konnten nicht übernommen werden.";
        throw new DanAbbruchException(lMessage);
    }


    /**
     * Every call builds a new parameter holding the single entry SKIP_UMZUG_VON_KLIENT, so each
     * element of a parallel parameter list is its own object. Saves of lookup lists and several
     * single records here pass no parameter at all.
     */
    @SuppressWarnings("unchecked")
    private TransactionParameter<String, String> getTransPara()
    {
        TransactionParameter<String, String> transPara = new TransactionParameter<String, String>(1);
        transPara.put("SKIP_UMZUG_VON_KLIENT", "SKIP_UMZUG_VON_KLIENT");
        return transPara;
    }

    /**
     * Exports the Bewohner's Massnahmen valid today with their terms, Engel and ENP diagnoses, and
     * imports them as ended Massnahmen dated to yesterday. Child Massnahmen are linked to their
     * father through the father's problem number written as MASS_VATER_ID.
     */
    private class UmzugXMLPflegeplanung {
        private static final String CHUNK_PFLEGEPLANUNG         = "Pflegeplanung";
        private static final String CHUNK_MASSNAHME             = "Massnahme";
        private static final String CHUNK_MASSNAHME_TERMIN      = "MassnahmeTermin";
        private static final String CHUNK_MAHLZEIT              = "Mahlzeit";
        private static final String CHUNK_LAGERUNG              = "Lagerung";
        private static final String CHUNK_ENGEL                 = "Engel";
        private static final String CHUNK_ENP_MASSNAHMEN_DIAGNOSE = "ENPMassnahmenDiagnose";
        private static final String CHUNK_ENP_BEWOHNER_DIAGNOSE   = "ENPBewohnerDiagnose";


        public UmzugXMLPflegeplanung()
        {
        }


        /**
         * Writes one Pflegeplanung chunk holding a Massnahme chunk per Massnahme valid now, roots
         * first. Each Massnahme chunk nests its terms (with Mahlzeit and Lagerung), its Engel and
         * its ENP diagnoses.
         */
        public void exportPflegeplanung(Bewohner pBewohner) throws Exception
        {
            WBXmlChunk lPflegeplanungChunk = new WBXmlChunk();
            lPflegeplanungChunk.setTag(CHUNK_PFLEGEPLANUNG);

            DanDate lHeute = DanProgram.getActivatedProgram().getUhrHandler().getTime();
            ArrayList<Massnahme> lMassnahmenList = Massnahme.queryMassnahme(pBewohner, null, lHeute, true, null);
            // The query result is narrowed again to Massnahmen valid at the exact current time.
            lMassnahmenList = lMassnahmenList.stream().filter(pMassnahme -> pMassnahme.isGueltigAmUm(lHeute)).collect(Collectors.toCollection(ArrayList<Massnahme>::new));

            // Root-Massnahmen zuerst
            Collections.sort(lMassnahmenList, new Comparator<Massnahme>() {

                @Override
                public int compare(Massnahme pMass1, Massnahme pMass2)
                {
                    if ((pMass1.getVaterMassnahme() == null) == (pMass2.getVaterMassnahme() == null)) {
                        return 0;
                    }

                    if (pMass1.getVaterMassnahme() == null) {
                        return -1;
                    }
                    return 1;
                }

            });

            // Terms and ENP diagnoses are fetched once for all Massnahmen and matched to each by
            // equals in the loops below.
            ArrayList<MassnahmenTermin> lTermineList = MassnahmenTermin.queryTermineUmzugKlient(lMassnahmenList, lHeute);

            ArrayList<EnpMassnahmenDiagnose> lENPMassnahmenDiagnosen = EnpMassnahmenDiagnose.queryFuerMassnahmen(lMassnahmenList);
            
            for (Massnahme lMassnahme : lMassnahmenList) {
                WBXmlChunk lMassnahmeChunk = buildChunk(lMassnahme, CHUNK_MASSNAHME, iTypeConverter);

                if (lMassnahme.getVaterMassnahme() != null) {
                    // The father is read in full so that its complete problem number is available
                    // for the MASS_VATER_ID attribute.
                    Massnahme lVaterMassnahme = (Massnahme)lMassnahme.getVaterMassnahme().readFallsSpalteNull();
                    lMassnahmeChunk.addAttribute("MASS_VATER_ID", lVaterMassnahme.getProblemNrComplete());
                }
                
                for (MassnahmenTermin lMassnahmenTermin : lTermineList) {
                    if (lMassnahme.equals(lMassnahmenTermin.getMassnahme())) {
                        WBXmlChunk lTerminChunk = buildChunk(lMassnahmenTermin, CHUNK_MASSNAHME_TERMIN, iTypeConverter);
                        
                        Mahlzeit lMahlzeit = lMassnahmenTermin.getMahlzeit();
                        if (lMahlzeit != null) {
                            // Mahlzeit and Lagerung are read in full so the chunk carries the text
                            // that import matches on MAHL_BEZEICHNUNG and LAGE_BEZEICHNUNG.
                            lTerminChunk.addChild(buildChunk(lMahlzeit.readFallsSpalteNull(), CHUNK_MAHLZEIT, iTypeConverter));
                        }
                        
                        Lagerung lLagerung = lMassnahmenTermin.getLagerung();
                        if (lLagerung != null) {
                            lTerminChunk.addChild(buildChunk(lLagerung.readFallsSpalteNull(), CHUNK_LAGERUNG, iTypeConverter));
                        }
                        
                        lMassnahmeChunk.addChild(lTerminChunk);
                    }
                }                
                // The Engel is loaded again by id so its chunk gets all columns.
                if (lMassnahme.getEngel() != null) {
                    // vollständig lesen
                    BusinessObject lEngel = BusinessObjectUtil.getBusinessObject(lMassnahme.getEngel().getId(), Engel.class);
                    lMassnahmeChunk.addChild(buildChunk(lEngel, CHUNK_ENGEL, iTypeConverter));
                }        
                // ENP-Diagnosen exportieren
                for (EnpMassnahmenDiagnose lEnpDiagnose : lENPMassnahmenDiagnosen) {
                    if (lMassnahme.equals(lEnpDiagnose.getMassnahme())) {
                        WBXmlChunk lENP_MassnahmenChunk = buildChunk(lEnpDiagnose, CHUNK_ENP_MASSNAHMEN_DIAGNOSE, iTypeConverter);
                        WBXmlChunk lENP_BewohnerChunk = buildChunk(lEnpDiagnose.getBewohnerDiagnose(), CHUNK_ENP_BEWOHNER_DIAGNOSE, iTypeConverter);
                        lENP_MassnahmenChunk.addChild(lENP_BewohnerChunk);
                        
                        lMassnahmeChunk.addChild(lENP_MassnahmenChunk);
                    }
                }
                lPflegeplanungChunk.addChild(lMassnahmeChunk);
            }

            iRootChunk.addChild(lPflegeplanungChunk);
        }


        /**
         * Imports each Massnahme chunk as a separate transaction. The existing Massnahmen are used
         * to reject duplicates and to choose variant numbers; if that query fails, the list stays
         * null and both checks treat it as empty.
         */
        public void importPflegeplanung(Bewohner pBewohner)
        {
            ArrayList<Massnahme> lMassnahmenList = null;
            boolean lMassnahmeImportiert = false;

            try {
                lMassnahmenList = Massnahme.queryMassnahmePrioSorted(pBewohner, true, true, null);
            } catch (Exception e) {
                iSketchButtons.exceptionHandling(e);
            }

            // Without a Pflegeplanung chunk nothing is imported and no message is written.
            WBXmlChunk lChunkPflegeplanung = iRootChunk.getChild(CHUNK_PFLEGEPLANUNG);
            if (lChunkPflegeplanung == null) {
                return;
            }

            // alte Problem-Nr -> neu angelegte Root-Massnahme (für den Vater-Verweis)
            HashMap<String, Massnahme> lHashMap = new HashMap<String, Massnahme>();

            // Only Massnahmen whose type is among these allowed types are imported.
            ArrayList<MassnahmeArt> lMassnahmeArtenList = MassnahmeArt.getMassnahmeArten(null).getArrayList();

            for (WBXmlChunk lChunk : lChunkPflegeplanung) {
                try {
                    if (CHUNK_MASSNAHME.equals(lChunk.getTag())) {
                        ArrayList<BusinessObject> lSaveListe = new ArrayList<BusinessObject>(0);
                        ArrayList<TransactionParameter> lSaveTransParam = new ArrayList<TransactionParameter>();

                        Massnahme lMassnahme = new Massnahme();
                        extractChunk(lMassnahme, lChunk, iTypeConverter, iSketchButtons);

                        // Massnahmenarten einzeln wegfiltern
                        if (lMassnahmeArtenList.contains(lMassnahme.getMassnahmenArt()) == false) {
                            iSketchButtons.setValuePROTOKOLL("\n\nDie Maßnahme mit der Nr "
                                                             + lMassnahme.getProblemNrComplete()
                                                             + " wurde nicht importiert. Weil die Maßnahmenart: '"
                                                             + lMassnahme.getMassnahmenArt()
                                                             + "' nicht erlaubt ist. ");
                            continue;
                        }

                        if (lChunk.hasAttribute("MASS_VATER_ID")) {
                            // Only roots are put into the map, so a child whose father is itself a
                            // child is skipped with this message.
                            if (lHashMap.containsKey(lChunk.getAttribute("MASS_VATER_ID"))) {
                                lMassnahme.setVaterMassnahme(lHashMap.get(lChunk.getAttribute("MASS_VATER_ID")));
                                lMassnahme.setIgnoreVaterZusatzInsert(true);
                            }
                            else {
                                iSketchButtons.setValuePROTOKOLL("Die Vater-Maßnahme mit der Nr "
                                                                 + lChunk.getAttribute("MASS_VATER_ID")
                                                                 + " wurde nicht importiert. Deswegen wurde auch die Massnahme mit der Nr "
                                                                 + lMassnahme.getProblemNrComplete() + " nicht importiert.");
                                continue;
                            }
                        }

                        // prüfen, ob Massnahme schon existiert. Wenn Ja, dann nicht anlegen
                        validateMassnahme(lMassnahmenList, lMassnahme);

                        // Taken before the variant number is changed below, so the key equals the
                        // number the export wrote into MASS_VATER_ID of the children.
                        String lOldKey = lMassnahme.getProblemNrComplete();
                        lMassnahme.setBewohner(pBewohner);
                        // GueltigVon und Bis auf den Beginn des Vortags setzen
                        DanDate lGestern = DanProgram.getActivatedProgram().getUhrHandler().getTime().getPreviousDay().getStartOfDay();
                        lMassnahme.setGueltigVon(lGestern);
                        lMassnahme.setGueltigBis(lGestern);
                        lMassnahme.setIstBeendet(Boolean.TRUE);

                        // The new variant number follows the highest existing one with the same
                        // AnamneseTyp, AnamnesePunkt and ProblemNummer.
                        lMassnahme.setVariantenNummer(searchNextVariantenNr(lMassnahmenList, lMassnahme));

                        WBXmlChunk lEngelChunk = lChunk.getChild(CHUNK_ENGEL);
                        if (lEngelChunk != null) {
                            Engel lEngel = new Engel();

                            extractChunk(lEngel, lEngelChunk, iTypeConverter, iSketchButtons);
                            lEngel.setBewohner(pBewohner);
                            lMassnahme.setEngel(lEngel);
                            lSaveListe.add(lEngel);
                            lSaveTransParam.add(getTransPara());
                        }

                        lSaveListe.add(lMassnahme);
                        lSaveTransParam.add(getTransPara());

                        MassnahmenHistorie historie = new MassnahmenHistorie();
                        historie.setMassnahme(lMassnahme);
                        historie.setEreignis(MassnahmenHistorienEreignis.UMZUG_KLIENT_BEWOHNER);

                        ((ArrayList)lSaveListe).add(historie);
                        lSaveTransParam.add(getTransPara());

                        for (WBXmlChunk lTerminChunk : lChunk) {
                            if (CHUNK_MASSNAHME_TERMIN.equals(lTerminChunk.getTag())) {
                                MassnahmenTermin lMassnahmeTermin = new MassnahmenTermin();

                                extractChunk(lMassnahmeTermin, lTerminChunk, iTypeConverter, iSketchButtons);

                                lMassnahmeTermin.setMassnahme(lMassnahme);

                                DanDate lHeute = DanProgram.getActivatedProgram().getUhrHandler().getTime();
                                // Example: a term valid from three days ago to two days ago gets
                                // yesterday as start, which lies after its end, so it is dropped
                                // with a message; a term starting tomorrow keeps its dates.
                                if (lMassnahmeTermin.getGueltigVon().isSmallerThanOrEqualToOhneZeit(lHeute)) {
                                    lMassnahmeTermin.setGueltigVon(lGestern);
                                    if (lMassnahmeTermin.getGueltigBis() != null &&
                                        lMassnahmeTermin.getGueltigVon().isGreaterThan(lMassnahmeTermin.getGueltigBis()) == true) {
                                        String message = "Der Termin zur Maßnahme " + lMassnahme.getProblemNrComplete() + ", der am " +
                                                         lMassnahmeTermin.getGueltigBis() + " endet, wird nicht übernommen.";
                                        iSketchButtons.setValuePROTOKOLL(message);

                                        // Skips only this term; the Massnahme and its other terms
                                        // are still imported.
                                        continue;
                                    }
                                }

                                // Mahlzeit and Lagerung lookups are saved right away, before and
                                // apart from the Massnahme's own save.
                                ArrayList<BusinessObject> lAddToDetail = addToDetail(pBewohner, lTerminChunk, CHUNK_MAHLZEIT, new Mahlzeit(), lMassnahmeTermin, "MAHL_BEZEICHNUNG", "MSTE_MAHL_ID");
                                if (lAddToDetail != null) {
                                    TransactionHandler.save(lAddToDetail);
                                }
                                ArrayList<BusinessObject> lAddToDetail1 = addToDetail(pBewohner, lTerminChunk, CHUNK_LAGERUNG, new Lagerung(), lMassnahmeTermin, "LAGE_BEZEICHNUNG", "MSTE_LAGE_ID");
                                if (lAddToDetail1 != null) {
                                    TransactionHandler.save(lAddToDetail1);
                                }

                                lSaveListe.add(lMassnahmeTermin);
                                lSaveTransParam.add(getTransPara());
                            }
                        }
                        // ENP-Diagnosen importieren
                        for (WBXmlChunk lENPDiagnoseChunk : lChunk) {
                            if (CHUNK_ENP_MASSNAHMEN_DIAGNOSE.equals(lENPDiagnoseChunk.getTag())) {
                                // Without the ENP licence the exception ends this Massnahme before
                                // its save, though lookups already saved above stay in the
                                // database.
                                if (DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.ENP).isValid() == true) {
                                    // Lizenz aktiv
                                    EnpMassnahmenDiagnose lENPDiagnose = new EnpMassnahmenDiagnose();

                                    extractChunk(lENPDiagnose, lENPDiagnoseChunk, iTypeConverter, iSketchButtons);

                                    lENPDiagnose.setMassnahme(lMassnahme);

                                    WBXmlChunk lENPBewohnerChunk = lENPDiagnoseChunk.getChild(CHUNK_ENP_BEWOHNER_DIAGNOSE);
                                    if (lENPBewohnerChunk != null) {
                                        EnpBewohnerDiagnose lEnpBewohnerDiagnose = new EnpBewohnerDiagnose();

                                        extractChunk(lEnpBewohnerDiagnose, lENPBewohnerChunk, iTypeConverter, iSketchButtons);
                                        lENPDiagnose.setEnpBewohnerDiagnose(lEnpBewohnerDiagnose);
                                        lEnpBewohnerDiagnose.setMassnahme(lMassnahme);
                                        // The Bewohner diagnosis is added before the ENP
                                        // Massnahmen diagnosis that references it.
                                        lSaveListe.add(lEnpBewohnerDiagnose);
                                        lSaveTransParam.add(getTransPara());
                                    }

                                    lSaveListe.add(lENPDiagnose);
                                    lSaveTransParam.add(getTransPara());
                                } else {
                                    // kein ENP
                                    StringBuffer lMessage = new StringBuffer("\nDie Maßnahme: ");
                                    lMessage.append(lMassnahme.getProblemNrComplete());
                                    lMessage.append(" wurde nicht übertragen, da im Mandant: ");
                                    lMessage.append(DanProgram.getActivatedProgram().getDatabaseDataHandler().getCurrentMandant().getBezeichnung());
                                    lMessage.append(" nicht ENP lizenziert ist.");

                                    throw new DanException(lMessage.toString());
                                }
                            }
                        }
                        TransactionHandler.save(lSaveListe, lSaveTransParam, null);
                        if (lMassnahme.getVaterMassnahme() == null) { // nur Root Massnahmen
                            lHashMap.put(lOldKey, lMassnahme);
                        }
                        // Set only after a successful save, so the closing message appears only
                        // when at least one Massnahme was imported.
                        lMassnahmeImportiert = true;
                    }
                } catch (Exception e) {
                    iSketchButtons.exceptionHandling(e);
                }
            }

            if (lMassnahmeImportiert) {
                String lMessage = "\n\nImportierte Planungen auf 'evaluiert' gesetzt. Bitte in der Planung das Kästchen 'Evaluierte anzeigen' aktivieren.";
                iSketchButtons.setValuePROTOKOLL(lMessage);
            }
        }


        /**
         * Throws when an existing Massnahme has the same MassnahmenArt, AnamnesePunkt and
         * Pflegemassnahme and its validity period overlaps the imported one, as
         * ZeitPeriode.hatUeberschneidung decides; a null list passes.
         */
        private void validateMassnahme(ArrayList<Massnahme> pMassnahmenList, Massnahme pMassnahme) throws Exception
        {
            Long lAnamnesePunkt = pMassnahme.getAnamnesePunkt();
            MassnahmeArt lMassnahmenArt = pMassnahme.getMassnahmenArt();
            String lPflegemassnahme = pMassnahme.getPflegemassnahme();
            DanDate lGueltigVon = pMassnahme.getGueltigVon();
            DanDate lGueltigBis = pMassnahme.getGueltigBis();

            if (pMassnahmenList != null) {
                for (Massnahme lMassnahme : pMassnahmenList) {
                    if (DanUtil.equals(lMassnahmenArt, lMassnahme.getMassnahmenArt()) && DanUtil.equals(lAnamnesePunkt, lMassnahme.getAnamnesePunkt()) &&
                        DanUtil.equals(lPflegemassnahme, lMassnahme.getPflegemassnahme()) &&
                        ZeitPeriode.hatUeberschneidung(lGueltigVon, lGueltigBis, lMassnahme.getGueltigVon(), lMassnahme.getGueltigBis())) {
                        StringBuffer lMessage = new StringBuffer("Die Maßnahme: ");
                        lMessage.append(pMassnahme.getProblemNrComplete());
                        lMessage.append(" wurde nicht importiert, da es bereits die gleich lautende Maßnahme: ");
                        lMessage.append(lMassnahme.getProblemNrComplete());
                        lMessage.append(" gibt. Massnahme: ");
                        lMessage.append(lMassnahme.toString());

                        throw new DanException(lMessage.toString());
                    }
                }
            }
        }


        /**
         * Starts from the imported Massnahme's own variant number, raises it to any higher number
         * among existing Massnahmen with equal AnamneseTyp, AnamnesePunkt and ProblemNummer, and
         * adds one. Example: imported 2 with existing 1 and 4 gives 5; with existing 1 only it
         * gives 3. A null key field matches nothing.
         */
        private Long searchNextVariantenNr(ArrayList<Massnahme> pMassnahmenList, Massnahme pCurrentMassnahme)
        {
            AnamneseTyp lAnamneseTyp = pCurrentMassnahme.getAnamneseTyp();
            Long lAnamnesePunkt = pCurrentMassnahme.getAnamnesePunkt();
            Long lProblemNummer = pCurrentMassnahme.getProblemNummer();
            int lVariantenNr = pCurrentMassnahme.getVariantenNummer().intValue();

            if (pMassnahmenList != null) {
                for (Massnahme lMassnahme : pMassnahmenList) {
                    int lCurrentVariantenNr = lMassnahme.getVariantenNummer().intValue();

                    if (lAnamneseTyp != null && lAnamneseTyp.equals(lMassnahme.getAnamneseTyp()) && lAnamnesePunkt != null &&
                        lAnamnesePunkt.equals(lMassnahme.getAnamnesePunkt()) && lProblemNummer != null &&
                        lProblemNummer.equals(lMassnahme.getProblemNummer()) && lCurrentVariantenNr > lVariantenNr) {
                        lVariantenNr = lCurrentVariantenNr;
                    }
                }
            }
            return new Long(lVariantenNr + 1);
        }
    }

    /**
     * Exports the diagnosis assignments and the last aerztliche Information, and imports them as a
     * new stand for the target Bewohner.
     */
    private class UmzugXMLAerztlicheInformation {
        /**
         * Diagnosis assignments are written first, as root chunks. The last aerztliche Information
         * follows with its timestamp and text columns; vaccinations go either as assignment chunks
         * or as the free-text column. Without an aerztliche Information only the assignments are
         * written.
         */
        public void exportAI(Bewohner pBewohner) throws Exception
        {
            ArrayList<ZuordnungKlientenDiagnosen> lZuordnugnsListe = exportDiagnosen(pBewohner);
            Aerztliche_Information lLast = Aerztliche_Information.getLastMitZugeordnetenImpfungen(pBewohner);
            if (lLast == null) {
                return;
            }

            WBXmlChunk lChunk = buildChunk(lLast, CHUNK_AERZTLICHE_INFORMATION, iTypeConverter);
            // The timestamp is written on its own because import removes it from the object and
            // compares it with the target's last stand.
            addToChunkTimestamp(lChunk, lLast, "AEIN_TIMESTAMP", iTypeConverter);

            addToChunk(lChunk, lLast, "ARZT_INFOS_ALLERGIEN", iTypeConverter);
            addToChunk(lChunk, lLast, "ARZT_INFOS_BEMERKUNG", iTypeConverter);
            addToChunk(lChunk, lLast, "ARZT_INFOS_BETRACHTUNG", iTypeConverter);
            addToChunk(lChunk, lLast, "ARZT_INFOS_DIAGNOSE_DEMENZIELL", iTypeConverter);
            // The free-text diagnoses column is only exported when no structured diagnosis
            // assignments exist.
            if (DanUtil.isEmpty(lZuordnugnsListe)) {
                addToChunk(lChunk, lLast, "ARZT_INFOS_DIAGNOSEN", iTypeConverter);
            }
            addToChunk(lChunk, lLast, "ARZT_INFOS_ERKRANKUNGEN", iTypeConverter);
            if (lLast.hasZugeordneteImpfungen()) {
                for (ZuordnungAerzlicheInformationImpfung lZuordnung : lLast.getZugeordneteImpfungen()) {
                    WBXmlChunk lZuordnungChunk = buildChunk(lZuordnung, CHUNK_ZUO_AEIN_IMPF, iTypeConverter);
                    lZuordnungChunk.addChild(buildChunk(lZuordnung.getImpfung(), CHUNK_IMPFUNG, iTypeConverter));
                    lChunk.addChild(lZuordnungChunk);
                }
            }
            else {
                addToChunk(lChunk, lLast, "ARZT_INFOS_IMPFUNGEN", iTypeConverter);
            }
            addToChunk(lChunk, lLast, "ARZT_INFOS_MEDIKATION", iTypeConverter);
            addToChunk(lChunk, lLast, "ARZT_INFOS_THERAPIEN", iTypeConverter);
            iRootChunk.addChild(lChunk);
        }


        /**
         * Adds one root chunk per diagnosis assignment and returns the list, which exportAI uses
         * to decide whether to write the free-text diagnoses.
         */
        private ArrayList<ZuordnungKlientenDiagnosen> exportDiagnosen(Bewohner pBewohner) throws Exception
        {
            ArrayList<ZuordnungKlientenDiagnosen> lZuordnugnsListe = ZuordnungKlientenDiagnosen.queryZuordnungFuerKlient(pBewohner, false, false);
            if (DanUtil.isNotEmpty(lZuordnugnsListe)) {
                for (ZuordnungKlientenDiagnosen lZuordnung : lZuordnugnsListe) {
                    WBXmlChunk lZuordnungChunk = buildChunk(lZuordnung, CHUNK_ZUO_DIAGNOSE, iTypeConverter);
                    iRootChunk.addChild(lZuordnungChunk);
                }
            }
            return lZuordnugnsListe;
        }


        /**
         * Imports diagnosis assignments first, whether or not an aerztliche Information chunk
         * exists. The aerztliche Information is then stored as the next stand only when its
         * timestamp is newer than the target's last one, together with its vaccination assignments
         * in one save; any exception is reported.
         */
        public void importAI(Bewohner pBewohner)
        {
            try {
                importDiagnosen(pBewohner);

                WBXmlChunk lChunk = iRootChunk.getChild(CHUNK_AERZTLICHE_INFORMATION);
                if (lChunk == null) {
                    return;
                }

                ArrayList<BusinessObject> lSaveList = new ArrayList<BusinessObject>();

                Aerztliche_Information lAerztlicheInformation = new Aerztliche_Information();
                extractChunk(lAerztlicheInformation, lChunk, iTypeConverter, iSketchButtons);
                extractFromChunk(lChunk, lAerztlicheInformation, "ARZT_INFOS_ALLERGIEN", iTypeConverter);
                extractFromChunk(lChunk, lAerztlicheInformation, "ARZT_INFOS_BEMERKUNG", iTypeConverter);
                extractFromChunk(lChunk, lAerztlicheInformation, "ARZT_INFOS_BETRACHTUNG", iTypeConverter);
                extractFromChunk(lChunk, lAerztlicheInformation, "ARZT_INFOS_DIAGNOSE_DEMENZIELL", iTypeConverter);
                extractFromChunk(lChunk, lAerztlicheInformation, "ARZT_INFOS_DIAGNOSEN", iTypeConverter);
                extractFromChunk(lChunk, lAerztlicheInformation, "ARZT_INFOS_ERKRANKUNGEN", iTypeConverter);
                extractFromChunk(lChunk, lAerztlicheInformation, "ARZT_INFOS_IMPFUNGEN", iTypeConverter);
                extractFromChunk(lChunk, lAerztlicheInformation, "ARZT_INFOS_MEDIKATION", iTypeConverter);
                extractFromChunk(lChunk, lAerztlicheInformation, "ARZT_INFOS_THERAPIEN", iTypeConverter);

                // The timestamp taken over by extractChunk is removed from the object and read
                // separately; a missing timestamp stops the import without saving.
                lAerztlicheInformation.removeColumnValue("AEIN_TIMESTAMP");
                DanDate lTimestamp = extractFromChunkTimestamp(lChunk, "AEIN_TIMESTAMP", iTypeConverter);
                if (lTimestamp == null) {
                    return;
                }

                Aerztliche_Information lLast = Aerztliche_Information.getLast(pBewohner);
                // Example: an imported timestamp equal to that of the target's last stand is
                // refused, since the test is greater than or equal.
                if (lLast != null && lLast.getTimestamp().isGreaterThanOrEqualTo(lTimestamp)) {
                    throw new DanException("Die ärztliche Information mit dem Stand " + lAerztlicheInformation.getStand() +
                                           " wurde nicht importiert, da es bereits eine ärztliche Information aktuelleren Datums gibt.");
                }
                // Example: target's last stand 2 gives the imported one stand 3; without any stand
                // it becomes 1.
                if (lLast != null) {
                    lAerztlicheInformation.setValue("AEIN_STAND", lLast.getStand() + 1L);
                }
                else {
                    lAerztlicheInformation.setValue("AEIN_STAND", new Long(1L));
                }

                lAerztlicheInformation.setValue("AEIN_PERSCLIENT_ID", pBewohner);
                lSaveList.add(lAerztlicheInformation);

                for (WBXmlChunk lZuordnungChunk : lChunk) {
                    if (CHUNK_ZUO_AEIN_IMPF.equals(lZuordnungChunk.getTag())) {
                        ZuordnungAerzlicheInformationImpfung lZuordnung = new ZuordnungAerzlicheInformationImpfung();

                        ArrayList<BusinessObject> lAddToDetail = addToDetail(pBewohner,
                                                                             lZuordnungChunk,
                                                                             CHUNK_IMPFUNG,
                                                                             new Impfung(),
                                                                             lZuordnung,
                                                                             "IMPF_BEZEICHNUNG",
                                                                             "AIIM_IMPF_ID");
                        if (lAddToDetail != null) {
                            TransactionHandler.save(lAddToDetail);
                        }

                        lZuordnung.setValue("AIIM_PERSCLIENT_ID", pBewohner);
                        lZuordnung.setValue("AIIM_AEIN_ID", lAerztlicheInformation);
                        // The date attribute is parsed as a long; a missing or non-numeric value
                        // throws, which aborts the whole aerztliche Information import.
                        lZuordnung.setValue("AIIM_DATUM",
                                            new DanDate(Long.parseLong(lZuordnungChunk.getAttribute("AIIM_DATUM"))));

                        lSaveList.add(lZuordnung);
                    }
                }

                TransactionHandler.save(lSaveList);
            } catch (Exception pEx) {
                iSketchButtons.exceptionHandling(pEx);
            }
        }


        /**
         * Collects every diagnosis assignment chunk of the root, points each at the target
         * Bewohner and saves them all in one call; there is no check against assignments already
         * present.
         */
        private void importDiagnosen(Bewohner pBewohner) throws Exception
        {
            ArrayList<BusinessObject> lSaveList = new ArrayList<BusinessObject>();
            for (WBXmlChunk lZuordnungChunk : iRootChunk) {
                if (CHUNK_ZUO_DIAGNOSE.equals(lZuordnungChunk.getTag())) {

                    ZuordnungKlientenDiagnosen lZuordnung = new ZuordnungKlientenDiagnosen();
                    extractChunk(lZuordnung, lZuordnungChunk, iTypeConverter, iSketchButtons);
                    lZuordnung.setValue("CLAD_PERSCLIENT_ID", pBewohner);
                    lSaveList.add(lZuordnung);
                }
            }
            TransactionHandler.save(lSaveList);

        }

    }
}
