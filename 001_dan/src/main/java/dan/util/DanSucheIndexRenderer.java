package dan.util;

/** Rendert ein SucheIndexWrapper-Element mit dem Renderer des eingepackten Elements. */
public class DanSucheIndexRenderer<E> implements DanSucheObjectRenderer<SucheIndexWrapper<E>>
{
  private final DanSucheObjectRenderer<E> iRenderer;

  public DanSucheIndexRenderer(DanSucheObjectRenderer<E> pRenderer)
  {
    iRenderer = pRenderer;
  }

  @Override
  public String getText(SucheIndexWrapper<E> pElement)
  {
    // Only the wrapped element is rendered, so the wrapper itself never shows in the text.
    return iRenderer.getText(pElement.getElement());
  }
}
