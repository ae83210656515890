/*
 * Maps a resident's link to a payer over a validity period, with billing notes, insurance data,
 * staff in charge and approval dates. The payer kind in CLKO_ART is defaulted through the
 * getStandardArt hook, both at form validation and at insert, and a newly entered payer is saved
 * ahead of the link. Static helpers build shared where conditions and queries. These join the
 * payer as the class that matches the link's subclass and can group results per resident.
 * isAktuell and the SQL from getWhereForStammdatenPruefung test validity on a given day.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.bereiche.BereichHandler;
import dan.util.KostentraegerArt;
import dan.util.Prozentsatz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Die Beziehung eines Bewohners zu einem Kostentraeger (Kranken-, Pflegekasse, Sozialamt, Rentenstelle) in einem Zeitraum; CLKO_ART sagt, welche. */
public class KostentraegerBeziehung extends BusinessObject implements Stornierbar, BereichHandler.Bereich<DanDate> {

	/**
	 * Table name, used both by the table description and directly in the SQL string of
	 * getWhereForStammdatenPruefung.
	 */
	public static final String CLIENT_KOSTENTRAEGER = "CLIENT_KOSTENTRAEG";
	public static final String CLKO_PERSCLIENT_ID = "CLKO_PERSCLIENT_ID";
	public static final String CLKO_PERSKOST_ID = "CLKO_PERSKOST_ID";
	public static final String CLKO_ART = "CLKO_ART";
	public static final String CLKO_GUELTIG_VON = "CLKO_GUELTIG_VON";
	public static final String CLKO_GUELTIG_BIS = "CLKO_GUELTIG_BIS";
	public static final String CLKO_BEMERKUNG = "CLKO_BEMERKUNG";
	public static final String CLKO_BEMERKUNG_RECHNUNG = "CLKO_BEMERKUNG_RECHNUNG";
	public static final String CLKO_FIBU_KONTO_NR = "CLKO_FIBU_KONTO_NR";
	public static final String CLKO_VERSICH_NR_AZ = "CLKO_VERSICH_NR_AZ";
	public static final String CLKO_VERSICHSTATUS = "CLKO_VERSICHSTATUS";
	public static final String CLKO_PAPIER_IST_RECH_ADR_KZ = "CLKO_PAPIER_IST_RECH_ADR_KZ";
	public static final String CLKO_PRIVATVERSICH_KZ = "CLKO_PRIVATVERSICH_KZ";
	public static final String CLKO_ABWES_MELD_DRUCK_KZ = "CLKO_ABWES_MELD_DRUCK_KZ";
	public static final String CLKO_BEARB_RECHNUNG_ID = "CLKO_BEARB_RECHNUNG_ID";
	public static final String CLKO_BEARB_GENEHM_ID = "CLKO_BEARB_GENEHM_ID";
	public static final String CLKO_BESOND_VERSORG_FORM = "CLKO_BESOND_VERSORG_FORM";
	public static final String CLKO_BEIHILFE = "CLKO_BEIHILFE";
	public static final String CLKO_BEIHILFESTELLE_KZ = "CLKO_BEIHILFESTELLE_KZ";
	public static final String CLKO_BEIHILFE_AUTOM_KZ = "CLKO_BEIHILFE_AUTOM_KZ";
	public static final String CLKO_SEPARATE_RECHNUNG_KZ = "CLKO_SEPARATE_RECHNUNG_KZ";
	public static final String CLKO_REAR_ID = "CLKO_REAR_ID";
	public static final String CLKO_ANTRAGS_DATUM = "CLKO_ANTRAGS_DATUM";
	public static final String CLKO_BEWILLIGT_VON = "CLKO_BEWILLIGT_VON";
	public static final String CLKO_BEWILLIGT_BIS = "CLKO_BEWILLIGT_BIS";

	public KostentraegerBeziehung() {
	}

	public KostentraegerBeziehung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_KOSTENTRAEGER, (DanUserAuthorization) null, "stammdaten", "onlyItem.kostentraegerBeziehung");
		lTable.setAlias("CLKO");
		lTable.setCorrespondingClass(KostentraegerBeziehung.class);
		lTable.addColumn(new ColumnDescription(CLKO_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLKO_PERSKOST_ID, lTable, false, 15, Kostentraeger.class));
		lTable.addColumn(new ColumnDescription(CLKO_ART, lTable, false, 2, KostentraegerArt.class));
		lTable.addColumn(new ColumnDescription(CLKO_GUELTIG_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(CLKO_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(CLKO_BEMERKUNG, lTable, true, 2000, String.class));
		lTable.addColumn(new ColumnDescription(CLKO_BEMERKUNG_RECHNUNG, lTable, true, 2000, String.class));
		lTable.addColumn(new ColumnDescription(CLKO_FIBU_KONTO_NR, lTable, true, 15, Long.class));
		lTable.addColumn(new ColumnDescription(CLKO_VERSICH_NR_AZ, lTable, true, 30, String.class));
		lTable.addColumn(new ColumnDescription(CLKO_VERSICHSTATUS, lTable, true, 20, String.class));
		lTable.addColumn(new ColumnDescription(CLKO_PAPIER_IST_RECH_ADR_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLKO_PRIVATVERSICH_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLKO_ABWES_MELD_DRUCK_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLKO_BEARB_RECHNUNG_ID, lTable, true, 15, Bearbeiter.class));
		lTable.addColumn(new ColumnDescription(CLKO_BEARB_GENEHM_ID, lTable, true, 15, Bearbeiter.class));
		lTable.addColumn(new ColumnDescription(CLKO_BESOND_VERSORG_FORM, lTable, true, 50, String.class));
		lTable.addColumn(new ColumnDescription(CLKO_BEIHILFE, lTable, true, Prozentsatz.class));
		lTable.addColumn(new ColumnDescription(CLKO_BEIHILFESTELLE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLKO_BEIHILFE_AUTOM_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLKO_SEPARATE_RECHNUNG_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLKO_REAR_ID, lTable, true, 15, Rentenart.class));
		lTable.addColumn(new ColumnDescription(CLKO_ANTRAGS_DATUM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(CLKO_BEWILLIGT_VON, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(CLKO_BEWILLIGT_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(CLKO_PERSCLIENT_ID);
	}

	/** Ein neuer Kostentraeger der Beziehung (z.B. eine neu erfasste Rentenstelle) wird mit ihr (in derselben Transaktion) gespeichert */
	@Override
	public void save(TransactionParameter pTransPara) throws Exception {
		// A payer that has no id yet is saved first, in the same transaction, so it exists before
		// the link row that refers to it is written. When the link is marked for deletion, nothing
		// is saved for the payer.
		if (!isShouldBeDeleted() && getKostentraeger() != null && getKostentraeger().getId() == null) {
			getKostentraeger().save(pTransPara);
		}
		super.save(pTransPara);
	}

	public Kostentraeger getKostentraeger() {
		return (Kostentraeger) getValue(CLKO_PERSKOST_ID);
	}

	public KostentraegerArt getKostentraegerArt() {
		return (KostentraegerArt) getValue(CLKO_ART);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(CLKO_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(CLKO_GUELTIG_BIS);
	}

	public String getBemerkung() {
		return (String) getValue(CLKO_BEMERKUNG);
	}

	public String getBemerkungRechnung() {
		return (String) getValue(CLKO_BEMERKUNG_RECHNUNG);
	}

	/**
	 * Returns the account number stored on the link itself in CLKO_FIBU_KONTO_NR, not a number
	 * stored on the payer.
	 */
	public Long getBewohnerbeziehungFibuNummer() {
		return (Long) getValue(CLKO_FIBU_KONTO_NR);
	}

	public String getVersicherungsNr() {
		return (String) getValue(CLKO_VERSICH_NR_AZ);
	}

	public String getVersichertenStatus() {
		return (String) getValue(CLKO_VERSICHSTATUS);
	}

	public Boolean getPapierIstRechnungsadresse() {
		return (Boolean) getValue(CLKO_PAPIER_IST_RECH_ADR_KZ);
	}

	public Boolean getPrivatversichert() {
		return (Boolean) getValue(CLKO_PRIVATVERSICH_KZ);
	}

	public Boolean getAbwesenheitsMeldungDrucken() {
		return (Boolean) getValue(CLKO_ABWES_MELD_DRUCK_KZ);
	}

	public Bearbeiter getBearbeiterRechnung() {
		return (Bearbeiter) getValue(CLKO_BEARB_RECHNUNG_ID);
	}

	public Bearbeiter getBearbeiterGenehmigung() {
		return (Bearbeiter) getValue(CLKO_BEARB_GENEHM_ID);
	}

	public String getBesondereVersorgungsFormen() {
		return (String) getValue(CLKO_BESOND_VERSORG_FORM);
	}

	public void setBewohner(Bewohner pWert) {
		setValue(CLKO_PERSCLIENT_ID, pWert);
	}

	public void setGueltigVon(DanDate pWert) {
		setValue(CLKO_GUELTIG_VON, pWert);
	}

	public void setGueltigBis(DanDate pWert) {
		setValue(CLKO_GUELTIG_BIS, pWert);
	}

	public void setBemerkung(String pWert) {
		setValue(CLKO_BEMERKUNG, pWert);
	}

	public void setBemerkungRechnung(String pWert) {
		setValue(CLKO_BEMERKUNG_RECHNUNG, pWert);
	}

	public void setBewohnerbeziehungFibuNummer(Long pWert) {
		setValue(CLKO_FIBU_KONTO_NR, pWert);
	}

	public void setVersicherungsNr(String pWert) {
		setValue(CLKO_VERSICH_NR_AZ, pWert);
	}

	public void setVersichertenStatus(String pWert) {
		setValue(CLKO_VERSICHSTATUS, pWert);
	}

	public void setPapierIstRechnungsadresse(Boolean pWert) {
		setValue(CLKO_PAPIER_IST_RECH_ADR_KZ, pWert);
	}

	public void setPrivatversichert(Boolean pWert) {
		setValue(CLKO_PRIVATVERSICH_KZ, pWert);
	}

	public void setAbwesenheitsMeldungenDrucken(Boolean pWert) {
		setValue(CLKO_ABWES_MELD_DRUCK_KZ, pWert);
	}

	public void setBearbeiterRechnung(Bearbeiter pWert) {
		setValue(CLKO_BEARB_RECHNUNG_ID, pWert);
	}

	public void setBearbeiterGenehmigung(Bearbeiter pWert) {
		setValue(CLKO_BEARB_GENEHM_ID, pWert);
	}

	public void setKostentraegerArt(KostentraegerArt pWert) {
		setValue(CLKO_ART, pWert);
	}

	/** Die Art der Beziehung, die ein neuer Eintrag erhaelt; null: muss gesetzt werden */
	protected KostentraegerArt getStandardArt() {
		return null;
	}

	/** Eine neue Beziehung ohne Art erhaelt ihre Standardart schon vor der Pruefung der Maske */
	@Override
	public void validierungMaske() throws Exception {
		// Only new objects, those with no id, are defaulted, so an existing link with a cleared
		// art reaches super.validierungMaske unchanged.
		if (getId() == null && getKostentraegerArt() == null) {
			setKostentraegerArt(getStandardArt());
		}
		super.validierungMaske();
	}

	@Override
	public void preInsert() throws Exception {
		// Set before super.preInsert runs, so any insert-time handling there already sees the art.
		// Unlike validierungMaske, this does not check for an id.
		if (getKostentraegerArt() == null) {
			setKostentraegerArt(getStandardArt());
		}
		super.preInsert();
	}

	/** Ob die Beziehung am Tag pStichtag gilt */
	public boolean isAktuell(DanDate pStichtag) {
		// Both bounds are open when null. The start is compared with the end of pStichtag and the
		// end with its start, so any time of day counts. Example: a start of 1 March 14:00 with
		// pStichtag 1 March gives true, since 14:00 is not after that day's end. An end of 31
		// March 00:00 with pStichtag 31 March also gives true.
		return (getGueltigVon() == null || !getGueltigVon().isGreaterThan(pStichtag.getEndOfDay()))
				&& (getGueltigBis() == null || !pStichtag.getStartOfDay().isGreaterThan(getGueltigBis()));
	}

	/** Bedingung: zur Personen-ID in pPersIdSpalte gibt es heute (Tag der Datenbank) eine nicht stornierte Beziehung zu einem Kostentraeger */
	public static String getWhereForStammdatenPruefung(String pPersIdSpalte) {
		// pPersIdSpalte is pasted into the SQL as is, so it must name a column of the enclosing
		// query. Unlike isAktuell, a row with a null CLKO_GUELTIG_VON fails the <= test in SQL and
		// does not count; a null end counts as open.
		return "EXISTS (SELECT CLKO_ID FROM " + CLIENT_KOSTENTRAEGER + " WHERE " + CLKO_PERSCLIENT_ID + " = " + pPersIdSpalte + " AND NOT CLKO_STORNIERT_KZ AND "
				+ CLKO_GUELTIG_VON + " <= CURRENT_DATE AND (" + CLKO_GUELTIG_BIS + " IS NULL OR " + CLKO_GUELTIG_BIS + " >= CURRENT_DATE))";
	}

	/** Bedingung: aktueller Mandant, nicht storniert, Art pArt (ohne Art alle), Bewohner in pBewohner, Zeitraum ueberschneidet [pVon, pBis] */
	protected static WhereBedingung getWhere(KostentraegerArt pArt, ArrayList<?> pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		// pBewohner may hold Bewohner objects or ids: queryAllKostentraegerBeziehungen passes
		// residents, while createQuery passes Long ids.
		WhereBedingung lWhere = new WhereBedingung().addAktuellerMandant("CLKO").add("CLKO_STORNIERT_KZ = ?", Boolean.FALSE).addIn(CLKO_PERSCLIENT_ID, pBewohner);
		// A null pArt adds no art filter, so links of every art match.
		if (pArt != null) {
			lWhere.add(CLKO_ART + " = ?", pArt);
		}
		return lWhere.addZeitraum(CLKO_GUELTIG_VON, CLKO_GUELTIG_BIS, pVon, pBis);
	}

	/** Die Abfrage der Beziehungen der Klasse pClass (mit Kostentraeger), die pWhere erfuellen, nach Bewohner und Beginn sortiert */
	protected static QueryDefinition createQuery(Class<? extends KostentraegerBeziehung> pClass, WhereBedingung pWhere) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(pClass);
		// The payer column is joined as the class getKostentraegerKlasse picks. For a
		// KrankenkassenBeziehung query, for example, the payer is read as a Krankenkasse.
		lQuery.addJoinQuery(CLKO_PERSKOST_ID, new QueryDefinition(getKostentraegerKlasse(pClass)));
		pWhere.setzeIn(lQuery);
		// Rows of one resident come together, each group in order of start date;
		// queryAllKostentraegerBeziehungen keeps that order in its lists.
		lQuery.setOrderByClause(" ORDER BY " + CLKO_PERSCLIENT_ID + ", " + CLKO_GUELTIG_VON);
		return lQuery;
	}

	/** Die Klasse, als die der Kostentraeger einer Beziehung der Klasse pClass gelesen wird (z.B. Krankenkasse) */
	private static Class<? extends Kostentraeger> getKostentraegerKlasse(Class<? extends KostentraegerBeziehung> pClass) {
		// Classes are compared with ==, so only these four map to a specific payer class. Any
		// other class, including KostentraegerBeziehung itself, gets plain Kostentraeger.
		if (pClass == KrankenkassenBeziehung.class) {
			return Krankenkasse.class;
		} else if (pClass == PflegekassenBeziehung.class) {
			return Pflegekasse.class;
		} else if (pClass == SozialamtBeziehung.class) {
			return Sozialamt.class;
		} else if (pClass == RentenstellenBeziehung.class) {
			return Rentenstelle.class;
		}
		return Kostentraeger.class;
	}

	protected static <T extends KostentraegerBeziehung> ArrayList<T> query(Class<T> pClass, WhereBedingung pWhere) throws Exception {
		// Shared by the static queries: builds the query for pClass and runs it with
		// executeQuery's default connection.
		return createQuery(pClass, pWhere).executeQuery();
	}

	/** Die Abfrage der Beziehungen der Art pArt (Klasse pClass) des Bewohners, die [pVon, pBis] ueberschneiden */
	public static QueryDefinition createQuery(Class<? extends KostentraegerBeziehung> pClass, KostentraegerArt pArt, Long pBewohnerId, DanDate pVon, DanDate pBis)
			throws Exception {
		// List.of rejects null, so a null pBewohnerId throws NullPointerException. The copy into
		// an ArrayList matches the parameter type getWhere expects.
		return createQuery(pClass, getWhere(pArt, new ArrayList<>(List.of(pBewohnerId)), pVon, pBis));
	}

	/** Alle Beziehungen der Bewohner in [pVon, pBis], je Bewohner-ID */
	public static HashMap<Long, ArrayList<KostentraegerBeziehung>> queryAllKostentraegerBeziehungen(ArrayList<Bewohner> pBewohnerListe, DanDate pVon, DanDate pBis)
			throws Exception {
		HashMap<Long, ArrayList<KostentraegerBeziehung>> lMap = new HashMap<>();
		// All arts are read (a null art), and every row is added under its resident's id. A
		// resident with no link in the period gets no key, so a lookup for that resident returns
		// null rather than an empty list.
		for (KostentraegerBeziehung lBeziehung : query(KostentraegerBeziehung.class, getWhere(null, pBewohnerListe, pVon, pBis))) {
			lMap.computeIfAbsent(lBeziehung.getBewohner().getId(), pId -> new ArrayList<>()).add(lBeziehung);
		}
		return lMap;
	}

	@Override
	public DanDate getVon() {
		// getVon and getBis hand the validity dates to BereichHandler.Bereich.
		return getGueltigVon();
	}

	@Override
	public DanDate getBis() {
		return getGueltigBis();
	}
}
