/*
 * Single-line text field used as the base of the mask input fields. A custom document enforces an
 * optional length limit, and a document listener forwards text changes to the action listeners;
 * empty text maps to a null value.
 */
package dan.gui;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DanTextField extends JTextField implements DanGuiEditElement {

	/**
	 * -1 means no limit; it is read on every insert, so a new limit applies only to later input.
	 */
	private int iMaximumLength = -1;

	public DanTextField() {
		super();
		setDocument(new LengthDocument());
		// DanChangeActionSource is given fireActionPerformed, so text changes can reach listeners
		// added with addActionListener, not only the Enter key.
		getDocument().addDocumentListener(new DanChangeActionSource(this::fireActionPerformed));
	}

	public DanTextField(String pText) {
		// Chaining to this() installs the limited document before the text is set.
		this();
		setText(pText);
	}

	/** Begrenzt die Anzahl der eingebbaren Zeichen (-1: unbegrenzt) */
	public void setMaximumLength(int pMaximumLength) {
		iMaximumLength = pMaximumLength;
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
		setText("");
	}

	private class LengthDocument extends PlainDocument {
		@Override
		public void insertString(int pOffs, String pStr, AttributeSet pAttr) throws BadLocationException {
			if (pStr == null) {
				return;
			}
			if (iMaximumLength >= 0 && getLength() + pStr.length() > iMaximumLength) {
				// Cuts the insert to the space left: with limit 10 and length 8, pasting "abcde"
				// keeps "ab"; if the text is already over the limit, nothing is inserted.
				pStr = pStr.substring(0, Math.max(0, iMaximumLength - getLength()));
			}
			super.insertString(pOffs, pStr, pAttr);
		}
	}
}
