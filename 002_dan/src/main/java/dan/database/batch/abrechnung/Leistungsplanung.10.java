package dan.database.batch.abrechnung;
import dan.database.ColumnNames;
import dan.database.StammdatenQueryHandler;
import dan.database.TableNames;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.database.implementation.SQLKeyWords;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.resources.Messages_Abrechnung;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Entlassungsgrund;
import dan.stammdaten.businessObjects.Intensivpflege_Historie;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.Preis;
import dan.stammdaten.businessObjects.RechnungsAbwesenheit;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.stammdaten.businessObjects.VerminderteLeistung;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.bereiche.BereichHandler;
import java.util.ArrayList;
import java.util.function.Function;

public class Leistungsplanung implements ColumnNames, TableNames, SQLKeyWords{

	// INSTANZVARIABLEN
	private DanDate iMonatsanfang = null;
	private DanDate iMonatsende = null;
	protected FehlermeldungenListe fehlermeldungen = null;
	private Bewohner iBewohner = null;

	//params
	protected StammdatenQueryHandler stammdatenQuery = null;

	private ArrayList pflegestufenHistListe = null;
	protected ArrayList<KostentraegerBeziehung> iKostentraegerBeziehungen = null;

	//Die einzelnen Zeitraeume, fuer die geplant werden muss.
	protected ArrayList iZeitraeume = new ArrayList();

	private LeistungsplanungsCache iCache;

	private AbrechnungsCache iAbrechnungsCache;

	/**
	 * Teilt den Zeitraum an den Grenzen der Intensivpflegehistorien in Bereiche
	 * mit und ohne Intensivpflege.
	 * @param pZeitraum Zu Teilender Zeitraum
	 * @return Liste mit Zeitraeumen
	 * @throws Exception
	 */
	private ArrayList<Zeitraum> splitZeitraumForIPReg(Zeitraum pZeitraum) throws Exception {
		ArrayList<BereichHandler.Bereich<DanDate>> lAufnahmeHistZeitraum = new ArrayList<BereichHandler.Bereich<DanDate>>();
		ArrayList<BereichHandler.Bereich<DanDate>> lIntensivPflegeList = new ArrayList<BereichHandler.Bereich<DanDate>>();
		ArrayList<Zeitraum> pZeitraumList = new ArrayList<Zeitraum>();
		ArrayList<Intensivpflege_Historie> lIntensivpflegehistorien = null;
		BereichHandler<DanDate> lBereichHandler = new BereichHandler<DanDate>();
		BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
		BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
		BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<DanDate>();

		lIntensivpflegehistorien = iCache.queryIntensivhistorien(pZeitraum.getGueltigVon(),
				pZeitraum.getGueltigBis());

		//Erstelle Liste der Intensivpflegehistorien
		for (Intensivpflege_Historie lHistorie : lIntensivpflegehistorien) {
			lIntensivPflegeList.add(new BereichHandler.WBBereich(lHistorie.getGueltigVon(), lHistorie.getGueltigBis()));
		}
		//Sortiere den BereichList
		lIntensivPflegeList = lBereichHandler.sort(lIntensivPflegeList, lComparator);

		//Erstelle einen Bereich mit dem Zeitraum
		lAufnahmeHistZeitraum.add(new BereichHandler.WBBereich(pZeitraum.getGueltigVon(), pZeitraum.getGueltigBis()));

		//Verschneide die Listen
		ArrayList<BereichHandler.Bereich<DanDate>> lBereicheList = lBereichHandler.getLogicalAND(
				lAufnahmeHistZeitraum, lIntensivPflegeList, lComparator, lChanger, lMergeHandler);
		//Fuege dort die leeren Bereiche mit der Funktion sucheLeereBereiche
		lBereicheList
				.addAll(lBereichHandler.sucheLeereBereiche(pZeitraum.getGueltigVon(), pZeitraum.getGueltigBis(), lIntensivPflegeList,
						lComparator, lChanger, lMergeHandler));

		//Den BereichList erneut sortieren
		lBereicheList = lBereichHandler.sort(lBereicheList, lComparator);

		//Erzeugen des Array mit den zu teilenden Zeitraeumen
		if (lBereicheList.size() > 1) {
			// Each part is a clone, so pKostentraeger, Pflegeart and the other fields are kept,
			// and only the dates are replaced by the part.
			for (BereichHandler.Bereich<DanDate> lBereich : lBereicheList) {
				//Erstelle den Klon des Zeitraums
				Zeitraum lClone = (Zeitraum) pZeitraum.clone();
				lClone.setGueltigVon((DanDate) lBereich.getVon());
				lClone.setGueltigBis((DanDate) lBereich.getBis());

				pZeitraumList.add(lClone);
			}
		} else {
			//Bei hoechstens einem Bereich wird der Zeitraum nicht gesplittet
			pZeitraumList.add(pZeitraum);
		}

		return pZeitraumList;
	}

	private void createEntlassungsgrundAbhaengigeLeistungen(Entlassungsgrund grund,
			Zeitraum zeitraum, Aufnahmehistorie aufnahmeHist) throws Exception {

		DanDate berechnungsEnde = null;

		if (aufnahmeHist.getEndedatumZusatzleistungen() == null) {

			// The end is cloned so that addDays further down cannot change the end date of the
			// period itself.
			berechnungsEnde = zeitraum.getGueltigBis().clone();

			// The month-end flag wins over the maximum number of days; when neither is set, the
			// end stays at the end of the period, so nothing is billed.
			if (grund.getBerechnungBisMonatsendeZusatzleistung()){
				berechnungsEnde = iMonatsende;
			} else if (grund.getMaximaleTageBerechnenZusatzleistung() != null) {
				int zusatzTage = grund.getMaximaleTageBerechnenZusatzleistung().intValue();
				berechnungsEnde = berechnungsEnde.addDays(zusatzTage);
			}
		} else {
			// A stored end date for additional services overrides the rules of the discharge
			// reason, and is still capped at the end of the month.
			berechnungsEnde = aufnahmeHist.getEndedatumZusatzleistungen();
		}

		// Whichever rule picked the end, billing never goes past the end of the billing month.
		if (berechnungsEnde.isGreaterThan(iMonatsende)){
			berechnungsEnde = iMonatsende;
		}

		// Additional services start on the day after the period ends, so they never overlap the
		// regular billing of the period.
		DanDate berechnungsAnfang = zeitraum.getGueltigBis().getNextDay();

		// An empty range, for example a period that already ends on the last day of the month,
		// creates no additional services.
		if (berechnungsEnde.isGreaterThanOrEqualTo(berechnungsAnfang)) {
			createZusaetzlicheLeistungen(grund, berechnungsAnfang, berechnungsEnde,
					zeitraum.getKostentraegerArt(), zeitraum.getPflegeartId());
		}
	}

	private boolean createZusaetzlicheLeistungen(Entlassungsgrund grund, DanDate pBerechnungsAnfang,
			DanDate pBerechnungsEnde, KostentraegerArt kostentraegerArt,
			Long pPflegeartId) throws Exception {

		boolean isZusatzleistungAngefallen = false;

		ArrayList zusaetzlicheLeistungen = VerminderteLeistung.queryZusatzLeistungen(grund);
		for (int i = 0; i < zusaetzlicheLeistungen.size(); i++) {
			VerminderteLeistung zusatzLeistung = (VerminderteLeistung) zusaetzlicheLeistungen
					.get(i);

			ArrayList leistungen = null;

			//zusatzLeistung kann eine Leistung und einen Leistungstyp enthalten
			if (zusatzLeistung.getLeistung() != null) {
				//leistung bereits vorhanden
				Leistung leistung = zusatzLeistung.getLeistung();
				//Das Sachkonto wird einzeln abgefragt, nicht innerhalb des Leistung ladens
				Sachkonto sachkonto = stammdatenQuery.getSachkonto(leistung.getSachkonto()
						.getId());
				leistung.setSachkonto(sachkonto);

				leistungen = new ArrayList(1);
				leistungen.add(leistung);
			} else {
				//Lade alle Leistungen des Typs im Abrechnungsmonat
				ArrayList leistungstypen = new ArrayList(1);
				leistungstypen.add(zusatzLeistung.getLeistungstyp());

				leistungen = Leistung.queryLeistungen(leistungstypen, iMonatsanfang, iMonatsende,
						false, false);
			}

			for (int k = 0; k < leistungen.size(); k++) {
				Leistung leistung = (Leistung) leistungen.get(k);
				Einheit einheit = leistung.getEinheit();
				RechnungsPosition position = createNewRechnungsPosition(leistung, pPflegeartId);

				//Berechnungszeitraum auf die Gueltigkeit der Leistung begrenzen
				DanDate von = pBerechnungsAnfang;
				DanDate bis = pBerechnungsEnde;
				DanDate leistungVon = leistung.getGueltigVon();
				DanDate leistungBis = leistung.getGueltigBis();
				// The period is narrowed to the overlap with the validity of the Leistung; a null
				// bound on the Leistung leaves that side open.
				if ((leistungVon != null) && (leistungVon.isGreaterThan(von))) {
					von = leistungVon;
				}
				if ((leistungBis != null) && (bis.isGreaterThan(leistungBis))) {
					bis = leistungBis;
				}

				// Units other than TAG are billed once per period, whatever its length.
				double anzahl = 1.0;
				if (einheit.equals(Einheit.TAG)) {
					// Day count is inclusive and uses only the day of month, so von and bis must
					// lie in the same month, which holds while bis is capped at iMonatsende.
					// Example: von on the 28th and bis on the 31st gives 31 - 28 + 1 = 4 days. If
					// the Leistung ends before von, the count is zero or negative and the position
					// is dropped.
					anzahl = bis.getDay() - von.getDay() + 1;
				}

				if (anzahl > 0) {
					position.setAnzahl(new Double(anzahl));
					position.setBewohner(iBewohner);
					position.setGueltigVon(von);
					position.setGueltigBis(bis);
					position.setKostentraegerArt(kostentraegerArt);
					position.setRegelmaessig(Boolean.FALSE);
					position.setVeraenderungsgrund(grund);

					Preis preis = getGueltigenPreis(leistung, position.getGueltigVon(), position
							.getGueltigBis(), position);
					if (preis != null) {
						if (preis.getBetrag() != null) {

							// The price is scaled by the percentage of the reduced Leistung, and
							// the result becomes the amount of the position.
							position.setBetrag(preis.getBetrag().multiply(//
									zusatzLeistung.getProzentsatz().getValue()));

							getPositionen().add(position);

							isZusatzleistungAngefallen = true;
						}
					}
				}
			}
		}

		return isZusatzleistungAngefallen;
	}

	/**
	 * Erzeugt fuer jeden Zeitraum der eine begonnene Pflegestufe enthaelt genau
	 * mindestens einen Zeitraum, mindestens dann zwei, wenn die Grenzen der
	 * Gueltigkeit der Pflegestufenhistorie ungleich der des Zeitraums sind.
	 */
	private void createPflegestufenAbhaengigeZeitraeume() {
		Pflegestufenhistorie pflegestufenHist = null;
		Zeitraum zeitraum = null;
		Zeitraum newZeitraum = null;

		for (int i = 0; i < pflegestufenHistListe.size(); i++) {
			pflegestufenHist = (Pflegestufenhistorie) pflegestufenHistListe.get(i);

			if (pflegestufenHist.getGueltigVon() == null) {
				// A history with no start or end date is treated as open to the edge of the
				// billing month. The dates are written into the history object itself.
				pflegestufenHist.setGueltigVon(iMonatsanfang);
			}

			if (pflegestufenHist.getGueltigBis() == null) {
				pflegestufenHist.setGueltigBis(iMonatsende);
			}

			ArrayList newZeitraeume = new ArrayList();

			for (int k = 0; k < iZeitraeume.size(); k++) {
				zeitraum = (Zeitraum) iZeitraeume.get(k);

				// es muss einen Ueberlapper geben
				if ((zeitraum.getGueltigBis().isGreaterThanOrEqualTo(pflegestufenHist
						.getGueltigVon())) //
						&& (pflegestufenHist.getGueltigBis().isGreaterThanOrEqualTo(zeitraum
								.getGueltigVon()))) {
					if ((zeitraum.getGueltigVon().isGreaterThanOrEqualTo(pflegestufenHist
							.getGueltigVon()))
							&& (pflegestufenHist.getGueltigBis().isGreaterThanOrEqualTo(zeitraum
									.getGueltigBis()))) {
						// der Zeitraum liegt vollstaendig innerhalb der Historie
						zeitraum.setPflegestufeId(pflegestufenHist.getPflegestufe().getId());
						// This branch changes the period in place. The split branches below work
						// on clones, so the dates of the original period stay as they were.
						newZeitraeume.add(zeitraum);

					} else if ((zeitraum.getGueltigVon().isGreaterThanOrEqualTo(pflegestufenHist
							.getGueltigVon()))
							&& (zeitraum.getGueltigBis().isGreaterThan(pflegestufenHist
									.getGueltigBis()))) {
						// der Zeitraum beginnt mit der Historie und endet
						// hinter dem Ende
						// der Historie
						newZeitraum = (Zeitraum) zeitraum.clone();
						newZeitraum.setPflegestufeId(pflegestufenHist.getPflegestufe().getId());
						newZeitraum.setGueltigBis(pflegestufenHist.getGueltigBis());
						newZeitraeume.add(newZeitraum);

						newZeitraum = (Zeitraum) zeitraum.clone();
						// The rest of the period starts on the day after the history ends and
						// keeps the old Pflegestufe, so no day is counted twice or left out.
						newZeitraum.setGueltigVon(pflegestufenHist.getGueltigBis().getNextDay());
						newZeitraeume.add(newZeitraum);

					} else if ((pflegestufenHist.getGueltigVon().isGreaterThan(zeitraum
							.getGueltigVon()))
							&& (pflegestufenHist.getGueltigBis().isGreaterThanOrEqualTo(zeitraum
									.getGueltigBis()))) {
						// der Zeitraum beginnt vor der Historie und endet mit
						// der Historie
						newZeitraum = (Zeitraum) zeitraum.clone();
						newZeitraum.setGueltigBis(pflegestufenHist.getGueltigVon()
								.getPreviousDay());
						newZeitraeume.add(newZeitraum);

						newZeitraum = (Zeitraum) zeitraum.clone();
						newZeitraum.setPflegestufeId(pflegestufenHist.getPflegestufe().getId());
						newZeitraum.setGueltigVon(pflegestufenHist.getGueltigVon());
						newZeitraeume.add(newZeitraum);

					} else {
						// der Zeitraum beginnt vor der Historie und endet hinter
						// der Historie
						newZeitraum = (Zeitraum) zeitraum.clone();
						newZeitraum.setGueltigBis(pflegestufenHist.getGueltigVon()
								.getPreviousDay());
						newZeitraeume.add(newZeitraum);

						newZeitraum = (Zeitraum) zeitraum.clone();
						newZeitraum.setPflegestufeId(pflegestufenHist.getPflegestufe().getId());
						newZeitraum.setGueltigVon(pflegestufenHist.getGueltigVon());
						newZeitraum.setGueltigBis(pflegestufenHist.getGueltigBis());
						newZeitraeume.add(newZeitraum);

						newZeitraum = (Zeitraum) zeitraum.clone();
						newZeitraum.setGueltigVon(pflegestufenHist.getGueltigBis().getNextDay());
						newZeitraeume.add(newZeitraum);
					}
				} else {
					// Periods that do not overlap are carried over unchanged, so the list always
					// covers the same days as before.
					newZeitraeume.add(zeitraum);
				}
			}

			// The list is replaced after each history, so the next history splits the parts that
			// are already split.
			iZeitraeume = newZeitraeume;
		}
	}

	/**
	 * Erzeugt plus alle bestehenden Zeitraeume mindestens einen Zeitraum, wenn
	 * der Kostentraeger Sozialhilfe ist.
	 */
	private void createKostentraegerAbhaengigeZeitraeume() {
		KostentraegerBeziehung beziehung = null;
		Zeitraum zeitraum = null;
		Zeitraum newZeitraum = null;

		for (int i = 0; i < iKostentraegerBeziehungen.size(); i++) {
			beziehung = (KostentraegerBeziehung) iKostentraegerBeziehungen.get(i);

			DanDate beziehungGueltigVon = beziehung.getGueltigVon();
			DanDate beziehungGueltigBis = beziehung.getGueltigBis();

			// Open bounds are filled in local variables only, so the stored relationship is not
			// changed, unlike in the Pflegestufe split.
			if (beziehungGueltigVon == null) {
				beziehungGueltigVon = iMonatsanfang;
			}

			if (beziehungGueltigBis == null) {
				beziehungGueltigBis = iMonatsende;
			}

			// Only Sozialhilfe relationships split periods; any other kind of Kostentraeger leaves
			// the list unchanged.
			if (beziehung.getKostentraegerArt().equals(
					KostentraegerArt.createSozialhilfeKostentraegerArt())) {
				ArrayList newZeitraeume = new ArrayList();

				for (int k = 0; k < iZeitraeume.size(); k++) {
					zeitraum = (Zeitraum) iZeitraeume.get(k);

					// es muss einen ueberlapper geben
					if ((zeitraum.getGueltigBis().isGreaterThanOrEqualTo(beziehungGueltigVon)) //
							&& (beziehungGueltigBis.isGreaterThanOrEqualTo(zeitraum.getGueltigVon()))) {
						if ((zeitraum.getGueltigVon().isGreaterThanOrEqualTo(beziehungGueltigVon))
								&& (beziehungGueltigBis.isGreaterThanOrEqualTo(zeitraum
										.getGueltigBis()))) {
							// der Zeitraum liegt vollstaendig innerhalb der
							// Beziehung
							zeitraum.setKostentraegerArt(KostentraegerArt
									.createSozialhilfeKostentraegerArt());
							newZeitraeume.add(zeitraum);

						} else if ((zeitraum.getGueltigVon().isGreaterThanOrEqualTo(beziehungGueltigVon))
								&& (zeitraum.getGueltigBis().isGreaterThan(beziehungGueltigBis))) {
							// der Zeitraum beginnt mit der Beziehung und endet
							// hinter dem Ende der Beziehung
							newZeitraum = (Zeitraum) zeitraum.clone();
							newZeitraum.setKostentraegerArt(KostentraegerArt
									.createSozialhilfeKostentraegerArt());
							newZeitraum.setGueltigBis(beziehungGueltigBis);
							newZeitraeume.add(newZeitraum);

							newZeitraum = (Zeitraum) zeitraum.clone();
							newZeitraum.setGueltigVon(beziehungGueltigBis.getNextDay());
							newZeitraeume.add(newZeitraum);

						} else if ((beziehungGueltigVon.isGreaterThan(zeitraum.getGueltigVon()))
								&& (beziehungGueltigBis.isGreaterThanOrEqualTo(zeitraum
										.getGueltigBis()))) {
							// der Zeitraum beginnt vor der Beziehung und endet
							// mit der Beziehung
							newZeitraum = (Zeitraum) zeitraum.clone();
							newZeitraum.setGueltigBis(beziehungGueltigVon.getPreviousDay());
							newZeitraeume.add(newZeitraum);

							newZeitraum = (Zeitraum) zeitraum.clone();
							newZeitraum.setKostentraegerArt(KostentraegerArt
									.createSozialhilfeKostentraegerArt());
							newZeitraum.setGueltigVon(beziehungGueltigVon);
							newZeitraeume.add(newZeitraum);

						} else {
							// der Zeitraum beginnt vor der Beziehung und endet
							// hinter der Beziehung
							newZeitraum = (Zeitraum) zeitraum.clone();
							newZeitraum.setGueltigBis(beziehungGueltigVon.getPreviousDay());
							newZeitraeume.add(newZeitraum);

							newZeitraum = (Zeitraum) zeitraum.clone();
							newZeitraum.setKostentraegerArt(KostentraegerArt
									.createSozialhilfeKostentraegerArt());
							newZeitraum.setGueltigVon(beziehungGueltigVon);
							newZeitraum.setGueltigBis(beziehungGueltigBis);
							newZeitraeume.add(newZeitraum);

							newZeitraum = (Zeitraum) zeitraum.clone();
							newZeitraum.setGueltigVon(beziehungGueltigBis.getNextDay());
							newZeitraeume.add(newZeitraum);

						}
					} else {
						newZeitraeume.add(zeitraum);
					}
				}

				// The list is only replaced after a Sozialhilfe relationship was processed.
				iZeitraeume = newZeitraeume;
			}
		}
	}

	/**
	 * Fuegt einen Hinweis hinzu, dass die Einheit der Leistung nicht zu den
	 * auszuzahlenden Einheiten passt.
	 *
	 * @param pLeistung
	 * @param pAbwesenheit
	 */
	private void addHinweisFalscheEinheit(Leistung pLeistung, RechnungsAbwesenheit pAbwesenheit)
			throws Exception {
		String text = Messages_Abrechnung.getString("Leistungsplanung.error.EINHEIT_AUSZAHL_LEISTUNG");
		text = text.replace("<leistung>", pLeistung.toString());
		text = text.replace("<abwesenheit>", pAbwesenheit.toString());
		// Erstelle Text mit auszuzahlenden Einheiten
		int i = 0;
		// Units are joined as " A, B": a comma is written before every unit except the first.
		for (Einheit einheit : Einheit.getAuszuzahlendeLeistungEinheiten()) {
			if (i > 0)
				text += ",";
			text += " " + einheit;
			i++;
		}

		fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS,
				14, //
				text, iBewohner));
	}

	protected void setzeHeimkostenPositionenFehlerhaft() {
		for (RechnungsPosition position : getPositionen()) {
			// Every position must have a Leistung here, otherwise this throws a
			// NullPointerException.
			Leistungstyp leistungstyp = position.getLeistung().getLeistungstyp();

			if (Leistungstyp.isHeimkostenLeistungstyp(leistungstyp)) {
				position.setFehlerhaft();
			}
		}
	}

	/**
	 * Erzeugt die automatischen Rechnungspositionen passend zu den gegebenen
	 * Preis auf Basis einer Leistung mit Leistungstyp.
	 *
	 * Da ein Preis noch nicht den genauen Bereich der zugehoerigen Pflegeart
	 * enthaelt, muss dieser noch ermittelt werden.
	 *
	 * @param pPreis
	 * @param pZeitraum Enthaelt das Ergebnis der Bereichsanalyse im Hinblick auf Pflegeart und Kostentraeger
	 * @param pFehlerIstAufgetreten Flag
	 * @return ArrayList von RechnungenPosition
	 * @throws Exception
	 */
	private ArrayList<RechnungsPosition> createAutomatischeRechnungspositionen(Preis pPreis, Zeitraum pZeitraum,
			boolean pFehlerIstAufgetreten) throws Exception {
		//Ermittle zuerst die zuzugrundeliegende Leistung
		Leistung lLeistung = pPreis.getLeistung();
		boolean lPflegekassenAutoLeistung = isPflegekassenAutoLeistung(lLeistung);

		if (lPflegekassenAutoLeistung && //Nicht abrechnen, wenn im Zeitraum kein Pflegegrad 1 bis 5 vorliegt
				(Leistungstyp.createTyp43bSGBXI().equals(lLeistung.getLeistungstyp())
						|| Leistungstyp.createTyp84Abs9SGBXI().equals(
						lLeistung.getLeistungstyp()))) {
			ArrayList<Pflegestufenhistorie> lHistorie = iCache.queryPflegestufenhistorie(pPreis
					.getGueltigVon(), pPreis.getGueltigBis());
			// The Pflegestufe history for the price period is checked; if no entry has Pflegegrad
			// 1 to 5, an empty list is returned and no position is created.
			if (!lHistorie.stream().anyMatch(h -> h.getPflegestufe().isGrad1_5())) {
				return new ArrayList();
			}
		}
		// erzeuge die Rechnungspositionen pro Bereich einer Bereichliste (Pflege und Kostentraeger)
		return createPositionsListProBereichList((BereichHandler.Bereich) pPreis, lPflegekassenAutoLeistung, pZeitraum,
				pBereich -> {
					// A Function cannot throw checked exceptions, so they are wrapped in an
					// unchecked exception that reaches the caller of
					// createPositionsListProBereichList.
					try {

						// The price is cloned for each part, so the range of the original price
						// object stays unchanged.
						Preis lClone = (Preis) pPreis.clone();
						lClone.setGueltigVon((DanDate) pBereich.getVon());
						lClone.setGueltigBis((DanDate) pBereich.getBis());
						//Erzeugen die Rechnungposition
						RechnungsPosition lPosition = createAutomatischeRechnungsposition(lClone, pZeitraum, pFehlerIstAufgetreten);
						// Positions without an amount get a zero amount instead of null, so later
						// sums do not have to check for null.
						if (lPosition.getBetrag() == null) {
							lPosition.setBetrag(Money.createMoneyMitBetragNull());
						}
						return lPosition;
					} catch (Exception lEx) {
						throw new DanWrappedRunTimeException(lEx);
					}

				});
	}


	private ArrayList<RechnungsPosition> createPositionsListProBereichList(BereichHandler.Bereich<DanDate> pPreis,
			boolean pPflegekassenAutoLeistung,
			Zeitraum pZeitraum,
			Function<BereichHandler.Bereich<DanDate>, RechnungsPosition> pGeneratePosition) throws Exception {
		ArrayList<RechnungsPosition> lArrayList = new ArrayList<RechnungsPosition>();
		// One position is created for each Kostentraeger range of the price; the kind of Kasse
		// follows from the Pflegeart of the period.
		ArrayList<BereichHandler.Bereich<DanDate>> lPositionsBereiche = getKostentraegerBereiche(pPreis, getKassenArt(pZeitraum.getPflegeartId()),
				pPflegekassenAutoLeistung);
		for (BereichHandler.Bereich<DanDate> lBereich : lPositionsBereiche) {
			lArrayList.add(pGeneratePosition.apply(lBereich));
		}
		return lArrayList;
	}

	//Ermittelt aufgrund der Pflegeart die KostentraegerArt
	private KostentraegerArt getKassenArt(Long pPflegeartID) throws Exception{
		Pflegeart lPflegeart = iAbrechnungsCache.getPflegeart(pPflegeartID);
		// An unknown Pflegeart, where the lookup returns null, falls back to Pflegekasse like
		// every type other than Kurzzeitpflege under 39c SGB V.
		if (lPflegeart != null && PflegeartTyp.KURZZEITPFLEGE_39c_SGB_V.equals(lPflegeart.getTyp())){
			return KostentraegerArt.createKrankenkasseKostentraegerArt();
		} else {
			return KostentraegerArt.createPflegekasseKostentraegerArt();
		}
	}

}
