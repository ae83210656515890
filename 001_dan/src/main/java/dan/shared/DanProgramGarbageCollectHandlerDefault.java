package dan.shared;

import org.apache.logging.log4j.LogManager;

/** Raeumt den Speicher auf, wenn weniger als ein Viertel des Maximums frei ist. */
public class DanProgramGarbageCollectHandlerDefault implements DanProgramGarbageCollectHandler
{
  @Override
  public void memoryCheck(TYPE pType)
  {
    Runtime lRuntime = Runtime.getRuntime();
    // Counts both unallocated heap and free allocated heap. Example: max 1024 MB, total 800, free
    // 100 gives 324 MB free.
    long lFrei = lRuntime.maxMemory() - (lRuntime.totalMemory() - lRuntime.freeMemory());
    // Below a quarter of max, e.g. under 256 MB for 1024 MB. With 324 MB free, nothing happens.
    if (lFrei < lRuntime.maxMemory() / 4)
    {
      LogManager.getLogger(DanProgramGarbageCollectHandlerDefault.class).debug("Speicher knapp vor " + pType + ": " + lFrei + " Bytes frei");
      // Only a request to the JVM; pType is only logged.
      System.gc();
    }
  }
}
