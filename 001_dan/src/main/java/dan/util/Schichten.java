package dan.util;

/** Etwas, das einer Schicht zugeordnet wird, nach der Zeit getSchichtTime(). */
public interface Schichten
{
  DanDate getSchichtTime();
}
