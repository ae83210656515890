package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.FunktionsRecht;
import dan.database.QueryDefinition;
import dan.database.UserRightsHandler;
import dan.database.UserRightsHandlerWrapper;
import dan.database.implementation.DatabaseFormatter;
import dan.exceptionHandling.DanException;
import dan.gui.filterpanel.SchichtenFilterPanel;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanProgram;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.touch.bo.TJournal;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.MassnahmeArt;
import dan.util.MassnahmenTerminTyp;
import dan.util.Schichten;
import dan.util.TBedarfsmassnahme;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.util.ArrayList;
import java.util.HashMap;

public class MassnahmenDurchfuehrung extends BusinessObject implements StornierbarExtraText,
                                                                       Schichten,
                                                                       BewohnerAbhaengig,
                                                                       TJournal,
                                                                       RIAGesamt,
                                                                       DanAmbOfflineSperrenAllowedInterface,
                                                                       TransparanzSchaltflaeche
{
  private static ArrayList queryTouchDurchfuehrungen(Filter pFilter, boolean pMitErledigten, boolean pOhneNachweis, DanConnection pDanConnection) throws Exception
  {
    //---------------------------------------------------------------
    // geplante durchführungen ...
    //---------------------------------------------------------------
    TBedarfsmassnahme[] lOldBedarfsmassnahme = pFilter.getTBedarfsmassnahme();
    // The requirement-measure filter is cleared for the planned queries, so both planned passes
    // ignore it; it is restored only for the completed pass and stays cleared on return when
    // pMitErledigten is false.
    pFilter.setTBedarfsmassnahme(null);
    // Two planned passes: first by current planned time, then by original planned time for rows
    // whose planned time was moved out of the window, so a moved execution is still found.
    ArrayList liste = queryTouchDurchfuehrungenInner(pFilter, "MSDU_GEPLANT_UM", pOhneNachweis, pDanConnection);
    liste.addAll(queryTouchDurchfuehrungenInner(pFilter,
                                                "MSDU_ORIG_GEPLANT",
                                                pOhneNachweis,
                                                pDanConnection));

    if(pMitErledigten)
    {
      pFilter.setTBedarfsmassnahme(lOldBedarfsmassnahme);
      //---------------------------------------------------------------
      // + durchführungen, die erledigt wurden ...
      //---------------------------------------------------------------
      ArrayList erledigte = queryTouchDurchfuehrungenInner(pFilter, "MSDU_ERLEDIGT_UM", true, pDanConnection);
      //---------------------------------------------------------------
      // doppelte verhindern ...
      //---------------------------------------------------------------
      for(int i=0; i < erledigte.size(); i++)
      {
        // Deduplication relies on contains, so it uses equals of the business object; a row both
        // planned and completed in the window appears only once.
        if(!liste.contains(erledigte.get(i)))
          liste.add(erledigte.get(i));
      }
    }

    // Documentation times are loaded only when completed executions are requested, since only
    // those are expected to carry a report with a time.
    if(pMitErledigten)
      setDokumentationszeiten(liste, pDanConnection);

    // Runs last so father references can be replaced by instances from the final merged list.
    setVaterDurchfuehrungen(liste);

    return liste;
  }

  /**
   * Copies the documentation time from a separate report query onto the reports already attached
   * to the executions in the list.
   */
  private static void setDokumentationszeiten(ArrayList<MassnahmenDurchfuehrung> pListe, DanConnection pDanConnection) throws Exception
  {
    // Keyed by report id; if two executions share a report, the later one in the list wins and
    // only its report object is updated.
    HashMap<Long, MassnahmenDurchfuehrung> lBerichtIdDurchfMap = new HashMap<Long, MassnahmenDurchfuehrung>();
    for(MassnahmenDurchfuehrung lDurchf : pListe)
    {
      Bericht lBericht = lDurchf.getBericht();
      if(lBericht != null)
        lBerichtIdDurchfMap.put(lBericht.getId(), lDurchf);
    }

    // Called even when the map is empty, so the report query receives an empty id list.
    ArrayList<Bericht> lBerichte = Bericht.queryBerichteMitDokuzeit(new ArrayList<Long>(lBerichtIdDurchfMap.keySet()), pDanConnection);
    for(Bericht lBeri : lBerichte)
    {
      // Assumes every returned report id was requested; an id outside the map would throw a
      // NullPointerException here.
      lBerichtIdDurchfMap.get(lBeri.getId()).getBericht().setDokumentationszeit(lBeri.getDokumentationszeit());
    }
  }


  /**
   * Replaces each father execution with the equal instance already in the list, so father and
   * child share one object; fathers not in the list stay as loaded.
   */
  private static void setVaterDurchfuehrungen(ArrayList<MassnahmenDurchfuehrung> pListe)
  {
    for (MassnahmenDurchfuehrung durchf : pListe)
    {
      MassnahmenDurchfuehrung vater = durchf.getVaterDurchfuehrung();
      if(vater == null)
        continue;
      int vaterIndex = pListe.indexOf(vater);
      if(vaterIndex > -1)
        durchf.setVaterDurchfuehrung(pListe.get(vaterIndex));
    }
  }

  /**
   * Builds and runs one query for the resident, with pColumnName as the time column compared
   * against the filter window.
   */
  private static ArrayList queryTouchDurchfuehrungenInner(Filter pFilter,
                                                          String pColumnName,
                                                          boolean pOhneNachweis,
                                                          DanConnection pDanConnection) throws Exception
  {
    QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
    String          alias = query.getTableDescription().getAlias();

    DatabaseFormatter format   = pDanConnection.getDatabaseFormatter();
    // The lower bound is moved back 120 minutes, so executions up to two hours before the window
    // start are also read.
    String            vonString = format.formatTimestamp(pFilter.getVon().getPreviousMinute(120));
    String            bisString = format.formatTimestamp(pFilter.getBis());

    // The field is read directly here, not through isReadingErnaehrung().
    if (pFilter.isReadingErnaehrung)
    {
      QueryDefinition queryErna = new QueryDefinition(Ernaehrung.class);
      query.addJoinQuery("MSDU_ERNA_ID", queryErna);
    }

    // These id columns are not selected, so their references are not loaded by this query.
    query.removeWantedColumn("MSDU_VITA_ID");
    query.removeWantedColumn("MSDU_INVS_ID");
    query.removeWantedColumn("MSDU_TRBI_ID");

    String whereClause =
          format.formatWhereLong("MSDU_PERSCLIENT_ID", pFilter.getBewohner(), alias)
        + " AND "
        + alias + "." + pColumnName + " >= " + vonString
        + " AND "
        + alias + "." + pColumnName + " <  " + bisString;

    if(pFilter.getMassnahmenTermineFilter() != null)
      whereClause += " AND " + format.formatWhereInLong("MSDU_MSTE_ID", pFilter.getMassnahmenTermineFilter());

    if(
      !pFilter.isMitStornierten())
    {
      whereClause  = whereClause + " AND " + format.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE, alias);
    }
    // The comparison is by reference and matches only because callers pass the same string
    // literal; a built string with equal text would not match.
    if(pColumnName == "MSDU_ORIG_GEPLANT")
      whereClause = whereClause
          + " AND "
          + alias + "." + "MSDU_ORIG_GEPLANT"
          + " != "
          + alias + "." + "MSDU_GEPLANT_UM"
          + " AND "
           + "( "+alias+"." + "MSDU_GEPLANT_UM" + " < " + format.formatTimestamp(pFilter.getVon())
          + " OR "
          + alias+"." + "MSDU_GEPLANT_UM" + " >= " + format.formatTimestamp(pFilter.getBis())+" )";
    if(pColumnName == "MSDU_ERLEDIGT_UM")
    {
      // The completed pass uses its own index and only there does the daily filter decide whether
      // rows without a measure are kept.
      query.setIndex("MSDU_PERS_ERL_IND");

      if(pFilter.isTaeglichFilter())
      {
        // Rows without a measure are dropped unless the shift filter asks for executions not
        // planned daily.
        if (!pFilter.getSchichtenFilter().contains(SchichtenFilterPanel.FILTER_NICHT_TAEGLICH_GEPLANT))
          whereClause += " AND " + alias + "." + "MSDU_MASS_ID" + " IS NOT NULL ";
      }
    }
    else
      whereClause += " AND " + alias + "." + "MSDU_MASS_ID" + " IS NOT NULL ";

    // Detected from the text end, so any clause appended after the measure condition changes this
    // result; when true, the subqueries below leave out their IS NULL alternative.
    boolean lNurMitMassnahme = (pFilter.getMassnahmenTermineFilter() != null) || whereClause.endsWith("MSDU_MASS_ID IS NOT NULL ");

    // Without pOhneNachweis, executions linked to appointment types of permanent measures or
    // without proof are excluded; the completed pass always passes true and skips this.
    if(
      !pOhneNachweis)
    {
      ArrayList<MassnahmenTerminTyp> lList = new ArrayList<MassnahmenTerminTyp>();
      lList.add(MassnahmenTerminTyp.TOUCH_DAUERMASSNAME);
      lList.add(MassnahmenTerminTyp.TOUCH_TAGESZEIT_OHNE_NACHWEIS);
      lList.add(MassnahmenTerminTyp.TOUCH_UHRZEIT_OHNE_NACHWEIS);
      whereClause = whereClause
                    + " AND "
                    + " ( "
                    + ((lNurMitMassnahme)?"":"MSDU_MSTE_ID" + " IS NULL "
                    + " OR ")
                    + " EXISTS "
                    + " ( "
                    + " SELECT "
                    + "1"
                    + " FROM "
                    + "MASS_TERMINE"
                    + " WHERE "
                    + "MSTE_ID" + " = " + "MSDU_MSTE_ID"
                    + " AND "
                    + pDanConnection.getDatabaseFormatter().formatWhereNotInLong("MSTE_TYP", lList, null)
                    + " ) "
                    + " ) ";
    }

    // Restricts by the measure's automatic and qualified-staff flags; a NULL flag counts as
    // allowed in both checks.
    if(  pFilter.isNurAutomatische()
      || !pFilter.isMitFachkraft()
    )
    {

      whereClause = whereClause
                    + " AND "
                    + " ( "
                    + ((lNurMitMassnahme)?"":alias+"."+"MSDU_MASS_ID" + " IS NULL "
                    + " OR ")
                    + " EXISTS "
                    + " ( "
                    + " SELECT "
                    + " 1 "
                    + " FROM "
                    + "MASSNAHMEN"
                    + " WHERE "
                    + format.formatWhereLong("MSDU_PERSCLIENT_ID", pFilter.getBewohner(), alias)
                    + " AND "
                    + "MASS_ID" +  " = " + "MSDU_MASS_ID"
                    + (pFilter.isNurAutomatische()
                       ? " AND "
                         + " ( "
                         + format.formatWhereBoolean("MASS_AMB_AUTO_KZ", Boolean.TRUE)
                         + " OR "
                         + "MASS_AMB_AUTO_KZ"
                         + " IS NULL "
                         + " ) "
                       : ""
                      )

                    +
                    (!pFilter.isMitFachkraft()
                     ? " AND "
                       + " ( "
                       + format.formatWhereBoolean("MASS_FACHKRAFT_KZ", Boolean.FALSE)
                       + " OR "
                       + "MASS_FACHKRAFT_KZ"
                       + " IS NULL "
                       + " ) "

                     : ""
                    )

                    +
                    " ) ) "
                    ;
    }
    // A requirement-measure filter alone narrows by requirement measure; combined with a measure
    // filter the two are ORed, so either match is kept.
    boolean massnahmenLeer = pFilter.getMassnahmeFilter() == null;
    if (pFilter.getMassnahmeArtFilter() == null)
    {
      if (massnahmenLeer)
      {
        if (pFilter.getTBedarfsmassnahme() != null)
          whereClause += " AND " + format.formatWhereInLong("MSDU_BEDARF_MASSN", DanUtil.createArrayList(pFilter.getTBedarfsmassnahme()), alias);
      }
      else
      {
        if (pFilter.getTBedarfsmassnahme() == null)
          whereClause += " AND " + format.formatWhereInLong("MSDU_MASS_ID", pFilter.getMassnahmeFilter());
        else
          whereClause += " AND ( " + format.formatWhereInLong("MSDU_BEDARF_MASSN", DanUtil.createArrayList(pFilter.getTBedarfsmassnahme()), alias)
              + " OR " + format.formatWhereInLong("MSDU_MASS_ID", pFilter.getMassnahmeFilter())
              + ") ";
      }

      query.setWhereClause(whereClause);
      return query.executeQuery(pDanConnection);
    }
    else
    {
      if(!massnahmenLeer)
      {
        // A measure type filter together with a measure filter is not supported and always throws.
        throw new DanException("Dieser Fall ist noch nicht programmiert.");
      }
      else
      {
        // The helper may return null, in which case no measure type condition is added.
        String lWhereMassnahmeArtFilter = BusinessObjectUtil.getWhereFilterMassnahmeArtTouch(alias + "." + "MSDU_MASSNAHM_ART", "MSDU_MASS_ID", pFilter, pDanConnection);
        if (lWhereMassnahmeArtFilter != null)
          whereClause += " AND " + lWhereMassnahmeArtFilter;
      }

      query.setWhereClause(whereClause);
      return query.executeQuery(pDanConnection);
    }
  }

  /**
   * Parameters for the touch execution queries; resident, period, shift and measure type filter
   * are fixed at construction, everything else is set afterwards.
   */
  public static class Filter
  {
    private final Bewohner iBewohner;
    private final DanDate iVon;
    private final DanDate iBis;
    private final ArrayList iSchichtenFilter;
    private final ArrayList<MassnahmeArt> iMassnahmeArtFilter;
    private ArrayList<Massnahme> iMassnahmeFilter;
    private ArrayList<Qualifikationsgruppen> iQualiGruppenFilter;
    private TBedarfsmassnahme[] iTBedarfsmassnahme;
    private ArrayList<Abwesenheit> iAbwesenheiten;
    private ArrayList<Aufnahmehistorie> iAufnahmehistorie;
    private ArrayList<Pflegetag> iPflegetage;
    /**
     * Cancelled executions are included unless turned off.
     */
    private boolean iMitStornierten = true;
    private boolean iIsLicenceTouchValid;
    private boolean iSuppressReadingDBDurchfuehrungen = false;
    private boolean isReadingErnaehrung = false;
    private ArrayList<DanDate> iErlaubteTagen;
    private ArrayList<MassnahmenTermin> iMassnahmenTermineFilter;
    private boolean iNurAutomatische = false;
    private ArrayList iChangedZuordnungenList;
    private Boolean iBehandlungspflegeOhneBTM;
    private Boolean iBehandlungspflegeMitBTM;
    private Boolean iBehandlungspflegeWunde;
    private boolean iMitFachkraft;
    private boolean iTaeglichFilter = false;
    private boolean iShowAbweichungen = false;
    private boolean iExportGeocon = false;

// Konstruktoren --------------------------------------------------------------
    public Filter(Bewohner pBewohner, DanDate pVon, DanDate pBis, ArrayList pSchichtenFilter, ArrayList<MassnahmeArt> pMassnahmeArtFilter, DanConnection pDanConnection)
    {
      this(pBewohner,
           pVon,
           pBis,
           pSchichtenFilter,
           pMassnahmeArtFilter,
           pDanConnection,
           Application.getRightsHandler().getRechteList());
    }

    public Filter(Bewohner pBewohner, DanDate pVon, DanDate pBis, ArrayList pSchichtenFilter, ArrayList<MassnahmeArt> pMassnahmeArtFilter, DanConnection pDanConnection, HashMap<DanUserAuthorization, FunktionsRecht> pRechte)
    {
      this(pBewohner,
           pVon,
           pBis,
           pSchichtenFilter,
           pMassnahmeArtFilter,
           pDanConnection,
           new UserRightsHandlerWrapper(pRechte, true, true));
    }
    
    /**
     * The qualified-staff flag is taken from the read right of the given rights handler; the
     * handler must not be null.
     */
    public Filter(Bewohner pBewohner, DanDate pVon, DanDate pBis, ArrayList pSchichtenFilter, ArrayList<MassnahmeArt> pMassnahmeArtFilter, DanConnection pDanConnection, UserRightsHandler pUserRightsHandler)
    {
      iBewohner = pBewohner;
      iVon = pVon;
      iBis = pBis;
      iSchichtenFilter = pSchichtenFilter;
      iMassnahmeArtFilter = pMassnahmeArtFilter;
      iIsLicenceTouchValid = DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed(pDanConnection);
      assert pUserRightsHandler != null :"Der Rechte-Handler darf nicht null sein.";
      iMitFachkraft = pUserRightsHandler.hasReadRights(StatPflegeRechte.TAB_DURCHFUEHRUNG_FACHKRAFT_ERFORDERLICH);
    }

    /**
     * Here the qualified-staff flag is set directly from the argument instead of from user rights.
     */
    public Filter(Bewohner pBewohner, DanDate pVon, DanDate pBis, ArrayList pSchichtenFilter, ArrayList<MassnahmeArt> pMassnahmeArtFilter, DanConnection pDanConnection, boolean pIgnoreRechteMitFachkraft)
    {
      iBewohner = pBewohner;
      iVon = pVon;
      iBis = pBis;
      iSchichtenFilter = pSchichtenFilter;
      iMassnahmeArtFilter = pMassnahmeArtFilter;
      iIsLicenceTouchValid = DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed(pDanConnection);
      iMitFachkraft = pIgnoreRechteMitFachkraft;
    }

    public void setMassnahmenTermineFilter(ArrayList<MassnahmenTermin> pMassnahmenTermineFilter)
    {
      iMassnahmenTermineFilter = pMassnahmenTermineFilter;
    }

    public ArrayList<MassnahmenTermin> getMassnahmenTermineFilter()
    {
      return iMassnahmenTermineFilter;
    }

    public Bewohner getBewohner()
    {
      return iBewohner;
    }

    public DanDate getVon()
    {
      return iVon;
    }

    public DanDate getBis()
    {
      return iBis;
    }

    public ArrayList getSchichtenFilter()
    {
      return iSchichtenFilter;
    }

    public ArrayList<MassnahmeArt> getMassnahmeArtFilter()
    {
      return iMassnahmeArtFilter;
    }

    public void setMassnamenFilter(ArrayList<Massnahme> pMassnamenFilter)
    {
      iMassnahmeFilter = pMassnamenFilter;
    }

    public ArrayList<Massnahme> getMassnahmeFilter()
    {
      return iMassnahmeFilter;
    }

    public void setQualifikationsgruppenFilter(ArrayList<Qualifikationsgruppen> pQualiGruppenFilter)
    {
      iQualiGruppenFilter = pQualiGruppenFilter;
    }

    public ArrayList<Qualifikationsgruppen> getQualifikationsgruppenFilter()
    {
      return iQualiGruppenFilter;
    }


    public TBedarfsmassnahme[] getTBedarfsmassnahme()
    {
      return iTBedarfsmassnahme;
    }

    public void setTBedarfsmassnahme(TBedarfsmassnahme... pBedarfsmassnahme)
    {
      iTBedarfsmassnahme = pBedarfsmassnahme;
    }

    public ArrayList<Abwesenheit> getAbwesenheiten()
    {
      return iAbwesenheiten;
    }

    public void setAbwesenheiten(ArrayList<Abwesenheit> pAbwesenheiten)
    {
      iAbwesenheiten = pAbwesenheiten;
    }
    public ArrayList<Aufnahmehistorie> getAufnahmehistorie()
    {
      return iAufnahmehistorie;
    }

    public void setAufnahmehistorie(ArrayList<Aufnahmehistorie> pAufnahmehistorie)
    {
      iAufnahmehistorie = pAufnahmehistorie;
    }

    public ArrayList<Pflegetag> getPflegetage()
    {
      return iPflegetage;
    }

    public void setPflegetage(ArrayList<Pflegetag> pPflegetage)
    {
      iPflegetage = pPflegetage;
    }

    public boolean isMitStornierten()
    {
      return iMitStornierten;
    }

    public void setMitStornierten(boolean pMitStornierten)
    {
      iMitStornierten = pMitStornierten;
    }

    public boolean isLicenceTouchValid()
    {
      return iIsLicenceTouchValid;
    }

    public void setLicenceTouchValid(boolean pIsLicenceTouchValid)
    {
      iIsLicenceTouchValid = pIsLicenceTouchValid;
    }

    public boolean isSuppressReadingDBDurchfuehrungen()
    {
      return iSuppressReadingDBDurchfuehrungen;
    }

    public void setSuppressReadingDBDurchfuehrungen(boolean pSuppressReadingDBDurchfuehrungen)
    {
      iSuppressReadingDBDurchfuehrungen = pSuppressReadingDBDurchfuehrungen;
    }
    public boolean isReadingErnaehrung()
    {
      return isReadingErnaehrung;
    }

    public void setReadingErnaehrung(boolean pIsReadingErnaehrung)
    {
      isReadingErnaehrung = pIsReadingErnaehrung;
    }

    public ArrayList<DanDate> getErlaubteTagen()
    {
      return iErlaubteTagen;
    }

    public void setErlaubteTagen(ArrayList<DanDate> pErlaubteTagen)
    {
      iErlaubteTagen = pErlaubteTagen;
    }

    public void setNurAutomatische(boolean pNurAutomatische)
    {
      iNurAutomatische = pNurAutomatische;
    }

    /**
     * Returns false unless the ambulant program or app server is active, whatever was set.
     */
    public boolean isNurAutomatische()
    {
      return DanAmbulant.isProgramOrAppServerActive() ? iNurAutomatische : false;
    }
    public boolean isMitFachkraft()
    {
      return iMitFachkraft;
    }

    public void setChangedZuordnungenList(ArrayList pChangedZuordnungenList)
    {
      iChangedZuordnungenList = pChangedZuordnungenList;
    }

    public ArrayList getChangedZuordnungenList()
    {
      return iChangedZuordnungenList;
    }

    public Boolean getBehandlungspflegeOhneBTM()
    {
      return iBehandlungspflegeOhneBTM;
    }

    public void setBehandlungspflegeOhneBTM(Boolean pBehandlungspflegeOhneBTM)
    {
      iBehandlungspflegeOhneBTM = pBehandlungspflegeOhneBTM;
    }

    public Boolean getBehandlungspflegeMitBTM()
    {
      return iBehandlungspflegeMitBTM;
    }

    public void setBehandlungspflegeMitBTM(Boolean pBehandlungspflegeMitBTM)
    {
      iBehandlungspflegeMitBTM = pBehandlungspflegeMitBTM;
    }
    
    public Boolean getBehandlungspflegeWunde()
    {
      return iBehandlungspflegeWunde;
    }

    public void setBehandlungspflegeWunde(Boolean pBehandlungspflegeWunde)
    {
      iBehandlungspflegeWunde = pBehandlungspflegeWunde;
    }

    /**
     * The daily filter stays off when the shift filter holds both daily and not-daily planned
     * entries, since both together filter nothing; the shift filter must not be null.
     */
    public void setTaeglichFilter(boolean pTaeglichFilter)
    {
      iTaeglichFilter = pTaeglichFilter && (!getSchichtenFilter().contains(SchichtenFilterPanel.FILTER_TAEGLICH_GEPLANT) || !getSchichtenFilter().contains(SchichtenFilterPanel.FILTER_NICHT_TAEGLICH_GEPLANT));
    }

    public boolean isTaeglichFilter()
    {
      return iTaeglichFilter;
    }
    public void setShowAbweichungen(boolean pShowAbweichungen)
    {
      iShowAbweichungen = pShowAbweichungen;
    }
    public boolean isShowAbweichungen()
    {
      return iShowAbweichungen;
    }

    public void setExportGeocon(boolean pExportGeocon)
    {
      iExportGeocon = pExportGeocon;
    }
    public boolean iExportGeocon()
    {
      return iExportGeocon;
    }
  }

// ========================= Touch Screen =================================

/** allesErledigen
 * Diese Transaktion wird gerufen um alle Durchfuehrungen einer Liste zu erledigen
 */
  public static Transaction allesErledigen(ArrayList pDurchfuehrungen)
  {
    return new AllesErledigen(pDurchfuehrungen);
  }

/** allesErledigenAndSuppressDBAction
 * Wie allesErledigen, jedoch mit unterdrueckter Datenbankaktion
 */
  public static Transaction allesErledigenAndSuppressDBAction(ArrayList pDurchfuehrungen)
  {
    return new AllesErledigen(pDurchfuehrungen, true);
  }

  public boolean isStornierenErlaubt()
  {
    return true;
  }


  /**
   * Packs excretion flags into a 32-bit value; the bit positions are not in argument order
   * (diarrhoea is 12, stool 11, incontinence change 2).
   */
  public static DanBit getAusscheidungDanBit(boolean pOhne, boolean pUrin, boolean pDurchfall, boolean pStuhlgang, boolean pInkoWechsel)
  {
    DanBit lAusscheidung = new DanBit(32);
    lAusscheidung.setBit(0, pOhne);
    lAusscheidung.setBit(1, pUrin);
    lAusscheidung.setBit(12, pDurchfall);
    lAusscheidung.setBit(11, pStuhlgang);
    lAusscheidung.setBit(2, pInkoWechsel);
    return lAusscheidung;
  }

  /**
   * Effort by case: without excretion 2, or 3 with incontinence change; urine only 3, or 6 with
   * change; stool or diarrhoea 6, or 10 with change.
   */
  public static Long getAusscheidungAufwand(boolean pOhne, boolean pStuhlgang, boolean pDurchfall, boolean pInkoWechsel)
  {
    if (pOhne)
    {
      if (pInkoWechsel)
        return new Long(3);
      else
        return new Long(2);
    }
    else
    {
      if (!pStuhlgang && !pDurchfall)
      {
        if (pInkoWechsel)
          return new Long(6);
        else
          return new Long(3);
      }
      else
        if (pInkoWechsel)
          return new Long(10);
        else
          return new Long(6);
    }
  }


}
