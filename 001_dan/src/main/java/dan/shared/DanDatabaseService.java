/*
 * A program variant that passes its name, program group and login flag unchanged to DanProgram.
 */
package dan.shared;

/** Das Programm "DatabaseService" (Datenbankdienst ohne Oberflaeche). */
public class DanDatabaseService extends DanProgram
{
  public DanDatabaseService(String pProgrammName, String pProgrammGruppe, boolean pActivateSchluesselLogin)
  {
    super(pProgrammName, pProgrammGruppe, pActivateSchluesselLogin);
  }
}
