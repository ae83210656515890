package dan.util;

import java.io.File;

/** Ein Dateipfad; '/' und '\' werden zum Trennzeichen des Systems, Teile werden mit ihm verbunden. */
public class DanFilePath
{
  private final String iFileName;

  public DanFilePath(String pFileName)
  {
    // Both kinds of separator are mapped, so "a/b\c" becomes a\b\c on Windows and a/b/c elsewhere.
    iFileName = pFileName.replace('\\', File.separatorChar).replace('/', File.separatorChar);
  }

  public DanFilePath(String[] pTeile)
  {
    // The parts are joined before the separators are mapped, so a part may contain either
    // separator.
    this(String.join(File.separator, pTeile));
  }

  public String getFileName()
  {
    return iFileName;
  }

  /**
   * Der kanonische Pfad; kann er nicht ermittelt werden, mit pAbsolutBeiFehler der absolute Pfad, sonst ein
   * Laufzeitfehler.
   */
  public String getCanonicalPathName(boolean pAbsolutBeiFehler)
  {
    File lFile = new File(iFileName);
    try
    {
      // getCanonicalPath needs the file system to resolve the path and can fail with an
      // IOException.
      return lFile.getCanonicalPath();
    }
    catch (java.io.IOException pEx)
    {
      if (pAbsolutBeiFehler)
        return lFile.getAbsolutePath();
      throw new java.io.UncheckedIOException(pEx);
    }
  }

  /** Der kanonische Pfad in Anfuehrungszeichen, z.B. fuer eine Befehlszeile */
  public String getCanonicalPathNameWithQuotes()
  {
    return "\"" + getCanonicalPathName(true) + "\"";
  }

  @Override
  public String toString()
  {
    return iFileName;
  }
}
