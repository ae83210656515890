package dan.stammdaten.businessObjects;
import dan.bewegungsdaten.wbkalender.aufgabes.WBKalAufgabe;
import dan.controlling.DanFactory;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.exceptionHandling.DanException;
import dan.gui.filterpanel.SchichtenFilterPanel;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.stammdaten.businessObjects.util.QualifikationsgruppenNutzen;
import dan.touch.bo.TJournal;
import dan.util.DanDate;
import dan.util.DanList;
import dan.util.DanUtil;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.MassnahmenTerminTyp;
import dan.util.Schichten;
import dan.util.Uhr;
import dan.util.comparator.MassnahmenDurchfuehrungTimeComparator;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class MassnahmenDurchfuehrung extends BusinessObject
                          implements StornierbarExtraText, Schichten, BewohnerAbhaengig,
                                     TJournal,
                                     RIAGesamt,
                                     DanAmbOfflineSperrenAllowedInterface,
                                     TransparanzSchaltflaeche
{

  private GespeicherteDurchfuehrungen iGespeicherteDurchfuehrungen = new GespeicherteDurchfuehrungen();

  /**
   * Sucht die Massnahmen-Durchfuehrungen, die zum uebergebenen Filter passen.
   *
   * @return ArrayList mit den Durchfuehrungen
   * @exception Exception
   *              ...
   */
  public static ArrayList queryMassnahmenDurchfuehrung(Filter pFilter, DanConnection pDanConnection, MassnahmenDurchfuehrungTimeComparator.BewohnerCacheProvider pBewohnerCache)
      throws Exception  {
    
    // A missing bound or a start after the end gives an empty result instead of a query.
    if (pFilter.getVon () == null || pFilter.getBis() == null || pFilter.getVon().isGreaterThan(pFilter.getBis())) {
      return new ArrayList();
    }

    // Either a massnahme filter or massnahme types must be given, never both: neither gives an
    // empty result, both throws.
    boolean massnahmeArtenLeer = (pFilter.getMassnahmeArtFilter() == null || pFilter.getMassnahmeArtFilter().isEmpty());
    if (pFilter.getMassnahmeFilter() == null) {
      if (massnahmeArtenLeer) {
        return new ArrayList();
      }
    } else {
      if (!massnahmeArtenLeer) {
        throw new DanException("Dieser Fall sollte nicht eintreten.");
      }
    }

    // With the daily filter active, at least one of the two daily-planned options must be chosen,
    // otherwise nothing can match.
    if (pFilter.isTaeglichFilter()) {
     if (pFilter.getSchichtenFilter()==null || 
         (!pFilter.getSchichtenFilter().contains (SchichtenFilterPanel.FILTER_TAEGLICH_GEPLANT) &&
         !pFilter.getSchichtenFilter().contains (SchichtenFilterPanel.FILTER_NICHT_TAEGLICH_GEPLANT))) {
       return new ArrayList();
     }
    }

    Long lGruppenBewohnerId = pDanConnection.getCurrentMandant().getGruppenBewohner().getId();

    // Admission history, absences and care days are loaded only for a real resident, not for the
    // group resident, and only when the filter does not carry them yet; the filter is filled in
    // place and so keeps them for later calls.
    if (!pFilter.getBewohner().getId().equals(lGruppenBewohnerId))
    {
      // keine Gruppenbewohner
      if (pFilter.getAufnahmehistorie()==null)
      {
        pFilter.setAufnahmehistorie(Aufnahmehistorie.queryAufnahmehistorieMitPflegeartNichtStorniert(
                                    pDanConnection, pFilter.getBewohner().getId(), pFilter.getVon(), pFilter.getBis(), false));
      }
      if (pFilter.getAbwesenheiten()==null)
      {
        pFilter.setAbwesenheiten(Abwesenheit.queryAbwesenheitenMitZeit(
                                    pDanConnection, pFilter.getBewohner().getId(), pFilter.getVon(), pFilter.getBis()));
      }


      // Care days are only needed when the admission history in the range contains day care.
      if (pFilter.getPflegetage()==null && Aufnahmehistorie.isEnthaeltTagespflege(pFilter.getVon(), pFilter.getBis(), pFilter.getAufnahmehistorie()))
      {
        pFilter.setPflegetage(Pflegetag.queryPflegetageGemerget(pDanConnection,
                            pFilter.getBewohner(), pFilter.getVon(), pFilter.getBis()));
      }
    }

    boolean lErledigteAnzeigen = false;
    if (pFilter.getSchichtenFilter().contains(SchichtenFilterPanel.FILTER_ERLEDIGT))
    {
      lErledigteAnzeigen = true;
    }
    
    boolean lOhneNachweis = false;
    if (pFilter.getSchichtenFilter().contains(SchichtenFilterPanel.FILTER_OHNE_NACHWEIS))
    {
      lOhneNachweis = true;
    }
    
    // Only the shift entries are kept here; the status options such as done or without proof are
    // read from the full filter above.
    ArrayList lSchichtenFilter = BusinessObjectUtil.getNurSchichten(pFilter.getSchichtenFilter());

    ArrayList lDurchfuehrungen = new ArrayList();

    // Touch-Basis ohne Schichtenfilter: Durchfuehrungen direkt aus Touch lesen
    if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed(pDanConnection) &&
        (lSchichtenFilter==null || lSchichtenFilter.size()==0))
    {
      ArrayList<Bewohner> bewohnerListe = new ArrayList<Bewohner>(1);
      bewohnerListe.add(pFilter.getBewohner());

      lDurchfuehrungen = queryTouchDurchfuehrungen(pFilter,
                                      true, lErledigteAnzeigen, lOhneNachweis, lGruppenBewohnerId, pFilter.getMassnahmenTermineFilter(), pDanConnection);
      for (int i = 0 ; i < lDurchfuehrungen.size() ; i++)
      {
        Object durchf = lDurchfuehrungen.get(i);
        // The touch list can hold objects of other types, so only durchfuehrungen are marked as
        // loaded.
        if (durchf instanceof MassnahmenDurchfuehrung) {
          ((MassnahmenDurchfuehrung) durchf).iGespeicherteDurchfuehrungen.setGeladen(true);
        }      
      }
    }
    else
    {
      ArrayList originalDurchfuehrungen = null;

      // With a valid touch licence a real resident still reads from touch, but the group resident
      // always goes through the generated termine.
      if (pFilter.isLicenceTouchValid() && !pFilter.getBewohner().getId().equals(lGruppenBewohnerId))
      {
        ArrayList<Bewohner> bewohnerListe = new ArrayList<Bewohner>(1);
        bewohnerListe.add(pFilter.getBewohner());


        originalDurchfuehrungen = queryTouchDurchfuehrungen(pFilter,
                                         false, lErledigteAnzeigen,  lOhneNachweis, lGruppenBewohnerId, pFilter.getMassnahmenTermineFilter(), pDanConnection);
      }
      else
      {
        originalDurchfuehrungen = queryZZ2Durchfuehrungen(pFilter, 
                                 pFilter.getSchichtenFilter().contains(SchichtenFilterPanel.FILTER_BEI_BEDARF), 
                                 lErledigteAnzeigen, lGruppenBewohnerId, pDanConnection);
      }

      // die Durchführungen in geplant, erledigt und nicht durchgeführt unterteilen
      ArrayList geplante = new ArrayList (originalDurchfuehrungen.size());
      ArrayList erledigte = new ArrayList (originalDurchfuehrungen.size());
      ArrayList nichtErledigte = new ArrayList (originalDurchfuehrungen.size());
      for (int lauf = 0 ; lauf < originalDurchfuehrungen.size() ; lauf++)
      {
        MassnahmenDurchfuehrung durchfuehrung = (MassnahmenDurchfuehrung)originalDurchfuehrungen.get(lauf);

        // Planned durchfuehrungen are always kept; others only when done ones are shown, or, for
        // not-done ones without proof, when deviations are shown.
        if (DurchfuehrungsStatus.GEPLANT.equals (durchfuehrung.getStatus()))
        {
          geplante.add (durchfuehrung);
        }
        else
        {
          if (lErledigteAnzeigen)
          {
            if (DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals (durchfuehrung.getStatus()))
            {
              nichtErledigte.add (durchfuehrung);
            }
            else
            {
              erledigte.add (durchfuehrung);
            }
          }
          else if (pFilter.isShowAbweichungen()) {
            if (DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals (durchfuehrung.getStatus())) {
              if (durchfuehrung.isOhneNachweise()) {
                nichtErledigte.add (durchfuehrung);
              }
            }
          }
        }
      }

      // Planned and not-done durchfuehrungen are filtered by planned time, done ones by done time,
      // so each falls into the shift in which it happened.
      lDurchfuehrungen = BusinessObjectUtil.filterSchichten (
              geplante,
              "MSDU_GEPLANT_UM",
              pFilter.getSchichtenFilter(),
              pDanConnection);

      if (lErledigteAnzeigen)
      {
        lDurchfuehrungen.addAll (BusinessObjectUtil.filterSchichten (
                                        erledigte,
                                        "MSDU_ERLEDIGT_UM",
                                        pFilter.getSchichtenFilter(),
                                        pDanConnection));

        lDurchfuehrungen.addAll (BusinessObjectUtil.filterSchichten (
                                       nichtErledigte,
                                       "MSDU_GEPLANT_UM",
                                       pFilter.getSchichtenFilter(),
                                       pDanConnection));
      }
      else if (pFilter.isShowAbweichungen()) {
        lDurchfuehrungen.addAll (BusinessObjectUtil.filterSchichten (
                                          nichtErledigte,
                                          "MSDU_GEPLANT_UM",
                                          pFilter.getSchichtenFilter(),
                                          pDanConnection));
      }

      // Termine with a shift are added before sorting so they take part in the time order.
      if (pFilter.getMassnahmeArtFilter() != null &&
          pFilter.getMassnahmeArtFilter().size() > 0 &&
          pFilter.getMassnahmeArtFilter().contains(MassnahmeArt.TERMINE)) 
        {
          DanList lBewohnerList = DanFactory.getList();
          lBewohnerList.add(pFilter.getBewohner());

          lDurchfuehrungen.addAll(WBKalAufgabe.getAufgabes(Termine.queryTermineMitSchicht(
                                        lBewohnerList.getArrayList(),
                                        pFilter.getSchichtenFilter(),
                                        pFilter.getVon(),
                                        pFilter.getBis()),
                                        pFilter.getVon(),
                                        pFilter.getBis()));
        }


      // The sort only covers the non-touch branch; whatever is appended after this stays at the
      // end.
      Collections.sort(lDurchfuehrungen,
              new MassnahmenDurchfuehrungTimeComparator (
                      pFilter.isLicenceTouchValid(),
                      false,
                      pDanConnection,
                      pBewohnerCache));
    }

    if (pFilter.getMassnahmeArtFilter() != null &&
        pFilter.getMassnahmeArtFilter().size() > 0 &&
        pFilter.getMassnahmeArtFilter().contains(MassnahmeArt.TERMINE)) 
    {
      DanList lBewohnerList = DanFactory.getList();
      lBewohnerList.add(pFilter.getBewohner());
      // Termine without a shift are appended after sorting, in both branches.
      lDurchfuehrungen.addAll(WBKalAufgabe.getAufgabes(Termine.queryTermineOhneSchicht(
                                    lBewohnerList.getArrayList(),
                                    pFilter.getVon(),
                                    pFilter.getBis()),
                                    pFilter.getVon(),
                                    pFilter.getBis()));
    }

    // When qualification groups are used and a filter for them is set, every entry is treated as a
    // durchfuehrung and kept only if the group of its massnahme is in the filter.
    if (new QualifikationsgruppenNutzen(pDanConnection).isQualifikationsgruppenNutzen()) {
      ArrayList lQualifikationsgruppenFilter = pFilter.getQualifikationsgruppenFilter();
      if (lQualifikationsgruppenFilter != null && DanUtil.isNotEmpty(pFilter.getQualifikationsgruppenFilter())) {
        ArrayList lAlleDurchfuehrungen = new ArrayList();
        lAlleDurchfuehrungen.addAll(lDurchfuehrungen);
        lDurchfuehrungen = new ArrayList();
        for (Object lDurchfuehrung: lAlleDurchfuehrungen) {
          MassnahmenDurchfuehrung iDurchfuehrung = (MassnahmenDurchfuehrung)lDurchfuehrung;
          Qualifikationsgruppen lQualifikationsGruppe = null;
          MassnahmeArt lMassnahmenArt = iDurchfuehrung.getMassnahmenArt();
          Massnahme lMassnahme = iDurchfuehrung.getMassnahme();
          // Without a massnahme, a type or a group the group stays null, so the entry is kept only
          // when the filter itself contains null.
          if (lMassnahme != null && lMassnahmenArt != null && lMassnahme.getValue("MASS_QUGR_ID")!=null) {
            lQualifikationsGruppe = (Qualifikationsgruppen)lMassnahme.getValue("MASS_QUGR_ID");
          }
          if (!pFilter.getQualifikationsgruppenFilter().contains(lQualifikationsGruppe)) {
            continue;
          }
          lDurchfuehrungen.add(iDurchfuehrung);
        }
      }
    }

    return lDurchfuehrungen;
  }

  /**
   * Erzeugt die Durchfuehrungen aus den Terminen und mergt sie mit denen aus der Datenbank.
   *
   * @param pMitBedarfsmassnahmen
   *          inkludiert die Bedarfsmassnahmen
   * @param pMitErledigten
   *          liest auch die erledigten Durchfuehrungen
   * @return ArrayList mit den Durchfuehrungen
   * @throws Exception
   */
  private static ArrayList queryZZ2Durchfuehrungen(Filter pFilter,
      boolean pMitBedarfsmassnahmen, boolean pMitErledigten, Long pGruppenBewohnerId, DanConnection pDanConnection) throws Exception {

    ArrayList<MassnahmenTermin> termine = pFilter.getMassnahmenTermineFilter();
    if (termine == null)
    {
      termine = MassnahmenTermin.queryTermineMitMassnahmen(pFilter, true, pGruppenBewohnerId, pDanConnection);
    }

    if (!pFilter.getBewohner().getId().equals(pGruppenBewohnerId)) // einzelbewohner

    {
      // For a single resident the group termine are added as well; addAll changes the list taken
      // from the filter when the filter already carried one.
      termine.addAll(MassnahmenTermin.queryTermineMitMassnahmenFuerGruppen(pFilter, pDanConnection));
    }

    // putAll overwrites entries with equal keys, so when two termine yield the same key, the later
    // termin in the list wins.
    HashMap durchfMap = new HashMap(termine.size());
    for (int i = 0 ; i < termine.size(); i++)
    {
      MassnahmenTermin termin =  (MassnahmenTermin)termine.get(i);
      durchfMap.putAll (termin.createDurchfuehrungenZZ2(pFilter,
              pMitBedarfsmassnahmen,
              pGruppenBewohnerId,
              pDanConnection));
    }

    ArrayList ergebnis = null;
    if (!pFilter.isSuppressReadingDBDurchfuehrungen())
    {
      // die Durchfuehrungen direkt per join aus der Datenbank holen:
      // Geplant:
      ArrayList dbDurchfListe = queryZZ2DurchfuehrungenInner(pDanConnection, pFilter,
          "MSDU_GEPLANT_UM");

      // verschobene Durchfuehrungen, die ursprünglich im Zeitraum geplant waren
      ArrayList nochNichtGeholteDurchf = queryZZ2DurchfuehrungenInner(pDanConnection, pFilter,
          "MSDU_ORIG_GEPLANT");
      dbDurchfListe.addAll(nochNichtGeholteDurchf);

      // Done durchfuehrungen are also read when a needs-based termin asks for a further care
      // person, even if the caller did not ask for done ones.
      if (pMitErledigten || contains2PflegepersonBeiBedarf(termine))
      {
        ArrayList erledigte = queryZZ2DurchfuehrungenInner (pDanConnection, pFilter,
                                     "MSDU_ERLEDIGT_UM");

        // Die erledigten werden direkt zu den dbDurchf dazu gemergt, allerdings nicht doppelt
        for (int i = 0 ; i < erledigte.size(); i++) {
          // contains relies on the equals of the business objects, so a durchfuehrung that is both
          // planned and done within the range appears only once in the list.
          if (!dbDurchfListe.contains(erledigte.get(i))) {
            dbDurchfListe.add (erledigte.get(i));
          }
        }
      }

      // The father links are set on the full database list only after all three queries are
      // combined, so every child can find its father even if the two were read by different
      // queries.
      setVaterDurchfuehrungen (dbDurchfListe);

      // The size of the merged result is not known before the merge.
      ergebnis = new ArrayList(30); // nicht wissen, wie viele es sind
      // Merging needs the database durchfuehrungen, the ones generated from the termine and the
      // list of massnahmen together; the resulting map replaces durchfMap and is what gets
      // returned.
      durchfMap = mergeDurchfuehrungen(
                dbDurchfListe, durchfMap,
                createMassnahmenListe(termine),
                pFilter, pGruppenBewohnerId,
                pDanConnection);
    }
    else
    {
      // Without database reading the result holds exactly the generated durchfuehrungen.
      ergebnis = new ArrayList(durchfMap.size());
    }

    // Aus der Map eine ArrayList holen:
    Iterator iterator = durchfMap.keySet().iterator();
    while (iterator.hasNext())
    {
      ergebnis.add (durchfMap.get (iterator.next()));
    }

    return ergebnis;
  }

  /**
   * Prueft, ob unter den Terminen eine Bedarfsmassnahme mit weiterer Pflegeperson ist.
   * 
   * @param pTermine
   * @return true, wenn ein solcher Termin (MassnahmenTerminTyp.BEI_BEDARF) dabei ist
   */
  private static boolean contains2PflegepersonBeiBedarf (ArrayList<MassnahmenTermin> pTermine) {

    for (MassnahmenTermin termin : pTermine) {
      // Only needs-based termine count; the first one whose massnahme has a further care person
      // ends the search.
      if (MassnahmenTerminTyp.BEI_BEDARF.equals(termin.getTyp())) {
        if (termin.getMassnahme().isNtePflegeperson()) return true;
      }
    }
    return false;

  }


  /**
   * Liest die Durchfuehrungen des Bewohners aus der Datenbank, deren Zeit in der angegebenen Spalte im Zeitraum liegt.
   *
   * @param pDanConnection
   * @param pFilter ...
   * @param pColumnName
   *          gibt an, ob geplante oder erledigte Durchfuehrungen geholt werden sollen
   * @return ArrayList mit den Durchfuehrungen
   * @throws Exception
   */
  private static ArrayList queryZZ2DurchfuehrungenInner (DanConnection pDanConnection,
                                                         Filter pFilter,
                                                         String pColumnName) throws Exception {
    ArrayList dbDurchfListe;
    QueryDefinition lDF = new QueryDefinition(MassnahmenDurchfuehrung.class);
    QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);
    QueryDefinition lTermin = new QueryDefinition(MassnahmenTermin.class);
  	// Nutrition data is joined only when the filter asks for it.
  	if (pFilter.isReadingErnaehrung) {
  		QueryDefinition queryErna = new QueryDefinition(Ernaehrung.class);
  		lDF.addJoinQuery("MSDU_ERNA_ID", queryErna);
  	}
    // die Durchfuehrungen direkt per join aus der Datenbank holen:
    lMassnahme.addWantedColumn("MASS_ANAMNESE_PKT");
    lMassnahme.addWantedColumn("MASS_PROBLEM_NR");
    lMassnahme.addWantedColumn("MASS_VARIANTEN_NR");
    lMassnahme.addWantedColumn("MASS_PFLEGE_MASSN");
    lMassnahme.addWantedColumn("MASS_MASSNAHM_ART");
    lMassnahme.addWantedColumn("MASS_AUFWAND");
    lMassnahme.addWantedColumn("MASS_ENGE_ID");
    lDF.addJoinQuery("MSDU_MASS_ID", lMassnahme);

    // The termin type is joined only for the done-time query.
    if ("MSDU_ERLEDIGT_UM".equals(pColumnName))
    {
      lTermin.addWantedColumn("MSTE_TYP");
      lDF.addJoinQuery("MSDU_MSTE_ID", lTermin);
    }
    
    DatabaseFormatter lFormatter = pDanConnection.getDatabaseFormatter();
    String lWhere = "";
    lWhere += lFormatter.formatId ("MSDU_PERSCLIENT_ID", pFilter.getBewohner());
    if (!pFilter.isMitStornierten())
    {
      lWhere += " AND " + lFormatter.formatWhereBoolean ("MSDU_STORNIERT_KZ", Boolean.FALSE);
    }
    // The range is half open: the start is included, the end excluded.
    lWhere += " AND " + pColumnName + " >= " +
              lFormatter.formatTimestamp (pFilter.getVon()) +
              " AND " + pColumnName + " < " +
              lFormatter.formatTimestamp (pFilter.getBis());
    // The where clause for the original-time query only keeps rows whose current planned time now
    // lies outside the range, so durchfuehrungen already returned by the MSDU_GEPLANT_UM query are
    // not read a second time.
    if (pColumnName == "MSDU_ORIG_GEPLANT") {
      lWhere += " AND MSDU_ORIG_GEPLANT != MSDU_GEPLANT_UM AND ( MSDU_GEPLANT_UM < " + lFormatter.formatTimestamp (pFilter.getVon()) + " OR " +
                "MSDU_GEPLANT_UM >= " + lFormatter.formatTimestamp (pFilter.getBis()) + " )";
    }
    String filterMassnahmeartMsdu = BusinessObjectUtil.getWhereFilterMassnahmeart(
          "MSDU_MASSNAHM_ART",
          pFilter.getMassnahmeArtFilter(), pDanConnection);
    if (filterMassnahmeartMsdu != null)
    {
      lWhere += " AND " + filterMassnahmeartMsdu;
    }

    // The massnahme filter restricts the ids with an IN condition on MSDU_MASS_ID.
    if (pFilter.getMassnahmeFilter() != null) {
      lWhere += " AND " + lFormatter.formatWhereInLong("MSDU_MASS_ID", pFilter.getMassnahmeFilter());
    }
    
    lDF.setWhereClause(lWhere);

    dbDurchfListe = lDF.executeQuery (pDanConnection);

    return dbDurchfListe;
  }

  /**
   * Liefert die Durchfuehrungen einer Gruppen-Durchfuehrung; geplante von Tagespflege-Bewohnern nur an deren Pflegetagen.
   */
  public static ArrayList queryMassnahmenDurchfuehrungGruppe(MassnahmenDurchfuehrung pGruppenDurchfuehrung)
    throws Exception
  {
    ArrayList durchfuehrungen = queryMassnahmenDurchfuehrung(pGruppenDurchfuehrung, null);

    ArrayList newDurchfuehrList = new ArrayList(durchfuehrungen.size());
    ArrayList bewohnerListe = new ArrayList(durchfuehrungen.size());

    MassnahmenDurchfuehrung durchfuehrung = null;
    // For needs-based termine the current time is used as the day instead of the planned time,
    // since such a termin has no fixed day.
    boolean lBeiBedarf = MassnahmenTerminTyp.BEI_BEDARF.equals(pGruppenDurchfuehrung.getMassnahmenTermin().getTyp());
    DanDate tag = pGruppenDurchfuehrung.getGeplantAmUm();


    if (lBeiBedarf)
    {
      Uhr.checkGetTimeDanRed();
      tag = Uhr.getTime();
    }

    for (int i = 0 ; i < durchfuehrungen.size() ; i++)
    {
      bewohnerListe.add(((MassnahmenDurchfuehrung)durchfuehrungen.get(i)).getBewohner());
    }

    // Admission and care days are read once for all residents and only for the single day, so each
    // lookup in the loop uses this list.
    ArrayList alleAufnahmen = Aufnahmehistorie.queryAufnahmehistorieEinfach(bewohnerListe, tag, tag);
    ArrayList allePflegetage = Pflegetag.queryPflegetageGemerget(bewohnerListe, tag, tag);

    for (int i = 0 ; i < durchfuehrungen.size() ; i++)
    {
      durchfuehrung = (MassnahmenDurchfuehrung)durchfuehrungen.get(i);
      Bewohner lBewohner = durchfuehrung.getBewohner();
      Aufnahmehistorie aufnahmehistorie =  getAufnahmehistorie(alleAufnahmen, lBewohner.getId());

      // Anything not planned is always kept; a planned one is kept unless its resident is in day
      // care and the day is not one of the resident's care days.
      if (!DurchfuehrungsStatus.GEPLANT.equals(durchfuehrung.getStatus()))
      {
        newDurchfuehrList.add(durchfuehrung);
      }
      else
      {
        // A resident without an admission history on that day is kept as well.
        if (aufnahmehistorie == null)
        {
          newDurchfuehrList.add(durchfuehrung);
        }
        else
        {
          if (!aufnahmehistorie.getPflegeart().getIstTagespflege() || isPflegetag(allePflegetage, lBewohner.getId()))
          {

            newDurchfuehrList.add(durchfuehrung);
          }
        }
      }
    }
    return newDurchfuehrList;
  }

  public static ArrayList queryMassnahmenDurchfuehrungGruppe(MassnahmenDurchfuehrung pGruppenDurchfuehrung,
                                                             ArrayList<Bewohner> pZusatzBewohner,
                                                             DanDate pErledigungsDatum) throws Exception  {

    ArrayList durchfuehrungen = queryMassnahmenDurchfuehrung(pGruppenDurchfuehrung, pZusatzBewohner);

    ArrayList newDurchfuehrList = new ArrayList(durchfuehrungen.size());
    ArrayList bewohnerListe = new ArrayList(durchfuehrungen.size());

    MassnahmenDurchfuehrung durchfuehrung = null;
    boolean lBeiBedarf = MassnahmenTerminTyp.BEI_BEDARF.equals(pGruppenDurchfuehrung.getMassnahmenTermin().getTyp());
    DanDate tag = pGruppenDurchfuehrung.getGeplantAmUm();

    if (lBeiBedarf){
      Uhr.checkGetTimeDanRed();
      tag = Uhr.getTime();
    }

    // A given completion date overrides both the planned time and the current time.
    if (pErledigungsDatum != null) {
      tag = pErledigungsDatum;
    }

    // Completion times are set only when the group durchfuehrung itself is still planned.
    boolean isGeplant = DurchfuehrungsStatus.GEPLANT.equals(pGruppenDurchfuehrung.getStatus());
    
    for (int i = 0 ; i < durchfuehrungen.size() ; i++) {
      bewohnerListe.add(((MassnahmenDurchfuehrung)durchfuehrungen.get(i)).getBewohner());
    }

    ArrayList alleAufnahmen = Aufnahmehistorie.queryAufnahmehistorieEinfach(bewohnerListe, tag, tag);
    ArrayList allePflegetage = Pflegetag.queryPflegetageGemerget(bewohnerListe, tag, tag);
    // The bed assignments are loaded for all residents on that day; the result is not kept here.
    Bettenbelegung.queryBettenbelegungenMitWohneinheiten(bewohnerListe,tag,true);

    for (int i = 0 ; i < durchfuehrungen.size() ; i++) {
      durchfuehrung = (MassnahmenDurchfuehrung)durchfuehrungen.get(i);
      Bewohner lBewohner = durchfuehrung.getBewohner();
      Aufnahmehistorie aufnahmehistorie =  getAufnahmehistorie(alleAufnahmen, lBewohner.getId());

      // Same rule as in the method above: non-planned, no admission history, no day care, or a
      // care day keeps the durchfuehrung.
      if (!DurchfuehrungsStatus.GEPLANT.equals(durchfuehrung.getStatus())
          || aufnahmehistorie == null
          || !aufnahmehistorie.getPflegeart().getIstTagespflege()
          || isPflegetag(allePflegetage, lBewohner.getId())) {
        newDurchfuehrList.add(durchfuehrung);
        if (isGeplant){
          // The completion time is the given date, else the current time for needs-based termine,
          // else the planned time of each durchfuehrung.
          if (pErledigungsDatum != null) {
            durchfuehrung.setErledigtAmUm(pErledigungsDatum);
          } else if (lBeiBedarf) {
            Uhr.checkGetTimeDanRed();
            durchfuehrung.setErledigtAmUm(Uhr.getTime());
          } else {
            durchfuehrung.setErledigtAmUm(durchfuehrung.getGeplantAmUm());
          }
        }
      }
    }

    return newDurchfuehrList;
  }

}
