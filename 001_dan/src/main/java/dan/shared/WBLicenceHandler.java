package dan.shared;

import dan.project.licence.WBModuleLicenceTypes;

import org.apache.logging.log4j.LogManager;

/**
 * Lizenz-Handler der Programme: es ist kein Lizenzschluessel hinterlegt, daher ist keine Lizenz gueltig und das
 * Programm laeuft unregistriert.
 */
public class WBLicenceHandler implements DanProgramLicenceHandler
{
  private boolean iGemeldet;

  @Override
  public DanLicence getLicence(WBModuleLicenceTypes.LICENCE pTyp)
  {
    // Warns only once per handler instance; later calls log nothing.
    if (!iGemeldet)
    {
      iGemeldet = true;
      LogManager.getLogger(WBLicenceHandler.class).warn("Keine Lizenz hinterlegt: das Programm läuft unregistriert.");
    }
    // Every licence comes back invalid, whatever pTyp is.
    return new DanLicence(pTyp, false);
  }

  @Override
  public boolean hasValidLicence()
  {
    // Always false, because no licence key is stored.
    return false;
  }
}
