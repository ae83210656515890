/*
 * Supplies the mask fonts and converts pixel sizes for a configurable base point size. Subclasses
 * pass another size through the protected constructor, and every width and height conversion then
 * goes through the shared scale method.
 */
package dan.gui;

import dan.shared.DanProgramFont;

import java.awt.Font;

/** Maskenschrift "Dialog" in pSizeMask Punkt; Breiten und Dialoggroessen wachsen im Verhaeltnis zur Standardgroesse 12. */
public class DanProgramFontDefault implements DanProgramFont
{
  protected static final int SIZE_MASK = 12;

  private final int iSizeMask;

  public DanProgramFontDefault()
  {
    this(SIZE_MASK);
  }

  protected DanProgramFontDefault(int pSizeMask)
  {
    iSizeMask = pSizeMask;
  }

  private int scale(int pValue)
  {
    // The float cast avoids integer truncation: with size 14, a width of 100 becomes round(1400 /
    // 12.0) = 117, and with the default 12 every value comes back unchanged.
    return Math.round(pValue * (float)iSizeMask / SIZE_MASK);
  }

  @Override
  public int getWidthMask(int pWidth)
  {
    return scale(pWidth);
  }

  @Override
  public Font getMask(int pStyle, int pSize)
  {
    // Uses pSize as given; iSizeMask plays no part here.
    return new Font(Font.DIALOG, pStyle, pSize);
  }

  @Override
  public int getSizeMaskSmall()
  {
    // One point below the normal size, e.g. 11 for the default.
    return iSizeMask - 1;
  }

  @Override
  public int getSizeMaskNormal()
  {
    return iSizeMask;
  }

  @Override
  public Font deriveFont(Font pFont, float pSize)
  {
    return pFont.deriveFont(pSize);
  }

  @Override
  public int getKorrektedDialogWidth(int pWidth)
  {
    return scale(pWidth);
  }

  @Override
  public int getKorrektedDialogHeight(int pHeight)
  {
    return scale(pHeight);
  }
}
