package dan.util;

import dan.application.Application;
import dan.application.ApplicationProgrammLauncher;
import dan.stammdaten.businessObjects.Benutzergruppe;

import java.util.ArrayList;
import java.util.List;

/** Startet nach der Anmeldung die Masken, die die Benutzergruppe des Mitarbeiters als Autostart eingestellt hat. */
public final class DanStartAutomatik
{
  private DanStartAutomatik()
  {
  }

  /**
   * Ist Bit pBit (BenutzergruppenAutostartBit) bei einer der Gruppen gesetzt? Ohne Gruppen gilt pDefault.
   */
  public static boolean isAutostartActive(int pBit, List<Benutzergruppe> pGruppen, boolean pDefault)
  {
    // Without groups pDefault applies; start passes false, so nothing starts without groups.
    if (pGruppen == null || pGruppen.isEmpty())
      return pDefault;
    for (Benutzergruppe lGruppe : pGruppen)
      if (lGruppe.getAutostart() != null && lGruppe.getAutostart().getBit(pBit))
        return true;
    return false;
  }

  public static void start(int pBit, Class<?> pController, String pStartArguments, Object pRecht, List<Benutzergruppe> pGruppen)
  {
    start(pBit, pController, pStartArguments, pRecht, pGruppen, null);
  }

  /** Startet die Maske pController als Register, wenn Bit pBit eingestellt ist und der Mitarbeiter das Recht pRecht hat. */
  public static void start(int pBit, Class<?> pController, String pStartArguments, Object pRecht, List<Benutzergruppe> pGruppen,
      ArrayList<DanMethod> pMethods)
  {
    // The launch needs both the autostart bit and read rights for pRecht.
    if (isAutostartActive(pBit, pGruppen, false) && Application.hasReadRights(pRecht))
      ApplicationProgrammLauncher.start(pController, null, pStartArguments, pMethods, false);
  }
}
