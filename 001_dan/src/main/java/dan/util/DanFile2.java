package dan.util;

/** Eine Datei zu einem DanFilePath, deren Pfad normalisiert ist ("." und ".." aufgeloest). */
public class DanFile2 extends DanFile
{
  private static final long serialVersionUID = 1L;

  public DanFile2(DanFilePath pPath)
  {
    // Always normalized, unlike DanFile(DanFilePath), which keeps the path as given.
    super(pPath, true);
  }
}
