/*
 * Creates one Sozialhilfe row for each date range of every Sozialhilfe budget, after splitting
 * that range against the rows already in pReturnList. Each row gets the relationship's cost bearer
 * and type, the budget and its Kennzeichen as type, and the Tagespflege service types without 43b
 * and 84 Abs. 9. Rows are added to pReturnList directly, and the method returns null.
 */
package dan.database.batch.abrechnung.kostenaufteilung;

import dan.database.batch.abrechnung.LeistungsplanungsCache;
import dan.stammdaten.businessObjects.Budget;
import dan.stammdaten.businessObjects.KostenaufteilungStationaer;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.bereiche.BereichHandler.Bereich;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class WBBuildKostenaufteilungSozial extends WBBuildKostenaufteilungRestSozial
{

	public WBBuildKostenaufteilungSozial(LeistungsplanungsCache pLeistungsplanungsCache, Bereich<DanDate> pBereich, Long pSortierNr, PflegeartTyp pPflegeartTyp)
	{
		// This passes false for the flag that WBBuildKostenaufteilungRest sets from whether
		// another row was given.
		super(pLeistungsplanungsCache, pBereich, pSortierNr, pPflegeartTyp, false);
	}

	@Override
	protected KostenaufteilungStationaer buildKostenaufteilung(Bereich<DanDate> pBereich, KostentraegerBeziehung pBeziehung, ArrayList<KostenaufteilungStationaer> pReturnList,
			ArrayList<KostenaufteilungStationaer> pReturnListComplete) throws Exception
	{
		HashMap<Budget, ArrayList<Bereich<DanDate>>> lHashMap = getBudgetZeitraeume(BudgetKennzeichen.SOZIALHILFE, pBereich).getMainBudgetMap();

		// A missing budget map produces no rows.
		if (lHashMap != null)
		{
			for (Budget lBudget : lHashMap.keySet())
			{
				for (Bereich<DanDate> lBereich : lHashMap.get(lBudget))
				{
					// Each budget range is split into sub-ranges against the rows already in
					// pReturnList, and one row is created for each sub-range.
					ArrayList<Bereich<DanDate>> lZusammenbereicheList = buildKostenaufteilungsBereiche(pReturnList, lBereich);

					for (Bereich<DanDate> lZusammenbereiche : lZusammenbereicheList)
					{
						KostenaufteilungStationaer lKostenaufteilungStationaer = createKostenaufteilungsZeile(lZusammenbereiche, pBeziehung.getKostentraeger(),
								pBeziehung.getKostentraegerArt());
						lKostenaufteilungStationaer.setValue("KOAS_ANTEIL_BEZEICHNUNG", "Anteil " + KostentraegerArt.createSozialhilfeKostentraegerArt());
						lKostenaufteilungStationaer.setValue("KOAS_BUDG_ID", lBudget);

						// The row type is the budget's own Kennzeichen, not a fixed value.
						lKostenaufteilungStationaer.setValue("KOAS_TYP", lBudget.getKennzeichen());

						// A new mask is fetched for each row; unlike getTypen in
						// WBBuildKostenaufteilungRest, 43b and 84 Abs. 9 are always removed here.
						ArrayList<Leistungstyp> lTagespflegeLeistungstypen = Leistungstyp.getTagespflegeLeistungstypenMaske();
						lTagespflegeLeistungstypen.remove(Leistungstyp.createTyp43bSGBXI());
						lTagespflegeLeistungstypen.remove(Leistungstyp.createTyp84Abs9SGBXI());
						lTagespflegeLeistungstypen.sort(Comparator.comparing(t -> t.getSortierNrKostenaufteilung()));
						addLeistungstypen(lKostenaufteilungStationaer, lTagespflegeLeistungstypen);

						pReturnList.add(lKostenaufteilungStationaer);
					}
				}
			}
		}
		// The result is in pReturnList, so null is returned.
		return null;
	}

}
