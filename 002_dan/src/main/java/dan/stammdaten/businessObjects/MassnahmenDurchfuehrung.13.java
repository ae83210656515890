package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.touch.bo.TJournal;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.Schichten;
import dan.util.Uhr;
import dan.util.WBAbwesenheitUtil;
import dan.zippzapp.gruppenarbeit.GruppenarbeitModel;
import dan.zippzapp.pflegedok.AbwesenheitsStatus;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

@SuppressWarnings("unchecked")
public class MassnahmenDurchfuehrung extends BusinessObject implements StornierbarExtraText, Schichten,
   BewohnerAbhaengig, TJournal, RIAGesamt, DanAmbOfflineSperrenAllowedInterface, TransparanzSchaltflaeche
{

  /**
   * Setzt bei einer geplanten Gruppendurchführung den Status aller übergebenen Durchführungen. Bei Abwesenheit,
   * fehlender Aufnahme oder einem Termin außerhalb des Tagespflegetags wird "nicht durchgeführt" gesetzt und ggf.
   * ein Bericht mit der Begründung angelegt, sonst "erledigt".
   */
  public static void queryMassnahmenDurchfuehrungGruppe(final MassnahmenDurchfuehrung pGruppenDurchfuehrung,
      final ArrayList<MassnahmenDurchfuehrung> pDurchfList, final ArrayList<Abwesenheit> lAlleAbwesenheiten,
      final ArrayList<Aufnahmehistorie> lAlleAufnahmen, final ArrayList<Pflegetag> lAllePflegetage,
      GruppenarbeitModel pGruppenarbeitModel)
      throws Exception
  {
    // Only a planned group execution changes the individual statuses; for any other status the
    // loop below leaves every entry untouched.
    final boolean lIsGeplant = DurchfuehrungsStatus.GEPLANT.equals(pGruppenDurchfuehrung.getStatus());
    final WBAbwesenheitUtil lUtilAbw = new WBAbwesenheitUtil();

    for (final MassnahmenDurchfuehrung lDurchf : pDurchfList)
    {
      if (lIsGeplant)
      {
        final DanDate lErledigtAmUm = lDurchf.getErledigtAmUm();
        final Bewohner lBewohner = lDurchf.getBewohner();
        final Aufnahmehistorie aufnahmehistorie = getAufnahmehistorie(lAlleAufnahmen, lBewohner.getId());
        // Absence at the completion time or no admission record both force "nicht durchgeführt".
        // The admission null check must come before the day-care check, because
        // isTourPlanAuserhalbDurchfuehrung dereferences the admission without a null test.
        if (lUtilAbw.isAbwesentUm(lErledigtAmUm, lBewohner, lAlleAbwesenheiten) || aufnahmehistorie == null)
        {
          //Nicht Durchgeführt setzen und falls noch  kein Bericht exisitert ein Bericht mit dem Entsprenchenden Text
          // Hinzufügen.
          lDurchf.setStatus(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT);

          // A report that already exists, saved or not, is kept as is, so repeated calls do not
          // stack reasons onto one execution.
          if (lDurchf.getBericht() == null)
          {
            final AbwesenheitsStatus lAbwesenheitsStatus = new AbwesenheitsStatus(lErledigtAmUm, lErledigtAmUm,
                lBewohner);

            // The header text is preferred; the label text is only used when the header is empty.
            addGGFGruppenBericht(pGruppenarbeitModel, lDurchf,
                DanUtil.isEmpty(lAbwesenheitsStatus.getMessageHeaderText())
                    ? lAbwesenheitsStatus.getLabelText()
                    : lAbwesenheitsStatus.getMessageHeaderText());

          }

        }
        else if (isTourPlanAuserhalbDurchfuehrung(aufnahmehistorie, lAllePflegetage, lBewohner, lErledigtAmUm))
        {

          lDurchf.setStatus(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT);
          if (lDurchf.getBericht() == null)
          {
            // The bundle text carries the placeholders <DATUM> and <UHRZEIT>, which are filled
            // from the completion time below.
            String lMeldung = ResourceBundle.getBundle("dan.resources.gruppenarbeit")
                .getString("gruppenarbeit.durchfuehrung.dialog.erledigung.error.tagespflege");
            lMeldung = lMeldung.replace("<DATUM>", lDurchf.getErledigtAmUm().toDateString());
            lMeldung = lMeldung.replace("<UHRZEIT>", lDurchf.getErledigtAmUm().toHourMinuteString());
            addGGFGruppenBericht(pGruppenarbeitModel, lDurchf, lMeldung);
          }
        }
        else
        {
          // Switching back to "erledigt" drops a reason report only while it has no ID, i.e. it is
          // not yet stored; a stored report stays attached. The model entry is cleared first, then
          // the execution's own reference.
          if (DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(lDurchf.getStatus()) && lDurchf.getBericht() != null
              && lDurchf.getBericht().getId() == null)
          {
            //noch nicht gespeicherten Bericht wieder entfernen
            pGruppenarbeitModel.addBewohnerBericht(lDurchf.getBewohner().getId(), null);
            lDurchf.setBericht(null);
          }
          lDurchf.setStatus(DurchfuehrungsStatus.ERLEDIGT);
        }

      }
    }

  }

  /**
   * Creates at most one report per execution and registers it both on the execution and in the
   * group model under the resident's ID, so the model and the execution stay in step.
   */
  private static void addGGFGruppenBericht(GruppenarbeitModel pGruppenarbeitModel, MassnahmenDurchfuehrung lDurchf,
      String pText)
      throws Exception
  {
    // Callers already check this, but the guard keeps the method idempotent when called directly.
    if (lDurchf.getBericht() == null)
    {
      final Bericht lBewohnerBericht = new Bericht();
      lBewohnerBericht.setValue("BERI_PERSCLIENT_ID", lDurchf.getBewohner());
      lBewohnerBericht.setValue("BERI_FIRST_USER", Application.getInstance().getCurrentUser().getHandzeichen());
      Uhr.checkGetTimeDanRed();
      lBewohnerBericht.setValue("BERI_DATUM", Uhr.getTime());
      lBewohnerBericht.setValue("BERI_EREIGNISDATUM", Uhr.getTime());
      lBewohnerBericht.setValue("BERI_KURZBEZEICHNUNG", lDurchf.getMassnahme().getKurzbezeichnung());
      lBewohnerBericht.setValue("BERI_MASSNAHMEART", lDurchf.getMassnahmenArtMitMassnahme());
      lBewohnerBericht.setValue("BERI_UEBERGABE_KZ", Boolean.FALSE);
      // The stored entry is always prefixed with "Nicht durchgeführt wegen: " followed by the
      // given reason.
      lBewohnerBericht.setValue("BERI_EINTRAGUNG",
          "Nicht durchgeführt wegen: " + pText);
      lBewohnerBericht.setValue("BERI_EVALUIERUNG", null);
      lDurchf.setBericht(lBewohnerBericht);
      pGruppenarbeitModel.addBewohnerBericht(lDurchf.getBewohner().getId(),lBewohnerBericht);
    }
  }

  /**
   * pAufnahmeHistorie must not be null. Returns true only for day care, as soon as any care day of
   * this resident does not contain pTag between present-from and present-to; with two care days
   * for the resident, a time inside one but outside the other already yields true.
   */
  public static boolean isTourPlanAuserhalbDurchfuehrung(final Aufnahmehistorie pAufnahmeHistorie,
      final java.util.ArrayList pAllePflegetage, final Bewohner pBewohner, final DanDate pTag)
  {
    if (pAufnahmeHistorie.getPflegeart().getIstTagespflege())
    {
      for (int i = 0; i < pAllePflegetage.size(); i++)
      {
        final Pflegetag pflegetag = ((Pflegetag)pAllePflegetage.get(i));
        if (pBewohner.getId().equals(pflegetag.getBewohner().getId())
            && !DanDate.liegtZwischen(pTag, pflegetag.getAnwesendAb(), pflegetag.getAnwesendBis()))
        {
          return true;
        }

      }
    }
    return false;
  }

  /**
   * Returns the first admission whose resident ID matches, or null; pBewohnerId must not be null.
   * Later entries for the same resident are never seen.
   */
  public static Aufnahmehistorie getAufnahmehistorie(final ArrayList pHistorie, final Long pBewohnerId)
  {
    for (int i = 0; i < pHistorie.size(); i++)
    {
      final Aufnahmehistorie historie = (Aufnahmehistorie)pHistorie.get(i);
      if (pBewohnerId.equals(historie.getBewohner().getId()))
      {
        return historie;
      }
    }
    return null;
  }

  /**
   * A care day counts only if it belongs to the resident and has no absence reason.
   */
  private static boolean isPflegetag(final ArrayList pPflegetage, final Long pBewohnerId) throws Exception
  {
    for (int i = 0; i < pPflegetage.size(); i++)
    {
      final Pflegetag pflegetag = (Pflegetag)pPflegetage.get(i);
      if (pBewohnerId.equals(pflegetag.getBewohner().getId()) && pflegetag.getAbwesenheitsgrund() == null)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Erzeugt die Durchführungen einer Gruppendurchführung. Ohne ID werden sie für alle Bewohner der Maßnahme
   * und die Zusatzbewohner neu angelegt; mit ID werden die gespeicherten Durchführungen geladen und um die
   * fehlenden Zusatzbewohner ergänzt.
   * 
   * @param pGruppenDurchfuehrung eine MassnahmenDurchfuehrung ohne ID, oder mit ID
   * @param pZusatzBewohner zusätzlich aufzunehmende Bewohner
   * @return die nach Namen sortierten Durchführungen
   * @throws Exception bei DB Problemen
   */
  public static ArrayList<MassnahmenDurchfuehrung> queryMassnahmenDurchfuehrung(
      MassnahmenDurchfuehrung pGruppenDurchfuehrung, ArrayList<Bewohner> pZusatzBewohner)
      throws Exception
  {
    // Without an ID the group execution is new, so executions are built from the residents
    // assigned to the measure; with an ID the stored ones are loaded instead.
    if (pGruppenDurchfuehrung.getId() == null)
    {
      final ArrayList bewohnerListe = BewohnerMassnahme.queryBewohnerOhneWohneinheit(pGruppenDurchfuehrung
          .getMassnahme().getId());
      // Extra residents are merged in by equals, so a resident already assigned to the measure is
      // not doubled.
      addZusatzBewohner(bewohnerListe, pZusatzBewohner);
      ArrayList<MassnahmenDurchfuehrung> durchfuehrungen = createDurchfuehrungen(pGruppenDurchfuehrung,
          bewohnerListe);
      Collections.sort(durchfuehrungen, new DurchfuehrungComparatorByName());
      return durchfuehrungen;
    }
    else
    {
      // These are built before loading so they can be appended for residents missing from the
      // stored set; stored executions take precedence over new ones for the same resident.
      ArrayList<MassnahmenDurchfuehrung> zusatzDurchfuehrungen = createDurchfuehrungen(pGruppenDurchfuehrung,
          pZusatzBewohner);

      QueryDefinition lDF = new QueryDefinition(MassnahmenDurchfuehrung.class);
      QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);
      QueryDefinition lBewohner = new QueryDefinition(Bewohner.class);
      QueryDefinition lTermin = new QueryDefinition(MassnahmenTermin.class);

      lBewohner.addWantedColumn("PERS_NACHNAME");
      lBewohner.addWantedColumn("PERS_VORNAME");

      lDF.addJoinQuery(("MSDU_MASS_ID"), lMassnahme);
      lDF.addJoinQuery(("MSDU_PERSCLIENT_ID"), lBewohner, true);
      lDF.addJoinQuery(("MSDU_MSTE_ID"), lTermin);

      // Filters by both the group ID and the appointment, so executions of the same group on
      // another appointment are not loaded.
      final String lWhere = BusinessObjectUtil.getFormat().formatWhereLong("MSDU_GRUPPEN_ID",
          pGruppenDurchfuehrung.getId())
          + " AND "
          + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MSTE_ID",
              pGruppenDurchfuehrung.getMassnahmenTermin());

      lDF.setWhereClause(lWhere);

      ArrayList<MassnahmenDurchfuehrung> durchfuehrungen = lDF.executeQuery();
      for (MassnahmenDurchfuehrung zusatz : zusatzDurchfuehrungen)
      {
        // Compares residents via equals against the loaded executions.
        if (!containsBewohner(durchfuehrungen, zusatz.getBewohner()))
        {
          durchfuehrungen.add(zusatz);
        }
      }
      // Both branches sort by name so callers get the same order regardless of whether the
      // executions are new or loaded.
      Collections.sort(durchfuehrungen, new DurchfuehrungComparatorByName());
      return durchfuehrungen;
    }
  }

  private static boolean containsBewohner(ArrayList<MassnahmenDurchfuehrung> pDurchfuehrungen, Bewohner pBewohner)
  {
    for (MassnahmenDurchfuehrung durchf : pDurchfuehrungen)
    {
      if (pBewohner.equals(durchf.getBewohner()))
      {
        return true;
      }

    }
    return false;
  }

  /**
   * Null or empty resident lists give an empty list, never null.
   */
  private static ArrayList<MassnahmenDurchfuehrung> createDurchfuehrungen(
      MassnahmenDurchfuehrung pGruppenDurchfuehrung, ArrayList<Bewohner> pBewohnerListe)
  {
    if (pBewohnerListe == null || pBewohnerListe.isEmpty())
    {
      return new ArrayList<MassnahmenDurchfuehrung>(0);
    }
    else
    {
      ArrayList<MassnahmenDurchfuehrung> durchfuehrungen = new ArrayList<MassnahmenDurchfuehrung>(pBewohnerListe
          .size());
      for (Bewohner bewohner : pBewohnerListe)
      {
        // Each resident gets a clone of the group execution. The transaction identification and
        // the report are cleared so the copies neither share the group's transaction nor its
        // report, and each points back to the group execution.
        MassnahmenDurchfuehrung lDurchfuehrung = (MassnahmenDurchfuehrung)pGruppenDurchfuehrung.clone();
        lDurchfuehrung.setBewohner(bewohner);
        lDurchfuehrung.setGruppenDurchfuehrung(pGruppenDurchfuehrung);
        lDurchfuehrung.setTransactionIdentification(null);
        lDurchfuehrung.setBericht(null);
        durchfuehrungen.add(lDurchfuehrung);
      }
      return durchfuehrungen;
    }
  }

  /**
   * Mutates pBewohnerListe in place; null or empty extras leave it unchanged.
   */
  private static void addZusatzBewohner(ArrayList pBewohnerListe, ArrayList<Bewohner> pZusatzBewohner)
  {
    if (pZusatzBewohner != null && !pZusatzBewohner.isEmpty())
    {
      for (Bewohner bewohner : pZusatzBewohner)
      {
        if (!pBewohnerListe.contains(bewohner))
        {
          pBewohnerListe.add(bewohner);
        }
      }
    }
  }

  /**
   * Liefert die erledigten, nicht stornierten Durchführungen einer Maßnahme im Zeitraum [pVon, pBis) mit ihren
   * Terminen, absteigend nach Erledigungszeit; bei ungültigem Zeitraum eine leere Liste.
   */
  public static ArrayList queryErledigteDurchfuehrungenMitTerminen(final Long pMassnahmenId, final DanDate pVon,
      final DanDate pBis)
      throws Exception
  {
    // A null bound or von after bis returns an empty list without querying. Equal bounds pass this
    // check but match nothing, since the upper bound is exclusive.
    if (pVon == null || pBis == null || pVon.isGreaterThan(pBis))
    {
      return new ArrayList<MassnahmenDurchfuehrung>();
    }
    else
    {
      final QueryDefinition msduQuery = new QueryDefinition(MassnahmenDurchfuehrung.class);
      final QueryDefinition msteQuery = new QueryDefinition(MassnahmenTermin.class);

      msduQuery.addJoinQuery("MSDU_MSTE_ID", msteQuery, true);

      final String alias = msduQuery.getTableDescription().getAlias();

      // The range is half open: von inclusive, bis exclusive. For example, von = 1st 00:00 and bis
      // = 2nd 00:00 covers exactly the 1st.
      final String whereClause = new StringBuilder()
          .append(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", pMassnahmenId, alias))
          .append(" AND ")
          .append(
              BusinessObjectUtil.getFormat().formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag(),
              alias))
          .append(" AND ")
          .append(BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE))
          .append(" AND ")
          .append(alias).append(".").append("MSDU_ERLEDIGT_UM").append(" >= ")
          .append(BusinessObjectUtil.getFormat().formatTimestamp(pVon))
          .append(" AND ")
          .append(alias).append(".").append("MSDU_ERLEDIGT_UM").append(" <  ")
          .append(BusinessObjectUtil.getFormat().formatTimestamp(pBis))
          .toString();

      msduQuery.setWhereClause(whereClause);

      msduQuery.setOrderByClause(new StringBuilder()
          .append(" ORDER BY ").append(alias).append(".").append("MSDU_ERLEDIGT_UM").append(" DESC ")
          .toString());

      return merge2TePflegeperson(msduQuery.executeQuery());
    }
  }

  /**
   * Liefert alle erledigten, nicht stornierten Durchführungen einer Maßnahme, absteigend nach Erledigungszeit.
   */
  public static ArrayList queryErledigteDurchfuehrungen(final Long pMassnahmenId)
      throws Exception
  {
    final QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
    final String alias = query.getTableDescription().getAlias();

    final String whereClause = BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", pMassnahmenId,
        alias)
        + " AND "
        + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_STATUS",
            DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag(), alias)
        + " AND "
        + BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE);

    query.setWhereClause(whereClause);

    query.setOrderByClause(new StringBuilder()
        .append(" ORDER BY ").append(alias).append(".").append("MSDU_ERLEDIGT_UM").append(" DESC ")
        .toString());

    return merge2TePflegeperson(query.executeQuery());
}

  /**
   * Reads at most one row; if no row has this ID, get(0) throws instead of returning null.
   */
  public static MassnahmenDurchfuehrung queryEinzelneDurchfuehrung(final Long pId, final DanConnection pConnection)
      throws Exception
  {
    final QueryDefinition msduQuery = new QueryDefinition(MassnahmenDurchfuehrung.class);
    final String lWhere = pConnection.getDatabaseFormatter().formatWhereLong("MSDU_ID", pId);
    msduQuery.setWhereClause(lWhere);
    msduQuery.setMaxRowReading(1);
    final ArrayList<MassnahmenDurchfuehrung> lDurchfuehrungen = msduQuery.executeQuery(pConnection);

    return lDurchfuehrungen.get(0);
  }

  /**
   * Only ad-hoc executions are selected: no measure and no appointment. Both date bounds are
   * inclusive and are formatted as dates, unlike the timestamp range above.
   */
  public static ArrayList<MassnahmenDurchfuehrung> queryUngeplanteDurchfuehrungkontrolle(
      final Bewohner pBewohner, final DanDate pVon, final DanDate pBis,
      final ArrayList<MassnahmeArt> pMassnahmeArtList)
      throws Exception
  {
    final DanConnection connection = Application.getDanConnectionWhenInstance();
    final DatabaseFormatter format = connection.getDatabaseFormatter();
    final QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
    final String where = new StringBuilder().append(format.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner.getId()))
        .append(" AND ").append(format.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE))
        .append(" AND ").append("MSDU_ERLEDIGT_UM").append(" <= ").append(format.formatDate(pBis))
        .append(" AND ").append("MSDU_ERLEDIGT_UM").append(" >= ").append(format.formatDate(pVon))
        .append(" AND ").append(format.formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT))
        .append(" AND ").append("MSDU_MASS_ID").append(" IS NULL ")
        .append(" AND ").append("MSDU_MSTE_ID").append(" IS NULL ")
        .toString();
    query.setWhereClause(where);
    // The measure-type list further restricts the rows through the MSDU_MASSNAHM_ART column.
    return query.executeQuery("MSDU_MASSNAHM_ART", pMassnahmeArtList);
  }

  public static ArrayList<MassnahmenDurchfuehrung> queryDurchfuehrungNachOriginalGeplant(
      final Bewohner pBewohner, final DanDate pVon, final DanDate pBis,
      final ArrayList<MassnahmeArt> pMassnahmeArtList)
      throws Exception
  {
    final DanConnection lConnection = Application.getDanConnectionWhenInstance();
    final DatabaseFormatter lFormat = lConnection.getDatabaseFormatter();
    final QueryDefinition lQuery = new QueryDefinition(MassnahmenDurchfuehrung.class);
    lQuery.addJoinQuery(("MSDU_MSTE_ID"), new QueryDefinition(MassnahmenTermin.class), true);
    // Selects by originally planned time, not by completion time, with both bounds inclusive and
    // with no status filter.
    final String lWhere = lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner.getId())
        + " AND "
        + lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE)
        + " AND "
        + lFormat.formatWhereDateTimeBetween("MSDU_ORIG_GEPLANT", pVon, pBis, true, true);
    lQuery.setWhereClause(lWhere);

    return merge2TePflegeperson(lQuery.executeQuery("MSDU_MASSNAHM_ART", pMassnahmeArtList));
  }

  public static MassnahmenDurchfuehrung queryDurchfuehrungForBericht(final Bericht pBericht)
      throws Exception
  {
    QueryDefinition lQueryDefinition = new QueryDefinition(MassnahmenDurchfuehrung.class);
    BusinessObject bewohner = pBericht.getBewohner();
    // Reports without a resident are looked up under the current client's group resident.
    if (bewohner == null)
    {
      bewohner = Application.getInstance().getDanConnection().getCurrentMandant().getGruppenBewohner();
    }
    lQueryDefinition.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_BERI_ID", pBericht) + " AND "
        + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_PERSCLIENT_ID",
            bewohner));
    ArrayList<MassnahmenDurchfuehrung> lExecuteQuery = lQueryDefinition.executeQuery();

    // No matching execution yields null; with several matches, only the first is returned.
    if (lExecuteQuery.isEmpty())
    {
      return null;
    }
    return lExecuteQuery.get(0);
  }

  public static ArrayList<MassnahmeArt> queryMassnahmeArtenDurchfuehrungkontrolle(
      final Bewohner pBewohner, final DanDate pVon, final DanDate pBis)
      throws Exception
  {
    final DanConnection connection = Application.getDanConnectionWhenInstance();
    final DatabaseFormatter format = connection.getDatabaseFormatter();
    // GROUP BY yields each measure-type tag once, so the result list carries no duplicates as long
    // as tags are unique among all measure types. Only tags at or above the smallest touch tag are
    // considered.
    final String queryString = new StringBuilder().append(" SELECT MSDU_MASSNAHM_ART FROM MASS_DURCHFUEHRUNG WHERE ")
        .append(format.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner.getId())).append(" AND ")
        .append(format.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE))
        .append(" AND ").append("MSDU_ERLEDIGT_UM").append(" <= ").append(format.formatDate(pBis))
        .append(" AND ").append("MSDU_ERLEDIGT_UM").append(" >= ").append(format.formatDate(pVon))
        .append(" AND ").append(format.formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT))
        .append(" AND ").append("MSDU_MASS_ID")
        .append(" IS NULL ").append(" AND ").append("MSDU_MSTE_ID").append(" IS NULL ")
        .append(" AND ").append("MSDU_MASSNAHM_ART").append(" >= ")
        .append(format.formatLong(MassnahmeArt.getKleinstenTouchTag()))
        .append(" GROUP BY ").append("MSDU_MASSNAHM_ART")
        .toString();

    final ArrayList<MassnahmeArt> lResultList = new ArrayList<MassnahmeArt>();
    final ArrayList<MassnahmeArt> lAllMassnahmeArten = MassnahmeArt.getAllMassnahmeArten();
    final DanResultSet lResultSet = connection.executeQuery(queryString);
    try
    {
      while (lResultSet.next())
      {
        // Maps each database tag back to the known measure types; a tag with no known type is
        // dropped silently.
        final Long lMArtID = lResultSet.getLongNotNull("MSDU_MASSNAHM_ART");
        for (final MassnahmeArt lMassnahmeArt : lAllMassnahmeArten)
        {
          if (DanUtil.equals(lMassnahmeArt.getDatabaseTag(), lMArtID))
          {
            lResultList.add(lMassnahmeArt);
          }
        }
      }
    }
    catch (final SQLException ex)
    {
      // Wraps the SQL error together with the query text.
      throw connection.buildDanSqlException(ex, queryString);
    }
    finally
    {
      // Closes the result set on success as well as on error.
      lResultSet.close();
    }
    // Only measure types whose execution right the current user may read are returned.
    return filterMassnahmeArtRechten(lResultList);
  }

  private static ArrayList<MassnahmeArt> filterMassnahmeArtRechten(
      final ArrayList<MassnahmeArt> pMassnahmeArtList)
  {
    final ArrayList<MassnahmeArt> lFilteredList = new ArrayList<MassnahmeArt>();
    for (final MassnahmeArt lMassnahmeArt : pMassnahmeArtList)
    {
      if (Application.hasReadRights(lMassnahmeArt.getRechtDurchfuehrung()))
      {
        lFilteredList.add(lMassnahmeArt);
      }
    }
    return lFilteredList;
  }

}
