/*
 * Records one booking of an amount on a date for a Bewohner, optionally tied to a
 * Verwahrgeldkasse, a Leistung, a RechnungsPosition and a FibuUebergabe. setFibuUebergabe stores
 * the last of these links. setzeGgfBuchungstext fills a missing text from the Leistung, and
 * toStringMeldung renders date, amount and text for messages.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Money;

/** Eine Buchung in der Verwahrgeldkasse eines Bewohners, z.B. aus einer Verwahrgeld-Rechnungsposition. */
public class VerwahrgeldkassePosition extends BusinessObject {

	public static final String VERWAHRGELDKASSE_POSITIONEN = "VERWAHRGELDKASSE_POSITIONEN";
	public static final String VWPO_VGEK_ID = "VWPO_VGEK_ID";
	public static final String VWPO_PERSCLIENT_ID = "VWPO_PERSCLIENT_ID";
	public static final String VWPO_LEIS_ID = "VWPO_LEIS_ID";
	public static final String VWPO_REPO_ID = "VWPO_REPO_ID";
	public static final String VWPO_DATUM = "VWPO_DATUM";
	public static final String VWPO_BETRAG = "VWPO_BETRAG";
	public static final String VWPO_BUCHUNGSTEXT = "VWPO_BUCHUNGSTEXT";
	public static final String VWPO_FIUE_ID = "VWPO_FIUE_ID";

	public VerwahrgeldkassePosition() {
	}

	public VerwahrgeldkassePosition(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VERWAHRGELDKASSE_POSITIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.verwahrgeldkassePosition");
		lTable.setAlias("VWPO");
		lTable.setCorrespondingClass(VerwahrgeldkassePosition.class);
		lTable.addColumn(new ColumnDescription(VWPO_VGEK_ID, lTable, true, 15, Verwahrgeldkasse.class));
		// Among the links only the Bewohner passes false; date and amount pass false as well, and
		// all other columns pass true.
		lTable.addColumn(new ColumnDescription(VWPO_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(VWPO_LEIS_ID, lTable, true, 15, Leistung.class));
		lTable.addColumn(new ColumnDescription(VWPO_REPO_ID, lTable, true, 15, RechnungsPosition.class));
		lTable.addColumn(new ColumnDescription(VWPO_DATUM, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(VWPO_BETRAG, lTable, false, Money.class));
		lTable.addColumn(new ColumnDescription(VWPO_BUCHUNGSTEXT, lTable, true, 100, String.class));
		lTable.addColumn(new ColumnDescription(VWPO_FIUE_ID, lTable, true, 15, FibuUebergabe.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(VWPO_PERSCLIENT_ID);
	}

	public Leistung getLeistung() {
		return (Leistung) getValue(VWPO_LEIS_ID);
	}

	public void setFibuUebergabe(FibuUebergabe pUebergabe) {
		setValue(VWPO_FIUE_ID, pUebergabe);
	}

	/** Ohne Buchungstext gilt die Bezeichnung der Leistung. */
	public void setzeGgfBuchungstext() throws Exception {
		// An existing text is never overwritten, and nothing happens without a Leistung. If the
		// Leistung's Bezeichnung is null the text stays null, so a later call tries again.
		if (getValue(VWPO_BUCHUNGSTEXT) == null && getLeistung() != null) {
			// The Bezeichnung comes from the object that readFallsSpalteNull returns for the
			// linked Leistung, not directly from the reference held in this row.
			setValue(VWPO_BUCHUNGSTEXT, ((Leistung) getLeistung().readFallsSpalteNull()).getBezeichnung());
		}
	}

	/** Fuer Meldungen: Datum, Betrag und Buchungstext */
	public String toStringMeldung() {
		DanDate lDatum = (DanDate) getValue(VWPO_DATUM);
		// A missing date or text becomes an empty string, but a missing amount is concatenated as
		// "null". With neither date nor text the result is a space, the amount and a trailing
		// space.
		return (lDatum == null ? "" : lDatum.toDateString()) + " " + getValue(VWPO_BETRAG) + " " + (getValue(VWPO_BUCHUNGSTEXT) == null ? "" : getValue(VWPO_BUCHUNGSTEXT));
	}
}
