package dan.gui;

/** Die aktuell verwendeten Farben eines Programms (z.B. je Mandant abweichend von den Konstanten). */
public interface DanProgramGuiColors extends DanProgramGuiColorConstants
{
}
