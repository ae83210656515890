/*
 * A word-wrapping text area that reports every insert and remove on its document as an ActionEvent
 * to its own listeners. It also refuses edits that start inside a protected prefix. The change
 * listener and the filter go onto whatever document the area holds, including one set later.
 */
package dan.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;
import javax.swing.event.EventListenerList;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.AbstractDocument;

/**
 * Mehrzeiliges Textfeld; jede Aenderung wird als ActionEvent gemeldet.
 */
public class DanMultilineTextField extends JTextArea implements DanGuiEditElement {

	private final EventListenerList iActionListeners = new EventListenerList();
	/**
	 * Number of leading characters that edits may not start in. A value of 0 leaves all text
	 * editable.
	 */
	private int iProtectedLength = 0;

	public DanMultilineTextField() {
		super();
		setLineWrap(true);
		setWrapStyleWord(true);
		installDocumentHandling();
	}

	@Override
	public void setDocument(javax.swing.text.Document pDocument) {
		super.setDocument(pDocument);
		// JTextArea's constructor calls setDocument before this class's fields are set. The null
		// check skips that early call, and the constructor then installs the handling exactly
		// once.
		if (iActionListeners != null) {
			installDocumentHandling();
		}
	}

	private void installDocumentHandling() {
		getDocument().addDocumentListener(new DanChangeActionSource(this::fireActionPerformed));
		if (getDocument() instanceof AbstractDocument) {
			((AbstractDocument) getDocument()).setDocumentFilter(new ProtectFilter());
		}
	}

	/** Die ersten pLength Zeichen koennen nicht mehr bearbeitet werden */
	public void setProtectedLength(int pLength) {
		iProtectedLength = pLength;
	}

	public void addActionListener(ActionListener pListener) {
		iActionListeners.add(ActionListener.class, pListener);
	}

	protected void fireActionPerformed() {
		ActionEvent lEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
		// getListeners returns an array, so a listener added during dispatch is first called on
		// the next change.
		for (ActionListener lListener : iActionListeners.getListeners(ActionListener.class)) {
			lListener.actionPerformed(lEvent);
		}
	}

	@Override
	public void setPreferredValue(Object pValue) {
		setText(pValue == null ? "" : pValue.toString());
	}

	@Override
	public Object getPreferredValue() {
		String lText = getText();
		return lText == null || lText.isEmpty() ? null : lText;
	}

	@Override
	public void clearValue() {
		// setText replaces from offset 0, so while the protected length is above 0 the filter
		// drops it and the text stays.
		setText("");
	}

	private class ProtectFilter extends DocumentFilter {
		@Override
		public void insertString(FilterBypass pBypass, int pOffset, String pText, AttributeSet pAttr) throws BadLocationException {
			// Edits starting at or after the protected length pass through, and earlier ones are
			// dropped without notice. For example, with 10 protected characters a removal at
			// offset 9 is ignored, while typing at offset 10 works.
			if (pOffset >= iProtectedLength) {
				super.insertString(pBypass, pOffset, pText, pAttr);
			}
		}

		@Override
		public void remove(FilterBypass pBypass, int pOffset, int pLength) throws BadLocationException {
			if (pOffset >= iProtectedLength) {
				super.remove(pBypass, pOffset, pLength);
			}
		}

		@Override
		public void replace(FilterBypass pBypass, int pOffset, int pLength, String pText, AttributeSet pAttr)
				throws BadLocationException {
			if (pOffset >= iProtectedLength) {
				super.replace(pBypass, pOffset, pLength, pText, pAttr);
			}
		}
	}
}
