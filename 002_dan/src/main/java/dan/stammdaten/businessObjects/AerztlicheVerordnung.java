/*
 * Models one medical prescription row of AERZ_VERORDNUNGEN. getTableDescription declares its
 * columns, dependent tables, indexes and computed function columns, and every function column just
 * calls an instance getter of this class. insert, update and delete validate the row according to
 * its prescription version, refresh the resident's prescription signal through checkAEVOSignal,
 * and end or shift linked measures and appointments by comparing the new state with the stored
 * one; delete finishes by calling storniere. Static query methods build WHERE clauses for screens
 * and reports, and text builders assemble dosage and prescription texts from the dose columns or
 * the attached appointment list. Stock figures come from one AevoBestellungenBerechnungen cached
 * per instance, either for "now" or for a prognosis date, and several setters discard it when
 * their input changes.
 */
package dan.stammdaten.businessObjects;
import dan.gui.GUIFactory;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.AerztlicheVerordnungBedarfTyp;
import dan.stammdaten.businessObjects.utilAEVO.AevoBestellungenBerechnungen;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Einheit;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.util.ArrayList;
import java.util.ResourceBundle;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.FunctionColumn;
import dan.database.metaData.FunctionColumnDanBit;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.Validator;
import dan.database.metaData.archivierung.ArchivDescription;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderAusgewaehltesDependedFuellen;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderIgnore;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.AerztlicheVerordnungKennzeichnenTyp;
import dan.stammdaten.businessObjects.util.AerztlicheVerordnungenStatusBestandTyp;
import dan.util.BestellungTyp;
import dan.util.MassnahmeArt;
import dan.util.UtilTypeHandler;
import dan.util.Version;
import dan.util.versions.AerztlicheVerordnungVersion;
import dan.application.Application;
import dan.controlling.basic.BasicBewohnerCache;
import dan.database.DanConnection;
import dan.database.implementation.Validation;
import dan.database.metaData.DependendTable;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.stammdaten.businessObjects.util.EntbuerokratisierungsEinstellungKey;
import dan.stammdaten.businessObjects.util.MassnahmenplanungBitValue;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.stammdaten.businessObjects.util.QualifikationsgruppenNutzen;
import dan.util.AnamneseTyp;
import dan.util.DanNumberFormat;
import dan.util.Uhr;
import java.math.BigDecimal;
import java.util.HashMap;
import dan.controlling.AbstractController;
import dan.database.QueryDefinition;
import dan.database.UpdateDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.TransactionSammelHandler;
import dan.database.implementation.UpdateReturn;
import dan.database.metaData.PreTransactionZustandCache;
import java.awt.Window;
import dan.database.implementation.DMLCommand;
import dan.database.metaData.PreCommitValidator;
import dan.stammdaten.businessObjects.utilAEVO.AerztlicheVerordnungComparator;
import java.util.Collections;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.util.WBAlleXStundenHandler;
import dan.stammdaten.businessObjects.utilAEVO.AevoBestandsstatus;
import dan.util.Blutzucker;
import dan.util.BzEinheit;
import java.util.Iterator;
import dan.database.DanPersistentEnum;
import dan.util.ZeitPeriode;

/**
 * Column values are kept by the BusinessObject base under the column-name constants below and read
 * back through typed getters with casts. Appointments, injection plan entries for a follow-up,
 * mask-only values and the cached stock calculation live in separate instance fields next to the
 * column values.
 */
public class AerztlicheVerordnung extends BusinessObject implements Stornierbar,RIAGesamt, TransparanzSchaltflaeche, BusinessObject.StornoMassnahmeBeziehung, ErfasstAmVon
{
   /**
    * Table name; getTableDescription and the existence check in existiertAktuelleVerordnung use
    * the same text as a literal rather than this constant.
    */
   public static final String AERZ_VERORDNUNGEN = "AERZ_VERORDNUNGEN";
   /**
    * Column names of the table. getTableDescription and most methods write the same strings as
    * literals, so renaming a constant here does not rename the column anywhere else.
    */
   public static final String AEVO_ID = "AEVO_ID";
   public static final String AEVO_TIMESTAMP = "AEVO_TIMESTAMP";
   public static final String AEVO_LAST_USER = "AEVO_LAST_USER";
   public static final String AEVO_MAND_ID = "AEVO_MAND_ID";
   public static final String AEVO_PERSCLIENT_ID = "AEVO_PERSCLIENT_ID";
   public static final String AEVO_WDVH_ID = "AEVO_WDVH_ID";
   public static final String AEVO_VER_ARZT_ID = "AEVO_VER_ARZT_ID";
   public static final String AEVO_VER_DATUM = "AEVO_VER_DATUM";
   public static final String AEVO_VER_HDZ = "AEVO_VER_HDZ";
   public static final String AEVO_ERFASST_VON = "AEVO_ERFASST_VON";
   public static final String AEVO_ERFASST_AM = "AEVO_ERFASST_AM";
   public static final String AEVO_ABS_ARZT_ID = "AEVO_ABS_ARZT_ID";
   public static final String AEVO_ABS_DATUM = "AEVO_ABS_DATUM";
   public static final String AEVO_ABS_HDZ = "AEVO_ABS_HDZ";
   public static final String AEVO_VAFO_ID = "AEVO_VAFO_ID";
   /**
    * Name of a computed function column, not a stored column; its value comes from
    * getVafoBezeichnung through the anonymous FunctionColumn registered in getTableDescription.
    */
   public static final String FUNC_COL_VAFO_BEZ = "FUNC_COL_VAFO_BEZ";
   /**
    * The column is still declared in getTableDescription as an optional 4000-character text, and
    * createFolgeverordnung leaves it out when copying a prescription.
    */
   @Deprecated
   public static final String AEVO_BEZEICHNUNG = "AEVO_BEZEICHNUNG";
   public static final String AEVO_MEDIKAMENT = "AEVO_MEDIKAMENT";
   public static final String AEVO_ZUSATZ_INFO = "AEVO_ZUSATZ_INFO";
   public static final String AEVO_WIRKSTOFF = "AEVO_WIRKSTOFF";
   public static final String AEVO_GENERIKUM = "AEVO_GENERIKUM";
   public static final String AEVO_MAX_DOSIS = "AEVO_MAX_DOSIS";
   public static final String AEVO_EINZELDOSIS = "AEVO_EINZELDOSIS";
   public static final String AEVO_EINHEIT = "AEVO_EINHEIT";
   public static final String AEVO_TROPF_UMRECH = "AEVO_TROPF_UMRECH";
   public static final String AEVO_TROPF_UMRECH_NENNER = "AEVO_TROPF_UMRECH_NENNER";
   public static final String AEVO_TROPF_GESCHW = "AEVO_TROPF_GESCHW";
   public static final String AEVO_MORGEN = "AEVO_MORGEN";
   public static final String AEVO_VORMITTAG = "AEVO_VORMITTAG";
   public static final String AEVO_MITTAG = "AEVO_MITTAG";
   public static final String AEVO_NACHMITTAG = "AEVO_NACHMITTAG";
   public static final String AEVO_ABENDS = "AEVO_ABENDS";
   public static final String AEVO_NACHTS = "AEVO_NACHTS";
   public static final String AEVO_TAGE = "AEVO_TAGE";
   public static final String AEVO_ZYKLUS = "AEVO_ZYKLUS";
   public static final String AEVO_TAGESZEIT = "AEVO_TAGESZEIT";
   public static final String AEVO_INTRVAL = "AEVO_INTRVAL";
   public static final String AEVO_INTRVAL_KZ = "AEVO_INTRVAL_KZ";
   public static final String AEVO_INTRVAL_DOSIS = "AEVO_INTRVAL_DOSIS";
   public static final String AEVO_BETAEUBMIT_KZ = "AEVO_BETAEUBMIT_KZ";
   public static final String AEVO_BEMERKUNG = "AEVO_BEMERKUNG";
   public static final String AEVO_ERINNERUNG_AB = "AEVO_ERINNERUNG_AB";
   public static final String AEVO_STORNIERT_KZ = "AEVO_STORNIERT_KZ";
   public static final String AEVO_STORNOGRUND = "AEVO_STORNOGRUND";
   public static final String AEVO_IN_SIGNAL_KZ = "AEVO_IN_SIGNAL_KZ";
   public static final String AEVO_VERSION = "AEVO_VERSION";
   public static final String AEVO_DOSIERUNG_STAMMDATEN = "AEVO_DOSIERUNG_STAMMDATEN";
   public static final String AEVO_VERABREICHUNG = "AEVO_VERABREICHUNG";
   public static final String AEVO_STORNO = "AEVO_STORNO";
   public static final String AEVO_INJEKTIONSPLAN_KZ = "AEVO_INJEKTIONSPLAN_KZ";
   public static final String AEVO_PZN = "AEVO_PZN";
   public static final String AEVO_APFO_ID = "AEVO_APFO_ID";
   public static final String AEVO_KOERPERSCHEMA_KZ = "AEVO_KOERPERSCHEMA_KZ";
   public static final String AEVO_ROOT_ID = "AEVO_ROOT_ID";
   public static final String AEVO_BEDARF = "AEVO_BEDARF";
   public static final String AEVO_INDIKATION = "AEVO_INDIKATION";
   public static final String AEVO_AUTO_MASS_PLAN_KZ = "AEVO_AUTO_MASS_PLAN_KZ";
   public static final String AEVO_MSDU_GEMEIN_ABZEICH_KZ = "AEVO_MSDU_GEMEIN_ABZEICH_KZ";
   public static final String AEVO_PACKUNGS_ANGABEN = "AEVO_PACKUNGS_ANGABEN";
   public static final String AEVO_BESTANDSFUEHRUNG_KZ = "AEVO_BESTANDSFUEHRUNG_KZ";
   public static final String AEVO_EINHEIT_BESTANDSFUEHRUNG = "AEVO_EINHEIT_BESTANDSFUEHRUNG";
   public static final String AEVO_BESTAND_SCHWELLE = "AEVO_BESTAND_SCHWELLE";
   public static final String AEVO_REICHT_BIS_SCHWELLE = "AEVO_REICHT_BIS_SCHWELLE";
   public static final String AEVO_MASSNAHM_ART = "AEVO_MASSNAHM_ART";
   public static final String AEVO_KENNZEICHNEN_FUER = "AEVO_KENNZEICHNEN_FUER";
   public static final String AEVO_BEGINN_MASSNAHME = "AEVO_BEGINN_MASSNAHME";
   public static final String AEVO_WIRKUNGSKONTROLLE_NACH = "AEVO_WIRKUNGSKONTROLLE_NACH";
   /**
    * Computed columns registered in getTableDescription; each one delegates to an instance getter
    * such as getTerminText, getVerbrauchProTagAnzahl or getBestandWarnung, so the value is
    * produced in Java and not read from the database.
    */
   public static final String FUNC_COL_TERMIN_TEXT = "FUNC_COL_TERMIN_TEXT";
   public static final String FUNC_COL_VERBRAUCH_PRO_TAG_ANZAHL = "FUNC_COL_VERBRAUCH_PRO_TAG_ANZAHL";
   public static final String FUNC_COL_REICHT_BIS_DATUM = "FUNC_COL_REICHT_BIS_DATUM";
   public static final String FUNC_COL_BESTAND_HEUTE = "FUNC_COL_BESTAND_HEUTE";
   public static final String FUNC_COL_EINHEIT_BESTAND = "FUNC_COL_EINHEIT_BESTAND";
   public static final String FUNC_COL_BESTAND_HEUTE_AM = "FUNC_COL_BESTAND_HEUTE_AM";
   public static final String FUNC_COL_BESTAND_WARNUNG = "FUNC_COL_BESTAND_WARNUNG";
   public static final String FUNC_COL_BESTELLUNG_OHNE_MENGE_WARNUNG = "FUNC_COL_BESTELLUNG_OHNE_MENGE_WARNUNG";
   public static final String FUNC_COL_VER_ARZT_MIT_TITEL = "FUNC_COL_VER_ARZT_MIT_TITEL";
   public static final String FUNC_COL_STATUS_BESTAND = "FUNC_COL_STATUS_BESTAND";

   /**
    * Function columns for the six time-of-day bits 0 to 5 of AEVO_TAGESZEIT, in the order morning
    * to night; isInjectionsTageszeitLeer reads them through
    * getTageszeitenColumnNamesInjektionsplan.
    */
   public static final String FUNC_COL_AEVO_MORGEN = "FUNC_COL_AEVO_MORGEN";
   public static final String FUNC_COL_AEVO_VORMITTAG = "FUNC_COL_AEVO_VORMITTAG";
   public static final String FUNC_COL_AEVO_MITTAG = "FUNC_COL_AEVO_MITTAG";
   public static final String FUNC_COL_AEVO_NACHMITTAG = "FUNC_COL_AEVO_NACHMITTAG";
   public static final String FUNC_COL_AEVO_ABENDS = "FUNC_COL_AEVO_ABENDS";
   public static final String FUNC_COL_AEVO_NACHTS = "FUNC_COL_AEVO_NACHTS";

   /**
    * Function columns for the weekday bits of AEVO_TAGE, Monday at bit 0 up to Sunday at bit 6,
    * the same bit order the weekday loops in this class use.
    */
   public static final String FUNC_COL_AEVO_MONTAG = "FUNC_COL_AEVO_MONTAG";
   public static final String FUNC_COL_AEVO_DIENSTAG = "FUNC_COL_AEVO_DIENSTAG";
   public static final String FUNC_COL_AEVO_MITTWOCH = "FUNC_COL_AEVO_MITTWOCH";
   public static final String FUNC_COL_AEVO_DONNERSTAG = "FUNC_COL_AEVO_DONNERSTAG";
   public static final String FUNC_COL_AEVO_FREITAG = "FUNC_COL_AEVO_FREITAG";
   public static final String FUNC_COL_AEVO_SAMSTAG = "FUNC_COL_AEVO_SAMSTAG";
   public static final String FUNC_COL_AEVO_SONNTAG = "FUNC_COL_AEVO_SONNTAG";

   public static final int VIRTUELLE_GABE_LOOP_BREAK_YEAR = 10;

   /**
    * Loaded once during class initialisation, so an activated program with a resource handler must
    * exist before the class is first used. It must stay above wochentage, because static
    * initialisers run top to bottom and the weekday array reads from this bundle.
    */
   private static ResourceBundle iExtraResources = DanProgram.getActivatedProgram().getResourceHandler().getResource(
         "dan.resources.pflegedok");

   /**
    * Index 0 is Monday and index 6 is Sunday, matching bit i of AEVO_TAGE; getVerabreichungDauer
    * appends wochentage[i] for every set bit.
    */
   private static String wochentage[] = new String[]
   { iExtraResources.getString("dialog.aerztlicheVerordnungen.mon"), iExtraResources
         .getString("dialog.aerztlicheVerordnungen.die"), iExtraResources.getString("dialog.aerztlicheVerordnungen.mit"),
         iExtraResources.getString("dialog.aerztlicheVerordnungen.don"), iExtraResources.getString("dialog.aerztlicheVerordnungen.fre"),
         iExtraResources.getString("dialog.aerztlicheVerordnungen.sam"), iExtraResources.getString("dialog.aerztlicheVerordnungen.son") };
   /**
    * 1+2+4+8+16+32+64 = 127, all seven weekday bits set; getVerabreichungDauer and
    * isAlleWochentage compare against the literal 127 instead.
    */
   private static final int ALLE_WOCHENTAGE = 1 + 2 + 4 + 8 + 16 + 32 + 64;

   /**
    * Cached stock calculation behind the stock function columns.
    * getAevoBestellungenBerechnungenNow and getAevoBestellungenBerechnungen create it lazily;
    * clearBestandsberechnung, setSeidLetzterKontrolle and setNurBestellungUndLieferung reset it to
    * null so the next access recomputes it.
    */
   protected AevoBestellungenBerechnungen iFuncColBestellungenBerechnungen;
   /**
    * Set to true by setFuncColBestellungBerechnungenFuerMaske and reported by
    * isFuncColBestellungBerechnungenFuerMaske.
    */
   protected boolean iFuncColBestellungenBerechnungenSpeicherBestellungen = false;

   /* 
    * Spalten
   */

   private static final String[] sFunctionalColumnNeededColumns = new String[]
   { AEVO_PERSCLIENT_ID, AEVO_EINHEIT, AEVO_TROPF_UMRECH, AEVO_TROPF_UMRECH_NENNER, AEVO_BETAEUBMIT_KZ, AEVO_BEDARF, AEVO_ZYKLUS, AEVO_TAGE, AEVO_MORGEN, AEVO_VORMITTAG, AEVO_MITTAG, AEVO_NACHMITTAG, AEVO_ABENDS, AEVO_NACHTS, AEVO_ERINNERUNG_AB, AEVO_EINHEIT_BESTANDSFUEHRUNG, AEVO_VERSION, AEVO_INJEKTIONSPLAN_KZ, AEVO_ROOT_ID, AEVO_BEGINN_MASSNAHME };

   /**
    * Set by insertAutoMassnahme before the automatic measure is saved, and carried over by the
    * copy constructor.
    */
   private boolean iInsertMassnahmenTermine = false;
   /**
    * Only stored and returned here; createFolgeverordnung sets it to true because the follow-up
    * already holds its copied appointment list.
    */
   private boolean iTermineLoaded = false;
   /**
    * Stays null until loadTermine, setTermine or the copy constructor fills it. isFreitext,
    * addTermine and clearTermine expect a non-null list, so version-2 callers must load or set the
    * appointments first.
    */
   private ArrayList<AerztlicheVerordnungTermin> iTermineList;
   /**
    * Injection plan entries for a follow-up prescription that is not saved yet;
    * addInjektionsplanKomplett falls back to them when the database returns no entries for this
    * prescription.
    */
   private ArrayList<Injektionsplan> iInjektionsplanFolgeverordnungList;
   /**
    * Starts as true; setSeidLetzterKontrolle discards the cached stock calculation whenever the
    * value really changes.
    */
   private boolean iSeidLetzterKontrolle = true;
   /**
    * Changing it through setNurBestellungUndLieferung discards the cached stock calculation, so
    * the next access computes it again.
    */
   private boolean iNurBestellungUndLieferung = false;

   /**
    * Preset answer for beendeMassnahmen: null means the user is asked through askBeendenMassnahme,
    * while TRUE or FALSE decides without a dialog when automatic planning is off.
    */
   private Boolean iAntwortBeendeMassnahme = null;

   /*
    * Konstruktoren
    * -------------
    */

   public AerztlicheVerordnung()
   {
   }

   public AerztlicheVerordnung(Long id)
   {
      super(id);
   }

   public VerabreichungsForm getVerabreichungsForm()
   {
      return (VerabreichungsForm) getValue(AEVO_VAFO_ID);
   }

   public void setVerabreichungsForm(VerabreichungsForm pForm)
   {
      setValue(AEVO_VAFO_ID, pForm);
   }

   public String getErfasstAmVonString()
   {
      // The resource template carries the placeholders <datum> and <hdz>. For example, a capture
      // time and the initials "AB" replace them; if either value is missing, the method returns an
      // empty string instead of the raw template.
      String lGeandertAmVonString = GUIFactory.getResourceString("erfasst.am.von.string");
      if (getErfasstAm() != null && getErfasstVon() != null)
      {
         lGeandertAmVonString = lGeandertAmVonString.replace("<datum>", getErfasstAm().toDateHourMinuteString());
         lGeandertAmVonString = lGeandertAmVonString.replace("<hdz>", getErfasstVon());
      }
      else
      {
         lGeandertAmVonString = "";
      }
      return lGeandertAmVonString;
   }

   public Arzt getVerordnungsarzt()
   {
      return (Arzt) getValue(AEVO_VER_ARZT_ID);
   }

   public void setVerordnungsarzt(Arzt arzt)
   {
      setValue(AEVO_VER_ARZT_ID, arzt);
   }

   public DanDate getVerordnungsdatum()
   {
      return (DanDate) getValue(AEVO_VER_DATUM);
   }

   public Arzt getAbsetzarzt()
   {
      return (Arzt) getValue(AEVO_ABS_ARZT_ID);
   }

   public void setAbsetzarzt(Arzt arzt)
   {
      setValue(AEVO_ABS_ARZT_ID, arzt);
   }

   public DanDate getAbsetzdatum()
   {
      return (DanDate) getValue(AEVO_ABS_DATUM);
   }

   public void setWundVerhaeltnis(WundVerhaeltnis pWundVerhaeltnis)
   {
      setValue(AEVO_WDVH_ID, pWundVerhaeltnis);
   }

   public WundVerhaeltnis getWundVerhaeltnis()
   {
      return (WundVerhaeltnis) getValue(AEVO_WDVH_ID);
   }

   public String getWirkstoff()
   {
      return (String) getValue(AEVO_WIRKSTOFF);
   }

   public DanBit getWochentage()
   {
      return (DanBit) getValue(AEVO_TAGE);
   }

   public Einheit getEinheit()
   {
      return (Einheit) getValue(AEVO_EINHEIT);
   }

   public Einheit getEinheitBestandsfuehrung()
   {
      return (Einheit) getValue(AEVO_EINHEIT_BESTANDSFUEHRUNG);
   }

   /**
    * Zaehler geteilt durch Nenner; ohne Nenner nur der Zaehler, ohne Zaehler null.
    */
   public Double getTropfenUmrechnungsfaktor()
   {
      // Example: numerator 20 and denominator 2 give 10.0, numerator 20 without a denominator
      // gives 20.0, and no numerator gives null. Both columns declare a minimum of 1.0 in
      // getTableDescription, which keeps a validated denominator from being zero.
      Double lTropfenUmrechnungsfaktorZaehler = getTropfenUmrechnungsfaktorZaehler();
      if (lTropfenUmrechnungsfaktorZaehler != null)
      {
         Double lTropfenUmrechnungsfaktorNenner = getTropfenUmrechnungsfaktorNenner();
         if (lTropfenUmrechnungsfaktorNenner != null)
         {
            return lTropfenUmrechnungsfaktorZaehler / lTropfenUmrechnungsfaktorNenner;
         }
         return lTropfenUmrechnungsfaktorZaehler;
      }
      return null;
   }

   public Double getTropfenUmrechnungsfaktorZaehler()
   {
      return (Double) getValue(AEVO_TROPF_UMRECH);
   }

   public Double getTropfenUmrechnungsfaktorNenner()
   {
      return (Double) getValue(AEVO_TROPF_UMRECH_NENNER);
   }

   public Double getTropfenUmrechnungsfaktorNennerOder1()
   {
      // Same denominator as above, but 1.0 when none is stored, so callers can divide without a
      // null check.
      Double lTropfenUmrechnungsfaktorNenner = getTropfenUmrechnungsfaktorNenner();
      if (lTropfenUmrechnungsfaktorNenner != null)
      {
         return lTropfenUmrechnungsfaktorNenner;
      }
      return 1.0;
   }

   public boolean isBetaeubungsmittelKz()
   {
      // A null flag counts as false; the same Boolean.TRUE.equals pattern is used by the other
      // flag getters below.
      return Boolean.TRUE.equals(getValue(AEVO_BETAEUBMIT_KZ));
   }

   public void setBetaeubungsmittelKz(Boolean pBetaeubungsmittelKz)
   {
      setValue(AEVO_BETAEUBMIT_KZ, pBetaeubungsmittelKz);
   }

   public AerztlicheVerordnungBedarfTyp getBedarf()
   {
      return (AerztlicheVerordnungBedarfTyp) getValue(AEVO_BEDARF);
   }

   public boolean isOnlyBedarf()
   {
      // Only the pure on-demand type counts here; DAUER_U_BEDARFSMEDIKATION does not.
      return AerztlicheVerordnungBedarfTyp.BEDARFSMEDIKATION.equals(getBedarf());
   }

   public boolean isBeiBedarf()
   {
      // The combined type is true here and in isDauer, so one prescription can produce both a
      // regular and an on-demand dosage text. A null AEVO_BEDARF makes isOnlyBedarf, isBeiBedarf
      // and isDauer all false.
      return isOnlyBedarf() || AerztlicheVerordnungBedarfTyp.DAUER_U_BEDARFSMEDIKATION.equals(getBedarf());
   }

   public boolean isDauer()
   {
      return AerztlicheVerordnungBedarfTyp.DAUERMEDIKATION.equals(getBedarf())
            || AerztlicheVerordnungBedarfTyp.DAUER_U_BEDARFSMEDIKATION.equals(getBedarf());
   }

   public Double getMaxDosis()
   {
      return (Double) getValue(AEVO_MAX_DOSIS);
   }

   public Double getEinzelDosis()
   {
      return (Double) getValue(AEVO_EINZELDOSIS);
   }

   public String getBemerkung()
   {
      return (String) getValue(AEVO_BEMERKUNG);
   }

   public String getZusatzinfo()
   {
      return (String) getValue(AEVO_ZUSATZ_INFO);
   }

   public String getMedikament()
   {
      return (String) getValue(AEVO_MEDIKAMENT);
   }

   public String getGenerikum()
   {
      return (String) getValue(AEVO_GENERIKUM);
   }

   public String getGenerikumMitMedikament()
   {
      // Example: generic "Ibuprofen" with medication "Brand X 400" gives "Ibuprofen (Brand X
      // 400)"; an empty or null generic returns just the medication text.
      String lGenerikum = getGenerikum();
      if (!DanUtil.isEmpty(lGenerikum))
      {
         return lGenerikum + " (" + getMedikament() + ")";
      }
      return getMedikament();
   }

   public Bewohner getBewohner()
   {
      return (Bewohner) getValue(AEVO_PERSCLIENT_ID);
   }

   public Integer getIntervallStunden()
   {
      return (Integer) getValue(AEVO_INTRVAL);
   }

   public Double getIntervallDosis()
   {
      return (Double) getValue(AEVO_INTRVAL_DOSIS);
   }

   public void setIntervallDosis(double pDosis)
   {
      setValue(AEVO_INTRVAL_DOSIS, pDosis);
   }

   public Boolean isIntervall()
   {
      // Returns a Boolean that is never null: a missing flag reads as FALSE.
      Boolean lIsIntervall = (Boolean) getValue(AEVO_INTRVAL_KZ);
      if (lIsIntervall == null)
      {
         lIsIntervall = Boolean.FALSE;
      }
      return lIsIntervall;
   }

   public void setIsIntervall(boolean pIsIntervall)
   {
      setValue(AEVO_INTRVAL_KZ, pIsIntervall);
   }

   public boolean isInjektionsplan()
   {
      return Boolean.TRUE.equals(getValue(AEVO_INJEKTIONSPLAN_KZ));
   }

   public boolean isMitKoerperschema()
   {
      return Boolean.TRUE.equals(getValue(AEVO_KOERPERSCHEMA_KZ));
   }

   public boolean isMitBestandsfuehrung()
   {
      return Boolean.TRUE.equals(getValue(AEVO_BESTANDSFUEHRUNG_KZ));
   }

   public Long getAlleNTage()
   {
      return (Long) getValue(AEVO_ZYKLUS);
   }

   public void setBewohner(Bewohner pBewohner)
   {
      setValue(AEVO_PERSCLIENT_ID, pBewohner);
   }

   public Bewohner getRIABewohner()
   {
      return getBewohner();
   }

   /**
    * Letzte Minute vor dem Absetzdatum, ohne Absetzdatum null.
    */
   public DanDate getRIADatumBis()
   {
      // Example: discontinued at 14:00 gives 13:59 as the last covered minute; without a
      // discontinuation date the RIA range is open-ended.
      DanDate lAbsetzdatum = getAbsetzdatum();
      if (lAbsetzdatum == null)
      {
         return null;
      }
      return lAbsetzdatum.getPreviousMinute();
   }

   public DanDate getRIADatumVon()
   {
      return getVerordnungsdatum();
   }

   public Object getRIAValue() throws Exception
   {
      // Constant marker value for the RIA report; the report only needs to know that a
      // prescription exists in the range.
      return "X";
   }

   public String getRIAType()
   {
      return RIA_TYPE_BTM;
   }

   public static String[] getTageszeitenColumnNames()
   {
      // A new array on every call, in the order morning, forenoon, noon, afternoon, evening,
      // night; callers may change it without affecting other callers.
      return new String[]
      { AEVO_MORGEN, AEVO_VORMITTAG, AEVO_MITTAG, AEVO_NACHMITTAG, AEVO_ABENDS, AEVO_NACHTS };
   }

   public static String[] getTageszeitenColumnNamesInjektionsplan()
   {
      // Same six slots as getTageszeitenColumnNames, but as function columns over the bits of
      // AEVO_TAGESZEIT, for injection plans.
      return new String[]
      { FUNC_COL_AEVO_MORGEN, FUNC_COL_AEVO_VORMITTAG, FUNC_COL_AEVO_MITTAG, FUNC_COL_AEVO_NACHMITTAG,
            FUNC_COL_AEVO_ABENDS, FUNC_COL_AEVO_NACHTS };
   }

   @Override
   public String toString()
   {
      // Only "\n" is removed, so "A\nB" becomes "AB"; a "\r" stays in the text, and a missing
      // medication returns null.
      String lBezeichnung = (String) getValue(AEVO_MEDIKAMENT);
      if (lBezeichnung != null)
      {
         lBezeichnung = DanUtil.replaceAll(lBezeichnung, "\n", "");
      }
      return lBezeichnung;
   }

   public void clearBestandsberechnung()
   {
      // Forces the next stock getter to build a new calculation, for example after orders were
      // saved.
      iFuncColBestellungenBerechnungen = null;
   }

  public boolean getHasBestellungBestandskorrekturNach(DanDate pDatum)
  {
    // Switches the calculation to the mask setting first; if iSeidLetzterKontrolle was false, this
    // discards the cache, and getAevoBestellungenBerechnungenOld then builds a new "now"
    // calculation.
    setFuncColBestellungBerechnungenFuerMaske(true);
    for (Bestellung lBestellung : getAevoBestellungenBerechnungenOld().getBestellungListFuerMaske())
    {
      // Only non-cancelled stock corrections or stock confirmations count, and the delivery time
      // must be strictly later than pDatum; an entry delivered exactly at pDatum does not count.
      if (!lBestellung.getStorniert()
          && (lBestellung.getTyp() == BestellungTyp.BESTANDSKORREKTUR || lBestellung.getTyp() == BestellungTyp.BESTANDSBESTAETIGUNG)
          && lBestellung.getGeliefertAm() != null && lBestellung.getGeliefertAm().isGreaterThan(pDatum))
      {
        return true;
      }
    }
    return false;
  }
  
  public static ArrayList<StatPflegeRechte> getVerordnungRechte()
  {
    // Either right gives access to the table; the list is handed to the TableDescription in
    // getTableDescription.
    return DanUtil.<StatPflegeRechte>createArrayList(
      StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_AERZTL_VERORDNUNGEN, 
      StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_BTM
    );
  }
  

  // Table descriptor
  public static TableDescription getTableDescription() throws Exception
  {
    // Builds the complete metadata each time it is called. Alias AEVO is the prefix used in the
    // ORDER BY clauses below, and the dependent tables are what delete later looks up by class.
    TableDescription table = new TableDescription("AERZ_VERORDNUNGEN", getVerordnungRechte(),
        "pflegedok", "onlyItem.aerztlicheVerordnungen");
    ColumnDescription column = null;
    table.setAlias("AEVO");
    table.setCorrespondingClass(AerztlicheVerordnung.class);
    // The table references itself through AEVO_ROOT_ID, which links follow-up prescriptions to the
    // first prescription of their chain.
    table.addDependedTable(AerztlicheVerordnung.class, "AEVO_ROOT_ID");
    // Each dependent class is registered with its foreign key column; delete builds a
    // class-to-DependendTable map from this list to name the blocking table in its exception.
    table.addDependedTable(AerztlicheVerordnungTermin.class, "AETE_AEVO_ID");
    table.addDependedTable(Betaeubungsmittel.class, "BTMI_AEVO_ID");
    table.addDependedTable(Bestellung.class, "BSTL_AEVO_ID");
    table.addDependedTable(Injektionsplan.class, "INPL_AEVO_ID");
    table.addDependedTable(MassnahmenTermin.class, "MSTE_AEVO_ID");
    table.addDependedTable(MassnahmenVerordnung.class, "MSAV_AEVO_ID");
    table.addDependedTable(Wunddokumentation.class, "WDDK_AEVO_ID");
    table.addDependedTable(DispenserFach.class, "DIFA_AEVO_ID");
    
    // Archiving fills the selected injection plan rows through INPL_AEVO_ID and ignores the
    // AEVO_INJEKTIONSPLAN_KZ column itself.
    table.setArchivDescription(new ArchivDescription());
    table.getArchivDescription().addColumnHandlerBuilder(null, new ArchivColumnHandlerBuilderAusgewaehltesDependedFuellen(Injektionsplan.class, "INPL_AEVO_ID", new String[] {"INPL_AEVO_ID"}));
    table.getArchivDescription().addColumnHandlerBuilder("AEVO_INJEKTIONSPLAN_KZ", new ArchivColumnHandlerBuilderIgnore());
    
    // Indexes on the resident and both doctor foreign keys, the columns the queries below filter
    // and join on.
    IndexDescription ind = new IndexDescription("AEVO_CLIENT_IND");
    ind.addColumnName("AEVO_PERSCLIENT_ID");
    table.addIndex(ind);
    ind = new IndexDescription("AEVO_ARZT_IND");
    ind.addColumnName("AEVO_VER_ARZT_ID");
    table.addIndex(ind);
    ind = new IndexDescription("AEVO_ABS_ARZT_IND");
    ind.addColumnName("AEVO_ABS_ARZT_ID");
    table.addIndex(ind);

    column = new ColumnDescription("AEVO_PERSCLIENT_ID", table, false, 15, Bewohner.class,
        "label.aerztlicheVerordnungen.bewohner");
    table.addColumn(column);
    column = new ColumnDescription("AEVO_WDVH_ID", table, true, 15, WundVerhaeltnis.class, true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_VER_ARZT_ID", table, false, 15, Arzt.class,
        "dialog.aerztlicheVerordnungen.verordnungsArzt");
    table.addColumn(column);
    column = new ColumnDescription("AEVO_VER_DATUM", table, false, DanDate.class,
        "dialog.aerztlicheVerordnungen.verordnungsDatum");
    // The prescription and discontinuation dates are compared to the minute elsewhere, for example
    // in getRIADatumBis and createFolgeverordnung, so the time part matters.
    column.setZeitSpeichern(true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_VER_HDZ", table, false, 30, String.class,
        "label.aerztlicheVerordnungen.verordnungsHdz");
    table.addColumn(column);
    column = new ColumnDescription("AEVO_ABS_ARZT_ID", table, true, 15, Arzt.class,
        "dialog.aerztlicheVerordnungen.absetzArzt");
    table.addColumn(column);
    column = new ColumnDescription("AEVO_ABS_DATUM", table, true, DanDate.class,
        "dialog.aerztlicheVerordnungen.absetzDatum");
    column.setZeitSpeichern(true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_ABS_HDZ", table, true, 30, String.class,
        "label.aerztlicheVerordnungen.absetzHdz");
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_VAFO_ID", table, false, 15,
        VerabreichungsForm.class, "dialog.aerztlicheVerordnungen.art");
    table.addColumn(column);
    column = new ColumnDescription("AEVO_BEZEICHNUNG", table, true, 4000, String.class,
        "dialog.aerztlicheVerordnungen.bezeichnung.short");
    column.setIsUnicode(true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_MEDIKAMENT", table, false, 254, String.class, true);
    column.setIsUnicode(true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_ZUSATZ_INFO", table, true, 4000, String.class, true);
    column.setIsUnicode(true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_WIRKSTOFF", table, true, 4000, String.class, true);
    column.setIsUnicode(true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_GENERIKUM", table, true, 100, String.class, true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_MAX_DOSIS", table, true, 5, Double.class,
        "dialog.aerztlicheVerordnungen.maxDosis");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_EINZELDOSIS", table, true, 5, Double.class,
                "dialog.aerztlicheVerordnungen.einzeldosis");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_EINHEIT", table, false, 4, Einheit.class, true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_TROPF_UMRECH", table, true, 5, Double.class, true);
    // The numerator and denominator of the drop conversion are limited to at least 1.0, the values
    // getTropfenUmrechnungsfaktor divides.
    column.setMinimumLimit(1.0);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_TROPF_UMRECH_NENNER", table, true, 5, Double.class, true);
    column.setMinimumLimit(1.0);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_TROPF_GESCHW", table, true, 50, String.class, true);
    table.addColumn(column);
    
    // Six optional dose columns with two decimals; for regular prescriptions insert checks each
    // against a lower limit of 0.01.
    column = new ColumnDescription("AEVO_MORGEN", table, true, 5, Double.class,
        "dialog.aerztlicheVerordnungen.morgens");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_VORMITTAG", table, true, 5, Double.class,
        "dialog.aerztlicheVerordnungen.vormittags");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_MITTAG", table, true, 5, Double.class,
        "dialog.aerztlicheVerordnungen.mittags");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_NACHMITTAG", table, true, 5, Double.class,
        "dialog.aerztlicheVerordnungen.nachmittags");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_ABENDS", table, true, 5, Double.class,
        "dialog.aerztlicheVerordnungen.abends");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_NACHTS", table, true, 5, Double.class,
        "dialog.aerztlicheVerordnungen.nachts");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    // Bit mask of weekdays, bit 0 Monday; it is used when AEVO_ZYKLUS is null.
    column = new ColumnDescription("AEVO_TAGE", table, true, DanBit.class,
        "label.aerztlicheVerordnungen.wochentage");
    table.addColumn(column);
    // "Every N days" cycle; when set, the weekday mask is ignored by getVerbrauchProTagBerechnet
    // and getVerabreichungDauer, and insert rejects values of 0 or below.
    column = new ColumnDescription("AEVO_ZYKLUS", table, true, 3, Long.class,
        "dialog.aerztlicheVerordnungen.tage");
    table.addColumn(column);
    column = new ColumnDescription("AEVO_INTRVAL", table, true, 3, Integer.class,
        "dialog.aerztlicheVerordnungen.intervall.stunden");
    table.addColumn(column);
    // Defaults to FALSE; isIntervall also maps a missing value to FALSE.
    column = new ColumnDescription("AEVO_INTRVAL_KZ", table, false, Boolean.class, true);
    column.setDefaultValue(Boolean.FALSE);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_INTRVAL_DOSIS", table, true, 5, Double.class,
        "dialog.aerztlicheVerordnungen.intervall.dosis");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    // Defaults to TRUE; preInsert sets TRUE again if it is still null, and checkAEVOSignal sets
    // FALSE on cancellation.
    column = new ColumnDescription("AEVO_IN_SIGNAL_KZ", table, false, Boolean.class, true);
    column.setDefaultValue(Boolean.TRUE);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_BETAEUBMIT_KZ", table, false, Boolean.class,
        "dialog.aerztlicheVerordnungen.betaeubungsmittel");
    column.setDefaultValue(Boolean.FALSE);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_BEMERKUNG", table, true, 4000, String.class,
        "dialog.aerztlicheVerordnungen.bemerkung");
    column.setIsUnicode(true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_ERINNERUNG_AB", table, true, DanDate.class,
            "aerztlicheVerordnungen.bestand.erinnerungsdatum");
    table.addColumn(column);
    column = new ColumnDescription("AEVO_INJEKTIONSPLAN_KZ", table, false, Boolean.class, true);
    column.setDefaultValue(Boolean.FALSE);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_TAGESZEIT", table, true, DanBit.class);
    column.setInReportAnzeigen(false);
    table.addColumn(column);
    // Defaults to the current version; validateVersion rejects an insert with any other version,
    // so older versions only exist on rows already stored.
    column = new ColumnDescription("AEVO_VERSION", table, true, 2, AerztlicheVerordnungVersion.class, true);
    column.setDefaultValue(UtilTypeHandler.getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage().getCurrentVersion());
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_DOSIERUNG_STAMMDATEN", table, true, 4000, String.class, true);
    column.setIsUnicode(true);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_PZN", table, true, 20, String.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_APFO_ID", table, true, 15, Applikationsform.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);

    column = new ColumnDescription("AEVO_KOERPERSCHEMA_KZ", table, true, Boolean.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    // Self-reference to the first prescription of a chain; insert points it at the new row itself
    // when the referenced root has no id yet.
    column = new ColumnDescription("AEVO_ROOT_ID", table, true, 15, AerztlicheVerordnung.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    // New rows are regular medication unless the caller chooses an on-demand type.
    column = new ColumnDescription("AEVO_BEDARF", table, false, 1, AerztlicheVerordnungBedarfTyp.class, true);
    column.setSince(Version.V_5_0_0);
    column.setDefaultValue(AerztlicheVerordnungBedarfTyp.DAUERMEDIKATION);
    table.addColumn(column);

    column = new ColumnDescription("AEVO_INDIKATION", table, true, 4000, String.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_AUTO_MASS_PLAN_KZ", table, true, Boolean.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_MSDU_GEMEIN_ABZEICH_KZ", table, true, Boolean.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_PACKUNGS_ANGABEN", table, true, 254, String.class, true);
    column.setSince(Version.V_5_0_0);
    column.setIsUnicode(true);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_BESTANDSFUEHRUNG_KZ", table, true, Boolean.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_EINHEIT_BESTANDSFUEHRUNG", table, true, 4, Einheit.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_BESTAND_SCHWELLE", table, true, 10, Double.class, true);
    column.setSince(Version.V_5_0_0);
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_REICHT_BIS_SCHWELLE", table, true, 3, Long.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_MASSNAHM_ART", table, true, 2, MassnahmeArt.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_KENNZEICHNEN_FUER", table, true, 2, AerztlicheVerordnungKennzeichnenTyp.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_BEGINN_MASSNAHME", table, true, DanDate.class, true);
    column.setSince(Version.V_5_0_0);
    column.setZeitSpeichern(true);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_WIRKUNGSKONTROLLE_NACH", table, true, DanDate.class, true);
    column.setSince(Version.V_5_0_0);
    column.setZeitSpeichern(true);
    table.addColumn(column);
    
    // Capture initials and capture time; preInsert fills both on new rows when they are missing or
    // copied from another prescription.
    column = new ColumnDescription("AEVO_ERFASST_VON", table, true, 30, String.class, true);
    column.setSince(Version.V_5_1_0);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_ERFASST_AM", table, true, DanDate.class, true);
    column.setSince(Version.V_5_1_0);
    column.setZeitSpeichern(true);
    table.addColumn(column);
    
    // one function column per bit of the time-of-day and weekday masks
    FunctionColumn lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_MORGEN", table, "AEVO_TAGESZEIT", 0);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_VORMITTAG", table, "AEVO_TAGESZEIT", 1);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_MITTAG", table, "AEVO_TAGESZEIT", 2);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_NACHMITTAG", table, "AEVO_TAGESZEIT", 3);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_ABENDS", table, "AEVO_TAGESZEIT", 4);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_NACHTS", table, "AEVO_TAGESZEIT", 5);
    table.addFunctionColumn(lFuncCol);
    
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_MONTAG", table, "AEVO_TAGE", 0);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_DIENSTAG", table, "AEVO_TAGE", 1);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_MITTWOCH", table, "AEVO_TAGE", 2);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_DONNERSTAG", table, "AEVO_TAGE", 3);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_FREITAG", table, "AEVO_TAGE", 4);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_SAMSTAG", table, "AEVO_TAGE", 5);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_SONNTAG", table, "AEVO_TAGE", 6);
    table.addFunctionColumn(lFuncCol);


    // The string array lists the stored columns the computed value reads: weekdays, version and
    // measure start, the inputs of getTerminText.
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_TERMIN_TEXT", table, 30, String.class, new String[] {"AEVO_TAGE", "AEVO_VERSION", "AEVO_BEGINN_MASSNAHME"})
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getTerminText();
      }
    });
    
    // All stock-related function columns share sFunctionalColumnNeededColumns and read the same
    // cached calculation, so evaluating several of them for one row builds it only once.
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_VERBRAUCH_PRO_TAG_ANZAHL", table, 10, Double.class, sFunctionalColumnNeededColumns)
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getVerbrauchProTagAnzahl();
      }
    });
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_REICHT_BIS_DATUM", table, 10, DanDate.class, sFunctionalColumnNeededColumns)
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getReichtBisDatum();
      }
    });
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_BESTAND_HEUTE", table, 10, Double.class, sFunctionalColumnNeededColumns)
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getBestandHeute();
      }
    });
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_EINHEIT_BESTAND", table, 10, Einheit.class, sFunctionalColumnNeededColumns)
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getEinheitBestand();
      }
    });
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_BESTAND_HEUTE_AM", table, 10, DanDate.class, sFunctionalColumnNeededColumns)
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getBestandHeuteAm();
      }
    });
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_BESTAND_WARNUNG", table, 10, String.class, sFunctionalColumnNeededColumns)
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getBestandWarnung();
      }
    });
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_BESTELLUNG_OHNE_MENGE_WARNUNG", table, 10, String.class, sFunctionalColumnNeededColumns)
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getBestellungOhneMengeWarnung();
      }
    });
    // The stock status column may not be null, so getStatusBestand must always deliver a status
    // value.
    FunctionColumn lColumn = new FunctionColumn("FUNC_COL_STATUS_BESTAND", table, 10, AerztlicheVerordnungenStatusBestandTyp.class, sFunctionalColumnNeededColumns)
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getStatusBestand();
      }
    };
    // Marked non-null before registration, unlike the other function columns.
    lColumn.setCanBeNull(false);
    table.addFunctionColumn(lColumn);
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_VAFO_BEZ", table, 10, String.class, new String[] {"AEVO_VAFO_ID"})
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getVafoBezeichnung();
      }
    });
    // An empty column list: the value is read through readFallsSpalteNull on the doctor reference
    // rather than from joined columns.
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_VER_ARZT_MIT_TITEL",table, 10, String.class, new String[] {})
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getVerordnungsArztMitTitel();
      }
    });
    
    // After each refresh the validator copies derived values into iMaskenWerte, so the mask sees
    // end date, end flags, check state and the predecessor state without extra database columns.
    table.setValidator(new Validator()
    {
      public void postRefresh(BusinessObject pBusinessObject)
      {
        if(pBusinessObject instanceof AerztlicheVerordnung)
        {
          AerztlicheVerordnung lAerztlicheVerordnung = (AerztlicheVerordnung)pBusinessObject;
          // The previous-prescription check runs a query, so every refresh of a saved follow-up
          // prescription costs one extra database read.
          lAerztlicheVerordnung.setMDate("endetMitTerminDatum", lAerztlicheVerordnung.getEndetMitTerminDatum());
          lAerztlicheVerordnung.setMBool("endetMitTerminNachDatum", lAerztlicheVerordnung.getEndetMitTerminNachDatum());
          lAerztlicheVerordnung.setMBool("endetMitTerminNachTage", lAerztlicheVerordnung.getEndetMitTerminNachTage());
          lAerztlicheVerordnung.setMBool("nkaGeprueft", lAerztlicheVerordnung.getNkaGeprueft()); 
          lAerztlicheVerordnung.setMBool("vorherigeAbgesetzt", lAerztlicheVerordnung.getVorherigeAbgesetzt());
        }
      }
    });
    
    return table;
  }

    /**
	 * Kopierkonstruktor. Fuehrt eine Deep-Copy der Verordnung durch ohne die Felder
	 * aus der Exclude-Liste zu kopieren.
	 * @param pVerordnung     Die zu kopierende Verordnung
     * @param pExclude        Liste der Felder, die nicht kopiert werden sollen
    */
    protected AerztlicheVerordnung(AerztlicheVerordnung pVerordnung, ArrayList pExclude)
    {
        // The base class copies the column values, leaving out pExclude; the code below clones the
        // appointment list separately, so the copy and the original never share appointment
        // objects.
        super(pVerordnung, pExclude);
        
        //
        // Termine duplizieren
        //
        if ((pVerordnung.getTermine() != null) && (!pVerordnung.getTermine().isEmpty()))
        {
            // Only a non-empty list is cloned; otherwise iTermineList stays null, which
            // createFolgeverordnung turns into an empty list.
            iTermineList = new ArrayList<AerztlicheVerordnungTermin>();
            
            for (AerztlicheVerordnungTermin lTermin : pVerordnung.getTermine())
            {
                AerztlicheVerordnungTermin lClone;
                
                // The original owner is kept so the finally block can restore it even if clone
                // throws.
                AerztlicheVerordnung lAerztlicheVerordnung = (AerztlicheVerordnung)lTermin.getAerztlicheVerordnung();
                
                try
                {
                    // Losloesen der aktuellen Termine zu deren AerztlicheVerordnung,
                    // um eine Endlosrekursion beim Klonen zu vermeiden
                    lTermin.setAerztlicheVerordnung(null);
                                        
                    // Klonen der Termine
                    lClone = (AerztlicheVerordnungTermin)lTermin.clone();
                }
                finally
                {
                    // Beziehung des Originaltermins wiederherstellen
                    lTermin.setAerztlicheVerordnung((AerztlicheVerordnung)lAerztlicheVerordnung);
                }
                
                // Setzen der Beziehung zur (geklonten) Verordnung
                lClone.setAerztlicheVerordnung(this);
                
                // The clone points to this copy, so saving the copy writes appointments for the
                // new prescription and not for the original.
                iTermineList.add(lClone);
            }
        }
        
        // Also carries over the flag set by insertAutoMassnahme.
        setInsertMassnahmenTermine(pVerordnung.isInsertMassnahmenTermine());
    }    
    
    /**
	 * Kopierkonstruktor. Fuehrt eine Deep-Copy der Verordnung durch.
	 * @param pVerordnung     Die zu kopierende Verordnung
	 */
    protected AerztlicheVerordnung(AerztlicheVerordnung pVerordnung)
    {
        // A null exclude list means every column is copied.
        this(pVerordnung, null);
    }   

    @Override
    public Object clone()
    { 
        // A deep copy through the copy constructor, including cloned appointments.
        return new AerztlicheVerordnung(this); 
    }
        
    /** 
     * getStorniert
     * @return Boolean
     */
    @Override
    public Boolean getStorniert()
    {
        // May return null when the flag is not set; callers that unbox it expect a stored value.
        return (Boolean) getValue("AEVO_STORNIERT_KZ");
    }
    
    /** @return Stornogrund. */
    public String getStornogrund()
    {
        return (String) getValue("AEVO_STORNOGRUND");
    }
    
    /** @param pGrund Stornogrund. */
    public void setStornogrund(String pGrund)
    {
        setValue("AEVO_STORNOGRUND", pGrund);
    }
    
    /** @param pGenerikum Generikum. */    
    public void setGenerikum(String pGenerikum)
    {
        setValue("AEVO_GENERIKUM", pGenerikum);
    }
    
    /** @param pFlag Storniert J/N. */    
    public void setStorniert(Boolean pFlag)
    {
        setValue("AEVO_STORNIERT_KZ", pFlag);
    }
    
    /**
	 * @return umrechnungsEinheitMl  true wenn es sich bei der Einheit um eine
	 * Umrechnungseinheit handelt. (z.B. Tropfen).
	 */
    public boolean isUmrechnungsEinheit_ml()
    {
        return isUmrechnungsEinheit_ml(getEinheit());
    }

    /**
     * @param pEinheit zu pruefende Einheit
     * @return true bei Tropfen oder Hub
     */
    public static boolean isUmrechnungsEinheit_ml(Einheit pEinheit)
    {
        // Drops and puffs are the units that go through the conversion factor in
        // getUmgerechnetAnzahl and getEinheitZaehlbestand.
        if (pEinheit == Einheit.TROPFEN || pEinheit == Einheit.HUB)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Setzt den Anzahlwert aus pAnzahl anhand des Umrechnungsfaktors von der Verordnung um.
     * 
     * @param pAnzahl Anzahl, die umgerechnet werden soll
     * @param pEinheit Einheit in der die Anzahl zur Verfuegung steht
     * @param pVerordnung Die Verordnung fuer die die Umrechnung vorgenommen werden soll
     * @return Umgerechnete Anzahl
     */
    public static Double getUmgerechnetAnzahl(Double pAnzahl, Einheit pEinheit, AerztlicheVerordnung pVerordnung)
    {
        // Conversion applies when the given unit is drops or puffs, or when a stock unit is set
        // that differs from pEinheit; in every other case the amount comes back unchanged.
        if((AerztlicheVerordnung.isUmrechnungsEinheit_ml(pEinheit)) ||
           (pVerordnung.getEinheitBestandsfuehrung() != null && !pVerordnung.getEinheitBestandsfuehrung().equals(pEinheit)))
        {
        	// Uses the combined factor numerator / denominator from getTropfenUmrechnungsfaktor.
        	Double lUmrechnungFaktor = pVerordnung.getTropfenUmrechnungsfaktor();
            if((lUmrechnungFaktor != null) && (lUmrechnungFaktor > 0))
            {
                // Example: 40 drops with numerator 20 and denominator 1 give 40 / 20 = 2.0 in the
                // stock unit; the quotient goes through DanNumberFormat.round with 2 places.
                return new Double(DanNumberFormat.round(pAnzahl/lUmrechnungFaktor, 2));
            }
            else
            {
                // Wenn Version 3
                if (pVerordnung.isVersion3())
                {
                    // isVersion3 is also true for versions 4 and 5, so from version 3 on a missing
                    // or zero factor leaves the amount unconverted; older versions get null,
                    // meaning no estimate.
                    return pAnzahl;
                }
            }
            
            return null;
        }

        return pAnzahl;
    }
    
    /**
     * Gibt den berechneten Verbrauch pro Tag zurueck
     * @return den berechneten Verbrauch pro Tag bzw. null bei einem Injektionsplan. 
     */
    public Double getVerbrauchProTagBerechnet()
    {
        // Daily consumption from the schedule: first the dose per due day is summed, then spread
        // over the cycle. Injection plans return null, and interval prescriptions never add doses,
        // so their result is 0.
        if(isInjektionsplan())
        {
            return null;
        }
        // BigDecimal built from the Double's string form keeps values such as 0.1 exact while
        // summing.
        BigDecimal lTagesZeitenResult = new BigDecimal("0.0");
        if(!isIntervall())
        {
            // Neue Version
            ArrayList<AerztlicheVerordnungTermin> lTermine = getTermine();
            // From version 2 on, the appointment list replaces the six time columns, but only when
            // it is loaded and not empty.
            if(isVersion2() && lTermine != null && !lTermine.isEmpty())
            {
                // freitextTermin, allXStunden und xteImMonat sollen nicht aufsummiert werden,
                // da einige dieser Termine sich unter der gleichen Uhrzeit stapeln.
                AerztlicheVerordnungTermin lFirstTermin = (AerztlicheVerordnungTermin) lTermine.get(0);
                // Only the first appointment decides: if it is free text, every-X-hours or
                // day-of-month, nothing is summed and the daily sum stays 0.
                if(lFirstTermin.getFreitext() == null
                        && lFirstTermin.getAlleXStunden() == null
                        && lFirstTermin.getXteImMonat() == null)
                {
                    // Summiere die Termindosiswerte
                    for(AerztlicheVerordnungTermin lTermin : lTermine)
                    {
                        // Example: appointments at 08:00 with 1.0 and 20:00 with 0.5 give a sum of
                        // 1.5 per due day.
                        lTagesZeitenResult = lTagesZeitenResult.add(new BigDecimal(lTermin.getDosis().toString()));
                    }
                }
            }
            // Alte Version
            if((lTermine == null || lTermine.isEmpty()))
            {
                // Without appointments the six stored time columns are summed, skipping empty
                // ones.
                for(String lTageszeit : AerztlicheVerordnung.getTageszeitenColumnNames())
                {
                    Double lValue = (Double) getValue(lTageszeit);
                    if(lValue != null)
                    {
                        lTagesZeitenResult = lTagesZeitenResult.add(new BigDecimal(lValue.toString()));
                    }
                }
            }
        }

        BigDecimal lResult;
        // Pruefen ob es sich um einen Tage-Zyklus handelt
        Long lAnzahlZyklusLong = (Long) getValue("AEVO_ZYKLUS");
        // A set cycle takes precedence over the weekday mask.
        if(lAnzahlZyklusLong != null)
        {
            if(lAnzahlZyklusLong > 0)
            {
                // Example: daily sum 2 with a cycle of 3 days gives 2 / 3 = 0.67 (scale 2,
                // HALF_UP).
                lResult = lTagesZeitenResult.divide(new BigDecimal(lAnzahlZyklusLong.toString()), 2, BigDecimal.ROUND_HALF_UP);
            }
            else
            {
                // A cycle of 0 or below gives 0 instead of a division error; insert rejects such
                // values on new rows anyway.
                lResult = new BigDecimal("0.0");
            }
        }
        // Pruefen ob es sich um einen Wochentage-Zyklus handelt
        else
        {
            // Counts the set weekday bits 0 to 6; higher bits of the mask are not counted.
            int lAnzahl = 0;
            DanBit lTage = (DanBit) getValue("AEVO_TAGE");
            for(int i = 0; i < 7; i++)
            {
                if(lTage.getBit(i))
                {
                    lAnzahl++;
                }
            }
            
            if(lAnzahl != 0)
            {
                // Example: daily sum 2 on Monday, Wednesday and Friday gives 3 × 2 / 7 = 0.857…,
                // rounded HALF_UP to 0.86; with all seven bits the result is exactly the daily
                // sum.
                lResult = (new BigDecimal(Integer.toString(lAnzahl)))
                        .multiply(lTagesZeitenResult)
                        .divide(new BigDecimal(7.0D), 2, BigDecimal.ROUND_HALF_UP);
            }
            else
            {
                lResult = new BigDecimal(0.0D);
            }
        }
        
        return new Double(lResult.doubleValue());
    }
    
    /** @return true, wenn bis heute abgesetzt, false sonst. */
    public boolean isAbgesetztHeute()
    {
        return isAbgesetzt(Uhr.getTime());
    }    

	/** 
	 * @param pDate  Datum
	 * @return true, wenn bis zu diesem Datum abgesetzt, false sonst.
	 */
    public boolean isAbgesetzt(DanDate pDate)
    {
        // Needs both doctor and date; a discontinuation exactly at pDate already counts as
        // discontinued.
        return (isAbgesetzt() && (getAbsetzdatum().compareTo(pDate) <= 0));
    }
        
    /** @return true, wenn irgendwann abgesetzt. */
    public boolean isAbgesetzt()
    {
        // A date without a discontinuing doctor, or the reverse, does not count as discontinued.
        return ((getAbsetzarzt() != null) && (getAbsetzdatum() != null));
    }

    /**
     * Loescht bei reiner Bedarfsmedikation die Tageszeitenfelder aus dem Objekt.
     */
    private void checkFuerBeiBedarf()
    {
        // Used for version-1 rows only, from insert and update: pure on-demand prescriptions must
        // not keep regular doses in the time columns.
        if (isOnlyBedarf())
        {
            for (String lTageszeitenColumn : getTageszeitenColumnNames()) 
            {
                setValue(lTageszeitenColumn, null);
            }    
        }
    }
    /**
     * Prueft und setzt das Flag fuer den Signalmeldungserzeugungsstatus
     * sowie Erfassungszeitpunkt und Erfasser.
     */       
    @Override
    public void preInsert() throws Exception
    {
        super.preInsert();
        
        // Signalmeldungserzeugungsstatus initial setzen
        if(getValue("AEVO_IN_SIGNAL_KZ") == null)
        {
            // Repeats the column default for rows whose value was explicitly cleared.
            setValue("AEVO_IN_SIGNAL_KZ", Boolean.TRUE);
        }        
        
        // Also overwritten when this is not its own root and has no id yet: a follow-up from
        // createFolgeverordnung inherits the predecessor's capture time, and this replaces it with
        // the current time.
        if (getValue("AEVO_ERFASST_AM") == null
        		|| (!equals(getValue("AEVO_ROOT_ID")) && getId() == null))
        {
        	setValue("AEVO_ERFASST_AM", Uhr.getTime());
        }
        // Same rule for the capture initials: they are taken from the current user's initials.
        if (getValue("AEVO_ERFASST_VON") == null
        		|| (!equals(getValue("AEVO_ROOT_ID")) && getId() == null))
        {
        	setValue("AEVO_ERFASST_VON", Application.getInstance().getCurrentUser().getHandzeichen());
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected TransactionIdentification insert(TransactionParameter transPara)
            throws Exception
    {
        // Checks run before any database write, in this order: version, required fields, version-1
        // schedule rules, narcotics unit rules, cycle, on-demand doses, regular dose limits, and
        // version-2 schedule presence. The first violation throws and nothing is inserted.
        validateVersion();

        // Read once up front; the form is also used after the insert to pick the documentation
        // register.
        VerabreichungsForm verabreichForm = getVerabreichungsForm();
        boolean btmKz = isBetaeubungsmittelKz();
        
        // Each missing required value throws a field exception for that column.
        if (getValue("AEVO_VER_ARZT_ID") == null)
        {
            throw new DanFieldValidationException(
                1, "AEVO_VER_ARZT_ID", this);
        }
        if (verabreichForm == null)
        {
            throw new DanFieldValidationException(1,
                    "AEVO_VAFO_ID", this);
        }
        if (getValue("AEVO_MEDIKAMENT") == null)
        {
            throw new DanFieldValidationException(1,
                    "AEVO_MEDIKAMENT", this);
        }
        
        if (getValue("AEVO_EINHEIT") == null)
        {
            throw new DanFieldValidationException(1,
                    "AEVO_EINHEIT", this);
        }

        // Rules for version-1 rows only, which keep their schedule in the time columns and the
        // interval fields.
        if (UtilTypeHandler.getInstance().getPflegeStorages()
                .getAerztlicheVerordnungVersionStorage().getVersion_1().equals(getVersion())) 
        {
            // An interval needs hours above 0 and, except for injection plans, a dose above 0.01;
            // a dose of exactly 0.01 is rejected.
            if (isIntervall())
            {
                if ((getIntervallStunden() == null) || (getIntervallStunden()  <= 0))
                {
                     throw new DanRowValidationException(113, this);
                }
                // The dose check is skipped for injection plans, which take their dose from the
                // plan entries.
                if (((getIntervallDosis() == null) || (getIntervallDosis() <= 0.01d)) && !isInjektionsplan())
                {
                     throw new DanRowValidationException(114, this);
                }
            }
            else if (isInjektionsplan())
            {
            	if (isInjectionsTageszeitLeer())
                {
                    throw new DanRowValidationException(121, this);
                }
            }
            // A plain regular schedule needs at least one of the six time columns to hold a value.
            if (!isOnlyBedarf() && !isIntervall() && !isInjektionsplan())        
            {
            	String[] tageszeitenColumnNames = getTageszeitenColumnNames();
            	boolean lTageszeitGesetzt = false;
                for (String lTageszeit : tageszeitenColumnNames)
                {
                    if (getValue(lTageszeit) != null)
                    {
                        lTageszeitGesetzt = true;
                        break;
                    }
                }
                if (!lTageszeitGesetzt)
                {
                    throw new DanRowValidationException(69, this);
                }
            }
        }
        
        // isVersion5 is true only for exactly version 5; there the narcotics check applies to the
        // stock unit, and in older versions to the dosing unit.
        if (isVersion5())
        {
        	if (btmKz)
        	{
	            // Nur bei BTM
	            if (Einheit.HUB.equals(getEinheitBestandsfuehrung()))
	            {
	                throw new DanRowValidationException(72, this);
	            }
	
	            if (Einheit.TROPFEN.equals(getEinheitBestandsfuehrung()))
	            {
	                throw new DanRowValidationException(71, this);
	            }
        	}
        }
        else 
        {
	        // In versions below 5 only puffs are refused for narcotics; drops remain allowed
	        // there.
	        if (Einheit.HUB.equals(getEinheit()) && btmKz)
	        {
	            throw new DanRowValidationException(72,
	                                                                     this);
	        }
        }
        
        // Version 1 also needs a cycle or at least one weekday bit, unless the prescription is
        // purely on demand.
        if (UtilTypeHandler.getInstance().getPflegeStorages()
                .getAerztlicheVerordnungVersionStorage().getVersion_1().equals(getVersion()))
        {
            // Alte Pruefung
            if ((getValue("AEVO_ZYKLUS") == null)
                && (((DanBit) getValue("AEVO_TAGE")).getBitsInteger().intValue() == 0) 
                && !AerztlicheVerordnungBedarfTyp.BEDARFSMEDIKATION.equals(getValue("AEVO_BEDARF")))
            {
                throw new DanRowValidationException(70, this);
            }
        }
        
        // Applies to every version: a stored cycle must be at least 1 day.
        if(getValue("AEVO_ZYKLUS") != null && (Long)getValue("AEVO_ZYKLUS") <= 0)
        {
            throw new DanFieldValidationException(11, "AEVO_ZYKLUS", this);
        }
        
        // Example: single dose 2 with maximum 1 is refused; single dose 1 with maximum 3 passes.
        // Injection plans skip the single-dose checks.
        if (isBeiBedarf())
        {
        	if(!isInjektionsplan())
        	{
                if (getEinzelDosis() == null)
                {
                    throw new DanFieldValidationException(1, "AEVO_EINZELDOSIS", this);
                }
                if (getEinzelDosis() <= 0.0D)
                {
                    throw new DanFieldValidationException(5, "AEVO_EINZELDOSIS", this);
                }
        	}
        	// The maximum dose is optional, but when given it must be above 0.
        	if (getMaxDosis() != null)
        	{
        		if (getMaxDosis() <= 0.0D)
        		{
        			throw new DanFieldValidationException(5, "AEVO_MAX_DOSIS", this);
        		}
        		
        		// The comparison unboxes the single dose, which the checks above require for
        		// prescriptions that are not injection plans.
        		if (!isInjektionsplan() && getEinzelDosis() > getMaxDosis())
        		{
        			throw new DanRowValidationException(68 , this);
        		}
        	}
            // From version 4 on, on-demand prescriptions also need an indication text.
            if (isVersion4())
            {
                Validation.checkNotNull(this, "AEVO_INDIKATION");
            }       
        }
        // For regular prescriptions each of the six time values is checked against a lower limit
        // of 0.01 with no upper limit.
        if (isDauer())
        {
        	TableDescription lTable = BusinessObject.getTableDescription(AerztlicheVerordnung.class);
        	for (String lTageszeit : getTageszeitenColumnNames())
        	{
        		Validation.validateLimits(lTable.getColumn(lTageszeit), this, 
        								  getValue(lTageszeit), new Double(.01), null);
        	}

        }

        // Runs after validation, so the rules above still see the values the user entered.
        if (UtilTypeHandler.getInstance().getPflegeStorages()
                .getAerztlicheVerordnungVersionStorage().getVersion_1().equals(getVersion()))
        {
            // Nicht benutzte Felder zuruecksetzen
            checkFuerBeiBedarf();
        }

        // Neue Pruefung mit Bezug auf die Versionen
        if(isVersion2())
        {
            // From version 2 on, a prescription that is neither purely on demand nor an injection
            // plan needs time values or at least one appointment.
            if(!isOnlyBedarf() && !isInjektionsplan() && !isTageszeitFiled() && (iTermineList == null || iTermineList.isEmpty()))
            {
                // Wenn die Verordnung nicht im Bedarfsfall ist, sollte eine Einnahme existieren
                throw new DanRowValidationException(69, this);
            }
        }

        // Refreshes the resident signal before the row is written; because the id is still null,
        // checkAEVOSignal cannot take its early return. The block after it stores a default reach
        // threshold of 7 days only when none is given and the prescription is not purely on
        // demand, not free text and not an injection plan; the null check on getTermine avoids
        // calling isFreitext on a missing list.
        checkAEVOSignal(false);

        // Reichweite bis Schwelle setzen
        if(getValue("AEVO_REICHT_BIS_SCHWELLE") == null)
        {
            // Wenn nicht Bedarf, keine Termine oder kein Freitext, kein Injektionsplan
            if(!isOnlyBedarf() &&
               (getTermine() == null || !isFreitext()) &&
               !isInjektionsplan())
            {
                // Schwelle wird gesetzt Default: 7
                setValue("AEVO_REICHT_BIS_SCHWELLE", 7L);
            }
        }
        
        // An automatic effect check later needs the resident's latest anamnesis, so without one
        // the insert is refused before any write, unless the Behindertenhilfe program is active.
        if (getWirkungskontrolleNach() != null
            && !DanProgram.Behindertenhilfe.isActive()
            && Anamnese_Ordnung.getLastAnamnese(BasicBewohnerCache.getInstance().getBewohner(getBewohner())) == null)
        {
            throw new DanValidationException("Bevor eine Kontrollma\u00dfnahme automatisch angelegt werden kann, "
                                             + "muss zun\u00e4chst eine Anamnese erstellt werden. "
                                             + "Bitte entfernen Sie das H\u00e4kchen \"automatische Wirkungskontrolle\" oder erstellen Sie eine Anamnese.");
        }
        
        
        // Evaluated before super.insert: a root without an id means the root is an unsaved object,
        // and after the insert this object's own id is set.
        boolean lIsReferenzAufSichSelbst = getValue("AEVO_ROOT_ID") != null && 
                                           (((AerztlicheVerordnung)getValue("AEVO_ROOT_ID")).getId() == null);
        
        // eigentliches Einfuegen in die DB
        TransactionIdentification lTransId = super.insert(transPara);
        // Kept so later code in the transaction can use the transaction id of this row.
        setTransactionIdentification(lTransId);

        // Ggf. Referenz auf sich Selbst setzen und Update
        if (lIsReferenzAufSichSelbst)
        {
            // The root is pointed at the saved row itself and a second write stores it; the
            // returned timestamp is updated so callers see the state after that update.
            setValue("AEVO_ROOT_ID", this);
            lTransId.setTimestamp(update(transPara).getTimestamp());
        }
        
        // Medicinal forms mark the prescription register, all other forms the register for other
        // prescriptions.
        PflegedokuRegister lRegister = PflegedokuRegister.SONSTIGE_VERORDNUNGEN;
        if(getVerabreichungsForm().isMedikamentoes())
        {
            lRegister = PflegedokuRegister.VERORDNUNGEN;
        }
        // Runs on the transaction's connection, so the register change belongs to the same
        // transaction as the insert.
        Bewohner.updateGGFPflegedokuRegisterActive(TransactionParameter.getDanConnection(transPara),
                getBewohner(), 
                lRegister, 
                lTransId.getLastUser());
        
        // Runs last because the measure link needs the saved prescription.
        if(isAutoMassnahmenplan())
        {
            insertAutoMassnahme();
        }
        
        return lTransId;
    }
    
    /**
     * Diese Methode legt, wenn 'automatische Planung' aktiviert ist, nach dem Anlegen einer Verordnung auch eine Massnahme an.
     */
    private void insertAutoMassnahme() throws Exception
    {
        // FREI is used when the Behindertenhilfe program is active; otherwise the anamnesis type
        // of the latest anamnesis is used, and without an anamnesis the method throws.
        AnamneseTyp lAnamneseTyp = AnamneseTyp.FREI;
        
        if (!DanProgram.Behindertenhilfe.isActive())
        {
            // Ermittelt die aktuelle Anamnese des Bewohners...
            Anamnese lAnamneseOrdnung = Anamnese_Ordnung.getLastAnamnese(BasicBewohnerCache.getInstance().getBewohner(this.getBewohner()));
            
            if (lAnamneseOrdnung == null)
            {
                throw new DanValidationException("Bevor eine Ma\u00dfnahme automatisch angelegt werden kann, "
                                                 + "muss zun\u00e4chst eine Anamnese erstellt werden. "
                                                 + "Bitte entfernen Sie das H\u00e4kchen \"automatische Planung\" oder erstellen Sie eine Anamnese.");
            }
            
            // ... und nimmt von dieser den Anamnesetyp.
            lAnamneseTyp = lAnamneseOrdnung.getAnamneseTyp();
        }
        
        // Legt die neue Massnahme an
            Massnahme lMassnahme = new Massnahme();
            
            // The measure belongs to the same resident and starts as the simple variant 1.
            lMassnahme.setBewohner(getBewohner());
            
            // Belegt die einfache Variante direkt mit 1
            lMassnahme.setVariantenNummer(new Long(1));
            lMassnahme.setAnamneseTyp(lAnamneseTyp);
            
            DanConnection lDanConnection = Application.getInstance().getDanConnection();
            // The field set of the new measure follows the mandant's de-bureaucratisation setting
            // when it is enabled for this resident, otherwise the default field set for new
            // measures.
            if (BasicBewohnerCache.getInstance().getBewohner(this.getBewohner()).isEntbuerokratisierung(lDanConnection))
            {
                DanBit lValue = (DanBit) lDanConnection.getCurrentMandant().getEntbuerokratisierungsEinstellung(lDanConnection,
                                                                                              EntbuerokratisierungsEinstellungKey.MASSNAHMEN_FELDER);
                lMassnahme.setValue("MASS_MASSNAHMEN_FELDER", lValue);
            }
            else
            {
                lMassnahme.setValue("MASS_MASSNAHMEN_FELDER", MassnahmenplanungBitValue.getDefaultNeueanlageMassnahme());
            }    
                    
            // Setzt die neue Problemnummer
            Long lLastProblemNr = Massnahme.queryHoechsteProblemNr(this.getBewohner(), null, Application.getInstance().getDanConnection());

            // Example: highest problem number 7 gives 8; a resident without measures gets 1. The
            // highest number is read before saving, so the number is not reserved.
            if(lLastProblemNr != null)
            {
                lMassnahme.setProblemNummer(new Long(lLastProblemNr.longValue() + 1));
            }
            else
            {
                lMassnahme.setProblemNummer(new Long(1));
            }
            
            // Setzt die Pflegemassnahme
            lMassnahme.setPflegemassnahme(getVerordnungstext(lDanConnection));
            
            // The stored measure type, or the fallback chosen in getMassnahmenart.
            MassnahmeArt lMassnahmenart = getMassnahmenart();
                lMassnahme.setMassnahmenArt(lMassnahmenart);
            
            // Qualification groups are only assigned when the mandant uses them and a mapping
            // exists for this measure type.
            if (new QualifikationsgruppenNutzen(lDanConnection).isQualifikationsgruppenNutzen())
            {
                ZuordnungQualifikationsGruppenEinstellungen lQualifikationsGruppe = 
                                    ZuordnungQualifikationsGruppenEinstellungen.queryQualifikationsGruppe(lMassnahmenart);
                if (lQualifikationsGruppe != null)
                {
                    lMassnahme.setQualifikationsGruppen(lQualifikationsGruppe.getQualifikationsGruppe());
                }
            }
                    
            // The measure runs from the measure start to the discontinuation date, or to
            // Massnahme.GUELTIG_BIS_NULL_VALUE when the prescription is not discontinued.
            lMassnahme.setGueltigVonMitZeit(getMassnahmenBeginn());
            
            if(getAbsetzdatum() != null)
            {
                lMassnahme.setGueltigBisMitZeit(getAbsetzdatum());
            }
            else
            {
                lMassnahme.setGueltigBisMitZeit(Massnahme.GUELTIG_BIS_NULL_VALUE);
            }
            
            lMassnahme.setWundVerhaeltnis(getWundVerhaeltnis());
            
            // Hinzufuegen der Massnahmenverordnung sowie Durchfuehrung des Save
            setInsertMassnahmenTermine(true);
            // The link object ties this prescription to the measure and is saved together with it
            // through setChangedMassnahmenVerordnungen.
            MassnahmenVerordnung lMassVerord = new MassnahmenVerordnung();
            lMassVerord.setAerztlicheVerordnung(this);
            lMassVerord.setMassnahme(lMassnahme);
            // The measure text comes from getVerordnungstext, which returns a fixed resource text
            // when the prescription is cancelled or discontinued as of now.
            lMassnahme.setChangedMassnahmenVerordnungen(DanUtil.createArrayList(new MassnahmenVerordnung[] { lMassVerord }));

            try
            {
                // Saved with a null window, so no dialog owner is given.
                lMassnahme.save(null);
            }
            catch (DanFieldValidationException pEx)
            {
                // Ergaenzt die Meldung, wenn die Massnahmenbeschreibung (Feld 'MASS_PFLEGE_MASSN') zu lang ist
                if (pEx.getReason() == 3 && "MASS_PFLEGE_MASSN".equals(pEx.getColumnName()))
                {
                    // Example: a text of 4120 characters reports 120 characters too many; the full
                    // text is included so the user can shorten it or turn off automatic planning.
                    String lMeldung = "Der folgende Text ist um " + 
                                      (lMassnahme.getPflegemassnahme().length() - 4000) +
                                      " Zeichen zu lang:\n" + lMassnahme.getPflegemassnahme() +
                                      "\nBitte k\u00fcrzen Sie den Text oder schalten Sie die automatische Planung aus.";
                    pEx.setExtraMessage(lMeldung, true);
                }
                // The exception is rethrown in every case; only its message is extended.
                throw pEx;
            }
    }
    
    public MassnahmeArt getMassnahmenart()
    {
        
        // A stored type wins; older rows without one fall back to the diabetes type for injection
        // plans and to treatment care otherwise.
        if(getValue("AEVO_MASSNAHM_ART") != null)
        {
            return (MassnahmeArt) getValue("AEVO_MASSNAHM_ART");
        }
        // Alte Methode
        else
        {
            if(isInjektionsplan())
            {
                return MassnahmeArt.T_DIABETES;
            }
            else
            {
                return MassnahmeArt.T_BEHANDLUNGSPFLEGE;
            }
        }
    }
    
    /**
     * Prueft, ob die richtige Version gesetzt wurde
     * @throws DanFieldValidationException
     */
    private void validateVersion() throws DanFieldValidationException
    {
        // Only the current version may be inserted: a missing version and any other version each
        // raise a field exception on AEVO_VERSION.
        if (getValue("AEVO_VERSION") == null)
        {
            throw new DanFieldValidationException(1, "AEVO_VERSION", this);
        }
        else
        {
            if (!UtilTypeHandler.getInstance().getPflegeStorages()
                    .getAerztlicheVerordnungVersionStorage().getCurrentVersion().equals(getVersion()))
            {
                throw new DanFieldValidationException(5, "AEVO_VERSION", this);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void delete(TransactionParameter transPara) throws Exception
    {
        // The row is not removed directly: appointments, orders and narcotics entries block the
        // delete, and otherwise the signal and linked measures are updated before the row is
        // cancelled.
        TransactionParameter lTransPara;
        
        // The dependent tables are mapped by class so each blocking check can name its table in
        // the exception.
        ArrayList              dependenTabs = getTableDescription().getDependedTables();
        HashMap<Class, DependendTable> depTabsHash = new HashMap<Class, DependendTable>();

        //
        // Abhaengige Tabellen (Fremdschluessel) nach Klasse ablegen
        for (int i = 0; i < dependenTabs.size(); i++)
        {
            DependendTable depTable = (DependendTable) dependenTabs.get(i);
            
            depTabsHash.put(depTable.getCorrespondingClass(), depTable);
        }
        // Termine anhaengig?
        
        if (!DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed()
        		    && MassnahmenTermin.existsTermineFuerAerztlicheVerordnung(this))
        {
            // Linked appointments only block when touch basis is not allowed, matching
            // beendeTermine, which skips appointments in that case.
            throw new DanRowValidationException(true, this, (DependendTable) depTabsHash.get(MassnahmenTermin.class));
        }

        // Bestellung(en) vorhanden?
        if(Bestellung.existsBestellungenFuerAerztlicheVerordnung(this))
        {
            // Orders and narcotics entries block the delete in every program.
            throw new DanRowValidationException(true, this, (DependendTable) depTabsHash.get(Bestellung.class));
        }

        // BTM(s) vorhanden?
        if(Betaeubungsmittel.existsBtmsFuerAerztlicheVerordnung(this))
        {
            throw new DanRowValidationException(true, this, (DependendTable) depTabsHash.get(Betaeubungsmittel.class));
        }

        // Signalmeldungserzeugungsstatus pruefen
        checkAEVOSignal(true);
        
        // Massnahmenplanung updaten
        checkMassnahmenplanung(null);
        
        // checkMassnahmenplanung receives null as the previous state, and it dereferences that
        // state only when isShouldBeDeleted() returns false. The final call to storniere runs with
        // SKIP_VALIDATION, so the cancelled row is not validated again; a missing parameter map is
        // created here.
        lTransPara = transPara;
        if (lTransPara == null)
        {
            lTransPara = new TransactionParameter(1);
        }
        lTransPara.put("SKIP_VALIDATION", "SKIP_VALIDATION");
        
        // stornieren
        storniere(lTransPara);
    }    

    @Override
    protected UpdateReturn update(TransactionParameter pTransPara) throws Exception {
        // The signal is refreshed from the in-memory values before the row is written.
        checkAEVOSignal(false);

        if (UtilTypeHandler.getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage().getVersion_1().equals(getVersion())) {
            checkFuerBeiBedarf();
        }
        TransactionParameter lTransPara = pTransPara;
        // For discontinued prescriptions only the table validator runs here; SKIP_VALIDATION then
        // keeps the base update from complaining about required fields.
        if (isAbgesetzt()) {
            // Damit kein Required() Feld angemeckert wird, wenn das Abgesetzt Feld verwendet wird
            Validation.validateOnlyWithTableValidator(Application.getInstance().getDanConnection(), getTableDescription(AerztlicheVerordnung.class), this, lTransPara);
            if (lTransPara == null) {
                lTransPara = new TransactionParameter(1);
            }
            lTransPara.put("SKIP_VALIDATION", "SKIP_VALIDATION");
        }

        // The stored version is read before super.update overwrites it; checkMassnahmenplanung
        // compares discontinuation date, measure start and generic name against it.
        AerztlicheVerordnung lAlteVerordnung = AerztlicheVerordnung.getAerztlicheVerordnung(getId());

        UpdateReturn lUpdateReturn = super.update(lTransPara);

        // Runs after the write, so measure changes only happen once the prescription itself was
        // saved.
        checkMassnahmenplanung(lAlteVerordnung);
        return lUpdateReturn;
    }

    // ermittelt ob Tageszeiten angekreuzt sind
    private boolean isInjectionsTageszeitLeer() throws Exception {
        // True when none of the six time-of-day bits of AEVO_TAGESZEIT is set; insert rejects
        // version-1 injection plans in that case.
        String[] lTageszeiten = getTageszeitenColumnNamesInjektionsplan();
        for (String lTageszeit : lTageszeiten) {
            if (Boolean.TRUE.equals(getValueOfFunctionColumn(lTageszeit))) {
                return false;
            }
        }
        return true;
    }

    /**
     * prüft ob getMassnahmen gelöscht oder abgesetzt wird prüft ob der BeginnMaßnahme auf einen anderen Tag geändert wurde prüfe Generikumsänderung
     */
    private void checkMassnahmenplanung(AerztlicheVerordnung pAlteVerordnung) throws Exception {
        // Start and generic-name changes are only applied to linked measures for prescriptions
        // with automatic planning that are not being deleted.
        if (!isShouldBeDeleted() &&
                isAutoMassnahmenplan()) {
            checkAutoAnpassungMassnahmenBeginn(pAlteVerordnung);
            checkFolgemassnahmeGenerikum(pAlteVerordnung);
        }

        // Measures and appointments are ended on deletion or when the discontinuation date was
        // set, changed or removed.
        if (isShouldBeDeleted() ||
                !DanUtil.equals(pAlteVerordnung.getAbsetzdatum(), getAbsetzdatum())) {
            beendeMassnahmen();
            beendeTermine();
        }
    }

    private void checkAutoAnpassungMassnahmenBeginn(AerztlicheVerordnung pAlteVerordnung) throws Exception {
        // Only a changed, non-null measure start that lies in the future moves linked measures;
        // otherwise nothing happens.
        DanDate lTime = Uhr.getTime();
        DanDate lNewMassnahmenBeginn = getMassnahmenBeginn();
        if (!DanUtil.equals(pAlteVerordnung.getMassnahmenBeginn(), lNewMassnahmenBeginn) && lNewMassnahmenBeginn != null && lNewMassnahmenBeginn.isGreaterThan(lTime)) {
            ArrayList<Massnahme> lMassnahmenList = MassnahmenVerordnung.queryMassnahmen(this, Boolean.FALSE, Application.getInstance().getDanConnection());
            if (lMassnahmenList.isEmpty()) {
                return;
            }
            ArrayList<Long> lMassIDs = new ArrayList<>();
            for (Massnahme lMass : new ArrayList<Massnahme>(lMassnahmenList)) {
                // Example: with the new start tomorrow, a measure already starting tomorrow or one
                // that has already begun is skipped; a child measure is replaced by its parent,
                // collected by id.
                if (lMass.getGueltigVonMitZeit().equals(lNewMassnahmenBeginn) ||
                        !lMass.getGueltigVonMitZeit().isGreaterThan(lTime)) {
                    // Maßnahme muss nicht angepasst werden
                    lMassnahmenList.remove(lMass);
                } else if (lMass.getVaterMassnahme() != null) {
                    // Maßnahme entfernen und in die Vatermaßnahmenliste einordnen
                    if (!lMassIDs.contains(lMass.getVaterMassnahme().getId()) &&
                            !lMassnahmenList.contains(lMass.getVaterMassnahme())) {
                        lMassIDs.add(lMass.getVaterMassnahme().getId());
                    }
                    lMassnahmenList.remove(lMass);
                }
            }
            // Vatermaßnahmen nachladen
            if (!lMassIDs.isEmpty()) {
                // The parents are loaded by MASS_ID; the contains checks above keep each parent
                // from being added twice.
                QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
                lMassnahmenList.addAll(lQuery.executeQuery("MASS_ID", lMassIDs));
            }
            if (lMassnahmenList.isEmpty()) {
                return;
            }
            TransactionSammelHandler lSammelHandler = new TransactionSammelHandler();
            PreTransactionZustandCache preTransaktionCache = new PreTransactionZustandCache();

            for (Massnahme lVaterMassnahme : lMassnahmenList) {
                lVaterMassnahme.loadChildren();
                boolean lKeineDurchfuehrung = true;
                // es dürfen keine Maßnahmen mit einer gespeicherten Durchführung existieren
                for (Massnahme lMass : lVaterMassnahme.getMassnahmeWithChildrenList()) {
                    if (MassnahmenDurchfuehrung.isGespeicherteDurchfuehrungExists(lMass)) {
                        lKeineDurchfuehrung = false;
                        break;
                    }
                }
                // A family is moved only when none of its members has a saved execution, so a
                // family is shifted either completely or not at all.
                if (lKeineDurchfuehrung) {
                    for (Massnahme lMass : lVaterMassnahme.getMassnahmeWithChildrenList()) {
                        lMass.setGueltigVon(lNewMassnahmenBeginn);
                        lSammelHandler.addToTransaktionList(lMass, null, preTransaktionCache, Application.getInstance().getDanConnection());
                        lMass.save(null);
                    }
                }
            }
            // The pre-commit checks run once, after all moved measures were saved.
            lSammelHandler.validatePreCommit(Application.getInstance().getDanConnection(), preTransaktionCache);
        }
    }

    private void checkFolgemassnahmeGenerikum(AerztlicheVerordnung pAlteVerordnung) throws Exception {
        // Only a real change of the generic name ends measures and creates follow-up measures;
        // DanUtil.equals also handles null.
        if (!DanUtil.equals(pAlteVerordnung.getGenerikum(), getGenerikum())) {
            ArrayList<Massnahme> lMassnahmenList = MassnahmenVerordnung.queryMassnahmen(this, Boolean.FALSE, Application.getInstance().getDanConnection());
            if (lMassnahmenList.isEmpty()) {
                return;
            }
            // A copy of the directly linked measures, taken before children are replaced by
            // parents, so the text update below reaches only measures linked to this prescription.
            ArrayList<Massnahme> lVerordnungsMassnahmen = new ArrayList<>(lMassnahmenList);
            ArrayList<Long> lMassIDs = new ArrayList<>();
            for (Massnahme lMass : new ArrayList<Massnahme>(lMassnahmenList)) {
                if (lMass.getVaterMassnahme() != null) {
                    // Maßnahme entfernen und in die Vatermaßnahmenliste einordnen
                    if (!lMassIDs.contains(lMass.getVaterMassnahme().getId()) &&
                            !lMassnahmenList.contains(lMass.getVaterMassnahme())) {
                        lMassIDs.add(lMass.getVaterMassnahme().getId());
                    }
                    lMassnahmenList.remove(lMass);
                }
            }
            // Maßnahmen, deren Vater beendet wird
            if (!lMassIDs.isEmpty()) {
                QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
                lMassnahmenList.addAll(lQuery.executeQuery("MASS_ID", lMassIDs));
            }
            if (lMassnahmenList.isEmpty()) {
                return;
            }

            DanDate lTime = Uhr.getTime();
            String lMeldung = "Generikumsänderung";
            for (Massnahme lVaterMassnahme : lMassnahmenList) {
                lVaterMassnahme.loadChildren();
                DanDate lEndeDatum = lTime;
                // Entweder: Ende- = Angleichdatum oder Datum der letzen Durchführung
                if (lVaterMassnahme.getGueltigVonMitZeit().isGreaterThan(lEndeDatum)) {
                    lEndeDatum = lVaterMassnahme.getGueltigVonMitZeit();
                }
                for (Massnahme lMass : lVaterMassnahme.getMassnahmeWithChildrenList()) {
                    DanDate lLetzteDurchfuehrungDatum = MassnahmenDurchfuehrung.getLetzteDurchfuehrungDatum(lMass);
                    if (lLetzteDurchfuehrungDatum != null && lLetzteDurchfuehrungDatum.isGreaterThanOhneZeit(lEndeDatum)) {
                        lEndeDatum = lLetzteDurchfuehrungDatum;
                    }
                }
                TransactionSammelHandler lSammelHandler = new TransactionSammelHandler();
                PreTransactionZustandCache preTransaktionCache = new PreTransactionZustandCache();
                // Maßnahmen beenden bzw. für Verordnungs-Maßnahmen den Wirkstoffnamen aktualisieren
                for (Massnahme lMass : lVaterMassnahme.getMassnahmeWithChildrenList()) {
                    // setBeendetZum returns the objects to save, with the message recording the
                    // reason for ending.
                    ArrayList<BusinessObject> lSaveList = lMass.setBeendetZum(lEndeDatum, lMeldung);
                    for (BusinessObject lBO : lSaveList) {
                        lSammelHandler.addToTransaktionList(lBO, null, preTransaktionCache, Application.getInstance().getDanConnection());
                        lBO.save(null);
                    }
                    // Directly linked measures get the new prescription text before the follow-up
                    // measure is created below.
                    if (lVerordnungsMassnahmen.contains(lMass)) {
                        lMass.setPflegemassnahme(getVerordnungstext(Application.getInstance().getDanConnection()));
                    }
                }
                lSammelHandler.validatePreCommit(Application.getInstance().getDanConnection(), preTransaktionCache);

                // One follow-up measure per parent, starting at berechneFolgeDefaultBeginn(false),
                // created without a dialog owner.
                Transaction lCreateFolgeMassnahme = lVaterMassnahme.createFolgeMassnahme(lVaterMassnahme.berechneFolgeDefaultBeginn(false), (Window) null);
                lCreateFolgeMassnahme.save();
            }
        }
    }

    // todo prüfen ob das ineffizient ist und für alle Maßnahmen abgefragt werden muss
    private void beendeMassnahmen() throws Exception {
        // On deletion measures end now; otherwise at the discontinuation date, or at
        // Massnahme.GUELTIG_BIS_NULL_VALUE when the discontinuation was removed.
        DanDate lEndeDatum;
        if (isShouldBeDeleted()) {
            lEndeDatum = Uhr.getTime();
        } else {
            lEndeDatum = getAbsetzdatum();
            if (lEndeDatum == null) {
                lEndeDatum = Massnahme.GUELTIG_BIS_NULL_VALUE;
            }
        }
        boolean lBTM = isBetaeubungsmittelKz();
        ArrayList<Massnahme> massnahmen = getMassnahmenZumBeenden(lEndeDatum);
        // Nothing is asked or saved when no measure needs a change.
        if (massnahmen.isEmpty()) {
            return;
        }
        for (Massnahme lMassnahme : massnahmen) {
            lMassnahme.loadChildren();
        }
        // With automatic planning measures are always ended; otherwise a preset answer from
        // setAntwortBeendeMassnahme wins over the dialog.
        boolean lBeenden = true;
        if (!isAutoMassnahmenplan()) {
            if (iAntwortBeendeMassnahme != null) {
                lBeenden = iAntwortBeendeMassnahme.booleanValue();
            } else {
                lBeenden = askBeendenMassnahme(lEndeDatum, lBTM, massnahmen);
            }
        }
        if (lBeenden) {
            // The message is stored in the ended measures and their results; the discontinuation
            // message shows date and time of day.
            String lMeldung = "Medikament/ärztliche Verordnung wurde storniert";
            if (!isShouldBeDeleted()) {
                if (getAbsetzdatum() != null) {
                    lMeldung = "Abgesetzt am " + getAbsetzdatum() + " um " + getAbsetzdatum().toHourMinuteString() + " Uhr.";
                } else {
                    lMeldung = "Absetzdatum aufgehoben";
                }
            }
            TransactionSammelHandler lSammelHandler = new TransactionSammelHandler();
            PreTransactionZustandCache preTransaktionCache = new PreTransactionZustandCache();

            for (Massnahme massnahme : massnahmen) {
                for (Massnahme lMass : massnahme.getMassnahmeWithChildrenList()) {
                    DanDate lLetzteDurchfuehrungDatum = MassnahmenDurchfuehrung.getLetzteDurchfuehrungDatum(lMass);
                    // Ending before an already recorded execution is refused with an exception
                    // naming that execution's date and time.
                    if (lLetzteDurchfuehrungDatum != null && lLetzteDurchfuehrungDatum.isGreaterThan(lEndeDatum)) {
                        // todo: eventuell gibt es noch weitere zukünftige Durchführungen, aber das ist sicherlich ein Spezialfall
                        DanRowValidationException lDanRowValidationException = new DanRowValidationException(48, lMass);
                        // Informationen zur letzten Durchführung
                        lDanRowValidationException.setExtraMessageList(new String[]{iExtraResources.
                                getString("aerztlicheVerordnungen.massnahmeBeenden.durchfuehrung").replace("<Datum>", lLetzteDurchfuehrungDatum.toDateHourMinuteString())}, true);
                        throw lDanRowValidationException;
                    }
                    ArrayList<BusinessObject> lSaveList = lMass.setBeendenZumOrGueltigBis(lEndeDatum, lMeldung);
                    // When setBeendenZumOrGueltigBis produces nothing to save and the measure's
                    // valid-until lies before the end date, valid-until is moved to the end date
                    // and a MassnahmenErgebnis with the same message records the change.
                    if (lSaveList.isEmpty() && lMass.getGueltigBisMitZeit().isSmallerThan(lEndeDatum)) {
                        lMass.setGueltigBisMitZeit(lEndeDatum);
                        lSaveList.add(lMass);
                        // Ergebnis erstellen / speichern
                        MassnahmenErgebnis lErgebnis = new MassnahmenErgebnis();
                        lErgebnis.setErfasstAm(Uhr.getTime());
                        lErgebnis.setHandzeichen(Application.getInstance().getCurrentUser().getHandzeichen());
                        lErgebnis.setMassnahme(lMass);
                        lErgebnis.setText(lMeldung);
                        lSaveList.add(lErgebnis);
                    }
                    for (BusinessObject lBO : lSaveList) {
                        lSammelHandler.addToTransaktionList(lBO, null, preTransaktionCache, Application.getInstance().getDanConnection());
                        lBO.save(null);
                    }
                }
            }
            // All changes of all measure families are validated together after saving.
            lSammelHandler.validatePreCommit(Application.getInstance().getDanConnection(), preTransaktionCache);
        }
    }

    // nur die Maßnahmen holen, die beendet werden müssen
    public ArrayList<Massnahme> getMassnahmenZumBeenden(DanDate pEndeDatum) throws Exception {
        // Measures linked to this prescription; children are replaced by their parents, because
        // ending works on whole families.
        ArrayList<Massnahme> lMassnahmen = MassnahmenVerordnung.queryMassnahmen(this, Boolean.FALSE, Application.getInstance().getDanConnection());
        if (lMassnahmen.isEmpty()) {
            return lMassnahmen;
        }
        // Maßnahmen für einen gegebenen Parent
        ArrayList<Long> lMassIDs = new ArrayList<>();
        for (Massnahme lMass : new ArrayList<Massnahme>(lMassnahmen)) {
            // A measure is dropped when ending it would change nothing and its valid-until is not
            // before the end date.
            if (!lMass.isChangeForBeendenZumOrGueltigBis(pEndeDatum) &&
                    !lMass.getGueltigBisMitZeit().isSmallerThan(pEndeDatum)) {
                lMassnahmen.remove(lMass);
                continue;
            }
            if (lMass.getVaterMassnahme() != null) {
                // Maßnahme entfernen und in die Vatermaßnahmenliste einordnen
                if (!lMassIDs.contains(lMass.getVaterMassnahme().getId()) &&
                        !lMassnahmen.contains(lMass.getVaterMassnahme())) {
                    lMassIDs.add(lMass.getVaterMassnahme().getId());
                }
                lMassnahmen.remove(lMass);
            }
        }

        // Maßnahmen, deren Vater beendet wird
        if (!lMassIDs.isEmpty()) {
            // Parents loaded by id are returned without the change check above.
            QueryDefinition query = new QueryDefinition(Massnahme.class);
            lMassnahmen.addAll(query.executeQuery("MASS_ID", lMassIDs));
        }
        return lMassnahmen;
    }

    public boolean askBeendenMassnahme(DanDate lEndeDatum, boolean lBTM, ArrayList<Massnahme> massnahmen) throws Exception {
        // The ".gueltig.bis" variant of the question is used when the end date falls on a later
        // day than today and at least one measure is valid beyond now.
        DanDate lHeute = Uhr.getTime();

        String lSuffix = "";
        if (lHeute.isSmallerThanOhneZeit(lEndeDatum) &&
                massnahmen.stream().anyMatch(lMassnahme -> lHeute.isSmallerThan(lMassnahme.getGueltigBis()))) {
            lSuffix = ".gueltig.bis";
        }
        String messageBody;
        // Narcotics prescriptions use their own message keys and only inform the user.
        if (lBTM) {
            messageBody = iExtraResources.getString("aerztlicheVerordnungen.btm.massnahmeBeenden" + lSuffix);
        } else {
            messageBody = iExtraResources.getString("aerztlicheVerordnungen.question.massnahmeBeenden" + lSuffix);
        }

        String planungenText = "\n";
        boolean  lFirst = true;
        // Lists every measure with its children as "problem number text", separated by ",\n", for
        // the <planungen> placeholder.
        for (int i = 0; i < massnahmen.size(); i++) {
            for (Massnahme lMass : massnahmen.get(i).getMassnahmeWithChildrenList()) {
                if (lFirst) {
                    lFirst = false;
                } else {
                    planungenText += ",\n";
                }
                planungenText += lMass.getProblemNrComplete() + " " + lMass.getPflegemassnahme();
            }
        }

        messageBody = DanUtil.replaceAll(messageBody, "<planungen>", planungenText + "\n");
        messageBody = messageBody.replace("<datum>", lEndeDatum.toDateHourMinuteString());

        // For narcotics the measures are always ended after the information dialog; otherwise only
        // a Yes answer ends them.
        if (lBTM) {
            AbstractController.showInformationMessageBox(messageBody, Application.getActiveMainFrame());
            return true;
        } else {
            return AbstractController.YES_OPTION.equals(AbstractController.showYesNoMessageBox(messageBody, Application.getActiveMainFrame()));
        }
    }

    private void beendeTermine() throws Exception {
        // With touch basis allowed appointments are left untouched, matching the delete check and
        // the appointment lookup in queryVerordnungen(Massnahme).
        if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed()) {
            return;
        }
        // Without a discontinuation date, for example on deletion, appointments end now.
        DanDate absetzdatum = getAbsetzdatum();
        if (absetzdatum == null) {
            absetzdatum = Uhr.getTime();
        }
        ArrayList<MassnahmenTermin> termine = MassnahmenTermin.queryTermineNichtBeendet(this, absetzdatum);
        if (termine.isEmpty()) {
            return;
        }
        String messageBody = iExtraResources.getString("aerztlicheVerordnungen.question.termineBeenden");

        String planungenText = "\n";
        for (int i = 0; i < termine.size(); i++) {
            if (i > 0) {
                planungenText = planungenText + ",\n";
            }
            planungenText = planungenText + termine.get(i).getMassnahme().getProblemNrComplete() + " " + termine.get(i).getMassnahme().getPflegemassnahme();
        }

        messageBody = messageBody.replace("<planungen>", planungenText + "\n");
        messageBody = messageBody.replace("<datum>", absetzdatum.toDateHourMinuteString());

        // Only a Yes answer ends the appointments; each one is attached to this prescription, gets
        // the end date and is written by its own update.
        if (AbstractController.YES_OPTION.equals(AbstractController.showYesNoMessageBox(messageBody, Application.getActiveMainFrame()))) {
            for (MassnahmenTermin termin : termine) {
                termin.setAerztlicheVerordnung(this);
                termin.setGueltigBis(absetzdatum);
                termin.update(null);
            }
        }
    }

    /**
     * One bulk UPDATE clears the signal flag on all flagged prescriptions of the resident in the
     * current mandant, without loading them as objects.
     */
    public static void resetAllAEVOSignals(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
        DatabaseFormatter lFormatter = pDanConnection.getDatabaseFormatter();
        UpdateDefinition updateAEVO = new UpdateDefinition(AerztlicheVerordnung.class);
        // The resident and mandant conditions limit the update to this resident's rows in the
        // current mandant.
        String whereAEVO = "AEVO_PERSCLIENT_ID" + " = " + lFormatter.formatBusinessObject(pBewohner);
        whereAEVO += " AND " + "AEVO_IN_SIGNAL_KZ" + " = " + pDanConnection.getDBValues().getSQL_TRUE();
        whereAEVO += " AND " + lFormatter.formatWhereCurrentMandant(AerztlicheVerordnung.class, pDanConnection);
        updateAEVO.setWhereClause(whereAEVO);
        updateAEVO.setValue("AEVO_IN_SIGNAL_KZ", Boolean.FALSE);
        updateAEVO.executeUpdate(pDanConnection);
    }
    

    /**
     * Prüfe oder setze das Signal für die Verordnung
     * @param pAevoStorno true, wenn die Verordnung storniert wird
     * @throws Exception
     */
    private void checkAEVOSignal(boolean pAevoStorno) throws Exception
    {
        // Stornierte AEVO nicht mit ins Signal einbeziehen
        if (pAevoStorno) setValue("AEVO_IN_SIGNAL_KZ", Boolean.FALSE);
        
        // wenn die AEVO inkl. des Medikaments der alten Version entspricht,
        // muss das Signal für die Verordnung nicht neu gesetzt werden
        Bewohner lBewohner = getBewohner();
        // The resident's current prescriptions from the database: not cancelled, not discontinued
        // as of now, current mandant, narcotics and others together.
        ArrayList<AerztlicheVerordnung> lAlteVerordnungen = queryVerordnungen(lBewohner, false, false, null, null);
        for (AerztlicheVerordnung lAEVO : lAlteVerordnungen)
        {
            // Early exit when the stored row of this prescription matches in medication and flag
            // and neither the stored nor the new version is discontinued, because the signal text
            // would not change.
            if (lAEVO.getId().equals(getId()) && 
                    lAEVO.getValue("AEVO_MEDIKAMENT").equals(getValue("AEVO_MEDIKAMENT")) && 
                        lAEVO.getValue("AEVO_IN_SIGNAL_KZ").equals(getValue("AEVO_IN_SIGNAL_KZ")) && 
                            lAEVO.getValue("AEVO_ABS_DATUM") == null &&
                                getValue("AEVO_ABS_DATUM") == null) 
            {
                return;
            }
        }
        
        
        // The list of prescriptions that appear in the signal text.
        ArrayList<AerztlicheVerordnung> lAEVOForSignal = new ArrayList<>();
        
        // wenn die Verordnung selbst signalisiert, muss sie in die Liste für das Signal mit aufgenommen werden
        if (Boolean.TRUE.equals(getValue("AEVO_IN_SIGNAL_KZ")))
        {
            // The in-memory state of this prescription is used rather than its stored row, which
            // the loop below skips.
            lAEVOForSignal.add(this);
        }
        
        // alle anderen AEVO mit ins Signal nehmen, die signalisieren
        for (AerztlicheVerordnung lAEVO : lAlteVerordnungen)
        {
            if (lAEVO.getId().equals(getId()) == false && Boolean.TRUE.equals(lAEVO.getValue("AEVO_IN_SIGNAL_KZ")))
            {
                lAEVOForSignal.add(lAEVO);
            }
        }
        
        // AEVO sortieren
        Collections.sort(lAEVOForSignal, new AerztlicheVerordnungComparator());
        
        // Liste mit den Medikamenten, die für das Signal gebraucht werden
        ArrayList<String> lText = new ArrayList<>();
            
        // Each prescription contributes one entry: medication and date in brackets.
        for (AerztlicheVerordnung lAEVO : lAEVOForSignal)
        {
                // Bezeichnung des Medikaments, nur bis zum ersten Zeilenumbruch
                String lBezeichnung = (String) lAEVO.getValue("AEVO_MEDIKAMENT");

                // Example: "Ibuprofen\n400 mg" becomes "Ibuprofen" plus the marker for text that
                // cannot be shown in full; a newline at position 0 leaves the text unchanged.
                int posCr = lBezeichnung.indexOf('\n');
                if (posCr > 0)
                {
                    lBezeichnung = lBezeichnung.substring(0, posCr) + GUIFactory.getCanNotDisplayFullString();
                }
                
                // Datum mit anhängen
                if (lAEVO.isAbgesetzt())
                {
                    // Discontinued entries show the discontinuation time, all others the
                    // prescription time.
                    lText.add(lBezeichnung + " (" + lAEVO.getAbsetzdatum().toDateHourMinuteString() + " abgesetzt)");
                }
                else
                {
                    lText.add(lBezeichnung + " (" + lAEVO.getVerordnungsdatum().toDateHourMinuteString() + ")");
                }
                
        }
        
        // Sorted alphabetically, so the final text order follows the entry texts and not the
        // comparator sort above.
        Collections.sort(lText);
        
        // Bemerkung für das Signal aus den Texten bilden
        String lSollText = BewohnerSignal.adjustBemerkung(lText);
        
        // noch signalisieren oder wieder löschen?
        boolean lSollAktiv = lSollText != null && !"".equals(lSollText);
        
        // Signal setzen bzw. löschen
        TransactionParameter<String, Object> lSignalTP = new TransactionParameter<>(1);
        // The transaction parameter carries this prescription under the class name.
        lSignalTP.put(AerztlicheVerordnung.class.getName(), this);
        // The signal is switched on with the joined text when that text is not empty, and off when
        // it is empty.
        BewohnerSignal.refreshBewohnerSignal(
                lSignalTP, 
                lBewohner, 
                UtilTypeHandler.getInstance().getSignalTyp().getAERZTLICHE_VERORDNUNG(), 
                lSollAktiv, 
                lSollText,
                Application.getInstance().getDanConnection(),
                Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen());     
    }
    
    
    
    
    
    @Override
    public PreCommitValidator<?>[] getPreCommitValidatoren(DanConnection pDanConnection, PreTransactionZustandCache pCache, TransactionParameter pTransPara) 
    {
        // Validator, der beim Einfügen einer Verordnung ausgeführt wird
        PreCommitValidator<AerztlicheVerordnung> lPreCommitValidatorInsert = new PreCommitValidator<AerztlicheVerordnung>(
                this, 
                new DMLCommand.CMD[] { DMLCommand.CMD.INSERT },
                pCache, 
                pDanConnection,
                pTransPara)
        {
            @Override
            public void execute() throws Exception 
            {
            }
        };
        return new PreCommitValidator[]{ lPreCommitValidatorInsert };
    }
    
    
    /**
     * Liefert, ob eine Tageszeit ausgefüllt ist.
     *
     * @return true wenn ja
     */
    public boolean isTageszeitFiled() 
    {
        // True as soon as one of the six time columns holds any value, including 0.
        for (String lTageszeit : getTageszeitenColumnNames()) 
        {
            if (getValue(lTageszeit) != null) 
            {
                return true;
            }
        }
        return false;
    }    
    

    /**
     * Ruft eine AerztlicheVerordnung über die Standard-Connection aus der Datenbank ab.
     *
     * @param pId
     *            die ID der Verordnung
     *
     * @return die Verordnung oder null, wenn es keine gibt
     *
     * @throws Exception
     */
    public static AerztlicheVerordnung getAerztlicheVerordnung(Long pId) throws Exception 
    {
        // Uses the application connection when an instance exists.
        return getAerztlicheVerordnung(Application.getDanConnectionWhenInstance(), pId);
    }
    
    
    /**
     * Ruft eine AerztlicheVerordnung aus der Datenbank ab.
     *
     * @param pDanConnection
     *            Connection für die DB-Zugriffe
     * @param pId
     *            die ID, welche im WHERE Statement verwendet wird
     *
     * @return Eine AerztlicheVerordnung mit gefüllten Parametern oder null, wenn es keine gibt
     *
     * @throws Exception
     */
    public static AerztlicheVerordnung getAerztlicheVerordnung(DanConnection pDanConnection, Long pId) throws Exception 
    {
        // The form and application form are joined; doctors are reloaded separately below.
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);
        QueryDefinition lVerabreichung = new QueryDefinition(VerabreichungsForm.class);
        QueryDefinition lApplikation = new QueryDefinition(Applikationsform.class);

        String lWhere = "AEVO_ID" + " = "
                + pDanConnection.getDatabaseFormatter().formatLong(pId);

        lVerordnungen.addJoinQuery("AEVO_VAFO_ID",
                lVerabreichung);
        lVerordnungen.addJoinQuery("AEVO_APFO_ID",
                lApplikation);

        lVerordnungen.setWhereClause(lWhere);

        // An unknown id gives an empty list and thus null.
        ArrayList lList = lVerordnungen.executeQuery(pDanConnection);
        if (lList.isEmpty()) 
        {
            return null;
        }

        AerztlicheVerordnung verordnung = (AerztlicheVerordnung) lList.get(0);

        // The joined doctor references are replaced by full doctor objects from the master data
        // query, for both the prescribing and the discontinuing doctor.
        if (verordnung.getValue("AEVO_VER_ARZT_ID") != null) 
        {
            Arzt arzt = pDanConnection.getStammdatenQuery().getArzt(
                    ((Arzt) verordnung.getValue("AEVO_VER_ARZT_ID")).getId());
            verordnung.setVerordnungsarzt(arzt);
        }

        if (verordnung.getValue("AEVO_ABS_ARZT_ID") != null) 
        {
            Arzt arzt = pDanConnection.getStammdatenQuery().getArzt(
                    ((Arzt) verordnung.getValue("AEVO_ABS_ARZT_ID")).getId());
            verordnung.setAbsetzarzt(arzt);
        }

        return verordnung;
    }

    /**
     * Abfrage aller AerztlichenVerordnungen
     *
     * @param pBewohner
     * Bewohner, dessen Verordnungen angezeigt werden sollen
     * @return Liste aller AerztlichenVerordnung des Bewohners
     *
     * @throws Exception
     */
    public static ArrayList<AerztlicheVerordnung> queryVerordnungen(Bewohner pBewohner) throws Exception 
    {
        // All prescriptions of the resident, including cancelled and discontinued ones, ordered by
        // prescription date.
        String lWhereClause = BusinessObjectUtil.getFormat().formatWhereLong("AEVO_PERSCLIENT_ID", pBewohner.getId());
        String lOrderByClause = " ORDER BY " + "AEVO_VER_DATUM";
        
        return queryVerordnungen(lWhereClause, lOrderByClause);
    }

    
    /**
     * Gibt alle Verordnungen zurück, für welche ein Medikamentenbestellung sinnvoll ist
     * 
     * @param pArzt Wenn nicht null, werden nur die Verordnungen zurück gegeben, die zum übergebenem Verordnungsarzt gehören. 
     * Wird null übergeben, so werden von allen ausgewählten Ärzten Verordnungen zurück gegeben.
     * @param pBewohner Bewohnerauswahl
     * @param pStichTag Stichtag; es werden alle nicht stornierten Verordnungen zurück gegeben, deren Gültigkeitszeitraum
     * sich mit dem Zeitraum bis zum Ende des Stichtags schneidet
     * @return Liste von Ärztlichen Verordnungen
     * @throws Exception
     */
    public static ArrayList<AerztlicheVerordnung> queryVerordnungenMedikamentBestellung(Arzt pArzt, ArrayList<Bewohner> pBewohner, DanDate pStichTag) throws Exception
    {
        DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        
        // liegt der Stichtag nach dem heutigen Tag, beginnt der Zeitraum "jetzt",
        // sonst am Anfang des Stichtags
        DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();
        DanDate lStartDate = pStichTag.isGreaterThanOhneZeit(lNow) ? lNow : pStichTag.getStartOfDay();        
        
        // The period ends at the end of the reference day, so every prescription valid at any time
        // that day is included.
        DanDate lEndDate = pStichTag.getEndOfDay();
        
        // "<> VERBLISTERUNG" alone would drop rows without a marking, because SQL comparisons with
        // NULL are never true; the explicit IS NULL keeps them.
        String lWhereClause = 
                " ( " + 
                    lFormat.formatWhereNotLong("AEVO_KENNZEICHNEN_FUER", AerztlicheVerordnungKennzeichnenTyp.VERBLISTERUNG.getDatabaseTag()) + 
                    " OR " + 
                    "AEVO_KENNZEICHNEN_FUER" + " IS NULL " + 
                " ) " +
                " AND " +
                
                lFormat.formatWhereBoolean("AEVO_STORNIERT_KZ", false) + 
                " AND " +
                
                Validation.getWhereFuerUeberschneidungsPruefung(
                        AerztlicheVerordnung.class, 
                        "AEVO_VER_DATUM", 
                        "AEVO_ABS_DATUM", 
                        lStartDate, 
                        lEndDate, 
                        lFormat, true, true);
        
        
        // Nach Arzt einschränken
        if (pArzt != null)
        {
            // The doctor condition is put in front of the rest of the WHERE clause.
            lWhereClause = BusinessObjectUtil.getFormat().formatWhereLong("AEVO_VER_ARZT_ID", pArzt.getId()) + " AND " + lWhereClause;
        }
        
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);
        
        QueryDefinition lVerArzt = new QueryDefinition(Arzt.class);
        lVerArzt.addJoinQuery("PERS_TITE_ID", new QueryDefinition(Titel.class));
        lVerordnungen.addJoinQuery("AEVO_VER_ARZT_ID", lVerArzt);
        
        // Only first and last name of the resident are loaded, under alias 'A', separate from the
        // doctor join.
        QueryDefinition lBewohner = new QueryDefinition(Bewohner.class);
        lBewohner.addWantedColumn("PERS_VORNAME");
        lBewohner.addWantedColumn("PERS_NACHNAME");
        lBewohner.setAlternativeAlias('A');
        lVerordnungen.addJoinQuery("AEVO_PERSCLIENT_ID", lBewohner);
        
        QueryDefinition lDarreichungsform = new QueryDefinition(VerabreichungsForm.class);
        lVerordnungen.addJoinQuery("AEVO_VAFO_ID", lDarreichungsform);
        
        lVerordnungen.setWhereClause(lWhereClause);
        
        // The resident list restricts the query through AEVO_PERSCLIENT_ID.
        ArrayList<AerztlicheVerordnung> lExecuteQuery = lVerordnungen.executeQuery("AEVO_PERSCLIENT_ID", pBewohner);
        
        // Appointments are loaded for all results in one call, so the dosage texts can be built
        // without further queries.
        AerztlicheVerordnungTermin.queryAndSetTermine(lExecuteQuery, Application.getDanConnectionWhenInstance());

        return lExecuteQuery;
    }
    
    
    /**
     * Liefert die Anzahl der ärztlichen Verordnungen für den übergebenen Bewohner
     *
     * @param pBewohner
     * @return
     * @throws Exception
     */
    public static Long queryVerordnungenCount(Bewohner pBewohner) throws Exception 
    {
        // Counts every prescription of the resident, including cancelled ones, without a mandant
        // condition.
        String lWhereClause = BusinessObjectUtil.getFormat().formatWhereLong("AEVO_PERSCLIENT_ID", pBewohner.getId());
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);
        lVerordnungen.setWhereClause(lWhereClause);

        return lVerordnungen.executeQueryCount();
    }    
    
    
    /**
     * Liefert die Anzahl der Verordnungen, die als Dauer gelten.
     * 
     * (Dauer = keine Bedarfsmedikation und Verabreichungsform ist medikamentös)
     * @param pBewohner
     * @return
     * @throws Exception
     */
    public static int queryVerordnungenCountDauermedikament(Bewohner pBewohner) throws Exception {
        
	DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        // Three times: now, tomorrow and today's end of day.
        String lNow = lFormat.formatTimestamp(Uhr.getTime());
        String lTomorrow = lFormat.formatTimestamp(Uhr.getTime().getNextDay());
        String lTodayEndOfDay = lFormat.formatTimestamp(Uhr.getTime().getEndOfDay());
        
        // Parameter:
        // nicht stornierte
        // für Bewohner
        // Tages-/Dauermedikamente
        // aktuelle Abgesetzte 
        
        String lWhereClause = lFormat.formatWhereCurrentMandant(AerztlicheVerordnung.class) +
                " AND " + 
                lFormat.formatWhereLong("AEVO_PERSCLIENT_ID", pBewohner.getId()) +
                " AND " +
                lFormat.formatWhereNotLong("AEVO_BEDARF", AerztlicheVerordnungBedarfTyp.BEDARFSMEDIKATION.getDatabaseTag()) +
                " AND " +
                lFormat.formatWhereBoolean("AEVO_STORNIERT_KZ", false) +
                " AND " +
                lFormat.ersatzwertFallsNull("AEVO_ABS_DATUM", lTomorrow) + " > " + lNow +
                " AND " +
                lFormat.formatWhereBoolean("VAFO_MEDIKAMENTOES_KZ", true) +
                " AND " +
                "AEVO_VER_DATUM" + " <= " + lTodayEndOfDay;
        
        
        // The form join is needed because the WHERE clause filters on VAFO_MEDIKAMENTOES_KZ.
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);
        QueryDefinition lVerabForm = new QueryDefinition(VerabreichungsForm.class);
        lVerordnungen.addJoinQuery("AEVO_VAFO_ID", lVerabForm);
        lVerordnungen.setWhereClause(lWhereClause);
        
        // The rows are loaded and counted in Java, not with a COUNT query.
        return lVerordnungen.executeQuery().size();
        
    }
    
    
    
    
    /**
     * Liefert alle ärztlichen Verordnungen, die mit einer Maßnahme verknüpft sind
     * @param pMassnahme
     * @return
     * @throws Exception
     */
    public static ArrayList<AerztlicheVerordnung> queryVerordnungen(Massnahme pMassnahme) throws Exception
    {
        ArrayList<AerztlicheVerordnung> lVerordnungen = new ArrayList<>();
        
        // Prescriptions linked to the measure.
        for (MassnahmenVerordnung lMassVerordnung : MassnahmenVerordnung.queryVerknuepfungen(pMassnahme))
        {
            lVerordnungen.add(lMassVerordnung.getAerztlicheVerordnung());
        }
        
        // Verordnungen aus den Terminen nur einbeziehen, wenn Touch-Basis nicht erlaubt ist
        if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed() == false)
        {        
            // Prescriptions reached through the measure's appointments are added only once each
            // and only without touch basis.
            for (MassnahmenTermin lMassnahmenTermin : MassnahmenTermin.queryTermineKomplett(pMassnahme))
            {
                AerztlicheVerordnung lVerordnung = lMassnahmenTermin.getAerztlicheVerordnung();
                
                if (lVerordnung != null && lVerordnungen.contains(lVerordnung) == false)
                {
                    lVerordnungen.add(lVerordnung);
                }
            }
        }
        
        return lVerordnungen;
    }
    

    /**
     * Gibt alle Verordnungen zum Filter mit Verordnungsarzt, Absetzarzt und
     * Verabreichungsform zurück.
     *
     * @param pAEVOFilter Gefüllter Filter
     *
     * @return Liste der Verordnungen, sortiert mit dem AerztlicheVerordnungComparator
     *
     * @throws Exception
     */
    public static ArrayList<AerztlicheVerordnung> queryVerordnungenMitArt(AEVOFilter pAEVOFilter) throws Exception 
    {
        // The SQL order is replaced by the comparator sort at the end, so the comparator defines
        // the result order.
        String lOrderByClause = " ORDER BY " + "AEVO_STORNIERT_KZ" + ", " + "AEVO_VER_DATUM";
      

        //Bilde diverse Abfrageobjekte
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);

        QueryDefinition lVerArzt = new QueryDefinition(Arzt.class);
        QueryDefinition lAbsArzt = new QueryDefinition(Arzt.class);

        // The second doctor join uses alias 'A' so the two Arzt joins do not collide.
        lAbsArzt.setAlternativeAlias('A');

        QueryDefinition lArt = new QueryDefinition(VerabreichungsForm.class);

        //Verbinde sie miteinander
        lVerordnungen.addJoinQuery("AEVO_VER_ARZT_ID", lVerArzt);
        lVerordnungen.addJoinQuery("AEVO_ABS_ARZT_ID", lAbsArzt);

        lVerordnungen.addJoinQuery("AEVO_VAFO_ID", lArt);

        //Filtere Sachen weg, die nicht gebraucht werden
        lVerordnungen.setWhereClause(pAEVOFilter.buildWhere());

        //Sortiere
        lVerordnungen.setOrderByClause(lOrderByClause);

        //Hole alles ab

        ArrayList<AerztlicheVerordnung> lResult = lVerordnungen.executeQuery(
                    pAEVOFilter.getDanConnection(),
                    "AEVO_PERSCLIENT_ID", pAEVOFilter.getBewohnerListe());
        // Sorting in memory makes the order independent of the database.
        Collections.sort(lResult, new AerztlicheVerordnungComparator());

        return lResult;
    }
    
    
    /**
     * Prüft ob zum übergebenen Zeitpunkt eine aktuelle Verordnung existiert
     * @param pBewohner
     * @param pHeute
     * @return
     */
    public static boolean existiertAktuelleVerordnung(Bewohner pBewohner, DanDate pHeute) throws Exception
    {
        // Date-only values: a prescription counts as current when it is not cancelled and its
        // discontinuation date is later than pHeute, a missing date counting as the next day.
        String lNow = BusinessObjectUtil.getFormat().formatDate(pHeute);
        String lTomorrow = BusinessObjectUtil.getFormat().formatDate(pHeute.getNextDay());
        
        String lWhereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(AerztlicheVerordnung.class) +
                " AND " +
                BusinessObjectUtil.getFormat().formatWhereLong("AEVO_PERSCLIENT_ID", pBewohner.getId()) +
                " AND " +
                BusinessObjectUtil.getFormat().formatWhereBoolean("AEVO_STORNIERT_KZ", false) +
                " AND " +
                BusinessObjectUtil.getFormat().ersatzwertFallsNull("AEVO_ABS_DATUM", lTomorrow) + " > " + lNow;
        
        return Validation.rowExists("AERZ_VERORDNUNGEN", lWhereClause);    
    }

    /**
     * Zentrale Methode zum Abrufen aller Verordnungen.
     *
     * @param pWhereClause
     *            Where Klausel
     * @param pOrderByClause
     *            Order by Klausel
     *
     * @return Liste aller AerztlichenVerordnungen
     *
     * @throws Exception
     */
    public static ArrayList queryVerordnungen(String pWhereClause,
            String pOrderByClause) throws Exception 
    {

        // Shared base query with both doctor joins; callers pass WHERE and ORDER BY text including
        // its keyword.
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);

        QueryDefinition lVerArzt = new QueryDefinition(Arzt.class);
        QueryDefinition lAbsArzt = new QueryDefinition(Arzt.class);

        lAbsArzt.setAlternativeAlias('A');

        lVerordnungen.addJoinQuery("AEVO_VER_ARZT_ID", lVerArzt);
        lVerordnungen.addJoinQuery("AEVO_ABS_ARZT_ID", lAbsArzt);

        lVerordnungen.setWhereClause(pWhereClause);
        lVerordnungen.setOrderByClause(pOrderByClause);

        return lVerordnungen.executeQuery();

    }
    
    

    /**
     * Abfrage der ärztlichen Verordnungen für den Report der Pflegekennzahlen
     *
     * @param pWundVerhaeltnis Liste der Wundverhältnisse
     * @return Liste der Verordnungen
     *
     * @throws Exception
     */
    public static ArrayList<AerztlicheVerordnung> queryVerordnungenPflegekennzahlen(ArrayList<WundVerhaeltnis> pWundVerhaeltnis) throws Exception 
    {
        // Only the wound relation and the resident are loaded, the two columns the report counts.
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);
        
        lVerordnungen.addWantedColumn("AEVO_WDVH_ID");
        lVerordnungen.addWantedColumn("AEVO_PERSCLIENT_ID");
        
        lVerordnungen.setWhereClause(BusinessObjectUtil.getFormat().formatWhereBoolean("AEVO_STORNIERT_KZ", false));

        return lVerordnungen.executeQuery(
                "AEVO_WDVH_ID", pWundVerhaeltnis);

    }
    
    

    /**
     * Abfrage der ärztlichen Verordnungen der BtM-Medikamente für den Report der Pflegekennzahlen
     *
     * @param pBewohnerList
     * @param pVon
     * @param pBis
     * 
     * @return Liste der Verordnungen
     *
     * @throws Exception
     */
    public static ArrayList<AerztlicheVerordnung> queryPflegekennzahlenBTM(ArrayList<Bewohner> pBewohnerList, DanDate pVon, DanDate pBis) throws Exception 
    {
        // Non-cancelled narcotics prescribed on or after pVon, and either not discontinued or
        // discontinued before pBis.
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);

        lVerordnungen.addWantedColumn("AEVO_PERSCLIENT_ID");
        lVerordnungen.addWantedColumn("AEVO_VER_DATUM");
        lVerordnungen.addWantedColumn("AEVO_ABS_DATUM");
        lVerordnungen.addWantedColumn("AEVO_BETAEUBMIT_KZ");
        lVerordnungen.addWantedColumn("AEVO_MEDIKAMENT");
        
        DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        
        lVerordnungen.setWhereClause(
                lFormat.formatWhereBoolean("AEVO_STORNIERT_KZ", false) + " AND " + 
                lFormat.formatWhereBoolean("AEVO_BETAEUBMIT_KZ", true) + " AND " + 
                "AEVO_VER_DATUM" + " >= " + lFormat.formatDate(pVon) +
                " AND " + 
                " ( " + 
                    "AEVO_ABS_DATUM" + " IS NULL " + 
                    " OR " + 
                    "AEVO_ABS_DATUM" + " < " +  lFormat.formatDate(pBis) + 
                " ) ");

        return lVerordnungen.executeQuery(
                "AEVO_PERSCLIENT_ID", pBewohnerList);
        

    }    
 
    
    /**
     * Abfrage der ärztlichen Verordnungen für den Report der Pflegekennzahlen
     * beim "Verband"-Zähler.
     *
     * @param pWundVerhaeltnis Liste der Wundverhältnisse
     * @return Liste der Verordnungen
     *
     * @throws Exception
     */
    public static ArrayList<AerztlicheVerordnung> queryVerordnungenPflegekennzahlenVerband(ArrayList<WundVerhaeltnis> pWundVerhaeltnis) throws Exception 
    {
        // The form description must equal one of two fixed texts; other dressing forms are not
        // counted.
        QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);
        
        QueryDefinition lVerabForm = new QueryDefinition(VerabreichungsForm.class);
        lVerordnungen.addJoinQuery("AEVO_VAFO_ID", lVerabForm);
        
        lVerordnungen.addWantedColumn("AEVO_WDVH_ID");
        lVerordnungen.addWantedColumn("AEVO_PERSCLIENT_ID");
        lVerabForm.addWantedColumn("VAFO_BEZEICHNUNG");
        
        DatabaseFormatter format = BusinessObjectUtil.getFormat();

        lVerordnungen.setWhereClause(
                format.formatWhereBoolean("AEVO_STORNIERT_KZ", false) + 
                " AND " + 
                " ( " +
                    format.formatWhereString(lVerabForm.getColumnDescription("VAFO_BEZEICHNUNG"), "Verb\u00e4nde") +
                    " OR " +
                    format.formatWhereString(lVerabForm.getColumnDescription("VAFO_BEZEICHNUNG"), "Verband") +
                " ) " );


        return lVerordnungen.executeQuery("AEVO_WDVH_ID", pWundVerhaeltnis);
    }    

	/**
	 * Liest die für den Bewohner gültigen Verordnungen für den
	 * Transparenz screen aus. Es werden immer nur nicht abgesetzte und
	 * nicht stornierte Verordnungen gelesen.
	 * Fehlt das Recht auf BTM, werden nur Verordnungen ohne BTM gelesen.
	 *
	 * @param pBewohner            Bewohner
	 * @param pHasReadRightsVerordnung ob der benutzer das recht auf verordnungen besitzt
	 * @param pHasReadRightsBTM ob der Benutzer das recht auf betäubungsmittel besitzt
	 * @return ArrayList&lt;AerztlicheVerordnung&gt;
	 * @throws Exception bei datenbankfehlern
	 */
	public static ArrayList<AerztlicheVerordnung> queryVerordnungenTransparanz(Bewohner pBewohner,
	                                                                           boolean pHasReadRightsVerordnung,
	                                                                           boolean pHasReadRightsBTM) throws Exception {
		// Only date, medication, narcotics flag and on-demand type are loaded, plus the medicinal
		// flag of the form.
		QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);

		// spalten fuer daten lesen
		lVerordnungen.addWantedColumn("AEVO_VER_DATUM");
		lVerordnungen.addWantedColumn("AEVO_MEDIKAMENT");
		lVerordnungen.addWantedColumn("AEVO_BETAEUBMIT_KZ");
		lVerordnungen.addWantedColumn("AEVO_BEDARF");
		
		// medikament kennzeichen laden. nur dieses feld wird aus
		// der darreichungsform benoetigt
		QueryDefinition lDarreichungsformQuery = new QueryDefinition(VerabreichungsForm.class);
		lDarreichungsformQuery.addWantedColumn("VAFO_MEDIKAMENTOES_KZ");
		lVerordnungen.addJoinQuery("AEVO_VAFO_ID", lDarreichungsformQuery);

		// where clause bauen, abhaengig von den rechten
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();

		// Without the prescription right only narcotics rows are read; with it but without the
		// narcotics right the narcotics rows are dropped; with both rights no filter is added.
		String lExtraWhere = "";
		// kein recht fuer verordnungen
		if (!pHasReadRightsVerordnung) {
			lExtraWhere = lExtraWhere + " AND " + lFormat.formatWhereBoolean("AEVO_BETAEUBMIT_KZ", Boolean.TRUE);
		}
		// rechte fuer verordnungen besitzt, kein recht fuer
		// BTM
		else if (!pHasReadRightsBTM) {
			lExtraWhere = lExtraWhere + " AND " + lFormat.formatWhereBoolean("AEVO_BETAEUBMIT_KZ", Boolean.FALSE);
		}

		// aktuell keine abgesetzten anzeigen
		String lNow = lFormat.formatTimestamp(DanProgram.getActivatedProgram().getUhrHandler().getTime());
		
		// COALESCE(discontinuation, now) >= now keeps undiscontinued rows and rows discontinued at
		// or after the current time.
		lVerordnungen.setWhereClause(lFormat.formatId("AEVO_PERSCLIENT_ID", pBewohner) + " AND " +
		                             lFormat.formatWhereBoolean("AEVO_STORNIERT_KZ", Boolean.FALSE) + " AND " +
		                             lFormat.ersatzwertFallsNull("AEVO_ABS_DATUM", lNow) + " >= " + lNow + lExtraWhere);

		return lVerordnungen.executeQuery();
	}

	/**
	 * queryVerordnungen liest alle nicht stornierten Verordnungen
	 * eines Bewohners, die im uebergebenen Zeitbereich gueltig sind,
	 * sortiert nach dem Verordnungsdatum.
	 *
	 * @param pBewohnerId   Id des BEwohners fuer den die Verordnungen
	 *                      gelesen werden sollen.
	 * @param pFrom         Anfang des Intervalls
	 * @param pTo           Ende des Intervalles
	 * @param pDanConnection pdanconnection
	 * @return Collection   Liste von AerztlicheVerordnung
	 * @throws Exception exception
	 */
	public static ArrayList<AerztlicheVerordnung> queryVerordnungen(Long pBewohnerId, DanDate pFrom, DanDate pTo,
	                                                                DanConnection pDanConnection) throws Exception {
		// Example: from 1 March, to 31 March. A row matches when prescribed on or before 31 March
		// and discontinued after 1 March; a row without a discontinuation date uses 2 March and
		// therefore matches.
		DatabaseFormatter lDatabaseFormatter = pDanConnection.getDatabaseFormatter();

		QueryDefinition query = new QueryDefinition(AerztlicheVerordnung.class);
		QueryDefinition lVerabForm = new QueryDefinition(VerabreichungsForm.class);

		TableDescription desc = query.getTableDescription();
		String alias = desc.getAlias();
		
		String whereClause = lDatabaseFormatter.formatWhereLong("AEVO_PERSCLIENT_ID", pBewohnerId, alias) + " AND " +
							 lDatabaseFormatter.formatWhereBoolean("AEVO_STORNIERT_KZ", Boolean.FALSE, alias);

		if (pFrom != null) {
			whereClause += " AND " +
						   lDatabaseFormatter.ersatzwertFallsNull("AEVO_ABS_DATUM", lDatabaseFormatter.formatTimestamp(pFrom.getNextDay())) +
						   " > " + lDatabaseFormatter.formatTimestamp(pFrom);
		}

		// A null bound leaves that side of the period open.
		if (pTo != null) {
			whereClause += " AND AEVO_VER_DATUM <= " + lDatabaseFormatter.formatTimestamp(pTo);
		}

		query.addJoinQuery("AEVO_VAFO_ID", lVerabForm);
		query.setWhereClause(whereClause);
		// The alias prefix keeps the ORDER BY column unambiguous next to the form join.
		query.setOrderByClause(" ORDER BY " + alias + "." + "AEVO_VER_DATUM");

		return query.executeQuery(pDanConnection);
	}

	/**
	 * Liefert alle gueltigen BTM-Verordnungen des uebergebenen Bewohners.
	 * Die sind diejenigen Verordnungen, die im angegebenen Zeitfenster liegen.
	 * Die Reihenfolge der Verordnugen ist nach dem Bewohner
	 * und absteigend nach dem Verordnungsdatum.
	 *
	 * @param pBewohner Person, deren Verordnugnen geliefert werden sollen
	 * @param pVon      Beginn des Zeitfensters
	 * @param pBis      Ende des Zeitfensters
	 * @return Liste von AerztlicheVerordnung
	 * @throws Exception exception
	 */
	public static ArrayList queryVerordnungenForRIAEinzel(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		// The single resident is wrapped in a list so both RIA variants share one query; the
		// newest prescription comes first.
		ArrayList<Bewohner> lBewohner = new ArrayList<Bewohner>();
		lBewohner.add(pBewohner);
		
		return queryVerordnungenForRIAIntern(lBewohner, pVon, pBis, " DESC ");
	}

	/**
	 * Liefert alle gueltigen BTM-Verordnungen der uebergebenen Bewohner.
	 * Die sind diejenigen Verordnungen, die im angegebenen Zeitfenster liegen.
	 * Die Reihenfolge der Verordnugen ist nach dem Bewohner
	 * und aufsteigend nach dem Verordnungsdatum.
	 *
	 * @param pBewohner Liste von Bewohnern
	 * @param pVon      Beginn des Zeitfensters
	 * @param pBis      Ende des Zeitfensters
	 * @return Liste von AerztlicheVerordnung
	 * @throws Exception exception
	 */
	public static ArrayList queryVerordnungenForRIAGesamt(ArrayList<Bewohner> pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		// Several residents, oldest prescription first.
		return queryVerordnungenForRIAIntern(pBewohner, pVon, pBis, " ASC ");
	}

	/*
	 * queryVerordnungenForRIA liest alle nicht stornierten BTM-Verordnungen,
	 * deren Absetzdatum (falls gesetzt) nach dem Beginn und deren
	 * Verordnungsdatum vor dem Ende des uebergebenen Zeitbereichs liegt.
	 */
	private static ArrayList queryVerordnungenForRIAIntern(ArrayList<Bewohner> pBewohner, DanDate pVon, DanDate pBis, String pSortierung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(AerztlicheVerordnung.class);
		QueryDefinition lVerabrei = new QueryDefinition(VerabreichungsForm.class);

		TableDescription lDesc = lQuery.getTableDescription();
		String lAlias = lDesc.getAlias();
		String whereClause = BusinessObjectUtil.getFormat().formatWhereBoolean("AEVO_STORNIERT_KZ", Boolean.FALSE, lAlias)
		                     + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AEVO_BETAEUBMIT_KZ", Boolean.TRUE);

		// A missing discontinuation date is replaced by pVon plus one minute, so undiscontinued
		// rows always pass this condition.
		if (pVon != null) {
			whereClause += " AND " +
			               BusinessObjectUtil.getFormat().ersatzwertFallsNull("AEVO_ABS_DATUM", BusinessObjectUtil.getFormat().formatTimestamp(pVon.getNextMinute())) +
			               " > " + BusinessObjectUtil.getFormat().formatTimestamp(pVon);
		}

		// The prescription must begin strictly before pBis.
		if (pBis != null) {
			whereClause += " AND AEVO_VER_DATUM < " + BusinessObjectUtil.getFormat().formatTimestamp(pBis);
		}

		lQuery.addJoinQuery("AEVO_VAFO_ID", lVerabrei);
		lQuery.setWhereClause(whereClause);
		// Sorted by resident first, then by prescription date in the requested direction.
		lQuery.setOrderByClause(" ORDER BY " + lAlias + "." + "AEVO_PERSCLIENT_ID" + ", " +
		                        lAlias + "." + "AEVO_VER_DATUM" + pSortierung);

		return lQuery.executeQuery("AEVO_PERSCLIENT_ID", pBewohner);
	}

	/**
	 * liest alle gueltigen aerztlichen verordnungen eines bewohners in einem
	 * zeitraum. ist btm true, werden nurBtm Verordnungen gelesen
	 * 
	 * @param pBewohner Bewohner, fuer den die Verordnungen gelesen werden
	 * @param pIsBtm flags
	 * @param pIsAbgesetztStorno flags
	 * @param pVon Beginn des Zeitraums
	 * @param pBis Ende des Zeitraums
	 * @return gefundene Verordnungen
	 * @throws Exception exception
	 */
	public static ArrayList<AerztlicheVerordnung> queryVerordnungen(Bewohner pBewohner,
	                                                                boolean pIsBtm,
	                                                                boolean pIsAbgesetztStorno,
	                                                                DanDate pVon, DanDate pBis) throws Exception {
		// Shortcut without a wound filter, using the application connection.
		return queryVerordnungen(pBewohner, pIsBtm, pIsAbgesetztStorno, pVon, pBis, null, false, Application.getInstance().getDanConnection());
	}

	/**
	 * liest alle gueltigen aerztlichen verordnungen eines bewohners in einem
	 * zeitraum. ist btm true, werden nurBtm Verordnungen gelesen.
	 * 
	 * @param pBewohner Bewohner, fuer den die Verordnungen gelesen werden
	 * @param pIsBtm flags
	 * @param pWithWundverhaeltnisNull flags
	 * @param pIsAbgesetztStorno flags
	 * @param pVon Beginn des Zeitraums
	 * @param pBis Ende des Zeitraums
	 * @param pVerhaeltnis Wunderhaeltnis
	 * @param pDanConnection an alternative connection
	 * @return gefundene Verordnungen
	 * @throws Exception exception
	 */
	public static ArrayList<AerztlicheVerordnung> queryVerordnungen(Bewohner pBewohner,
	                                                                boolean pIsBtm,
	                                                                boolean pIsAbgesetztStorno,
	                                                                DanDate pVon,
	                                                                DanDate pBis,
	                                                                WundVerhaeltnis pVerhaeltnis,
	                                                                boolean pWithWundverhaeltnisNull,
	                                                                DanConnection pDanConnection) throws Exception {
		QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);
		QueryDefinition lVerArzt = new QueryDefinition(Arzt.class);
		QueryDefinition lAbsArzt = new QueryDefinition(Arzt.class);
		QueryDefinition lVerabForm = new QueryDefinition(VerabreichungsForm.class);
		lAbsArzt.setAlternativeAlias('A');

		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();

		String whereClause = lFormat.formatWhereCurrentMandant(AerztlicheVerordnung.class, pDanConnection) +
							 " AND " +
							 lFormat.formatWhereLong("AEVO_PERSCLIENT_ID", pBewohner.getId());

		// A date range filters on the prescription date; either bound may be null.
		if (pVon != null || pBis != null) {
			whereClause += " AND " + lFormat.formatWhereDateTimeBetween("AEVO_VER_DATUM", pVon, pBis, false, true);
		}

		if (!pIsAbgesetztStorno) {
			// now and now plus one minute: an undiscontinued row counts as discontinued one minute
			// in the future and thus stays in the result.
			String lNow = lFormat.formatTimestamp(Uhr.getTime());
			String lTomorrow = lFormat.formatTimestamp(Uhr.getTime().getNextMinute());
			whereClause += " AND AEVO_STORNIERT_KZ = " + lFormat.formatBoolean(Boolean.FALSE) +
						   " AND " + lFormat.ersatzwertFallsNull("AEVO_ABS_DATUM", lTomorrow) + " > " + lNow;
		}

		// Only when requested, narcotics rows alone.
		if (pIsBtm) {
			whereClause += " AND " + "AEVO_BETAEUBMIT_KZ" + " = " + TulipanSQLKeyWords.getSQL_TRUE();
		}

		if (pVerhaeltnis != null) {
			if (pWithWundverhaeltnisNull) {
				// With pWithWundverhaeltnisNull a row without a wound relation is compared with
				// the given id itself, so it passes too.
				String wundIdString = lFormat.formatLong(pVerhaeltnis.getId());

				// OR wo wdvh_ID null, denn das ist auch ok
				whereClause += " AND " + lFormat.ersatzwertFallsNull("AEVO_WDVH_ID", wundIdString) + " = " + wundIdString;
			} else {
				whereClause += " AND " + lFormat.formatWhereLong("AEVO_WDVH_ID", pVerhaeltnis);
			}
		}

		lVerordnungen.addJoinQuery("AEVO_VER_ARZT_ID", lVerArzt);
		lVerordnungen.addJoinQuery("AEVO_ABS_ARZT_ID", lAbsArzt);
		lVerordnungen.addJoinQuery("AEVO_VAFO_ID", lVerabForm);
		lVerordnungen.setWhereClause(whereClause);
		// Sorted in memory afterwards, independent of the database.
		ArrayList<AerztlicheVerordnung> result = lVerordnungen.executeQuery(pDanConnection);
		// Sortierung nach Feldern im Speicher, unabhaengig von der Datenbank
		Collections.sort(result,new AerztlicheVerordnungComparator());
		return result;

	}

	/**
	 * Liefert den Dosierungstext der Verordnung, bestehend aus der
	 * Dauerverabreichung und ggf. dem Bedarfstext.
	 * 
	 * @param pVerordnung pVerordnung
	 * @param pMitLeerZeichen hat leerzeichen im format
	 * @param pMitBedarfsdosis gibt es eine bedarfsdosis
	 * @param pMitTerminText wichtig fuer termine ab version 2
	 * @param pDanConnection database connection
	 * @return Aufbereitetes String mit der Dosierungsangabe der Verordnung
	 */
	public static String getVerabreichung(AerztlicheVerordnung pVerordnung, boolean pMitLeerZeichen, boolean pMitBedarfsdosis, boolean pMitTerminText, DanConnection pDanConnection) {
		// Regular text first, then the on-demand text; the comma before the on-demand part appears
		// only when a regular part exists.
		StringBuffer iDosierung = new StringBuffer();

		if (pVerordnung != null) {
			iDosierung.append(pVerordnung.getVerabreichungDauer(pMitLeerZeichen, pMitTerminText, pDanConnection));
			iDosierung.append(getVerabreichungBeiBedarf(pVerordnung, pMitBedarfsdosis, iDosierung.length() > 0));
		}

		return iDosierung.toString();
	}
	
	
	/**
	 * Baut den bedarfstext, der in einer verordnungsdosierung angegeben
	 * werden kann, falls die verordnung als BEDARF gekennzeichnet ist.
	 * Falls die verordnung keine bedarfsorderung ist, wird "" geliefert.
	 * Ist pMitBedarfsdosis = true, werden die einzelDosis und
	 * die Maxdosis in der form "max. X" angefuegt.
	 * 
	 * @param pVerordnung pVerordnung
	 * @param pMitBedarfsdosis gibt es eine bedarfsdosis
	 * @param pMitKomma komma anzeigen
	 * @return DOsierungstext
	 */
	public static String getVerabreichungBeiBedarf(AerztlicheVerordnung pVerordnung, boolean pMitBedarfsdosis, boolean pMitKomma) {
		// Example: single dose 1.0, maximum 3.0 and a preceding text give ", " + on-demand text +
		// " 1.0 ( max. 3.0 )"; without a single dose it is " max. 3.0" without brackets.
		StringBuffer iDosierung = new StringBuffer();

		if (pVerordnung.isBeiBedarf()) {
			if (pMitKomma) {
				iDosierung.append(", ");
			}

			// bei bedarf in der uebersetzten form
			iDosierung.append(iExtraResources.getString("dialog.aerztlicheVerordnungen.beiBedarf"));

			if (pMitBedarfsdosis) {
				boolean lEinzeldosis = false;

				// falls eine einzeldosis angegegeen, wert anhaengen.
				if (pVerordnung.getEinzelDosis() != null) {
					iDosierung.append(" " + pVerordnung.getEinzelDosis());
					lEinzeldosis = true;
				}

				// bei max dosis in klammer
				if (pVerordnung.getMaxDosis() != null) {
					if (lEinzeldosis) {
						iDosierung.append(" (");
					}

					iDosierung.append(" max. ");
					iDosierung.append(pVerordnung.getMaxDosis());

					if (lEinzeldosis) {
						iDosierung.append(" )");
					}
				}
			}
		} // ggf bedarf

		return iDosierung.toString();
	}
	
	/**
	 * Baut daraus den korrekten Text für die Anzeige.
	 * @param pMitLeerZeichen trennt die wochentage mit ", " statt ","
	 * @param pMitTerminText termineanzeigen (ab verordnungen v 2)
	 * @param pDanConnection database connection
	 * @return human readable text 
	 */
	public String getVerabreichungDauer(boolean pMitLeerZeichen, boolean pMitTerminText, DanConnection pDanConnection) {
	    return getVerabreichungDauer(new WBTerminierungsTextParameter(), pMitLeerZeichen, pMitTerminText, pDanConnection);
	}
	
	/**
	 * Baut daraus den korrekten Text für die Anzeige.
	 * @param pParameter WBTerminierungsTextParameter
	 * @param pMitLeerZeichen trennt die wochentage mit ", " statt ","
	 * @param pMitTerminText termineanzeigen (ab verordnungen v 2)
	 * @param pDanConnection database connection
	 * @return human readable text 
	 */
	public String getVerabreichungDauer(WBTerminierungsTextParameter pParameter, boolean pMitLeerZeichen, boolean pMitTerminText, DanConnection pDanConnection) {
		// Returns an empty text for prescriptions that are not regular.
		boolean firstTag = true;
		StringBuffer lDosierung = new StringBuffer();

		if (isDauer()) {

		    // No cycle means the weekday mask describes the schedule.
		    boolean hasWochentage = this.getValue("AEVO_ZYKLUS") == null;

            if (hasWochentage) {
                // 127 means all seven weekday bits are set.
                int iWochentage = ((DanBit) this.getValue("AEVO_TAGE")).getBitsInteger().intValue();

                // Alle Tage
                if (iWochentage == 127) {
                    // When isTaeglichErlaubt refuses, no daily text is written and only the
                    // appointment text below can fill the result.
                    if (isTaeglichErlaubt(this, pDanConnection)) {
                        lDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.dosierung.taeglich"));
                        firstTag = false;
                    }
                } else {

                    DanBit iTage = (DanBit) this.getValue("AEVO_TAGE");

                    // Example: bits Monday and Wednesday, value 5, give the names at index 0 and 2
                    // joined by ", " when pMitLeerZeichen is set, otherwise by ",".
                    for (int i = 0; i < 7; i++) {
                        if (iTage.getBit(i)) {
                            if (!firstTag) {
                                if (pMitLeerZeichen) {
                                    lDosierung.append(", ");
                                } else {
                                    lDosierung.append(",");
                                }
                            }

                            lDosierung.append(wochentage[i]);
                            firstTag = false;
                        }
                    }

                }

                // The appointment text is separated by a blank only when weekday text precedes it.
                if (pMitTerminText) {
                    String lTerminierungsText = getTerminierungsText(pParameter, this, pDanConnection);

                    if (lTerminierungsText != null) {
                        if (!firstTag) {
                            lDosierung.append(" ");
                        }

                        lDosierung.append(lTerminierungsText);
                    }
                }
            } else {
                // Example: a cycle of 3 gives the "every" text, then 3, then the "days" text.
                int iZyklus = ((Long) this.getValue("AEVO_ZYKLUS")).intValue();
                lDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.alle"));

                lDosierung.append(" ");
                lDosierung.append(iZyklus);

                lDosierung.append(" ");
                lDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.tage"));
            }
        }

		return lDosierung.toString();

	}

    /**
     *
     * @param pVerordnung AerztlicheVerordnung
     * @param pDanConnection DanConnection
     * @return false, wenn der erste Termin seltener als alle 24 Stunden oder monatlich terminiert ist
     */
    private static boolean isTaeglichErlaubt(AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) {
        // Below version 2 daily display is always allowed. From version 2 on it is refused when
        // the first appointment repeats only every 25 hours or more, or on a day of the month.
        if (pVerordnung.isVersion2()) {
            try {
                pVerordnung.loadTermine(pDanConnection);

                if (pVerordnung.getTermine().isEmpty()) {
                    return true;
                } else {
                    AerztlicheVerordnungTermin lTermin = pVerordnung.getTermine().get(0);
                    // Example: every 48 hours refuses the daily text; every 24 hours keeps it.
                    if (lTermin.getAlleXStunden() != null && lTermin.getAlleXStunden() > 24) {
                        return false;
                    } else {
                        if (lTermin.getXteImMonat() == null) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception lEx) {
                throw new DanWrappedRunTimeException(lEx);
            }
        }
        return true;
    }

    /**
     * Baut Wiederholungen und Zeitangaben in einem Dosierungszyklus mit Terminierung
     *
     * @param pVerordnung AerztlicheVerordnung
     * @param pDanConnection DanConnection
     * @return String or null
     */
    private static String getTerminierungsText(AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) {
        return getTerminierungsText(new WBTerminierungsTextParameter(), pVerordnung, pDanConnection);
    }

    /**
     * Baut Wiederholungen und Zeitangaben in einem Dosierungszyklus mit Terminierung
     *
     * @param pParameter WBTerminierungsTextParameter
     * @param pVerordnung AerztlicheVerordnung
     * @param pDanConnection DanConnection
     * @return String or null
     */
    private static String getTerminierungsText(WBTerminierungsTextParameter pParameter, AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) {
        // From version 2 on the appointment list is loaded if needed. The time text comes first,
        // followed by the detailed button text when pParameter requests it; an empty result
        // becomes null.
        if (pVerordnung.isVersion2()) {
            try {
                pVerordnung.loadTermine(pDanConnection);
                String lTerminierungsButtonText = getTerminierungsZeitText(pVerordnung.getTermine()) + (pParameter.isMitErweiterteZeitText() ? pVerordnung.getTerminierungsButtonText(pVerordnung.getTerminierungsBeginn(), pVerordnung.getEinheit()) : "");
                if (lTerminierungsButtonText.isEmpty()) {
                    return null;
                }
                return lTerminierungsButtonText;
            } catch (Exception lEx) {
                throw new DanWrappedRunTimeException(lEx);
            }
        }
        return null;
    }

    public boolean isAlleWochentage() {
        // Integer compared with an int unboxes, so this is a numeric check for all seven bits.
        DanBit lTage = (DanBit) getValue("AEVO_TAGE");
        return lTage.getBitsInteger() == 127;
    }

	/**
	 * Diese Methode wird verwendet, um die Dosierung der
	 * uebergebenen Verordnung in morgens, mittags, abends, nachts auf zu spalten
	 * 
	 * @param pVerordnung pVerordnung
	 * @return Dosierung in morgens, mittags, abends, nachts
	 */
	public static String getDosierungProTag(AerztlicheVerordnung pVerordnung) {
		// Three cases: injection plans get their dose table, intervals "every N hours dose", and
		// everything else the filled time slots followed by the unit.
		StringBuffer iDosierung = new StringBuffer();

		if (pVerordnung != null) {
			// Injection plans return before the unit is appended.
			if (pVerordnung.isInjektionsplan()) {
				return pVerordnung.buildDosierungInjektionsPlan().buildDisplay();
			} else if (pVerordnung.isIntervall()) {
				iDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.header.18"));
				iDosierung.append(" ");
				iDosierung.append(pVerordnung.getIntervallStunden());
				iDosierung.append(" ");
				iDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.header.19"));
				iDosierung.append(" ");
				iDosierung.append(pVerordnung.getIntervallDosis());
			} else {
				// Each filled slot adds its resource label and the dose, formatted with a pattern
				// allowing up to four fraction digits; ", " separates slots once text exists.
				if (pVerordnung.getValue("AEVO_MORGEN") != null) {
					iDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.header.9"));
					iDosierung.append(" ");
					iDosierung.append(DanNumberFormat.decimalFormat("##########.####", (Double) pVerordnung.getValue("AEVO_MORGEN")));
				}

				if (pVerordnung.getValue("AEVO_VORMITTAG") != null) {
					if (iDosierung.length() != 0) {
						iDosierung.append(", ");
					}

					iDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.header.10"));
					iDosierung.append(" ");
					iDosierung.append(DanNumberFormat.decimalFormat("##########.####", (Double) pVerordnung.getValue("AEVO_VORMITTAG")));
				}

				if (pVerordnung.getValue("AEVO_MITTAG") != null) {
					if (iDosierung.length() != 0) {
						iDosierung.append(", ");
					}

					iDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.header.11"));
					iDosierung.append(" ");
					iDosierung.append(DanNumberFormat.decimalFormat("##########.####", (Double) pVerordnung.getValue("AEVO_MITTAG")));
				}

				if (pVerordnung.getValue("AEVO_NACHMITTAG") != null) {
					if (iDosierung.length() != 0) {
						iDosierung.append(", ");
					}

					iDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.header.12"));
					iDosierung.append(" ");
					iDosierung.append(DanNumberFormat.decimalFormat("##########.####", (Double) pVerordnung.getValue("AEVO_NACHMITTAG")));
				}

				if (pVerordnung.getValue("AEVO_ABENDS") != null) {
					if (iDosierung.length() != 0) {
						iDosierung.append(", ");
					}

					iDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.header.13"));
					iDosierung.append(" ");
					iDosierung.append(DanNumberFormat.decimalFormat("##########.####", (Double) pVerordnung.getValue("AEVO_ABENDS")));
				}

				if (pVerordnung.getValue("AEVO_NACHTS") != null) {
					if (iDosierung.length() != 0) {
						iDosierung.append(", ");
					}

					iDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.header.14"));
					iDosierung.append(" ");
					iDosierung.append(DanNumberFormat.decimalFormat("##########.####", (Double) pVerordnung.getValue("AEVO_NACHTS")));
				}
			} // isIntervall


			// The unit is appended for interval and time-slot doses alike.
			iDosierung.append(" ");
			iDosierung.append(pVerordnung.getEinheit());
		}

		return iDosierung.toString();
	}
	
	/**
	 * Baut die Dosierungstabelle für Injektionspläne auf.
	 *
	 * @return WBDosierungProTagInjektionsplan
	 */
	private WBDosierungProTagInjektionsplan buildDosierungInjektionsPlan() {
		return new WBDosierungProTagInjektionsplan(this);
	}

	

	public static String getVerordnungstextForRIA(AerztlicheVerordnung pAerztlicheVerordnung)
	{

		// A null prescription gives an empty text.
		StringBuffer lText = new StringBuffer();
		boolean lEinzeldosis = false;

		if (pAerztlicheVerordnung == null)
		{
			return lText.toString();
		}

		lText.append(pAerztlicheVerordnung.toString() + "; ");

		// A combined regular and on-demand prescription gets both parts.
		if (pAerztlicheVerordnung.isDauer())
		{
			lText.append("Verabreichung: ");
			lText.append(getVerabreichung(pAerztlicheVerordnung, true, false, true, Application.getInstance().getDanConnection()));
			lText.append("; ");
			lText.append(getDosierungProTag(pAerztlicheVerordnung));
		}

		if (pAerztlicheVerordnung.isBeiBedarf())
		{
			lText.append("Bei Bedarf ");
			if (pAerztlicheVerordnung.getEinzelDosis() != null)
			{
				lText.append(pAerztlicheVerordnung.getEinzelDosis() + " ");
				lEinzeldosis = true;
			}

			if (pAerztlicheVerordnung.getMaxDosis() != null)
			{
				if (lEinzeldosis)
				{
					lText.append(" (");
				}
				lText.append(" max. ");
				lText.append(pAerztlicheVerordnung.getMaxDosis());
				if (lEinzeldosis)
				{
					lText.append(" )");
				}
			}
			lText.append(" ");
			lText.append(pAerztlicheVerordnung.getEinheit());
		}
		// The form description is always appended.
		lText.append(" (");
		lText.append(pAerztlicheVerordnung.getVerabreichungsForm().getValue("VAFO_BEZEICHNUNG"));
		lText.append(")");

		// Prescriptions discontinued as of now get the discontinued marker at the end.
		if (pAerztlicheVerordnung.isAbgesetztHeute())
		{
			lText.append(";" + iExtraResources.getString("aerztlicheVerordnungen.abgesetzt"));
		}

		return lText.toString();

	}

	public String getVerordnungstext(DanConnection pDanConnection) throws Exception
	{
		// Shortcut that returns the fixed texts for cancelled or discontinued prescriptions.
		return getVerordnungstext(false, pDanConnection);
	}

	public String getVerordnungstext(boolean pIgnoriereStornoUndAbsetzung, DanConnection pDanConnection) throws Exception
	{
		StringBuffer lText = new StringBuffer();
		boolean lEinzeldosis = false;

		// Unless told to ignore them, cancelled and currently discontinued prescriptions return
		// only a fixed resource text.
		if (!pIgnoriereStornoUndAbsetzung)
		{
			if (getStorniert())
			{
				return iExtraResources.getString("aerztlicheVerordnungen.storniert");
			}

			if (isAbgesetztHeute())
			{
				return iExtraResources.getString("aerztlicheVerordnungen.abgesetzt");
			}
		}

		// Build order: name, drip rate, injection plan, intake notes, indication, regular dosage,
		// on-demand dosage, form.
		lText.append(getGenerikumMitMedikament());

		String lTropfGeschwindigkeit = (String) getValue("AEVO_TROPF_GESCHW");
		if (lTropfGeschwindigkeit != null)
		{
			lText.append("\r\n" + iExtraResources.getString("label.AEVO_TROPF_GESCHW") + ": " + lTropfGeschwindigkeit);
		}

		addInjektionsplanKomplett(lText, pDanConnection);

		String lEinnahmehinweis = getEinnahmehinweise();
		if (lEinnahmehinweis != null)
		{
			lText.append("\n");
			lText.append(lEinnahmehinweis);
		}

		String lIndikation = getIndikation();
		if (lIndikation != null)
		{
			lText.append("\n");
			lText.append(lIndikation);
		}

		if (isDauer())
		{

			lText.append("\nVerabreichung:\n");
			lText.append(getVerabreichung(this, true, false, true, pDanConnection));
			lText.append("; ");

			String lDosierungProTag = getDosierungProTag(this);
			if (lDosierungProTag != null)
			{
				lText.append(lDosierungProTag);
			}
		}

		if (isBeiBedarf())
		{
			lText.append("\nBei Bedarf ");
			if (getEinzelDosis() != null)
			{
				lText.append(getEinzelDosis() + " ");
				lEinzeldosis = true;
			}

			if (getMaxDosis() != null)
			{
				if (lEinzeldosis)
				{
					lText.append(" (");
				}
				lText.append(" max. ");
				lText.append(getMaxDosis());
				if (lEinzeldosis)
				{
					lText.append(" )");
				}
			}
			lText.append(" ");
			lText.append(getEinheit());
		}
		lText.append(" (");
		// readFallsSpalteNull loads the form if the description column is missing.
		lText.append(getVerabreichungsForm().readFallsSpalteNull().getValue("VAFO_BEZEICHNUNG"));
		lText.append(")\n");

		return lText.toString();
	}

	private void addInjektionsplanKomplett(StringBuffer pTextBuffer, DanConnection pDanConnection) throws Exception
	{

		if (isInjektionsplan())
		{
			// Entries stored for this prescription, falling back to the in-memory list of an
			// unsaved follow-up.
			ArrayList<Injektionsplan> lInjektionsplanList = Injektionsplan.queryInjektionsplan(this, pDanConnection);
			if (lInjektionsplanList == null || lInjektionsplanList.isEmpty())
			{
				lInjektionsplanList = iInjektionsplanFolgeverordnungList;
			}
			if (lInjektionsplanList != null && !lInjektionsplanList.isEmpty())
			{

				Mandant lCurrentMandant = pDanConnection.getCurrentUser().getCurrentMandant();
				BzEinheit lBzEinheit = lCurrentMandant.getBzEinheit();
				boolean lBzMg;
				// Only the mandant unit MMOL_L switches to mmol/l; every other value uses mg.
				if (BzEinheit.MMOL_L == lBzEinheit)
				{
					lBzMg = false;
				}
				else
				{
					lBzMg = true;// fail safe
				}

				pTextBuffer.append("\nInjektionsplan");
				pTextBuffer.append(" (in ");
				if (lBzMg)
				{
					pTextBuffer.append(new Blutzucker().getMGEinheit());
				}
				else
				{
					pTextBuffer.append(new Blutzucker().getMMOLEinheit());
				}
				pTextBuffer.append("):");

				buildInjektionsplanText(pTextBuffer, lInjektionsplanList, lBzMg);
			}
		}
	}

	public void buildInjektionsplanText(StringBuffer pTextBuffer, ArrayList<Injektionsplan> pInjektionsplanList, boolean pBzMg)
	{
		Double lVon;
		Double lBis;
		// Each entry adds a line "from - to :   dose unit"; the mg bounds are whole numbers, and
		// the mmol bounds and the dose are rounded to two places.
		for (Iterator<Injektionsplan> lIterator = pInjektionsplanList.iterator(); lIterator.hasNext();)
		{
			Injektionsplan lInjektionsplan = lIterator.next();
			pTextBuffer.append("\n");
			if (pBzMg)
			{
				Long lVon2 = (Long) lInjektionsplan.getValue("INPL_BLUTZ_MG_VON");
				Long lBis2 = (Long) lInjektionsplan.getValue("INPL_BLUTZ_MG_BIS");
				pTextBuffer.append(lVon2.toString());
				pTextBuffer.append(" - ");
				pTextBuffer.append(lBis2.toString());
			}
			else
			{
				lVon = (Double) lInjektionsplan.getValue("INPL_BLUTZ_MMOL_VON");
				lBis = (Double) lInjektionsplan.getValue("INPL_BLUTZ_MMOL_BIS");
				pTextBuffer.append(DanNumberFormat.numberFormatRound(lVon, 2));
				pTextBuffer.append(" - ");
				pTextBuffer.append(DanNumberFormat.numberFormatRound(lBis, 2));
			}
			Double lDosis = (Double) lInjektionsplan.getValue("INPL_DOSIS");
			pTextBuffer.append(" :   ");
			pTextBuffer.append(DanNumberFormat.numberFormatRound(lDosis, 2));
			pTextBuffer.append(" ");
			pTextBuffer.append(this.getEinheit().toString());

		}
	}

	public static Double getBestandHeute(DanDate pZaehldatum, Double pBestand, Double pVerbrauch)
	{
		// The same calculation as getBestandFuerStichtag, with the current time as the reference.
		DanDate lZaehldatum = pZaehldatum;
		DanDate lHeute = Uhr.getTime();
		return getBestandFuerStichtag(lHeute, lZaehldatum, pBestand, pVerbrauch);
	}

	private static Double getBestandFuerStichtag(DanDate pStichtagBestand, DanDate pZaehldatum, Double pBestand, Double pVerbrauch)
	{
		BigDecimal lBestandHeute;
		// A missing reference day, count date or stock gives null instead of an estimate.
		if (pStichtagBestand == null || pZaehldatum == null || pBestand == null)
		{
			return null;
		}
		// Whole days between the reference day and the count date, as returned by
		// DanDate.getDifferenzInTagen.
		int lAnzahlTageDiff = DanDate.getDifferenzInTagen(pStichtagBestand, pZaehldatum);
		BigDecimal lBestand = new BigDecimal(pBestand.toString());
		// A consumption of null or 0 leaves the counted stock unchanged.
		if (pVerbrauch == null || pVerbrauch.doubleValue() == 0)
		{
			lBestandHeute = lBestand;
		}
		else
		{
			BigDecimal lVerbrauch = new BigDecimal(pVerbrauch.toString());
			// Example: stock 30, consumption 2 per day and a day difference of 5 give 30 − 2 × 5 =
			// 20.
			lBestandHeute = lBestand.subtract(lVerbrauch.multiply(new BigDecimal(lAnzahlTageDiff)));
		}

		return new Double(lBestandHeute.doubleValue());
	}

	public static String getEinheitZaehlbestandAsString(Einheit pEinheit, AerztlicheVerordnung pVerordnung)
	{
		// Null when no counting unit can be determined.
		Einheit selectedEinheit = getEinheitZaehlbestand(pEinheit, pVerordnung);
		if (selectedEinheit != null)
		{
			return selectedEinheit.toString();
		}
		else
		{
			return null;
		}
	}

	public static Einheit getEinheitZaehlbestand(Einheit pEinheit, AerztlicheVerordnung pVerordnung)
	{
		// Versions 1 and 2 always count drops and puffs as millilitres, version 3 only when a
		// conversion factor exists, and versions 4 and 5 keep the unit.
		Einheit selectedEinheit = null;

		if (pEinheit != null)
		{
			selectedEinheit = pEinheit;

			// Tropfen und Hub werden hier in Milliliter gezaehlt
			if (!pVerordnung.isVersion4() && (!pVerordnung.isVersion3() || pVerordnung.getTropfenUmrechnungsfaktor() != null))
			{
				if (selectedEinheit.equals(Einheit.TROPFEN) || selectedEinheit.equals(Einheit.HUB))
				{
					selectedEinheit = Einheit.MILLILITER;
				}
			}

		}
		return selectedEinheit;
	}

	@Override
	public boolean isStornierenErlaubt()
	{
		// Cancelling is allowed for every prescription.
		return true;
	}

	public boolean isOnlyBedarfOderFreitext()
	{
		// True for pure on-demand prescriptions and for free-text schedules.
		return isOnlyBedarf() || isFreitext();
	}

	public boolean isFreitext()
	{
		// Free text means exactly one appointment with non-empty free text; the appointment list
		// must be loaded first.
		if (isVersion2())
		{
			assert iTermineList != null;
			return iTermineList.size() == 1 && !DanUtil.isEmpty(iTermineList.get(0).getFreitext());
		}
		else
		{
			return false;
		}
	}

	public AerztlicheVerordnungVersion getVersion()
	{
		// Rows without a stored version count as version 1.
		Object version = getValue("AEVO_VERSION");
		if (version == null)
		{
			return UtilTypeHandler.getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage().getVersion_1();
		}
		return (AerztlicheVerordnungVersion) version;
	}

	public void setVersion()
	{
		// Used for follow-ups, which must carry the current version to pass validateVersion.
		setValue("AEVO_VERSION", UtilTypeHandler.getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage().getCurrentVersion());
	}



	/**
	 * Flag: Es wurden Einstellungen fuer die Maske gemacht.
	 */
	public boolean isFuncColBestellungBerechnungenFuerMaske()
	{
		return iFuncColBestellungenBerechnungenSpeicherBestellungen;
	}

	public void setFuncColBestellungBerechnungenFuerMaske(boolean pSeidLetzterKontrolle)
	{
		// Sets the control setting first, which may discard the cache, then marks the mask mode.
		// When Application.isDeveloper reports true and a calculation already exists, a stack
		// trace is printed.
		setSeidLetzterKontrolle(pSeidLetzterKontrolle);

		if (!iFuncColBestellungenBerechnungenSpeicherBestellungen)
		{
			iFuncColBestellungenBerechnungenSpeicherBestellungen = true;
			if (Application.isDeveloper(true, "MBR") && iFuncColBestellungenBerechnungen != null)
			{
				new Exception("Berechnungen schon gemacht f\u00fcr einstellungen").printStackTrace();
			}
		}

	}

	private void setSeidLetzterKontrolle(boolean pSeidLetzterKontrolle)
	{
		// Only a real change discards the cached calculation.
		if (iSeidLetzterKontrolle != pSeidLetzterKontrolle)
		{
			iSeidLetzterKontrolle = pSeidLetzterKontrolle;
			iFuncColBestellungenBerechnungen = null;
		}
	}

	public void setNurBestellungUndLieferung(boolean pNurBestellungUndLieferung)
	{
		// Same rule: only a real change discards the cached calculation.
		if (iNurBestellungUndLieferung != pNurBestellungUndLieferung)
		{
			iNurBestellungUndLieferung = pNurBestellungUndLieferung;
			iFuncColBestellungenBerechnungen = null;
		}
	}

	public AevoBestellungenBerechnungen getAevoBestellungenBerechnungenOld()
	{
		// Uses the application connection when an instance exists.
		return getAevoBestellungenBerechnungenNow(Application.getDanConnectionWhenInstance());
	}

	public AevoBestellungenBerechnungen getAevoBestellungenBerechnungenNow(DanConnection pDanConnection)
	{

		try
		{
			// A cached prognosis calculation is discarded, because this method delivers the "now"
			// state.
			if (iFuncColBestellungenBerechnungen != null && !(iFuncColBestellungenBerechnungen.getRequest() instanceof FuncColBestellungenRequestNow))
			{
				iFuncColBestellungenBerechnungen = null;
			}

			// Built and initialised on first use, then reused until one of the reset methods
			// clears it; checked exceptions are wrapped in DanWrappedRunTimeException.
			if (iFuncColBestellungenBerechnungen == null)
			{
				iFuncColBestellungenBerechnungen = new AevoBestellungenBerechnungen(new FuncColBestellungenRequestNow(this, pDanConnection));
				iFuncColBestellungenBerechnungen.init();
			}
			return iFuncColBestellungenBerechnungen;
		}
		catch (Exception pEx)
		{
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	public AevoBestellungenBerechnungen getAevoBestellungenBerechnungen(FuncColBestellungenRequest pRequest)
	{
		// Only non-"now" requests are accepted, and only while no "now" calculation is cached. An
		// existing non-"now" calculation is returned as is, even for a different request, so
		// clearBestandsberechnung must run before the request changes.
		if (pRequest instanceof FuncColBestellungenRequestNow)
		{
			throw new DanWrappedRunTimeException(new DanException("Nicht erlaubt"));
		}
		else if (iFuncColBestellungenBerechnungen != null && (iFuncColBestellungenBerechnungen.getRequest() instanceof FuncColBestellungenRequestNow))
		{
			throw new DanWrappedRunTimeException(new DanException("Es gibt schon eine berechnung mit \"jetzt\""));
		}

		if (iFuncColBestellungenBerechnungen == null)			
		{
			iFuncColBestellungenBerechnungen = new AevoBestellungenBerechnungen(pRequest);
			iFuncColBestellungenBerechnungen.init();
		}

		return iFuncColBestellungenBerechnungen;
	}

	/**
	 * Rueckgabe des AerztlicheVerordnungenStatusBestandTyp fuer einen bestimmten
	 * zukuenftigen Zeitpunkt (Prognose) oder ohne Angabe denjenigen fuer "Jetzt".
	 * 
	 * @param pPrognoseDate
	 *           = null (Bestand jetzt) oder ein bestimmter Zeitpunkt (Prognose)
	 * @return AerztlicheVerordnungenStatusBestandTyp
	 */
	public AerztlicheVerordnungenStatusBestandTyp getBestandsstatus(DanDate pPrognoseDate, DanConnection pDanConnection)
	{
		try
		{
			// The cached calculation must match the call: a prognosis date needs a prognosis
			// calculation, and null needs a "now" calculation; a mismatch throws.
			if (iFuncColBestellungenBerechnungen != null)
			{
				if ((iFuncColBestellungenBerechnungen.getRequest() instanceof FuncColBestellungenRequestPrognose) != (pPrognoseDate != null))
				{
					if (pPrognoseDate == null)
						throw new DanException("Nicht erlaubt");// muss Prognose sein
					else
						throw new DanException("Nicht erlaubt");// muss jetzt sein
				}
			}
			else
			{
				if (pPrognoseDate == null)
				{
					this.getAevoBestellungenBerechnungenNow(pDanConnection);
				}
				else
				{
					DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();
					DanDate lStichtag = pPrognoseDate;
					// A prognosis for today takes the current time of day, so the forecast starts
					// now instead of at midnight.
					if (lNow.equalsDatumOhneZeit(lStichtag))
					{
						lStichtag = lStichtag.getTime(lNow);
					}
					FuncColBestellungenRequest lRequest = new FuncColBestellungenRequestPrognose(this, pDanConnection, lNow, lStichtag);
					this.getAevoBestellungenBerechnungen(lRequest);
				}
			}

			// The status is derived from whichever calculation is now cached.
			return new AevoBestandsstatus(iFuncColBestellungenBerechnungen).getBestandsstatus(pPrognoseDate);
		}
		catch (Exception pEx)
		{
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	public boolean isAbsetzdatumLowerThan(DanDate pReichtBis)
	{
		// Example: reaches until 10:00 and discontinued at 10:01 gives true, because the
		// comparison allows one extra minute; missing values give false.
		return getAbsetzdatum() != null && pReichtBis != null && getAbsetzdatum().compareTo(pReichtBis.getNextMinute()) <= 0;
	}

	@Override
	public String getStornoObjectName()
	{
		return "diese \u00e4rztliche Verordnung";
	}

	public boolean isTerminVorhanden()
	{
		// False when the appointments were never loaded.
		if (iTermineList == null)
		{
			return false;
		}
		return !iTermineList.isEmpty();
	}

	public void loadTermine(DanConnection pDanConnection) throws Exception
	{

		// From version 2 on the appointments are loaded only once: new objects get an empty list,
		// saved ones query the database. Older versions always get a new empty list.
		if (isVersion2())
		{

			if (iTermineList == null)
			{
				if (this.getId() == null)
				{
					iTermineList = new ArrayList<AerztlicheVerordnungTermin>();
				}
				else
				{
					iTermineList = AerztlicheVerordnungTermin.queryTermine(this, pDanConnection);
				}
			}
		}
		else
		{
			iTermineList = new ArrayList<AerztlicheVerordnungTermin>();
		}
	}

	public void clearTermine()
	{
		// Only for unsaved prescriptions, and the list must exist.
		assert this.getId() == null;
		iTermineList.clear();
	}

	public void setTermine(ArrayList<AerztlicheVerordnungTermin> pTermineList)
	{
		// Replaces the list reference without copying it.
		iTermineList = pTermineList;
	}

	public ArrayList<AerztlicheVerordnungTermin> getTermine()
	{
		return iTermineList;
	}

	public void addTermine(ArrayList<AerztlicheVerordnungTermin> pNeuSelectierte)
	{
		// The list must already exist, through loadTermine or setTermine.
		iTermineList.addAll(pNeuSelectierte);
	}

	public String getTerminierungsButtonText(DanDate pVerordnungsDatum, Einheit pEinheit)
	{
		return getTerminierungsButtonText(iTermineList, pVerordnungsDatum, pEinheit);
	}

	public static String getTerminierungsButtonText(ArrayList<AerztlicheVerordnungTermin> pTermineList, DanDate pVerordnungsDatum, Einheit pEinheit)
	{

		// A single free-text appointment shows its text. Otherwise all appointments are joined,
		// for example "08:00 Uhr: 1 Tbl, 20:00 Uhr: 0.5 Tbl"; every-X-hours schedules get " ab "
		// plus the start date in front.
		String lButtonText = "";
		if (pTermineList != null && !pTermineList.isEmpty())
		{
			AerztlicheVerordnungTermin lFirstTermin = pTermineList.get(0);
			if (pTermineList.size() == 1 && !DanUtil.isEmpty(lFirstTermin.getFreitext()))
			{
				lButtonText = lFirstTermin.getFreitext();
			}
			else
			{
				for (AerztlicheVerordnungTermin lTermin : pTermineList)
				{
					if (!lButtonText.isEmpty())
					{
						lButtonText += ", ";
					}
					lButtonText += formatTerminString(lTermin, pEinheit);
				}
				if (lFirstTermin.getAlleXStunden() != null)
				{
					lButtonText = " ab " + (pVerordnungsDatum != null ? (pVerordnungsDatum.toString() + " ") : "") + lButtonText;
				}
			}
		}
		return lButtonText;
	}

	private static String formatTerminString(AerztlicheVerordnungTermin lTermin, Einheit pEinheit)
	{
		// The unit is only added when pEinheit is not null.
		return lTermin.getUhrzeit().toHourMinuteString() + " Uhr: " + DanNumberFormat.decimalFormat("##########.####", lTermin.getDosis()) + (pEinheit != null ? " " + pEinheit.toString() : "");
	}

	public static String getTerminierungsZeitText(ArrayList<AerztlicheVerordnungTermin> pTermineList)
	{
		// Only the first appointment decides: every-X-hours gives the hours text, a day of the
		// month gives "jeden N. des Monats ", and anything else an empty text.
		String lButtonText = "";
		if (pTermineList != null && !pTermineList.isEmpty())
		{
			AerztlicheVerordnungTermin lFirstTermin = pTermineList.get(0);
			if (lFirstTermin.getAlleXStunden() != null)
			{
				lButtonText = WBAlleXStundenHandler.getAlleXTageUndStundenText(lFirstTermin.getAlleXStunden()) + lButtonText;
			}
			else if (lFirstTermin.getXteImMonat() != null)
			{
				lButtonText = "jeden " + lFirstTermin.getXteImMonat().toString() + ". des Monats " + lButtonText;
			}
		}

		return lButtonText;
	}

	public TransparanzSchaltflaecheHandler buildTransparanzHandler(DanConnection pDanConnection)
	{
		// The transparency button is shown for every prescription.
		return new TransparanzSchaltflaecheHandler(this, pDanConnection)
		{

			public boolean isVorhanden()
			{
				return true;
			}

		};
	}

	public void setInsertMassnahmenTermine(boolean pInsertMassnahmenTermine)
	{
		// Read by other code after insertAutoMassnahme set it.
		iInsertMassnahmenTermine = pInsertMassnahmenTermine;
	}

	public boolean isInsertMassnahmenTermine()
	{
		return iInsertMassnahmenTermine;
	}

	public boolean isVersion2()
	{
		// The checks chain upward, so a higher version also counts as every lower one: version 4
		// gives isVersion2, isVersion3 and isVersion4 true and isVersion5 false.
		return UtilTypeHandler.getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage().getVersion_2().equals(getVersion()) || isVersion3();
	}

	public boolean isVersion3()
	{
		return UtilTypeHandler.getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage().getVersion_3().equals(getVersion()) || isVersion4();
	}

	public boolean isVersion4()
	{
		return UtilTypeHandler.getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage().getVersion_4().equals(getVersion()) || isVersion5();
	}

	public boolean isVersion5() {
		// Only the exact version 5; no later version is chained in.
		return UtilTypeHandler.getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage()
				.getVersion_5().equals(getVersion());
	}

	public boolean isTermineLoaded() {
		return iTermineLoaded;
	}

	public void setTermineLoaded(boolean pTermineLoaded) {
		iTermineLoaded = pTermineLoaded;
	}

	public boolean isVerknuepfteMassnahmen() {
		ArrayList<Massnahme> massahmenListe;
		try {
			// Database errors are wrapped in a runtime exception.
			massahmenListe = MassnahmenVerordnung.queryMassnahmen(this, Application.getDanConnectionWhenInstance());
		} catch (Exception lEx) {
			throw new DanWrappedRunTimeException(lEx);
		}
		if (massahmenListe.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean checkVerknuepfteMassnahmen() throws Exception {
		// Asks before cancelling only when linked measures are not yet ended; answering No returns
		// false, everything else returns true.
		String question;
		ArrayList<Massnahme> massahmenListe = MassnahmenVerordnung.queryMassnahmen(this,
				Application.getDanConnectionWhenInstance());
		if (!massahmenListe.isEmpty()) {
			ArrayList<String> lProblemNrList = new ArrayList<>();
			for (Massnahme lMassnahme : massahmenListe) {
				if (lMassnahme.getIstBeendet().equals(Boolean.FALSE)) {
					lProblemNrList.add(lMassnahme.getProblemNrComplete());
				}
			}

			if (!lProblemNrList.isEmpty()) {
				if (isBetaeubungsmittelKz()) {
					question = DanProgram.getActivatedProgram().getResourceHandler()
							.getResource("dan.resources.pflegedok").getString("btm.question.stornieren");
				} else {
					question = DanProgram.getActivatedProgram().getResourceHandler()
							.getResource("dan.resources.pflegedok")
							.getString("aerztliche.verordnung.question.stornieren");
				}
				// The problem numbers of the running measures are joined with ", " into the <Nr>
				// placeholder.
				question = question.replace("<Nr>", DanUtil.append(", ", lProblemNrList));
				if (AbstractController.NO_OPTION.equals(Application.getInstance().showYesNoMessageBox(question))) {
					return false;
				}
			}
		}
		return true;
	}

	public static ArrayList<AerztlicheVerordnung> filterVerordnungen(ArrayList<AerztlicheVerordnung> pList,
			boolean pAbgesetztStorno) {
		// With pAbgesetztStorno false, cancelled prescriptions and those discontinued as of now
		// are dropped; with true the list is copied unchanged.
		ArrayList<AerztlicheVerordnung> lReturnList = new ArrayList<AerztlicheVerordnung>();

		for (AerztlicheVerordnung lVerordnung : pList) {
			if (!pAbgesetztStorno && (lVerordnung.getStorniert() || lVerordnung.isAbgesetztHeute())) {
				continue;
			}
			lReturnList.add(lVerordnung);
		}

		return lReturnList;
	}

	public String getEinnahmehinweise() {
		// Up to version 3 the additional info comes first, then the remark on a new line; if both
		// are empty the result is null instead of an empty string.
		String lEinnahmehinweis = "";
		// Die Zusatzinfo wird ab V4 nicht mehr übernommen
		if (!isVersion4() && !DanUtil.isEmpty(getZusatzinfo())) {
			lEinnahmehinweis += getZusatzinfo();
		}
		if (!DanUtil.isEmpty(getBemerkung())) {
			if (!DanUtil.isEmpty(lEinnahmehinweis)) {
				lEinnahmehinweis += "\n";
			}
			lEinnahmehinweis += getBemerkung();
		}
		if (!DanUtil.isEmpty(lEinnahmehinweis)) {
			return lEinnahmehinweis;
		}
		return null;
	}

	/**
	 * The original must have a discontinuation date, because the start time of the follow-up is
	 * derived from it. Dates, discontinuation, interval fields, version and signal flag are not
	 * copied, and the copy constructor clones the appointments.
	 */
	public AerztlicheVerordnung createFolgeverordnung() throws Exception {
		// Spalten die nicht übernommen werden sollen
		ArrayList<String> lExcludeFelder = DanUtil.createArrayList("AEVO_BEZEICHNUNG", "AEVO_VER_DATUM",
				"AEVO_VER_HDZ", "AEVO_ABS_ARZT_ID", "AEVO_ABS_DATUM", "AEVO_ABS_HDZ", "AEVO_ZUSATZ_INFO", "AEVO_ZYKLUS",
				"AEVO_INTRVAL", "AEVO_INTRVAL_KZ", "AEVO_INTRVAL_DOSIS", "AEVO_VERSION", "AEVO_IN_SIGNAL_KZ",
				"AEVO_DOSIERUNG_STAMMDATEN");

		// Neue Verordnung mit den alten Daten füllen
		AerztlicheVerordnung lFolgeverordnung = new AerztlicheVerordnung(this, lExcludeFelder);
		// Without a transaction id the copy is saved as a new row.
		lFolgeverordnung.setTransactionIdentification(null);
		// Die Folgeverordnung erhält die aktuelle Version
		lFolgeverordnung.setVersion();
		// The root is kept from the original, or the original becomes the root, so the whole chain
		// shares one AEVO_ROOT_ID.
		if (lFolgeverordnung.getValue("AEVO_ROOT_ID") == null) {
			lFolgeverordnung.setValue("AEVO_ROOT_ID", this);
		}

		// Liegt das Absetzdatum nicht vor der aktuellen Zeit,
		// beginnt die Folgeverordnung eine Minute danach
		DanDate lTime = Uhr.getTime();
		// Example: discontinued today at 14:00 while it is 10:00 gives a start of 14:01; if the
		// discontinuation is already past, the follow-up starts now.
		if (getAbsetzdatum().compareToMitHourMinute(lTime) >= 0) {
			lTime = getAbsetzdatum().getNextMinute();
		}

		// Verordnungsdatum und Maßnahmenbeginn der Folgeverordnung setzen
		lFolgeverordnung.setValue("AEVO_VER_DATUM", lTime);
		// The prescription date is set above this line to the same time; the measure start begins
		// together with it.
		lFolgeverordnung.setValue("AEVO_BEGINN_MASSNAHME", lTime);

		// Der Benutzer soll die Folgeverordnung verantworten
		lFolgeverordnung.setValue("AEVO_VER_HDZ",
				Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen());

		// Kopiere die Bemerkungen aus der Einnahmehinweis-Anzeige
		lFolgeverordnung.setValue("AEVO_BEMERKUNG", getEinnahmehinweise());

		// Übernehme alle Uhrzeiten der Termine
		if (lFolgeverordnung.getTermine() != null) {
			// Each appointment keeps its time of day, but on the new prescription date, and loses
			// its transaction id so it is inserted anew.
			DanDate lVerordnungsdatum = lFolgeverordnung.getVerordnungsdatum();
			lFolgeverordnung.getTermine().forEach(pTermin -> {
				pTermin.setTransactionIdentification(null);
				if (pTermin.getUhrzeit() != null) {
					DanDate lNewTime = lVerordnungsdatum.clone();
					lNewTime.setTime(pTermin.getUhrzeit());
					pTermin.setUhrzeit(lNewTime);
				}
			});
		} else {
			// An empty list avoids null checks in the callers.
			lFolgeverordnung.setTermine(new ArrayList<AerztlicheVerordnungTermin>());
		}
		// Die Termine der Folgeverordnung gelten als geladen
		lFolgeverordnung.setTermineLoaded(true);

		// Kopiere alle Injektionsplan einträge aus der Verordnung
		if (isInjektionsplan()) {
			// The plan entries are reassigned to the follow-up and kept in memory, because the
			// follow-up has no id for a database query yet.
			ArrayList<Injektionsplan> lInjektionsplanList = Injektionsplan.queryInjektionsplan(this,
					Application.getInstance().getDanConnection());
			lInjektionsplanList.forEach(pInjektionsplan -> {
				pInjektionsplan.setTransactionIdentification(null);
				pInjektionsplan.setValue("INPL_AEVO_ID", lFolgeverordnung);
			});
			lFolgeverordnung.iInjektionsplanFolgeverordnungList = lInjektionsplanList;
		}

		// WVI kann auch abgeheilte oder stornierte Wundverhältnisse referenziert haben
		// Dann sollten wir das Wundverhältnis der ehemaligen Verordnung definitiv entfernen
		WundVerhaeltnis lWundVerhaeltnis = lFolgeverordnung.getWundVerhaeltnis();
		// A cancelled or healed wound relation is not carried over to the follow-up.
		if (lWundVerhaeltnis != null) {
			lWundVerhaeltnis = (WundVerhaeltnis) lWundVerhaeltnis.readFallsSpalteNull();
			if (lWundVerhaeltnis.isStorniert() || lWundVerhaeltnis.isAbgeheilt()) {
				lFolgeverordnung.setWundVerhaeltnis(null);
			}
		}

		return lFolgeverordnung;
	}

	/**
	 * The entries set by createFolgeverordnung or setInjektionsplanList.
	 */
	public ArrayList<Injektionsplan> getInjektionsplanFolgeverordnung() {
		return this.iInjektionsplanFolgeverordnungList;
	}

	public void setInjektionsplanList(ArrayList<Injektionsplan> pList) {
		this.iInjektionsplanFolgeverordnungList = pList;
	}

	/**
	 * Aktuelle Applikationsform
	 */
	public Applikationsform getApplikationsform() {
		return (Applikationsform) getValue("AEVO_APFO_ID");
	}

	public String getPZN() {
		return (String) getValue("AEVO_PZN");
	}

	public String getIndikation() {
		return (String) getValue("AEVO_INDIKATION");
	}

	/**
	 * @return true, wenn es sich um eine schwest.Verordnung handelt, die nicht
	 *         medikamentoes ist
	 */
	public boolean isSonstigeVerordnung() {
		// Without a form it is not treated as another prescription.
		if (getVerabreichungsForm() == null) {
			return false;
		} else {
			return !getVerabreichungsForm().isMedikamentoes();
		}
	}

	public boolean isAutoMassnahmenplan() {
		return Boolean.TRUE.equals(getValue("AEVO_AUTO_MASS_PLAN_KZ"));
	}

	public DanDate getMassnahmenBeginn() {
		return (DanDate) getValue("AEVO_BEGINN_MASSNAHME");
	}

	public AerztlicheVerordnungKennzeichnenTyp getAerztlicheVerordnungKennzeichnenTyp() {
		return (AerztlicheVerordnungKennzeichnenTyp) getValue("AEVO_KENNZEICHNEN_FUER");
	}

	/**
	 * Ermittelt den Beginn für dieses Objekt
	 */
	public DanDate getTerminierungsBeginn() {
		// Measure start, or the prescription date when none is set.
		if (getMassnahmenBeginn() != null) {
			return getMassnahmenBeginn();
		} else {
			return getVerordnungsdatum();
		}
	}

	public boolean isGemeinsamAbzeichnen() {
		return Boolean.TRUE.equals(getValue("AEVO_MSDU_GEMEIN_ABZEICH_KZ"));
	}

	/**
	 * Wenn die Verordnung eine Bedarfsmedikation, ein Injektionsplan oder Freitext ist,
	 * dann ist der Bestand nicht schätzbar
	 */
	public boolean isBestandOhneSchaetzung() {
		// For these kinds no consumption per day can be estimated from the schedule.
		return isBeiBedarf() || isInjektionsplan() || isFreitext();
	}

	/**
	 * Finde alle Verordnungen, die im Durchführungsregister angezeigt werden
	 */
	public static ArrayList<AerztlicheVerordnung> queryVerordnungenDurchfuehrungRegister(Bewohner pBewohner,
			DanConnection pDanConnection, DanDate pVon, DanDate pBis, boolean pDauer, boolean pBedarf,
			boolean pSonstige, boolean pBTM, boolean pNichtBTM) throws Exception {
		/*
		 * Mindestens einer der Tabs BTM / Nicht BTM und einer der Tabs Dauer / Bedarf / Sonstige muss
		 * eingeschaltet sein
		 */
		if ((pBTM || pNichtBTM) && (pDauer || pBedarf || pSonstige)) {
			/*
			 * Ist "Nicht BTM" ausgeschaltet, darf nicht nur der Tab "Sonstige" eingeschaltet sein
			 */
			if (pNichtBTM || pDauer || pBedarf || !pSonstige) {
				// Reached only when at least one narcotics tab and one kind tab are on, and not
				// when narcotics alone is combined with "other" alone, which returns an empty list
				// below.
				AEVOFilter lAevoFilter = new AEVOFilter(pBewohner, pDanConnection);

				DatabaseFormatter lFormatter = lAevoFilter.getDanConnection().getDatabaseFormatter();
				// Und falls der Tab "BTM" eingeschaltet ist und "Nicht BTM" ausgeschaltet
				if (pBTM && !pNichtBTM) {
					// Narcotics only: all narcotics rows with the regular and on-demand selection.
					lAevoFilter.setBTM(Boolean.TRUE);
					lAevoFilter.setDauer(pDauer);
					lAevoFilter.setBedarf(pBedarf);
				} else {
					// Non-narcotics only adds the narcotics filter FALSE; with both narcotics tabs
					// no narcotics filter is added.
					if (!pBTM && pNichtBTM) {
						lAevoFilter.setBTM(Boolean.FALSE);
					}
					// Without "other" only medicinal forms are read, filtered by regular and
					// on-demand.
					if (!pSonstige) {
						lAevoFilter.setVerordnungsartMedikament(Boolean.TRUE);
						lAevoFilter.setDauer(pDauer);
						lAevoFilter.setBedarf(pBedarf);
					}
					/*
					 * Der Tab "Sonstige" ist eingeschaltet, jedoch die Tabs Dauer und Bedarf nicht
					 */
					else if (!pDauer && !pBedarf) {
						// Only "other": non-medicinal forms alone.
						lAevoFilter.setVerordnungsartMedikament(Boolean.FALSE);
					}
					/*
					 * Der Tab "Sonstige" und der Tab "Bedarf" sind eingeschaltet, jedoch der Tab "Dauer" ist
					 * ausgeschaltet
					 */
					else if (!pDauer) {
						// "Other" and "on demand": medicinal rows that are not pure regular
						// medication, or any non-medicinal row; regular-and-on-demand rows stay
						// included.
						String lWhereClause = " (  ( " + lFormatter.formatWhereBoolean("VAFO_MEDIKAMENTOES_KZ",
								Boolean.TRUE) + " AND " + lFormatter.formatWhereNotLong("AEVO_BEDARF",
										AerztlicheVerordnungBedarfTyp.DAUERMEDIKATION.getDatabaseTag())
								+ " ) " + " OR " + lFormatter.formatWhereBoolean("VAFO_MEDIKAMENTOES_KZ", Boolean.FALSE)
								+ " ) ";
						lAevoFilter.setExtraWhere(lWhereClause);
					}
					/*
					 * Der Tab "Sonstige" und der Tab "Dauer" sind eingeschaltet, jedoch der Tab "Bedarf" ist
					 * ausgeschaltet
					 */
					else if (!pBedarf) {
						// "Other" and "regular": medicinal rows that are not purely on demand, or
						// any non-medicinal row.
						String lWhereClause = " (  ( " + lFormatter.formatWhereBoolean("VAFO_MEDIKAMENTOES_KZ",
								Boolean.TRUE) + " AND " + lFormatter.formatWhereNotLong("AEVO_BEDARF",
										AerztlicheVerordnungBedarfTyp.BEDARFSMEDIKATION.getDatabaseTag())
								+ " ) " + " OR " + lFormatter.formatWhereBoolean("VAFO_MEDIKAMENTOES_KZ", Boolean.FALSE)
								+ " ) ";
						lAevoFilter.setExtraWhere(lWhereClause);
					}
				}

				// Overlap with the period and non-cancelled state are always appended, behind any
				// filter set above.
				String lExtraWhere = lAevoFilter.getExtraWhere();
				if (DanUtil.isEmpty(lExtraWhere)) {
					lExtraWhere = "";
				} else {
					lExtraWhere = lExtraWhere + " AND ";
				}
				// Nur nicht stornierte Verordnungen, die sich mit dem Zeitraum überschneiden
				lExtraWhere = lExtraWhere + Validation.getWhereFuerUeberschneidungsPruefung(AerztlicheVerordnung.class,
						"AEVO_VER_DATUM", "AEVO_ABS_DATUM", pVon, pBis, lFormatter, true, true) + " AND "
						+ lFormatter.formatWhereBoolean("AEVO_STORNIERT_KZ", Boolean.FALSE);
				lAevoFilter.setExtraWhere(lExtraWhere);
				return queryVerordnungenMitArt(lAevoFilter);
			}
		}
		// Returned when the tab combination selects nothing.
		return new ArrayList<AerztlicheVerordnung>();
	}

	/**
	 * Ermittelt den Duchführungstext aus den Feldern der Verordnung
	 */
	public String getBedarfDurchfuehrungText(DanConnection pDanConnection) {
		try {
			StringBuffer lInjektionsplan = new StringBuffer();
			// The injection plan block is built first and appended at the end, when it has any
			// text.
			addInjektionsplanKomplett(lInjektionsplan, pDanConnection);
			/*
			 * Die einzelnen Bestandteile, die addiert werden, wenn sie existieren
			 */
			return ((getEinzelDosis() == null ? ""
					: DanNumberFormat.numberFormatRoundSkipZeros(getEinzelDosis(), 2) + " " + getEinheit()
							+ " (Einzeldosis) ")
					+ // NOI18N
					(getApplikationsform() == null ? ""
							: getApplikationsform().readFallsSpalteNull(pDanConnection).toString())
					+ "\n" + // NOI18N
					getGenerikumMitMedikament()
					+ (getMaxDosis() == null ? ""
							: "\n" + // NOI18N
									DanNumberFormat.numberFormatRoundSkipZeros(getMaxDosis(), 2) + " " + getEinheit()
									+ " (max. bei Bedarf in 24 Std.)") // NOI18N
					+ (getIndikation() == null ? "" : "\n" + getIndikation() + " (Indikation)")
					+ (getEinnahmehinweise() == null ? "" : "\n" + getEinnahmehinweise())
					+ (lInjektionsplan.length() == 0 ? "" : lInjektionsplan.toString())).trim();
		} catch (Exception lEx) {
			throw new DanWrappedRunTimeException(lEx);
		}
	}

	/**
	 * Findet die nicht stornierten Tropfplan-Verordnungen der Bewohner im Zeitraum, samt Terminen
	 */
	public static ArrayList<AerztlicheVerordnung> queryVerordnungenTropfplan(ArrayList<Bewohner> pBewohnerList,
			ZeitPeriode pPeriode, Boolean pBTMFilter) throws Exception {
		// Non-cancelled drip-plan prescriptions that overlap the period, optionally filtered by
		// narcotics flag, sorted by resident, with the application form name joined.
		QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);
		QueryDefinition lApplikationsformen = new QueryDefinition(Applikationsform.class);
		lVerordnungen.addJoinQuery("AEVO_APFO_ID", lApplikationsformen);
		lApplikationsformen.addWantedColumn("APFO_BEZEICHNUNG");
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		lVerordnungen.setWhereClause(lFormat.formatWhereBoolean("AEVO_STORNIERT_KZ", Boolean.FALSE) + " AND "
				+ lFormat.formatWhereLong("AEVO_KENNZEICHNEN_FUER",
						(DanPersistentEnum) AerztlicheVerordnungKennzeichnenTyp.TROPFPLAN)
				+ " AND "
				+ Validation.getWhereFuerUeberschneidungsPruefung(AerztlicheVerordnung.class, "AEVO_VER_DATUM",
						"AEVO_ABS_DATUM", pPeriode.getVon(), pPeriode.getBis(), lFormat, true, true)
				+ (pBTMFilter == null ? "" : " AND " + lFormat.formatWhereBoolean("AEVO_BETAEUBMIT_KZ", pBTMFilter)));
		lVerordnungen.setOrderByClause(" ORDER BY AEVO_PERSCLIENT_ID");
		ArrayList<AerztlicheVerordnung> lResultList = lVerordnungen.executeQuery("AEVO_PERSCLIENT_ID", pBewohnerList);
		// Appointments are loaded for all results in one call.
		AerztlicheVerordnungTermin.queryAndSetTermine(lResultList, Application.getInstance().getDanConnection());
		return lResultList;
	}

	/**
	 * Used by beendeMassnahmen instead of asking the user.
	 */
	public void setAntwortBeendeMassnahme(Boolean pAntwortBeendeMassnahme) {
		iAntwortBeendeMassnahme = pAntwortBeendeMassnahme;
	}

	public DanDate getLetzteDurchfuehrung(DanConnection pDanConnection) throws Exception {
		// The later of two times: the last touch execution of today's current measure for regular
		// prescriptions, and the execution behind the last on-demand dose.
		DanDate lLetzteDurchf = null;
		if (isDauer()) {
			Massnahme lAktuellsteMassnahmeZuHeute = MassnahmenVerordnung.getAktuellsteMassnahmeZuHeute(this,
					pDanConnection);
			if (lAktuellsteMassnahmeZuHeute != null) {
				lLetzteDurchf = MassnahmenDurchfuehrung.getLetzteDurchfuehrungDatumTouch(lAktuellsteMassnahmeZuHeute);
			}
		}
		if (isBeiBedarf()) {
			Bestellung lLetzeBedarfsGabe = Bestellung.getLetzeBedarfsGabe(this, pDanConnection);
			if (lLetzeBedarfsGabe != null) {
				MassnahmenDurchfuehrung lDurchfuehrung = MassnahmenDurchfuehrung
						.queryDurchfuehrungForBericht(lLetzeBedarfsGabe.getBericht());
				if (lDurchfuehrung != null) {
					// The on-demand time replaces the regular one only when it is later.
					if (lLetzteDurchf == null
							|| lDurchfuehrung.getErledigtAmUm().isGreaterThan(lLetzteDurchf)) {
						lLetzteDurchf = lDurchfuehrung.getErledigtAmUm();
					}
				}
			}
		}
		return lLetzteDurchf;
	}

	public DanDate getWirkungskontrolleNach() {
		return (DanDate) getValue("AEVO_WIRKUNGSKONTROLLE_NACH");
	}

	public AerztlicheVerordnung getRootVerordnung() {
		return (AerztlicheVerordnung) getValue("AEVO_ROOT_ID");
	}

	public void setErfasstAm(DanDate pErfassungszeitpunkt) {
		setValue("AEVO_ERFASST_AM", pErfassungszeitpunkt);
	}

	public DanDate getErfasstAm() {
		return (DanDate) getValue("AEVO_ERFASST_AM");
	}

	public void setErfasstVon(String pErfasser) {
		setValue("AEVO_ERFASST_VON", pErfasser);
	}

	public String getErfasstVon() {
		return (String) getValue("AEVO_ERFASST_VON");
	}

	// ===== Werte der Funktionsspalten und der Maske =====

	private final HashMap<String, Object> iMaskenWerte = new HashMap<>();

	/** Ein Wert der Maske, der nicht in einer Spalte steht */
	private void setMDate(String pName, DanDate pWert) {
		// Filled by the validator's postRefresh; not a stored column.
		iMaskenWerte.put(pName, pWert);
	}

	private void setMBool(String pName, Boolean pWert) {
		iMaskenWerte.put(pName, pWert);
	}

	/** Endet die Verordnung zu einem Datum (dem Absetzdatum)? */
	public Boolean getEndetMitTerminNachDatum() {
		// True when a discontinuation date exists.
		return Boolean.valueOf(getAbsetzdatum() != null);
	}

	public DanDate getEndetMitTerminDatum() {
		return getAbsetzdatum();
	}

	/** Das Ende wird als Datum gefuehrt, nicht als Anzahl Tage */
	public Boolean getEndetMitTerminNachTage() {
		// The end is stored as a date, not as a number of days.
		return Boolean.FALSE;
	}

	/** Die Pruefung wird nicht gespeichert: nach dem Lesen ist sie neu zu bestaetigen */
	public Boolean getNkaGeprueft() {
		// Not stored, so it is false after every read.
		return Boolean.FALSE;
	}

	/** Ist die vorige Verordnung derselben Kette (AEVO_ROOT_ID) abgesetzt? Ohne vorige nicht. */
	public Boolean getVorherigeAbgesetzt() {
		try {
			AerztlicheVerordnung lRoot = getRootVerordnung();
			// The root itself, unsaved prescriptions and prescriptions without a root have no
			// predecessor and give FALSE.
			if (lRoot == null || getId() == null || lRoot.getId() == null || lRoot.getId().equals(getId())) {
				return Boolean.FALSE;
			}
			QueryDefinition lQuery = new QueryDefinition(AerztlicheVerordnung.class);
			// The latest other chain member prescribed no later than this one, the higher id
			// winning on equal dates; only one row is read.
			lQuery.setWhereClause("AEVO_ROOT_ID = ? AND AEVO_ID <> ? AND AEVO_VER_DATUM <= ?", lRoot.getId(), getId(), getVerordnungsdatum());
			lQuery.setOrderByClause(" ORDER BY AEVO_VER_DATUM DESC, AEVO_ID DESC");
			lQuery.setMaxRowReading(1);
			ArrayList<AerztlicheVerordnung> lVorige = lQuery.executeQuery();
			// Example: the predecessor was discontinued yesterday, so the result is TRUE; an
			// undiscontinued predecessor gives FALSE.
			return Boolean.valueOf(!lVorige.isEmpty() && lVorige.get(0).isAbgesetzt());
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	/** Die Wochentage der Gabe (oder "täglich") ab dem Beginn der Massnahmen */
	public String getTerminText() {
		// A missing weekday mask gives an empty text.
		DanBit lTage = getWochentage();
		if (lTage == null) {
			return "";
		}
		String lText;
		// When every bit is set the text is "täglich"; otherwise short day names in bit order, for
		// example "Mo, Fr".
		if (lTage.isAllValue(true)) {
			lText = "täglich";
		} else {
			String[] lNamen = { "Mo", "Di", "Mi", "Do", "Fr", "Sa", "So" };
			ArrayList<String> lGewaehlt = new ArrayList<>();
			for (int i = 0; i < lNamen.length; i++) {
				if (lTage.getBit(i)) {
					lGewaehlt.add(lNamen[i]);
				}
			}
			lText = String.join(", ", lGewaehlt);
		}
		// With a measure start the date is appended, for example "Mo, Fr ab 01.03.".
		return getMassnahmenBeginn() == null ? lText : lText + " ab " + getMassnahmenBeginn().toDateString();
	}

	/** Der Verbrauch je Tag in der Einheit des Zaehlbestands, null ohne Schaetzung */
	public Double getVerbrauchProTagAnzahl() {
		// Example: 20 drops morning and evening every day give 40 per day; with a factor of 20 the
		// stock unit shows 2.0. Injection plans give null.
		Double lVerbrauch = getVerbrauchProTagBerechnet();
		return lVerbrauch == null ? null : getUmgerechnetAnzahl(lVerbrauch, getEinheit(), this);
	}

	public Double getBestandHeute() {
		// The stock getters share the cached "now" calculation, so one row computes it only once.
		return getAevoBestellungenBerechnungenOld().getBestand();
	}

	/** Wann der Bestand zuletzt gezaehlt wurde */
	public DanDate getBestandHeuteAm() {
		return getAevoBestellungenBerechnungenOld().getZaehldatum();
	}

	public DanDate getReichtBisDatum() {
		return getAevoBestellungenBerechnungenOld().getReichtBis();
	}

	/** Die Einheit, in der der Bestand gezaehlt wird */
	public Einheit getEinheitBestand() {
		// From version 4 on a set stock unit wins over the dosing unit; getEinheitZaehlbestand
		// then maps drops and puffs where the version requires it.
		return getEinheitZaehlbestand(isVersion4() && getEinheitBestandsfuehrung() != null ? getEinheitBestandsfuehrung() : getEinheit(), this);
	}

	public AerztlicheVerordnungenStatusBestandTyp getStatusBestand() {
		return getBestandsstatus(null, Application.getDanConnectionWhenInstance());
	}

	/** Der Hinweis, wenn der Bestand aufgebraucht oder nachzubestellen ist, sonst null */
	public String getBestandWarnung() {
		// Used up and reorder states give a warning; every other state gives null.
		AerztlicheVerordnungenStatusBestandTyp lStatus = getStatusBestand();
		if (AerztlicheVerordnungenStatusBestandTyp.AUFGEBRAUCHT.equals(lStatus)) {
			return "Bestand aufgebraucht";
		}
		if (AerztlicheVerordnungenStatusBestandTyp.BESTELLEN.equals(lStatus)) {
			// Shows the date until which the stock lasts when it is known.
			return getReichtBisDatum() == null ? "Bestand nachbestellen" : "Bestand reicht bis " + getReichtBisDatum().toDateString();
		}
		return null;
	}

	/** Der Hinweis, wenn seit der letzten Zaehlung ein Zugang ohne Menge gebucht ist, sonst null */
	public String getBestellungOhneMengeWarnung() {
		// Uses the same cached calculation as the other stock columns.
		return getAevoBestellungenBerechnungenOld().isZugangOhneMenge() ? "Zugang ohne Menge" : null;
	}

	public String getVafoBezeichnung() {
		try {
			// Loads the form if its description is missing; database errors are wrapped.
			return getVerabreichungsForm() == null ? null : (String) getVerabreichungsForm().readFallsSpalteNull().getValue("VAFO_BEZEICHNUNG");
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	/** "Nachname, Titel Vorname" des verordnenden Arztes */
	public String getVerordnungsArztMitTitel() {
		try {
			// Loads the doctor if needed and formats the name as "last name, title first name".
			return getVerordnungsarzt() == null ? null : ((Arzt) getVerordnungsarzt().readFallsSpalteNull()).getNachnameTitelVorname();
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}
}
