package dan.util;

import java.io.Serializable;

/** Binaerdaten (z.B. ein Bild oder ein Dokument) als Wert eines Feldes. */
public class DanByteArray implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final byte[] iBytes;

  public DanByteArray(byte[] pBytes)
  {
    // Keeps the given array itself, so later changes by the caller show through.
    iBytes = pBytes;
  }

  public byte[] getBytes()
  {
    return iBytes;
  }
}
