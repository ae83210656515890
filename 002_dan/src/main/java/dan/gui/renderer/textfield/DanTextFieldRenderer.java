package dan.gui.renderer.textfield;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Anzeige des gewaehlten Werts einer ComboBox mit dem Text aus getValue (null: leer) */
public abstract class DanTextFieldRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	public abstract String getValue(Object pValue);

	@Override
	public Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex, boolean pSelected, boolean pFocus) {
		// getValue is also called with null, for example when nothing is selected.
		String lText = getValue(pValue);
		return super.getListCellRendererComponent(pList, lText == null ? "" : lText, pIndex, pSelected, pFocus);
	}
}
