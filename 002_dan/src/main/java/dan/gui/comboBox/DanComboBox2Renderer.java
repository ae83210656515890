package dan.gui.comboBox;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;


/** Eintrag einer DanComboBox2; die Unterklasse kann den Text anpassen (setText) */
public class DanComboBox2Renderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	/** Setzt den Text des Eintrags: der Text des Werts, leer fuer den Leer-Eintrag */
	protected void setText(JLabel pLabel, Object pValue) {
		// Both null and the empty entry show "". Subclasses that override setText should keep
		// this.
		pLabel.setText(pValue == null || pValue == DanMutableComboBoxModel.NULL_WERT ? "" : pValue.toString());
	}

	@Override
	public Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex, boolean pSelected, boolean pFocus) {
		// The cast holds because DefaultListCellRenderer is itself a JLabel and returns itself.
		JLabel lLabel = (JLabel) super.getListCellRendererComponent(pList, pValue, pIndex, pSelected, pFocus);
		setText(lLabel, pValue);
		return lLabel;
	}
}
