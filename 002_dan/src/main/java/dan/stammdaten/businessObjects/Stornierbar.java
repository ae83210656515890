package dan.stammdaten.businessObjects;

import dan.exceptionHandling.DanWrappedRunTimeException;

/**
 * Ein Objekt, das storniert statt geloescht wird. Ohne eigene Umsetzung stehen Kennzeichen und
 * Grund in den Spalten ALIAS_STORNIERT_KZ und ALIAS_STORNOGRUND seiner Tabelle.
 */
public interface Stornierbar
{
  Object getValue(String pColumnName);

  void setValue(String pColumnName, Object pValue);

  dan.database.metaData.TableDescription getMyTableDescription() throws Exception;

  /**
   * Column name is the table alias plus the suffix; for example, alias STSA gives
   * STSA_STORNIERT_KZ. A failure reading the table description is rethrown unchecked, so the
   * default methods declare no exception.
   */
  private String getSpalte(String pSuffix)
  {
    try
    {
      return getMyTableDescription().getAlias() + pSuffix;
    }
    catch (Exception pEx)
    {
      throw new DanWrappedRunTimeException(pEx);
    }
  }

  default Boolean getStorniert()
  {
    return (Boolean) getValue(getSpalte("_STORNIERT_KZ"));
  }

  default void setStorniert(Boolean pFlag)
  {
    setValue(getSpalte("_STORNIERT_KZ"), pFlag);
  }

  default String getStornogrund()
  {
    return (String) getValue(getSpalte("_STORNOGRUND"));
  }

  default void setStornogrund(String pGrund)
  {
    setValue(getSpalte("_STORNOGRUND"), pGrund);
  }

  /**
   * Cancelling is allowed unless an implementation overrides this.
   */
  default boolean isStornierenErlaubt()
  {
    return true;
  }

  /** Wie das Objekt in der Rueckfrage beim Stornieren genannt wird; null: allgemein */
  default String getStornoObjectName()
  {
    return null;
  }
}
