/*
 * Derives the version 0 survey variables for residents admitted on the Stichtag, and serves as the
 * base that later versions adapt through the protected hooks. erzeugeAlleVariablen drives the run.
 * It selects residents, drops released ones and assigns missing pseudonyms. It then records each
 * resident's observation period in a QIVariablenFactory_ZeitraumHandler and calls one generator
 * per section; each generator checks for cancellation and advances the progress bar. The periods
 * and the resident subselect built here are state read later by the hospital, fall and pain
 * generators. Finally, residents with an exclusion criterion lose their question variables outside
 * ALLGEMEIN. modifiziereVariablenDiesesStandes replaces stored variables with edited ones and can
 * change a resident's pseudonym.
 */
package dan.util.versions.qi;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.gui.progressbar.DanProgressRunner;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bericht;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.NBA_Stand;
import dan.stammdaten.businessObjects.PflegevisiteMass;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.stammdaten.businessObjects.Schmerz;
import dan.stammdaten.businessObjects.Schmerz_Frage;
import dan.stammdaten.businessObjects.Schmerzeinschaetzung;
import dan.stammdaten.businessObjects.Vitalwert;
import dan.stammdaten.businessObjects.WhereBedingung;
import dan.stammdaten.businessObjects.ZuordnungKlientenDiagnosen;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.Schmerz_Frage_Key;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.MassnahmeArt;
import dan.util.ZeitPeriode;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.AERZTLICHE_DIAGNOSEN_Enum;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.Enum_JaNein;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.Enum_Kontinenz;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.GESPRAECH_EINLEBEN_TEILNEHMER_Enum;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.GRUND_GEWICHTSVERLUST_Enum;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.QIFeldTypEnum;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.STURZFOLGEN_Enum;

import de.danprodukte.amboff.database.types.NBAItemTyp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Erzeugt die Variablen der Version 0 aus der Pflegedokumentation: je Bewohner, der am Stichtag mit einer Pflegeart der
 * Einrichtungskennung aufgenommen ist (freigegebene Bewohner behalten ihre Variablen), die allgemeinen Angaben, den
 * Ausschlussgrund und die Fragen je Abschnitt. Die Unterschiede der folgenden Versionen stecken in den ueberschreibbaren
 * Methoden.
 */
public class QIVariablenFactory_Version0 extends QIVariablenFactory
{
	/**
	 * A loss above this share of the older weight counts as weight loss; exactly 5 percent does
	 * not.
	 */
	private static final double GEWICHTSVERLUST_PROZENT = 5;

	/**
	 * Holds the subselect state between buildBewohnerSubSelect and the pain query within one run.
	 */
	protected final QIVariablenFactory_QueryHandler iQueryHandler = new QIVariablenFactory_QueryHandler();

	protected void checkVersion(QIErhebung pQIErhebung) throws Exception
	{
		// Each factory class serves one version; subclasses override this check for their own
		// version.
		if (!QIVersion.getStorage().getVersion_0().equals(pQIErhebung.getVersion()))
			throw new Exception("Die " + getClass().getSimpleName() + " kann keine Variablen für die Version \"" + pQIErhebung.getVersion() + "\" erzeugen.");
	}

	@Override
	public ArrayList<BusinessObject> erzeugeAlleVariablen(QIErhebung pQIErhebung, Bewohner pBewohner, DanProgressRunner pProgressRunner, DanConnection pDanConnection)
			throws Exception
	{
		checkVersion(pQIErhebung);
		ProgressCounter lProgressCounter = new ProgressCounter(pProgressRunner);
		// pProgressRunner is used directly here, while ProgressCounter itself accepts null.
		pProgressRunner.setDisplayText("Ermittle Bewohner");
		// A null pBewohner selects every resident admitted on the Stichtag.
		HashMap<Bewohner, Aufnahmehistorie> lAufnahmen = iQueryHandler.queryBewohnerUndAktuelleAufnahmen(pQIErhebung, pBewohner, pDanConnection);
		// Released residents keep their stored variables, so none are generated for them.
		for (QIVariable lFreigabe : iQueryHandler.queryFreigegebeneBewohnerAsVariable(pQIErhebung, pDanConnection))
			lAufnahmen.remove(lFreigabe.getBewohner());

		ArrayList<BusinessObject> lReturn = new ArrayList<>();
		// Survey metadata is produced only in runs for all residents.
		if (pBewohner == null)
			lReturn.addAll(erzeugeErhebungsMetaDaten(pQIErhebung, lAufnahmen, pDanConnection));
		lProgressCounter.increaseBy(10);
		// With no residents left, only the metadata, if any, is returned.
		if (lAufnahmen.isEmpty())
			return lReturn;

		HashMap<Bewohner, ArrayList<Aufnahmehistorie>> lAufnahmenRueckwaerts = iQueryHandler.queryAufnahmenKZPUndVollstationaerRueckwaerts(pQIErhebung, lAufnahmen.keySet(), pDanConnection);
		HashMap<Bewohner, ArrayList<Abwesenheit>> lAbwesenheiten = iQueryHandler.queryAbwesenheitenBisStichtag(pQIErhebung, lAufnahmen.keySet(), pDanConnection);
		QIVariablenFactory_ZeitraumHandler lZeitraumHandler = new QIVariablenFactory_ZeitraumHandler();
		ArrayList<QIVariable> lVariablen = new ArrayList<>();
		HashMap<Bewohner, DanDate> lEinzug = new HashMap<>();
		// Incremented locally for each resident without a pseudonym, so numbers in this run do not
		// repeat.
		long lNaechstesPseudonym = Bewohner.getNextPseudonymNr(pDanConnection);
		for (Map.Entry<Bewohner, Aufnahmehistorie> lEntry : lAufnahmen.entrySet())
		{
			// The resident is read from the database again; this object is the one changed and
			// returned for saving.
			Bewohner lBewohner = (Bewohner) BusinessObjectUtil.getBusinessObject(pDanConnection, lEntry.getKey().getId(), Bewohner.class);
			// A resident without a pseudonym gets the next number and goes into the result, so it
			// is saved together with the variables.
			if (lBewohner.getValue("PERS_QI_PSEUDONYM") == null)
			{
				lBewohner.setValue("PERS_QI_PSEUDONYM", Long.valueOf(lNaechstesPseudonym++));
				lReturn.add(lBewohner);
			}
			PflegeartTyp lTyp = lEntry.getValue().getPflegeart().getTyp();
			// The unbroken chain of full inpatient and short-term admissions, oldest first; its
			// first start is the start of the current stay.
			ArrayList<Aufnahmehistorie> lGewertet = getGewerteteAufnahmen(pQIErhebung, lAufnahmenRueckwaerts, lBewohner, false);
			// With an empty chain, the current admission's start is used instead.
			DanDate lBeginn = lGewertet.isEmpty() ? lEntry.getValue().getGueltigVon() : lGewertet.get(0).getGueltigVon();
			// The period runs from the later of survey start and stay start up to the Stichtag; a
			// survey from 01.01 and a stay from 15.02 give 15.02 to the Stichtag.
			lZeitraumHandler.setZeitperiode(lBewohner, new ZeitPeriode(DanDate.getMaximum(pQIErhebung.getErhebungVon(), lBeginn), pQIErhebung.getStichtag()));

			// Adds an exclusion variable when one applies, before the section generators run.
			setAusschlussKriterium(pQIErhebung, lAufnahmenRueckwaerts, lVariablen, lAbwesenheiten, lEntry, pDanConnection);
			lVariablen.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_MetaData.ERFASST_MIT_PFLEGEARTTYP, "Aufnahme", lTyp));
			lVariablen.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.BEWOHNERCODE_PSEUDONYM, "Automatik", getPseudonym(pQIErhebung, pDanConnection, lBewohner)));
			// The move-in date is set only for full inpatient care.
			if (PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals(lTyp))
			{
				// The oldest admission of the unbroken full-inpatient chain gives the move-in
				// date; lEinzug passes it on to the move-in section.
				DanDate lHeimeinzug = getGewerteteAufnahmen(pQIErhebung, lAufnahmenRueckwaerts, lBewohner, true).get(0).getGueltigVon();
				lEinzug.put(lBewohner, lHeimeinzug);
				lVariablen.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.DATUM_DES_HEIMEINZUGS, "Aufnahme", lHeimeinzug));
			}
			// The birth year is written only when a birth date is known.
			if (lBewohner.getGeburtsdatum() != null)
				lVariablen.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.GEBURTSJAHR, "Bewohner", Long.valueOf(lBewohner.getGeburtsdatum().getYear())));
		}
		// These variables go straight into lReturn, so the exclusion filter below does not see
		// them.
		setEinrichtungskennung(pQIErhebung, pProgressRunner, lProgressCounter, lAufnahmen, lReturn, pQIErhebung.getEinrichtungskennung().getKennung());
		lProgressCounter.increaseBy(10);

		// Must run before the pain generator, which binds the ids stored by this call.
		String lBewohnerSubSelect = iQueryHandler.buildBewohnerSubSelect(lAufnahmen.keySet());
		lVariablen.addAll(erzeugeVariablen_Krankenhaus(pQIErhebung, pProgressRunner, lProgressCounter, lAbwesenheiten, lAufnahmen, lZeitraumHandler));
		lVariablen.addAll(erzeugeVariablen_Diagnosen(pQIErhebung, pProgressRunner, lProgressCounter, lAufnahmen, pDanConnection));
		lVariablen.addAll(erzeugeVariablen_BI(pQIErhebung, pProgressRunner, lProgressCounter, lAufnahmen, pDanConnection));
		lVariablen.addAll(erzeugeVariablen_Gewicht(pQIErhebung, pProgressRunner, lProgressCounter, lAufnahmen, pDanConnection));
		lVariablen.addAll(erzeugeVariablen_Sturz(pQIErhebung, pProgressRunner, lProgressCounter, lAufnahmen, lZeitraumHandler));
		lVariablen.addAll(erzeugeVariablen_Schmerz(pQIErhebung, pProgressRunner, lProgressCounter, pDanConnection, lBewohnerSubSelect, lAufnahmen, lZeitraumHandler));
		lVariablen.addAll(erzeugeVariablen_Einzug(pQIErhebung, pProgressRunner, lProgressCounter, lEinzug, pDanConnection));

		// Bewohner mit Ausschlussgrund: nur die allgemeinen Angaben
		HashSet<Bewohner> lAusgeschlossen = new HashSet<>();
		// Residents with an exclusion variable are collected first; their QIFeldTyp_Variable
		// entries outside ALLGEMEIN are then removed, while metadata stays.
		for (QIVariable lVariable : lVariablen)
			if (QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_ENUM.equals(lVariable.getFeldTyp()))
				lAusgeschlossen.add(lVariable.getBewohner());
		lVariablen.removeIf(pVariable -> lAusgeschlossen.contains(pVariable.getBewohner()) && pVariable.getFeldTyp() instanceof QIFeldTyp_Variable
				&& ((QIFeldTyp_Variable) pVariable.getFeldTyp()).getKategorie() != QIKategorie.ALLGEMEIN);
		lReturn.addAll(lVariablen);
		return lReturn;
	}

	private static void pruefeAbbruch(DanProgressRunner pProgressRunner, String pText) throws DanAbbruchException
	{
		// Cancellation is checked only between sections; the exception ends the whole run.
		if (pProgressRunner.isCancelled())
			throw new DanAbbruchException("Abbruch beim Ermitteln der Variablen");
		pProgressRunner.setDisplayText(pText);
	}

	/** Metadaten der Erhebung: die Belegungskapazitaet der Einrichtungskennung */
	protected Collection<? extends BusinessObject> erzeugeErhebungsMetaDaten(QIErhebung pQIErhebung, HashMap<Bewohner, Aufnahmehistorie> pBewohnerUndAktuelleAufnahmenMap,
			DanConnection pDanConnection) throws Exception
	{
		ArrayList<QIVariable> lListe = new ArrayList<>();
		// Makes sure the identifier's settings are loaded before the capacity is read.
		pQIErhebung.getEinrichtungskennung().loadGGFDaten(pDanConnection);
		lListe.add(new QIVariable(pQIErhebung, null, QIFeldTyp_MetaData.BELEGUNGSKAPAZITAET, null,
				pQIErhebung.getEinrichtungskennung().getEinstellungWert(dan.stammdaten.businessObjects.util.QIEinstellungFeldTyp.BELEGUNGSKAPAZITAET)));
		// The same list is also handed to the survey.
		pQIErhebung.setMetaDatenAutoMap(lListe);
		return lListe;
	}

	/**
	 * Die ununterbrochen aufeinander folgenden Aufnahmen bis zu der am Stichtag (pNurVollstationaer: nur vollstationaere),
	 * die aelteste zuerst
	 */
	protected ArrayList<Aufnahmehistorie> getGewerteteAufnahmen(QIErhebung pQIErhebung, HashMap<Bewohner, ArrayList<Aufnahmehistorie>> pAufnahmenKZPUndVollstationaerRueckwaerts,
			Bewohner pBewohner, boolean pNurVollstationaer)
	{
		ArrayList<Aufnahmehistorie> lGewertet = new ArrayList<>();
		ArrayList<Aufnahmehistorie> lAufnahmen = pAufnahmenKZPUndVollstationaerRueckwaerts.get(pBewohner);
		// A resident without qualifying admissions gets an empty chain.
		if (lAufnahmen == null)
			return lGewertet;
		// Start of the admission checked in the previous step, which is the next later one.
		DanDate lBeginnFolgende = null;
		for (Aufnahmehistorie lAufnahme : lAufnahmen)
		{
			// With pNurVollstationaer, the backward walk stops at the first admission that is not
			// full inpatient.
			if (pNurVollstationaer && !lAufnahme.getPflegeart().isVollstationaer())
				break;
			// The newest admission must not have ended before the Stichtag. Each older admission
			// must end no earlier than the day before the next one starts, and an open-ended older
			// admission ends the chain. If the next one starts on 10.03, an end on 09.03 continues
			// the chain and an end on 08.03 stops it.
			if (lBeginnFolgende == null)
			{
				if (lAufnahme.getGueltigBis() != null && lAufnahme.getGueltigBis().isSmallerThanOhneZeit(pQIErhebung.getStichtag()))
					break;
			}
			else if (lAufnahme.getGueltigBis() == null || lAufnahme.getGueltigBis().isSmallerThanOhneZeit(lBeginnFolgende.getPreviousDay()))
				break;
			// Inserting at the front makes the result run oldest first.
			lGewertet.add(0, lAufnahme);
			lBeginnFolgende = lAufnahme.getGueltigVon();
		}
		return lGewertet;
	}

	/** Kurzzeitpflegegaeste und Bewohner, deren vollstationaere Aufnahme weniger als 14 Tage vor dem Stichtag begann */
	protected void setAusschlussKriterium(QIErhebung pQIErhebung, HashMap<Bewohner, ArrayList<Aufnahmehistorie>> pAufnahmenKZPUndVollstationaerRueckwaerts,
			ArrayList<QIVariable> pReturn, HashMap<Bewohner, ArrayList<Abwesenheit>> pAbwesenheitenBisStichtag, Map.Entry<Bewohner, Aufnahmehistorie> pBewohnerAufnahmeEntry,
			DanConnection pDanConnection) throws Exception
	{
		Aufnahmehistorie lAufnahme = pBewohnerAufnahmeEntry.getValue();
		ArrayList<Aufnahmehistorie> lGewertet = getGewerteteAufnahmen(pQIErhebung, pAufnahmenKZPUndVollstationaerRueckwaerts, pBewohnerAufnahmeEntry.getKey(), true);
		// The move-in date comes from the full-inpatient chain, or from the current admission when
		// that chain is empty.
		DanDate lEinzug = lGewertet.isEmpty() ? lAufnahme.getGueltigVon() : lGewertet.get(0).getGueltigVon();
		QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_Enum lKriterium = null;
		// Short-term guests are excluded whatever their move-in date. Otherwise, fewer than 14
		// days between move-in and Stichtag exclude the resident; move-in on 20.03 with a Stichtag
		// of 31.03 gives 11 days.
		if (QIVariablenFactory_QueryHandler.isKurzzeit(lAufnahme.getPflegeart().getTyp()))
			lKriterium = QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_Enum.KURZZEITPFLEGEGAST;
		else if (DanDate.getDifferenzInTagen(pQIErhebung.getStichtag(), lEinzug) < 14)
			lKriterium = QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_Enum.EINZUGSDATUM_WENIGER_14_TAGE;
		// At most one criterion per resident.
		if (lKriterium != null)
			pReturn.add(new QIVariable(pQIErhebung, pBewohnerAufnahmeEntry.getKey(), QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_ENUM, "Automatik", lKriterium));
	}

	/** Bewohnercode: Einrichtungskennung und Pseudonym des Bewohners */
	protected String getPseudonym(QIErhebung pQIErhebung, DanConnection pDanConnection, Bewohner pBewohner)
	{
		// The complete code is built from the current client, the survey's identifier and the
		// Stichtag.
		return pBewohner.getPseudonymKomplett(pDanConnection.getCurrentMandant(), pQIErhebung.getEinrichtungskennung(), pQIErhebung.getStichtag());
	}

	/** Die Einrichtungskennung je Bewohner */
	protected void setEinrichtungskennung(QIErhebung pQIErhebung, DanProgressRunner pProgressRunner, ProgressCounter pProgressCounter,
			HashMap<Bewohner, Aufnahmehistorie> pBewohnerUndAktuelleAufnahmenMap, ArrayList<BusinessObject> pReturn, String pEinrichtungskennung) throws DanAbbruchException, Exception
	{
		pruefeAbbruch(pProgressRunner, "Ermittle Einrichtungskennung");
		// Every resident gets the same identifier text.
		for (Bewohner lBewohner : pBewohnerUndAktuelleAufnahmenMap.keySet())
			pReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.EINRICHTUNGSKENNUNG, "Einstellungen", pEinrichtungskennung));
	}

	/** Krankenhausaufenthalte: Abwesenheiten mit Einlieferungsgrund im Zeitraum des Bewohners */
	private ArrayList<QIVariable> erzeugeVariablen_Krankenhaus(QIErhebung pQIErhebung, DanProgressRunner pProgressRunner, ProgressCounter pProgressCounter,
			HashMap<Bewohner, ArrayList<Abwesenheit>> pAbwesenheiten, HashMap<Bewohner, Aufnahmehistorie> pAufnahmen, QIVariablenFactory_ZeitraumHandler pZeitraumHandler) throws Exception
	{
		pruefeAbbruch(pProgressRunner, "Ermittle Krankenhausaufenthalte");
		ArrayList<QIVariable> lReturn = new ArrayList<>();
		for (Bewohner lBewohner : pAufnahmen.keySet())
		{
			// Set for every resident in pAufnahmen earlier in erzeugeAlleVariablen.
			ZeitPeriode lPeriode = pZeitraumHandler.getZeitperiode(lBewohner);
			int lTage = 0;
			boolean lAufenthalt = false;
			for (Abwesenheit lAbwesenheit : pAbwesenheiten.getOrDefault(lBewohner, new ArrayList<>()))
			{
				// An open-ended absence runs to the end of the period, and every absence is
				// clipped to the period.
				DanDate lBis = lAbwesenheit.getAbwesendBis() == null ? lPeriode.getBis() : DanDate.getMinimum(lAbwesenheit.getAbwesendBis(), lPeriode.getBis());
				DanDate lVon = DanDate.getMaximum(lAbwesenheit.getAbwesendVon(), lPeriode.getVon());
				// Only absences with an admission reason count; an absence wholly outside the
				// period ends up with bis before von and is skipped.
				if (lAbwesenheit.getEinlieferungsgrund() == null || lBis.isSmallerThanOhneZeit(lVon))
					continue;
				lAufenthalt = true;
				// Counts days inclusively: 03.03 to 05.03 gives 2 + 1 = 3 days.
				lTage += DanDate.getDifferenzInTagen(lBis.getDatumOhneZeit(), lVon.getDatumOhneZeit()) + 1;
			}
			lReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.KRANKENHAUSAUFENTHALT, "Abwesenheiten", lAufenthalt ? Enum_JaNein.JA : Enum_JaNein.NEIN));
			// Without a stay, the hook decides the day count; version 0 writes 0.
			if (lAufenthalt)
				lReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.KRANKENHAUS_TAGE, "Abwesenheiten", Long.valueOf(lTage)));
			else
				setKrankenhausNullTage(pQIErhebung, lReturn, lBewohner);
		}
		pProgressCounter.increaseBy(10);
		return lReturn;
	}

	/** Ohne Krankenhausaufenthalt: 0 Tage im Krankenhaus */
	protected void setKrankenhausNullTage(QIErhebung pQIErhebung, ArrayList<QIVariable> pReturn, Bewohner pBewohner) throws Exception
	{
		pReturn.add(new QIVariable(pQIErhebung, pBewohner, QIFeldTyp_Variable.KRANKENHAUS_TAGE, "Abwesenheiten", Long.valueOf(0)));
	}

	/** Die aktuellen, fuer die Qualitaetsindikatoren gekennzeichneten aerztlichen Diagnosen */
	private ArrayList<QIVariable> erzeugeVariablen_Diagnosen(QIErhebung pQIErhebung, DanProgressRunner pProgressRunner, ProgressCounter pProgressCounter,
			HashMap<Bewohner, Aufnahmehistorie> pAufnahmen, DanConnection pDanConnection) throws Exception
	{
		pruefeAbbruch(pProgressRunner, "Ermittle Diagnosen");
		QueryDefinition lQuery = new QueryDefinition(ZuordnungKlientenDiagnosen.class);
		// Current, not cancelled diagnoses that carry a QI type.
		new WhereBedingung().addIn(ZuordnungKlientenDiagnosen.CLAD_PERSCLIENT_ID, pAufnahmen.keySet()).add("CLAD_STORNIERT_KZ = ?", Boolean.FALSE)
				.add("CLAD_AKTUELL_KZ = ?", Boolean.TRUE).add("CLAD_QI IS NOT NULL").setzeIn(lQuery);
		HashMap<Bewohner, LinkedHashSet<AERZTLICHE_DIAGNOSEN_Enum>> lDiagnosen = new HashMap<>();
		for (Object lObject : lQuery.executeQuery(pDanConnection))
		{
			ZuordnungKlientenDiagnosen lDiagnose = (ZuordnungKlientenDiagnosen) lObject;
			// The QI type is mapped to the enum by name; valueOf throws when no constant has that
			// name. The LinkedHashSet drops duplicates and keeps first-seen order.
			lDiagnosen.computeIfAbsent((Bewohner) lDiagnose.getValue(ZuordnungKlientenDiagnosen.CLAD_PERSCLIENT_ID), pKey -> new LinkedHashSet<>())
					.add(AERZTLICHE_DIAGNOSEN_Enum.valueOf(lDiagnose.getQualitaetsindikatorTyp().name()));
		}
		ArrayList<QIVariable> lReturn = new ArrayList<>();
		for (Bewohner lBewohner : pAufnahmen.keySet())
		{
			// Residents without a flagged diagnosis get the version's value for "none".
			Object lWert = lDiagnosen.containsKey(lBewohner) ? new ArrayList<>(lDiagnosen.get(lBewohner)) : getDIAGNOSENKeineValue();
			lReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.AERZTLICHE_DIAGNOSEN, "Ärztliche Diagnosen", lWert));
		}
		pProgressCounter.increaseBy(10);
		return lReturn;
	}

	/** Keine der Diagnosen: in der Version 0 ein leeres Bitfeld */
	protected Object getDIAGNOSENKeineValue()
	{
		// In version 0, "none" is an empty list.
		return new ArrayList<AERZTLICHE_DIAGNOSEN_Enum>();
	}

	/** Pflegegrad und Selbstversorgung aus dem neuesten Stand des Begutachtungsinstruments bis zum Stichtag */
	private ArrayList<QIVariable> erzeugeVariablen_BI(QIErhebung pQIErhebung, DanProgressRunner pProgressRunner, ProgressCounter pProgressCounter,
			HashMap<Bewohner, Aufnahmehistorie> pAufnahmen, DanConnection pDanConnection) throws Exception
	{
		pruefeAbbruch(pProgressRunner, "Ermittle Begutachtungsinstrument");
		ArrayList<QIVariable> lReturn = new ArrayList<>();
		// The bound is the start of the day after the Stichtag, so states from anywhere on the
		// Stichtag count.
		Map<Bewohner, NBA_Stand> lStaende = NBA_Stand.queryNeuesterStandProBewohner(new ArrayList<>(pAufnahmen.keySet()), pQIErhebung.getStichtag().getNextDay().getStartOfDay());
		// Only residents with a state get these variables.
		for (Map.Entry<Bewohner, NBA_Stand> lEntry : lStaende.entrySet())
		{
			Bewohner lBewohner = lEntry.getKey();
			NBA_Stand lStand = lEntry.getValue();
			// Items are loaded before findSelected reads them.
			lStand.loadItems(pDanConnection);
			String lQuelle = "BI vom " + lStand.getTimestamp().toDateString();
			if (lStand.getVersion() != null)
				lReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_MetaData.NBA_VERSION, lQuelle, lStand.getVersion()));
			if (lStand.getPflegegrad() != null)
				lReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.PFLEGEGRAD, lQuelle, lStand.getPflegegrad()));
			// addBI skips null results, so an unanswered item produces no variable.
			addBI(lReturn, pQIErhebung, lBewohner, QIFeldTyp_Variable.SELBSTAENDIGKEIT_ESSEN, lQuelle, getEnumSelbstaendigEssen().apply(lStand, NBAItemTyp.MODULE_4_ESSEN));
			addBI(lReturn, pQIErhebung, lBewohner, QIFeldTyp_Variable.SELBSTAENDIGKEIT_TRINKEN, lQuelle, getEnumSelbstaendigTrinkenToilette().apply(lStand, NBAItemTyp.MODULE_4_TRINKEN));
			addBI(lReturn, pQIErhebung, lBewohner, QIFeldTyp_Variable.SELBSTAENDIGKEIT_TOILETTE, lQuelle, getEnumSelbstaendigTrinkenToilette().apply(lStand, NBAItemTyp.MODULE_4_TOILETTE));
			addBI(lReturn, pQIErhebung, lBewohner, QIFeldTyp_Variable.BLASENKONTROLLE, lQuelle, Enum_Kontinenz.findSelected(lStand, NBAItemTyp.MODULE_4_HARNKONTINENZ_V4));
			addBI(lReturn, pQIErhebung, lBewohner, QIFeldTyp_Variable.DARMKONTROLLE, lQuelle, Enum_Kontinenz.findSelected(lStand, NBAItemTyp.MODULE_4_STUHLKONTINENZ_V4));
		}
		pProgressCounter.increaseBy(15);
		return lReturn;
	}

	private static void addBI(ArrayList<QIVariable> pReturn, QIErhebung pQIErhebung, Bewohner pBewohner, QIFeldTyp_Variable pTyp, String pQuelle, QIFeldTypEnum pWert)
	{
		if (pWert != null)
			pReturn.add(new QIVariable(pQIErhebung, pBewohner, pTyp, pQuelle, pWert));
	}

	protected BiFunction<NBA_Stand, NBAItemTyp, QIFeldTypEnum> getEnumSelbstaendigEssen()
	{
		return QIFeldTyp_Variable.Enum_Selbstaendig_Essen::findSelected;
	}

	protected BiFunction<NBA_Stand, NBAItemTyp, QIFeldTypEnum> getEnumSelbstaendigTrinkenToilette()
	{
		// Version 0 uses the eating enum for drinking and toilet use as well; subclasses can
		// supply another.
		return QIFeldTyp_Variable.Enum_Selbstaendig_Essen::findSelected;
	}

	/** Gewichtsverlust: das neueste Gewicht bis zum Stichtag gegenueber dem neuesten bis sechs Monate davor */
	private ArrayList<QIVariable> erzeugeVariablen_Gewicht(QIErhebung pQIErhebung, DanProgressRunner pProgressRunner, ProgressCounter pProgressCounter,
			HashMap<Bewohner, Aufnahmehistorie> pAufnahmen, DanConnection pDanConnection) throws Exception
	{
		pruefeAbbruch(pProgressRunner, "Ermittle Gewichtsverlust");
		QueryDefinition lQuery = new QueryDefinition(Vitalwert.class);
		// Every recorded weight up to the end of the Stichtag.
		new WhereBedingung().addIn(Vitalwert.VITA_PERSCLIENT_ID, pAufnahmen.keySet()).add("VITA_GEWICHT IS NOT NULL")
				.add("VITA_DATUM <= ?", pQIErhebung.getStichtag().getEndOfDay()).setzeIn(lQuery);
		// Newest first, so putIfAbsent below keeps the newest row per resident.
		lQuery.setOrderByClause(" ORDER BY VITA_DATUM DESC");
		// The cutoff is the end of the day six months before the Stichtag.
		DanDate lVorSechsMonaten = pQIErhebung.getStichtag().getPreviousMonth(6).getEndOfDay();
		HashMap<Bewohner, Vitalwert> lNeu = new HashMap<>();
		HashMap<Bewohner, Vitalwert> lAlt = new HashMap<>();
		for (Object lObject : lQuery.executeQuery(pDanConnection))
		{
			Vitalwert lWert = (Vitalwert) lObject;
			// The first row per resident is its newest weight.
			lNeu.putIfAbsent(lWert.getBewohner(), lWert);
			// The first row not after the cutoff is the newest weight that is at least six months
			// old.
			if (!lWert.getDatum().isGreaterThan(lVorSechsMonaten))
				lAlt.putIfAbsent(lWert.getBewohner(), lWert);
		}
		ArrayList<QIVariable> lReturn = new ArrayList<>();
		// Only residents with an old weight get the question; they always have a newest weight
		// too, since every row also passes lNeu.
		for (Map.Entry<Bewohner, Vitalwert> lEntry : lAlt.entrySet())
		{
			double lAlt_kg = lEntry.getValue().getGewicht().doubleValue();
			double lNeu_kg = lNeu.get(lEntry.getKey()).getGewicht().doubleValue();
			// From 70 kg to 66 kg: 4 × 100 / 70 = 5.71 > 5, so JA; 66.5 kg gives exactly 5.0, so
			// NEIN. An old weight of 0 gives NEIN.
			boolean lVerlust = lAlt_kg > 0 && (lAlt_kg - lNeu_kg) * 100 / lAlt_kg > GEWICHTSVERLUST_PROZENT;
			lReturn.add(new QIVariable(pQIErhebung, lEntry.getKey(), QIFeldTyp_Variable.GEWICHTSVERLUST, "Vitalwerte", lVerlust ? Enum_JaNein.JA : Enum_JaNein.NEIN));
			// Reasons are asked only after a loss; the version 0 hook returns its empty list, so
			// no reason variable is written.
			ArrayList<GRUND_GEWICHTSVERLUST_Enum> lGruende = lVerlust ? getGrundGewichtsverlustValue(new ArrayList<>()) : null;
			if (DanUtil.isNotEmpty(lGruende))
				lReturn.add(new QIVariable(pQIErhebung, lEntry.getKey(), QIFeldTyp_Variable.GRUND_GEWICHTSVERLUST, "Vitalwerte", lGruende));
		}
		pProgressCounter.increaseBy(10);
		return lReturn;
	}

	/** Die dokumentierten Gruende eines Gewichtsverlusts */
	protected ArrayList<GRUND_GEWICHTSVERLUST_Enum> getGrundGewichtsverlustValue(ArrayList<GRUND_GEWICHTSVERLUST_Enum> pArrayList)
	{
		return pArrayList;
	}

	/** Stuerze: Sturzberichte im Zeitraum des Bewohners */
	private ArrayList<QIVariable> erzeugeVariablen_Sturz(QIErhebung pQIErhebung, DanProgressRunner pProgressRunner, ProgressCounter pProgressCounter,
			HashMap<Bewohner, Aufnahmehistorie> pAufnahmen, QIVariablenFactory_ZeitraumHandler pZeitraumHandler) throws Exception
	{
		pruefeAbbruch(pProgressRunner, "Ermittle Stürze");
		ArrayList<QIVariable> lReturn = new ArrayList<>();
		for (Bewohner lBewohner : pAufnahmen.keySet())
		{
			ZeitPeriode lPeriode = pZeitraumHandler.getZeitperiode(lBewohner);
			// Any fall report from the start of the period's first day to the end of its last day.
			boolean lSturz = !Bericht.queryBerichteForRIAEinzel(lBewohner, lPeriode.getVon().getStartOfDay(), lPeriode.getBis().getEndOfDay(), MassnahmeArt.STURZPROTOKOLL).isEmpty();
			lReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.STURZ, "Sturzberichte", lSturz ? Enum_JaNein.JA : Enum_JaNein.NEIN));
			// Follows the same empty-list hook pattern as the weight-loss reasons.
			ArrayList<STURZFOLGEN_Enum> lFolgen = lSturz ? getSturzfolgenValue(new ArrayList<>()) : null;
			if (DanUtil.isNotEmpty(lFolgen))
				lReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.STURZFOLGEN, "Sturzberichte", lFolgen));
		}
		pProgressCounter.increaseBy(10);
		return lReturn;
	}

	/** Die dokumentierten Folgen der Stuerze */
	protected ArrayList<STURZFOLGEN_Enum> getSturzfolgenValue(ArrayList<STURZFOLGEN_Enum> pArrayList)
	{
		return pArrayList;
	}

	/** Schmerz aus der neuesten Schmerzeinschaetzung bis zum Stichtag */
	protected ArrayList<QIVariable> erzeugeVariablen_Schmerz(QIErhebung pQIErhebung, DanProgressRunner pProgressRunner, ProgressCounter pProgressCounter,
			DanConnection pDanConnection, String pBewohnerSubSelect, HashMap<Bewohner, Aufnahmehistorie> pBewohnerUndAktuelleAufnahmenMap,
			QIVariablenFactory_ZeitraumHandler pZeitraumHandler) throws Exception
	{
		pruefeAbbruch(pProgressRunner, "Ermittle Schmerz");
		ArrayList<QIVariable> lReturn = new ArrayList<>();
		// There is no lower date bound; the newest assessment up to the Stichtag within the
		// resident's period is used.
		Map<Bewohner, Schmerzeinschaetzung> lEinschaetzungen = iQueryHandler.querySchmerzeinschaetzung(null, pQIErhebung.getStichtag(), pBewohnerSubSelect, pZeitraumHandler,
				pDanConnection);
		for (Map.Entry<Bewohner, Schmerzeinschaetzung> lEntry : lEinschaetzungen.entrySet())
		{
			Bewohner lBewohner = lEntry.getKey();
			Schmerzeinschaetzung lEinschaetzung = lEntry.getValue();
			lEinschaetzung.loadSchmerzenOnce(pDanConnection);
			String lQuelle = "Schmerzeinschätzung Stand " + lEinschaetzung.getStand();
			Schmerz lChronisch = null;
			for (Schmerz lSchmerz : lEinschaetzung.getSchmerzenList())
			{
				// The current pain type must be set on each pain before the comparison below.
				lSchmerz.setCurrentSchmerzArt(lEinschaetzung.getSchmerzFrage(lSchmerz, Schmerz_Frage_Key.SCHMERZART));
				// The first pain that has not subsided and whose type equals answer 1 of
				// SCHMERZART counts as long-lasting.
				if (lChronisch == null && !lEinschaetzung.isSchmerzAbgeklungen(lSchmerz) && Schmerz_Frage_Key.SCHMERZART.getAntwortText(1).equals(lSchmerz.getCurrentSchmerzArt()))
					lChronisch = lSchmerz;
			}
			lReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.LAENGER_ANDAUERNDER_SCHMERZ, lQuelle, lChronisch != null ? Enum_JaNein.JA : Enum_JaNein.NEIN));
			// The follow-up questions form a chain; each stops at the answer that makes the rest
			// unnecessary.
			if (lChronisch == null)
				continue;
			Schmerz_Frage lFrei = lEinschaetzung.getSchmerzFrage(lChronisch, Schmerz_Frage_Key.SCHMERZFREIHEI_DURCH_MEDIKAMENTE);
			// Bit 0 of the medication answer means pain-free through medication.
			boolean lSchmerzfrei = lFrei != null && lFrei.getBitfeld() != null && lFrei.getBitfeld().getBit(0);
			lReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.MEDIKAMENTOES_SCHMERZFREI, lQuelle, lSchmerzfrei ? Enum_JaNein.JA : Enum_JaNein.NEIN));
			if (lSchmerzfrei)
				continue;
			boolean lDifferenziert = lEinschaetzung.hasQiSchmerzlokalisation(lChronisch);
			lReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.DIFFERENTIELLE_SCMERZEINSCHAETZUNG, lQuelle, lDifferenziert ? Enum_JaNein.JA : Enum_JaNein.NEIN));
			if (!lDifferenziert)
				continue;
			// The assessment date is stored without its time.
			lReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.DATUM_SCHMERZEINSCHAETZUNG, lQuelle, lEinschaetzung.getTimestamp().getDatumOhneZeit()));
			ArrayList<ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum> lErgebnis = new ArrayList<>();
			// Once an assessment is differentiated, intensity and localisation are always listed.
			lErgebnis.add(ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum.SCHMERZINTENSITAET);
			lErgebnis.add(ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum.SCHMERZLOKALISATION);
			if (lEinschaetzung.hasQiSchmerzQualitaet(lChronisch))
				lErgebnis.add(ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum.SCHMERZQUALITAET);
			if (lEinschaetzung.hasQiRelevanz(lChronisch))
				lErgebnis.add(ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum.FOLGEN_FUER_LEBENSALLTAG);
			lReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.ERGEBNIS_SCHMERZEINSCHAETZUNG, lQuelle, getErgebnisSchmerzeinschaetzung(lErgebnis)));
		}
		pProgressCounter.increaseBy(5);
		return lReturn;
	}

	/** Die eingeschaetzten Angaben zum Schmerz */
	protected ArrayList<ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum> getErgebnisSchmerzeinschaetzung(ArrayList<ERGEBNIS_SCHMERZEINSCHAETZUNG_Enum> pErgebnisValue)
	{
		return pErgebnisValue;
	}

	/** Integrationsgespraech der Bewohner, die im Erhebungszeitraum eingezogen sind */
	private ArrayList<QIVariable> erzeugeVariablen_Einzug(QIErhebung pQIErhebung, DanProgressRunner pProgressRunner, ProgressCounter pProgressCounter,
			HashMap<Bewohner, DanDate> pEinzug, DanConnection pDanConnection) throws Exception
	{
		pruefeAbbruch(pProgressRunner, "Ermittle Integrationsgespräche");
		ArrayList<QIVariable> lReturn = new ArrayList<>();
		for (Map.Entry<Bewohner, DanDate> lEntry : pEinzug.entrySet())
		{
			Bewohner lBewohner = lEntry.getKey();
			// Only residents who moved in on or after the survey start get the integration
			// questions.
			if (lEntry.getValue().isSmallerThanOhneZeit(pQIErhebung.getErhebungVon()))
				continue;
			// The talk is searched between move-in and the Stichtag.
			PflegevisiteMass lGespraech = PflegevisiteMass.queryIntegrationsgespraech(lBewohner, lEntry.getValue(), pQIErhebung.getStichtag(), pDanConnection);
			if (lGespraech == null)
			{
				lReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.INTEGRATIONSGESPRAECH, "Pflegevisite", Enum_JaNein.NEIN));
				continue;
			}
			String lQuelle = "Integrationsgespräch vom " + lGespraech.getDatum().toDateString();
			lReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.INTEGRATIONSGESPRAECH, lQuelle, Enum_JaNein.JA));
			lReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.DATUM_INTEGRATIONSGESPRAECH, lQuelle, lGespraech.getDatum()));
			ArrayList<GESPRAECH_EINLEBEN_TEILNEHMER_Enum> lTeilnehmer = new ArrayList<>();
			if (lGespraech.isTeilnehmer(PflegevisiteMass.TEILNEHMER_BEWOHNER))
				lTeilnehmer.add(GESPRAECH_EINLEBEN_TEILNEHMER_Enum.BEWOHNER);
			if (lGespraech.isTeilnehmer(PflegevisiteMass.TEILNEHMER_ANGEHOERIGE))
				lTeilnehmer.add(GESPRAECH_EINLEBEN_TEILNEHMER_Enum.ANGEHOERIGE);
			if (lGespraech.isTeilnehmer(PflegevisiteMass.TEILNEHMER_BETREUER))
				lTeilnehmer.add(GESPRAECH_EINLEBEN_TEILNEHMER_Enum.BETREUER);
			if (lGespraech.isTeilnehmer(PflegevisiteMass.TEILNEHMER_VERTRAUENSPERSON))
				lTeilnehmer.add(GESPRAECH_EINLEBEN_TEILNEHMER_Enum.ANDERE_VERTRAUENSPERSON);
			// In version 0, the other person of trust is also asked as a separate question.
			addAndereVertrauensperson(pQIErhebung, lReturn, lBewohner, lGespraech, lQuelle);
			// Drops participant options that the survey's version cannot encode.
			lTeilnehmer.removeIf(pWert -> pWert.getDAS_XML_Value(pQIErhebung.getVersion()) == null);
			lReturn.add(new QIVariable(pQIErhebung, lBewohner, QIFeldTyp_Variable.GESPRAECH_EINLEBEN_TEILNEHMER, lQuelle, getGespraechEinlebenTeilnehmerValue(lTeilnehmer)));
		}
		pProgressCounter.increaseBy(10);
		return lReturn;
	}

	/** Nahm eine andere Vertrauensperson am Integrationsgespraech teil? (eigene Frage) */
	protected void addAndereVertrauensperson(QIErhebung pQIErhebung, ArrayList<QIVariable> pReturn, Bewohner pBewohner, PflegevisiteMass pIntegrationsgespraech, String pQuelle)
			throws Exception
	{
		pReturn.add(new QIVariable(pQIErhebung, pBewohner, QIFeldTyp_Variable.ANDERE_VERTRAUENSPERSON, pQuelle,
				pIntegrationsgespraech.isTeilnehmer(PflegevisiteMass.TEILNEHMER_VERTRAUENSPERSON) ? Enum_JaNein.JA : Enum_JaNein.NEIN));
	}

	protected ArrayList<GESPRAECH_EINLEBEN_TEILNEHMER_Enum> getGespraechEinlebenTeilnehmerValue(ArrayList<GESPRAECH_EINLEBEN_TEILNEHMER_Enum> pListTeilnehmer)
	{
		return pListTeilnehmer;
	}

	@Override
	public Collection<BusinessObject> modifiziereVariablenDiesesStandes(QIErhebung pQIErhebung, List<QIVariable> pVariablen, DanProgressRunner pProgressRunner,
			DanConnection pDanConnection) throws Exception
	{
		pProgressRunner.setDisplayText("Übernehme die Variablen");
		ArrayList<BusinessObject> lReturn = new ArrayList<>();
		// Distinct residents in order of first appearance; variables without a resident are
		// skipped.
		LinkedHashSet<Bewohner> lBewohner = new LinkedHashSet<>();
		for (QIVariable lVariable : pVariablen)
			if (lVariable.getBewohner() != null)
				lBewohner.add(lVariable.getBewohner());
		// Every stored variable of each affected resident is flagged for deletion, including
		// fields missing from pVariablen.
		for (Bewohner lEiner : lBewohner)
			for (QIVariable lGespeichert : pQIErhebung.queryVariablen(lEiner, pDanConnection))
			{
				lGespeichert.setShouldBeDeleted(true);
				lReturn.add(lGespeichert);
			}
		for (QIVariable lVariable : pVariablen)
		{
			// Variables already flagged for deletion are not carried over.
			if (lVariable.isShouldBeDeleted())
				continue;
			// A clone with a null id is saved as a new row, while the old rows are deleted.
			QIVariable lNeu = (QIVariable) lVariable.clone();
			lNeu.setId(null);
			lReturn.add(lNeu);
			// An edited resident code can change the stored pseudonym.
			if (QIFeldTyp_Variable.BEWOHNERCODE_PSEUDONYM.equals(lVariable.getFeldTyp()) && lVariable.getWertAuto() != null)
			{
				Bewohner lGelesen = (Bewohner) BusinessObjectUtil.getBusinessObject(pDanConnection, lVariable.getBewohner().getId(), Bewohner.class);
				String lCode = ((String) lVariable.getWertAuto()).trim();
				// A code equal to the current complete pseudonym changes nothing.
				if (!lCode.equals(getPseudonym(pQIErhebung, pDanConnection, lGelesen)))
				{
					// Only the last six digits are stored; "ABC123456" becomes 123456, and the
					// text before them is not compared.
					if (!lCode.matches(".*\\d{6}"))
						throw new DanValidationException("Der Bewohnercode \"" + lCode + "\" muss mit der sechsstelligen Nummer des Bewohners enden.");
					lGelesen.setValue("PERS_QI_PSEUDONYM", Long.valueOf(lCode.substring(lCode.length() - 6)));
					lReturn.add(lGelesen);
				}
			}
		}
		return lReturn;
	}
}
