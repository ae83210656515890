package dan.project.mandanten_auswertung.formstate.allgemein.report;

import dan.danReport.print.builder.DanRGeneralPreferencesClassic;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.project.mandanten_auswertung.formstate.allgemein.WBMandantenAuswertungFilterContainer;
import dan.project.mandanten_auswertung.formstate.allgemein.gruppe.WBMandantenGruppierungObject;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.implementation.DanRColumnDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.project.reporter.export.DanReportExportUtil;
import dan.project.reporter.export.ExcelExportContainer;
import dan.project.reporter.rmodel.flat.DanRModelFlat;
import dan.rreport.DanRReportTable;
import dan.stammdaten.businessObjects.Mandant;
import dan.util.DanDate;
import dan.util.logging.DanLogger;

import java.util.ArrayList;

/**
 * Auswertung ueber mehrere Mandanten: je Mandant eine Zeile, danach die Summenzeile. Mit
 * Export-Ziel wird das Modell fuer Excel umgebaut und als CSV geschrieben, sonst gedruckt.
 */
public abstract class WBMandantenAuswertungReport<F extends WBMandantenAuswertungFilterContainer>
{
	protected final F iFilterContainer;
	protected final ExcelExportContainer iExport;
	/** Export statt Ausdruck */
	protected final boolean iExcelMode;

	public WBMandantenAuswertungReport(F pFilterContainer, ExcelExportContainer pExport)
	{
		iFilterContainer = pFilterContainer;
		iExport = pExport;
		// A null export target means the report is printed.
		iExcelMode = pExport != null;
	}

	protected abstract WBReportBuilderMandantenAuswertung getBuilder();

	protected abstract String getReportTitel();

	/** Name der Druckvorlage */
	protected abstract String getReportXMLFilename();

	/** Konstanten der Druckvorlage; hier der Zeitraum */
	protected void addConstants(DanRReportDocumentClassicDefault pDocument)
	{
		pDocument.addConstance("Zeitraum", iFilterContainer.getVonDatum() + " - " + iFilterContainer.getBisDatum());
	}

	/** Baut die Auswertung und exportiert oder druckt sie. */
	public void construct() throws Exception
	{
		// Taken before build, so the logged export time includes building the model.
		long lStart = System.currentTimeMillis();
		// One builder per run. Its iFilterModel also goes into the printed document.
		WBReportBuilderMandantenAuswertung lBuilder = getBuilder();
		DanRModel lModel = lBuilder.build();
		if (iExcelMode)
		{
			// The export ends the run; nothing is printed.
			exportData(lBuilder, lModel, lStart);
			return;
		}
		DanRReportDocumentClassicDefault lDocument = new DanRReportDocumentClassicDefault(new DanRGeneralPreferencesClassic(), lModel,
				lBuilder.iFilterModel, 2, true, getReportXMLFilename(), getReportTitel());
		addConstants(lDocument);
		DanRReportTable lTable = new DanRReportTable(null, null);
		lTable.addDocument(lDocument);
		lTable.print(null, true, null, false, null, false, false, null);
	}

	/** Schreibt pQuelle (Untermodelle aufgeloest) in das Export-Ziel. */
	protected void exportData(WBReportBuilderMandantenAuswertung pBuilder, DanRModel pQuelle, long pCurrentTimeMillis) throws Exception
	{
		new DanReportExportUtil().simpleExport(new DanRModelFlat(pQuelle), iExport);
		DanLogger.getLogger().info(getReportTitel() + " exportiert in " + (System.currentTimeMillis() - pCurrentTimeMillis) + " ms");
	}

	/**
	 * Baut das Modell: im Hauptmodell eine Zeile mit dem Mandanten-Modell (Bezeichnung, Kennzeichen
	 * der Summenzeilen und die Spalten der Auswertung), daneben das Modell der Filterangaben.
	 */
	public abstract static class WBReportBuilderMandantenAuswertung
	{
		protected final WBMandantenAuswertungReport<?> iReport;
		/** Die Summen-Container des Builders; loadAllCache leert sie. */
		protected final ArrayList<WBCacheContainerList<?>> iCacheList = new ArrayList<WBCacheContainerList<?>>();

		protected DanRModelDefDefault iMainModelDef;
		protected DanRModelDefault iMainModel;
		protected DanRModelDefDefault iMandantenModelDef;
		protected DanRModelDefault iMandantenModel;
		protected DanRColumnDefDefault iColumnDefBezeichnung;
		protected DanRColumnDefDefault iColumnDefSummeKZ;
		protected DanRColumnDefDefault iColumnDefZwischenSummeKZ;
		protected DanRModelDefault iFilterModel;
		protected DanRColumnDefDefault iColumnDefFilter;
		protected DanRColumnDefDefault iColumnDefWert;
		/** Zeile, ab der setData die Mandanten schreibt; davor bleibt z.B. eine Trennzeile zum vorigen Block. */
		protected int iOffset;

		protected WBReportBuilderMandantenAuswertung(WBMandantenAuswertungReport<?> pReport)
		{
			iReport = pReport;
		}

		public DanRModel build() throws Exception
		{
			iMainModelDef = new DanRModelDefDefault("MainModel");
			iMandantenModelDef = new DanRModelDefDefault("MandantenModel");
			iColumnDefBezeichnung = new DanRColumnDefDefault("Bezeichnung", String.class);
			iMandantenModelDef.addColumnDef(iColumnDefBezeichnung);
			iColumnDefSummeKZ = new DanRColumnDefDefault("SummeKZ", Boolean.class);
			iMandantenModelDef.addColumnDef(iColumnDefSummeKZ);
			iColumnDefZwischenSummeKZ = new DanRColumnDefDefault("ZwischenSummeKZ", Boolean.class);
			iMandantenModelDef.addColumnDef(iColumnDefZwischenSummeKZ);
			// Runs after the three fixed columns are added and before the models are created from
			// the definitions.
			addZusatzModelDefs();
			iMainModelDef.addColumnDef(iMandantenModelDef);
			iMainModel = new DanRModelDefault(iMainModelDef);
			iMandantenModel = new DanRModelDefault(iMandantenModelDef);
			// Row 0 of the main model holds the whole Mandanten model.
			iMainModel.setValueAt(iMandantenModel, 0, iMandantenModelDef);

			DanRModelDefDefault lFilterModelDef = new DanRModelDefDefault("FilterModel");
			iColumnDefFilter = new DanRColumnDefDefault("Filter", String.class);
			lFilterModelDef.addColumnDef(iColumnDefFilter);
			iColumnDefWert = new DanRColumnDefDefault("Wert", Object.class);
			lFilterModelDef.addColumnDef(iColumnDefWert);
			iFilterModel = new DanRModelDefault(lFilterModelDef);

			// Order matters. The sums are cleared before any row is computed, and the Excel
			// transformation below works on the finished rows.
			loadAllCache();
			setFilterValues();
			WBMandantenAuswertungFilterContainer lFilter = iReport.iFilterContainer;
			// Index 0 makes setData start at iOffset.
			setData(0, lFilter.getVonDatum(), lFilter.getBisDatum(), new WBMandantenGruppierungObject(lFilter.getSelektierteMandanten()));
			if (iReport.iExcelMode)
			{
				transformToExcelModel();
			}
			return iMainModel;
		}

		/** Laedt die Daten vor dem Aufbau der Zeilen; hier werden die Summen-Container geleert. */
		protected void loadAllCache()
		{
			// Clearing removes every level. An override that loads data must call this first, then
			// create level 0 with addNew before createSummenZeilen reads it.
			for (WBCacheContainerList<?> lList : iCacheList)
			{
				lList.clear();
			}
		}

		/** Fortschritt: der wievielte Mandant geladen wird */
		protected void setValue(int pValue)
		{
			// Logs at debug level only. The total is the size of the whole selection, not of the
			// current group.
			DanLogger.getLogger().debug(iReport.getReportTitel() + ": Mandant " + pValue + " von " + iReport.iFilterContainer.getSelektierteMandanten().size());
		}

		/** Weitere Spalten und Untermodelle des Mandanten-Modells */
		protected abstract void addZusatzModelDefs();

		/**
		 * Schreibt ab Zeile pMandantIndex (fruehestens ab iOffset) je Mandant der Gruppe eine Zeile und
		 * danach die Summenzeile (Summen-Ebene 0); liefert die naechste freie Zeile.
		 */
		protected int setData(int pMandantIndex, DanDate pVonDatum, DanDate pBisDatum, WBMandantenGruppierungObject pMandantenGruppierungObject)
				throws Exception
		{
			// Example: with iOffset 2 and three Mandanten, rows 2 to 4 hold the Mandanten, row 5
			// the sum row, and 6 is returned. An empty group writes only the sum row.
			int lIndex = Math.max(pMandantIndex, iOffset);
			for (Mandant lMandant : pMandantenGruppierungObject.getMandanten())
			{
				iMandantenModel.setValueAt(lMandant.getBezeichnung(), lIndex, iColumnDefBezeichnung);
				doAuswertung(lIndex, lMandant, pVonDatum, pBisDatum);
				lIndex++;
			}
			// With an empty Anhang the title ends in a space.
			iMandantenModel.setValueAt(getSummenTitel() + " " + getSummenTitelAnhang(), lIndex, iColumnDefBezeichnung);
			iMandantenModel.setValueAt(Boolean.TRUE, lIndex, iColumnDefSummeKZ);
			// Always level 0, the total over the Mandanten of the group.
			createSummenZeilen(lIndex, pVonDatum, pBisDatum, 0);
			return lIndex + 1;
		}

		/** Die Werte des Mandanten in Zeile pMandantIndex */
		protected abstract void doAuswertung(int pMandantIndex, Mandant pMandant, DanDate pVonDatum, DanDate pBisDatum) throws Exception;

		/** Die Werte der Summenzeile pMandantIndex aus der Summen-Ebene pCacheIndex */
		protected abstract void createSummenZeilen(int pMandantIndex, DanDate pVonDatum, DanDate pBisDatum, int pCacheIndex) throws Exception;

		/** Die Filterangaben (iFilterModel) */
		protected abstract void setFilterValues() throws Exception;

		protected abstract String getSummenTitel();

		protected abstract String getSummenTitelAnhang();

		/** Baut iMainModel fuer den Export um */
		protected abstract void transformToExcelModel() throws Exception;
	}
}
