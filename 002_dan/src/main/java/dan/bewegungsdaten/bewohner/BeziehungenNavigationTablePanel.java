package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.stammdaten.businessObjects.Bewohner;

/**
 * Navigation eines Registers: die Beziehungen des aktuellen Bewohners (Angehoerige, Betreuer, Kassen ...)
 * in einer Tabelle. Die Wahl einer Zeile zeigt sie im Register an (nach Rueckfrage bei ungespeicherten
 * Aenderungen).
 */
public abstract class BeziehungenNavigationTablePanel extends DanPanel {

	protected final BasicPanel iRegister;
	protected final BasicController iController;
	protected final ResourceBundle iResources;
	private final ArrayList<Object> iDaten = new ArrayList<>();
	private final Modell iModell = new Modell();
	private final DanTable iTabelle;
	/**
	 * True while this class changes the selection itself, so auswahlGeaendert does not treat that
	 * as a choice by the user.
	 */
	private boolean iIgnoriereAuswahl;
	/**
	 * Model row of the selection last shown or restored, -1 for none. A declined change goes back
	 * to it.
	 */
	private int iLetzteZeile = -1;

	public BeziehungenNavigationTablePanel(BasicPanel pRegister, BasicController pController, ResourceBundle pResources) {
		super();
		setSubPanel();
		iRegister = pRegister;
		iController = pController;
		iResources = pResources;
		iTabelle = new DanTable(iModell);
		iTabelle.setName(getClass().getSimpleName());
		iTabelle.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		iTabelle.getSelectionModel().addListSelectionListener(pEvent -> {
			// Reacts only to the final event, not to each step while the selection is still
			// moving.
			if (!pEvent.getValueIsAdjusting()) {
				auswahlGeaendert();
			}
		});
		addToPanel(new DanScrollPane(iTabelle), 0, 0, 1, 1, BOTH);
	}

	/** Die Beziehungen des Bewohners, die die Navigation zeigt */
	protected abstract ArrayList<?> getBeziehungen(Bewohner pBewohner);

	/** Ueberschrift der Spalte */
	protected abstract String getSpaltenname();

	/** Text einer Zeile */
	protected String getAnzeige(Object pBeziehung) {
		return String.valueOf(pBeziehung);
	}

	/** Liest die Beziehungen des aktuellen Bewohners; die gewaehlte Beziehung bleibt gewaehlt, sonst die erste */
	public void updateNavigationModel() {
		Object lGewaehlt = getSelectedObject();
		iDaten.clear();
		Object lBewohner = iController.getModel().getCurrentBusinessObject();
		// A resident that is not a Bewohner, or null from getBeziehungen, leaves the list empty.
		if (lBewohner instanceof Bewohner && getBeziehungen((Bewohner) lBewohner) != null) {
			iDaten.addAll(getBeziehungen((Bewohner) lBewohner));
		}
		// The earlier choice is found again by equals. If it is gone, the first row is taken. An
		// empty list gives -1 and clears the selection.
		int lZeile = lGewaehlt == null ? -1 : iDaten.indexOf(lGewaehlt);
		waehle(lZeile < 0 && !iDaten.isEmpty() ? 0 : lZeile, true);
	}

	public Object getSelectedObject() {
		int lZeile = iTabelle.getRowNr(iTabelle.getSelectedRow());
		// -1 or a row past the end of the list gives null.
		return lZeile < 0 || lZeile >= iDaten.size() ? null : iDaten.get(lZeile);
	}

	/** Waehlt die Zeile pZeile (-1: keine), ohne sie im Register anzuzeigen */
	public void setSelectedObject(int pZeile) {
		waehle(pZeile, false);
	}

	public void clearModel() {
		iDaten.clear();
		waehle(-1, true);
	}

	public DanTable getDanTable() {
		return iTabelle;
	}

	public int getModelRowCount() {
		return iDaten.size();
	}

	public ArrayList getModelData() {
		return new ArrayList<>(iDaten);
	}

	/**
	 * The data change is fired before selecting, because JTable drops its selection when the whole
	 * table data changes. The flag is reset in finally even if selecting throws.
	 */
	private void waehle(int pZeile, boolean pDatenGeaendert) {
		iIgnoriereAuswahl = true;
		try {
			if (pDatenGeaendert) {
				iModell.fireTableDataChanged();
			}
			if (pZeile < 0 || pZeile >= iDaten.size()) {
				iTabelle.clearSelection();
			} else {
				iTabelle.setRowSelection(pZeile);
			}
			// Records the row that is really selected, -1 when the selection was cleared.
			iLetzteZeile = iTabelle.getRowNr(iTabelle.getSelectedRow());
		} finally {
			iIgnoriereAuswahl = false;
		}
	}

	/** Der Benutzer waehlt eine andere Beziehung: das Register zeigt sie an */
	private void auswahlGeaendert() {
		int lZeile = iTabelle.getRowNr(iTabelle.getSelectedRow());
		if (iIgnoriereAuswahl || lZeile < 0 || lZeile == iLetzteZeile) {
			return;
		}
		// The user kept the unsaved changes, so the previous row is selected again without being
		// shown.
		if (!iController.checkSaveAndContinue()) {
			waehle(iLetzteZeile, false);
			return;
		}
		iLetzteZeile = lZeile;
		// Save events are ignored only while the register loads the choice, and turned back on
		// even on an exception.
		iController.setIgnoreSaveEvents(true);
		try {
			zeige(getSelectedObject());
		} finally {
			iController.setIgnoreSaveEvents(false);
		}
		iController.updateMask();
	}

	/** Zeigt die gewaehlte Beziehung im Register: das Register liest den Bewohner neu ein und zeigt die gewaehlte */
	protected void zeige(Object pBeziehung) {
		iRegister.setBusinessObject(iController.getModel().getCurrentBusinessObject());
	}

	private class Modell extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return iDaten.size();
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public String getColumnName(int pSpalte) {
			return getSpaltenname();
		}

		@Override
		public Object getValueAt(int pZeile, int pSpalte) {
			return getAnzeige(iDaten.get(pZeile));
		}
	}
}
