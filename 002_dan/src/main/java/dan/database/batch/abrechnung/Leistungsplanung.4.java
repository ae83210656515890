package dan.database.batch.abrechnung;

import dan.application.Application;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.TableNames;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.database.implementation.SQLKeyWords;
import dan.exceptionHandling.DanException;
import dan.finanz.dta.model.DAV_Info;
import dan.finanz.dta.model.DAV_Info_Sammel;
import dan.finanz.dta.model.DTA_ExportModel;
import dan.shared.DTAVerordnungInterface;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.DTA_Annahmestelle;
import dan.stammdaten.businessObjects.DTA_Kostentraeger;
import dan.stammdaten.businessObjects.DtaSondertarifHistorie;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.Zuzahlungs_Historie;
import dan.stammdaten.businessObjects.util.DTA_AlternativePapierstelleKostentraeger;
import dan.stammdaten.businessObjects.util.WBLeistungsWrapper;
import dan.util.AngebrocheneZeitraumBehandlung;
import dan.util.DTA_Verfahren;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.ZeitPeriode;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Leistungsplanung implements ColumnNames, TableNames, SQLKeyWords
   {
   /**
    * Erster Tag des zu bearbeitenden Zeitraums
    */
   private DanDate          iMonatsanfang                     = null;

   /**
    * Letzter Tag des zu bearbeitenden Zeitraums
    */
   private DanDate          iMonatsende                       = null;

   /**
    * Fehlerwarnungen
    */
   protected FehlermeldungenListe fehlermeldungen                   = null;

   /**
    * Bewohner für den aktuell Planungen durchgeführt werden
    */
   private Bewohner         iBewohner                         = null;

   /**
    * Datenbankverbindung
    */
   protected DanConnection        danConnection                     = null;

   /**
    * Resourcen für Texte
    */
   protected ResourceBundle resources                        = ResourceBundle.getBundle("dan.resources.abrechnung");

   /**
    * Anzahl der Tage im Jahr, die der Bewohner aufgenommen war.
    */
   private int iTageAufgenommenImJahr     = -1;

   /**
    * Anzahl der Tage im Quartal, die der Bewohner aufgenommen war.
    */
   private int iTageAufgenommenImQuartal  = -1;

   /**
    * Anzahl der Tage im Monat, die der Bewohner aufgenommen war.
    */
   private int iTageAufgenommenImMonat    = -1;

   /**
    * Pflegearten in denen der Bewohner im Abrechnungszeitraum eingestuft war.
    */
   private ArrayList iPflegeartenZeitraeume = null;
   
   
   private LeistungsplanungsCache iCache;
   
   private AbrechnungsCache iAbrechnungsCache;

   /**
    * Liefert die Bezeichnung der vereinbarten Leistung; bei Inkontinenz-Papierrechnungen mit ACTK bzw. bei
    * Leistungen nach §132g SGB V wird sie um Abrechnungscode und Tarif ergänzt.
    */
   private String buildBezeichnung(VereinbarteLeistung pVLeistung) throws Exception
      {
      String lBezeichnung= pVLeistung.getBezeichnung();

      if (iAbrechnungsCache.isDTA_PapierrechnungMitACTK()
            && Leistungstyp.createTypInkontinenzpauschale().equals(pVLeistung.getLeistung().getLeistungstyp())
            && DanUtil.isEmpty(pVLeistung.getLeistung().getVerzeichnisnummer()) == false
            && (KostentraegerArt.createKrankenkasseKostentraegerArt().equals(pVLeistung.getKostentraegerArt())
                  || KostentraegerArt.createInkontinenzKostentraegerArt().equals(pVLeistung.getKostentraegerArt())
                  || KostentraegerArt.createSonstigeKostentraegerArt().equals(pVLeistung.getKostentraegerArt()))
            && isDTATestbetrieb(pVLeistung.getRechnungsEmpfaenger(), pVLeistung.getLeistung().getAbrechnungscode()))
         {
         String lAbrechnungscode= pVLeistung.getLeistung().getAbrechnungscode();
         String lTarif= "";
         Kostentraeger lKostentraeger= (Kostentraeger) BusinessObjectUtil.getBusinessObject(pVLeistung.getRechnungsEmpfaenger().getId(), Kostentraeger.class);
         String lTarifbereich= lKostentraeger.getDTATarifbereich();
         DtaSondertarifHistorie lQueryDtaSondertarifHistorieSGBV= DtaSondertarifHistorie.queryDtaSondertarifHistorieAbrechnungsMonat(
               lKostentraeger,
               iMonatsende,
               DTA_Verfahren.SGB_V,
               Application.getDanConnectionWhenInstance());
         if (lQueryDtaSondertarifHistorieSGBV != null)
            lTarif= lQueryDtaSondertarifHistorieSGBV.getTarif();

         // The tariff area and tariff are joined without a separator here, unlike the §132g
         // variant below which puts a blank between them.
         lBezeichnung= lBezeichnung + " - ACTK: " + (lAbrechnungscode == null ? "" : lAbrechnungscode) + " "
               + (lTarifbereich == null ? "" : lTarifbereich) + (lTarif == null ? "" : lTarif) + " - Kennz. "
               + getDTAHilfsmittelKennzeichen();
         }
      else if (Leistungstyp.createTyp132gSGBV().equals(pVLeistung.getLeistung().getLeistungstyp())
            && DanUtil.isEmpty(pVLeistung.getLeistung().getVerzeichnisnummer()) == false)
         {
         String lAbrechnungscode= pVLeistung.getLeistung().getAbrechnungscode();
         // The receiver is loaded via the Kostentraeger class but only receives the supplement if
         // it is a legal person; otherwise the plain description is returned.
         Person lKostentraeger= (Person) BusinessObjectUtil.getBusinessObject(pVLeistung.getRechnungsEmpfaenger().getId(), Kostentraeger.class);
         if (lKostentraeger instanceof JuristischePerson)
            {
            String lTarifbereich= ((JuristischePerson) lKostentraeger).getDTATarifbereich();
            String lTarif= "";
            DtaSondertarifHistorie lQueryDtaSondertarifHistorieSGBV= DtaSondertarifHistorie.queryDtaSondertarifHistorieAbrechnungsMonat(
                  (Kostentraeger) lKostentraeger,
                  iMonatsende,
                  DTA_Verfahren.SGB_V,
                  Application.getDanConnectionWhenInstance());
            if (lQueryDtaSondertarifHistorieSGBV != null)
               lTarif= lQueryDtaSondertarifHistorieSGBV.getTarif();

            lBezeichnung= lBezeichnung + " - Pos. Nr.: " + pVLeistung.getLeistung().getVerzeichnisnummer()
                  + " - AC/TK: " + (lAbrechnungscode == null ? "" : lAbrechnungscode) + " "
                  + (lTarifbereich == null ? "" : lTarifbereich) + " " + (lTarif == null ? "" : lTarif);
            }
         }

      return lBezeichnung;
      }

   /**
    * For a collective DAV info it is enough that one of the contained entries is in test
    * operation.
    */
   private boolean isDTATestbetrieb(Person pRechnungsEmpfaenger,
         String pAbrechnungscode) throws Exception
      {
      DAV_Info lInfo= iAbrechnungsCache.getDAVInfo(pRechnungsEmpfaenger, pAbrechnungscode);
      if (lInfo instanceof DAV_Info_Sammel)
         {
         for (DAV_Info lDAVInfo : ((DAV_Info_Sammel)lInfo).getDAV_INFO_List())
            {
            if (isInDTATestbetrieb(lDAVInfo))
               return true;
            }
         }
      else
         {
         if (isInDTATestbetrieb(lInfo))
            return true;
         }

      return false;
      }

   private boolean isInDTATestbetrieb(DAV_Info pDAV) throws Exception
      {
      // Only the cost-bearer entry under key "09" is considered; with no DAV info, no such entry,
      // or an alternative paper office without an institution code, the method falls through and
      // reports test operation.
      DTA_Kostentraeger lKost= (pDAV != null ? pDAV.getKostentraeger("09") : null);
      boolean lAlternativeOhneIK= (lKost instanceof DTA_AlternativePapierstelleKostentraeger
            && lKost.getInstituskennzeichen() == null);

      if (lAlternativeOhneIK == false && lKost != null)
         {
         DTA_Annahmestelle lAnnahmestelle= DTA_ExportModel.getAnnahmestelle(lKost, danConnection.getCurrentMandant());

         if (lAnnahmestelle != null)
            {
            // Test operation runs from getTestbetriebSeit up to the day before getEchtbetriebSeit;
            // a missing start of live operation leaves the period open-ended, so the month counts
            // as test operation whenever it overlaps.
            if (ZeitPeriode.hatUeberschneidung(
                  iMonatsanfang,
                  iMonatsende,
                  lAnnahmestelle.getTestbetriebSeit(),
                  lAnnahmestelle.getEchtbetriebSeit() == null ? null : lAnnahmestelle.getEchtbetriebSeit().getPreviousDay()))
               return true;
            else
               return false;
            }
         }

      // Without a usable acceptance office the receiver is treated as still in test operation, so
      // paper invoices keep the ACTK supplement.
      return true;
      }

   /**
    * Priority: the first payment-history entry in the period with a non-empty aid code, then "08"
    * when a prescription dated within the month exists, otherwise "09".
    */
   private String getDTAHilfsmittelKennzeichen() throws Exception
      {
      // erst nach Zuzahlung
      ArrayList<Zuzahlungs_Historie> lZuzahlungsHistorie= Zuzahlungs_Historie.queryHistorieDTA(iBewohner, iMonatsanfang, iMonatsende);
      if (lZuzahlungsHistorie.isEmpty() == false
            && DanUtil.isEmpty(lZuzahlungsHistorie.get(0).getDTA_Hilfsmittel()) == false)
         return lZuzahlungsHistorie.get(0).getDTA_Hilfsmittel();


      // dann nach Verordnungen
      DanModuleRegister.WBModuleVSoft lFind = (DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT");
      // The lookup assumes the module registered as "MODULE_VSOFT" is present and of type
      // WBModuleVSoft; otherwise the cast or the call fails.
      DTAVerordnungInterface lVerordnung= lFind.getDTAVBridge().queryDTAVerordnung(iMonatsanfang, iMonatsende, iBewohner);
      if (lVerordnung != null && lVerordnung.getVerordnetAm() != null
                  && ZeitPeriode.hatUeberschneidung(
                  iMonatsanfang,
                  iMonatsende,
                  lVerordnung.getVerordnetAm().getMonatsanfang(),
                  lVerordnung.getVerordnetAm().getMonatsende()))
         return "08";

      // sonst 09
      return "09";
      }

   /**
    * Prüft bei Inkontinenz-Leistungen die Zuzahlungshistorie des Bewohners auf Abweichungen im Zeitraum der
    * Position und übernimmt die dabei entstandenen Fehlermeldungen.
    */
   private void checkInkoZuzahlung(RechnungsPosition pPosition) throws Exception
      {
      // Applicants (getIsBewerber true) and entries with a null applicant flag are skipped; only
      // an explicit FALSE triggers the check.
      if (Leistungstyp.createTypInkontinenzpauschale().equals(pPosition.getLeistung().getLeistungstyp())
            && Boolean.FALSE.equals(pPosition.getVereinbarteLeistung().getIsBewerber()))
         {
         for (Zuzahlungs_Historie lZuzahlung : iCache.getZuzahlungsHistorie())
            {
            // The resident is written into each cached history entry before checking, because the
            // deviation check relies on ZUHI_PERSCLIENT_ID.
            lZuzahlung.setValue("ZUHI_PERSCLIENT_ID", getBewohner());
            fehlermeldungen.addAll(lZuzahlung.checkForAbweichungen(pPosition.getVereinbarteLeistung(), pPosition.getGueltigVon(), pPosition.getGueltigBis()));
            }
         }
      }

   /**
    * Prüft Inkontinenz-Leistungen bei aktiver Kostenaufteilung darauf, ob Zuzahlung und Kostenaufteilung zusammenpassen.
    * Erzeugt für nicht erlaubte Konfigurationen eine Fehlermeldung und setzt die Rechnungsposition auf "fehlerhaft".
    */
   private void checkInkoLeistungKostenaufteilungZuzahlung(
         VereinbarteLeistung pVLeistung, RechnungsPosition pPosition) throws Exception
      {
      Leistung lLeistung= pVLeistung.getLeistung();

      if (iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang)
            && Leistungstyp.createTypInkontinenzpauschale().equals(lLeistung.getLeistungstyp()))
         {
         String lFehlertext= null;
         int lFehlernummer= -1;

         // Error 610: payment configured but the position has no cost split; 611: cost split
         // without a payment. Both combinations being consistent produces no message.
         if (pVLeistung.getZuzahlung() != null && isKostenaufteilung(pPosition) == false)
            {
            lFehlertext= resources.getString("error.kostenaufteilung.inko.zuzahlung.keine.aufteilung");
            lFehlernummer= 610;
            }
         else if (pVLeistung.getZuzahlung() == null && isKostenaufteilung(pPosition))
            {
            lFehlertext= resources.getString("error.kostenaufteilung.inko.keine.zuzahlung.aufteilung");
            lFehlernummer= 611;
            }

         if (lFehlernummer > -1)
            {
            // lFehlertext is non-null here because both branches that set lFehlernummer also set
            // the text.
            lFehlertext= lFehlertext.replace("<Nr, Bezeichnung>", lLeistung.getNummer() + ", " + lLeistung.getBezeichnung());
            // With manual cost splitting the text is extended with the hint to switch to automatic
            // mode.
            if (isAutoKostenaufteilung() == false)
               lFehlertext= lFehlertext.concat(" " + resources.getString("appendix.umstellung.automatik"));

            fehlermeldungen.add(new Fehlermeldung(
                  Fehlermeldung.FEHLER,
                  lFehlernummer,
                  lFehlertext,
                  iBewohner));

            pPosition.setFehlerhaft();
            }
         }
      }

   /**
    * Rechnet die Zuzahlung im Verhältnis von neuem zu altem Betrag um.
    */
   private Money berechneZuzahlung(Money pZuzahlung, Money pOldBetrag, Money pNewBetrag)
      {
      if (pZuzahlung == null || pOldBetrag == null
            || pNewBetrag == null || pNewBetrag.isNull())
         return null;
      else if (pOldBetrag.equals(pNewBetrag))
         return pZuzahlung;
      else
         return pZuzahlung.multiply(pNewBetrag.getWert().doubleValue() / pOldBetrag.getWert().doubleValue());
      }

   /**
    * Ermittelt in Abhängigkeit zur Behandlung eines angebrochenen Zeitraums (Oberbegriff), den Betrag der verrechnet
    * werden darf.
    */
   protected Money getBetragImAngebrochenenZeitraum(VereinbarteLeistung pVLeistung, Einheit pEinheit, RechnungsPosition pPosition) throws Exception
      {
      Leistung leistung= pVLeistung.getLeistung();

      AngebrocheneZeitraumBehandlung behandlung= leistung.getAngebrocheneZeitraumBehandlung();
      // Without a configured treatment, a broken period is only billed in full for one-off
      // services; recurring services get error 10, a zero amount and a faulty position.
      if (behandlung == null
            || AngebrocheneZeitraumBehandlung.SEPARAT_PLANEN.equals(behandlung)
            || AngebrocheneZeitraumBehandlung.KOMPATIBILITAET_INKONTINENZ_NRW.equals(behandlung))
         {
         // keine Verrechnung des angebrochenen Zeitraums, wenn nicht durch Einstellung oder einmalig
         if (pVLeistung.isEinmalig())
            return pPosition.getBetrag();
         else
            {
            String text= resources.getString("error.angebrochenerZeitraum");
            text= text.replace("<bewohner>", iBewohner.toString());
            text= text.replace("<einheit>", pEinheit.toString());
            text= text.replace("<leistung>", leistung.getNummer() + " \"" + leistung.getBezeichnung() + "\"");
            fehlermeldungen.add(new Fehlermeldung(
                  Fehlermeldung.FEHLER,
                  10,
                  text,
                  iBewohner));
            pPosition.setFehlerhaft();
            return Money.createMoneyMitBetragNull();
            }
         }
      else if (AngebrocheneZeitraumBehandlung.VOLLSTAENDIG.equals(behandlung))
         {
         return pVLeistung.getEinzelpreis();
         }
      else if (AngebrocheneZeitraumBehandlung.NICHTS_BERECHNEN.equals(behandlung))
         {
         return Money.createMoneyMitBetragNull();
         }
      else if (AngebrocheneZeitraumBehandlung.ANTEILIG.equals(behandlung))
         {
         // errechnet den Betrag des angebrochenen Zeitraums relativ zum Einzelpreis, der für den Tag gelten soll
         return pVLeistung.getEinzelpreis().multiply(getKorrekturfaktor(pEinheit));
         }
      else if (AngebrocheneZeitraumBehandlung.ANTEILIG_PRO_AUFNAHME.equals(behandlung))
         {
         // errechnet den Betrag des angebrochenen Zeitraums relativ zum Einzelpreis, der für den Tag gelten soll
         return pVLeistung.getEinzelpreis().multiply(getKorrekturfaktorAufnahme(pPosition, pEinheit));
         }
      else if (AngebrocheneZeitraumBehandlung.ANTEILIG_PRO_AUFNAHME_TAGESPREIS.equals(behandlung))
         {
         // errechnet den Betrag des angebrochenen Zeitraums relativ zum Einzelpreis, der für den Tag gelten soll
         Double lDurchschnittImMonat = danConnection.getCurrentMandant().getDurchschnittlicheTageImMonat();
         BigDecimal lDurchschnitt = BigDecimal.valueOf(lDurchschnittImMonat != null
               ? lDurchschnittImMonat.doubleValue() : 30.42);
         // The daily price is the unit price divided by the mandant's average month length,
         // falling back to 30.42 days when none is set; e.g. 912.60 / 30.42 = 30.00 per day, times
         // 20 admitted days gives 600.00.
         return pVLeistung.getEinzelpreis().divide(lDurchschnitt).multiply(ermittleTageAufgenommenImMonat(pPosition.getGueltigVon()));
         }
      else if (AngebrocheneZeitraumBehandlung.INKONTINENZ_NRW.equals(leistung.getAngebrocheneZeitraumBehandlung())
            || AngebrocheneZeitraumBehandlung.INKONTINENZ_NS.equals(leistung.getAngebrocheneZeitraumBehandlung())
            || AngebrocheneZeitraumBehandlung.INKONTINENZ_BW.equals(leistung.getAngebrocheneZeitraumBehandlung())
            || AngebrocheneZeitraumBehandlung.INKONTINENZ_SACHSEN_THUERINGEN.equals(leistung.getAngebrocheneZeitraumBehandlung()))
         {
         return getBetragAngebrochenerZeitraumInkoRegel(leistung, pPosition);
         }
      else
         {
         // Every AngebrocheneZeitraumBehandlung value must be handled above; a new value ends here
         // with an exception and stops the billing.
         throw new DanException("F\u00fcr '" + behandlung + "' ist noch keine Behandlung programmiert.");
         }
      }

   /**
    * Liefert das Verhältnis der laut Aufnahmehistorien aufgenommenen Tage im Zeitraum der Position
    * zur Anzahl der Tage des Abrechnungsmonats.
    */
   private double getKorrekturfaktorAufnahme(RechnungsPosition pPosition, Einheit pEinheit) throws Exception
      {
      ArrayList<Aufnahmehistorie> lAufnahmehistorienList = iCache.queryAufnahmehistorien(pPosition.getGueltigVon(), pPosition.getGueltigBis());

      int lAufgenommeneTageAusHistorien = getAufgenommeneTageAusHistorien(pPosition.getGueltigVon(), pPosition.getGueltigBis(), lAufnahmehistorienList);

      // The days admitted within the position are divided by the days of the billing month, e.g.
      // 15 admitted days in a 30-day month gives 0.5.
      return (double) lAufgenommeneTageAusHistorien / iMonatsende.getDay();
      }

   /**
    * Liefert den Anteil der aufgenommenen Tage an der Dauer der Einheit (Monat, Quartal, Jahr);
    * für andere Einheiten 1.
    */
   private double getKorrekturfaktor(Einheit pEinheit) throws Exception
      {
      if (Einheit.MONAT.equals(pEinheit))
         {
         // These calls fill the iTageAufgenommenIm... fields used in the next line, which start at
         // -1; skipping them would give a negative factor.
         ermittleTageAufgenommenImMonat();
         return (double) iTageAufgenommenImMonat / iMonatsende.getDay();
         }
      else if (Einheit.QUARTAL.equals(pEinheit))
         {
         bewohnerWarImGanzenQuartalAnwesend();
         // Duration is computed from day-of-year numbers, e.g. first quarter of a leap year: 91 -
         // 1 + 1 = 91 days.
         int dauerQuartal= iMonatsende.getQuartalsende().getDayOfYear() - iMonatsende.getQuartalsanfang().getDayOfYear() + 1;
         return (double) iTageAufgenommenImQuartal / dauerQuartal;
         }
      else if (Einheit.JAHR.equals(pEinheit))
         {
         bewohnerWarImGanzenJahrAnwesend();
         int dauerJahr= iMonatsende.getJahresende().getDayOfYear() - iMonatsende.getJahresanfang().getDayOfYear() + 1;
         return (double) iTageAufgenommenImJahr / dauerJahr;
         }
      else
         {
         return 1;
         }
      }

   /*
    * Erstellt für die Leistung einen Hinweis, wenn kein Einzelnachweis erfasst wurde.
    */
   private void checkEinzelnachweis(RechnungsPosition position) throws Exception
      {
      VereinbarteLeistung vLeistung= position.getVereinbarteLeistung();

      // && binds tighter than ||: an agreed service decides by its own flag, and only without one
      // does the service's Einzelnachweis flag apply.
      if (vLeistung != null
            && vLeistung.getIsEinzelnachweisErforderlich()
            || vLeistung == null
            && position.getLeistung().isEinzelnachweis())
         {
         // A count of zero means no single proof was recorded; this only produces a hint (20), the
         // position stays valid.
         if (position.getAnzahl().doubleValue() == 0)
            {
            String text= resources.getString("error.missingEinzelnachweis.part1");
            text= text + " ";
            text= text + position.getLeistungsNummer();
            text= text + " \"";
            text= text + position.getLeistung().getBezeichnung();
            text= text + "\" ";
            text= text + resources.getString("error.missingEinzelnachweis.part2");
            text= text + " ";
            text= text + position.getGueltigVon();
            text= text + " ";
            text= text + resources.getString("error.missingEinzelnachweis.part3");
            text= text + " ";
            text= text + position.getGueltigBis();
            text= text + " ";
            text= text + resources.getString("error.missingEinzelnachweis.part4");
            fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 20, text, iBewohner));
            }

         // The parts of the billing month before and after the position are searched for proofs
         // that lie outside it; only for agreed services.
         if (vLeistung != null && position.getGueltigVon().isGreaterThan(iMonatsanfang))
            checkUnmatchedEinzelnachweise(position, iMonatsanfang, position.getGueltigVon().getPreviousDay());

         if (vLeistung != null && iMonatsende.isGreaterThan(position.getGueltigBis()))
            checkUnmatchedEinzelnachweise(position, position.getGueltigBis().getNextDay(), iMonatsende);
         }
      }

   /**
    * Warnt, wenn für einen Betrachteten Zeitraum eine Leistung nicht mit der Pflegeart verrechnet werden kann,
    * in der der Bewohner eingestuft war.
    */
   protected void checkPflegeart(Leistung pLeistung, DanDate pVon, DanDate pBis) throws Exception
      {
      // nur pflegeartspezifische Leistungen werden geprüft
      if (pLeistung.getPflegeart() == null)
         return;

      // Pflegeart der Leistung
      Long velePflegeartId= pLeistung.getPflegeart().getId();

      // The care-type periods are loaded once per instance and reused for all later checks of the
      // same resident.
      if (iPflegeartenZeitraeume == null)
         iPflegeartenZeitraeume= getPflegeartenZeitraeume();

      for (int i= 0; i < iPflegeartenZeitraeume.size(); i++)
         {
         Zeitraum lZeitraum= (Zeitraum) iPflegeartenZeitraeume.get(i);
         // Overlap test with an open end when getGueltigBis is null; periods without a care type
         // or with the matching care type do not produce a hint.
         if (pBis.isGreaterThanOrEqualTo(lZeitraum.getGueltigVon())
               && (lZeitraum.getGueltigBis() == null || lZeitraum.getGueltigBis().isGreaterThanOrEqualTo(pVon))
               && lZeitraum.getPflegeartId() != null
               && lZeitraum.getPflegeartId().equals(velePflegeartId) == false)
            {
            Pflegeart bewohnerPflegeart= iAbrechnungsCache.getPflegeart(lZeitraum.getPflegeartId());
            String text= resources.getString("error.falschePflegeart");
            text= text.replace("<leistung>", pLeistung.getNummer() + " " + pLeistung.getBezeichnung());
            text= text.replace("<LPflegeart>", pLeistung.getPflegeart().getBezeichnung());
            text= text.replace("<bewohner>", iBewohner.getVornameNachname());
            text= text.replace("<von>", lZeitraum.getGueltigVon().toString());
            text= text.replace("<BPflegeart>", bewohnerPflegeart.getBezeichnung());
            if (lZeitraum.getGueltigBis() == null)
               text= text.replace("<bis>", "...");
            else
               text= text.replace("<bis>", lZeitraum.getGueltigBis().toString());

            fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 70, text, iBewohner));
            }
         }
      }

   /**
    * Meldet einen Fehler, wenn im übergebenen Zeitraum außerhalb der Position Leistungsnachweise
    * zur Leistung erfasst sind.
    */
   private void checkUnmatchedEinzelnachweise(RechnungsPosition position, DanDate von, DanDate bis) throws Exception
      {

      WBLeistungsWrapper lWbLeistungsWrapper = new WBLeistungsWrapper(position);
      lWbLeistungsWrapper.setGueltigkeit(von, bis);
      // A wrapper of the position restricted to von..bis is queried; any proof found makes error
      // 21 and marks the position faulty.
      if (!iCache.queryLeistungsnachweise(Stream.of(lWbLeistungsWrapper)
                                                .collect(Collectors.toCollection(ArrayList::new)),
                                          von, bis).isEmpty())
         {
         String text= resources.getString("error.unmatchedEinzelnachweis.part1");
         text= text + " ";
         text= text + position.getLeistungsNummer();
         text= text + " \"";
         text= text + position.getLeistung().getBezeichnung();
         text= text + "\" ";
         text= text + resources.getString("error.unmatchedEinzelnachweis.part2");
         text= text + " ";
         text= text + von;
         text= text + " ";
         text= text + resources.getString("error.unmatchedEinzelnachweis.part3");
         text= text + " ";
         text= text + bis;
         text= text + " ";
         text= text + resources.getString("error.unmatchedEinzelnachweis.part4");
         fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 21, text, iBewohner));
         position.setFehlerhaft();
         }
      }
   }
