package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.DeleteDefinition;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.Validation;
import dan.database.metaData.DependendTable;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanProgram;
import dan.util.CannylineMappeTyp;
import dan.util.DanDate;
import dan.util.Uhr;
import dan.util.UtilTypeHandler;
import java.util.ArrayList;
import java.util.HashSet;

public class Bewohner extends NatuerlichePerson implements LongText
{

   /**
    * Returns current residents of the given Mandant, sorted by last name then first name,
    * restricted to the given folder types.
    */
   public static ArrayList<Bewohner> queryAktuelleBewohnerMitMappenTypUndAppVersion(ArrayList<CannylineMappeTyp> pMappeTypen, Mandant pMandant) throws Exception
   {
      DatabaseFormatter lFormat = Application.getDanConnectionWhenInstance().getDatabaseFormatter();
      String lSystemDatumString = lFormat.formatDate(DanProgram.getActivatedProgram().getUhrHandler().getTime());

      QueryDefinition lBewohner = new QueryDefinition(Bewohner.class);
      // The returned time is discarded; the date used below is the one already formatted into
      // lSystemDatumString.
      DanProgram.getActivatedProgram().getUhrHandler().getTime();
      // A resident counts as current when a non-cancelled, non-applicant admission record covers
      // today. A missing AUHI_GUELTIG_VON or AUHI_GUELTIG_BIS is replaced by today, so an open
      // start or end always passes the BETWEEN test.
      lBewohner.setWhereClause(lFormat.formatWhereMandant(Bewohner.class, pMandant) + " AND " + "PERS_ID" + " IN " + " (" + " SELECT " + "AUHI_PERSCLIENT_ID"
         + " FROM " + "AUFNAHMEHISTORIE" + " WHERE " + lFormat.formatWhereMandant(Aufnahmehistorie.class, pMandant) + " AND "
         + lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", false) + " AND " + lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", false) + " AND " + lSystemDatumString
         + " BETWEEN " + lFormat.ersatzwertFallsNull("AUHI_GUELTIG_VON", lSystemDatumString) + " AND " + lFormat.ersatzwertFallsNull("AUHI_GUELTIG_BIS", lSystemDatumString)
         + " ) ");

      String lOrderByClause = " ORDER BY PERS_NACHNAME, PERS_VORNAME";
      lBewohner.setOrderByClause(lOrderByClause);
      lBewohner.addWantedColumn("PERS_NACHNAME");
      lBewohner.addWantedColumn("PERS_VORNAME");
      lBewohner.addWantedColumn("PERS_MAPPE");
      lBewohner.addWantedColumn("PERS_MAPPE_APP");

      // Rows are additionally limited to those whose PERS_MAPPE is one of pMappeTypen; only name
      // and folder columns are loaded.
      return lBewohner.executeQuery("PERS_MAPPE", pMappeTypen);
   }

   /**
    * Holds the admission query together with the resident query joined into it, so callers can
    * read both result sides.
    */
   private static class QueryForManuelleDok
   {
      private final QueryDefinition iAufnahme;

      private final QueryDefinition iBewohner;

      public QueryForManuelleDok(QueryDefinition pAufnahme, QueryDefinition pBewohner)
      {
         iAufnahme = pAufnahme;
         iBewohner = pBewohner;
      }

   }

   /**
    * Builds an admission query joined to residents whose folder type is enabled by licence, for
    * admissions overlapping the next 28 days.
    */
   private static QueryForManuelleDok buildQueryForManuelleDokumentation() throws Exception
   {
      DatabaseFormatter format = Application.getDanConnectionWhenInstance().getDatabaseFormatter();

      QueryDefinition lAufnahme = new QueryDefinition(Aufnahmehistorie.class);
      QueryDefinition lBewohner = new QueryDefinition(Bewohner.class);
      lAufnahme.addJoinQuery("AUHI_PERSCLIENT_ID", lBewohner);

      // Each licence adds one folder type. With neither licence valid the list stays empty, and
      // the IN filter on PERS_MAPPE then depends on how formatWhereInLong treats an empty list.
      ArrayList<Long> lMappeTypen = new ArrayList<Long>();
      if (DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.MANUELLE_DOKUMENTATION).isValid())
      {
         lMappeTypen.add(UtilTypeHandler.getInstance().getStammdaten().getCannylineMappeTypen().getManuelleDokumentation().getDatabaseTag());
      }
      if (DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.DOKUMENTATION_OHNE_MAPPE).isValid())
      {
         lMappeTypen.add(UtilTypeHandler.getInstance().getStammdaten().getCannylineMappeTypen().getKeineMappe().getDatabaseTag());
      }

      DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();
      // The overlap window runs from now to now plus 28 days, e.g. from the 1st to the 29th of a
      // 30-day month.
      lAufnahme.setWhereClause(format.formatWhereCurrentMandant(Aufnahmehistorie.class) + " AND " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND "
         + format.formatWhereBoolean("AUHI_STORNIERT_KZ", false) + " AND " + format.formatWhereBoolean("AUHI_BEWERBER_KZ", false) + " AND "
         + Validation.getWhereFuerUeberschneidungsPruefung(Aufnahmehistorie.class, "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", lNow, lNow.getNextDay(28), format, false, true)
         + " AND " + format.formatWhereCurrentMandant(Bewohner.class) + " AND " + format.formatWhereInLong("PERS_MAPPE", lMappeTypen));

      return new QueryForManuelleDok(lAufnahme, lBewohner);
   }

   public static ArrayList queryBewohner() throws Exception
   {
      String lWhereKlausel = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = "
         + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER);
      String lOrderByKlausel = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";
      return queryBewohner(lWhereKlausel, lOrderByKlausel);
   }

   public static ArrayList queryBewohnerFuerNeueDebitorennummerVergabe() throws Exception
   {
      DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
      String lWhereKlausel =
         BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND "
            + lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", true);
      String lOrderByKlausel = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM, PERS_ZIPPZAPP_ID";
      return queryBewohner(lWhereKlausel, lOrderByKlausel);
   }

   /**
    * Replaces entries of the given list in place with freshly loaded residents; the list keeps its
    * length and order.
    */
   public static void queryBewohnerRefresh(ArrayList bewohner) throws Exception
   {
      // An empty list returns at once, so no query with an empty PERS_ID filter is issued.
      if (bewohner.size() <= 0)
      {
         return;
      }
      DatabaseFormatter format = BusinessObjectUtil.getFormat();

      String where = format.formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + format.formatLong(Person.PTYP_BEWOHNER);
      String orderBy = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";

      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
      bewohnerQuery.setWhereClause(where);
      bewohnerQuery.setOrderByClause(orderBy);

      ArrayList refreshBewohnerList = bewohnerQuery.executeQuery("PERS_ID", bewohner);

      for (int i = 0; i < refreshBewohnerList.size(); i++)
      {
         // Matching relies on equals of the business objects; entries not found in the fresh
         // result stay unchanged.
         int index = bewohner.indexOf(refreshBewohnerList.get(i));

         if (index != -1)
         {
            bewohner.set(index, refreshBewohnerList.get(i));
         }
      }
   }

   /**
    * Residents changed since the given export timestamp, strictly later than it.
    */
   public static ArrayList queryBewohnerZZExport(DanDate timestamp) throws Exception
   {
      String lWhereKlausel =
         BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER)
            + " AND " + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(true) + " AND " + "PERS_ZZ_TIMESTAMP" + " > "
            + BusinessObjectUtil.getFormat().formatTimestamp(timestamp);
      String lOrderByKlausel = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";
      return queryBewohner(lWhereKlausel, lOrderByKlausel);
   }

   /**
    * Residents whose accounting-relevant data changed after the last accounting export of the
    * current Mandant.
    */
   public static ArrayList<Bewohner> queryBewohnerMitFibuRelevanterAenderung() throws Exception
   {
      DanConnection danConnectionWhenInstance = Application.getDanConnectionWhenInstance();

      DanDate lDate = danConnectionWhenInstance.getCurrentMandant().getLastFibuExport();

      // With no export yet, the earliest possible date is used, so every resident with a timestamp
      // is included.
      if (lDate == null)
      {
         lDate = DanDate.BEGINN_DER_ZEITRECHNUNG;
      }

      // A null PERS_FIBU_TIMESTP is included explicitly, because comparing NULL with a date never
      // matches.
      String lWhereKlausel =
         BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER)
            + " AND " + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(true) + " AND " + "( " + "PERS_FIBU_TIMESTP" + " > "
            + BusinessObjectUtil.getFormat().formatTimestamp(lDate) + " OR " + "PERS_FIBU_TIMESTP" + " IS NULL " + ")";

      String lOrderByKlausel = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";
      return queryBewohner(lWhereKlausel, lOrderByKlausel);
   }

   /**
    * Residents with a PERS_ZIPPZAPP_ID that have never been exported, i.e. without export
    * timestamp.
    */
   public static ArrayList queryBewohnerZZExportNochNie() throws Exception
   {
      String lWhereKlausel =
         BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER)
            + " AND " + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(true) + " AND " + "PERS_ZIPPZAPP_ID" + " IS NOT NULL " + " AND "
            + "PERS_ZZ_TIMESTAMP" + " IS NULL ";
      String lOrderByKlausel = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";
      return queryBewohner(lWhereKlausel, lOrderByKlausel);
   }

   /**
    * pNochnie must not be null, since unboxing it in the test would throw.
    */
   public static ArrayList queryBewohnerZZExport(DanDate timestamp, Boolean pNochnie) throws Exception
   {
      if (!pNochnie)
      {
         return queryBewohnerZZExport(timestamp);
      }
      else
      {
         return queryBewohnerZZExportNochNie();
      }
   }

   /**
    * Residents without any non-cancelled admission record that has already started; only PERS_ID
    * is loaded.
    */
   public static ArrayList<Bewohner> queryBewohnerOhneAufnahmehistorie(ArrayList<Bewohner> pBewohnerList) throws Exception
   {
      DatabaseFormatter format = BusinessObjectUtil.getFormat();

      String lWhereKlausel =
         BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER)
            + " AND " + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(true) + " AND " + "PERS_ID" + " NOT " + " IN (" + " SELECT "
            + "AUHI_PERSCLIENT_ID" + " FROM " + "AUFNAHMEHISTORIE" + " WHERE " + "AUHI_STORNIERT_KZ" + " = "
            + BusinessObjectUtil.getFormat().formatBoolean(false) + " AND " + format.ersatzwertFallsNull("AUHI_GUELTIG_VON", format.formatDate(Uhr.getTime())) + " <= "
            + format.formatDate(Uhr.getTime()) + ")";

      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
      bewohnerQuery.addWantedColumn("PERS_ID");
      bewohnerQuery.setWhereClause(lWhereKlausel);

      ArrayList<Bewohner> result = null;
      // A null or empty list means no restriction to specific residents; otherwise only those in
      // the list are checked.
      if (pBewohnerList == null || pBewohnerList.isEmpty())
      {
         result = bewohnerQuery.executeQuery();
      }
      else
      {
         result = bewohnerQuery.executeQuery("PERS_ID", pBewohnerList);
      }

      return result;
   }

   /**
    * Residents without any non-cancelled care level history entry; a null or empty list checks all
    * residents.
    */
   public static ArrayList<Bewohner> queryBewohnerOhnePflegegrad(ArrayList<Bewohner> pBewohnerList) throws Exception
   {
      String lWhereKlausel =
         BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER)
            + " AND " + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(true) + " AND " + "PERS_ID" + " NOT " + " IN (" + " SELECT "
            + "PFLH_PERSCLIENT_ID" + " FROM " + "PFLEGESTUFEN_HIST" + " WHERE " + "PFLH_STORNIERT_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(false)
            + ")";

      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
      bewohnerQuery.setWhereClause(lWhereKlausel);

      ArrayList<Bewohner> result = null;
      if (pBewohnerList == null || pBewohnerList.isEmpty())
      {
         result = bewohnerQuery.executeQuery();
      }
      else
      {
         result = bewohnerQuery.executeQuery("PERS_ID", pBewohnerList);
      }

      return result;
   }

   /**
    * Residents missing at least one master sheet field: first name, street, postal code, town,
    * gender or birth date.
    */
   public static ArrayList<Bewohner> queryBewohnerMitFehlendenStammblattDatenKorian(ArrayList<Bewohner> pBewohnerList) throws Exception
   {
      String lWhereKlausel =
         BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER)
            + " AND " + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(true) + " AND (" + "PERS_VORNAME" + " IS NULL " + " OR " + "PERS_STRASSE"
            + " IS NULL " + " OR " + "PERS_POSTLEITZAHL" + " IS NULL " + " OR " + "PERS_ORT" + " IS NULL " + " OR " + "PERS_GESCHLECHT" + " IS NULL " + " OR "
            + "PERS_GEBURTSDATUM" + " IS NULL " + ")";

      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
      bewohnerQuery.setWhereClause(lWhereKlausel);

      ArrayList<Bewohner> result = null;
      if (pBewohnerList == null || pBewohnerList.isEmpty())
      {
         result = bewohnerQuery.executeQuery();
      }
      else
      {
         result = bewohnerQuery.executeQuery("PERS_ID", pBewohnerList);
      }

      return result;
   }

   private static ArrayList queryBewohner(String whereClause, String orderByClause) throws Exception
   {
      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
      bewohnerQuery.setWhereClause(whereClause);
      bewohnerQuery.setOrderByClause(orderByClause);
      return bewohnerQuery.executeQuery();
   }

   /**
    * Loads extra display data for the given residents, resolving title, denomination, nationality
    * and language by joins.
    */
   @SuppressWarnings("deprecation")
   public static ArrayList queryBewohnerZusatzdatenWeb(DanConnection pDanConnection, ArrayList<Bewohner> pBewohnerListe) throws Exception
   {
      QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
      lBewohnerQuery.addWantedColumn("PERS_ID");
      lBewohnerQuery.addWantedColumn("PERS_TITE_ID");
      lBewohnerQuery.addWantedColumn("PERS_KONF_ID");
      lBewohnerQuery.addWantedColumn("NATIONALITAET_ID");
      lBewohnerQuery.addWantedColumn("PERS_SPRACHE_ID");
      lBewohnerQuery.addWantedColumn("PERS_DURCHWAHL");
      lBewohnerQuery.addWantedColumn("PERS_STRASSE");
      lBewohnerQuery.addWantedColumn("PERS_POSTLEITZAHL");
      lBewohnerQuery.addWantedColumn("PERS_ORT");

      QueryDefinition lTitelQuery = new QueryDefinition(Titel.class);
      lTitelQuery.addWantedColumn("TITE_BEZEICHNUNG");
      lBewohnerQuery.addJoinQuery("PERS_TITE_ID", lTitelQuery);

      QueryDefinition lKonfessionQuery = new QueryDefinition(Konfession.class);
      lKonfessionQuery.addWantedColumn("KONF_BEZEICHNUNG");
      lBewohnerQuery.addJoinQuery("PERS_KONF_ID", lKonfessionQuery);

      QueryDefinition lNationalitaetQuery = new QueryDefinition(Nationalitaet.class);
      // Nationality and language both join a table with STAA_NATIONALITAET, so distinct aliases
      // keep the two joins apart.
      lNationalitaetQuery.setAlternativeAlias('N');
      lNationalitaetQuery.addWantedColumn("STAA_NATIONALITAET");
      lBewohnerQuery.addJoinQuery("NATIONALITAET_ID", lNationalitaetQuery);

      QueryDefinition lSpracheQuery = new QueryDefinition(Staat.class);
      lSpracheQuery.setAlternativeAlias('S');
      lSpracheQuery.addWantedColumn("STAA_NATIONALITAET");
      lBewohnerQuery.addJoinQuery("PERS_SPRACHE_ID", lSpracheQuery);

      return lBewohnerQuery.executeQuery(pDanConnection, "PERS_ID", pBewohnerListe);
   }

   /**
    * Deletes the rows that depend on a prospect, recording the related persons found through
    * relation rows on the way.
    */
   private class DeleteDependendRows
   {
      private Bewohner iInteressent;

      private HashSet<Bezugsperson> iBewerberBezugspersonen = new HashSet<Bezugsperson>();

      public DeleteDependendRows(Bewohner pInteressent)
      {
         iInteressent = pInteressent;
      }

      /**
       * Does nothing for an actual resident; only non-residents have their dependent rows removed.
       */
      public void deleteAllDependendRows() throws Exception
      {
         if (!iInteressent.isBewohner())
         {
            deleteAllDependendRows(iInteressent);
         }
      }

      /**
       * Walks dependent tables recursively and deletes children before their parent rows, so
       * foreign key references are removed first.
       */
      private void deleteAllDependendRows(BusinessObject pBusinessObject) throws Exception
      {
         DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
         ArrayList<DependendTable> dependendTableList = pBusinessObject.getMyTableDescription().getDependedTables();

         if (dependendTableList == null)
         {
            return;
         }

         for (DependendTable lDeptTable : dependendTableList)
         {
            Class lCorrespondingClass = lDeptTable.getCorrespondingClass();
            // Tables with purpose -1 are skipped and keep their rows.
            if (BusinessObject.getTableDescription(lCorrespondingClass).getPurpose() == -1)
            {
               continue;
            }
            QueryDefinition query = new QueryDefinition(lCorrespondingClass);

            String whereClause = lFormat.formatWhereLong(lDeptTable.getFkColumnName(), pBusinessObject);
            query.setWhereClause(whereClause);

            ArrayList results = query.executeQuery();

            // Relation rows are read before deletion, since the related persons cannot be looked
            // up afterwards.
            if (lCorrespondingClass == AngehoerigenBeziehung.class || lCorrespondingClass == BetreuerBeziehung.class)
            {
               merkeBezugspersonen(results);
            }

            if (!results.isEmpty())
            {
               for (Object bo : results)
               {
                  BusinessObject businessObject = (BusinessObject) bo;
                  deleteAllDependendRows(businessObject);
               }

               DeleteDefinition deleteDef = new DeleteDefinition(lCorrespondingClass);
               deleteDef.setWhereClause(whereClause);
               deleteDef.executeUpdate();
            }
         }
      }

      /**
       * Collects the relatives and carers referenced by the relation rows; the set avoids
       * duplicates.
       */
      private void merkeBezugspersonen(ArrayList<BusinessObject> lBezPersBeziehungen) throws Exception
      {
         for (BusinessObject lBezPersBeziehung : lBezPersBeziehungen)
         {
            if (lBezPersBeziehung instanceof AngehoerigenBeziehung)
            {
               iBewerberBezugspersonen.add((Bezugsperson) ((AngehoerigenBeziehung) lBezPersBeziehung).getAngehoeriger().readFallsSpalteNull());
            }
            else if (lBezPersBeziehung instanceof BetreuerBeziehung)
            {
               iBewerberBezugspersonen.add((Bezugsperson) ((BetreuerBeziehung) lBezPersBeziehung).getBetreuer().readFallsSpalteNull());
            }
         }
      }

      private HashSet<Bezugsperson> getBewerberBezugspersonen()
      {
         return iBewerberBezugspersonen;
      }
   }

   /**
    * Invoices stay at the home when the flag is exactly Boolean.TRUE; then the current Mandant's
    * address is used, otherwise the resident's own.
    */
   public Person getAdressPerson()
   {
      // Reference comparison with Boolean.TRUE only holds for the cached instance, so a null flag
      // falls through to the resident.
      if (Boolean.TRUE == getRechnungVerbleibtImHeim())
      {
         MandantAdresse mandantAdresse = Application.getInstance().getDanConnection().getCurrentMandant().getAdressdaten();
         return  mandantAdresse;
      }
      else
      {
         return this;
      }
   }

}
