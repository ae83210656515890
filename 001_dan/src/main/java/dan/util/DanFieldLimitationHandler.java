package dan.util;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Zeigt an einem Textfeld nach jeder Aenderung, wie viele Zeichen von hoechstens wie vielen belegt sind (der Painter:
 * Tooltip, ab 90 % ein orangefarbener Rahmen).
 */
public class DanFieldLimitationHandler {

	private final WBFieldLimitationLimit iLimit;
	private final WBFieldLimitationValue iValue;
	private final WBFieldLimitationPainter iPainter;

	public DanFieldLimitationHandler(WBFieldLimitationLimit pLimit, WBFieldLimitationValue pValue, WBFieldLimitationPainter pPainter) {
		iLimit = pLimit;
		iValue = pValue;
		iPainter = pPainter;
	}

	public void limitField(JTextComponent pField) {
		pField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent pEvent) {
				paint();
			}

			@Override
			public void removeUpdate(DocumentEvent pEvent) {
				paint();
			}

			// Attribute changes don't alter the length, so nothing is repainted here.
			@Override
			public void changedUpdate(DocumentEvent pEvent) {
			}
		});
		// Painted once right away, so text already in the field is shown before any edit.
		paint();
	}

	private void paint() {
		iPainter.paintLimitation(iValue.retrieveLength(), iLimit.retrieveLimit());
	}

	/** Die Laenge des Textes eines Swing-Textfelds */
	public static class DanFieldLimitationValueOldFramework implements WBFieldLimitationValue {

		private final JTextComponent iField;

		public DanFieldLimitationValueOldFramework(JTextComponent pField) {
			iField = pField;
		}

		@Override
		public int retrieveLength() {
			return iField.getDocument().getLength();
		}
	}

	/** Tooltip "n von m Zeichen" und, ab 90 % der Zeichen, ein orangefarbener Rahmen am Swing-Textfeld */
	public static class DanFieldLimitationPainterOldFramework implements WBFieldLimitationPainter {

		private final JTextComponent iField;
		private final Border iBorder;

		public DanFieldLimitationPainterOldFramework(JTextComponent pField) {
			iField = pField;
			// The field's own border, put back once the length drops below 90 % of the limit.
			iBorder = pField.getBorder();
		}

		@Override
		public void paintLimitation(int pLength, int pLimit) {
			iField.setToolTipText(pLength + " von " + pLimit + " Zeichen");
			// Integer form of length >= 90 % of limit: with a limit of 200 the border turns orange
			// from 180 characters on.
			iField.setBorder(pLength * 10 >= pLimit * 9 ? BorderFactory.createLineBorder(Color.ORANGE, 2) : iBorder);
		}
	}
}
