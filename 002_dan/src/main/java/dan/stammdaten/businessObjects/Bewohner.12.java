package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.util.DanDate;
import dan.util.Personentyp;
import dan.util.Uhr;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Betriebswirtschaftliches Objekt für Bewohner und Interessenten.
 */
public class Bewohner extends NatuerlichePerson implements LongText {

  // ---------------------------------
  // SQL-Funktionen
  // ---------------------------------
  private static class QueryForManuelleDok {

    /**
     * Holds the Aufnahme query together with the Bewohner query joined into it, so callers can set
     * Bewohner columns before running the Aufnahme query.
     */
    private final QueryDefinition iAufnahme;
    private final QueryDefinition iBewohner;

    public QueryForManuelleDok(QueryDefinition pAufnahme, QueryDefinition pBewohner) {
      iAufnahme = pAufnahme;
      iBewohner = pBewohner;
    }

  }

  /**
   * Gibt eine Liste mit ehemaligen Bewohnern zurück.
   *
   * @param pWithInteressenten fügt Interessenten zur Liste hinzu
   * @param pEhemaligAb Datum, ab dem die Bewohner ehemalig sind. Hier kann z.B. das heutige Datum übergeben werden.
   *          Es werden alle Bewohner zurückgegeben, die ihre Aufnahme vor diesem Datum beendet haben.
   * @param pExtraWhere zusätzliche where Bedingungen
   * @param pOrderBy ArrayList<Order>
   * @param pMandant Mandant oder Mandanten
   * @return List of NatuerlichePerson die die Bedingungen erfülllen
   */
  private static ArrayList queryKlientenShortEhemalige(boolean pWithInteressenten, DanDate pEhemaligAb, Object pExtraWhere, ArrayList pOrderBy, Mandant... pMandant) throws Exception {
    String lEhemaligAb = BusinessObjectUtil.getFormat().formatDate(pEhemaligAb);
    // Bewohner Mandant
    String lWhere = "";
    // An explicit Mandant list takes priority; null or empty falls back to the current Mandant of
    // Bewohner.
    if (pMandant != null && pMandant.length >= 1) {
      lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
    } else {
      lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
    }
    // PersonType
    lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND "
        + (pWithInteressenten ? " ( " : "")
        + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND "
        + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE" + " WHERE " + "AUHI_PERSCLIENT_ID" + " = "
        + "PERS_ID" + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND " + lEhemaligAb + " >= "
        + "AUHI_GUELTIG_VON" + " ) " + " AND " + " NOT " + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE"
        + " WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND "
        + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND " + " ( " + lEhemaligAb + " <= " + "AUHI_GUELTIG_BIS" + " OR "
        + "AUHI_GUELTIG_BIS" + " IS NULL " + " )  ) ";
    // Closes the bracket opened before PERS_BEWOHNER_KZ, so Interessenten bypass the stay history
    // test but still keep the Mandant and person type filter.
    if (pWithInteressenten) {
      lWhere += " OR  ( " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE) + " ) ) ";
    }
    // pExtraWhere is appended as is, without a leading " AND ", so the caller has to supply the
    // connector.
    if (pExtraWhere != null) {
      lWhere += pExtraWhere;
    }
    return queryBewohnerShort(lWhere, pOrderBy, null);
  }

  /**
   * Gibt eine Liste der zukünftigen Bewohner eines Mandanten zurück.
   *
   * @param pWithInteressenten Interessenten mit in der Liste
   * @param pZukuenftigeAb Angabe ab wann der Aufenthalt der Zukünftigen Bewohner beginnt. pZukuenftigeAb muss
   *          kleiner sein als das Aufnahmedatum. Für eine Liste aller Zukünftigen Bewohner kann hier das heutige Datum
   *          übergeben werden.
   * @param pExtraWhere String, das der Where-Bedingung angehängt wird.
   * @param pOrderBy ArrayList<Order>
   * @param pMandant Mandant Mandant oder Mandanten
   * @return List of NatuerlichePerson die die Bedingungen erfüllen.
   */
  private static ArrayList queryKlientenShortZukuenftige(boolean pWithInteressenten, DanDate pZukuenftigeAb, Object pExtraWhere, ArrayList pOrderBy, Mandant... pMandant) throws Exception {
    String lZukuenftigAb = BusinessObjectUtil.getFormat().formatDate(pZukuenftigeAb);
    // Bewohner Mandant
    String lWhere = "";
    if (pMandant != null && pMandant.length >= 1) {
      lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
    } else {
      lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
    }
    // PersonType
    lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND "
        + (pWithInteressenten ? " ( " : "") + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND "
        + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE" + " WHERE " + "AUHI_PERSCLIENT_ID" + " = "
        + "PERS_ID" + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND "
        + "AUHI_GUELTIG_VON" + " > " + lZukuenftigAb + " ) " + " AND " + " NOT " + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM "
        + "AUFNAHMEHISTORIE" + " WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND "
        + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND " + " ( "
        + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Aufnahmehistorie.class, "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", pZukuenftigeAb,
            pZukuenftigeAb, false, true)
        + " )  ) ";
    if (pWithInteressenten) {
      lWhere += " OR  ( " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE) + " ) ) ";
    }
    if (pExtraWhere != null) {
      lWhere += pExtraWhere;
    }
    return queryBewohnerShort(lWhere, pOrderBy, null);
  }

  /**
   * Führt ein Select der Spalten mit "short" Angaben für die Klienten aus.
   *
   * @param pWithInteressenten Interessenten mit in der Liste
   * @param pExtraWhere String, das der Where-Bedingung angehängt wird.
   * @param pOrderBy ArrayList<Order>
   * @param pMandant Mandant oder Mandanten
   * @return List of NatuerlichePerson die die Bedingungen erfüllen.
   */
  private static ArrayList queryKlientenShort(boolean pWithInteressenten, String pExtraWhere, ArrayList pOrderBy, Mandant... pMandant) throws Exception {
    // Bewohner Mandant
    String lWhere = "";
    if (pMandant != null && pMandant.length >= 1) {
      lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
    } else {
      lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
    }
    // The bracket opened for Interessenten is closed in the branch below; without it the OR would
    // bind to the Mandant condition and widen the result.
    lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND "
        + (pWithInteressenten ? " ( " : "") + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);
    if (pWithInteressenten) {
      lWhere += " OR " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE) + " ) ";
    }
    if (pExtraWhere != null) {
      lWhere += pExtraWhere;
    }
    return queryBewohnerShort(lWhere, pOrderBy, null);
  }

  /**
   * Führt ein Select der Spalten mit "short" Angaben für die Interessenten aus.
   *
   * @param pExtraWhere String, das der Where-Bedingung angehängt wird.
   * @param pOrderBy ArrayList<Order>
   * @param pEhemaligenKlientenOnly nur Interessenten, die auch Bewohner sind
   * @param pMandant Mandant Mandant oder Mandanten
   * @return List of NatuerlichePerson die die Bedingungen erfüllen.
   */
  private static ArrayList queryInteressentenShort(String pExtraWhere, ArrayList pOrderBy, boolean pEhemaligenKlientenOnly, Mandant... pMandant) throws Exception {
    // Bewohner Mandant
    String lWhere = "";
    if (pMandant != null && pMandant.length >= 1) {
      lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
    } else {
      lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
    }

    lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND "
        + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE);

    // Restricts to Interessenten who are also flagged as Bewohner, added as another AND beside
    // PERS_BEWERBER_KZ.
    if (pEhemaligenKlientenOnly) {
      lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);
    }

    if (pExtraWhere != null) {
      lWhere += pExtraWhere;
    }
    return queryBewohnerShort(lWhere, pOrderBy, null);
  }

  /**
   * Liefert einen Where-String für Listen
   *
   * @param pFilter Liste
   * @param pBusinessObject BusinessObject
   * @param pGueltigVon Feldname
   * @param pGueltigBis Feldname
   * @param pAktuellVon Datum
   * @param pAktuellBis Datum
   * @return String
   * @throws Exception falls ein Fehler aufgetreten ist
   */
  private static String getFilterZeitBereich(Liste pFilter, Class pBusinessObject, String pGueltigVon, String pGueltigBis, DanDate pAktuellVon, DanDate pAktuellBis) throws Exception {
    // The nullable report flags are reduced to plain booleans before the date condition is built.
    boolean lAktuell = getBoolean(pFilter.getAktuelleBewohnerReport());
    boolean lEhemalig = getBoolean(pFilter.getEhemaligeBewohnerReport());
    boolean lAlle = getBoolean(pFilter.getAlleBewohnerReport());
    boolean lZukuenftige = getBoolean(pFilter.getZukuenftigeBewohnerReport());
    boolean lTagespflege = getBoolean(pFilter.getTagespflegeBewohnerReport());
    return getFilterZeitBereich(lAktuell, lEhemalig, lAlle, lZukuenftige, lTagespflege, pBusinessObject, pGueltigVon, pGueltigBis, pAktuellVon, pAktuellBis);
  }

  /**
   * A null flag from the filter counts as not selected.
   */
  private static boolean getBoolean(Boolean pBoolean) {
    if (pBoolean != null) {
      return pBoolean.booleanValue();
    } else {
      return false;
    }
  }

  /**
   * Erstellt den Where-String um die Liste nach den Zeitbereichen einzuteilen
   *
   * @param pAktuelle boolean
   * @param pEhemalige boolean
   * @param pAlle boolean
   * @param pZukuenftige boolean
   * @param pTagespflege boolean
   * @param pBusinessObject Klasse
   * @param pGueltigVon Spaltenname
   * @param pGueltigBis Spaltenname
   * @param pAktuellVon DanDate
   * @param pAktuellBis DanDate
   * @return String
   * @throws Exception falls ein Fehler aufgetreten ist
   */
  private static String getFilterZeitBereich(boolean pAktuelle, boolean pEhemalige, boolean pAlle, boolean pZukuenftige, boolean pTagespflege, Class pBusinessObject, String pGueltigVon,
      String pGueltigBis, DanDate pAktuellVon, DanDate pAktuellBis) throws Exception {
    // Aktuelle: Zeitraum überschneidet den aktuellen Zeitraum, Ehemalige: Zeitraum endet vor dem aktuellen Beginn,
    // Zukünftige: Zeitraum beginnt nach dem aktuellen Tag
    String lWhere;
    // An empty result means no date restriction; every other combination starts with " AND " so it
    // can be appended directly to an existing condition.
    if (pAlle || (pAktuelle && pEhemalige && pZukuenftige)) {
      lWhere = "";
    } else {
      DatabaseFormatter format = BusinessObjectUtil.getFormat();
      if (pAktuelle && pEhemalige) {
        // Ehemalige here means the period ended before pAktuellVon; an open end (null) is replaced
        // by pAktuellVon itself, so the strict "<" turns it false and open stays are never counted
        // as former.
        lWhere = " AND  (  ( " + format.formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis, pAktuellVon, pAktuellBis, false, true) + " ) " + " OR " + " ( "
            + format.ersatzwertFallsNull(pGueltigBis, format.formatDate(pAktuellVon)) + " < "
            + format.formatDate(pAktuellVon) + " AND " + pGueltigVon + " < " + format.formatDate(pAktuellVon)
            + " )  ) ";
      } else if (pAktuelle && pZukuenftige) {
        // Future stays start on the day after pAktuellVon at the earliest, so a stay starting on
        // pAktuellVon itself is matched only by the current-range branch.
        lWhere = " AND  (  ( " + format.formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis, pAktuellVon, pAktuellBis, false, true) + " ) " + " OR " + " ( "
            + format.formatWhereDateTimeBetween(pGueltigVon, pAktuellVon.getNextDay(), null, false, true) + " )  ) ";
      } else if (pEhemalige && pZukuenftige) {
        lWhere = " AND  (  ( " + format.formatWhereDateTimeBetween(pGueltigVon, pAktuellVon.getNextDay(), null, false, true) + " ) " + " OR " + " ( "
            + format.ersatzwertFallsNull(pGueltigBis, format.formatDate(pAktuellVon)) + " < "
            + format.formatDate(pAktuellVon) + " AND " + pGueltigVon + " < " + format.formatDate(pAktuellVon)
            + " )  ) ";
      } else if (pAktuelle) {
        lWhere = " AND " + format.formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis, pAktuellVon, pAktuellBis, false, true);
      } else if (pEhemalige) {
        lWhere = " AND " + format.formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis, null, pAktuellVon, false, true);
      } else if (pZukuenftige) {
        lWhere = " AND " + format.formatWhereDateTimeBetween(pGueltigVon, pAktuellVon.getNextDay(), null, false, true);
      } else {
        // No flag set yields an always-false condition, so the list comes back empty rather than
        // unfiltered.
        lWhere = " AND + 1 = 0 ";
      }
    }
    // Tagespflege overrides whatever the other flags built: the previous lWhere is discarded, not
    // combined, so setting it together with Ehemalige or Zukuenftige still yields only the day
    // range.
    if (pTagespflege) {
      DanDate lAktuellVon = pAktuellVon;
      // Without a given start the current time is used, and it is cut to the start of the day, so
      // a missing end covers exactly that one calendar day.
      if (lAktuellVon == null) {
        lAktuellVon = Uhr.getTime();
      }
      lAktuellVon = lAktuellVon.getStartOfDay();
      DanDate lAktuellBis = pAktuellBis;
      if (lAktuellBis == null) {
        lAktuellBis = lAktuellVon.getEndOfDay();
      }
      lWhere = " AND " + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis, lAktuellVon, lAktuellBis, false, true);
    }
    return lWhere;
  }

  /**
   * Liefert eine Liste mit allen Bewohnern ohne eine ZippZappId
   *
   * @return ArrayList
   * @throws Exception wenn ein Fehler im Datenbankzugriff auftritt
   */
  public static ArrayList queryBewohnerOhneZippZappId() throws Exception {
    String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND "
        + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) + " AND "
        + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE) + " AND "
        + "PERS_ZIPPZAPP_ID" + " IS NULL ";
    // Name and birth date order keeps people with the same name next to each other.
    String orderByClause = " ORDER BY " + "PERS_NACHNAME"
        + ", " + "PERS_VORNAME"
        + ", " + "PERS_GEBURTSDATUM";
    return queryBewohner(whereClause, orderByClause);
  }

  /**
   * Liefert den einzelnen Bewohner für eine gesuchte ZippZappId
   *
   * @param zippZappId Long
   * @return Bewohner
   * @throws Exception wenn ein Fehler im Datenbankzugriff auftritt
   */
  public static Bewohner getBewohnerPerZippZappId(Long zippZappId) throws Exception {
    String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND "
        + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) + " AND "
        + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE) + " AND "
        + "PERS_ZIPPZAPP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(zippZappId);
    ArrayList liste = queryBewohner(whereClause, "");
    // With several matches only the first row is returned; the query has no ORDER BY, so which one
    // is not fixed.
    if (liste.isEmpty()) {
      return null;
    } else {
      return (Bewohner) liste.get(0);
    }
  }

  /**
   * Liefert einen Bewohner mit dem gesuchten Nachnamen, Vornamen und Geburtsdatum
   *
   * @param nachname String
   * @param vorname String
   * @param geburtsdatum DanDate
   * @return Bewohner
   * @throws Exception falls ein Datenbankfehler aufgetreten ist
   */
  public static Bewohner getBewohner(String nachname, String vorname, DanDate geburtsdatum) throws Exception {
    return getBewohner(nachname, vorname, geburtsdatum, false);
  }

  /**
   * Liefert einen Bewohner mit dem gesuchten Nachnamen, Vornamen und Geburtsdatum
   *
   * @param nachname String
   * @param vorname String
   * @param geburtsdatum DanDate
   * @param pNoGeburtsdatum boolean ignoriere das Geburtsdatum
   * @return Bewohner
   * @throws Exception falls ein Datenbankfehler aufgetreten ist
   */
  public static Bewohner getBewohner(String nachname, String vorname, DanDate geburtsdatum, boolean pNoGeburtsdatum) throws Exception {

    TableDescription bewohnerTable = BusinessObject.getTableDescription(Bewohner.class);

    ColumnDescription nachnameColumn = bewohnerTable.getColumn("PERS_NACHNAME");
    ColumnDescription vornameColumn = bewohnerTable.getColumn("PERS_VORNAME");

    String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " //$NON-NLS-1$
        + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) + " AND " //$NON-NLS-1$ //$NON-NLS-2$
        + BusinessObjectUtil.getFormat().formatWhereString(nachnameColumn, nachname) + " AND " //$NON-NLS-1$
        + BusinessObjectUtil.getFormat().formatWhereString(vornameColumn, vorname)
        + (pNoGeburtsdatum ? "" //$NON-NLS-1$
            : " AND " + BusinessObjectUtil.getFormat().formatWhereDate("PERS_GEBURTSDATUM", geburtsdatum));
    // Several people with the same name give back only the first row of an unordered query.
    ArrayList liste = queryBewohner(whereClause, "");
    if (liste.isEmpty()) {
      return null;
    } else {
      return (Bewohner) liste.get(0);
    }
  }

  public static Bewohner getBewohner(Long pId) throws Exception {
    return getBewohner(pId, Application.getInstance().getDanConnection());
  }

  /**
   * Liest den zugehörigen Bewohner aus der Datenbank
   *
   * @param pId Id des Bewohners.
   * @param pDanConnection Datenbankanbindung
   * @return Bewohner
   * @throws Exception falls ein Datenbankfehler oder ein Validationsfehler auftritt.
   */
  public static Bewohner getBewohner(Long pId, DanConnection pDanConnection) throws Exception {
    return getBewohner(pId, false, pDanConnection);
  }

  /**
   * Liest den zugehörigen Bewohner aus der Datenbank
   *
   * @param pId Id des Bewohners.
   * @param pWithAnrede Anrede mitlesen
   * @param pDanConnection Datenbankanbindung
   * @return Bewohner
   * @throws Exception falls ein Datenbankfehler oder ein Validationsfehler auftritt.
   */
  public static Bewohner getBewohner(Long pId, boolean pWithAnrede, DanConnection pDanConnection) throws Exception {

    QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
    if (pWithAnrede) {
      bewohnerQuery.addJoinQuery("PERS_ANRE_ID", new QueryDefinition(Anrede.class));
    }
    bewohnerQuery.setWhereClause("PERS_ID = " + pDanConnection.getDatabaseFormatter().formatLong(pId)); //$NON-NLS-1$
    // Unlike the other lookups, a missing Bewohner here raises a validation exception instead of
    // returning null.
    ArrayList liste = bewohnerQuery.executeQuery(pDanConnection);
    if (liste.isEmpty()) {
      // The exception carries a Bewohner built from the id only, so the message can name the row
      // that was not found.
      throw new DanRowValidationException(2, new Bewohner(pId));
    } else {
      return (Bewohner) liste.get(0);
    }
  }

  /**
   * Liest den zugehörigen Bewohner aus der Datenbank inklusive des LAND-Objektes
   *
   * @param id Id des Bewohners.
   * @return Bewohner
   * @throws Exception falls ein Datenbankfehler oder ein Validationsfehler auftritt.
   */
  public static Bewohner getBewohnerMitLand(Long id) throws Exception {
    QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);
    QueryDefinition staatQuery = new QueryDefinition(Staat.class);
    bewoQuery.addJoinQuery("PERS_LAND_ID", staatQuery);
    bewoQuery.setWhereClause("PERS_ID = " + BusinessObjectUtil.getFormat().formatLong(id));
    // Runs on the default connection; a missing row gives null rather than an exception.
    ArrayList liste = bewoQuery.executeQuery();
    if (liste.isEmpty()) {
      return null;
    } else {
      return (Bewohner) liste.get(0);
    }
  }

  /**
   * Liest den zugehörigen Bewohner aus der Datenbank inklusive des ANREDE-Objektes
   *
   * @param pDanConnection Datenbankanbindung
   * @param pBewohner Bewohner.
   * @return Bewohner
   * @throws Exception falls ein Datenbankfehler oder ein Validationsfehler auftritt.
   */
  public static Bewohner getBewohnerMitAnrede(DanConnection pDanConnection, Bewohner pBewohner) throws Exception {
    QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
    QueryDefinition lAnredeQuery = new QueryDefinition(Anrede.class);
    lBewohnerQuery.addJoinQuery("PERS_ANRE_ID", lAnredeQuery);
    lBewohnerQuery.setWhereClause("PERS_ID = " + pDanConnection.getDatabaseFormatter().formatLong(pBewohner.getId()));
    // Only pBewohner's id is used; the object is re-read with its Anrede joined, and null comes
    // back if the row no longer exists.
    ArrayList liste = lBewohnerQuery.executeQuery(pDanConnection);
    if (liste.isEmpty()) {
      return null;
    } else {
      return (Bewohner) liste.get(0);
    }
  }

  /**
   * Liest den zugehörigen Bewohner aus der Datenbank inklusive des TITEL-Objektes
   *
   * @param pBewohner Bewohner.
   * @return Bewohner
   * @throws Exception falls ein Datenbankfehler oder ein Validationsfehler auftritt.
   */
  public static Bewohner getBewohnerMitTitel(Bewohner pBewohner) throws Exception {
    QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
    QueryDefinition lTitelQuery = new QueryDefinition(Titel.class);
    lBewohnerQuery.addJoinQuery("PERS_TITE_ID", lTitelQuery);
    // pBewohner must be non-null with an id; the result is a new object and pBewohner itself stays
    // unchanged.
    lBewohnerQuery.setWhereClause("PERS_ID = " + BusinessObjectUtil.getFormat().formatLong(pBewohner.getId()));
    ArrayList liste = lBewohnerQuery.executeQuery();
    if (liste.isEmpty()) {
      return null;
    } else {
      return (Bewohner) liste.get(0);
    }
  }

  /**
   * Liefert die Anzahl der Bewohner für einen gegebenen Mandanten
   *
   * @param pMandant Mandant
   * @return Long
   * @throws Exception falls ein Fehler aufgetreten ist
   */
  public static Long getAnzahlBewohner(Mandant pMandant) throws Exception {
    QueryDefinition query = new QueryDefinition(Bewohner.class);
    // Counts every person of type Bewohner for the Mandant without looking at stay dates or the
    // Bewohner/Bewerber flags.
    query.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("PERS_MAND_ID", pMandant) + " AND "
        + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Personentyp.BEWOHNER));
    return query.executeQueryCount();
  }

  /**
   * Liefert die Bewohner für die manuelle Dokumentation, alphabetisch nach Nach- und Vorname sortiert.
   *
   * @return ArrayList gefüllt mit entsprechenden Bewohnern
   * @throws Exception bei schief gelaufenem Datenbankzugriff
   */
  public static ArrayList<Bewohner> queryBewohnerManuelleDokumentation() throws Exception {
    // The wanted columns are set on the Bewohner part before the Aufnahme query runs, so the
    // joined Bewohner objects carry name, Mappe and birth date.
    QueryForManuelleDok lQuery = buildQueryForManuelleDokumentation();
    lQuery.iBewohner.addWantedColumn("PERS_NACHNAME");
    lQuery.iBewohner.addWantedColumn("PERS_VORNAME");
    lQuery.iBewohner.addWantedColumn("PERS_MAPPE");
    lQuery.iBewohner.addWantedColumn("PERS_GEBURTSDATUM");
    ArrayList<Aufnahmehistorie> lAufnahmeList = lQuery.iAufnahme.executeQuery();
    ArrayList<Bewohner> lList = new ArrayList<Bewohner>();
    // One Bewohner may have several Aufnahme rows; contains() keeps only the first, which is
    // quadratic in the number of rows.
    for (Aufnahmehistorie lHistorie : lAufnahmeList) {
      Bewohner lBewohner = lHistorie.getBewohner();
      if (!lList.contains(lBewohner)) {
        lList.add(lBewohner);
      }
    }
    // alphabetisch ordnen
    BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
    // Sorting happens in memory after de-duplication, by Nachname and then Vorname; the birth date
    // is read but not used as a tie-breaker.
    lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_NACHNAME"));
    lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_VORNAME"));
    Collections.sort(lList, lComparator);
    return lList;
  }

}
