/*
 * Computes the Pflegekennzahlen report. buildData evaluates every tile of every category for each
 * selected Mandant and stores one row per pair. buildModelExport copies those rows into a
 * DanRModel with seven fixed columns. buildData must run first, and the rows stay in the builder
 * until the next buildData.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen;

import dan.database.DanConnection;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogik;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.implementation.DanRColumnDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;

import java.util.ArrayList;

/**
 * Berechnet die Pflegekennzahlen: je ausgewaehltem Mandanten und Kachel eine Zeile mit Mandant,
 * Profitcenter-Nummer, Stichtag, Kategorie, Kachel-ID, Kachel und Wert.
 */
public class WBPflegekennzahlenReportBuilderNew
{
	/**
	 * Column names and classes are parallel arrays: index i of each describes column i, and every
	 * row array built in buildData must follow the same order.
	 */
	private static final String[] fSPALTEN = { "Mandant", "Profitcenter", "Stichtag", "Kategorie", "KachelID", "Kachel", "Wert" };
	private static final Class<?>[] fKLASSEN = { String.class, Integer.class, String.class, String.class, Long.class, String.class, Number.class };

	private final DanConnection iDanConnection;
	private final WBPflegekennzahlenFilterContainer iFilterContainer;
	private final ArrayList<Object[]> iZeilen = new ArrayList<Object[]>();

	/** @param pDanConnection null: die Verbindung der Anwendung */
	public WBPflegekennzahlenReportBuilderNew(DanConnection pDanConnection, WBPflegekennzahlenFilterContainer pFilterContainer)
	{
		iDanConnection = pDanConnection;
		iFilterContainer = pFilterContainer;
	}

	public void buildData() throws Exception
	{
		// A null iDanConnection falls back to the application's connection; the handler and every
		// Kontext share this one connection.
		DanConnection lDanConnection = iDanConnection != null ? iDanConnection : BusinessObjectUtil.getDanConnection();
		// Built once per buildData for all selected Mandanten, so each Mandant gets the
		// Dauersignal tiles flagged at any of them.
		WBPflegekennzahlenLogicHandler lHandler = new WBPflegekennzahlenLogicHandler(lDanConnection, iFilterContainer.getSelektierteMandanten());
		// Cleared after the handler is built, so a failure while building keeps the previous rows,
		// and repeated calls do not pile up rows.
		iZeilen.clear();
		for (Mandant lMandant : iFilterContainer.getSelektierteMandanten())
		{
			// One Kontext per Mandant, carrying the Pflegearten selected for that Mandant and the
			// Stichtag.
			MandantAuswertungLogik.Kontext lKontext = new MandantAuswertungLogik.Kontext(lDanConnection, lMandant,
					iFilterContainer.getSelektiertePflegearten(lMandant), iFilterContainer.getStichtag());
			for (WBPflegekennzahlenLogicHandler.PflegekennzahlenKategorieAbstract lKategorie : lHandler.getKategorien())
			{
				for (MandantAuswertungLogik lLogik : lKategorie.getLogiken())
				{
					// Row count example: with two Dauersignal tiles and two fixed tiles in the one
					// category, three Mandanten give 3 times 4 = 12 rows; the Wert column comes
					// from berechne.
					iZeilen.add(new Object[] { lMandant.getBezeichnung(), lMandant.getAlloheimProfitcenterNummer(),
						iFilterContainer.getStichtag().toDateString(), lKategorie.getBezeichnung(), Long.valueOf(lLogik.getID()), lLogik.getBezeichnung(),
						lLogik.berechne(lKontext) });
				}
			}
		}
	}

	/** Das Modell der berechneten Zeilen; null ohne Zeilen */
	public DanRModel buildModelExport() throws Exception
	{
		// With no selected Mandanten or no tiles, there are no rows, and no model is built.
		if (iZeilen.isEmpty())
		{
			return null;
		}
		DanRModelDefDefault lModelDef = new DanRModelDefDefault("Pflegekennzahlen");
		for (int i = 0; i < fSPALTEN.length; i++)
		{
			lModelDef.addColumnDef(new DanRColumnDefDefault(fSPALTEN[i], fKLASSEN[i]));
		}
		DanRModelDefault lModel = new DanRModelDefault(lModelDef);
		for (int lZeile = 0; lZeile < iZeilen.size(); lZeile++)
		{
			for (int lSpalte = 0; lSpalte < fSPALTEN.length; lSpalte++)
			{
				// A row's index in the model equals its index in iZeilen.
				lModel.setValueAt(iZeilen.get(lZeile)[lSpalte], lZeile, lSpalte);
			}
		}
		return lModel;
	}
}
