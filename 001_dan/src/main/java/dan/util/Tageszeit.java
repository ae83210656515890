package dan.util;

import dan.database.DanConnection;

import java.util.ArrayList;

/**
 * Die Tageszeiten, zu denen Massnahmen und Medikamente geplant werden; jede hat ihre Dosis-Spalte in der aerztlichen
 * Verordnung und beginnt zu einer festen Stunde (Nachts von 22 bis 6 Uhr).
 */
public class Tageszeit extends UtilTypAdapter<Long>
{
  public static final Tageszeit MORGEN = new Tageszeit(1L, "morgens", 6, "AEVO_MORGEN");
  public static final Tageszeit VORMITTAG = new Tageszeit(2L, "vormittags", 9, "AEVO_VORMITTAG");
  public static final Tageszeit MITTAG = new Tageszeit(3L, "mittags", 12, "AEVO_MITTAG");
  public static final Tageszeit NACHMITTAG = new Tageszeit(4L, "nachmittags", 14, "AEVO_NACHMITTAG");
  public static final Tageszeit ABENDS = new Tageszeit(5L, "abends", 18, "AEVO_ABENDS");
  /**
   * Start hours must ascend in the order getTageszeiten returns them, because getTageszeit keeps
   * the last one reached.
   */
  public static final Tageszeit NACHTS = new Tageszeit(6L, "nachts", 22, "AEVO_NACHTS");

  private final int iAbStunde;
  private final String iAerztlicheVerordnungSpalte;

  private Tageszeit(Long pDatabaseTag, String pDisplayText, int pAbStunde, String pAerztlicheVerordnungSpalte)
  {
    super(Tageszeit.class, pDatabaseTag, pDisplayText);
    iAbStunde = pAbStunde;
    iAerztlicheVerordnungSpalte = pAerztlicheVerordnungSpalte;
  }

  /** Alle Tageszeiten im Lauf des Tages */
  public static ArrayList<Tageszeit> getTageszeiten()
  {
    // A new list is built on each call, so callers may change it.
    ArrayList<Tageszeit> lListe = new ArrayList<>();
    for (UtilTyp<?> lTyp : getAllObjects(Tageszeit.class).values())
      lListe.add((Tageszeit)lTyp);
    return lListe;
  }

  /** Die Tageszeit, in die die Uhrzeit von pZeitpunkt faellt (die Grenzen gelten fuer jeden Mandanten von pDanConnection) */
  public static Tageszeit getTageszeit(DanDate pZeitpunkt, DanConnection pDanConnection)
  {
    int lStunde = DanTime.get(pZeitpunkt).getHour();
    // Hours before the earliest start (0 to 5) stay NACHTS. E.g. hour 13 gives MITTAG and hour 23
    // gives NACHTS.
    Tageszeit lErgebnis = NACHTS;
    for (Tageszeit lZeit : getTageszeiten())
      if (lStunde >= lZeit.iAbStunde)
        lErgebnis = lZeit;
    return lErgebnis;
  }

  /** Die Spalte der aerztlichen Verordnung mit der Dosis fuer diese Tageszeit */
  public String getCorrespondingAerztlicheVerordnungSpalte()
  {
    return iAerztlicheVerordnungSpalte;
  }
}
