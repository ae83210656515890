package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.detaildata.BasicTablePanel;
import dan.gui.DanCheckBox;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailDefaultAdapter;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Tabelle der Datensaetze, die an der gewaehlten Beziehung eines Registers haengen (Vollmachten,
 * Betreuungsaufgaben). Neu und Doppelklick oeffnen den Dialog des Registers; abgelaufene Eintraege
 * werden nur auf Wunsch gezeigt.
 */
public abstract class BeziehungsdetailsTablePanel extends BasicTablePanel {

	protected final BasicPanel iRegister;
	private final String[] iSpalten;
	private final String[] iTitel;
	private final DanCheckBox iAbgelaufene;
	/**
	 * True until the first updateModel. While it is set, getModelData returns an empty list
	 * without querying.
	 */
	private boolean iLeer = true;

	protected BeziehungsdetailsTablePanel(BasicPanel pRegister, BasicController pController, ResourceBundle pResources, String pTabelle,
			String[] pSpalten, String[] pTitel) {
		super(pController, pResources, pTabelle);
		iRegister = pRegister;
		iSpalten = pSpalten;
		iTitel = pTitel;
		// Toggling the box queries again, with or without expired entries.
		iAbgelaufene = GUIFactory.getFieldCheckBox(resources.getString("label.abgelaufeneAnzeigen"), false, pEvent -> updateModel());
		iAbgelaufene.setName(pTabelle + "_Abgelaufene");
		getButtonPanel().setDanDetailListener(new DanDetailDefaultAdapter() {
			@Override
			public void newButton_ActionPerformed() {
				oeffneDialog(null);
			}

			@Override
			public void deleteButton_ActionPerformed() {
				if (getCurrentDetailData() != null) {
					controller.deleteDetailData(getCurrentDetailData());
				}
			}

			@Override
			public void printButton_ActionPerformed() {
				try {
					iRegister.printDetailData();
				} catch (Exception pEx) {
					controller.findAndShowErrorMessage(pEx);
				}
			}
		});
		// Runs only after iSpalten and iTitel are set.
		doJbInit();
		addAfterButtonPanel(iAbgelaufene);
	}

	/** Die Datensaetze der gewaehlten Beziehung; pAbgelaufene: auch die nicht mehr gueltigen */
	protected abstract ArrayList<? extends BusinessObject> queryDetails(boolean pAbgelaufene) throws Exception;

	/** Oeffnet den Dialog des Registers fuer den Datensatz (null: neu) */
	protected abstract void oeffneDialog(BusinessObject pDatensatz);

	public boolean getAbgelaufeAnzeigen() {
		return iAbgelaufene.isSelected();
	}

	@Override
	public ArrayList getModelData() throws Exception {
		return iLeer ? new ArrayList<>() : queryDetails(getAbgelaufeAnzeigen());
	}

	@Override
	public void updateModel() {
		// Any reload, including one from the checkbox, ends the empty state.
		iLeer = false;
		super.updateModel();
	}

	/** Leert die Tabelle (keine Beziehung gewaehlt) */
	public void clearModel() {
		iLeer = true;
		// Calls the superclass directly so iLeer stays true.
		super.updateModel();
	}

	@Override
	public void actionOnDoubleClick(int pRowNr, int pColumnNr, Object pObject) {
		// A double click opens the dialog only while the button bar is enabled.
		if (pObject instanceof BusinessObject && getButtonPanel().isEnabled()) {
			oeffneDialog((BusinessObject) pObject);
		}
	}

	@Override
	public void setEnabled(boolean pEnabled) {
		super.setEnabled(pEnabled);
		getButtonPanel().setEnabled(pEnabled);
		getButtonPanel().setNewButtonEnabled(pEnabled);
		// Delete is enabled only when a row is chosen.
		getButtonPanel().setDeleteButtonEnabled(pEnabled && getCurrentObject() != null);
	}

	@Override
	public int getModelColumnCount() {
		// die Tabelle der Oberklasse fragt schon, bevor die Spalten gesetzt sind (doJbInit baut sie neu auf)
		return iSpalten == null ? 0 : iSpalten.length;
	}

	@Override
	public int getModelColumnWidth(int pColumnNr) {
		// First column 150 wide, all others 80.
		return pColumnNr == 0 ? 150 : 80;
	}

	@Override
	public String getModelColumnName(int pColumnNr) {
		return iTitel[pColumnNr];
	}

	@Override
	public Class getModelColumnClass(int pColumnNr) {
		return Object.class;
	}

	@Override
	public Object getModelValueAt(int pRowNr, int pColumnNr) {
		Object lZeile = getObjectForRow(pRowNr);
		// iSpalten and iTitel must have the same length. Each entry of iSpalten names a value of
		// the row's BusinessObject.
		return lZeile == null ? null : ((BusinessObject) lZeile).getValue(iSpalten[pColumnNr]);
	}
}
