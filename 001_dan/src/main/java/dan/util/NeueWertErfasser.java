package dan.util;

/** Nimmt den in einer Maske neu erfassten Wert entgegen, wenn die Maske geschlossen wird. */
public interface NeueWertErfasser
{
  void neueWertErfast(Object pNeueWert);

  void setAutomatischNeueWertErfassen(boolean pFlag);

  /** Soll der Wert beim Schliessen der Maske automatisch uebernommen werden? */
  boolean getAutomatischNeueWertErfassen();
}
