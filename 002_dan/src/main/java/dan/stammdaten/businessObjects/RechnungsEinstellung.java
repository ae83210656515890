/*
 * Stores invoice settings, a payment term in days and a number of copies, and finds the most
 * specific matching row for a recipient, a Bewohner and a Kostentraegerart. finde does this lookup
 * for both getZahlungsziel and getAnzahlRechnungsexemplare: it queries candidate rows by recipient
 * and Kostentraegerart, then ranks them in memory. ZahlungszielCache wraps getZahlungsziel so that
 * invoices sharing a recipient, Bewohner and type need only one query.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.finanz.rechnungReport.RechnungQueryCache;
import dan.shared.DanUserAuthorization;
import dan.util.KostentraegerArt;

import java.util.HashMap;

/** Zahlungsziel und Zahl der Rechnungsexemplare, je Bewohner und Empfaenger, je Empfaenger oder je Kostentraegerart. */
public class RechnungsEinstellung extends BusinessObject {

	public static final String RECHNUNGS_EINSTELLUNGEN = "RECHNUNGS_EINSTELLUNGEN";
	public static final String REEI_PERSCLIENT_ID = "REEI_PERSCLIENT_ID";
	public static final String REEI_PERSEMPF_ID = "REEI_PERSEMPF_ID";
	public static final String REEI_KOSTENTRAEGER = "REEI_KOSTENTRAEGER";
	public static final String REEI_ZAHLUNGSZIEL = "REEI_ZAHLUNGSZIEL";
	public static final String REEI_EXEMPLARE = "REEI_EXEMPLARE";

	public RechnungsEinstellung() {
	}

	public RechnungsEinstellung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(RECHNUNGS_EINSTELLUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.rechnungsEinstellung");
		lTable.setAlias("REEI");
		lTable.setCorrespondingClass(RechnungsEinstellung.class);
		lTable.addColumn(new ColumnDescription(REEI_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(REEI_PERSEMPF_ID, lTable, true, 15, Person.class));
		lTable.addColumn(new ColumnDescription(REEI_KOSTENTRAEGER, lTable, true, 2, KostentraegerArt.class));
		lTable.addColumn(new ColumnDescription(REEI_ZAHLUNGSZIEL, lTable, true, 4, Long.class));
		lTable.addColumn(new ColumnDescription(REEI_EXEMPLARE, lTable, true, 2, Long.class));
		return lTable;
	}

	/** Empfaenger (sonst Kostentraegerart), Exemplare und Zahlungsziel, wie in der Liste der Maske "Rechnungskopien" */
	@Override
	public String toString() {
		// Without a recipient the row is labelled by its Kostentraegerart; when both are empty,
		// the superclass text is used.
		Object lFuer = getValue(REEI_KOSTENTRAEGER);
		if (getValue(REEI_PERSEMPF_ID) != null) {
			// gelesen ist vom Empfaenger oft nur die ID: fuer seinen Namen wird er nachgelesen
			try {
				lFuer = ((Person) getValue(REEI_PERSEMPF_ID)).readFallsSpalteNull();
			} catch (Exception lEx) {
				// toString cannot throw checked exceptions, so a failing read is wrapped in a
				// runtime exception.
				throw new DanWrappedRunTimeException(lEx);
			}
		}
		Object lExemplare = getValue(REEI_EXEMPLARE);
		Object lZiel = getValue(REEI_ZAHLUNGSZIEL);
		// Example: a recipient with 2 copies and a term of 14 gives the Person text followed by ":
		// 2 Exemplar(e), Zahlungsziel 14 Tage". A missing count or term prints "-".
		return lFuer != null ? lFuer + ": " + (lExemplare == null ? "-" : lExemplare) + " Exemplar(e), Zahlungsziel " + (lZiel == null ? "-" : lZiel + " Tage")
				: super.toString();
	}

	/** Das Zahlungsziel (Tage) je Rechnung, fuer viele Rechnungen einmal gelesen */
	public static class ZahlungszielCache {
		/**
		 * The key is the recipient id, the Bewohner id and the Kostentraegerart joined with "#"; a
		 * missing part appears as the text null. Null results are stored too, so an invoice
		 * without a setting does not trigger the query again.
		 */
		private final HashMap<String, Long> iZiele = new HashMap<>();

		public Long get(Rechnung pRechnung) throws Exception {
			// When set, the original recipient is used in place of getEmpfaenger, both for the key
			// and for the lookup.
			Person lEmpfaenger = pRechnung.getOriginalEmpfaenger() != null ? pRechnung.getOriginalEmpfaenger() : pRechnung.getEmpfaenger();
			Bewohner lBewohner = pRechnung.getBewohnerNICHTSammelrechnung();
			String lKey = (lEmpfaenger == null ? null : lEmpfaenger.getId()) + "#" + (lBewohner == null ? null : lBewohner.getId()) + "#" + pRechnung.getKostentraegerArt();
			if (!iZiele.containsKey(lKey)) {
				// No RechnungQueryCache is passed here.
				iZiele.put(lKey, getZahlungsziel(lEmpfaenger, lBewohner, pRechnung.getKostentraegerArt(), null));
			}
			return iZiele.get(lKey);
		}
	}

	/**
	 * Die Einstellung: fuer Bewohner und Empfaenger, sonst fuer den Empfaenger, sonst fuer die
	 * Kostentraegerart; ohne Einstellung null.
	 */
	private static RechnungsEinstellung finde(Person pEmpfaenger, Bewohner pBewohner, KostentraegerArt pArt) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(RechnungsEinstellung.class);
		WhereBedingung lWhere = new WhereBedingung().addAktuellerMandant("REEI");
		// A null recipient matches only rows without a recipient; otherwise rows with that
		// recipient id match.
		String lEmpfaenger = pEmpfaenger == null ? REEI_PERSEMPF_ID + " IS NULL" : REEI_PERSEMPF_ID + " = ?";
		Object[] lWerte = pEmpfaenger == null ? new Object[0] : new Object[] { pEmpfaenger.getId() };
		if (pArt != null) {
			// With a Kostentraegerart, the same query also loads the rows without a recipient for
			// that type, so the fallback arrives together with the recipient's own rows. Example:
			// recipient 7 and type A load the rows of recipient 7 plus the rows with no recipient
			// and type A.
			lWhere.add(pEmpfaenger == null ? "(" + REEI_PERSEMPF_ID + " IS NULL AND " + REEI_KOSTENTRAEGER + " = ?)"
					: "(" + lEmpfaenger + " OR (" + REEI_PERSEMPF_ID + " IS NULL AND " + REEI_KOSTENTRAEGER + " = ?))",
					pEmpfaenger == null ? new Object[] { pArt } : new Object[] { pEmpfaenger.getId(), pArt });
		} else {
			lWhere.add(lEmpfaenger, lWerte);
		}
		lWhere.setzeIn(lQuery);
		RechnungsEinstellung lGefunden = null;
		int lRang = 0;
		// Ranks: a row without a recipient is 1, even if it names a Bewohner; a recipient row
		// without a Bewohner is 2; a recipient row for the requested Bewohner is 3; a recipient
		// row for another Bewohner is 0 and is never chosen. If pBewohner is null, every recipient
		// row naming a Bewohner ranks 0. Only a strictly higher rank replaces the current pick, so
		// among equal ranks the first row returned wins. Example: ranks 1, 0, 2 yield the rank-2
		// row; no ranked row yields null.
		for (RechnungsEinstellung lEinstellung : lQuery.<RechnungsEinstellung>executeQuery()) {
			BusinessObject lBewohner = (BusinessObject) lEinstellung.getValue(REEI_PERSCLIENT_ID);
			int lEinstellungRang = lEinstellung.getValue(REEI_PERSEMPF_ID) == null ? 1 : lBewohner == null ? 2 : lBewohner.equals(pBewohner) ? 3 : 0;
			if (lEinstellungRang > lRang) {
				lGefunden = lEinstellung;
				lRang = lEinstellungRang;
			}
		}
		return lGefunden;
	}

	public static Long getZahlungsziel(Person pEmpfaenger, Bewohner pBewohner, KostentraegerArt pArt, RechnungQueryCache pCache) throws Exception {
		// Returns null both when no row matches and when the matching row has no term; callers
		// cannot tell these two cases apart.
		RechnungsEinstellung lEinstellung = finde(pEmpfaenger, pBewohner, pArt);
		return lEinstellung == null ? null : (Long) lEinstellung.getValue(REEI_ZAHLUNGSZIEL);
	}

	public static Long getZahlungsziel(Person pEmpfaenger, Bewohner pBewohner, RechnungQueryCache pCache) throws Exception {
		// Without a Kostentraegerart, only rows with exactly this recipient are candidates, or
		// rows without a recipient when pEmpfaenger is null.
		return getZahlungsziel(pEmpfaenger, pBewohner, null, pCache);
	}

	/** Wie viele Exemplare der Rechnung gedruckt werden; null ohne Einstellung */
	public static Long getAnzahlRechnungsexemplare(Rechnung pRechnung, RechnungQueryCache pCache) throws Exception {
		// Unlike ZahlungszielCache, this lookup uses the current recipient from getEmpfaenger, not
		// the original one.
		RechnungsEinstellung lEinstellung = finde(pRechnung.getEmpfaenger(), pRechnung.getBewohnerNICHTSammelrechnung(), pRechnung.getKostentraegerArt());
		return lEinstellung == null ? null : (Long) lEinstellung.getValue(REEI_EXEMPLARE);
	}
}
