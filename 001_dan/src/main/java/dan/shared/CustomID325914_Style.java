package dan.shared;

/** Darstellung zum Kundenschalter 325914. */
public enum CustomID325914_Style
{
  /**
   * The only style. Data for a switched-off setting has null instead.
   */
  DEFAULT
}
