package dan.util.comparator;

import dan.stammdaten.businessObjects.BusinessObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Ordnet Business-Objekte nach den Werten ihrer Spalten, in der Reihenfolge der Spalten: Texte nach deutscher Sortierung
 * (ohne Gross-/Kleinschreibung), andere Werte nach ihrer natuerlichen Ordnung; ein fehlender Wert kommt zuletzt.
 */
public class BusinessObjectFieldsComparator implements Comparator<BusinessObject>
{
  private final ArrayList<BusinessObjectFieldsDefinition> iColumns = new ArrayList<>();
  private final Collator iCollator = Collator.getInstance(Locale.GERMANY);

  public BusinessObjectFieldsComparator()
  {
    // SECONDARY ignores case but keeps accents: "müller" equals "Müller", while "Muller" and
    // "Müller" differ.
    iCollator.setStrength(Collator.SECONDARY);
  }

  public void addColumn(BusinessObjectFieldsDefinition pColumn)
  {
    iColumns.add(pColumn);
  }

  /** Die Spalten als BusinessObjectFieldsDefinition oder als Spaltenname (aufsteigend) */
  public void addColumns(List<?> pColumns)
  {
    // Each entry must be a definition or a String column name; any other type fails the cast.
    for (Object lColumn : pColumns)
      addColumn(lColumn instanceof BusinessObjectFieldsDefinition ? (BusinessObjectFieldsDefinition)lColumn : new BusinessObjectFieldsDefinition((String)lColumn));
  }

  @Override
  public int compare(BusinessObject pBO1, BusinessObject pBO2)
  {
    // Columns are compared in the order they were added, and the first non-zero result decides.
    // With no columns, all objects are equal.
    for (BusinessObjectFieldsDefinition lColumn : iColumns)
    {
      int lErgebnis = compareValues(pBO1.getValue(lColumn.getColumnName()), pBO2.getValue(lColumn.getColumnName()));
      if (lErgebnis != 0)
        return lColumn.isAufsteigend() ? lErgebnis : -lErgebnis;
    }
    return 0;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private int compareValues(Object pWert1, Object pWert2)
  {
    // A missing value sorts after any present value. A descending column turns this round, so
    // missing values come first.
    if (pWert1 == null || pWert2 == null)
      return pWert1 == null ? (pWert2 == null ? 0 : 1) : -1;
    if (pWert1 instanceof String && pWert2 instanceof String)
      return iCollator.compare(pWert1, pWert2);
    // Values that are not strings must implement Comparable and be of matching types, or compareTo
    // throws.
    return ((Comparable)pWert1).compareTo(pWert2);
  }
}
