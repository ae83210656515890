package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.database.DanConnection;
import dan.database.DanPersistentEnum;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.Validation;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.AerztlicheVerordnungBedarfTyp;
import dan.stammdaten.businessObjects.util.AerztlicheVerordnungKennzeichnenTyp;
import dan.util.DanDate;
import dan.util.DanNumberFormat;
import dan.util.DanUtil;
import dan.util.Uhr;
import dan.util.UtilTypeHandler;
import dan.util.ZeitPeriode;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.util.ArrayList;
import java.util.ResourceBundle;

public class AerztlicheVerordnung extends BusinessObject
		implements Stornierbar, RIAGesamt, TransparanzSchaltflaeche, StornoMassnahmeBeziehung, ErfasstAmVon {

	private static ResourceBundle iExtraResources = DanProgram.getActivatedProgram().getResourceHandler()
			.getResource("dan.resources.pflegedok");

	private ArrayList<Injektionsplan> iInjektionsplanFolgeverordnungList;
	private boolean iNurBestellungUndLieferung = false;
	private Boolean iAntwortBeendeMassnahme = null;

	public boolean isVersion5() {
		return UtilTypeHandler.getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage()
				.getVersion_5().equals(getVersion());
	}

	private boolean iTermineLoaded = false;

	public boolean isTermineLoaded() {
		return iTermineLoaded;
	}

	public void setTermineLoaded(boolean pTermineLoaded) {
		iTermineLoaded = pTermineLoaded;
	}

	/**
	 * True if any measure is linked, finished or not. Query errors are rethrown unchecked.
	 */
	public boolean isVerknuepfteMassnahmen() {
		ArrayList<Massnahme> massahmenListe;
		try {
			massahmenListe = MassnahmenVerordnung.queryMassnahmen(this, Application.getDanConnectionWhenInstance());
		} catch (Exception lEx) {
			throw new DanWrappedRunTimeException(lEx);
		}
		if (massahmenListe.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean checkVerknuepfteMassnahmen() throws Exception {
		String question;
		ArrayList<Massnahme> massahmenListe = MassnahmenVerordnung.queryMassnahmen(this,
				Application.getDanConnectionWhenInstance());
		if (!massahmenListe.isEmpty()) {
			ArrayList<String> lProblemNrList = new ArrayList<>();
			for (Massnahme lMassnahme : massahmenListe) {
				// Only measures still running (IstBeendet FALSE) are listed in the question; if
				// all are finished, the storno goes ahead without asking.
				if (lMassnahme.getIstBeendet().equals(Boolean.FALSE)) {
					lProblemNrList.add(lMassnahme.getProblemNrComplete());
				}
			}

			if (!lProblemNrList.isEmpty()) {
				if (isBetaeubungsmittelKz()) {
					question = DanProgram.getActivatedProgram().getResourceHandler()
							.getResource("dan.resources.pflegedok").getString("btm.question.stornieren");
				} else {
					question = DanProgram.getActivatedProgram().getResourceHandler()
							.getResource("dan.resources.pflegedok")
							.getString("aerztliche.verordnung.question.stornieren");
				}
				// The <Nr> placeholder in the resource text is replaced by the comma-separated
				// problem numbers.
				question = question.replace("<Nr>", DanUtil.append(", ", lProblemNrList));
				// Returns false only when the user answers No; true means the storno may go ahead.
				if (AbstractController.NO_OPTION.equals(Application.getInstance().showYesNoMessageBox(question))) {
					return false;
				}
			}
		}
		return true;
	}

	public static ArrayList<AerztlicheVerordnung> filterVerordnungen(ArrayList<AerztlicheVerordnung> pList,
			boolean pAbgesetztStorno) {
		ArrayList<AerztlicheVerordnung> lReturnList = new ArrayList<AerztlicheVerordnung>();

		for (AerztlicheVerordnung lVerordnung : pList) {
			// With pAbgesetztStorno false, cancelled orders and those abgesetzt today are dropped;
			// with true, the list is copied unchanged.
			if (!pAbgesetztStorno && (lVerordnung.getStorniert() || lVerordnung.isAbgesetztHeute())) {
				continue;
			}
			lReturnList.add(lVerordnung);
		}

		return lReturnList;
	}

	public String getEinnahmehinweise() {
		// Returns null rather than "" when there is neither a Zusatzinfo (only before V4) nor a
		// Bemerkung; callers test for null.
		String lEinnahmehinweis = "";
		// Die Zusatzinfo wird ab V4 nicht mehr übernommen
		if (!isVersion4() && !DanUtil.isEmpty(getZusatzinfo())) {
			lEinnahmehinweis += getZusatzinfo();
		}
		if (!DanUtil.isEmpty(getBemerkung())) {
			// Newline only between the two parts, never leading.
			if (!DanUtil.isEmpty(lEinnahmehinweis)) {
				lEinnahmehinweis += "\n";
			}
			lEinnahmehinweis += getBemerkung();
		}
		if (!DanUtil.isEmpty(lEinnahmehinweis)) {
			return lEinnahmehinweis;
		}
		return null;
	}

	public AerztlicheVerordnung createFolgeverordnung() throws Exception {
		// Spalten die nicht übernommen werden sollen
		ArrayList<String> lExcludeFelder = DanUtil.createArrayList("AEVO_BEZEICHNUNG", "AEVO_VER_DATUM",
				"AEVO_VER_HDZ", "AEVO_ABS_ARZT_ID", "AEVO_ABS_DATUM", "AEVO_ABS_HDZ", "AEVO_ZUSATZ_INFO", "AEVO_ZYKLUS",
				"AEVO_INTRVAL", "AEVO_INTRVAL_KZ", "AEVO_INTRVAL_DOSIS", "AEVO_VERSION", "AEVO_IN_SIGNAL_KZ",
				"AEVO_DOSIERUNG_STAMMDATEN");

		// Neue Verordnung mit den alten Daten füllen
		AerztlicheVerordnung lFolgeverordnung = new AerztlicheVerordnung(this, lExcludeFelder);
		// Clearing the transaction identification makes the copy persist as a new record rather
		// than update the source.
		lFolgeverordnung.setTransactionIdentification(null);
		// Die Folgeverordnung erhält die aktuelle Version
		lFolgeverordnung.setVersion();
		// Chains keep pointing at the first order: only a copy without an inherited root gets this
		// order as root.
		if (lFolgeverordnung.getValue("AEVO_ROOT_ID") == null) {
			lFolgeverordnung.setValue("AEVO_ROOT_ID", this);
		}

		// Liegt das Absetzdatum nicht vor der aktuellen Zeit,
		// beginnt die Folgeverordnung eine Minute danach
		DanDate lTime = Uhr.getTime();
		// If the Absetzdatum is now or later (compared to the minute), start one minute after it
		// so old and new order do not overlap. Example: Absetzdatum 14:30, now 10:00, so the
		// follow-up order starts at 14:31. If Absetzdatum is null this call throws.
		if (getAbsetzdatum().compareToMitHourMinute(lTime) >= 0) {
			lTime = getAbsetzdatum().getNextMinute();
		}

		// Verordnungsdatum und Maßnahmenbeginn der Folgeverordnung setzen
		lFolgeverordnung.setValue("AEVO_VER_DATUM", lTime);
		lFolgeverordnung.setValue("AEVO_BEGINN_MASSNAHME", lTime);

		// Der Benutzer soll die Folgeverordnung verantworten
		lFolgeverordnung.setValue("AEVO_VER_HDZ",
				Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen());

		// Kopiere die Bemerkungen aus der Einnahmehinweis-Anzeige
		lFolgeverordnung.setValue("AEVO_BEMERKUNG", getEinnahmehinweise());

		// Übernehme alle Uhrzeiten der Termine
		if (lFolgeverordnung.getTermine() != null) {
			// Each Termin keeps its time of day but is moved onto the follow-up's
			// Verordnungsdatum, set just above; this must run after AEVO_VER_DATUM is written.
			DanDate lVerordnungsdatum = lFolgeverordnung.getVerordnungsdatum();
			lFolgeverordnung.getTermine().forEach(pTermin -> {
				pTermin.setTransactionIdentification(null);
				if (pTermin.getUhrzeit() != null) {
					DanDate lNewTime = lVerordnungsdatum.clone();
					lNewTime.setTime(pTermin.getUhrzeit());
					pTermin.setUhrzeit(lNewTime);
				}
			});
		} else {
			lFolgeverordnung.setTermine(new ArrayList<AerztlicheVerordnungTermin>());
		}
		// Die Termine der Folgeverordnung gelten als geladen
		lFolgeverordnung.setTermineLoaded(true);

		// Kopiere alle Injektionsplan einträge aus der Verordnung
		if (isInjektionsplan()) {
			ArrayList<Injektionsplan> lInjektionsplanList = Injektionsplan.queryInjektionsplan(this,
					Application.getInstance().getDanConnection());
			// Injection plan rows are re-pointed at the unsaved follow-up and kept in memory; the
			// caller must save them through getInjektionsplanFolgeverordnung.
			lInjektionsplanList.forEach(pInjektionsplan -> {
				pInjektionsplan.setTransactionIdentification(null);
				pInjektionsplan.setValue("INPL_AEVO_ID", lFolgeverordnung);
			});
			lFolgeverordnung.iInjektionsplanFolgeverordnungList = lInjektionsplanList;
		}

		// WVI kann auch abgeheilte oder stornierte Wundverhältnisse referenziert haben
		// Dann sollten wir das Wundverhältnis der ehemaligen Verordnung definitiv entfernen
		WundVerhaeltnis lWundVerhaeltnis = lFolgeverordnung.getWundVerhaeltnis();
		if (lWundVerhaeltnis != null) {
			// Loads the wound relation if columns are missing, so the storno and healed flags can
			// be read.
			lWundVerhaeltnis = (WundVerhaeltnis) lWundVerhaeltnis.readFallsSpalteNull();
			if (lWundVerhaeltnis.isStorniert() || lWundVerhaeltnis.isAbgeheilt()) {
				lFolgeverordnung.setWundVerhaeltnis(null);
			}
		}

		return lFolgeverordnung;
	}

	public ArrayList<Injektionsplan> getInjektionsplanFolgeverordnung() {
		return this.iInjektionsplanFolgeverordnungList;
	}

	public void setInjektionsplanList(ArrayList<Injektionsplan> pList) {
		this.iInjektionsplanFolgeverordnungList = pList;
	}

	/**
	 * Aktuelle Applikationsform
	 */
	public Applikationsform getApplikationsform() {
		return (Applikationsform) getValue("AEVO_APFO_ID");
	}

	public String getPZN() {
		return (String) getValue("AEVO_PZN");
	}

	public String getIndikation() {
		return (String) getValue("AEVO_INDIKATION");
	}

	/**
	 * @return true, wenn es sich um eine schwest.Verordnung handelt, die nicht
	 *         medikamentoes ist
	 */
	public boolean isSonstigeVerordnung() {
		if (getVerabreichungsForm() == null) {
			return false;
		} else {
			return !getVerabreichungsForm().isMedikamentoes();
		}
	}

	public boolean isAutoMassnahmenplan() {
		return Boolean.TRUE.equals(getValue("AEVO_AUTO_MASS_PLAN_KZ"));
	}

	public DanDate getMassnahmenBeginn() {
		return (DanDate) getValue("AEVO_BEGINN_MASSNAHME");
	}

	public AerztlicheVerordnungKennzeichnenTyp getAerztlicheVerordnungKennzeichnenTyp() {
		return (AerztlicheVerordnungKennzeichnenTyp) getValue("AEVO_KENNZEICHNEN_FUER");
	}

	/**
	 * Ermittelt den Beginn für dieses Objekt
	 */
	public DanDate getTerminierungsBeginn() {
		// Falls back to the Verordnungsdatum when no start of measures is set.
		if (getMassnahmenBeginn() != null) {
			return getMassnahmenBeginn();
		} else {
			return getVerordnungsdatum();
		}
	}

	public boolean isGemeinsamAbzeichnen() {
		return Boolean.TRUE.equals(getValue("AEVO_MSDU_GEMEIN_ABZEICH_KZ"));
	}

	/**
	 * Wenn die Verordnung eine Bedarfsmedikation, ein Injektionsplan oder Freitext ist,
	 * dann ist der Bestand nicht schätzbar
	 */
	public boolean isBestandOhneSchaetzung() {
		// Rules out estimating the stock for on-demand, injection-plan and free-text orders.
		return isBeiBedarf() || isInjektionsplan() || isFreitext();
	}

	/**
	 * Finde alle Verordnungen, die im Durchführungsregister angezeigt werden
	 */
	public static ArrayList<AerztlicheVerordnung> queryVerordnungenDurchfuehrungRegister(Bewohner pBewohner,
			DanConnection pDanConnection, DanDate pVon, DanDate pBis, boolean pDauer, boolean pBedarf,
			boolean pSonstige, boolean pBTM, boolean pNichtBTM) throws Exception {
		/*
		 * Mindestens einer der Tabs BTM / Nicht BTM und einer der Tabs Dauer / Bedarf / Sonstige muss
		 * eingeschaltet sein
		 */
		if ((pBTM || pNichtBTM) && (pDauer || pBedarf || pSonstige)) {
			/*
			 * Ist "Nicht BTM" ausgeschaltet, darf nicht nur der Tab "Sonstige" eingeschaltet sein
			 */
			if (pNichtBTM || pDauer || pBedarf || !pSonstige) {
				AEVOFilter lAevoFilter = new AEVOFilter(pBewohner, pDanConnection);

				DatabaseFormatter lFormatter = lAevoFilter.getDanConnection().getDatabaseFormatter();
				// Und falls der Tab "BTM" eingeschaltet ist und "Nicht BTM" ausgeschaltet
				if (pBTM && !pNichtBTM) {
					lAevoFilter.setBTM(Boolean.TRUE);
					lAevoFilter.setDauer(pDauer);
					lAevoFilter.setBedarf(pBedarf);
				} else {
					// With both BTM tabs on, no BTM restriction is set, so both kinds are
					// returned.
					if (!pBTM && pNichtBTM) {
						lAevoFilter.setBTM(Boolean.FALSE);
					}
					// Sonstige off: restrict to medication rows and let Dauer and Bedarf narrow
					// further.
					if (!pSonstige) {
						lAevoFilter.setVerordnungsartMedikament(Boolean.TRUE);
						lAevoFilter.setDauer(pDauer);
						lAevoFilter.setBedarf(pBedarf);
					}
					/*
					 * Der Tab "Sonstige" ist eingeschaltet, jedoch die Tabs Dauer und Bedarf nicht
					 */
					else if (!pDauer && !pBedarf) {
						lAevoFilter.setVerordnungsartMedikament(Boolean.FALSE);
					}
					/*
					 * Der Tab "Sonstige" und der Tab "Bedarf" sind eingeschaltet, jedoch der Tab "Dauer" ist
					 * ausgeschaltet
					 */
					else if (!pDauer) {
						// Sonstige and Bedarf without Dauer: keep medication rows whose
						// AEVO_BEDARF is not the Dauermedikation tag, plus every non-medication
						// row; the filter flags alone cannot express this OR.
						String lWhereClause = " (  ( " + lFormatter.formatWhereBoolean("VAFO_MEDIKAMENTOES_KZ",
								Boolean.TRUE) + " AND " + lFormatter.formatWhereNotLong("AEVO_BEDARF",
										AerztlicheVerordnungBedarfTyp.DAUERMEDIKATION.getDatabaseTag())
								+ " ) " + " OR " + lFormatter.formatWhereBoolean("VAFO_MEDIKAMENTOES_KZ", Boolean.FALSE)
								+ " ) ";
						lAevoFilter.setExtraWhere(lWhereClause);
					}
					/*
					 * Der Tab "Sonstige" und der Tab "Dauer" sind eingeschaltet, jedoch der Tab "Bedarf" ist
					 * ausgeschaltet
					 */
					else if (!pBedarf) {
						// Sonstige and Dauer without Bedarf: same OR shape as above, but it
						// excludes the Bedarfsmedikation tag instead.
						String lWhereClause = " (  ( " + lFormatter.formatWhereBoolean("VAFO_MEDIKAMENTOES_KZ",
								Boolean.TRUE) + " AND " + lFormatter.formatWhereNotLong("AEVO_BEDARF",
										AerztlicheVerordnungBedarfTyp.BEDARFSMEDIKATION.getDatabaseTag())
								+ " ) " + " OR " + lFormatter.formatWhereBoolean("VAFO_MEDIKAMENTOES_KZ", Boolean.FALSE)
								+ " ) ";
						lAevoFilter.setExtraWhere(lWhereClause);
					}
				}

				// Any condition the branches above set must be joined with AND before the overlap
				// and storno conditions are appended, otherwise the SQL would be malformed.
				String lExtraWhere = lAevoFilter.getExtraWhere();
				if (DanUtil.isEmpty(lExtraWhere)) {
					lExtraWhere = "";
				} else {
					lExtraWhere = lExtraWhere + " AND ";
				}
				// Nur nicht stornierte Verordnungen, die sich mit dem Zeitraum überschneiden
				lExtraWhere = lExtraWhere + Validation.getWhereFuerUeberschneidungsPruefung(AerztlicheVerordnung.class,
						"AEVO_VER_DATUM", "AEVO_ABS_DATUM", pVon, pBis, lFormatter, true, true) + " AND "
						+ lFormatter.formatWhereBoolean("AEVO_STORNIERT_KZ", Boolean.FALSE);
				lAevoFilter.setExtraWhere(lExtraWhere);
				return queryVerordnungenMitArt(lAevoFilter);
			}
		}
		return new ArrayList<AerztlicheVerordnung>();
	}

	/**
	 * Ermittelt den Duchführungstext aus den Feldern der Verordnung
	 */
	public String getBedarfDurchfuehrungText(DanConnection pDanConnection) {
		try {
			// Filled first, so a lookup error there aborts the whole text with an unchecked
			// exception.
			StringBuffer lInjektionsplan = new StringBuffer();
			addInjektionsplanKomplett(lInjektionsplan, pDanConnection);
			/*
			 * Die einzelnen Bestandteile, die addiert werden, wenn sie existieren
			 */
			return ((getEinzelDosis() == null ? ""
					: DanNumberFormat.numberFormatRoundSkipZeros(getEinzelDosis(), 2) + " " + getEinheit()
							+ " (Einzeldosis) ")
					+ // NOI18N
					(getApplikationsform() == null ? ""
							: getApplikationsform().readFallsSpalteNull(pDanConnection).toString())
					+ "\n" + // NOI18N
					getGenerikumMitMedikament()
					+ (getMaxDosis() == null ? ""
							: "\n" + // NOI18N
									DanNumberFormat.numberFormatRoundSkipZeros(getMaxDosis(), 2) + " " + getEinheit()
									+ " (max. bei Bedarf in 24 Std.)") // NOI18N
					+ (getIndikation() == null ? "" : "\n" + getIndikation() + " (Indikation)")
					+ (getEinnahmehinweise() == null ? "" : "\n" + getEinnahmehinweise())
					+ (lInjektionsplan.length() == 0 ? "" : lInjektionsplan.toString())).trim();
		} catch (Exception lEx) {
			throw new DanWrappedRunTimeException(lEx);
		}
	}

	/**
	 * Findet die nicht stornierten Tropfplan-Verordnungen der Bewohner im Zeitraum, samt Terminen
	 */
	public static ArrayList<AerztlicheVerordnung> queryVerordnungenTropfplan(ArrayList<Bewohner> pBewohnerList,
			ZeitPeriode pPeriode, Boolean pBTMFilter) throws Exception {
		QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);
		QueryDefinition lApplikationsformen = new QueryDefinition(Applikationsform.class);
		lVerordnungen.addJoinQuery("AEVO_APFO_ID", lApplikationsformen);
		lApplikationsformen.addWantedColumn("APFO_BEZEICHNUNG");
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		lVerordnungen.setWhereClause(lFormat.formatWhereBoolean("AEVO_STORNIERT_KZ", Boolean.FALSE) + " AND "
				+ lFormat.formatWhereLong("AEVO_KENNZEICHNEN_FUER",
						(DanPersistentEnum) AerztlicheVerordnungKennzeichnenTyp.TROPFPLAN)
				+ " AND "
				+ Validation.getWhereFuerUeberschneidungsPruefung(AerztlicheVerordnung.class, "AEVO_VER_DATUM",
						"AEVO_ABS_DATUM", pPeriode.getVon(), pPeriode.getBis(), lFormat, true, true)
				+ (pBTMFilter == null ? "" : " AND " + lFormat.formatWhereBoolean("AEVO_BETAEUBMIT_KZ", pBTMFilter)));
		// Sorted by resident so the results are grouped per resident; Termine are then loaded for
		// all orders in one call.
		lVerordnungen.setOrderByClause(" ORDER BY AEVO_PERSCLIENT_ID");
		ArrayList<AerztlicheVerordnung> lResultList = lVerordnungen.executeQuery("AEVO_PERSCLIENT_ID", pBewohnerList);
		AerztlicheVerordnungTermin.queryAndSetTermine(lResultList, Application.getInstance().getDanConnection());
		return lResultList;
	}

	public void setAntwortBeendeMassnahme(Boolean pAntwortBeendeMassnahme) {
		iAntwortBeendeMassnahme = pAntwortBeendeMassnahme;
	}

	public DanDate getLetzteDurchfuehrung(DanConnection pDanConnection) throws Exception {
		DanDate lLetzteDurchf = null;
		// For Dauer orders, take the last execution of today's current measure; for Bedarf orders,
		// the given dose's execution counts only if it is later. Null if neither exists.
		if (isDauer()) {
			Massnahme lAktuellsteMassnahmeZuHeute = MassnahmenVerordnung.getAktuellsteMassnahmeZuHeute(this,
					pDanConnection);
			if (lAktuellsteMassnahmeZuHeute != null) {
				lLetzteDurchf = MassnahmenDurchfuehrung.getLetzteDurchfuehrungDatumTouch(lAktuellsteMassnahmeZuHeute);
			}
		}
		if (isBeiBedarf()) {
			Bestellung lLetzeBedarfsGabe = Bestellung.getLetzeBedarfsGabe(this, pDanConnection);
			if (lLetzeBedarfsGabe != null) {
				MassnahmenDurchfuehrung lDurchfuehrung = MassnahmenDurchfuehrung
						.queryDurchfuehrungForBericht(lLetzeBedarfsGabe.getBericht());
				if (lDurchfuehrung != null) {
					if (lLetzteDurchf == null
							|| lDurchfuehrung.getErledigtAmUm().isGreaterThan(lLetzteDurchf)) {
						lLetzteDurchf = lDurchfuehrung.getErledigtAmUm();
					}
				}
			}
		}
		return lLetzteDurchf;
	}

	public DanDate getWirkungskontrolleNach() {
		return (DanDate) getValue("AEVO_WIRKUNGSKONTROLLE_NACH");
	}

	public AerztlicheVerordnung getRootVerordnung() {
		return (AerztlicheVerordnung) getValue("AEVO_ROOT_ID");
	}

	private boolean iSeidLetzterKontrolle = true;

	public void setErfasstAm(DanDate pErfassungszeitpunkt) {
		setValue("AEVO_ERFASST_AM", pErfassungszeitpunkt);
	}

	public DanDate getErfasstAm() {
		return (DanDate) getValue("AEVO_ERFASST_AM");
	}

	public void setErfasstVon(String pErfasser) {
		setValue("AEVO_ERFASST_VON", pErfasser);
	}

	public String getErfasstVon() {
		return (String) getValue("AEVO_ERFASST_VON");
	}
}
