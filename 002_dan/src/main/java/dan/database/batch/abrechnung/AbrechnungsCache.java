/*
 * Holds the master data a billing run needs for every resident, and loads each item from the
 * database only on its first request. Lists and flags start as null and are filled lazily. Lookups
 * by id or by composite key use HashMaps that keep every loaded result for the life of the
 * instance. getAutomatischePreise builds on getLeistungen. Callers get the cached objects
 * themselves, except for prices, where each call hands out fresh clones.
 */
package dan.database.batch.abrechnung;

import dan.database.DanConnection;
import dan.finanz.dta.model.DAV_Info;
import dan.stammdaten.businessObjects.AlternativeBuchung;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Entlassungsgrund;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.Preis;
import dan.stammdaten.businessObjects.Rechnungslauf;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Die Stammdaten, die ein Abrechnungslauf fuer alle Bewohner braucht (Leistungen mit automatischen Preisen,
 * Pflegearten, Pflegestufen, Entlassungsgruende, Rechnungslaeufe, Einstellungen); jedes wird einmal gelesen.
 */
public class AbrechnungsCache implements PflegeartCacheInterface
{
	/** Systemparameter des Mandanten: Papierrechnungen fuer Inkontinenz im DTA-Testbetrieb mit Abrechnungscode/Tarif */
	public static final String PARAMETER_DTA_PAPIERRECHNUNG_MIT_ACTK = "DTA_PAPIERRECHNUNG_MIT_ACTK";

	private final DanConnection iDanConnection;
	private final boolean iUnterdrueckeMeldungenFuerLeistungsplan;
	private final KostenaufteilungID47370_GueltigVon iKostenaufteilung = new KostenaufteilungID47370_GueltigVon();
	private ArrayList<Leistung> iLeistungen;
	/**
	 * Raw price lists per queried period, keyed by the two dates joined with "-". They are never
	 * handed out directly, only cloned.
	 */
	private final HashMap<String, ArrayList<Preis>> iAutomatischePreise = new HashMap<>();
	private final HashMap<Long, Pflegeart> iPflegearten = new HashMap<>();
	private final HashMap<Long, Pflegestufe> iPflegestufen = new HashMap<>();
	private final HashMap<Long, Entlassungsgrund> iEntlassungsgruende = new HashMap<>();
	private final HashMap<Long, ArrayList<Long>> iAlternativeLeistungsIDs = new HashMap<>();
	private final HashMap<String, DAV_Info> iDAVInfos = new HashMap<>();
	private ArrayList<Rechnungslauf> iRechnungslaeufe;
	/**
	 * Null means the system parameter has not been read yet; after the first read it holds the
	 * final answer.
	 */
	private Boolean iDTA_PapierrechnungMitACTK;

	/**
	 * @param pDanConnection die Verbindung des Laufs
	 * @param pUnterdrueckeMeldungenFuerLeistungsplan true, wenn nur fuer den Leistungsplan geplant wird (ohne
	 *            Rechnungsdatum): dann entfallen die Meldungen, die das Rechnungsdatum pruefen
	 */
	public AbrechnungsCache(DanConnection pDanConnection, boolean pUnterdrueckeMeldungenFuerLeistungsplan)
	{
		iDanConnection = pDanConnection;
		iUnterdrueckeMeldungenFuerLeistungsplan = pUnterdrueckeMeldungenFuerLeistungsplan;
	}

	public DanConnection getDanConnection()
	{
		return iDanConnection;
	}

	public KostenaufteilungID47370_GueltigVon getKostenaufteilung()
	{
		return iKostenaufteilung;
	}

	public boolean isUnterdrueckeMeldungenFuerLeistungsplan()
	{
		return iUnterdrueckeMeldungenFuerLeistungsplan;
	}

	public boolean isDTA_PapierrechnungMitACTK() throws Exception
	{
		if (iDTA_PapierrechnungMitACTK == null)
		{
			SystemParameter lParameter = SystemParameter.getParameterForCurrentMand(PARAMETER_DTA_PAPIERRECHNUNG_MIT_ACTK, iDanConnection);
			// A missing parameter yields false. Boolean.parseBoolean accepts only "true" in any
			// letter case, so every other value is false too.
			iDTA_PapierrechnungMitACTK = lParameter != null && Boolean.parseBoolean(lParameter.getWert());
		}
		return iDTA_PapierrechnungMitACTK;
	}

	/** Die Leistungen des Mandanten mit Sachkonto, Rechnungslauf, Pflegestufe, Pflegeart und Umsatzsteuer */
	@SuppressWarnings("unchecked")
	public ArrayList<Leistung> getLeistungen() throws Exception
	{
		if (iLeistungen == null)
		{
			// Loaded once with the instance's connection. Later calls return this same list, so a
			// change made by one caller is seen by all others.
			iLeistungen = Leistung.queryLeistungenKomplett(iDanConnection);
		}
		return iLeistungen;
	}

	/**
	 * Die nicht stornierten Preise der automatisch geplanten Leistungen, die den Zeitraum beruehren; je Aufruf Kopien,
	 * die der Aufrufer auf seinen Monat zuschneiden darf (die Leistungen sind die des Caches).
	 */
	public ArrayList<Preis> getAutomatischePreise(DanDate pVon, DanDate pBis) throws Exception
	{
		// The period string is the cache key, so a second call with equal dates reuses the query
		// results instead of querying each Leistung again.
		String lKey = pVon + "-" + pBis;
		ArrayList<Preis> lPreise = iAutomatischePreise.get(lKey);
		if (lPreise == null)
		{
			lPreise = new ArrayList<>();
			for (Leistung lLeistung : getLeistungen())
			{
				// Only Leistungen whose automatic-planning flag is exactly TRUE contribute; null
				// counts as false.
				if (Boolean.TRUE.equals(lLeistung.getAutomatischePlanung()))
				{
					for (Preis lPreis : Preis.queryPreise(lLeistung.getId(), pVon, pBis))
					{
						lPreis.setLeistung(lLeistung);
						lPreise.add(lPreis);
					}
				}
			}
			iAutomatischePreise.put(lKey, lPreise);
		}
		// Callers may trim the returned prices to their month. Cloning on every call keeps the
		// cached originals unchanged for the next call with the same period.
		ArrayList<Preis> lKopien = new ArrayList<>(lPreise.size());
		for (Preis lPreis : lPreise)
		{
			Preis lKopie = (Preis) lPreis.clone();
			// The Leistung is set again on the copy, so every copy points to the same cached
			// Leistung instance as its original.
			lKopie.setLeistung(lPreis.getLeistung());
			lKopien.add(lKopie);
		}
		return lKopien;
	}

	@Override
	public Pflegeart getPflegeart(Long pId) throws Exception
	{
		// A null id returns null at once; it is neither queried nor stored.
		if (pId == null)
			return null;
		Pflegeart lPflegeart = iPflegearten.get(pId);
		if (lPflegeart == null)
		{
			lPflegeart = (Pflegeart) BusinessObjectUtil.getBusinessObject(iDanConnection, pId, Pflegeart.class);
			iPflegearten.put(pId, lPflegeart);
		}
		return lPflegeart;
	}

	public Pflegestufe getPflegestufe(Long pId) throws Exception
	{
		// Same lazy pattern as getPflegeart, but without the null check, so the id goes straight
		// into the map lookup and the query.
		Pflegestufe lPflegestufe = iPflegestufen.get(pId);
		if (lPflegestufe == null)
		{
			lPflegestufe = (Pflegestufe) BusinessObjectUtil.getBusinessObject(iDanConnection, pId, Pflegestufe.class);
			iPflegestufen.put(pId, lPflegestufe);
		}
		return lPflegestufe;
	}

	public Entlassungsgrund getEntlassungsgrund(Long pId) throws Exception
	{
		Entlassungsgrund lGrund = iEntlassungsgruende.get(pId);
		if (lGrund == null)
		{
			lGrund = (Entlassungsgrund) BusinessObjectUtil.getBusinessObject(iDanConnection, pId, Entlassungsgrund.class);
			iEntlassungsgruende.put(pId, lGrund);
		}
		return lGrund;
	}

	/** Die Id der Leistung und die Ids der Leistungen, auf die sie alternativ gebucht wird */
	public ArrayList<Long> getAlternativeLeistungsIDs(Leistung pLeistung) throws Exception
	{
		ArrayList<Long> lIds = iAlternativeLeistungsIDs.get(pLeistung.getId());
		if (lIds == null)
		{
			lIds = new ArrayList<>();
			// The Leistung's own id always comes first. For example, a Leistung 5 with alternative
			// bookings to 8 and 9 yields [5, 8, 9].
			lIds.add(pLeistung.getId());
			for (AlternativeBuchung lBuchung : AlternativeBuchung.queryAlternativeBuchungen(pLeistung))
			{
				lIds.add(lBuchung.getAlternativeLeistung().getId());
			}
			// Keyed by the Leistung id. The stored list itself is returned, so all callers share
			// one instance per Leistung.
			iAlternativeLeistungsIDs.put(pLeistung.getId(), lIds);
		}
		return lIds;
	}

	public DAV_Info getDAVInfo(Person pEmpfaenger, String pAbrechnungscode) throws Exception
	{
		// Composite key of recipient id and billing code; for example, recipient 12 with code "X"
		// gives "12#X".
		String lKey = pEmpfaenger.getId() + "#" + pAbrechnungscode;
		// Uses containsKey rather than a null check, so a null query result is remembered too and
		// the same pair is not queried again.
		if (!iDAVInfos.containsKey(lKey))
		{
			iDAVInfos.put(lKey, DAV_Info.queryDAVInfo(pEmpfaenger, pAbrechnungscode));
		}
		return iDAVInfos.get(lKey);
	}

	public ArrayList<Rechnungslauf> getRechnungslaeufe() throws Exception
	{
		if (iRechnungslaeufe == null)
		{
			// Loaded once, without the instance's connection, and kept for all later calls.
			iRechnungslaeufe = BusinessObjectUtil.queryAll(Rechnungslauf.class);
		}
		return iRechnungslaeufe;
	}
}
