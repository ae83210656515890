/*
 * Builds a report table with one row per resident of an invoice. Each row holds a nested table of
 * the resident's positions, a nested table of the invoice information that applies to that
 * resident, one subtotal per position type and a total. getBewohnerModelDef defines the columns,
 * and the constructor fills them by column name; the definition it receives must contain the
 * POSITIONEN and INFORMATIONEN sub-definitions, because getColumnIndexChecked looks them up by
 * those keys. The constructor also keeps each row's position list in iPositionen, so
 * getSummeEigenanteilKurzzeit and getRestanspruchKurzzeit can read it later by row index.
 */
package dan.finanz.rechnungReport;

import java.util.ArrayList;
import java.util.HashMap;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.project.reporter.core.model.DanRModelDef;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsInformation;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.DanDate;
import dan.util.Leistungstyp;
import dan.util.Money;

/**
 * Je Bewohner einer Rechnung (Einzelrechnung: eine Zeile) seine Positionen, die Informationen der Rechnung zu ihm, die
 * Zwischensummen (RechnungZwischensummenTyp) und die Summe.
 */
public class BewohnerRModel extends DanRModelDefault {

	/**
	 * This key is both the name of the nested definition and the column name the constructor and
	 * getInformationen use to find it, so the strings must stay identical.
	 */
	private static final String POSITIONEN = "POSITIONEN_MODEL";
	private static final String INFORMATIONEN = "INFORMATIONEN_MODEL";

	/**
	 * Holds one position list per row, at the same index as the row, so the Kurzzeit getters can
	 * use the caller's row number directly.
	 */
	private final ArrayList<ArrayList<RechnungsPosition>> iPositionen = new ArrayList<>();

	public static DanRModelDef getBewohnerModelDef() {
		DanRFlexibleModelDef lModelDef = new DanRFlexibleModelDef("BEWOHNER_MODEL");
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Bewohner", String.class, true, 40, null, "BEWO.PERS_TOSTRING"));
		DanRFlexibleModelDef lPositionen = new DanRFlexibleModelDef(POSITIONEN);
		lPositionen.addColumnDef(new DanRFlexibleColumnDef("Leistung", String.class, true, 45, null, "BEZEICHNUNG"));
		lPositionen.addColumnDef(new DanRFlexibleColumnDef("Von", DanDate.class, true, 14, null, "VON"));
		lPositionen.addColumnDef(new DanRFlexibleColumnDef("Bis", DanDate.class, true, 14, null, "BIS"));
		lPositionen.addColumnDef(new DanRFlexibleColumnDef("Anzahl", Double.class, true, 10, null, "ANZAHL"));
		lPositionen.addColumnDef(new DanRFlexibleColumnDef("Einzelpreis", Money.class, true, 14, null, "EINZELBETRAG"));
		lPositionen.addColumnDef(new DanRFlexibleColumnDef("Betrag", Money.class, true, 14, null, "BETRAG"));
		lModelDef.addColumnDef(lPositionen);
		DanRFlexibleModelDef lInformationen = new DanRFlexibleModelDef(INFORMATIONEN);
		lInformationen.addColumnDef(new DanRFlexibleColumnDef("Art", RechnungInformationenTyp.class, false, 10, null, "TYP"));
		lInformationen.addColumnDef(new DanRFlexibleColumnDef("Information", String.class, true, 60, null, "BEZEICHNUNG"));
		lInformationen.addColumnDef(new DanRFlexibleColumnDef("Betrag", Money.class, true, 14, null, "BETRAG"));
		lModelDef.addColumnDef(lInformationen);
		// Adds one subtotal column per enum value, named "ZWISCHENSUMME_" plus the constant name;
		// the constructor builds the same name, so a new type automatically gets a column.
		for (RechnungZwischensummenTyp lTyp : RechnungZwischensummenTyp.values()) {
			lModelDef.addColumnDef(new DanRFlexibleColumnDef("Zwischensumme " + lTyp.iText, Money.class, true, 20, null,
					"ZWISCHENSUMME_" + lTyp.name()));
		}
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Summe", Money.class, true, 20, null, "SUMME"));
		return lModelDef;
	}

	/** pPositionenProBewohner: die Positionen je Bewohner-ID, in der Reihenfolge von pBewohnerListe gezeigt */
	public BewohnerRModel(DanRModelDef pModelDef, Rechnung pRechnung, ArrayList pBewohnerListe, HashMap pPositionenProBewohner, RechnungQueryCache pCache)
			throws Exception {
		super(pModelDef);
		// The row number is the resident's index in pBewohnerListe, which fixes the display order
		// and the index into iPositionen.
		for (int lZeile = 0; lZeile < pBewohnerListe.size(); lZeile++) {
			Bewohner lBewohner = (Bewohner) pBewohnerListe.get(lZeile);
			@SuppressWarnings("unchecked")
			ArrayList<RechnungsPosition> lPositionen = (ArrayList<RechnungsPosition>) pPositionenProBewohner.get(lBewohner.getId());
			iPositionen.add(lPositionen);
			setValueAt(lBewohner.getNachnameVorname(), lZeile, "BEWO.PERS_TOSTRING");
			// A fresh nested model is created for each resident from the sub-definition, so its
			// column names match those set below.
			DanRModelDefault lPositionenModel = new DanRModelDefault((DanRModelDef) pModelDef.getColumnDef(pModelDef.getColumnIndexChecked(POSITIONEN)));
			HashMap<RechnungZwischensummenTyp, Money> lZwischensummen = new HashMap<>();
			// The total starts at zero, so a resident with an empty position list shows 0 rather
			// than no value.
			Money lSumme = Money.createMoneyMitBetragNull();
			for (int i = 0; i < lPositionen.size(); i++) {
				RechnungsPosition lPosition = lPositionen.get(i);
				lPositionenModel.setValueAt(lPosition.getBezeichnung(), i, "BEZEICHNUNG");
				lPositionenModel.setValueAt(lPosition.getGueltigVon(), i, "VON");
				lPositionenModel.setValueAt(lPosition.getGueltigBis(), i, "BIS");
				lPositionenModel.setValueAt(lPosition.getAnzahl(), i, "ANZAHL");
				lPositionenModel.setValueAt(lPosition.getBetrag(), i, "EINZELBETRAG");
				lPositionenModel.setValueAt(lPosition.getGesamtSumme(), i, "BETRAG");
				// The first position of a type puts its amount, and later ones are added with
				// Money::add; for example, two positions of the same type with 100 and 50 give a
				// subtotal of 150.
				lZwischensummen.merge(RechnungZwischensummenTyp.getTyp(lPosition.getLeistung().getLeistungstyp()), lPosition.getGesamtSumme(), Money::add);
				lSumme = lSumme.add(lPosition.getGesamtSumme());
			}
			setValueAt(lPositionenModel, lZeile, POSITIONEN);
			setValueAt(getInformationen(pModelDef, pRechnung, lBewohner), lZeile, INFORMATIONEN);
			// Only types that actually occurred for this resident get a value; the other subtotal
			// columns stay unset in this row.
			for (RechnungZwischensummenTyp lTyp : lZwischensummen.keySet()) {
				setValueAt(lZwischensummen.get(lTyp), lZeile, "ZWISCHENSUMME_" + lTyp.name());
			}
			setValueAt(lSumme, lZeile, "SUMME");
		}
	}

	private static DanRModelDefault getInformationen(DanRModelDef pModelDef, Rechnung pRechnung, Bewohner pBewohner) {
		DanRModelDefault lModel = new DanRModelDefault((DanRModelDef) pModelDef.getColumnDef(pModelDef.getColumnIndexChecked(INFORMATIONEN)));
		if (pRechnung.getRechnungsInformationen() != null) {
			int i = 0;
			for (RechnungsInformation lInformation : pRechnung.getRechnungsInformationen()) {
				// Information without a resident applies to every row; information with a resident
				// appears only in that resident's row.
				if (lInformation.getBewohner() == null || pBewohner.getId().equals(lInformation.getBewohner().getId())) {
					lModel.setValueAt(RechnungInformationenTyp.getTyp(lInformation), i, "TYP");
					lModel.setValueAt(lInformation.getBezeichnung(), i, "BEZEICHNUNG");
					// The counter is increased only with the third value, so all three cells of
					// one information share a row, and skipped information leaves no gap.
					lModel.setValueAt(lInformation.getBetrag(), i++, "BETRAG");
				}
			}
		}
		return lModel;
	}

	/** Die Summe der Eigenanteile Kurzzeitpflege des Bewohners der Zeile; null ohne */
	public Money getSummeEigenanteilKurzzeit(int pZeile) {
		// Starts as null instead of zero, so the caller can tell "no personal share for short-term
		// care" apart from a sum of zero.
		Money lSumme = null;
		for (RechnungsPosition lPosition : iPositionen.get(pZeile)) {
			if (Leistungstyp.createTypEigenanteilKurzzeit().equals(lPosition.getLeistung().getLeistungstyp())) {
				lSumme = lSumme == null ? lPosition.getGesamtSumme() : lSumme.add(lPosition.getGesamtSumme());
			}
		}
		return lSumme;
	}

	/** Der Restanspruch Kurzzeitpflege des Bewohners der Zeile nach seiner letzten Position, die einen nennt; null ohne */
	public Money getRestanspruchKurzzeit(int pZeile) {
		Money lRestanspruch = null;
		for (RechnungsPosition lPosition : iPositionen.get(pZeile)) {
			// Later positions overwrite earlier ones, so the last non-null value in list order
			// wins.
			if (lPosition.getRestanspruchKurzzeit() != null) {
				lRestanspruch = lPosition.getRestanspruchKurzzeit();
			}
		}
		return lRestanspruch;
	}
}
