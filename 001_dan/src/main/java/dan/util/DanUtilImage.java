/*
 * Loads images through ImageIO from a byte array, a file name, a stream or a URL, using one shared
 * instance from getImageLoading. Each loader passes the ImageIO result through check, which turns
 * a null result into an IOException naming the source, so callers never receive null.
 */
package dan.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/** Laedt Bilder (PNG, JPEG, GIF, BMP) ueber ImageIO; ein nicht lesbares Bild ist ein Fehler. */
public class DanUtilImage
{
  private static final DanUtilImage sImageLoading = new DanUtilImage();

  public static DanUtilImage getImageLoading()
  {
    return sImageLoading;
  }

  /**
   * ImageIO.read returns null when no registered reader recognises the data; pQuelle only labels
   * the message.
   */
  private static BufferedImage check(BufferedImage pImage, Object pQuelle) throws IOException
  {
    if (pImage == null)
      throw new IOException("Kein lesbares Bild: " + pQuelle);
    return pImage;
  }

  public BufferedImage loadImage(byte[] pData) throws IOException
  {
    // The message names just the size, e.g. "Kein lesbares Bild: 512 Bytes".
    return check(ImageIO.read(new ByteArrayInputStream(pData)), pData.length + " Bytes");
  }

  public BufferedImage loadImage(String pFilename) throws IOException
  {
    return check(ImageIO.read(new File(pFilename)), pFilename);
  }

  public BufferedImage loadImage(InputStream pStream) throws IOException
  {
    // ImageIO does not close pStream, so the caller still has to close it.
    return check(ImageIO.read(pStream), pStream);
  }

  public BufferedImage loadImage(URL pUrl) throws IOException
  {
    return check(ImageIO.read(pUrl), pUrl);
  }
}
