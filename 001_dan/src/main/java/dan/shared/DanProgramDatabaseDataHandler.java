package dan.shared;

/** Angemeldeter Anwender und aktueller Mandant. */
public interface DanProgramDatabaseDataHandler
{
  /**
   * May return null; the old-framework handler does so when the application has no connection.
   */
  DanProgramDatabaseDataUser getCurrentUser();

  DanProgramDatabaseDataMandant getCurrentMandant();
}
