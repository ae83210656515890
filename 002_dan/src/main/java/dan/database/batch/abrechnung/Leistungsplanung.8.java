package dan.database.batch.abrechnung;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.TableNames;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.database.implementation.SQLKeyWords;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Preis;
import dan.stammdaten.businessObjects.RechnungsAbwesenheit;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.Veraenderungsgrund;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.VerminderteLeistung;
import dan.stammdaten.businessObjects.util.WBLeistungsWrapper;
import dan.util.DanDate;
import dan.util.Leistungstyp;
import dan.util.Money;
import java.util.ArrayList;
import java.util.ResourceBundle;

public class Leistungsplanung implements ColumnNames, TableNames, SQLKeyWords
{
  private DanDate     iMonatsanfang   = null;
  private DanDate     iMonatsende     = null;
  protected FehlermeldungenListe fehlermeldungen = null;
  private Bewohner    iBewohner       = null;
  protected DanConnection danConnection = null;
  private ArrayList<Preis> automatischePreise = null;

  protected ArrayList<RechnungsPosition> iPositionen = null;
  protected ArrayList iZeitraeume   = new ArrayList<Zeitraum>();

  protected ResourceBundle resources      = ResourceBundle.getBundle("dan.resources.abrechnung");
  protected boolean fehlerInAutomatischenPositionen = false;
  private LeistungsplanungsCache iCache = null;
  protected InkonsistenzPruefung iPruefung = null;

  private void addMissingPreisError(Leistung leistung, DanDate gueltigVon, DanDate gueltigBis)
  {
    // The message is built from the resource parts with single spaces between them. The Leistung
    // name is quoted.
    String text =
      resources.getString("error.missingPreis.part1")    + " " +
      leistung.getNummer()                               + " " +
      "\"" + leistung.getBezeichnung() + "\""            + " " +
      resources.getString("error.missingPreis.part2")    + " " +
      iBewohner.toString()                               + " " +
      resources.getString("error.missingPreis.part3")    + " " +
      gueltigVon.toString()                              + " " +
      resources.getString("error.missingPreis.part4")    + " " +
      gueltigBis.toString()                              + " " +
      resources.getString("error.missingPreis.part5");

    // This is reported as an error for the current resident.
    fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 62, text, iBewohner));
  }

  private void vermindereRechnungspositionen(ArrayList pMinderungszeitraeume, VerminderteLeistung vermLeistung, Veraenderungsgrund grund, RechnungsAbwesenheit rechAbwesenheit) throws Exception
  {
    boolean positionenGemindert = false;
    for (int m = 0; m < pMinderungszeitraeume.size(); m++)
    {
      Minderungszeitraum mindZeitraum = (Minderungszeitraum) pMinderungszeitraeume.get(m);

      // The list is rebuilt once per reduction period, and iPositionen is replaced at the end of
      // each pass. A later period therefore sees the pieces produced by earlier periods, not the
      // original positions.
      ArrayList newPositionen = new ArrayList(getPositionen().size());

      for (RechnungsPosition position : getPositionen())
      {
        // Einzelnachweis-Positionen ignorieren, wenn Abwesenheit "Einzelnachweis" nicht gewuenscht ist
        if (ignoriereAbwesenheiten(position, rechAbwesenheit))
        {
          newPositionen.add(position);
          continue;
        }

        Leistungstyp leistungstyp = position.getLeistung().getLeistungstyp();
        String leistungsNr = position.getLeistungsNummer();
        // A position is left alone unless its Leistungstyp equals the reduced type, or its
        // Leistungsnummer equals the number of the reduced Leistung. If either type is null, only
        // the number match can select it.
        if (((leistungstyp == null || vermLeistung.getLeistungstyp() == null)
             || !leistungstyp.equals(vermLeistung.getLeistungstyp())) && ((vermLeistung.getLeistung() == null) || (!leistungsNr.equals(vermLeistung.getLeistung().getNummer()))))
        {
          newPositionen.add(position);

          // Positionen, welche sich mit einem Zeitraum schneiden, sollen mit einem Hinweis gespeichert werden
          if ("E".equals(grund.getVeraenderungsArt()) &&
              position.getGueltigBis().getEndOfDay().isGreaterThanOrEqualTo(mindZeitraum.getGueltigVon()) &&
              mindZeitraum.getGueltigBis().isGreaterThanOrEqualTo(position.getGueltigVon()))
          {
            position.setVeraenderungsgrund(grund);
          }
          continue;
        }

        // Positions without an amount are never split. Positions that do not allow reduction are
        // also kept, except those of type Eigenanteil Kurzzeit, which are always reducible here.
        if (position.getBetrag() == null ||
            !position.isMindernAllowed() && !Leistungstyp.createTypEigenanteilKurzzeit().equals(position.getLeistung().getLeistungstyp()))
        {
          newPositionen.add(position);
        }
        else
        {
          // The overlap test compares the position's end of day with the reduction start, so a
          // position ending on the day the reduction begins still counts as overlapping. Positions
          // with no overlap stay unchanged.
          if ((position.getGueltigBis().getEndOfDay().isGreaterThanOrEqualTo(mindZeitraum.getGueltigVon())) &&
              (mindZeitraum.getGueltigBis().isGreaterThanOrEqualTo(position.getGueltigVon())))
          {
            // A 100 percent rate keeps the position whole and does not split it. The exception is
            // a reason marked Tagespflege only for self-payers; that reason still splits at 100
            // percent.
            if (mindZeitraum.getProzentsatz().getSatz().doubleValue() == 100 && !grund.isTagespflegeNurSelbstzahler())
            {
              newPositionen.add(position);
            }
            else
            {
              teileRechnungspositionenAuf(newPositionen, position, mindZeitraum, iMonatsanfang, iMonatsende, grund, rechAbwesenheit);
              positionenGemindert = true;
            }
          }
          else
          {
            newPositionen.add(position);
            continue;
          }
        }
      }
      iPositionen = newPositionen;
    }

    // Keine Position gemindert: Abwesenheit ggf. ohne Minderung vermerken
    if (!positionenGemindert)
    {
      // This runs only when no reduction period split any position. The absence is then recorded
      // without a reduction.
      addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);
    }
  }

  private boolean ignoriereAbwesenheiten(RechnungsPosition position, RechnungsAbwesenheit rechAbwesenheit)
      throws Exception
  {
    VereinbarteLeistung vLeistung = position.getVereinbarteLeistung();
    // Positions that need individual proof are not reduced by absences unless the client sets a
    // Tagespflege-absence start date on or before this month's start. Without an agreed service,
    // the Leistung's own flag decides.
    if (!isBeachteTagespflegeAbwesenheit() && ((vLeistung != null && vLeistung.getIsEinzelnachweisErforderlich()) || (vLeistung == null && position.getLeistung().isEinzelnachweis())))
    {
      if (rechAbwesenheit != null)
      {
        DanDate von = rechAbwesenheit.getAbwesendVon();
        DanDate bis = rechAbwesenheit.getAbwesendBis();
        // An open-ended absence is treated as lasting until the end of the billing month.
        if (bis == null)
        {
          bis = iMonatsende;
        }

        // Es wird nur ermittelt, ob in diesem Zeitraum Einzelnachweise vorliegen
        ArrayList<WBLeistungsWrapper> lList = new ArrayList<WBLeistungsWrapper>();
        lList.add(new WBLeistungsWrapper(position));
        // The query only checks whether proofs exist in the absence period. If they do, a note is
        // issued, but the position is still skipped.
        if (!iCache.queryLeistungsnachweise(lList, von.getStartOfDay(), bis.getEndOfDay()).isEmpty())
        {
          String text = resources.getString("error.einzelnachweisBeiAbwesenheit.part1") + " " +
                        position.getLeistungsNummer()                                   + " " +
                        "\"" + position.getLeistung().getBezeichnung() + "\""           + " " +
                        resources.getString("error.einzelnachweisBeiAbwesenheit.part2") + " " +
                        von                                                             + " " +
                        resources.getString("error.einzelnachweisBeiAbwesenheit.part3") + " " +
                        bis                                                             + " " +
                        resources.getString("error.einzelnachweisBeiAbwesenheit.part4");
          // This is only a note, not an error. The billing run continues.
          fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 23, text, iBewohner));
        }
      }
      // True is also returned when there is no absence. The caller then keeps the position
      // unchanged.
      return true;
    }
    return false;
  }

  private boolean isBeachteTagespflegeAbwesenheit()
  {
    DanDate lAbwesenheitTagespflegeSeit = danConnection.getCurrentMandant().getAbwesenheitTagespflegeSeit();
    // A null date means Tagespflege absences are never considered for these positions.
    return lAbwesenheitTagespflegeSeit != null && lAbwesenheitTagespflegeSeit.isSmallerThanOrEqualTo(iMonatsanfang);
  }

  private void teileRechnungspositionenAuf(ArrayList newPositionen, RechnungsPosition position, Minderungszeitraum mindZeitraum,
                                           DanDate monatsanfang, DanDate monatsende, Veraenderungsgrund grund, RechnungsAbwesenheit rechAbwesenheit) throws Exception
  {
    // The time of day is dropped, so the boundary comparisons and the day before and day after are
    // computed on whole days.
    DanDate minderungVon = mindZeitraum.getGueltigVon().getDatumOhneZeit();
    DanDate minderungBis = mindZeitraum.getGueltigBis().getDatumOhneZeit();
    DanDate posGueltigVon = position.getGueltigVon();
    DanDate posGueltigBis = position.getGueltigBis();

    RechnungsPosition newPosition = null;
    String newText  = position.getBezeichnung();
    double minderungsfaktor = mindZeitraum.getProzentsatz().getValue();
    // The amount is scaled once by the factor and then prorated per piece. For example, an amount
    // of 300 with a factor of 0.5 gives 150 for the whole original span, before cutting it to the
    // piece's days.
    Money newBetrag = position.getBetrag().multiply(minderungsfaktor);
    Money newBetragPK = position.getBetragPflegekasse();
    // The care-insurance amount may be null. In that case it stays null and is not scaled.
    if (newBetragPK != null)
      newBetragPK = newBetragPK.multiply(minderungsfaktor);

    // Minderungszeitraum entspricht der Positionsgroesse
    if (posGueltigVon.isGreaterThanOrEqualTo(minderungVon) && minderungBis.isGreaterThanOrEqualTo(posGueltigBis))
    {
      position.setBezeichnung(newText);
      position.setBetrag(newBetrag);
      position.setBetragPflegekasse(newBetragPK);
      position.setVeraenderungsgrund(grund);
      position.setRechnungsAbwesenheit(rechAbwesenheit);
      position.setMinderungsfaktor(minderungsfaktor);

      // A reduced amount of zero drops the position from the result. The absence is recorded
      // instead, so it still appears without a billed line.
      if (!newBetrag.isNull())
        newPositionen.add(position);
      else
        addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);
    }
    // Ende der Position liegt ausserhalb des Minderungszeitraumes
    else if (posGueltigVon.isGreaterThanOrEqualTo(minderungVon) && posGueltigBis.isGreaterThan(minderungBis))
    {
      // Es muss eine Position angelegt werden, die von gueltigVon bis minderungBis geht
      newPosition = (RechnungsPosition) position.clone();
      newPosition.setGueltigBis(minderungBis);
      newPosition.setBezeichnung(newText);
      // Proration uses the piece's span against the original position span within the billing
      // month. The original position is passed as the reference, not the clone.
      newPosition.setBetrag(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newBetrag, newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setBetragPflegekasse(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newBetragPK, newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setVeraenderungsgrund(grund);
      newPosition.setAnzahl(getAnzahl(newPosition.getEinheit(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), monatsanfang, monatsende, newPosition.getLeistung(), newPosition.getVereinbarteLeistung(), iCache, danConnection));
      newPosition.setRechnungsAbwesenheit(rechAbwesenheit);
      newPosition.setMinderungsfaktor(minderungsfaktor);

      if (!newBetrag.isNull())
        newPositionen.add(newPosition);
      else
        addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);

      // Es muss eine Position angelegt werden, die von minderungBis + 1 bis gueltigBis geht
      newPosition = (RechnungsPosition) position.clone();
      // The unreduced remainder starts the day after the reduction ends. It keeps the original end
      // date, the original amount base and no reason.
      newPosition.setGueltigVon(minderungBis.getNextDay());
      newPosition.setBetrag(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newPosition.getBetrag(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setBetragPflegekasse(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newPosition.getBetragPflegekasse(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setAnzahl(getAnzahl(newPosition.getEinheit(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), monatsanfang, monatsende, newPosition.getLeistung(), newPosition.getVereinbarteLeistung(), iCache, danConnection));

      newPositionen.add(newPosition);
    }
    // Anfang der Position liegt ausserhalb des Minderungszeitraumes
    else if (minderungVon.isGreaterThan(posGueltigVon) && minderungBis.isGreaterThanOrEqualTo(posGueltigBis))
    {
      // Es muss eine Position angelegt werden, die von gueltigVon bis minderungVon - 1 geht
      newPosition = (RechnungsPosition) position.clone();
      // The unreduced head ends the day before the reduction starts, so the two pieces do not
      // share a day.
      newPosition.setGueltigBis(minderungVon.getPreviousDay());
      newPosition.setBetrag(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newPosition.getBetrag(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setBetragPflegekasse(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newPosition.getBetragPflegekasse(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setAnzahl(getAnzahl(newPosition.getEinheit(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), monatsanfang, monatsende, newPosition.getLeistung(), newPosition.getVereinbarteLeistung(), iCache, danConnection));
      newPositionen.add(newPosition);

      // Es muss eine Position angelegt werden, die von minderungVon bis gueltigBis geht
      newPosition = (RechnungsPosition) position.clone();
      newPosition.setGueltigVon(minderungVon);
      newPosition.setBezeichnung(newText);
      newPosition.setBetrag(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newBetrag, newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setBetragPflegekasse(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newBetragPK, newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setVeraenderungsgrund(grund);
      newPosition.setAnzahl(getAnzahl(newPosition.getEinheit(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), monatsanfang, monatsende, newPosition.getLeistung(), newPosition.getVereinbarteLeistung(), iCache, danConnection));
      newPosition.setRechnungsAbwesenheit(rechAbwesenheit);
      newPosition.setMinderungsfaktor(minderungsfaktor);

      if (!newBetrag.isNull())
        newPositionen.add(newPosition);
      else
        addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);
    }
    // Der Minderungszeitraum liegt innerhalb der Position
    else
    {
      // Es muss eine Position angelegt werden, die von GueltigVon bis minderungVon - 1 geht
      if (minderungVon.getPreviousDay().isGreaterThanOrEqualTo(posGueltigVon))
      {
        newPosition = (RechnungsPosition) position.clone();
        newPosition.setGueltigBis(minderungVon.getPreviousDay());
        newPosition.setBetrag(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newPosition.getBetrag(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
        newPosition.setBetragPflegekasse(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newPosition.getBetragPflegekasse(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
        newPosition.setAnzahl(getAnzahl(newPosition.getEinheit(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), monatsanfang, monatsende, newPosition.getLeistung(), newPosition.getVereinbarteLeistung(), iCache, danConnection));
        newPositionen.add(newPosition);
      }

      // Es muss eine Position angelegt werden, die von minderungVon bis minderungBis geht
      newPosition = (RechnungsPosition) position.clone();
      newPosition.setGueltigVon(minderungVon);
      newPosition.setGueltigBis(minderungBis);
      newPosition.setBezeichnung(newText);
      newPosition.setBetrag(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newBetrag, newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setBetragPflegekasse(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newBetragPK, newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setVeraenderungsgrund(grund);
      newPosition.setAnzahl(getAnzahl(newPosition.getEinheit(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), monatsanfang, monatsende, newPosition.getLeistung(), newPosition.getVereinbarteLeistung(), iCache, danConnection));
      newPosition.setRechnungsAbwesenheit(rechAbwesenheit);
      newPosition.setMinderungsfaktor(minderungsfaktor);

      if (!newBetrag.isNull())
        newPositionen.add(newPosition);
      else
        addGgfAbwesenheitenOhneMinderungen(rechAbwesenheit);

      // Es muss eine Position angelegt werden, die von minderungBis + 1 bis gueltigBis geht
      newPosition = (RechnungsPosition) position.clone();
      newPosition.setGueltigVon(minderungBis.getNextDay());
      newPosition.setBetrag(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newPosition.getBetrag(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setBetragPflegekasse(berechnePreisMitAltemZeitraum(newPosition.getEinheit(), newPosition.getBetragPflegekasse(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), position.getGueltigVon(), position.getGueltigBis(), monatsanfang, monatsende));
      newPosition.setAnzahl(getAnzahl(newPosition.getEinheit(), newPosition.getGueltigVon(), newPosition.getGueltigBis(), monatsanfang, monatsende, newPosition.getLeistung(), newPosition.getVereinbarteLeistung(), iCache, danConnection));

      newPositionen.add(newPosition);
    }
  }

  /**
   * Legt abhaengig von den automatischen Preisen und den Zeitraeumen
   * Rechnungspositionen an. Falls keine entsprechenden Preise
   * vorliegen, wird ein Fehler gemeldet.
   * @throws Exception
   */
  private void createPflegestufenUnabhaengigeRechnungspositionen(boolean pAutomatischeLeistungplanung) throws Exception
  {
    addGgfFehlermeldungAutomatikAus(pAutomatischeLeistungplanung);

    // The error state from the Pflegeart periods is passed on to every automatic position created
    // below.
    boolean fehlerIstAufgetreten = createPflegeartAbhaengigeZeitraeume();
    // The periods must be built before positions are created, because each price is matched
    // against iZeitraeume.
    createKostentraegerAbhaengigeZeitraeume();

    if (pAutomatischeLeistungplanung)
    {
      // Room-dependent positions are created first, and only when automatic planning is on. The
      // periods are built in both cases.
      createZimmerabhaengigeRechnungspositionen();

      for (int i = 0; i < automatischePreise.size(); i++)
      {
        Preis preis = automatischePreise.get(i);
        Leistung leistung = preis.getLeistung();

        // The shared Preis objects in automatischePreise are clamped in place to the billing
        // month. Open or wider bounds become the month start and the month end.
        if ((preis.getGueltigVon() == null) || (iMonatsanfang.isGreaterThanOrEqualTo(preis.getGueltigVon())))
        {
          preis.setGueltigVon(iMonatsanfang);
        }
        if ((preis.getGueltigBis() == null) || (preis.getGueltigBis().isGreaterThanOrEqualTo(iMonatsende)))
        {
          preis.setGueltigBis(iMonatsende);
        }

        // Auch wenn die Preise nicht Pflegestufenabhaengig sind, so ist
        // doch die Art der Pflege zu beruecksichtigen
        if (leistung.getPflegestufe() == null)
        {
          for (int k = 0; k < iZeitraeume.size(); k++)
          {
            Zeitraum zeitraum = (Zeitraum)iZeitraeume.get(k);

            // A price applies to a period only if the Pflegeart matches or is unset, and the
            // Kostentraeger type matches or is unset. Pflegekasse automatic services skip the
            // Kostentraeger check. The period must also overlap the price, and the Leistung must
            // be automatic.
            if (((leistung.getPflegeart() == null) || (zeitraum.getPflegeartId().equals(leistung.getPflegeart().getId()))) &&
                (isPflegekassenAutoLeistung(leistung) || (leistung.getKostentraegerArt() == null) || (zeitraum.getKostentraegerArt().equals(leistung.getKostentraegerArt()))) &&
                ((preis.getGueltigBis().isGreaterThanOrEqualTo(zeitraum.getGueltigVon())) &&
                 ((zeitraum.getGueltigBis().isGreaterThanOrEqualTo(preis.getGueltigVon()))) &&
                  (isAutoLeistung(leistung))))
            {
              // A clone is cut to the intersection of period, price and automatic range, so the
              // clamped shared price stays reusable for the next period.
              Preis preisClone = (Preis)preis.clone();
              preisClone.setGueltigVon(getMaximalesGueltigVon(zeitraum.getGueltigVon(), preis.getGueltigVon(), preis.getLeistung().getAutomatikGueltigVon()));
              preisClone.setGueltigBis(getMinimalesGueltigBis(zeitraum.getGueltigBis(), preis.getGueltigBis(), preis.getLeistung().getAutomatikGueltigBis()));

              if (preis.getBetrag() != null)
              {
                ArrayList<RechnungsPosition> lPosition = createAutomatischeRechnungspositionen(preisClone, zeitraum, fehlerIstAufgetreten);

                // Wenn Kurzzeitpflege-Eigenanteile bereits vereinbart sind, keinen weiteren Eigenanteil Kurzzeit
                // anlegen, weil ansonsten doppelte Positionen fuer den Eigenanteil Kurzzeit entstehen
                if (!lPosition.isEmpty() && Leistungstyp.createTypEigenanteilKurzzeit().equals(lPosition.get(0).getLeistung().getLeistungstyp()) && esGibtVereinbarteEigenanteileKurzzeit())
                  continue;

                // Wenn der Zeitraum durch einen Veraenderungsgrund (Fehlzeit o.ae.) aufgetrennt wurde, so einfach
                // mehrere Positionen anlegen
                getPositionen().addAll(lPosition);
              }
              else
              {
                // A price without an amount produces an error instead of a position and marks the
                // automatic positions as faulty.
                addMissingPreisError(preis.getLeistung(), preisClone.getGueltigVon(), preisClone.getGueltigBis());

                this.fehlerInAutomatischenPositionen = true;
              }
            }
          }
        }
      }
    }
  }

  private DanDate getMaximalesGueltigVon(DanDate pZeitraumVon, DanDate pPreisVon, DanDate pAutomatikVon)
  {
    DanDate maxVon = DanDate.getMaximum(pZeitraumVon, pPreisVon);
    // The automatic start goes through setGgfMonatsanfang before taking the latest of the three
    // start dates.
    DanDate automatikVon = iPruefung.setGgfMonatsanfang(pAutomatikVon);
    return DanDate.getMaximum(maxVon, automatikVon);
  }

  private DanDate getMinimalesGueltigBis(DanDate pZeitraumBis, DanDate pPreisBis, DanDate pAutomatikBis)
  {
    DanDate minBis = DanDate.getMinimum(pZeitraumBis, pPreisBis);
    DanDate automatikBis = pAutomatikBis;
    // A missing automatic end means the service runs to the end of the month.
    if (automatikBis == null)
      automatikBis = iMonatsende;
    return DanDate.getMinimum(minBis, automatikBis);
  }
}
