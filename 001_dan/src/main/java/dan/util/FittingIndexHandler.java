package dan.util;

/** Ein Text, fuer den DanUtil.findFittingIndex sucht, wie viele Zeichen in eine Breite passen. */
public interface FittingIndexHandler<E extends FittingIndexHandler<E>>
{
  int getCharLength();

  /**
   * Width of the whole text, in the same unit as the width it must fit into.
   */
  int getStringWidth();

  char charAt(int pCharPos);

  /** Der Text bis pFitIndex mit angehaengtem pAdd */
  E getHandler(int pFitIndex, String pAdd);
}
