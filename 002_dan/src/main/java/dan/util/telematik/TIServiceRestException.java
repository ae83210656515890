package dan.util.telematik;

/**
 * Klasse für die TI Exceptions
 *
 */
public class TIServiceRestException
    extends Exception {

  /**
   * Konstruktor von TIServiceRestException
   *
   * @param pMessage eine Nachricht, welche bei Ausgabe erscheinen soll
   * @param pEx      die Exception, welche gefangen wurde
   */
  public TIServiceRestException(String pMessage, Exception pEx) {
    // The cause is only folded into the message text and not passed as the cause, so its stack
    // trace is lost; a null pEx throws a NullPointerException here.
    super(pMessage + ":\n" + getExceptionMessage(pEx));
  }

  /**
   * Konstruktor von TIServiceRestException
   *
   * @param pMessage eine Nachricht, welche bei Ausgabe erscheinen soll
   */
  public TIServiceRestException(String pMessage) {
    super(pMessage);
  }

  /**
   * Methode zum Ermitteln der in der Exception hinterlegten Meldung.
   *
   * @param pEx die Exception, welche gefangen wurde
   * @return die in der Exception hinterlegte Meldung
   */
  private static String getExceptionMessage(Exception pEx) {
    return pEx.getMessage();
  }
}
