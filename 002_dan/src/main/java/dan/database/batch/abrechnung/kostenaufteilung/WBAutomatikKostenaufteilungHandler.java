/*
 * Builds the automatic cost split rows for one resident over the period iBereich, running in a
 * fixed order on one shared list. First come the Pflegekasse rows for each Pflegekasse
 * relationship. Next the Sozialhilfe builder adds its rows, and last the Rest builder adds its
 * rows, so each later builder receives the list that already holds the earlier rows. The Pflegeart
 * type, taken from the planning or else from the first stay, picks which service types the rows
 * cover. A static helper builds the database condition that selects services for a cost split.
 */
package dan.database.batch.abrechnung.kostenaufteilung;

import dan.database.batch.abrechnung.Leistungsplanung;
import dan.database.batch.abrechnung.LeistungsplanungsCache;
import dan.database.implementation.DatabaseFormatter;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.KostenaufteilungLeistung;
import dan.stammdaten.businessObjects.KostenaufteilungStationaer;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.WhereBedingung;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.Prozentsatz;
import dan.util.bereiche.BereichHandler;
import dan.util.bereiche.BereichHandler.Bereich;
import dan.util.bereiche.BereichHandler.WBBereich;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.stream.Collectors;

/**
 * Bildet die Kostenaufteilung eines Bewohners fuer einen Zeitraum automatisch: zuerst die Pflegekasse (bis zum
 * Hoechstbetrag ihrer Pflegepauschale, ihre eigenen Leistungen ganz), dann das Sozialamt (nach Budgets, sonst den
 * Rest), zuletzt die Selbstzahler fuer das, was bleibt.
 */
public class WBAutomatikKostenaufteilungHandler
{
	/**
	 * The sort numbers set the order in which the rows are applied: Pflegekasse 1, Sozialhilfe 2,
	 * Rest 3.
	 */
	private static final Long SORTIER_NR_PFLEGEKASSE = Long.valueOf(1);
	private static final Long SORTIER_NR_SOZIALHILFE = Long.valueOf(2);
	private static final Long SORTIER_NR_REST = Long.valueOf(3);

	private final LeistungsplanungsCache iCache;
	private final Leistungsplanung iLeistungsplanung;
	/**
	 * Every Pflegekasse row is cut to this period.
	 */
	private final Bereich<DanDate> iBereich;

	public WBAutomatikKostenaufteilungHandler(LeistungsplanungsCache pCache, Leistungsplanung pLeistungsplanung, Bereich<DanDate> pBereich)
	{
		iCache = pCache;
		iLeistungsplanung = pLeistungsplanung;
		iBereich = pBereich;
	}

	public ArrayList<KostenaufteilungStationaer> buildKostenaufteilung() throws Exception
	{
		ArrayList<KostenaufteilungStationaer> lZeilen = new ArrayList<>();
		// A list holding only the whole period, passed to both builders as the periods that have a
		// cost split.
		ArrayList<Bereich<DanDate>> lAlle = WBBuildKostenaufteilungAbstract.liste(iBereich);
		// May be null when neither the planning nor any stay gives a Pflegeart; it is passed on
		// unchanged.
		PflegeartTyp lTyp = getPflegeartTyp();

		// The Rest builder is created before the loop so that Beihilfe from a Pflegekasse
		// relationship can be set on it before its rows are built.
		WBBuildKostenaufteilungRest lRest = new WBBuildKostenaufteilungRest(iCache, iBereich, SORTIER_NR_REST, lTyp);
		for (KostentraegerBeziehung lBeziehung : iCache.queryKostentraegerBeziehungen(iBereich.getVon(), iBereich.getBis()))
		{
			// Relationships of any other cost bearer kind are skipped in this loop.
			if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(lBeziehung.getKostentraegerArt()))
			{
				// Holds the last capped flat-rate row of this relationship, or null if the
				// relationship does not overlap the period.
				KostenaufteilungStationaer lPflegekasse = buildPflegekassenZeilen(lBeziehung, lTyp, lZeilen);
				if (lBeziehung instanceof PflegekassenBeziehung && ((PflegekassenBeziehung) lBeziehung).getBeihilfe() != null)
				{
					PflegekassenBeziehung lPK = (PflegekassenBeziehung) lBeziehung;
					// Runs once for each Pflegekasse relationship with Beihilfe, each time with
					// that relationship's flat-rate row and its separate-invoice flag.
					lRest.setBeihilfe(lPK.getBeihilfe(), lPflegekasse, Boolean.TRUE.equals(lPK.getSeparateRechnung()));
				}
			}
		}
		// When the Rest builder runs, the list already holds the Pflegekasse and Sozialhilfe rows.
		new WBBuildKostenaufteilungSozial(iCache, iBereich, SORTIER_NR_SOZIALHILFE, lTyp).buildZeilen(lZeilen, iBereich, lAlle);
		lRest.buildZeilen(lZeilen, iBereich, lAlle);
		return lZeilen;
	}

	/**
	 * Die Zeilen der Pflegekasse fuer die Tage ihrer Beziehung im Zeitraum: ihre eigenen Leistungen (43b, 84 Abs. 9 SGB
	 * XI) ganz, die uebrigen Leistungstypen bis zur Pflegepauschale des Pflegegrades. Liefert die zweite Zeile.
	 */
	private KostenaufteilungStationaer buildPflegekassenZeilen(KostentraegerBeziehung pBeziehung, PflegeartTyp pTyp, ArrayList<KostenaufteilungStationaer> pZeilen)
			throws Exception
	{
		// Days are compared without time of day.
		BereichHandler<DanDate> lHandler = new BereichHandler<>();
		BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
		// The days the relationship and iBereich have in common. For example, a relationship from
		// the 10th to the 31st and a period from the 1st to the 31st give one part, the 10th to
		// the 31st. With no overlap the list is empty, and the method returns null.
		ArrayList<Bereich<DanDate>> lTage = lHandler.getLogicalAND(WBBuildKostenaufteilungAbstract.liste(new WBBereich<>(pBeziehung.getGueltigVon(), pBeziehung.getGueltigBis())),
				WBBuildKostenaufteilungAbstract.liste(iBereich), lComparator, new BereichHandler.WBBereicheChangerDanDateTag(), new BereichHandler.WBBereicheMergeHandlerDefault<>());
		KostenaufteilungStationaer lPauschale = null;
		for (Bereich<DanDate> lTeil : lTage)
		{
			// The Pflegekasse's own services are queried for each part. They get a separate row at
			// 100 percent only if there are any.
			ArrayList<Leistung> lEigene = iCache.queryAutoPKKostenaufteilungLeistungen();
			if (!lEigene.isEmpty())
			{
				KostenaufteilungStationaer lGanz = zeile(lTeil, pBeziehung, "Anteil " + KostentraegerArt.createPflegekasseKostentraegerArt());
				lGanz.setValue(KostenaufteilungStationaer.KOAS_ANTEIL, new Prozentsatz(100d));
				for (Leistung lLeistung : lEigene)
				{
					KostenaufteilungLeistung lKoal = new KostenaufteilungLeistung();
					lKoal.setValue(KostenaufteilungLeistung.KOAL_PERSCLIENT_ID, iCache.getBewohner());
					lKoal.setValue(KostenaufteilungLeistung.KOAL_LEIS_ID, lLeistung);
					lGanz.addLeistung(lKoal);
				}
				pZeilen.add(lGanz);
			}
			// Each part gets one capped flat-rate row, and only the last one is returned.
			lPauschale = zeile(lTeil, pBeziehung, "Anteil " + KostentraegerArt.createPflegekasseKostentraegerArt() + " <Zweck>");
			// The cap is the maximum care flat rate for the part's dates at 100 percent, using the
			// resident's applicant flag.
			Money lMax = Leistung.getMaxPflegepauschale(iCache.getBewohner().getId(), lTeil.getVon(), lTeil.getBis(), new Prozentsatz(100d),
					Boolean.TRUE.equals(iCache.getBewohner().isBewerber()));
			lPauschale.setValue(KostenaufteilungStationaer.KOAS_MAXBETRAG, lMax);
			// Tagespflege uses the Tagespflege mask. Any other type, including null, uses a new
			// list copied from the Heimkosten types without Eigenanteil.
			ArrayList<Leistungstyp> lTypen = PflegeartTyp.TAGESPFLEGE.equals(pTyp) ? Leistungstyp.getTagespflegeLeistungstypenMaske()
					: new ArrayList<Leistungstyp>(Leistungstyp.getHeimkostenLeistungstypenOhneEigenanteil());
			// The 43b and 84 Abs. 9 types are removed here, so the capped row does not cover them.
			lTypen.remove(Leistungstyp.createTyp43bSGBXI());
			lTypen.remove(Leistungstyp.createTyp84Abs9SGBXI());
			for (Leistungstyp lLeistungstyp : lTypen)
			{
				KostenaufteilungLeistung lKoal = new KostenaufteilungLeistung();
				lKoal.setValue(KostenaufteilungLeistung.KOAL_PERSCLIENT_ID, iCache.getBewohner());
				lKoal.setValue(KostenaufteilungLeistung.KOAL_LEISTUNGSTYP, lLeistungstyp);
				lPauschale.addLeistung(lKoal);
			}
			pZeilen.add(lPauschale);
		}
		return lPauschale;
	}

	/**
	 * Common row builder: each row it makes is a Pflegekasse row with the automatic Pflegekasse
	 * code and sort number 1, dated to the given part.
	 */
	private KostenaufteilungStationaer zeile(Bereich<DanDate> pBereich, KostentraegerBeziehung pBeziehung, String pBezeichnung)
	{
		KostenaufteilungStationaer lZeile = new KostenaufteilungStationaer();
		lZeile.setValue(KostenaufteilungStationaer.KOAS_PERSCLIENT_ID, iCache.getBewohner());
		lZeile.setValue(KostenaufteilungStationaer.KOAS_PERSEMPF_ID, pBeziehung.getKostentraeger());
		lZeile.setValue(KostenaufteilungStationaer.KOAS_KOSTENTRAEGER, KostentraegerArt.createPflegekasseKostentraegerArt());
		lZeile.setValue(KostenaufteilungStationaer.KOAS_TYP, BudgetKennzeichen.ANTEIL_PFLEGEKASSE_AUTOMATISCH);
		lZeile.setValue(KostenaufteilungStationaer.KOAS_ANTEIL_BEZEICHNUNG, pBezeichnung);
		lZeile.setValue(KostenaufteilungStationaer.KOAS_GUELTIG_VON, pBereich.getVon());
		lZeile.setValue(KostenaufteilungStationaer.KOAS_GUELTIG_BIS, pBereich.getBis());
		lZeile.setSortierNr(SORTIER_NR_PFLEGEKASSE);
		return lZeile;
	}

	/**
	 * Die Art der Pflege im Zeitraum laut Leistungsplanung, sonst die des ersten Aufenthalts (die Leistungstypen der
	 * Zeilen haengen davon ab)
	 */
	private PflegeartTyp getPflegeartTyp() throws Exception
	{
		// The planning is asked first. Only when it gives no Pflegeart are the stays in the period
		// used.
		Long lPflegeartId = iLeistungsplanung.getPflegeartId(iBereich.getVon(), iBereich.getBis());
		if (lPflegeartId == null)
		{
			ArrayList<Aufnahmehistorie> lHistorien = iCache.queryAufnahmehistorien(iBereich.getVon(), iBereich.getBis());
			if (lHistorien.isEmpty())
				return null;
			// The first history returned decides the type.
			lPflegeartId = lHistorien.get(0).getPflegeart().getId();
		}
		return iCache.getAbrechnungsCache().getPflegeart(lPflegeartId).getTyp();
	}

	/**
	 * Die Bedingung fuer die Leistungen des Mandanten mit einer der Kostentraegerarten und einem der Leistungstypen, die
	 * im Zeitraum gelten und automatisch geplant werden oder (mit pAuchVereinbarte) dem Bewohner vereinbart sind.
	 */
	public static WhereBedingung buildKostenaufteilungLeistungenWhere(DatabaseFormatter pFormat, DanDate pVon, DanDate pBis, Long pBewohnerId, HashSet<String> pKostentraegerArten,
			ArrayList<Leistungstyp> pTypen, boolean pAuchVereinbarte, boolean pBewerber) throws Exception
	{
		// Services of the current client with one of the cost bearer kinds and one of the types,
		// passed as database tags, whose validity matches pVon to pBis.
		WhereBedingung lWhere = new WhereBedingung().addAktuellerMandant("LEIS").addIn("LEIS_KOSTENTRAEGER", pKostentraegerArten)
				.addIn("LEIS_LEISTUNGSTYP", pTypen.stream().map(Leistungstyp::getDatabaseTag).collect(Collectors.toList()))
				.addZeitraum("LEIS_GUELTIG_VON", "LEIS_GUELTIG_BIS", pVon, pBis);
		// Without pAuchVereinbarte, only automatically calculated services match.
		if (!pAuchVereinbarte)
			return lWhere.add("LEIS_AUTOBERECH_KZ = ?", Boolean.TRUE);
		// The resident's agreed services that are not cancelled, whose applicant flag equals
		// pBewerber, and whose validity matches the period.
		WhereBedingung lVereinbart = new WhereBedingung().addGleich(VereinbarteLeistung.VELE_PERSCLIENT_ID, pBewohnerId)
				.add(VereinbarteLeistung.VELE_BEWERBER_KZ + " = ?", Boolean.valueOf(pBewerber)).add("VELE_STORNIERT_KZ = ?", Boolean.FALSE)
				.addZeitraum(VereinbarteLeistung.VELE_GUELTIG_VON, VereinbarteLeistung.VELE_GUELTIG_BIS, pVon, pBis);
		// Values follow the order of the placeholders in the text: TRUE for LEIS_AUTOBERECH_KZ
		// first, then the subquery's values.
		ArrayList<Object> lWerte = new ArrayList<>();
		lWerte.add(Boolean.TRUE);
		Collections.addAll(lWerte, lVereinbart.getWerte());
		return lWhere.add("(LEIS_AUTOBERECH_KZ = ? OR LEIS_ID IN (SELECT " + VereinbarteLeistung.VELE_LEIS_ID + " FROM " + VereinbarteLeistung.VEREINBARTE_LEISTUNGEN
				+ " WHERE " + lVereinbart.getText() + "))", lWerte.toArray());
	}
}
