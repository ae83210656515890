/*
 * Maps an external document of a person from EXTERNE_DOKUMENTE. The document is either a file path
 * (EXDO_PFAD) or a reference to a stored Binaerdatei, classified by a Dokumentenart and an
 * optional Dokuart. The nested Dokuart enum persists as a numeric tag. queryDokumenteUmzug selects
 * one person's documents of a given Dokuart, or those with none, and joins in the Dokumentenart,
 * so getDokumentenArt returns a loaded object.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanPersistentEnum;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Ein externes Dokument einer Person: eine Datei (EXDO_PFAD) oder eine gespeicherte Binaerdatei, mit Dokumentenart und Dokuart. */
public class ExternesDokument extends BusinessObject {

	public static final String EXTERNE_DOKUMENTE = "EXTERNE_DOKUMENTE";
	public static final String EXDO_BIDA_ID = "EXDO_BIDA_ID";
	public static final String EXDO_DOAR_ID = "EXDO_DOAR_ID";
	public static final String EXDO_PERS_ID = "EXDO_PERS_ID";
	public static final String EXDO_DOKUART = "EXDO_DOKUART";
	public static final String EXDO_PFAD = "EXDO_PFAD";

	/** Woher das Dokument stammt (ohne: allgemein abgelegt) */
	public enum Dokuart implements DanPersistentEnum<Dokuart> {
		/**
		 * The tags 1 and 2 are what the database stores in EXDO_DOKUART; changing them would
		 * detach rows already saved with the old values.
		 */
		HILFEBEDARFSERMITTLUNG(1L),
		LINDERA_MOBILITAETSANALYSE(2L);

		private final Long iDatabaseTag;

		private Dokuart(Long pDatabaseTag) {
			iDatabaseTag = pDatabaseTag;
		}

		@Override
		public Long getDatabaseTag() {
			return iDatabaseTag;
		}

		/**
		 * The interim id is the database tag itself, so both identities of a constant agree.
		 */
		@Override
		public Comparable<?> getInterimId() {
			return iDatabaseTag;
		}
	}

	public ExternesDokument() {
	}

	public ExternesDokument(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(EXTERNE_DOKUMENTE, (DanUserAuthorization) null, "stammdaten", "onlyItem.externesDokument");
		lTable.setAlias("EXDO");
		lTable.setCorrespondingClass(ExternesDokument.class);
		lTable.addColumn(new ColumnDescription(EXDO_BIDA_ID, lTable, true, 15, Binaerdatei.class));
		lTable.addColumn(new ColumnDescription(EXDO_DOAR_ID, lTable, true, 15, Dokumentenart.class));
		lTable.addColumn(new ColumnDescription(EXDO_PERS_ID, lTable, true, 15, Person.class));
		// The Dokuart column has length 2, enough for tags up to 99.
		lTable.addColumn(new ColumnDescription(EXDO_DOKUART, lTable, true, 2, Dokuart.class));
		lTable.addColumn(new ColumnDescription(EXDO_PFAD, lTable, true, 1000, String.class));
		return lTable;
	}

	public void setDokuart(Dokuart pDokuart) {
		setValue(EXDO_DOKUART, pDokuart);
	}

	public Dokumentenart getDokumentenArt() {
		return (Dokumentenart) getValue(EXDO_DOAR_ID);
	}

	public String getPfad() {
		return (String) getValue(EXDO_PFAD);
	}

	public void setPfad(String pPfad) {
		setValue(EXDO_PFAD, pPfad);
	}

	public void setPerson(Person pPerson) {
		setValue(EXDO_PERS_ID, pPerson);
	}

	/** Die Dokumente des Bewohners mit der Dokuart (null: ohne Dokuart), samt Dokumentenart */
	public static ArrayList<ExternesDokument> queryDokumenteUmzug(Bewohner pBewohner, Dokuart pDokuart) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(ExternesDokument.class);
		// The Dokumentenart join is declared with false as its third argument, unlike the joins in
		// the other queries of this package that pass only two arguments.
		lQuery.addJoinQuery(EXDO_DOAR_ID, new QueryDefinition(Dokumentenart.class), false);
		// A null Dokuart needs IS NULL, because in SQL "= ?" with a null value matches no row.
		if (pDokuart == null) {
			// The resident's id is compared with EXDO_PERS_ID; a null pBewohner fails here with a
			// NullPointerException.
			lQuery.setWhereClause("EXDO_PERS_ID = ? AND EXDO_DOKUART IS NULL", pBewohner.getId());
		} else {
			lQuery.setWhereClause("EXDO_PERS_ID = ? AND EXDO_DOKUART = ?", pBewohner.getId(), pDokuart);
		}
		return lQuery.executeQuery();
	}
}
