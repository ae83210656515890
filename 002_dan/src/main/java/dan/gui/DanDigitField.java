/*
 * A right-aligned text field whose document filter strips every non-digit from typed, pasted or
 * set text. Values are read and written as Long, and empty text stands for null.
 */
package dan.gui;

import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Textfeld fuer ganze Zahlen.
 */
public class DanDigitField extends DanTextField {

	public DanDigitField() {
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass pBypass, int pOffset, String pText, AttributeSet pAttr)
					throws BadLocationException {
				super.insertString(pBypass, pOffset, digits(pText), pAttr);
			}

			@Override
			public void replace(FilterBypass pBypass, int pOffset, int pLength, String pText, AttributeSet pAttr)
					throws BadLocationException {
				super.replace(pBypass, pOffset, pLength, digits(pText), pAttr);
			}
		});
	}

	private static String digits(String pText) {
		return pText == null ? null : pText.replaceAll("[^0-9]", "");
	}

	public Long getLongNumber() {
		String lText = getText();
		// Empty text gives null. A digit string beyond Long.MAX_VALUE makes Long.valueOf throw
		// NumberFormatException.
		return lText == null || lText.isEmpty() ? null : Long.valueOf(lText);
	}

	public void setLongNumber(Long pNumber) {
		setText(pNumber == null ? "" : pNumber.toString());
	}

	public void setText(Long pNumber) {
		setLongNumber(pNumber);
	}

	@Override
	public void setPreferredValue(Object pValue) {
		// Any Number is accepted and cut to a long, so 12.9 becomes 12. A value that is not a
		// Number throws ClassCastException.
		setLongNumber(pValue == null ? null : ((Number) pValue).longValue());
	}

	@Override
	public Object getPreferredValue() {
		return getLongNumber();
	}
}
