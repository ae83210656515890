package dan.util.weichen;

import dan.shared.DanProgram;

/** Bezeichnungen, die je nach Programm verschieden lauten (Behindertenhilfe: Betreuung statt Pflege). */
public final class WeichenBezeichnung
{
  private WeichenBezeichnung()
  {
  }

  private static boolean isBetreuung()
  {
    // Decided on each call, so the text follows the program that is active at that moment.
    return DanProgram.Behindertenhilfe.isActive();
  }

  public static String getPflegedokumentation()
  {
    return isBetreuung() ? "Betreuungsdokumentation" : "Pflegedokumentation";
  }

  public static String getPflegeplanung()
  {
    return isBetreuung() ? "Betreuungsplanung" : "Pflegeplanung";
  }

  /** Zusatz der themenbezogenen Planung (nach den Themenfeldern der SIS) */
  public static String getThemenbezogen()
  {
    // The same for every program; the leading blank lets it be appended directly.
    return " (themenbezogen)";
  }
}
