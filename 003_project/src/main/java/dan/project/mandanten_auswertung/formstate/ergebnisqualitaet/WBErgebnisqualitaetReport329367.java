package dan.project.mandanten_auswertung.formstate.ergebnisqualitaet;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.project.mandanten_auswertung.formstate.allgemein.report.WBMandantenAuswertungReport;
import dan.project.reporter.core.model.DanRColumnDef;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.export.ExcelExportContainer;
import dan.stammdaten.businessObjects.Mandant;
import dan.util.DanDate;

/**
 * 
 * Input: eine Zeile je Mandant (Spalte "Mandanten" plus Kategorie-Spalten),
 * die letzte Zeile enthaelt den Benchmark.<br>
 * <br>
 * Output: je Mandant und Kategorie eine Zeile mit den Spalten<br>
 * Datum, Segment, Kategorie, Wert, Kommentar, Korian_Benchmark<br>
 * <br>
 * Numerische Werte landen in "Wert", alle anderen in "Kommentar".<br>
 */
public class WBErgebnisqualitaetReport329367 extends WBErgebnisqualitaetReport
{
	private DanDate iStichtag;
	private String iColDatum;
	private String iColSegment;
	private String iColKategorie;
	private String iColWert;
	private String iColKommentar;
	private String iColBenchmark;
	private DanRFlexibleModel iZiel;
	private DanRModel iQuelle;
	private int iZielRow;
	private int iQuelleRow;
	private Integer iSegmentValue;

	/**
	 * Konstruktor
	 * @param pFilterContainer
	 * @param pExcelExportContainer
	 * @param pStichtag
	 */
	public WBErgebnisqualitaetReport329367(WBErgebnisqualitaetFilterContainer pFilterContainer, ExcelExportContainer pExcelExportContainer, DanDate pStichtag)
	{
		super(pFilterContainer, pExcelExportContainer);
		iStichtag = pStichtag;
	}

	/**
	 * Ausführung
	 *
	 * @param pBuilder
	 * @param pQuelle
	 * @param pCurrentTimeMillis
	 */
	@Override
	protected void exportData(WBMandantenAuswertungReport.WBReportBuilderMandantenAuswertung pBuilder, DanRModel pQuelle, long pCurrentTimeMillis) throws Exception
	{
		iColDatum = "Datum";
		iColSegment = "Segment";
		iColKategorie = "Kategorie";
		iColWert = "Wert";
		iColKommentar = "Kommentar";
		iColBenchmark = "Korian_Benchmark";

		DanRFlexibleModelDef lModelDef = new DanRFlexibleModelDef("Export");
		lModelDef.addColumnDef(new DanRFlexibleColumnDef(iColDatum, String.class));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef(iColSegment, Integer.class));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef(iColKategorie, String.class));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef(iColWert, Double.class));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef(iColKommentar, String.class));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef(iColBenchmark, String.class));
		iZiel = new DanRFlexibleModel(lModelDef);

		// The source model carries the actual table as a nested model in cell (0, 0).
		iQuelle = (DanRModel)pQuelle.getValueAt(0, 0);
		iZielRow = 0;
		// die letzte Zeile (Benchmark) wird nicht als Mandant ausgegeben
		for (iQuelleRow = 0; iQuelleRow < iQuelle.getRowCount() - 1; iQuelleRow ++)
		{
			// The segment is the profit center number derived from the Mandant name in column
			// "Mandanten"; it is the same for every category row of that Mandant.
			iSegmentValue = Mandant.getAlloheimProfitcenterNummer((String)iQuelle.getValueAt(iQuelleRow, "Mandanten"));
			for (DanRColumnDef lColumnDef : iQuelle.getModelDef())
			{
				// The name column is the row key, not a category, so it yields no output row.
				if (lColumnDef.getUniqueName().equalsIgnoreCase("Mandanten"))
				{
					continue;
				}

				// Each remaining column yields one output row, so n Mandanten and k categories
				// give n * k rows.
				addZeile(lColumnDef.getUniqueName());
			}

		}
		super.exportData(pBuilder, iZiel, pCurrentTimeMillis);
	}

	/**
	 * Befüllung der Ziel-Tabelle:<br>
	 * Datum, Segment, Kategorie, Wert, Kommentar, Korian_Benchmark
	 */
	private void addZeile(String pSpalte) throws Exception
	{
		iZiel.setValueAt(iStichtag.toDateString(), iZielRow, iColDatum);
		
		
		iZiel.setValueAt(iSegmentValue, iZielRow, iColSegment);
		
		Object lWertValue = iQuelle.getValueAt(iQuelleRow, pSpalte);
		// The benchmark is read from the last source row in the same column, so every row carries
		// its category's benchmark.
		Object lBenchmarkValue = iQuelle.getValueAt(iQuelle.getRowCount() - 1, pSpalte);
		// Kategorie
		iZiel.setValueAt(pSpalte, iZielRow, iColKategorie);

		// Wert vs. Kommentar
		if (lWertValue instanceof Double)
		{
			iZiel.setValueAt(lWertValue, iZielRow, iColWert);
		}
		else
		{
			iZiel.setValueAt(lWertValue, iZielRow, iColKommentar);
		}

		iZiel.setValueAt(lBenchmarkValue, iZielRow, iColBenchmark);
		// The target row index is only advanced here, so rows are appended densely across all
		// Mandanten.
		iZielRow++;
	}
}
