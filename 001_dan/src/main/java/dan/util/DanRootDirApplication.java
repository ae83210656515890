package dan.util;

import java.io.File;

/** Das Anwendungsverzeichnis: das Arbeitsverzeichnis beim Start, mit Trennzeichen am Ende. */
public class DanRootDirApplication
{
  private static final DanRootDirApplication sInstance = new DanRootDirApplication();

  public static DanRootDirApplication getInstance()
  {
    return sInstance;
  }

  public String getRootDirApplication()
  {
    // normalize strips the trailing "." of the absolute path before the separator is added.
    return new File(".").getAbsoluteFile().toPath().normalize() + File.separator;
  }
}
