/*
 * Shows each combo popup entry with the text from getTextForList, which subclasses override; the
 * default uses toString.
 */
package dan.gui.renderer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Eintraege der Auswahlliste einer ComboBox mit dem Text aus getTextForList */
public class DanComboPopupRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	protected String getTextForList(Object pValue) {
		return pValue == null ? "" : pValue.toString();
	}

	@Override
	public Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex, boolean pSelected, boolean pFocus) {
		// Null goes on as an empty string, so the entry is blank instead of "null" and
		// getTextForList never sees null.
		return super.getListCellRendererComponent(pList, pValue == null ? "" : getTextForList(pValue), pIndex, pSelected, pFocus);
	}
}
