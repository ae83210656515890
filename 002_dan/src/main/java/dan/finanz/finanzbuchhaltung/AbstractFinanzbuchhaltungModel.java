/*
 * Queries Fibu transfer records through a filter and decides whether the current transfer type is
 * invoices ("R") or payments ("Z"). It also finds the invoices or payments that still lack a
 * transfer, for a date range. The static fields hold the state of the current export, shared by
 * every model instance and subclass: exported objects, position infos, query cache, export date
 * and file name, transaction id and one cached journal data handler.
 * setCurrentExportedPositionInfos discards the cached handler, so the next
 * getFibuJournalDataHandler call builds one from the newly stored values.
 */
package dan.finanz.finanzbuchhaltung;

import dan.application.Application;
import dan.controlling.DanFactoryFibu;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.finanz.interfaces.AbstractFibuInterface;
import dan.finanz.interfaces.BuchungsJournalInfo;
import dan.finanz.interfaces.FibuQueryCache;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.FibuUebergabe;
import dan.stammdaten.businessObjects.Liste;
import dan.stammdaten.businessObjects.ListenParameter;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.TransactionIdentification;
import dan.stammdaten.businessObjects.Zahlung;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.ResourceBundle;

public abstract class AbstractFinanzbuchhaltungModel extends BasicModel {

	public static ArrayList iCurrentUebergabeObjects = null;

	public static ArrayList iCurrentExportedPositionInfos = null;

	/**
	 * Always replaced together with iCurrentExportedPositionInfos in
	 * setCurrentExportedPositionInfos.
	 */
	public static FibuQueryCache iQueryCache = null;

	/**
	 * Holds a single handler, reused while it belongs to an equal transfer; cleared by
	 * setCurrentExportedPositionInfos.
	 */
	public static FibuJournalDataHandler iFibuJournalDataHandler = null;

	public static FibuUebergabe iNewFibuUebergabe = null;

	public static DanDate iExportDatum = null;

	public static String iExportDateiname = null;

	public static TransactionIdentification iUebergabeTransactionIdentification;

	public static boolean iHasNewUebergabe = false;

	/**
	 * Built lazily by initStandardfilter on the first queryData call and never reset afterwards,
	 * so both stay non-null once built.
	 */
	protected static Liste iRechnungFilter = null;

	protected static Liste iZahlungFilter = null;


	public AbstractFinanzbuchhaltungModel(BasicController pController, ResourceBundle pResources) throws Exception {
		super(pController, pResources);
	}

	/**
	 * Without a filter, it uses the invoice standard filter and sets type "R". With a filter, each
	 * flag that is present and true sets the type. If both flags are true, "Z" wins because it is
	 * set second. If neither is true, the previous type stays.
	 */
	public ArrayList queryData() throws Exception {
		ArrayList liste = null;

		// Both standard filters are created in one step, so a null invoice filter means neither
		// exists yet.
		if (AbstractFinanzbuchhaltungModel.iRechnungFilter == null) {
			initStandardfilter();
		}

		if (getFilter() == null) {
			liste = FibuUebergabe.queryFibuUebergaben(AbstractFinanzbuchhaltungModel.iRechnungFilter);
			((AbstractFinanzbuchhaltungController) controller).setUebergabeTyp("R");
		} else {
			// A missing parameter is treated like false, which avoids calling getBooleanWert on
			// null.
			if ((((Liste) getFilter()).getParameter("FILTER_FIBU_RECHNUNGEN") != null) && (((Liste) getFilter()).getParameter("FILTER_FIBU_RECHNUNGEN").getBooleanWert())) {
				((AbstractFinanzbuchhaltungController) controller).setUebergabeTyp("R");
			}
			if ((((Liste) getFilter()).getParameter("FILTER_FIBU_ZAHLUNGEN") != null) && (((Liste) getFilter()).getParameter("FILTER_FIBU_ZAHLUNGEN").getBooleanWert())) {
				((AbstractFinanzbuchhaltungController) controller).setUebergabeTyp("Z");
			}
			liste = FibuUebergabe.queryFibuUebergaben((Liste) getFilter());
		}

		return liste;
	}

	@Override
	public void saveFilter(Object pFilter) throws Exception {
		if (pFilter != null) {
			if ((((Liste) pFilter).getBezeichnung().equals(GUIFactory.getResourceString("rechnungen.filter")))|| //$NON-NLS-1$
					(((Liste) pFilter).getBezeichnung().equals(GUIFactory.getResourceString("zahlungen.filter")))) { //$NON-NLS-1$
				setFilter(pFilter);
				return;
			}
		}
		super.saveFilter(pFilter);
	}

	/**
	 * Each filter holds a single parameter set to TRUE, which is the flag that queryData and
	 * queryObjectsFuerFibuExport test for.
	 */
	private void initStandardfilter() {
		AbstractFinanzbuchhaltungModel.iRechnungFilter = new Liste();
		ListenParameter parameter = new ListenParameter();
		parameter.setBezeichnung("FILTER_FIBU_RECHNUNGEN");
		parameter.setWert(Boolean.TRUE);
		AbstractFinanzbuchhaltungModel.iRechnungFilter.addParameter(parameter);

		AbstractFinanzbuchhaltungModel.iZahlungFilter = new Liste();
		ListenParameter parameterZahl = new ListenParameter();
		parameterZahl.setBezeichnung("FILTER_FIBU_ZAHLUNGEN");
		parameterZahl.setWert(Boolean.TRUE);
		AbstractFinanzbuchhaltungModel.iZahlungFilter.addParameter(parameterZahl);
	}

	/**
	 * No filter, or an invoice flag set to true, returns the invoices without export transfer in
	 * the range. Otherwise a true payment flag returns the untransferred payments, but only if the
	 * Fibu interface can export payments. Every other case returns an empty list, never null.
	 */
	public ArrayList queryObjectsFuerFibuExport(DanDate pDatumVon, DanDate pDatumBis, Rechnung.RECHNUNG_FILTER pRechnungFilter) throws Exception {
		if ((getFilter() == null) || ((((Liste) getFilter()).getParameter("FILTER_FIBU_RECHNUNGEN") != null) && (((Liste) getFilter()).getParameter("FILTER_FIBU_RECHNUNGEN").getBooleanWert()))) {
			return Rechnung.queryRechnungenOhneExportUebergabe("RECG_FIUE_ID", controller.getDanConnection(), pDatumVon, pDatumBis, pRechnungFilter);
		} else {
			if ((((Liste) getFilter()).getParameter("FILTER_FIBU_ZAHLUNGEN") != null) && (((Liste) getFilter()).getParameter("FILTER_FIBU_ZAHLUNGEN").getBooleanWert())) {

				// The interface is chosen by the transfer type that queryData last set on the
				// controller.
				AbstractFibuInterface fibuInterface = DanFactoryFibu.getFibuInterface(Application.getInstance().getDanConnection(), ((AbstractFinanzbuchhaltungController) controller).getUebergabeTyp());

				if (fibuInterface.canExportZahlungen()) {
					return Zahlung.queryZahlungenOhneFibuUebergabe(controller.getDanConnection(), pDatumVon, pDatumBis);
				} else {
					return new ArrayList<Zahlung>();
				}
			}
			return new ArrayList<Rechnung>();
		}
	}

	protected BusinessObject selectBusinessObject(Long pBusinessObjectId) throws Exception {
		return null;
	}

	public String getModelColumnName(int pColumn) {
		return null;
	}

	public static boolean getHasNewUebergabe() {
		return AbstractFinanzbuchhaltungModel.iHasNewUebergabe;
	}

	public static void setHasNewUebergabe(boolean pHasNewUebergabe) {
		AbstractFinanzbuchhaltungModel.iHasNewUebergabe = pHasNewUebergabe;
	}

	public static ArrayList getCurrentUebergabeObjects() {
		return AbstractFinanzbuchhaltungModel.iCurrentUebergabeObjects;
	}

	public static void setCurrentUebergabeObjects(ArrayList pCurrentUebergabeObjects) {
		AbstractFinanzbuchhaltungModel.iCurrentUebergabeObjects = pCurrentUebergabeObjects;
	}

	public static TransactionIdentification getUebergabeTransactionIdentification() {
		return AbstractFinanzbuchhaltungModel.iUebergabeTransactionIdentification;
	}

	public static void setUebergabeTransactionIdentification(TransactionIdentification pTransactionIdentification) {
		AbstractFinanzbuchhaltungModel.iUebergabeTransactionIdentification = pTransactionIdentification;
	}

	public static ArrayList<BuchungsJournalInfo> getCurrentExportedPositionInfos() {
		return AbstractFinanzbuchhaltungModel.iCurrentExportedPositionInfos;
	}

	public static FibuQueryCache getQueryCache() {
		return AbstractFinanzbuchhaltungModel.iQueryCache;
	}

	/**
	 * Dropping the cached handler keeps it from serving stale position infos or a stale cache for
	 * the same transfer.
	 */
	public static void setCurrentExportedPositionInfos(ArrayList pCurrentExportedPositionInfos, FibuQueryCache pDebitorenNummerCache) {
		AbstractFinanzbuchhaltungModel.iCurrentExportedPositionInfos = pCurrentExportedPositionInfos;
		AbstractFinanzbuchhaltungModel.iQueryCache = pDebitorenNummerCache;
		AbstractFinanzbuchhaltungModel.iFibuJournalDataHandler = null;
	}

	/**
	 * True only for a non-null list with at least one entry.
	 */
	public static boolean currentExportHasPositionInfos() {
		if ((AbstractFinanzbuchhaltungModel.iCurrentExportedPositionInfos != null) &&
				(AbstractFinanzbuchhaltungModel.iCurrentExportedPositionInfos.size() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * An existing handler is returned unchanged when its transfer equals pUebergabe, even if
	 * export date, file name or infos were set anew since. To force a rebuild for the same
	 * transfer, call setCurrentExportedPositionInfos first.
	 */
	public static FibuJournalDataHandler getFibuJournalDataHandler(FibuUebergabe pUebergabe) {
		DanDate lExportDatum = getExportDatum();
		String lExportDateiname = getExportDateiname();
		ArrayList<BuchungsJournalInfo> lPositionInfos = AbstractFinanzbuchhaltungModel.getCurrentExportedPositionInfos();
		FibuQueryCache lQueryCache = AbstractFinanzbuchhaltungModel.getQueryCache();
		if((AbstractFinanzbuchhaltungModel.iFibuJournalDataHandler == null) ||
				!(AbstractFinanzbuchhaltungModel.iFibuJournalDataHandler.getFibuUebergabeObject().equals(pUebergabe))) {
			AbstractFinanzbuchhaltungModel.iFibuJournalDataHandler = new FibuJournalDataHandler(pUebergabe, lExportDatum, lExportDateiname, lPositionInfos, lQueryCache);
		}
		return iFibuJournalDataHandler;
	}

	public static FibuUebergabe getNewFibuUebergabe() {
		return iNewFibuUebergabe;
	}

	public static void setNewFibuUebergabe(FibuUebergabe pNewFibuUebergabe) {
		iNewFibuUebergabe = pNewFibuUebergabe;
	}


	/**
	 * The export file name and date are read by getFibuJournalDataHandler when it builds a new
	 * handler.
	 */
	public static String getExportDateiname() {
		return iExportDateiname;
	}

	public static void setExportDateiname(String pExportDateiname) {
		iExportDateiname = pExportDateiname;
	}

	public static DanDate getExportDatum() {
		return iExportDatum;
	}

	public static void setExportDatum(DanDate pExportDatum) {
		iExportDatum = pExportDatum;
	}

}
