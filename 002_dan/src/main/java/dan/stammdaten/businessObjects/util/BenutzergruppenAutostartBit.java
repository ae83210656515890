package dan.stammdaten.businessObjects.util;

/** Die Bits der Autostart-Einstellung einer Benutzergruppe (BEGR_AUTOSTART): welche Maske nach der Anmeldung startet. */
public final class BenutzergruppenAutostartBit
{
  /**
   * These are bit positions 0 to 8, not masks: as masks, 3 would overlap 1 and 2. A new entry
   * takes the next free position.
   */
  public static final int sTower = 0;
  public static final int sBettenbelegung = 1;
  public static final int sTagespflege = 2;
  public static final int sDurchfuehrung = 3;
  public static final int sPflegeplan = 4;
  public static final int sStammblatt = 5;
  public static final int sCockpit = 6;
  public static final int sTourenplan = 7;
  public static final int sTouch = 8;

  private BenutzergruppenAutostartBit()
  {
  }
}
