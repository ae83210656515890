package dan.controlling.basic.detaildata;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailButtonPanel;
import dan.gui.buttonpanel.DanDetailDefaultAdapter;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Stornierbar;

/**
 * Detailtabelle einer Maske: die Zeilen (getModelData) mit Spalten (getModelColumn...), darueber die
 * Knopfleiste. Ohne eigenen Listener loescht die Knopfleiste die gewaehlte Zeile ueber den Controller
 * (deleteDetailData) und druckt die Maske. Ein Doppelklick geht an actionOnDoubleClick.
 */
public abstract class BasicTablePanel extends BasicPanel {

	private final String iTableName;
	/**
	 * The model and table are created before the constructor body runs, and the table reads the
	 * model at once. Subclass getModel... methods must therefore cope with subclass fields that
	 * are not yet set.
	 */
	private final BasicObjectTableModel iModel = new BasicObjectTableModel(this);
	private final DanTable iTable = new DanTable(iModel);
	private final DanDetailButtonPanel iButtonPanel;
	private final DanPanel iButtonRow = GUIFactory.getPanelSub();
	/**
	 * Never null: leseModell replaces both a null result and a failed read with an empty list.
	 */
	private ArrayList iData = new ArrayList<>();
	private boolean iModify = true;
	private boolean iMouseClickActivated = true;
	/**
	 * False by default, so the controller's rights do not limit changes in the table.
	 */
	private boolean iRightsConnected;

	public BasicTablePanel(BasicController pController, ResourceBundle pResources, String pTableName) {
		super(pController, pResources);
		iTableName = pTableName;
		iTable.setName(pTableName);
		iButtonPanel = new DanDetailButtonPanel(pController);
		iButtonPanel.setDanDetailListener(new DanDetailDefaultAdapter() {
			@Override
			public void deleteButton_ActionPerformed() {
				// With no selection, or a row that is not a BusinessObject, delete does nothing.
				if (getCurrentObject() instanceof BusinessObject) {
					controller.deleteDetailData((BusinessObject) getCurrentObject());
				}
			}

			@Override
			public void printButton_ActionPerformed() {
				controller.printDetailData();
			}
		});
		// Every final selection change updates the delete button.
		iTable.getSelectionModel().addListSelectionListener(pEvent -> {
			if (!pEvent.getValueIsAdjusting()) {
				updateAfterRowChangeGuiFollowUp();
			}
		});
		iTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent pEvent) {
				// The lRow >= 0 check keeps clicks that hit no row away from actionOnDoubleClick.
				int lRow = iTable.getRowNr(iTable.rowAtPoint(pEvent.getPoint()));
				if (iMouseClickActivated && pEvent.getClickCount() == 2 && lRow >= 0) {
					try {
						actionOnDoubleClick(lRow, iTable.getModelColumnAtPoint(pEvent.getPoint()), getObjectForRow(lRow));
					} catch (Exception pEx) {
						controller.findAndShowErrorMessage(pEx);
					}
				}
			}
		});
	}

	/** Baut die Tabelle mit der Knopfleiste auf und liest die Zeilen */
	public void doJbInit() {
		setLayout(new BorderLayout());
		iButtonRow.addToPanel(iButtonPanel, 0, 0);
		add(iButtonRow, BorderLayout.NORTH);
		add(new DanScrollPane(iTable), BorderLayout.CENTER);
		try {
			// init runs before the structure change so that columns set up there are picked up.
			// Widths are set afterwards because a structure change rebuilds the column model and
			// drops earlier widths.
			init();
			iModel.fireTableStructureChanged();
			for (int i = 0; i < getModelColumnCount(); i++) {
				iTable.getColumnModel().getColumn(i).setPreferredWidth(getModelColumnWidth(i));
			}
		} catch (Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}
		// die Unterklasse ist hier evtl. noch nicht fertig aufgebaut: nur die Zeilen lesen
		leseModell();
	}

	/** Weitere Einrichtung der Unterklasse vor dem ersten Lesen */
	protected void init() throws Exception {
	}

	// ------------------------------------------------------------ Modell

	/** Die Zeilen der Tabelle */
	public abstract ArrayList getModelData() throws Exception;

	public abstract int getModelColumnCount();

	public abstract int getModelColumnWidth(int pColumnNr);

	public abstract String getModelColumnName(int pColumnNr);

	public abstract Class getModelColumnClass(int pColumnNr);

	public abstract Object getModelValueAt(int pRowNr, int pColumnNr);

	/** Darf die Zelle bearbeitet werden (bei Aenderungsrecht)? Ohne Angabe nicht */
	public boolean getModelColumnIsCellEditable(int pRowNr, int pColumnNr) {
		return false;
	}

	/** Uebernimmt den bearbeiteten Wert einer Zelle; Unterklassen mit bearbeitbaren Zellen setzen ihn */
	public void setModelColumnValueAt(Object pValue, int pRowNr, int pColumnNr) {
	}

	/** Liest die Zeilen neu; die gewaehlte Zeile bleibt gewaehlt, soweit es sie noch gibt */
	public void updateModel() {
		leseModell();
		updateAfterRowChangeGuiFollowUp();
	}

	/** Liest die Zeilen neu (die gewaehlte bleibt gewaehlt), ohne die Folgeaktualisierung der Unterklasse */
	private void leseModell() {
		// ein offener Editor uebernimmt seinen Wert in seine Zeile, bevor die Zeilen ersetzt werden
		closeEditors();
		// Taken before the rows are replaced. indexOf matches by equals, so an equal new object
		// counts as the same row.
		Object lSelected = getCurrentObject();
		try {
			ArrayList lData = getModelData();
			// A null list from getModelData means no rows.
			iData = lData == null ? new ArrayList<>() : lData;
		} catch (Exception pEx) {
			// After a failed read the table shows no rows.
			iData = new ArrayList<>();
			controller.findAndShowErrorMessage(pEx);
		}
		fireTableDataChanged();
		int lIndex = lSelected == null ? -1 : iData.indexOf(lSelected);
		// If the old object is gone, the table keeps the empty selection left by the data change.
		if (lIndex >= 0) {
			iTable.setRowSelection(lIndex);
		}
	}

	public void fireTableDataChanged() {
		// An open editor is ended before the data changes, so its row and column cannot point into
		// new rows.
		closeEditors();
		iModel.fireTableDataChanged();
	}

	public int getModelRowCount() {
		return iData.size();
	}

	public Object getObjectForRow(int pRowNr) {
		return pRowNr < 0 || pRowNr >= iData.size() ? null : iData.get(pRowNr);
	}

	public ArrayList getAllObjects() {
		// Returns the live list, not a copy; changes show in the table only after
		// fireTableDataChanged.
		return iData;
	}

	/** Das Objekt der gewaehlten Zeile; null ohne Auswahl */
	public Object getCurrentObject() {
		return getObjectForRow(iTable.getRowNr(iTable.getSelectedRow()));
	}

	@Override
	public BusinessObject getCurrentDetailData() {
		Object lCurrent = getCurrentObject();
		return lCurrent instanceof BusinessObject ? (BusinessObject) lCurrent : null;
	}

	// ------------------------------------------------------------ Tabelle und Knoepfe

	public DanTable getDanTable() {
		return iTable;
	}

	public String getTableName() {
		return iTableName;
	}

	public DanDetailButtonPanel getButtonPanel() {
		return iButtonPanel;
	}

	/** Die Tabelle ohne Knopfleiste */
	public void removeButtons() {
		// Only the button panel is removed; components added beside or below it stay.
		iButtonRow.remove(iButtonPanel);
	}

	/** Komponente rechts neben der Knopfleiste */
	public void addAfterButtonPanel(Component pComponent) {
		iButtonRow.addToPanel(pComponent, 1, 0, 1, HORIZONTAL);
	}

	/** Komponente unter der Knopfleiste (ueber der Tabelle) */
	public void addBelowButtonPanel(Component pComponent) {
		// y is the current component count, so each call lands below everything added earlier,
		// spanning both grid columns.
		iButtonRow.addToPanel(pComponent, 0, iButtonRow.getComponentCount(), 2, 1, HORIZONTAL);
	}

	/** pConnected: die Tabelle ist nur aenderbar, wenn auch der Controller Aenderungen erlaubt (seine Rechte) */
	public void setRightsPanelTableConnected(boolean pConnected) {
		iRightsConnected = pConnected;
	}

	/** Mehrere Zeilen gleichzeitig waehlbar */
	public void setMultiSelectActive(boolean pMultiSelect) {
		iTable.setSelectionMode(pMultiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	/** Reagiert die Tabelle auf Doppelklicks? */
	public void setMouseClickActivated(boolean pActivated) {
		iMouseClickActivated = pActivated;
	}

	public void setDefaultRenderer(Class<?> pClass, TableCellRenderer pRenderer) {
		iTable.setDefaultRenderer(pClass, pRenderer);
	}

	public void setDefaultEditor(Class<?> pClass, TableCellEditor pEditor) {
		iTable.setDefaultEditor(pClass, pEditor);
	}

	/** Beendet eine laufende Bearbeitung einer Zelle und uebernimmt ihren Wert */
	public void closeEditors() {
		// First tries to commit the value. If the editor rejects it, the edit is discarded so that
		// no editor stays open.
		if (iTable.isEditing() && !iTable.getCellEditor().stopCellEditing()) {
			iTable.getCellEditor().cancelCellEditing();
		}
	}

	/** Doppelklick auf eine Zeile; Unterklassen reagieren darauf */
	public void actionOnDoubleClick(int pRowNr, int pColumnNr, Object pObject) {
	}

	/** Nach einem Wechsel der Zeile: Loeschen nur mit gewaehlter Zeile */
	public void updateAfterRowChangeGuiFollowUp() {
		iButtonPanel.setDeleteButtonEnabled(iModify && getCurrentObject() != null);
	}

	/** Der Loeschen-Knopf storniert: nur fuer eine gewaehlte, noch nicht stornierte Zeile */
	public void updateStornoButton() {
		Object lObject = getCurrentObject();
		// getStorniert may be null; only TRUE counts as cancelled.
		boolean lStorniert = lObject instanceof Stornierbar && Boolean.TRUE.equals(((Stornierbar) lObject).getStorniert());
		iButtonPanel.setDeleteButtonEnabled(iModify && lObject != null && !lStorniert);
	}

	/** Darf in der Tabelle geaendert werden? */
	boolean isModify() {
		return iModify;
	}

	@Override
	public void updatePanel(boolean pModify) {
		super.updatePanel(pModify);
		// Example: pModify true, connected, and the controller forbids changes gives false. When
		// not connected, pModify alone decides.
		iModify = pModify && (!iRightsConnected || controller.isModifyAllowed());
		if (!iModify) {
			// Locking ends any open edit so that no cell stays in edit mode.
			closeEditors();
		}
		iButtonPanel.updatePanel(iModify);
		// Runs after iButtonPanel.updatePanel, so in the end the delete button also depends on the
		// current selection.
		updateAfterRowChangeGuiFollowUp();
	}
}
