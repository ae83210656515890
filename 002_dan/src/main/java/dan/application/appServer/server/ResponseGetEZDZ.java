/*
 * Computes bed figures for a Mandant and a date range, one row for each day and each
 * Wohngruppe/Wohnbereich pair, and writes each row as a self-closing EZDZ element.
 * queryBusinessObjects reads the Mandant ID and the from and until dates from the request
 * parameters. It loads bed occupancy data through BettenbelegungLoadHandler, walks the range day
 * by day and builds one EZDZBoFake per day and group. outln expects exactly the list
 * queryBusinessObjects builds, because it casts every entry to EZDZBoFake.
 */
package dan.application.appServer.server;

import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.stammdaten.bettenbelegung.BettenbelegungLoadHandler;
import dan.stammdaten.bettenbelegung.BettenbelegungObject;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Wohnbereich;
import dan.stammdaten.businessObjects.Wohngruppe;
import dan.util.DanDate;
import dan.util.logging.DanLogger;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class ResponseGetEZDZ extends ResponseBusinessObject
{
   public ResponseGetEZDZ(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData)
   { super(Bewohner.class, pSocket, pAppServer, pData); }

   @Override
   protected ArrayList<BusinessObject> queryBusinessObjects(ArrayList<ColumnDescription> pGeoconColumns,
                                                            TableDescription pTable,
                                                            ColumnDescription pMandColumn,
                                                            DanConnection pDanConnection) throws Exception
   {
      // Parameters are positional: index 0 is the Mandant ID, 1 the start date and 2 the end date.
      // A missing index raises a DanException through getParameter, and a non-numeric ID fails in
      // the Long constructor with a NumberFormatException.
      Long      lMandantId = new Long(getParameter(0, "mandID"));
      DanDate   lVon       = new DanDate(getParameter(1, "from"));
      DanDate   lBis       = new DanDate(getParameter(2, "until"));

      Mandant lMandant = (Mandant)BusinessObjectUtil.getBusinessObject(lMandantId, Mandant.class);
      // When the check fails, an empty list is returned before the current Mandant is set, so
      // nothing is computed.
      if (!checkDienstplanInstallIds(lMandant, pDanConnection))
         return new ArrayList<BusinessObject>();
      pDanConnection.setCurrentMandant(lMandant);

      ArrayList<BusinessObject> lReturn = new ArrayList<>();
      BettenbelegungLoadHandler lHandler = new BettenbelegungLoadHandler(pDanConnection, lVon, lBis,
            null, null, false, false,
            lMandant, null, true, false);

      // Beds are grouped first by Wohngruppe, then by Wohnbereich. Both keys are wrapped in
      // Optional because Collectors.groupingBy rejects null keys, so beds without one form their
      // own empty bucket and are reported with a null ID.
      Map<Optional<Wohngruppe>, Map<Optional<Wohnbereich>, List<BettenbelegungObject>>>
         lWGWBMap = lHandler.getBelegungsObjectsListe().stream().
            collect(Collectors.groupingBy(pBettObject -> Optional.ofNullable((pBettObject.getBett().getGgfWohngruppe())),
                               Collectors.groupingBy(pBettObject -> Optional.ofNullable((pBettObject.getBett().getGgfWohnbereich())))));

      DanDate lDate = lVon.clone();
      // Being a do-while, the body runs once for lVon even if lBis is earlier. Otherwise every day
      // from lVon to lBis inclusive gets one row per group; for example, a 30-day range with 3
      // groups yields 90 rows.
      do
      {
         for (Optional<Wohngruppe> lWG : lWGWBMap.keySet())
         {
            Map<Optional<Wohnbereich>, List<BettenbelegungObject>> lWBMap = lWGWBMap.get(lWG);
            for (Optional<Wohnbereich> lWB : lWBMap.keySet())
            {
               // A local that is never reassigned, so the lambdas below can capture it; lDate
               // changes each pass and could not be captured.
               DanDate lTag = lDate;
               // Beds blocked on this day are dropped first, so they count in none of the totals
               // below, DZalsEZ included.
               ArrayList<BettenbelegungObject>
                  lBettObjList = lWBMap.get(lWB).stream().filter(b -> !b.isBettGesperrtAm(lTag)).
                     collect(Collectors.toCollection(ArrayList::new));
               // EZaktuell and DZaktuell count occupied beds whose unit has exactly one bed or
               // more than one. MaxEZ and MaxDZ use the same split without the occupancy test, so
               // each is at least its aktuell counterpart.
               long lEZaktuell = lBettObjList.stream().filter(b -> !b.isNichtBelegtAm(lTag) && b.getAnzahlBettenInWohneinheit(lTag,lBettObjList,false) == 1).count();
               long lDZaktuell = lBettObjList.stream().filter(b -> !b.isNichtBelegtAm(lTag) && b.getAnzahlBettenInWohneinheit(lTag,lBettObjList,false) > 1).count();
               long lMaxEZ = lBettObjList.stream().filter(b -> b.getAnzahlBettenInWohneinheit(lTag,lBettObjList,false) == 1).count();
               long lMaxDZ = lBettObjList.stream().filter(b -> b.getAnzahlBettenInWohneinheit(lTag,lBettObjList,false) > 1).count();
               long lDZalsEZ = 0;
               // Beds in multi-bed units are grouped by unit number to find units that are only
               // partly occupied.
               Map<String, List<BettenbelegungObject>> lZimmerMap =
                  lBettObjList.stream().filter(b -> b.getAnzahlBettenInWohneinheit(lTag,lBettObjList,false) > 1).
                     collect(Collectors.groupingBy(b -> b.getBett().getWohneinheit().getNummer()));
               // For each unit with at least one occupied bed, its free beds are added. A two-bed
               // unit with one occupant adds 1, while a fully free or fully occupied unit adds 0.
               for (String lKey : lZimmerMap.keySet()) {
                  if (lZimmerMap.get(lKey).stream().anyMatch(b -> !b.isNichtBelegtAm(lTag)))
                     lDZalsEZ += lZimmerMap.get(lKey).stream().filter(b -> b.isNichtBelegtAm(lTag)).count();
               }

               // Logs at debug level the same figures that go into the row.
               DanLogger.getLogger().debug(lDate + " Wohngruppe: " + (lWG.isPresent() ? lWG.get() : null) + " Wohnbereich: " + (lWB.isPresent() ? lWB.get() : null) +
                                                   " EZaktuell: " + lEZaktuell + " DZaktuell: " + lDZaktuell + " MaxEZ: " + lMaxEZ + " MaxDZ: " + lMaxDZ + " DZalsEZ: " + lDZalsEZ);
               lReturn.add(new EZDZBoFake(lDate, lWG.isPresent() ? lWG.get().getId() : null,
                                          lWB.isPresent() ? lWB.get().getId() : null, lEZaktuell,
                                          lDZaktuell, lMaxEZ, lMaxDZ, lDZalsEZ));
            }
         }
         lDate = lDate.getNextDay();
      }
      while (lDate.isSmallerThanOrEqualTo(lBis));
      return lReturn;
   }

   /**
    * Every entry is cast to EZDZBoFake, so any other BusinessObject in the list causes a
    * ClassCastException. Attributes are written in a fixed order, one line per row.
    */
   @Override
   protected void outln(ArrayList<ColumnDescription>        pGeoconColumnsZuordnung,
                        ArrayList<? extends BusinessObject> pBOListe,
                        TableDescription                    pTableZuordnung,
                        ColumnDescription                   pMandColumnZuordnungVorbelegt) throws Exception
   {
      for (BusinessObject bo : pBOListe)
      {
         EZDZBoFake lEzDZBo = (EZDZBoFake) bo;
         StringBuffer row = new StringBuffer("<EZDZ");
         row.append(" date="     + getValueString(false, lEzDZBo.iDatum));
         row.append(" wogrID="   + getValueString(false, lEzDZBo.iWogrID));
         row.append(" wobeID="   + getValueString(false, lEzDZBo.iWobeID));
         row.append(" EZaktuell=" + getValueString(false, lEzDZBo.iEZaktuell));
         row.append(" DZaktuell=" + getValueString(false, lEzDZBo.iDZaktuell));
         row.append(" maxEZ="     + getValueString(false, lEzDZBo.iMaxEZ));
         row.append(" maxDZ="     + getValueString(false, lEzDZBo.iMaxDZ));
         row.append(" DZalsEZ="   + getValueString(false, lEzDZBo.iDZalsEZ));
         row.append(" />");
         outln(row.toString());
      }
   }


   /*---------------------------------------------------------------------------------
   Textproduzierendes BusinessObjekt
   ---------------------------------------------------------------------------------*/
   private class EZDZBoFake extends BusinessObject
   {
      /**
       * The day and group these figures belong to. Group IDs are null for beds with no Wohngruppe
       * or Wohnbereich.
       */
      private DanDate iDatum;
      private Long iWogrID;
      private Long iWobeID;
      /**
       * Counts derived in queryBusinessObjects from the unblocked beds of one day and group.
       */
      private long iEZaktuell;
      private long iDZaktuell;
      private long iMaxEZ;
      private long iMaxDZ;
      private long iDZalsEZ;

      private EZDZBoFake(DanDate pDatum, Long pWogrID, Long pWobeID, long pEZaktuell,
                         long pDZaktuell, long pMaxEZ, long pMaxDZ, long pDZalsEZ)
      {
         iDatum = pDatum;
         iWogrID = pWogrID;
         iWobeID = pWobeID;
         iEZaktuell = pEZaktuell;
         iDZaktuell = pDZaktuell;
         iMaxEZ = pMaxEZ;
         iMaxDZ = pMaxDZ;
         iDZalsEZ = pDZalsEZ;
      }

   }

   /**
    * Reads a positional request parameter. Any exception from the lookup, such as an index past
    * the end of the list, becomes a DanException naming the missing parameter.
    */
   private String getParameter(int pNr, String pBezeichnung) throws DanException
   {
      try
      { return iData.getParameter().get(pNr); }
      catch (Exception ex)
      { throw new DanException("Parameter '" + pBezeichnung + "' missing. Example ( 54, 01.04.2024, 30.04.2024)"); }
   }
}
