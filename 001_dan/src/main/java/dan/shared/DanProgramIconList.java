package dan.shared;

/** Die Symbole eines Programms. */
public interface DanProgramIconList
{
}
