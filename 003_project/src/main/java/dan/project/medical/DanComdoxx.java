package dan.project.medical;

import dan.shared.DanModuleRegister;

/** Die Anbindung an das Arztsystem Comdoxx (Modul MODULE_COMDOXX). */
public class DanComdoxx
{
  /** Ist das Comdoxx-Modul installiert und erlaubt? */
  public static boolean isActive()
  {
    // Both checks are required: an installed module without permission does not count as active.
    return DanModuleRegister.MODULE_COMDOXX.isInstalled() && DanModuleRegister.MODULE_COMDOXX.isAllowed();
  }
}
