/*
 * Maps staff members to rows of the PERSONEN table and provides the lookups used for login by
 * Handzeichen, password hash and key code. getTableDescription supplies the column metadata that
 * the QueryDefinition queries rely on. The typed accessors read and write the same columns through
 * getValue and setValue. Both hasMitarbeiterAlreadyKeyCode variants go through
 * queryMitarbeiterMitHandzeichen, so they judge the stored rows and not unsaved changes on an
 * object. The single-row lookups return the first row found, or null when nothing matches.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Personentyp;

import java.util.ArrayList;

/**
 * Ein Mitarbeiter, der sich mit Handzeichen und Kennwort anmeldet. Mitarbeiter stehen in der
 * Personentabelle; ihr Handzeichen ist eindeutig, das Kennwort als Hash gespeichert
 * (DanConnection.buildPasswordHash).
 */
public class Mitarbeiter extends BusinessObject {

	public static final String PERSONEN = "PERSONEN";
	public static final String PERS_HANDZEICHEN = "PERS_HANDZEICHEN";
	public static final String PERS_NACHNAME = "PERS_NACHNAME";
	public static final String PERS_VORNAME = "PERS_VORNAME";
	public static final String PERS_KENNWORT = "PERS_KENNWORT";
	public static final String PERS_AKTUELL_KZ = "PERS_AKTUELL_KZ";
	public static final String PERS_BEMERKUNG_3 = "PERS_BEMERKUNG_3";
	public static final String PERS_KEY_CODE = "PERS_KEY_CODE";
	public static final String PERS_NEUE_MAIL_KZ = "PERS_NEUE_MAIL_KZ";
	/** Die Benutzergruppe, deren Rechte (FUNKTIONSRECHTE) der Mitarbeiter hat */
	public static final String PERS_BEGR_ID = "PERS_BEGR_ID";
	/** Die Nummer des Mitarbeiters im Dienstplanprogramm (GEOCON) */
	public static final String PERS_GEOCON_ID = "PERS_GEOCON_ID";
	/** Der Wohnbereich, in dem der Mitarbeiter (laut Dienstplan) arbeitet */
	public static final String PERS_WOBE_ID = "PERS_WOBE_ID";

	public Mitarbeiter() {
	}

	public Mitarbeiter(Long pId) {
		super(pId);
	}

	protected Mitarbeiter(Mitarbeiter pMitarbeiter) {
		super(pMitarbeiter);
	}

	@Override
	public Object clone() {
		// Copies through the protected copy constructor rather than through Object.clone.
		return new Mitarbeiter(this);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PERSONEN, (DanUserAuthorization) null, "mitarbeiter", "onlyItem.mitarbeiter");
		// The alias PERS is the prefix of every column declared below.
		lTable.setAlias("PERS");
		lTable.setCorrespondingClass(Mitarbeiter.class);
		lTable.setGeoconName("mitarbeiter");
		lTable.setGeoconNameForId("mitaID");
		// Declares Handzeichen unique; the Handzeichen lookups below take only the first row and
		// so expect at most one match.
		UniqueKeyDescription lUK = new UniqueKeyDescription("PERS_HANDZEICHEN_UK");
		lUK.addColumnName(PERS_HANDZEICHEN);
		lTable.addUniqueKey(lUK);
		ColumnDescription lTyp = new ColumnDescription("PERS_PTYP_ID", lTable, false, 15, Personentyp.class, true);
		// New staff rows get Personentyp.MITARBEITER as the declared default of the person type
		// column.
		lTyp.setDefaultValue(Personentyp.MITARBEITER);
		lTable.addColumn(lTyp);
		lTable.addColumn(new ColumnDescription(PERS_HANDZEICHEN, lTable, true, 30, String.class, true));
		// Each setGeoconName call gives a column a second name next to its database name; here
		// that is Handzeichen, both names, birth date, GEOCON id and Wohnbereich, besides the
		// table and its id.
		lTable.getColumn(PERS_HANDZEICHEN).setGeoconName("userName");
		lTable.addColumn(new ColumnDescription(PERS_NACHNAME, lTable, false, 50, String.class, true));
		lTable.getColumn(PERS_NACHNAME).setGeoconName("surname");
		lTable.addColumn(new ColumnDescription(PERS_VORNAME, lTable, true, 50, String.class, true));
		lTable.getColumn(PERS_VORNAME).setGeoconName("firstName");
		lTable.addColumn(new ColumnDescription("PERS_GEBURTSDATUM", lTable, true, DanDate.class, true));
		lTable.getColumn("PERS_GEBURTSDATUM").setGeoconName("birthday");
		lTable.addColumn(new ColumnDescription(PERS_GEOCON_ID, lTable, true, 15, Long.class, true));
		lTable.getColumn(PERS_GEOCON_ID).setGeoconName("geoconID");
		lTable.addColumn(new ColumnDescription(PERS_WOBE_ID, lTable, true, 15, Wohnbereich.class, true));
		lTable.getColumn(PERS_WOBE_ID).setGeoconName("wobeID");
		lTable.addColumn(new ColumnDescription(PERS_KENNWORT, lTable, true, 64, String.class, true));
		ColumnDescription lAktuell = new ColumnDescription(PERS_AKTUELL_KZ, lTable, false, Boolean.class, true);
		// Defaults to TRUE, so a new staff member counts as current for queryAktuelleMitarbeiter.
		lAktuell.setDefaultValue(Boolean.TRUE);
		lTable.addColumn(lAktuell);
		lTable.addColumn(new ColumnDescription(PERS_BEMERKUNG_3, lTable, true, 254, String.class, true));
		lTable.addColumn(new ColumnDescription(PERS_KEY_CODE, lTable, true, 100, String.class, true));
		lTable.addColumn(new ColumnDescription(PERS_NEUE_MAIL_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(PERS_BEGR_ID, lTable, true, 15, Long.class, true));
		return lTable;
	}

	/** Der Mitarbeiter mit dem Handzeichen, sonst null */
	public static Mitarbeiter queryMitarbeiterMitHandzeichen(DanConnection pDanConnection, String pHandzeichen) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Mitarbeiter.class);
		lQuery.setNeedsAWhereClause(false);
		new WhereBedingung().addGleich(PERS_HANDZEICHEN, pHandzeichen).setzeIn(lQuery);
		ArrayList<Mitarbeiter> lList = lQuery.executeQuery(pDanConnection);
		return lList.isEmpty() ? null : lList.get(0);
	}

	/** Der Mitarbeiter, dem der Schluessel pKeyCode zugeordnet ist, sonst null */
	public static Mitarbeiter queryMitarbeiterWithKeyCode(DanConnection pDanConnection, String pKeyCode) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Mitarbeiter.class);
		// No order is set, so when several rows share a key code, the database decides which one
		// is returned.
		new WhereBedingung().addGleich(PERS_KEY_CODE, pKeyCode).setzeIn(lQuery);
		ArrayList<Mitarbeiter> lList = lQuery.executeQuery(pDanConnection);
		return lList.isEmpty() ? null : lList.get(0);
	}

	/** Ob dem Mitarbeiter (nach dem Stand der Datenbank) schon ein Schluessel zugeordnet ist */
	public static boolean hasMitarbeiterAlreadyKeyCode(DanConnection pDanConnection, Mitarbeiter pMitarbeiter) throws Exception {
		// Looks the person up again by Handzeichen, so a key code set on pMitarbeiter but not yet
		// saved does not count.
		Mitarbeiter lMitarbeiter = queryMitarbeiterMitHandzeichen(pDanConnection, pMitarbeiter.getHandzeichen());
		return lMitarbeiter != null && lMitarbeiter.getKeyCode() != null;
	}

	/** Ob der Mitarbeiter mit Handzeichen und Kennwort schon einen Schluessel hat */
	public static boolean hasMitarbeiterAlreadyKeyCode(DanConnection pDanConnection, String pHandzeichen, String pPassword) throws Exception {
		// Both Handzeichen and password are uppercased before lookup and hashing: input am with
		// password abc matches a row stored as AM whose hash was built from ABC. The result is
		// false when the person is unknown, the hash differs or no key code is stored; a null
		// Handzeichen or password throws NullPointerException.
		Mitarbeiter lMitarbeiter = queryMitarbeiterMitHandzeichen(pDanConnection, pHandzeichen.toUpperCase());
		return lMitarbeiter != null && pDanConnection.buildPasswordHash(pPassword.toUpperCase()).equals(lMitarbeiter.getKennwort())
				&& lMitarbeiter.getKeyCode() != null;
	}

	/** Die aktuellen Mitarbeiter des Mandanten, nach Name */
	public static ArrayList<Mitarbeiter> queryAktuelleMitarbeiter(Mandant pMandant) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Mitarbeiter.class);
		// Only rows of the given Mandant whose current flag is TRUE are returned; rows with the
		// flag false or null are left out.
		lQuery.setWhereClause("PERS_MAND_ID = ? AND " + PERS_AKTUELL_KZ + " = ?", pMandant, Boolean.TRUE);
		lQuery.setOrderByClause(" ORDER BY " + PERS_NACHNAME + ", " + PERS_VORNAME);
		return lQuery.executeQuery();
	}

	/** Alle Mitarbeiter aller Mandanten */
	public static ArrayList<Mitarbeiter> queryAlleMitarbeiterEinfach() throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Mitarbeiter.class);
		// Rows without a Handzeichen are excluded and no Mandant filter applies, so every person
		// with a Handzeichen is returned, sorted by surname and then first name.
		lQuery.setWhereClause(PERS_HANDZEICHEN + " IS NOT NULL");
		lQuery.setOrderByClause(" ORDER BY " + PERS_NACHNAME + ", " + PERS_VORNAME);
		return lQuery.executeQuery();
	}

	public String getHandzeichen() {
		return (String) getValue(PERS_HANDZEICHEN);
	}

	public void setHandzeichen(String pHandzeichen) {
		setValue(PERS_HANDZEICHEN, pHandzeichen);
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

	public String getNachnameVorname() {
		// Without a first name only the surname is used: Muster with Anna gives Muster, Anna, and
		// Muster alone gives Muster.
		return getVorname() == null ? getNachname() : getNachname() + ", " + getVorname();
	}

	/** Hash des Kennworts */
	public String getKennwort() {
		return (String) getValue(PERS_KENNWORT);
	}

	/**
	 * Expects the hash, not the plain password: hasMitarbeiterAlreadyKeyCode compares the stored
	 * value with buildPasswordHash of the uppercased password, so a value stored any other way
	 * never matches.
	 */
	public void setKennwort(String pKennwortHash) {
		setValue(PERS_KENNWORT, pKennwortHash);
	}

	public boolean getIsAktuell() {
		// Boolean.TRUE.equals treats a null flag as not current.
		return Boolean.TRUE.equals(getValue(PERS_AKTUELL_KZ));
	}

	/** Das verschluesselte Kennwort fuer die Anmeldung mit Schluessel */
	public String getBemerkung3() {
		return (String) getValue(PERS_BEMERKUNG_3);
	}

	public void setBemerkung3(String pBemerkung3) {
		setValue(PERS_BEMERKUNG_3, pBemerkung3);
	}

	public String getKeyCode() {
		return (String) getValue(PERS_KEY_CODE);
	}

	public void setKeyCode(String pKeyCode) {
		setValue(PERS_KEY_CODE, pKeyCode);
	}

	public Long getBenutzergruppeId() {
		return (Long) getValue(PERS_BEGR_ID);
	}

	public void setBenutzergruppeId(Long pBenutzergruppeId) {
		setValue(PERS_BEGR_ID, pBenutzergruppeId);
	}

	public boolean getHasNeueMail() {
		return Boolean.TRUE.equals(getValue(PERS_NEUE_MAIL_KZ));
	}

	/** Name mit Handzeichen, z.B. "Muster, Anna (AM)" */
	public String getLabel() {
		// A null Handzeichen shows as (null), because string concatenation prints null.
		return getNachnameVorname() + " (" + getHandzeichen() + ")";
	}

	@Override
	public String toString() {
		// getNachnameVorname is null only when both names are null, and only then is the inherited
		// text used.
		return getNachnameVorname() != null ? getNachnameVorname() : super.toString();
	}
}
