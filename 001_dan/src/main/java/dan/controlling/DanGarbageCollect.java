package dan.controlling;

import dan.shared.DanProgram;
import dan.shared.DanProgramGarbageCollectHandler;
import dan.util.logging.DanLogger;

/** Speicher aufraeumen und pruefen (ueber den Handler des aktiven Programms) und protokollieren. */
public class DanGarbageCollect
{
  /**
   * This single instance is created eagerly; the class has no other fields.
   */
  private static final DanGarbageCollect sInstance = new DanGarbageCollect();

  public static DanGarbageCollect getInstance()
  {
    return sInstance;
  }

  /** Gibt nicht mehr benutzten Speicher frei (nach einem Registerwechsel oder einem grossen Druck). */
  public static void garbageCollectOld()
  {
    // This is only a request to the JVM and may return before anything is freed.
    System.gc();
  }

  /** Prueft vor einem speicherintensiven Schritt den freien Speicher (Handler des aktiven Programms). */
  public void memoryCheck(DanProgramGarbageCollectHandler.TYPE pType)
  {
    DanProgram.getActivatedProgram().getGarbageCollectHandler().memoryCheck(pType);
  }

  /** Schreibt den Speicher der JVM ins Protokoll. */
  public void dumpMemoryData()
  {
    Runtime lRuntime = Runtime.getRuntime();
    // Integer division truncates each figure to whole megabytes, e.g. 1,572,864 bytes shows as 1
    // MB. "belegt" is total minus free.
    DanLogger.getLogger().info("Speicher: maximal " + lRuntime.maxMemory() / 1024 / 1024 + " MB, belegt "
        + (lRuntime.totalMemory() - lRuntime.freeMemory()) / 1024 / 1024 + " MB, reserviert " + lRuntime.totalMemory() / 1024 / 1024 + " MB");
  }
}
