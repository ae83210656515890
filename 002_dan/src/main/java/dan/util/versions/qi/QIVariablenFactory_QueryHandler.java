/*
 * Runs the database queries that the version factories need to derive survey variables from care
 * records: admissions, absences, release flags, pain assessments and pain-protocol executions.
 * Several methods return per-resident maps filled from rows ordered newest first, so the first row
 * per resident is the one kept or comes first in the list. buildBewohnerSubSelect must run before
 * querySchmerzeinschaetzung. It stores the resident ids in iSubSelectWerte, and that query binds
 * them to the placeholders of the returned SQL. The pain queries also clip results to each
 * resident's period from QIVariablenFactory_ZeitraumHandler.
 */
package dan.util.versions.qi;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Einrichtungskennung;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.stammdaten.businessObjects.Schmerz;
import dan.stammdaten.businessObjects.Schmerzeinschaetzung;
import dan.stammdaten.businessObjects.WhereBedingung;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.ZeitPeriode;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Die Abfragen der Pflegedokumentation fuer die Erzeugung der Variablen einer Erhebung */
public class QIVariablenFactory_QueryHandler
{
	/** Die Werte der Platzhalter der zuletzt gebauten Bewohner-Unterabfrage */
	private List<Object> iSubSelectWerte = new ArrayList<>();

	/** Unterabfrage der IDs der Bewohner (ihre Werte setzen die Abfragen dieses Handlers ein) */
	String buildBewohnerSubSelect(Collection<Bewohner> pBewohner)
	{
		// Replaced on every call, so later queries bind only the most recent resident set.
		iSubSelectWerte = new ArrayList<>();
		for (Bewohner lBewohner : pBewohner)
			iSubSelectWerte.add(lBewohner.getId());
		// One placeholder per resident, so three residents give "IN (?, ?, ?)". An empty
		// collection still gets one "?", which keeps the SQL valid.
		return "SELECT PERS_ID FROM PERSONEN WHERE PERS_ID IN (" + String.join(", ", Collections.nCopies(Math.max(1, pBewohner.size()), "?")) + ")";
	}

	private Object[] getSubSelectWerte()
	{
		// For an empty set, a single null fills the one placeholder; IN (NULL) matches no row in
		// SQL.
		return iSubSelectWerte.isEmpty() ? new Object[] { null } : iSubSelectWerte.toArray();
	}

	/**
	 * Je Bewohner (pBewohner: nur er) die Aufnahme am Stichtag mit einer Pflegeart der Einrichtungskennung (ohne
	 * zugeordnete Pflegearten: voll- und kurzzeitstationaer)
	 */
	HashMap<Bewohner, Aufnahmehistorie> queryBewohnerUndAktuelleAufnahmen(QIErhebung pErhebung, Bewohner pBewohner, DanConnection pDanConnection) throws Exception
	{
		Einrichtungskennung lKennung = pErhebung.getEinrichtungskennung();
		// Loads the identifier's data when needed, so that getPflegeartList is filled.
		lKennung.loadGGFDaten(pDanConnection);
		ArrayList<Pflegeart> lPflegearten = lKennung.getPflegeartList();
		LinkedHashMap<Bewohner, Aufnahmehistorie> lMap = new LinkedHashMap<>();
		// Asks for admissions valid on the Stichtag, with the same date as both bounds; a null
		// pBewohner queries every resident of the current client.
		for (Aufnahmehistorie lAufnahme : queryAufnahmen(pErhebung.getStichtag(), pErhebung.getStichtag(), pBewohner == null ? null : List.of(pBewohner), pDanConnection))
		{
			// If the identifier has no care types assigned, full inpatient, short-term and respite
			// admissions qualify.
			boolean lPasst = lPflegearten.isEmpty() ? isVollOderKurzzeit(lAufnahme) : lPflegearten.contains(lAufnahme.getPflegeart());
			// Rows arrive by resident, newest start first. If several admissions on the day match,
			// put keeps the last one, which has the earliest start. The LinkedHashMap keeps the
			// order of first insertion.
			if (lPasst)
				lMap.put(lAufnahme.getBewohner(), lAufnahme);
		}
		return lMap;
	}

	private static boolean isVollOderKurzzeit(Aufnahmehistorie pAufnahme)
	{
		// An admission without a care type never qualifies.
		return pAufnahme.getPflegeart() != null && (pAufnahme.getPflegeart().isVollstationaer() || pAufnahme.getPflegeart().isKurzzeitOderVerhinderung());
	}

	private static ArrayList<Aufnahmehistorie> queryAufnahmen(DanDate pVon, DanDate pBis, Collection<Bewohner> pBewohner, DanConnection pDanConnection) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Aufnahmehistorie.class);
		// The join loads the care type with each admission, so getPflegeart can be read without
		// another query.
		lQuery.addJoinQuery(Aufnahmehistorie.AUHI_PFLA_ID, new QueryDefinition(Pflegeart.class));
		// Excludes cancelled admissions and applicant admissions. addZeitraum bounds the validity
		// columns by pVon and pBis; pVon is null when every admission up to pBis is wanted.
		WhereBedingung lWhere = new WhereBedingung().addAktuellerMandant("AUHI").add("AUHI_STORNIERT_KZ = ?", Boolean.FALSE).add("AUHI_BEWERBER_KZ = ?", Boolean.FALSE)
				.addZeitraum(Aufnahmehistorie.AUHI_GUELTIG_VON, Aufnahmehistorie.AUHI_GUELTIG_BIS, pVon, pBis);
		if (pBewohner != null)
			lWhere.addIn(Aufnahmehistorie.AUHI_PERSCLIENT_ID, pBewohner);
		lWhere.setzeIn(lQuery);
		// Callers rely on this order: getGewerteteAufnahmen walks each resident's list backwards
		// in time.
		lQuery.setOrderByClause(" ORDER BY AUHI_PERSCLIENT_ID, AUHI_GUELTIG_VON DESC");
		return lQuery.executeQuery(pDanConnection);
	}

	/** Je Bewohner seine voll- und kurzzeitstationaeren Aufnahmen bis zum Stichtag, die neueste zuerst */
	HashMap<Bewohner, ArrayList<Aufnahmehistorie>> queryAufnahmenKZPUndVollstationaerRueckwaerts(QIErhebung pErhebung, Collection<Bewohner> pBewohner, DanConnection pDanConnection) throws Exception
	{
		HashMap<Bewohner, ArrayList<Aufnahmehistorie>> lMap = new HashMap<>();
		// A null lower bound returns every admission up to the Stichtag; computeIfAbsent keeps the
		// query's newest-first order per resident.
		for (Aufnahmehistorie lAufnahme : queryAufnahmen(null, pErhebung.getStichtag(), pBewohner, pDanConnection))
			if (isVollOderKurzzeit(lAufnahme))
				lMap.computeIfAbsent(lAufnahme.getBewohner(), pKey -> new ArrayList<>()).add(lAufnahme);
		return lMap;
	}

	/** Je Bewohner seine Abwesenheiten, die vor dem Ende des Stichtags beginnen, die neueste zuerst */
	HashMap<Bewohner, ArrayList<Abwesenheit>> queryAbwesenheitenBisStichtag(QIErhebung pErhebung, Collection<Bewohner> pBewohner, DanConnection pDanConnection) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Abwesenheit.class);
		// Compares with the end of the Stichtag, so absences that start later that day still
		// count. There is no lower bound; callers clip each absence to the resident's period.
		new WhereBedingung().addAktuellerMandant("ABWE").addIn(Abwesenheit.ABWE_PERSCLIENT_ID, pBewohner)
				.add(Abwesenheit.ABWE_ABWESEND_VON + " <= ?", pErhebung.getStichtag().getEndOfDay()).setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY " + Abwesenheit.ABWE_ABWESEND_VON + " DESC");
		HashMap<Bewohner, ArrayList<Abwesenheit>> lMap = new HashMap<>();
		for (Object lObject : lQuery.executeQuery(pDanConnection))
			lMap.computeIfAbsent(((Abwesenheit) lObject).getBewohner(), pKey -> new ArrayList<>()).add((Abwesenheit) lObject);
		return lMap;
	}

	/**
	 * Die Freigabe-Kennzeichen der freigegebenen Bewohner der Erhebung (bei einem neuen Unterstand: des korrigierten Stands);
	 * freigegebene Bewohner behalten ihre Variablen
	 */
	public List<QIVariable> queryFreigegebeneBewohnerAsVariable(QIErhebung pErhebung, DanConnection pDanConnection) throws Exception
	{
		// For an unsaved survey, the releases of its predecessor are read.
		QIErhebung lErhebung = pErhebung.isNew() ? pErhebung.getVorgaenger() : pErhebung;
		ArrayList<QIVariable> lListe = new ArrayList<>();
		// Without a predecessor, no resident is released.
		if (lErhebung == null)
			return lListe;
		QueryDefinition lQuery = new QueryDefinition(QIVariable.class);
		// A release is a FREIGABE metadata row with value 1; IS NOT NULL leaves out survey-level
		// rows that have no resident.
		lQuery.setWhereClause("QVAR_QERH_ID = ? AND QVAR_META_TYP = ? AND QVAR_LONG = ? AND QVAR_PERSCLIENT_ID IS NOT NULL", lErhebung.getId(),
				QIFeldTyp_MetaData.FREIGABE.getDatabaseTag(), Long.valueOf(1));
		lListe.addAll(lQuery.executeQuery(pDanConnection));
		return lListe;
	}

	/** Je Bewohner der Unterabfrage seine neueste nicht stornierte Schmerzeinschaetzung in [pVon, pBis] (ohne pVon: bis pBis) */
	public Map<Bewohner, Schmerzeinschaetzung> querySchmerzeinschaetzung(DanDate pVon, DanDate pBis, String pBewohnerSubSelect,
			QIVariablenFactory_ZeitraumHandler pZeitraumHandler, DanConnection pDanConnection) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Schmerzeinschaetzung.class);
		// Binds the ids stored by the last buildBewohnerSubSelect, which must have been built for
		// the same resident set.
		WhereBedingung lWhere = new WhereBedingung().add("SCHM_PERSCLIENT_ID IN (" + pBewohnerSubSelect + ")", getSubSelectWerte())
				.add("SCHM_STORNIERT_KZ = ?", Boolean.FALSE).add("SCHM_TIMESTAMP <= ?", pBis.getEndOfDay());
		// Without pVon, there is no lower bound.
		if (pVon != null)
			lWhere.add("SCHM_TIMESTAMP >= ?", pVon.getStartOfDay());
		lWhere.setzeIn(lQuery);
		// The id breaks ties between equal timestamps, so the choice per resident is
		// deterministic.
		lQuery.setOrderByClause(" ORDER BY SCHM_TIMESTAMP DESC, SCHM_ID DESC");
		HashMap<Bewohner, Schmerzeinschaetzung> lMap = new HashMap<>();
		for (Object lObject : lQuery.executeQuery(pDanConnection))
		{
			Bewohner lBewohner = (Bewohner) ((Schmerzeinschaetzung) lObject).getValue(Schmerzeinschaetzung.SCHM_PERSCLIENT_ID);
			// nur Einschaetzungen bis zum Ende des Zeitraums des Bewohners
			ZeitPeriode lPeriode = pZeitraumHandler.getZeitperiode(lBewohner);
			// Residents without a period accept any assessment up to pBis. putIfAbsent keeps the
			// first, and so the newest, assessment that is not after the end of the period.
			if (lPeriode == null || !((Schmerzeinschaetzung) lObject).getTimestamp().isGreaterThanOhneZeit(lPeriode.getBis()))
				lMap.putIfAbsent(lBewohner, (Schmerzeinschaetzung) lObject);
		}
		return lMap;
	}

	private static WhereBedingung getWhereSchmerzprotokoll(DanDate pVon, DanDate pBis, Bewohner pBewohner, QIVariablenFactory_ZeitraumHandler pZeitraumHandler)
	{
		DanDate lBis = pBis;
		ZeitPeriode lPeriode = pZeitraumHandler.getZeitperiode(pBewohner);
		// The upper bound is the earlier of pBis and the period's end; with pBis on 31.03 and a
		// period ending 15.03, the search ends on 15.03.
		if (lPeriode != null && lPeriode.getBis() != null && lPeriode.getBis().isSmallerThan(lBis))
			lBis = lPeriode.getBis();
		// Only completed, not cancelled pain measures of this resident, within the day range.
		return new WhereBedingung().add("MSDU_PERSCLIENT_ID = ?", pBewohner.getId()).add("MSDU_STORNIERT_KZ = ?", Boolean.FALSE)
				.add("MSDU_STATUS = ?", DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag()).add("MSDU_MASSNAHM_ART = ?", MassnahmeArt.SCHMERZ.getDatabaseTag())
				.add("MSDU_ERLEDIGT_UM >= ?", pVon.getStartOfDay()).add("MSDU_ERLEDIGT_UM <= ?", lBis.getEndOfDay());
	}

	private static MassnahmenDurchfuehrung queryNeueste(WhereBedingung pWhere, DanConnection pDanConnection) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(MassnahmenDurchfuehrung.class);
		pWhere.setzeIn(lQuery);
		// Newest completion first, with the id breaking ties; only one row is read.
		lQuery.setOrderByClause(" ORDER BY MSDU_ERLEDIGT_UM DESC, MSDU_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<MassnahmenDurchfuehrung> lListe = lQuery.executeQuery(pDanConnection);
		// null when no execution matches.
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Das neueste erledigte Schmerzprotokoll zu einem der Schmerzen in [pVon, pBis] (im Zeitraum des Bewohners), null ohne */
	public MassnahmenDurchfuehrung getLetzteSchmerzprotokollDurchfuehrung(DanDate pVon, DanDate pBis, List<Schmerz> pSchmerzen, Bewohner pBewohner,
			QIVariablenFactory_ZeitraumHandler pZeitraumHandler, DanConnection pDanConnection) throws Exception
	{
		// addIn restricts the protocol search to the given pain records.
		return queryNeueste(getWhereSchmerzprotokoll(pVon, pBis, pBewohner, pZeitraumHandler).addIn("MSDU_SMRZ_ID", pSchmerzen), pDanConnection);
	}

	/** Das neueste erledigte Schmerzprotokoll mit Schmerzskala (Fingertest) oder BESD in [pVon, pBis], null ohne */
	public MassnahmenDurchfuehrung getLetztesSpontanesSchmerzprotokollBESDDurchfuehrung(DanDate pVon, DanDate pBis, Bewohner pBewohner,
			QIVariablenFactory_ZeitraumHandler pZeitraumHandler, DanConnection pDanConnection) throws Exception
	{
		// Either a finger-test scale id or a BESD id must be set.
		return queryNeueste(getWhereSchmerzprotokoll(pVon, pBis, pBewohner, pZeitraumHandler).add("(MSDU_ENGE_ID IS NOT NULL OR MSDU_BESD_ID IS NOT NULL)"), pDanConnection);
	}

	static boolean isKurzzeit(PflegeartTyp pTyp)
	{
		// Short-term care, including the 39c variant, and respite care; these set the
		// short-term-guest exclusion.
		return PflegeartTyp.KURZZEITPFLEGE.equals(pTyp) || PflegeartTyp.KURZZEITPFLEGE_39c_SGB_V.equals(pTyp) || PflegeartTyp.VERHINDERUNGSPFLEGE.equals(pTyp);
	}
}
