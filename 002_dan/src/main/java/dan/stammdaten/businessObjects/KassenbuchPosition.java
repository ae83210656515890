/*
 * Maps a booking of a cash book onto the table KASSENBUCH_POSITIONEN with the alias KAPO. A
 * booking refers to its Kassenbuch, an optional Sachkonto and an optional FibuUebergabe, and holds
 * a date, a Money amount and a text. toStringMeldung joins date, text and amount into one line for
 * messages.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Money;

/** Eine Buchung in einem Kassenbuch. */
public class KassenbuchPosition extends BusinessObject {

	public static final String KASSENBUCH_POSITIONEN = "KASSENBUCH_POSITIONEN";
	public static final String KAPO_KABU_ID = "KAPO_KABU_ID";
	public static final String KAPO_SAKO_ID = "KAPO_SAKO_ID";
	public static final String KAPO_FIUE_ID = "KAPO_FIUE_ID";
	public static final String KAPO_DATUM = "KAPO_DATUM";
	public static final String KAPO_BETRAG = "KAPO_BETRAG";
	public static final String KAPO_TEXT = "KAPO_TEXT";

	public KassenbuchPosition() {
	}

	public KassenbuchPosition(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(KASSENBUCH_POSITIONEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.kassenbuchPosition");
		lTable.setAlias("KAPO");
		lTable.setCorrespondingClass(KassenbuchPosition.class);
		// Every booking refers to its cash book, and this column's flag differs from those of the
		// other references.
		lTable.addColumn(new ColumnDescription(KAPO_KABU_ID, lTable, false, 15, Kassenbuch.class));
		lTable.addColumn(new ColumnDescription(KAPO_SAKO_ID, lTable, true, 15, Sachkonto.class));
		lTable.addColumn(new ColumnDescription(KAPO_FIUE_ID, lTable, true, 15, FibuUebergabe.class));
		lTable.addColumn(new ColumnDescription(KAPO_DATUM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(KAPO_BETRAG, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(KAPO_TEXT, lTable, true, 100, String.class));
		return lTable;
	}

	public Kassenbuch getKassenbuch() {
		return (Kassenbuch) getValue(KAPO_KABU_ID);
	}

	public Sachkonto getSachkonto() {
		return (Sachkonto) getValue(KAPO_SAKO_ID);
	}

	public DanDate getDatum() {
		return (DanDate) getValue(KAPO_DATUM);
	}

	public Money getBetrag() {
		return (Money) getValue(KAPO_BETRAG);
	}

	public String getText() {
		return (String) getValue(KAPO_TEXT);
	}

	/**
	 * The only setter, and the only accessor for KAPO_FIUE_ID; it links the booking to a
	 * FibuUebergabe.
	 */
	public void setFibuUebergabe(FibuUebergabe pWert) {
		setValue(KAPO_FIUE_ID, pWert);
	}

	/** Kurzbeschreibung fuer Meldungen: Datum, Text und Betrag */
	public String toStringMeldung() {
		// A null text becomes an empty string. A null date or amount appears as "null", because
		// string concatenation renders null that way. Without a text the result has two spaces in
		// the middle.
		return getDatum() + " " + (getText() == null ? "" : getText()) + " " + getBetrag();
	}
}
