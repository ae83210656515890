package dan.project.behindertenhilfe;

import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanLicence;
import dan.shared.DanProgram;

/** Das Programm Behindertenhilfe und seine Lizenzen. */
public class DanBehindertenhilfe
{
  /** Laeuft das Programm Behindertenhilfe mit gueltiger Lizenz fuer die Pflege? */
  public static boolean isLicencePflegeValid()
  {
    return DanProgram.Behindertenhilfe.isActive() && DanLicence.getHandler().getLicence(WBModuleLicenceTypes.LICENCE.BEHINDERTENHILFE_PFLEGE).isValid();
  }
}
