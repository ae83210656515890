package dan.gui;

/**
 * Mehrzeiliges Feld fuer Masken, die ihren Inhalt in einen Scrollbereich legen (DanScrollerHandler).
 */
public class DanMultilineTextFieldScroll extends DanMultilineTextField {
}
