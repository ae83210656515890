package dan.danReport.maske;

import dan.danReport.wizard.DanRFieldTree;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.Liste;
import dan.stammdaten.businessObjects.Report;
import dan.util.ReportPreTreeBuildChangeFilters;

import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** Baut Reports aus gespeicherten Definitionen; der Handler eines Reports setzt vor dem Aufbau seine Filter. */
public class ReportHandler {

	/**
	 * Set by retrieveSource; buildReportIntern fails while it is still null.
	 */
	private Report iSource;

	/**
	 * Liest die mit dem Programm ausgelieferten Report-Definitionen: die Ressource Pfad/Name.properties (UTF-8) mit
	 * der Art der Liste (art), ihrer Bewohnerauswahl (aktuelle, ehemalige, zukuenftige, alle) und der Definition.
	 */
	public class WBReadReportBasicAufPath {

		public Report retrieveSource(String pListArt, String pPath, String pName) throws Exception {
			String lDefinition;
			// pPath is resolved from the classpath root, without a leading slash.
			try (InputStream lIn = ReportHandler.class.getClassLoader().getResourceAsStream(pPath + "/" + pName + ".properties")) {
				if (lIn == null) {
					throw new DanException("Der Report \"" + pName + "\" ist in " + pPath + " nicht vorhanden.");
				}
				// Read as UTF-8 text and loaded through a StringReader, so umlauts in the
				// definition survive; Properties.load on a stream would read ISO-8859-1.
				lDefinition = new String(lIn.readAllBytes(), StandardCharsets.UTF_8);
			}
			Properties lProperties = new Properties();
			lProperties.load(new StringReader(lDefinition));
			// A missing art property also fails this check.
			if (!pListArt.equals(lProperties.getProperty("art"))) {
				throw new DanException("Der Report \"" + pName + "\" in " + pPath + " ist keine Liste der Art " + pListArt + ".");
			}
			Liste lListe = new Liste();
			lListe.setBezeichnung(pName);
			lListe.setValue(Liste.LIST_ART, pListArt);
			// Boolean.valueOf yields true only for "true" in any case; a missing key gives false.
			lListe.setValue(Liste.LIST_AKTUELLE_KZ, Boolean.valueOf(lProperties.getProperty("aktuelle")));
			lListe.setValue(Liste.LIST_EHEMALIGE_KZ, Boolean.valueOf(lProperties.getProperty("ehemalige")));
			lListe.setValue(Liste.LIST_ZUKUENFTIGE_KZ, Boolean.valueOf(lProperties.getProperty("zukuenftige")));
			lListe.setValue(Liste.LIST_ALLE_KZ, Boolean.valueOf(lProperties.getProperty("alle")));
			Report lReport = new Report();
			lReport.setBezeichnung(pName);
			lReport.setListe(lListe);
			lReport.setDefinition(lDefinition);
			iSource = lReport;
			return lReport;
		}
	}

	public WBReadReportBasicAufPath getWBReadReportBasicAufPath() {
		return new WBReadReportBasicAufPath();
	}

	/** Baut den Report des Handlers; ohne eigene Fassung aus der zuletzt gelesenen Definition mit ihren gespeicherten Filtern. */
	public Report buildReportIntern() throws Exception {
		if (iSource == null) {
			throw new DanException("Es wurde keine Report-Definition gelesen.");
		}
		return buildReport(iSource, new ReportPreTreeBuildChangeFilters());
	}

	/** Der Report der Definition pSource mit ihren Feldern, die Filter pFilter wie gesetzt */
	public Report buildReport(Report pSource, ReportPreTreeBuildChangeFilters pFilter) throws Exception {
		Report lReport = new Report();
		lReport.setBezeichnung(pSource.getBezeichnung());
		lReport.setListe(pSource.getListe());
		lReport.setDefinition(pSource.getDefinition());
		// Only the field tree is newly built; name, list and definition come from pSource.
		lReport.setFieldTree(DanRFieldTree.build(pSource, pFilter));
		return lReport;
	}
}
