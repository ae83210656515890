package dan.shared;

import java.awt.Image;

/** Laedt die Bilder eines Programms. */
public interface DanProgramImage
{
  /**
   * Returns the image named pImageName for this program.
   */
  Image getImage(String pImageName);

  /**
   * Path of the mandant's images; may throw if it cannot be resolved.
   */
  String getMandantImagePath() throws Exception;
}
