package dan.util;

import java.util.ArrayList;

/** Einheit einer Leistung oder Verordnung (gespeichert als Kuerzel mit bis zu 4 Zeichen). */
public class Einheit extends UtilStringTypAdapter
{
  /**
   * The short codes are stored, at most four characters; changing one breaks stored values.
   */
  public static final Einheit TAG = new Einheit("TAG", "Tag");
  public static final Einheit MONAT = new Einheit("MON", "Monat");
  public static final Einheit QUARTAL = new Einheit("QUA", "Quartal");
  public static final Einheit JAHR = new Einheit("JAH", "Jahr");
  public static final Einheit FAKTOR = new Einheit("FAK", "Faktor");
  public static final Einheit STUNDE = new Einheit("STD", "Stunde");
  public static final Einheit MINUTE = new Einheit("MIN", "Minute");
  public static final Einheit KILOMETER = new Einheit("KM", "Kilometer");
  public static final Einheit STUECK = new Einheit("STK", "Stück");
  public static final Einheit PAKET = new Einheit("PAK", "Paket");
  public static final Einheit HUB = new Einheit("HUB", "Hub");
  public static final Einheit TROPFEN = new Einheit("TRO", "Tropfen");
  public static final Einheit MILLILITER = new Einheit("ML", "Milliliter");
  public static final Einheit LITER = new Einheit("L", "Liter");
  public static final Einheit KILOGRAMM = new Einheit("KG", "Kilogramm");
  public static final Einheit KUBIKMETER = new Einheit("M3", "Kubikmeter");
  public static final Einheit KILOWATTSTUNDE = new Einheit("KWH", "Kilowattstunde");
  public static final Einheit TELEFONEINHEIT = new Einheit("TEL", "Telefoneinheit");

  private Einheit(String pDatabaseTag, String pDisplayText)
  {
    super(Einheit.class, pDatabaseTag, pDisplayText);
  }

  /** Die Haeufigkeit "einmal je Einheit" (taeglich, monatlich ...), null fuer Einheiten ohne Zeitbezug */
  public String getXlich()
  {
    // Only time units have a frequency text; callers must handle null for all others.
    if (equals(TAG))
    {
      return "täglich";
    }
    if (equals(MONAT))
    {
      return "monatlich";
    }
    if (equals(QUARTAL))
    {
      return "vierteljährlich";
    }
    if (equals(JAHR))
    {
      return "jährlich";
    }
    return null;
  }

  /** Die Einheiten, deren Leistungen bei Abwesenheit ausgezahlt (gemindert) werden: Tag und Faktor */
  public static ArrayList<Einheit> getAuszuzahlendeLeistungEinheiten()
  {
    // A new list each call, so callers may change it.
    ArrayList<Einheit> lEinheiten = new ArrayList<>();
    lEinheiten.add(TAG);
    lEinheiten.add(FAKTOR);
    return lEinheiten;
  }

  /** Wird eine Leistung in dieser Einheit einzeln nachgewiesen (je Fahrt, Stunde, Minute oder Stueck)? */
  public boolean isEinzelnachweisEinheit()
  {
    // Units not listed here, time units included, are billed without single proof.
    return equals(KILOMETER) || equals(STUNDE) || equals(MINUTE) || equals(STUECK);
  }
}
