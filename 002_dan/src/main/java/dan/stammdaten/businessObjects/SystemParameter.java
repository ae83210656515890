package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.User;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/**
 * Eine Einstellung in der Datenbank: Bezeichnung und Wert, allgemein oder fuer einen Mandanten
 * (und einen Mitarbeiter).
 */
public class SystemParameter extends BusinessObject {

	public static final String SYSTEMPARAMETER = "SYSTEMPARAMETER";
	public static final String SYPA_BEZEICHNUNG = "SYPA_BEZEICHNUNG";
	public static final String SYPA_WERT = "SYPA_WERT";
	public static final String SYPA_MAND_ID = "SYPA_MAND_ID";
	public static final String SYPA_MITA_ID = "SYPA_MITA_ID";
	/** Allgemeiner Parameter: die Installations-ID (GEOCON) */
	public static final String DAN_INSTALL_ID = "DAN_INSTALL_ID";
	/** Parameter je Mandant: die Installations-ID des Dienstplanprogramms */
	public static final String DIENSTPLAN_INSTALL_ID = "DIENSTPLAN_INSTALL_ID";

	public SystemParameter() {
	}

	public SystemParameter(Long pId) {
		super(pId);
	}

	protected SystemParameter(SystemParameter pParameter) {
		super(pParameter);
	}

	@Override
	public Object clone() {
		// Copies through the copy constructor, so the copy is a SystemParameter again.
		return new SystemParameter(this);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(SYSTEMPARAMETER, (DanUserAuthorization) null, "systemparameter", "onlyItem.systemparameter");
		lTable.setAlias("SYPA");
		lTable.setMandantVorbelegt(false);
		lTable.setCorrespondingClass(SystemParameter.class);
		lTable.addColumn(new ColumnDescription(SYPA_BEZEICHNUNG, lTable, false, 100, String.class, true));
		lTable.addColumn(new ColumnDescription(SYPA_WERT, lTable, true, 4000, String.class, true));
		lTable.addColumn(new ColumnDescription(SYPA_MAND_ID, lTable, true, 15, Mandant.class, true));
		lTable.addColumn(new ColumnDescription(SYPA_MITA_ID, lTable, true, 15, Mitarbeiter.class, true));
		return lTable;
	}

	/** Der allgemeine Parameter (ohne Mandant und Mitarbeiter), sonst null */
	public static SystemParameter getParameter(String pBezeichnung) throws Exception {
		// Uses the connection from BusinessObjectUtil.
		return getParameter(pBezeichnung, BusinessObjectUtil.getDanConnection());
	}

	public static SystemParameter getParameter(String pBezeichnung, DanConnection pDanConnection) throws Exception {
		// Mandant and Mitarbeiter both null: only a general row matches.
		return query(pDanConnection, pBezeichnung, null);
	}

	/** Der Parameter des aktuellen Mandanten (fuer alle Mitarbeiter), sonst null */
	public static SystemParameter getParameterForCurrentMand(String pBezeichnung) throws Exception {
		return getParameterForCurrentMand(pBezeichnung, BusinessObjectUtil.getDanConnection());
	}

	public static SystemParameter getParameterForCurrentMand(String pBezeichnung, DanConnection pDanConnection) throws Exception {
		return query(pDanConnection, pBezeichnung, pDanConnection.getCurrentMandant());
	}

	/** Der Parameter des angemeldeten Mitarbeiters (fuer alle Mandanten), sonst null */
	public static SystemParameter getParameterForCurrentUser(String pBezeichnung) {
		DanConnection lDanConnection = BusinessObjectUtil.getDanConnection();
		try {
			// Checked exceptions are wrapped here, so this method declares none.
			return erster(queryListe(lDanConnection, istGleich(pBezeichnung), null, lDanConnection.getCurrentUser()));
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	/** Der Parameter des angemeldeten Mitarbeiters beim aktuellen Mandanten, sonst null */
	public static SystemParameter getParameterForCurrentMandUser(String pBezeichnung) throws Exception {
		DanConnection lDanConnection = BusinessObjectUtil.getDanConnection();
		// Matches exactly. There is no fallback to the Mandant-wide or general parameter, so with
		// only those present the result is null.
		return erster(queryListe(lDanConnection, istGleich(pBezeichnung), lDanConnection.getCurrentMandant(), lDanConnection.getCurrentUser()));
	}

	/** Die Parameter des aktuellen Mandanten und Mitarbeiters, deren Bezeichnung mit pPraefix beginnt */
	public static ArrayList<SystemParameter> queryParameterForCurrentMandUserWhichBeginWith(String pPraefix) throws Exception {
		return queryParameterForCurrentMandUserWhichBeginWithForCache(BusinessObjectUtil.getDanConnection(), pPraefix);
	}

	public static ArrayList<SystemParameter> queryParameterForCurrentMandUserWhichBeginWithForCache(DanConnection pDanConnection, String pPraefix) throws Exception {
		// Prefix search with both Mandant and Mitarbeiter set; rows for the Mandant alone are not
		// included.
		return queryListe(pDanConnection, beginntMit(pPraefix), pDanConnection.getCurrentMandant(), pDanConnection.getCurrentUser());
	}

	/** Die Parameter des aktuellen Mandanten (fuer alle Mitarbeiter), deren Bezeichnung mit pPraefix beginnt */
	public static ArrayList<SystemParameter> queryParameterForCurrentMandWhichBeginWith(String pPraefix) throws Exception {
		DanConnection lDanConnection = BusinessObjectUtil.getDanConnection();
		return queryListe(lDanConnection, beginntMit(pPraefix), lDanConnection.getCurrentMandant(), null);
	}

	/** Der Parameter mit der Bezeichnung aus der Liste, sonst null */
	public static SystemParameter findParameterFromPreafixList(ArrayList<SystemParameter> pList, String pBezeichnung) {
		for (SystemParameter lParameter : pList) {
			// pBezeichnung must not be null. The comparison is exact and case-sensitive.
			if (pBezeichnung.equals(lParameter.getBezeichnung())) {
				return lParameter;
			}
		}
		return null;
	}

	/** Ein neuer Parameter des aktuellen Mandanten und Mitarbeiters */
	public static SystemParameter buildNewParameterForCurrentMandUser(String pBezeichnung) {
		SystemParameter lParameter = new SystemParameter();
		lParameter.setBezeichnung(pBezeichnung);
		// Nothing is saved here. The caller saves the new parameter.
		lParameter.setCurrentMandant();
		lParameter.setCurrentUser();
		return lParameter;
	}

	/** Die Installations-ID (allgemeiner Parameter DAN_INSTALL_ID), sonst null */
	public static Integer getDanInstallId(DanConnection pDanConnection) throws Exception {
		SystemParameter lParameter = getParameter(DAN_INSTALL_ID, pDanConnection);
		// A value that is not a number throws NumberFormatException from getWertInteger.
		return lParameter == null ? null : lParameter.getWertInteger();
	}

	/** Die Installations-ID des Dienstplanprogramms fuer den Mandanten, sonst null */
	public static Integer getDienstplanInstallId(Mandant pMandant, DanConnection pDanConnection) {
		try {
			// Only the Mandant's own row counts; no general row and no Mitarbeiter row.
			SystemParameter lParameter = query(pDanConnection, DIENSTPLAN_INSTALL_ID, pMandant);
			return lParameter == null ? null : lParameter.getWertInteger();
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	private static WhereBedingung istGleich(String pBezeichnung) {
		return new WhereBedingung().addGleich(SYPA_BEZEICHNUNG, pBezeichnung);
	}

	private static WhereBedingung beginntMit(String pPraefix) {
		// _ and % in the prefix get a backslash so they are meant literally. For example, prefix
		// "A_B" gives the pattern "A\_B%".
		return new WhereBedingung().add(SYPA_BEZEICHNUNG + " LIKE ?", pPraefix.replace("_", "\\_").replace("%", "\\%") + "%");
	}

	private static SystemParameter query(DanConnection pDanConnection, String pBezeichnung, Mandant pMandant) throws Exception {
		// With several matching rows, the first one returned is used.
		return erster(queryListe(pDanConnection, istGleich(pBezeichnung), pMandant, null));
	}

	private static SystemParameter erster(ArrayList<SystemParameter> pList) {
		return pList.isEmpty() ? null : pList.get(0);
	}

	/** Die Parameter zur Bedingung pWhere, genau fuer pMandant und pUser (null: allgemein) */
	private static ArrayList<SystemParameter> queryListe(DanConnection pDanConnection, WhereBedingung pWhere, Mandant pMandant, User pUser) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(SystemParameter.class);
		// Both columns are always compared, so null requires an empty column (see above).
		pWhere.addGleich(SYPA_MAND_ID, pMandant).addGleich(SYPA_MITA_ID, pUser == null ? null : pUser.getId()).setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY " + SYPA_BEZEICHNUNG);
		return lQuery.executeQuery(pDanConnection);
	}

	public String getBezeichnung() {
		return (String) getValue(SYPA_BEZEICHNUNG);
	}

	public void setBezeichnung(String pBezeichnung) {
		setValue(SYPA_BEZEICHNUNG, pBezeichnung);
	}

	public String getWert() {
		return (String) getValue(SYPA_WERT);
	}

	public void setWert(String pWert) {
		setValue(SYPA_WERT, pWert);
	}

	public void setWert(Long pWert) {
		// null clears the value.
		setWert(pWert == null ? null : pWert.toString());
	}

	public Integer getWertInteger() {
		// Surrounding spaces are ignored: " 12 " gives 12, while "abc" throws
		// NumberFormatException.
		return getWert() == null ? null : Integer.valueOf(getWert().trim());
	}

	/** "true", "1" oder "J" ist wahr; ohne Wert null */
	public Boolean getWertBoolean() {
		String lWert = getWert() == null ? null : getWert().trim();
		if (lWert == null) {
			return null;
		}
		// Case does not matter for "true" and "J". Any other text, such as "0" or "nein", gives
		// false. Only a missing value gives null.
		return Boolean.valueOf("true".equalsIgnoreCase(lWert) || "1".equals(lWert) || "J".equalsIgnoreCase(lWert));
	}

	/** Der Parameter gilt fuer den angemeldeten Mitarbeiter. */
	public void setCurrentUser() {
		setValue(SYPA_MITA_ID, BusinessObjectUtil.getDanConnection().getCurrentUser());
	}

	/** Beim naechsten Speichern wird der Parameter geloescht. */
	public void remove() {
		// Only marks the parameter; the delete happens when it is saved.
		setShouldBeDeleted(true);
	}

	/** Speichert (oder loescht) den Parameter sofort in einer eigenen Transaktion; ein Fehler kommt als DanWrappedRunTimeException. */
	public void saveFastdefend() {
		try {
			TransactionHandler.save(this);
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	/** Der Parameter gilt fuer den aktuellen Mandanten. */
	public void setCurrentMandant() {
		setValue(SYPA_MAND_ID, BusinessObjectUtil.getDanConnection().getCurrentMandant());
	}
}
