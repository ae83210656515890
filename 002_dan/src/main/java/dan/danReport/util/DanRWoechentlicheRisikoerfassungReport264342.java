/*
 * Asks for a reference date, loads the clients of the current Mandant with their risk values, and
 * splits the data builder's columns into several flat models, each printed as a separate document
 * of one DanRReportTable. Every block starts with the Bewohner column holding the row text, so the
 * rows line up across blocks. The column widths drive both the splitting here and the choice
 * between portrait and landscape in MDDanReporterReportHandler.
 */
package dan.danReport.util;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.util.DanRWoechentlicheRisikoerfassungDataBuilder264342.MRisiko264342DataLine;
import dan.danReport.util.DanRWoechentlicheRisikoerfassungDataBuilder264342.Risiko264342ColumnDef;
import dan.danReport.util.allergienKostform.MDDanReporterReportHandler;
import dan.database.DanConnection;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.rreport.DanRReportTable;
import dan.stammdaten.businessObjects.Bewohner;
import dan.util.DanDate;
import dan.util.Uhr;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Startet die woechentliche Risikoerfassung (Menue "Berichte"): die am eingegebenen Stichtag aufgenommenen
 * Bewohner des aktuellen Mandanten, je Bewohner eine Zeile mit den Spalten des Datenaufbaus und die Summe,
 * in der Druckvorschau. Die Spalten (Breiten in cm) stehen in Bloecken, die quer auf eine Seite passen,
 * jeder Block mit der Spalte Bewohner.
 */
public class DanRWoechentlicheRisikoerfassungReport264342 {

	private static final String TITEL = "Wöchentliche Risikoerfassung";
	/** Breite eines Blocks in cm: etwas weniger als die Druckflaeche von A4 quer (26,7), damit ein Datum in seine Spalte (2) passt */
	private static final double fBREITE_QUER_CM = 25;
	private static final double fBREITE_BEWOHNER_CM = 4;

	public static void start() {
		Window lOwner = Application.getInstance().getOwner();
		try {
			// Cancel gives null and ends without a report; text that DanDate cannot parse throws
			// and is shown by the catch below.
			String lStichtag = JOptionPane.showInputDialog(lOwner, "Stichtag (TT.MM.JJJJ)", Uhr.getTime().toDateString());
			if (lStichtag != null) {
				print(lOwner, new DanDate(lStichtag.trim()));
			}
		} catch (Exception pEx) {
			AbstractController.showErrorMessage(pEx, lOwner);
		}
	}

	private static void print(Window pOwner, DanDate pStichtag) throws Exception {
		DanConnection lConnection = Application.getInstance().getDanConnection();
		// The date is passed as both the start and the end of the range.
		ArrayList<Bewohner> lBewohner = Bewohner.queryBewohnerNachladenAusListe(
				Bewohner.queryBewohner(lConnection.getCurrentMandant(), pStichtag, pStichtag, null, null, new ArrayList<Bewohner>()));
		ArrayList<MRisiko264342DataLine> lZeilen = new DanRWoechentlicheRisikoerfassungDataBuilder264342(null, lBewohner, pStichtag, lConnection)
				.buildData();
		ArrayList<DanRModelDefault> lBloecke = new ArrayList<DanRModelDefault>();
		DanRModelDefault lModel = null;
		double lBreite = 0;
		for (Risiko264342ColumnDef lSpalte : DanRWoechentlicheRisikoerfassungDataBuilder264342.LIST_ALL) {
			// A new block opens for the first column and whenever the next column would push the
			// total past 25 cm. Starting at 4 cm for Bewohner, columns of 2 cm fit ten to a block
			// (4 + 20 = 24), and the eleventh (26) starts the next block. A column wider than 21
			// cm still goes into its new block on its own.
			if (lModel == null || lBreite + lSpalte.getReportWidth() > fBREITE_QUER_CM) {
				lModel = new DanRModelDefault(new DanRFlexibleModelDef(TITEL));
				addSpalte(lModel, "Bewohner", fBREITE_BEWOHNER_CM);
				for (int i = 0; i < lZeilen.size(); i++) {
					lModel.setValueAt(lZeilen.get(i).toString(), i, 0);
				}
				lBloecke.add(lModel);
				lBreite = fBREITE_BEWOHNER_CM;
			}
			int lSpaltenIndex = addSpalte(lModel, lSpalte.getName(), lSpalte.getReportWidth());
			for (int i = 0; i < lZeilen.size(); i++) {
				// The value is looked up in the row's extra map under the column name and turned
				// into text by the column itself.
				lModel.setValueAt(lSpalte.convertToString(lZeilen.get(i).getExtraMap().get(lSpalte.getName())), i, lSpaltenIndex);
			}
			lBreite += lSpalte.getReportWidth();
		}
		DanRReportTable lReport = new DanRReportTable(pOwner, (String) null);
		for (DanRModelDefault lBlock : lBloecke) {
			// Each block becomes its own document; blocks wider than 18 cm come out in landscape.
			MDDanReporterReportHandler lHandler = new MDDanReporterReportHandler();
			lHandler.setData(null, lBlock, TITEL, TITEL);
			lReport.addDocument(lHandler.buildDocument());
		}
		lReport.addHeaderObject("Stichtag " + pStichtag);
		lReport.setBezeichnung(TITEL);
		lReport.print(null, true, null, false, null, false, false, null);
	}

	/**
	 * Returns the column count less one as the index the caller writes under, so the Bewohner
	 * column of a new block gets 0, which matches the values written to column 0. The cast holds
	 * because print builds every block on a DanRFlexibleModelDef.
	 */
	private static int addSpalte(DanRModelDefault pModel, String pName, double pBreiteCm) {
		DanRFlexibleColumnDef lSpalte = new DanRFlexibleColumnDef(pName, String.class);
		lSpalte.setMDSize(pBreiteCm);
		((DanRFlexibleModelDef) pModel.getModelDef()).addColumnDef(lSpalte);
		return pModel.getModelDef().getColumnCount() - 1;
	}
}
