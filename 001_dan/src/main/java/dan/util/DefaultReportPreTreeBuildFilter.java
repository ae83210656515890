/*
 * Holds one report filter: a column name fixed at construction, plus a filter type and a value
 * list that can be replaced later.
 */
package dan.util;

import dan.stammdaten.businessObjects.ReportFilterWert;

import java.util.ArrayList;

/** Ein Filter auf eine Spalte oder Funktionsspalte eines Reports: wie er gilt und seine Werte. */
public class DefaultReportPreTreeBuildFilter
{
  private final String iColumnName;
  /**
   * The constructor does not set this field, so it stays null until setFilterTyp is called.
   */
  private FilterTyp iFilterTyp;
  private ArrayList<ReportFilterWert> iFilterValues;

  public DefaultReportPreTreeBuildFilter(String pColumnName, ArrayList<ReportFilterWert> pFilterValues)
  {
    iColumnName = pColumnName;
    // The list is kept as passed, not copied, so changes through the caller's reference show up
    // here.
    iFilterValues = pFilterValues;
  }

  public String getColumnName()
  {
    return iColumnName;
  }

  public FilterTyp getFilterTyp()
  {
    return iFilterTyp;
  }

  public void setFilterTyp(FilterTyp pFilterTyp)
  {
    iFilterTyp = pFilterTyp;
  }

  public ArrayList<ReportFilterWert> getFilterValues()
  {
    return iFilterValues;
  }

  public void setFilterValues(ArrayList<ReportFilterWert> pFilterValues)
  {
    iFilterValues = pFilterValues;
  }
}
