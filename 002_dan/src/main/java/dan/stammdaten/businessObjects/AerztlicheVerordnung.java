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

/**
 * Persisted medical prescription for one resident. Field values are read and written through
 * getValue/setValue under the column-name constants below; the typed getters only cast, so a
 * stored value of another type fails with ClassCastException.
 */
public class AerztlicheVerordnung extends BusinessObject implements Stornierbar,RIAGesamt, TransparanzSchaltflaeche, BusinessObject.StornoMassnahmeBeziehung, ErfasstAmVon
{
   public static final String AERZ_VERORDNUNGEN = "AERZ_VERORDNUNGEN";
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
   public static final String FUNC_COL_VAFO_BEZ = "FUNC_COL_VAFO_BEZ";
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

   public static final String FUNC_COL_AEVO_MORGEN = "FUNC_COL_AEVO_MORGEN";
   public static final String FUNC_COL_AEVO_VORMITTAG = "FUNC_COL_AEVO_VORMITTAG";
   public static final String FUNC_COL_AEVO_MITTAG = "FUNC_COL_AEVO_MITTAG";
   public static final String FUNC_COL_AEVO_NACHMITTAG = "FUNC_COL_AEVO_NACHMITTAG";
   public static final String FUNC_COL_AEVO_ABENDS = "FUNC_COL_AEVO_ABENDS";
   public static final String FUNC_COL_AEVO_NACHTS = "FUNC_COL_AEVO_NACHTS";

   public static final String FUNC_COL_AEVO_MONTAG = "FUNC_COL_AEVO_MONTAG";
   public static final String FUNC_COL_AEVO_DIENSTAG = "FUNC_COL_AEVO_DIENSTAG";
   public static final String FUNC_COL_AEVO_MITTWOCH = "FUNC_COL_AEVO_MITTWOCH";
   public static final String FUNC_COL_AEVO_DONNERSTAG = "FUNC_COL_AEVO_DONNERSTAG";
   public static final String FUNC_COL_AEVO_FREITAG = "FUNC_COL_AEVO_FREITAG";
   public static final String FUNC_COL_AEVO_SAMSTAG = "FUNC_COL_AEVO_SAMSTAG";
   public static final String FUNC_COL_AEVO_SONNTAG = "FUNC_COL_AEVO_SONNTAG";

   /**
    * Year limit for loops that generate virtual doses.
    */
   public static final int VIRTUELLE_GABE_LOOP_BREAK_YEAR = 10;

   /**
    * Loaded once when the class initializes. An activated program with a resource handler must
    * already exist at that point, or loading the class fails.
    */
   private static ResourceBundle iExtraResources = DanProgram.getActivatedProgram().getResourceHandler().getResource(
         "dan.resources.pflegedok");

   /**
    * Localized weekday labels, Monday first, read from the bundle at class load. A missing key
    * makes class initialization fail.
    */
   private static String wochentage[] = new String[]
   { iExtraResources.getString("dialog.aerztlicheVerordnungen.mon"), iExtraResources
         .getString("dialog.aerztlicheVerordnungen.die"), iExtraResources.getString("dialog.aerztlicheVerordnungen.mit"),
         iExtraResources.getString("dialog.aerztlicheVerordnungen.don"), iExtraResources.getString("dialog.aerztlicheVerordnungen.fre"),
         iExtraResources.getString("dialog.aerztlicheVerordnungen.sam"), iExtraResources.getString("dialog.aerztlicheVerordnungen.son") };
   /**
    * Bit mask with one bit per weekday, 1 for Monday through 64 for Sunday; the sum is 127.
    */
   private static final int ALLE_WOCHENTAGE = 1 + 2 + 4 + 8 + 16 + 32 + 64;

   /**
    * Cached stock and ordering calculation. Setting it back to null through
    * clearBestandsberechnung forces the next use to compute it again.
    */
   protected AevoBestellungenBerechnungen iFuncColBestellungenBerechnungen;
   protected boolean iFuncColBestellungenBerechnungenSpeicherBestellungen = false;

   /* 
    * Spalten
   */

   private static final String[] sFunctionalColumnNeededColumns = new String[]
   { AEVO_PERSCLIENT_ID, AEVO_EINHEIT, AEVO_TROPF_UMRECH, AEVO_TROPF_UMRECH_NENNER, AEVO_BETAEUBMIT_KZ, AEVO_BEDARF, AEVO_ZYKLUS, AEVO_TAGE, AEVO_MORGEN, AEVO_VORMITTAG, AEVO_MITTAG, AEVO_NACHMITTAG, AEVO_ABENDS, AEVO_NACHTS, AEVO_ERINNERUNG_AB, AEVO_EINHEIT, AEVO_VERSION, AEVO_INJEKTIONSPLAN_KZ, AEVO_ROOT_ID, AEVO_BEGINN_MASSNAHME };

   private boolean iInsertMassnahmenTermine = false;
   private boolean iTermineLoaded = false;
   private ArrayList<AerztlicheVerordnungTermin> iTermineList;
   private ArrayList<Injektionsplan> iInjektionsplanFolgeverordnungList;
   private boolean iSeidLetzterKontrolle = true;
   private boolean iNurBestellungUndLieferung = false;

   /**
    * Three states: null means no answer has been given yet; TRUE and FALSE hold the stored answer.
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

   /**
    * Returns the resource template with "<datum>" replaced by the entry time and "<hdz>" by the
    * enterer. If either value is missing it returns an empty string, never the bare template.
    */
   public String getErfasstAmVonString()
   {
      String lGeandertAmVonString = GUIFactory.getResourceString("erfasst.am.von.string");
      if (getErfasstAm() != null && getErfasstVon() != null)
      {
         // The entry time is formatted to the minute, which drops seconds.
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

   /**
    * Denominator to use in calculations, with a missing value treated as 1.0 so that a division
    * keeps the numerator unchanged.
    */
   public Double getTropfenUmrechnungsfaktorNennerOder1()
   {
      Double lTropfenUmrechnungsfaktorNenner = getTropfenUmrechnungsfaktorNenner();
      if (lTropfenUmrechnungsfaktorNenner != null)
      {
         return lTropfenUmrechnungsfaktorNenner;
      }
      return 1.0;
   }

   /**
    * A missing or null flag counts as false. The same rule applies to the other is...Kz and
    * isMit... checks.
    */
   public boolean isBetaeubungsmittelKz()
   {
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

   /**
    * True only for pure as-needed medication. The combined type counts for both isBeiBedarf and
    * isDauer, so the two checks are not mutually exclusive.
    */
   public boolean isOnlyBedarf()
   {
      return AerztlicheVerordnungBedarfTyp.BEDARFSMEDIKATION.equals(getBedarf());
   }

   /**
    * Both BEDARFSMEDIKATION and DAUER_U_BEDARFSMEDIKATION count here, and a missing type counts as
    * neither.
    */
   public boolean isBeiBedarf()
   {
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

   /**
    * Returns "Generic (Medication)" when a generic name is set, otherwise the medication alone.
    * When the medication is null and a generic is set, the text "null" appears inside the
    * parentheses.
    */
   public String getGenerikumMitMedikament()
   {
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

   /**
    * Returns Boolean rather than boolean, but a missing flag is mapped to FALSE, so callers never
    * get null.
    */
   public Boolean isIntervall()
   {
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

   /**
    * Cycle length in days, stored as a Long.
    */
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

   /**
    * Every prescription reports the same marker value "X".
    */
   public Object getRIAValue() throws Exception
   {
      return "X";
   }

   /**
    * Always reports the narcotics type, no matter what isBetaeubungsmittelKz returns.
    */
   public String getRIAType()
   {
      return RIA_TYPE_BTM;
   }

   /**
    * Stored daytime columns in fixed order from morning to night. The injection-plan variant below
    * keeps the same order, so entries at the same index belong together.
    */
   public static String[] getTageszeitenColumnNames()
   {
      return new String[]
      { AEVO_MORGEN, AEVO_VORMITTAG, AEVO_MITTAG, AEVO_NACHMITTAG, AEVO_ABENDS, AEVO_NACHTS };
   }

   /**
    * Functional daytime columns for the injection plan, in the same order as
    * getTageszeitenColumnNames.
    */
   public static String[] getTageszeitenColumnNamesInjektionsplan()
   {
      return new String[]
      { FUNC_COL_AEVO_MORGEN, FUNC_COL_AEVO_VORMITTAG, FUNC_COL_AEVO_MITTAG, FUNC_COL_AEVO_NACHMITTAG,
            FUNC_COL_AEVO_ABENDS, FUNC_COL_AEVO_NACHTS };
   }

   /**
    * Shows the medication name with line breaks removed so it fits on one line. With no medication
    * it returns null, not an empty string.
    */
   @Override
   public String toString()
   {
      String lBezeichnung = (String) getValue(AEVO_MEDIKAMENT);
      if (lBezeichnung != null)
      {
         lBezeichnung = DanUtil.replaceAll(lBezeichnung, "\n", "");
      }
      return lBezeichnung;
   }

   public void clearBestandsberechnung()
   {
      iFuncColBestellungenBerechnungen = null;
   }

}
