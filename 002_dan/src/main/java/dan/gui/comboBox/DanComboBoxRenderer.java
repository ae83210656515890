package dan.gui.comboBox;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import dan.gui.DanTextField;

/**
 * Zeigt den gewaehlten Wert einer ComboBox in ihrem Textfeld; den Text bestimmt setText (in das Feld
 * text), ohne Anpassung der Text des Werts.
 */
public class DanComboBoxRenderer implements ListCellRenderer<Object> {

	private final DanTextField iTextField;
	protected String text;

	public DanComboBoxRenderer(DanTextField pTextField) {
		iTextField = pTextField;
	}

	protected void setText(Object pBusinessObject) {
		text = pBusinessObject == null || pBusinessObject == DanMutableComboBoxModel.NULL_WERT ? "" : pBusinessObject.toString();
	}

	@Override
	public Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex, boolean pSelected, boolean pFocus) {
		// Reset before each entry, so a subclass setText that assigns nothing shows an empty field
		// instead of the previous entry's text.
		text = "";
		setText(pValue);
		iTextField.setText(text);
		// Every entry renders into the one shared field, so its text only lasts until the next
		// call.
		return iTextField;
	}
}
