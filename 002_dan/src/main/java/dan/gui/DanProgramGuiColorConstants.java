/*
 * Contract for looking up the colours the interface paints with, from theme and text colours to
 * table, tab and border colours; DanProgramGuiConstantsDefault supplies one implementation.
 */
package dan.gui;

import java.awt.Color;

/** Die Farben der Oberflaeche eines Programms. */
public interface DanProgramGuiColorConstants
{
  Color getThemeColor();

  Color getColorDanEditableText();

  Color getColorDanNonEditableText();

  Color getColorDanEditableField();

  Color getColorDanNonEditableField();

  Color getColorTableCellRendererBackGround();

  Color getColorTableHeaderColor();

  Color getColorTableStorniertText();

  Color getColorDeactivatedTab();

  Color getColorComponentBorder();
}
