/*
 * Maps a resident's incontinence care onto the table INKONTINENZ_VERSORGUNG with the alias INVS.
 * Each row names the resident, a user string and the article used (Inkontinenzartikel).
 * getInkontinenzVersorgungMitArtikel loads one row by ID together with its article in a single
 * joined query.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Eine Inkontinenzversorgung eines Bewohners mit dem verwendeten Inkontinenzartikel. */
public class InkontinenzVersorgung extends BusinessObject {

	public static final String INKONTINENZ_VERSORGUNG = "INKONTINENZ_VERSORGUNG";
	public static final String INVS_PERSCLIENT_ID = "INVS_PERSCLIENT_ID";
	public static final String INVS_FIRST_USER = "INVS_FIRST_USER";
	public static final String INVS_INAR_ID = "INVS_INAR_ID";

	public InkontinenzVersorgung() {
	}

	public InkontinenzVersorgung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(INKONTINENZ_VERSORGUNG, (DanUserAuthorization) null, "stammdaten", "onlyItem.inkontinenzVersorgung");
		lTable.setAlias("INVS");
		lTable.setCorrespondingClass(InkontinenzVersorgung.class);
		lTable.addColumn(new ColumnDescription(INVS_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		// A free string of up to 30 characters; it is not a reference to another table.
		lTable.addColumn(new ColumnDescription(INVS_FIRST_USER, lTable, true, 30, String.class));
		lTable.addColumn(new ColumnDescription(INVS_INAR_ID, lTable, false, 15, Inkontinenzartikel.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(INVS_PERSCLIENT_ID);
	}

	/** Die Versorgung mit der ID samt ihrem Artikel, null wenn es sie nicht gibt */
	public static InkontinenzVersorgung getInkontinenzVersorgungMitArtikel(Long pId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(InkontinenzVersorgung.class);
		// The join loads the referenced Inkontinenzartikel through INVS_INAR_ID together with the
		// care row.
		lQuery.addJoinQuery(INVS_INAR_ID, new QueryDefinition(Inkontinenzartikel.class));
		lQuery.setWhereClause("INVS_ID = ?", pId);
		// No connection is passed, so this uses the query's default execution.
		ArrayList<InkontinenzVersorgung> lListe = lQuery.executeQuery();
		// An ID match gives at most one row; an unknown ID gives an empty list and thus null.
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
