/*
 * Holds calendar appointments of a person in TERMINE, each with a start, an optional end, an
 * all-day flag and an optional reminder type. getTableDescription maps the columns. The private
 * query selects the appointments of several persons that overlap a period, split into timed and
 * all-day ones, and the two public period queries build on it; the timed one also narrows the
 * result by shift. queryErinnerungstermine reads one person's coming reminders, and getDauer
 * derives the length of a single appointment.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.DanTime;
import dan.util.TerminTyp;

import java.util.ArrayList;

/** Ein Termin im Kalender einer Person (Bewohner): von - bis mit Uhrzeit oder ganztaegig. */
public class Termine extends BusinessObject {

	public static final String TERMINE = "TERMINE";
	public static final String TERM_PERS_ID = "TERM_PERS_ID";
	public static final String TERM_BEZEICHNUNG = "TERM_BEZEICHNUNG";
	public static final String TERM_GUELTIG_VON = "TERM_GUELTIG_VON";
	public static final String TERM_GUELTIG_BIS = "TERM_GUELTIG_BIS";
	public static final String TERM_GANZTAEGIG_KZ = "TERM_GANZTAEGIG_KZ";
	/** Erinnerungstermin: seine Art (TerminTyp), sonst leer */
	public static final String TERM_TYP = "TERM_TYP";

	public Termine() {
	}

	public Termine(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(TERMINE, (DanUserAuthorization) null, "stammdaten", "onlyItem.termine");
		lTable.setAlias("TERM");
		lTable.setCorrespondingClass(Termine.class);
		lTable.addColumn(new ColumnDescription(TERM_PERS_ID, lTable, false, 15, Person.class));
		lTable.addColumn(new ColumnDescription(TERM_BEZEICHNUNG, lTable, false, 254, String.class));
		for (String lDatum : new String[] { TERM_GUELTIG_VON, TERM_GUELTIG_BIS }) {
			// Both date columns store the time as well. The third argument is false for the start
			// and true for the end, in line with getDauer and query, which allow an empty end.
			ColumnDescription lColumn = new ColumnDescription(lDatum, lTable, !lDatum.equals(TERM_GUELTIG_VON), DanDate.class);
			lColumn.setZeitSpeichern(true);
			lTable.addColumn(lColumn);
		}
		lTable.addColumn(new ColumnDescription(TERM_GANZTAEGIG_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(TERM_TYP, lTable, true, 3, TerminTyp.class));
		return lTable;
	}

	public String getBezeichnung() {
		return (String) getValue(TERM_BEZEICHNUNG);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(TERM_GUELTIG_VON);
	}

	/** Die Dauer von Beginn bis Ende als Stunden und Minuten, null ohne Ende */
	public DanTime getDauer() {
		DanDate lBis = (DanDate) getValue(TERM_GUELTIG_BIS);
		if (lBis == null || getGueltigVon() == null) {
			return null;
		}
		// Counts the whole minutes between start and end; the division drops the seconds, so 08:00
		// to 09:30:40 gives 90.
		long lMinuten = (lBis.getDate().getTime() - getGueltigVon().getDate().getTime()) / 60000;
		// DanTime.get takes its time from the fixed base date moved forward by that many minutes.
		return DanTime.get(DanDate.BEGINN_DER_ZEITRECHNUNG.getNextMinute((int) lMinuten));
	}

	private static ArrayList<Termine> query(ArrayList<?> pPersonen, DanDate pVon, DanDate pBis, boolean pGanztaegig) throws Exception {
		// With no persons there is no query at all, and an empty list is returned.
		if (pPersonen.isEmpty()) {
			return new ArrayList<>();
		}
		QueryDefinition lQuery = new QueryDefinition(Termine.class);
		// Selects appointments that overlap the period: they start before pBis and end at or after
		// pVon, or, if they have no end, start at or after pVon. For pVon Monday 00:00 and pBis
		// Tuesday 00:00, an appointment from Sunday 22:00 to Monday 01:00 is found, but one
		// starting Tuesday 00:00 is not. An empty all-day flag counts as false.
		lQuery.setWhereClause("TERM_GUELTIG_VON < ? AND COALESCE(TERM_GUELTIG_BIS, TERM_GUELTIG_VON) >= ? AND COALESCE(TERM_GANZTAEGIG_KZ, ?) = ?", pBis, pVon, Boolean.FALSE,
			Boolean.valueOf(pGanztaegig));
		lQuery.setOrderByClause(" ORDER BY TERM_GUELTIG_VON");
		ArrayList<Long> lIds = new ArrayList<>();
		// Every entry must be a BusinessObject; its ID becomes one value of the person
		// restriction.
		for (Object lPerson : pPersonen) {
			lIds.add(((BusinessObject) lPerson).getId());
		}
		return lQuery.executeQuery(TERM_PERS_ID, lIds);
	}

	/** Die Termine mit Uhrzeit der Personen im Zeitraum, deren Beginn in einer der Schichten des Filters liegt */
	public static ArrayList<Termine> queryTermineMitSchicht(ArrayList<?> pPersonen, ArrayList<?> pSchichtenFilter, DanDate pVon, DanDate pBis) throws Exception {
		// Timed appointments are fetched first and then filtered by whether their start falls in
		// one of the shifts.
		return BusinessObjectUtil.filterSchichten(query(pPersonen, pVon, pBis, false), TERM_GUELTIG_VON, pSchichtenFilter, BusinessObjectUtil.getDanConnection());
	}

	/** Die ganztaegigen Termine der Personen im Zeitraum (ohne Schicht) */
	public static ArrayList<Termine> queryTermineOhneSchicht(ArrayList<?> pPersonen, DanDate pVon, DanDate pBis) throws Exception {
		return query(pPersonen, pVon, pBis, true);
	}

	public TerminTyp getTerminTyp() {
		return (TerminTyp) getValue(TERM_TYP);
	}

	/** Die Erinnerungstermine der Person ab heute, frueheste zuerst */
	public static ArrayList<Termine> queryErinnerungstermine(Person pPerson) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Termine.class);
		// The comparison is with the start of today, so a reminder from earlier today still
		// counts; only rows with a type are reminders.
		lQuery.setWhereClause("TERM_PERS_ID = ? AND TERM_TYP IS NOT NULL AND TERM_GUELTIG_VON >= ?", pPerson, dan.util.Uhr.getTime().getStartOfDay());
		lQuery.setOrderByClause(" ORDER BY TERM_GUELTIG_VON");
		return lQuery.executeQuery(BusinessObjectUtil.getDanConnection());
	}
}
