package dan.util;

import dan.database.DanPersistentEnum;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Art einer Massnahme (gespeichert als Zahl, hoechstens zweistellig). Die Arten des Touch (T_...) haben Nummern ab
 * getKleinstenTouchTag(), die der Pflegeplanung darunter.
 */
public enum MassnahmeArt implements DanPersistentEnum<MassnahmeArt>
{
  /**
   * These numbers are stored; never renumber or reuse one.
   */
  ERNAEHRUNG(1L, "Ernährung"),
  SCHMERZ(2L, "Schmerz"),
  INKONTINENZVERSORGUNG(3L, "Inkontinenzversorgung"),
  MIKTION(4L, "Miktion"),
  TRINKPLAN(5L, "Trinkplan"),
  BILANZIERUNG(6L, "Bilanzierung"),
  STURZPROTOKOLL(7L, "Sturzprotokoll"),
  VITALWERTERFASSUNG(8L, "Vitalwerterfassung"),
  BEHANDLUNGSPFLEGE(9L, "Behandlungspflege"),
  THERAPIE(10L, "Therapie"),
  ANGEBOT(11L, "Angebot"),
  ANGEBOT_ZUSAETZLICH(12L, "Zusätzliches Angebot"),
  TERMINE(13L, "Termine"),
  FIXIERUNG(14L, "Fixierung"),
  LAGERUNG(15L, "Lagerung"),
  UNVORHERGESEHEN(16L, "Unvorhergesehenes"),
  DIABETESEINSTELLUNG(17L, "Diabeteseinstellung"),
  T_ERNAEHRUNG(50L, "Ernährung (Touch)"),
  T_SCHMERZ(51L, "Schmerz (Touch)"),
  T_BEATMUNG(52L, "Beatmung (Touch)"),
  T_BEHANDLUNGSPFLEGE(53L, "Behandlungspflege (Touch)"),
  T_FREIHEIT(54L, "Freiheitsentziehende Maßnahmen (Touch)"),
  T_VITALWERTE(55L, "Vitalwerte (Touch)"),
  T_BEWEGUNG(56L, "Bewegung (Touch)"),
  T_ANGEBOT(57L, "Angebot (Touch)"),
  T_ANGEBOT_ZUSAETZLICH(58L, "Zusätzliches Angebot (Touch)"),
  T_THERAPIE(59L, "Therapie (Touch)"),
  T_COMO_HILFE_ZUR_GESTALTUNG(60L, "Hilfe zur Gestaltung des Tages (Touch)"),
  T_DIABETES(61L, "Diabetes (Touch)"),
  T_PROPHYLAXEN(62L, "Prophylaxen (Touch)"),
  T_GESTALTUNG_DES_TAGES(63L, "Gestaltung des Tages (Touch)");

  /**
   * Planning types use 1 to 17 and Touch types start at 50; new planning types must stay below 50,
   * new Touch types at or above.
   */
  private static final Long KLEINSTER_TOUCH_TAG = 50L;

  private final Long iDatabaseTag;
  private final String iDisplayText;

  private MassnahmeArt(Long pDatabaseTag, String pDisplayText)
  {
    iDatabaseTag = pDatabaseTag;
    iDisplayText = pDisplayText;
  }

  @Override
  public Long getDatabaseTag()
  {
    return iDatabaseTag;
  }

  @Override
  public Comparable<?> getInterimId()
  {
    return iDatabaseTag;
  }

  /** Die kleinste Nummer einer Touch-Art */
  public static Long getKleinstenTouchTag()
  {
    return KLEINSTER_TOUCH_TAG;
  }

  /** Die Arten des Touch (T_...) */
  public static ArrayList<MassnahmeArt> getTouchArten()
  {
    ArrayList<MassnahmeArt> lArten = new ArrayList<>();
    for (MassnahmeArt lArt : values())
      if (lArt.iDatabaseTag >= KLEINSTER_TOUCH_TAG)
        lArten.add(lArt);
    return lArten;
  }

  public static ArrayList<MassnahmeArt> getAllMassnahmeArten()
  {
    // A new modifiable list in declaration order.
    return new ArrayList<>(Arrays.asList(values()));
  }

  /** Die Arten, deren Durchfuehrung mit den Rechten pRechteList gelesen werden darf (null: alle) */
  public static DanList<MassnahmeArt> getMassnahmeArten(HashMap<DanUserAuthorization, ?> pRechteList)
  {
    DanList<MassnahmeArt> lArten = new DanList<>();
    for (MassnahmeArt lArt : values())
      if (pRechteList == null || pRechteList.containsKey(lArt.getRechtDurchfuehrung()))
        lArten.add(lArt);
    return lArten;
  }

  /** Darf eine Durchfuehrung dieser Art zu einer aerztlichen Verordnung gehoeren (Medikamente, Behandlungspflege)? */
  public boolean isAerztlicheVerordnungAllowed()
  {
    // Each planning type is paired with its Touch counterpart; keep both in step when adding one.
    return this == BEHANDLUNGSPFLEGE || this == T_BEHANDLUNGSPFLEGE || this == SCHMERZ || this == T_SCHMERZ || this == DIABETESEINSTELLUNG
        || this == T_DIABETES;
  }

  /** Kann zu dieser Art ein Betaeubungsmittel gegeben werden? */
  public boolean isBetaeubungsmittelPossible()
  {
    return this == SCHMERZ || this == T_SCHMERZ || this == BEHANDLUNGSPFLEGE || this == T_BEHANDLUNGSPFLEGE;
  }

  /** Das Recht, Durchfuehrungen dieser Art zu sehen und zu erfassen */
  public DanUserAuthorization getRechtDurchfuehrung()
  {
    return StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG;
  }

  /**
   * Das Recht, eine Durchfuehrung der Massnahme pMassnahme zu erfassen: verlangt sie eine Fachkraft (MASS_FACHKRAFT_KZ)
   * und zaehlt die Zusatzqualifikation (pMitZusatzquali), das Recht fuer Durchfuehrungen mit Fachkraft.
   */
  public DanUserAuthorization getRechtDurchfuehrung(BusinessObject pMassnahme, boolean pMitZusatzquali)
  {
    // Boolean.TRUE.equals treats a missing or null flag as not needing a skilled worker.
    if (pMitZusatzquali && pMassnahme != null && Boolean.TRUE.equals(pMassnahme.getValue("MASS_FACHKRAFT_KZ")))
      return StatPflegeRechte.TAB_DURCHFUEHRUNG_FACHKRAFT_ERFORDERLICH;
    return getRechtDurchfuehrung();
  }

  /** Das Recht fuer Durchfuehrungen dieser Art in der Gruppenarbeit (beim Gruppenbewohner) */
  public DanUserAuthorization getRechtGruppenDurchfuehrung()
  {
    return StatPflegeRechte.TAB_GRUPPENARBEIT_DURCHFUEHRUNG;
  }

  /** Das Recht fuer die Berichte zu Durchfuehrungen dieser Art */
  public DanUserAuthorization getRechtBericht()
  {
    return StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_BERICHTE;
  }

  /** Das fehlende Recht pRecht mit der Art, fuer die es verlangt wird, z.B. fuer eine Meldung */
  public static String getDisplayTextZusatzquali(DanUserAuthorization pRecht, MassnahmeArt pArt)
  {
    // e.g. a right shown as "Fachkraft" and art SCHMERZ give "Fachkraft (Schmerz)".
    return pRecht.getDisplayText() + " (" + pArt + ")";
  }

  @Override
  public String toString()
  {
    return iDisplayText;
  }
}
