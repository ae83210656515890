/*
 * Passes each value through the subclass's updateText and lets the default renderer draw the
 * resulting string, so selection and focus colours stay standard.
 */
package dan.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Listeneintrag mit dem Text, den die Unterklasse zum Wert liefert (updateText) */
public abstract class DanCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	public abstract String updateText(Object pValue);

	@Override
	public Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex, boolean pSelected, boolean pFocus) {
		return super.getListCellRendererComponent(pList, updateText(pValue), pIndex, pSelected, pFocus);
	}
}
