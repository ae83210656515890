/*
 * Models one service master record of table LEISTUNGEN (alias LEIS) as a BusinessObject. Its typed
 * getters and setters read and write named column values, and it also keeps a cached current Preis
 * that is not a column. The static getTableDescription declares the columns, the unique key on
 * mandant plus number, and the dependent tables with their delete rules. It also installs an
 * anonymous Validator that checks how Leistungstyp, Einheit, Kostenträger, Pflegeart and automatic
 * planning may be combined. The static query methods build SQL WHERE text through a
 * DatabaseFormatter and return matching rows. The overridden insert, update and delete add checks
 * against dependent rows and keep the LEIS_GEGEN_LEIS_ID link mirrored on both records, and
 * copyLeistung runs the inner CopyLeistung transaction that inserts a copy with its related rows
 * and then limits the old record.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.controlling.DanFactory;
import dan.controlling.basic.BasicBewohnerCache;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.controlling.systemproperties.customids.CustomID95294;
import dan.database.DanConnection;
import dan.database.DeleteDefinition;
import dan.database.QueryDefinition;
import dan.database.StammdatenQueryHandler;
import dan.database.StammdatenUpdateHandler;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.implementation.UpdateReturn;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.DependendTable;
import dan.database.metaData.DependendTableOnDeleteRule;
import dan.database.metaData.PreCommitValidator;
import dan.database.metaData.PreTransactionZustandCache;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.database.metaData.Validator;
import dan.database.metaData.databaseCreation.DatabaseManipulator;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.framework.DanNewFrameworkReference;
import dan.project.amabr.WBModuleAmAbrBridge;
import dan.project.ambulant.DanAmbulant;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanProgram;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.leistung.LeistungFilter;
import dan.stammdaten.shared.AktuellComboBoxModel;
import dan.util.AngebrocheneZeitraumBehandlung;
import dan.util.DTA_Verfahren;
import dan.util.DanDate;
import dan.util.DanObject;
import dan.util.DanUtil;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.Prozentsatz;
import dan.util.Uhr;
import dan.util.Version;
import dan.util.ZeitPeriode;
import dan.util.bereiche.BereichHandler;
import dan.util.dta.DTAVerguetungsart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Implements Bereich<DanDate> through getVon and getBis, which return the automatic planning
 * period. This lets validateEinzelnachweisKZ hand the object itself to BereichHandler as a date
 * range.
 */
public class Leistung extends BusinessObject implements BereichHandler.Bereich<DanDate> {
    /**
     * These public constants are the literal column names. They are used by the column
     * declarations, the accessors and the field validation exceptions alike, so changing one
     * changes the database column it points to.
     */
    public static final String LEIS_EINZELNACH_KZ = "LEIS_EINZELNACH_KZ";
    public static final String LEIS_LEISTUNGSART_DTA = "LEIS_LEISTUNGSART_DTA";
    public static final String LEIS_VERGUETUNGSART = "LEIS_VERGUETUNGSART";
    public static final String LEIS_WEGGEBUEHREN_ART = "LEIS_WEGGEBUEHREN_ART";
    public static final String LEIS_ENTLASTUNGSLEISTUNGS_ART = "LEIS_ENTLASTUNGSLEISTUNGS_ART";
    public static final String LEIS_ZUSCHLAGSART = "LEIS_ZUSCHLAGSART";
    public static final String LEIS_ZUSCHLAG_ZUORDNUNG = "LEIS_ZUSCHLAG_ZUORDNUNG";
    public static final String LEIS_ZUSCHLAG = "LEIS_ZUSCHLAG";
    public static final String LEIS_ZUSCHLAG_KLARTEXT = "LEIS_ZUSCHLAG_KLARTEXT";
    public static final String LEIS_KENNZEICHEN_PFLEGESATZ = "LEIS_KENNZEICHEN_PFLEGESATZ";
    public static final String LEIS_EXPORT_TYP = "LEIS_EXPORT_TYP";
    public static final String LEIS_ENTLASSMONAT_KZ = "LEIS_ENTLASSMONAT_KZ";
    /**
     * Held only in memory and never declared as a column. getLeistungKomplett fills it for a
     * Stichtag, setAktuellerPreis replaces it, and the copy constructor carries it into clones.
     */
    private Preis aktuellerPreis = null;
    /**
     * Becomes true in setAktuellerPreis even when the price passed is null. It therefore records
     * that a lookup happened, not that a price exists.
     */
    private boolean preisNachgelesen = false;
    private DanDate iCopyVon;
    private DanDate iCopyAutomatischVon;
    /**
     * Optional hook that update calls after the row and the Gegenbuchung link have been written,
     * before the ZZ timestamp step. It stays set on the object for later updates until it is
     * replaced.
     */
    private Consumer<Leistung> iDoAfterUpdateInTransaction;

    /**
     * A new record starts with automatic planning and both month flags off and with the text
     * changeable. The validator unboxes these Boolean flags directly, so the defaults keep a fresh
     * object from holding null there.
     */
    public Leistung() {
        init();
    }

    /**
     * Applies the same defaults as the no-argument constructor on top of the id handed to
     * BusinessObject.
     */
    public Leistung(Long id) {
        super(id);
        init();
    }

    private void init() {
        setAutomatischePlanung(Boolean.FALSE);
        setAutomatikInAufnahmeMonat(Boolean.FALSE);
        setAutomatikInEntlassMonat(Boolean.FALSE);
        setTextAenderbar(Boolean.TRUE);
    }

    /**
     * Shared by clone and cloneWithoutPreis. Column values are copied by the BusinessObject copy
     * constructor, and only the in-memory price state is handled here.
     */
    protected Leistung(Leistung leistung, boolean pCloneWithoutPreis) {
        super(leistung);
        // When the cached price points back at the source object, it is cloned without that
        // reference and re-pointed at the new copy, so the copy's price never refers to the
        // original. A price owned by another object is cloned whole. With pCloneWithoutPreis the
        // copy starts with no price.
        if (!pCloneWithoutPreis && leistung.aktuellerPreis != null) {
            if (leistung.aktuellerPreis.getLeistung() == leistung) {
                aktuellerPreis = (Preis) leistung.aktuellerPreis.cloneWithoutLeistung();
                aktuellerPreis.setLeistung(this);
            } else {
                aktuellerPreis = (Preis) leistung.aktuellerPreis.clone();
            }
        }
        // The lookup flag is copied whether or not the price was copied.
        preisNachgelesen = leistung.preisNachgelesen;
    }

    @Override
    public Object clone() {
        // Keeps the cached price. CopyLeistung starts the new record from this clone and resets
        // its transaction identification before inserting it.
        return new Leistung(this, false);
    }

    /**
     * Same copy, but the cached Preis field is left null.
     */
    public Object cloneWithoutPreis() {
        return new Leistung(this, true);
    }

    @Override
    public String toString() {
        // Uses the number only when it is neither null, empty nor a single blank. Example: number
        // "4711" with Bezeichnung "Unterkunft" gives "4711, Unterkunft", while number " " falls
        // back to the BusinessObject text. queryLeistungsBezNr relies on this form for its map
        // values.
        String nummer = getNummer();
        if (nummer != null && !nummer.toString().equals("") && !nummer.toString().equals(" ")) {
            String bezeichnung = getBezeichnung();
            return nummer + ", " + bezeichnung;
        } else {
            return super.toString();
        }
    }

    public String getBezeichnung() {
        return (String)this.getValue("LEIS_BEZEICHNUNG");
    }

    public void setBezeichnung(String bezeichnung) {
        this.setValue("LEIS_BEZEICHNUNG", bezeichnung);
    }

    /**
     * Returns the raw Boolean, which may be null for rows loaded without the column. The
     * validator, update and checkVerteilungAufKonten unbox this value.
     */
    public Boolean getAutomatischePlanung() {
        return (Boolean)this.getValue("LEIS_AUTOBERECH_KZ");
    }

    public void setAutomatischePlanung(Boolean automatischePlanung) {
        this.setValue("LEIS_AUTOBERECH_KZ", automatischePlanung);
    }

    public Einheit getEinheit() {
        return (Einheit)this.getValue("LEIS_EINHEIT");
    }

    public void setEinheit(Einheit einheit) {
        this.setValue("LEIS_EINHEIT", einheit);
    }

    public AngebrocheneZeitraumBehandlung getAngebrocheneZeitraumBehandlung() {
        return (AngebrocheneZeitraumBehandlung)this.getValue("LEIS_ANGEBR_MONAT");
    }

    public void setAngebrocheneZeitraumBehandlung(AngebrocheneZeitraumBehandlung pBehandlung) {
        this.setValue("LEIS_ANGEBR_MONAT", pBehandlung);
    }

    public Boolean getHaupthausKz() {
        return (Boolean)this.getValue("LEIS_HAUPTHAUS_KZ");
    }

    public void setHaupthausKz(Boolean pHaupthaus) {
        this.setValue("LEIS_HAUPTHAUS_KZ", pHaupthaus);
    }

    public Sachkonto getSachkonto() {
        return (Sachkonto)this.getValue("LEIS_SAKO_ID");
    }

    public void setSachkonto(Sachkonto konto) {
        this.setValue("LEIS_SAKO_ID", konto);
    }

    public String getNummer() {
        return (String)this.getValue("LEIS_NUMMER");
    }

    public void setNummer(String nummer) {
        this.setValue("LEIS_NUMMER", nummer);
    }

    public String getVerzeichnisnummer() {
        return (String)this.getValue("LEIS_VERZEICH_NR");
    }

    public void setVerzeichnisnummer(String nummer) {
        this.setValue("LEIS_VERZEICH_NR", nummer);
    }

    /**
     * LEIS_ZIPPZAPP_ID and LEIS_ZZ_TIMESTAMP are the two columns declared last in
     * getTableDescription. update refreshes the timestamp when Validation reports a relevant
     * change.
     */
    public Long getZzId() {
        return (Long)this.getValue("LEIS_ZIPPZAPP_ID");
    }

    public void setZzId(Long pZzId) {
        this.setValue("LEIS_ZIPPZAPP_ID", pZzId);
    }

    public DanDate getZzTimestamp() {
        return (DanDate)this.getValue("LEIS_ZZ_TIMESTAMP");
    }

    public void setZztimestamp(DanDate pZzId) {
        this.setValue("LEIS_ZZ_TIMESTAMP", pZzId);
    }

    public Boolean getTextAenderbar() {
        return (Boolean)this.getValue("TEXT_AENDERN_KZ");
    }

    public void setTextAenderbar(Boolean textAenderbar) {
        this.setValue("TEXT_AENDERN_KZ", textAenderbar);
    }

    public Boolean getKostenstelleAusZimmerNehmen() {
        return (Boolean)this.getValue("LEIS_KOST_ZIM_KZ");
    }

    public void setKostenstelleAusZimmerNehmen(Boolean flag) {
        this.setValue("LEIS_KOST_ZIM_KZ", flag);
    }

    public Boolean getKostenartAusZimmerNehmen() {
        return (Boolean)this.getValue("LEIS_KART_ZIM_KZ");
    }

    public void setKostenartAusZimmerNehmen(Boolean flag) {
        this.setValue("LEIS_KART_ZIM_KZ", flag);
    }

    /**
     * Returns null until setAktuellerPreis or cloning supplies a price. It does not read from the
     * database on its own.
     */
    public Preis getAktuellerPreis() {
        return this.aktuellerPreis;
    }

    /**
     * Any call, including one with null, marks the price as looked up.
     */
    public void setAktuellerPreis(Preis aktuellerPreis) {
        this.aktuellerPreis = aktuellerPreis;
        this.preisNachgelesen = true;
    }

    /**
     * AUTOM_GUELTIG_VON and AUTOM_GUELTIG_BIS bound the automatic planning period. This period is
     * separate from the record's own validity period LEIS_GUELTIG_VON/BIS further down.
     */
    public DanDate getAutomatikGueltigBis() {
        return (DanDate)this.getValue("AUTOM_GUELTIG_BIS");
    }

    public void setAutomatikGueltigBis(DanDate datum) {
        this.setValue("AUTOM_GUELTIG_BIS", datum);
    }

    public DanDate getAutomatikGueltigVon() {
        return (DanDate)this.getValue("AUTOM_GUELTIG_VON");
    }

    public void setAutomatikGueltigVon(DanDate datum) {
        this.setValue("AUTOM_GUELTIG_VON", datum);
    }

    /**
     * LEIS_GUELTIG_BIS and LEIS_GUELTIG_VON bound when the record itself may be used. The query
     * methods treat a null bound as open.
     */
    public DanDate getGueltigBis() {
        return (DanDate)this.getValue("LEIS_GUELTIG_BIS");
    }

    public void setGueltigBis(DanDate gueltigBis) {
        this.setValue("LEIS_GUELTIG_BIS", gueltigBis);
    }

    public DanDate getGueltigVon() {
        return (DanDate)this.getValue("LEIS_GUELTIG_VON");
    }

    public void setGueltigVon(DanDate gueltigVon) {
        this.setValue("LEIS_GUELTIG_VON", gueltigVon);
    }

    public Long getKostenstelle() {
        return (Long)this.getValue("LEIS_KOSTENSTELLE");
    }

    public void setKostenstelle(Long kostenstelle) {
        this.setValue("LEIS_KOSTENSTELLE", kostenstelle);
    }

    public Long getKostenstelleArt() {
        return (Long)this.getValue("LEIS_KOSTENART");
    }

    public void setKostenstelleArt(Long kostenstelleArt) {
        this.setValue("LEIS_KOSTENART", kostenstelleArt);
    }

    public void setKostentraegerNummer(Long pKostentraegerNr) {
        this.setValue("LEIS_KOSTENTR_NR", pKostentraegerNr);
    }

    public Boolean getAutomatikInAufnahmeMonat() {
        return (Boolean)this.getValue("AUFNAHMEMONAT_KZ");
    }

    public void setAutomatikInAufnahmeMonat(Boolean kostenstelleArt) {
        this.setValue("AUFNAHMEMONAT_KZ", kostenstelleArt);
    }

    /**
     * Column added later with a declared default of FALSE, so older rows are expected to read
     * FALSE rather than null.
     */
    public Boolean getAutomatikInEntlassMonat() {
        return (Boolean)this.getValue("LEIS_ENTLASSMONAT_KZ");
    }

    public void setAutomatikInEntlassMonat(Boolean pEntlassMonat) {
        this.setValue("LEIS_ENTLASSMONAT_KZ", pEntlassMonat);
    }

    public Pflegestufe getPflegestufe() {
        return (Pflegestufe)this.getValue("LEIS_PFST_ID");
    }

    public void setPflegestufe(Pflegestufe pPflegestufe) {
        this.setValue("LEIS_PFST_ID", pPflegestufe);
    }

    public Pflegeart getPflegeart() {
        return (Pflegeart)this.getValue("LEIS_PFLA_ID");
    }

    public void setPflegeart(Pflegeart pPflegeArt) {
        this.setValue("LEIS_PFLA_ID", pPflegeArt);
    }

    public Rechnungslauf getRechnungslauf() {
        return (Rechnungslauf)this.getValue("LEIS_RLAU_ID");
    }

    public void setRechnungslauf(Rechnungslauf pRechnungslauf) {
        this.setValue("LEIS_RLAU_ID", pRechnungslauf);
    }

    public Leistungstyp getLeistungstyp() {
        return (Leistungstyp)this.getValue("LEIS_LEISTUNGSTYP");
    }

    /**
     * Compares the stored Leistungstyp against the constant by reference.
     */
    public boolean is84SGBXI() {
        return this.getLeistungstyp() == Leistungstyp.P84_ABS9_SGB_XI;
    }

    public void setLeistungstyp(Leistungstyp pLeistungsTyp) {
        this.setValue("LEIS_LEISTUNGSTYP", pLeistungsTyp);
    }

    public KostentraegerArt getKostentraegerArt() {
        return (KostentraegerArt)this.getValue("LEIS_KOSTENTRAEGER");
    }

    public Long getKostentraegerNummer() {
        return (Long)this.getValue("LEIS_KOSTENTR_NR");
    }

    public void setKostentraegerArt(KostentraegerArt pKostentraegerArt) {
        this.setValue("LEIS_KOSTENTRAEGER", pKostentraegerArt);
    }

    public Umsatzsteuer getUmsatzsteuer() {
        return (Umsatzsteuer)this.getValue("LEIS_UMSA_ID");
    }

    public void setUmsatzsteuer(Umsatzsteuer pUmsatzsteuer) {
        this.setValue("LEIS_UMSA_ID", pUmsatzsteuer);
    }

    public String getSammelgruppe() {
        return (String)this.getValue("LEIS_GRUPPEN_SCHLUESSEL");
    }

    public void setSammelgruppe(String pSammelgruppe) {
        this.setValue("LEIS_GRUPPEN_SCHLUESSEL", pSammelgruppe);
    }

    public String getAbrechnungscode() {
        return (String)this.getValue("LEIS_ABRECHNUNGS_CODE");
    }

    public void setAbrechnungscode(String pAbrechnungscode) {
        this.setValue("LEIS_ABRECHNUNGS_CODE", pAbrechnungscode);
    }

    public Leistung getGegenbuchung() {
        return (Leistung)this.getValue("LEIS_GEGEN_LEIS_ID");
    }

    /**
     * Unlike the other Boolean getters, this one maps null to false, so callers can use it without
     * a null check.
     */
    public boolean isEinzelnachweis() {
        return Boolean.TRUE.equals(getValue("LEIS_EINZELNACH_KZ"));
    }

    /**
     * LEIS_LEISTUNGSART_DTA and the following DTA-related columns are plain codes stored as
     * strings, apart from the Long Zuschlag fields and the DTA_Verfahren export type.
     */
    public void setLeistungsart(String pLeistungsart) {
        setValue(LEIS_LEISTUNGSART_DTA, (String) pLeistungsart);
    }

    public String getLeistungsart() {
        return (String)getValue(LEIS_LEISTUNGSART_DTA);
    }

    public void setVerguetungsart(String pVerguetungsart) {
        setValue(LEIS_VERGUETUNGSART, pVerguetungsart);
    }

    public String getVerguetungsart() {
        return (String)getValue(LEIS_VERGUETUNGSART);
    }

    public void setKennzeichenPflegesatz(String pPflegesatz) {
        setValue(LEIS_KENNZEICHEN_PFLEGESATZ, pPflegesatz);
    }

    public String getKennzeichenPflegesatz() {
        return (String)getValue(LEIS_KENNZEICHEN_PFLEGESATZ);
    }

    public void setWegegebuehrenart(String pWegegebuehrenart) {
        setValue(LEIS_WEGGEBUEHREN_ART, pWegegebuehrenart);
    }

    public String getWegegebuehrenart() {
        return (String)getValue(LEIS_WEGGEBUEHREN_ART);
    }

    public void setZuschlagsart(Long pZuschlagsart) {
        setValue(LEIS_ZUSCHLAGSART, pZuschlagsart);
    }

    public Long getZuschlagsart() {
        return (Long) getValue(LEIS_ZUSCHLAGSART);
    }

    public void setZuschlagszuordnung(Long pZuschlagszuordnung) {
        setValue(LEIS_ZUSCHLAG_ZUORDNUNG, pZuschlagszuordnung);
    }

    public Long getZuschlagszuordnung() {
        return (Long) getValue(LEIS_ZUSCHLAG_ZUORDNUNG);
    }

    public void setZuschlag(String pZuschlag) {
        setValue(LEIS_ZUSCHLAG, pZuschlag);
    }

    public String getZuschlag() {
        return (String)getValue(LEIS_ZUSCHLAG);
    }

    public void setZuschlagKlartext(String pKlartext) {
        setValue(LEIS_ZUSCHLAG_KLARTEXT, pKlartext);
    }

    public String getZuschlagKlartext() {
        return (String)getValue(LEIS_ZUSCHLAG_KLARTEXT);
    }

    public void setDTAVerfahren(DTA_Verfahren pDTAVerfahren) {
        setValue(LEIS_EXPORT_TYP, pDTAVerfahren);
    }

    public DTA_Verfahren getDTAVerfahren() {
        return (DTA_Verfahren)getValue(LEIS_EXPORT_TYP);
    }

    /**
     * Builds a new description on every call. It combines the read rights on the table, an update
     * right, the dependent tables, the columns and the row validator.
     */
    public static TableDescription getTableDescription() throws Exception {
        ArrayList<DanUserAuthorization> lRechte = new ArrayList<>();
        lRechte.add(StatPflegeRechte.TAB_LEISTUNGEN);
        lRechte.add(StatPflegeRechte.TAB_KATALOGLEISTUNGEN);
        TableDescription table = new TableDescription("LEISTUNGEN", lRechte, "leistung", "menuItem.leistungen");
        ColumnDescription column = null;
        table.setAlias("LEIS");
        table.setCorrespondingClass(Leistung.class);
        table.setUpdateRight(StatPflegeRechte.TAB_LEISTUNGSSTAMMDATEN_AENDERN);
        // Prices are deleted together with the record (CASCADE). A LeistungsVerteilung in either
        // role blocks deletion (RESTRICT), which is why delete removes the Hauptleistung
        // distributions first in one program.
        table.addDependedTable(Preis.class, "PREI_LEIS_ID", false, DependendTableOnDeleteRule.CASCADE, false, false);
        table.addDependedTable(LeistungsVerteilung.class, "LEIV_LEISHAUPT_ID", false, DependendTableOnDeleteRule.RESTRICT, false, false);
        table.addDependedTable(LeistungsVerteilung.class, "LEIV_LEISNEBEN_ID", true, DependendTableOnDeleteRule.RESTRICT, false, false);
        table.addDependedTable(LeistungstypFuerPP.class, "LEPP_LEIS_ID", false, DependendTableOnDeleteRule.CASCADE, false, false);
        table.addDependedTable(RechnungsPosition.class, "REPO_LEIS_ID");
        table.addDependedTable(VerwahrgeldkassePosition.class, "VWPO_LEIS_ID");
        table.addDependedTable(VerminderteLeistung.class, "VERM_LEIS_ID");
        table.addDependedTable(VereinbarteLeistung.class, "VELE_LEIS_ID");
        table.addDependedTable(ZimmerLeistung.class, "ZILE_LEIS_ID");
        table.addDependedTable(KostenaufteilungLeistung.class, "KOAL_LEIS_ID");
        table.addDependedTable(AlternativeBuchung.class, "ALBU_LEISHAUPT_ID", true, DependendTableOnDeleteRule.RESTRICT, false, false);
        table.addDependedTable(AlternativeBuchung.class, "ALBU_LEISNEBEN_ID", true, DependendTableOnDeleteRule.RESTRICT, false, false);
        // The Gegenbuchung column refers to the same table, and the dependent rule is CASCADE.
        table.addDependedTable(Leistung.class, "LEIS_GEGEN_LEIS_ID", false, DependendTableOnDeleteRule.CASCADE, false, false);
        table.addDependedTable(Leistungsnachweis.class, "LENA_LEIS_ID");
        table.addDependedTable(Leistung_Verzeichnisnummer.class, "LEVN_LEIS_ID", false, DependendTableOnDeleteRule.CASCADE, false, false);

        // classic stuff
        DanNewFrameworkReference.getInstance().installClassicDependentTables(table);

        // Number plus mandant must be unique, so queryLeistung with a number returns at most one
        // row for the current mandant.
        UniqueKeyDescription uk = new UniqueKeyDescription();
        uk.addColumnName("LEIS_MAND_ID");
        uk.addColumnName("LEIS_NUMMER");
        table.addUniqueKey(uk);
        column = new ColumnDescription("LEIS_NUMMER",table,false,20,String.class,"label.leistungsnummer");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_BEZEICHNUNG",table,false,50,String.class,"label.bezeichnung");
        // When CustomID95294 is active, the Bezeichnung counts as relevant for the ZZ timestamp. A
        // name change then makes update refresh LEIS_ZZ_TIMESTAMP.
        if (CustomID95294.isAktive()) {
            column.setIstZippZappRelevant(true);
        }
        table.addColumn(column);
        column = new ColumnDescription("LEIS_EINHEIT",table,false,4,Einheit.class,"label.einheit");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_RLAU_ID",table,false,15,Rechnungslauf.class,"label.rechnungslauf");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_SAKO_ID",table,false,15,Sachkonto.class,"label.sachkonto");
        // The Sachkonto is marked mandatory only for the program groups listed here.
        column.setPflichtfeldProgrammGruppen(new String[]{"Default", "DanSoft", "IDA", "RISICARE", "Utility"});
        table.addColumn(column);
        column = new ColumnDescription("LEIS_AUTOBERECH_KZ",table,false,Boolean.class,"label.automatisch");
        table.addColumn(column);
        column = new ColumnDescription("AUFNAHMEMONAT_KZ",table,false,Boolean.class,"label.aufnahmemonatAutomatisch");
        table.addColumn(column);
        // Gets a default of FALSE and a since version, so existing installations receive the
        // column with a defined value.
        column = new ColumnDescription("LEIS_ENTLASSMONAT_KZ",table,false,Boolean.class,"label.entlassmonatAutomatisch");
        column.setDefaultValue(Boolean.FALSE);
        column.setSince(Version.V_5_1_0);
        table.addColumn(column);
        column = new ColumnDescription("LEIS_KOSTENSTELLE",table,true,10,Long.class,"label.kostenstelle");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_KOSTENART",table,true,10,Long.class,"label.kostenart");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_KOSTENTR_NR",table,true,10,Long.class,"label.kostentraegerNr");
        table.addColumn(column);
        column = new ColumnDescription("AUTOM_GUELTIG_VON",table,true,DanDate.class,"label.automatik.period.von");
        table.addColumn(column);
        column = new ColumnDescription("AUTOM_GUELTIG_BIS",table,true,DanDate.class,"label.automatik.period.bis");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_GUELTIG_VON",table,true,DanDate.class,"label.gueltig.von");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_GUELTIG_BIS",table,true,DanDate.class,"label.gueltig.bis");
        table.addColumn(column);
        column = new ColumnDescription("TEXT_AENDERN_KZ",table,false,Boolean.class,"label.bezeichnung.aenderbar");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_PFST_ID",table,true,15,Pflegestufe.class,"label.pflegestufe");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_PFLA_ID",table,true,15,Pflegeart.class,"label.pflegeart");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_LEISTUNGSTYP",table,true,3,Leistungstyp.class,"label.leistungstyp");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_KOSTENTRAEGER",table,true,2,KostentraegerArt.class,"label.leistungstraeger");
        table.addColumn(column);
        // Both "from Zimmer" flags default to FALSE. getFehlermeldungKostenstelleArtENW supplies
        // the text for rejecting them together with Einzelnachweise.
        column = new ColumnDescription("LEIS_KOST_ZIM_KZ",table,false,Boolean.class,"label.kostenstelleZimmer");
		column.setDefaultValue(Boolean.FALSE);
        table.addColumn(column);
		column = new ColumnDescription("LEIS_KART_ZIM_KZ",table,false,Boolean.class,"label.kostenartZimmer");
		column.setDefaultValue(Boolean.FALSE);
        table.addColumn(column);
        column = new ColumnDescription("LEIS_HAUPTHAUS_KZ",table,true,Boolean.class,"label.haus");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_ANGEBR_MONAT",table,false,2,AngebrocheneZeitraumBehandlung.class,"label.angebrocheneZeitraeume");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_UMSA_ID",table,true,15,Umsatzsteuer.class,"label.umsatzsteuer");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_VERZEICH_NR",table,true,50,String.class,"label.verzeichnisnummer");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_GRUPPEN_SCHLUESSEL",table,true,1,String.class,"label.sammelgruppe");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_ABRECHNUNGS_CODE",table,true,2,String.class,"label.abrechnungscode");
        table.addColumn(column);
        column = new ColumnDescription("LEIS_GEGEN_LEIS_ID",table,true,15, Leistung.class,"label.LEIS_GEGEN_LEIS_ID");
        table.addColumn(column);
		column = new ColumnDescription(LEIS_EINZELNACH_KZ, table, false, Boolean.class, "label.LEIS_EINZELNACH_KZ");
		column.setDefaultValue(Boolean.FALSE);
        table.addColumn(column);
        column = new ColumnDescription(LEIS_LEISTUNGSART_DTA, table, true, 2, String.class, "label.LEIS_LEISTUNGSART_DTA");
        // These DTA columns get no since version when the ambulant module is installed, and the
        // 4.3.0 version constant otherwise. The same choice is repeated for each of the following
        // ambulant columns.
        column.setSince(DanAmbulant.isModuleAmbulantInstalled() ? null : Version.V_4_3_0);
        table.addColumn(column);
        column = new ColumnDescription(LEIS_VERGUETUNGSART, table, true, 2, String.class, "label.LEIS_VERGUETUNGSART");
        column.setSince(DanAmbulant.isModuleAmbulantInstalled() ? null : Version.V_4_3_0);
        table.addColumn(column);
        column = new ColumnDescription(LEIS_WEGGEBUEHREN_ART, table, true, 2, String.class, "label.LEIS_WEGGEBUEHREN_ART");
        column.setSince(DanAmbulant.isModuleAmbulantInstalled() ? null : Version.V_4_3_0);
        table.addColumn(column);
        column = new ColumnDescription(LEIS_ZUSCHLAGSART, table, true, 1, Long.class, "label.LEIS_ZUSCHLAGSART");
        column.setSince(DanAmbulant.isModuleAmbulantInstalled() ? null : Version.V_4_3_0);
        table.addColumn(column);
        column = new ColumnDescription(LEIS_ZUSCHLAG_ZUORDNUNG, table, true, 1, Long.class, "label.LEIS_ZUSCHLAG_ZUORDNUNG");
        column.setSince(DanAmbulant.isModuleAmbulantInstalled() ? null : Version.V_4_3_0);
        table.addColumn(column);
        column = new ColumnDescription(LEIS_ZUSCHLAG, table, true, 2, String.class, "label.LEIS_ZUSCHLAG");
        column.setSince(DanAmbulant.isModuleAmbulantInstalled() ? null : Version.V_4_3_0);
        table.addColumn(column);
        column = new ColumnDescription(LEIS_ZUSCHLAG_KLARTEXT, table, true, 50, String.class, "label.LEIS_ZUSCHLAG_KLARTEXT");
        column.setSince(DanAmbulant.isModuleAmbulantInstalled() ? null : Version.V_4_3_0);
        table.addColumn(column);
        column = new ColumnDescription(LEIS_KENNZEICHEN_PFLEGESATZ, table, true, 2, String.class, "label.LEIS_KENNZEICHEN_PFLEGESATZ");
        column.setSince(Version.V_4_3_0);
        table.addColumn(column);
        column = new ColumnDescription(LEIS_EXPORT_TYP, table, true, 2, DTA_Verfahren.class, "label.LEIS_EXPORT_TYP");
        column.setSince(Version.V_4_3_0);
        table.addColumn(column);
        // The timestamp keeps its time part, and tests are told to ignore that time. The export
        // query compares against this value.
        column = new ColumnDescription("LEIS_ZZ_TIMESTAMP", table, true, DanDate.class, true);
        column.setSince(Version.V_5_0_0);
        column.setZeitSpeichern(true);
        column.setIngoreTimeForTest(true);
        table.addColumn(column);
        column = new ColumnDescription("LEIS_ZIPPZAPP_ID",table,true,15,Long.class,true);
        column.setSince(Version.V_5_0_0);
        table.addColumn(column);
        // The row validator runs when a record is checked before saving. The first block returns
        // immediately in any ambulant setting, so none of the following rules apply there.
        table.setValidator(new Validator<Leistung>() {
            @Override
            public void validate(DanConnection danConnection, TableDescription pTable, Leistung businessObject, TransactionParameter transPara) throws Exception {
                if (DanAmbulant.isProgramOrAppServerActive() || DanAmbulant.isAnyLicenceAmbulantValid() || DanAmbulant.isModuleAmbulantInstalled()) {
                    // if ambulant version then skip this datachecks !
                    return;
                }
                // businessObject and leistung are the same instance. Einheit, Leistungstyp and
                // Kostenträger are read once and reused by the checks below.
                Leistung leistung = businessObject;
                Einheit einheit = leistung.getEinheit();
                Leistungstyp leistungstyp = leistung.getLeistungstyp();
                KostentraegerArt kostentraegerArt = leistung.getKostentraegerArt();
                // Both periods must have an end on or after their start. The
                // Leistungstyp/Kostenträger pairing is checked between them through the shared
                // static helper.
                Validation.checkBisGroesserGleichVon("LEIS_GUELTIG_VON", "LEIS_GUELTIG_BIS", leistung);
                Leistung.validateLeistungstypUndKostentraeger(pTable, businessObject, leistung.getLeistungstyp(), kostentraegerArt);
                Validation.checkBisGroesserGleichVon("AUTOM_GUELTIG_VON", "AUTOM_GUELTIG_BIS", leistung);
                // A Umsatzsteuer is refused (row error 83) for Heimkosten types, Pflegepauschalen,
                // Eigenanteil Sozialhilfe and Verwahrgeld-Ausgleich. These are the same four
                // groups for which isZuzahlungErlaubt returns false.
                if (leistung.getUmsatzsteuer() != null
                    && (Leistungstyp.isHeimkostenLeistungstyp(leistungstyp)
                            || Leistungstyp.isPflegepauschale(leistungstyp)
                            || Leistungstyp.isEigenanteilSozialhilfe(leistungstyp)
                            || Leistungstyp.createTypVerwahrgeldAusgleich().equals(leistungstyp))) {
                    throw new DanRowValidationException(83, leistung);
                }
                // An Eigenanteil Kurzzeit record needs unit TAG, a Pflegeart of the
                // Kurzzeit-or-Verhinderung kind and Selbstzahler as Kostenträger. Each failure
                // names the offending field.
                if (Leistungstyp.createTypEigenanteilKurzzeit().equals(leistungstyp)) {
                    if (!Einheit.TAG.equals(einheit)) {
                        throw new DanFieldValidationException(5, "LEIS_EINHEIT", leistung);
                    }
                    // checkNotNull comes before the dereference on the next line, so a missing
                    // Pflegeart is reported as a field error rather than failing on null.
                    Validation.checkNotNull(leistung, "LEIS_PFLA_ID");
                    if (!leistung.getPflegeart().isKurzzeitOderVerhinderung()) {
                        throw new DanFieldValidationException(5, "LEIS_PFLA_ID", leistung);
                    }
                    Validation.checkNotNull(leistung, "LEIS_KOSTENTRAEGER");
                    if (!leistung.getKostentraegerArt().equals(KostentraegerArt.createSelbstzahlerKostentraegerArt())) {
                        throw new DanFieldValidationException(5, "LEIS_KOSTENTRAEGER", leistung);
                    }
                }
                // Heimkosten types require a Pflegeart (code 1 marks a missing value).
                if (leistung.getPflegeart() == null) {
                    if (Leistungstyp.isHeimkostenLeistungstyp(leistungstyp)) {
                        throw new DanFieldValidationException(1, "LEIS_PFLA_ID", leistung);
                    }
                }
                // Monthly unit enforced for Pflegepauschale, its fixed variant, Eigenanteil
                // Sozialhilfe and Verwahrgeld-Ausgleich (row error 15).
                if ((Leistungstyp.createTypPflegepauschale().equals(leistungstyp)
                        || Leistungstyp.createTypPflegepauschaleFixed().equals(leistungstyp)
                        || Leistungstyp.isEigenanteilSozialhilfe(leistungstyp)
                        || Leistungstyp.createTypVerwahrgeldAusgleich().equals(leistungstyp))) {
                    if (!Einheit.MONAT.equals(einheit)) {
                        throw new DanRowValidationException(15, leistung);
                    }
                }
                // Verwahrgeld-Ausgleich may only be charged to Selbstzahler (field error 34 on the
                // Kostenträger).
                if (Leistungstyp.createTypVerwahrgeldAusgleich().equals(leistungstyp)) {
                    if (!KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(kostentraegerArt)) {
                        throw new DanFieldValidationException(34, "LEIS_KOSTENTRAEGER", leistung);
                    }
                }
                // The Kurzzeit Pflegepauschale must use unit JAHR. Its Pflegeart is read in full
                // through readFallsSpalteNull on the validator's connection before its kind is
                // tested, because a referenced object may hold only its id.
                if (Leistungstyp.createTypPflegepauschaleKurzzeit().equals(leistungstyp)) {
                    if (!Einheit.JAHR.equals(einheit)) {
                        throw new DanFieldValidationException(5, "LEIS_LEISTUNGSTYP", leistung);
                    }
                    if ((leistung.getPflegeart() == null)
                           || (! ((Pflegeart)leistung.getPflegeart().readFallsSpalteNull(danConnection)).isKurzzeitOderVerhinderung())) {
                        throw new DanRowValidationException(52, leistung);
                    }
                }
                // Vergütungsart codes 03 and 04 need the Kennzeichen Pflegesatz, and code 06 needs
                // the Wegegebühren-Art. The codes come from DTAVerguetungsart keys.
                String lVerguetungsart = leistung.getVerguetungsart();
                if (lVerguetungsart != null) {
                    if ((DTAVerguetungsart.TYP_03.getSchluessel().equals(lVerguetungsart)
                       || DTAVerguetungsart.TYP_04.getSchluessel().equals(lVerguetungsart))
                       && (leistung.getKennzeichenPflegesatz() == null)) {
                        DanFieldValidationException lEx = new DanFieldValidationException(5, LEIS_KENNZEICHEN_PFLEGESATZ, leistung);
                        lEx.setExtraMessage("Für die Vergütungsarten 03 und 04, muss das Feld „Kennzeichen Pflegesatz“ gefüllt werden", true);
                        throw lEx;
                    }
                    if (DTAVerguetungsart.TYP_06.getSchluessel().equals(lVerguetungsart)
                     && (leistung.getWegegebuehrenart() == null)) {
                        DanFieldValidationException lEx = new DanFieldValidationException(5, LEIS_WEGGEBUEHREN_ART, leistung);
                        lEx.setExtraMessage("Für die Vergütungsart „Wegegebühren“, muss das Feld „Wegegebühren-Art“ gefüllt werden", true);
                        throw lEx;
                    }
                }
                // Automatic records go through validateAutomatik. Non-automatic records may set
                // neither the admission-month nor the discharge-month flag.
                if (leistung.getAutomatischePlanung()) {
                    // automatische Leistungen haben folgende vorgaben...
                    validateAutomatik(leistung, einheit, leistungstyp, kostentraegerArt);
                }
                 else {
                    if (leistung.getAutomatikInAufnahmeMonat()) {
                        // bei nicht automatischen Leistungen darf die Einstellung
                        // Automatik in Aufnahmemonat nicht angekreuzt sein
                        throw new DanFieldValidationException(5,"AUFNAHMEMONAT_KZ",leistung);
                    }
                    if (leistung.getAutomatikInEntlassMonat()) {
                        // bei nicht automatischen Leistungen darf die Einstellung
                        // Automatik in Entlassmonat nicht angekreuzt sein
                        throw new DanFieldValidationException(5,"LEIS_ENTLASSMONAT_KZ",leistung);
                    }
                }
                // For Pflegepauschalen, Heimkosten, and §43b while CustomID5182 is active, the
                // unit must be TAG, MONAT or FAKTOR. KILOMETER and STUNDE pass only once
                // KostenaufteilungID47370_GueltigVon yields a date. Example: STUNDE with no such
                // date throws, STUNDE with a date passes, and JAHR throws in either case.
                if ((Leistungstyp.createTypPflegepauschale().equals(leistungstyp)
                        || Leistungstyp.createTypPflegepauschaleFixed().equals(leistungstyp)
                        || Leistungstyp.isHeimkostenLeistungstyp(leistungstyp)
                        || CustomID5182.isAktive() && Leistungstyp.createTyp43bSGBXI().equals(leistungstyp))
                    && !einheit.equals(Einheit.TAG) && !einheit.equals(Einheit.MONAT) && !einheit.equals(Einheit.FAKTOR)) {
                    // Pflegepauschalen und Heimkosten nur mit den Einheiten Tag, Monat oder Faktor,
                    // Kilometer und Stunde erst nach Umstellung auf Premium Abrechnung
                    if (!(einheit.equals(Einheit.KILOMETER) || einheit.equals(Einheit.STUNDE))
                            || new KostenaufteilungID47370_GueltigVon().getGueltigVon() == null) {
                        throw new DanFieldValidationException(5, "LEIS_EINHEIT", leistung);
                    }
                }
                // Transport records get the same KILOMETER/STUNDE Einzelnachweis rule as automatic
                // ones.
                if (Leistungstyp.createTypTransport().equals(leistungstyp)) {
                    validateEinzelnachweisEinheiten(leistung, einheit);
                }
                // The two Zusatzleistung types (Ableben, Auszug) take only TAG or STUECK.
                if (leistungstyp != null && (
                    leistungstyp.equals(Leistungstyp.createTypZusatzleistungAbleben())
                    || leistungstyp.equals(Leistungstyp.createTypZusatzleistungAuszug()))) {
                    if (!einheit.equals(Einheit.TAG) && !einheit.equals(Einheit.STUECK)) {
                        throw new DanFieldValidationException(5, "LEIS_EINHEIT", leistung);
                    }
                }
                // Inkontinenzpauschale takes JAHR, QUARTAL or MONAT. Its Kostenträger was already
                // forced to Krankenkasse by validateLeistungstypUndKostentraeger.
                if (leistungstyp != null && leistungstyp.equals(Leistungstyp.createTypInkontinenzpauschale())) {
                    if (!einheit.equals(Einheit.JAHR) && !einheit.equals(Einheit.QUARTAL) && !einheit.equals(Einheit.MONAT)) {
                        throw new DanFieldValidationException(5, "LEIS_EINHEIT", leistung);
                    }
                }
                // Pflegepauschalen and Eigenanteil Sozialhilfe must name both Pflegeart and
                // Pflegestufe, since the price depends on both.
                if (Leistungstyp.isPflegepauschale(leistungstyp) || Leistungstyp.isEigenanteilSozialhilfe(leistungstyp)) {
                    if (leistung.getPflegeart() == null) {
                        throw new DanFieldValidationException(1, "LEIS_PFLA_ID", leistung);
                    }
                    if (leistung.getPflegestufe() == null) {
                        throw new DanFieldValidationException(1, "LEIS_PFST_ID", leistung);
                    }
                }
                // Eigenanteil Sozialhilfe needs a Kostenträger (code 1 when missing) and it must
                // be Selbstzahler (code 34 otherwise).
                if (Leistungstyp.isEigenanteilSozialhilfe(leistungstyp)) {
                    if (kostentraegerArt == null) {
                        throw new DanFieldValidationException(1, "LEIS_KOSTENTRAEGER", businessObject);
                    }
                    if (!kostentraegerArt.equals(KostentraegerArt.createSelbstzahlerKostentraegerArt())) {
                        throw new DanFieldValidationException(34, "LEIS_KOSTENTRAEGER", businessObject);
                    }
                }
                // Only for a stored record that now has type Verwahrgeld. The stored row is
                // loaded, and if its type differed and RECH_POSITIONEN already references this id,
                // the change is refused with field error 12.
                if (Leistungstyp.createTypVerwahrgeld().equals(leistungstyp) && (leistung.getId() != null)) {
                    Leistung oldLeistung = (Leistung)BusinessObjectUtil.getBusinessObject(leistung.getId(),Leistung.class);
                    if (DanObject.objecteSindVerschieden(oldLeistung.getLeistungstyp(),leistungstyp)) {
                        if (Validation.rowExists(danConnection, "RECH_POSITIONEN", "REPO_LEIS_ID = " + BusinessObjectUtil.getFormat().formatLong(leistung.getId()))) {
                            ColumnDescription lColumn = leistung.getMyTableDescription().getColumn("LEIS_LEISTUNGSTYP");
                            throw new DanFieldValidationException(12,lColumn,leistung);
                        }
                    }
                }
                // The partial-period handling must be one of those AngebrocheneZeitraumBehandlung
                // allows for this unit and type. A null handling passes only if that list contains
                // null.
                if (!(AngebrocheneZeitraumBehandlung.getErlaubteBehandlungen(einheit, leistungstyp).contains(leistung.getAngebrocheneZeitraumBehandlung()))) {
                    throw new DanFieldValidationException(5, "LEIS_ANGEBR_MONAT", leistung);
                }
                // Betreuungsleistung §45b SGB XI must be billed monthly.
                if (leistungstyp != null && leistungstyp.equals(Leistungstyp.createTypBetreuungsleistung45bSGBXI())) {
                    if (!einheit.equals(Einheit.MONAT)) {
                        throw new DanFieldValidationException(5, "LEIS_EINHEIT", leistung);
                    }
                }

                // A Verzeichnisnummer makes Sammelgruppe and Abrechnungscode mandatory. The
                // empty-string test comes from DanUtil.isEmpty.
                if (! DanUtil.isEmpty(leistung.getVerzeichnisnummer())) {
                    if (DanUtil.isEmpty(leistung.getSammelgruppe())) {
                        throw new DanFieldValidationException(1,"LEIS_GRUPPEN_SCHLUESSEL",leistung);
                    }
                    if (DanUtil.isEmpty(leistung.getAbrechnungscode())) {
                        throw new DanFieldValidationException(1,"LEIS_ABRECHNUNGS_CODE",leistung);
                    }
                }
                // With the Einzelnachweis flag set, the unit itself must report
                // isEinzelnachweisEinheit.
                if (leistung.isEinzelnachweis() && !(leistung.getEinheit().isEinzelnachweisEinheit())) {
                    throw new DanFieldValidationException(5, "LEIS_EINHEIT", leistung);
                }
                // §43b SGB XI is refused while no KostenaufteilungID47370 date exists, unless
                // CustomID5182 is active. The extra message explains the reason to the user.
                if (Leistungstyp.createTyp43bSGBXI().equals(leistung.getLeistungstyp())
                        && (new KostenaufteilungID47370_GueltigVon().getGueltigVon() == null)
                        && !CustomID5182.isAktive()
                ) {
                    DanFieldValidationException lEx = new DanFieldValidationException(5, "LEIS_LEISTUNGSTYP", leistung);
                    lEx.setExtraMessageList(new String[] {"Der Leistungstyp \"§43b SGB XI\" kann erst genutzt werden, wenn auf Premium "
                            + "Abrechnung umgestellt ist."}, true);
                    throw lEx;
                }
			}

			// Rules that apply only when LEIS_AUTOBERECH_KZ is true. The row exceptions carry
			// codes 9, 10 and 14, some with an added explanatory text.
			private void validateAutomatik(Leistung pLeistung, Einheit pEinheit, Leistungstyp pLeistungstyp, KostentraegerArt pKostentraegerArt) throws Exception {
				// A set type must be Heimkosten, a Pflegepauschale, §43b, §84 Abs.9 or
				// Fachleistungsstunde. A record without a type passes this step.
				if (pLeistungstyp != null) {
                    if (!(Leistungstyp.isHeimkostenLeistungstyp(pLeistungstyp)
                            || (Leistungstyp.isPflegepauschale(pLeistungstyp))
                            || (Leistungstyp.createTyp43bSGBXI().equals(pLeistungstyp))
                            || (Leistungstyp.createTyp84Abs9SGBXI().equals(pLeistungstyp))
							|| (Leistungstyp.createTypFachleistungsstunde().equals(pLeistungstyp)) )) {
						throw new DanRowValidationException(9, pLeistung);
					}
				}
				// A Pflegestufe without a Pflegeart is not allowed on automatic records.
				if (pLeistung.getPflegeart() == null) {
					if (pLeistung.getPflegestufe() != null) {
						throw new DanRowValidationException(14, pLeistung);
					}
				}
				// For the Pflegekasse, automatic types other than Heimkosten and Pflegepauschale
				// are allowed only once the KostenaufteilungID47370 date exists.
				if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(pKostentraegerArt)) {
					if (!Leistungstyp.isHeimkostenLeistungstyp(pLeistungstyp)
							&& !Leistungstyp.isPflegepauschale(pLeistungstyp)) {
						KostenaufteilungID47370_GueltigVon lUtil = new KostenaufteilungID47370_GueltigVon();
						if (lUtil.getGueltigVon() == null) {
							DanRowValidationException lDanRowValidationException = new DanRowValidationException(14, pLeistung);
							lDanRowValidationException.setExtraMessageList(new String[] {"Pflegekassenleistungen können erst automatisch geplant werden, wenn auf Premium Abrechnung umgestellt ist."} , true);
							throw lDanRowValidationException;
						}
					}

				}
				else {
					// For other Kostenträger, Investition or untyped records may only name
					// Selbstzahler, Sozialhilfe or Pflegekasse. A null Kostenträger is accepted.
					if (Leistungstyp.createTypInvestition().equals(pLeistungstyp) || (pLeistungstyp == null)) {
						if (pKostentraegerArt != null) {
							if (!KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(pKostentraegerArt)
									&& !KostentraegerArt.createSozialhilfeKostentraegerArt().equals(pKostentraegerArt)
									&& !KostentraegerArt.createPflegekasseKostentraegerArt().equals(pKostentraegerArt)) {
								throw new DanRowValidationException(14, pLeistung);
							}
						}
					}
				}
				// An automatic record needs an automatic start, and its end may not lie before
				// that start.
				if (pLeistung.getAutomatikGueltigVon() == null) {
					throw new DanFieldValidationException(1, "AUTOM_GUELTIG_VON", pLeistung);
				}
				Validation.checkBisGroesserGleichVon("AUTOM_GUELTIG_VON", "AUTOM_GUELTIG_BIS", pLeistung);
				if (!(pEinheit.equals(Einheit.TAG) || pEinheit.equals(Einheit.MONAT) || pEinheit.equals(Einheit.FAKTOR))) {
					if(pEinheit.equals(Einheit.KILOMETER) || pEinheit.equals(Einheit.STUNDE)) {
						KostenaufteilungID47370_GueltigVon lUtil = new KostenaufteilungID47370_GueltigVon();
						if (lUtil.getGueltigVon() == null && !Leistungstyp.createTypPflegepauschaleKurzzeit().equals(pLeistungstyp)) {
							throw new DanRowValidationException(10, pLeistung);
						}
					}
					else {
						if (!Leistungstyp.createTypPflegepauschaleKurzzeit().equals(pLeistungstyp)) {
							throw new DanRowValidationException(10, pLeistung);
						}
					}
				}
				// Shared rule: KILOMETER or STUNDE without the Einzelnachweis flag fail only after
				// the KostenaufteilungID47370 date exists.
				validateEinzelnachweisEinheiten(pLeistung, pEinheit);
				// §43b and §84 Abs.9 SGB XI may be planned automatically only with the Pflegekasse
				// as Kostenträger.
				if (Leistungstyp.createTyp43bSGBXI().equals(pLeistungstyp)
					&& !KostentraegerArt.createPflegekasseKostentraegerArt().equals(pKostentraegerArt)) {
					DanRowValidationException lDanRowValidationException = new DanRowValidationException(14, pLeistung);
					lDanRowValidationException.setExtraMessageList(new String[] {"Der Leistungstyp \"§43b SGB XI\" kann nur für den Kostenträger Pflegekasse verwendet werden."} , true);
					throw lDanRowValidationException;
				}
				if (Leistungstyp.createTyp84Abs9SGBXI().equals(pLeistungstyp)
						 && !KostentraegerArt.createPflegekasseKostentraegerArt().equals(pKostentraegerArt)) {
						DanRowValidationException lDanRowValidationException = new DanRowValidationException(14, pLeistung);
						lDanRowValidationException.setExtraMessageList(new String[] {"Der Leistungstyp \"§84 Abs.9 SGB XI\" kann nur für den Kostenträger Pflegekasse verwendet werden."} , true);
						throw lDanRowValidationException;
					}
			}

            // Used by the transport rule and by validateAutomatik. Before the
            // KostenaufteilungID47370 date exists, the check lets every unit pass.
            private void validateEinzelnachweisEinheiten(Leistung pLeistung, Einheit pEinheit) throws Exception {
                if ((pEinheit.equals(Einheit.KILOMETER) || pEinheit.equals(Einheit.STUNDE))
						&& !pLeistung.isEinzelnachweis()) {
                    KostenaufteilungID47370_GueltigVon lUtil = new KostenaufteilungID47370_GueltigVon();
                    if (lUtil.getGueltigVon() != null) {
                        DanRowValidationException lDanRowValidationException = new DanRowValidationException(14, pLeistung);
                        lDanRowValidationException.setExtraMessageList(new String[] {
                        		"Leistungen mit Einheit " + pEinheit
								+ " können nur dann als Transportleistungen oder automatische Leistungen gekennzeichnet werden, "
								+ "wenn für sie das Kästchen \"Einzelnachweise erforderlich\" angekreuzt ist."
						}, true);
                        throw lDanRowValidationException;
                    }
                }
            }

		});
        return table;
    }

	/**
	 * Builds the Kostenträger column name from the table alias, for example "LEIS" plus
	 * "_KOSTENTRAEGER", so any table with such a column can use it. Inkontinenzpauschale requires
	 * Krankenkasse and a Pflegepauschale requires Pflegekasse. Code 1 means the value is missing
	 * and code 5 means a wrong value. A null Leistungstyp skips every check.
	 */
	protected static void validateLeistungstypUndKostentraeger(TableDescription table, BusinessObject businessObject, Leistungstyp leistungstyp, KostentraegerArt kostentraegerArt) throws Exception {
        String alias = table.getAlias();
        if (leistungstyp != null) {
            if (leistungstyp.equals(Leistungstyp.createTypInkontinenzpauschale())) {
                if (kostentraegerArt == null) {
					ColumnDescription column = table.getColumn(alias + "_KOSTENTRAEGER");
					throw new DanFieldValidationException(1, column, businessObject);
                }
                if (!kostentraegerArt.equals(KostentraegerArt.createKrankenkasseKostentraegerArt())) {
					ColumnDescription column = table.getColumn(alias + "_KOSTENTRAEGER");
					throw new DanFieldValidationException(5, column, businessObject);
                }
            }
            if (Leistungstyp.isPflegepauschale(leistungstyp)) {
                if (kostentraegerArt == null) {
					ColumnDescription column = table.getColumn(alias + "_KOSTENTRAEGER");
					throw new DanFieldValidationException(1, column, businessObject);
                }
                if (!kostentraegerArt.equals(KostentraegerArt.createPflegekasseKostentraegerArt())) {
					ColumnDescription column = table.getColumn(alias + "_KOSTENTRAEGER");
					throw new DanFieldValidationException(5, column, businessObject);
				}
            }
        }
	}

	/**
	 * pAlle chooses current or former records by today's date, and any other value returns all
	 * records of the mandant, ordered by number.
	 */
	public static ArrayList queryLeistungen(String pAlle) throws Exception {
        String sysdate = BusinessObjectUtil.getFormat().formatDate(Uhr.getTime());
        QueryDefinition query = new QueryDefinition(Leistung.class);
        String alias = query.getTableDescription().getAlias();
        String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Leistung.class);
        // AKTUELLE keeps rows where today lies between the two bounds, with today used as the
        // fallback value for a null bound. A record without dates therefore counts as current.
        if (AktuellComboBoxModel.AKTUELLE.equals(pAlle)) {
            whereClause = whereClause
                  + " AND "
                  + sysdate
                  + " BETWEEN "
                  + BusinessObjectUtil.getFormat().ersatzwertFallsNull(alias + "." + "LEIS_GUELTIG_VON", sysdate)
                  + " AND " + BusinessObjectUtil.getFormat().ersatzwertFallsNull(alias + "." + "LEIS_GUELTIG_BIS", sysdate);
        }
         else if (AktuellComboBoxModel.EHEMALIGE.equals(pAlle)) {
            // EHEMALIGE keeps records that start after today as well as those that ended before
            // it. A null bound never matches here.
            whereClause = whereClause
                  + " AND "
                  + "( " + alias + "." + "LEIS_GUELTIG_VON" + " > " + sysdate + " OR "
                  + alias + "." + "LEIS_GUELTIG_BIS" + " < " + sysdate + " )";
        }
        query.setWhereClause(whereClause);
        query.setOrderByClause(" ORDER BY " + alias + "." + "LEIS_NUMMER");
        return query.executeQuery();
    }

	/**
	 * Unlike the String variant, each period choice of LeistungFilter is separate: ZUKUENFTIGE is
	 * start after today and EHEMALIGE is end before today. The default case adds no date
	 * condition.
	 */
	public static ArrayList queryLeistungen(LeistungFilter pFilter) throws Exception {
		DatabaseFormatter format = BusinessObjectUtil.getFormat();
		String sysdate = format.formatDate(Uhr.getTime());
		QueryDefinition query = new QueryDefinition(Leistung.class);
		String whereClause = format.formatWhereCurrentMandantWithAlias(Leistung.class);
		switch (pFilter.getLeistung()) {
			case AKTUELLE:
				whereClause = whereClause + " AND " + sysdate + " BETWEEN "
						+ format.ersatzwertFallsNull("LEIS_GUELTIG_VON", sysdate) + " AND " + format.ersatzwertFallsNull("LEIS_GUELTIG_BIS", sysdate);
				break;
			case ZUKUENFTIGE:
				whereClause = whereClause + " AND LEIS_GUELTIG_VON > " + sysdate;
				break;
			case EHEMALIGE:
				whereClause = whereClause + " AND LEIS_GUELTIG_BIS < " + sysdate;
				break;
			default:
				break;
		}

		// A specific type filter passes the type's database tag, or null when the filter holds no
		// type. formatWhereString builds the condition from that value.
		if (! pFilter.isLeistungstypAlle()) {
			Leistungstyp lLeistungstyp = pFilter.getLeistungstyp();
			String lLeistungstypDbTag = null;
			if (lLeistungstyp != null) {
				lLeistungstypDbTag = (String)lLeistungstyp.getDatabaseTag();
			}
			whereClause += " AND " + format.formatWhereString(query.getColumnDescription("LEIS_LEISTUNGSTYP"), lLeistungstypDbTag);
		}

		// The Pflegeart and Pflegegrad filters are applied only when the filter does not select
		// all, and compare the ids through formatWhereLong.
		if (! pFilter.isPflegeartAlle()) {
			whereClause += " AND " + format.formatWhereLong("LEIS_PFLA_ID", pFilter.getPflegeart());
		}

		if (! pFilter.isPflegegradeAlle()) {
			whereClause += " AND " + format.formatWhereLong("LEIS_PFST_ID", pFilter.getPflegegrade());
		}

		query.setWhereClause(whereClause);
		query.setOrderByClause(" ORDER BY LEIS_NUMMER");
		return query.executeQuery();
	}
	
	/**
	 * Wird für den Export für ZippZapp benutzt.
	 */
	public static ArrayList<Leistung> queryLeistungenForZzExport(DanDate pLastZzExport) throws Exception {
		// The formatted date on this line is not used by the query below.
		BusinessObjectUtil.getFormat().formatDate(Uhr.getTime());
		QueryDefinition query = new QueryDefinition(Leistung.class);
		String alias = query.getTableDescription().getAlias();
		String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Leistung.class);
		// Selects rows whose LEIS_ZZ_TIMESTAMP lies in the open-ended range starting at
		// pLastZzExport, plus all rows that have never received a timestamp.
		whereClause = whereClause + " AND "
								  + " ( " + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween("LEIS_ZZ_TIMESTAMP", pLastZzExport, null, true, false)
								  		  + " OR "
								  		  + "LEIS_ZZ_TIMESTAMP" + " IS NULL "
								  		  + ") ";
		query.setWhereClause(whereClause);
		query.setOrderByClause(" ORDER BY " + alias + "." + "LEIS_NUMMER");
		return query.executeQuery();
	}

	/**
     * Queries all services with einheit only tag/faktor/monat.
     * @throws if an database error occurs
     */
	public static ArrayList queryLeistungEinheitTagMonat(DanDate pTime) throws Exception {
        // Restricts the unit to TAG, FAKTOR or MONAT, and keeps records with no end date or an end
        // in the open range from pTime onward. Rows are ordered by unit, then number.
        QueryDefinition query = new QueryDefinition(Leistung.class);
        ColumnDescription column = query.getTableDescription().getColumn("LEIS_EINHEIT");
        ArrayList einheiten = new ArrayList(3);
        einheiten.add(Einheit.TAG);
        einheiten.add(Einheit.FAKTOR);
        einheiten.add(Einheit.MONAT);
		BusinessObjectUtil.getFormat().formatDate(pTime);
        String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Leistung.class)
                             + " AND " + BusinessObjectUtil.getFormat().formatWhereInString(column, einheiten)
								 + " AND " + " ( " + "LEIS_GUELTIG_BIS" + " IS NULL " + " OR " + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween("LEIS_GUELTIG_BIS", pTime
									 , null, false, true) + " ) ";
        query.setWhereClause(whereClause);
		query.addOrderByField("LEIS_EINHEIT");
        query.addOrderByField("LEIS_NUMMER");
        return query.executeQuery();
    }

    /**
     * Collects the records that can apply to one resident in the month of monat. Bounds run from
     * the month's first to its last day. Each record must match the resident's Pflegestufe and
     * Aufnahme history, the payer kind of personentyp, and optionally a list of types. personentyp
     * must not be null, since it is compared with equals.
     */
    public static ArrayList queryRelevantenLeistungen(final Long bewohnerId,
	                                                  final DanDate monat,
	                                                  final Long personentyp,
	                                                  ArrayList<Leistungstyp> pLeistungstypen,
	                                                  boolean pOhnePflegepauschalen,
													  DanConnection danConnection, boolean pBewerber)
	throws Exception {
        // ok bewohner
        // ok pflegeart
        // ok pflegestufe
        // ok kostenträger
        // ok leistungstyp
        // ok gültigkeitsdatum
        QueryDefinition query = new QueryDefinition(Leistung.class);
        TableDescription leisTable = query.getTableDescription();
        String leisAlias = leisTable.getAlias();
        ColumnDescription kostentraegerColumn = leisTable.getColumn("LEIS_KOSTENTRAEGER");
        ColumnDescription leistungstypColumn = leisTable.getColumn("LEIS_LEISTUNGSTYP");
        // Both month bounds are derived from monat, so any day of a month selects the whole month.
        DanDate monatsanfang = monat.getMonatsanfang();
        DanDate monatsende = monat.getMonatsende();
        String monatsanfangString = BusinessObjectUtil.getFormat().formatDate(monatsanfang);
        String monatsendeString = BusinessObjectUtil.getFormat().formatDate(monatsende);
		String bewohnerIdString = BusinessObjectUtil.getFormat().formatLong(bewohnerId);
        String kostentraegerWhere = null;
        String lLeistungstypWhere = "";
        // A null list adds no type filter. One type gives "=" and more give an IN list. A non-null
        // list must hold at least one entry, because the IN branch reads element 0.
        if (pLeistungstypen != null) {
            lLeistungstypWhere = " AND ";
            if (pLeistungstypen.size() == 1) {
                final Leistungstyp leistungstyp = pLeistungstypen.get(0);
                lLeistungstypWhere = lLeistungstypWhere
                                     + leisAlias + "."
                                     + "LEIS_LEISTUNGSTYP" + " = "
                                     + BusinessObjectUtil.getFormat().formatString((String)leistungstyp.getDatabaseTag(), leistungstypColumn);
            }
             else {
                lLeistungstypWhere = lLeistungstypWhere
                                     + leisAlias + "."
                                     + "LEIS_LEISTUNGSTYP"+ " IN "
                                     + " ( "
                                     + BusinessObjectUtil.getFormat().formatString((String)pLeistungstypen.get(0).getDatabaseTag(), leistungstypColumn);
                for (int i = 1; i < pLeistungstypen.size(); i++) {
                    lLeistungstypWhere = lLeistungstypWhere
                                         + ", "
                                         + BusinessObjectUtil.getFormat().formatString((String)pLeistungstypen.get(i).getDatabaseTag()
                                           , leistungstypColumn);
                }
                lLeistungstypWhere = lLeistungstypWhere + " ) ";
            }
        }
        // Excludes every Pflegepauschale type through NOT IN. This is independent of, and combined
        // with, the type list above.
        if (pOhnePflegepauschalen) {
            lLeistungstypWhere = lLeistungstypWhere
                                 + " AND "
                                 +  BusinessObjectUtil.getFormat().formatWhereNotInString(leistungstypColumn, DanUtil.createArrayList(Leistungstyp.getPflegepauchalen()),
                                 leisAlias);
        }
        // Maps the payer kind to allowed Kostenträger tags: Sozialamt to SH, Kranken/Pflegekasse
        // to KK and PK, Rentenstelle to RS, ST and KK, and everyone else to SZ, ST, SP and KK.
        if (personentyp.equals(Person.PTYP_SOZIALAMT)) {
            kostentraegerWhere = " = " + BusinessObjectUtil.getFormat().formatString("SH", kostentraegerColumn);
        }
         else if (personentyp.equals(Person.PTYP_KRANKEN_PFLEGE_KASSE)) {
            kostentraegerWhere = " IN ( " + BusinessObjectUtil.getFormat().formatString("KK", kostentraegerColumn)
                                 + ", " + BusinessObjectUtil.getFormat().formatString("PK", kostentraegerColumn) + ") ";
        }
         else if (personentyp.equals(Person.PTYP_RENTENSTELLE)) {
            kostentraegerWhere = " IN ( " + BusinessObjectUtil.getFormat().formatString("RS", kostentraegerColumn)
                                 + ", " + BusinessObjectUtil.getFormat().formatString("ST", kostentraegerColumn) + ", "
                                 + BusinessObjectUtil.getFormat().formatString("KK", kostentraegerColumn) + ") ";
        }
         else {
            // Angehorige
            kostentraegerWhere = " IN ( " + BusinessObjectUtil.getFormat().formatString("SZ", kostentraegerColumn)
                                 + ", " + BusinessObjectUtil.getFormat().formatString("ST", kostentraegerColumn) + ", "
                                 + BusinessObjectUtil.getFormat().formatString("SP", kostentraegerColumn) + ", "
                                 + BusinessObjectUtil.getFormat().formatString("KK", kostentraegerColumn) + ") ";
        }
        // A record without a Kostenträger matches every payer kind.
        kostentraegerWhere =  " AND ( " + leisAlias + "."
                             + "LEIS_KOSTENTRAEGER" + " IS NULL " + " OR " +  leisAlias + "."
                             + "LEIS_KOSTENTRAEGER" + kostentraegerWhere + " )";
        // The mandant comes from the passed connection rather than the application default. A null
        // start is replaced by the month end and a null end by the month start, so open bounds
        // always overlap the month.
        String whereClause =
            leisAlias + "."
            + "LEIS_MAND_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(danConnection.getCurrentMandant().getId())
            + " AND " + BusinessObjectUtil.getFormat().ersatzwertFallsNull(leisAlias + "." + "LEIS_GUELTIG_VON", monatsendeString) + " <= " + monatsendeString
            + " AND " + BusinessObjectUtil.getFormat().ersatzwertFallsNull(leisAlias + "." + "LEIS_GUELTIG_BIS"
            , monatsanfangString) + " >= " + monatsanfangString
            + " AND " + "( " + "LEIS_LEISTUNGSTYP" + " != " + BusinessObjectUtil.getFormat().formatString(Leistungstyp.createTypTaschengeld(), leistungstypColumn)
            + " OR " + "LEIS_LEISTUNGSTYP" +  " IS NULL " + " )"
            + " AND " + "( " + leisAlias + "." + "LEIS_PFST_ID" + " IS NULL "
            + " OR " + leisAlias + "." + "LEIS_PFST_ID" + " IN "
            + "( " + " SELECT " + "PFLH_PFST_ID"
            + " FROM " + "PFLEGESTUFEN_HIST"
            + " WHERE " + "PFLH_PERSCLIENT_ID" + " = " + bewohnerIdString
            + " AND " + "PFLH_STORNIERT_KZ" + " = " + TulipanSQLKeyWords.getSQL_FALSE()
            + " AND " + "PFLH_GUELTIG_VON" + " <= " + monatsendeString
            + " AND " + BusinessObjectUtil.getFormat().ersatzwertFallsNull("PFLH_GUELTIG_BIS", monatsanfangString) + " >= " + monatsanfangString + " ) )"
			// Aufnahmehistorie
			+ " AND " + "( " + leisAlias + "." + "LEIS_PFLA_ID" + " IS NULL "
			+ " OR " + leisAlias + "." + "LEIS_PFLA_ID" + " IN "
			+ "( " + " SELECT " + "AUHI_PFLA_ID"
			+ " FROM " + "AUFNAHMEHISTORIE"
			+ " WHERE " + "AUHI_PERSCLIENT_ID" + " = " + bewohnerIdString
			+ " AND " + "AUHI_STORNIERT_KZ" + " = " + TulipanSQLKeyWords.getSQL_FALSE()
			+ " AND " + "AUHI_BEWERBER_KZ" + " = " + (pBewerber ? TulipanSQLKeyWords.getSQL_TRUE() : TulipanSQLKeyWords.getSQL_FALSE())
			+ " AND " + "AUHI_GUELTIG_VON" + " <= " + monatsendeString
			+ " AND " + BusinessObjectUtil.getFormat().ersatzwertFallsNull("AUHI_GUELTIG_BIS", monatsanfangString) + " >= " + monatsanfangString + " ) )"
            + kostentraegerWhere
            + lLeistungstypWhere;
        query.setWhereClause(whereClause);
        query.setOrderByClause(" ORDER BY " + leisAlias + "." + "LEIS_NUMMER");
        // Runs on the given connection, matching the mandant taken from it.
        return query.executeQuery(danConnection);
    }

	/**
	 * Each non-null argument adds a filter that still accepts records with the column empty, and a
	 * null argument adds none. The records must overlap the period from pGueltigVon to
	 * pGueltigBis. The Sachkonto join allows ordering by account number, then record number.
	 */
	public static ArrayList queryRelevanteLeistungen(Pflegeart pflegeart,
													 Pflegestufe pflegestufe,
													 KostentraegerArt pKostentraegerArt,
													 DanDate pGueltigVon,
													 DanDate pGueltigBis) throws Exception {
		QueryDefinition leisQuery = new QueryDefinition(Leistung.class);
		QueryDefinition sakoQuery = new QueryDefinition(Sachkonto.class);
		TableDescription leisTable = leisQuery.getTableDescription();
		String leisAlias = leisTable.getAlias();
		String sakoAlias = sakoQuery.getTableDescription().getAlias();
		leisQuery.addJoinQuery("LEIS_SAKO_ID",sakoQuery);
		StringBuffer whereClause = new StringBuffer(
			BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Leistung.class));
		if (pflegeart != null) {
			whereClause.append(" AND " + "( " + leisAlias + "."
				+ "LEIS_PFLA_ID" + " IS NULL "
				+ " OR " + leisAlias + "."
				+ "LEIS_PFLA_ID" + " = "
				+ BusinessObjectUtil.getFormat().formatLong(pflegeart.getId()) + " )");
		}
		if (pflegestufe != null) {
			whereClause.append(" AND " + "( " + leisAlias + "."
				+ "LEIS_PFST_ID" + " IS NULL "
				+ " OR " + leisAlias + "."
				+ "LEIS_PFST_ID" + " = "
				+ BusinessObjectUtil.getFormat().formatLong(pflegestufe.getId()) + " )");
		}
		if (pKostentraegerArt != null) {
            ColumnDescription column = leisTable.getColumn("LEIS_KOSTENTRAEGER");
			whereClause.append(" AND " + "( " + leisAlias + "."
				+ "LEIS_KOSTENTRAEGER" + " IS NULL "
				+ " OR " + leisAlias + "."
				+ "LEIS_KOSTENTRAEGER" + " = "
				+ BusinessObjectUtil.getFormat().formatString((String)pKostentraegerArt.getDatabaseTag(),column) + " )");
		}
        whereClause.append(" AND " + Validation.getWhereFuerUeberschneidungsPruefung(Leistung.class,"LEIS_GUELTIG_VON","LEIS_GUELTIG_BIS",pGueltigVon,pGueltigBis,BusinessObjectUtil.getFormat(),false,true));
		leisQuery.setWhereClause(whereClause.toString());
		leisQuery.setOrderByClause(" ORDER BY " + sakoAlias + "." + "SAKO_NUMMER" + ", " + leisAlias + "." + "LEIS_NUMMER");
		return leisQuery.executeQuery();
	}

    /**
     * Queries all leistungen of the current mandant with an auszuzahlende einheit.
     * @throws if an database error occurs
     */
     public static ArrayList queryLeistungenMitEinheitTagOderFaktor() throws Exception {
        // The unit must be one of Einheit.getAuszuzahlendeLeistungEinheiten(), with the alias
        // passed so the column is qualified.
        QueryDefinition query = new QueryDefinition(Leistung.class);
        ColumnDescription columnEinheit = query.getTableDescription().getColumn("LEIS_EINHEIT");

        String leisAlias = query.getTableDescription().getAlias();
        String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Leistung.class)
                             + " AND " + BusinessObjectUtil.getFormat().formatWhereInString(columnEinheit,Einheit.getAuszuzahlendeLeistungEinheiten(),leisAlias);
        query.setWhereClause(whereClause);
        query.setOrderByClause(" ORDER BY " + leisAlias + "." + "LEIS_NUMMER");
        return query.executeQuery();
    }


    /**
     * Queries the leistung including his account which is reachable by leistung.getSachkonto().
     * @param pLeistung the leistung, which has to have the correct id-value
     * @return The leistung with his account, or null if none was found
     * @throws if an error occurs
     */
    public static Leistung getLeistungMitSachkonto(Leistung pLeistung) throws Exception {
        // Joins the Sachkonto and filters LEIS_ID by the passed object. Returns the first row, or
        // null when nothing matches.
        DatabaseFormatter format = BusinessObjectUtil.getFormat();
        QueryDefinition leisQuery = new QueryDefinition(Leistung.class);
        QueryDefinition sakoQuery = new QueryDefinition(Sachkonto.class);
        leisQuery.addJoinQuery("LEIS_SAKO_ID",sakoQuery);
        String alias = leisQuery.getTableDescription().getAlias();
        leisQuery.setWhereClause(format.formatWhereLong("LEIS_ID", pLeistung, alias));
        ArrayList<Leistung> leistungen = leisQuery.executeQuery();
        if (leistungen.isEmpty()) {
            return null;
        }
         else {
            return leistungen.get(0);
        }
    }

	/**
	 * Returns complete Leistung including sachkonto, rechnungslauf, pflegestufe, pflegeart, umsatzsteuer and leistung.getAktuellerPreis().
	 */
	public static Leistung getLeistungKomplett(Long id) throws Exception {
		// Uses the current clock time as the Stichtag for the price.
		return Leistung.getLeistungKomplett(id, Uhr.getTime());
	}

	/**
	 * Returns complete Leistung including sachkonto, rechnungslauf, pflegestufe, pflegeart, umsatzsteuer and leistung.getAktuellerPreis().
	 */
	public static Leistung getLeistungKomplett(Long id, DanDate stichtag) throws Exception {

		// An unknown id raises row error 2 instead of returning null. The price valid on stichtag
		// is then attached, and setAktuellerPreis marks it as looked up even when Preis.getPreis
		// finds none.
		Leistung leistung = null;
		DanConnection danConnection = Application.getInstance().getDanConnection();
		ArrayList liste = Leistung.queryLeistungenKomplett("LEIS_ID = " + BusinessObjectUtil.getFormat().formatLong(id), "", danConnection);
		if (liste.isEmpty()) {
			throw new DanRowValidationException(2, new Leistung(id));
		}
		leistung = (Leistung)liste.get(0);
		leistung.setAktuellerPreis(Preis.getPreis(leistung.getId(), stichtag));
		return leistung;
	}

	/**
	 * Liefert alle Leistungen komplett (inkl. Sachkonto, Rechnungslauf, Pflegest., Pflegeart, Umsatzst.)
	 * @throws Exception
	 */
	public static ArrayList queryLeistungenKomplett(DanConnection danConnection) throws Exception {
        // All records of the connection's mandant, ordered by number, with the five joins of the
        // protected variant.
        String leisAlias = BusinessObject.getTableDescription(Leistung.class).getAlias();
		return Leistung.queryLeistungenKomplett(leisAlias + "." + "LEIS_MAND_ID" + " = "
			+ BusinessObjectUtil.getFormat().formatLong(danConnection.getCurrentMandant().getId()), " ORDER BY " + leisAlias + "." + "LEIS_NUMMER", danConnection);
	}

	/**
	 * Liefert alle Leistungen komplett (inkl. Sachkonto, Rechnungslauf, Pflegest., Pflegeart, Umsatzst.)
	 * @throws Exception
	 */
	public static ArrayList queryLeistungenKomplett(DanDate pStichtag, DanConnection danConnection) throws Exception {
		// Uses the connection's own formatter and keeps records valid on pStichtag. The ORDER BY
		// names PFLA_ and PFST_ columns that only exist because the protected variant joins
		// Pflegeart and Pflegestufe.
		DatabaseFormatter lFormat = danConnection.getDatabaseFormatter();
		String lWhere = lFormat.formatWhereCurrentMandant(Leistung.class) + " AND " + lFormat.formatWhereDateTimeBetween(Leistung.class, "LEIS_GUELTIG_VON", "LEIS_GUELTIG_BIS", pStichtag, pStichtag, false, true);
		String lOrderBy = " ORDER BY LEIS_BEZEICHNUNG, PFLA_BEZEICHNUNG, LEIS_LEISTUNGSTYP, PFST_BEZEICHNUNG, LEIS_NUMMER";
		return Leistung.queryLeistungenKomplett(lWhere, lOrderBy, danConnection);
	}

	/**
	 * Joins Sachkonto, Rechnungslauf, Pflegestufe, Pflegeart and Umsatzsteuer so the referenced
	 * objects arrive loaded. The query runs through the StammdatenQueryHandler the factory returns
	 * for the given connection. An empty orderByClause leaves the order to the database.
	 */
	protected static ArrayList queryLeistungenKomplett(String whereClause, String orderByClause, DanConnection danConnection) throws Exception {

		QueryDefinition leistungenQuery = new QueryDefinition(Leistung.class);
		QueryDefinition sachkontenQuery = new QueryDefinition(Sachkonto.class);
		QueryDefinition rechlaufQuery = new QueryDefinition(Rechnungslauf.class);
		QueryDefinition pflegestufenQuery = new QueryDefinition(Pflegestufe.class);
		QueryDefinition pflegeartenQuery = new QueryDefinition(Pflegeart.class);
		QueryDefinition steuernQuery = new QueryDefinition(Umsatzsteuer.class);

		leistungenQuery.setWhereClause(whereClause);
		leistungenQuery.setOrderByClause(orderByClause);

		leistungenQuery.addJoinQuery("LEIS_SAKO_ID", sachkontenQuery);
		leistungenQuery.addJoinQuery("LEIS_RLAU_ID", rechlaufQuery);
		leistungenQuery.addJoinQuery("LEIS_PFST_ID", pflegestufenQuery);
		leistungenQuery.addJoinQuery("LEIS_PFLA_ID", pflegeartenQuery);
		leistungenQuery.addJoinQuery("LEIS_UMSA_ID", steuernQuery);

		StammdatenQueryHandler queryHandler = DanFactory.getStammdatenQueryHandler(danConnection);
		ArrayList zimmer = queryHandler.queryAllgemein(leistungenQuery);
		return zimmer;
	}

    /**
     * Queries the leistungen with the given pflegeart, pflegestufe, kostentraegerart and leistungstyp
     * that are gueltig in the given month.
     */
    public static ArrayList queryLeistungen(Long pflegeartId,
											Long pflegestufenId,
                                          	KostentraegerArt kostentraegerArt,
                                          	Leistungstyp leistungstyp,
                                          	DanDate abrechnungsMonat) throws Exception {
        // Every criterion is an equality, so records with an empty Pflegeart, Pflegestufe,
        // Kostenträger or type never match. kostentraegerArt and leistungstyp must not be null
        // because their tags are read directly.
        QueryDefinition query = new QueryDefinition(Leistung.class);
        String leisAlias = query.getTableDescription().getAlias();
		String monatsanfang = BusinessObjectUtil.getFormat().formatDate(abrechnungsMonat.getMonatsanfang());
		String monatsende = BusinessObjectUtil.getFormat().formatDate(abrechnungsMonat.getMonatsende());
        ColumnDescription kostentraegerColumn = query.getTableDescription().getColumn("LEIS_KOSTENTRAEGER");
        ColumnDescription leistungstypColumn = query.getTableDescription().getColumn("LEIS_LEISTUNGSTYP");

        // A null start is replaced by the month start and a null end by the month end, so open
        // bounds count as overlapping. No ORDER BY is set.
        String whereClause =	BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Leistung.class)
                              + " AND " + leisAlias + "." + "LEIS_PFLA_ID" + " = "
                              + BusinessObjectUtil.getFormat().formatLong(pflegeartId)
                              + " AND " + leisAlias + "." + "LEIS_PFST_ID" + " = "
                              + BusinessObjectUtil.getFormat().formatLong(pflegestufenId)
                              + " AND " + leisAlias + "." + "LEIS_KOSTENTRAEGER"
                              + " = " + BusinessObjectUtil.getFormat().formatString((String) kostentraegerArt.getDatabaseTag(),kostentraegerColumn)
                              + " AND " + leisAlias + "." + "LEIS_LEISTUNGSTYP" + " = "
                              + BusinessObjectUtil.getFormat().formatString((String) leistungstyp.getDatabaseTag(), leistungstypColumn)
							  + " AND "+ BusinessObjectUtil.getFormat().ersatzwertFallsNull(leisAlias + "." + "LEIS_GUELTIG_VON",monatsanfang)
							  + "<= " + monatsende
							  + " AND "+ BusinessObjectUtil.getFormat().ersatzwertFallsNull(leisAlias + "." + "LEIS_GUELTIG_BIS",monatsende)
                              + ">= " + monatsanfang;

        query.setWhereClause(whereClause);
        return query.executeQuery();

    }

    /** Queries all Leistungen that match to the parameter pLeistungsnummer.
     * @param pLeistungsnummer value of LEIS_NUMMER to search the Leistungen from
     * @returns an ArrayList<Leistung> containing all with following criteria queried Leistungen
     *   <li> Leistungsnummer stimmt überein
     *   <li> Leistung ist dem Mandanten der aktuellen Danconnection zugeordnet
     * @throws Exception
     */
    public static ArrayList<Leistung> queryLeistung(final String pLeistungsnummer) throws Exception {
        // Builds a full table description just to obtain the LEIS_NUMMER column for formatting.
        // Thanks to the unique key the list holds at most one record.
        QueryDefinition query = new QueryDefinition(Leistung.class);
        String leisAlias = query.getTableDescription().getAlias();
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        String whereClause = lFormat.formatWhereCurrentMandantWithAlias(Leistung.class) + " AND "
                + leisAlias + "." + "LEIS_NUMMER" + " = "
                + BusinessObjectUtil.getFormat().formatString(pLeistungsnummer, getTableDescription().getColumn("LEIS_NUMMER"));
        query.setWhereClause(whereClause);
        return query.executeQuery();
    }

    /**
     * Same search, but the formatter, the mandant condition's formatter and the query execution
     * all use the passed connection.
     */
    public static ArrayList<Leistung> queryLeistung(DanConnection pDanConnection, String pLeistungsnummer) throws Exception {
        QueryDefinition query = new QueryDefinition(Leistung.class);
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
        String whereClause = lFormat.formatWhereCurrentMandantWithAlias(Leistung.class) + " AND "
                + lFormat.formatWhereString(query.getColumnDescription("LEIS_NUMMER"), pLeistungsnummer);
        query.setWhereClause(whereClause);
        return query.executeQuery(pDanConnection);
    }


    /**
     * Returns null, not an empty list, when no types are given. The dates keep records overlapping
     * pGueltigVon to pGueltigBis, with null bounds treated as open.
     */
    public static ArrayList queryLeistungen(ArrayList leistungstypen, DanDate pGueltigVon, DanDate pGueltigBis, boolean pAlleTagepflege, boolean pKeineGegenbuchung) throws Exception {

        if (leistungstypen.size() <= 0) {
            return null;
        }
        QueryDefinition query = new QueryDefinition(Leistung.class);
        String leisAlias = query.getTableDescription().getAlias();
        ColumnDescription leistungstypColumn = query.getTableDescription().getColumn("LEIS_LEISTUNGSTYP");
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		String vonString = lFormat.formatDate(pGueltigVon);
		String bisString = lFormat.formatDate(pGueltigBis);
        String whereClause = lFormat.formatWhereCurrentMandantWithAlias(Leistung.class)
                + " AND " + lFormat.ersatzwertFallsNull("LEIS_GUELTIG_VON", bisString) + " <= " + bisString
				+ " AND " + lFormat.ersatzwertFallsNull("LEIS_GUELTIG_BIS", vonString) + " >= " + vonString
				+ (pKeineGegenbuchung ?  " AND " + leisAlias + "." + "LEIS_GEGEN_LEIS_ID" + " IS NULL " : "");
        String lLeistungstypWhere = "";
        if (leistungstypen.size() == 1) {
            Leistungstyp leistungstyp = (Leistungstyp)leistungstypen.get(0);
            lLeistungstypWhere = leisAlias + "." + "LEIS_LEISTUNGSTYP" + " = " + lFormat.formatString((String)leistungstyp.getDatabaseTag(),leistungstypColumn);
        }
         else {
            lLeistungstypWhere = leisAlias + "." + "LEIS_LEISTUNGSTYP" + " IN " + " ( "
                                 + lFormat.formatString((String)((Leistungstyp)leistungstypen.get(0)).getDatabaseTag(),leistungstypColumn);
            for (int i=1;i<leistungstypen.size();i++) {
                lLeistungstypWhere = lLeistungstypWhere + ", "
                                     + lFormat.formatString((String)((Leistungstyp)leistungstypen.get(i)).getDatabaseTag(),leistungstypColumn);
            }
            lLeistungstypWhere = lLeistungstypWhere + " ) ";
        }
        // With pAlleTagepflege, records whose Pflegeart is of type Tagespflege in the current
        // mandant also qualify, whatever their type. The OR is wrapped in parentheses so it does
        // not escape the AND chain.
        if (pAlleTagepflege) {
            whereClause = whereClause + " AND  ( " + lLeistungstypWhere
												   + " OR " + leisAlias + "." + "LEIS_PFLA_ID"
												   + " IN " + " ( "
												   + " SELECT " + "PFLA_ID"
												   + " FROM " + "PFLEGEARTEN"
												   + " WHERE " + lFormat.formatWhereCurrentMandant(Pflegeart.class)
												   + " AND " + lFormat.formatWhereLong("PFLA_ART", PflegeartTyp.TAGESPFLEGE)
												   + " )  ) ";
        }
         else {
            whereClause = whereClause + " AND " + lLeistungstypWhere;
        }
        String orderByClause = " ORDER BY " + leisAlias + "." + "LEIS_NUMMER";
        query.setWhereClause(whereClause);
        query.setOrderByClause(orderByClause);
        return query.executeQuery();
    }
	
	/**
	 * Lädt alle Leistungen für die Sammelerfassung. Entspricht allen außer solchen mit Leistungstyp Taschengeld, 
	 * Verwahrgeld (nur bei Verwahrgeld-Ausgabe), DPs und Pflegewohngeld (nur bei aktivem CustomID5182)
	 * @param pStichtag Stichtag (Monat wird genutzt)
	 */
	public static ArrayList queryLeistungenForSammelerfassung(DanDate pStichtag) throws Exception {
		QueryDefinition query = new QueryDefinition(Leistung.class);
		String alias = query.getTableDescription().getAlias();
		ColumnDescription column = query.getTableDescription().getColumn("LEIS_LEISTUNGSTYP");
		String von = BusinessObjectUtil.getFormat().formatDate(pStichtag.getMonatsanfang());
		String bis = BusinessObjectUtil.getFormat().formatDate(pStichtag.getMonatsende());
		// The system property is compared case-insensitively with "true". Example: "TRUE" also
		// adds Verwahrgeld to the excluded types, while null or any other text leaves Verwahrgeld
		// selectable.
		String lVerwahrgeld = DanFactory.getSystemProperty("verwahrgeld.ausgabe");
		boolean lVerwahgeldAusgabe = (lVerwahrgeld != null) && "true".equals(lVerwahrgeld.toLowerCase());
		// Taschengeld and Durchlaufende Posten are always excluded, and Pflegewohngeld only while
		// CustomID5182 is active. Untyped records are kept through the IS NULL branch, since NOT
		// IN never matches NULL.
		String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Leistung.class)
						    + " AND "
						    + "( "
						    + alias + "." + "LEIS_LEISTUNGSTYP" + " NOT "
						    + " IN " + "("
						    + (!lVerwahgeldAusgabe ? "" : (BusinessObjectUtil.getFormat().formatLeistungstyp(Leistungstyp.createTypVerwahrgeld(), column) + ","))
						    + BusinessObjectUtil.getFormat().formatLeistungstyp(Leistungstyp.createTypTaschengeld(), column) + ","
						    + BusinessObjectUtil.getFormat().formatLeistungstyp(Leistungstyp.createTypDurchlaufendePosten(), column)
						    + (CustomID5182.isAktive() ? ","+BusinessObjectUtil.getFormat().formatLeistungstyp(Leistungstyp.createTypPflegewohngeld(), column) : "")
						    + ")"
						    + " OR "
						    + alias + "." + "LEIS_LEISTUNGSTYP" + " IS NULL "
						    + " ) "
						    // Leistung muss im zu buchenden Monat gültig sein.
						   + " AND "
						   + BusinessObjectUtil.getFormat().ersatzwertFallsNull(alias + "." + "LEIS_GUELTIG_VON", bis) + " <= " + bis
						   + " AND " 
						   + BusinessObjectUtil.getFormat().ersatzwertFallsNull(alias + "." + "LEIS_GUELTIG_BIS", von) + " >= " + von;
		query.setWhereClause(whereClause);
		query.setOrderByClause(" ORDER BY " + alias + "." + "LEIS_NUMMER");
		return query.executeQuery();
	}


	/**
	 * Liefert alle Leistungen des entsprechenden Leistungstyps, die in dem Zeitraum pVon bis pBis gültig sind.
	 *
	 * @param pTyp  Leistungstyp, nach dem die Leistungen gesucht werden sollen.
	 * @param pVon  Zeitraum, in dem die Leistungen gültig sind.
	 * @param pBis  Zeitraum, in dem die Leistungen gültig sind.
	 * @return  ArrayList mit allen Leistungen.
	 * @throws Exception
	 */
	public static ArrayList<Leistung> queryLeistungenForTyp(Leistungstyp pTyp, DanDate pVon, DanDate pBis) throws Exception {
		// Records of exactly pTyp whose validity overlaps pVon to pBis. pTyp must not be null.
		QueryDefinition lQuery = new QueryDefinition(Leistung.class);
		ColumnDescription lLeistungstypColumn = lQuery.getTableDescription().getColumn("LEIS_LEISTUNGSTYP");
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		String lWhereClause = lFormat.formatWhereCurrentMandantWithAlias(Leistung.class) + " AND "
				  + Validation.getWhereFuerUeberschneidungsPruefung(Leistung.class,"LEIS_GUELTIG_VON","LEIS_GUELTIG_BIS",pVon,pBis,lFormat,false,true) + " AND "
				  + lFormat.formatWhereString(lLeistungstypColumn, (String) pTyp.getDatabaseTag());
		String orderByClause = " ORDER BY LEIS_NUMMER";
		lQuery.setWhereClause(lWhereClause);
		lQuery.setOrderByClause(orderByClause);
		return lQuery.executeQuery();
	}
	
	/**
	 * Lädt zu den Leistungen die Bezeichnung und die Leistungsnummer. 
	 * 
	 * @param pArrayList Leistungen, zudenen LEIS_NUMMER und LEIS_BEZEICHNUNG geladen werden soll
	 * @return Map, das pro Leistung genau einen Eintrag hat
	 */
	public static Map<Leistung, String> queryLeistungsBezNr(ArrayList<Leistung> pArrayList) throws Exception {
		// Loads only number and Bezeichnung, so toString yields "number, Bezeichnung" for each map
		// value. Collectors.toMap throws IllegalStateException if two returned objects are equal
		// keys.
		QueryDefinition lQuery = new QueryDefinition(Leistung.class);
		lQuery.addWantedColumn("LEIS_NUMMER");
		lQuery.addWantedColumn("LEIS_BEZEICHNUNG");
		return (Map) lQuery.executeQuery("LEIS_ID", pArrayList).stream().collect(Collectors.toMap(Function.identity(), Object::toString));
	}
    
    /**
     * Returns false exactly for the four type groups that the validator also bars from a
     * Umsatzsteuer, and true for every other type, including null.
     */
    public boolean isZuzahlungErlaubt() {
        Leistungstyp typ = getLeistungstyp();
        if (!Leistungstyp.isHeimkostenLeistungstyp(typ)
            && !Leistungstyp.isPflegepauschale(typ)
            && !Leistungstyp.isEigenanteilSozialhilfe(typ)
            && !Leistungstyp.createTypVerwahrgeldAusgleich().equals(typ)) {
            return true;
        }

        return false;
    }

    /**
     * All records of the given mandant with the five joins, unordered.
     */
    public static ArrayList queryLeistungenFuerZuordnung(Mandant pMandant) throws Exception {
        DanConnection danConnection = Application.getInstance().getDanConnection();
		String whereClause = "LEIS_MAND_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(pMandant.getId());
        return Leistung.queryLeistungenKomplett(whereClause, "", danConnection);
    }

    /**
     * True when the current mandant has a record whose Haupthaus flag was never set. The rows are
     * loaded only to test whether any exist.
     */
    public static boolean queryExistierenNichtZugeordneteLeistungen() throws Exception {
        DanConnection danConnection = Application.getInstance().getDanConnection();
		QueryDefinition query = new QueryDefinition(Leistung.class);
		String whereClause = "LEIS_MAND_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(danConnection.getCurrentMandant().getId()) + " "
							    + " AND " + "LEIS_HAUPTHAUS_KZ" + " IS NULL ";
		query.setWhereClause(whereClause);
		ArrayList result = query.executeQuery();
		if (result != null && result.size() > 0) {
			return true;
		}
		return false;
    }
    
	/**
	 * Prüft bei gültiger Lizenz für die ambulante Abrechnung vor dem Löschen die abhängigen Einträge
	 * und entfernt im Programm TulZZ2 die Leistungsverteilungen, in denen diese Leistung Hauptleistung ist.
	 */
    @Override
    protected void delete(TransactionParameter pTransPara) throws Exception {
	// With a valid ambulant billing licence, dependent rows are checked on the application
	// connection before anything is deleted.
	if (DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.AMBULANT_ABRECHNUNG).isValid()) {
        DanConnection lDanConnection = Application.getInstance().getDanConnection();
        DatabaseFormatter lFormatter = DanFactory.getDatabaseFormatter(lDanConnection);
        Validation.validateBeforeDelete(lDanConnection, getMyTableDescription(), this, lFormatter);
    }
        // LeistungsVerteilung rows naming this record as Hauptleistung are deleted first, because
        // that dependency is declared RESTRICT and would otherwise block super.delete. A record
        // without an id has nothing to delete.
        if (DanProgram.TulZZ2.equals(DanProgram.getActivatedProgram()) && getId() != null) {
            DeleteDefinition delDef = new DeleteDefinition(LeistungsVerteilung.class);
            delDef.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("LEIV_LEISHAUPT_ID", getId()));
            delDef.executeUpdate();
        }
        super.delete(pTransPara);
    }

    @Override
    protected UpdateReturn update(TransactionParameter transPara) throws Exception{
        // The stored row is read before any change is written, so every comparison below is
        // between the database state and this object.
        StammdatenQueryHandler query = BusinessObjectUtil.getQueryHandler();
        StammdatenUpdateHandler update = BusinessObjectUtil.getUpdateHandler();
        Leistung oldLeistung = (Leistung) query.getBusinessObject(this.getId(),Leistung.class);

        // A changed unit is refused while dependent rows exist. Example: TAG to FAKTOR skips
        // Preis, LeistungsVerteilung, LeistungstypFuerPP, VerminderteLeistung, ZimmerLeistung and
        // AlternativeBuchung but still checks the others, while TAG to MONAT checks all of them.
        if (!oldLeistung.getEinheit().equals(this.getEinheit())) {
            ArrayList<Einheit> lTagFaktorList = new ArrayList<Einheit>();
            lTagFaktorList.add(Einheit.TAG);
            lTagFaktorList.add(Einheit.FAKTOR);
            // beim Wechsel zwischen Tag und Faktor werden einige abhaengige Tabellen nicht geprueft
            this.checkDependendValuesExist(lTagFaktorList.contains(oldLeistung.getEinheit()) && lTagFaktorList.contains(this.getEinheit()),null);
        }

        // Switching a record to Durchlaufende Posten, §43b or §84 Abs.9 is refused once a
        // non-cancelled VEREINBARTE_LEIST row refers to it. Keeping the type unchanged passes.
        if ((!oldLeistung.isDurchlaufendePosten() && this.isDurchlaufendePosten()) ||
                (!Leistungstyp.createTyp43bSGBXI().equals(oldLeistung.getLeistungstyp()) && Leistungstyp.createTyp43bSGBXI().equals(this.getLeistungstyp()))
                || (!Leistungstyp.createTyp84Abs9SGBXI().equals(oldLeistung.getLeistungstyp()) && Leistungstyp.createTyp84Abs9SGBXI().equals(this.getLeistungstyp()))) {

            // need check if there exists Vereinbarte Leistungen with Leistung-ID of this
            // if yes, user isn't allowed to change Leistungstyp to Durchlaufende Posten
            if (Validation.rowExists("VEREINBARTE_LEIST"
                ,BusinessObjectUtil.getFormat().formatWhereLong("VELE_LEIS_ID", this.getId())
                        + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("VELE_STORNIERT_KZ",Boolean.FALSE))){

                DanFieldValidationException lDanFieldValidationException = new DanFieldValidationException(5,"LEIS_LEISTUNGSTYP", this);
                lDanFieldValidationException.setExtraMessageList(new String[] {"Diese Leistung ist bereits als individuelle Leistung eingetragen. "
                        + "Daher kann der Leistungstyp \"" + this.getLeistungstyp()
                        + "\" nicht nachträglich gesetzt werden."} , true);

                throw lDanFieldValidationException;
            }
        }

        // The distribution notice and the Einzelnachweis checks run before the update is written,
        // so a thrown exception leaves the row untouched.
        checkVerteilungAufKonten(oldLeistung, transPara);
        this.validateEinzelnachweisKZ(oldLeistung);

        // The bridge exists only in some installations. It forbids changing the catalog, and
        // changing the pool flag while dependent rows exist.
        WBModuleAmAbrBridge lAmAbrBridge = DanNewFrameworkReference.getInstance().getAmAbrBridge();
        if (lAmAbrBridge != null) {

            if (!lAmAbrBridge.checkLeistungenAufIdentischenKatalog(this, oldLeistung)) {
                throw new DanRowValidationException(126, this,
                        "Der Katalog einer bereits angelegten Leistung darf nicht geändert werden.");
            }

            if (lAmAbrBridge.isPoolLeistungChanged(this, oldLeistung)) {
                this.checkDependendValuesExist(false, "Die Kennzeichnung \"ist Pool-Leistung\" darf nicht mehr geändert werden, weil es abhängige \"<name>\" gibt.");
            }
        } // if

        // Order matters: the row is written first, then the Gegenbuchung counterpart is adjusted,
        // so the counterpart can refer to the saved state. Then the hook runs and the ZZ timestamp
        // takes the timestamp returned by this update.
        UpdateReturn lReturn = update.updateTable(this,transPara);

        changeGegenbuchung(oldLeistung);
        if (iDoAfterUpdateInTransaction != null) {
            iDoAfterUpdateInTransaction.accept(this);
        }

        if (Validation.updateIstZippZappRelevant(oldLeistung, this)) {
            update.updateZZTimestamp(transPara, this.getMyTableDescription(), lReturn.getTimestamp(), this.getId());
        }

        // The shared resident cache is discarded because it may hold values derived from this
        // record.
        BasicBewohnerCache.getInstance().rejectCache();
        return lReturn;
    }

	/**
	 * Two checks protect existing Leistungsnachweise. Clearing the Einzelnachweis flag is refused
	 * while any exist for this record. Narrowing the automatic period of a record with the flag is
	 * refused while any exist in the part that drops out.
	 */
	private void validateEinzelnachweisKZ(Leistung oldLeistung) throws Exception {
		if ((oldLeistung.isEinzelnachweis() && (oldLeistung.isEinzelnachweis() != this.isEinzelnachweis()))) {
			QueryDefinition lQueryDefinition = new QueryDefinition(Bewohner.class);

			lQueryDefinition.addWantedColumn("PERS_NACHNAME");
			lQueryDefinition.addWantedColumn("PERS_VORNAME");
			lQueryDefinition.setWhereClause("PERS_ID" + " IN "
				+ " (  SELECT " + "LENA_PERSCLIENT_ID"
				+ " FROM " + "LEISTUNGSNACHWEISE"
				+ " WHERE " + BusinessObjectUtil.getFormat().formatWhereLong("LENA_LEIS_ID", getId())
				+ " ) "
			);
			ArrayList<Bewohner> lBewohnerList = lQueryDefinition.executeQuery();
			if (! lBewohnerList.isEmpty()) {
				// Resident names are sorted and joined with "; " so the message lists each
				// affected person.
				String lBewohner = lBewohnerList.stream().map(Bewohner::getNachnameVorname)
						.sorted(DanUtil.comparingString(Function.identity(), true))
						.collect(Collectors.joining("; "));
				DanFieldValidationException lDanFieldValidationException = new DanFieldValidationException(5, LEIS_EINZELNACH_KZ, this);
				lDanFieldValidationException.setExtraMessageList(new String[]{
						"Es existieren noch Einzelnachweise für folgende Gäste: " + lBewohner + ".\n" +
								"Bitte löschen Sie zunächst diese Einzelnachweise."}, true);
				throw lDanFieldValidationException;
			}
		}

		// Applies when the record keeps or gets the flag, was automatic before, and its automatic
		// flag, start or end changed.
		if (this.isEinzelnachweis() && oldLeistung.getAutomatischePlanung()
				&& (! (DanUtil.equals(this.getAutomatischePlanung(), oldLeistung.getAutomatischePlanung())
					&& DanUtil.equals(this.getAutomatikGueltigVon(), oldLeistung.getAutomatikGueltigVon())
					&& DanUtil.equals(this.getAutomatikGueltigBis(), oldLeistung.getAutomatikGueltigBis())))) {
			ArrayList<BereichHandler.Bereich<DanDate>> lAktuellerAutomatikBereich = new ArrayList<>();
			// If the record is no longer automatic, the list stays empty and the whole old
			// automatic period counts as uncovered. Otherwise the record itself, through getVon
			// and getBis, is the covering range.
			if (this.getAutomatischePlanung()) {
				lAktuellerAutomatikBereich.add(this);
			}
			// Sucht die Bereiche des bisherigen Automatikzeitraums, in denen die Leistung nicht mehr automatisch geplant wird
			BereichHandler<DanDate> lBereichHandler = new BereichHandler<>();
			BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
			BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
			BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<>();
			ArrayList<BereichHandler.Bereich<DanDate>> lBereicheNachherOhneAutomatik = lBereichHandler
					.sucheLeereBereiche(oldLeistung.getAutomatikGueltigVon(), oldLeistung.getAutomatikGueltigBis(), lAktuellerAutomatikBereich, lComparator, lChanger, lMergeHandler);

			// Each uncovered range gets its own query, and the first range containing Nachweise
			// stops the update. A null end is shown as "<offen>".
			for (BereichHandler.Bereich<DanDate> lBereich : lBereicheNachherOhneAutomatik) {
				QueryDefinition lQueryDefinition = new QueryDefinition(Bewohner.class);

				lQueryDefinition.addWantedColumn("PERS_NACHNAME");
				lQueryDefinition.addWantedColumn("PERS_VORNAME");
				lQueryDefinition.setWhereClause("PERS_ID" + " IN "
						+ " (  SELECT " + "LENA_PERSCLIENT_ID"
						+ " FROM " + "LEISTUNGSNACHWEISE"
						+ " WHERE " + BusinessObjectUtil.getFormat().formatWhereLong("LENA_LEIS_ID", getId())
						+ " AND " + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween("LENA_DATUM", (DanDate) lBereich.getVon(), (DanDate) lBereich.getBis(), false, true)
						+ " ) "
				);
				ArrayList<Bewohner> lBewohnerList = lQueryDefinition.executeQuery();
				if (! lBewohnerList.isEmpty()) {
					String lBewohner = lBewohnerList.stream().map(Bewohner::getNachnameVorname)
							.sorted(DanUtil.comparingString(Function.identity(), true))
							.collect(Collectors.joining("; "));
					DanFieldValidationException lDanFieldValidationException = new DanFieldValidationException(5, LEIS_EINZELNACH_KZ, this);
					lDanFieldValidationException.setExtraMessageList(new String[]{
							"Es existieren noch Einzelnachweise im Zeitraum vom " + lBereich.getVon() + " bis " + (lBereich.getBis() == null ? "<offen>" : lBereich.getBis()) + " für folgende Gäste: " + lBewohner + ".\n" +
									"Bitte löschen Sie zunächst diese Einzelnachweise."}, true
					);
					throw lDanFieldValidationException;
				}
			}
		}
	}

	@Override
	protected TransactionIdentification insert(TransactionParameter pTransPara) throws Exception {
		// The identification returned by insert is set on the object before changeGegenbuchung, so
		// the counterpart can store a reference to the newly inserted row.
		TransactionIdentification lInsert = super.insert(pTransPara);
		setTransactionIdentification(lInsert);
        changeGegenbuchung(null);
		return lInsert;
	}

    /**
     * Keeps LEIS_GEGEN_LEIS_ID mirrored on both sides. pOldLeistung null means a fresh insert.
     * Counterparts are saved with skipValidationIfUpdateAllowed, which also makes their
     * checkVerteilungAufKonten return early.
     */
    private void changeGegenbuchung(Leistung pOldLeistung) throws Exception {
		Leistung lGegenLeistung = getGegenbuchung();
        // On insert, a named counterpart is pointed back at this record.
        if (pOldLeistung == null && lGegenLeistung != null) {
            // insertiertes Leistung, dann prüfen, ob GEGEN_LEISTUNG gesetzt werden kann
            lGegenLeistung.setValue("LEIS_GEGEN_LEIS_ID", this);
			lGegenLeistung.save(TransactionParameter.skipValidationIfUpdateAllowed(null));
        } else if (pOldLeistung != null && !DanUtil.equals(pOldLeistung.getGegenbuchung(), lGegenLeistung)) {
            // geänderte LEISTUNG, dann prüfen, ob alte GEGENBUCHUNG und neue GEGENBUCHUNG gesetzt/entfernt werden muss
			Leistung lOldGegenLeistung = pOldLeistung.getGegenbuchung();
			// On update with a changed link, the former counterpart is re-read if needed and
			// cleared only while it still points here, so a link it meanwhile took elsewhere is
			// left alone.
			if (lOldGegenLeistung != null) {
				lOldGegenLeistung = (Leistung)lOldGegenLeistung.readFallsSpalteNull();
				if (DanUtil.equals(lOldGegenLeistung.getGegenbuchung(), this)) {
					lOldGegenLeistung.setValue("LEIS_GEGEN_LEIS_ID", null);
					lOldGegenLeistung.save(TransactionParameter.skipValidationIfUpdateAllowed(null));
				}
			}
			// The new counterpart is saved only if it does not already point back. An existing
			// mirror link therefore causes no further save.
			if (lGegenLeistung != null && ! DanUtil.equals(lGegenLeistung.getGegenbuchung(), this)) {
				lGegenLeistung.setValue("LEIS_GEGEN_LEIS_ID", this);
				lGegenLeistung.save(TransactionParameter.skipValidationIfUpdateAllowed(null));
            }
        }
    }

    /**
     * Pflegewohngeld counts as Durchlaufende Posten only while CustomID5182 is active.
     */
    public boolean isDurchlaufendePosten() {
        return Leistungstyp.createTypDurchlaufendePosten().equals(this.getLeistungstyp())
            || (CustomID5182.isAktive() && Leistungstyp.createTypPflegewohngeld().equals(this.getLeistungstyp()));
    }

    /**
     * Only informs: when a previously automatic record stops being automatic or its automatic
     * period shrinks, a message lists the main records whose distributions involve it. Nothing is
     * blocked.
     */
    private void checkVerteilungAufKonten(Leistung pOldLeistung, TransactionParameter pTransPara) throws Exception {
        if (!pOldLeistung.getAutomatischePlanung()) {
            // Leistung war vorher nicht automatisch geplant, Änderung ist egal
            return;
        }
        // Skipped during database upgrades and for saves flagged skipValidationIfUpdateAllowed,
        // since no user should get a message box then.
        if (DatabaseManipulator.isUpdate()) {
            // wird gerade beim anlegen der Datenbank upgedatet darf der update
            // nicht behandelt werden
            return;
        }
		if (TransactionParameter.isSkipValidateIfUpdateAllowed(pTransPara)) {
			return;
		}
        if (!this.getAutomatischePlanung() || isAutomatikzeitraumVerkuerzt(pOldLeistung)) {
            ArrayList<Leistung> leistungen = LeistungsVerteilung.queryHaupLeistungen(this);
            if (leistungen.isEmpty()) {
                return;
            } else {
                // The message text comes from resource bundle dan.resources.leistung and is
                // followed by one line of number and Bezeichnung per record.
                ResourceBundle resources = ResourceBundle.getBundle("dan.resources.leistung");
                StringBuilder message = new StringBuilder(resources.getString("messagebox.info.leistungsverteilung"));
                for (Leistung leistung : leistungen) {
                    message.append("\n" + leistung.getNummer() + " " + leistung.getBezeichnung());
                }
                AbstractController.showInformationMessageBox(message.toString(), Application.getInstance().getOwner());
            }
        }
    }

    /**
     * Liefert <code>true</code>, wenn die Leistung kürzer ausgeplant wird.
     *
     * @param pOldLeistung Leistung mit dem Zeitraum, in dem die Leistung vorher ausgeplant wurde.
     * @return             <code>true</code>, wenn die Leistung kürzer ausgeplant wird.
     * @throws Exception
     */
    private boolean isAutomatikzeitraumVerkuerzt(Leistung pOldLeistung) throws Exception {
        // Falls ein Teil der bisherigen Automatikperiode nicht mehr in der neuen Automatikperiode liegt,
        // muss der Verteiler gestartet werden.
        final String OLD_PERIODE = "OLD_PERIODE";
        // The marker keys tag which pieces belong to the old period and which to the new one.
        final String NEW_PERIODE = "NEW_PERIODE";

        // Dummy Bewohner erzeugen
        ArrayList bewohnerListe = new ArrayList(1);
        // ZeitPeriode.split works per resident id, so a single placeholder resident with id -1
        // carries both periods.
        Bewohner dummyBewohner = new Bewohner(new Long(-1));
        bewohnerListe.add(dummyBewohner);

        // Alter und neuer Automatikzeitraum
        ArrayList baseListe = new ArrayList(2);
        HashMap baseHashMap = new HashMap(4);
        baseHashMap.put(ZeitPeriode.BEWOHNER_ID, dummyBewohner.getId());
        baseHashMap.put(ZeitPeriode.VON, pOldLeistung.getAutomatikGueltigVon());
        baseHashMap.put(ZeitPeriode.BIS, pOldLeistung.getAutomatikGueltigBis());
        baseHashMap.put(OLD_PERIODE, OLD_PERIODE);
        baseListe.add(baseHashMap);

        ArrayList splitListe = new ArrayList(1);
        HashMap splitHashMap = new HashMap(4);
        splitHashMap.put(ZeitPeriode.BEWOHNER_ID, dummyBewohner.getId());
        splitHashMap.put(ZeitPeriode.VON, this.getAutomatikGueltigVon());
        splitHashMap.put(ZeitPeriode.BIS, this.getAutomatikGueltigBis());
        splitHashMap.put(NEW_PERIODE, NEW_PERIODE);
        splitListe.add(splitHashMap);

        // After splitting the old period by the new one, the loop reads a piece as still covered
        // when NEW_PERIODE is present on it. Example: old period open-ended, new period ending at
        // some day; the piece after that day carries only OLD_PERIODE, so the result is true.
        ZeitPeriode.split(bewohnerListe,baseListe, splitListe);

        for (int i=0;i<baseListe.size();i++) {
            HashMap pruefObject = (HashMap)baseListe.get(i);
            boolean isOldPeriode = pruefObject.get(OLD_PERIODE) != null;
            boolean isNewPeriode = pruefObject.get(NEW_PERIODE) != null;

            if (isOldPeriode && !isNewPeriode) {
                // es ist eine Periode vorhanden die nur als altes Objekt existiert und nicht im neuen Objekt enthalten war
                // ok müssen die Verteiler gestartet werden, Lücken sind entstanden
                return true;
            }
        }

        return false;
    }

	@Override
	public PreCommitValidator<?>[] getPreCommitValidatoren(DanConnection pDanConnection, PreTransactionZustandCache pCache,
															 TransactionParameter pTransPara) {
		// In an active ambulant setting, the bridge's validator replaces the inherited ones rather
		// than adding to them.
		if (DanAmbulant.isActive()) {
			return new PreCommitValidator[] {
				(PreCommitValidator) DanNewFrameworkReference.getInstance().getAmAbrBridge().getPreCommitValidatorLeistung(this, pCache, pDanConnection, pTransPara)
			};
		}
		return super.getPreCommitValidatoren(pDanConnection, pCache, pTransPara);
	}

	/**
	 * Throws row error 37 naming the first dependent table that still references this id. The
	 * ambulant bridge may replace the list of tables when its licence is valid.
	 */
	private void checkDependendValuesExist(boolean pChangeTagAndFaktor, String pExtraMessage) throws Exception {
        ArrayList dependendTables = this.getMyTableDescription().getDependedTables();
		if (DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.AMBULANT_ABRECHNUNG).isValid()) {
			dependendTables = DanNewFrameworkReference.getInstance().getAmAbrBridge().getDependentTablesLeistungEinheitCheck(dependendTables);
		}

		for (int i=0;i<dependendTables.size();i++) {
            DependendTable depTable = (DependendTable)dependendTables.get(i);
            Class<?> lClass = depTable.getCorrespondingClass();
            // With pChangeTagAndFaktor, the listed dependent classes are skipped because switching
            // between TAG and FAKTOR leaves them usable.
            if (pChangeTagAndFaktor) {
                // einheit geaendert von tag nach faktor oder andersherum
                if (DanUtil.isInstanceOf(lClass, Preis.class)
                    || DanUtil.isInstanceOf(lClass, LeistungsVerteilung.class)
                    || DanUtil.isInstanceOf(lClass, LeistungstypFuerPP.class)
                    || DanUtil.isInstanceOf(lClass, VerminderteLeistung.class)
                    || DanUtil.isInstanceOf(lClass, ZimmerLeistung.class)
					|| DanUtil.isInstanceOf(lClass, AlternativeBuchung.class)) {
                        continue;
                }
            }
            String whereClause = BusinessObjectUtil.getFormat().formatWhereLong(depTable.getFkColumnName(), this.getId());
            if (Validation.rowExists(depTable.getName(), whereClause)) {
                DanRowValidationException lDanRowValidationException = new DanRowValidationException(37, this, depTable.getDisplayName());
				// "<name>" in the extra message is replaced by the table's display name. For
				// example, the pool-flag text becomes "...weil es abhängige \"Preise\" gibt." when
				// a Preise table with that display name blocks.
				if (!DanUtil.isEmpty(pExtraMessage)) {
					lDanRowValidationException.setExtraMessageList(new String[]{pExtraMessage.replace("<name>", depTable.getDisplayName())}, true);
				}
				throw lDanRowValidationException;
            } // if
        } // for

    }

    /**
     * Before the KostenaufteilungID47370 date exists, only records whose Pflegeart is Tagespflege
     * qualify. Afterwards, a record of any type whose Pflegeart is Vollstationäre Pflege always
     * qualifies.
     */
    public boolean isAlternativeBuchungMoeglich(KostenaufteilungID47370_GueltigVon pKostenaufteilung) throws Exception {
        if (pKostenaufteilung.getGueltigVon() == null) {
            // VbP
            if (this.getPflegeart() == null) {
                // Keine Pflegeart ---> Alternative Buchung nicht möglich
                return false;
            }
			// Pflegeart ggf. nachlesen
				this.getKostentraegerArt();
			// Replaces the Pflegeart with its fully read form, so its kind can be tested even if
			// only the id was loaded.
			this.setPflegeart((Pflegeart)this.getPflegeart().readFallsSpalteNull());
				if (!this.getPflegeart().getIstTagespflege()) {
                // Pflegeart nicht Tagespflege ---> Alternative Buchung nicht möglich
                return false;
            }
        }

        if (this.getLeistungstyp() == null | this.getPflegeart() == null) {
            // Leistungstyp oder Pflegeart ist nicht gefüllt

        } else {
            this.setPflegeart((Pflegeart)this.getPflegeart().readFallsSpalteNull());
            if (PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals(this.getPflegeart().getTyp())) {
                // falls Vollstationäre Pflege dürfen Alternative Buchungen immer angelegt werden
                return true;
            }
        }

        // Otherwise the Kostenträger must be one of the five named kinds, and Eigenanteil
        // Sozialhilfe and Pflegepauschalen are excluded. A null Kostenträger gives false.
        KostentraegerArt lKostentraegerArt = this.getKostentraegerArt();
        return (KostentraegerArt.createPflegekasseKostentraegerArt().equals(lKostentraegerArt)
                || KostentraegerArt.createKrankenkasseKostentraegerArt().equals(lKostentraegerArt)
                || KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(lKostentraegerArt)
                || KostentraegerArt.createSozialhilfeKostentraegerArt().equals(lKostentraegerArt)
				|| KostentraegerArt.createSonstigeKostentraegerArt().equals(lKostentraegerArt))

                // Eigenanteil SH und Pflegepauschalen dürfen keine alternative Buchung haben
               && !Leistungstyp.isEigenanteilSozialhilfe(this.getLeistungstyp())
                && !Leistungstyp.isPflegepauschale(this.getLeistungstyp());
    }

    /**
     * Kopiert eine Leistung.
     * <p/>
     * Es wird eine neue Leistung angelegt und die Preise.
     *
     * Leistungsverteilungen, Leistungstypen für Pflegepauschalen und alternative Buchungen werden sofern vorhanden kopiert.
     *
     * @param pCopyLeistungAnpassen Über dieses Callback kann die neue Leistung vor dem Speichern noch angepasst werden.
	 * @param pCopyWithOldLeistung   wird nach dem Anlegen der neuen Leistung mit alter und neuer Leistung aufgerufen;
	 *                              danach wird die alte Leistung begrenzt.
     * @return neue LeistungsId
     */
    public Long copyLeistung(DanDate pOldLeistungGueltigBis, DanDate pOldLeistungAutoGueltigBis,
							 DanDate pNewLeistungGueltigVon, DanDate pNewLeistungAutoGueltigVon, String pNewLeistungsNummer,
				 					 Consumer<Leistung> pCopyLeistungAnpassen, Consumer<Leistung> pCopyPreis,
									 Consumer<Leistung> pCopyAlternativeBuchung,
									 BiConsumer<Leistung, Leistung> pCopyWithOldLeistung,
									 TransactionParameter pTransPara) throws Exception {
		// Runs all copy steps in one transaction through TransactionHandler and returns the new
		// record's id from CopyLeistung.save.
		return (Long)TransactionHandler.save(new CopyLeistung(this, pOldLeistungGueltigBis, pOldLeistungAutoGueltigBis, pNewLeistungGueltigVon, pNewLeistungAutoGueltigVon, pNewLeistungsNummer, pCopyLeistungAnpassen, pCopyPreis, pCopyAlternativeBuchung, pCopyWithOldLeistung, pTransPara));
	}

	/**
	 * Copies the record with its prices, distributions, Pflegepauschale types and alternative
	 * bookings. Each optional callback either replaces one default step or adjusts the copy. The
	 * fields only hold the copyLeistung arguments.
	 */
	private class CopyLeistung implements Transaction {

		private Leistung iOldLeistung;
		private DanDate iOldLeistungGueltigBis;
		private DanDate iOldLeistungAutoGueltigBis;
		private DanDate iNewLeistungGueltigVon;
		private DanDate iNewLeistungAutoGueltigVon;
		private String iNewLeistungsNummer;
		private Consumer<Leistung> iCopyPreis;
		private Consumer<Leistung> iCopyAlternativeBuchung;
		private TransactionParameter iTransPara;
		private Consumer<Leistung> iCopyLeistungAnpassen;
		private BiConsumer<Leistung, Leistung> iCopyWithOldLeistung;

		public CopyLeistung(Leistung pOldLeistung, DanDate pOldLeistungGueltigBis, DanDate pOldLeistungAutoGueltigBis,
							 DanDate pNewLeistungGueltigVon, DanDate pNewLeistungAutoGueltigVon, String pNewLeistungsNummer,
							 Consumer<Leistung> pCopyLeistungAnpassen, Consumer<Leistung> pCopyPreis,
							 Consumer<Leistung> pCopyAlternativeBuchung,
							 BiConsumer<Leistung, Leistung> pCopyWithOldLeistung,
							 TransactionParameter pTransPara) {
			super();
			iOldLeistung = pOldLeistung;
			iOldLeistungGueltigBis = pOldLeistungGueltigBis;
			iOldLeistungAutoGueltigBis = pOldLeistungAutoGueltigBis;
			iNewLeistungGueltigVon = pNewLeistungGueltigVon;
			iNewLeistungAutoGueltigVon = pNewLeistungAutoGueltigVon;
			iNewLeistungsNummer = pNewLeistungsNummer;
			iCopyLeistungAnpassen = pCopyLeistungAnpassen;
			iCopyPreis = pCopyPreis;
			iCopyAlternativeBuchung = pCopyAlternativeBuchung;
			iCopyWithOldLeistung = pCopyWithOldLeistung;
			iTransPara = pTransPara;
		}

		@Override
		public Object save() throws Exception {
			// The new record is inserted first, because every later step links its rows to the new
			// id.
			Leistung newLeistung = this.copyLeistung();
			// Preise kopieren
			this.copyPreise(newLeistung);
			// Leistungsverteilungen kopieren
			this.copyLeistungsVerteilungen(newLeistung);
			// Leistungstypen für Pflegepauschalen kopieren
			this.copyLeistungstypFuerPP(newLeistung);
			// alternative Buchung
			this.copyAlternativeBuchung(newLeistung);
			return newLeistung.getId();
		}

		private Leistung copyLeistung() throws Exception {
			// Starts from a full clone of the old record, including its cached price.
			Leistung newLeistung = (Leistung)iOldLeistung.clone();
			// ohne Callback mit alter Leistung wird die alte Leistung vor dem Anlegen der neuen begrenzt
			if (iCopyWithOldLeistung == null) {
				begrenzeAlteLeistung();
			}

			// Clearing the identification makes the following insert create a new row instead of
			// touching the old one.
			newLeistung.setTransactionIdentification(null);
            newLeistung.setGueltigVon(iNewLeistungGueltigVon);
			newLeistung.setAutomatikGueltigVon(iNewLeistungAutoGueltigVon);
			
			// The callback runs after the new start dates are set but before the number. The
			// number set afterwards therefore always wins.
			if (iCopyLeistungAnpassen != null) {
				iCopyLeistungAnpassen.accept(newLeistung);
			}
			// liegt Automatik-von nach Automatik-bis, wird Automatik-bis entfernt
			if (newLeistung.getAutomatikGueltigVon() != null && newLeistung.getAutomatikGueltigBis() != null && newLeistung.getAutomatikGueltigVon().isGreaterThan(newLeistung.getAutomatikGueltigBis())) {
				newLeistung.setAutomatikGueltigBis(null);
			}
			newLeistung.setNummer(iNewLeistungsNummer);

			newLeistung.setTransactionIdentification(newLeistung.insert(null));
			if (iCopyWithOldLeistung != null) {
				iCopyWithOldLeistung.accept(iOldLeistung, newLeistung);
				begrenzeAlteLeistung();
			}
			return newLeistung;
		}

		/**
		 * Writes only when one of the two end dates actually changes, and then sets both. It
		 * passes a clone of the transaction parameter, or null.
		 */
		private void begrenzeAlteLeistung() throws Exception {
			if (   DanObject.objecteSindVerschieden(iOldLeistung.getGueltigBis(), iOldLeistungGueltigBis)
				|| DanObject.objecteSindVerschieden(iOldLeistung.getAutomatikGueltigBis(), iOldLeistungAutoGueltigBis)) {

				iOldLeistung.setGueltigBis(iOldLeistungGueltigBis);
				iOldLeistung.setAutomatikGueltigBis(iOldLeistungAutoGueltigBis);
				iOldLeistung.update(iTransPara != null ? (TransactionParameter)iTransPara.clone() : null);
			}
		}

		/**
		 * A price callback replaces the default copy entirely.
		 */
		private void copyPreise(Leistung pNewLeistung) throws Exception {
			if (iCopyPreis != null) {
				iCopyPreis.accept(pNewLeistung);
			} else {
				ArrayList<Preis> preise = null;
				// With a new start date, only prices from that date onward are taken, otherwise
				// all prices. Cancelled prices are skipped. Each loaded price is re-pointed at the
				// new record and inserted as a new row.
				if (iNewLeistungGueltigVon != null) {
					// ok preise zum entsprechenden Datum holen
					preise = Preis.queryPreise(iOldLeistung.getId(), iNewLeistungGueltigVon, null);
				} else {
					preise = Preis.queryPreise(iOldLeistung.getId());
				}
				for (Preis preis : preise) {
					if (! preis.getStorniert()) {
						preis.setLeistung(pNewLeistung);
						preis.setTransactionIdentification(null);
						preis.insert(null);
					} // if
				} // for
			}
		}

		private void copyLeistungsVerteilungen(Leistung pNewLeistung) throws Exception {
			// Distributions in which the old record is Hauptleistung are re-pointed at the copy
			// and inserted as new rows. The old ones stay with the old record.
			ArrayList<LeistungsVerteilung> verteilungen = LeistungsVerteilung.queryLeistungsVerteilungOhneHauptleistung(iOldLeistung, false);
			for (LeistungsVerteilung verteilung : verteilungen) {
				verteilung.setHauptLeistung(pNewLeistung);
				verteilung.setTransactionIdentification(null);
				verteilung.insert(null);
			} // for
		}

		/**
		 * A callback replaces the default. Otherwise each alternative booking of the old record is
		 * re-pointed to the copy as Hauptleistung.
		 */
		private void copyAlternativeBuchung(Leistung pNewLeistung) throws Exception {
			if (iCopyAlternativeBuchung != null) {
				iCopyAlternativeBuchung.accept(pNewLeistung);
			} else {
				ArrayList<AlternativeBuchung> lAlternativeBuchungenList = AlternativeBuchung.queryAlternativeBuchungen(iOldLeistung);
				for (AlternativeBuchung lAlternativeBuchung : lAlternativeBuchungenList) {
					lAlternativeBuchung.setValue("ALBU_LEISHAUPT_ID", pNewLeistung);
					// immer Neuanlage
					lAlternativeBuchung.setTransactionIdentification(null);
					lAlternativeBuchung.insert(null);
				}
			}

		}

		/**
		 * Pflegepauschale type assignments of the old record are duplicated for the copy the same
		 * way.
		 */
		private void copyLeistungstypFuerPP(Leistung pNewLeistung) throws Exception {
			ArrayList<LeistungstypFuerPP> typen = LeistungstypFuerPP.queryLeistungstypenFuerPPperPflegepauschale(iOldLeistung.getId());
			for (LeistungstypFuerPP typ : typen) {
				typ.setPflegepauschalen(pNewLeistung);
				typ.setTransactionIdentification(null);
				typ.insert(null);
			}
		}

		public void rollback() throws Exception {
		}
	}


    /**
     * Finds the Pflegepauschale price that automatic planning would apply for a resident in pVon
     * to pBis. Without a match it returns zero instead of null.
     */
    public static Money getMaxPflegepauschale(final Long pBewohnerId, final DanDate pVon, final DanDate pBis,
											   final Prozentsatz pAnteil, boolean pBewerber) throws Exception {
        final DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		// Candidates must be automatic, monthly and for the Pflegekasse, with both validity and
		// automatic periods overlapping the range. Their Pflegestufe and Pflegeart must appear in
		// the resident's non-cancelled histories overlapping the range.
		final String lWhere = lFormat.formatWhereCurrentMandant(Leistung.class) + " AND "
							  + lFormat.formatWhereInString(BusinessObject.getTableDescription(Leistung.class).getColumn("LEIS_LEISTUNGSTYP"), Leistungstyp.getPflegepauchalenFuerAutomatischesMax())
							  + " AND "
							  + lFormat.formatWhereBoolean("LEIS_AUTOBERECH_KZ",Boolean.TRUE) + " AND "
							  + Validation.getWhereFuerUeberschneidungsPruefung(Leistung.class,"LEIS_GUELTIG_VON","LEIS_GUELTIG_BIS",pVon,pBis,lFormat,false,true)
							  + " AND "
							  + Validation.getWhereFuerUeberschneidungsPruefung(Leistung.class,"AUTOM_GUELTIG_VON","AUTOM_GUELTIG_BIS",pVon,pBis,lFormat,false,true)
							  + " AND "
							  + "LEIS_PFST_ID" + " IN " + " ( "
							  + " SELECT " + "PFLH_PFST_ID"
							  + " FROM " + "PFLEGESTUFEN_HIST"
							  + " WHERE " + lFormat.formatWhereLong("PFLH_PERSCLIENT_ID", pBewohnerId)
							  + " AND " + lFormat.formatWhereBoolean("PFLH_STORNIERT_KZ", Boolean.FALSE)
							  + " AND " + Validation.getWhereFuerUeberschneidungsPruefung(Pflegestufenhistorie.class, "PFLH_GUELTIG_VON","PFLH_GUELTIG_BIS",pVon,pBis,lFormat,false,true)
							  + " ) "
							  // Aufnahmehistorie
							  + " AND "
							  + "LEIS_PFLA_ID" + " IN " + " ( "
							  + " SELECT " + "AUHI_PFLA_ID"
							  + " FROM " + "AUFNAHMEHISTORIE"
							  + " WHERE " + lFormat.formatWhereLong("AUHI_PERSCLIENT_ID", pBewohnerId)
							  + " AND " + lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE)
							  + " AND " + lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", pBewerber)
							  + " AND " + Validation.getWhereFuerUeberschneidungsPruefung(Aufnahmehistorie.class, "AUHI_GUELTIG_VON","AUHI_GUELTIG_BIS",pVon,pBis,lFormat,false,true)
							  + " ) "
					+ " AND "
					+ lFormat.formatWhereString(BusinessObject.getTableDescription(Leistung.class).getColumn("LEIS_KOSTENTRAEGER"), (String)KostentraegerArt.createPflegekasseKostentraegerArt().getDatabaseTag())
					+ " AND "
					+ lFormat.formatWhereString(BusinessObject.getTableDescription(Leistung.class).getColumn("LEIS_EINHEIT"), (String)Einheit.MONAT.getDatabaseTag());
        final QueryDefinition lQueryDefinition = new QueryDefinition(Leistung.class);
		// The Pflegestufe join loads the numbers that the loop below compares.
		lQueryDefinition.addJoinQuery("LEIS_PFST_ID", new QueryDefinition(Pflegestufe.class));
        lQueryDefinition.setWhereClause(lWhere);
		final ArrayList<Leistung> lPauschalen = lQueryDefinition.executeQuery();
        // Bei mehreren Pauschalen wird die Leistung mit der höchsten Pflegestufennummer verwendet
        Leistung lPreisLeistung = null;
        // A later row replaces the candidate whenever compareString returns less than 1, so on
        // equal numbers the last row wins.
        for (Leistung lLeistung : lPauschalen) {
            if (lPreisLeistung == null) {
                lPreisLeistung = lLeistung;
            } else if (DanUtil.compareString(lPreisLeistung.getPflegestufe().getNummer(), lLeistung.getPflegestufe().getNummer(), false) < 1) {
                lPreisLeistung = lLeistung;
            }
        }
        Money lReturn = null;
        if (lPreisLeistung != null) {
            // The price valid at pVon is used. Example: price 1000 with pAnteil 50 percent gives
            // 500, and a null pAnteil gives the full 1000.
            Preis lPreis = Preis.getPreis(lPreisLeistung.getId(),pVon);
            if (lPreis != null) {
                if (pAnteil != null) {
                    lReturn = lPreis.getBetrag().multiply(pAnteil);
                } else {
                    lReturn = lPreis.getBetrag();
                }
            }
        }
        if (lReturn == null) {
            // keine Leistung gefunden
            lReturn = Money.createMoneyMitBetragNull();
        }
        return lReturn;
    }

    public Object getZippZappId() {
        return this.getValue("LEIS_ZIPPZAPP_ID");
    }

	/**
	 * getVon and getBis expose the automatic period, not LEIS_GUELTIG_VON and LEIS_GUELTIG_BIS, to
	 * BereichHandler.
	 */
	@Override
	public DanDate getVon() {
		return getAutomatikGueltigVon();
	}

	@Override
	public DanDate getBis() {
		return getAutomatikGueltigBis();
	}

	/**
	 * The consumer runs inside update on each later save of this object, until it is replaced with
	 * another value or null.
	 */
	public void setDoAfterUpdateInTransaction(Consumer<Leistung> pDoAfterUpdateInTransaction) {
		iDoAfterUpdateInTransaction = pDoAfterUpdateInTransaction;
	}

	/**
	 * True for type Ausbildungsumlage, or for type Pflegeleistung whose Bezeichnung contains
	 * "ausbildung" or "umlage" in any case. Example: "Pflege-Umlage" matches. The Pflegeleistung
	 * branch needs a non-null Bezeichnung.
	 */
	public boolean isAusbildungsumlage() {
		return Leistungstyp.createTypAusbildungsumlage().equals(getLeistungstyp())
				|| (Leistungstyp.createTypPflegeleistung().equals(getLeistungstyp())
				&& (getBezeichnung().toLowerCase().contains("ausbildung") || getBezeichnung().toLowerCase().contains("umlage")));
	}
	
	/**
	 * Builds the user message that names this record by number and Bezeichnung.
	 */
	public String getFehlermeldungKostenstelleArtENW() {
		return "Wenn Einzelnachweise erforderlich sind, kann die Kostenstelle oder Kostenart nicht aus dem Zimmer bestimmt werden. Bitte entfernen Sie in der Leistung "
				+ getNummer() + ", " + getBezeichnung() + " die Einstellung \"Kostenstelle/Kostenart aus Zimmer verwenden\".";
	}
	
}
