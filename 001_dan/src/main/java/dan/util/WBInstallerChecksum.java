/*
 * Computes a CRC32 checksum over a file's bytes, reading the file in 64 KiB blocks so a large file
 * never has to be held in memory all at once.
 */
package dan.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.CRC32;

/** Pruefsumme einer Datei fuer die Installation (CRC32 ueber den Inhalt). */
public class WBInstallerChecksum
{
  public long checkSum(File pFile) throws IOException
  {
    CRC32 lCrc = new CRC32();
    try (InputStream lIn = Files.newInputStream(pFile.toPath()))
    {
      byte[] lBuffer = new byte[65536];
      int lLen;
      // read returns -1 at end of file, which ends the loop; try-with-resources closes the stream
      // even when reading throws.
      while ((lLen = lIn.read(lBuffer)) > 0)
      {
        lCrc.update(lBuffer, 0, lLen);
      }
    }
    return lCrc.getValue();
  }
}
