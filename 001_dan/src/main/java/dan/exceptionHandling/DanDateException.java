/*
 * Signals a date that could not be parsed; it carries the rejected text and, if given, the input
 * field so a handler can point back to it.
 */
package dan.exceptionHandling;

import java.awt.Component;

/** Ein Text ist kein gueltiges Datum; pComponent ist das Eingabefeld (oder null). */
public class DanDateException extends DanException
{
  private static final long serialVersionUID = 1L;

  private final String iIncorrectDateString;
  /**
   * Because the field is transient, the component is not serialized and is null in a deserialized
   * copy.
   */
  private final transient Component iComponent;

  public DanDateException(String pIncorrectDateString, Component pComponent)
  {
    super("Ungültiges Datum: " + pIncorrectDateString);
    iIncorrectDateString = pIncorrectDateString;
    iComponent = pComponent;
  }

  public String getIncorrectDateString()
  {
    return iIncorrectDateString;
  }

  public Component getComponent()
  {
    return iComponent;
  }
}
