package dan.project.reporter.core.definition.util;

/** Kennzeichnet Daten, die ein Report als Bild zeichnet (z.B. eine Unterschrift); dient als Spaltentyp. */
public interface DanRPaintObjectData {
}
