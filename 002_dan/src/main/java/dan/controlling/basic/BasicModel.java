package dan.controlling.basic;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Stornierbar;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.StornierbareHistorie;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.TransactionParameter;

/**
 * Daten einer Maske: die Liste der Datensaetze (queryData), der aktuelle Datensatz und das Speichern.
 * Gespeichert wird ueber TransactionHandler; ein zu loeschender Datensatz wird dabei markiert
 * (stornierbare Datensaetze stornieren sich beim Loeschen selbst).
 */
public abstract class BasicModel {

	protected BasicController controller;
	protected ResourceBundle resources;
	private ArrayList<BusinessObject> iList;
	/** Nach dem ersten Lesen ist der erste Datensatz der aktuelle (readData: ohne Datensaetze -1, neuer Datensatz) */
	private int iCurrentIndex = 0;
	private Object iFilter;
	private Object iFilterSpecial;
	private Class<?> iFilterClass;
	private boolean iSaveFilter = true;
	private BusinessObject iCopy;

	public BasicModel(BasicController pController, ResourceBundle pResources) throws Exception {
		controller = pController;
		resources = pResources;
	}

	/** Liefert die Datensaetze der Navigation; ohne Navigation eine leere Liste */
	public ArrayList queryData() throws Exception {
		return new ArrayList<BusinessObject>();
	}

	/** Liest den aktuellen Datensatz mit der ID neu aus der Datenbank; null: der vorhandene bleibt */
	protected BusinessObject selectBusinessObject(Long pBusinessObjectId) throws Exception {
		// Uses the class of the current record, so a current record must exist;
		// requeryBusinessObject checks this.
		return BusinessObjectUtil.getBusinessObject(controller.getDanConnection(), pBusinessObjectId,
				getCurrentBusinessObject().getClass());
	}

	/** Spaltenname der Navigationstabelle; null: Spalte ohne Ueberschrift */
	public String getModelColumnName(int pColumn) {
		return null;
	}

	/** Liest alle Datensaetze neu; der aktuelle Index bleibt, soweit moeglich */
	@SuppressWarnings("unchecked")
	public void readData() throws Exception {
		ArrayList lList = queryData();
		// Copied, so later changes to the list do not touch what queryData returned; null counts
		// as empty.
		iList = lList == null ? new ArrayList<>() : new ArrayList<>(lList);
		// The index is kept while it is still in range. Example: index 5 and 3 rows afterwards
		// gives 0; no rows gives -1.
		if (iCurrentIndex >= iList.size()) {
			iCurrentIndex = iList.isEmpty() ? -1 : 0;
		}
	}

	/**
	 * Reads the data lazily on first access.
	 */
	private ArrayList<BusinessObject> list() {
		if (iList == null) {
			try {
				readData();
			} catch (Exception pEx) {
				// After a failed read an empty list stays in place, so later calls do not retry
				// until readData is called.
				iList = new ArrayList<>();
				controller.findAndShowErrorMessage(pEx);
			}
		}
		return iList;
	}

	public int getModelSize() {
		return list().size();
	}

	public int getRowCount() {
		return getModelSize();
	}

	public BusinessObject getBusinessObject(int pIndex) {
		return list().get(pIndex);
	}

	public ArrayList<BusinessObject> getCurrentBusinessObjectList() {
		return list();
	}

	public int getCurrentBusinessObjectIndex() {
		return iCurrentIndex;
	}

	public void setCurrentBusinessObjectIndex(int pIndex) {
		iCurrentIndex = pIndex;
	}

	public BusinessObject getCurrentBusinessObject() {
		// Also covers -1, the index when there are no records.
		if (iCurrentIndex < 0 || iCurrentIndex >= list().size()) {
			return null;
		}
		return list().get(iCurrentIndex);
	}

	/** Liest den aktuellen Datensatz neu aus der Datenbank */
	public BusinessObject requeryBusinessObject() throws Exception {
		BusinessObject lCurrent = getCurrentBusinessObject();
		if (lCurrent != null && lCurrent.getId() != null) {
			BusinessObject lNew = selectBusinessObject(lCurrent.getId());
			if (lNew != null) {
				// Replaces only the list entry; if the read returns null the old object stays.
				list().set(iCurrentIndex, lNew);
				return lNew;
			}
		}
		return lCurrent;
	}

	public BusinessObject requeryBusinessObject(int pIndex) throws Exception {
		// Sets the index even if it is out of range; the call then returns null.
		iCurrentIndex = pIndex;
		return requeryBusinessObject();
	}

	/** Nach dem Loeschen durch einen anderen Benutzer: aus der Liste nehmen */
	public void updateModelAfterDatabaseDelete(BusinessObject pBusinessObject) throws Exception {
		int lIndex = indexOf(pBusinessObject);
		if (lIndex >= 0) {
			list().remove(lIndex);
			// Keeps pointing at the same record when an earlier row goes. Example: current 4, row
			// 2 removed, current becomes 3.
			if (lIndex < iCurrentIndex) {
				iCurrentIndex--;
			}
			// Removing the last row moves to the new last row, or to -1 when the list is empty.
			if (iCurrentIndex >= list().size()) {
				iCurrentIndex = list().size() - 1;
			}
		}
		// Called even if the record was not in the list.
		controller.refreshBusinessObject();
	}

	private int indexOf(BusinessObject pBusinessObject) {
		// Matching is by ID only; objects without an ID are never found.
		if (pBusinessObject == null || pBusinessObject.getId() == null) {
			return -1;
		}
		for (int i = 0; i < list().size(); i++) {
			if (pBusinessObject.getId().equals(list().get(i).getId())) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------ Speichern

	private static ArrayList<BusinessObject> listOf(BusinessObject pBusinessObject) {
		ArrayList<BusinessObject> lList = new ArrayList<>();
		lList.add(pBusinessObject);
		return lList;
	}

	/** Speichert den Hauptdatensatz; ein neuer wird danach in der Liste ausgewaehlt */
	public void save(BusinessObject pBusinessObject) throws Exception {
		saveAll(pBusinessObject, null, null, null);
	}

	/** Speichert Hauptdatensatz und Detaildaten in einer Transaktion */
	public void saveAll(BusinessObject pBusinessObject, TransactionParameter pParameter, ArrayList<? extends BusinessObject> pDetails,
			ArrayList<TransactionParameter> pDetailParameters) throws Exception {
		ArrayList<BusinessObject> lList = listOf(pBusinessObject);
		ArrayList<TransactionParameter> lParams = new ArrayList<>();
		// The main record's parameter always comes first, even if it is null.
		lParams.add(pParameter);
		if (pDetails != null) {
			for (int i = 0; i < pDetails.size(); i++) {
				lList.add(pDetails.get(i));
				// Detail parameters pair up with details by position; missing ones are null.
				// Example: 3 details and 2 parameters, the third detail gets null.
				lParams.add(pDetailParameters != null && pDetailParameters.size() > i ? pDetailParameters.get(i) : null);
			}
		}
		// Checked before saving: a record without an ID, or one not in the list, counts as new.
		boolean lNew = indexOf(pBusinessObject) < 0;
		TransactionHandler.save(controller.getDanConnection(), lList, lParams);
		if (lNew) {
			readData();
			// If the saved record is not in the reread list, the index becomes -1.
			iCurrentIndex = indexOf(pBusinessObject);
		}
	}

	public void saveDetailData(BusinessObject pBusinessObject) throws Exception {
		TransactionHandler.save(controller.getDanConnection(), listOf(pBusinessObject), null);
	}

	public void saveDetailDataList(ArrayList pBusinessObjects, ArrayList pParameters) throws Exception {
		TransactionHandler.save(controller.getDanConnection(), pBusinessObjects, pParameters);
	}

	/** Loescht den Hauptdatensatz und nimmt ihn aus der Liste */
	public void delete(BusinessObject pBusinessObject) throws Exception {
		// For a cancellable record this cancels it instead of deleting it; either way it leaves
		// the list.
		deleteDetailData(pBusinessObject);
		int lIndex = indexOf(pBusinessObject);
		if (lIndex >= 0) {
			list().remove(lIndex);
		}
		// Clamps the index after removal; an empty list gives -1.
		if (iCurrentIndex >= list().size()) {
			iCurrentIndex = list().size() - 1;
		}
		controller.refreshBusinessObject();
	}

	/** Loescht den Detaildatensatz; ein stornierbarer wird storniert (er bleibt mit Stornogrund erhalten) */
	public void deleteDetailData(BusinessObject pBusinessObject) throws Exception {
		if (pBusinessObject instanceof Stornierbar) {
			storniere(pBusinessObject);
			return;
		}
		// The flag must be set before saving so the save deletes the record.
		pBusinessObject.setShouldBeDeleted(true);
		saveDetailData(pBusinessObject);
	}

	/** Storniert einen stornierbaren Datensatz (sein Loeschen markiert ihn als storniert) */
	public void storniere(BusinessObject pBusinessObject) throws Exception {
		((Stornierbar) pBusinessObject).setStorniert(Boolean.TRUE);
		// Throws ClassCastException if pBusinessObject is not Stornierbar.
		saveDetailData(pBusinessObject);
	}

	/** Bisherige Historien, die von der neuen ueberdeckt und daher storniert werden */
	public ArrayList readStornierbareHistorie(StornierbareHistorie pHistorie) throws Exception {
		return pHistorie.queryUeberdeckteHistorien();
	}

	/**
	 * Speichert die neue Historie; die ueberdeckten erhaelt sie im Transaktionsparameter
	 * SOLLSTORNO_HISTORIEN und storniert oder kuerzt sie in derselben Transaktion.
	 */
	public void saveStornierbareHistorie(StornierbareHistorie pHistorie, ArrayList pAlteHistorien) throws Exception {
		TransactionParameter<Object, Object> lPara = new TransactionParameter<>(1);
		lPara.put("SOLLSTORNO_HISTORIEN", pAlteHistorien);
		TransactionHandler.save(controller.getDanConnection(), listOf((BusinessObject) pHistorie), List.of(lPara));
	}

	/** Wirft eine Exception, wenn noch abhaengige Daten auf den Datensatz verweisen */
	public void checkForDependendData(BusinessObject pBusinessObject) throws Exception {
		DanProgram.getActivatedProgram().getDatabaseHandler().checkForDependendData(pBusinessObject, controller.getDanConnection());
	}

	// ------------------------------------------------------------ Kopieren

	public boolean copyDetailData(BusinessObject pBusinessObject) throws Exception {
		if (pBusinessObject == null) {
			return false;
		}
		// Stores a clone, so later edits to the original do not change the copy; it is kept until
		// freeDetailDataCopy or cleanUp.
		iCopy = (BusinessObject) pBusinessObject.clone();
		return true;
	}

	public BusinessObject getCopyDetailData() {
		return iCopy;
	}

	public void freeDetailDataCopy() {
		iCopy = null;
	}

	// ------------------------------------------------------------ Filter

	public Object getFilter() {
		return iFilter;
	}

	public void setFilter(Object pFilter) {
		iFilter = pFilter;
	}

	public void setFilterClass(Class<?> pFilterClass) {
		iFilterClass = pFilterClass;
	}

	public void setSaveFilter(boolean pSaveFilter) {
		iSaveFilter = pSaveFilter;
	}

	/** Uebernimmt den gewaehlten Filter (gemerkt wird er nur, wenn das Merken nicht ausgesetzt ist) */
	public void saveFilter(Object pFilter) throws Exception {
		// When saving is switched off, the previous filter stays.
		if (iSaveFilter) {
			setFilter(pFilter);
		}
	}

	/** Filter beim Oeffnen der Maske: der zuletzt gesetzte */
	public Object loadFilter(Long pFilterArt, String pSystemParameter) throws Exception {
		return iFilter;
	}

	/** Liest die Daten mit dem aktuellen Filter neu */
	public void reloadFilter() throws Exception {
		readData();
		controller.refreshBusinessObject();
	}

	public void setFilterSpecial(Object pFilterSpecial) {
		iFilterSpecial = pFilterSpecial;
	}

	// ------------------------------------------------------------ Navigation

	/** Einfacher Klick in der Navigation; Unterklassen reagieren darauf */
	public void actionOnSingleClickInternal(int pRow, int pColumn, BusinessObject pBusinessObject, MouseEvent pEvent) {
	}

	/** Doppelklick in der Navigation; Unterklassen reagieren darauf */
	public void actionOnDoubleClickInternal(int pRow, int pColumn, BusinessObject pBusinessObject) {
	}

	/**
	 * Drops the list, the copy and the controller; a later list access reads the data again.
	 */
	public void cleanUp() {
		iList = null;
		iCopy = null;
		controller = null;
	}
}
