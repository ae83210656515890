package dan.util.event;

/** Ein Tastatur-Kurzbefehl, den der KeyBoardFocusManager eines Programms abfaengt. */
public interface DanCatchKeyEvent
{
}
