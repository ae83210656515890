/*
 * Describes the PERSONEN table and gives typed access to one row of it. getDatabaseTable builds a
 * new TableDescription on each call, declaring the columns in groups by value type, then one bit
 * function column per VITALWERTE_FILTER entry, then a unique key. The static query helpers start
 * from the current mandant under the alias PERS and can add a type filter and an aktuell filter.
 * The getters and setters read and write row values through the getValue and setValue methods of
 * BusinessObject, keyed by column name, so every name they use must be declared in
 * getDatabaseTable. validatePerson checks the postal code, and the toString variants build display
 * text from the name and address getters.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.FunctionColumnDanBit;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.shared.AktuellComboBoxModel;
import dan.stammdaten.businessObjects.util.KeinWiegenTyp;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.Geschlecht;
import dan.util.KostentraegerArt;
import dan.util.Personentyp;
import dan.util.lastschrift.LastschriftTyp;
import dan.util.versions.PersonVersion;

import java.util.ArrayList;

/**
 * Eine Person: Bewohner, Bezugspersonen, Aerzte, Kostentraeger usw. stehen alle in der Tabelle
 * PERSONEN; der Personentyp (PERS_PTYP_ID) bestimmt die Klasse.
 */
public class Person extends BusinessObject {

	public static final String PERSONEN = "PERSONEN";
	public static final String PERS_PTYP_ID = "PERS_PTYP_ID";
	public static final String PERS_NACHNAME = "PERS_NACHNAME";
	public static final String PERS_VORNAME = "PERS_VORNAME";
	public static final String PERS_MAND_ID = "PERS_MAND_ID";

	/** Datenbankwerte der Personentypen */
	public static final Long PTYP_BEWOHNER = Long.valueOf(1);
	public static final Long PTYP_BEZUGSPERSON = Long.valueOf(2);
	public static final Long PTYP_ARZT = Long.valueOf(3);
	public static final Long PTYP_KRANKEN_PFLEGE_KASSE = Long.valueOf(4);
	public static final Long PTYP_SOZIALAMT = Long.valueOf(5);
	public static final Long PTYP_RENTENSTELLE = Long.valueOf(6);

	/** Stand des Personenkontos in der Finanzbuchhaltung */
	public static final Boolean EXPORT_STATUS_NEU = Boolean.FALSE;
	/**
	 * These are the values stored in PERS_FIBU_EXPORT_KZ. getFibuExportStatus reports a NULL flag
	 * as EXPORT_STATUS_NEU, so callers never see null.
	 */
	public static final Boolean EXPORT_STATUS_EXPORTIERT = Boolean.TRUE;

	/** Name einer Funktionsspalte, die ein Bit von PERS_VITALWERTE_FILTER (welche Vitalwerte gezeigt werden) zeigt */
	public static final class FunctionColumnData {
		/**
		 * The name under which getDatabaseTable registers the function column.
		 */
		private final String iName;
		/**
		 * Bit position in PERS_VITALWERTE_FILTER, 0 to 14 across the constants below.
		 * getDatabaseTable reads the field directly, which the enclosing class is allowed to do
		 * even though it is private.
		 */
		private final int iBit;

		/**
		 * The constructor is private, so only the constants declared in Person exist.
		 */
		private FunctionColumnData(String pName, int pBit) {
			iName = pName;
			iBit = pBit;
		}

		public String getName() {
			return iName;
		}
	}

	/**
	 * Each constant takes its own bit number. A new one gets a function column only if it is also
	 * added to VITALWERTE_FILTER.
	 */
	public static final FunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_RR = new FunctionColumnData("FUNC_COL_VITALWERTE_FILTER_RR", 0);
	public static final FunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_PULS = new FunctionColumnData("FUNC_COL_VITALWERTE_FILTER_PULS", 1);
	public static final FunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_TEMPERATUR = new FunctionColumnData("FUNC_COL_VITALWERTE_FILTER_TEMPERATUR", 2);
	public static final FunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT = new FunctionColumnData("FUNC_COL_VITALWERTE_FILTER_GEWICHT", 3);
	public static final FunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_TENDENZ = new FunctionColumnData("FUNC_COL_VITALWERTE_FILTER_GEWICHT_TENDENZ", 4);
	public static final FunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_GROESSE = new FunctionColumnData("FUNC_COL_VITALWERTE_FILTER_GROESSE", 5);
	public static final FunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_BMI = new FunctionColumnData("FUNC_COL_VITALWERTE_FILTER_BMI", 6);
	public static final FunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MG = new FunctionColumnData("FUNC_COL_VITALWERTE_FILTER_BLUTZ_MG", 7);
	public static final FunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MMOL = new FunctionColumnData("FUNC_COL_VITALWERTE_FILTER_BLUTZ_MMOL", 8);
	public static final FunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_URIN = new FunctionColumnData("FUNC_COL_VITALWERTE_FILTER_URIN", 9);
	public static final FunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_QUICKWERT = new FunctionColumnData("FUNC_COL_VITALWERTE_FILTER_QUICKWERT", 10);
	public static final FunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_SAUERS_SAETTIG = new FunctionColumnData("FUNC_COL_VITALWERTE_FILTER_SAUERS_SAETTIG", 11);
	public static final FunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_ATEMFREQUENZ = new FunctionColumnData("FUNC_COL_VITALWERTE_FILTER_ATEMFREQUENZ", 12);
	public static final FunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_BEWUSSTSEIN = new FunctionColumnData("FUNC_COL_VITALWERTE_FILTER_BEWUSSTSEIN", 13);
	public static final FunctionColumnData FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_GRUND = new FunctionColumnData("FUNC_COL_VITALWERTE_FILTER_GEWICHT_GRUND", 14);
	/**
	 * Declared after the constants on purpose. Java runs static initializers in textual order, so
	 * an array placed above them would hold nulls. getDatabaseTable walks all fifteen entries in
	 * this order.
	 */
	private static final FunctionColumnData[] VITALWERTE_FILTER = {
			FUNC_COL_DATA_VITALWERTE_FILTER_RR, FUNC_COL_DATA_VITALWERTE_FILTER_PULS, FUNC_COL_DATA_VITALWERTE_FILTER_TEMPERATUR,
			FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT, FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_TENDENZ,
			FUNC_COL_DATA_VITALWERTE_FILTER_GROESSE, FUNC_COL_DATA_VITALWERTE_FILTER_BMI, FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MG,
			FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MMOL, FUNC_COL_DATA_VITALWERTE_FILTER_URIN, FUNC_COL_DATA_VITALWERTE_FILTER_QUICKWERT,
			FUNC_COL_DATA_VITALWERTE_FILTER_SAUERS_SAETTIG, FUNC_COL_DATA_VITALWERTE_FILTER_ATEMFREQUENZ,
			FUNC_COL_DATA_VITALWERTE_FILTER_BEWUSSTSEIN, FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_GRUND };

	public Person() {
	}

	public Person(Long pId) {
		super(pId);
	}

	/** Kopie mit gleicher ID und gleichen Werten */
	protected Person(Person pPerson) {
		super(pPerson);
	}

	/** Die Spalten aller Personen */
	public static TableDescription getTableDescription() throws Exception {
		// Delegates with Person.class itself. The class is a parameter of getDatabaseTable so that
		// the same column set can be bound to another class that extends Person.
		return getDatabaseTable(Person.class);
	}

	/** Die vollstaendige Beschreibung der Tabelle PERSONEN fuer die Klasse pClass */
	public static TableDescription getDatabaseTable(Class<? extends Person> pClass) throws Exception {
		TableDescription lTable = new TableDescription(PERSONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.person");
		// addAktuellerMandant("PERS") in the queries below relies on this alias.
		lTable.setAlias("PERS");
		lTable.setCorrespondingClass(pClass);
		// Only the type and surname columns pass false as the third argument. Every other column
		// in this method passes true.
		lTable.addColumn(new ColumnDescription(PERS_PTYP_ID, lTable, false, 15, Personentyp.class));
		lTable.addColumn(new ColumnDescription(PERS_NACHNAME, lTable, false, 50, String.class));
		lTable.addColumn(new ColumnDescription(PERS_VORNAME, lTable, true, 50, String.class));
		// getColumn works only after addColumn. The same order matters for the default value of
		// PERS_LASTSCHR_KZ and the external name of PERS_GEBURTSDATUM further down.
		lTable.getColumn(PERS_NACHNAME).setGeoconName("surname");
		lTable.getColumn(PERS_VORNAME).setGeoconName("firstName");
		// Plain text columns, each declared as a String of length 100.
		String[] lTexte = { "PERS_STRASSE", "PERS_POSTLEITZAHL", "PERS_ORT", "PERS_POSTFACH", "PERS_EMAIL", "PERS_HOMEPAGE",
				"PERS_TELEFON_PRIVAT", "PERS_TELEFAX_PRIVAT", "PERS_HANDY_PRIVAT", "PERS_TELEFON_DIENSTLICH", "PERS_FAX_DIENSTLICH",
				"PERS_HANDY_DIENSTLICH", "PERS_GEBURTSNAME", "PERS_GEBURTSORT", "PERS_DURCHWAHL", "PERS_KONTOINHABER",
				"PERS_BANKIBAN_RECHN", "PERS_SEPA_MANDATSREFERENZ", "PERS_DTA_TARIFBEREICH_SCHL", "PERS_DTA_TARIFBEREICH_SCHL_PK",
				"PERS_IK_NR", "PERS_IK_NR_PFLEGEKASSE", "PERS_ARCHIV_VON", "PERS_BEWERBER_WGZI", "PERS_EINSATZ_HINWEIS", "PERS_INFO_FAHRER",
				"PERS_TABS_DOKU_HDZ", "PERS_SGBXI37_3_HDZ", "PERS_MAPPE", "PERS_MAPPE_APP", "PERS_SCHLUESSEL_NR", "FOTODATEI_PFAD",
				"PERS_EXTERNE_DOKUMENTE_PFAD", "BEHINDERUNGSGRAD", "PERS_KEY_CODE", "PERS_RED_USER_KEY",
				"PERS_VERTRAGSARZT_NR", "PERS_BETRIEBSSTAETTEN_NR" };
		for (String lName : lTexte) {
			lTable.addColumn(new ColumnDescription(lName, lTable, true, 100, String.class));
		}
		// Anmeldedaten mit den Laengen des Mitarbeiters (dieselben Spalten der Tabelle)
		lTable.addColumn(new ColumnDescription("PERS_HANDZEICHEN", lTable, true, 30, String.class));
		// The password and note columns get their own lengths, 64 and 254, instead of the default
		// of 100.
		lTable.addColumn(new ColumnDescription("PERS_KENNWORT", lTable, true, 64, String.class));
		lTable.addColumn(new ColumnDescription("PERS_BEMERKUNG_3", lTable, true, 254, String.class));
		// Free text notes are declared with length 2000.
		String[] lLangeTexte = { "PERS_BEMERKUNG", "PERS_BEMERKUNG_TP", "PERS_BEMERKUNG_GEWICHT",
				"PERS_BEMERKUNG_LEIST_ANGEHOER", "PERS_BEM_KOSTENAUFTEILUNG", "BEMERKUNG_SELBSTZA" };
		for (String lName : lLangeTexte) {
			lTable.addColumn(new ColumnDescription(lName, lTable, true, 2000, String.class));
		}
		// Flag columns are Boolean and declared without a length. All of them may be NULL.
		String[] lKennzeichen = { "PERS_AKTUELL_KZ", "PERS_LASTSCHR_KZ", "PERS_FIBU_EXPORT_KZ", "PERS_RECHNUNG_PER_MAIL_KZ",
				"PERS_BEWOHNER_KZ", "PERS_BEWERBER_KZ", "PERS_SGBXI37_3_KZ", "PERS_SGB_XI_KZ", "PERS_SGB_V_KZ",
				"PERS_SONSTIGE_LEIST_KZ", "PERS_HAUSWIRTSCHAFT_KZ", "PERS_TRIFFT_NICHT_ZU", "PERS_NEUE_MAIL_KZ", "PERS_DTASAMMEL_KZ",
				"PERS_DTASAMMEL_PK_KZ", "PERS_ABWES_MELD_DRUCK_KZ", "PERS_ZZ_KEINE_DIAGNOSE_KZ", "RECHNUNG_HEIM_KZ", "ABRECH_SPERRE_KZ",
				"TERMIN_ANZEIGEN_KZ", "LISTEN_ERLAUBT_KZ", "PRIVATVERSICH_KZ", "SAMMELRECHNUNG_KZ", "SAMMELRECH_PK_KZ" };
		for (String lName : lKennzeichen) {
			lTable.addColumn(new ColumnDescription(lName, lTable, true, Boolean.class));
		}
		// ohne Angabe ist kein Lastschrifteinzug erlaubt (z.B. beim Umzug eines Bewohners)
		lTable.getColumn("PERS_LASTSCHR_KZ").setDefaultValue(Boolean.FALSE);
		// Date-only columns of type DanDate.
		String[] lDaten = { "PERS_GEBURTSDATUM", "PERS_SEPA_MANDATS_DATUM", "PERS_ARCHIVDATUM", "PERS_TABS_DOKU_DATUM", "PERS_LOESCHEN_VON",
				"FAMILIENSTAND_SEIT" };
		for (String lName : lDaten) {
			lTable.addColumn(new ColumnDescription(lName, lTable, true, DanDate.class));
		}
		// Placed after the date loop, because PERS_GEBURTSDATUM exists only once that loop has
		// run.
		lTable.getColumn("PERS_GEBURTSDATUM").setGeoconName("birthday");
		// These use the same DanDate type as the dates above, but each is flagged with
		// setZeitSpeichern(true). The plain date columns are not flagged.
		String[] lZeitpunkte = { "PERS_FIBU_TIMESTP", "PERS_ZZ_TIMESTAMP", "PERS_SGBXI37_3_TIMESTAMP", "PERS_LETZTE_ARCHIVIERUNG_UM" };
		for (String lName : lZeitpunkte) {
			ColumnDescription lColumn = new ColumnDescription(lName, lTable, true, DanDate.class);
			lColumn.setZeitSpeichern(true);
			lTable.addColumn(lColumn);
		}
		// Whole-number columns, declared as Long with length 15.
		String[] lZahlen = { "PERS_FIBU_KONTO_NR", "PERS_FIBU_KONTO_2", "PERS_FIBU_KLIENT_NR", "PERS_ZIPPZAPP_ID", "PERS_QI_PSEUDONYM",
				"PERS_PROBLEM_NR_BEDARF_MEDI", "PERS_LETZTER_STUHLGANG", "PERS_ZAHLUNGSZIEL", "PERS_ZAHLZIEL_PK", "PERS_RECH_KOPIEN",
				"PERS_RECHKOPIEN_PK", "PERS_FAHRT_ENTFERNUNG" };
		for (String lName : lZahlen) {
			lTable.addColumn(new ColumnDescription(lName, lTable, true, 15, Long.class));
		}
		// Decimal columns, declared as Double without a length.
		String[] lKommazahlen = { "PERS_BMI_KORREKTURFAKTOR", "PERS_BMI_BIOGRAPHISCH", "PERS_ZUSATZ_GEWICHT", "PERS_TAGE_IM_MONAT" };
		for (String lName : lKommazahlen) {
			lTable.addColumn(new ColumnDescription(lName, lTable, true, Double.class));
		}
		lTable.addColumn(new ColumnDescription("PERS_GESCHLECHT", lTable, true, 1, Geschlecht.class));
		// ambulant: das Geschlecht der Mitarbeiter, die der Klient fuer seine Versorgung wuenscht
		lTable.addColumn(new ColumnDescription("PERS_BEVORZUG_GESCHLECHT_MITA", lTable, true, 1, Geschlecht.class));
		// The direct debit type is stored with length 4.
		lTable.addColumn(new ColumnDescription("PERS_LASTSCHRIFTTYP", lTable, true, 4, LastschriftTyp.class));
		lTable.addColumn(new ColumnDescription("PERS_VERSION", lTable, true, 15, PersonVersion.class));
		// Bit set columns of type DanBit.
		lTable.addColumn(new ColumnDescription("PERS_TABS_DOKU_1", lTable, true, 15, DanBit.class));
		lTable.addColumn(new ColumnDescription("PERS_TABS_DOKU_2", lTable, true, 15, DanBit.class));
		lTable.addColumn(new ColumnDescription("PERS_DTA_EINSTELLUNGEN", lTable, true, 15, DanBit.class));
		// The function columns added at the end of this method refer to this column by name, so it
		// must be declared before them.
		lTable.addColumn(new ColumnDescription("PERS_VITALWERTE_FILTER", lTable, true, 15, DanBit.class));
		lTable.addColumn(new ColumnDescription("PERS_KEIN_WIEGEN", lTable, true, 15, KeinWiegenTyp.class));
		// Reference columns typed by business object classes. Staat is used for three of them:
		// country, nationality and language.
		lTable.addColumn(new ColumnDescription("PERS_LAND_ID", lTable, true, 15, Staat.class));
		lTable.addColumn(new ColumnDescription("PERS_ANRE_ID", lTable, true, 15, Anrede.class));
		lTable.addColumn(new ColumnDescription("PERS_TITE_ID", lTable, true, 15, Titel.class));
		lTable.addColumn(new ColumnDescription("RECHNUNG_BANK_ID", lTable, true, 15, Bank.class));
		lTable.addColumn(new ColumnDescription("NATIONALITAET_ID", lTable, true, 15, Staat.class));
		lTable.addColumn(new ColumnDescription("PERS_SPRACHE_ID", lTable, true, 15, Staat.class));
		lTable.addColumn(new ColumnDescription("PERS_FAMI_ID", lTable, true, 15, Familienstand.class));
		lTable.addColumn(new ColumnDescription("PERS_KONF_ID", lTable, true, 15, Konfession.class));
		lTable.addColumn(new ColumnDescription("PERS_WORE_ID", lTable, true, 15, Wohnregion.class));
		lTable.addColumn(new ColumnDescription("PERS_BERU_ID", lTable, true, 15, Beruf.class));
		lTable.addColumn(new ColumnDescription("PERS_FACH_ID", lTable, true, 15, Fachgebiet.class));
		lTable.addColumn(new ColumnDescription("PERS_GERA_ID", lTable, true, 15, Geraet.class));
		lTable.addColumn(new ColumnDescription("PERS_PERSWUNSCH_KH_ID", lTable, true, 15, Aufenthaltsort.class));
		lTable.addColumn(new ColumnDescription("PERS_VERWAHRGELD_EMPF_ID", lTable, true, 15, Bezugsperson.class));
		// A reference from one person to another row of the same table.
		lTable.addColumn(new ColumnDescription("PERS_DIENSTHERR_ID", lTable, true, 15, Person.class));
		// Each entry becomes a FunctionColumnDanBit over PERS_VITALWERTE_FILTER. For example,
		// FUNC_COL_VITALWERTE_FILTER_PULS reads bit 1.
		for (FunctionColumnData lData : VITALWERTE_FILTER) {
			lTable.addFunctionColumn(new FunctionColumnDanBit(lData.getName(), lTable, "PERS_VITALWERTE_FILTER", lData.iBit));
		}
		// wie beim Bewohner: je Mandant und Personentyp gibt es Name, Geburtsdatum und ZippZapp-ID nur einmal
		UniqueKeyDescription lUK = new UniqueKeyDescription();
		// The key covers mandant, type, surname, first name, date of birth and PERS_ZIPPZAPP_ID
		// together.
		for (String lColumn : new String[] { "PERS_MAND_ID", PERS_PTYP_ID, PERS_NACHNAME, PERS_VORNAME, "PERS_GEBURTSDATUM", "PERS_ZIPPZAPP_ID" }) {
			lUK.addColumnName(lColumn);
		}
		lTable.addUniqueKey(lUK);
		return lTable;
	}

	///////////////////////////////////////////
	// Abfragen
	///////////////////////////////////////////

	/** Alle Personen des aktuellen Mandanten, nur mit Namen und Personentyp gelesen */
	public static ArrayList<Person> queryPersonenShort() throws Exception {
		// The connection comes from BusinessObjectUtil, not from the caller.
		DanConnection lDanConnection = BusinessObjectUtil.getDanConnection();
		QueryDefinition lQuery = new QueryDefinition(Person.class);
		lQuery.addWantedColumn(PERS_NACHNAME);
		lQuery.addWantedColumn(PERS_VORNAME);
		// Filters only by the current mandant. Unlike the overload below, it sets no type filter,
		// no aktuell filter and no ORDER BY.
		new WhereBedingung().addAktuellerMandant("PERS").setzeIn(lQuery);
		return lQuery.executeQuery(lDanConnection);
	}

	/** Die Personen des Typs pPersonentyp, nur mit Namen gelesen; pAktuell wie im AktuellComboBoxModel */
	public static <T extends Person> ArrayList<T> queryPersonenShort(Personentyp pPersonentyp, String pAktuell) throws Exception {
		DanConnection lDanConnection = BusinessObjectUtil.getDanConnection();
		QueryDefinition lQuery = new QueryDefinition(Person.class);
		lQuery.addWantedColumn(PERS_NACHNAME);
		lQuery.addWantedColumn(PERS_VORNAME);
		// The conditions are chained before setzeIn writes them into the query: current mandant,
		// then PERS_PTYP_ID bound to pPersonentyp, then the optional aktuell filter from
		// addAktuell.
		addAktuell(new WhereBedingung().addAktuellerMandant("PERS").add(PERS_PTYP_ID + " = ?", pPersonentyp), pAktuell).setzeIn(lQuery);
		// Sorts by surname, then by first name.
		lQuery.setOrderByClause(" ORDER BY " + PERS_NACHNAME + ", " + PERS_VORNAME);
		return lQuery.executeQuery(lDanConnection);
	}

	/** Schraenkt pWhere auf aktuelle oder ehemalige Personen ein (pAktuell wie im AktuellComboBoxModel; fuer alle nicht) */
	protected static WhereBedingung addAktuell(WhereBedingung pWhere, String pAktuell) {
		// equals is called on the constant, so a null pAktuell is harmless. Any value other than
		// AKTUELLE or EHEMALIGE adds no condition. Under SQL comparison rules, a row whose
		// PERS_AKTUELL_KZ is NULL matches neither of the two conditions.
		if (AktuellComboBoxModel.AKTUELLE.equals(pAktuell)) {
			pWhere.add("PERS_AKTUELL_KZ = ?", Boolean.TRUE);
		} else if (AktuellComboBoxModel.EHEMALIGE.equals(pAktuell)) {
			pWhere.add("PERS_AKTUELL_KZ = ?", Boolean.FALSE);
		}
		// Returns the same object it was given, so callers can keep chaining.
		return pWhere;
	}

	/** Die Person pPerson vollstaendig gelesen (mit den Fibu-Nummern) */
	public static Person getPersonMitFIBUNummern(Person pPerson) throws Exception {
		// A null person, or one without an id, is returned as it is, without reading anything.
		if (pPerson == null || pPerson.getId() == null) {
			return pPerson;
		}
		// Reads the record again by its id, as the class Person.
		return (Person) BusinessObjectUtil.getBusinessObject(pPerson.getId(), Person.class);
	}

	/** Die naechste Fibu-Kontonummer in pColumnName unter den Personen des Typs pPersonentyp im Mandanten (null: noch keine) */
	public static Long getNextFibuKontoNr(Class<? extends Person> pClass, String pColumnName, Long pPersonentyp) throws Exception {
		// Passes the call straight to the stammdaten query of the current connection.
		return BusinessObjectUtil.getDanConnection().getStammdatenQuery().getNextFibuKontoNr(pClass, pColumnName, pPersonentyp, 1);
	}

	///////////////////////////////////////////
	// Werte
	///////////////////////////////////////////

	public Personentyp getPersonentyp() {
		return (Personentyp) getValue(PERS_PTYP_ID);
	}

	public void setPersonentyp(Personentyp pPersonentyp) {
		setValue(PERS_PTYP_ID, pPersonentyp);
	}

	/** Die Art des Kostentraegers, den diese Person als Rechnungsempfaenger darstellt; null ohne feste Art */
	public KostentraegerArt getRolle() {
		return null;
	}

	public String getNachname() {
		return (String) getValue(PERS_NACHNAME);
	}

	public void setNachname(String pNachname) {
		setValue(PERS_NACHNAME, pNachname);
	}

	public String getVorname() {
		return (String) getValue(PERS_VORNAME);
	}

	public void setVorname(String pVorname) {
		setValue(PERS_VORNAME, pVorname);
	}

	/** "Nachname, Vorname" (ohne Vorname nur der Nachname) */
	public String getNachnameVorname() {
		// Example: surname "A" and first name "B" give "A, B". A null or empty first name gives
		// just "A".
		if (getVorname() == null || getVorname().isEmpty()) {
			return getNachname();
		}
		return getNachname() + ", " + getVorname();
	}

	public String getVornameNachname() {
		// The same null and empty rule as getNachnameVorname, but in the other order: "B A".
		if (getVorname() == null || getVorname().isEmpty()) {
			return getNachname();
		}
		return getVorname() + " " + getNachname();
	}

	public String getStrasse() {
		return (String) getValue("PERS_STRASSE");
	}

	public String getPostleitzahl() {
		return (String) getValue("PERS_POSTLEITZAHL");
	}

	public String getOrt() {
		return (String) getValue("PERS_ORT");
	}

	public Staat getLand() {
		return (Staat) getValue("PERS_LAND_ID");
	}

	public Anrede getAnrede() {
		return (Anrede) getValue("PERS_ANRE_ID");
	}

	public String getEmail() {
		return (String) getValue("PERS_EMAIL");
	}

	public String getHomepage() {
		return (String) getValue("PERS_HOMEPAGE");
	}

	public String getTelefonPrivat() {
		return (String) getValue("PERS_TELEFON_PRIVAT");
	}

	public String getTelefaxPrivat() {
		return (String) getValue("PERS_TELEFAX_PRIVAT");
	}

	public String getBemerkung() {
		return (String) getValue("PERS_BEMERKUNG");
	}

	public void setBemerkung(String pBemerkung) {
		setValue("PERS_BEMERKUNG", pBemerkung);
	}

	public void setAktuell(Boolean pAktuell) {
		setValue("PERS_AKTUELL_KZ", pAktuell);
	}

	public Long getFibuKontoNr() {
		return (Long) getValue("PERS_FIBU_KONTO_NR");
	}

	public void setFibuKontoNr(Long pFibuKontoNr) {
		setValue("PERS_FIBU_KONTO_NR", pFibuKontoNr);
	}

	/** EXPORT_STATUS_NEU oder EXPORT_STATUS_EXPORTIERT */
	public Boolean getFibuExportStatus() {
		Boolean lStatus = (Boolean) getValue("PERS_FIBU_EXPORT_KZ");
		// Maps a NULL flag to EXPORT_STATUS_NEU, which is Boolean.FALSE.
		return lStatus == null ? EXPORT_STATUS_NEU : lStatus;
	}

	public void setFibuExportStatus(Boolean pStatus) {
		setValue("PERS_FIBU_EXPORT_KZ", pStatus);
	}

	public DanDate getFibuTimestamp() {
		return (DanDate) getValue("PERS_FIBU_TIMESTP");
	}

	public void setFibuTimestamp(DanDate pTimestamp) {
		setValue("PERS_FIBU_TIMESTP", pTimestamp);
	}

	public boolean isRechnungPerMail() {
		// Comparing against Boolean.TRUE makes both NULL and FALSE return false.
		return Boolean.TRUE.equals(getValue("PERS_RECHNUNG_PER_MAIL_KZ"));
	}

	public Long getZippZappId() {
		return (Long) getValue("PERS_ZIPPZAPP_ID");
	}

	public void setZippZappId(Long pZippZappId) {
		setValue("PERS_ZIPPZAPP_ID", pZippZappId);
	}

	public DanDate getArchivdatum() {
		return (DanDate) getValue("PERS_ARCHIVDATUM");
	}

	public void setArchivdatum(DanDate pArchivdatum) {
		setValue("PERS_ARCHIVDATUM", pArchivdatum);
	}

	/**
	 * Prueft die Anschrift: eine deutsche Postleitzahl (ohne Land oder Land Deutschland) hat fuenf
	 * Ziffern; mit dem Transaktionsparameter SKIP_PERSON_PLZ_VALIDIERUNG entfaellt die Pruefung.
	 */
	public void validatePerson(DanConnection pDanConnection, TransactionParameter pTransPara) throws Exception {
		// Only the presence of the key counts, not its value. A null pTransPara means the check
		// runs.
		if (pTransPara != null && pTransPara.containsKey("SKIP_PERSON_PLZ_VALIDIERUNG")) {
			return;
		}
		String lPlz = getPostleitzahl();
		// A missing or empty postal code is not checked.
		if (lPlz == null || lPlz.isEmpty()) {
			return;
		}
		Staat lLand = getLand();
		if (lLand != null) {
			// The referenced Staat is passed through readFallsSpalteNull before isDeutschland is
			// asked, and the result replaces lLand.
			lLand = (Staat) lLand.readFallsSpalteNull();
		}
		// String.matches has to match the whole string. So "01234" passes, while "1234" or "12345
		// " fail. With a country that is not Germany, any value is accepted.
		if ((lLand == null || lLand.isDeutschland()) && !lPlz.matches("\\d{5}")) {
			throw new DanFieldValidationException(5, "PERS_POSTLEITZAHL", this, "5 Ziffern");
		}
	}

	///////////////////////////////////////////
	// Bankverbindung und Lastschrift
	///////////////////////////////////////////

	public Bank getBankverbindung() {
		return (Bank) getValue("RECHNUNG_BANK_ID");
	}

	public String getBankIban() {
		return (String) getValue("PERS_BANKIBAN_RECHN");
	}

	public String getKontoinhaber() {
		return (String) getValue("PERS_KONTOINHABER");
	}

	public String getSepaMandatsReferenz() {
		return (String) getValue("PERS_SEPA_MANDATSREFERENZ");
	}

	public DanDate getSepaMandatsDatum() {
		return (DanDate) getValue("PERS_SEPA_MANDATS_DATUM");
	}

	public LastschriftTyp getLastschriftTyp() {
		return (LastschriftTyp) getValue("PERS_LASTSCHRIFTTYP");
	}

	public Boolean getLastschrifteinzugErlaubt() {
		return (Boolean) getValue("PERS_LASTSCHR_KZ");
	}

	public void setLastschrifteinzugErlaubt(Boolean pErlaubt) {
		setValue("PERS_LASTSCHR_KZ", pErlaubt);
	}

	public void setBankverbindung(Bank pBank) {
		setValue("RECHNUNG_BANK_ID", pBank);
	}

	public void setBankIban(String pIban) {
		setValue("PERS_BANKIBAN_RECHN", pIban);
	}

	public void setKontoinhaber(String pKontoinhaber) {
		setValue("PERS_KONTOINHABER", pKontoinhaber);
	}

	public void setSepaMandatsReferenz(String pReferenz) {
		setValue("PERS_SEPA_MANDATSREFERENZ", pReferenz);
	}

	public void setSepaMandatsDatum(DanDate pDatum) {
		setValue("PERS_SEPA_MANDATS_DATUM", pDatum);
	}

	public void setLastschriftTyp(LastschriftTyp pTyp) {
		setValue("PERS_LASTSCHRIFTTYP", pTyp);
	}

	/** Text fuer "urspruenglich an": pPraefix, Name und Anschrift */
	public String toStringOriginalEmpfaenger(String pPraefix) {
		// A null prefix is treated as an empty one.
		StringBuilder lText = new StringBuilder(pPraefix == null ? "" : pPraefix);
		lText.append(getNachnameVorname());
		// The street is appended whenever it is not null, even if it is an empty string.
		if (getStrasse() != null) {
			lText.append(", ").append(getStrasse());
		}
		if (getPostleitzahl() != null || getOrt() != null) {
			// Example: prefix "an: ", name "A, B", street "S 1", code "12345", town "X" give "an:
			// A, B, S 1, 12345 X". When the code is null, only the town follows the comma.
			lText.append(", ").append(getPostleitzahl() == null ? "" : getPostleitzahl() + " ").append(getOrt() == null ? "" : getOrt());
		}
		return lText.toString();
	}

	@Override
	public String toString() {
		// Without a surname this falls back to the inherited text instead of showing a null name.
		return getNachname() == null ? super.toString() : getNachnameVorname();
	}
}
