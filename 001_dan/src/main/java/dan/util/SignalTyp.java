package dan.util;

/** Die Signale, die das Programm selbst bei einem Bewohner setzt und loescht. */
public class SignalTyp extends UtilTypAdapter<Long>
{
  /**
   * The number 1 is stored with the signal, so keep it unchanged.
   */
  public static final SignalTyp AERZTLICHE_VERORDNUNG = new SignalTyp(1L, "Ärztliche Verordnung");

  private SignalTyp(Long pDatabaseTag, String pDisplayText)
  {
    super(SignalTyp.class, pDatabaseTag, pDisplayText);
  }
}
