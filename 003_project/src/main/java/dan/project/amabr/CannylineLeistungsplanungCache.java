package dan.project.amabr;

/** Der Cache des Moduls ambulante Abrechnung zu einer Leistungsplanung; ihn liefert das Modul. */
public interface CannylineLeistungsplanungCache
{
}
