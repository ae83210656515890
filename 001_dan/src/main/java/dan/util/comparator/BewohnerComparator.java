package dan.util.comparator;

/** Ordnet Bewohner wie die Bewohnerlisten des Programms: nach Nachname, Vorname und Geburtsdatum. */
public class BewohnerComparator extends BusinessObjectFieldsComparator
{
  public BewohnerComparator()
  {
    // Column order is the sort priority: equal surnames fall back to first name, then to birth
    // date.
    addColumn(new BusinessObjectFieldsDefinition("PERS_NACHNAME"));
    addColumn(new BusinessObjectFieldsDefinition("PERS_VORNAME"));
    addColumn(new BusinessObjectFieldsDefinition("PERS_GEBURTSDATUM"));
  }
}
