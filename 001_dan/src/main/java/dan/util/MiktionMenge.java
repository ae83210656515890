package dan.util;

import dan.gui.GUIFactory;

import javax.swing.Icon;

/** Die Menge einer Miktion (MSDU_MIKT_MENGE); aufsteigend geordnet, der Durchschnitt mehrerer Werte wird auf einen Wert gerundet. */
public class MiktionMenge extends UtilTypAdapter<Long>
{
  /**
   * The tags 1 to 3 are also the numbers used for averaging, so they must stay ascending from
   * WENIG to VIEL.
   */
  public static final MiktionMenge WENIG = new MiktionMenge(1L, "wenig");
  public static final MiktionMenge MITTEL = new MiktionMenge(2L, "mittel");
  public static final MiktionMenge VIEL = new MiktionMenge(3L, "viel");

  private MiktionMenge(Long pDatabaseTag, String pDisplayText)
  {
    super(MiktionMenge.class, pDatabaseTag, pDisplayText);
  }

  /** Der Wert zur Zahl pNr (getNrFuerDurchschnitt); null, wenn es keinen gibt */
  public static MiktionMenge get(int pNr)
  {
    return getInstance(MiktionMenge.class, Long.valueOf(pNr));
  }

  /** Die Zahl, mit der der Wert in einen Durchschnitt eingeht */
  public int getNrFuerDurchschnitt()
  {
    return getDatabaseTag().intValue();
  }

  public boolean isGreaterThan(MiktionMenge pWert)
  {
    return getNrFuerDurchschnitt() > pWert.getNrFuerDurchschnitt();
  }

  public Icon getImageSmall()
  {
    // The file name is built from the tag, e.g. miktion_menge_2.png for MITTEL.
    return GUIFactory.getIconNoException("miktion_menge_" + getDatabaseTag() + ".png");
  }
}
