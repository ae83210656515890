package dan.controlling.systemproperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Die Einstellungsdatei des Programms (java.util.Properties): die System-Property dan.properties nennt sie, sonst
 * dan.properties im Arbeitsverzeichnis. Sie wird beim ersten Zugriff gelesen; fehlt sie, gelten keine Einstellungen.
 */
public class SystemPropertiesHandler
{
  public static final String PROPERTY_FILE = "dan.properties";

  private static SystemPropertiesHandler sInstance;

  private final Properties iProperties = new Properties();

  private SystemPropertiesHandler()
  {
    try (InputStream lIn = new FileInputStream(getSystemPropertyFilename()))
    {
      iProperties.load(lIn);
    }
    catch (IOException pEx)
    {
      org.apache.logging.log4j.LogManager.getLogger(SystemPropertiesHandler.class).warn("Einstellungsdatei nicht gelesen: " + pEx.getMessage());
    }
  }

  public static synchronized SystemPropertiesHandler getInstance()
  {
    if (sInstance == null)
      sInstance = new SystemPropertiesHandler();
    return sInstance;
  }

  /** Liest die Einstellungsdatei beim naechsten Zugriff neu (z.B. nachdem dan.properties umgesetzt wurde). */
  public static synchronized void reload()
  {
    sInstance = null;
  }

  public static String getSystemPropertyFilename()
  {
    return System.getProperty(PROPERTY_FILE, PROPERTY_FILE);
  }

  public String getProperty(String pKey)
  {
    return iProperties.getProperty(pKey);
  }

  /** Schalter customid.&lt;pNummer&gt;=true */
  public boolean isCustomId(String pNummer)
  {
    return Boolean.parseBoolean(iProperties.getProperty("customid." + pNummer, "false").trim());
  }
}
