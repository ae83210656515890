package dan.project.behindertenhilfe;

import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanLicence;
import dan.shared.DanProgram;

/** Das Programm Behindertenhilfe und seine Lizenzen. */
public class DanBehindertenhilfe
{
  /**
   * Only whether the program runs, without any licence check.
   */
  public static boolean isProgramActive()
  {
    return DanProgram.Behindertenhilfe.isActive();
  }

  /** Laeuft das Programm Behindertenhilfe mit einer gueltigen Lizenz (Pflege oder Abrechnung)? */
  public static boolean isActive()
  {
    // Both licence checks also require the running program, so a valid licence alone gives false.
    // Unlike ambulant, no application server counts.
    return isLicencePflegeValid() || isLicenceAbrechnungValid();
  }

  /** Laeuft das Programm Behindertenhilfe mit gueltiger Lizenz fuer die Pflege? */
  public static boolean isLicencePflegeValid()
  {
    return DanProgram.Behindertenhilfe.isActive() && DanLicence.getHandler().getLicence(WBModuleLicenceTypes.LICENCE.BEHINDERTENHILFE_PFLEGE).isValid();
  }

  /** Laeuft das Programm Behindertenhilfe mit gueltiger Lizenz fuer die Abrechnung? */
  public static boolean isLicenceAbrechnungValid()
  {
    return DanProgram.Behindertenhilfe.isActive() && DanLicence.getHandler().getLicence(WBModuleLicenceTypes.LICENCE.BEHINDERTENHILFE_ABRECHNUNG).isValid();
  }
}
