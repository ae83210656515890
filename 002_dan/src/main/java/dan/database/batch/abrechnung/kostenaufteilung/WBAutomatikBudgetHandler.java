/*
 * Creates the resident's missing claims on the automatically applied Pflegekasse budgets for the
 * period of a Pflegestufenhistorie. The handler is built around one history, and createGGFBudgets
 * does all the work. It reads the claims the resident already has for that period, then saves a
 * new BudgetAnspruch for each budget marked ANTEIL_PFLEGEKASSE_AUTOMATISCH that has no claim yet.
 * Each new claim covers exactly the history's validity.
 */
package dan.database.batch.abrechnung.kostenaufteilung;

import dan.stammdaten.businessObjects.Budget;
import dan.stammdaten.businessObjects.BudgetAnspruch;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;

import java.util.ArrayList;

/**
 * Legt nach dem Speichern einer Pflegestufenhistorie mit Pflegegrad 1 bis 5 die Ansprueche des Bewohners auf die
 * automatischen Budgets der Pflegekasse an, soweit er fuer den Zeitraum noch keinen hat.
 */
public class WBAutomatikBudgetHandler
{
	private final Pflegestufenhistorie iHistorie;

	public WBAutomatikBudgetHandler(Pflegestufenhistorie pHistorie)
	{
		iHistorie = pHistorie;
	}

	public void createGGFBudgets() throws Exception
	{
		// A history without a Pflegestufe, or with one outside grades 1 to 5, creates nothing.
		if (iHistorie.getPflegestufe() == null || !iHistorie.getPflegestufe().isGrad1_5())
			return;
		ArrayList<BudgetAnspruch> lVorhanden = BudgetAnspruch.queryAnsprueche(iHistorie.getBewohner(), iHistorie.getGueltigVon(), iHistorie.getGueltigBis());
		for (Budget lBudget : BusinessObjectUtil.queryAll(Budget.class))
		{
			// Any claim the query returns for the budget blocks a new one, even if that claim
			// covers only part of the history's period.
			if (BudgetKennzeichen.ANTEIL_PFLEGEKASSE_AUTOMATISCH.equals(lBudget.getKennzeichen())
					&& lVorhanden.stream().noneMatch(pAnspruch -> pAnspruch.getBudget().equals(lBudget)))
			{
				BudgetAnspruch lAnspruch = new BudgetAnspruch();
				lAnspruch.setValue(BudgetAnspruch.BUAN_PERSCLIENT_ID, iHistorie.getBewohner());
				lAnspruch.setValue(BudgetAnspruch.BUAN_BUDG_ID, lBudget);
				lAnspruch.setValue(BudgetAnspruch.BUAN_GUELTIG_VON, iHistorie.getGueltigVon());
				lAnspruch.setValue(BudgetAnspruch.BUAN_GUELTIG_BIS, iHistorie.getGueltigBis());
				// Each claim is saved on its own, immediately, inside the loop.
				lAnspruch.save(null);
			}
		}
	}
}
