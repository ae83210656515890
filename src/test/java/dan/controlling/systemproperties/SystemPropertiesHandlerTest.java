/*
 * Checks that values written to a temporary settings file reach the custom-ID switches, the window
 * timers and the property lookups once the handler reloads. The test points the settings-file
 * system property at that file, reloads, then asserts. In the finally block it restores the
 * earlier property value and reloads again, so later tests see the settings they started with.
 */
package dan.controlling.systemproperties;

import static org.junit.jupiter.api.Assertions.*;

import dan.controlling.systemproperties.customids.CustomID259479;
import dan.controlling.systemproperties.customids.CustomID309046;
import dan.controlling.systemproperties.customids.CustomID327945;
import dan.controlling.systemproperties.customids.CustomID86318;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Settings and custom-ID switches and values read from the settings file. */
class SystemPropertiesHandlerTest
{
  @Test
  void einstellungenUndKundenschalter() throws Exception
  {
    // Kept so the finally block can put back whatever settings file was configured before, or
    // clear the property if none was.
    String lVorher = System.getProperty(SystemPropertiesHandler.PROPERTY_FILE);
    File lSettings = File.createTempFile("dan-settings-", ".properties");
    try
    {
      // The file has no entry for the dialog close brake, so that timer is expected to be absent,
      // and no entry for 327945, so that switch is expected to be off.
      Files.write(lSettings.toPath(), ("customid.259479=true\ncustomid.86318.sachkonten=4400, 4410\ncustomid.309046.charset=ISO-8859-1\n"
          + "window.repaint=250\ncore.test.wert=aus der Datei\n").getBytes(StandardCharsets.ISO_8859_1));
      System.setProperty(SystemPropertiesHandler.PROPERTY_FILE, lSettings.getAbsolutePath());
      // Reload after pointing the property at the new file, so the handler holds its contents
      // before the assertions run.
      SystemPropertiesHandler.reload();

      assertTrue(CustomID259479.isAktive());
      // With the switch on, customer number 10023 and the prefix "5" give 510023, the prefix
      // followed by the number.
      assertEquals(Long.valueOf(510023L), CustomID259479.getBeziehungDebitorenNummer(10023L, "5"));
      assertEquals(Arrays.asList("4400", "4410"), CustomID86318.getSachkontenList());
      assertEquals(StandardCharsets.ISO_8859_1, CustomID309046.getCharset());
      assertFalse(CustomID327945.isAktive());
      // a switched-on value that the settings lack is an error, not an empty path
      assertThrows(IllegalStateException.class, CustomID327945::getExportPath);

      assertTrue(SystemPropertiesHandler.getInstance().getWindowRepaint().hasTimer());
      assertEquals(250, SystemPropertiesHandler.getInstance().getWindowRepaint().getTimer());
      assertFalse(SystemPropertiesHandler.getInstance().getDialogCloseBrake().hasTimer());

      // a -D system property goes before the settings file
      assertEquals("aus der Datei", SystemPropertiesHandler.getSystemProperty(false, "core.test.wert"));
      // Set only after the first lookup, so the same key first shows the file value and then the
      // -D value that overrides it.
      System.setProperty("core.test.wert", "von -D");
      assertEquals("von -D", SystemPropertiesHandler.getSystemProperty(false, "core.test.wert"));
      // A key found in neither source gives null when the first argument is false, and an
      // IllegalStateException when it is true.
      assertNull(SystemPropertiesHandler.getSystemProperty(false, "core.test.fehlt"));
      assertThrows(IllegalStateException.class, () -> SystemPropertiesHandler.getSystemProperty(true, "core.test.fehlt"));
    }
    finally
    {
      // Removes the -D value so it cannot reach later tests.
      System.clearProperty("core.test.wert");
      if (lVorher == null)
        System.clearProperty(SystemPropertiesHandler.PROPERTY_FILE);
      else
        System.setProperty(SystemPropertiesHandler.PROPERTY_FILE, lVorher);
      // Reload again so the handler drops the temporary file's values before that file is deleted.
      SystemPropertiesHandler.reload();
      lSettings.delete();
    }
  }
}
