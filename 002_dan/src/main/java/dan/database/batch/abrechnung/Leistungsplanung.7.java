package dan.database.batch.abrechnung;

import dan.application.Application;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.TableNames;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.database.implementation.SQLKeyWords;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.LeistungstypFuerPP;
import dan.stammdaten.businessObjects.Preis;
import dan.stammdaten.businessObjects.RechnungsAbwesenheit;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.VerminderteLeistung;
import dan.stammdaten.veraenderungen.VerminderteLeistungsTyp;
import dan.util.AuszahlLeistungRegel;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.OffeneAbwesenheitsBehandlung;
import dan.util.Uhr;
import dan.util.ZeitPeriode;
import java.util.ArrayList;
import java.util.ResourceBundle;

public class Leistungsplanung implements  ColumnNames, TableNames, SQLKeyWords
{
  private DanDate iMonatsanfang = null;
  private DanDate iMonatsende =  null;

  protected FehlermeldungenListe fehlermeldungen = null;


  private Bewohner iBewohner = null;


  protected DanConnection danConnection = null;


  protected ArrayList iPflegeartenHist = null;
  protected ArrayList iZeitraeume = new ArrayList();
  private ArrayList iAbwesenheiten = null;
  protected ArrayList entlassungsZeitraeume = new ArrayList(1);
  protected ArrayList iZeitraeumeLeistungstypenPP = new ArrayList(1);
  private ArrayList iAbwesenheitenOhneMinderungen = new ArrayList(2);

  protected java.util.ResourceBundle resources = ResourceBundle.getBundle("dan.resources.abrechnung");

  protected DanDate iMaximalerBerechnungstag = new DanDate(1,1,1900);

  private int iTageAufgenommenImJahr = -1;
  private int iTageAufgenommenImQuartal = -1;
  private int iTageAufgenommenImMonat = -1;


  protected boolean fehlerInAutomatischenPositionen = false;


  private DanDate iLetzterEntlassungstag = null;

  private LeistungsplanungsCache iCache;

  protected InkonsistenzPruefung iPruefung;

  private AbrechnungsCache iAbrechnungsCache;

  private boolean bewohnerWarImGanzenJahrAnwesend() throws Exception
  {
    // -1 marks "not yet computed". The result is computed once per instance and reused for later
    // checks.
    if(iTageAufgenommenImJahr == -1)
    {
      iTageAufgenommenImJahr = getAufgenommeneTage(iMonatsende.getJahresanfang(),iMonatsende.getJahresende());
    }
    // The last day's day-of-year is the year length (365 or 366), so a full year needs at least
    // that many admitted days. Overlapping histories can push the count above it.
    if(iTageAufgenommenImJahr < iMonatsende.getJahresende().getDayOfYear())
    {
      return false;
    }
    return true;
  }

  private int getAufgenommeneTage(DanDate pVon, DanDate pBis) throws Exception
  {
    ArrayList historien = iCache.queryAufnahmehistorien(pVon, pBis);
    return getAufgenommeneTageAusHistorien(pVon, pBis, historien);
  }

  private int getAufgenommeneTageAusHistorien(DanDate pVon, DanDate pBis, ArrayList historien)
  {
    int tageAufgenommen = 0;
    for(int i=0; i < historien.size(); i++)
    {
      Aufnahmehistorie aufnahmeHist = null;
      DanDate anfang = null;
      DanDate ende = null;
      aufnahmeHist = (Aufnahmehistorie)historien.get(i);

      anfang = aufnahmeHist.getGueltigVon();
      // A missing start date, or one before pVon, is clamped to pVon, so only days inside the
      // requested range are counted.
      if(anfang == null || pVon.isGreaterThan(anfang))
      {
        anfang = pVon;
      }
      ende =  aufnahmeHist.getGueltigBis();
      // A missing end date counts as open-ended and is clamped to pBis.
      if(ende == null || ende.isGreaterThan(pBis))
      {
        ende = pBis;
      }
      // Adds the clamped span inclusively. Day-of-year arithmetic assumes pVon and pBis fall in
      // the same calendar year; for example, 1 Mar to 31 Mar in a non-leap year gives 90 - 60 + 1
      // = 31 days.
      tageAufgenommen = tageAufgenommen + ende.getDayOfYear() - anfang.getDayOfYear() + 1;
    }
    return tageAufgenommen;
  }


  private boolean bewohnerWarImGanzenQuartalAnwesend() throws Exception
  {
    DanDate quartalsanfang = iMonatsende.getQuartalsanfang();
    DanDate quartalsende = iMonatsende.getQuartalsende();

    if(iTageAufgenommenImQuartal == -1)
    {
      iTageAufgenommenImQuartal = getAufgenommeneTage(quartalsanfang, quartalsende);
    }
    // Quarter length is computed from day-of-year values. For example, Q1 of a non-leap year is 90
    // - 1 + 1 = 90 days.
    if(iTageAufgenommenImQuartal < ((quartalsende.getDayOfYear()  - quartalsanfang.getDayOfYear())+1))
    {
      return false;
    }
    return true;
  }


  protected boolean bewohnerWarImGanzenMonatAnwesend() throws Exception
  {
    ermittleTageAufgenommenImMonat();
    // iMonatsende.getDay() is the month length, for example 30 for April.
    if(iTageAufgenommenImMonat < iMonatsende.getDay())
    {
      return false;
    }
    return true;
  }

 /**
  * Berechnet die Anzahl der aufgenommenen Tage im Monat
  * und speichert diese in der Variablen this.iTageAufgenommenImMonat
  *
  */
  private void ermittleTageAufgenommenImMonat() throws Exception
  {
    Aufnahmehistorie aufnahmeHist = null;
    DanDate anfang = null;
    DanDate ende = null;
    // The month count is built only once. Calling this again keeps the first result even if
    // iPflegeartenHist changes.
    if(iTageAufgenommenImMonat == -1)
    {
      iTageAufgenommenImMonat = 0;
      for(int i=0; i < this.iPflegeartenHist.size(); i++)
      {
        aufnahmeHist = (Aufnahmehistorie)iPflegeartenHist.get(i);

        anfang = iPruefung.setGgfMonatsanfang(aufnahmeHist.getGueltigVon());

        ende = iPruefung.setGgfMonatsende(aufnahmeHist.getGueltigBis());

        // The start and end dates come back limited to the current month, so the difference of day
        // numbers is valid. For example, the 10th to the 31st counts as 31 - 10 + 1 = 22 days.
        iTageAufgenommenImMonat = iTageAufgenommenImMonat + ((ende.getDay() - anfang.getDay()) + 1);
      }
    }
  }

  private int ermittleTageAufgenommenImMonat(DanDate monat) throws Exception
  {
    int tageImMonatAufgenommen = 0;
    DanDate pruefAnfang = monat.getMonatsanfang();
    DanDate pruefEnde = monat.getMonatsende();
    ArrayList aufnahmehistListe = iCache.queryAufnahmehistorien(pruefAnfang, pruefEnde);
    for(int i=0; i < aufnahmehistListe.size(); i++)
    {
      Aufnahmehistorie aufnahmeHist = (Aufnahmehistorie)aufnahmehistListe.get(i);
      DanDate anfang = aufnahmeHist.getGueltigVon();
      DanDate ende = aufnahmeHist.getGueltigBis();
      if(anfang == null  ||  pruefAnfang.isGreaterThan(anfang))
      {
        anfang = pruefAnfang;
      }
      if(ende == null ||  ende.isGreaterThan(pruefEnde))
      {
        ende = pruefEnde;
      }
      // Same inclusive count as above, but for the month given as a parameter, using the histories
      // from the cache.
      tageImMonatAufgenommen = tageImMonatAufgenommen + ((ende.getDay() - anfang.getDay()) + 1);
    }
    return tageImMonatAufgenommen;
  }


  private void beachteAbwesenheiten() throws Exception
  {
    Abwesenheit abwesenheit = null;
    DanDate systemzeit = Uhr.getTime();
    for(int i=0; i < iAbwesenheiten.size(); i++)
    {
      abwesenheit = (Abwesenheit)iAbwesenheiten.get(i);
      OffeneAbwesenheitsBehandlung offeneAbwesenheitenBehandlung = danConnection.getCurrentMandant().getOffeneAbwesenheitenAbrechnen();

      // A closed absence is always billed. An open one is billed according to the client setting:
      // always; only once the month lies in the past; or also when the month ends on or after the
      // last discharge day.
      if(abwesenheit.getAbwesendBis() != null ||
         OffeneAbwesenheitsBehandlung.IMMER.equals(offeneAbwesenheitenBehandlung) ||
         OffeneAbwesenheitsBehandlung.NUR_VERGANGENE_MONATE.equals(offeneAbwesenheitenBehandlung) && systemzeit.getDatumOhneZeit().isGreaterThan(iMonatsende) ||
         OffeneAbwesenheitsBehandlung.NUR_VERGANGENE_MONATE_PLUS_ENTLASSENE.equals(offeneAbwesenheitenBehandlung) && (systemzeit.getDatumOhneZeit().isGreaterThan(iMonatsende) || iLetzterEntlassungstag != null && iMonatsende.isGreaterThanOrEqualTo(iLetzterEntlassungstag)))

      {
        checkTagespflegeAbwesenheitsgrund(abwesenheit);
        // The position keeps a clone, so later changes to the original absence do not reach the
        // invoice.
        RechnungsAbwesenheit rechAbwesenheit = new RechnungsAbwesenheit((Abwesenheit)abwesenheit.clone());

        ArrayList<VerminderteLeistung> auszuzahlendeLeistungen = iCache.queryVerminderteLeistungen(abwesenheit.getAbwesenheitsgrund(), VerminderteLeistungsTyp.AUSZUZAHLENDE_LEISTUNG);
        for (VerminderteLeistung vermAuszahlLeistung : auszuzahlendeLeistungen)
        {
          ZeitPeriode vonBis = abwesenheit.getAuszahlenVonBis(vermAuszahlLeistung, iMonatsanfang, iMonatsende, iZeitraeume, iCache);
          if(vonBis != null)
          {
            // An open end, or one after the last billable day, is limited to
            // iMaximalerBerechnungstag.
            if(vonBis.getBis() == null || vonBis.getBis().isGreaterThan(iMaximalerBerechnungstag))
            {
              vonBis = new ZeitPeriode(vonBis.getVon(), iMaximalerBerechnungstag);
            }
            // After the limit, a start after the end means no day of this period can be billed
            // this month. The continue skips only this paid-out benefit, not the whole absence.
            if(vonBis.getVon().isGreaterThan(vonBis.getBis()))
            {
              // die Periode für diesen Monat ist bereits vergangen
              // Abwesenheit ohne verminderte Leistung hinzufügen
              addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);
              continue;
            }

            // A specific benefit gives one position per price. A benefit type instead copies every
            // matching existing position.
            if(vermAuszahlLeistung.getLeistung() != null)
            {
              addAuszuzahlendeLeistungsPosition(vermAuszahlLeistung,vonBis.getVon(),vonBis.getBis(),rechAbwesenheit);
            }
            else if(vermAuszahlLeistung.getLeistungstyp() != null)
            {
              addAuszuzahlendeLeistungsPositionen(vermAuszahlLeistung,vonBis.getVon(),vonBis.getBis(),rechAbwesenheit);
            }
          }
        }


        //Abwesenheit nur dann beachten,
        //wenn es tatsächlich Minderungen gibt oder minderungen mindestens für
        //einen Tag anfallen
        if(abwesenheit.minderungenMuessenBeruecksichtigtWerden(iMonatsanfang, iMonatsende, iZeitraeume, iCache))
        {
          ArrayList verminderteLeistungen = iCache.queryVerminderteLeistungen(abwesenheit.getAbwesenheitsgrund(),VerminderteLeistungsTyp.VERMINDERTE_LEISTUNG);
          if(verminderteLeistungen.isEmpty())
          {
            // Abwesenheit ohne verminderte Leistung hinzufügen
            addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);
          }
          else
          {
            for(int k=0; k < verminderteLeistungen.size(); k++)
            {
              VerminderteLeistung vermLeistung = (VerminderteLeistung)verminderteLeistungen.get(k);
              ArrayList minderungszeitraeume = abwesenheit.getMinderungszeitraeume(vermLeistung, iZeitraeumeLeistungstypenPP, iMonatsanfang, iZeitraeume, iCache);
              vermindereRechnungspositionen(minderungszeitraeume,vermLeistung,rechAbwesenheit.getAbwesenheitsgrund(), rechAbwesenheit);
            }
          }
        }
        else
        {
          //Abwesenheiten ohne Minderungen nur drucken, wenn gewünscht
          addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);
        }
      }
    }
  }

  private void checkTagespflegeAbwesenheitsgrund(Abwesenheit abwesenheit)
      throws Exception
  {
    // Prüfen, ob Abwesenheitsgrund für Art nutzbar ist.
    if (abwesenheit.getAbwesenheitsgrund().isTagespflegePflegetage()
        || abwesenheit.getAbwesenheitsgrund().isTagespflegeNurSelbstzahler())
    {
      ArrayList<Aufnahmehistorie> lAufnahmehistorienList = iCache
          .queryAufnahmehistorien(abwesenheit.getAbwesendVon(), abwesenheit.getAbwesendBis());
      // The hint is raised only if an admission that overlaps the month uses a care type not
      // marked as day care.
      if (lAufnahmehistorienList.stream().anyMatch(lHistorie -> ZeitPeriode
          .hatUeberschneidung(lHistorie.getGueltigVon(), lHistorie.getGueltigBis(), iMonatsanfang, iMonatsende)
          && !Boolean.TRUE.equals(lHistorie.getPflegeart().getIstTagespflege())))
      {
        fehlermeldungen
            .add(new Fehlermeldung(Fehlermeldung.HINWEIS, 24, resources.getString("error.tagespflege.abwesenheitsgrund.ohne.art")
                .replace("<Grund>", abwesenheit.getAbwesenheitsgrund().toString()), iBewohner));
      }
    }
  }

  /**
   * Fügt die Abwesenheit ohne Leistungskürzung zu den Abwesenheiten ohne Minderungen hinzu,
   * sofern dies beim Mandanten eingestellt ist.
   *
   * @param pRechAbwesenheit hinzuzufügende Abwesenheit
   */
  private void addGgfAbwesenheitenOhneMinderungen(
      RechnungsAbwesenheit pRechAbwesenheit)
  {
    // A null absence is silently ignored.
    if (pRechAbwesenheit == null)
    {
      return;
    }
    //Prüfen, ob beim Mandanten gesetzt ist, Abwesenheiten ohne Minderungen zu drucken
    if(danConnection.getCurrentMandant().getAbwesenheitenOhneMinderungenDrucken())
      iAbwesenheitenOhneMinderungen.add(pRechAbwesenheit);
  }


  private void beachteEntlassungen() throws Exception
  {
    for(int i = 0; i < entlassungsZeitraeume.size();i++)
    {
      Zeitraum zeitraum = (Zeitraum)entlassungsZeitraeume.get(i);
      ArrayList verminderteLeistungen = VerminderteLeistung.queryVerminderteLeistungen(zeitraum.getEntlassungsgrund());

      //Minderungen f. die gesamte Abwesenheit mit default-Werten einrichten
      for(int k=0; k < verminderteLeistungen.size(); k++)
      {
        VerminderteLeistung vermLeistung = (VerminderteLeistung)verminderteLeistungen.get(k);
        ArrayList minderungszeitraeume = new ArrayList(1);
        Minderungszeitraum mindDefault = new Minderungszeitraum();
        mindDefault.setGueltigVon(zeitraum.getGueltigVon());
        mindDefault.setGueltigBis(zeitraum.getGueltigBis());
        mindDefault.setProzentsatz(vermLeistung.getProzentsatz());
        // Discharges always use the default home-cost types, because no flat rate is passed.
        mindDefault.setLeistungstypenFuerPP(createHeimkostenLeistungstypenFuerPP());
        mindDefault.setAbwesenheitsgrundId(zeitraum.getEntlassungsgrund().getId());
        minderungszeitraeume.add(mindDefault);
         // Discharge reductions have no absence on the invoice, so null is passed.
         vermindereRechnungspositionen(minderungszeitraeume, vermLeistung,zeitraum.getEntlassungsgrund(),null);
      }
    }
  }

  /**
   * Erzeugt die Leistungstypen für PP.
   * Verwendet die Leistungstypen der Pflegepauschale, sofern diese zugeordnet sind, sonst die Defaulttypen
   */
  protected static ArrayList createHeimkostenLeistungstypenFuerPP(Leistung pPflegepauschale) throws Exception
  {
    ArrayList typenFuerPP = null;
    if(pPflegepauschale != null)
    {
      typenFuerPP = LeistungstypFuerPP.queryLeistungstypenFuerPPperPflegepauschale(pPflegepauschale.getId());
      // An empty or missing assignment falls back to the default types, the same as a null flat
      // rate.
      if(typenFuerPP != null && !typenFuerPP.isEmpty())
        return typenFuerPP;
    }
    ArrayList heimkostenLeistungstypen = Leistungstyp.getHeimkostenLeistungstypen();
    typenFuerPP = new ArrayList(heimkostenLeistungstypen.size());
    for(int i=0; i < heimkostenLeistungstypen.size(); i++)
    {
      LeistungstypFuerPP typ = new LeistungstypFuerPP();
      typ.setLeistungstyp((Leistungstyp)heimkostenLeistungstypen.get(i));
      typenFuerPP.add(typ);
    }
    return typenFuerPP;
  }

  private ArrayList createHeimkostenLeistungstypenFuerPP() throws Exception
  {
    return createHeimkostenLeistungstypenFuerPP(null);
  }

  private void addAuszuzahlendeLeistungsPositionen(VerminderteLeistung pVermAuszahlLeistung,
                                                   DanDate abwesendVon,
                                                   DanDate abwesendBis,
                                                   RechnungsAbwesenheit rechAbwesenheit) throws Exception
  {
    ArrayList<RechnungsPosition> zusatzPositionen = new ArrayList<RechnungsPosition>();

    for (RechnungsPosition position : getPositionen())
    {
      if(!ignoriereAbwesenheiten(position,rechAbwesenheit))
      {
        Leistungstyp leistungstyp = position.getLeistung().getLeistungstyp();
        if (leistungstyp != null && pVermAuszahlLeistung.getLeistungstyp() != null && leistungstyp.equals(pVermAuszahlLeistung.getLeistungstyp()))
        {
          // The position must have an amount, allow reductions and overlap the absence. The
          // position end is stretched to the end of its day so that the last day counts.
          if (position.getBetrag() != null && position.isMindernAllowed() &&
              position.getGueltigBis().getEndOfDay().isGreaterThanOrEqualTo(abwesendVon) &&
              abwesendBis.isGreaterThanOrEqualTo(position.getGueltigVon()))
          {
            Leistung leistung = position.getLeistung();
            // A unit not allowed for paid-out benefits produces a hint, and the position is
            // skipped.
            if(!Einheit.getAuszuzahlendeLeistungEinheiten().contains(leistung.getEinheit()))
            {
              addHinweisFalscheEinheit(leistung, rechAbwesenheit);
              continue;
            }
            // The clone is cut down to the overlap of the position and the absence.
            RechnungsPosition auszahlPosition = (RechnungsPosition)position.clone();
            auszahlPosition.setGueltigVon(DanDate.getMaximum(position.getGueltigVon(),abwesendVon));
            auszahlPosition.setGueltigBis(DanDate.getMinimum(position.getGueltigBis(),abwesendBis));
            setAuszahlLeistungsWerte(auszahlPosition, auszahlPosition.getBetrag(), pVermAuszahlLeistung, rechAbwesenheit);
            zusatzPositionen.add(auszahlPosition);
          }
        }
      }
    }
    // New positions are collected first and added after the loop, so that getPositionen() is not
    // changed while it is being iterated.
    if (zusatzPositionen.isEmpty())
      addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);
    else
      getPositionen().addAll(zusatzPositionen);
  }

 /**
  * Erzeugt aufgrundlage einer verminderten auszuzahlenden Leistung eine RechnungsPosition
  *
  * @param pVermAuszahlLeistung
  *              Eine nicht null Instanz von VerminderteLeistung
  * @param abwesendVon
  *              StartZeitpunkt der Periode innerhalb derer die  auszuzahlende Leistung berücksichtigt werden soll.
  * @param abwesendBis
  *              EndZeitpunkt der Periode innerhalb derer die  auszuzahlende Leistung berücksichtigt werden soll.
  */

  private void addAuszuzahlendeLeistungsPosition(VerminderteLeistung pVermAuszahlLeistung,
                                                 DanDate abwesendVon,
                                                 DanDate abwesendBis,
                                                 RechnungsAbwesenheit rechAbwesenheit) throws Exception
  {

    Leistung auszahlLeistung = pVermAuszahlLeistung.getLeistung();
    ArrayList preise = Preis.queryPreise(auszahlLeistung.getId(), abwesendVon, abwesendBis);
    // With no price at all, the error is reported and no position is created.
    if(preise.isEmpty())
    {
      // Keinen Preis in der Abwesenheitsperiode gefunden
      addMissingPreisError(auszahlLeistung, abwesendVon, abwesendBis);

      //markieren als Fehler in autom. Positionen
      fehlerInAutomatischenPositionen = true;
    }
    // pruefDatum starts at the month end and falls to the earliest price start. It becomes null if
    // any price has no start, which then suppresses the gap check below.
    DanDate pruefDatum = this.iMonatsende;
    for(int i=0; i < preise.size(); i++)
    {

      Preis preis = (Preis)preise.get(i);
      DanDate preisGueltigVon = preis.getGueltigVon();
      DanDate preisGueltigBis = preis.getGueltigBis();
      if(preisGueltigVon == null || pruefDatum.isGreaterThan(preisGueltigVon))
         pruefDatum = preisGueltigVon;
      DanDate gueltigVon = abwesendVon;
      DanDate gueltigBis = abwesendBis;
      if(preisGueltigVon != null)
      {
        // The position is limited to the part of the absence where this price is valid.
        gueltigVon = DanDate.getMaximum(abwesendVon, preisGueltigVon);
      }
      if(preisGueltigBis != null)
        gueltigBis = DanDate.getMinimum(abwesendBis, preisGueltigBis);


      RechnungsPosition position = createNewRechnungsPosition(auszahlLeistung,getPflegeartId(gueltigVon,gueltigBis));
      position.setRegelmaessig(java.lang.Boolean.TRUE);
      position.setBewohner(iBewohner);
      if(auszahlLeistung.getKostentraegerArt() != null)
      {
        position.setKostentraegerArt(auszahlLeistung.getKostentraegerArt());
      }
      else
      {
        position.setKostentraegerArt(getKostentraegerArt(gueltigVon,gueltigBis,auszahlLeistung));
      }

      position.setGueltigVon(gueltigVon);
      position.setGueltigBis(gueltigBis);
      Money betrag = preis.getBetrag();
      setAuszahlLeistungsWerte(position, betrag, pVermAuszahlLeistung, rechAbwesenheit);

      getPositionen().add(position);
    }
    // An earliest price start after the absence start leaves uncovered days before it. For
    // example, an absence from the 1st with prices from the 10th reports the 1st to the 9th as
    // missing.
    if(pruefDatum != null && pruefDatum.isGreaterThan(abwesendVon))
    {
      // Keinen Preis für einen Teil der Abwesenheitsperiode gefunden
      addMissingPreisError(auszahlLeistung, abwesendVon, pruefDatum.getPreviousDay());

      //markieren als Fehler in autom. Positionen
      fehlerInAutomatischenPositionen = true;
    }
 }

  private void setAuszahlLeistungsWerte(RechnungsPosition pPosition, Money pBetrag, VerminderteLeistung pVermAuszahlLeistung,
                                        RechnungsAbwesenheit pRechAbwesenheit) throws Exception
  {
    pPosition.setVeraenderungsgrund(pVermAuszahlLeistung.getVeraenderungsgrund());
    pPosition.setRechnungsAbwesenheit(pRechAbwesenheit);
    // Paid-out positions must not be reduced again by later reductions.
    pPosition.setIsMindernAllowed(false);

    // Factor rules use the client's average days per month only for a factor-unit position
    // covering the full calendar month, and only if that average is set.
    if((AuszahlLeistungRegel.REGEL_FAKTOR.equals(pVermAuszahlLeistung.getAuszahlLeistungRegel())
        || AuszahlLeistungRegel.REGEL_FAKTOR_MIN_MAX.equals(pVermAuszahlLeistung.getAuszahlLeistungRegel())) &&
       Einheit.FAKTOR.equals(pPosition.getEinheit()) && pPosition.getGueltigVon().isMonatsanfang() &&
       pPosition.getGueltigBis().isMonatsende()  &&
       Application.getInstance().getDanConnection().getCurrentMandant().getDurchschnittlicheTageImMonat() != null)
    {
      pPosition.setAnzahl(Application.getInstance().getDanConnection().getCurrentMandant().getDurchschnittlicheTageImMonat());
    }
    else
    {
      // Otherwise the count is the inclusive number of days. For example, the 1st to the 10th
      // gives 1 + 9 = 10.
      pPosition.setAnzahl(new Double(1.0+DanDate.getDifferenzInTagen(pPosition.getGueltigBis(),pPosition.getGueltigVon())));
      pPosition.setSuppressFaktor(true);
    }


    if(iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang) && isKostenaufteilung(pPosition))
      pPosition.setBezeichnung("Abzug bei Abwesenheit ("+pVermAuszahlLeistung.getProzentsatz().toStringGgfOhneKomma()+" %)");
    // The amount is scaled by the percentage and negated when the price is to be subtracted. The
    // label is set beforehand and does not depend on the sign.
    pBetrag = pBetrag.multiply(pVermAuszahlLeistung.getProzentsatz());
    if(Boolean.TRUE.equals(pVermAuszahlLeistung.getIsPreisAbziehen()))
      pBetrag = pBetrag.negate();
    pPosition.setBetrag(pBetrag);
  }

}
