package dan.database.batch.abrechnung;
import dan.database.ColumnNames;
import dan.database.TableNames;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.database.batch.abrechnung.budget.WBBudgetCache;
import dan.database.implementation.SQLKeyWords;
import dan.resources.Messages_Abrechnung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Budget;
import dan.stammdaten.businessObjects.KostenaufteilungLeistung;
import dan.stammdaten.businessObjects.KostenaufteilungStationaer;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.Rechnungslauf;
import dan.util.DanDate;
import dan.util.DanDateUtil;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.ZeitPeriode;
import dan.util.bereiche.BereichHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

/*
** Klasse:           Leistungsplanung
**
** Beschreibung:     berechnet die notwendigen Rechnungspositionen für einen Bewohner
**
******************************************************************************/
public class Leistungsplanung implements ColumnNames, TableNames, SQLKeyWords  {

    private DanDate                 iMonatsanfang = null;
    private DanDate                 iMonatsende = null;
    protected FehlermeldungenListe  fehlermeldungen = null;

    private Bewohner                iBewohner = null;
    protected ArrayList<RechnungsPosition> iPositionen = null;
    protected ResourceBundle            resources =        ResourceBundle.getBundle("dan.resources.abrechnung");
    private LeistungsplanungsCache      iCache;
    private AbrechnungsCache            iAbrechnungsCache;
    protected HashMap                   iSollRechungslaufIDs; // hier kommen die IDs der notwendigen Rechnungsläufe für eine Leistung mit Kostenaufteilung
    private WBBudgetCache               iBudgetCache;
	private ArrayList<RechnungsPosition> iKostenaufteilungOriginal = new ArrayList<RechnungsPosition>();
    protected boolean           iNurFuerPlanung;

	/**
	 * Splits cost-sharing positions out of the regular positions and passes them to
	 * WBTagespflegeKostenaufteilungHandler. Without a budget cache nothing happens, not even the
	 * automatic-off hint.
	 */
	private void doTagespflegeKostenaufteilung() throws Exception {
		if (iBudgetCache == null) {
			return;
		}
		// prüfen, ob ggf. Kostenaufteilung auf Automatik ausgeschaltet
		addFehlerGgfKostenaufteilungAutomatikAus();

		ArrayList<RechnungsPosition> lTagespflegeKostenaufteilungList = new ArrayList<RechnungsPosition>();
		// Positions are removed from the list inside this loop, so the bound is re-read from
		// getPositionen().size() on every pass instead of being cached.
		for (int lIndex = 0; lIndex < getPositionen().size(); lIndex++) {                                          // !!! size() muss hier jedesmal neu abgefragt werden, weil Positionen entfernt werden
			RechnungsPosition lRechnungsPosition = getPositionen().get(lIndex);
			// A position is split off only if all of these hold: it is not an info position, it
			// has no second invoice recipient, either cost splitting is active for the month or
			// its Pflegeart is day care, and a matching Kostenaufteilung exists.
			if (   !lRechnungsPosition.getIsInfoPosition()                                                         // Info-Positionen nicht betrachten
				&& (lRechnungsPosition.getVereinbarteLeistung() == null 												// keine vereinbarte Leistung oder kein zweiter Rechnungsempfänger
					|| lRechnungsPosition.getVereinbarteLeistung().getZweitenRechnungsEmpfaenger() == null )
			    && (    iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang)                         // wenn gewünscht
			    	 || (lRechnungsPosition.getLeistung().getPflegeart() != null											// oder Pflegeart == Tagespflege
			    		 && getCachedPflegeart(lRechnungsPosition).getIstTagespflege()))
			    && isKostenaufteilung(lRechnungsPosition)) {                                     					// und es für diese Leistung gilt
				// A matching position whose Leistungstyp does not allow day care cost splitting
				// stays in the regular list and only yields hint 608.
				if (! Leistungstyp.isTagespflegeKostenaufteilung(lRechnungsPosition.getLeistung().getLeistungstyp())) {                   // Prüfen, ob so etwas gemacht werden darf
					String text = resources.getString("error.kostenaufteilung.unzulaessiger.leistungstyp");
					text = text.replace("<Nr., Bezeichnung>", lRechnungsPosition.getLeistung().toString());
					text = text.replace("<Leistungstyp>", lRechnungsPosition.getLeistung().getLeistungstyp().getDisplayText());
					fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 608, text, iBewohner));
				} else {
					if (lRechnungsPosition.getLeistung().getPflegeart() != null) {
						// The position's Leistung gets the cached Pflegeart, so the later handler
						// works with the same Pflegeart object that the filter above tested for
						// Tagespflege.
						lRechnungsPosition.getLeistung().setPflegeart(getCachedPflegeart(lRechnungsPosition));
					}
					lTagespflegeKostenaufteilungList.add(lRechnungsPosition);
					// The post-decrement is paired with the removal: after remove(lIndex) the next
					// element shifts into lIndex, and lIndex-- makes the loop's ++ land on it
					// again, so no position is skipped.
					getPositionen().remove(lIndex--);                                              // Position außerhalb der regulären Rechnungsstellung abhandeln
					// The removed position is also kept in iKostenaufteilungOriginal, so the entry
					// stays reachable after it leaves the regular list.
					iKostenaufteilungOriginal.add(lRechnungsPosition);
				}
			}
		}

		// The handler is created only when at least one position was split off; with an empty list
		// the regular positions stay as they are.
		if (! lTagespflegeKostenaufteilungList.isEmpty()) {
			new WBTagespflegeKostenaufteilungHandler(this).doKostenaufteilung(lTagespflegeKostenaufteilungList);
		}
	}

	/**
	 * Adds hint 609 when cost splitting is active for the month, admission histories fall in the
	 * period, and the billing period overlaps a range with automatic mode switched off. A merely
	 * touching or fully disjoint range gives no hint, since only a non-empty intersection counts.
	 */
	private void addFehlerGgfKostenaufteilungAutomatikAus() throws Exception {
		// Hinweis an den Bewohner hängen, falls die Kostenaufteilung im Abrechnungszeitraum nicht automatisch erfolgt
		if (    iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang)       // wenn Kostenaufteilung aktiv
			 && ! iCache
			    .queryAufnahmehistorien(iMonatsanfang, iMonatsende)   											   // und Aufnahmehistorien im Abrechnungszeitraum vorhanden
			    .isEmpty()) {
			ArrayList<BereichHandler.Bereich<DanDate>> lKostenaufteilungAutomatikAus = iCache.getKostenaufteilungAutomatikAus();
			ArrayList<BereichHandler.Bereich<DanDate>> lAbrechnungszeitraum = new ArrayList<BereichHandler.Bereich<DanDate>>();
			lAbrechnungszeitraum.add(new BereichHandler.WBBereich(iMonatsanfang, iMonatsende));

			BereichHandler<DanDate> lBereichHandler = new BereichHandler<DanDate>();
			BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
			BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
			BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler =                              // überschneidungen wegmergen
					new BereichHandler.WBBereicheMergeHandlerDefault<>();

			// überschneidet sich der Abrechnungszeitraum mit Zeiten ohne Automatik, dann Hinweis
			if (! lBereichHandler.getLogicalAND(lAbrechnungszeitraum, lKostenaufteilungAutomatikAus, lComparator, lChanger, lMergeHandler).isEmpty()) {
				String text = Messages_Abrechnung.getString("error.kostenaufteilung.automatikAus");
				text = text.replace("<monat Jahr>", DanDateUtil.getMonatsnamenJahrString(iMonatsanfang));
				fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 609, text, iBewohner));
			}
		}
	}

	/**
	 * True only if the billing month has no overlap with any automatic-off range. Unlike
	 * addFehlerGgfKostenaufteilungAutomatikAus, it does not check whether cost splitting is active
	 * or admission histories exist.
	 */
	private boolean isAutoKostenaufteilung() throws Exception  {
		ArrayList<BereichHandler.Bereich<DanDate>> lKostenaufteilungAutomatikAus = iCache.getKostenaufteilungAutomatikAus();
		ArrayList<BereichHandler.Bereich<DanDate>> lAbrechnungszeitraum = new ArrayList<BereichHandler.Bereich<DanDate>>();
		lAbrechnungszeitraum.add(new BereichHandler.WBBereich(iMonatsanfang, iMonatsende));

		BereichHandler<DanDate> lBereichHandler = new BereichHandler<DanDate>();
		BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
		BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
		BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler =                              // überschneidungen wegmergen
				new BereichHandler.WBBereicheMergeHandlerDefault<>();

		// automatisch nur, wenn sich der Abrechnungszeitraum nicht mit Zeiten ohne Automatik überschneidet
		return lBereichHandler.getLogicalAND(lAbrechnungszeitraum, lKostenaufteilungAutomatikAus, lComparator, lChanger, lMergeHandler).isEmpty();
	}

    /**
     * True if a Kostenaufteilung whose validity overlaps the position's period lists either the
     * position's Leistung through one of its alternative IDs or its whole Leistungstyp. The first
     * match ends the search; without a match the result is false.
     */
    private boolean isKostenaufteilung(RechnungsPosition pPosition) throws Exception {
		Leistung lPositionsLeistung = pPosition.getLeistung();
		ArrayList<Long> lAlternativeLeistungsIDs = iAbrechnungsCache.getAlternativeLeistungsIDs(lPositionsLeistung);

    	ArrayList<KostenaufteilungStationaer> lQueryKostenaufteilung = iCache.queryKostenaufteilung(this);
        for (KostenaufteilungStationaer lKostenaufteilung : lQueryKostenaufteilung) {
            // The position's end date is extended to the end of the day, so a Kostenaufteilung
            // that starts later on the last day of the position still counts as overlapping.
            if (ZeitPeriode.hatUeberschneidung(pPosition.getGueltigVon(), pPosition.getGueltigBis().getEndOfDay(), lKostenaufteilung.getGueltigVon(), lKostenaufteilung.getGueltigBis())) {
                for (KostenaufteilungLeistung lLeistung : lKostenaufteilung.getLeistungsList()) {
					// Entries carry either a Leistung or a Leistungstyp; the null checks keep the
					// other kind of entry from being compared.
					if (   lLeistung.getLeistung() != null && lAlternativeLeistungsIDs.contains(lLeistung.getLeistung().getId()) 		// Lstg wird in einer KO als Alternativ-ID geführt
						|| lLeistung.getLeistungsTyp() != null && lLeistung.getLeistungsTyp().equals(lPositionsLeistung.getLeistungstyp())) { // ganzer Leistungstyp eingetragen
                        return true;
                    }
                }
            }
        }

        return false;
    }

	protected boolean isNurFuerPlanung() {
		return iNurFuerPlanung;
	}
	protected LeistungsplanungsCache getCache() {
		return iCache;
	}
	protected AbrechnungsCache getAbrechnungsCache() {
		return iAbrechnungsCache;
	}
	protected WBBudgetCache getBudgetCache() {
		return iBudgetCache;
	}
	protected void addPositionen(ArrayList<RechnungsPosition> pPositionen) {
		getPositionen().addAll(pPositionen);
	}
    protected HashMap getSollRechnungslaufIDs() {
    	return iSollRechungslaufIDs;
    }

    protected void addHinweisLetzteKostenaufteilungNichtVorhanden(Leistung pLeistung, String pName, Money pRest) {
		String text = resources.getString("message.tagespflege.kostenaufteilung.rest");
		text = text.replace("<Nr, Bezeichnung>", pLeistung.toString());
		text = text.replace("<Name>", pName);
		text = text.replace("<betrag>", pRest.toString());
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 600, text, iBewohner));
	}

    /**
     * Lists by name the invoice runs that positions need but that are not in the target run IDs.
     * If the target map is null, every needed run is listed. Error 601 is added even when the list
     * comes out empty.
     */
    protected void addHinweisFehlenderRechnungslaeufe(HashSet<Long> pLaufList) throws Exception {
		String text = resources.getString("error.tagespflege.kostenaufteilung.rechnungslauf");
		StringBuilder lStringBuilder = new StringBuilder();
		// Iteration runs over the cached invoice runs, not over pLaufList, so IDs missing from the
		// cache never appear and the names follow cache order.
		for (Rechnungslauf lLauf : iAbrechnungsCache.getRechnungslaeufe()) {
			if (pLaufList.contains(lLauf.getId()))  {                        									// Rechnungslauf, der benötigt wird, weil an einer Position genutzt
				if (   getSollRechnungslaufIDs() == null
					|| ! getSollRechnungslaufIDs().containsKey(lLauf.getId())) {
					if (lStringBuilder.length() > 0) {
						lStringBuilder.append(", ");
					}
					lStringBuilder.append(lLauf.getBezeichnung());
				}
			}
		}

		text = text.replace("<Liste der notwendigen, nicht angekreuzten Rechnungsläufe>", lStringBuilder.toString());
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 601, text, iBewohner));
	}

	public void addFehlerPositionUeberschneidetKostenaufteilung(RechnungsPosition pPosition) {
		String lText = resources.getString("error.kostenaufteilung.positionen.ueberschneiden");
		lText = lText.replace("<Leistungsnummer, Leistungsname, von - bis>", pPosition.getLeistung().toString() + ", " + pPosition.getGueltigVon() + " - " + pPosition.getGueltigBis());
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 602, lText, iBewohner));
	}

	public void addFehlerPositionAusserhalbKostenaufteilung(RechnungsPosition pPosition) {
    	String lText = resources.getString("error.kostenaufteilung.positionen.ausserhalb");
    	lText = lText.replace("<Leistungsnummer, Leistungsname, von - bis>", pPosition.getLeistung().toString() + ", " + pPosition.getGueltigVon() + " - " + pPosition.getGueltigBis());
    	fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 603, lText, iBewohner));
	}
	/**
	 * Besides error 53, every nursing home cost position is marked faulty.
	 */
	public void addKostenaufteilungPKUeberschneidungsFehler() {
		String lText = resources.getString("error.kostenaufteilung.pk.ueberschneidung");
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 53, lText, iBewohner));
		setzeHeimkostenPositionenFehlerhaft();
	}

	public void addHinweisKeinAnspruchInErhoehungsBudget(Budget pErhoehungsBudget) throws Exception {
		String lText = resources.getString("error.kostenaufteilung.gekoppeltes.budget.fehlt");
		lText = lText.replace("<gekoppeltes Budget>", pErhoehungsBudget.readFallsSpalteNull().toString());
		lText = lText.replace("<Abrechnungsmonat Abrechnungsjahr>", DanDateUtil.getMonatsnamenJahrString(iMonatsanfang));
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 604, lText, iBewohner));
	}

	public void addHinweisKeinErhoehungsBudgetInKostenaufteilung(Budget pErhoehungsBudget) throws Exception {
		String lText = resources.getString("error.kostenaufteilung.gekoppeltes.budget.ohne.anspruch");
		lText = lText.replace("<gekoppeltes Budget>", pErhoehungsBudget.readFallsSpalteNull().toString());
		lText = lText.replace("<Abrechnungsmonat Abrechnungsjahr>", DanDateUtil.getMonatsnamenJahrString(iMonatsanfang));
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 605, lText, iBewohner));
	}

	public void addHinweisFehlenderEntlastungsAnspruch(Budget pBudget, ArrayList<BereichHandler.Bereich<DanDate>> pBereicheOhneAnspruecheList) {
		String lText = resources.getString("error.kostenaufteilung.fehlender.entlastungs.anspruch");
		lText = lText.replace("<Budget>", pBudget.toString());
		// An open end of a range is shown as "offen". The cast to Serializable gives both branches
		// of the conditional a common type.
		lText = lText.replace("<Liste>", pBereicheOhneAnspruecheList.stream().map(
				lBereich -> lBereich.getVon() + " - " + (lBereich.getBis() == null ? "offen" : (Serializable) lBereich.getBis())).collect(Collectors.joining(", ")));
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 606, lText, iBewohner));
	}

	public void addFehlerKostentraegerAusKostenaufteilungNichtGueltig(Person pEmpfaenger, KostentraegerArt pKostentraegerArt
																	, ArrayList<BereichHandler.Bereich<DanDate>> pBereicheOhneBeziehung) {
		String lText = resources.getString("error.kostenaufteilung.kostentraeger.ungueltig");
		lText = lText.replace("<Name>", pEmpfaenger.toString() + " (" + pKostentraegerArt.toString() + ")");
		lText = lText.replace("<Liste der von-bis-Zeiten>", pBereicheOhneBeziehung.stream().map(
				lBereich -> lBereich.getVon() + " - " + (lBereich.getBis() == null ? "offen" : (Serializable) lBereich.getBis())).collect(Collectors.joining(", ")));
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 607, lText, iBewohner));
	}

	/**
	 * Error 612 marks the position faulty. When the month is not fully automatic, the text gets an
	 * extra note about switching to automatic mode.
	 */
	public void addFehlerInkoAbweichungZuzahlungKostenaufteilung(RechnungsPosition pPosition
						, Money pZuzahlung, Money pKostenaufteilungSumme) throws Exception {
		Leistung lLeistung = pPosition.getLeistung();
		String lText = resources.getString("error.kostenaufteilung.inko.zuzahlung.abweichung");
		lText = lText.replace("<Nr, Bezeichnung>", lLeistung.getNummer() + ", " + lLeistung.getBezeichnung());
		lText = lText.replace("<Zuzahlung>", pZuzahlung.toStringOhneWaehrung());
		lText = lText.replace("<KostenaufteilungSumme>", pKostenaufteilungSumme.toStringOhneWaehrung());
		if (! isAutoKostenaufteilung()) {
			lText = lText.concat(" " + resources.getString("appendix.umstellung.automatik"));
		}
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 612, lText, iBewohner));
		pPosition.setFehlerhaft();
	}

	public void addFehlerBudgetTageNichtBeachtenKostenaufteilung(RechnungsPosition pPosition, Budget pBudget) throws Exception {
		Leistung lLeistung = pPosition.getLeistung();
		String lText = resources.getString("error.kostenaufteilung.budget.tage.nicht.beachten");
		lText = lText.replace("<Nr, Bezeichnung>", lLeistung.getNummer() + ", " + lLeistung.getBezeichnung());
		lText = lText.replace("<Bezeichnung>", pBudget.toString());
		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 613, lText, iBewohner));
		pPosition.setFehlerhaft();
	}

	/**
	 * A Leistung counts as automatic unless the month is its Pflegeart's admission or discharge
	 * month and the matching automatic flag is unset. If the month is both, either flag is enough.
	 */
	private boolean isAutoLeistung(Leistung pLeistung) throws Exception {
    	// Leistung ist eine Automatikleistung, außer im Aufnahme- oder Entlassmonat ohne entsprechende Automatik-Einstellung

		ArrayList aufnahmehistorie = iCache.queryAufnahmehistorienAll();

		boolean lAufnahmeMonat  = isAufnahmemonatPflegeart(aufnahmehistorie, pLeistung.getPflegeart());
		boolean lEntlassMonat = isEntlassmonatPflegeart(aufnahmehistorie, pLeistung.getPflegeart());

		if (   (! lAufnahmeMonat && ! lEntlassMonat)                           // keine Aufnahme oder Entlassung in diesem Monat --> alles normal
			|| (lAufnahmeMonat && pLeistung.getAutomatikInAufnahmeMonat())
			|| (lEntlassMonat && pLeistung.getAutomatikInEntlassMonat())) {
			return true;
		}

		return false;
	}

	public ArrayList<RechnungsPosition> getPositionen() {
		return iPositionen;
	}

}
