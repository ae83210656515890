/*
 * Stores catalog numbers or special-case types of a Leistung in LEISTUNG_VERZEICHNISNUMMERN,
 * optionally for one Kostentraeger, along with who recorded each entry and when. The table
 * description defines the columns. preInsert stamps the recording time and user just before a new
 * row is written. queryHistorieKomplett reads all entries of one Leistung as a history, newest
 * first by that timestamp.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.SonderfaelleTyp;
import dan.util.DanDate;
import dan.util.Uhr;

import java.util.ArrayList;

/** Eine Verzeichnisnummer (oder ein Sonderfall) einer Leistung, allgemein oder fuer einen Kostentraeger. */
public class Leistung_Verzeichnisnummer extends BusinessObject implements ErfasstAmVon {

	public static final String LEISTUNG_VERZEICHNISNUMMERN = "LEISTUNG_VERZEICHNISNUMMERN";
	public static final String LEVN_LEIS_ID = "LEVN_LEIS_ID";
	public static final String LEVN_PERSKOST_ID = "LEVN_PERSKOST_ID";
	public static final String LEVN_VERZEICH_NR = "LEVN_VERZEICH_NR";
	public static final String LEVN_TYP = "LEVN_TYP";
	public static final String LEVN_ERFASST_AM = "LEVN_ERFASST_AM";
	public static final String LEVN_ERFASST_VON = "LEVN_ERFASST_VON";

	public Leistung_Verzeichnisnummer() {
	}

	public Leistung_Verzeichnisnummer(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(LEISTUNG_VERZEICHNISNUMMERN, (DanUserAuthorization) null, "stammdaten", "onlyItem.leistung_Verzeichnisnummer");
		lTable.setAlias("LEVN");
		lTable.setCorrespondingClass(Leistung_Verzeichnisnummer.class);
		lTable.addColumn(new ColumnDescription(LEVN_LEIS_ID, lTable, false, 15, Leistung.class));
		lTable.addColumn(new ColumnDescription(LEVN_PERSKOST_ID, lTable, true, 15, Kostentraeger.class));
		lTable.addColumn(new ColumnDescription(LEVN_VERZEICH_NR, lTable, true, 50, String.class));
		// The special-case type is stored as a code of at most two characters.
		lTable.addColumn(new ColumnDescription(LEVN_TYP, lTable, true, 2, SonderfaelleTyp.class));
		// The recording date keeps the time of day (setZeitSpeichern), so entries made on the same
		// day can still be ordered by queryHistorieKomplett.
		ColumnDescription lLevnErfasstAm = new ColumnDescription(LEVN_ERFASST_AM, lTable, true, DanDate.class);
		lLevnErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lLevnErfasstAm);
		// Holds the recording user's Handzeichen, up to 30 characters.
		lTable.addColumn(new ColumnDescription(LEVN_ERFASST_VON, lTable, true, 30, String.class));
		return lTable;
	}

	/** Beim Einfuegen: jetzt vom angemeldeten Benutzer erfasst */
	@Override
	public void preInsert() throws Exception {
		// The base class step runs first. Both audit fields are then overwritten, so any values a
		// caller set before the insert are replaced by the current time and the connection's
		// Handzeichen.
		super.preInsert();
		setErfasstAm(Uhr.getTime());
		setErfasstVon(getDanConnection().getHandzeichen());
	}

	public Leistung getLeistung() {
		return (Leistung) getValue(LEVN_LEIS_ID);
	}

	public String getVerzeichnisnummer() {
		return (String) getValue(LEVN_VERZEICH_NR);
	}

	public SonderfaelleTyp getTyp() {
		return (SonderfaelleTyp) getValue(LEVN_TYP);
	}

	public DanDate getErfasstAm() {
		return (DanDate) getValue(LEVN_ERFASST_AM);
	}

	public String getErfasstVon() {
		return (String) getValue(LEVN_ERFASST_VON);
	}

	public void setLeistung(Leistung pWert) {
		setValue(LEVN_LEIS_ID, pWert);
	}

	public void setVerzeichnisnummer(String pWert) {
		setValue(LEVN_VERZEICH_NR, pWert);
	}

	public void setTyp(SonderfaelleTyp pWert) {
		setValue(LEVN_TYP, pWert);
	}

	public void setErfasstAm(DanDate pWert) {
		setValue(LEVN_ERFASST_AM, pWert);
	}

	public void setErfasstVon(String pWert) {
		setValue(LEVN_ERFASST_VON, pWert);
	}

	/** Alle Eintraege zur Leistung, neueste zuerst */
	public static ArrayList<Leistung_Verzeichnisnummer> queryHistorieKomplett(Leistung pLeistung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Leistung_Verzeichnisnummer.class);
		// The Leistung object itself is bound as the parameter for the service column.
		lQuery.setWhereClause(LEVN_LEIS_ID + " = ?", pLeistung);
		// Entries with the same timestamp have no defined order among themselves, and the database
		// decides where rows with a null timestamp appear.
		lQuery.setOrderByClause(" ORDER BY " + LEVN_ERFASST_AM + " DESC");
		return lQuery.executeQuery();
	}
}
