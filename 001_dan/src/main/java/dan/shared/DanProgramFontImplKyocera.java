package dan.shared;

import dan.gui.DanProgramFontDefault;

/** Schrift des Programms TulZZ2: die Maskenschrift zwei Punkt groesser als die Standardschrift. */
public class DanProgramFontImplKyocera extends DanProgramFontDefault
{
  private static final DanProgramFontImplKyocera sInstance = new DanProgramFontImplKyocera();

  private DanProgramFontImplKyocera()
  {
    // Two points above the default mask size, e.g. 12 becomes 14.
    super(SIZE_MASK + 2);
  }

  public static DanProgramFontImplKyocera getInstance()
  {
    return sInstance;
  }
}
