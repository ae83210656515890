/*
 * Runs as a TouchPflege utility that exports the outcome-quality report for the six full months
 * before a reference date. doWork takes the current time, or the "stichtag" system property when
 * set, as the reference date. It keeps only clients that are neither master clients nor licensed
 * as training version, and drops care types named "Service Wohnung" or of planned type
 * BETREUTES_WOHNEN. It fills a WBErgebnisqualitaetFilterContainer from these and hands it, with an
 * export container named after the period, to WBErgebnisqualitaetReport329367.
 */
package dan.project.mandanten_auswertung.formstate.ergebnisqualitaet;

import dan.application.Application;
import dan.database.DanConnection;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.project.licence.WBModuleLicenceTypes;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBMandantenAuswertungPflegeartenHandler;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBPflegearten;
import dan.project.reporter.export.ExcelExportContainer;
import dan.shared.DanLicenceUtil;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Einrichtungskennung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.util.PlanPflegeartTyp;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Uhr;
import dan.util.schnittstelle.Schnittstelle;
import dan.util.schnittstelle.SchnittstelleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class WBErgebnisqualitaetReport_Schnittstelle329367 implements Schnittstelle
{
	private DanConnection iDanConnection;

	static final String fFILENAME = "Ergebnisqualität2_";

	/**
	 * Start des Utilities
	 *
	 * @param args
	 */
	public static void main(String[] args)
	{
		SchnittstelleUtil.startUtilityTouchPflege(new WBErgebnisqualitaetReport_Schnittstelle329367());
	}

	/**
	 * Utility Name (Klassenname)
	 * 
	 * @return String
	 */
	@Override
	public String getUtilityName()
	{
		return this.getClass().getName();
	}

	/**
	 * DanConnection wird von TouchPflege gesetzt
	 * 
	 * @param pDanConnection
	 */
	@Override
	public void setDanConnection(DanConnection pDanConnection)
	{
		iDanConnection = pDanConnection;
	}

	/**
	 * Hier wird die Abfrage programmiert 
	 * 
	 *  1) Der Filter wird für die letzten sechs vollen Monate vor dem Stichtag gesetzt. <br>
	 *  2) Der Dateiname wird aus dem Zeitraum zusammengesetzt
	 *  3) Der Export-Container wird über "SchnittstelleUtil" erzeugt
	 *  4) Erzeugung des Reports
	 */
	@Override 
	public void doWork() throws Exception 
	{
		try 
		{
			// 1) Der Filter wird für die letzten sechs vollen Monate gesetzt
			DanDate lTime = Uhr.getTime();

			// optionaler Stichtag über System-Property
			String lFilter = System.getProperty("stichtag");
			if (!DanUtil.isEmpty(lFilter))
			{
				// The property must match the pattern dd.MM.yyyy; it replaces the clock time
				// completely, so the period below is computed from it.
				lTime = new DanDate(lFilter, "dd.MM.yyyy");
			}


			// Mandanten ohne Mastermandant und Schulungsversion
			ArrayList<Mandant> lAlleMandanten = BusinessObjectUtil.queryAll(Mandant.class);
			lAlleMandanten = lAlleMandanten.stream()
					.filter(lMandant -> !lMandant.getIstMastermandant() && !DanLicenceUtil.getInstance().checkLicence(WBModuleLicenceTypes.LICENCE.SCHULUNGS_VERSION, lMandant))
					.collect(Collectors.toCollection(ArrayList::new));

			WBMandantenAuswertungPflegeartenHandler lHandler =
					new WBMandantenAuswertungPflegeartenHandler(null, true, true, false, true);
			ArrayList<WBPflegearten> lSelektiertePflegearten = lHandler.buildPflegeartenList(lAlleMandanten).stream()
					// Service Wohnung und betreutes Wohnen ausnehmen
					.filter(pPflegeart -> !"Service Wohnung".equals(pPflegeart.getBezeichnung()))
					.filter(pPflegeart -> ((Pflegeart)pPflegeart.getPflegeartenList().get(0)).getValue("PFLA_PLANPFLEGEARTTYP") != PlanPflegeartTyp.BETREUTES_WOHNEN)
					.collect(Collectors.toCollection(ArrayList::new));

			// For a reference date in July, von is the first of January and bis is the last of
			// June, covering January to June; the running month is never included.
			DanDate lVon = lTime.getDayOfMonthFirst().getPreviousMonth(6);
			DanDate lBis = lTime.getPreviousMonth().getDayOfMonthLast();

			WBErgebnisqualitaetFilterContainer lFilterContainer = new WBErgebnisqualitaetFilterContainer();
			lFilterContainer.reset();
			lFilterContainer.setVonDatum(lVon);
			lFilterContainer.setBisDatum(lBis);
			lFilterContainer.setIntern(true);
			lFilterContainer.setExtern(false);
			lFilterContainer.setVergleichExtern(true);
			lFilterContainer.setVergleichLetzte(true);
			lFilterContainer.setVergleichFeedbackBericht(true);
			lFilterContainer.getSelektiertePflegearten().addAll(lSelektiertePflegearten);
			// The client/facility list is built from the already filtered clients, so excluded
			// clients never reach the report.
			lFilterContainer.setMandantEinrichtungskennungList(getEinrichtungskennungList(lAlleMandanten));

			try
			{
				// Erzeugung des Reports
				String lFilename = fFILENAME
						+ lVon.toFreeFormatString("yyyyMMdd") + "_"
						+ lBis.toFreeFormatString("yyyyMMdd");
				ExcelExportContainer lExport = SchnittstelleUtil.buildExcelExportContainer(lFilename);
				// The reference date, not bis, is passed on and becomes the report's date value.
				new WBErgebnisqualitaetReport329367(lFilterContainer, lExport, lTime).construct();
			}
			catch (Exception pEx)
			{
				// The outer catch also catches this wrapper, so report failures leave doWork
				// wrapped twice and filter-building failures once.
				throw new DanWrappedRunTimeException(pEx);
			}
		}
		catch(Exception pEx)
		{
			throw new Exception(pEx);
		}
	}

	/**
	 * Bilden der sortierten MandantEinrichtungskennungListe für den Filter.
	 *
	 * @param pMandanten Liste der Mandanten
	 * @return ArrayList&lt;WBMandantEinrichtungskennungTyp&gt; Liste Mandanten/EK
	 * @throws Exception
	 */
	private ArrayList<WBMandantEinrichtungskennungTyp> getEinrichtungskennungList(ArrayList<Mandant> pMandanten) throws Exception
	{
		// The facility identifiers are read through the application's connection, not through the
		// one set by setDanConnection.
		Map<Mandant, List<Einrichtungskennung>> lEinrichtungskennungenMap =
				Einrichtungskennung.queryEinrichtungskennungen(Application.getInstance().getDanConnection(), pMandanten);
		ArrayList<WBMandantEinrichtungskennungTyp> lList =  new WBMandantenAuswertungMandantEinrichtungskennungHandler().buildMandantEinrichtungskennungListPart(
				pMandanten, lEinrichtungskennungenMap);
		// Sorting uses the natural ordering of WBMandantEinrichtungskennungTyp, so the filter
		// receives the entries in that order.
		Collections.sort(lList);
		return lList;
	}
}
