package dan.shared;

/** Der angemeldete Anwender. */
public interface DanProgramDatabaseDataUser
{
  /**
   * The same Handzeichen that isDeveloper(boolean, String) takes as pHDZ.
   */
  String getHandzeichen();
}
