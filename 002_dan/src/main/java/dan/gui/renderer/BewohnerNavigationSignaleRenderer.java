/*
 * Renders each resident cell of a table as one line of text: the resident's own text, then a
 * bracketed tag for each master-data signal the resident has, then up to a set number of
 * angle-bracketed permanent signals. Both parts stay off until their setters turn them on.
 */
package dan.gui.renderer;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Signal;

/**
 * Bewohner in der Navigation: Name, dahinter (je nach Filter) seine Signale in der Reihenfolge der
 * Signal-Stammdaten und bis zu n Dauersignale.
 */
public class BewohnerNavigationSignaleRenderer extends DefaultTableCellRenderer {

	private final BasicController iController;
	/**
	 * The list given is kept as is, so later changes to it show on the next repaint.
	 */
	private final ArrayList<Signal> iSignale;
	private boolean iShowStandardSignale;
	private boolean iShowDauerSignale;
	private long iMaxAnzahlDauersignale;

	public BewohnerNavigationSignaleRenderer(BasicController pController, ArrayList<Signal> pSignale) {
		iController = pController;
		iSignale = pSignale;
	}

	public void setShowStandardSignale(boolean pShow) {
		iShowStandardSignale = pShow;
	}

	public void setShowDauerSignale(boolean pShow) {
		iShowDauerSignale = pShow;
	}

	public void setMaxAnzahlDauersignale(long pMax) {
		iMaxAnzahlDauersignale = pMax;
	}

	@Override
	public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pSelected, boolean pFocus, int pRow,
			int pColumn) {
		// The super call sets selection colours and focus border before the text is replaced
		// below.
		super.getTableCellRendererComponent(pTable, pValue, pSelected, pFocus, pRow, pColumn);
		if (pValue instanceof Bewohner) {
			Bewohner lBewohner = (Bewohner) pValue;
			StringBuilder lText = new StringBuilder(String.valueOf(lBewohner));
			if (iShowStandardSignale && lBewohner.getBewohnersignalList() != null) {
				// Walking iSignale rather than the resident's map keeps the tags in master-data
				// order, the same in every row.
				for (Signal lSignal : iSignale) {
					if (lBewohner.getBewohnersignalList().containsKey(lSignal)) {
						lText.append(" [").append(lSignal).append(']');
					}
				}
			}
			if (iShowDauerSignale && lBewohner.getBewohnerDauersignale() != null) {
				long lAnzahl = 0;
				for (Object lDauersignal : lBewohner.getBewohnerDauersignale()) {
					// The count is checked before appending, so with a maximum of 2 the first two
					// are shown and the loop stops at the third; 0, the default, or less shows
					// none.
					if (lAnzahl++ >= iMaxAnzahlDauersignale) {
						break;
					}
					lText.append(" <").append(lDauersignal).append('>');
				}
			}
			setText(lText.toString());
			// Drawn disabled while the controller reports cleanup; without a controller always
			// enabled.
			setEnabled(iController == null || !iController.isCleanUp());
		}
		return this;
	}
}
