package dan.database.batch.abrechnung.kostenaufteilung;

import dan.database.batch.abrechnung.LeistungsplanungsCache;
import dan.stammdaten.businessObjects.KostenaufteilungStationaer;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.bereiche.BereichHandler.Bereich;
import dan.util.bereiche.BereichHandler.WBBereich;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Consumer;

/**
 * Bildet fuer die Zeiten einer Sozialhilfe-Beziehung Zeilen, in denen das Sozialamt den Rest traegt (ohne eigenes
 * Budget der Sozialhilfe).
 */
public class WBBuildKostenaufteilungRestSozial extends WBBuildKostenaufteilungAbstract
{
	private final boolean iMitLeistungstypen;
	/**
	 * Optional; while it is null, rows are built without it.
	 */
	private Consumer<KostenaufteilungStationaer> iOtherDataHandler;

	/**
	 * @param pMitLeistungstypen die Zeilen erhalten die Leistungstypen selbst (sonst uebernimmt sie der
	 *            OtherDataHandler)
	 */
	public WBBuildKostenaufteilungRestSozial(LeistungsplanungsCache pLeistungsplanungsCache, Bereich<DanDate> pBereich, Long pSortierNr, PflegeartTyp pPflegeartTyp,
			boolean pMitLeistungstypen)
	{
		super(pLeistungsplanungsCache, pBereich, pSortierNr, pPflegeartTyp);
		iMitLeistungstypen = pMitLeistungstypen;
	}

	/** Ergaenzt jede gebildete Zeile (z.B. um Anteil und Leistungen einer anderen Zeile) */
	public void setOtherDataHandler(Consumer<KostenaufteilungStationaer> pHandler)
	{
		iOtherDataHandler = pHandler;
	}

	/** Je Sozialhilfe-Beziehung, die pBereich beruehrt, die Zeilen fuer die gemeinsamen Tage */
	@Override
	protected void buildZeilen(ArrayList<KostenaufteilungStationaer> pReturnList, Bereich<DanDate> pBereich, ArrayList<Bereich<DanDate>> pKostenaufteilungsBereiche)
			throws Exception
	{
		// Only relations of the Sozialhilfe type are used. Each relation's validity is intersected
		// with pBereich, so its rows cover only the days both share. If they do not overlap, no
		// rows are built for that relation.
		for (KostentraegerBeziehung lBeziehung : iLeistungsplanungsCache.queryKostentraegerBeziehungen(pBereich.getVon(), pBereich.getBis()))
		{
			if (KostentraegerArt.createSozialhilfeKostentraegerArt().equals(lBeziehung.getKostentraegerArt()))
			{
				ArrayList<Bereich<DanDate>> lBeziehungsBereich = liste(new WBBereich<>(lBeziehung.getGueltigVon(), lBeziehung.getGueltigBis()));
				addKostenaufteilungFuerBereiche(pKostenaufteilungsBereiche, new ArrayList<>(), iBereichHandler.getLogicalAND(lBeziehungsBereich, liste(pBereich),
						iComparator, iChanger, iMergeHandler), lBeziehung, pReturnList);
			}
		}
	}

	@Override
	protected KostenaufteilungStationaer buildKostenaufteilung(Bereich<DanDate> pBereich, KostentraegerBeziehung pBeziehung, ArrayList<KostenaufteilungStationaer> pReturnList,
			ArrayList<KostenaufteilungStationaer> pReturnListComplete) throws Exception
	{
		// pBereich is split at the boundaries of the rows already in pReturnListComplete, and each
		// part gets its own row.
		for (Bereich<DanDate> lTeil : buildKostenaufteilungsBereiche(pReturnListComplete, pBereich))
		{
			KostenaufteilungStationaer lZeile = createKostenaufteilungsZeile(lTeil, pBeziehung.getKostentraeger(), KostentraegerArt.createSozialhilfeKostentraegerArt());
			lZeile.setValue(KostenaufteilungStationaer.KOAS_ANTEIL_BEZEICHNUNG, "Anteil " + KostentraegerArt.createSozialhilfeKostentraegerArt());
			// The handler runs before the Leistungstypen step. Leistungstypen it adds to the row
			// take precedence, and the defaults below are added only if the list is still empty.
			if (iOtherDataHandler != null)
				iOtherDataHandler.accept(lZeile);
			if (iMitLeistungstypen && lZeile.getLeistungsList().isEmpty())
				addLeistungstypen(lZeile, getLeistungstypen());
			pReturnList.add(lZeile);
		}
		// The rows go straight into pReturnList, so there is no single row to return.
		return null;
	}

	/** Die Leistungstypen der Tagespflege ausser 43b und 84 Abs. 9 SGB XI (die traegt nur die Pflegekasse) */
	@Override
	protected ArrayList<Leistungstyp> getLeistungstypen()
	{
		// The removals compare by equals. The sort fixes the order of the types in the rows by
		// their Kostenaufteilung sort number.
		ArrayList<Leistungstyp> lTypen = Leistungstyp.getTagespflegeLeistungstypenMaske();
		lTypen.remove(Leistungstyp.createTyp43bSGBXI());
		lTypen.remove(Leistungstyp.createTyp84Abs9SGBXI());
		lTypen.sort(Comparator.comparing(pTyp -> pTyp.getSortierNrKostenaufteilung()));
		return lTypen;
	}
}
