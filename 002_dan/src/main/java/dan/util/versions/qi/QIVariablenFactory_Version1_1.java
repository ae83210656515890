/*
 * Builds the quality-indicator variables for surveys of version 1.1 by overriding the generation
 * hooks of QIVariablenFactory_Version0. It produces survey-wide metadata (capacity and occupancy
 * on the reference date) and at most one automatic exclusion criterion per resident. It derives
 * the pain variables from the latest pain assessment, or from pain protocols when that assessment
 * is too old. Several hooks fill empty answer lists with a single KEINE entry or adjust them in
 * place. Other hooks have empty bodies, so this version adds no variables for them. All database
 * lookups go through the inherited iQueryHandler and the passed DanConnection.
 */
package dan.util.versions.qi;

import dan.database.DanConnection;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.gui.progressbar.DanProgressRunner;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Einrichtungskennung;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.stammdaten.businessObjects.NBA_Stand;
import dan.stammdaten.businessObjects.PflegevisiteMass;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.stammdaten.businessObjects.Schmerz;
import dan.stammdaten.businessObjects.Schmerz_Frage;
import dan.stammdaten.businessObjects.Schmerzeinschaetzung;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.QIEinstellungFeldTyp;
import dan.stammdaten.businessObjects.util.Schmerz_Frage_Key;
import dan.util.DanDate;
import dan.util.DanUtil;

import de.danprodukte.amboff.database.types.NBAItemTyp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

public class QIVariablenFactory_Version1_1 extends QIVariablenFactory_Version0
{

    @Override
    protected void checkVersion(QIErhebung pQIErhebung) throws Exception
    {
        // Compares the survey's version with the stored 1.1 version. Any other version raises an
        // exception naming the concrete factory class, so no variables are produced for a
        // mismatched survey.
        QIVersion lVersion_1_1 = QIVersion.getStorage().getVersion_1_1();
        if (!lVersion_1_1.equals(pQIErhebung.getVersion()))
            throw new Exception("Die " + this.getClass().getSimpleName() + " kann keine Variablen für die Version \"" + pQIErhebung.getVersion()
                    + "\" erzeugen.");
    }

	@Override
	protected Collection<? extends BusinessObject> erzeugeErhebungsMetaDaten(QIErhebung pQIErhebung,
			HashMap<Bewohner, Aufnahmehistorie> pBewohnerUndAktuelleAufnahmenMap,
			DanConnection pDanConnection) throws Exception
	{
		// Holds exactly two metadata variables, both created without a resident. The same list is
		// registered on the survey and also returned.
		ArrayList<QIVariable> lArrayList = new ArrayList<>();
		Einrichtungskennung lEinrichtungskennung = pQIErhebung.getEinrichtungskennung();
		// The facility identifier's data is loaded through the connection before the capacity
		// setting is read from it.
		lEinrichtungskennung.loadGGFDaten(pDanConnection);
		Object lEinstellungWert = lEinrichtungskennung.getEinstellungWert(QIEinstellungFeldTyp.BELEGUNGSKAPAZITAET);
		lArrayList.add(new QIVariable(
				pQIErhebung,
				null,
				QIFeldTyp.QIFeldTyp_MetaData.BELEGUNGSKAPAZITAET,
				null,
				lEinstellungWert));
		List<QIVariable> lFreigegebeneBewohner = iQueryHandler.queryFreigegebeneBewohnerAsVariable(pQIErhebung, pDanConnection);
		// Occupancy is the number of current admissions plus the released residents returned by
		// the query. For example, 40 map entries and 2 released residents give Long 42.
		lArrayList.add(new QIVariable(
				pQIErhebung,
				null,
				QIFeldTyp.QIFeldTyp_MetaData.BELEGUNG_AM_STICHTAG,
				null,
				Long.valueOf(pBewohnerUndAktuelleAufnahmenMap.size()+lFreigegebeneBewohner.size())));

		pQIErhebung.setMetaDatenAutoMap(lArrayList);
		return lArrayList;
	}
	
	@Override
	protected void setAusschlussKriterium(QIErhebung pQIErhebung, HashMap<Bewohner, ArrayList<Aufnahmehistorie>> pAufnahmenKZPUndVollstationaerRueckwaerts, ArrayList<QIVariable> pReturn, HashMap<Bewohner, ArrayList<Abwesenheit>> pAbwesenheitenBisStichtag, Map.Entry<Bewohner, Aufnahmehistorie> pBewohnerAufnahmeEntry, DanConnection pDanConnection) throws Exception
	{
		// Runs three checks in order; a later check only runs while no criterion has been found,
		// so the first match wins. At most one AUSSCHLUSSKRITERIUM variable with source
		// "Automatik" is added to pReturn.
		Bewohner lBewohner = pBewohnerAufnahmeEntry.getKey();
		
		QIFeldTyp.QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_Enum lKriterium = null;
		
		// 1. Wenn Kurzzeitpflegegast, Verhinderungspflegegast:
		// Ausschlusskriterium: Kurzzeitpflegegast
		PflegeartTyp lPflegeartTyp = pBewohnerAufnahmeEntry.getValue().getPflegeart().getTyp();
		if (PflegeartTyp.KURZZEITPFLEGE.equals(lPflegeartTyp) ||
			PflegeartTyp.KURZZEITPFLEGE_39c_SGB_V.equals(lPflegeartTyp) ||
			PflegeartTyp.VERHINDERUNGSPFLEGE.equals(lPflegeartTyp))
		{
			lKriterium = QIFeldTyp.QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_Enum.KURZZEITPFLEGEGAST;
		}
		
		// 2. Wenn vollstationär aufgenommen (inkl. vorangegangener vollstationärer Aufnahmehistorien):
		// Wenn Aufnahme weniger als 14 Tage am Stück, d.h.: wenn ab der Aufnahme bis zum Stichtag keine 14 Tage am Stück aufgenommen
		// Ausschlusskriterium: Einzugsdatum weniger als 14 Tage her
		// Ein ambulanter Status wird nicht berücksichtigt
		if (lKriterium == null &&
			PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals(lPflegeartTyp))
		{
			// The span is taken from the first entry's start to the last entry's end, so the code
			// relies on this list being ordered oldest first.
			ArrayList<Aufnahmehistorie> lGewerteteAufnahmen = getGewerteteAufnahmen(pQIErhebung, pAufnahmenKZPUndVollstationaerRueckwaerts, lBewohner, true);
			if (!lGewerteteAufnahmen.isEmpty())
			{
				DanDate lAufgenommenVonGesamt = lGewerteteAufnahmen.get(0).getGueltigVon();
                // An open start is replaced by the earliest possible date, which makes the span
                // long enough that this criterion cannot apply.
                if (lAufgenommenVonGesamt == null)
                    lAufgenommenVonGesamt = DanDate.BEGINN_DER_ZEITRECHNUNG;
				DanDate lAufgenommenBisGesamt = lGewerteteAufnahmen.get(lGewerteteAufnahmen.size()-1).getGueltigBis();
				// An open end, or an end after the reference date, is cut back to the reference
				// date, so only days up to the reference date count.
				if (lAufgenommenBisGesamt == null || lAufgenommenBisGesamt.isGreaterThan(pQIErhebung.getStichtag()))
					lAufgenommenBisGesamt = pQIErhebung.getStichtag();
				int lAnzahlTageInReiheAufgenommen = DanDate.getDifferenzInTagen(lAufgenommenBisGesamt, lAufgenommenVonGesamt);
				// If getDifferenzInTagen yields 13 or fewer, the resident is excluded; a value of
				// 14 or more passes this check.
				if (lAnzahlTageInReiheAufgenommen < 14)
				{
					lKriterium = QIFeldTyp.QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_Enum.EINZUGSDATUM_WENIGER_14_TAGE;
				}
			}
		}
		
		// 3. Wenn zurückliegende Abwesenheiten:
		// Wenn Abwesenheit mindestens 21 Tage am Stück bis zum Stichtag:
		// Ausschlusskriterium: 21 Tage Abwesenheit am Stück
		if (lKriterium == null &&
			pAbwesenheitenBisStichtag.containsKey(lBewohner))
		{
			// Walks backwards from the reference date. An absence continues the chain if it has no
			// end or ends on or after the checkpoint. The checkpoint then moves to the day before
			// that absence starts, so a single day present breaks the chain. The loop stops at the
			// first non-adjacent entry, so it assumes the absences are ordered newest first.
			ArrayList<Abwesenheit> lGewerteteAbwesenheiten = new ArrayList<>();
			{
				// Suche ununterbrochene Abwesenheiten ab dem Stichtag:
				DanDate lCheckPoint = pQIErhebung.getStichtag();
				for (Abwesenheit lAbwesenheit : pAbwesenheitenBisStichtag.get(lBewohner))
				{
					// Abbruch bei der ersten nicht anschließenden Abwesenheit:
					if (lAbwesenheit.getAbwesendBis() != null && !lAbwesenheit.getAbwesendBis().isGreaterThanOrEqualTo(lCheckPoint))
						break;

					// Example: with the reference date on the 31st and an absence from the 20th to
					// the 31st, the checkpoint becomes the 19th. An earlier absence ending on the
					// 19th still continues the chain; one ending on the 18th stops the loop.
					lCheckPoint = lAbwesenheit.getAbwesendVon().addDays(-1);
					// Ältere Abwesenheiten vorne einfügen (da wir am Stichtag anfangen)
					lGewerteteAbwesenheiten.add(0, lAbwesenheit);
				}
			}
			if (!lGewerteteAbwesenheiten.isEmpty())
			{
				// Because older absences were inserted at the front, index 0 holds the earliest
				// start and the last index holds the latest end of the chain.
				DanDate lAbwesendVonGesamt = lGewerteteAbwesenheiten.get(0).getAbwesendVon();
				DanDate lAbwesendBisGesamt = lGewerteteAbwesenheiten.get(lGewerteteAbwesenheiten.size()-1).getAbwesendBis();				
				if (lAbwesendBisGesamt == null)
					lAbwesendBisGesamt = pQIErhebung.getStichtag();
				int lAnzahlTageInReiheAbwesend = DanDate.getDifferenzInTagen(lAbwesendBisGesamt, lAbwesendVonGesamt);
				// A chain spanning, for example, the 10th to the 31st gives a difference of 21 or
				// more, which excludes the resident.
				if (lAnzahlTageInReiheAbwesend >= 21)
				{
					lKriterium = QIFeldTyp.QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_Enum.ABWESEND_MIN_21_TAGE;
				}
			}
		}
		
		if (lKriterium != null)
		{
			pReturn.add(new QIVariable(
					pQIErhebung,
					lBewohner,
					QIFeldTyp.QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_ENUM,
					"Automatik",
					lKriterium));
		}
	}
	@Override
	protected String getPseudonym(QIErhebung pQIErhebung, DanConnection pDanConnection, Bewohner pBewohner)
	{
		// The pseudonym is read directly from the resident; the survey and the connection are not
		// used.
		return pBewohner.getPseudonymBewohner();
	}

	@Override
	protected void setEinrichtungskennung(QIErhebung pQIErhebung, DanProgressRunner pProgressRunner, QIVariablenFactory.ProgressCounter pProgressCounter, HashMap<Bewohner, Aufnahmehistorie> pBewohnerUndAktuelleAufnahmenMap, ArrayList<BusinessObject> pReturn, String pEinrichtungskennung) throws DanAbbruchException, Exception
	{
	}

	@Override
	protected void setKrankenhausNullTage(QIErhebung pQIErhebung, ArrayList<QIVariable> pReturn, Bewohner pBewohner) throws Exception
	{
	}

	@Override
	protected Object getDIAGNOSENKeineValue()
	{
		// The "no diagnoses" answer is a one-element list containing only KEINE.
		return DanUtil.createArrayList(QIFeldTyp.QIFeldTyp_Variable.AERZTLICHE_DIAGNOSEN_Enum.KEINE);
	}

	@Override
	protected BiFunction<NBA_Stand, NBAItemTyp, QIFeldTyp.QIFeldTyp_Variable.QIFeldTypEnum> getEnumSelbstaendigEssen()
	{
		// Supplies the mapping from an NBA state and item to the eating-independence enum as a
		// method reference, which the caller applies.
		return QIFeldTyp.QIFeldTyp_Variable.Enum_Selbstaendig_Essen::findSelected;
	}

	@Override
	protected ArrayList<QIFeldTyp.QIFeldTyp_Variable.GRUND_GEWICHTSVERLUST_Enum> getGrundGewichtsverlustValue(ArrayList<QIFeldTyp.QIFeldTyp_Variable.GRUND_GEWICHTSVERLUST_Enum> pArrayList)
	{
		// The passed list is modified in place and returned; an empty list becomes [KEINE], and a
		// non-empty list is left as is.
		if (pArrayList.isEmpty())
			pArrayList.add(QIFeldTyp.QIFeldTyp_Variable.GRUND_GEWICHTSVERLUST_Enum.KEINE);
		return pArrayList;
	}

	@Override
	protected BiFunction<NBA_Stand, NBAItemTyp, QIFeldTyp.QIFeldTyp_Variable.QIFeldTypEnum> getEnumSelbstaendigTrinkenToilette()
	{
		return QIFeldTyp.QIFeldTyp_Variable.Enum_Selbstaendig_Trinken_Toilette::findSelected;
	}
	
	@Override
	protected ArrayList<QIFeldTyp.QIFeldTyp_Variable.STURZFOLGEN_Enum> getSturzfolgenValue(ArrayList<QIFeldTyp.QIFeldTyp_Variable.STURZFOLGEN_Enum> pArrayList)
	{
		// KEINE is dropped only when other consequences are also present, e.g. [KEINE, X] becomes
		// [X]. A list holding only KEINE, or an empty list, is returned unchanged.
		if (pArrayList.contains(QIFeldTyp.QIFeldTyp_Variable.STURZFOLGEN_Enum.KEINE) &&
			!pArrayList.stream().allMatch(pValue -> QIFeldTyp.QIFeldTyp_Variable.STURZFOLGEN_Enum.KEINE.equals(pValue)))
		{
			pArrayList.removeIf(pValue -> QIFeldTyp.QIFeldTyp_Variable.STURZFOLGEN_Enum.KEINE.equals(pValue));
		}
		
		return pArrayList;
	}

	@Override
	protected ArrayList<QIVariable> erzeugeVariablen_Schmerz(QIErhebung pQIErhebung, DanProgressRunner pProgressRunner, QIVariablenFactory.ProgressCounter pProgressCounter, DanConnection pDanConnection, String pBewohnerSubSelect, HashMap<Bewohner, Aufnahmehistorie> pBewohnerUndAktuelleAufnahmenMap, QIVariablenFactory_ZeitraumHandler pZeitraumHandler) throws Exception
	{
		ArrayList<QIVariable> lReturn = new ArrayList<>();
		// Cancellation is checked once, before any query runs, and aborts via DanAbbruchException.
		if (pProgressRunner.isCancelled())
			throw new DanAbbruchException("Abbruch beim Ermitteln der Variablen");
		pProgressRunner.setDisplayText("Ermittle Schmerz");
		
		DanDate lVorDreiMonaten = QIVariablenFactory_ZeitraumHandler.minusDreiMonate(pQIErhebung.getStichtag());
		
		// Fetches one pain assessment per resident up to the reference date, with no start date.
		// Residents without an entry go straight to the protocol search below.
		Map<Bewohner, Schmerzeinschaetzung> lBewohnerSchmerzeinschaetzungMap = iQueryHandler.querySchmerzeinschaetzung(
				null,
				pQIErhebung.getStichtag(),
				pBewohnerSubSelect,
				pZeitraumHandler,
				pDanConnection);
		// Only residents with a current admission are evaluated. lDoRestLogik and
		// lStartDatumFuerRest decide whether, and from which date, spontaneous pain protocols are
		// searched.
		for (Bewohner lBewohner : pBewohnerUndAktuelleAufnahmenMap.keySet())
		{
			boolean lDoRestLogik = true;
			DanDate lStartDatumFuerRest = lVorDreiMonaten;
			
			if (lBewohnerSchmerzeinschaetzungMap.containsKey(lBewohner))
			{
				Schmerzeinschaetzung lEinschaetzung = lBewohnerSchmerzeinschaetzungMap.get(lBewohner);
				lEinschaetzung.loadSchmerzenOnce(pDanConnection);
				ArrayList<Schmerz> lSchmerzenList = lEinschaetzung.getSchmerzenList();
				
				// Chronic pains are those not marked as subsided whose pain-type answer equals the
				// answer text with index 1. As a side effect, the filter stores the current pain
				// type on each non-subsided pain. Checked exceptions are wrapped because the
				// lambda cannot throw them.
				List<Schmerz> lChronischeSchmerzenList = lSchmerzenList.stream().filter((pSchmerz) ->
				{
					if (lEinschaetzung.isSchmerzAbgeklungen(pSchmerz))
						// Abgeklungene Schmerzen werden immer ignoriert
						return false;
						
					pSchmerz.setCurrentSchmerzArt(lEinschaetzung.getSchmerzFrage(pSchmerz, Schmerz_Frage_Key.SCHMERZART));
					try
					{
						return Schmerz_Frage_Key.SCHMERZART.getAntwortText(1).equals(pSchmerz.getCurrentSchmerzArt());
					}
					catch(Exception pEx)
					{
						throw new DanWrappedRunTimeException(pEx);
					}
				}).collect(Collectors.toList());
				
				// Datum der Schmerzeinschätzung oder des letzten Schmerzprotokolls für chronische Schmerzen
				// Falls es eine neuere Schmerzeinschätzung gibt als vor drei Monaten:
				// Schmerzeinschätzung verwenden
				// Sonst:
				// Schmerzprotokolle ab vor drei Monaten suchen
				// Das mit dem neuesten Datum verwenden
				DanDate lDatum = lEinschaetzung.getTimestamp();
				String lQuelle = "Schmerzeinschätzung Stand " + lEinschaetzung.getStand();
				String lQuelleDatum = lQuelle;
				if (!lChronischeSchmerzenList.isEmpty())
				{
					// Protocols are searched when the assessment is older than three months, when
					// the resident has no period, or when the assessment lies before the period
					// start. Only the date and date source are then replaced; lQuelle keeps naming
					// the assessment.
					if (lEinschaetzung.getTimestamp().isSmallerThan(lVorDreiMonaten) ||
                        // Ohne Zeitraum werden Schmerzprotokolle gesucht:
                        (pZeitraumHandler.getZeitperiode(lBewohner) == null ||
                         // Liegt die Einschätzung vor dem Zeitraum, werden Schmerzprotokolle gesucht:
                        lEinschaetzung.getTimestamp().isSmallerThanOhneZeit(pZeitraumHandler.getZeitperiode(lBewohner).getVon())))
					{
						// Schmerzeinschätzung für chronische Schmerzen nicht neu genug
						// Schmerzprotokolle suchen
						MassnahmenDurchfuehrung lLetzteSchmerzprotokollDurchfuehrung = iQueryHandler.getLetzteSchmerzprotokollDurchfuehrung(
								lVorDreiMonaten,
								pQIErhebung.getStichtag(),
								lChronischeSchmerzenList,
								lBewohner,
                                pZeitraumHandler,
								pDanConnection);
						if (lLetzteSchmerzprotokollDurchfuehrung != null)
						{
							// The newest protocol's single pain replaces the assessment's chronic
							// pains. If no protocol is found, the chronic pains are dropped and
							// the resident falls through to the spontaneous-protocol search.
							lChronischeSchmerzenList = DanUtil.createArrayList(new Schmerz[]{ lLetzteSchmerzprotokollDurchfuehrung.getSchmerz() });
							lDatum = lLetzteSchmerzprotokollDurchfuehrung.getErledigtAmUm();
							lQuelleDatum = "Schmerzprotokoll vom " + lLetzteSchmerzprotokollDurchfuehrung.getErledigtAmUm();
						}
						else
							// Kein Schmerzprotokoll gefunden, daher chronische Schmerzen ignorieren:
							lChronischeSchmerzenList = new ArrayList<>();
					}
				}
				if (!lChronischeSchmerzenList.isEmpty())
				{
					lDoRestLogik = false;
					// Only the first chronic pain in the list drives all answers below.
					Schmerz lSchmerz = lChronischeSchmerzenList.get(0);
							
					QIFeldTyp.QIFeldTyp_Variable.Enum_JaNein lSchmerzfreiDurchMedikament = QIFeldTyp.QIFeldTyp_Variable.Enum_JaNein.NEIN;
					QIFeldTyp.QIFeldTyp_Variable.Enum_JaNein lDifferenzierteEinschaetzung = QIFeldTyp.QIFeldTyp_Variable.Enum_JaNein.NEIN;
					HashSet<QIFeldTyp.QIFeldTyp_Variable.ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum> lSet = new HashSet<>();
					// Pain-free through medication counts as "Ja" only when the question exists
					// and bit 0 of its answer bitfield is set.
					Schmerz_Frage lSchmerzFrage = lEinschaetzung.getSchmerzFrage(lSchmerz, Schmerz_Frage_Key.SCHMERZFREIHEI_DURCH_MEDIKAMENTE);
					// Ist die Antwort "Ja"?
					if (lSchmerzFrage != null &&
						lSchmerzFrage.getBitfeld().getBit(0))
						lSchmerzfreiDurchMedikament = QIFeldTyp.QIFeldTyp_Variable.Enum_JaNein.JA;
					
					// A recorded pain localisation alone marks the assessment as differentiated
					// and adds both intensity and localisation to the result set.
					if (lEinschaetzung.hasQiSchmerzlokalisation(lSchmerz))
					{
						lDifferenzierteEinschaetzung = QIFeldTyp.QIFeldTyp_Variable.Enum_JaNein.JA;
						lSet.add(QIFeldTyp.QIFeldTyp_Variable.ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum.SCHMERZINTENSITAET);
						lSet.add(QIFeldTyp.QIFeldTyp_Variable.ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum.SCHMERZLOKALISATION);
					}
					if (lEinschaetzung.hasQiSchmerzQualitaet(lSchmerz))
						lSet.add(QIFeldTyp.QIFeldTyp_Variable.ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum.SCHMERZQUALITAET);
					if (lEinschaetzung.hasQiRelevanz(lSchmerz))
						lSet.add(QIFeldTyp.QIFeldTyp_Variable.ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum.FOLGEN_FUER_LEBENSALLTAG);
					
					lReturn.add(new QIVariable(
							pQIErhebung,
							lBewohner,
							QIFeldTyp.QIFeldTyp_Variable.LAENGER_ANDAUERNDER_SCHMERZ,
							lQuelle,
							QIFeldTyp.QIFeldTyp_Variable.Enum_JaNein.JA));
					lReturn.add(new QIVariable(
							pQIErhebung,
							lBewohner,
							QIFeldTyp.QIFeldTyp_Variable.MEDIKAMENTOES_SCHMERZFREI,
							lQuelle,
							lSchmerzfreiDurchMedikament));
					// The differentiated-assessment variable is only written when the pain is not
					// relieved by medication. Date and result are only written when that
					// assessment is "Ja".
					if (QIFeldTyp.QIFeldTyp_Variable.Enum_JaNein.NEIN.equals(lSchmerzfreiDurchMedikament))
					{
						lReturn.add(new QIVariable(
								pQIErhebung,
								lBewohner,
								QIFeldTyp.QIFeldTyp_Variable.DIFFERENTIELLE_SCMERZEINSCHAETZUNG,
								lQuelle,
								lDifferenzierteEinschaetzung));
						if (lDifferenzierteEinschaetzung == QIFeldTyp.QIFeldTyp_Variable.Enum_JaNein.JA)
						{
							lReturn.add(new QIVariable(
									pQIErhebung,
									lBewohner,
									QIFeldTyp.QIFeldTyp_Variable.DATUM_SCHMERZEINSCHAETZUNG,
									lQuelleDatum,
									lDatum));
							// The set always holds at least intensity and localisation here, so
							// this version's override returns it as a list rather than [KEINE].
							ArrayList<QIFeldTyp.QIFeldTyp_Variable.ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum> lErgebnisValue = getErgebnisSchmerzeinschaetzung(new ArrayList<>(lSet));
							if (lErgebnisValue != null)
								lReturn.add(new QIVariable(
									pQIErhebung,
									lBewohner,
									QIFeldTyp.QIFeldTyp_Variable.ERGEBNIS_SCHMERZEINSCHAETZUNG,
									lQuelle,
									lErgebnisValue));
						}
					}
				}
				else if (lStartDatumFuerRest.isSmallerThan(lEinschaetzung.getTimestamp()))
					lStartDatumFuerRest = lEinschaetzung.getTimestamp();
			}
			
			if (lDoRestLogik)
			{
				// A protocol showing pain, either an Engel result with pain or a BESD total above
				// zero, leaves the resident without a LAENGER_ANDAUERNDER_SCHMERZ variable.
				// Otherwise, including when no protocol is found, "Nein" is recorded.
				MassnahmenDurchfuehrung lDurchf = iQueryHandler.getLetztesSpontanesSchmerzprotokollBESDDurchfuehrung(
						lStartDatumFuerRest,
						pQIErhebung.getStichtag(),
						lBewohner,
                        pZeitraumHandler,
						pDanConnection);
				if (lDurchf != null &&
					((lDurchf.getEngel() != null && lDurchf.getEngel().isMitSchmerzen()) ||
					 (lDurchf.getBESD() != null && lDurchf.getBESD().getGesamtpunktzahl() > 0)))
				{
					// Gar nichts zu tun
				}
				else
				{
					// Wenn kein Schmerzprotokoll mit Schmerzen gefunden wurde, gilt der Bewohner
					// als "schmerzfrei":
					lReturn.add(new QIVariable(
							pQIErhebung,
							lBewohner,
							QIFeldTyp.QIFeldTyp_Variable.LAENGER_ANDAUERNDER_SCHMERZ,
							"Schmerzeinschätzung",
							QIFeldTyp.QIFeldTyp_Variable.Enum_JaNein.NEIN));
				}
			}
		}
		// Progress advances by a fixed 5 per call, independent of how many residents were
		// processed.
		pProgressCounter.increaseBy(5);
        
        return lReturn;
	}

	@Override
	protected ArrayList<QIFeldTyp.QIFeldTyp_Variable.ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum> getErgebnisSchmerzeinschaetzung(ArrayList<QIFeldTyp.QIFeldTyp_Variable.ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum> pErgebnisValue)
	{
		// A null or empty result becomes [KEINE]; any other list is returned as passed.
		if (pErgebnisValue == null ||
			pErgebnisValue.isEmpty())
			// Ohne Ergebnis wird "keine" ausgewählt
			return DanUtil.createArrayList(QIFeldTyp.QIFeldTyp_Variable.ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum.KEINE);
		
		return pErgebnisValue;
	}

	@Override
	protected void addAndereVertrauensperson(QIErhebung pQIErhebung, ArrayList<QIVariable> pReturn, Bewohner pBewohner, PflegevisiteMass pIntegrationsgespraech, String pQuelle) throws Exception
	{
		
	}

	@Override
	protected ArrayList<QIFeldTyp.QIFeldTyp_Variable.GESPRAECH_EINLEBEN_TEILNEHMER_Enum> getGespraechEinlebenTeilnehmerValue(ArrayList<QIFeldTyp.QIFeldTyp_Variable.GESPRAECH_EINLEBEN_TEILNEHMER_Enum> pListTeilnehmer)
	{
		// An empty participant list is filled in place with KEINE so the variable always carries
		// at least one value.
		if (pListTeilnehmer.isEmpty())
			pListTeilnehmer.add(QIFeldTyp.QIFeldTyp_Variable.GESPRAECH_EINLEBEN_TEILNEHMER_Enum.KEINE);
		return pListTeilnehmer;
	}
}
