package dan.project.mandanten_auswertung.formstate.an_abwesenheiten_statistik_pro_pflegegrad324774;

import dan.database.DanConnection;
import dan.project.mandanten_auswertung.formstate.allgemein.WBMandantenAuswertungFilterContainer;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBMandantenAuswertungPflegeartenHandler;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBMandantenAuswertungPflegestufenHandler;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBPflegearten;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBPflegestufen;
import dan.project.mandanten_auswertung.formstate.an_abwesenheitsstatistik.WBAnAbwesenheitsstatistikFilterContainer;
import dan.project.mandanten_auswertung.formstate.an_abwesenheitsstatistik.WBAnAbwesenheitsstatistikReport;
import dan.project.reporter.export.ExcelExportContainer;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Uhr;
import dan.util.ZeitPeriode;
import dan.util.schnittstelle.Schnittstelle;
import dan.util.schnittstelle.SchnittstelleUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class AnAbwesenheitenStatistikProPflegegrad324774_Schnittstelle implements Schnittstelle {
	private DanConnection iDanConnection;
	
	static final String fFILENAME = "AnUndAbwesenheitenStatistikProPflegegrad_";
	private WBMandantenAuswertungFilterContainer.MandantenAuswertungBerechnungsbasis iBerechnungsbasis;

	// Zeitperiode für den Filter
	private static ZeitPeriode iFilterPeriode;
	
	
	/**
	 * Start des Utilities
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Entry point for the scheduled run; the connection is supplied through setDanConnection
		// before doWork.
		SchnittstelleUtil.startUtilityTouchPflege(new AnAbwesenheitenStatistikProPflegegrad324774_Schnittstelle());
	}
	
	
	
	
	/**
	 * Utility Name (Klassenname)
	 * 
	 * @return String
	 */
	@Override
	public String getUtilityName() {
		return this.getClass().getName();
	}

	
	/**
	 * DanConnection wird von TouchPflege gesetzt
	 * 
	 * @param pDanConnection
	 */
	@Override
	public void setDanConnection(DanConnection pDanConnection) {
		iDanConnection = pDanConnection;		
	}

	
	/**
	 * Hier wird die Abfrage programmiert 
	 * 
	 *  1) Der Filter wird fuer den letzten Tag gesetzt. 
	 *  2) Die Bezeichnung, des zu erzeugenden Reports wird mit der Dateiendung ".csv" zusammengesetzt
	 *  3) Der Dateipfad und der Name werden an "ExcelExportContainer" uebergeben. 
	 *     Der Name enthaelt das aktuelle Datum und das Trennzeichen ist das ";"
	 *  4) Erzeugung des Reports
	 */
	@Override
	public void doWork()
		throws Exception {
		// 1) Der Filter wird fuer den letzten Tag gesetzt.
		DanDate lTime = DanProgram.getActivatedProgram().getUhrHandler().getTime();
		
		// Only the date part goes into the file name, so a second run on the same day targets the
		// same file name, e.g. 20240315 for any time on that day.
		String lTimeString = new SimpleDateFormat("yyyyMMdd").format(lTime.getDate());
		WBAnAbwesenheitsstatistikFilterContainer lFilter = getFilter();
		
		// 2) Die Bezeichnung, des zu erzeugenden Reports wird mit der Dateiendung ".csv" zusammengesetzt
		String lFilename = fFILENAME + lTimeString + ".csv";
		
		// 3) Der Dateipfad und der Name werden an "ExcelExportContainer" uebergeben.
		File lFile = new File(DanUtil.addFilenames(System.getProperty("path"), lFilename));
		// Fields are separated by ";" and the third argument is ",", which matches the German
		// decimal comma so numbers stay in one field.
		ExcelExportContainer lExportContainer = new ExcelExportContainer(lFile, ";", ",");
		
		// 4) Erzeugung des Reports
		WBAnAbwesenheitsstatistikReport lReport = new WBAnAbwesenheitsstatistikReport(lFilter, lExportContainer);
		// Must be set before construct(), since construct() builds the report with whatever
		// columns are configured at that moment.
		lReport.setDoExtraSpaltenId324774();
		lReport.construct();
	}

	
	/**
	 * Es wird ein Filter gebaut
	 * 
	 * 1) Dem Filter werden alle aktuellen Pflegestufen zugewiesen
	 * 2) Dem Filter werden alle Pflegearten zugewiesen
	 * 3) Es werden alle Mandanten zugewiesen
	 * 4) Zeitraum: Als "von" der Vortag als Startzeit (Stunden, Minuten, Sekunden = 0) 
	 *    und als "bis" der Vortag als Endzeit
	 *     
	 * @return
	 * @throws Exception
	 */
	private WBAnAbwesenheitsstatistikFilterContainer getFilter() throws Exception {
		WBAnAbwesenheitsstatistikFilterContainer lFilterContainer = new WBAnAbwesenheitsstatistikFilterContainer();
		// The calculation basis is fixed to the billing data for every automatic run; it is also
		// kept in the field.
		iBerechnungsbasis = WBMandantenAuswertungFilterContainer.MandantenAuswertungBerechnungsbasis.LAUT_ABRECHNUNG;
		lFilterContainer.setBerechnungsbasis(iBerechnungsbasis);

		ArrayList<Mandant> lAlleMandanten = BusinessObjectUtil.queryAll(Mandant.class);

		WBMandantenAuswertungPflegeartenHandler lPflegeartenHandler = 
				new WBMandantenAuswertungPflegeartenHandler(null, true, true, false, true);
		
		// 1)
		ArrayList<WBPflegestufen> lPflegestufenList = 
				new WBMandantenAuswertungPflegestufenHandler(null, true).buildPflegestufenList(lAlleMandanten);
		
		// 2)
		ArrayList<WBPflegearten> lPflegeartenList = lPflegeartenHandler.buildPflegeartenList(lAlleMandanten);

		// Only current care levels go into the filter; the handler itself returns all of them,
		// including outdated ones.
		lPflegestufenList = lPflegestufenList.stream()
				.filter(t -> t.isAktuell())
				.collect(Collectors.toCollection(ArrayList::new));		
		
		// 4)
		DanDate lTime = Uhr.getTime();
		// The previous day at 00:00:00 is taken as start; for a run on the 15th the period covers
		// all of the 14th.
		DanDate lVon = lTime.getPreviousDay(1).getStartOfDay();
		// Derived from lVon and not from the current time, so von and bis always fall on the same
		// calendar day.
		DanDate lBis = lVon.getEndOfDay();
		
		lFilterContainer.setVonDatum(lVon);
		lFilterContainer.setBisDatum(lBis);
		
		// 3) 
		lFilterContainer.getSelektierteMandanten().clear();
		lFilterContainer.getSelektierteMandanten().addAll(lAlleMandanten);
		
		lFilterContainer.getSelektiertePflegearten().addAll(lPflegeartenList);
		lFilterContainer.getSelektiertePflegestufen().addAll(lPflegestufenList);
		return lFilterContainer;
	}
}
