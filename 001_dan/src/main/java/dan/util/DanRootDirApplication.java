package dan.util;

import java.io.File;
import java.io.IOException;

/** Das Anwendungsverzeichnis: das Arbeitsverzeichnis beim Start, mit Trennzeichen am Ende. */
public class DanRootDirApplication
{
  private static final DanRootDirApplication sInstance = new DanRootDirApplication();

  public static DanRootDirApplication getInstance()
  {
    return sInstance;
  }

  public String getRootDirApplication() throws IOException
  {
    return new File(".").getCanonicalPath() + File.separator;
  }
}
