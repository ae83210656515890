#!/usr/bin/env python3
# Writes the staged replacements of tree files into bo-pending: the tree file plus bo's additions
# (members that name classes landing with the knot). Run again whenever the tree file changed.
import os,sys
ROOT='/work/main'
R={}

R['002_dan/src/main/java/dan/stammdaten/businessObjects/BusinessObjectUtil.java']=([],[
('''	/** Die Objekte nach ihrer ID */''','''	/** Vermerkt, dass die Rechnungen des Bewohners in [pVon, pBis] neu zu pruefen sind, mit Grund und Zeitpunkt der Aenderung */
	public static void insertRechnungsPruefZeitraum(Bewohner pBewohner, DanDate pVon, DanDate pBis, String pGrund, DanDate pZeitpunkt) throws Exception {
		new RechnungsPruefZeitraum(pBewohner, pVon, pBis, pGrund, pZeitpunkt).save(null);
	}

	/** Wie insertRechnungsPruefZeitraum, nach der Aenderung von pAlt zu pNeu; der Grund nennt den alten Stand */
	public static void insertRechnungsPruefZeitraumFuerUpdate(Bewohner pBewohner, DanDate pVon, DanDate pBis, String pGrund, DanDate pZeitpunkt,
			Pflegestufenhistorie pNeu, Pflegestufenhistorie pAlt) throws Exception {
		String lGrund = pAlt.getPflegestufe() == null || pAlt.getGueltigVon() == null ? pGrund : pGrund + " (vorher " + pAlt.toGueltigkeitsString() + ")";
		insertRechnungsPruefZeitraum(pBewohner, pVon, pBis, lGrund, pZeitpunkt);
	}

'''),
])

R['002_dan/src/main/java/dan/database/StammdatenQueryHandler.java']=([
'dan.stammdaten.businessObjects.Bewohner','dan.stammdaten.businessObjects.KostentraegerBeziehung','dan.stammdaten.businessObjects.KrankenkassenBeziehung',
'dan.stammdaten.businessObjects.PflegekassenBeziehung','dan.stammdaten.businessObjects.NatuerlichePerson','dan.stammdaten.businessObjects.Person','dan.finanz.rechnungReport.RechnungQueryCache','dan.stammdaten.businessObjects.Sachkonto','dan.stammdaten.businessObjects.Leistungsnachweis','dan.stammdaten.businessObjects.VereinbarteLeistung','dan.stammdaten.businessObjects.RechnungsAbwesenheit','dan.stammdaten.businessObjects.SozialamtBeziehung',
'dan.util.KostentraegerArt'],[
('''	boolean tableExists(String pTableName) throws Exception;''','''	/** Die nicht stornierte Sozialamtbeziehung des Bewohners, die am Stichtag gilt (Bearbeiter nur mit ID); null, wenn keine gilt */
	SozialamtBeziehung getSozialamtBeziehungOhneBearbeiter(Long pBewohnerId, DanDate pStichtag) throws Exception;

	/** Die nicht stornierten Krankenkassenbeziehungen des Bewohners, die [pVon, pBis] ueberschneiden, mit Krankenkasse */
	default ArrayList<KrankenkassenBeziehung> queryKrankenkassenBeziehungen(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception {
		return queryAllgemein(KostentraegerBeziehung.createQuery(KrankenkassenBeziehung.class, KostentraegerArt.createKrankenkasseKostentraegerArt(), pBewohnerId,
				pVon, pBis));
	}

	/** Alle nicht stornierten Pflegekassenbeziehungen des Bewohners, mit Pflegekasse */
	default ArrayList<PflegekassenBeziehung> queryPflegekassenBeziehungen(Bewohner pBewohner) throws Exception {
		return queryAllgemein(KostentraegerBeziehung.createQuery(PflegekassenBeziehung.class, KostentraegerArt.createPflegekasseKostentraegerArt(),
				pBewohner.getId(), null, null));
	}

	/** Die nicht stornierten Beziehungen des Bewohners zu Kostentraegern aller Arten, die [pVon, pBis] ueberschneiden */
	default ArrayList<KostentraegerBeziehung> queryKostentraegerBeziehungen(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception {
		return queryAllgemein(KostentraegerBeziehung.createQuery(KostentraegerBeziehung.class, null, pBewohnerId, pVon, pBis));
	}

	NatuerlichePerson getNatuerlichePerson(Long pId) throws Exception;

	Person getPerson(Long pId) throws Exception;

	/** Laedt die persoenlichen Daten des Bewohners (Beziehungen, Anschrift) nach; pCache haelt schon gelesene */
	void fillBewohnerPersoenlicheDaten(Bewohner pBewohner, RechnungQueryCache pCache) throws Exception;

	default Sachkonto getSachkonto(Long pId) throws Exception {
		return (Sachkonto) getBusinessObject(pId, Sachkonto.class);
	}

	/** Die Summe der Anzahlen der nicht stornierten Leistungsnachweise zur vereinbarten Leistung pVLeistungId in [pVon, pBis] */
	default Long getSummeAnzahlLeistungsnachweise(Long pVLeistungId, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Leistungsnachweis.class);
		lQuery.setWhereClause("LENA_STORNIERT_KZ = ? AND LENA_DATUM >= ? AND LENA_DATUM <= ? AND EXISTS (SELECT 1 FROM " + VereinbarteLeistung.VEREINBARTE_LEISTUNGEN
				+ " WHERE VELE_ID = ? AND VELE_PERSCLIENT_ID = LENA_PERSCLIENT_ID AND VELE_LEIS_ID = LENA_LEIS_ID)", Boolean.FALSE, pVon.getStartOfDay(),
				pBis.getEndOfDay(), pVLeistungId);
		double lSumme = 0;
		for (Object lNachweis : queryAllgemein(lQuery)) {
			Double lAnzahl = (Double) ((Leistungsnachweis) lNachweis).getValue(Leistungsnachweis.LENA_ANZAHL);
			lSumme += lAnzahl == null ? 0 : lAnzahl.doubleValue();
		}
		return Long.valueOf(Math.round(lSumme));
	}

	/** Die Abwesenheiten, die auf der Rechnung pRechnungId stehen */
	default ArrayList<RechnungsAbwesenheit> queryRechnungsAbwesenheiten(Long pRechnungId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(RechnungsAbwesenheit.class);
		lQuery.setWhereClause("RABW_RECG_ID = ?", pRechnungId);
		return queryAllgemein(lQuery);
	}

'''),
])

R['002_dan/src/main/java/dan/stammdaten/businessObjects/Mandant.java']=(['dan.exceptionHandling.DanWrappedRunTimeException'],[
('''	public static final String MAND_ALLOHEIM_PROFITCENTER = "MAND_ALLOHEIM_PROFITCENTER";
''','''	public static final String MAND_ADRESSE_ID = "MAND_ADRESSE_ID";
	public static final String MAND_GRUPPENBEWOHNER_ID = "MAND_GRUPPENBEWOHNER_ID";
'''),
('''	private ZuordnungStandortMandant iZuordnungStandortMandant;
''','''	private ArrayList<Einrichtungskennung> iEinrichtungskennungen;
'''),
('''		return lTable;
	}
''','''		lTable.addColumn(new ColumnDescription(MAND_ADRESSE_ID, lTable, true, 15, MandantAdresse.class, true));
		lTable.addColumn(new ColumnDescription(MAND_GRUPPENBEWOHNER_ID, lTable, true, 15, GruppenBewohner.class, true));
'''),
('''	@Override
	public String toString() {''','''	/** Die Anschrift des Mandanten (als Person); null ohne */
	public MandantAdresse getAdressdaten() {
		MandantAdresse lAdresse = (MandantAdresse) getValue(MAND_ADRESSE_ID);
		try {
			return lAdresse == null ? null : (MandantAdresse) lAdresse.readFallsSpalteNull();
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	/** Der Bewohner, unter dem der Mandant Gruppenangebote fuehrt */
	public GruppenBewohner getGruppenBewohner() {
		return (GruppenBewohner) getValue(MAND_GRUPPENBEWOHNER_ID);
	}

	/**
	 * Die Einrichtungs-ID (Qualitaetsindikatoren) fuer den Bewohner am Stichtag: die Kennung, der die
	 * Pflegeart seines Aufenthalts zugeordnet ist; null ohne Aufenthalt oder passende Kennung.
	 */
	public String getQIEinrichtungsID(Bewohner pBewohner, DanDate pStichtag) throws Exception {
		Aufnahmehistorie lAufnahme = Aufnahmehistorie.getAufnahmehistorieMitPflegeartVon(pBewohner.getId(), pStichtag, false);
		if (lAufnahme == null || lAufnahme.getPflegeart() == null) {
			return null;
		}
		if (iEinrichtungskennungen == null) {
			DanConnection lDanConnection = BusinessObjectUtil.getDanConnection();
			ArrayList<Einrichtungskennung> lKennungen = Einrichtungskennung.queryEinrichtungskennungen(lDanConnection, this);
			for (Einrichtungskennung lKennung : lKennungen) {
				lKennung.loadGGFDaten(lDanConnection);
			}
			iEinrichtungskennungen = lKennungen;
		}
		for (Einrichtungskennung lKennung : iEinrichtungskennungen) {
			if (lKennung.getPflegeartList().contains(lAufnahme.getPflegeart())) {
				return lKennung.getKennung();
			}
		}
		return null;
	}

	/** Die Einrichtungskennungen werden beim naechsten Zugriff neu gelesen (nach ihrer Aenderung). */
	public void resetEinrichtungskennung() {
		iEinrichtungskennungen = null;
	}

'''),
])

# Part B (care and medication records): members that AerztlicheVerordnung, MassnahmenDurchfuehrung and
# PflegeDokController call on these tree files.
def addB(path, imports, adds):
	R[path][0].extend(imports)
	R[path][1].extend(adds)

addB('002_dan/src/main/java/dan/stammdaten/businessObjects/Mandant.java', ['dan.util.BzEinheit'], [
('''	public static final String MAND_ALLOHEIM_PROFITCENTER = "MAND_ALLOHEIM_PROFITCENTER";
''','''	public static final String MAND_BZ_EINHEIT = "MAND_BZ_EINHEIT";
'''),
('''		return lTable;
	}
''','''		ColumnDescription lBzEinheit = new ColumnDescription(MAND_BZ_EINHEIT, lTable, false, 1, BzEinheit.class, true);
		lBzEinheit.setDefaultValue(BzEinheit.MG_DL);
		lTable.addColumn(lBzEinheit);
'''),
('''	@Override
	public String toString() {''','''	/** Die Einheit, in der der Blutzucker angegeben wird */
	public BzEinheit getBzEinheit() {
		return (BzEinheit) getValue(MAND_BZ_EINHEIT);
	}

'''),
])

addB('002_dan/src/main/java/dan/stammdaten/businessObjects/BusinessObjectUtil.java', [], [
('''	/** Die Objekte nach ihrer ID */''','''	/**
	 * Bedingung des Touch-Filters: die Massnahmenart in pArtColumn ist eine der Arten des Filters, oder (mit
	 * Bedarfsmassnahmen im Filter) die Durchfuehrung ist eine dieser Bedarfsmassnahmen; null ohne Artenfilter.
	 */
	public static String getWhereFilterMassnahmeArtTouch(String pArtColumn, String pMassIdColumn, MassnahmenDurchfuehrung.Filter pFilter, DanConnection pDanConnection) {
		String lWhere = getWhereFilterMassnahmeart(pArtColumn, pFilter.getMassnahmeArtFilter(), pDanConnection);
		if (lWhere != null && pFilter.getTBedarfsmassnahme() != null) {
			lWhere = "(" + lWhere + " OR " + pDanConnection.getDatabaseFormatter().formatWhereInLong("MSDU_BEDARF_MASSN", java.util.Arrays.asList(pFilter.getTBedarfsmassnahme())) + ")";
		}
		return lWhere;
	}

'''),
])

addB('002_dan/src/main/java/dan/database/StammdatenQueryHandler.java', ['dan.stammdaten.businessObjects.Arzt'], [
('''	boolean tableExists(String pTableName) throws Exception;''','''	/** Der Arzt mit der ID, mit allen Angaben der Person */
	default Arzt getArzt(Long pId) throws Exception {
		return (Arzt) getBusinessObject(pId, Arzt.class);
	}

'''),
])

# Part finance: queries the finance files (AbstractFibuInterface, RechnungRModel, RechnungReport2, FibuKontoNrHandler) call.
addB('002_dan/src/main/java/dan/database/StammdatenQueryHandler.java', ['dan.stammdaten.businessObjects.Pflegekasse',
	'dan.stammdaten.businessObjects.Abwesenheitsgrund'], [
('''	boolean tableExists(String pTableName) throws Exception;''','''	/** Die (nicht stornierte) Beziehung des Bewohners zur Krankenkasse pKasseId, die zuletzt beginnt; null ohne */
	default KrankenkassenBeziehung getKrankenkassenBeziehung(Long pBewohnerId, Long pKasseId) throws Exception {
		return getLetzteBeziehung(KrankenkassenBeziehung.class, KostentraegerArt.createKrankenkasseKostentraegerArt(), pBewohnerId, pKasseId);
	}

	/** Die (nicht stornierte) Beziehung des Bewohners zur Pflegekasse pKasseId, die zuletzt beginnt; null ohne */
	default PflegekassenBeziehung getPflegekassenBeziehung(Long pBewohnerId, Long pKasseId) throws Exception {
		return getLetzteBeziehung(PflegekassenBeziehung.class, KostentraegerArt.createPflegekasseKostentraegerArt(), pBewohnerId, pKasseId);
	}

	/** Die (nicht stornierte) Beziehung des Bewohners zum Sozialamt pSozialamtId, die zuletzt beginnt; null ohne */
	default SozialamtBeziehung getSozialamtBeziehung(Long pBewohnerId, Long pSozialamtId) throws Exception {
		return getLetzteBeziehung(SozialamtBeziehung.class, KostentraegerArt.createSozialhilfeKostentraegerArt(), pBewohnerId, pSozialamtId);
	}

	@SuppressWarnings("unchecked")
	private <T extends KostentraegerBeziehung> T getLetzteBeziehung(Class<T> pClass, KostentraegerArt pArt, Long pBewohnerId, Long pKostentraegerId) throws Exception {
		T lLetzte = null;
		for (Object lBeziehung : queryAllgemein(KostentraegerBeziehung.createQuery(pClass, pArt, pBewohnerId, null, null))) {
			if (pKostentraegerId.equals(((T) lBeziehung).getKostentraeger().getId())) {
				lLetzte = (T) lBeziehung;
			}
		}
		return lLetzte;
	}

	default Pflegekasse getPflegekasse(Long pId) throws Exception {
		return (Pflegekasse) getBusinessObject(pId, Pflegekasse.class);
	}

	/** Die Abwesenheiten, die auf der Rechnung pRechnungId stehen, mit ihrem Abwesenheitsgrund */
	default ArrayList<RechnungsAbwesenheit> queryRechnungsAbwesenheitenMitGruenden(Long pRechnungId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(RechnungsAbwesenheit.class);
		lQuery.addJoinQuery(RechnungsAbwesenheit.RABW_ABGR_ID, new QueryDefinition(Abwesenheitsgrund.class));
		lQuery.setWhereClause("RABW_RECG_ID = ?", pRechnungId);
		lQuery.setOrderByClause(" ORDER BY " + RechnungsAbwesenheit.RABW_ABWESEND_VON);
		return queryAllgemein(lQuery);
	}

'''),
])

def imp(s,imports):
    for i in imports:
        line='import %s;\n'%i
        if line in s: continue
        k=s.index('\nimport ')+1
        s=s[:k]+line+s[k:]
    return s

for path,(imports,adds) in R.items():
    s=open(os.path.join(ROOT,path)).read()
    for anchor,text in adds:
        assert s.count(anchor)==1,(path,anchor[:40])
        s=s.replace(anchor,text+anchor)
    s=imp(s,imports)
    out=os.path.join(ROOT,'bo-pending',path)
    os.makedirs(os.path.dirname(out),exist_ok=True)
    open(out,'w').write(s)
    print('staged',path)
