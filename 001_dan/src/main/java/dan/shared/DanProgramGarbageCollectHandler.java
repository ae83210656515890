package dan.shared;

/** Prueft vor speicherintensiven Vorgaengen den freien Speicher. */
public interface DanProgramGarbageCollectHandler
{
  enum TYPE
  {
    ABRECHNUNG_DRUCKEN
  }

  /**
   * pType names the operation about to run.
   */
  void memoryCheck(TYPE pType);
}
