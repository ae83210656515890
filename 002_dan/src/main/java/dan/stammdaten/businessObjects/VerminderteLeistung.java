/*
 * Maps a row of VERMINDERTE_LEISTUNGEN that ties a change reason or a discharge reason to a
 * service or a service type, with a kind, a percentage, a payout rule and a flag for deducting the
 * price. All three public queries go through the private query method, which joins the service and
 * selects by one reason column. The two discharge queries read the same rows and split them by
 * kind: one keeps only VERMINDERTE_LEISTUNG, the other everything else.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.veraenderungen.VerminderteLeistungsTyp;
import dan.util.AuszahlLeistungRegel;
import dan.util.Leistungstyp;
import dan.util.Prozentsatz;

import java.util.ArrayList;

/** Eine Leistung (oder ein Leistungstyp), die bei einer Abwesenheit aus einem Grund vermindert, ausgezahlt oder nach einer Entlassung zusaetzlich berechnet wird. */
public class VerminderteLeistung extends BusinessObject {

	public static final String VERMINDERTE_LEISTUNGEN = "VERMINDERTE_LEISTUNGEN";
	public static final String VERM_VEGR_ID = "VERM_VEGR_ID";
	public static final String VERM_ENGR_ID = "VERM_ENGR_ID";
	public static final String VERM_LEIS_ID = "VERM_LEIS_ID";
	public static final String VERM_LEISTUNGSTYP = "VERM_LEISTUNGSTYP";
	public static final String VERM_TYP = "VERM_TYP";
	public static final String VERM_PROZENTSATZ = "VERM_PROZENTSATZ";
	public static final String VERM_REGEL = "VERM_REGEL";
	public static final String VERM_PREIS_ABZIEHEN_KZ = "VERM_PREIS_ABZIEHEN_KZ";

	public VerminderteLeistung() {
	}

	public VerminderteLeistung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VERMINDERTE_LEISTUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.verminderteLeistung");
		lTable.setAlias("VERM");
		lTable.setCorrespondingClass(VerminderteLeistung.class);
		// A row can point to a change reason through VERM_VEGR_ID or to a discharge reason through
		// VERM_ENGR_ID; each query selects by only one of them.
		lTable.addColumn(new ColumnDescription(VERM_VEGR_ID, lTable, true, 15, Veraenderungsgrund.class));
		lTable.addColumn(new ColumnDescription(VERM_ENGR_ID, lTable, true, 15, Entlassungsgrund.class));
		lTable.addColumn(new ColumnDescription(VERM_LEIS_ID, lTable, true, 15, Leistung.class));
		// Either a single service or a whole service type can be named; both columns are declared
		// the same way.
		lTable.addColumn(new ColumnDescription(VERM_LEISTUNGSTYP, lTable, true, 3, Leistungstyp.class));
		lTable.addColumn(new ColumnDescription(VERM_TYP, lTable, true, 2, VerminderteLeistungsTyp.class));
		lTable.addColumn(new ColumnDescription(VERM_PROZENTSATZ, lTable, true, Prozentsatz.class));
		lTable.addColumn(new ColumnDescription(VERM_REGEL, lTable, true, 2, AuszahlLeistungRegel.class));
		lTable.addColumn(new ColumnDescription(VERM_PREIS_ABZIEHEN_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public Veraenderungsgrund getVeraenderungsgrund() {
		return (Veraenderungsgrund) getValue(VERM_VEGR_ID);
	}

	public Leistung getLeistung() {
		return (Leistung) getValue(VERM_LEIS_ID);
	}

	public Leistungstyp getLeistungstyp() {
		return (Leistungstyp) getValue(VERM_LEISTUNGSTYP);
	}

	public VerminderteLeistungsTyp getTyp() {
		return (VerminderteLeistungsTyp) getValue(VERM_TYP);
	}

	public Prozentsatz getProzentsatz() {
		return (Prozentsatz) getValue(VERM_PROZENTSATZ);
	}

	public AuszahlLeistungRegel getAuszahlLeistungRegel() {
		return (AuszahlLeistungRegel) getValue(VERM_REGEL);
	}

	/**
	 * Returns the raw Boolean, which can be null.
	 */
	public Boolean getIsPreisAbziehen() {
		return (Boolean) getValue(VERM_PREIS_ABZIEHEN_KZ);
	}

	/** Die Eintraege zum Veraenderungsgrund mit ihrer Leistung */
	public static ArrayList<VerminderteLeistung> queryAlleMitLeistung(Veraenderungsgrund pGrund) throws Exception {
		// Unlike the discharge queries, this one keeps every kind.
		return query(VERM_VEGR_ID, pGrund);
	}

	/** Die Leistungen, die nach einer Entlassung aus dem Grund zusaetzlich berechnet werden */
	public static ArrayList<VerminderteLeistung> queryZusatzLeistungen(Entlassungsgrund pGrund) throws Exception {
		ArrayList<VerminderteLeistung> lListe = query(VERM_ENGR_ID, pGrund);
		// Kinds are compared by reference with ==. A row with a null kind is not equal to
		// VERMINDERTE_LEISTUNG and therefore stays. Example: kinds [VERMINDERTE_LEISTUNG, other,
		// null] leave [other, null].
		lListe.removeIf(pLeistung -> pLeistung.getTyp() == VerminderteLeistungsTyp.VERMINDERTE_LEISTUNG);
		return lListe;
	}

	/** Die Leistungen, die nach einer Entlassung aus dem Grund bis zum Ende der Berechnung gemindert werden */
	public static ArrayList<VerminderteLeistung> queryVerminderteLeistungen(Entlassungsgrund pGrund) throws Exception {
		ArrayList<VerminderteLeistung> lListe = query(VERM_ENGR_ID, pGrund);
		// The mirror of queryZusatzLeistungen: only VERMINDERTE_LEISTUNG stays and null kinds are
		// dropped, so the two lists for one reason never share a row and together hold all its
		// rows.
		lListe.removeIf(pLeistung -> pLeistung.getTyp() != VerminderteLeistungsTyp.VERMINDERTE_LEISTUNG);
		return lListe;
	}

	/**
	 * Each call runs its own query, so calling both discharge queries reads the table twice.
	 */
	private static ArrayList<VerminderteLeistung> query(String pSpalte, BusinessObject pGrund) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(VerminderteLeistung.class);
		// The service is always joined, so each result carries its Leistung.
		lQuery.addJoinQuery(VERM_LEIS_ID, new QueryDefinition(Leistung.class));
		// pSpalte is concatenated into the clause and only pGrund is bound as a parameter; callers
		// pass only the two reason column constants.
		lQuery.setWhereClause(pSpalte + " = ?", pGrund);
		return lQuery.executeQuery();
	}
}
