package dan.util;

import dan.shared.DanProgramAppServerBildHandler;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.logging.DanLogger;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Legt ein neu gewaehltes Bild eines Datensatzes verkleinert im Bildverzeichnis des Programms ab
 * (DanProgramAppServerBildHandler), damit es jeder Arbeitsplatz und der Applikationsserver findet.
 */
public class WBAppServerBildUtil
{
  /**
   * Liegt das Bild pPfad (Spalte pSpalte von pBusinessObject) noch nicht im Bildverzeichnis, wird es auf hoechstens
   * pBreite x pHoehe verkleinert dort als PNG abgelegt und die Spalte auf die Ablage gesetzt. Ergebnis: die neue
   * Ablage, null wenn nichts abgelegt wurde (kein Bild, kein Bildverzeichnis oder schon abgelegt).
   */
  public String checkBildAppServerImageNew(BusinessObject pBusinessObject, String pSpalte, String pPfad, DanProgramAppServerBildHandler.BILD_TYPE pTyp,
      int pBreite, int pHoehe) throws Exception
  {
    File lVerzeichnis = DanProgramAppServerBildHandler.getBildVerzeichnis(pTyp);
    if (lVerzeichnis == null || pPfad == null || pPfad.trim().isEmpty())
      return null;
    File lBild = new File(pPfad);
    // Both paths are normalized. A picture already inside the folder is left alone, so a stored
    // picture is not copied again.
    if (lBild.getAbsoluteFile().toPath().normalize().startsWith(lVerzeichnis.getAbsoluteFile().toPath().normalize()))
      return null;
    BufferedImage lOriginal = DanUtilImage.getImageLoading().loadImage(pPfad);
    // Only shrinks, never enlarges: the factor is capped at 1 and taken from the tighter side. For
    // example, 2000x1000 into 500x500 gives 0.25, so 500x250.
    double lFaktor = Math.min(1d, Math.min((double)pBreite / lOriginal.getWidth(), (double)pHoehe / lOriginal.getHeight()));
    // At least 1 pixel, so a very thin picture still yields a valid image size.
    int lBreite = Math.max(1, (int)Math.round(lOriginal.getWidth() * lFaktor));
    int lHoehe = Math.max(1, (int)Math.round(lOriginal.getHeight() * lFaktor));
    // ARGB keeps transparency in the PNG.
    BufferedImage lKlein = new BufferedImage(lBreite, lHoehe, BufferedImage.TYPE_INT_ARGB);
    Graphics2D lGraphics = lKlein.createGraphics();
    lGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    lGraphics.drawImage(lOriginal, 0, 0, lBreite, lHoehe, null);
    lGraphics.dispose();
    Files.createDirectories(lVerzeichnis.toPath());
    // The random name keeps repeated uploads from overwriting each other.
    File lAblage = new File(lVerzeichnis, UUID.randomUUID() + ".png");
    ImageIO.write(lKlein, "png", lAblage);
    // From here the column points at the copy. After a failed save,
    // exceptionHandlerBilderAppServer resets it.
    pBusinessObject.setValue(pSpalte, lAblage.getPath());
    return lAblage.getPath();
  }

  /** Nach einem Fehler beim Speichern: die neue Ablage pAblage (oder null) loeschen und die Spalte wieder auf pPfad setzen */
  public void exceptionHandlerBilderAppServer(Exception pEx, String pAblage, BusinessObject pBusinessObject, String pSpalte, String pPfad)
  {
    // null means nothing was stored, so the column still holds the original path.
    if (pAblage == null)
      return;
    DanLogger.getLogger().info("Bild " + pAblage + " verworfen: " + pEx.getMessage());
    new File(pAblage).delete();
    pBusinessObject.setValue(pSpalte, pPfad);
  }
}
