package dan.util;

import dan.controlling.systemproperties.SystemPropertiesHandler;

import java.io.File;

/**
 * Das Hauptverzeichnis des Programms (dort liegen lib/ und die Vorgaben): die Einstellung root.dir, wenn das Programm
 * aus einem zentralen Verzeichnis verteilt wird, sonst das Arbeitsverzeichnis.
 */
public class DanRootDir
{
  public static final String PROPERTY_ROOT_DIR = "root.dir";

  private static final DanRootDir sInstance = new DanRootDir();

  public static DanRootDir getInstance()
  {
    return sInstance;
  }

  private static String getRootDir()
  {
    String lDir = SystemPropertiesHandler.getSystemProperty(false, PROPERTY_ROOT_DIR);
    // A blank or whitespace-only setting counts as unset; surrounding spaces are dropped.
    return lDir == null || lDir.trim().isEmpty() ? null : lDir.trim();
  }

  /** Wird das Programm aus einem eigenen Hauptverzeichnis verteilt (root.dir gesetzt)? */
  public boolean hasRootDir()
  {
    return getRootDir() != null;
  }

  /** Das Hauptverzeichnis wie eingestellt, mit Trennzeichen am Ende; ohne root.dir leer (Arbeitsverzeichnis) */
  public String getMainDir()
  {
    String lDir = getRootDir();
    if (lDir == null)
      return "";
    // The separator is added only if missing, e.g. "/opt/x" becomes "/opt/x/".
    return lDir.endsWith(File.separator) ? lDir : lDir + File.separator;
  }

  /** Das Hauptverzeichnis als absoluter Pfad mit Trennzeichen am Ende */
  public String getMainDirFull()
  {
    String lDir = getMainDir();
    // An empty main dir resolves against the working directory; normalize removes "." and ".."
    // segments.
    return new File(lDir.isEmpty() ? "." : lDir).getAbsoluteFile().toPath().normalize() + File.separator;
  }
}
