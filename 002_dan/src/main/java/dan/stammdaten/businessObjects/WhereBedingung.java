package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.StringJoiner;

/** Eine mit AND verknuepfte Bedingung mit Platzhaltern ? und ihren Werten, die beim Ausfuehren gebunden werden. */
public class WhereBedingung {

	/**
	 * Parts are joined with " AND ". With no parts the text is the empty string, because
	 * StringJoiner has no prefix or suffix here.
	 */
	private final StringJoiner iText = new StringJoiner(" AND ");
	/**
	 * Values are kept in placeholder order and must stay parallel to the ? marks in iText.
	 */
	private final ArrayList<Object> iWerte = new ArrayList<>();

	/** Ein Teil der Bedingung mit den Werten seiner Platzhalter */
	public WhereBedingung add(String pText, Object... pWerte) {
		iText.add(pText);
		// Values are appended in order. The caller must pass exactly one value per ? in pText, or
		// binding shifts for every later part.
		Collections.addAll(iWerte, pWerte);
		return this;
	}

	/** Die Spalte hat den Wert; ohne Wert ist sie leer */
	public WhereBedingung addGleich(String pSpalte, Object pWert) {
		// In SQL, "= ?" bound to null matches no row, so null becomes IS NULL.
		return pWert == null ? add(pSpalte + " IS NULL") : add(pSpalte + " = ?", pWert);
	}

	/** Die Spalte hat einen der Werte (Business-Objekte zaehlen mit ihrer ID); ohne Werte trifft nichts zu */
	public WhereBedingung addIn(String pSpalte, Collection<?> pWerte) {
		// "IN ()" is not valid SQL. "1 = 0" keeps the AND chain valid and matches no row. A null
		// collection throws NullPointerException here.
		if (pWerte.isEmpty()) {
			return add("1 = 0");
		}
		// There is one placeholder per value. For example, 3 values give "COL IN (?, ?, ?)".
		iText.add(pSpalte + " IN (" + String.join(", ", Collections.nCopies(pWerte.size(), "?")) + ")");
		for (Object lWert : pWerte) {
			// Business objects are bound by their ID, and other values as they are.
			iWerte.add(lWert instanceof BusinessObject ? ((BusinessObject) lWert).getId() : lWert);
		}
		return this;
	}

	/** Der Zeitraum [pVonSpalte, pBisSpalte] (ohne Ende offen) ueberschneidet die Tage pVon bis pBis; ohne Grenze gilt sie nicht */
	public WhereBedingung addZeitraum(String pVonSpalte, String pBisSpalte, DanDate pVon, DanDate pBis) {
		// Rows without a start are always excluded, even when pVon and pBis are null.
		add(pVonSpalte + " IS NOT NULL");
		if (pBis != null) {
			// The start may fall anywhere up to the end of the pBis day.
			add(pVonSpalte + " <= ?", pBis.getEndOfDay());
		}
		if (pVon != null) {
			// An open end counts as still running. For example, with days 10 to 20, a row from day
			// 5 with no end matches, and a row ending on day 9 does not.
			add("(" + pBisSpalte + " IS NULL OR " + pBisSpalte + " >= ?)", pVon.getStartOfDay());
		}
		return this;
	}

	/** Die Zeile gehoert zum aktuellen Mandanten (Spalte ALIAS_MAND_ID) */
	public WhereBedingung addAktuellerMandant(String pAlias) {
		// This needs a current Mandant on the connection. The alias must be the table alias, so
		// "ZAHL" gives ZAHL_MAND_ID.
		return add(pAlias + "_MAND_ID = ?", BusinessObjectUtil.getDanConnection().getCurrentMandant().getId());
	}

	/** Der Text der Bedingung, z.B. um sie in einer Unterabfrage einzubetten (mit getWerte) */
	public String getText() {
		return iText.toString();
	}

	public Object[] getWerte() {
		// toArray returns a new array, so changing it does not change the bound values.
		return iWerte.toArray();
	}

	/** Setzt die Bedingung in die Abfrage */
	public void setzeIn(QueryDefinition pQuery) {
		// The text and values are taken as they stand now, so parts added after this call do not
		// reach pQuery.
		pQuery.setWhereClause(getText(), getWerte());
	}
}
