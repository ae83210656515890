/*
 * A JComboBox over an Object model, by default a DanMutableComboBoxModel, that reports the model's
 * empty and all entries as null and keeps a DanTextField in step with the selection. One installed
 * renderer dispatches to a renderer for the shown value or one for popup rows, both set later.
 * setSelectedItem is the central path: clearValue and setPreferredValue go through it, it maps
 * null to NULL_WERT when the model has one, and it reloads the model for unknown items.
 */
package dan.gui.comboBox;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

import dan.gui.DanGuiEditElement;
import dan.gui.DanTextField;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * ComboBox auf einem DanMutableComboBoxModel.
 */
public class DanComboBox2 extends JComboBox<Object> implements DanGuiEditElement {

	/**
	 * Set on every setSelectedItem to the item's toString, or empty for null.
	 */
	private final DanTextField iTextField = new DanTextField();
	private ListCellRenderer<Object> iPopupRenderer;
	private ListCellRenderer<Object> iTextFieldRenderer;

	public DanComboBox2() {
		this(new DanMutableComboBoxModel());
	}

	public DanComboBox2(ComboBoxModel<Object> pModel) {
		super(pModel);
		super.setRenderer(new ListCellRenderer<Object>() {
			private final DefaultListCellRenderer iDefault = new DefaultListCellRenderer();

			@Override
			public Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex, boolean pSelected,
					boolean pFocus) {
				// Index -1 is the shown value in the closed box, popup rows are 0 and up; without
				// a text-field renderer the popup renderer serves both, and without either the
				// DefaultListCellRenderer.
				ListCellRenderer<Object> lRenderer = pIndex < 0 ? iTextFieldRenderer : iPopupRenderer;
				if (lRenderer == null) {
					lRenderer = iPopupRenderer;
				}
				if (lRenderer != null) {
					return lRenderer.getListCellRendererComponent((JList<Object>) pList, pValue, pIndex, pSelected, pFocus);
				}
				return iDefault.getListCellRendererComponent(pList, pValue, pIndex, pSelected, pFocus);
			}
		});
	}

	public DanComboBox2(ComboBoxModel<Object> pModel, int pWidth) {
		this(pModel);
		dan.gui.GUIFactory.setComponentSize(this, pWidth);
	}

	public DanMutableComboBoxModel getDanModel() {
		return (DanMutableComboBoxModel) getModel();
	}

	/** Textfeld, das den ausgewaehlten Wert darstellt (Basis fuer Renderer) */
	public DanTextField getTextField() {
		return iTextField;
	}

	/** Renderer fuer die Eintraege der Auswahlliste */
	public void setPopupRenderer(ListCellRenderer pRenderer) {
		iPopupRenderer = pRenderer;
	}

	/** Renderer fuer den angezeigten (ausgewaehlten) Wert */
	public void setTextFieldRenderer(ListCellRenderer pRenderer) {
		iTextFieldRenderer = pRenderer;
	}

	/** Renderer fuer den angezeigten Wert auf Basis eines Tabellen-Renderers */
	public void setTextFieldRenderer(final TableCellRenderer pRenderer) {
		// One JTable is shared by all calls; the table renderer is always asked for row 0, column
		// 0, with pFocus as hasFocus.
		final JTable lTable = new JTable();
		iTextFieldRenderer = new ListCellRenderer<Object>() {
			@Override
			public Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex, boolean pSelected,
					boolean pFocus) {
				return pRenderer.getTableCellRendererComponent(lTable, pValue, pSelected, pFocus, 0, 0);
			}
		};
	}

	/** Laedt das Model neu und entfernt die Auswahl */
	public void clearComboBox() {
		if (getModel() instanceof DanMutableComboBoxModel) {
			getDanModel().requery();
		}
		clearValue();
	}

	/** Ausgewaehltes Objekt; der Leer-Eintrag liefert null */
	public Object getSelectedItemFull() {
		Object lItem = getSelectedItem();
		// Only the very NULL_WERT object maps to null; any other item is returned as is.
		return lItem == DanMutableComboBoxModel.NULL_WERT ? null : lItem;
	}

	/** Ausgewaehltes Objekt; Leer- und Alle-Eintrag liefern null */
	public Object getSelectedItemFullFiltered() {
		Object lItem = getSelectedItem();
		return DanMutableComboBoxModel.isMarker(lItem) ? null : lItem;
	}

	/** Der ausgewaehlte Datensatz; Leer- und Alle-Eintrag (und andere Eintraege) liefern null */
	public BusinessObject getSelectedBOItemFull() {
		Object lItem = getSelectedItemFullFiltered();
		// Example: a selected String yields null here, although getSelectedItemFullFiltered
		// returns it.
		return lItem instanceof BusinessObject ? (BusinessObject) lItem : null;
	}

	public BusinessObject getSelectedBusinessObject() {
		return getSelectedBOItemFull();
	}

	public Object getSelectedItemFiltered() {
		return getSelectedItemFullFiltered();
	}

	public Object getSelectedObject() {
		return getSelectedItemFullFiltered();
	}

	public boolean isNullWert() {
		Object lItem = getSelectedItem();
		// Also true when nothing is selected at all.
		return lItem == null || lItem == DanMutableComboBoxModel.NULL_WERT;
	}

	public void setSelectedAlleWert() {
		setSelectedItem(DanMutableComboBoxModel.ALLE_WERT);
	}

	@Override
	public void setSelectedItem(Object pItem) {
		// Example: clearValue on a model with a null entry selects NULL_WERT, so isNullWert is
		// true and getSelectedItemFull returns null; without such an entry the selection becomes
		// null.
		if (pItem == null && getModel() instanceof DanMutableComboBoxModel && getDanModel().hasNullWert()) {
			pItem = DanMutableComboBoxModel.NULL_WERT;
		}
		// ein Eintrag, den das Model (noch) nicht kennt: Model neu laden
		if (pItem != null && getModel() instanceof DanMutableComboBoxModel && getDanModel().getIndexOf(pItem) < 0) {
			// A non-editable JComboBox leaves the selection unchanged for an item not found in its
			// model, so the reload comes first; it runs only for missing items.
			getDanModel().requery();
		}
		super.setSelectedItem(pItem);
		iTextField.setText(pItem == null ? "" : pItem.toString());
	}

	@Override
	public void setPreferredValue(Object pValue) {
		setSelectedItem(pValue);
	}

	@Override
	public Object getPreferredValue() throws dan.exceptionHandling.DanException {
		// Empty and all entries read as null here, so a bound field never receives a marker
		// object.
		return getSelectedItemFullFiltered();
	}

	@Override
	public void clearValue() {
		setSelectedItem(null);
	}
}
