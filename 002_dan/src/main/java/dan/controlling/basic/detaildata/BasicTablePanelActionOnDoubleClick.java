package dan.controlling.basic.detaildata;

import dan.gui.DanTable;

/** Reaktion auf den Doppelklick in eine Zeile einer Detailtabelle */
@FunctionalInterface
public interface BasicTablePanelActionOnDoubleClick {

	/**
	 * pRow is the clicked row's object, not its number, and may be null.
	 */
	void actionOnDoubleClick(DanTable pTable, BasicTablePanel pPanel, Object pRow);
}
