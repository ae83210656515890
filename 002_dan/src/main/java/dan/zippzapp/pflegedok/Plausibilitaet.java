/*
 * Checks a resident's care documentation against a fixed set of three rules and collects the ones
 * that fail. QueryPlausibilitaetsPruefung builds the rules as anonymous AbstractPlausibilitaet
 * subclasses and runs each against the database in doPruefung. It stores each rule's message in
 * the rule and appends rules that have a message to the list the caller passed in.
 * getRisikoEinschaetzungFlexibleModel turns that list into a two-column report model, so
 * doPruefung must run first.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.project.reporter.core.model.DanRModel;
import dan.stammdaten.businessObjects.Bericht;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.Vitalwert;
import dan.util.DanDate;
import dan.util.Uhr;

/** Plausibilitaetspruefung der Pflegedokumentation eines Bewohners. */
public class Plausibilitaet {

	/** Eine Regel der Pruefung: ein Bereich und der Hinweis, wenn die Regel verletzt ist */
	public abstract static class AbstractPlausibilitaet {

		private final String iBereich;
		/**
		 * Set by doPruefung from the result of pruefe; null before that and null when the rule
		 * holds.
		 */
		private String iHinweis;

		protected AbstractPlausibilitaet(String pBereich) {
			iBereich = pBereich;
		}

		/** Prueft den Bewohner; liefert den Hinweis bei verletzter Regel, sonst null */
		protected abstract String pruefe(Bewohner pBewohner, DanConnection pDanConnection) throws Exception;

		public String getBereich() {
			return iBereich;
		}

		public String getHinweis() {
			return iHinweis;
		}
	}

	/** Ob der Bewohner seit pSeit einen Datensatz von pClass hat (Spalten fuer Bewohner und Datum) */
	private static boolean hatSeit(Class<? extends BusinessObject> pClass, String pBewohnerSpalte, String pDatumSpalte, Bewohner pBewohner,
			DanDate pSeit, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(pClass);
		// Both the resident and the date are bound as parameters; only the column names are
		// concatenated, and they come from constants in this class.
		lQuery.setWhereClause(pBewohnerSpalte + " = ? AND " + pDatumSpalte + " >= ?", pBewohner, pSeit);
		// Only the count is needed; a single matching row makes the answer true.
		return lQuery.executeQueryCount(pDanConnection) > 0;
	}

	/**
	 * Prueft einen Bewohner: geplante Massnahmen vorhanden, Berichte der letzten 7 Tage, Vitalwerte der
	 * letzten 30 Tage. Die verletzten Regeln kommen in die Liste des Aufrufers.
	 */
	public static class QueryPlausibilitaetsPruefung {

		private final Bewohner iBewohner;
		private final ArrayList<AbstractPlausibilitaet> iErgebnis;
		private final DanConnection iDanConnection;

		public QueryPlausibilitaetsPruefung(BasicController pController, ResourceBundle pResources, Bewohner pBewohner,
				ArrayList<AbstractPlausibilitaet> pErgebnis) {
			iBewohner = pBewohner;
			iErgebnis = pErgebnis;
			// The connection is taken once from the controller and used for every rule.
			iDanConnection = pController.getDanConnection();
		}

		/**
		 * New rule objects are created on each call, so a message from an earlier run never
		 * carries over.
		 */
		private ArrayList<AbstractPlausibilitaet> buildRegeln() {
			ArrayList<AbstractPlausibilitaet> lRegeln = new ArrayList<>();
			lRegeln.add(new AbstractPlausibilitaet("Pflegeplanung") {
				@Override
				protected String pruefe(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
					QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
					// A measure counts as valid when it has no end date or ends at the current
					// time or later.
					lQuery.setWhereClause("MASS_PERSCLIENT_ID = ? AND (MASS_GUELTIG_BIS IS NULL OR MASS_GUELTIG_BIS >= ?)", pBewohner, Uhr.getTime());
					return lQuery.executeQueryCount(pDanConnection) > 0 ? null : "Es sind keine gültigen Maßnahmen geplant.";
				}
			});
			lRegeln.add(new AbstractPlausibilitaet("Berichte") {
				@Override
				protected String pruefe(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
					// Looks for a report dated on or after the day getPreviousDay(7) gives for the
					// current time.
					return hatSeit(Bericht.class, "BERI_PERSCLIENT_ID", "BERI_DATUM", pBewohner, Uhr.getTime().getPreviousDay(7), pDanConnection)
							? null : "In den letzten 7 Tagen wurde kein Bericht geschrieben.";
				}
			});
			lRegeln.add(new AbstractPlausibilitaet("Vitalwerte") {
				@Override
				protected String pruefe(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
					return hatSeit(Vitalwert.class, "VITA_PERSCLIENT_ID", "VITA_DATUM", pBewohner, Uhr.getTime().getPreviousDay(30), pDanConnection)
							? null : "In den letzten 30 Tagen wurden keine Vitalwerte erfasst.";
				}
			});
			return lRegeln;
		}

		public void doPruefung() throws Exception {
			for (AbstractPlausibilitaet lRegel : buildRegeln()) {
				// The private field is reachable here because both nested classes belong to the
				// same outer class.
				lRegel.iHinweis = lRegel.pruefe(iBewohner, iDanConnection);
				if (lRegel.iHinweis != null) {
					// Appended to the caller's list without clearing it first, so a second call
					// adds the failed rules again.
					iErgebnis.add(lRegel);
				}
			}
		}

		/** Die verletzten Regeln als Report-Modell (Bereich, Hinweis); ohne Befund eine Zeile "in Ordnung" */
		public DanRModel getRisikoEinschaetzungFlexibleModel() {
			DanRFlexibleModelDef lDef = new DanRFlexibleModelDef("PLAUSIBILITAET");
			lDef.addColumnDef(new DanRFlexibleColumnDef("Bereich", String.class, true, 4, null, "BEREICH"));
			lDef.addColumnDef(new DanRFlexibleColumnDef("Hinweis", String.class, true, 12, null, "HINWEIS"));
			DanRFlexibleModel lModel = new DanRFlexibleModel(lDef);
			for (int i = 0; i < iErgebnis.size(); i++) {
				// Row i takes the area in column 0 and the message in column 1, in rule order:
				// Pflegeplanung, Berichte, Vitalwerte.
				lModel.setValueAt(iErgebnis.get(i).getBereich(), i, 0);
				lModel.setValueAt(iErgebnis.get(i).getHinweis(), i, 1);
			}
			// With no failed rules, row 0 gets an empty area and "Keine Auffälligkeiten.", so the
			// report never comes out empty.
			if (iErgebnis.isEmpty()) {
				lModel.setValueAt("", 0, 0);
				lModel.setValueAt("Keine Auffälligkeiten.", 0, 1);
			}
			return lModel;
		}
	}
}
