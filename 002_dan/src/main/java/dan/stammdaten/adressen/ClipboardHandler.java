package dan.stammdaten.adressen;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/** Legt den Verweis auf eine Person (Personentyp und ID) in die Zwischenablage, um sie an anderer Stelle einzufuegen. */
public class ClipboardHandler {

	/** Text in der Zwischenablage: "Personentyp;ID", fehlende Werte leer */
	public static void putClipBoard(Long pPersonId, Long pPersonentypId) {
		// The type comes before the ID, the reverse of the parameter order: ID 42 and type 3 give
		// "3;42"; both null give ";".
		String lText = (pPersonentypId == null ? "" : pPersonentypId.toString()) + ";" + (pPersonId == null ? "" : pPersonId.toString());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(lText), null);
	}
}
