/*
 * Cells holding a DanIconLabel copy its icon, text, tooltip and alignment; other values show as
 * plain text.
 */
package dan.gui.renderer;

import javax.swing.table.DefaultTableCellRenderer;

import dan.util.DanIconLabel;

/** Tabellenzelle fuer ein DanIconLabel: Symbol, Text und Tooltip des Labels */
public class DanIconLabelRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	protected void setValue(Object pValue) {
		if (pValue instanceof DanIconLabel) {
			DanIconLabel lLabel = (DanIconLabel) pValue;
			setIcon(lLabel.getIcon());
			setText(lLabel.getText());
			setToolTipText(lLabel.getToolTipText());
			setHorizontalAlignment(lLabel.getHorizontalAlignment());
		} else {
			// One renderer component serves every cell, so the previous label's icon and tooltip
			// must be cleared here.
			setIcon(null);
			setToolTipText(null);
			super.setValue(pValue);
		}
	}
}
