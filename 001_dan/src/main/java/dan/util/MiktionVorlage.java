package dan.util;

import dan.gui.GUIFactory;

import javax.swing.Icon;

/** Der Zustand der Vorlage (Inkontinenzeinlage) bei einer Miktion (MSDU_MIKT_VORLAGE); aufsteigend geordnet, der Durchschnitt mehrerer Werte wird auf einen Wert gerundet. */
public class MiktionVorlage extends UtilTypAdapter<Long>
{
  /**
   * KEINE has number 0 and counts in an average like every other value, pulling it down. The tags
   * must stay ascending from KEINE to SEHR_NASS.
   */
  public static final MiktionVorlage KEINE = new MiktionVorlage(0L, "keine Vorlage");
  public static final MiktionVorlage TROCKEN = new MiktionVorlage(1L, "trocken");
  public static final MiktionVorlage FEUCHT = new MiktionVorlage(2L, "feucht");
  public static final MiktionVorlage NASS = new MiktionVorlage(3L, "nass");
  public static final MiktionVorlage SEHR_NASS = new MiktionVorlage(4L, "sehr nass");

  private MiktionVorlage(Long pDatabaseTag, String pDisplayText)
  {
    super(MiktionVorlage.class, pDatabaseTag, pDisplayText);
  }

  /** Der Wert zur Zahl pNr (getNrFuerDurchschnitt); null, wenn es keinen gibt */
  public static MiktionVorlage get(int pNr)
  {
    // get(0) returns KEINE. Numbers below 0 or above 4 give null.
    return getInstance(MiktionVorlage.class, Long.valueOf(pNr));
  }

  /** Die Zahl, mit der der Wert in einen Durchschnitt eingeht */
  public int getNrFuerDurchschnitt()
  {
    return getDatabaseTag().intValue();
  }

  public boolean isGreaterThan(MiktionVorlage pWert)
  {
    return getNrFuerDurchschnitt() > pWert.getNrFuerDurchschnitt();
  }

  public Icon getImageSmall()
  {
    return GUIFactory.getIconNoException("miktion_vorlage_" + getDatabaseTag() + ".png");
  }
}
