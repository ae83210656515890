/*
 * Writes a medication report as a CSV file into the directory named by the "path" system property,
 * covering the start of the "von" day to the end of the current day. doWork checks the properties,
 * stores the period bounds and the "nurAktuelle" flag in fields, then hands an anonymous worker to
 * SchnittstelleUtil.doWork. The worker skips a Mandant that has no profit-center number, is a
 * master Mandant or has the training-version licence. buildCsv runs the report and wraps either
 * its bytes or the exception in ReportDataID328288, which picks the file content and extension.
 */
package dan.project.mandanten_auswertung.formstate.medikation_arzt_ID328288;

import dan.database.DanConnection;
import dan.exceptionHandling.DanNoElementFound;
import dan.project.licence.WBModuleLicenceTypes;
import dan.project.reporter.export.ExcelExportContainer;
import dan.shared.DanLicenceUtil;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Mandant;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.ZeitPeriode;
import dan.util.logging.DanLogger;
import dan.util.schnittstelle.SchnittstelleDefault;
import dan.util.schnittstelle.SchnittstelleUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * ID: 328288
 */
public class MedikationVerordnungsarztID328288_Schnittstelle extends SchnittstelleDefault
{
	private DanDate iStart;
	private DanDate iFinish;
	private boolean iNurAktuell = false;

	public static void main(String[] args)
	{
		SchnittstelleUtil.startUtilityTouchPflege(new MedikationVerordnungsarztID328288_Schnittstelle());
	}

	@Override
	public void doWork() throws Exception
	{
		// A missing or non-directory path only logs and returns, so nothing is written and no
		// exception is raised; a missing "von" date, by contrast, throws.
		String lPath = System.getProperties().getProperty("path");
		if (DanUtil.isEmpty(lPath))
		{
			DanLogger.getLogger().error("Keine Verzeichnis (mit parameter \"-Dpath=...\") eingegeben");
			return;
		}
		if (!new File(lPath).isDirectory())
		{
			DanLogger.getLogger().error("Verzeichnis nicht gefunden: \"" + lPath + "\"");
			return;
		}

		String lNurAktuelle = System.getProperties().getProperty("nurAktuelle");
		// Any value other than "true" (in any letter case), or no value at all, leaves the flag
		// false, so clients of every admission state are exported.
		if ("true".equalsIgnoreCase(lNurAktuelle))
		{
			iNurAktuell = true;
		}

		iStart = SchnittstelleUtil.getDatum("von", null);
		if (iStart == null)
		{
			throw new Exception("Parameter \"von\" fehlt");
		}
		// The clock time at start-up is the upper bound; buildCsv later widens it to the end of
		// that day.
		iFinish = DanProgram.getActivatedProgram().getUhrHandler().getTime();

		SchnittstelleUtil.doWork(iDanConnection, new SchnittstelleUtil.SchnittstelleWorkerMandant()
		{
			@Override
			public void init()
			{
			}

			@Override
			public DanDate getVon()
			{
				return null;
			}

			@Override
			public DanDate getBis()
			{
				return null;
			}

			@Override
			public void finish() throws Exception
			{
			}

			@Override
			public void doWork(final DanConnection pDanConnection) throws Exception
			{
				Mandant lMandant = pDanConnection.getCurrentMandant();
				Integer lAlloheimProfitcenterNummer = lMandant.getAlloheimProfitcenterNummer();
				if (lAlloheimProfitcenterNummer == null)
				{
					return;
				}
				if (Boolean.TRUE.equals(lMandant.getIstMastermandant()) || DanLicenceUtil.getInstance().checkLicence(WBModuleLicenceTypes.LICENCE.SCHULUNGS_VERSION, lMandant))
				{
					return;
				}

				ReportDataID328288 lBuildCsv = buildCsv();

				// The profit-center number is padded to four characters with "0". The date part is
				// read from the clock again at write time, not taken from iFinish.
				String lFilename = DanUtil.fillWith(lAlloheimProfitcenterNummer.toString(), 4, "0") + "_"
						+ "Medikation_Verordnungarzt_" +
						DanProgram.getActivatedProgram().getUhrHandler().getTime().toFreeFormatString("yyyyMMdd");

				// Characters not allowed in file names become "-", then the result's extension is
				// appended: ".csv", or ".csv.error.txt" after a failure.
				String lFilenameComplete = DanUtil.addFilenames(lPath,
						DanUtil.replaceFalseFileNameCharactersWith(lFilename, "-") + lBuildCsv.getExtension());

				DanUtil.writeStringToFile(lFilenameComplete, lBuildCsv.getData());
			}
		});
	}

	/**
	 * Result of one report run: holds either the exported bytes or the failure, and maps them to
	 * the content and extension the worker writes.
	 */
	private class ReportDataID328288
	{
		private byte[] iData;
		private Throwable iEx;
		private Throwable iExceptionCause;
		private String iExtension;

		public ReportDataID328288(String pExtension, byte[] pData)
		{
			iExtension = pExtension;
			iData = pData;
		}

		public ReportDataID328288(String pExtension, Throwable pEx)
		{
			iExtension = pExtension;
			iEx = pEx;
			iExceptionCause = DanUtil.getExceptionCause(pEx);
		}

		private boolean isKeineDaten()
		{
			// A DanNoElementFound cause, found through DanUtil.getExceptionCause, counts as "no
			// data" rather than as an error.
			return iExceptionCause instanceof DanNoElementFound;
		}

		private boolean isError()
		{
			return iEx != null && !isKeineDaten();
		}

		public String getExtension()
		{
			if (isKeineDaten())
			{
				return iExtension;
			}
			else if (isError())
			{
				return iExtension + ".error.txt";
			}
			return iExtension;
		}

		public byte[] getData()
		{
			if (isKeineDaten())
			{
				// No data yields an empty ".csv" file, so a Mandant without matching records still
				// gets a file.
				return "".getBytes();
			}
			else if (isError())
			{
				ByteArrayOutputStream lOut = new ByteArrayOutputStream();
				PrintStream lOutPrint = new PrintStream(lOut);
				// The file content is the stack trace of the cause, not of the wrapping exception.
				iExceptionCause.printStackTrace(lOutPrint);
				try
				{
					lOutPrint.flush();
					lOut.flush();
				}
				catch (IOException pEx)
				{
				}
				return lOut.toByteArray();
			}
			return iData;
		}
	}

	/**
	 * Any exception from the export is caught and returned as a result, so a failing report
	 * produces an error file instead of ending the worker.
	 */
	private ReportDataID328288 buildCsv() throws Exception
	{
		try
		{
			ByteArrayOutputStream lOut = new ByteArrayOutputStream();
			ExcelExportContainer lExportContainer = SchnittstelleUtil.buildExcelExportContainer(lOut);
			MedikationVerordnungsarztReportHandlerID328288.exportCSV(lExportContainer, new ZeitPeriode(iStart.getStartOfDay(), iFinish.getEndOfDay()), iNurAktuell);
			lOut.flush();
			return new ReportDataID328288(".csv", lOut.toByteArray());
		}
		catch (Exception pEx)
		{
			return new ReportDataID328288(".csv", pEx);
		}
	}
}
