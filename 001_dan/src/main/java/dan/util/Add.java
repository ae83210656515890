package dan.util;

/** Addition zweier Werte (DanUtil.add). */
public interface Add<E>
{
  /**
   * Combines two values of type E into their sum.
   */
  E add(E pE1, E pE2);
}
