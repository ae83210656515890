package dan.shared;

import dan.project.licence.WBModuleLicenceTypes;

import org.apache.logging.log4j.LogManager;

/** Lizenzpruefungen je Mandant ueber den Lizenz-Handler des aktiven Programms. */
public class DanLicenceUtil
{
  private static final DanLicenceUtil sInstance = new DanLicenceUtil();

  public static DanLicenceUtil getInstance()
  {
    return sInstance;
  }

  /** Hat pMandant eine gueltige Lizenz pTyp? */
  public boolean checkLicence(WBModuleLicenceTypes.LICENCE pTyp, DanProgramDatabaseDataMandant pMandant)
  {
    // The result does not depend on pMandant. The mandant only names the entry in the debug log.
    boolean lValid = DanLicence.getHandler().getLicence(pTyp).isValid();
    // The message is built even when debug logging is off, so pMandant must not be null.
    LogManager.getLogger(DanLicenceUtil.class).debug("Lizenz " + pTyp + " für " + pMandant.getBezeichnung() + ": " + lValid);
    return lValid;
  }

  /** Nach einem Mandantenwechsel gelten die Lizenzen des vorigen Mandanten nicht mehr. */
  public void rejectLicences()
  {
    // Only writes an info log entry; each check asks the licence handler again.
    LogManager.getLogger(DanLicenceUtil.class).info("Lizenzen des vorigen Mandanten zurückgewiesen");
  }
}
