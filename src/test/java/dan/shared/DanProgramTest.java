/*
 * Sets up and activates the Utility program constant, then checks what the activated program
 * reports through its handlers. The test registers a listener and calls setUp, then activate. It
 * then asserts the program state, time zone, paths, clock, resources, licence and exception
 * handling. Finally it checks that a second activate is refused.
 */
package dan.shared;

import static org.junit.jupiter.api.Assertions.*;

import dan.exceptionHandling.DanException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.exceptionHandling.database.DanAbortException;
import dan.project.licence.WBModuleLicenceTypes;
import dan.util.DanDate;
import dan.util.Uhr;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** setUp and activate of the program constant Utility, and what the active program then answers. */
class DanProgramTest
{
  @Test
  void utilitySetUpUndActivate() throws Exception
  {
    // The default time zone is forced to UTC first, so the later Europe/Berlin assertion shows
    // that activate changed it.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    ArrayList<WBProgramActivateEvent> lEvents = new ArrayList<>();
    // The listener is added before setUp, so it records every activate event; exactly one is
    // expected.
    DanProgram.Utility.addActivateListener(lEvents::add);

    DanProgram.Utility.setUp();
    assertEquals("Utility", System.getProperty("dan.log.programm"));
    // After setUp alone, isDefaultProgramAtive is still true; after activate it becomes false.
    assertTrue(DanProgram.Utility.isDefaultProgramAtive());

    DanProgram.Utility.activate();

    assertSame(DanProgram.Utility, DanProgram.getActivatedProgram());
    assertTrue(DanProgram.Utility.isActive());
    assertFalse(DanProgram.TulZZ2.isActive());
    assertFalse(DanProgram.Utility.isDefaultProgramAtive());
    assertEquals("Europe/Berlin", TimeZone.getDefault().getID());
    assertEquals(1, lEvents.size());
    assertTrue(lEvents.get(0).isActivated());

    // the handlers the constructor installed answer for the active program
    assertEquals(new File(".").getCanonicalPath() + File.separator,
        DanProgram.getActivatedProgram().getProgramConstantsHandler().getApplicationRootDir());
    // Captured before Uhr.getTime, so the program clock must not be earlier than the system time.
    DanDate lVorher = new DanDate(System.currentTimeMillis());
    DanDate lJetzt = Uhr.getTime();
    assertFalse(lJetzt.isSmallerThan(lVorher));
    Uhr.checkGetTimeDanRed();
    assertEquals("Pflegeleistung", DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.leistungstypen").getString("comboboxentry.pflegeleistung"));
    assertEquals(24, DanProgram.getActivatedProgram().getFontHandler().getWidthMask(24));
    assertFalse(DanProgram.getActivatedProgram().getLogoutData().getUnconditionalLogout());

    // the licence check stays in force: no licence is valid, the program runs unregistered
    assertFalse(DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.TOUCH).isValid());
    // Besides the TOUCH licence, DanLicence reports no valid licence and no touch mode.
    assertFalse(DanLicence.getHandler().hasValidLicence());
    assertFalse(DanLicence.isTouch());

    // an abort anywhere in the cause chain becomes a DanAbortException
    DanProgramException lExceptionHandler = DanProgram.getActivatedProgram().getExceptionHandler();
    // The DanAbbruchException is only the cause of a DanException, and it must still surface as a
    // DanAbortException. Without one, the method returns false.
    assertThrows(DanAbortException.class, () -> lExceptionHandler.checkForAbortException(new DanException(new DanAbbruchException(), "Import")));
    assertFalse(lExceptionHandler.checkForAbortException(new DanException("kein Abbruch")));
    assertEquals("Keine Extra Exception Data.", lExceptionHandler.getDanExceptionData().getDisplayData().get(0));

    // activation is one-shot
    assertThrows(AssertionError.class, () -> DanProgram.TulZZ2.activate());
  }
}
