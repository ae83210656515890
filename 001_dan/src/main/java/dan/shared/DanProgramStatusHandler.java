package dan.shared;

/** Zustand des laufenden Programms. */
public interface DanProgramStatusHandler
{
}
