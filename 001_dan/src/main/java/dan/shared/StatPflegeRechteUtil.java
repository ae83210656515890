package dan.shared;

import java.util.ArrayList;

/** Hilfen zu den Rechten. */
public class StatPflegeRechteUtil
{
  /** pRecht und seine Teilrechte: wer eines davon hat, darf das Register von pRecht sehen. */
  public static ArrayList<StatPflegeRechte> getRechteSubGroupMapping(StatPflegeRechte pRecht)
  {
    // With null, the result holds null plus every right without a parent.
    ArrayList<StatPflegeRechte> lRechte = new ArrayList<>();
    lRechte.add(pRecht);
    // Declaration order: TAB_TELEAMTIK gives [TAB_TELEAMTIK, TAB_KIM, TAB_PINSTATUS].
    for (StatPflegeRechte lRecht : StatPflegeRechte.values())
      if (lRecht.getObergruppe() == pRecht)
        lRechte.add(lRecht);
    return lRechte;
  }
}
