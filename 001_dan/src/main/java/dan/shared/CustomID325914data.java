package dan.shared;

/** Werte zum Kundenschalter 325914: Darstellung und Groesse; ohne Angaben ist der Schalter aus (kein Style). */
public class CustomID325914data
{
  private final CustomID325914_Style iStyle;
  private final int iSize;

  public CustomID325914data()
  {
    // No style and size 0: the switch is off.
    this(null, 0);
  }

  public CustomID325914data(CustomID325914_Style pStyle, int pSize)
  {
    iStyle = pStyle;
    iSize = pSize;
  }
}
