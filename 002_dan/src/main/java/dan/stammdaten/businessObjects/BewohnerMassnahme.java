/*
 * Maps rows of CLIENT_MASSNAHMEN, each linking one resident to one Massnahme, and reads the
 * participants of a Massnahme by joining each row's resident.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Die Teilnahme eines Bewohners an einer Gruppenmassnahme (des Gruppenbewohners). */
public class BewohnerMassnahme extends BusinessObject {

	public static final String CLIENT_MASSNAHMEN = "CLIENT_MASSNAHMEN";
	public static final String CLMS_PERSCLIENT_ID = "CLMS_PERSCLIENT_ID";
	public static final String CLMS_MASS_ID = "CLMS_MASS_ID";

	public BewohnerMassnahme() {
	}

	public BewohnerMassnahme(Long pId) {
		super(pId);
	}

	/**
	 * BusinessObject.getTableDescription(Class) finds this method by reflection and caches its
	 * result per class, so it must stay static and without parameters. The alias CLMS lets
	 * getValue answer CLMS_ID, CLMS_LAST_USER and CLMS_TIMESTAMP from the standard fields.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_MASSNAHMEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerMassnahme");
		lTable.setAlias("CLMS");
		lTable.setCorrespondingClass(BewohnerMassnahme.class);
		lTable.addColumn(new ColumnDescription(CLMS_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLMS_MASS_ID, lTable, false, 15, Massnahme.class));
		return lTable;
	}

	public Massnahme getMassnahme() {
		// CLMS_MASS_ID ends in _ID but is not CLMS_ID, so when no value is set getValue returns
		// null rather than the object's ID.
		return (Massnahme) getValue(CLMS_MASS_ID);
	}

	/** Die Teilnehmer der Massnahme (nur die Bewohner, ohne ihre Wohneinheit) */
	public static ArrayList<Bewohner> queryBewohnerOhneWohneinheit(Long pMassnahmeId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BewohnerMassnahme.class);
		// The join makes each participation row carry its loaded Bewohner, which the loop reads
		// back; there is one entry per row in query order, so a resident linked twice appears
		// twice.
		lQuery.addJoinQuery(CLMS_PERSCLIENT_ID, new QueryDefinition(Bewohner.class), true);
		lQuery.setWhereClause("CLMS_MASS_ID = ?", pMassnahmeId);
		ArrayList<Bewohner> lBewohner = new ArrayList<>();
		for (Object lTeilnahme : lQuery.executeQuery()) {
			lBewohner.add((Bewohner) ((BewohnerMassnahme) lTeilnahme).getValue(CLMS_PERSCLIENT_ID));
		}
		return lBewohner;
	}
}
