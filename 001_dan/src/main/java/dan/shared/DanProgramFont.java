package dan.shared;

import java.awt.Font;

/** Die Schrift der Masken eines Programms und die daraus folgenden Groessen. */
public interface DanProgramFont
{
  /** Die Breite pWidth (ausgelegt fuer die Standardschrift) fuer die Schrift dieses Programms. */
  int getWidthMask(int pWidth);

  Font getMask(int pStyle, int pSize);

  int getSizeMaskSmall();

  int getSizeMaskNormal();

  /**
   * Takes a float size, unlike getMask.
   */
  Font deriveFont(Font pFont, float pSize);

  int getKorrektedDialogWidth(int pWidth);

  int getKorrektedDialogHeight(int pHeight);
}
