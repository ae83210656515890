/*
 * Builds the remaining cost-split rows for a period: self-payer rows for each person's ranges,
 * plus social-welfare rest rows for the parts of the period with no Sozialhilfe budget.
 * buildZeilen first collects those social-welfare rest rows, merges their overlapping ranges, and
 * looks for the empty ranges left inside the period. It passes those ranges to the inherited
 * addKostenaufteilungFuerBereiche and then appends the rest rows. The fields set by setBeihilfe
 * are shared by the whole build. When another row is given, each new row copies that row's share,
 * budget, type and services; otherwise Tagespflege service types are attached.
 */
package dan.database.batch.abrechnung.kostenaufteilung;

import dan.database.batch.abrechnung.LeistungsplanungsCache;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.Budget;
import dan.stammdaten.businessObjects.KostenaufteilungLeistung;
import dan.stammdaten.businessObjects.KostenaufteilungStationaer;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Prozentsatz;
import dan.util.ZeitPeriode;
import dan.util.bereiche.BereichHandler.Bereich;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class WBBuildKostenaufteilungRest extends WBBuildKostenaufteilungAbstract
{
	/**
	 * Beihilfe percentage; when non-null, it replaces the other row's share and drives the row
	 * label.
	 */
	private Prozentsatz iBeihilfe;

	/**
	 * Row whose share, budget, type and services are copied into new rows; null selects the
	 * service-type path in setOtherData.
	 */
	private KostenaufteilungStationaer iOtherZeile;

	/**
	 * When true, no social-welfare rest rows are built and the copied rows are assigned to the
	 * Pflegekasse.
	 */
	private boolean iAnPK = false;

	public WBBuildKostenaufteilungRest(LeistungsplanungsCache pLeistungsplanungsCache, Bereich<DanDate> pBereich, Long pSortierNr, PflegeartTyp pPflegeartTyp)
	{
		super(pLeistungsplanungsCache, pBereich, pSortierNr, pPflegeartTyp);
	}

	@Override
	protected void buildZeilen(ArrayList<KostenaufteilungStationaer> pReturnList, Bereich<DanDate> pBereich, ArrayList<Bereich<DanDate>> pKostenaufteilungsBereiche)
			throws Exception
	{
		ArrayList<KostenaufteilungStationaer> lRestList = buildRestSozialamt(pBereich, pKostenaufteilungsBereiche);

		// The rest rows are sorted and merged before the gap search, so overlapping rows count
		// once when the empty ranges of pBereich are found.
		ArrayList<Bereich<DanDate>> lList = iBereichHandler.zusammenfuegenAlleZeitueberlappungen(iBereichHandler.sort(new ArrayList<>(lRestList), iComparator), iComparator,
				iChanger, iMergeHandler);
		ArrayList<Bereich<DanDate>> lBereichList = iBereichHandler.sucheLeereBereiche(pBereich.getVon(), pBereich.getBis(), new ArrayList<>(lList), iComparator, iChanger,
				iMergeHandler);

		addKostenaufteilungFuerBereiche(pKostenaufteilungsBereiche, lRestList, lBereichList, null, pReturnList);
		pReturnList.addAll(lRestList);
	}

	private ArrayList<KostenaufteilungStationaer> buildRestSozialamt(Bereich<DanDate> pBereich, ArrayList<Bereich<DanDate>> pKostenaufteilungsBereiche) throws Exception
	{
		ArrayList<KostenaufteilungStationaer> lRestList = new ArrayList<>();

		// With iAnPK set, the list stays empty and buildZeilen only fills the gaps.
		if (!iAnPK)
		{
			HashMap<Budget, ArrayList<Bereich<DanDate>>> lHashMap = getBudgetZeitraeume(BudgetKennzeichen.SOZIALHILFE, pBereich).getMainBudgetMap();
			ArrayList<Bereich<DanDate>> lAnspruchBereiche = new ArrayList<>();

			// A missing budget map leaves lAnspruchBereiche empty, so no range counts as covered
			// by a Sozialhilfe budget.
			if (lHashMap != null)
			{
				for (Budget lBudget : lHashMap.keySet())
				{
					lAnspruchBereiche.addAll(lHashMap.get(lBudget));
				}
			}

			ArrayList<Bereich<DanDate>> lOhneAnspruch = iBereichHandler.sucheLeereBereiche(pBereich.getVon(), pBereich.getBis(), iBereichHandler.sort(lAnspruchBereiche, iComparator),
					iComparator, iChanger, iMergeHandler);
			lOhneAnspruch = filterAlleInnerhalbZeitraum(lOhneAnspruch);

			// The last argument is true only when no other row was given through setBeihilfe.
			WBBuildKostenaufteilungRestSozial lRestSozial = new WBBuildKostenaufteilungRestSozial(iLeistungsplanungsCache, pBereich, iSortierNr, iPflegeartTyp,
					iOtherZeile == null);
			// The handler passes a null list, so setOtherData always drops 43b and 84 Abs. 9 from
			// these rows when no other row is set.
			lRestSozial.setOtherDataHandler(pKostenaufteilung -> setOtherData(pKostenaufteilung, null));

			for (Bereich<DanDate> lBereich : lOhneAnspruch)
			{
				// Every range without a Sozialhilfe budget adds its rows to the same lRestList.
				lRestSozial.buildZeilen(lRestList, lBereich, pKostenaufteilungsBereiche);
			}
		}

		return lRestList;
	}

	@Override
	protected KostenaufteilungStationaer buildKostenaufteilung(Bereich<DanDate> pBereich, KostentraegerBeziehung pBeziehung, ArrayList<KostenaufteilungStationaer> pReturnList,
			ArrayList<KostenaufteilungStationaer> pReturnListComplete) throws Exception
	{
		// Rows go straight into pReturnList; the method always returns null.
		HashMap<Person, ArrayList<Bereich<DanDate>>> lMap = getSelbstzahlerBereiche(pBereich);

		for (Person lPerson : lMap.keySet())
		{
			for (Bereich<DanDate> lBereich : lMap.get(lPerson))
			{
				KostenaufteilungStationaer lKostenaufteilungStationaer = createKostenaufteilungsZeile(lBereich, lPerson, KostentraegerArt.createSelbstzahlerKostentraegerArt());
				lKostenaufteilungStationaer.setValue("KOAS_ANTEIL_BEZEICHNUNG", "Anteil " + KostentraegerArt.createSelbstzahlerKostentraegerArt());

				// pReturnListComplete is the list that getTypen checks for overlapping Pflegekasse
				// rows.
				setOtherData(lKostenaufteilungStationaer, pReturnListComplete);

				pReturnList.add(lKostenaufteilungStationaer);
			}
		}

		return null;
	}

	private void setOtherData(KostenaufteilungStationaer pKostenaufteilungStationaer, ArrayList<KostenaufteilungStationaer> pReturnList)
	{
		try
		{
			if (iOtherZeile != null)
			{
				if (iBeihilfe != null)
				{
					pKostenaufteilungStationaer.setValue("KOAS_BEIHILFE_KZ", Boolean.TRUE);
					pKostenaufteilungStationaer.setValue("KOAS_ANTEIL", iBeihilfe);
					// The label starts with the other row's budget unless the type is
					// LEISTUNGSZUSCHLAG_43C or the budget is null. It adds the 43c text for that
					// type and an extra word for both Pflegekasse types, and it ends with the
					// percentage and "%".
					pKostenaufteilungStationaer
							.setValue("KOAS_ANTEIL_BEZEICHNUNG",
									(!BudgetKennzeichen.LEISTUNGSZUSCHLAG_43C.equals(iOtherZeile.getTyp()) && iOtherZeile.getBudget() != null ? iOtherZeile.getBudget() + " "
											: "")
											+ (BudgetKennzeichen.LEISTUNGSZUSCHLAG_43C.equals(iOtherZeile.getTyp()) ? "<x> Leistungszuschlag nach \u00a743 c SGB XI " : "")
											+ "Beihilfe " + (BudgetKennzeichen.ANTEIL_PFLEGEKASSE_AUTOMATISCH.equals(iOtherZeile.getTyp())
													|| BudgetKennzeichen.ANTEIL_PFLEGEKASSE.equals(iOtherZeile.getTyp()) ? "<Zweck> " : "")
											+ iBeihilfe.toStringGgfOhneKomma() + "%");
				}
				else
				{
					// Without Beihilfe, the other row's share is taken over unchanged.
					pKostenaufteilungStationaer.setValue("KOAS_ANTEIL", iOtherZeile.getAnteil());
				}

				// Leistung übernehmen
				uebernehmeOtherKostenaufteilung(pKostenaufteilungStationaer);

				// The cost bearer becomes the Pflegekasse, and without Beihilfe the other row's
				// label replaces the self-payer label.
				if (iAnPK)
				{
					pKostenaufteilungStationaer.setValue("KOAS_KOSTENTRAEGER", KostentraegerArt.createPflegekasseKostentraegerArt());
					if (iBeihilfe == null)
					{
						pKostenaufteilungStationaer.setValue("KOAS_ANTEIL_BEZEICHNUNG",
								iOtherZeile.getValue("KOAS_ANTEIL_BEZEICHNUNG"));
					}
				}
			}
			else
			{
				// Without another row, the Tagespflege service types come from getTypen.
				addLeistungstypen(pKostenaufteilungStationaer, getTypen(pKostenaufteilungStationaer, pReturnList));
			}
		}
		catch (Exception lEx)
		{
			// Checked exceptions are wrapped so this method can run inside the handler lambda,
			// which declares no throws clause.
			throw new DanWrappedRunTimeException(lEx);
		}

	}

	/**
	 * Each service is cloned and pointed at the new row, so the other row's service objects are
	 * not attached to a second row.
	 */
	private void uebernehmeOtherKostenaufteilung(KostenaufteilungStationaer lKostenaufteilungStationaer)
	{
		lKostenaufteilungStationaer.setValue("KOAS_MAXBETRAG", iOtherZeile.getMaxBetrag());
		lKostenaufteilungStationaer.setValue("KOAS_BUDG_ID", iOtherZeile.getBudget());
		lKostenaufteilungStationaer.setValue("KOAS_TYP", iOtherZeile.getTyp());

		for (KostenaufteilungLeistung lLeistung : iOtherZeile.getLeistungsList())
		{
			KostenaufteilungLeistung lClone = (KostenaufteilungLeistung) lLeistung.clone();
			lClone.setValue("KOAL_KOAS_ID", lKostenaufteilungStationaer);
			lKostenaufteilungStationaer.addLeistung(lClone);
		}
	}

	/**
	 * Returns a new empty list; service types are attached per row in setOtherData instead.
	 */
	@Override
	protected ArrayList<Leistungstyp> getLeistungstypen()
	{
		return new ArrayList<>();
	}

	private ArrayList<Leistungstyp> getTypen(KostenaufteilungStationaer pKostenaufteilungStationaer, ArrayList<KostenaufteilungStationaer> pReturnList)
	{
		ArrayList<Leistungstyp> lTagespflegeLeistungstypen = Leistungstyp.getTagespflegeLeistungstypenMaske();

		// Ohne Liste oder bei zeitlich überschneidender Pflegekassen-Zeile entfallen 43b und 84 Abs. 9
		if (pReturnList == null || pReturnList.stream().anyMatch(pKostenaufteilung -> ZeitPeriode.hatUeberschneidung(pKostenaufteilungStationaer.getVon(),
				pKostenaufteilungStationaer.getBis(), pKostenaufteilung.getVon(), pKostenaufteilung.getBis())
				&& KostentraegerArt.createPflegekasseKostentraegerArt().equals(pKostenaufteilung.getKostentraegerArt())))
		{
			lTagespflegeLeistungstypen.remove(Leistungstyp.createTyp43bSGBXI());
			lTagespflegeLeistungstypen.remove(Leistungstyp.createTyp84Abs9SGBXI());
		}

		// The order follows each type's kostenaufteilung sort number.
		lTagespflegeLeistungstypen.sort(Comparator.comparing(t -> t.getSortierNrKostenaufteilung()));

		return lTagespflegeLeistungstypen;
	}

	/**
	 * Call this before building; a null pBeihilfeZeile keeps the service-type path, and
	 * pSeparateRechnung is stored as iAnPK.
	 */
	public void setBeihilfe(Prozentsatz pBeihilfe, KostenaufteilungStationaer pBeihilfeZeile, boolean pSeparateRechnung)
	{
		iBeihilfe = pBeihilfe;
		iOtherZeile = pBeihilfeZeile;
		iAnPK = pSeparateRechnung;
	}

}
