package dan.controlling.systemproperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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
      // A missing or unreadable file is not an error. The properties stay empty and every switch
      // reads false.
      org.apache.logging.log4j.LogManager.getLogger(SystemPropertiesHandler.class).warn("Einstellungsdatei nicht gelesen: " + pEx.getMessage());
    }
  }

  public static synchronized SystemPropertiesHandler getInstance()
  {
    // The instance is created lazily under the class lock, so the file is read once per instance.
    if (sInstance == null)
      sInstance = new SystemPropertiesHandler();
    return sInstance;
  }

  /** Liest die Einstellungsdatei beim naechsten Zugriff neu (z.B. nachdem dan.properties umgesetzt wurde). */
  public static synchronized void reload()
  {
    // This only drops the cached instance. A handler already returned to a caller keeps the old
    // values.
    sInstance = null;
  }

  public static String getSystemPropertyFilename()
  {
    // A -Ddan.properties value names the file; otherwise the relative name resolves against the
    // working directory.
    return System.getProperty(PROPERTY_FILE, PROPERTY_FILE);
  }

  public String getProperty(String pKey)
  {
    return iProperties.getProperty(pKey);
  }

  /** Schalter customid.&lt;pNummer&gt;=true */
  public boolean isCustomId(String pNummer)
  {
    // Only "true", ignoring case and surrounding spaces, switches it on; any other value is false.
    return Boolean.parseBoolean(iProperties.getProperty("customid." + pNummer, "false").trim());
  }

  /**
   * Die Einstellung pKey: eine gleichnamige System-Property (-D) geht der Einstellungsdatei vor. Fehlt sie, ist das
   * Ergebnis null, bei pPflicht ein Fehler.
   */
  public static String getSystemProperty(boolean pPflicht, String pKey)
  {
    // Only this method lets a -D system property override the file. getProperty, isCustomId and
    // the switches read the file alone.
    String lWert = System.getProperty(pKey);
    if (lWert == null)
      lWert = getInstance().getProperty(pKey);
    // A value that is present but empty passes the mandatory check.
    if (lWert == null && pPflicht)
      throw new IllegalStateException("Die Einstellung " + pKey + " fehlt in " + getSystemPropertyFilename() + ".");
    return lWert;
  }

  private DSPSchalter getSchalter(String pKey)
  {
    // Each call returns a new DSPSchalter holding the value at that moment.
    return new DSPSchalter(Boolean.parseBoolean(iProperties.getProperty(pKey, "false").trim()));
  }

  /** Customizing 4424 (Einstellung customizing.4424) */
  public DSPSchalter getIsCustomizingId4424()
  {
    return getSchalter("customizing.4424");
  }

  /** Customizing 4424 mit Schluesselzuordnung ueber die Tastatur-Maske (customizing.4424.touchKeyConnect) */
  public boolean getIsCustomizingId4424_TouchKeyConnect()
  {
    return getSchalter("customizing.4424.touchKeyConnect").isAktive();
  }

  /** Customizing 4299 (customizing.4299) */
  public DSPSchalter getIsCustomizingId4299()
  {
    return getSchalter("customizing.4299");
  }

  /** Customizing 4302 (customizing.4302) */
  public DSPSchalter getIsCustomizingId4302()
  {
    return getSchalter("customizing.4302");
  }

  /** Stacktraces immer protokollieren (printStackTraceAlways) */
  public DSPSchalter getPrintStackTraceAlways()
  {
    return getSchalter("printStackTraceAlways");
  }

  /** Neuzeichnen des aktiven Fensters nach Millisekunden (window.repaint) */
  public DSPWindowRepaint getWindowRepaint()
  {
    return new DSPWindowRepaint(iProperties.getProperty("window.repaint"));
  }

  /** Wartezeit in Millisekunden beim Schliessen eines Dialogs (dialog.closeBrake) */
  public DSPDialogCloseBrake getDialogCloseBrake()
  {
    return new DSPDialogCloseBrake(iProperties.getProperty("dialog.closeBrake"));
  }

  /** Ein Wert zum Kundenschalter pNummer: Einstellung customid.&lt;pNummer&gt;.&lt;pName&gt; (null, wenn sie fehlt oder leer ist) */
  public String getCustomIdWert(String pNummer, String pName)
  {
    String lWert = iProperties.getProperty("customid." + pNummer + "." + pName);
    // Blank counts as missing: "  " gives null, and " a " gives "a".
    return lWert == null || lWert.trim().isEmpty() ? null : lWert.trim();
  }

  /** Eine durch Kommas getrennte Liste zum Kundenschalter pNummer (leer, wenn die Einstellung fehlt) */
  public ArrayList<String> getCustomIdListe(String pNummer, String pName)
  {
    ArrayList<String> lListe = new ArrayList<>();
    String lWert = getCustomIdWert(pNummer, pName);
    if (lWert != null)
      for (String lTeil : lWert.split(","))
        if (!lTeil.trim().isEmpty())
          lListe.add(lTeil.trim());
    return lListe;
  }
}
