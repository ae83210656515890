package dan.shared;

import dan.project.licence.WBModuleLicenceTypes;

/** Prueft die Lizenzen eines Programms. */
public interface DanProgramLicenceHandler
{
  DanLicence getLicence(WBModuleLicenceTypes.LICENCE pTyp);

  /**
   * WBLicenceHandler always answers false, so programs built on it run unregistered.
   */
  boolean hasValidLicence();
}
