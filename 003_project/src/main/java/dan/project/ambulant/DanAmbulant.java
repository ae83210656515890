package dan.project.ambulant;

import dan.framework.DanNewFrameworkReference;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanLicence;
import dan.shared.DanProgram;

/**
 * Das Programm fuer ambulante Pflege (DanProgram.Ambulant, mit Applikationsserver) und seine Lizenzen fuer Pflege und
 * Abrechnung. Ambulant aktiv ist es nur, wenn es laeuft und eine ambulante Lizenz gueltig ist.
 */
public class DanAmbulant
{
  /**
   * Only whether the Ambulant program runs; no licence is checked here.
   */
  public static boolean isProgramActive()
  {
    return DanProgram.Ambulant.isActive();
  }

  /**
   * Also true when only the application server runs.
   */
  public static boolean isProgramOrAppServerActive()
  {
    return DanProgram.Ambulant.isActive() || DanProgram.AmbulantAppServer.isActive();
  }

  public static boolean isLicenceAmbulantPflegeValid()
  {
    return DanLicence.getHandler().getLicence(WBModuleLicenceTypes.LICENCE.AMBULANT_PFLEGE).isValid();
  }

  public static boolean isLicenceAmbulantAbrechnungValid()
  {
    return DanLicence.getHandler().getLicence(WBModuleLicenceTypes.LICENCE.AMBULANT_ABRECHNUNG).isValid();
  }

  public static boolean isAnyLicenceAmbulantValid()
  {
    return isLicenceAmbulantPflegeValid() || isLicenceAmbulantAbrechnungValid();
  }

  /**
   * Needs a running program or application server and at least one of the two ambulant licences.
   */
  public static boolean isActive()
  {
    return isProgramOrAppServerActive() && isAnyLicenceAmbulantValid();
  }

  /**
   * Only the Pflege licence is valid. This is false when both licences are valid.
   */
  public static boolean isAmbulantPflegeOhneAbrechnung()
  {
    return isActive() && isLicenceAmbulantPflegeValid() && !isLicenceAmbulantAbrechnungValid();
  }

  public static boolean isAmbulantAbrechnungOhnePflege()
  {
    return isActive() && isLicenceAmbulantAbrechnungValid() && !isLicenceAmbulantPflegeValid();
  }

  /** Ist ein Modul der ambulanten Pflege oder Abrechnung installiert (dann haben die Tabellen dessen Spalten)? */
  public static boolean isModuleAmbulantInstalled()
  {
    return DanNewFrameworkReference.getInstance().isModuleAmbulantInstalled();
  }
}
