package dan.shared;

/** Symbolliste ohne programmeigene Symbole. */
public class DanProgramIconListDefault implements DanProgramIconList
{
}
