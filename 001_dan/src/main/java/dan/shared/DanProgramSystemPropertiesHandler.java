package dan.shared;

/** Abweichende System-Einstellungen eines Programms. */
public interface DanProgramSystemPropertiesHandler
{
  /**
   * Maximum length for printed images, as an int.
   */
  int getImagePrintMaxLengthAsInt();

  boolean isDanSoftwareExtraDeveloperVersion();
}
