package dan.util;

import java.util.Objects;

/** Auswahlwert mit Text als DatabaseTag; gleich sind Werte derselben Klasse mit gleichem DatabaseTag. */
public abstract class UtilStringTypAdapter implements UtilTyp<String>
{
  private final Class<?> iTypClass;
  private final String iDatabaseTag;
  private final String iDisplayText;

  protected UtilStringTypAdapter(Class<?> pTypClass, String pDatabaseTag, String pDisplayText)
  {
    iTypClass = pTypClass;
    iDatabaseTag = pDatabaseTag;
    iDisplayText = pDisplayText;
  }

  @Override
  public String getDatabaseTag()
  {
    return iDatabaseTag;
  }

  @Override
  public String getDisplayText()
  {
    return iDisplayText;
  }

  @Override
  public boolean equals(Object pObject)
  {
    return pObject instanceof UtilStringTypAdapter && ((UtilStringTypAdapter)pObject).iTypClass == iTypClass
        && Objects.equals(((UtilStringTypAdapter)pObject).iDatabaseTag, iDatabaseTag);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(iTypClass, iDatabaseTag);
  }

  @Override
  public String toString()
  {
    return iDisplayText;
  }
}
