package dan.gui;

import javax.swing.JEditorPane;

/** Anzeige eines Textes als HTML. */
public class DanTextFieldHtml extends JEditorPane {

	private static final long serialVersionUID = 1L;

	public DanTextFieldHtml() {
		// Sets the editor kit so that later setText calls are rendered as HTML.
		setContentType("text/html");
	}
}
