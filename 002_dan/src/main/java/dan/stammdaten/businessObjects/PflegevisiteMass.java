/*
 * Maps the PFLEGEVISITE_MASS table. getTableDescription declares the resident, date, integration
 * flag and participant columns, and isTeilnehmer decodes the participant bit field.
 * queryIntegrationsgespraech reads a resident's latest flagged talk within a date range on the
 * caller's connection.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;

/** Ein Gespraech der Pflegevisite mit einem Bewohner, z. B. das Integrationsgespraech nach dem Einzug, mit seinen Teilnehmern. */
public class PflegevisiteMass extends BusinessObject {

	public static final String PFLEGEVISITE_MASS = "PFLEGEVISITE_MASS";
	public static final String PVMA_PERSCLIENT_ID = "PVMA_PERSCLIENT_ID";
	public static final String PVMA_DATUM = "PVMA_DATUM";
	public static final String PVMA_INTEGRATION_KZ = "PVMA_INTEGRATION_KZ";
	/** Die Teilnehmer ausser der Pflegekraft: Summe der TEILNEHMER_... */
	public static final String PVMA_TEILNEHMER = "PVMA_TEILNEHMER";

	/**
	 * Each participant constant is a distinct power of two, so every combination sums to a unique
	 * value: e.g. resident plus carer gives 1 + 4 = 5.
	 */
	public static final long TEILNEHMER_BEWOHNER = 1;
	public static final long TEILNEHMER_ANGEHOERIGE = 2;
	public static final long TEILNEHMER_BETREUER = 4;
	public static final long TEILNEHMER_VERTRAUENSPERSON = 8;

	public PflegevisiteMass() {
	}

	public PflegevisiteMass(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(PFLEGEVISITE_MASS, (DanUserAuthorization) null, "stammdaten", "onlyItem.pflegevisiteMass");
		lTable.setAlias("PVMA");
		lTable.setCorrespondingClass(PflegevisiteMass.class);
		lTable.addColumn(new ColumnDescription(PVMA_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(PVMA_DATUM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(PVMA_INTEGRATION_KZ, lTable, true, Boolean.class));
		// A width of 3 digits holds every sum of the four flags, the largest being 15.
		lTable.addColumn(new ColumnDescription(PVMA_TEILNEHMER, lTable, true, 3, Long.class));
		return lTable;
	}

	public DanDate getDatum() {
		return (DanDate) getValue(PVMA_DATUM);
	}

	/** Nahm der Teilnehmer (TEILNEHMER_...) teil? */
	public boolean isTeilnehmer(long pTeilnehmer) {
		Long lTeilnehmer = (Long) getValue(PVMA_TEILNEHMER);
		// A null column means no recorded participants and yields false. Otherwise the bitwise AND
		// tests the single flag: e.g. a stored 5 tested with TEILNEHMER_ANGEHOERIGE (2) gives 5 &
		// 2 = 0, so false.
		return lTeilnehmer != null && (lTeilnehmer.longValue() & pTeilnehmer) != 0;
	}

	/** Das letzte Integrationsgespraech des Bewohners in [pVon, pBis], null ohne */
	public static PflegevisiteMass queryIntegrationsgespraech(Bewohner pBewohner, DanDate pVon, DanDate pBis, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(PflegevisiteMass.class);
		// The bounds are widened to the start of pVon's day and the end of pBis's day, so talks
		// with a time on either boundary day still match.
		lQuery.setWhereClause("PVMA_PERSCLIENT_ID = ? AND PVMA_INTEGRATION_KZ = ? AND PVMA_DATUM >= ? AND PVMA_DATUM <= ?", pBewohner.getId(), Boolean.TRUE,
				pVon.getStartOfDay(), pBis.getEndOfDay());
		// Descending date with a one-row limit makes the single row read the latest matching talk.
		lQuery.setOrderByClause(" ORDER BY PVMA_DATUM DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<PflegevisiteMass> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
