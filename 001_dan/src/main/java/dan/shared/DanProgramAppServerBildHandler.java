package dan.shared;

import dan.controlling.systemproperties.SystemPropertiesHandler;

import java.io.File;

/**
 * Wo das Programm Bilder (z.B. Fotos der Bewohner) fuer alle Arbeitsplaetze und den Applikationsserver ablegt: im
 * Verzeichnis der Einstellung bilder.dir, je Bildart ein Unterverzeichnis. Ohne die Einstellung bleiben Bilder, wo sie
 * ausgewaehlt wurden.
 */
public class DanProgramAppServerBildHandler
{
  public static final String PROPERTY_BILDER_DIR = "bilder.dir";

  public enum BILD_TYPE
  {
    BEWOHNER
  }

  /** Das Verzeichnis fuer Bilder der Art pTyp; null, wenn keines eingestellt ist */
  public static File getBildVerzeichnis(BILD_TYPE pTyp)
  {
    // Read on every call, so a changed setting applies without restart.
    String lDir = SystemPropertiesHandler.getSystemProperty(false, PROPERTY_BILDER_DIR);
    if (lDir == null || lDir.trim().isEmpty())
      return null;
    // Trimmed, and one lowercase subdirectory per type. Example: " /daten/bilder " with BEWOHNER
    // gives /daten/bilder/bewohner.
    return new File(lDir.trim(), pTyp.name().toLowerCase());
  }
}
