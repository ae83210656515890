package dan.util;

import java.util.ArrayList;

/** Filter, die ein Report vor dem Aufbau seines Feldbaums anders als gespeichert setzt (z.B. ein fester Zeitraum). */
public class ReportPreTreeBuildChangeFilters
{
  private final ArrayList<DefaultReportPreTreeBuildFilter> iFilters = new ArrayList<DefaultReportPreTreeBuildFilter>();

  public void addFilter(DefaultReportPreTreeBuildFilter pFilter)
  {
    iFilters.add(pFilter);
  }

  public ArrayList<DefaultReportPreTreeBuildFilter> getFilters()
  {
    // Returns the internal list itself, so changes made by the caller change this object's
    // filters.
    return iFilters;
  }
}
