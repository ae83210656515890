package dan.database.metaData.databaseCreation;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.DanConnection;
import dan.database.DeleteDefinition;
import dan.database.FunktionsRecht;
import dan.database.implementation.DanResultSet;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Abwesenheitsgrund;
import dan.stammdaten.businessObjects.Benutzergruppe;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.GruppenBewohner;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.Schicht;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.Transaction;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Waehrung;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.PflegestufenTyp;
import dan.util.Bundesland;
import dan.util.Geschlecht;
import dan.util.UtilTypAdapter;
import dan.util.Version;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * Haelt die Datenbank auf dem Stand des Programms: stimmt der gespeicherte Stand der Tabellen
 * (Systemparameter DATENBANK_SCHEMA, ein Hash der Tabellenbeschreibungen) nicht mit dem des
 * Programms ueberein, legt DatabaseManipulator die fehlenden Tabellen, Spalten und Indizes an.
 * Eine leere Datenbank erhaelt dabei einen Mandanten und den Mitarbeiter ADMIN (Kennwort ADMIN).
 */
public final class DatabaseUpdate {

	public static final String DATENBANK_SCHEMA = "DATENBANK_SCHEMA";
	public static final String DATENBANK_VERSION = "DATENBANK_VERSION";
	public static final String ADMIN = "ADMIN";

	/** Ein Systemparameter ohne Mandant, dessen Bezeichnung an ? gebunden wird */
	private static final String WHERE_PARAMETER = "(" + SystemParameter.SYPA_BEZEICHNUNG + " = ? AND " + SystemParameter.SYPA_MAND_ID + " IS NULL)";
	/**
	 * Returns no row while the parameter is missing; lies() then yields null.
	 */
	private static final String SELECT_PARAMETER = "SELECT " + SystemParameter.SYPA_WERT + " FROM " + SystemParameter.SYSTEMPARAMETER + " WHERE " + WHERE_PARAMETER;

	private DatabaseUpdate() {
	}

	/** Bringt die Tabellen auf den Stand des Programms, wenn sie es nicht sind. */
	public static void updateGgf(DanConnection pDanConnection) throws Exception {
		// A database without a stored hash (no table, no row) yields null, which never equals
		// this, so the update runs.
		String lSchema = getSchemaProgramm();
		if (lSchema.equals(getSchemaDatenbank(pDanConnection))) {
			return;
		}
		// Tables and columns must exist before the first data can be saved.
		DatabaseManipulator.updateTables(pDanConnection);
		legeErsteDatenAn(pDanConnection);
		DeleteDefinition lDelete = new DeleteDefinition(SystemParameter.class);
		// Both placeholders of the doubled condition are bound in order: schema first, then
		// version.
		lDelete.setWhereClause(WHERE_PARAMETER + " OR " + WHERE_PARAMETER, DATENBANK_SCHEMA, DATENBANK_VERSION);
		SystemParameter lParameter = new SystemParameter();
		lParameter.setBezeichnung(DATENBANK_SCHEMA);
		lParameter.setWert(lSchema);
		SystemParameter lVersion = new SystemParameter();
		lVersion.setBezeichnung(DATENBANK_VERSION);
		lVersion.setWert(Version.CURRENT_DAN_VERSION.getDatabaseTag());
		// Old rows are deleted and new ones saved in one transaction, so each parameter exists
		// once. If the update above throws, no hash is stored and the next start tries again.
		TransactionHandler.save(new Transaction() {
			@Override
			public Object save() throws Exception {
				lDelete.executeUpdate(pDanConnection);
				TransactionHandler.save(pDanConnection, List.of(lParameter, lVersion), null);
				return null;
			}
		}, pDanConnection);
	}

	/** Die Version, auf deren Stand die Tabellen zuletzt gebracht wurden (null: keine bekannte) */
	public static Version getDatabaseVersion(DanConnection pDanConnection) throws Exception {
		// null when no version row exists.
		return UtilTypAdapter.getInstance(Version.class, lies(pDanConnection, SELECT_PARAMETER, SystemParameter.SYPA_WERT, false, DATENBANK_VERSION));
	}

	/** null, wenn die Tabellen auf dem Stand des Programms sind; sonst die Meldung dazu */
	public static String checkEinmaligesUpdateUnvollstaendig(DanConnection pDanConnection) throws Exception {
		// The same comparison as updateGgf, but nothing is changed.
		if (getSchemaProgramm().equals(getSchemaDatenbank(pDanConnection))) {
			return null;
		}
		return "Die Tabellen der Datenbank sind nicht auf dem Stand des Programms.";
	}

	/**
	 * Each table's DDL is hashed in the order of getDescriptions. Reordering tables or changing
	 * any DDL text changes the hash and triggers an update. The result is 64 hex characters.
	 */
	private static String getSchemaProgramm() throws Exception {
		MessageDigest lDigest = MessageDigest.getInstance("SHA-256");
		for (TableDescription lTable : DatabaseManipulator.getDescriptions(false, false)) {
			ArrayList<TableDescription> lEine = new ArrayList<>();
			lEine.add(lTable);
			for (String lSql : DatabaseManipulator.buildDDL(lEine)) {
				lDigest.update(lSql.getBytes(StandardCharsets.UTF_8));
			}
		}
		return HexFormat.of().formatHex(lDigest.digest());
	}

	/** Der gespeicherte Stand; null, solange es keinen gibt (auch ohne Tabelle) */
	private static String getSchemaDatenbank(DanConnection pDanConnection) throws Exception {
		// PostgreSQL's to_regclass gives null instead of an error for a missing table, so a new
		// database can be checked. The name is lowercased because unquoted identifiers are folded
		// to lower case.
		String lQuery = "SELECT to_regclass(?) IS NOT NULL AS VORHANDEN";
		if (!Boolean.TRUE.equals(lies(pDanConnection, lQuery, "VORHANDEN", true, SystemParameter.SYSTEMPARAMETER.toLowerCase()))) {
			return null;
		}
		return (String) lies(pDanConnection, SELECT_PARAMETER, SystemParameter.SYPA_WERT, false, DATENBANK_SCHEMA);
	}

	/** Liest die Spalte der ersten Zeile; pWert wird an den Platzhalter ? der Abfrage gebunden */
	private static Object lies(DanConnection pDanConnection, String pQuery, String pColumn, boolean pBoolean, Object pWert) throws Exception {
		// Only the first row is read; with no row the result is null.
		DanResultSet lResult = pDanConnection.executeQuery(pQuery, List.of(pWert));
		try {
			if (!lResult.next()) {
				return null;
			}
			return pBoolean ? lResult.getBooleanNotNull(pColumn) : lResult.getStringNull(pColumn);
		} catch (SQLException pEx) {
			throw pDanConnection.buildDanSqlException(pEx, pQuery);
		} finally {
			lResult.close();
		}
	}

	/** Ohne Mandanten: ein Mandant (Hauswaehrung Euro) und der Mitarbeiter ADMIN mit dem Kennwort ADMIN in einer Gruppe mit allen Rechten */
	private static void legeErsteDatenAn(DanConnection pDanConnection) throws Exception {
		// Runs only while no Mandant exists, so updates of a database already in use add nothing.
		String lQuery = "SELECT COUNT(*) AS ANZAHL FROM " + Mandant.MANDANTEN;
		if (((Long) zaehle(pDanConnection, lQuery)) > 0) {
			return;
		}
		Waehrung lEuro = new Waehrung();
		lEuro.setValue(Waehrung.WAEH_BEZEICHNUNG, "Euro");
		lEuro.setValue(Waehrung.WAEH_KUERZEL, "EUR");
		Mandant lMandant = new Mandant();
		lMandant.setBezeichnung("Mandant 1");
		lMandant.setValue(Mandant.MAND_HAUSWAEHRUNG_ID, lEuro);
		// das Bundesland der Einrichtung (Landesschluessel, z.B. 5 = Nordrhein-Westfalen) aus der Einstellung mandant.bundesland
		String lBundesland = SystemPropertiesHandler.getInstance().getProperty("mandant.bundesland");
		if (lBundesland != null && !lBundesland.isBlank()) {
			// The setting is trimmed; a non-numeric value makes Long.valueOf throw a
			// NumberFormatException.
			lMandant.setBundesland(UtilTypAdapter.getInstance(Bundesland.class, Long.valueOf(lBundesland.trim())));
		}
		TransactionHandler.save(pDanConnection, List.of(lEuro, lMandant), null);
		// der Gruppenbewohner des Mandanten: unter ihm stehen die Massnahmen fuer Gruppen (Gruppenangebote); ohne eigene
		// Rechnung nur seine Zeile, vor der Anmeldung (ohne aktuellen Mandanten), also nicht ueber Bewohner.insert
		GruppenBewohner lGruppenBewohner = new GruppenBewohner();
		lGruppenBewohner.setNachname("Gruppenangebote");
		lGruppenBewohner.setGeschlecht(Geschlecht.WEIBLICH);
		lGruppenBewohner.setValue(Person.PERS_MAND_ID, lMandant);
		// The Mandant is already saved here. The reference set next is stored because lMandant is
		// saved again below, with the Stammdaten.
		lGruppenBewohner.setTransactionIdentification(BusinessObjectUtil.getInsertHandler(pDanConnection).insertTable(lGruppenBewohner, null));
		lMandant.setValue(Mandant.MAND_GRUPPENBEWOHNER_ID, lGruppenBewohner);
		// die Schichten, in denen die Pflegedokumentation die Durchfuehrungen zeigt (kein Zeitpunkt faellt heraus)
		ArrayList<BusinessObject> lErsteStammdaten = new ArrayList<>(List.of(lMandant));
		// The night shift ends at 06:00, before its 22:00 start, so it crosses midnight.
		for (String[] lDienst : new String[][] { { "Frühdienst", "06:00", "14:00" }, { "Spätdienst", "14:00", "22:00" }, { "Nachtdienst", "22:00", "06:00" } }) {
			Schicht lSchicht = new Schicht();
			lSchicht.setValue(lSchicht.getMyTableDescription().getMandantColumn(), lMandant);
			lSchicht.setValue(Schicht.SCHI_BEZEICHNUNG, lDienst[0]);
			lSchicht.setValue(Schicht.SCHI_BEGINN, lDienst[1]);
			lSchicht.setValue(Schicht.SCHI_ENDE, lDienst[2]);
			lErsteStammdaten.add(lSchicht);
		}
		// die Pflegegrade 1 bis 5 und die Pflegearten nach SGB XI: ohne sie nimmt die Maske Bewohner niemanden auf
		for (long lGrad = 1; lGrad <= 5; lGrad++) {
			Pflegestufe lPflegegrad = new Pflegestufe();
			lPflegegrad.setValue(lPflegegrad.getMyTableDescription().getMandantColumn(), lMandant);
			lPflegegrad.setBezeichnung("Pflegegrad " + lGrad);
			// Number and grade match the loop value, e.g. "3" and 3 for "Pflegegrad 3".
			lPflegegrad.setNummer(String.valueOf(lGrad));
			lPflegegrad.setValue(Pflegestufe.PFST_GRAD, lGrad);
			lPflegegrad.setValue(Pflegestufe.PFST_TYP, PflegestufenTyp.PFLEGEGRAD);
			lPflegegrad.setIsAktuell(true);
			lErsteStammdaten.add(lPflegegrad);
		}
		for (PflegeartTyp lTyp : PflegeartTyp.getDTA_SGBXI_PflegeartTypen()) {
			Pflegeart lPflegeart = new Pflegeart();
			lPflegeart.setValue(lPflegeart.getMyTableDescription().getMandantColumn(), lMandant);
			lPflegeart.setValue(Pflegeart.PFLA_BEZEICHNUNG, lTyp.toString());
			lPflegeart.setValue(Pflegeart.PFLA_ART, lTyp);
			lErsteStammdaten.add(lPflegeart);
		}
		// die Abwesenheitsgruende: ohne sie nimmt das Register Abwesenheiten keine Abwesenheit auf
		for (String lBezeichnung : new String[] { "Krankenhaus", "Urlaub" }) {
			Abwesenheitsgrund lGrund = new Abwesenheitsgrund();
			lGrund.setValue(lGrund.getMyTableDescription().getMandantColumn(), lMandant);
			lGrund.setValue(Abwesenheitsgrund.ABGR_BEZEICHNUNG, lBezeichnung);
			lErsteStammdaten.add(lGrund);
		}
		TransactionHandler.save(pDanConnection, lErsteStammdaten, null);
		Benutzergruppe lGruppe = new Benutzergruppe();
		lGruppe.setValue(lGruppe.getMyTableDescription().getMandantColumn(), lMandant);
		// The group is saved on its own before the admin and the rights below read
		// lGruppe.getId().
		TransactionHandler.save(pDanConnection, List.of(lGruppe), null);
		Mitarbeiter lAdmin = new Mitarbeiter();
		lAdmin.setHandzeichen(ADMIN);
		lAdmin.setNachname("Administrator");
		// Only the hash of the password ADMIN is stored.
		lAdmin.setKennwort(pDanConnection.buildPasswordHash(ADMIN));
		lAdmin.setValue(lAdmin.getMyTableDescription().getMandantColumn(), lMandant);
		lAdmin.setBenutzergruppeId(lGruppe.getId());
		ArrayList<BusinessObject> lNeu = new ArrayList<>();
		lNeu.add(lAdmin);
		// One right for each StatPflegeRechte value, each with manipulation allowed, so the group
		// has all rights.
		for (StatPflegeRechte lRecht : StatPflegeRechte.values()) {
			FunktionsRecht lFunktionsRecht = new FunktionsRecht();
			lFunktionsRecht.setBenutzergruppeId(lGruppe.getId());
			lFunktionsRecht.setRecht(lRecht.name());
			lFunktionsRecht.setManipulErlaubt(true);
			lNeu.add(lFunktionsRecht);
		}
		TransactionHandler.save(pDanConnection, lNeu, null);
	}

	private static Long zaehle(DanConnection pDanConnection, String pQuery) throws Exception {
		DanResultSet lResult = pDanConnection.executeQuery(pQuery);
		try {
			// COUNT(*) always returns exactly one row, so the result of next() is not checked.
			lResult.next();
			return lResult.getLongNotNull("ANZAHL");
		} catch (SQLException pEx) {
			throw pDanConnection.buildDanSqlException(pEx, pQuery);
		} finally {
			lResult.close();
		}
	}
}
