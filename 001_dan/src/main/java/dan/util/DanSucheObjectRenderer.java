package dan.util;

/** Text eines Elements, in dem DanUtil.suche sucht. */
public interface DanSucheObjectRenderer<E>
{
  /**
   * A null result is stored as "null" by DanSucheStringRenderer.
   */
  String getText(E pElement);
}
