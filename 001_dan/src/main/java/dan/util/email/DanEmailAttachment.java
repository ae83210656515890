/*
 * Immutable pair of file name and content for one mail attachment.
 */
package dan.util.email;

/** Ein Mail-Anhang: Dateiname und Inhalt. */
public class DanEmailAttachment
{
  private final String iName;
  private final byte[] iContent;

  public DanEmailAttachment(String pName, byte[] pContent)
  {
    iName = pName;
    // The array is kept as passed, and getContent returns it without copying.
    iContent = pContent;
  }

  public String getName()
  {
    return iName;
  }

  public byte[] getContent()
  {
    return iContent;
  }
}
