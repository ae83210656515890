/*
 * Builds a three-column report (label, this state, previous state) from the SIS data of two
 * Anamnese_Stand objects. setData stores the resident, both states and the blank-form flag, and
 * buildDocument reads them, so setData has to be called first. Rows are written in a fixed order:
 * capture time and author, the entry question and six topic fields, then the risk matrix rows.
 * Each row goes through zeile, which also advances the row counter. Risk rows are turned into text
 * by the two getRisikoText overloads, which read bit flags per matrix row and, for the other-risks
 * rows, per Sonstiges_Risiko of the SIS.
 */
package dan.zippzapp.anamnese.sis.report;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.print.builder.DanRGeneralPreferencesClassic;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.project.reporter.core.util.DanRReportDocument;
import dan.stammdaten.businessObjects.Anamnese_Stand;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Sonstiges_Risiko;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.util.DanBit;
import dan.zippzapp.anamnese.sis.logik.SIS;

import de.danprodukte.amboff.sis.SIS_RisikoBitValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Druck eines SIS-Stands neben dem vorigen: je Angabe eine Zeile (Stand, Eingangsfrage, Themenfelder, die angekreuzten
 * Zeilen der Risikomatrix), als Spalten der Stand und sein Vorgaenger.
 */
public class MDSISReportHandler {

	/**
	 * Handed to the finished document through setBewohner; the report itself writes no resident
	 * row.
	 */
	private Bewohner iBewohner;
	private Anamnese_Stand iStand;
	/**
	 * May be null; the third column is then headed "vorheriger Stand" and all its cells stay
	 * empty.
	 */
	private Anamnese_Stand iVorher;
	/**
	 * When true, both SIS objects are treated as null, so every value cell is empty and every risk
	 * row is printed.
	 */
	private boolean iLeer;

	/** pLeer: ein leeres Formular (nur die Angaben, ohne Werte) */
	public void setData(Bewohner pBewohner, Anamnese_Stand pStand, Anamnese_Stand pVorher, boolean pLeer) {
		iBewohner = pBewohner;
		iStand = pStand;
		iVorher = pVorher;
		iLeer = pLeer;
	}

	public DanRReportDocument buildDocument() throws Exception {
		DanRFlexibleModelDef lDef = new DanRFlexibleModelDef("SIS");
		lDef.addColumnDef(new DanRFlexibleColumnDef("Angabe", String.class, true, 6, null, "ANGABE"));
		// For example, a state with stand 2 and counter 3 gives the column header "Stand 2.3".
		lDef.addColumnDef(new DanRFlexibleColumnDef(getStandText(iStand), String.class, true, 12, null, "STAND"));
		lDef.addColumnDef(new DanRFlexibleColumnDef(iVorher == null ? "vorheriger Stand" : getStandText(iVorher), String.class, true, 12, null, "VORHER"));
		DanRFlexibleModel lModel = new DanRFlexibleModel(lDef);
		// A blank form or a missing state gives a null SIS, and every later lookup checks for that
		// and yields an empty cell.
		SIS lSIS = iLeer || iStand == null ? null : iStand.getSIS();
		SIS lVorher = iLeer || iVorher == null ? null : iVorher.getSIS();
		int lRow = 0;
		// lSIS is non-null only when iStand is non-null, so the check also guards iStand here;
		// lRow starts at 0 and zeile returns the next free index.
		lRow = zeile(lModel, lRow, "Erfasst", lSIS == null ? null : iStand.getErfasstAm().toDateHourMinuteString() + " " + iStand.getErfasstVon(),
				lVorher == null ? null : iVorher.getErfasstAm().toDateHourMinuteString() + " " + iVorher.getErfasstVon());
		for (AnamneseFeldTyp lTyp : new AnamneseFeldTyp[] { AnamneseFeldTyp.SIS_EINGANGSFRAGE, AnamneseFeldTyp.SIS_THEMENFELD_1, AnamneseFeldTyp.SIS_THEMENFELD_2,
				AnamneseFeldTyp.SIS_THEMENFELD_3, AnamneseFeldTyp.SIS_THEMENFELD_4, AnamneseFeldTyp.SIS_THEMENFELD_5, AnamneseFeldTyp.SIS_THEMENFELD_6 }) {
			// The label depends on the care type of the current SIS and is built with null on a
			// blank form; the stored values of these field types are cast to String.
			lRow = zeile(lModel, lRow, lTyp.toDisplayString(lSIS == null ? null : lSIS.getPflegeartTyp()),
					lSIS == null ? null : (String) lSIS.getAnamneseFeldWert(lTyp), lVorher == null ? null : (String) lVorher.getAnamneseFeldWert(lTyp));
		}
		// Each list holds the matrix row field types of one risk; index i is paired with the i-th
		// entry of getSISV1ThemenfelderRisiko, so both lists have to line up by position.
		for (ArrayList<AnamneseFeldTyp> lRisiko : List.of(AnamneseFeldTyp.getSISV1Dekubitus(), AnamneseFeldTyp.getSISV1Sturz(),
				AnamneseFeldTyp.getSISV1Inkontinenz(), AnamneseFeldTyp.getSISV1Schmerz(), AnamneseFeldTyp.getSISV1Ernaehrung(),
				AnamneseFeldTyp.getSISV1SonstigeRisiken())) {
			ArrayList<AnamneseFeldTyp> lThemenfelder = AnamneseFeldTyp.getSISV1ThemenfelderRisiko();
			for (int i = 0; i < lRisiko.size(); i++) {
				String lWert = getRisikoText(lSIS, lRisiko.get(i));
				String lWertVorher = getRisikoText(lVorher, lRisiko.get(i));
				// A row is printed only if either state has a ticked box, or always on a blank
				// form; a row with nothing ticked in both states is skipped and uses no row index.
				if (lWert != null || lWertVorher != null || iLeer) {
					lRow = zeile(lModel, lRow, "Risiko " + lRisiko.get(i) + ", " + lThemenfelder.get(i).toShortString(null), lWert, lWertVorher);
				}
			}
		}
		DanRReportDocumentClassicDefault lDocument = new DanRReportDocumentClassicDefault(new DanRGeneralPreferencesClassic(), lModel, null, 3, true,
				"MD_SIS", "Strukturierte Informationssammlung");
		lDocument.setBewohner(iBewohner);
		return lDocument;
	}

	private static String getStandText(Anamnese_Stand pStand) {
		// A missing state, or one without a stand number, gives just "Stand"; otherwise stand and
		// counter are joined with a dot.
		return pStand == null || pStand.getStand() == null ? "Stand" : "Stand " + pStand.getStand() + "." + pStand.getStandZaehler();
	}

	/**
	 * Null values become empty strings, so no cell holds null; returning pRow + 1 lets callers
	 * chain the calls.
	 */
	private static int zeile(DanRFlexibleModel pModel, int pRow, String pAngabe, String pWert, String pVorher) {
		pModel.setValueAt(pAngabe, pRow, 0);
		pModel.setValueAt(pWert == null ? "" : pWert, pRow, 1);
		pModel.setValueAt(pVorher == null ? "" : pVorher, pRow, 2);
		return pRow + 1;
	}

	/** Die angekreuzten Kaestchen der Risikozeile (bei "Sonstiges" mit dem Namen des Risikos), null ohne */
	private static String getRisikoText(SIS pSIS, AnamneseFeldTyp pZeile) {
		if (pSIS == null) {
			return null;
		}
		// Other-risks rows hold one value per Sonstiges_Risiko. The non-empty texts are joined
		// with "; ", for example "A: Risiko ja; B: Beratung". If none has a tick, the result is
		// null, so the row can be skipped.
		if (AnamneseFeldTyp.getSISV1SonstigeRisiken().contains(pZeile)) {
			ArrayList<String> lSonstige = new ArrayList<>();
			for (int i = 0; i < pSIS.getSonstigeRisiken().size(); i++) {
				String lText = getRisikoText(pSIS, pZeile, pSIS.getSonstigeRisiken().get(i));
				if (lText != null) {
					lSonstige.add(lText);
				}
			}
			return lSonstige.isEmpty() ? null : String.join("; ", lSonstige);
		}
		// All other rows hold a single value, read without a risk.
		return getRisikoText(pSIS, pZeile, null);
	}

	/** Die angekreuzten Kaestchen der Risikozeile fuer ein Risiko (pRisiko nur bei "Sonstiges"), null ohne */
	private static String getRisikoText(SIS pSIS, AnamneseFeldTyp pZeile, Sonstiges_Risiko pRisiko) {
		DanBit lBits = (DanBit) pSIS.getAnamneseFeldWert(pZeile, pRisiko);
		// Nothing stored for this row (and risk) counts as nothing ticked.
		if (lBits == null) {
			return null;
		}
		ArrayList<String> lTexte = new ArrayList<>();
		if (pRisiko != null) {
			// For other risks the text starts with the risk's name and a colon.
			lTexte.add(pRisiko.getBezeichnungOhneAktuell() + ":");
		}
		// Each set bit adds a fixed phrase in this fixed order, so ticks combine. For example,
		// RISIKO_JA and BERATUNG give "Risiko ja Beratung".
		if (lBits.getBit(SIS_RisikoBitValue.RISIKO_JA.getNrBit())) {
			lTexte.add("Risiko ja");
		}
		if (lBits.getBit(SIS_RisikoBitValue.RISIKO_NEIN.getNrBit())) {
			lTexte.add("Risiko nein");
		}
		if (lBits.getBit(SIS_RisikoBitValue.EINSCHAETZUNG_JA.getNrBit())) {
			lTexte.add("weitere Einschätzung notwendig");
		}
		if (lBits.getBit(SIS_RisikoBitValue.EINSCHAETZUNG_NEIN.getNrBit())) {
			lTexte.add("keine weitere Einschätzung");
		}
		if (lBits.getBit(SIS_RisikoBitValue.BERATUNG.getNrBit())) {
			lTexte.add("Beratung");
		}
		// Null when no bit is set; for an other risk, a single entry is only the name prefix, so
		// that risk is also left out.
		return lTexte.isEmpty() || (pRisiko != null && lTexte.size() == 1) ? null : String.join(" ", lTexte);
	}
}
