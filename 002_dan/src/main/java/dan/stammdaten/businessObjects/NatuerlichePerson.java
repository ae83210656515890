/*
 * Models natural persons on the shared person table. Its table description is that of all persons
 * minus the columns that only residents use, and its getters and setters read and write person
 * columns by name through getValue and setValue. getRolle reports every natural person as
 * self-paying, and getVersion supplies version 1 when no data version is stored. The name helpers
 * combine surname, title, first name and birth date into display text.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.util.DanDate;
import dan.util.Geschlecht;
import dan.util.KostentraegerArt;
import dan.util.UtilTypeHandler;
import dan.util.versions.PersonVersion;

/** Eine natuerliche Person: Bewohner, Bezugspersonen, Aerzte, Bearbeiter, Mitarbeiter. */
public class NatuerlichePerson extends Person {

	/** Die Spalten der Personen, die nur Bewohner haben: Bewohner nimmt sie einzeln aus der Beschreibung aller Personen dazu */
	private static final java.util.Set<String> NUR_BEWOHNER = java.util.Set.of(
			"PERS_GEBURTSNAME", "PERS_GEBURTSORT", "NATIONALITAET_ID", "RECHNUNG_HEIM_KZ", "ABRECH_SPERRE_KZ", "PERS_DURCHWAHL", "FOTODATEI_PFAD",
			"PERS_EXTERNE_DOKUMENTE_PFAD", "PERS_FAMI_ID", "FAMILIENSTAND_SEIT", "PERS_KONF_ID", "PERS_WORE_ID", "PERS_BERU_ID",
			"TERMIN_ANZEIGEN_KZ", "BEHINDERUNGSGRAD", "LISTEN_ERLAUBT_KZ", "BEMERKUNG_SELBSTZA", "PERS_BEWOHNER_KZ", "PERS_BEWERBER_KZ",
			"PERS_BEWERBER_WGZI", "PERS_BEMERKUNG_TP", "PERS_INFO_FAHRER", "PERS_BMI_KORREKTURFAKTOR", "PERS_VERSION", "PERS_BMI_BIOGRAPHISCH",
			"PERS_VITALWERTE_FILTER", "PERS_VERWAHRGELD_EMPF_ID", "PERS_LETZTER_STUHLGANG", "PERS_LOESCHEN_VON", "PERS_ARCHIVDATUM",
			"PERS_LETZTE_ARCHIVIERUNG_UM", "PERS_ARCHIV_VON", "PERS_BEMERKUNG_3", "PERS_GERA_ID", "PERS_TABS_DOKU_1", "PERS_TABS_DOKU_2",
			"PERS_TABS_DOKU_DATUM", "PERS_TABS_DOKU_HDZ", "PERS_KEIN_WIEGEN", "PERS_QI_PSEUDONYM", "PERS_BEMERKUNG_LEIST_ANGEHOER",
			"PERS_BEVORZUG_GESCHLECHT_MITA", "PERS_EINSATZ_HINWEIS", "PERS_SCHLUESSEL_NR", "PERS_SGB_V_KZ", "PERS_SGB_XI_KZ",
			"PERS_HAUSWIRTSCHAFT_KZ", "PERS_SONSTIGE_LEIST_KZ", "PERS_SGBXI37_3_KZ", "PERS_SGBXI37_3_HDZ", "PERS_SGBXI37_3_TIMESTAMP", "PERS_MAPPE",
			"PERS_MAPPE_APP", "PERS_BEM_KOSTENAUFTEILUNG", "PERS_FAHRT_ENTFERNUNG", "PERS_DTA_EINSTELLUNGEN", "PERS_FIBU_KLIENT_NR",
			"PERS_TRIFFT_NICHT_ZU", "PERS_BEMERKUNG_GEWICHT", "PERS_ZUSATZ_GEWICHT", "PERS_PERSWUNSCH_KH_ID", "PERS_SPRACHE_ID",
			"PERS_PROBLEM_NR_BEDARF_MEDI");

	public NatuerlichePerson() {
	}

	public NatuerlichePerson(Long pId) {
		super(pId);
	}

	/** Kopie mit gleicher ID und gleichen Werten */
	protected NatuerlichePerson(NatuerlichePerson pPerson) {
		super(pPerson);
	}

	/** Die Spalten einer natuerlichen Person: die aller Personen ohne die, die nur Bewohner haben */
	public static TableDescription getTableDescription() throws Exception {
		// Starts from the description of all persons for this class. Set.of rejects duplicates, so
		// adding a name twice to NUR_BEWOHNER throws IllegalArgumentException when the class is
		// initialized.
		TableDescription lTable = getDatabaseTable(NatuerlichePerson.class);
		// Matching uses the exact column name, so a name in the set that is spelled differently
		// from the column removes nothing.
		lTable.getColumns().removeIf(pColumn -> NUR_BEWOHNER.contains(pColumn.getName()));
		return lTable;
	}

	/** Natuerliche Personen zahlen als Rechnungsempfaenger selbst. */
	@Override
	public KostentraegerArt getRolle() {
		// Every natural person gets a new self-payer kind, whatever its stored values are.
		return KostentraegerArt.createSelbstzahlerKostentraegerArt();
	}

	public Titel getTitel() {
		return (Titel) getValue("PERS_TITE_ID");
	}

	public Geschlecht getGeschlecht() {
		// Stored values are cast to the expected type, so a value of another type throws
		// ClassCastException.
		return (Geschlecht) getValue("PERS_GESCHLECHT");
	}

	public void setGeschlecht(Geschlecht pGeschlecht) {
		setValue("PERS_GESCHLECHT", pGeschlecht);
	}

	public DanDate getGeburtsdatum() {
		return (DanDate) getValue("PERS_GEBURTSDATUM");
	}

	public void setGeburtsdatum(DanDate pGeburtsdatum) {
		setValue("PERS_GEBURTSDATUM", pGeburtsdatum);
	}

	/** "Nachname, Titel Vorname" */
	public String getNachnameTitelVorname() {
		// The title's label goes before the first name: Dr. with Anna gives Dr. Anna, Dr. alone
		// gives Dr., and without a title the plain first name is used.
		String lVorname = getTitel() == null ? getVorname() : getTitel().getBezeichnung() + (getVorname() == null ? "" : " " + getVorname());
		// A null or empty first part leaves just the surname; otherwise the result reads like
		// Muster, Dr. Anna.
		return lVorname == null || lVorname.isEmpty() ? getNachname() : getNachname() + ", " + lVorname;
	}

	/** "Nachname, Vorname (Geburtsdatum)"; ohne Geburtsdatum nur der Name */
	public String getNachnameVornameGeburtsdatum() {
		// The date appears in the text form that DanDate.toString gives, after the name in
		// parentheses.
		return getGeburtsdatum() == null ? getNachnameVorname() : getNachnameVorname() + " (" + getGeburtsdatum() + ")";
	}

	public String getTelefonDienstlich() {
		return (String) getValue("PERS_TELEFON_DIENSTLICH");
	}

	public String getFaxDienstlich() {
		return (String) getValue("PERS_FAX_DIENSTLICH");
	}

	public String getHandyDienstlich() {
		return (String) getValue("PERS_HANDY_DIENSTLICH");
	}

	public String getFaxPrivat() {
		return (String) getValue("PERS_TELEFAX_PRIVAT");
	}

	public String getHandyPrivat() {
		return (String) getValue("PERS_HANDY_PRIVAT");
	}

	/** Ob fuer den Bewohner ausdruecklich keine Diagnose bekannt ist */
	public boolean isZZKeineDiagnoseBekannt() {
		// Only a stored TRUE counts; null and FALSE both give false.
		return Boolean.TRUE.equals(getValue("PERS_ZZ_KEINE_DIAGNOSE_KZ"));
	}

	public void setZZKeineDiagnosenBekannt(boolean pKeineBekannt) {
		// Stores the flag boxed, so false is written as FALSE rather than cleared to null.
		setValue("PERS_ZZ_KEINE_DIAGNOSE_KZ", Boolean.valueOf(pKeineBekannt));
	}

	///////////////////////////////////////////
	// Persoenliche Daten
	///////////////////////////////////////////

	public void setGeburtsname(String pGeburtsname) {
		// This column and the others read and written in this section all appear in NUR_BEWOHNER,
		// the set of columns kept only for residents.
		setValue("PERS_GEBURTSNAME", pGeburtsname);
	}

	public String getGeburtsname() {
		return (String) getValue("PERS_GEBURTSNAME");
	}

	public void setGeburtsort(String pGeburtsort) {
		setValue("PERS_GEBURTSORT", pGeburtsort);
	}

	public String getGeburtsort() {
		return (String) getValue("PERS_GEBURTSORT");
	}

	public void setFamilienstand(Familienstand pFamilienstand) {
		setValue("PERS_FAMI_ID", pFamilienstand);
	}

	public Familienstand getFamilienstand() {
		return (Familienstand) getValue("PERS_FAMI_ID");
	}

	public DanDate getFamilienstandSeit() {
		return (DanDate) getValue("FAMILIENSTAND_SEIT");
	}

	public void setDurchwahl(String pDurchwahl) {
		setValue("PERS_DURCHWAHL", pDurchwahl);
	}

	public String getDurchwahl() {
		return (String) getValue("PERS_DURCHWAHL");
	}

	public void setKonfession(Konfession pKonfession) {
		setValue("PERS_KONF_ID", pKonfession);
	}

	public Konfession getKonfession() {
		return (Konfession) getValue("PERS_KONF_ID");
	}

	/**
	 * Both nationality and language refer to a Staat row.
	 */
	public void setNationalitaet(Staat pNationalitaet) {
		setValue("NATIONALITAET_ID", pNationalitaet);
	}

	public Staat getNationalitaet() {
		return (Staat) getValue("NATIONALITAET_ID");
	}

	public void setSprache(Staat pSprache) {
		setValue("PERS_SPRACHE_ID", pSprache);
	}

	public Staat getSprache() {
		return (Staat) getValue("PERS_SPRACHE_ID");
	}

	public void setWohnregion(Wohnregion pWohnregion) {
		setValue("PERS_WORE_ID", pWohnregion);
	}

	public Wohnregion getWohnregion() {
		return (Wohnregion) getValue("PERS_WORE_ID");
	}

	public void setBeruf(Beruf pBeruf) {
		setValue("PERS_BERU_ID", pBeruf);
	}

	public Beruf getBeruf() {
		return (Beruf) getValue("PERS_BERU_ID");
	}

	/** Der Datenstand der Person; ohne gespeicherten Stand Version 1 */
	public PersonVersion getVersion() {
		// Without a stored value, version 1 from the Stammdaten version storage is returned, so a
		// missing value never yields null.
		Object lVersion = getValue("PERS_VERSION");
		if (lVersion == null) {
			return UtilTypeHandler.getInstance().getStammdaten().getPersonVersionStorage().getVersion_1();
		}
		return (PersonVersion) lVersion;
	}
}
