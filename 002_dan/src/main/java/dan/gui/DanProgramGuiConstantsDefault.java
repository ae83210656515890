/*
 * Fixed default colour set: each getter returns either a shared java.awt.Color constant or a newly
 * built RGB colour, so callers should compare colours with equals rather than ==.
 */
package dan.gui;

import java.awt.Color;

/** Die Standardfarben der Oberflaeche. */
public class DanProgramGuiConstantsDefault implements DanProgramGuiColorConstants
{
  @Override
  public Color getThemeColor()
  {
    // A new instance on every call.
    return new Color(0, 102, 153);
  }

  @Override
  public Color getColorDanEditableText()
  {
    return Color.BLACK;
  }

  @Override
  public Color getColorDanNonEditableText()
  {
    return Color.DARK_GRAY;
  }

  @Override
  public Color getColorDanEditableField()
  {
    return Color.WHITE;
  }

  @Override
  public Color getColorDanNonEditableField()
  {
    // Same light grey (238, 238, 238) that GUIFactory keeps in its own constant for non-editable
    // fields.
    return new Color(238, 238, 238);
  }

  @Override
  public Color getColorTableCellRendererBackGround()
  {
    return Color.WHITE;
  }

  @Override
  public Color getColorTableHeaderColor()
  {
    return new Color(220, 220, 220);
  }

  @Override
  public Color getColorTableStorniertText()
  {
    return Color.RED;
  }

  @Override
  public Color getColorDeactivatedTab()
  {
    return Color.GRAY;
  }

  @Override
  public Color getColorComponentBorder()
  {
    return Color.GRAY;
  }
}
