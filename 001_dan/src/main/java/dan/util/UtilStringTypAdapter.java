package dan.util;

/** Auswahlwert mit Text als DatabaseTag; gleich sind Werte derselben Klasse mit gleichem DatabaseTag. */
public abstract class UtilStringTypAdapter extends UtilTypAdapter<String>
{
  /**
   * The text tag is also the lookup key, since String.valueOf leaves a String unchanged.
   */
  protected UtilStringTypAdapter(Class<?> pTypClass, String pDatabaseTag, String pDisplayText)
  {
    super(pTypClass, pDatabaseTag, pDisplayText);
  }
}
