/*
 * Reports, for each application date and Wohngruppe/Wohnbereich pair, how many bed occupancy
 * records belong to residents who filed an Antrag on that date. queryBusinessObjects takes the
 * Mandant ID and from/until dates as positional parameters and loads the Antrag records for that
 * Mandant and range. It then loads the occupancy records of the residents named in them and builds
 * one AntragBOFake per date and group. outln writes each one as a self-closing hoeherstufungen
 * element.
 */
package dan.application.appServer.server;

import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.Antrag;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Wohnbereich;
import dan.stammdaten.businessObjects.Wohngruppe;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.ZeitPeriode;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ResponseGetHoeherstufungen extends ResponseBusinessObject
{
   public ResponseGetHoeherstufungen(Socket pSocket, DanAppServerGeocon pAppServer,
                                     ResponseData pData)
   { super(Bewohner.class, pSocket, pAppServer, pData); }

   @Override
   protected ArrayList<BusinessObject> queryBusinessObjects(ArrayList<ColumnDescription> pGeoconColumns,
                                                            TableDescription pTable,
                                                            ColumnDescription pMandColumn,
                                                            DanConnection pDanConnection) throws Exception
   {
      // Positional parameters: Mandant ID, start date and end date. A missing one raises a
      // DanException from getParameter.
      Long      lMandantId = new Long(getParameter(0, "mandID"));
      DanDate   lVon       = new DanDate(getParameter(1, "from"));
      DanDate   lBis       = new DanDate(getParameter(2, "until"));

      Mandant lMandant = (Mandant)BusinessObjectUtil.getBusinessObject(lMandantId, Mandant.class);
      if (!checkDienstplanInstallIds(lMandant, pDanConnection))
         return new ArrayList<BusinessObject>();
      pDanConnection.setCurrentMandant(lMandant);

      ArrayList<BusinessObject> lReturn = new ArrayList<>();
      ArrayList<Antrag> lAlleAntraegeList = Antrag.queryAntraegeMandantID331570(lMandant, lVon, lBis);
      // distinct relies on Bewohner.equals, so a resident with several applications appears once
      // in the occupancy query.
      ArrayList<Bewohner> lBewohnerList = lAlleAntraegeList.stream().map(Antrag::getBewohner).distinct().
         collect(Collectors.toCollection(ArrayList::new));
      // Only occupancy records of residents with an application in the range are loaded.
      ArrayList<Bettenbelegung>
         lBettenbelegungenList = Bettenbelegung.queryBettenbelegungenKomplett(lBewohnerList, lVon, lBis);

      // Applications are bucketed by the day they were filed. groupingBy throws if any
      // getBeantragtAm returns null.
      Map<DanDate, List<Antrag>> lAntragMap = lAlleAntraegeList.stream().collect(Collectors.groupingBy(Antrag::getBeantragtAm));

      ArrayList<DanDate> lAntragListSortiert = new ArrayList<>(lAntragMap.keySet());
      // The key set from groupingBy has no guaranteed order, so the dates are sorted with
      // DanUtil.comparingDanDate to make rows come out date by date.
      lAntragListSortiert.sort(DanUtil.comparingDanDate(Function.identity(), true));

      for (DanDate lBeantragAm : lAntragListSortiert)
      {
         List<Antrag> lAntraegeList = lAntragMap.get(lBeantragAm);
         // For one filing date, keeps the occupancy records that overlap that day from its start
         // to its end and belong to a resident who filed on that date. It then groups them by
         // Wohngruppe and Wohnbereich, wrapped in Optional because groupingBy rejects null keys.
         Map<Optional<Wohngruppe>, Map<Optional<Wohnbereich>, List<Bettenbelegung>>>
            lBettenbelegungMap =
            lBettenbelegungenList.stream().filter(b -> ZeitPeriode.hatUeberschneidung(b.getBelegtVon(), b.getBelegtBis(),
                                                                          lBeantragAm.getStartOfDay(),
                                                                          lBeantragAm.getEndOfDay())).
               filter(b -> lAntraegeList.stream().anyMatch(a -> a.getBewohner().equals(b.getBewohner()))).
               collect(Collectors.groupingBy(pBett -> Optional.ofNullable((pBett.getGgfWohngruppe())),
                                  Collectors.groupingBy(pBett -> Optional.ofNullable((pBett.getGgfWohnbereich())))));

         // Only groups with at least one matching record appear, so no zero rows are produced. A
         // date whose residents have no overlapping occupancy yields no row at all.
         for (Optional<Wohngruppe> lWG : lBettenbelegungMap.keySet())
         {
            Map<Optional<Wohnbereich>, List<Bettenbelegung>> lWBMap = lBettenbelegungMap.get(lWG);
            for (Optional<Wohnbereich> lWB : lWBMap.keySet())
            {
               // The count is of occupancy records, not applications. A resident with two records
               // overlapping the day adds 2, while one with two applications that day but a single
               // record adds 1.
               List<Bettenbelegung> lBettenList = lWBMap.get(lWB);
               lReturn.add(new AntragBOFake(lBeantragAm, lWG.isPresent() ? lWG.get().getId() : null,
                                            lWB.isPresent() ? lWB.get().getId() : null, lBettenList.size()));
            }
         }
      }
      return lReturn;
   }

   @Override
   protected void outln(ArrayList<ColumnDescription>        pGeoconColumnsZuordnung,
                        ArrayList<? extends BusinessObject> pBOListe,
                        TableDescription                    pTableZuordnung,
                        ColumnDescription                   pMandColumnZuordnungVorbelegt) throws Exception
   {
      // Each entry is cast to AntragBOFake, so any other BusinessObject in the list causes a
      // ClassCastException.
      for (BusinessObject bo : pBOListe)
      {
         AntragBOFake lAntrag = (AntragBOFake) bo;
         StringBuffer row = new StringBuffer("<hoeherstufungen");
         row.append(" date="     + getValueString(false, lAntrag.iDatum));
         row.append(" wogrID="   + getValueString(false, lAntrag.iWogrID));
         row.append(" wobeID="   + getValueString(false, lAntrag.iWobeID));
         row.append(" hoeherstufungen=" + getValueString(false, lAntrag.iAnzahl));
         row.append(" />");
         outln(row.toString());
      }
   }


   /*---------------------------------------------------------------------------------
   Textproduzierendes BusinessObjekt
   ---------------------------------------------------------------------------------*/
   private class AntragBOFake extends BusinessObject
   {
      /**
       * Read directly by outln. Group IDs are null when the records had no Wohngruppe or
       * Wohnbereich.
       */
      public DanDate iDatum;
      public Long iWogrID;
      public Long iWobeID;
      public long iAnzahl;

      private AntragBOFake(DanDate pDatum, Long pWogrID, Long pWobeID, long pAnzahl)
      {
         iDatum = pDatum;
         iWogrID = pWogrID;
         iWobeID = pWobeID;
         iAnzahl = pAnzahl;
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
      { throw new DanException("Parameter '" + pBezeichnung + "' missing. Example ( 54, 01.09.2023, 30.09.2023)"); }
   }
}
