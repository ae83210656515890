package dan.shared;

/** Der aktuelle Mandant. */
public interface DanProgramDatabaseDataMandant
{
  /**
   * The display name of the current Mandant.
   */
  String getBezeichnung();
}
