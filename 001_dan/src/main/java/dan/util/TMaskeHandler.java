package dan.util;

/** Welche Touch-Maske wofuer gezeigt wird. */
public class TMaskeHandler
{
  /**
   * Created once when the class loads. getInstance always returns this object.
   */
  private static final TMaskeHandler sInstance = new TMaskeHandler();

  public static TMaskeHandler getInstance()
  {
    return sInstance;
  }

  /** Die Maske, die ohne angemeldeten Mitarbeiter gezeigt wird */
  public TMaske getScreensaver()
  {
    return TMaske.BILDSCHIRMSCHONER;
  }
}
