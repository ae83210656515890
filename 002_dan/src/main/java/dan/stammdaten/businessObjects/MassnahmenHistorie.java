/*
 * Maps the MASSNAHMEN_HISTORIE table, whose rows record that an event happened for a Massnahme at
 * a moment in time, and provides one bulk writer for it. getTableDescription declares the columns.
 * insertAktualitaetGesamt loads the resident's current Massnahmen and, for the calendar month of
 * the given moment, finds or creates one AKTUALITAET row per Massnahme. It stamps each of those
 * rows with that moment and then saves all the collected rows.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.MassnahmenHistorienEreignis;

import java.util.ArrayList;

/** Ein Eintrag in der Historie einer Massnahme: was (Ereignis) wann vermerkt wurde. */
public class MassnahmenHistorie extends BusinessObject {

	public static final String MASSNAHMEN_HISTORIE = "MASSNAHMEN_HISTORIE";
	public static final String MAHI_MASS_ID = "MAHI_MASS_ID";
	public static final String MAHI_EREIGNIS = "MAHI_EREIGNIS";
	public static final String MAHI_DATUM = "MAHI_DATUM";

	public MassnahmenHistorie() {
	}

	public MassnahmenHistorie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MASSNAHMEN_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.massnahmenHistorie");
		lTable.setAlias("MAHI");
		lTable.setCorrespondingClass(MassnahmenHistorie.class);
		lTable.addColumn(new ColumnDescription(MAHI_MASS_ID, lTable, false, 15, Massnahme.class));
		lTable.addColumn(new ColumnDescription(MAHI_EREIGNIS, lTable, false, 2, MassnahmenHistorienEreignis.class));
		// The date column keeps its time part through setZeitSpeichern, so several entries on the
		// same day remain distinct moments.
		ColumnDescription lDatum = new ColumnDescription(MAHI_DATUM, lTable, true, DanDate.class);
		lDatum.setZeitSpeichern(true);
		lTable.addColumn(lDatum);
		return lTable;
	}

	public void setMassnahme(Massnahme pMassnahme) {
		setValue(MAHI_MASS_ID, pMassnahme);
	}

	public void setEreignis(MassnahmenHistorienEreignis pEreignis) {
		setValue(MAHI_EREIGNIS, pEreignis);
	}

	/**
	 * Vermerkt fuer jede zum Zeitpunkt gueltige, nicht beendete Massnahme des Bewohners, dass sie aktuell
	 * ist (Evaluierung gesamt), je Monat einmal: ohne pOverWriteIfExists bleiben Massnahmen mit einem
	 * Vermerk in diesem Monat aus, sonst wird deren Vermerk auf den Zeitpunkt gesetzt. Mit pKommit in
	 * einer eigenen Transaktion. Liefert, ob etwas vermerkt wurde.
	 */
	public static boolean insertAktualitaetGesamt(Bewohner pBewohner, DanDate pZeitpunkt, boolean pKommit, boolean pOverWriteIfExists) throws Exception {
		QueryDefinition lMassQuery = new QueryDefinition(Massnahme.class);
		// Both validity bounds are compared inclusively with the same moment, so a Massnahme that
		// starts or ends exactly at pZeitpunkt still counts as current.
		lMassQuery.setWhereClause("MASS_PERSCLIENT_ID = ? AND MASS_IST_BEENDET = ? AND MASS_GUELTIG_VON <= ? AND MASS_GUELTIG_BIS >= ?",
			pBewohner.getId(), Boolean.FALSE, pZeitpunkt, pZeitpunkt);
		ArrayList<Massnahme> lMassnahmen = lMassQuery.executeQuery();
		ArrayList<BusinessObject> lSpeichern = new ArrayList<>();
		for (Massnahme lMassnahme : lMassnahmen) {
			QueryDefinition lQuery = new QueryDefinition(MassnahmenHistorie.class);
			// The month window is half-open, from the first of the month up to the first of the
			// next month. Example: pZeitpunkt 17 March 14:00 gives the window from 1 March 00:00
			// to before 1 April, so an entry at 31 March 23:59 matches and one at 1 April 00:00
			// does not.
			lQuery.setWhereClause("MAHI_MASS_ID = ? AND MAHI_EREIGNIS = ? AND MAHI_DATUM >= ? AND MAHI_DATUM < ?", lMassnahme.getId(),
				MassnahmenHistorienEreignis.AKTUALITAET, pZeitpunkt.getMonatsanfang(), pZeitpunkt.getMonatsanfang().getNextMonth());
			ArrayList<MassnahmenHistorie> lVorhanden = lQuery.executeQuery();
			MassnahmenHistorie lHistorie;
			if (lVorhanden.isEmpty()) {
				lHistorie = new MassnahmenHistorie();
				lHistorie.setMassnahme(lMassnahme);
				lHistorie.setEreignis(MassnahmenHistorienEreignis.AKTUALITAET);
			} else if (pOverWriteIfExists) {
				// When several entries already exist in the month, only the first one returned is
				// reused and overwritten; the others stay as they are.
				lHistorie = lVorhanden.get(0);
			} else {
				continue;
			}
			// The date is set after the branch so that a new row and a reused row both carry
			// pZeitpunkt; a reused row therefore moves to the new moment within the same month.
			lHistorie.setValue(MAHI_DATUM, pZeitpunkt);
			lSpeichern.add(lHistorie);
		}
		// Only rows that were created or overwritten are in lSpeichern. Without pKommit, each row
		// goes through its own save(null) call in the order of the Massnahme query.
		if (pKommit) {
			TransactionHandler.save(lSpeichern);
		} else {
			for (BusinessObject lHistorie : lSpeichern) {
				lHistorie.save(null);
			}
		}
		// The result is true as soon as a single row was created or overwritten. It is false when
		// there are no current Massnahmen, or when every one was skipped because it already had an
		// entry this month.
		return !lSpeichern.isEmpty();
	}
}
