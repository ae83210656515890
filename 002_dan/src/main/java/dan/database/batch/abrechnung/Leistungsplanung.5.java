package dan.database.batch.abrechnung;

import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.TableNames;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.database.implementation.SQLKeyWords;
import dan.resources.Messages_Abrechnung;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.util.DanDate;
import dan.util.DanDateUtil;
import dan.util.DanUtil;
import dan.util.Einheit;
import dan.util.Money;
import dan.util.ZeitPeriode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.ResourceBundle;

/**
 * Führt die Leistungsplanung für einen Bewohner in einem Kalendermonat durch.
 * Aus den vereinbarten Leistungen werden RechnungsPositionen erzeugt; dabei werden
 * Abwesenheiten, Pflegestufen und zweite Rechnungsempfänger berücksichtigt und
 * Fehlermeldungen bzw. Hinweise gesammelt.
 *
 * @see VereinbarteLeistung
 * @see RechnungsPosition
 * @see Fehlermeldung
 * @see InkonsistenzPruefung
 */
public class Leistungsplanung implements ColumnNames, TableNames, SQLKeyWords {

  protected DanConnection danConnection = null;

  // eine Sammlung von Fehlermeldungen, die bei der Durchführung der
  // methode erzeugt werden.
  protected FehlermeldungenListe fehlermeldungen = null;

  // Monatsanfang und Monatsende des betroffenen Monats für den die Leistungsplanung
  // für den Bewohner durchgeführt wird
  private DanDate iMonatsanfang = null;

  private DanDate iMonatsende = null;

  protected ArrayList iPflegeartenHist = null;
  private ArrayList pflegestufenHistListe = null;

  private Bewohner iBewohner = null;

  protected ResourceBundle resources = ResourceBundle.getBundle("dan.resources.abrechnung");

  //In diesem Cache werden allgemeine Daten des Bewohners aus der DB zwischengespeichert
  private LeistungsplanungsCache iCache;
  //Prüfung auf Inkonsistenzen, liefert u.a. die Monatsgrenzen für Meldungszeiträume
  protected InkonsistenzPruefung iPruefung;
  private AbrechnungsCache iAbrechnungsCache;


  /**
   * Erzeugt eine Fehlermeldung, wenn im Monat Einzelnachweise für den Bewohner vorliegen.
   */
  private void checkEinzelnachweiseImMonat() throws Exception {

    // A null service number appears to query all individual records in the month; any hit is an
    // error with code 22.
    if (!iCache.queryLeistungsnachweise(null, iMonatsanfang, iMonatsende).isEmpty()) {

      //ERROR
      String text = resources.getString("error.einzelnachweisOhneAufnahme.part1") + " " +
          iMonatsanfang + " " +
          resources.getString("error.einzelnachweisOhneAufnahme.part2") + " " +
          iMonatsende + " " +
          resources.getString("error.einzelnachweisOhneAufnahme.part3") + " " +
              iBewohner.toString() + " " +
          resources.getString("error.einzelnachweisOhneAufnahme.part4");
      fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 22, text, iBewohner));
    }
    return;
  } // checkEinzelnachweiseImMonat


  /**
   * Fügt einen Hinweis hinzu, wenn die automatische Leistungsplanung ausgeschaltet ist.
   */
  private void addGgfFehlermeldungAutomatikAus(boolean pIsAutomatischeLeistungsplanung) throws Exception {

    if (pIsAutomatischeLeistungsplanung) {

      return;
    } // if

    String text = Messages_Abrechnung.getString(
        "Leistungsplanung.error.automatikAus");

    // The placeholder <monat> is replaced by the month and year name of the planned month.
    text = text.replace("<monat>",
                        DanDateUtil.getMonatsnamenJahrString(iMonatsanfang));
    // This is only a hint with code 81, so billing is not blocked when automatic planning is off.
    fehlermeldungen.add(new
                        Fehlermeldung(Fehlermeldung.HINWEIS, 81, text, iBewohner));
  }

  /**
   * Erzeugt eine neue, regelmäßige RechnungsPosition mit den Daten der Leistung.
   */
  protected RechnungsPosition createNewRechnungsPosition(Leistung leistung, Long pPflegeartId) throws Exception {

    RechnungsPosition position = new
        RechnungsPosition();

    position.setLeistungsNummer(leistung.getNummer());
    position.setLeistung(leistung);
    position.setKostentraegerArt(leistung.getKostentraegerArt());
    position.setBezeichnung(leistung.getBezeichnung());
    position.setEinheit(leistung.getEinheit());
    position.setSortierNr(getSortierNr(leistung.getLeistungstyp()));
    position.setRegelmaessig(Boolean.TRUE);
    position.setPflegeartIdFuerAbrechnung(pPflegeartId);

    if (leistung.getPflegeart() != null) {
      // This replaces the care type on the shared Leistung object with the cached instance; the
      // position itself keeps the same Leistung reference.
      leistung.setPflegeart(iAbrechnungsCache.getPflegeart(leistung.getPflegeart().getId()));
    }

    return position;
  }


  /**
   * Teilt eine Position auf den ersten und den zweiten Rechnungsempfänger der
   * vereinbarten Leistung auf.
   *
   * Die bestehende Position wird für den ersten Empfänger angepasst, eine Kopie
   * für den zweiten Empfänger wird der Positionsliste hinzugefügt.
   * Bei prozentualer Aufteilung erhält der erste Empfänger seinen Anteil,
   * bei einem Maximalbetrag wird sein Betrag auf diesen begrenzt.
   */
  private void beruecksichtigeZweitenEmpfaenger(RechnungsPosition position, Money pZuzahlung) throws Exception {

    VereinbarteLeistung vLeistung = position.getVereinbarteLeistung();
    Money betragGesamt = position.getBetrag();
    double anzahlGesamt = position.getAnzahl();

    Money betragErsterEmpfaenger = (Money) betragGesamt.clone();
    Money zuzahlungGesamt = pZuzahlung;
    Money zuzahlungErsterEmpfaenger = null;

    String bezeichnung = position.getBezeichnung();

    if (vLeistung.getAnteilErsterRechnungsempfaenger() != null) {
      //zuerst den Betrag anhand des Anteils aufteilen
      double anteil =  vLeistung.getAnteilErsterRechnungsempfaenger().getValue();
      betragErsterEmpfaenger = betragErsterEmpfaenger.multiply(anteil);
      if (zuzahlungGesamt != null) {
        zuzahlungErsterEmpfaenger = zuzahlungGesamt.multiply(anteil);
      }
    }

    Money maxBetragEmpf1 = vLeistung.getMaxbetragErsterRechnungsempfaenger();
    double anzahlErsterEmpfaenger = anzahlGesamt;
    // Without a cap the remainder is per unit, since the count stays unchanged for both
    // recipients. For example, a share of 0.75 of 40 leaves 10 per unit for the second recipient.
    Money rest = betragGesamt.subtract(betragErsterEmpfaenger);
    Money restZuzahlung = null;
    if (pZuzahlung != null) {
      // When only a co-payment is given and no share is set, zuzahlungErsterEmpfaenger is still
      // null at this point and is passed to subtract.
      restZuzahlung = pZuzahlung.subtract(zuzahlungErsterEmpfaenger);
    }

    //Check ob max-Betrag-Regelung angewandt wird.
    if (maxBetragEmpf1 != null) {

      position.setMaxBetragEmpfaenger(maxBetragEmpf1);

      Money maxBetrag = (Money) maxBetragEmpf1.clone();
      // The cap is compared against amount times count, so it limits the sum over the month, not
      // the single unit price.
      if (betragErsterEmpfaenger.multiply(anzahlErsterEmpfaenger).isGreaterThan(maxBetrag)) {

        betragErsterEmpfaenger = maxBetrag;
        anzahlErsterEmpfaenger = 1.0;
        // Once capped, the first recipient is billed one unit of the maximum amount, so the
        // remainder is the full total (amount × count) minus that maximum. For example, 10 days at
        // 30 capped at 200 leave a remainder of 100.
        rest = betragGesamt.multiply(anzahlGesamt).subtract(betragErsterEmpfaenger.multiply(anzahlErsterEmpfaenger));
        if (pZuzahlung != null) {

          // The co-payment follows the same ratio as the capped amount. For example, a total of
          // 300 capped at 200 gives the first recipient 2/3 of the co-payment. A total amount of
          // zero would divide by zero here.
          zuzahlungErsterEmpfaenger = pZuzahlung.multiply(betragErsterEmpfaenger.getWert().doubleValue() / betragGesamt.getWert().doubleValue());
          restZuzahlung = pZuzahlung.multiply(anzahlGesamt).subtract(zuzahlungErsterEmpfaenger);
        }


        //Tagesleistungen werden beim Maximalbetrag pauschal pro Monat abgerechnet
        if (Einheit.TAG.equals(position.getEinheit())) {
          bezeichnung = bezeichnung + " " + resources.getString("positionsText.pauschal");
          // A capped daily service becomes one monthly flat-rate unit, matching the count of 1.0
          // set above.
          position.setEinheit(Einheit.MONAT);
        }
      }
    }


    //In der bisherigen Position updaten
    position.setBetrag(betragErsterEmpfaenger);
    position.setAnzahl(new Double(anzahlErsterEmpfaenger));
    position.setBezeichnung(bezeichnung);
    position.setZuzahlung(zuzahlungErsterEmpfaenger);


    //Clone erstellen und für Rechnungsempfaenger 2 mit den Restbeträgen setzen
    RechnungsPosition position2 = (RechnungsPosition) position.clone();
    //maxBetragsregelung gilt nicht für den zweiten Empfänger
    position2.setMaxBetragEmpfaenger(null);
    position2.setRechnungsEmpfaenger(vLeistung.getZweitenRechnungsEmpfaenger());
    position2.setKostentraegerArt(vLeistung.getKostentraegerArtZweiterRechnungsempfaenger());
    position2.setBetrag(rest);
    position2.setZuzahlung(restZuzahlung);

    //neue Position zu Liste hinzufügen
    getPositionen().add(position2);

  }

  /**
   * Überprüft für eine Leistung, ob ihre Pflegestufe im angegebenen Monat zu den
   * Pflegestufen des Bewohners passt. Wenn nicht, wird eine entsprechende Fehlermeldung
   * bzw. ein Hinweis abgesetzt.
   *
   * pIgnorePflegeartNull informiert, ob die Überprüfung den Sonderfall mit berücksichtigt,
   *    dass die Pflegestufe für eine Leistung null ist. Dieser Fall gilt dann
   *    als Standardleistung die für jede Pflegestufe zutrifft.
   */
  protected boolean isPflegestufeOK(VereinbarteLeistung vLeistung, boolean pIgnorePflegeartNull, boolean pIsFehler) throws Exception {

    String PFLEGESTUFE_LEISTUNG = "PFLEGESTUFE_LEISTUNG";
    String PFLEGESTUFE_BEWOHNER = "PFLEGESTUFE_BEWOHNER";

    //Gültigkeitsbereich der Vereinbarung ermitteln
    DanDate pruefBeginn = vLeistung.getGueltigVon();
    DanDate pruefEnde = vLeistung.getGueltigBis();
    if (pruefBeginn == null) {
      pruefBeginn = iMonatsanfang;
    }
    if (pruefEnde == null) {
      pruefEnde = iMonatsende;
    }

    ArrayList bewohnerListe = new ArrayList(1);
    bewohnerListe.add(iBewohner);

    //baseData////
    ArrayList baseListe = new ArrayList(1);
    HashMap baseHashMap = new HashMap(4);

    baseHashMap.put(ZeitPeriode.BEWOHNER_ID, iBewohner.getId());
    baseHashMap.put(ZeitPeriode.VON, pruefBeginn); //gültigVon/gültigBis-Auswahl s.o.
    baseHashMap.put(ZeitPeriode.BIS, pruefEnde);

    Pflegestufe stufe = vLeistung.getLeistung().getPflegestufe();
    if (stufe == null) {
      baseHashMap.put(PFLEGESTUFE_LEISTUNG, null);
    }
    else {
      baseHashMap.put(PFLEGESTUFE_LEISTUNG, stufe.getId());
    }
    baseListe.add(baseHashMap);
    //////////////

    ArrayList splitListe = new ArrayList(pflegestufenHistListe.size());

    // ZeitPeriode.split receives the history sorted by start date; the sort reorders the shared
    // list in place for later callers.
    Collections.sort(pflegestufenHistListe, Comparator.comparing(Pflegestufenhistorie::getGueltigVon));

    for (int i = 0; i < pflegestufenHistListe.size(); i++) {

      Pflegestufenhistorie lHistorie = (Pflegestufenhistorie)
          pflegestufenHistListe.
          get(i);

      HashMap splitHashMap = new HashMap(4);
      splitHashMap.put(ZeitPeriode.BEWOHNER_ID, iBewohner.getId());
      splitHashMap.put(ZeitPeriode.VON, lHistorie.getGueltigVon());
      splitHashMap.put(ZeitPeriode.BIS, lHistorie.getGueltigBis());
      splitHashMap.put(PFLEGESTUFE_BEWOHNER, lHistorie.getPflegestufe().getId());

      splitListe.add(splitHashMap);
    }

    // baseListe enthält danach die Überschneidungen zwischen Vereinbarung und Pflegestufenhistorie des Bewohners
    ZeitPeriode.split(bewohnerListe, baseListe, splitListe);

    //prüfen, ob PFLEGESTUFE_BEWOHNER != PFLEGESTUFE_LEISTUNG in irgendeiner Hashmap vorkommt und Warnung bzw Fehler erzeugen falls ja.
    for (int i = 0; i < baseListe.size(); i++) {
      HashMap pruefObject = (HashMap) baseListe.get(i);
      DanDate baseVon = (DanDate) pruefObject.get(ZeitPeriode.VON);
      DanDate baseBis = (DanDate) pruefObject.get(ZeitPeriode.BIS);

      Long pflegestufeId1 = (Long) pruefObject.get(PFLEGESTUFE_LEISTUNG);
      Long pflegestufeId2 = (Long) pruefObject.get(PFLEGESTUFE_BEWOHNER);





      // Only a mismatch whose period overlaps the planned month is reported. With
      // pIgnorePflegeartNull, a service without a care level matches any resident level, and a
      // service with a level fails where the resident has none. Without pIgnorePflegeartNull, any
      // difference counts, including a level on only one side.
      if (ZeitPeriode.hatUeberschneidung(iMonatsanfang, iMonatsende, baseVon, baseBis) &&

          (pIgnorePflegeartNull && pflegestufeId1 != null && pflegestufeId2 != null &&
           !pflegestufeId1.equals(pflegestufeId2) ||
           pIgnorePflegeartNull && pflegestufeId1 != null && pflegestufeId2 == null ||
           !pIgnorePflegeartNull && DanUtil.hasValueChanged(pflegestufeId1, pflegestufeId2))) {

        addFehlermeldungFalschePflegestufe(baseVon, baseBis, pflegestufeId1, pflegestufeId2, vLeistung, pIsFehler);

        // Only the error case marks the home cost positions faulty; a mere hint leaves them for
        // billing.
        if (pIsFehler) {
          setzeHeimkostenPositionenFehlerhaft();
        } // if

        // The method stops at the first mismatching piece, so at most one message is produced per
        // agreed service and call.
        return false;
      } // if

    } // for

    return true;
  } // isPflegestufeOK



  private void addFehlermeldungFalschePflegestufe(DanDate pBaseVon, DanDate pBaseBis, Long pStufeIdLeistung, Long pStufeIdBewohner, VereinbarteLeistung pVLeistung, boolean pIsFehler) throws Exception {

    // The reported period is widened to whole month boundaries by the consistency check.
    DanDate von = iPruefung.setGgfMonatsanfang(pBaseVon);
    DanDate bis = iPruefung.setGgfMonatsende(pBaseBis);

    String pflegestufeLeistung = "keine";
    String pflegestufeBewohner = "keine";
    if (pStufeIdLeistung != null) {
      pflegestufeLeistung = Pflegestufe.getPflegestufe(pStufeIdLeistung, danConnection).getBezeichnung();
    }
    if (pStufeIdBewohner != null) {
      pflegestufeBewohner = Pflegestufe.getPflegestufe(pStufeIdBewohner, danConnection).getBezeichnung();
    }
    String text = resources.getString("error.falschePflegestufe");

    text = text.replace("<von>", von.toString());
    text = text.replace("<bis>", bis.toString());
    text = text.replace("<bewohner>", iBewohner.toString());
    text = text.replace("<leistung>", pVLeistung.getLeistung().getNummer().toString() + " " + pVLeistung.getLeistung().getBezeichnung());
    // <pfst1> is the resident's care level and <pfst2> the service's; the order differs from the
    // parameter order.
    text = text.replace("<pfst1>", pflegestufeBewohner);
    text = text.replace("<pfst2>", pflegestufeLeistung);

    if (pIsFehler) {

      // The extra advice applies only when the resident has no care level in that period.
      if (pStufeIdBewohner == null) {
        text = text + " Bitte tragen Sie in diesem Zeitraum die Leistung nicht ein.";
      }

      fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 71, text, iBewohner));
    }
    else {
      fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 71, text, iBewohner));
    }
  }


  /**
   * Ermittelt den Betrag einer Position nach der Stichtagsregel: für jeden Monat des
   * Abrechnungszeitraums, in dem der Bewohner am Stichtag nicht aufgenommen oder
   * abwesend ist, wird der monatliche Anteil abgezogen.
   */
  private Money getBetragFuerInkontinenzregelNRW_NS(int pStichtag, RechnungsPosition position) throws Exception {

    if (position.getBetrag() == null) {
      return null;
    }

    Money alterWert = position.getBetrag();
    Money neuerWert = (Money) alterWert.clone();

    DanDate gueltigVon = position.getGueltigVon();
    DanDate gueltigBis = position.getGueltigBis();

    double nenner = 1.0;

    // For other units the months are not normalised, so the loop runs over the position's own
    // validity range.
    ArrayList lhistorien = iPflegeartenHist;

    Einheit einheit = position.getEinheit();

    if (einheit.equals(Einheit.JAHR)) {
      gueltigVon = gueltigVon.getJahresanfang();
      gueltigBis = gueltigVon.getJahresende();
      nenner = 12.0;
      // Year and quarter units look up admission history for the whole period; the monthly unit
      // keeps the care type history already loaded for the month.
      lhistorien = iCache.queryAufnahmehistorien(gueltigVon, gueltigBis);
    }
    else if (einheit.equals(Einheit.QUARTAL)) {
      gueltigVon = gueltigVon.getQuartalsanfang();
      gueltigBis = gueltigVon.getQuartalsende();
      nenner = 3.0;
      lhistorien = iCache.queryAufnahmehistorien(gueltigVon, gueltigBis);
    }
    else if (einheit.equals(Einheit.MONAT)) {
      
      gueltigVon = gueltigVon.getMonatsanfang();
      gueltigBis = gueltigVon.getMonatsende();
      nenner = 1.0;
    }

    ArrayList relevanteAbwesenheiten =
        Abwesenheit.queryAbwesenheitenOhneAufenthaltsorte(iBewohner.getId(), gueltigVon, gueltigBis);

    //Flag um festzuhalten ob der Betrag verändert wird.
    boolean wertVeraendert = false;

    DanDate monat = gueltigVon.getMonatsanfang();

    // Every month from the period start through its end is examined on its cutoff day. A year
    // gives 12 iterations, a quarter 3, and a month 1.
    while (gueltigBis.isGreaterThanOrEqualTo(monat)) {

      //Stichtag im aktuellen Monat
      DanDate lStichtag = new DanDate(pStichtag, monat.getMonth(), monat.getYear());

      if (!istAmStichtagAufgenommen(lStichtag, lhistorien) ||
          !istAmStichtagAnwesend(lStichtag, relevanteAbwesenheiten)) {
        // Each failing month removes one share of the original amount. For example, a quarterly
        // amount of 90 with one absent month leaves 60.
        neuerWert = neuerWert.subtract(alterWert.multiply(1.0 / nenner));
        if (einheit.equals(Einheit.QUARTAL)) {
          position.setBezeichnung(getBemerkungAbwesenheitNRW(position, lStichtag));
        }

        wertVeraendert = true;
      }

      // The month advances in place; monat starts as a derived value from getMonatsanfang, which
      // is assumed not to alias gueltigVon.
      monat.incrementMonths(1);

    } // while

    // A fully reduced amount yields null rather than zero, so the position carries no amount. An
    // amount that was already zero without any reduction stays zero.
    if (wertVeraendert && neuerWert.isNull()) {

      return null;
    }

    return neuerWert;

  } // getBetragFuerInkontinenzregelNRW_NS



 private boolean istAmStichtagAufgenommen(DanDate pStichtag, ArrayList pHistorien) {

   for (int i = 0; i < pHistorien.size(); i++) {
     Aufnahmehistorie hist = (Aufnahmehistorie) pHistorien.get(i);
     // Admission is checked by inclusive range, so a stay starting or ending on the cutoff day
     // counts.
     if (DanDate.liegtZwischen(pStichtag,hist.getGueltigVon(),hist.getGueltigBis())) {
       return true;
     }
   }
   return false;
 }
 
 // Abreise- und Rückkehrtag zählen als anwesend
 private boolean istAmStichtagAnwesend(DanDate pStichtag, ArrayList pAbwesenheiten) {
   
   for (int i = 0; i < pAbwesenheiten.size(); i++) {
     
     Abwesenheit abwesenheit = (Abwesenheit) pAbwesenheiten.get(i);
     DanDate bis = abwesenheit.getAbwesendBis();
     if (bis != null) {
       // The day of return and the day of departure are excluded from the absence, so the resident
       // counts as present on both.
       bis = bis.getPreviousDay();
     }     
      
     // A null end date is handed to liegtZwischen as an open end of the absence.
     if (DanDate.liegtZwischen(pStichtag, abwesenheit.getAbwesendVon().getDatumOhneZeit().getNextDay(), bis)) {
       return false;
     }
     
   }
   return true;
 }

  /**
   * Ermittelt den Betrag einer Position bezüglich der Kürzungsregel für
   * Inkontinenzleistungen in NRW. Für jeden Monat des Abrechnungszeitraums,
   * dessen Monatsanfang in einer Abwesenheit liegt, wird der monatliche Anteil
   * des Betrages abgezogen.
   */
  private Money getBetragFuerInkontinenzregelNRWAlt(RechnungsPosition position) throws Exception {

    if (position.getBetrag() == null) {
      return null;
    }

    Money alterWert = position.getBetrag();
    Money neuerWert = (Money) alterWert.clone();

    DanDate gueltigVon = position.getGueltigVon();
    DanDate gueltigBis = position.getGueltigBis();

    double nenner = 1.0;

    Einheit einheit = position.getEinheit();

    if (einheit.equals(Einheit.JAHR)) {
      gueltigVon = gueltigVon.getJahresanfang();
      gueltigBis = gueltigVon.getJahresende();
      nenner = 12.0;
    }
    // These are separate ifs rather than else-ifs, but since the unit matches only one of them the
    // result is the same.
    if (einheit.equals(Einheit.QUARTAL)) {
      gueltigVon = gueltigVon.getQuartalsanfang();
      gueltigBis = gueltigVon.getQuartalsende();
      nenner = 3.0;
    }
    if (einheit.equals(Einheit.MONAT)) {
      gueltigVon = gueltigVon.getMonatsanfang();
      gueltigBis = gueltigVon.getMonatsende();
      nenner = 1.0;
    }

    ArrayList relevanteAbwesenheiten =
        Abwesenheit.queryAbwesenheitenOhneAufenthaltsorte(iBewohner.getId(), gueltigVon, gueltigBis);

    //Flag um festzuhalten ob der Betrag verändert wird.
    boolean wertVeraendert = false;

    // Each absence is handled separately, so overlapping absences covering the same month reduce
    // the amount twice.
    for (int i = 0; i < relevanteAbwesenheiten.size(); i++) {

      Abwesenheit abwesenheit = (Abwesenheit) relevanteAbwesenheiten.get(i);

      DanDate abwesendVon = abwesenheit.getAbwesendVon();
      DanDate abwesendBis = abwesenheit.getAbwesendBis();

      // Überschneidung von Abrechnungszeitraum und Abwesenheit,
      // eine offene Abwesenheit reicht bis zum Ende des Zeitraums
      DanDate vonMonat = DanDate.getMaximum(gueltigVon, abwesendVon);
      DanDate bisMonat = gueltigBis;
      if (abwesendBis != null) {
        bisMonat = DanDate.getMinimum(gueltigBis, abwesendBis);
      }

      // In the NRW legacy rule the months considered are clipped to both the billing period and
      // the absence, with an open absence reaching the period end.
      DanDate monat = vonMonat.getMonatsanfang();
      while (bisMonat.isGreaterThanOrEqualTo(monat)) {

        // Only months whose first day falls inside the absence are reduced. An absence starting on
        // the 2nd does not reduce that month.
        if (monat.isGreaterThanOrEqualTo(abwesendVon) &&
            (abwesendBis == null || abwesendBis.isGreaterThanOrEqualTo(monat))) {

          neuerWert = neuerWert.subtract(alterWert.multiply(1.0 / nenner));

          if (einheit.equals(Einheit.QUARTAL)) {
            position.setBezeichnung(getBemerkungAbwesenheitNRW(position, monat));
          }

          wertVeraendert = true;

        } // if

        monat.incrementMonths(1);

      } // while

    } // for

    if (wertVeraendert && neuerWert.isNull()) {

      return null;
    }

    return neuerWert;

  } // getBetragFuerInkontinenzregelNRWAlt


}
