package dan.util;

import java.io.File;

/** Ein Dateipfad; '/' und '\' werden zum Trennzeichen des Systems, Teile werden mit ihm verbunden. */
public class DanFilePath
{
  private final String iFileName;

  public DanFilePath(String pFileName)
  {
    iFileName = pFileName.replace('\\', File.separatorChar).replace('/', File.separatorChar);
  }

  public DanFilePath(String[] pTeile)
  {
    this(String.join(File.separator, pTeile));
  }

  public String getFileName()
  {
    return iFileName;
  }

  @Override
  public String toString()
  {
    return iFileName;
  }
}
