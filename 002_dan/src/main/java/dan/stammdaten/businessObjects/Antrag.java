/*
 * Maps ANTRAEGE, a resident's application with its type, application and approval dates, the
 * approved care level history and the cost bearer type. Every static lookup goes through the
 * private query method. That method always adds a condition that leaves out cancelled applications
 * and sorts by application date. The public methods only build the remaining WHERE text and its
 * values in placeholder order.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.AntragsTyp;
import dan.util.DanDate;
import dan.util.KostentraegerArt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Ein Antrag eines Bewohners (Einstufung in einen Pflegegrad, Sozialhilfe), der zu einer genehmigten Pflegestufenhistorie fuehren kann. */
public class Antrag extends BusinessObject implements Stornierbar {

	public static final String ANTRAEGE = "ANTRAEGE";
	public static final String ANTR_PERSCLIENT_ID = "ANTR_PERSCLIENT_ID";
	public static final String ANTR_TYP = "ANTR_TYP";
	public static final String ANTR_BEANTRAGT_AM = "ANTR_BEANTRAGT_AM";
	public static final String ANTR_GENEHMIGT_AM = "ANTR_GENEHMIGT_AM";
	public static final String ANTR_GENEHMIGTE_PFLH_ID = "ANTR_GENEHMIGTE_PFLH_ID";
	public static final String ANTR_KOSTENTRAEGER = "ANTR_KOSTENTRAEGER";

	public Antrag() {
	}

	public Antrag(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ANTRAEGE, (DanUserAuthorization) null, "stammdaten", "onlyItem.antrag");
		lTable.setAlias("ANTR");
		lTable.setCorrespondingClass(Antrag.class);
		lTable.addColumn(new ColumnDescription(ANTR_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(ANTR_TYP, lTable, false, 2, AntragsTyp.class));
		lTable.addColumn(new ColumnDescription(ANTR_BEANTRAGT_AM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(ANTR_GENEHMIGT_AM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(ANTR_GENEHMIGTE_PFLH_ID, lTable, true, 15, Pflegestufenhistorie.class));
		lTable.addColumn(new ColumnDescription(ANTR_KOSTENTRAEGER, lTable, true, 2, KostentraegerArt.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(ANTR_PERSCLIENT_ID);
	}

	public AntragsTyp getTyp() {
		return (AntragsTyp) getValue(ANTR_TYP);
	}

	public DanDate getBeantragtAm() {
		return (DanDate) getValue(ANTR_BEANTRAGT_AM);
	}

	public DanDate getGenehmigtAm() {
		return (DanDate) getValue(ANTR_GENEHMIGT_AM);
	}

	/** Die nicht stornierten Antraege, die pWhere (mit Platzhaltern ? fuer pWerte) erfuellen, nach Antragsdatum */
	private static ArrayList<Antrag> query(String pWhere, Object... pWerte) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Antrag.class);
		// The values shift one place so Boolean.FALSE fills the leading ANTR_STORNIERT_KZ
		// placeholder; for query("X = ?", 5) the statement becomes "ANTR_STORNIERT_KZ = ? AND X =
		// ?" with the values [FALSE, 5].
		Object[] lWerte = new Object[pWerte.length + 1];
		lWerte[0] = Boolean.FALSE;
		System.arraycopy(pWerte, 0, lWerte, 1, pWerte.length);
		lQuery.setWhereClause("ANTR_STORNIERT_KZ = ? AND " + pWhere, lWerte);
		lQuery.setOrderByClause(" ORDER BY " + ANTR_BEANTRAGT_AM);
		return lQuery.executeQuery();
	}

	/** Der Antrag, der zur Historie pHistorie gefuehrt hat, sonst null */
	public static Antrag queryAntragForHistorie(Pflegestufenhistorie pHistorie) throws Exception {
		ArrayList<Antrag> lListe = query(ANTR_GENEHMIGTE_PFLH_ID + " = ?", pHistorie.getId());
		// If several non-cancelled applications point to the history, the earliest by application
		// date is returned.
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Die Antraege des Mandanten, die in [pVon, pBis] gestellt wurden */
	public static ArrayList<Antrag> queryAntraegeMandantID331570(Mandant pMandant, DanDate pVon, DanDate pBis) throws Exception {
		ArrayList<Object> lWerte = new ArrayList<>(List.of(pMandant.getId()));
		// Rows without an application date are left out even when both bounds are null.
		String lWhere = "ANTR_MAND_ID = ? AND " + ANTR_BEANTRAGT_AM + " IS NOT NULL";
		if (pVon != null) {
			lWhere += " AND " + ANTR_BEANTRAGT_AM + " >= ?";
			// Start of day for pVon and end of day for pBis make both bounds cover their whole
			// days, so 1 to 31 March includes any time on both dates; each value is added right
			// after its placeholder so the order matches.
			lWerte.add(pVon.getStartOfDay());
		}
		if (pBis != null) {
			lWhere += " AND " + ANTR_BEANTRAGT_AM + " <= ?";
			lWerte.add(pBis.getEndOfDay());
		}
		return query(lWhere, lWerte.toArray());
	}

	/** Die Antraege auf Sozialhilfe der Bewohner */
	public static ArrayList<Antrag> querySozialhilfeAntraegeFuerFIBU(ArrayList<Bewohner> pBewohner) throws Exception {
		// Returns early because an empty list would produce "IN ()", which is not valid SQL.
		if (pBewohner.isEmpty()) {
			return new ArrayList<>();
		}
		ArrayList<Object> lWerte = new ArrayList<>();
		// The cost bearer value goes first to match the first placeholder; for three residents the
		// clause ends in "IN (?, ?, ?)" with the values [Sozialhilfe, id1, id2, id3].
		lWerte.add(KostentraegerArt.createSozialhilfeKostentraegerArt());
		pBewohner.forEach(pB -> lWerte.add(pB.getId()));
		return query(ANTR_KOSTENTRAEGER + " = ? AND " + ANTR_PERSCLIENT_ID + " IN (" + String.join(", ", Collections.nCopies(pBewohner.size(), "?")) + ")",
				lWerte.toArray());
	}

	/** Die noch nicht genehmigten Antraege des Bewohners */
	public static ArrayList<Antrag> queryOffeneAntraege(Bewohner pBewohner) throws Exception {
		// An application counts as open while its approval date is null.
		return query(ANTR_PERSCLIENT_ID + " = ? AND " + ANTR_GENEHMIGT_AM + " IS NULL", pBewohner.getId());
	}
}
