/*
 * Named selections of cost-bearer kinds, each holding a display text and the two-letter
 * KostentraegerArt tags it covers. getDatabaseTagsAsArrayList returns those tags, e.g. for
 * filtering bills. getComboBoxModel offers every selection in declaration order, with toString as
 * the text shown.
 */
package dan.util;

import dan.gui.comboBox.DanMutableComboBoxModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Eine Auswahl von Kostentraeger-Arten, nach der z.B. die Abrechnung Rechnungen filtert. */
public enum KostentraegerSammel
{
  /**
   * Tags are plain strings and are not checked against KostentraegerArt; ALLE lists all nine.
   */
  ALLE("Alle", "PK", "SH", "KK", "SZ", "SO", "SP", "RS", "IK", "BH"),
  ALLE_AUSSER_PFLEGEKASSE("Alle außer Pflegekasse", "SH", "KK", "SZ", "SO", "SP", "RS", "IK", "BH"),
  ALLE_AUSSER_KRANKENKASSE_INKO("Alle außer Krankenkasse und Inkontinenz", "PK", "SH", "SZ", "SO", "SP", "RS", "BH"),
  PFLEGEKASSE("Pflegekasse", "PK"),
  SOZIALHILFE("Sozialhilfe", "SH"),
  KRANKENKASSE_INKONTINENZ("Krankenkasse und Inkontinenz", "KK", "IK"),
  SELBSTZAHLER_SONST_PERS("Selbstzahler und sonstige Personen", "SZ", "SP"),
  RENTENSTELLE_SONSTIGE("Rentenstelle und Sonstige", "RS", "SO", "BH");

  private final String iDisplayText;
  private final List<String> iDatabaseTags;

  /** pDatabaseTags: die Kuerzel der KostentraegerArt */
  private KostentraegerSammel(String pDisplayText, String... pDatabaseTags)
  {
    iDisplayText = pDisplayText;
    // Arrays.asList gives a fixed-size list backed by the varargs array; the getter hands out
    // copies, so the constant's list is never changed from outside.
    iDatabaseTags = Arrays.asList(pDatabaseTags);
  }

  /** Die Kuerzel der Kostentraeger-Arten (KostentraegerArt.getDatabaseTag) dieser Auswahl */
  public ArrayList<String> getDatabaseTagsAsArrayList()
  {
    // Returns a new ArrayList on each call, so callers may add or remove entries; e.g. PFLEGEKASSE
    // yields ["PK"].
    return new ArrayList<>(iDatabaseTags);
  }

  /** Alle Auswahlen fuer eine Auswahlliste */
  public static DanMutableComboBoxModel getComboBoxModel()
  {
    DanMutableComboBoxModel lModel = new DanMutableComboBoxModel();
    // values() follows declaration order, so ALLE comes first in the list.
    for (KostentraegerSammel lSammel : values())
      lModel.addElement(lSammel);
    return lModel;
  }

  @Override
  public String toString()
  {
    return iDisplayText;
  }
}
