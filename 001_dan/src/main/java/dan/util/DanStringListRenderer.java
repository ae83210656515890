package dan.util;

/** Text eines Elements fuer DanStringList. */
public interface DanStringListRenderer<E>
{
  /**
   * Returning null or an empty text leaves the element out.
   */
  String getText(E pElement);
}
