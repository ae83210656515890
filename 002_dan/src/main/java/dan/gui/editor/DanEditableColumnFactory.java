package dan.gui.editor;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.detaildata.BasicTablePanel;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefAdapterOld;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefValueAdapter;
import dan.gui.DanGuiEditElement;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Bearbeitbare Spalten einer Detailtabelle. Der Wert einer bearbeitbaren Zelle ist ein Behaelter
 * (WBGenericContainerDefault), den der Wertlieferant der Spalte baut; der Editor schreibt den neuen
 * Wert hinein. Bekannte Editoren (initKnownEditors): Texte (String) in einem Textfeld.
 */
public class DanEditableColumnFactory {

	/** Spalte pName; ohne Wertlieferant zeigt sie den Wert der Spalte pName des Zeilenobjekts, nicht bearbeitbar */
	public EditableColumn buildColumn(BasicPanel pPanel, int pWidth, String pDisplayName, String pName, Class<?> pColumnClass) {
		// The column starts without a value retriever, so until setValueRetriever it shows the
		// row's own value, read-only.
		return new EditableColumn(pWidth, pDisplayName, pName, pColumnClass);
	}

	/** Meldet die bekannten Editoren an der Tabelle an */
	public void initKnownEditors(BasicTablePanel pTable, BasicController pController) {
		// JTable picks default editors by column class, so this serves String columns. The editor
		// unwraps the container that such a cell holds.
		pTable.setDefaultEditor(String.class, new DanAbstractGuiEditElementEditor<String>(pController) {
			private static final long serialVersionUID = 1L;

			@Override
			protected DanGuiEditElement buildGuiEditElement() {
				// The field is built only once, on first edit, and then shared by every String
				// cell of this table.
				return GUIFactory.getFieldText(100, null);
			}
		});
	}

	/** Spalte, deren Wert und Bearbeitbarkeit ein Wertlieferant (setValueRetriever) bestimmt */
	public static class EditableColumn extends BasicTablePanelColumnDefAdapterOld {

		/**
		 * Set after construction; null means the column is read-only.
		 */
		private BasicTablePanelColumnDefValueAdapter iValueRetriever;

		EditableColumn(int pWidth, String pDisplayName, String pName, Class<?> pColumnClass) {
			super(pWidth, pDisplayName, pName, pColumnClass);
		}

		public void setValueRetriever(BasicTablePanelColumnDefValueAdapter pValueRetriever) {
			iValueRetriever = pValueRetriever;
		}

		@Override
		public Object getValue(Object pRow) {
			// Without a retriever the row must be a BusinessObject, or this throws
			// ClassCastException.
			return iValueRetriever != null ? iValueRetriever.getValue(this, pRow) : ((BusinessObject) pRow).getValue(getUniqueName());
		}

		@Override
		public boolean isEditable(Object pRow) {
			// A column without a retriever is never editable.
			return iValueRetriever != null && iValueRetriever.isEditable(this, pRow);
		}
	}
}
