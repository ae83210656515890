package dan.stammdaten.businessObjects;

/** Ein Objekt, das storniert werden kann. */
public interface Stornierbar
{
  Boolean getStorniert();
}
