package dan.shared;

/** Ablage fuer dauerhafte Daten eines Programms (ausserhalb der Datenbank); ein Programm setzt ihn bei Bedarf. */
public interface DanProgramPersistenceMediumHandler
{
}
