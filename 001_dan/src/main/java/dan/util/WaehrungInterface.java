package dan.util;

/** Eine Waehrung, wie sie ein Geldbetrag (Money) traegt; die Hauswaehrung liefert DanWaehrungHandler. */
public interface WaehrungInterface
{
}
