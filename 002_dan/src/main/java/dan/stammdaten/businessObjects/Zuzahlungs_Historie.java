/*
 * Keeps, for each Bewohner, which Zuzahlungskennzeichen applied from which date and checks agreed
 * services against it. Every query method goes through queryHistoriePeriode, which leaves out
 * cancelled rows and returns the entries overlapping a date range, ordered by start date.
 * generiereAbweichungsZuzahlungen adds new entries without a Kennzeichen to such a list for the
 * days no entry covers. checkForAbweichungen is then called on each entry and reports those gaps
 * as error 420, and mismatches between the Kennzeichen and an agreed Zuzahlung as 421 or 422.
 */
package dan.stammdaten.businessObjects;

import dan.stammdaten.businessObjects.util.Zuzahlungskennzeichen;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import dan.database.batch.Fehlermeldung;
import dan.util.ZeitPeriode;
import dan.util.bereiche.BereichHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.ResourceBundle;

/** Das Zuzahlungskennzeichen (Befreiung) eines Bewohners bei der Krankenkasse in einem Zeitraum. */
public class Zuzahlungs_Historie extends BusinessObject implements Stornierbar {

	public static final String ZUZAHLUNGS_HISTORIE = "ZUZAHLUNGS_HISTORIE";
	public static final String ZUHI_PERSCLIENT_ID = "ZUHI_PERSCLIENT_ID";
	public static final String ZUHI_KENNZEICHEN = "ZUHI_KENNZEICHEN";
	public static final String ZUHI_DTA_HILFSMITTEL = "ZUHI_DTA_HILFSMITTEL";
	public static final String ZUHI_GUELTIG_VON = "ZUHI_GUELTIG_VON";
	public static final String ZUHI_GUELTIG_BIS = "ZUHI_GUELTIG_BIS";

	public Zuzahlungs_Historie() {
	}

	public Zuzahlungs_Historie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ZUZAHLUNGS_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.zuzahlungs_Historie");
		lTable.setAlias("ZUHI");
		lTable.setCorrespondingClass(Zuzahlungs_Historie.class);
		lTable.addColumn(new ColumnDescription(ZUHI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(ZUHI_KENNZEICHEN, lTable, true, 2, Zuzahlungskennzeichen.class));
		lTable.addColumn(new ColumnDescription(ZUHI_DTA_HILFSMITTEL, lTable, true, 10, String.class));
		lTable.addColumn(new ColumnDescription(ZUHI_GUELTIG_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(ZUHI_GUELTIG_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(ZUHI_PERSCLIENT_ID);
	}

	public Zuzahlungskennzeichen getZuzahlungsKennzeichen() {
		return (Zuzahlungskennzeichen) getValue(ZUHI_KENNZEICHEN);
	}

	public String getDTA_Hilfsmittel() {
		return (String) getValue(ZUHI_DTA_HILFSMITTEL);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(ZUHI_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(ZUHI_GUELTIG_BIS);
	}

	@Override
	public String toString() {
		// With a start date the text is the Kennzeichen, a space, "vom" and the date, or only
		// "vom" and the date when no Kennzeichen is set; without a start date the inherited text
		// is used.
		return getGueltigVon() != null ? (getZuzahlungsKennzeichen() == null ? "" : getZuzahlungsKennzeichen() + " ") + "vom " + getGueltigVon()
				: super.toString();
	}

	/** Die nicht stornierten Eintraege des Bewohners, die [pVon, pBis] ueberschneiden, nach Beginn */
	public static ArrayList<Zuzahlungs_Historie> queryHistoriePeriode(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Zuzahlungs_Historie.class);
		// The Bewohner id and Boolean.FALSE are passed as bound parameters next to their
		// placeholders; addZeitraum adds the condition comparing the entry's validity with pVon
		// and pBis.
		new WhereBedingung().add(ZUHI_PERSCLIENT_ID + " = ?", pBewohner.getId()).add("ZUHI_STORNIERT_KZ = ?", Boolean.FALSE)
				.addZeitraum(ZUHI_GUELTIG_VON, ZUHI_GUELTIG_BIS, pVon, pBis).setzeIn(lQuery);
		// The ordering by start is needed: queryHistorieDatum takes the last element as the entry
		// with the latest start, and generiereAbweichungsZuzahlungen expects its input sorted by
		// start.
		lQuery.setOrderByClause(" ORDER BY " + ZUHI_GUELTIG_VON);
		return lQuery.executeQuery();
	}

	/** Die Eintraege fuer den Datentraegeraustausch des Zeitraums */
	public static ArrayList<Zuzahlungs_Historie> queryHistorieDTA(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		return queryHistoriePeriode(pBewohner, pVon, pBis);
	}

	/** Der Eintrag am Tag pStichtag, sonst null */
	public static Zuzahlungs_Historie queryHistorieDatum(Bewohner pBewohner, DanDate pStichtag) throws Exception {
		ArrayList<Zuzahlungs_Historie> lListe = queryHistoriePeriode(pBewohner, pStichtag, pStichtag);
		// Of several entries covering the day, the one with the latest start is returned. Example:
		// with an open entry from 1.1. and one from 1.3., a Stichtag of 15.3. yields the 1.3.
		// entry.
		return lListe.isEmpty() ? null : lListe.get(lListe.size() - 1);
	}

	// ---- Regeln der Abrechnung ----

	/**
	 * Prueft, ob die vereinbarte Leistung pVLeistung im Zeitraum pVon bis pBis, soweit er diesen Eintrag betrifft, zu
	 * ihm passt: ohne Kennzeichen (eine Luecke der Historie) fehlt es (Fehler 420); bei Befreiung darf keine Zuzahlung
	 * vereinbart sein (Fehler 421); bei Zuzahlungspflicht fehlt sonst die Zuzahlung (Hinweis 422).
	 */
	public ArrayList<Fehlermeldung> checkForAbweichungen(VereinbarteLeistung pVLeistung, DanDate pVon, DanDate pBis) {
		ArrayList<Fehlermeldung> lMeldungen = new ArrayList<>();
		// An entry outside the checked range yields an empty list, so callers can run this on
		// every entry of a history.
		if (!ZeitPeriode.hatUeberschneidungTag(getGueltigVon(), getGueltigBis(), pVon, pBis)) {
			return lMeldungen;
		}
		DanDate lVon = DanDate.getMaximum(getGueltigVon(), pVon);
		// The checked range is cut to the overlap with this entry, and an empty GueltigBis counts
		// as open, so pBis is kept. Example: entry 1.3. to open, range 1.1. to 31.3. gives 1.3. to
		// 31.3. for the message.
		DanDate lBis = getGueltigBis() == null ? pBis : DanDate.getMinimum(getGueltigBis(), pBis);
		// A Zuzahlung counts only if the value is present and its isNull() returns false.
		boolean lMitZuzahlung = pVLeistung.getZuzahlung() != null && !pVLeistung.getZuzahlung().isNull();
		String lKey = null;
		int lNummer = 0;
		int lTyp = Fehlermeldung.FEHLER;
		// Any Kennzeichen other than ZUZAHLUNGSPFLICHTIG counts as exempt here; the matching
		// cases, a Pflicht with a Zuzahlung or an exemption without one, leave lKey null and add
		// no message.
		if (getZuzahlungsKennzeichen() == null) {
			lKey = "error.zuzahlung.fehlt";
			lNummer = 420;
		} else if (!Zuzahlungskennzeichen.ZUZAHLUNGSPFLICHTIG.equals(getZuzahlungsKennzeichen()) && lMitZuzahlung) {
			lKey = "error.zuzahlung.befreit";
			lNummer = 421;
		} else if (Zuzahlungskennzeichen.ZUZAHLUNGSPFLICHTIG.equals(getZuzahlungsKennzeichen()) && !lMitZuzahlung) {
			lKey = "error.zuzahlung.pflichtig";
			lNummer = 422;
			lTyp = Fehlermeldung.HINWEIS;
		}
		if (lKey != null) {
			// getString throws a MissingResourceException if the key is absent from
			// dan.resources.abrechnung. The placeholders are filled with the Bewohner, the
			// Leistung number followed by the quoted Bezeichnung, and the clipped dates.
			String lText = ResourceBundle.getBundle("dan.resources.abrechnung").getString(lKey).replace("<bewohner>", String.valueOf(getBewohner()))
					.replace("<leistung>", pVLeistung.getLeistung().getNummer() + " \"" + pVLeistung.getBezeichnung() + "\"").replace("<von>", lVon.toString())
					.replace("<bis>", lBis.toString());
			lMeldungen.add(new Fehlermeldung(lTyp, lNummer, lText, getBewohner()));
		}
		return lMeldungen;
	}

	/**
	 * Ergaenzt pHistorie (nach Beginn sortiert) um Eintraege des Bewohners pBewohner ohne Kennzeichen fuer die Tage der Zeitraeume
	 * pZeitraeume, die kein Eintrag abdeckt (Abweichungen, die checkForAbweichungen meldet).
	 */
	public static void generiereAbweichungsZuzahlungen(Bewohner pBewohner, ArrayList<Zuzahlungs_Historie> pHistorie, Collection<ZeitPeriode> pZeitraeume) {
		BereichHandler<DanDate> lHandler = new BereichHandler<>();
		BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
		BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
		BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMerge = new BereichHandler.WBBereicheMergeHandlerDefault<>();
		ArrayList<BereichHandler.Bereich<DanDate>> lBelegt = new ArrayList<>();
		for (Zuzahlungs_Historie lEintrag : pHistorie) {
			lBelegt.add(new BereichHandler.WBBereich<>(lEintrag.getGueltigVon(), lEintrag.getGueltigBis()));
		}
		lBelegt = lHandler.zusammenfuegenAlleZeitueberlappungen(lHandler.sort(lBelegt, lComparator), lComparator, lChanger, lMerge);
		for (ZeitPeriode lZeitraum : pZeitraeume) {
			// For each requested period, the days no entry covers come back as gaps. Example:
			// period 1.1. to 31.12. with one entry 1.1. to 30.6. yields one gap, 1.7. to 31.12.
			for (BereichHandler.Bereich<DanDate> lLuecke : lHandler.sucheLeereBereiche(lZeitraum.getVon(), lZeitraum.getBis(), lBelegt, lComparator, lChanger, lMerge)) {
				// Each gap becomes a new entry with Bewohner and dates but no Kennzeichen, so
				// checkForAbweichungen reports it as error 420. lBelegt is not extended by these
				// gaps, so two overlapping periods in pZeitraeume can add the same gap twice.
				Zuzahlungs_Historie lAbweichung = new Zuzahlungs_Historie();
				lAbweichung.setValue(ZUHI_PERSCLIENT_ID, pBewohner);
				lAbweichung.setValue(ZUHI_GUELTIG_VON, lLuecke.getVon());
				lAbweichung.setValue(ZUHI_GUELTIG_BIS, lLuecke.getBis());
				pHistorie.add(lAbweichung);
			}
		}
		// The gaps were appended at the end, so the list is sorted by start again. List.sort is
		// stable, and a null start date makes this comparator throw a NullPointerException.
		pHistorie.sort(Comparator.comparing(Zuzahlungs_Historie::getGueltigVon));
	}
}
