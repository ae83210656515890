/*
 * Fills a report model with the header of one invoice, one row per resident. A single invoice
 * gives one row; a collective invoice gives one row per distinct resident of its positions. Every
 * row repeats the invoice-level values (recipient with address, title, note, number, dates,
 * billing month, cost bearer type, care type), so readers take those from row 0 and iterate only
 * for the resident columns. getHeaderModelDef supplies the column definition the constructor
 * expects. getBewohner and getVersicherungsNr resolve residents and their insurance number or file
 * reference through the shared RechnungQueryCache.
 */
package dan.finanz.rechnungReport;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import dan.controlling.DanFactory;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.project.reporter.core.model.DanRModelDef;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.DanDate;
import dan.util.KostentraegerArt;

/**
 * Der Kopf einer Rechnung: Empfaenger, Nummer, Datum, Zeitraum und je Bewohner der Rechnung (bei einer Einzelrechnung
 * eine Zeile) Name, Geburtsdatum und Versicherungsnummer bzw. Aktenzeichen beim Kostentraeger.
 */
public class RechnungHeaderRModel extends DanRModelDefault {

	/**
	 * The unique names are the keys the constructor and RechnungRBookGenerator use in setValueAt
	 * and getValueAt, so renaming one here needs the same change there. Columns passed false are
	 * defined but not visible.
	 */
	public static DanRModelDef getHeaderModelDef() {
		DanRFlexibleModelDef lModelDef = new DanRFlexibleModelDef("HEADER_MODEL");
		spalte(lModelDef, "Empfänger", String.class, true, "EMPFAENGER");
		spalte(lModelDef, "", String.class, true, "RECG.RECHNUNG_FUER");
		spalte(lModelDef, "Hinweis", String.class, true, "RECG.HINWEIS");
		spalte(lModelDef, "Nummer", String.class, true, "RECG.RECG_NUMMER_SPECIAL");
		spalte(lModelDef, "Datum", DanDate.class, true, "RECG.RECG_DATUM");
		spalte(lModelDef, "Abrechnungsmonat", String.class, true, "RECG.ABRECHNUNGS_MONAT");
		// Same heading as the previous column, but filled with month name and year from the
		// pattern MMMM yyyy instead of toMonthYearString.
		spalte(lModelDef, "Abrechnungsmonat", String.class, false, "RECG.ABRECHNUNGS_MONAT_F2");
		spalte(lModelDef, "Von", DanDate.class, true, "RECG.RECG_GUELTIG_VON");
		spalte(lModelDef, "Bis", DanDate.class, true, "RECG.RECG_GUELTIG_BIS");
		spalte(lModelDef, "Kostenträger", String.class, false, "RECG.RECG_KOSTENTRAEGER_DB_TAG");
		spalte(lModelDef, "Pflegeart", Pflegeart.class, false, "RECG.RECG_PFLA_ID");
		spalte(lModelDef, "Bewohner-ID", Long.class, false, "BEWO.PERS_ID");
		spalte(lModelDef, "Bewohner", String.class, true, "BEWO.PERS_TOSTRING");
		spalte(lModelDef, "Geburtsdatum", DanDate.class, true, "BEWO.PERS_GEBURTSDATUM");
		spalte(lModelDef, "Versicherungsnr./Aktenzeichen", String.class, false, "BEWO.VERSICH_NR_AZ");
		spalte(lModelDef, "", String.class, true, "BEWO.VERSICH_NR_AZ_KOMPLETT");
		return lModelDef;
	}

	/**
	 * Every column gets width 30; only name, type, visibility and unique name vary.
	 */
	private static void spalte(DanRFlexibleModelDef pModelDef, String pName, Class<?> pKlasse, boolean pSichtbar, String pUniqueName) {
		pModelDef.addColumnDef(new DanRFlexibleColumnDef(pName, pKlasse, pSichtbar, 30, null, pUniqueName));
	}

	/** pIsBewerber: Rechnung fuer einen Bewerber (Muster); pIsPrintFehlermeldungen: Ausdruck mit Fehlermeldungen (Probe) */
	public RechnungHeaderRModel(DanRModelDef pModelDef, Rechnung pRechnung, boolean pIsBewerber, boolean pIsPrintFehlermeldungen, RechnungQueryCache pCache)
			throws Exception {
		super(pModelDef);
		Person lEmpfaenger = pRechnung.getEmpfaenger();
		// The bewerber text wins over the proof text: with both flags true the note is the
		// bewerber text. With neither flag it is null, and the generator then prints no note line.
		String lHinweis = pIsBewerber ? RechnungReport2.iResources.getString("rechnungHeaderRModel.bewerber")
				: (pIsPrintFehlermeldungen ? RechnungReport2.iResources.getString("rechnungHeaderRModel.probe") : null);
		// The row count equals the number of residents returned; with no residents the loop writes
		// no row at all.
		ArrayList<Bewohner> lBewohner = getBewohner(pRechnung, pCache);
		for (int lZeile = 0; lZeile < lBewohner.size(); lZeile++) {
			// The recipient name is followed by the getAnschrift suffix, i.e. ", street, postcode
			// place" with missing parts left out.
			setValueAt(lEmpfaenger.getNachnameVorname() + getAnschrift(lEmpfaenger), lZeile, "EMPFAENGER");
			// The title is the copy text when the invoice has an original recipient, otherwise the
			// plain invoice text.
			setValueAt(RechnungReport2.iResources.getString(pRechnung.getOriginalEmpfaenger() != null ? "rechnungHeaderRModel.rechnungsKopie"
					: "rechnungHeaderRModel.rechnung"), lZeile, "RECG.RECHNUNG_FUER");
			setValueAt(lHinweis, lZeile, "RECG.HINWEIS");
			// An unnumbered invoice gets null here instead of the art joined with "null"; the
			// generator prints null as an empty string.
			setValueAt(pRechnung.getNummer() == null ? null : pRechnung.getArt() + pRechnung.getNummer(), lZeile, "RECG.RECG_NUMMER_SPECIAL");
			setValueAt(pRechnung.getDatum(), lZeile, "RECG.RECG_DATUM");
			// The billing month is taken from the end of the period, not its start.
			setValueAt(pRechnung.getGueltigBis().toMonthYearString(), lZeile, "RECG.ABRECHNUNGS_MONAT");
			setValueAt(pRechnung.getGueltigBis().toFreeFormatString("MMMM yyyy"), lZeile, "RECG.ABRECHNUNGS_MONAT_F2");
			setValueAt(pRechnung.getGueltigVon(), lZeile, "RECG.RECG_GUELTIG_VON");
			setValueAt(pRechnung.getGueltigBis(), lZeile, "RECG.RECG_GUELTIG_BIS");
			setValueAt(pRechnung.getKostentraegerArt().getDatabaseTag(), lZeile, "RECG.RECG_KOSTENTRAEGER_DB_TAG");
			setValueAt(pRechnung.getPflegeart(), lZeile, "RECG.RECG_PFLA_ID");
			Bewohner lBewohnerZeile = lBewohner.get(lZeile);
			setValueAt(lBewohnerZeile.getId(), lZeile, "BEWO.PERS_ID");
			setValueAt(lBewohnerZeile.getNachnameVorname(), lZeile, "BEWO.PERS_TOSTRING");
			setValueAt(lBewohnerZeile.getGeburtsdatum(), lZeile, "BEWO.PERS_GEBURTSDATUM");
			String lNummer = getVersicherungsNr(pRechnung, lBewohnerZeile);
			setValueAt(lNummer, lZeile, "BEWO.VERSICH_NR_AZ");
			// The complete label is set only when a number exists. For the Sozialhilfe cost bearer
			// type it is prefixed with the file-reference text, for any other type with the
			// insurance-number text, followed by one space.
			if (lNummer != null) {
				setValueAt(RechnungReport2.iResources.getString(KostentraegerArt.createSozialhilfeKostentraegerArt().equals(pRechnung.getKostentraegerArt())
						? "rechnungHeaderRModel.aktenzeichen" : "rechnungHeaderRModel.versicherungsnummer") + " " + lNummer, lZeile,
						"BEWO.VERSICH_NR_AZ_KOMPLETT");
			}
		}
	}

	/** Der Bewohner der Einzelrechnung bzw. die Bewohner der Positionen einer Sammelrechnung */
	private static ArrayList<Bewohner> getBewohner(Rechnung pRechnung, RechnungQueryCache pCache) throws Exception {
		ArrayList<Bewohner> lBewohner = new ArrayList<>();
		// A single invoice carries its resident directly, so its positions are not inspected.
		if (!pRechnung.isSammelrechnung()) {
			lBewohner.add(pCache.getAlleBewohnerDaten(pRechnung.getBewohnerNICHTSammelrechnung().getId()));
			return lBewohner;
		}
		// LinkedHashSet drops duplicate IDs while keeping first-seen order. Example: positions for
		// residents 7, 9, 7 yield rows for 7 and then 9.
		LinkedHashSet<Long> lIds = new LinkedHashSet<>();
		for (RechnungsPosition lPosition : pRechnung.getRechnungsPositionen()) {
			lIds.add(lPosition.getBewohnerId());
		}
		for (Long lId : lIds) {
			lBewohner.add(pCache.getAlleBewohnerDaten(lId));
		}
		return lBewohner;
	}

	/**
	 * Builds an address suffix with each part introduced by ", ", or an empty string when both
	 * street and place are missing. The postcode is written only together with a place, so a
	 * postcode with a null place is dropped. It is package-visible because RechnungRBookGenerator
	 * uses it for the Mandant address.
	 */
	static String getAnschrift(Person pPerson) {
		StringBuilder lText = new StringBuilder();
		if (pPerson.getStrasse() != null) {
			lText.append(", ").append(pPerson.getStrasse());
		}
		if (pPerson.getOrt() != null) {
			lText.append(", ").append(pPerson.getPostleitzahl() == null ? "" : pPerson.getPostleitzahl() + " ").append(pPerson.getOrt());
		}
		return lText.toString();
	}

	/** Die Versicherungsnummer bzw. das Aktenzeichen des Bewohners beim Kostentraeger, der Empfaenger ist; sonst null */
	private static String getVersicherungsNr(Rechnung pRechnung, Bewohner pBewohner) throws Exception {
		// Only a cost bearer as recipient has a number for the resident; any other recipient
		// yields null.
		if (!(pRechnung.getEmpfaenger() instanceof Kostentraeger)) {
			return null;
		}
		// A single invoice uses its stored cost bearer relation when present. A collective
		// invoice, or a single one without a stored relation, reads the relation for this
		// resident, recipient and cost bearer type.
		KostentraegerBeziehung lBeziehung = !pRechnung.isSammelrechnung() && pRechnung.getKostentraegerBeziehung() != null ? pRechnung.getKostentraegerBeziehung()
				: RechnungReport2.readKostentraegerBeziehung(pBewohner, pRechnung.getEmpfaenger(), pRechnung.getKostentraegerArt(),
						DanFactory.getStammdatenQueryHandler());
		// When no relation is found, there is no number.
		return lBeziehung == null ? null : lBeziehung.getVersicherungsNr();
	}
}
