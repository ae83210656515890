package dan.framework;

import dan.project.reporter.export.WBModuleReportExportBridge;
import dan.shared.DanModuleRegister;

/** Der Zugang der klassischen Programmteile zu den Modulen des neuen Frameworks. */
public class DanNewFrameworkReference
{
  private static final DanFramework sInstance = new DanFramework();

  public static DanFramework getInstance()
  {
    return sInstance;
  }

  /** Welche Module installiert sind und ihre Bruecken. */
  public static class DanFramework
  {
    public boolean isModuleAmbulantAbrechnungInstalled()
    {
      return DanModuleRegister.MODULE_AMBULANT_ABRECHNUNG.isInstalled();
    }

    public boolean isModuleAmbulantPflegeInstalled()
    {
      return DanModuleRegister.MODULE_AMBULANT_PFLEGE.isInstalled();
    }

    /** Ist ein Modul der ambulanten Abrechnung oder Pflege installiert? */
    public boolean isModuleAmbulantInstalled()
    {
      return isModuleAmbulantAbrechnungInstalled() || isModuleAmbulantPflegeInstalled();
    }

    public boolean isModuleBehindertenhilfeInstalled()
    {
      return DanModuleRegister.MODULE_BEHINDERTENHILFE.isInstalled();
    }

    public WBModuleReportExportBridge getReportExportBridge()
    {
      return new WBModuleReportExportBridge();
    }
  }
}
