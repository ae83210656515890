package dan.util;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/** Ein Tabellenwert aus Symbol und Text mit Tooltip; Exporte nehmen ihn nicht als Text (DanIconContainer). */
public class DanIconLabel extends JLabel implements DanIconContainer
{
  private static final long serialVersionUID = 1L;

  private Integer iFixedWidth;

  public DanIconLabel(Icon pIcon, String pText, String pToolTip)
  {
    this(pIcon, pText, pToolTip, SwingConstants.LEFT);
  }

  public DanIconLabel(Icon pIcon, String pText, String pToolTip, int pHorizontalAlignment)
  {
    super(pText, pIcon, pHorizontalAlignment);
    setToolTipText(pToolTip);
  }

  /** pNurSymbol: nur das Symbol, mittig (z.B. im Ausdruck) */
  public DanIconLabel(Icon pIcon, String pText, String pToolTip, int pHorizontalAlignment, boolean pNurSymbol)
  {
    // Symbol only: the text is dropped and the symbol centred, whatever alignment was passed.
    this(pIcon, pNurSymbol ? null : pText, pToolTip, pNurSymbol ? SwingConstants.CENTER : pHorizontalAlignment);
  }

  /** Feste Breite in Pixeln (null: nach Inhalt) */
  public void setFixedWidth(Integer pWidth)
  {
    iFixedWidth = pWidth;
  }

  @Override
  public Dimension getPreferredSize()
  {
    Dimension lSize = super.getPreferredSize();
    // Only the width is fixed. The height still follows the content.
    return iFixedWidth == null ? lSize : new Dimension(iFixedWidth.intValue(), lSize.height);
  }
}
