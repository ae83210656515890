/*
 * JUnit tests that check the core value types through their public lookups. Database tags resolve
 * to shared constants, versions sort by number, and a 62-bit DanBit splits into two 31-bit halves
 * and is rebuilt from them. DanMethod hooks run only in their phase, modules report licence and
 * install state, and the Java version check is exercised. Only javaVersionDesStarts changes global
 * state, a system property it restores in finally.
 */
package dan.util;

import static org.junit.jupiter.api.Assertions.*;

import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.shared.StatPflegeRechte;
import dan.shared.StatPflegeRechteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** The core value types as the business objects use them: stored tags, bit registers, start hooks, modules. */
class CoreTypesTest
{
  @Test
  void gespeicherteWerteFindenIhrenTyp()
  {
    // a column read from the database gives the tag; the type is found by it, as Long or text
    assertSame(KostentraegerArt.createPflegekasseKostentraegerArt(), KostentraegerArt.createKostentraegerArt("PK"));
    // assertSame shows that the lookup returns the shared constant itself, while an unknown tag
    // gives null rather than an exception.
    assertSame(Einheit.STUNDE, UtilTypAdapter.getInstance(Einheit.class, "STD"));
    assertNull(UtilTypAdapter.getInstance(Einheit.class, "XX"));
    assertTrue(UtilTypAdapter.getAllObjects(DTA_Verfahren.class).containsKey("06"));
    assertEquals(Arrays.asList(KostentraegerArt.createPflegekasseKostentraegerArt()), DTA_Verfahren.SGB_XI.getKostentraegerArten());
    assertTrue(KostentraegerArt.esKannNurEinenGeben(KostentraegerArt.createSelbstzahlerKostentraegerArt()));
    assertFalse(KostentraegerArt.esKannNurEinenGeben(KostentraegerArt.createRentenstelleKostentraegerArt()));

    // versions by number, not by text: 4.4.10 after 4.4.05, and the hotfix is the last number
    ArrayList<Version> lVersionen = new ArrayList<>(Arrays.asList(Version.V_5_0_0, Version.V_4_4_10, Version.V_4_4_05));
    // Collections.sort uses Version's natural order.
    Collections.sort(lVersionen);
    assertEquals(Arrays.asList(Version.V_4_4_05, Version.V_4_4_10, Version.V_5_0_0), lVersionen);
    // The trailing "05" of V_5_0_05 is read as the number 5.
    assertEquals(5, Version.V_5_0_05.getHotfixNr());
    assertSame(Version.V_5_4_0, UtilTypAdapter.getInstance(Version.class, "5.4.0"));

    // Every touch type's tag is at least the smallest touch tag, and SCHMERZ is not among them.
    assertTrue(MassnahmeArt.getTouchArten().stream().allMatch(pArt -> pArt.getDatabaseTag() >= MassnahmeArt.getKleinstenTouchTag()));
    assertFalse(MassnahmeArt.getTouchArten().contains(MassnahmeArt.SCHMERZ));
  }

  @Test
  void registerMit62BitsInZweiHaelften()
  {
    // Bewohner keeps the 62-bit care documentation register in two 31-bit columns
    DanBit lRegister = new DanBit(62).getDanBit(3, true).getDanBit(40, true);
    DanBit lErste = new DanBit(31);
    // Copies bits 0 to 30 into the first half, and getBits with offset 31 copies bits 31 to 61
    // into the second.
    lErste.setBits(lRegister, 0);
    DanBit lZweite = new DanBit(31);
    lRegister.getBits(lZweite, 31);
    assertTrue(lErste.getBit(3));
    assertTrue(lZweite.getBit(9));
    // A bit count of 1 proves that bit 3 did not leak into the second half.
    assertEquals(1, Integer.bitCount(lZweite.getBitsInteger()));

    DanBit lWieder = new DanBit(62);
    lWieder.setBits(lErste, 0);
    lWieder.setBits(lZweite, 31);
    // Writing the halves back at offsets 0 and 31 gives a register equal to the original.
    assertEquals(lRegister, lWieder);
    assertFalse(lWieder.isAllValue(false));
    assertTrue(new DanBit(31).isAllValue(false));
    assertTrue(lErste.OR(lZweite).getBit(9));
    // A 31-bit register has indexes 0 to 30, so 31 is out of range.
    assertThrows(IndexOutOfBoundsException.class, () -> new DanBit(31).setBit(31, true));
  }

  @Test
  void startAufrufeJePhase() throws Exception
  {
    // The StringBuilder stands in for the controller, and each DanMethod acts only when invoke's
    // phase equals its status.
    StringBuilder lController = new StringBuilder("Maske");
    ArrayList<DanMethod> lMethods = new ArrayList<>();
    lMethods.add(new DanMethod(DanMethod.STATUS_SHOW_PRE, "append", new Class[] { String.class }, new Object[] { "+Register" }));
    lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE, new Object[] { "+Filter" })
    {
      @Override
      public void run()
      {
        ((StringBuilder)getControllerAfterInit()).append(run_Retval);
      }
    });
    // In INIT_PRE only the anonymous method runs; the expected text shows run_Retval holds
    // "+Filter" when run is called.
    DanMethod.invoke(this, null, DanMethod.STATUS_INIT_PRE, lController, lMethods);
    assertEquals("Maske+Filter", lController.toString());
    // In SHOW_PRE the reflective method calls append("+Register"), and the INIT_PRE method does
    // not run again.
    DanMethod.invoke(this, null, DanMethod.STATUS_SHOW_PRE, lController, lMethods);
    assertEquals("Maske+Filter+Register", lController.toString());
    DanMethod lOhne = new DanMethod(DanMethod.STATUS_INIT_POST);
    // A DanMethod given only a status has nothing to call, so invoking it throws.
    assertThrows(IllegalStateException.class, () -> lOhne.invoke(lController));
  }

  @Test
  void moduleUndRechte()
  {
    // no licence: licensed modules are not allowed; modules of other products are not installed
    assertFalse(DanModuleRegister.MODULE_ENP.isAllowed());
    assertTrue(DanModuleRegister.MODULE_VSOFT.isAllowed());
    DanModule lIda = DanModule.getHandler().find("MODULE_IDA");
    assertFalse(lIda.isInstalled());
    // Starting a module that is not installed throws DanCanNotFindEntryPoint, and an unknown
    // module name throws instead of returning null.
    assertThrows(DanModule.DanCanNotFindEntryPoint.class, () -> lIda.start("StartIda"));
    assertThrows(IllegalArgumentException.class, () -> DanModule.getHandler().find("MODULE_GIBTS_NICHT"));

    // The subgroup mapping of the parent right lists the parent itself first.
    assertEquals(Arrays.asList(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG, StatPflegeRechte.TAB_DURCHFUEHRUNG_FACHKRAFT_ERFORDERLICH),
        StatPflegeRechteUtil.getRechteSubGroupMapping(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG));
  }

  @Test
  void javaVersionDesStarts()
  {
    // the start refuses a Java older than 17 (also in the old form "1.8") and passes the running one
    String lLaufend = System.getProperty("java.specification.version");
    // The property is restored in finally so that a failed assertion cannot leave a fake version
    // for later tests.
    try
    {
      // Null means the running Java passes; a refusal is a message that names the version found.
      assertNull(DanJavaVersion.getInstance().check());
      System.setProperty("java.specification.version", "11");
      assertTrue(DanJavaVersion.getInstance().check().contains("11"));
      System.setProperty("java.specification.version", "1.8");
      assertNotNull(DanJavaVersion.getInstance().check());
    }
    finally
    {
      System.setProperty("java.specification.version", lLaufend);
    }
  }
}
