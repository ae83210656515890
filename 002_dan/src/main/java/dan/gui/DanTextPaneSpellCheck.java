package dan.gui;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

/** Textfeld mit Formatierung (fuer die Rechtschreibpruefung mit DanButtonSpellCheck); nach setText folgt afterSetText(). */
public class DanTextPaneSpellCheck extends JTextPane {

	private static final long serialVersionUID = 1L;

	public DanTextPaneSpellCheck(StyledDocument pDocument) {
		super(pDocument);
	}

	@Override
	public void setText(String pText) {
		// The hook runs only after the new text is in the document, so highlighting applies to the
		// new content.
		super.setText(pText);
		afterSetText();
	}

	/** Nach jedem setText (z.B. um Teile des Textes hervorzuheben) */
	protected void afterSetText() {
	}
}
