package dan.util;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/** Dateifilter eines Dateiauswahldialogs: Verzeichnisse und Dateien mit einer der Endungen (ohne Beachtung der Gross-/Kleinschreibung) */
public class DanFileFilter extends FileFilter
{
  private final String iDescription;
  private final ArrayList<String> iExtensions = new ArrayList<>();

  public DanFileFilter(String pDescription)
  {
    iDescription = pDescription;
  }

  /** pExtension mit Punkt, z.B. ".xml" */
  public void addExtension(String pExtension)
  {
    // Stored in lower case so accept can compare it with the lower-cased file name.
    iExtensions.add(pExtension.toLowerCase());
  }

  @Override
  public boolean accept(File pFile)
  {
    // Directories always pass so the user can still move between folders.
    if (pFile.isDirectory())
      return true;
    String lName = pFile.getName().toLowerCase();
    // A plain suffix match. With no extension added, only directories pass.
    return iExtensions.stream().anyMatch(lName::endsWith);
  }

  @Override
  public String getDescription()
  {
    return iDescription;
  }
}
