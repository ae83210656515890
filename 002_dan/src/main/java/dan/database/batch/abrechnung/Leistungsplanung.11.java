package dan.database.batch.abrechnung;
import dan.controlling.DanFactory;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.StammdatenQueryHandler;
import dan.database.TableNames;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.database.implementation.SQLKeyWords;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Leistungsnachweis;
import dan.stammdaten.businessObjects.Preis;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.Steuersatz;
import dan.stammdaten.businessObjects.Umsatzsteuer;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.util.WBLeistungsWrapper;
import dan.util.DanDate;
import dan.util.DanDateUtil;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.bereiche.BereichHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Leistungsplanung implements ColumnNames, TableNames, SQLKeyWords {

  // Anzahl aus welchen direkt durchgereicht wird ohne sich etwas anzuschauen
  protected static final Double ANZAHL_EINS = new Double(1.0);

  private DanDate iMonatsanfang = null;
  private DanDate iMonatsende = null;

  // Liste für alle aktuell bereits aufgetretenen Fehlermeldungen
  protected FehlermeldungenListe fehlermeldungen = null;
  // Der aktuelle Bewohner
  private Bewohner iBewohner = null;
  // Die aktuelle DanConnection
  protected DanConnection danConnection = null;
  protected StammdatenQueryHandler stammdatenQuery = null;
  // Daten aus der Klientenpreisliste - Soll die Liste aller automatisch
  // generierten Preise des Bewohners beinhalten
  private ArrayList<Preis> automatischePreise = null;
  // Liste von BOs der Klasse PflegestufenHistorie
  private ArrayList pflegestufenHistListe = null;
  // Liste von BOs der Klasse PflegeartHistorie, die alle Pflegearten und deren
  // von- bzw. bis-Daten enthält, die zum Monatsabrechnungszeitraum bzw. zum
  // Bewohner passen
  protected ArrayList iPflegeartenHist = null;
  // Liste von BOs der Klasse KostentraegerBeziehung, die alle
  // Kostentraegerbeziehungen an verschiedenen Tagen
  // (Kostentraegervon bis Kostentraegerbis) enthält, die zum
  // Monatsabrechnungszeitraum bzw. zum Bewohner passen
  protected ArrayList<KostentraegerBeziehung> iKostentraegerBeziehungen = null;
  // Ergebnisliste mit allen Rechnungspositionen
  protected ArrayList<RechnungsPosition> iPositionen = null;
  // Liste von BOs der Klasse Zeitraum, die alle Stichtage beinhaltet
  protected ArrayList iZeitraeume = new ArrayList();
  // Liste von VereinbarteLeistungen nur mit den zusätzlichen Eigenschaften des
  // Bewohners
  protected ArrayList iVereinbarteLeistungen = null;
  // Liste von Abwesenheiten des Bewohners im Abrechnungszeitraum
  private ArrayList iAbwesenheiten = null;
  protected ResourceBundle resources = ResourceBundle.getBundle("dan.resources.abrechnung");
  // Maximalen Tag bis dem Monatsende an welchem berechnet wird
  protected DanDate iMaximalerBerechnungstag = new DanDate(1, 1, 1900);

  // Cache mit bereits gefundenen Umsatzsteuersätzen
  private HashMap iSteuerCache = new HashMap();

  private LeistungsplanungsCache iCache = null;

  private AbrechnungsCache iAbrechnungsCache;

  protected LeistungsplanungVersion1 iLeistungsplanungV1;

  /**
   * Hier wird zu einem gegebenen Preis geprüft über welche möglichen versteckten übergreifenden
   * Kostenträgerbeziehungen sich der Preis wirklich erstreckt, und so mehrere Preispositionen
   * erzeugt werden
   * Zur Erstellung von Bereichen wird der BereichHandler benutzt welcher nach einem Merge-Verfahren
   * arbeitet :)
   * 
   * @param pPreis der Preis welcher aufgesplittet werden soll
   * @param pArt die Kostenträgerart über welche der Preis gesplittet werden soll
   * @param pNurKostentraegerBereiche wenn true, liefert diese Methode nur die Bereiche zurück
   *          an denen der Kostenträger aktiv ist, wenn false dann die kompletten Bereiche des Preises
   * @return Liste von Bereichen, die den Preis gesplittet wiedergeben
   * @throws Exception
   */
  private ArrayList<BereichHandler.Bereich<DanDate>> getKostentraegerBereiche(BereichHandler.Bereich<DanDate> pPreis,
      KostentraegerArt pArt, boolean pNurKostentraegerBereiche) throws Exception {
    ArrayList<BereichHandler.Bereich<DanDate>> lPositionsBereiche = new ArrayList<>();
    lPositionsBereiche.add(pPreis);
    // Without active cost splitting the price range is returned unchanged as a single-entry list.
    if (getAbrechnungsCache().getKostenaufteilung().isActive(iMonatsanfang)) {
      BereichHandler<DanDate> lBereichHandler = new BereichHandler<>();
      BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
      BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
      BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<>();
      ArrayList<BereichHandler.Bereich<DanDate>> lKassenBereiche = new ArrayList<>();
      for (KostentraegerBeziehung lBeziehung : iKostentraegerBeziehungen) {
        if (pArt.equals(lBeziehung.getKostentraegerArt())) {
          ((ArrayList) lKassenBereiche).add(lBeziehung);
        }
      }
      // Ranges of the payer type are sorted and merged first so that the AND below works on
      // non-overlapping ranges.
      lKassenBereiche = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lBereichHandler.sort(lKassenBereiche, lComparator),
          lComparator, lChanger, lMergeHandler);
      // Keeps only the part of the price range during which a payer of the given type is active.
      lPositionsBereiche = lBereichHandler.getLogicalAND(lPositionsBereiche, lKassenBereiche, lComparator, lChanger, lMergeHandler);

      // Wenn nicht gewünscht dass nur die Kostenträgerbereiche zurück
      // geliefert werden sollen, dann wird alle Zeit hingezuaddiert, an denen
      // der Preis gemeint ist, nur kein Kostenträger aktiv war
      if (!pNurKostentraegerBereiche) {
        // Adds the gaps inside the price range with no active payer, so the returned ranges
        // together cover the whole price range.
        lPositionsBereiche.addAll(((BereichHandler) lBereichHandler).sucheLeereBereiche(pPreis.getVon(), pPreis.getBis(),
            lPositionsBereiche, lComparator, lChanger, lMergeHandler));
      }
    }
    return lPositionsBereiche;
  }

  /**
   * Erzeugt zu einem automatischen Preis die Rechnungsposition für den
   * übergebenen Zeitraum mit Anzahl, Betrag und Betrag der Pflegekasse
   * 
   * @param pPreis
   * @param pZeitraum
   * @param fehlerIstAufgetreten wenn true, wird die Position als fehlerhaft markiert
   * @return RechnungsPosition
   */
  private RechnungsPosition createAutomatischeRechnungsposition(Preis pPreis, Zeitraum pZeitraum, boolean fehlerIstAufgetreten)
      throws Exception {
    Leistung lLeistung = pPreis.getLeistung();
    RechnungsPosition lRechnungsPosition = createNewRechnungsPosition(lLeistung, pZeitraum.getPflegeartId());
    lRechnungsPosition.setBewohner(iBewohner);
    lRechnungsPosition.setKostentraegerArt(pZeitraum.getKostentraegerArt());

    // Automatic care-insurance services take the payer type from the service, overriding the one
    // from the period.
    if (isPflegekassenAutoLeistung(lLeistung)) {
      lRechnungsPosition.setKostentraegerArt(lLeistung.getKostentraegerArt());
    }

    lRechnungsPosition.setGueltigVon(pPreis.getGueltigVon());
    lRechnungsPosition.setGueltigBis(pPreis.getGueltigBis());
    lRechnungsPosition.setAnzahl(
        getAnzahl(lLeistung.getEinheit(), pPreis.getGueltigVon(), pPreis.getGueltigBis(), iMonatsanfang, iMonatsende, lLeistung, null, iCache, danConnection));
    // The position is passed so that with cost splitting the amount can be derived through it; the
    // care-insurance amount is passed null and so is never split.
    lRechnungsPosition.setBetrag(berechnePreis(lLeistung.getEinheit(), pPreis.getBetrag(), pPreis.getGueltigVon(),
        pPreis.getGueltigBis(), lRechnungsPosition));
    lRechnungsPosition.setBetragPflegekasse(
        berechnePreis(lLeistung.getEinheit(), pPreis.getBetragPflegekasse(), pPreis.getGueltigVon(), pPreis.getGueltigBis(), null));

    // Beträge von Eigenanteilen Kurzzeit müssen negativ sein
    if (Leistungstyp.createTypEigenanteilKurzzeit().equals(lRechnungsPosition.getLeistung().getLeistungstyp())) {
      lRechnungsPosition.setBetrag(lRechnungsPosition.getBetrag().negate());
    }
    if (fehlerIstAufgetreten) {
      lRechnungsPosition.setFehlerhaft();
    }
    lRechnungsPosition.setVeraenderungsgrund(pZeitraum.getEntlassungsgrund());
    return lRechnungsPosition;
  }

  /**
   * berechnet den korrekten Preis
   * 
   * @param pEinheit
   *          : Zeiteinheit für die der Preis ermittelt werden soll (Tag/Monat/...)
   * @param pEinzelpreis
   *          : zeiteinheitbezogener Preis
   * @param pGueltigVon
   *          : erster Tag für den der Preis zutrifft
   * @param pGueltigBis
   *          : letzter Tag für den der Preis zutrifft
   * @param pPosition
   *          kann null sein; ist sie gesetzt und die Kostenaufteilung aktiv, wird der
   *          Betrag über die Position ermittelt
   * @return Money korrekt anteiliger Gesamtpreis
   */
  private Money berechnePreis(Einheit pEinheit, Money pEinzelpreis, DanDate pGueltigVon, DanDate pGueltigBis, RechnungsPosition pPosition) {
    // Per-unit prices are returned before the null check, so a null unit price for these units is
    // returned as null without an error message.
    if (pEinheit.equals(Einheit.TAG) || pEinheit.equals(Einheit.FAKTOR) || pEinheit.equals(Einheit.KILOMETER)
        || pEinheit.equals(Einheit.STUNDE)) {
      // Zeiteinheit Tag, dabei Gültigkeitszeitraum des Preises frei -> Preis wird unveraendert uebernommen
      return pEinzelpreis;
    }
    if (pEinzelpreis == null) {
      // kein Preis hinterlegt
      return null;
    }

    if (pEinheit.equals(Einheit.MONAT)) {
      try {
        // The whole-month check compares against the billing month; with cost splitting active,
        // the amount is set on the position first because the called method reads it from there.
        if (iMonatsanfang.isGreaterThanOrEqualTo(pGueltigVon) && pGueltigBis.isGreaterThanOrEqualTo(iMonatsende)) {
          // Preis wurde im ganzen Monat vereinbart -> Preis wird unveraendert uebernommen
          if (pPosition != null && iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang)) {
            pPosition.setBetrag(pEinzelpreis);
            return getBetragAngebrochenerZeitraumInkoRegel(pPosition.getLeistung(), pPosition);
          } else {
            return pEinzelpreis;
          }
        } else {
          // With cost splitting active a partial month is priced via an agreed service built only
          // for this call; otherwise it falls through to the day-based proration below.
          if (pPosition != null && iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang)) {
            VereinbarteLeistung lVereinbarteLeistung = new VereinbarteLeistung();
            lVereinbarteLeistung.setLeistung(pPosition.getLeistung());
            lVereinbarteLeistung.setEinzelpreis(pEinzelpreis);
            pPosition.setBetrag(pEinzelpreis);
            return getBetragImAngebrochenenZeitraum(lVereinbarteLeistung, pEinheit, pPosition);
          }
        }
      } catch (Exception lEx) {
        throw new DanWrappedRunTimeException(lEx);
      }
      // Preis im Monat nur anteilig vereinbart -> Tage, an den der Preis gezahlt wird,
      // werden durch die Tage des Monats geteilt, um auf einen Einzelpreis zu
      // kommen, dann werden aber wiederum die Tage, an den der Preis berechnet wird, mit dem Einzelpreis
      // multipliziert
      double anzTage = pGueltigBis.getDay() - pGueltigVon.getDay() + 1;
      // Example: monthly price 300 valid from 11th to 20th of a 30-day month gives 300 * 10 / 30 =
      // 100. Only day numbers are used, so the range must lie within the billing month.
      return pEinzelpreis.multiply(anzTage / iMonatsende.getDay());
    } else {
      // sonstige Zeiteinheiten bislang nicht realsiert
      String meldungText = resources.getString("error.einheit.part1") + " " + pEinheit + " " + resources.getString("error.einheit.part3");
      fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 12, meldungText, iBewohner));
      return null;
    }
  }

  // Berechnet den anteiligen Preis für einen Zeitraum, bezogen auf einen
  // alten Zeitraum, für den der Einzelpreis galt
  public static Money berechnePreisMitAltemZeitraum(Einheit pEinheit, Money pEinzelpreis, DanDate pGueltigVon, DanDate pGueltigBis,
      DanDate pGueltigVonAlt, DanDate pGueltigBisAlt, DanDate pMonatsanfang, DanDate pMonatsende) {
    if (pEinheit.equals(Einheit.TAG) || pEinheit.equals(Einheit.FAKTOR)) {
      // Zeiteinheit Tag, dabei Gültigkeitszeitraum des Preises frei -> Preis wird unveraendert uebernommen
      return pEinzelpreis;
    }
    if (pEinzelpreis == null) {
      // kein Preis hinterlegt
      return null;
    }

    if (pEinheit.equals(Einheit.MONAT)) {
      // Der neue Zeitraum entspricht dem alten. Der Preis bleibt gleich.
      if (pGueltigVon.equals(pGueltigVonAlt) && pGueltigBis.equals(pGueltigBisAlt)) {
        return pEinzelpreis;
      }
      // Die Tage des neuen Zeitraums werden durch die Tage geteilt, für die der
      // Einzelpreis galt, und mit dem Einzelpreis multipliziert
      double anzTage = pGueltigBis.getDay() - pGueltigVon.getDay() + 1;
      double teiler = 0;
      // Divisor is the month length when the old range covered the whole billing month, else the
      // old range's own inclusive day count; example: old 1st to 15th, new 1st to 10th gives 10 /
      // 15 of the price.
      if (pMonatsanfang.isGreaterThanOrEqualTo(pGueltigVonAlt) && pGueltigBisAlt.isGreaterThanOrEqualTo(pMonatsende)) {
        // Alter Zeitraum umfasst den ganzen Monat -> Teiler sind die Tage des Monats
        teiler = pMonatsende.getDay();
      } else {
        // Alter Zeitraum nur anteilig im Monat -> Teiler sind die Tage des alten Zeitraums
        teiler = pGueltigBisAlt.getDay() - pGueltigVonAlt.getDay() + 1;
      }
      return pEinzelpreis.multiply(anzTage / teiler);
    }
    // Für sonstige Zeiteinheiten wird der Einzelpreis einfach zurückgegeben
    return pEinzelpreis;
  }

  /**
   * Anzahl ermitteln
   * 
   * @param pEinheit
   *          : Zeiteinheit für die die Anzahl berechnet werden soll
   * @param pGueltigVon
   *          : Start des Gültigkeitszeitraums
   * @param pGueltigBis
   *          : Ende des Gültigkeitszeitraums
   * @param pMonatsAnfang
   *          : Anfang des Abrechnungsmonats
   * @param pMonatsEnde
   *          : Ende des Abrechnungsmonats
   * @param pLeistung
   *          zu der die Anzahl ermittelt werden soll
   * @param pVereinbarteLeistung
   *          kann Null sein wenn das sich der Zeitraum nicht auf eine vereinbarte
   *          Leistung sondern auf eine Pflegekassen oder Staffellesitung bezieht
   * @param pCache
   *          kann null sein
   * @throws Exception
   */
  protected static Double getAnzahl(
      Einheit pEinheit,
      DanDate pGueltigVon,
      DanDate pGueltigBis,
      DanDate pMonatsAnfang,
      DanDate pMonatsEnde,
      Leistung pLeistung,
      VereinbarteLeistung pVereinbarteLeistung,
      LeistungsplanungsCache pCache,
      DanConnection pDanConnection) throws Exception {
    return getAnzahl(pEinheit,
        pGueltigVon,
        pGueltigBis,
        pMonatsAnfang,
        pMonatsEnde,
        null,
        pLeistung,
        pVereinbarteLeistung,
        pCache,
        pDanConnection);
  }

  /**
   * siehe andere Implementierung der Methode
   */
  private static Double getAnzahl(
                          Einheit pEinheit,
                          DanDate pGueltigVon,
                          DanDate pGueltigBis,
                          DanDate pMonatsAnfang,
                          DanDate pMonatsEnde,
                          Double pDefaultWert,
                          Leistung pLeistung,
                          VereinbarteLeistung pVLeistung,
                          LeistungsplanungsCache pCache,
                          DanConnection pDanConnection) throws Exception {
    return getAnzahl(pEinheit,
        pGueltigVon,
        pGueltigBis,
        pMonatsAnfang,
        pMonatsEnde,
        pDefaultWert,
        null,
        null,
        false,
        pLeistung,
        pVLeistung,
        pCache,
        pDanConnection);
  }

  /**
   * Anzahl ermitteln
   * 
   * @param pEinheit
   *          : Zeiteinheit für die die Anzahl berechnet werden soll
   * @param pGueltigVon
   *          : Start des Gültigkeitszeitraums
   * @param pGueltigBis
   *          : Ende des Gültigkeitszeitraums
   * @param pMonatsAnfang
   *          : Anfang des Abrechnungsmonats
   * @param pMonatsEnde
   *          : Ende des Abrechnungsmonats
   * @param pDefaultWert
   *          Default Anzahl
   * @param pAnzahl
   *          ursprüngliche Anzahl; ist sie negativ, wird auch das Ergebnis negativ
   * @param pImEinzelnachweisGespeicherteDauer
   *          Teiler für die anteilige Anzahl statt der Tage des Monats, kann null sein
   * @param pImEinzelnachweisGespeicherteDauerNichtBerücksichtigen
   *          wenn true, wird bei der Einheit Faktor nicht der Durchschnitt des Mandanten genommen
   * @param pLeistung
   *          zu der die Anzahl ermittelt werden soll
   * @param pVLeistung
   *          kann Null sein wenn das sich der Zeitraum nicht auf eine vereinbarte Leistung
   *          sondern auf eine Pflegekassen oder Staffellesitung bezieht
   * @param pCache
   *          kann null sein
   * @throws Exception
   */
  public static Double getAnzahl(
                          Einheit pEinheit,
                          DanDate pGueltigVon,
                          DanDate pGueltigBis,
                          DanDate pMonatsAnfang,
                          DanDate pMonatsEnde,
                          Double pDefaultWert,
                          Double pAnzahl,
                          Integer pImEinzelnachweisGespeicherteDauer,
                          boolean pImEinzelnachweisGespeicherteDauerNichtBerücksichtigen,
                          Leistung pLeistung,
                          VereinbarteLeistung pVLeistung,
                          LeistungsplanungsCache pCache,
                          DanConnection pDanConnection)
          throws Exception {
    Double lAnzahlInt = getAnzahlInternal(pEinheit,
        pGueltigVon,
        pGueltigBis,
        pMonatsAnfang,
        pMonatsEnde,
        pDefaultWert,
        pAnzahl,
        pImEinzelnachweisGespeicherteDauer,
        pImEinzelnachweisGespeicherteDauerNichtBerücksichtigen,
        pLeistung,
        pVLeistung,
        pCache,
        pDanConnection);
    if (pAnzahl != null && lAnzahlInt != null && pAnzahl < 0 && lAnzahlInt > 0) {
      // A negative original count marks a reversal, so a positive computed count is flipped to
      // keep the sign; zero or an already negative result is returned unchanged.
      return (lAnzahlInt * -1);
    }
    return lAnzahlInt;
  }

  /**
   * Interne Berechnung für {@link #getAnzahl(Einheit, DanDate, DanDate, DanDate, DanDate, Double, Double, Integer, boolean, Leistung, VereinbarteLeistung, LeistungsplanungsCache, DanConnection)}
   */
  private static Double getAnzahlInternal(
                          Einheit pEinheit,
                          DanDate pGueltigVon,
                          DanDate pGueltigBis,
                          DanDate pMonatsAnfang,
                          DanDate pMonatsEnde,
                          Double pDefaultWert,
                          Double pAnzahl,
                          Integer pImEinzelnachweisGespeicherteDauer,
                          boolean pImEinzelnachweisGespeicherteDauerNichtBerücksichtigen,
                          Leistung pLeistung,
                          VereinbarteLeistung pVLeistung,
                          LeistungsplanungsCache pCache,
                          DanConnection pDanConnection)
          throws Exception {
    WBLeistungsWrapper lLeistungsWrapper = null;
    if (pVLeistung != null) {
      // The single-proof flag is not loaded on this object, so the agreed service is reloaded by
      // id before the flag is read.
      if (pVLeistung.getIsEinzelnachweisErforderlich() == null) {
        pVLeistung = VereinbarteLeistung.getVereinbarteLeistung(pVLeistung.getId(), pDanConnection);
      }
      if (pVLeistung.getIsEinzelnachweisErforderlich()) {
        // Without a cache the sum is read directly from the database for the range and returned,
        // skipping all unit-based rules.
        if (pCache == null) {
          StammdatenQueryHandler lStammdatenQueryHandler = DanFactory.getStammdatenQueryHandler(pDanConnection);
          Long lAnzahl = lStammdatenQueryHandler.getSummeAnzahlLeistungsnachweise(pVLeistung.getId(), pGueltigVon, pGueltigBis);
          return new Double(lAnzahl.doubleValue());
        }
        lLeistungsWrapper = new WBLeistungsWrapper(pVLeistung);
      }
    }

    // Falls back to the service itself when no agreed service requires single proofs but the
    // service is flagged for them.
    if (lLeistungsWrapper == null && pLeistung != null && pLeistung.isEinzelnachweis()) {
      lLeistungsWrapper = new WBLeistungsWrapper(pLeistung, null, pGueltigVon, pGueltigBis);
    }
    // When a wrapper exists the count is the sum of the recorded proofs, which requires a cache;
    // the null-cache case for agreed services already returned above. A single-proof service
    // without an agreed service reaches this point even when pCache is null.
    if (lLeistungsWrapper != null) {
      // In dem Fall stammt die Anzahl aus der Summe der Leistungsnachweise
      ArrayList<Leistungsnachweis> lLeistungsnachweiseList = pCache.queryLeistungsnachweise(
          Stream.of(lLeistungsWrapper).collect(Collectors.toCollection(ArrayList::new)),
          pGueltigVon,
          pGueltigBis);
      return lLeistungsnachweiseList.stream().mapToDouble(Leistungsnachweis::getAnzahl).sum();
    }
    // Period units count as one item regardless of how many days of the month are covered; the
    // amount itself is prorated in berechnePreis.
    if (pEinheit.equals(Einheit.MONAT) || pEinheit.equals(Einheit.QUARTAL) || pEinheit.equals(Einheit.JAHR)) {
      // Zeiteinheit Monat, Quartal oder Jahr -> Anzahl=1
      return ANZAHL_EINS;
    }

    if (pEinheit.equals(Einheit.TAG)) {
      // Whole days inclusive of both ends; example: 1st to 1st gives 1, 1st to 31st gives 31.
      int anzTage = DanDate.getDifferenzInTagen(pGueltigBis, pGueltigVon) + 1;
      return new Double(anzTage);
    }

    if (pEinheit.equals(Einheit.FAKTOR)) {
      // Durchschnittliche Tage im Monat laut Mandant
      Double anzTage = pDanConnection.getCurrentMandant().getDurchschnittlicheTageImMonat();
      // Der Durchschnittswert wird genommen, wenn:
      // - der Zeitraum den ganzen Monat abdeckt
      // - das NichtBerücksichtigungs-Flag nicht gesetzt ist
      if (anzTage != null && pMonatsAnfang.isGreaterThanOrEqualTo(pGueltigVon) && pGueltigBis.isGreaterThanOrEqualTo(pMonatsEnde)
          && !pImEinzelnachweisGespeicherteDauerNichtBerücksichtigen) {
        return anzTage;
      } else {
        // Only the day-of-month numbers are subtracted, so both dates are expected in the same
        // month; example: 10th to 24th gives 15.
        int lTageImHalbenMonat = pGueltigBis.getDay() - pGueltigVon.getDay() + 1;
        return new Double(lTageImHalbenMonat);
      }
    }
    // A default value wins over the proportional scaling below, so pAnzahl is only used when no
    // default is given.
    if (pDefaultWert != null) {
      return pDefaultWert;
    }
    if (pAnzahl != null) {
      int anzahlTage = pGueltigBis.getDay() - pGueltigVon.getDay() + 1;
      int monatsLänge = pMonatsEnde.getDay();
      // A duration stored with the single record replaces the month length as divisor, so the
      // share is taken of that duration rather than of the calendar month.
      if (pImEinzelnachweisGespeicherteDauer != null) {
        monatsLänge = pImEinzelnachweisGespeicherteDauer;
      }
      // Example: pAnzahl 4.0 over days 11 to 20 of a 30-day month gives 4.0 * 10 / 30, about 1.33;
      // when the range spans exactly the month length (or the stored duration) the count is passed
      // through unscaled.
      if (monatsLänge == anzahlTage) {
        return pAnzahl;
      } else {
        return new Double(pAnzahl.doubleValue() * anzahlTage / monatsLänge);
      }
    }
    System.err.println("Leistungsplanung.getAnzahl: F\u00fcr die Einheit " + pEinheit + " ist noch keine Behandlung implementiert");
    return null;
  }

  /**
   * Es werden für alle Positionen die Umsatzsteuersätze für den jeweiligen
   * Leistungsstichtag hinzugefügt und eine RechnungsSteuer-Kopie für die
   * Rechnungsposition erzeugt
   * 
   * @throws Exception
   */
  private void setRechnungsSteuern() throws Exception {
    // While this custom setting is active no tax is attached to any position.
    if (CustomID5182.isAktive()) {
      return;
    }
    RechnungsPosition lPosition;
    Umsatzsteuer lSteuer;
    for (Object element : getPositionen()) {
      lPosition = (RechnungsPosition) element;
      // Info positions never receive a tax.
      if (!lPosition.getIsInfoPosition()) {
        lSteuer = lPosition.getLeistung().getUmsatzsteuer();
        if (lSteuer != null) {
          // The service's tax object is replaced by a cached copy loaded with its non-cancelled
          // rates, so rates are queried once per tax id.
          lSteuer = getFromCache(lSteuer);
          lPosition.setRechnungsSteuer(getRechnungsSteuer(lPosition, lSteuer));
        }
      }
    }
  }

  /**
   * Sucht den Umsatzsteuersatz zur Position
   * 
   * @param pPosition
   * @param pSteuer
   * @return RechnungsSteuer
   * @throws Exception
   */
  private RechnungsSteuer getRechnungsSteuer(RechnungsPosition pPosition, Umsatzsteuer pSteuer) throws Exception {

    // The rate is chosen by the position's start date only, even if the position spans a rate
    // change.
    DanDate lStichtag = pPosition.getGueltigVon();
    Steuersatz lSatz = getSteuersatz(pSteuer, lStichtag);
    if (lSatz == null) {
      // Es wurde kein Umsatzsteuersatz gefunden! -> Fehler -> Fehlermeldung
      String fehlerText = resources.getString("error.steuersatz");
      fehlerText = fehlerText.replace("<leistung>", pPosition.getLeistung().toString());
      fehlerText = fehlerText.replace("<monat>", DanDateUtil.getMonatsnamenJahrString(lStichtag));
      Fehlermeldung neueFehlermeldung = new Fehlermeldung(Fehlermeldung.FEHLER, 67, fehlerText, iBewohner);
      fehlermeldungen.add(neueFehlermeldung);
      // Position wurde nicht abgerechnet -> Position auf fehlerhaft setzen
      pPosition.setFehlerhaft();
      return null;
    } else if (lSatz.getSteuersatz().isUngleichNull()) {
      // Umsatzsteuersatz gefunden und dieser ungleich Null
      // -> RechnungsSteuer-Kopie erzeugen
      RechnungsSteuer lRechSteuer = new RechnungsSteuer();
      lRechSteuer.setUmsatzsteuer(lSatz.getUmsatzsteuer());
      lRechSteuer.setSteuersatz(lSatz.getSteuersatz());
      lRechSteuer.setBewohner(pPosition.getBewohner());
      return lRechSteuer;
    }
    // Umsatzsteuersatz gefunden, aber dieser auf Null -> keine RechnungsSteuer-Kopie erzeugen
    return null;
  }

  /**
   * Sucht den zum Zeitraum gehoerenden Umsatzsteuersatz in der Liste der
   * Steuersaetze
   * 
   * @param pUmsatzsteuer
   * @param pStichtag
   * @return Steuersatz
   */
  public static Steuersatz getSteuersatz(Umsatzsteuer pUmsatzsteuer, DanDate pStichtag) {
    ArrayList lSteuersaetze = pUmsatzsteuer.getSteuersaetze();
    Steuersatz satz;
    // Returns the first rate whose validity contains the date; with overlapping rates the list
    // order decides.
    for (int i = 0; i < lSteuersaetze.size(); i++) {
      satz = (Steuersatz) lSteuersaetze.get(i);
      if (DanDate.liegtZwischen(pStichtag, satz.getGueltigVon(), satz.getGueltigBis())) {
        return satz;
      }
    }
    return null;
  }

  /**
   * Gibt umsatzsteuer Objekt mit Steuersaetzen zurueck
   * 
   * @param pSteuer
   * @return Umsatzsteuer
   */
  private Umsatzsteuer getFromCache(Umsatzsteuer pSteuer) throws Exception {
    Umsatzsteuer lSteuer = (Umsatzsteuer) iSteuerCache.get(pSteuer.getId());
    if (lSteuer == null) {
      lSteuer = (Umsatzsteuer) BusinessObjectUtil.getBusinessObject(pSteuer.getId(), Umsatzsteuer.class);
      lSteuer.setSteuersaetze(Steuersatz.querySteuersaetzeNichtStorniert(pSteuer));
      iSteuerCache.put(pSteuer.getId(), lSteuer);
    }
    return lSteuer;
  }

  /**
   * Geht aus den KostentraegerBeziehungen die jeweils fuer die
   * Bewohnerabrechnung geltende Kostentraeger ermitteln. Prueft anhand der
   * Gueltigkeitsdaten des zu berechnenden Zeitraums, ob der
   * Sozialhilfekostentraeger greifen soll oder ob sich die Zeitraeume nur
   * teilweise ueberschneiden.
   * 
   * @param pGueltigVon
   *          DanDate von wann ab der Preis der Leistung zu berechnen ist
   * @param pGueltigBis
   *          DanDate bis wann der Preis der Leistung zu berechnen ist
   * @param pLeistung
   *          Leistung der Position, fuer die die Kostentraegerart ermittelt
   *          werden muss
   * @return KostentraegerArt
   */
  private KostentraegerArt getKostentraegerArt(DanDate pGueltigVon, DanDate pGueltigBis, Leistung pLeistung) {
    KostentraegerArt lKostentraegerArt = null;
    KostentraegerBeziehung lKostentraegerBeziehung = null;

    // ermittelt die Kostentraegerart fuer die Position parallel zum
    // Berechnungsdatum
    for (int i = 0; i < this.iKostentraegerBeziehungen.size(); i++) {
      lKostentraegerBeziehung = this.iKostentraegerBeziehungen.get(i);
      lKostentraegerArt = lKostentraegerBeziehung.getKostentraegerArt();
      if (lKostentraegerArt.equals(KostentraegerArt.createSozialhilfeKostentraegerArt())) {
        DanDate lGueltigVon = lKostentraegerBeziehung.getGueltigVon();
        DanDate lGueltigBis = lKostentraegerBeziehung.getGueltigBis();

        // Wenn Berechnungsdatum innerhalb des Gueltigkeitsdatums liegt:
        if ((lGueltigVon == null || pGueltigVon.isGreaterThanOrEqualTo(lGueltigVon))
            && (lGueltigBis == null || lGueltigBis.isGreaterThanOrEqualTo(pGueltigBis))) {
          return KostentraegerArt.createSozialhilfeKostentraegerArt();
        } else if ((lGueltigVon == null || pGueltigBis.isGreaterThanOrEqualTo(lGueltigVon))
            && (lGueltigBis == null || lGueltigBis.isGreaterThanOrEqualTo(pGueltigVon))) {
          // Wenn das Sozialhilfe Datum und das Berechnungsdatum
          // teilweise uebereinstimmen
          String fehlerText = resources.getString("error.kostentraegerUeberschneidung.part1") + " " + pLeistung.getNummer() + " \""
              + pLeistung.getBezeichnung() + "\" " + resources.getString("error.kostentraegerUeberschneidung.part2") + " "
              + iBewohner.toString() + " " + resources.getString("error.kostentraegerUeberschneidung.part3") + " " + pGueltigVon.toString()
              + " " + resources.getString("error.kostentraegerUeberschneidung.part4") + " " + pGueltigBis.toString() + " "
              + resources.getString("error.kostentraegerUeberschneidung.part5");
          Fehlermeldung neueFehlermeldung = new Fehlermeldung(Fehlermeldung.HINWEIS, 55, fehlerText, iBewohner);
          fehlermeldungen.add(neueFehlermeldung);
          return KostentraegerArt.createSelbstzahlerKostentraegerArt();
        }
      }
    }

    return KostentraegerArt.createSelbstzahlerKostentraegerArt();
  }

  // Gibt alle gehaltenen Referenzen frei
  public void cleanUp() {
    iMonatsanfang = null;
    iMonatsende = null;
    fehlermeldungen = null;
    iBewohner = null;
    danConnection = null;
    stammdatenQuery = null;
    automatischePreise = null;
    pflegestufenHistListe = null;
    iPflegeartenHist = null;
    iKostentraegerBeziehungen = null;
    iPositionen = null;
    iZeitraeume = null;
    iLeistungsplanungV1 = null;
    iVereinbarteLeistungen = null;
    iAbwesenheiten = null;
    resources = null;
    iMaximalerBerechnungstag = null;
  }

  /**
   * Hier wird der Geamtbetrag einer Rechnungsposition ermittelt.
   * 
   * @param pPosition
   *          RechnungsPosition
   * @return Money
   */
  public static Money getRechnungsPositionGesamtBetrag(RechnungsPosition pPosition) {
    return getGesamtBetrag(pPosition.getAnzahl(), pPosition.getBetrag());
  }

  /**
   * Hier wird der Geamtbetrag einer Rechnungsposition ermittelt.
   * 
   * @param pAnzahl
   * @param pEinzelpreis
   * @return Money
   */
  public static Money getGesamtBetrag(Number pAnzahl, Money pEinzelpreis) {
    // A missing count or price yields a zero amount instead of null, so totals can be summed
    // without null checks.
    if (pAnzahl == null || pEinzelpreis == null) {
      return Money.createMoneyMitBetragNull();
    }
    return pEinzelpreis.multiply(pAnzahl.doubleValue());
  }

  private void printPositionen(String pStelle) {
    System.err.println(getClass().getSimpleName() + " " + pStelle);
    for (RechnungsPosition lRechnungsPosition : getPositionen()) {
      System.err.println("   " + lRechnungsPosition.toStringDebug());
    }
  }

}
