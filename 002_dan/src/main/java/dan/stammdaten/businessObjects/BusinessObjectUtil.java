package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.StammdatenQueryHandler;
import dan.database.StammdatenUpdateHandler;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.StammdatenInsert;
import dan.controlling.basic.BasicBewohnerCache;
import dan.database.metaData.TableDescription;
import dan.database.metaData.Ueberschneidungspruefung;
import dan.util.DanDate;
import dan.util.MassnahmeArt;
import dan.util.Uhr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Hilfen rund um Business-Objekte. Die Verbindung der Anwendung (und ihr Formatierer) wird mit
 * resetDatabaseFormatter gesetzt; die Methoden ohne Verbindung arbeiten mit ihr.
 */
public final class BusinessObjectUtil {

	/**
	 * volatile so a connection set on one thread is seen by all others.
	 */
	private static volatile DanConnection sDanConnection;

	private BusinessObjectUtil() {
	}

	/** Die Verbindung der Anwendung wird pDanConnection; ihr Formatierer gilt fuer getFormat(). */
	public static void resetDatabaseFormatter(DanConnection pDanConnection) {
		// Only the connection is stored. getFormat reads the formatter from it on every call.
		sDanConnection = pDanConnection;
	}

	/** Die Verbindung der Anwendung */
	public static DanConnection getDanConnection() {
		if (sDanConnection == null) {
			throw new IllegalStateException("Es ist keine Datenbankverbindung gesetzt.");
		}
		return sDanConnection;
	}

	public static DatabaseFormatter getFormat() {
		return getDanConnection().getDatabaseFormatter();
	}

	public static StammdatenQueryHandler getQueryHandler() throws Exception {
		return getDanConnection().getStammdatenQuery();
	}

	public static StammdatenInsert getInsertHandler() {
		return getInsertHandler(getDanConnection());
	}

	public static StammdatenInsert getInsertHandler(DanConnection pDanConnection) {
		return pDanConnection.getStammdatenInsert();
	}

	public static StammdatenUpdateHandler getUpdateHandler() {
		return getUpdateHandler(getDanConnection());
	}

	public static StammdatenUpdateHandler getUpdateHandler(DanConnection pDanConnection) {
		return pDanConnection.getStammdatenUpdate();
	}

	/** Ein neues Objekt der Klasse (oeffentlicher Konstruktor ohne Parameter) */
	public static BusinessObject createBOInstance(Class<?> pClass, DanConnection pDanConnection) throws Exception {
		return (BusinessObject) pClass.getConstructor().newInstance();
	}

	/** Ein Objekt der Klasse, das nur die ID traegt (Verweis) */
	public static BusinessObject createBOInstance(Class<?> pClass, Long pId) {
		try {
			// The cast selects the overload that takes a connection.
			BusinessObject lBO = createBOInstance(pClass, (DanConnection) null);
			lBO.setId(pId);
			return lBO;
		} catch (Exception pEx) {
			throw new IllegalStateException("Kein Objekt der Klasse " + pClass.getName() + " anlegbar", pEx);
		}
	}

	public static BusinessObject getBusinessObject(Long pId, Class<?> pClass) throws Exception {
		return getBusinessObject(getDanConnection(), pId, pClass);
	}

	public static BusinessObject getBusinessObject(DanConnection pDanConnection, Long pId, Class<?> pClass) throws Exception {
		return pDanConnection.getStammdatenQuery().getBusinessObject(pId, pClass);
	}

	/** Alle Objekte der Klasse; bei Mandantentabellen die des aktuellen Mandanten */
	@SuppressWarnings("unchecked")
	public static <T extends BusinessObject> ArrayList<T> queryAll(Class<T> pClass) throws Exception {
		return getQueryHandler().queryBusinessObjects(pClass);
	}

	/** Die Bewohner werden beim naechsten Zugriff alle neu gelesen (der Bewohner-Cache wird verworfen). */
	public static void setCompleteBewohnerRefreshTrue() {
		BasicBewohnerCache.getInstance().rejectCache();
	}

	/**
	 * Die relevante der nicht stornierten Historien: die zuletzt beginnende, deren Ende heute oder
	 * spaeter liegt oder offen ist; null, wenn keine so endet. Beginn und Ende sind die Spalten der
	 * Ueberschneidungspruefung ihrer Tabelle.
	 */
	public static BusinessObject getRelevanteStornierbareHistorie(ArrayList<? extends BusinessObject> pHistorien) throws Exception {
		BusinessObject lRelevante = null;
		DanDate lHeute = Uhr.getTime().getDatumOhneZeit();
		for (BusinessObject lHistorie : pHistorien) {
			if (lHistorie instanceof Stornierbar && Boolean.TRUE.equals(((Stornierbar) lHistorie).getStorniert())) {
				continue;
			}
			// The first Ueberschneidungspruefung of the table supplies the start and end columns.
			// The table must have at least one.
			Ueberschneidungspruefung lZeitraum = lHistorie.getMyTableDescription().getUeberschneidungspruefungen().get(0);
			DanDate lVon = (DanDate) lHistorie.getValue(lZeitraum.getVon().getName());
			DanDate lBis = (DanDate) lHistorie.getValue(lZeitraum.getBis().getName());
			// Example, today 10.3.: A 1.1. to open, B 1.3. to 9.3., C 5.3. to 31.3. B has already
			// ended, and C starts later than A, so C is returned. A candidate without a start
			// never replaces one already found.
			if ((lBis == null || !lBis.isSmallerThanOhneZeit(lHeute))
					&& (lRelevante == null || lVon != null && lVon.isGreaterThan((DanDate) lRelevante.getValue(lZeitraum.getVon().getName())))) {
				lRelevante = lHistorie;
			}
		}
		return lRelevante;
	}

	/** Die Schichten aus einer Filterliste, die neben Schichten auch Eintraege wie "erledigt" enthalten kann; null ohne Liste */
	public static ArrayList<Schicht> getNurSchichten(ArrayList<?> pFilter) {
		if (pFilter == null) {
			return null;
		}
		ArrayList<Schicht> lSchichten = new ArrayList<>();
		for (Object lEintrag : pFilter) {
			if (lEintrag instanceof Schicht) {
				lSchichten.add((Schicht) lEintrag);
			}
		}
		return lSchichten;
	}

	/**
	 * Die Objekte, deren Zeitpunkt in der Spalte pColumnName in einer der Schichten des Filters liegt
	 * (andere Eintraege des Filters zaehlen nicht); die Schichten gelten mit Beginn und Ende, wie die
	 * Verbindung sie liest.
	 */
	public static <T extends BusinessObject> ArrayList<T> filterSchichten(ArrayList<T> pList, String pColumnName, ArrayList<?> pSchichtenFilter,
			DanConnection pDanConnection) {
		ArrayList<Schicht> lSchichten = pDanConnection.getSchichten();
		// The filter must not be null: getNurSchichten would return null, and ArrayList.retainAll
		// rejects null.
		lSchichten.retainAll(getNurSchichten(pSchichtenFilter));
		ArrayList<T> lGefiltert = new ArrayList<>();
		for (T lBO : pList) {
			DanDate lZeitpunkt = (DanDate) lBO.getValue(pColumnName);
			for (Schicht lSchicht : lSchichten) {
				// Objects without a time are never kept. The break adds each object at most once,
				// and the order of pList is preserved.
				if (lZeitpunkt != null && lSchicht.isTimeInSchicht(lZeitpunkt)) {
					lGefiltert.add(lBO);
					break;
				}
			}
		}
		return lGefiltert;
	}

	/** Bedingung: die Massnahmenart in pColumnName ist eine der Arten des Filters; null ohne Filter (keine Einschraenkung) */
	public static String getWhereFilterMassnahmeart(String pColumnName, ArrayList<MassnahmeArt> pMassnahmeArten, DanConnection pDanConnection) {
		// An empty list means no restriction, the same as null.
		if (pMassnahmeArten == null || pMassnahmeArten.isEmpty()) {
			return null;
		}
		return pDanConnection.getDatabaseFormatter().formatWhereInLong(pColumnName, pMassnahmeArten);
	}

	/** Vermerkt, dass die Rechnungen des Bewohners in [pVon, pBis] neu zu pruefen sind, mit Grund und Zeitpunkt der Aenderung */
	public static void insertRechnungsPruefZeitraum(Bewohner pBewohner, DanDate pVon, DanDate pBis, String pGrund, DanDate pZeitpunkt) throws Exception {
		new RechnungsPruefZeitraum(pBewohner, pVon, pBis, pGrund, pZeitpunkt).save(null);
	}

	/** Wie insertRechnungsPruefZeitraum, nach der Aenderung von pAlt zu pNeu; der Grund nennt den alten Stand */
	public static void insertRechnungsPruefZeitraumFuerUpdate(Bewohner pBewohner, DanDate pVon, DanDate pBis, String pGrund, DanDate pZeitpunkt,
			Pflegestufenhistorie pNeu, Pflegestufenhistorie pAlt) throws Exception {
		// The old state is added only when both Pflegestufe and GueltigVon are set; otherwise the
		// reason is used as given.
		String lGrund = pAlt.getPflegestufe() == null || pAlt.getGueltigVon() == null ? pGrund : pGrund + " (vorher " + pAlt.toGueltigkeitsString() + ")";
		insertRechnungsPruefZeitraum(pBewohner, pVon, pBis, lGrund, pZeitpunkt);
	}

	/**
	 * Bedingung des Touch-Filters: die Massnahmenart in pArtColumn ist eine der Arten des Filters, oder (mit
	 * Bedarfsmassnahmen im Filter) die Durchfuehrung ist eine dieser Bedarfsmassnahmen; null ohne Artenfilter.
	 */
	public static String getWhereFilterMassnahmeArtTouch(String pArtColumn, String pMassIdColumn, MassnahmenDurchfuehrung.Filter pFilter, DanConnection pDanConnection) {
		String lWhere = getWhereFilterMassnahmeart(pArtColumn, pFilter.getMassnahmeArtFilter(), pDanConnection);
		// Bedarfsmassnahmen only widen an existing art filter. Without art filter the result stays
		// null.
		if (lWhere != null && pFilter.getTBedarfsmassnahme() != null) {
			lWhere = "(" + lWhere + " OR " + pDanConnection.getDatabaseFormatter().formatWhereInLong("MSDU_BEDARF_MASSN", java.util.Arrays.asList(pFilter.getTBedarfsmassnahme())) + ")";
		}
		return lWhere;
	}

	/** Die Objekte nach ihrer ID */
	public static <T extends BusinessObject> HashMap<Long, T> createIdMap(Collection<T> pList) {
		HashMap<Long, T> lMap = new HashMap<>();
		for (T lBO : pList) {
			// With duplicate IDs the later object wins. Objects without an ID share the null key.
			lMap.put(lBO.getId(), lBO);
		}
		return lMap;
	}

	/** Die Beschriftung der Spalte (Ressource der Tabelle); eine Spalte einer anderen Tabelle hat ihren Namen */
	public static String getDisplayText(Class<?> pClass, String pColumnName) throws Exception {
		TableDescription lTable = BusinessObject.getTableDescription(pClass);
		// An unknown column returns its name without touching the bundle.
		if (lTable.getColumn(pColumnName) == null) {
			return pColumnName;
		}
		// A missing bundle or key throws MissingResourceException.
		return ResourceBundle.getBundle("dan.resources." + lTable.getResourceName()).getString(lTable.getColumn(pColumnName).getLabelKey());
	}

	/** Die Beschriftung der Spalte; ohne Eintrag der Spaltenname */
	public static String getDisplayTextNoException(Class<?> pClass, String pColumnName) {
		try {
			return getDisplayText(pClass, pColumnName);
		} catch (MissingResourceException pEx) {
			// Only a missing resource falls back to the name. Any other failure, such as a missing
			// table description, is thrown unchecked.
			return pColumnName;
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
	}
}
