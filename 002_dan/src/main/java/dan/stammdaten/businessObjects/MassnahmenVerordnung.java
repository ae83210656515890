/*
 * Maps the MASSNAHMEN_VERORDNUNGEN table, which links Massnahmen with aerztliche Verordnungen, and
 * queries it in both directions. queryVerknuepfungen collects Massnahme ids and loads their links
 * joined with the Verordnung, optionally without cancelled Verordnungen. queryMassnahmen loads the
 * Massnahmen of one Verordnung without duplicates, and getAktuellsteMassnahmeZuHeute picks one of
 * them. The overloads fill in defaults and the connection.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Uhr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;

/** Die Verknuepfung einer Massnahme mit einer aerztlichen Verordnung. */
public class MassnahmenVerordnung extends BusinessObject {

	public static final String MASSNAHMEN_VERORDNUNGEN = "MASSNAHMEN_VERORDNUNGEN";
	public static final String MSAV_AEVO_ID = "MSAV_AEVO_ID";
	public static final String MSAV_MASS_ID = "MSAV_MASS_ID";

	public MassnahmenVerordnung() {
	}

	public MassnahmenVerordnung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(MASSNAHMEN_VERORDNUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.massnahmenVerordnung");
		lTable.setAlias("MSAV");
		lTable.setCorrespondingClass(MassnahmenVerordnung.class);
		lTable.addColumn(new ColumnDescription(MSAV_AEVO_ID, lTable, false, 15, AerztlicheVerordnung.class));
		lTable.addColumn(new ColumnDescription(MSAV_MASS_ID, lTable, false, 15, Massnahme.class));
		return lTable;
	}

	public AerztlicheVerordnung getAerztlicheVerordnung() {
		return (AerztlicheVerordnung) getValue(MSAV_AEVO_ID);
	}

	public void setAerztlicheVerordnung(AerztlicheVerordnung pVerordnung) {
		setValue(MSAV_AEVO_ID, pVerordnung);
	}

	public Massnahme getMassnahme() {
		return (Massnahme) getValue(MSAV_MASS_ID);
	}

	public void setMassnahme(Massnahme pMassnahme) {
		setValue(MSAV_MASS_ID, pMassnahme);
	}

	/** Trifft pKennzeichen auf eine der Verknuepfungen zu (ohne Verknuepfungen nicht)? */
	public static boolean isKennzeichenGesetzt(Collection<MassnahmenVerordnung> pVerknuepfungen, Predicate<MassnahmenVerordnung> pKennzeichen) {
		// A null collection gives false, and an empty one also gives false because anyMatch finds
		// nothing.
		return pVerknuepfungen != null && pVerknuepfungen.stream().anyMatch(pKennzeichen);
	}

	/** Die Verknuepfungen der Massnahmen mit ihren Verordnungen; mit pNurNichtStornierte ohne die stornierter Verordnungen */
	public static ArrayList<MassnahmenVerordnung> queryVerknuepfungen(Collection<Massnahme> pMassnahmen, boolean pNurNichtStornierte, DanConnection pDanConnection)
		throws Exception {
		// Null Massnahmen and Massnahmen without an id are skipped. If none are left, an empty
		// list is returned without querying the database.
		ArrayList<Long> lIds = new ArrayList<>();
		for (Massnahme lMassnahme : pMassnahmen) {
			if (lMassnahme != null && lMassnahme.getId() != null) {
				lIds.add(lMassnahme.getId());
			}
		}
		if (lIds.isEmpty()) {
			return new ArrayList<>();
		}
		QueryDefinition lQuery = new QueryDefinition(MassnahmenVerordnung.class);
		QueryDefinition lVerordnung = new QueryDefinition(AerztlicheVerordnung.class);
		// The cancellation filter is placed on the joined Verordnung query, so links to cancelled
		// Verordnungen drop out of the result.
		if (pNurNichtStornierte) {
			lVerordnung.setWhereClause("AEVO_STORNIERT_KZ = ?", Boolean.FALSE);
		}
		lQuery.addJoinQuery(MSAV_AEVO_ID, lVerordnung, true);
		return lQuery.executeQuery(pDanConnection, MSAV_MASS_ID, lIds);
	}

	public static ArrayList<MassnahmenVerordnung> queryVerknuepfungen(Massnahme pMassnahme, DanConnection pDanConnection) throws Exception {
		ArrayList<Massnahme> lMassnahmen = new ArrayList<>();
		lMassnahmen.add(pMassnahme);
		// The single-Massnahme overload passes false, so links to cancelled Verordnungen are
		// included.
		return queryVerknuepfungen(lMassnahmen, false, pDanConnection);
	}

	public static ArrayList<MassnahmenVerordnung> queryVerknuepfungen(Massnahme pMassnahme) throws Exception {
		// The connection is taken from BusinessObjectUtil.getDanConnection.
		return queryVerknuepfungen(pMassnahme, BusinessObjectUtil.getDanConnection());
	}

	/** Die mit der Verordnung verknuepften Massnahmen; mit pIstBeendet nur die beendeten bzw. nicht beendeten */
	public static ArrayList<Massnahme> queryMassnahmen(AerztlicheVerordnung pVerordnung, Boolean pIstBeendet, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(MassnahmenVerordnung.class);
		QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);
		// A null pIstBeendet leaves the ended flag unfiltered, which is what the two-argument
		// overload relies on.
		if (pIstBeendet != null) {
			lMassnahme.setWhereClause("MASS_IST_BEENDET = ?", pIstBeendet);
		}
		lQuery.addJoinQuery(MSAV_MASS_ID, lMassnahme, true);
		lQuery.setWhereClause("MSAV_AEVO_ID = ?", pVerordnung.getId());
		// Sorting by start and then id makes the list run from the earliest Massnahme, because
		// each Massnahme keeps the position of its first link.
		lQuery.setOrderByClause(" ORDER BY MASS_GUELTIG_VON, MASS_ID");
		ArrayList<Massnahme> lMassnahmen = new ArrayList<>();
		for (Object lVerknuepfung : lQuery.executeQuery(pDanConnection)) {
			Massnahme lMass = ((MassnahmenVerordnung) lVerknuepfung).getMassnahme();
			// Several links to the same Massnahme produce one list entry, found through contains
			// and therefore equals.
			if (!lMassnahmen.contains(lMass)) {
				lMassnahmen.add(lMass);
			}
		}
		return lMassnahmen;
	}

	public static ArrayList<Massnahme> queryMassnahmen(AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) throws Exception {
		return queryMassnahmen(pVerordnung, null, pDanConnection);
	}

	/** Die heute gueltige Massnahme der Verordnung, die zuletzt begonnen hat, null ohne */
	public static Massnahme getAktuellsteMassnahmeZuHeute(AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) throws Exception {
		// The clock is read once, so every Massnahme is checked against the same moment.
		DanDate lJetzt = Uhr.getTime();
		Massnahme lAktuellste = null;
		for (Massnahme lMassnahme : queryMassnahmen(pVerordnung, pDanConnection)) {
			// Only a strictly later start replaces the current choice. On equal start times the
			// Massnahme that comes first in the ordered query, the lower MASS_ID, wins. Example:
			// starts at 08:00 and 09:00, both valid now, give the 09:00 one.
			if (lMassnahme.isGueltigAmUm(lJetzt)
				&& (lAktuellste == null || lMassnahme.getGueltigVonMitZeit().isGreaterThan(lAktuellste.getGueltigVonMitZeit()))) {
				lAktuellste = lMassnahme;
			}
		}
		return lAktuellste;
	}
}
