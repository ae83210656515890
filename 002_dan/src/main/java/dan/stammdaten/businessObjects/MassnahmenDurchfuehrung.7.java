package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.touch.bo.TJournal;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.Schichten;
import dan.util.TBedarfsmassnahme;
import dan.util.VerbrauchteMenge;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.util.ArrayList;
import java.util.Collections;
import java.util.stream.Collectors;

/**
 * Businessobject des Datenmodelles MassnahmenDurchfuehrung
 */
public class MassnahmenDurchfuehrung extends BusinessObject implements StornierbarExtraText, Schichten,
      BewohnerAbhaengig, TJournal, RIAGesamt, DanAmbOfflineSperrenAllowedInterface, TransparanzSchaltflaeche
{
   /**
    * alle nicht stornierten, geplanten Durchführungen zu einer Maßnahme, deren geplante Ausführung nach einem
    * übergebenen Zeitpunkt liegt
    */
   public static ArrayList<MassnahmenDurchfuehrung> queryDurchfuehrungenGeplantNach(Massnahme pMassnahme, DanDate pNewBis)
         throws Exception
   {
      QueryDefinition lQD = new QueryDefinition(MassnahmenDurchfuehrung.class);
      lQD.addJoinQuery("MSDU_BERI_ID", new QueryDefinition(Bericht.class));
      DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
      // getNextMinute makes the lower bound start one minute after pNewBis, so a plan at exactly
      // pNewBis is not returned. For example, pNewBis 10:00 matches from 10:01 on. The null upper
      // bound leaves the range open-ended.
      String lWhere = lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) + " AND "
            + lFormat.formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.GEPLANT.getDatabaseTag()) + " AND "
            + lFormat.formatWhereDateTimeBetween("MSDU_GEPLANT_UM", pNewBis.getNextMinute(), null, true, true) + " AND "
            + lFormat.formatWhereLong("MSDU_MASS_ID", pMassnahme);
      lQD.setWhereClause(lWhere);
      // merge2TePflegeperson is applied to the raw query result before it is returned.
      return merge2TePflegeperson(lQD.executeQuery());
   }

   /**
    * letzte erledigte Mahlzeit im Zeitraum, deren verbrauchte Menge gesetzt und nicht "keine" ist
    */
   public static MassnahmenDurchfuehrung getLetzteMahlzeit(Bewohner pBewohner, DanDate pVon, DanDate pBis)
         throws Exception
   {
      ArrayList<MassnahmeArt> lMassnahmearten = new ArrayList<MassnahmeArt>();
      // Touch installations store meals under T_ERNAEHRUNG, and others under ERNAEHRUNG. The list
      // is matched against MSDU_MASSNAHM_ART by executeQuery below.
      if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed())
      {
         lMassnahmearten.add(MassnahmeArt.T_ERNAEHRUNG);
      }
      else
      {
         lMassnahmearten.add(MassnahmeArt.ERNAEHRUNG);
      }
      QueryDefinition lQuery = new QueryDefinition(MassnahmenDurchfuehrung.class);
      QueryDefinition lErnaehrung = new QueryDefinition(Ernaehrung.class);
      lQuery.addWantedColumn("MSDU_PERSCLIENT_ID");
      lQuery.addWantedColumn("MSDU_ERLEDIGT_UM");
      lQuery.addWantedColumn("MSDU_ERNA_ID");
      lQuery.addWantedColumn("MSDU_BEDARF_MASSN");
      lErnaehrung.addWantedColumn("ERNA_STATUS");

      // The third argument is the force-inner-join flag, as in queryDurchfuehrungenFuerStorno.
      // Durchführungen without an Ernaehrung row are therefore dropped.
      lQuery.addJoinQuery(lQuery.getTableDescription().getColumn("MSDU_ERNA_ID"), lErnaehrung, true);

      lQuery.setWhereClause(
            BusinessObjectUtil.getFormat().formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner)
                  + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE)
                  + " AND " + "MSDU_ERLEDIGT_UM" + " >= " + BusinessObjectUtil.getFormat().formatTimestamp(pVon)
                  + " AND " + "MSDU_ERLEDIGT_UM" + " < " + BusinessObjectUtil.getFormat().formatTimestamp(pBis)
                  + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag())
                  + " AND " + "ERNA_STATUS" + " IS NOT NULL "
                  + " AND " + "ERNA_STATUS" + " != "
                  + BusinessObjectUtil.getFormat().formatLong(VerbrauchteMenge.KEINE.getDatabaseTag()));

      lQuery.setOrderByClause(" ORDER BY MSDU_ERLEDIGT_UM DESC ");
      ArrayList<MassnahmenDurchfuehrung> lList = lQuery.executeQuery("MSDU_MASSNAHM_ART", lMassnahmearten);

      // The SQL already filters ERNA_STATUS, but the check is repeated on the loaded objects.
      // Because the rows are ordered newest first, the first match is the latest meal. If nothing
      // matches, the result is null.
      for (MassnahmenDurchfuehrung lDurchfuehrung : lList)
      {
         if (lDurchfuehrung.getErnaehrung() != null)
         {
            VerbrauchteMenge lStatus = lDurchfuehrung.getErnaehrung().getStatus();
            if ((lStatus != null) && !(lStatus.equals(VerbrauchteMenge.KEINE)))
            {
               return lDurchfuehrung;
            }
         }
      }

      return null;
   }

   public static MassnahmenDurchfuehrung queryDurchfuehrungenStuhlgangLetzter(Bewohner pBewohner, DanDate pFrom, DanDate pBis)
         throws Exception
   {
      var lList = queryDurchfuehrungenStuhlgang(pBewohner, pFrom, pBis, true);
      if(lList.size() > 0)
      {
         // With pLetzte set, the list holds at most one element, so index 0 is the single
         // remaining entry.
         return lList.get(0);
      }
      return null;
   }

   public static ArrayList<MassnahmenDurchfuehrung> queryDurchfuehrungenStuhlgangAlle(Bewohner pBewohner, DanDate pFrom, DanDate pBis)
         throws Exception
   {
      return queryDurchfuehrungenStuhlgang(pBewohner, pFrom, pBis, false);
   }

   public static ArrayList<MassnahmenDurchfuehrung> queryDurchfuehrungenStuhlgang(Bewohner pBewohner, DanDate pFrom, DanDate pBis, boolean pLetzte)
         throws Exception
   {
      ArrayList<MassnahmenDurchfuehrung> lDurchfList = queryErledigteDurchfuehrungen(pBewohner, pFrom, pBis, DanUtil.buildArrayList(MassnahmeArt.T_ERNAEHRUNG), Application.getInstance().getDanConnection());
      // Cancelled and non-bowel-movement rows are removed in memory, because
      // queryErledigteDurchfuehrungen returns all T_ERNAEHRUNG rows.
      lDurchfList = lDurchfList.stream().filter(pDurchf -> !pDurchf.isStorniert()).filter(pDurchf -> pDurchf.isStuhlgang()).collect(Collectors.toCollection(ArrayList::new));

      BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
      lComparator.addColumn(new BusinessObjectFieldsDefinition("MSDU_ERLEDIGT_UM"));
      Collections.sort(lDurchfList, lComparator);

      if (pLetzte && DanUtil.isNotEmpty(lDurchfList))
      {
         // After the sort by MSDU_ERLEDIGT_UM, only the last element is kept. The list then has at
         // most one element, and it stays empty if nothing matched.
         lDurchfList = DanUtil.buildArrayList(lDurchfList.get(lDurchfList.size() - 1));
      }

      // The resident is set on every result, so callers get it without loading it again.
      lDurchfList.stream().forEach(pDurchf -> pDurchf.setBewohner(pBewohner));
      return lDurchfList;
   }

   private boolean isStuhlgang()
   {
      DanBit lAusscheidung = getAusscheidung();
      // A bit value of 11 or above counts as bowel movement. Otherwise, only the two Stoma bag
      // types qualify.
      if (lAusscheidung != null && lAusscheidung.getBitsInteger() >= 11)
      {
         return true;
      }
      return getTBedarfsmassnahme() == TBedarfsmassnahme.STOMABEUTEL_L || getTBedarfsmassnahme() == TBedarfsmassnahme.STOMABEUTEL_W;
   }

   /**
    * Zeitpunkt der letzten bearbeiteten Durchführung zu einer Maßnahme
    */
   public static DanDate getLetzteDurchfuehrungDatumTouch(Massnahme pMassnahme) throws Exception
   {
      DanResultSet danResultSet = null;
      String queryString;

      queryString = " SELECT  MAX ( MSDU_ERLEDIGT_UM )  AS MSDU_ERLEDIGT_UM FROM MASS_DURCHFUEHRUNG WHERE "
            + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", pMassnahme) + " AND "
            + getWhereBearbeiteteDurchfuehrungTouch();

      // The MAX aggregate returns at most one row. The else branch is reached only if the result
      // set has no row at all.
      danResultSet = Application.getInstance().getDanConnection().executeQuery(queryString);

      if (danResultSet.next())
      {
         return danResultSet.getDatetimeNotNull("MSDU_ERLEDIGT_UM");
      }
      else
      {
         return null;
      }
   }

   /**
    * Ermittlung anlässlich des Stornos einer Bilanzierung
    */
   public static ArrayList queryDurchfuehrungenFuerStorno(TrinkplanBilanzierung pTrinkplan) throws Exception
   {
      return queryDurchfuehrungenFuerStorno("MSDU_TRBI_ID", pTrinkplan.getId(), pTrinkplan.getBewohner(), false);
   }

   public static ArrayList queryDurchfuehrungenFuerStorno(BESD pBESD) throws Exception
   {
      return queryDurchfuehrungenFuerStorno("MSDU_BESD_ID", pBESD.getId(), pBESD.getBewohner(), false);
   }

   /**
    * Ermittlung anlässlich des Stornos einer Vitalwerte
    */
   public static ArrayList queryDurchfuehrungenFuerStorno(Vitalwert pVitalwert) throws Exception
   {
      // Only under TulZZ2 is the Termin join forced inner, so vital-value Durchführungen without a
      // Termin are skipped there.
      if (DanProgram.TulZZ2.isActive())
      {
         return queryDurchfuehrungenFuerStorno("MSDU_VITA_ID", pVitalwert.getId(), pVitalwert.getBewohner(), true);
      }
      else
      {
         return queryDurchfuehrungenFuerStorno("MSDU_VITA_ID", pVitalwert.getId(), pVitalwert.getBewohner(), false);
      }
   }

   /**
    * Ermittlung anlässlich des Stornos einer Injektion
    */
   public static ArrayList queryDurchfuehrungenFuerStorno(Injektionen pInjektion) throws Exception
   {
      return queryDurchfuehrungenFuerStorno("MSDU_INJE_ID", pInjektion.getId(), pInjektion.getBewohner(), false);
   }

   /**
    * Ermittlung anlässlich des Stornos einer InkontinenzVersorgung
    */
   public static ArrayList queryDurchfuehrungenFuerStorno(InkontinenzVersorgung pVersorgung) throws Exception
   {
      return queryDurchfuehrungenFuerStorno("MSDU_INVS_ID", pVersorgung.getId(), pVersorgung.getBewohner(), false);
   }

   /**
    * Ermittlung anlässlich des Stornos von einem Businessobjekt
    */
   private static ArrayList queryDurchfuehrungenFuerStorno(String pFkColumnName, Long pFkId, Bewohner pBewohner, boolean pForceInnerJoin)
         throws Exception
   {
      QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
      QueryDefinition queryTermin = new QueryDefinition(MassnahmenTermin.class);
      // When pForceInnerJoin is true, Durchführungen without a MassnahmenTermin are left out.
      // Otherwise they are kept.
      query.addJoinQuery("MSDU_MSTE_ID", queryTermin, pForceInnerJoin);
      String alias = query.getTableDescription().getAlias();
      // Only rows with an empty MSDU_ERSTE_PPERSON_MSDU_ID are returned, so rows that refer to
      // another Durchführung are excluded. Planned rows are excluded as well, leaving only
      // processed ones.
      String whereClause = BusinessObjectUtil.getFormat().formatWhereLong(pFkColumnName, pFkId, alias)
            + " AND " + "MSDU_ERSTE_PPERSON_MSDU_ID" + " IS NULL "
            + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner)
            + " AND " + BusinessObjectUtil.getFormat().formatWhereNotLong("MSDU_STATUS", DurchfuehrungsStatus.GEPLANT.getDatabaseTag());
      query.setWhereClause(whereClause);
      return query.executeQuery();
   }

   /**
    * Durchführungen derselben Gruppe zum selben Termin
    */
   private static ArrayList queryDurchfuehrungenFuerGruppe(MassnahmenDurchfuehrung pDurchfuehrung) throws Exception
   {
      QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
      QueryDefinition queryTermin = new QueryDefinition(MassnahmenTermin.class);
      QueryDefinition queryMass = new QueryDefinition(Massnahme.class);
      query.addJoinQuery("MSDU_MSTE_ID", queryTermin, true);
      query.addJoinQuery("MSDU_MASS_ID", queryMass, true);
      String alias = query.getTableDescription().getAlias();
      // The group id is compared with the given Durchführung's own id. This finds the rows grouped
      // under it on the same Termin, and it includes the given row only if its own group id equals
      // its id.
      String whereClause = BusinessObjectUtil.getFormat().formatWhereLong("MSDU_GRUPPEN_ID", pDurchfuehrung.getId(), alias)
            + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MSTE_ID", pDurchfuehrung.getMassnahmenTermin(), alias);
      query.setWhereClause(whereClause);
      return query.executeQuery();
   }

   /**
    * Liefert eine Liste von allen Erledigten Schmerzen Durchfuehrungen innerhalb das Datumraumes, danach leitet man die
    * Anzahl aller Durchfuehrungen für RIA-Statistiken nach DatumRaum
    */
   public static ArrayList querySchmerzDurchfuehrungenForRIAEinzel(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception
   {
      ArrayList<Bewohner> lBewohner = new ArrayList<Bewohner>();
      lBewohner.add(pBewohner);

      ArrayList lAlle = queryDurchfuehrungenForRIAIntern(lBewohner, pVon, pBis);
      ArrayList lSchmerzen = new ArrayList();
      DanDate lAktuellesDatum = null;
      MassnahmenDurchfuehrung lAktuelleDurchuehrung = null;
      for (int i = 0; i < lAlle.size(); i++)
      {
         MassnahmenDurchfuehrung lDurchuehrung = (MassnahmenDurchfuehrung) lAlle.get(i);
         Engel lDurchEngel = lDurchuehrung.getEngel();
         if (lDurchEngel != null)
         {
            DanDate lDatum = lDurchuehrung.getErledigtAmUm();
            // This relies on the ORDER BY in queryDurchfuehrungenForRIAIntern, where one
            // resident's rows come newest first, so rows from the same day sit next to each other.
            // The first row of each day goes into the result and carries that day's count. Later
            // rows of the same day add to that row's count. For example, three rows on one day and
            // one on the day before give two entries, incremented three times and once.
            if (lDatum.compareToOhneZeit(lAktuellesDatum) != 0)
            {
               lSchmerzen.add(lDurchuehrung);
               lDurchuehrung.incrementRIAAnzahlSchmerz();
               lAktuelleDurchuehrung = lDurchuehrung;
               lAktuellesDatum = lDatum;
            }
            else
            {
               // lAktuelleDurchuehrung is always set here, because the else branch is reached only
               // after a matching date was stored together with it.
               lAktuelleDurchuehrung.incrementRIAAnzahlSchmerz();
            }
         }
      }

      return lSchmerzen;
   }

   /**
    * liefert Durchfuehrungen für alle übergebenen Bewohner innerhalb eines Zeitraums
    *
    * @param pBewohner eine Liste von Bewohnern
    * @param pVon      Startdatum
    * @param pBis      Enddatum
    * @return Liste aller Durchführungen
    */
   public static ArrayList querySchmerzDurchfuehrungenForRIAGesamt(ArrayList<Bewohner> pBewohner, DanDate pVon, DanDate pBis)
         throws Exception
   {
      ArrayList<MassnahmenDurchfuehrung> ergebnis = new ArrayList<MassnahmenDurchfuehrung>();
      for (Bewohner bewohner : pBewohner)
      {
         // Each resident is queried on their own, and the results are appended in the order of
         // pBewohner.
         ArrayList<Bewohner> einzelBewohnerListe = new ArrayList<Bewohner>(1);
         einzelBewohnerListe.add(bewohner);
         ergebnis.addAll(queryDurchfuehrungenForRIAIntern(einzelBewohnerListe, pVon, pBis));
      }

      return ergebnis;
   }

   private static ArrayList<MassnahmenDurchfuehrung> queryDurchfuehrungenForRIAIntern(ArrayList<Bewohner> pBewohner, DanDate pVon, DanDate pBis)
         throws Exception
   {
      QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
      String alias = lDurchf.getTableDescription().getAlias();
      lDurchf.addWantedColumn("MSDU_ENGE_ID");
      lDurchf.addWantedColumn("MSDU_ERLEDIGT_UM");
      lDurchf.addWantedColumn("MSDU_PERSCLIENT_ID");

      StringBuffer lWhere = new StringBuffer();
      lWhere.append(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag(), alias));
      lWhere.append(" AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE, alias));

      // Only rows with MSDU_ENGE_ID set are loaded. The RIA evaluation still checks getEngel for
      // null.
      lWhere.append(" AND " + alias + "." + "MSDU_ENGE_ID" + " IS NOT NULL ");

      // A null pVon or pBis leaves that side of the time range open. The interval is half-open:
      // pVon is included and pBis is excluded.
      if (pVon != null)
      {
         lWhere.append(" AND " + alias + "." + "MSDU_ERLEDIGT_UM" + " >= "
               + BusinessObjectUtil.getFormat().formatTimestamp(pVon));
      }
      if (pBis != null)
      {
         lWhere.append(" AND " + alias + "." + "MSDU_ERLEDIGT_UM" + " < "
               + BusinessObjectUtil.getFormat().formatTimestamp(pBis));
      }

      // Touch installations filter on T_SCHMERZ, and others on SCHMERZ, both on the Durchführung
      // column.
      if (DanProgram.getActivatedProgram().getPflege().isTouchBasis())
      {
         lWhere.append(" AND " + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASSNAHM_ART", MassnahmeArt.T_SCHMERZ.getDatabaseTag(), alias));
      }
      else
      {
         lWhere.append(" AND " + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASSNAHM_ART", MassnahmeArt.SCHMERZ.getDatabaseTag(), alias));
      }
      lDurchf.setWhereClause(lWhere.toString());
      // The grouping in querySchmerzDurchfuehrungenForRIAEinzel depends on this order. Sorting by
      // resident first keeps each resident's rows together.
      lDurchf.setOrderByClause(" ORDER BY MSDU_PERSCLIENT_ID, MSDU_ERLEDIGT_UM DESC ");
      // This index name is handed to the query as the index to use for the resident and
      // completion-time lookup.
      lDurchf.setIndex("MSDU_PERS_ERL_IND");
      return merge2TePflegeperson(lDurchf.executeQuery("MSDU_PERSCLIENT_ID", pBewohner));
   }

   /**
    * alle erledigten Schmerz-Durchführungen im Zeitraum, die nicht storniert sind und bei denen das Feld MSDU_ENGE_ID
    * gefüllt ist
    */
   public static ArrayList queryDurchfuehrungenNurMitEngel(Bewohner pBewohner, DanDate pVon, DanDate pBis, DanConnection pDanConnection)
         throws Exception
   {
      QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
      QueryDefinition lEngel = new QueryDefinition(Engel.class);
      // The Engel join is forced inner, so only rows with an existing Engel are returned.
      lDurchf.addJoinQuery("MSDU_ENGE_ID", lEngel, true);
      QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);
      lDurchf.addJoinQuery("MSDU_MASS_ID", lMassnahme);
      DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();

      String lWhere = lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner) + " AND "
            + lFormat.formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT) + " AND "
            + lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) + " AND " + "MSDU_ERLEDIGT_UM" + " >= "
            + lFormat.formatTimestamp(pVon) + " AND " + "MSDU_ERLEDIGT_UM" + " < " + lFormat.formatTimestamp(pBis);
      if (DanProgram.getActivatedProgram().getPflege().isTouchBasis())
      {
         lWhere = lWhere + " AND " + lFormat.formatWhereLong("MSDU_MASSNAHM_ART", MassnahmeArt.T_SCHMERZ);
      }
      else
      {
         // Outside touch, the filter uses MASS_MASSNAHM_ART from the joined Massnahme rather than
         // the Durchführung column.
         lWhere = lWhere + " AND " + lFormat.formatWhereLong("MASS_MASSNAHM_ART", MassnahmeArt.SCHMERZ);
      }
      lDurchf.setWhereClause(lWhere);
      lDurchf.setOrderByClause(" ORDER BY MSDU_ERLEDIGT_UM DESC ");

      return merge2TePflegeperson(lDurchf.executeQuery(pDanConnection));
   }

   /**
    * Durchführungen für das Schmerzprotokoll, nach Erledigungszeitpunkt sortiert; die zweite Abfrage wird nur mit
    * Therapie- oder Behandlungspflegerecht ausgeführt
    *
    * @param pVon              Startdatum
    * @param pBis              Enddatum
    */
   public static ArrayList queryDurchfuehrungenFuerSchmerzprotokoll(Bewohner pBewohner, DanDate pVon, DanDate pBis, boolean pBerichtRecht,
         boolean pTherapieRecht, boolean pBehandlungspflegeRecht, ArrayList<Schmerz> pSchmerzenList, DanConnection pDanConnection)
         throws Exception
   {
      ArrayList<MassnahmenDurchfuehrung> lDurchfList = new ArrayList<MassnahmenDurchfuehrung>();
      lDurchfList.addAll(queryDurchfuehrungenFuerSchmerzprotokoll1(pBewohner, pVon, pBis, pBerichtRecht, pSchmerzenList, pDanConnection));
      // The second query runs only with therapy or treatment-care rights. Both result sets are
      // then merged and sorted together, because each query carries its own order.
      if (pTherapieRecht || pBehandlungspflegeRecht)
      {
         lDurchfList.addAll(queryDurchfuehrungenFuerSchmerzprotokoll2(pBewohner, pVon, pBis, pBerichtRecht, pTherapieRecht,
               pBehandlungspflegeRecht, pSchmerzenList, pDanConnection));
      }
      BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();

      lComparator.addColumn(new BusinessObjectFieldsDefinition("MSDU_ERLEDIGT_UM"));
      Collections.sort(lDurchfList, lComparator);

      return lDurchfList;
   }

}
