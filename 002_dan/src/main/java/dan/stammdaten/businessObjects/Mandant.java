/*
 * Maps one row of the MANDANTEN table. getTableDescription declares the columns, and the typed
 * getters and setters read and write them through the inherited getValue and setValue, keyed by
 * the column-name constants. A few methods query related records on first use and keep the result
 * in instance fields. Later calls on the same instance reuse that result: the Standort assignment,
 * the Pflegedoku tabs, the Entbuerokratisierung settings and the Einrichtungskennungen. Only
 * resetEinrichtungskennung clears one of these caches, so a Mandant object that lives a long time
 * keeps serving the values it loaded first.
 */
package dan.stammdaten.businessObjects;

import dan.util.BzEinheit;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.transmandant.TableDescriptionTransmandant;
import dan.shared.DanProgramDatabaseDataMandant;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.EntbuerokratisierungsEinstellungKey;
import dan.util.Buchungsdatum;
import dan.util.Bundesland;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanFile;
import dan.util.DanFilePath;
import dan.util.DanUtil;
import dan.util.OffeneAbwesenheitsBehandlung;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import de.danprodukte.amboff.database.types.DanPersistentEnum.EnumBitNrs;

/** Ein Mandant (eine Einrichtung); fast alle Daten gehoeren zu einem Mandanten. */
public class Mandant extends BusinessObject implements DanProgramDatabaseDataMandant {

	/**
	 * Each constant is both the column name passed to getTableDescription and the key used with
	 * getValue and setValue. A column is therefore renamed in one place, and getters and schema
	 * stay in step.
	 */
	public static final String MANDANTEN = "MANDANTEN";
	public static final String MAND_BEZEICHNUNG = "MAND_BEZEICHNUNG";
	public static final String MAND_TI_MARK = "MAND_TI_MARK";
	/** Die hoechste schon an Bewohner vergebene ZIPPZAPP-ID; freie IDs der Bewohner und Kostentraeger werden darueber gesucht */
	public static final String MAND_MAX_BEWOHNER_ZZ_ID = "MAND_MAX_BEWOHNER_ZZ_ID";
	public static final String MAND_HAUSWAEHRUNG_ID = "MAND_HAUSWAEHRUNG_ID";
	public static final String MAND_ABZEICHNEN_2_PPERSON_KZ = "MAND_ABZEICHNEN_2_PPERSON_KZ";
	public static final String MAND_ERLEDIGUNG_IST_PLANUNG_KZ = "MAND_ERLEDIGUNG_IST_PLANUNG_KZ";
	public static final String MAND_MAX_STD_ANGEBOT = "MAND_MAX_STD_ANGEBOT";
	public static final String MAND_MAX_STD_THERAPIE = "MAND_MAX_STD_THERAPIE";
	public static final String MAND_MAX_STD_FLUESSIGKEIT = "MAND_MAX_STD_FLUESSIGKEIT";
	public static final String MAND_TAGE_IM_MONAT = "MAND_TAGE_IM_MONAT";
	public static final String MAND_ABWES_TAGESPFLEGE_SEIT = "MAND_ABWES_TAGESPFLEGE_SEIT";
	public static final String MAND_ABWES_OHNE_MINDERUNG_KZ = "MAND_ABWES_OHNE_MINDERUNG_KZ";
	public static final String MAND_OFFENE_ABWES = "MAND_OFFENE_ABWES";
	public static final String MAND_GUTSCHRIFT_START_NR = "MAND_GUTSCHRIFT_START_NR";
	public static final String MAND_LAST_FIBU_EXPORT = "MAND_LAST_FIBU_EXPORT";
	public static final String MAND_AUFTEILUNG_KZ = "MAND_AUFTEILUNG_KZ";
	public static final String MAND_KK_RECHEMPF_KZ = "MAND_KK_RECHEMPF_KZ";
	public static final String MAND_PK_RECHEMPF_KZ = "MAND_PK_RECHEMPF_KZ";
	public static final String MAND_SH_RECHEMPF_KZ = "MAND_SH_RECHEMPF_KZ";
	public static final String MAND_SO_RECHEMPF_KZ = "MAND_SO_RECHEMPF_KZ";
	public static final String MAND_AN_RECHEMPF_KZ = "MAND_AN_RECHEMPF_KZ";
	public static final String MAND_BT_RECHEMPF_KZ = "MAND_BT_RECHEMPF_KZ";
	public static final String MAND_SZ_EINZIGER_RECHEMPF_KZ = "MAND_SZ_EINZIGER_RECHEMPF_KZ";
	public static final String MAND_PERSONENKONTEN_EXPORT_KZ = "MAND_PERSONENKONTEN_EXPORT_KZ";
	public static final String MAND_BUCHUNGSDATUM = "MAND_BUCHUNGSDATUM";
	public static final String MAND_BUCHUNGSDATUM_RECHDATUM_KZ = "MAND_BUCHUNGSDATUM_RECHDATUM_KZ";
	public static final String MAND_BUCHUNGSTEXT_RECHNUNG = "MAND_BUCHUNGSTEXT_RECHNUNG";
	public static final String MAND_BUCHUNGSTEXT_POSITION = "MAND_BUCHUNGSTEXT_POSITION";
	public static final String MAND_DTAUS_SAMMELKONTO = "MAND_DTAUS_SAMMELKONTO";
	public static final String MAND_PERIODENFREMD_KONTO = "MAND_PERIODENFREMD_KONTO";
	public static final String MAND_PERIODENFREMD_KONTO_GS = "MAND_PERIODENFREMD_KONTO_GS";
	public static final String MAND_PERIODENFREMD_OHNE_VWG_KZ = "MAND_PERIODENFREMD_OHNE_VWG_KZ";
	public static final String MAND_FIBU_PROGRAMM = "MAND_FIBU_PROGRAMM";
	public static final String MAND_FIBU_DATEI_PFAD = "MAND_FIBU_DATEI_PFAD";
	public static final String MAND_FIBU_ARCHIV_PFAD = "MAND_FIBU_ARCHIV_PFAD";
	public static final String MAND_ONLINE_FACTORY_PFAD = "MAND_ONLINE_FACTORY_PFAD";
	public static final String MAND_ABGESCHL_GJ = "MAND_ABGESCHL_GJ";
	public static final String MAND_ABGESCHL_GM = "MAND_ABGESCHL_GM";
	public static final String MAND_KUNDENNUMMER = "MAND_KUNDENNUMMER";
	public static final String MAND_KUNDENNUMMER_TI = "MAND_KUNDENNUMMER_TI";
	public static final String MAND_MASTER_KZ = "MAND_MASTER_KZ";
	public static final String MAND_STANDORT_KZ = "MAND_STANDORT_KZ";
	public static final String MAND_PFLA_DEFAULT_EXTRA_ID = "MAND_PFLA_DEFAULT_EXTRA_ID";
	public static final String MAND_ADRESSE_ID = "MAND_ADRESSE_ID";
	public static final String MAND_GRUPPENBEWOHNER_ID = "MAND_GRUPPENBEWOHNER_ID";
	public static final String MAND_BZ_EINHEIT = "MAND_BZ_EINHEIT";
	public static final String MAND_ALLOHEIM_PROFITCENTER = "MAND_ALLOHEIM_PROFITCENTER";
	/**
	 * The Java name differs from the stored column name. SQL written by hand must use
	 * "MAND_BULA_ID", not the constant's identifier.
	 */
	public static final String MAND_BUNDESLAND = "MAND_BULA_ID";

	/**
	 * Cache for getQIEinrichtungsID. null means not loaded yet, and resetEinrichtungskennung sets
	 * it back to null to force a new query.
	 */
	private ArrayList<Einrichtungskennung> iEinrichtungskennungen;
	/**
	 * Cache for getZuordnungStandortMandant. A query that finds nothing leaves it null, so that
	 * query runs again on every call.
	 */
	private ZuordnungStandortMandant iZuordnungStandortMandant;
	/**
	 * Every stored Entbuerokratisierung setting of this Mandant, keyed by setting. It is filled by
	 * the first getEntbuerokratisierungsEinstellung call, and nothing shown here clears it.
	 */
	private HashMap<EntbuerokratisierungsEinstellungKey, EntbuerokratisierungsEinstellung> iEntbuerokratisierung;
	/**
	 * The loaded tabs may legitimately be null (none configured). The separate flag below
	 * therefore records whether the query has run, so an empty result is not queried again.
	 */
	private Pflegedoku_Tabs iPflegedokuTabs;
	private boolean iPflegedokuTabsGeladen;

	public Mandant() {
	}

	public Mandant(Long pId) {
		super(pId);
	}

	/**
	 * Used by clone. This constructor assigns none of the cache fields, so a copy starts with
	 * empty caches and loads them again on demand.
	 */
	protected Mandant(Mandant pMandant) {
		super(pMandant);
	}

	@Override
	public Object clone() {
		// The copy starts with its five cache fields at their defaults, so its lookups query
		// again.
		return new Mandant(this);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MANDANTEN, (DanUserAuthorization) null, "mandant", "onlyItem.mandant");
		lTable.setAlias("MAND");
		lTable.setMandantVorbelegt(false);
		lTable.setCorrespondingClass(Mandant.class);
		lTable.setGeoconName("mandant");
		lTable.setGeoconNameForId("mandID");
		lTable.addColumn(new ColumnDescription(MAND_BEZEICHNUNG, lTable, false, 50, String.class, true));
		lTable.getColumn(MAND_BEZEICHNUNG).setGeoconName("name");
		lTable.addColumn(new ColumnDescription(MAND_TI_MARK, lTable, true, 36, ColumnDescription.DanUUID.class, true));
		lTable.addColumn(new ColumnDescription(MAND_MAX_BEWOHNER_ZZ_ID, lTable, true, 15, Long.class, true));
		lTable.addColumn(new ColumnDescription(MAND_HAUSWAEHRUNG_ID, lTable, true, 15, Waehrung.class, true));
		lTable.addColumn(new ColumnDescription(MAND_ABZEICHNEN_2_PPERSON_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_ERLEDIGUNG_IST_PLANUNG_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_MAX_STD_ANGEBOT, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(MAND_MAX_STD_THERAPIE, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(MAND_MAX_STD_FLUESSIGKEIT, lTable, true, 3, Long.class, true));
		lTable.addColumn(new ColumnDescription(MAND_TAGE_IM_MONAT, lTable, true, Double.class, true));
		lTable.addColumn(new ColumnDescription(MAND_ABWES_TAGESPFLEGE_SEIT, lTable, true, DanDate.class, true));
		lTable.addColumn(new ColumnDescription(MAND_ABWES_OHNE_MINDERUNG_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_OFFENE_ABWES, lTable, true, 2, OffeneAbwesenheitsBehandlung.class, true));
		lTable.addColumn(new ColumnDescription(MAND_GUTSCHRIFT_START_NR, lTable, true, 10, Long.class, true));
		lTable.addColumn(new ColumnDescription(MAND_LAST_FIBU_EXPORT, lTable, true, DanDate.class, true));
		lTable.addColumn(new ColumnDescription(MAND_AUFTEILUNG_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_KK_RECHEMPF_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_PK_RECHEMPF_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_SH_RECHEMPF_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_SO_RECHEMPF_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_AN_RECHEMPF_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_BT_RECHEMPF_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_SZ_EINZIGER_RECHEMPF_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_PERSONENKONTEN_EXPORT_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_BUCHUNGSDATUM, lTable, true, 2, Buchungsdatum.class, true));
		lTable.addColumn(new ColumnDescription(MAND_BUCHUNGSDATUM_RECHDATUM_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_BUCHUNGSTEXT_RECHNUNG, lTable, true, 100, String.class, true));
		lTable.addColumn(new ColumnDescription(MAND_BUCHUNGSTEXT_POSITION, lTable, true, 100, String.class, true));
		lTable.addColumn(new ColumnDescription(MAND_DTAUS_SAMMELKONTO, lTable, true, 15, Long.class, true));
		lTable.addColumn(new ColumnDescription(MAND_PERIODENFREMD_KONTO, lTable, true, 15, Long.class, true));
		lTable.addColumn(new ColumnDescription(MAND_PERIODENFREMD_KONTO_GS, lTable, true, 15, Long.class, true));
		lTable.addColumn(new ColumnDescription(MAND_PERIODENFREMD_OHNE_VWG_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_FIBU_PROGRAMM, lTable, true, 50, String.class, true));
		lTable.addColumn(new ColumnDescription(MAND_FIBU_DATEI_PFAD, lTable, true, 254, String.class, true));
		lTable.addColumn(new ColumnDescription(MAND_FIBU_ARCHIV_PFAD, lTable, true, 254, String.class, true));
		lTable.addColumn(new ColumnDescription(MAND_ONLINE_FACTORY_PFAD, lTable, true, 254, String.class, true));
		lTable.addColumn(new ColumnDescription(MAND_ABGESCHL_GJ, lTable, true, 4, Long.class, true));
		lTable.addColumn(new ColumnDescription(MAND_ABGESCHL_GM, lTable, true, 2, Long.class, true));
		lTable.addColumn(new ColumnDescription(MAND_KUNDENNUMMER, lTable, true, 20, String.class, true));
		lTable.addColumn(new ColumnDescription(MAND_KUNDENNUMMER_TI, lTable, true, 20, String.class, true));
		lTable.addColumn(new ColumnDescription(MAND_MASTER_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_STANDORT_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_PFLA_DEFAULT_EXTRA_ID, lTable, true, 15, Pflegeart.class, true));
		lTable.addColumn(new ColumnDescription(MAND_ALLOHEIM_PROFITCENTER, lTable, true, 10, Long.class, true));
		lTable.addColumn(new ColumnDescription(MAND_BUNDESLAND, lTable, true, 2, Bundesland.class, true));
		lTable.addColumn(new ColumnDescription(MAND_ADRESSE_ID, lTable, true, 15, MandantAdresse.class, true));
		lTable.addColumn(new ColumnDescription(MAND_GRUPPENBEWOHNER_ID, lTable, true, 15, GruppenBewohner.class, true));
		// This column is built as a local so that its default MG_DL can be attached before
		// addColumn registers it.
		ColumnDescription lBzEinheit = new ColumnDescription(MAND_BZ_EINHEIT, lTable, false, 1, BzEinheit.class, true);
		lBzEinheit.setDefaultValue(BzEinheit.MG_DL);
		lTable.addColumn(lBzEinheit);
		return lTable;
	}

	@Override
	public String getBezeichnung() {
		// Each getter casts getValue to the class declared for its column in getTableDescription.
		// Changing a column's class there without changing the cast here gives a
		// ClassCastException at read time.
		return (String) getValue(MAND_BEZEICHNUNG);
	}

	public void setBezeichnung(String pBezeichnung) {
		setValue(MAND_BEZEICHNUNG, pBezeichnung);
	}

	public Waehrung getHauswaehrung() {
		return (Waehrung) getValue(MAND_HAUSWAEHRUNG_ID);
	}

	public boolean getAbzeichnen2PflegepersonNotwendig() {
		// Boolean.TRUE.equals maps both an unset (null) and a FALSE column to false. Every ..._KZ
		// flag getter in this class uses this pattern, so none of them returns null.
		return Boolean.TRUE.equals(getValue(MAND_ABZEICHNEN_2_PPERSON_KZ));
	}

	public boolean getErledigungzeitIstPlanungszeit() {
		return Boolean.TRUE.equals(getValue(MAND_ERLEDIGUNG_IST_PLANUNG_KZ));
	}

	public Long getMaxStundenErledigungAngebot() {
		return (Long) getValue(MAND_MAX_STD_ANGEBOT);
	}

	public Long getMaxStundenErledigungTherapie() {
		return (Long) getValue(MAND_MAX_STD_THERAPIE);
	}

	public Long getMaxStundenErledigungFluessigkeit() {
		return (Long) getValue(MAND_MAX_STD_FLUESSIGKEIT);
	}

	public Double getDurchschnittlicheTageImMonat() {
		return (Double) getValue(MAND_TAGE_IM_MONAT);
	}

	/** Ob offene Abwesenheiten (ohne Rueckkehr) gemindert werden; ohne Einstellung nicht */
	public OffeneAbwesenheitsBehandlung getOffeneAbwesenheitenAbrechnen() {
		// Returns the raw column value, which can be null when nothing is configured. Callers must
		// treat null as "not reduced".
		return (OffeneAbwesenheitsBehandlung) getValue(MAND_OFFENE_ABWES);
	}

	public DanDate getAbwesenheitTagespflegeSeit() {
		return (DanDate) getValue(MAND_ABWES_TAGESPFLEGE_SEIT);
	}

	public boolean getAbwesenheitenOhneMinderungenDrucken() {
		return Boolean.TRUE.equals(getValue(MAND_ABWES_OHNE_MINDERUNG_KZ));
	}

	public Long getGutschriftStartNr() {
		return (Long) getValue(MAND_GUTSCHRIFT_START_NR);
	}

	public void setGutschriftStartNr(Long pWert) {
		setValue(MAND_GUTSCHRIFT_START_NR, pWert);
	}

	public DanDate getLastFibuExport() {
		return (DanDate) getValue(MAND_LAST_FIBU_EXPORT);
	}

	public void setLastFibuExport(DanDate pWert) {
		setValue(MAND_LAST_FIBU_EXPORT, pWert);
	}

	public boolean getAufteilungKennzeichen() {
		return Boolean.TRUE.equals(getValue(MAND_AUFTEILUNG_KZ));
	}

	public boolean getKrankenkasseIsRechnungsempfaenger() {
		return Boolean.TRUE.equals(getValue(MAND_KK_RECHEMPF_KZ));
	}

	public boolean getPflegekasseIsRechnungsempfaenger() {
		return Boolean.TRUE.equals(getValue(MAND_PK_RECHEMPF_KZ));
	}

	public boolean getSozialamtIsRechnungsempfaenger() {
		return Boolean.TRUE.equals(getValue(MAND_SH_RECHEMPF_KZ));
	}

	public boolean getSonstigesIsRechnungsempfaenger() {
		return Boolean.TRUE.equals(getValue(MAND_SO_RECHEMPF_KZ));
	}

	public boolean getAngehoerigerIsRechnungsempfaenger() {
		return Boolean.TRUE.equals(getValue(MAND_AN_RECHEMPF_KZ));
	}

	public boolean getBetreuerIsRechnungsempfaenger() {
		return Boolean.TRUE.equals(getValue(MAND_BT_RECHEMPF_KZ));
	}

	public boolean getSelbstzahlerIsEinzigerRechnungsempfaenger() {
		return Boolean.TRUE.equals(getValue(MAND_SZ_EINZIGER_RECHEMPF_KZ));
	}

	public boolean getPersonenkontenExportieren() {
		return Boolean.TRUE.equals(getValue(MAND_PERSONENKONTEN_EXPORT_KZ));
	}

	public Buchungsdatum getBuchungsdatum() {
		return (Buchungsdatum) getValue(MAND_BUCHUNGSDATUM);
	}

	public boolean getBuchungsdatumIstRechungsdatum() {
		return Boolean.TRUE.equals(getValue(MAND_BUCHUNGSDATUM_RECHDATUM_KZ));
	}

	public String getBuchungstextRechnung() {
		return (String) getValue(MAND_BUCHUNGSTEXT_RECHNUNG);
	}

	public String getBuchungstextPosition() {
		return (String) getValue(MAND_BUCHUNGSTEXT_POSITION);
	}

	public Long getDtausSammelkonto() {
		return (Long) getValue(MAND_DTAUS_SAMMELKONTO);
	}

	public Long getPeriodenfremdesKonto() {
		return (Long) getValue(MAND_PERIODENFREMD_KONTO);
	}

	public Long getPeriodenfremdesKontoGutschriften() {
		return (Long) getValue(MAND_PERIODENFREMD_KONTO_GS);
	}

	public boolean isPeriodenfremdAusserVerwahrgeld() {
		return Boolean.TRUE.equals(getValue(MAND_PERIODENFREMD_OHNE_VWG_KZ));
	}

	/** Der Name der Fibu-Schnittstelle (FibuMetadata) */
	public String getFibuProgramm() {
		return (String) getValue(MAND_FIBU_PROGRAMM);
	}

	/** Das Verzeichnis der Fibu-Exportdatei */
	public File getFIBUExportDirectory() {
		// The Fibu file path column holds a file, not a directory. The export directory is that
		// file's parent, so for a path "x/export.csv" the result is "x".
		return new DanFile(new DanFilePath(getFibuDateiPfad())).getParentFile();
	}

	/** Das Archivverzeichnis der Fibu-Exporte; null, wenn keins eingestellt ist */
	public DanFile getArchivDirectory() {
		return DanUtil.isEmpty(getFibuArchivPfad()) ? null : new DanFile(new DanFilePath(getFibuArchivPfad()));
	}

	public String getFibuDateiPfad() {
		return (String) getValue(MAND_FIBU_DATEI_PFAD);
	}

	public String getFibuArchivPfad() {
		return (String) getValue(MAND_FIBU_ARCHIV_PFAD);
	}

	public String getOnlineFactoryPfad() {
		return (String) getValue(MAND_ONLINE_FACTORY_PFAD);
	}

	public Long getAbgeschlossenesGJ() {
		return (Long) getValue(MAND_ABGESCHL_GJ);
	}

	public Long getAbgeschlossenesGM() {
		return (Long) getValue(MAND_ABGESCHL_GM);
	}

	public String getKundennummer() {
		return (String) getValue(MAND_KUNDENNUMMER);
	}

	public String getKundennummerTelematik() {
		return (String) getValue(MAND_KUNDENNUMMER_TI);
	}

	public boolean getIstMastermandant() {
		return Boolean.TRUE.equals(getValue(MAND_MASTER_KZ));
	}

	/** Mandantenuebergreifende Tabellen (TableDescriptionTransmandant) werden nur beim Mastermandanten gepflegt. */
	public boolean isVonMastermandantAbhaengig(TableDescription pTable) {
		// A master Mandant gets false for every table. Any other Mandant gets true only for
		// TableDescriptionTransmandant instances, so ordinary per-Mandant tables are never
		// reported as dependent.
		return !getIstMastermandant() && pTable instanceof TableDescriptionTransmandant;
	}

	/** Das Bundesland der Einrichtung (z.B. fuer Tarifbereich und Stichtage der Qualitaetsindikatoren) */
	public Bundesland getBundesland() {
		return (Bundesland) getValue(MAND_BUNDESLAND);
	}

	public void setBundesland(Bundesland pBundesland) {
		setValue(MAND_BUNDESLAND, pBundesland);
	}

	public boolean isStandortMandant() {
		return Boolean.TRUE.equals(getValue(MAND_STANDORT_KZ));
	}

	public Pflegeart getPflegeartDefaultExtra() {
		return (Pflegeart) getValue(MAND_PFLA_DEFAULT_EXTRA_ID);
	}

	/** Die Profitcenter-Nummer (Alloheim) des Mandanten */
	public Integer getAlloheimProfitcenterNummer() {
		// The column is stored as Long, but callers get an Integer. null stays null, and any other
		// value is narrowed with intValue.
		Long lNummer = (Long) getValue(MAND_ALLOHEIM_PROFITCENTER);
		return lNummer == null ? null : Integer.valueOf(lNummer.intValue());
	}

	/** Die Profitcenter-Nummer des Mandanten mit der Bezeichnung pBezeichnung; null, wenn es ihn nicht gibt */
	public static Integer getAlloheimProfitcenterNummer(String pBezeichnung) throws Exception {
		// A null name returns null without querying.
		if (pBezeichnung == null) {
			return null;
		}
		QueryDefinition lQuery = new QueryDefinition(Mandant.class);
		// Exact match on the name. No order clause is set, so with duplicate names the query order
		// decides which Mandant's number is returned.
		lQuery.setWhereClause(MAND_BEZEICHNUNG + " = ?", pBezeichnung);
		ArrayList<Mandant> lListe = lQuery.executeQuery();
		return lListe.isEmpty() ? null : lListe.get(0).getAlloheimProfitcenterNummer();
	}

	/** Die Zuordnung des Standortmandanten zu seinem Hauptmandanten (einmal gelesen); null ohne */
	public ZuordnungStandortMandant getZuordnungStandortMandant() throws Exception {
		// Loaded on first access only. A non-null result is kept for the lifetime of this object
		// even if the assignment later changes in the database.
		if (iZuordnungStandortMandant == null) {
			iZuordnungStandortMandant = ZuordnungStandortMandant.queryZuordnung(this);
		}
		return iZuordnungStandortMandant;
	}

	/** Die Register der Pflegedokumentation des Mandanten (einmal gelesen); null, wenn keine eingestellt sind */
	public Pflegedoku_Tabs getPflegedokuTabs(DanConnection pDanConnection) throws Exception {
		// The connection argument is used only on the first call. Later calls return the cached
		// result whatever connection they pass.
		if (!iPflegedokuTabsGeladen) {
			QueryDefinition lQuery = new QueryDefinition(Pflegedoku_Tabs.class);
			lQuery.setWhereClause("PDTA_MAND_ID = ?", getId());
			ArrayList<Pflegedoku_Tabs> lListe = lQuery.executeQuery(pDanConnection);
			// Only the first row is kept, because at most one tab configuration per Mandant is
			// expected. With several rows, query order decides which one wins.
			iPflegedokuTabs = lListe.isEmpty() ? null : lListe.get(0);
			// Set after the query succeeds. A failing query leaves the flag false and is retried
			// on the next call.
			iPflegedokuTabsGeladen = true;
		}
		return iPflegedokuTabs;
	}

	/** Der Wert der Einstellung pKey zur Entbuerokratisierung (Ja/Nein, Zahl oder Bits); ohne gespeicherten Wert ihre Vorgabe */
	public Object getEntbuerokratisierungsEinstellung(DanConnection pDanConnection, EntbuerokratisierungsEinstellungKey pKey) throws Exception {
		// One query loads all settings of this Mandant, so later lookups for any key need no
		// database access. As with the tabs, pDanConnection matters only for this first call.
		if (iEntbuerokratisierung == null) {
			QueryDefinition lQuery = new QueryDefinition(EntbuerokratisierungsEinstellung.class);
			lQuery.setWhereClause("ENEI_MAND_ID = ?", getId());
			HashMap<EntbuerokratisierungsEinstellungKey, EntbuerokratisierungsEinstellung> lMap = new HashMap<>();
			for (EntbuerokratisierungsEinstellung lEinstellung : lQuery.<EntbuerokratisierungsEinstellung> executeQuery(pDanConnection)) {
				// If two rows share a key, the row read later replaces the earlier one in the map.
				lMap.put(lEinstellung.getKey(), lEinstellung);
			}
			// The map is assigned only after the loop, so a failing query leaves the cache null
			// and the next call queries again.
			iEntbuerokratisierung = lMap;
		}
		EntbuerokratisierungsEinstellung lEinstellung = iEntbuerokratisierung.get(pKey);
		if (lEinstellung == null) {
			// The key's default is returned unconverted, so its type must already match what the
			// caller expects for that key's data class.
			return pKey.getDefault();
		}
		// The stored row is converted according to the key's data class. DanBit keys return the
		// bit set, and Boolean keys map the stored number to true or false. All other keys return
		// the stored Long as is.
		if (pKey.getDatenClass() == DanBit.class) {
			return lEinstellung.getBits();
		}
		if (pKey.getDatenClass() == Boolean.class) {
			// Any non-zero number counts as true and null or 0 as false. For example, a stored 2
			// yields TRUE.
			return Boolean.valueOf(lEinstellung.getLong() != null && lEinstellung.getLong().longValue() != 0);
		}
		return lEinstellung.getLong();
	}

	/** Ob der Mandant die Pflegedokumentation nach dem Strukturmodell (SIS) fuehrt */
	public boolean isEntbuerokratisierungNutzen(DanConnection pDanConnection) throws Exception {
		// Boolean.TRUE.equals also covers a null default, which then counts as "not used".
		return Boolean.TRUE.equals(getEntbuerokratisierungsEinstellung(pDanConnection, EntbuerokratisierungsEinstellungKey.ENTBUEROKRATISIERUNG_KZ));
	}

	/** Ob der Teil pBit der Einstellung pKey gilt (ein umgekehrtes Bit gilt, wenn es nicht gesetzt ist) */
	public boolean isEntbuerokratisierungsEinstellungBitValue(DanConnection pDanConnection, EntbuerokratisierungsEinstellungKey pKey, EnumBitNrs pBit)
			throws Exception {
		// The result is (bit set) XOR inverted, with missing bits counting as unset. Example: an
		// inverted bit with no stored bits gives false != true, which is true, so the option
		// applies by default.
		DanBit lBits = (DanBit) getEntbuerokratisierungsEinstellung(pDanConnection, pKey);
		return (lBits != null && lBits.getBit(pBit.getBitNr())) != pBit.isInverted();
	}

	/** Die Anschrift des Mandanten (als Person); null ohne */
	public MandantAdresse getAdressdaten() {
		// The address is held as a reference in the column. readFallsSpalteNull is called on it
		// before it is returned.
		MandantAdresse lAdresse = (MandantAdresse) getValue(MAND_ADRESSE_ID);
		try {
			return lAdresse == null ? null : (MandantAdresse) lAdresse.readFallsSpalteNull();
		} catch (Exception pEx) {
			// The getter declares no checked exceptions, so a failure while reading the address is
			// rethrown wrapped in DanWrappedRunTimeException.
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	/** Der Bewohner, unter dem der Mandant Gruppenangebote fuehrt */
	public GruppenBewohner getGruppenBewohner() {
		return (GruppenBewohner) getValue(MAND_GRUPPENBEWOHNER_ID);
	}

	/**
	 * Die Einrichtungs-ID (Qualitaetsindikatoren) fuer den Bewohner am Stichtag: die Kennung, der die
	 * Pflegeart seines Aufenthalts zugeordnet ist; null ohne Aufenthalt oder passende Kennung.
	 */
	public String getQIEinrichtungsID(Bewohner pBewohner, DanDate pStichtag) throws Exception {
		// Without an admission record, or without a care type on it, the method returns null
		// before touching the Kennung cache.
		Aufnahmehistorie lAufnahme = Aufnahmehistorie.getAufnahmehistorieMitPflegeartVon(pBewohner.getId(), pStichtag, false);
		if (lAufnahme == null || lAufnahme.getPflegeart() == null) {
			return null;
		}
		// The cache is loaded through BusinessObjectUtil's connection, not a caller-supplied one.
		// After a change to the Kennungen, call resetEinrichtungskennung or this stays stale.
		if (iEinrichtungskennungen == null) {
			DanConnection lDanConnection = BusinessObjectUtil.getDanConnection();
			ArrayList<Einrichtungskennung> lKennungen = Einrichtungskennung.queryEinrichtungskennungen(lDanConnection, this);
			for (Einrichtungskennung lKennung : lKennungen) {
				// Each Kennung loads its additional data before caching, so the getPflegeartList
				// check below works on complete objects.
				lKennung.loadGGFDaten(lDanConnection);
			}
			// Assigned only after every Kennung has loaded, so a failure part-way leaves the cache
			// null and the next call retries.
			iEinrichtungskennungen = lKennungen;
		}
		// The first Kennung in query order whose care-type list contains the admission's care type
		// wins. If one care type is assigned to two Kennungen, the later one is never returned.
		for (Einrichtungskennung lKennung : iEinrichtungskennungen) {
			if (lKennung.getPflegeartList().contains(lAufnahme.getPflegeart())) {
				return lKennung.getKennung();
			}
		}
		return null;
	}

	/** Die Einrichtungskennungen werden beim naechsten Zugriff neu gelesen (nach ihrer Aenderung). */
	public void resetEinrichtungskennung() {
		iEinrichtungskennungen = null;
	}

	/** Die Einheit, in der der Blutzucker angegeben wird */
	public BzEinheit getBzEinheit() {
		return (BzEinheit) getValue(MAND_BZ_EINHEIT);
	}

	@Override
	public String toString() {
		// Falls back to the inherited toString when no name is set, so the result is never null
		// because of the name column.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}

	public Long getMaxBewohnerZippZappId() {
		return (Long) getValue(MAND_MAX_BEWOHNER_ZZ_ID);
	}
}
