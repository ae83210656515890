/*
 * Supplies the screen size, corrected dialog sizes and a hook for closing the system-property
 * dialog.
 */
package dan.shared;

import java.awt.Dimension;

/** Groessen und Verhalten der Dialoge. */
public interface DanProgramDialogHandler
{
  void doSystemPropertyDialogClosing();

  Dimension getViewScreen();

  int getKorrektedDialogWidth(int pWidth);

  int getKorrektedDialogHeight(int pHeight);
}
