package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Ein Ort, an dem sich ein Bewohner waehrend einer Abwesenheit aufhaelt (Krankenhaus, Angehoerige, ...); ohne Bewohner fuer alle. */
public class Aufenthaltsort extends BusinessObject {

	public static final String AUFENTHALTSORTE = "AUFENTHALTSORTE";
	public static final String AUOR_PERS_ID = "AUOR_PERS_ID";
	public static final String AUOR_PERSCLIENT_ID = "AUOR_PERSCLIENT_ID";

	public Aufenthaltsort() {
	}

	public Aufenthaltsort(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(AUFENTHALTSORTE, (DanUserAuthorization) null, "stammdaten", "onlyItem.aufenthaltsort");
		lTable.setAlias("AUOR");
		lTable.setCorrespondingClass(Aufenthaltsort.class);
		lTable.addColumn(new ColumnDescription(AUOR_PERS_ID, lTable, false, 15, Person.class));
		lTable.addColumn(new ColumnDescription(AUOR_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		return lTable;
	}

	public Person getPerson() {
		return (Person) getValue(AUOR_PERS_ID);
	}

	/** Die Aufenthaltsorte des Mandanten, die fuer alle oder fuer pBewohner gelten, mit der Person */
	public static ArrayList<Aufenthaltsort> queryAufenthaltsorte(Bewohner pBewohner) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Aufenthaltsort.class);
		lQuery.addJoinQuery(AUOR_PERS_ID, new QueryDefinition(Person.class));
		WhereBedingung lWhere = new WhereBedingung().addAktuellerMandant("AUOR");
		if (pBewohner == null) {
			lWhere.add(AUOR_PERSCLIENT_ID + " IS NULL");
		} else {
			lWhere.add("(" + AUOR_PERSCLIENT_ID + " IS NULL OR " + AUOR_PERSCLIENT_ID + " = ?)", pBewohner.getId());
		}
		lWhere.setzeIn(lQuery);
		return lQuery.executeQuery();
	}

	@Override
	public String toString() {
		return getPerson() != null ? getPerson().toString() : super.toString();
	}
}
