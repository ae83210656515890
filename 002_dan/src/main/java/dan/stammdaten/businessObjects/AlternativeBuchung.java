/*
 * Maps rows that pair a main Leistung with an alternative Leistung to be booked instead.
 * getTableDescription registers both references. queryAlternativeBuchungen returns every row whose
 * main side is the given Leistung.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Eine Leistung, auf die eine Leistung bei der Kostenaufteilung alternativ gebucht wird. */
public class AlternativeBuchung extends BusinessObject {

	public static final String ALTERNATIVE_BUCHUNGEN = "ALTERNATIVE_BUCHUNGEN";
	public static final String ALBU_LEISHAUPT_ID = "ALBU_LEISHAUPT_ID";
	public static final String ALBU_LEISNEBEN_ID = "ALBU_LEISNEBEN_ID";

	public AlternativeBuchung() {
	}

	public AlternativeBuchung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ALTERNATIVE_BUCHUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.alternativeBuchung");
		lTable.setAlias("ALBU");
		lTable.setCorrespondingClass(AlternativeBuchung.class);
		// Both columns reference Leistung and pass false as the third argument. The getters treat
		// ALBU_LEISHAUPT_ID as the main service and ALBU_LEISNEBEN_ID as the alternative.
		lTable.addColumn(new ColumnDescription(ALBU_LEISHAUPT_ID, lTable, false, 15, Leistung.class));
		lTable.addColumn(new ColumnDescription(ALBU_LEISNEBEN_ID, lTable, false, 15, Leistung.class));
		return lTable;
	}

	public Leistung getHauptLeistung() {
		return (Leistung) getValue(ALBU_LEISHAUPT_ID);
	}

	public Leistung getAlternativeLeistung() {
		return (Leistung) getValue(ALBU_LEISNEBEN_ID);
	}

	/**
	 * Only the main side has a setter in this class.
	 */
	public void setHauptLeistung(Leistung pWert) {
		setValue(ALBU_LEISHAUPT_ID, pWert);
	}

	/** Die alternativen Buchungen der Leistung pLeistung */
	public static ArrayList<AlternativeBuchung> queryAlternativeBuchungen(Leistung pLeistung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(AlternativeBuchung.class);
		// The Leistung object is bound as the parameter. There is no ORDER BY, so the rows come
		// back in database order.
		lQuery.setWhereClause(ALBU_LEISHAUPT_ID + " = ?", pLeistung);
		return lQuery.executeQuery();
	}
}
