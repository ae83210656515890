package dan.util;

import javax.swing.text.PlainDocument;

/**
 * Dokument eines Bemerkungsfeldes, das nur erweitert werden darf: das Feld (DanMultilineTextField) schuetzt
 * den schon vorhandenen Text ueber setProtectedLength.
 */
public class DanMemoFieldExtendOnlyDocument extends PlainDocument {
}
