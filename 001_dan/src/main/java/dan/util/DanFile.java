package dan.util;

import java.io.File;

/** Eine Datei zu einem DanFilePath; mit pNormalisiert werden "." und ".." im Pfad aufgeloest. */
public class DanFile extends File
{
  private static final long serialVersionUID = 1L;

  public DanFile(DanFilePath pPath)
  {
    super(pPath.getFileName());
  }

  public DanFile(DanFilePath pPath, boolean pNormalisiert)
  {
    // normalize resolves "." and ".." on the text alone, without touching the file system:
    // a/./b/../c becomes a/c.
    super(pNormalisiert ? new File(pPath.getFileName()).toPath().normalize().toString() : pPath.getFileName());
  }
}
