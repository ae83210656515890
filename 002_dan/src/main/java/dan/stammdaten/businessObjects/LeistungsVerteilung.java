/*
 * Links a main Leistung to a side Leistung in LEISTUNGS_VERTEILUNGEN, and each row states that the
 * side service is billed together with the main one. Three static queries read these links. The
 * first starts from the side service to find its main services, the second starts from a main
 * service to find its distributions, and the third loads all rows of the current Mandant.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Eine Nebenleistung, die mit einer Hauptleistung mitberechnet wird. */
public class LeistungsVerteilung extends BusinessObject {

	public static final String LEISTUNGS_VERTEILUNGEN = "LEISTUNGS_VERTEILUNGEN";
	public static final String LEIV_LEISHAUPT_ID = "LEIV_LEISHAUPT_ID";
	public static final String LEIV_LEISNEBEN_ID = "LEIV_LEISNEBEN_ID";

	public LeistungsVerteilung() {
	}

	public LeistungsVerteilung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(LEISTUNGS_VERTEILUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.leistungsVerteilung");
		lTable.setAlias("LEIV");
		lTable.setCorrespondingClass(LeistungsVerteilung.class);
		// Both columns are required references to Leistung, one for the main service and one for
		// the side service.
		lTable.addColumn(new ColumnDescription(LEIV_LEISHAUPT_ID, lTable, false, 15, Leistung.class));
		lTable.addColumn(new ColumnDescription(LEIV_LEISNEBEN_ID, lTable, false, 15, Leistung.class));
		return lTable;
	}

	public Leistung getHauptLeistung() {
		return (Leistung) getValue(LEIV_LEISHAUPT_ID);
	}

	public void setHauptLeistung(Leistung pWert) {
		setValue(LEIV_LEISHAUPT_ID, pWert);
	}

	/** Die Hauptleistungen, zu denen pLeistung Nebenleistung ist */
	public static ArrayList<Leistung> queryHaupLeistungen(Leistung pLeistung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(LeistungsVerteilung.class);
		// Joins the main Leistung so that it arrives with each row, and getHauptLeistung in the
		// loop below reads it from there.
		lQuery.addJoinQuery(LEIV_LEISHAUPT_ID, new QueryDefinition(Leistung.class));
		lQuery.setWhereClause(LEIV_LEISNEBEN_ID + " = ?", pLeistung);
		ArrayList<Leistung> lListe = new ArrayList<>();
		// Each row is reduced to its main Leistung. No matching rows give an empty list, and two
		// rows with the same main service give that service twice.
		for (LeistungsVerteilung lVerteilung : lQuery.<LeistungsVerteilung>executeQuery()) {
			lListe.add(lVerteilung.getHauptLeistung());
		}
		return lListe;
	}

	/** Die Verteilungen der Hauptleistung pLeistung, ohne die Hauptleistung selbst zu lesen; pMitNeben: mit den Nebenleistungen */
	public static ArrayList<LeistungsVerteilung> queryLeistungsVerteilungOhneHauptleistung(Leistung pLeistung, boolean pMitNeben) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(LeistungsVerteilung.class);
		// The side Leistung is joined only when pMitNeben is set. The main Leistung is never
		// joined here, because the caller already holds it.
		if (pMitNeben) {
			lQuery.addJoinQuery(LEIV_LEISNEBEN_ID, new QueryDefinition(Leistung.class));
		}
		lQuery.setWhereClause(LEIV_LEISHAUPT_ID + " = ?", pLeistung);
		return lQuery.executeQuery();
	}

	/** Alle Verteilungen des Mandanten mit Haupt- und Nebenleistung */
	public static ArrayList<LeistungsVerteilung> queryLeistungsVerteilungenKomplett() throws Exception {
		QueryDefinition lQuery = new QueryDefinition(LeistungsVerteilung.class);
		lQuery.addJoinQuery(LEIV_LEISHAUPT_ID, new QueryDefinition(Leistung.class));
		// The Mandant filter is built by WhereBedingung on the prefix LEIV.LEIV and written into
		// the query by setzeIn. There are no other conditions, so every distribution of the
		// current Mandant is returned.
		new WhereBedingung().addAktuellerMandant("LEIV.LEIV").setzeIn(lQuery);
		return lQuery.executeQuery();
	}
}
