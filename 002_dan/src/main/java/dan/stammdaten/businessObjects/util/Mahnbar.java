package dan.stammdaten.businessObjects.util;

/** Ein Beleg, der angemahnt werden kann. */
public interface Mahnbar {
}
