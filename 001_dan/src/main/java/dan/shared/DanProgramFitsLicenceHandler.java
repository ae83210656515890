package dan.shared;

/** Passt das Programm zur Lizenz? */
public interface DanProgramFitsLicenceHandler
{
  /**
   * False means the program does not fit its licence.
   */
  boolean fitsLicence();
}
