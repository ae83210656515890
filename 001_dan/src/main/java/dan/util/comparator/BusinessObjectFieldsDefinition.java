/*
 * Holds one sort column for BusinessObjectFieldsComparator: the column name, whose value is read
 * through getValue, and whether the order is ascending.
 */
package dan.util.comparator;

/** Eine Spalte, nach der Business-Objekte sortiert werden, auf- oder absteigend. */
public class BusinessObjectFieldsDefinition
{
  private final String iColumnName;
  private final boolean iAufsteigend;

  /**
   * The one-argument form always sorts ascending.
   */
  public BusinessObjectFieldsDefinition(String pColumnName)
  {
    this(pColumnName, true);
  }

  public BusinessObjectFieldsDefinition(String pColumnName, boolean pAufsteigend)
  {
    iColumnName = pColumnName;
    iAufsteigend = pAufsteigend;
  }

  public String getColumnName()
  {
    return iColumnName;
  }

  public boolean isAufsteigend()
  {
    return iAufsteigend;
  }
}
