package dan.util;

/** Ein Element mit seiner Position in der Ausgangsliste (DanUtil.sucheIndex). */
public class SucheIndexWrapper<E>
{
  private final E iElement;
  /**
   * Both fields are final, so the pair is fixed once created.
   */
  private final int iIndex;

  public SucheIndexWrapper(E pElement, int pIndex)
  {
    iElement = pElement;
    iIndex = pIndex;
  }

  public E getElement()
  {
    return iElement;
  }

  public int getIndex()
  {
    return iIndex;
  }
}
