/*
 * Builds a report of fluid intake and output per day. setData decides which days go in and which
 * totals are used. buildDocument writes one row per day (unless only the total is wanted), then a
 * "Summe" row and an "Einfuhr je Tag" row, plus a one-cell header model with the planned drinking
 * amount. The constructor sets the resident and setData overwrites it. setData has to run before
 * buildDocument, because iSumme is set only there.
 */
package dan.zippzapp.manuelleDok.fluessigkeitsmanagement;

import java.util.ArrayList;
import java.util.List;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.print.builder.DanRGeneralPreferencesClassic;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.project.reporter.core.util.DanRReportDocument;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.GeplanteTrinkmenge;
import dan.zippzapp.pflegedok.PflegeDokuTrinkplanPanel;
import dan.zippzapp.pflegedok.TrinkplanDayData;
import dan.zippzapp.pflegedok.TrinkplanSummeData;

/**
 * Druck des Fluessigkeitsmanagements: Ein- und Ausfuhr je Tag mit Bilanz, dazu die Summe, die
 * durchschnittliche Einfuhr je Tag und die geplante Trinkmenge. Ist ein Tag gewaehlt, nur dieser.
 */
public class MDFluessigkeitsmanagementReportHandler {

	private Bewohner iBewohner;
	/**
	 * Starts empty, so a report without days still has its two summary rows.
	 */
	private List<TrinkplanDayData> iTage = new ArrayList<>();
	private TrinkplanSummeData iSumme;
	private GeplanteTrinkmenge iGeplant;
	private boolean iNurGesamtsumme;

	public MDFluessigkeitsmanagementReportHandler(Bewohner pBewohner) {
		iBewohner = pBewohner;
	}

	/**
	 * @param pTage die Tage mit ihren Summen
	 * @param pGewaehlt der gewaehlte Tag (null: alle)
	 * @param pDayData ein vorgegebener Tag statt der Auswahl (null: keiner)
	 * @param pSummeData vorgegebene Summe (null: aus den Tagen)
	 * @param pGesamtsumme nur die Gesamtsumme drucken
	 */
	public void setData(Bewohner pBewohner, List<TrinkplanDayData> pTage, TrinkplanDayData pGewaehlt, PflegeDokuTrinkplanPanel pPanel,
			GeplanteTrinkmenge pGeplant, TrinkplanDayData pDayData, TrinkplanSummeData pSummeData, boolean pGesamtsumme) {
		iBewohner = pBewohner;
		// A given day takes precedence over the selected one. If either exists, only that day is
		// printed; otherwise all of pTage are printed, and if pTage is null there are no days.
		TrinkplanDayData lTag = pDayData != null ? pDayData : pGewaehlt;
		iTage = new ArrayList<>();
		if (lTag != null) {
			iTage.add(lTag);
		} else if (pTage != null) {
			iTage.addAll(pTage);
		}
		// Without a given sum it is computed from the chosen days, so with one selected day the
		// "Summe" row shows that day's values.
		iSumme = pSummeData != null ? pSummeData : new TrinkplanSummeData(iTage);
		iGeplant = pGeplant;
		iNurGesamtsumme = pGesamtsumme;
	}

	public DanRReportDocument buildDocument() {
		DanRFlexibleModelDef lDef = new DanRFlexibleModelDef("FLUESSIGKEIT");
		lDef.addColumnDef(new DanRFlexibleColumnDef("Tag", String.class, true, 3, null, "TAG"));
		lDef.addColumnDef(new DanRFlexibleColumnDef("Einfuhr (ml)", Long.class, true, 3, null, "EINFUHR"));
		lDef.addColumnDef(new DanRFlexibleColumnDef("Ausfuhr (ml)", Long.class, true, 3, null, "AUSFUHR"));
		lDef.addColumnDef(new DanRFlexibleColumnDef("Bilanz (ml)", Long.class, true, 3, null, "BILANZ"));
		DanRFlexibleModel lModel = new DanRFlexibleModel(lDef);
		int lRow = 0;
		// With only the total wanted, the day rows are left out, but the sum still comes from all
		// chosen days.
		if (!iNurGesamtsumme) {
			for (TrinkplanDayData lTag : iTage) {
				zeile(lModel, lRow++, lTag.getTag().toDateString(), lTag.getEinfuhr(), lTag.getAusfuhr(), lTag.getBilanz());
			}
		}
		// For example, with three days the day rows are 0 to 2, "Summe" is row 3 and "Einfuhr je
		// Tag" row 4.
		zeile(lModel, lRow++, "Summe", iSumme.getEinfuhr(), iSumme.getAusfuhr(), iSumme.getBilanz());
		// Only the intake column has a value in this row; output and balance are null.
		zeile(lModel, lRow, "Einfuhr je Tag", iSumme.getEinfuhrProTag(), null, null);
		DanRFlexibleModelDef lKopfDef = new DanRFlexibleModelDef("KOPF");
		lKopfDef.addColumnDef(new DanRFlexibleColumnDef("Geplante Trinkmenge", String.class, true, 8, null, "GEPLANT"));
		DanRFlexibleModel lKopf = new DanRFlexibleModel(lKopfDef);
		// Shows "keine" when no planned drinking amount is given.
		lKopf.setValueAt(iGeplant == null ? "keine" : iGeplant.toString(), 0, 0);
		DanRReportDocumentClassicDefault lDocument = new DanRReportDocumentClassicDefault(new DanRGeneralPreferencesClassic(), lModel, lKopf, 2,
				true, "MD_FLUESSIGKEITSMANAGEMENT", "Flüssigkeitsmanagement");
		lDocument.setBewohner(iBewohner);
		return lDocument;
	}

	/**
	 * The Long values go into the model as they are, including null.
	 */
	private static void zeile(DanRFlexibleModel pModel, int pRow, String pText, Long pEinfuhr, Long pAusfuhr, Long pBilanz) {
		pModel.setValueAt(pText, pRow, 0);
		pModel.setValueAt(pEinfuhr, pRow, 1);
		pModel.setValueAt(pAusfuhr, pRow, 2);
		pModel.setValueAt(pBilanz, pRow, 3);
	}
}
