/*
 * Each person type couples a stored tag and a display text with a factory for the business object
 * that a row of that type becomes. It can also name a class that only this type uses.
 * createNewPerson calls the factory. isPersonOhnePersonentyp scans all registered types to decide
 * whether a requested class is shared by several types, in which case the type column has to
 * choose the concrete class when a row is read.
 */
package dan.util;

import dan.stammdaten.businessObjects.Arzt;
import dan.stammdaten.businessObjects.Aufenthaltsort;
import dan.stammdaten.businessObjects.Bearbeiter;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Bezugsperson;
import dan.stammdaten.businessObjects.Gericht;
import dan.stammdaten.businessObjects.Kirchengemeinde;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.MandantAdresse;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rentenstelle;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.Verleiher;

import java.util.function.Supplier;

/**
 * Die Art einer Person in der Tabelle PERSONEN (PERS_PTYP_ID); sie bestimmt die Klasse, als die eine gelesene Zeile
 * angelegt wird.
 */
public class Personentyp extends UtilTypAdapter<Long>
{
  public static final Personentyp BEWOHNER = new Personentyp(1L, "Bewohner", Bewohner.class, Bewohner::new);
  public static final Personentyp BEZUGSPERSON = new Personentyp(2L, "Bezugsperson", Bezugsperson.class, Bezugsperson::new);
  public static final Personentyp ARZT = new Personentyp(3L, "Arzt", Arzt.class, Arzt::new);
  public static final Personentyp KRANKEN_PFLEGE_KASSE = new Personentyp(4L, "Kranken-/Pflegekasse", KrankenPflegeKasse.class, KrankenPflegeKasse::new);
  public static final Personentyp SOZIALAMT = new Personentyp(5L, "Sozialamt", Sozialamt.class, Sozialamt::new);
  public static final Personentyp RENTENSTELLE = new Personentyp(6L, "Rentenstelle", Rentenstelle.class, Rentenstelle::new);
  public static final Personentyp GERICHT = new Personentyp(7L, "Gericht", Gericht.class, Gericht::new);
  public static final Personentyp VERLEIHER = new Personentyp(8L, "Verleiher", Verleiher.class, Verleiher::new);
  public static final Personentyp KIRCHENGEMEINDE = new Personentyp(9L, "Kirchengemeinde", Kirchengemeinde.class, Kirchengemeinde::new);
  public static final Personentyp BEARBEITER = new Personentyp(10L, "Bearbeiter", Bearbeiter.class, Bearbeiter::new);
  public static final Personentyp MANDANT = new Personentyp(11L, "Einrichtung", MandantAdresse.class, MandantAdresse::new);
  /**
   * PFARRER, BESUCHSDIENST and MITARBEITER create plain NatuerlichePerson objects and have no
   * class of their own, hence null. GELOESCHTER_BEWOHNER shares Bewohner with BEWOHNER, so it has
   * null as well.
   */
  public static final Personentyp PFARRER = new Personentyp(12L, "Pfarrer", null, NatuerlichePerson::new);
  public static final Personentyp BESUCHSDIENST = new Personentyp(13L, "Besuchsdienst", null, NatuerlichePerson::new);
  public static final Personentyp MITARBEITER = new Personentyp(14L, "Mitarbeiter", null, NatuerlichePerson::new);
  public static final Personentyp GELOESCHTER_BEWOHNER = new Personentyp(15L, "Gelöschter Bewohner", null, Bewohner::new);
  public static final Personentyp AUFENTHALTSORT = new Personentyp(16L, "Aufenthaltsort", Aufenthaltsort.class, Aufenthaltsort::new);

  /** Die Klasse, deren Zeilen alle diesen Typ haben (null: der Typ teilt sich seine Klasse mit anderen) */
  private final Class<? extends Person> iPersonClass;
  /**
   * The factory behind createNewPerson; every constant here supplies one, so createNewPerson never
   * needs a null check.
   */
  private final Supplier<? extends Person> iErzeuger;

  private Personentyp(Long pDatabaseTag, String pDisplayText, Class<? extends Person> pPersonClass, Supplier<? extends Person> pErzeuger)
  {
    super(Personentyp.class, pDatabaseTag, pDisplayText);
    iPersonClass = pPersonClass;
    iErzeuger = pErzeuger;
  }

  /** Eine neue, leere Person der Klasse dieses Typs */
  public Person createNewPerson()
  {
    return iErzeuger.get();
  }

  /**
   * Steht pClass fuer Personen mehrerer Typen (Person, NatuerlichePerson, Kostentraeger, ...)? Dann entscheidet beim
   * Lesen erst PERS_PTYP_ID, als welche Klasse eine Zeile angelegt wird.
   */
  public static boolean isPersonOhnePersonentyp(Class<?> pClass)
  {
    // Classes outside the Person hierarchy are never resolved through the type column.
    if (!Person.class.isAssignableFrom(pClass))
      return false;
    boolean lOberklasse = false;
    for (UtilTyp<?> lTyp : getAllObjects(Personentyp.class).values())
    {
      Class<? extends Person> lKlasse = ((Personentyp)lTyp).iPersonClass;
      // A class that is exactly one type's own class is read directly. For example, Bewohner for
      // BEWOHNER returns false even though GELOESCHTER_BEWOHNER also creates Bewohner objects.
      if (lKlasse == pClass)
        return false;
      // Types with a null class are skipped. The flag is set once pClass is a supertype of some
      // registered class; Person, for instance, is a supertype of all of them.
      lOberklasse |= lKlasse != null && pClass.isAssignableFrom(lKlasse);
    }
    // The explicit Person check keeps the result true for Person even if no registered type had a
    // class of its own.
    return lOberklasse || pClass == Person.class;
  }
}
