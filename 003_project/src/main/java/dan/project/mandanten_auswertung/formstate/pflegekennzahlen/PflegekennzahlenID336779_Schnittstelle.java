/*
 * Command-line export of care key figures to a CSV file, driven by a stored filter configuration.
 * main sets up and activates the utility program, opens a connection, checks the "path" directory
 * and builds a timestamped file name. It loads the configuration named by the "filtername" system
 * property and applies its settings to a filter container. It then aligns the selected care types
 * with a freshly built list, builds the data and exports a flattened model without header. The
 * connection is closed in a finally block, and the outer catch logs any exception, so main never
 * throws.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen;

import dan.application.Application;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.DanConnection;
import dan.database.DanConnectionInterface;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBMandantenAuswertungPflegeartenHandler;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBPflegearten;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.export.DanReportExportUtil;
import dan.project.reporter.export.ExcelExportContainer;
import dan.project.reporter.rmodel.flat.DanRModelFlat;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.stammdaten.businessObjects.BB_Konfig_Einstellungen;
import dan.stammdaten.businessObjects.BB_Konfiguration;
import dan.util.DanProgramPflegeTouchBasis;
import dan.util.DanUtil;
import dan.util.ReportTyp;
import dan.util.Uhr;
import dan.util.logging.DanLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PflegekennzahlenID336779_Schnittstelle
{
	public static void main(String[] pArgs)
	{
		try
		{
			DanProgram.Utility.setUp("Pflegekennzahlen Schnittstelle");
			(new DanProgramHandlerOldFramework()).installOldStyleFramework(DanProgram.Utility);
			// The touch base used by this run allows touch access for every connection.
			DanProgram.Utility.setPflege(new DanProgramPflegeTouchBasis()
			{
				@Override
				public boolean isTouchBasisAllowed(DanConnectionInterface pDanConnection)
				{
					return true;
				}
			});
			DanProgram.Utility.activate();
			{
				DanConnection lDanConnection = null;
				try
				{
					lDanConnection = DanConnection.getDanConnection();
					// The Application is set up with the connection before connectOwner is called.
					Application.getInstance(lDanConnection);
					lDanConnection.connectOwner();
					String lPropertyDirName = System.getProperty("path");
					if (lPropertyDirName == null || lPropertyDirName.trim().isEmpty())
					{
						DanLogger.getLogger().error("Keine Verzeichnis parameter für Export");
						// Returning here still runs the finally block, which disconnects.
						return;
					}

					File lExportDir = new File(lPropertyDirName);
					if (!lExportDir.isDirectory())
					{
						DanLogger.getLogger().error("Verzeichnis besteht nicht: " + lPropertyDirName);
						return;
					}
					// The name has minute precision (pattern yyyyMMdd_HHmm), so a second run
					// within the same minute stops at the exists check below.
					String lTimeString = new SimpleDateFormat("yyyyMMdd_HHmm").format(Uhr.getTime().getDate());
					File lExportFile = new File(lExportDir, "Pflegekennzahlen_" + lTimeString + ".csv");
					if (lExportFile.exists())
					{
						DanLogger.getLogger().error("Datei besteht: " + lExportFile.getCanonicalPath());
						return;
					}

					WBPflegekennzahlenFilterContainer lFilterContainer;
					WBPflegekennzahlenReportBuilderNew lDataBuilder;
					{
						String lFilter = System.getProperty("filtername");
						if (DanUtil.isEmpty(lFilter))
						{
							// A missing filter name or an unknown configuration throws; the
							// finally block closes the connection, then the outer catch logs the
							// message.
							throw new Exception("Es fehlt der Einstellung Filtername, auf commandline mit "
									+ "\"-Dfiltername=<filtername>\" einstellen");
						}

						BB_Konfiguration lKonfiguration = BB_Konfiguration.getBB_Konfiguration(
								ReportTyp.PFLEGEKENNZAHLEN, lFilter);
						if (lKonfiguration == null)
						{
							throw new Exception("Es gibt kein filter mit der name\"" + lFilter + "\"");
						}
						ArrayList<BB_Konfig_Einstellungen> lEinstellungenListe = BB_Konfig_Einstellungen
								.getAbhaengigeEinstellungen(lKonfiguration.getId());

						lFilterContainer = new WBPflegekennzahlenFilterContainer();
						// The lists are cleared first, then each dependent setting is applied in
						// turn.
						lFilterContainer.clearListen();
						for (BB_Konfig_Einstellungen lEinstellung : lEinstellungenListe)
						{
							lFilterContainer.setFiltereinstellungen(lEinstellung, false);
						}
						WBMandantenAuswertungPflegeartenHandler lHandler = new WBMandantenAuswertungPflegeartenHandler(
								null, true, true, false, true);
						ArrayList<WBPflegearten> lPflegeartenList = lHandler.buildPflegeartenList(lFilterContainer
								.getSelektierteMandanten());
						ArrayList<WBPflegearten> lSelektiertePflegearten = lFilterContainer
								.getSelektiertePflegearten();
						// Replace each selected care type with the matching instance from the built list
						for (int i = 0; i < lSelektiertePflegearten.size(); i++)
						{
							WBPflegearten lWbPflegeart = lSelektiertePflegearten.get(i);
							for (WBPflegearten lWbPflegeart2 : lPflegeartenList)
							{
								// Matching is by Bezeichnung only: the first match replaces the
								// entry, and a selected type with no match stays as it was.
								if (!DanUtil.equals(lWbPflegeart.getBezeichnung(), lWbPflegeart2.getBezeichnung()))
								{
									continue;
								}
								lSelektiertePflegearten.set(i, lWbPflegeart2);
								break;
							}
						}
						lDataBuilder = new WBPflegekennzahlenReportBuilderNew(null, lFilterContainer);
						lDataBuilder.buildData();
					}
					DanRModel lMainModel = lDataBuilder.buildModelExport();
					lFilterContainer = null;
					lDataBuilder = null;

					// A null model only logs, and no file is created.
					if (lMainModel == null)
					{
						DanLogger.getLogger().error("Keine Export Model zum exportieren");
						return;
					}

					lMainModel = new DanRModelFlat(lMainModel);
					// The target file is passed together with ";" and ","; the header row is
					// switched off on the next line.
					ExcelExportContainer lExport = new ExcelExportContainer(lExportFile, ";", ",");
					lExport.setWithHeader(false);

					DanReportExportUtil lUtil = new DanReportExportUtil();
					lUtil.simpleExport(lMainModel, lExport);
				}
				finally
				{
					// Disconnects only when a connection was obtained and is still connected; a
					// failing disconnect is printed and does not reach the outer catch.
					if (lDanConnection != null)
					{
						if (lDanConnection.isConnected())
						{
							try
							{
								lDanConnection.disconnect();
							}
							catch (Exception pEx)
							{
								ErrorHandling.printStackTraceOfException(pEx);
							}
						}
					}
				}
			}
		}
		catch (Exception pEx)
		{
			DanLogger.getLogger().error("Fehler im Schnittstelle: " + pEx, pEx);
		}
	}
}
