/*
 * Gives callers one entry point to fixed selection values, grouped by area into nested holder
 * objects: master data, care, signal types and database. getInstance returns an instance built
 * when the class is initialized. Each holder's getters lead either to further holders or, at the
 * leaves, to static constants of the value classes, so a value is reached by chaining, e.g.
 * getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage().getCurrentVersion(). A
 * holder's only state is its child holders, which are created once together with their parent.
 */
package dan.util;

import dan.database.DatenbankSystem;
import dan.util.versions.AerztlicheVerordnungVersion;
import dan.util.versions.AnamneseStandVersion;
import dan.util.versions.AngehoerigenBeziehungVersion;
import dan.util.versions.BetreuerBeziehungVersion;
import dan.util.versions.PersonVersion;

/** Zugang zu den Auswahlwerten des Programms nach Bereichen: Stammdaten, Pflege, Signale, Datenbank. */
public class UtilTypeHandler
{
  /**
   * Built eagerly during class initialization, so getInstance needs no locking and every call
   * returns this same object with the same holders.
   */
  private static final UtilTypeHandler sInstance = new UtilTypeHandler();

  /**
   * Each area holder is created once per UtilTypeHandler and handed out unchanged by its getter,
   * so repeated getStammdaten() calls on one instance return the same object.
   */
  private final Stammdaten iStammdaten = new Stammdaten();
  private final PflegeStorages iPflegeStorages = new PflegeStorages();
  private final SignalTypen iSignalTyp = new SignalTypen();
  private final Datenbank iDatenbank = new Datenbank();

  public static UtilTypeHandler getInstance()
  {
    return sInstance;
  }

  public Stammdaten getStammdaten()
  {
    return iStammdaten;
  }

  public PflegeStorages getPflegeStorages()
  {
    return iPflegeStorages;
  }

  public SignalTypen getSignalTyp()
  {
    return iSignalTyp;
  }

  public Datenbank getDatenbank()
  {
    return iDatenbank;
  }

  public static class Stammdaten
  {
    /**
     * Same pattern one level down: one storage object per version kind, created together with
     * Stammdaten.
     */
    private final PersonVersionStorage iPersonVersionStorage = new PersonVersionStorage();
    private final AngehoerigenBeziehungVersionStorage iAngehoerigenBeziehungVersionStorage = new AngehoerigenBeziehungVersionStorage();
    private final BetreuerBeziehungVersionStorage iBetreuerBeziehungVersionStorage = new BetreuerBeziehungVersionStorage();
    private final CannylineMappeTypen iCannylineMappeTypen = new CannylineMappeTypen();

    public PersonVersionStorage getPersonVersionStorage()
    {
      return iPersonVersionStorage;
    }

    public AngehoerigenBeziehungVersionStorage getAngehoerigenBeziehungVersionStorage()
    {
      return iAngehoerigenBeziehungVersionStorage;
    }

    public BetreuerBeziehungVersionStorage getBetreuerBeziehungVersionStorage()
    {
      return iBetreuerBeziehungVersionStorage;
    }

    public CannylineMappeTypen getCannylineMappeTypen()
    {
      return iCannylineMappeTypen;
    }
  }

  /** Version 1: Bankverbindung ohne IBAN; Version 2 (aktuell): mit IBAN und SEPA-Mandat */
  public static class PersonVersionStorage
  {
    public PersonVersion getVersion_1()
    {
      return PersonVersion.VERSION_1;
    }

    /**
     * Returns VERSION_2, while the only numbered getter here is getVersion_1; code that needs the
     * newest person version goes through this method instead of a fixed number.
     */
    public PersonVersion getCurrentVersion()
    {
      return PersonVersion.VERSION_2;
    }
  }

  public static class AngehoerigenBeziehungVersionStorage
  {
    public AngehoerigenBeziehungVersion getVersion_1()
    {
      return AngehoerigenBeziehungVersion.VERSION_1;
    }
  }

  public static class BetreuerBeziehungVersionStorage
  {
    public BetreuerBeziehungVersion getVersion_1()
    {
      return BetreuerBeziehungVersion.VERSION_1;
    }
  }

  public static class CannylineMappeTypen
  {
    /**
     * Leaf getters that return CannylineMappeTyp constants unchanged.
     */
    public CannylineMappeTyp getManuelleDokumentation()
    {
      return CannylineMappeTyp.MANUELLE_DOKUMENTATION;
    }

    public CannylineMappeTyp getKeineMappe()
    {
      return CannylineMappeTyp.KEINE_MAPPE;
    }
  }

  public static class PflegeStorages
  {
    /**
     * The care area has two version storages, built once with their PflegeStorages.
     */
    private final AerztlicheVerordnungVersionStorage iAerztlicheVerordnungVersionStorage = new AerztlicheVerordnungVersionStorage();
    private final AnamneseStandVersionStorage iAnamneseStandVersionStorage = new AnamneseStandVersionStorage();

    public AerztlicheVerordnungVersionStorage getAerztlicheVerordnungVersionStorage()
    {
      return iAerztlicheVerordnungVersionStorage;
    }

    public AnamneseStandVersionStorage getAnamneseStandVersionStorage()
    {
      return iAnamneseStandVersionStorage;
    }
  }

  /** Die Versionen eines Anamnese-Stands (SIS); Version 3 ist die aktuelle */
  public static class AnamneseStandVersionStorage
  {
    public AnamneseStandVersion getVersion_3()
    {
      return AnamneseStandVersion.VERSION_3;
    }

    /**
     * Returns the very constant getVersion_3 returns, so both results are identical and equal.
     */
    public AnamneseStandVersion getCurrentVersion()
    {
      return AnamneseStandVersion.VERSION_3;
    }
  }

  /** Die Versionen einer aerztlichen Verordnung; Version 5 ist die aktuelle */
  public static class AerztlicheVerordnungVersionStorage
  {
    public AerztlicheVerordnungVersion getVersion_1()
    {
      return AerztlicheVerordnungVersion.VERSION_1;
    }

    public AerztlicheVerordnungVersion getVersion_2()
    {
      return AerztlicheVerordnungVersion.VERSION_2;
    }

    public AerztlicheVerordnungVersion getVersion_3()
    {
      return AerztlicheVerordnungVersion.VERSION_3;
    }

    public AerztlicheVerordnungVersion getVersion_4()
    {
      return AerztlicheVerordnungVersion.VERSION_4;
    }

    public AerztlicheVerordnungVersion getVersion_5()
    {
      return AerztlicheVerordnungVersion.VERSION_5;
    }

    /**
     * Yields the same object as getVersion_5; callers comparing against the current verordnung
     * version read this getter.
     */
    public AerztlicheVerordnungVersion getCurrentVersion()
    {
      return AerztlicheVerordnungVersion.VERSION_5;
    }
  }

  public static class SignalTypen
  {
    /**
     * The getter name keeps the spelling of the constant SignalTyp.AERZTLICHE_VERORDNUNG.
     */
    public SignalTyp getAERZTLICHE_VERORDNUNG()
    {
      return SignalTyp.AERZTLICHE_VERORDNUNG;
    }
  }

  public static class Datenbank
  {
    /**
     * One DatenbankSysteme holder per Datenbank, handed out by getSystem.
     */
    private final DatenbankSysteme iSystem = new DatenbankSysteme();

    public DatenbankSysteme getSystem()
    {
      return iSystem;
    }
  }

  public static class DatenbankSysteme
  {
    public DatenbankSystem getUNBEKANNT()
    {
      return DatenbankSystem.UNBEKANNT;
    }
  }
}
