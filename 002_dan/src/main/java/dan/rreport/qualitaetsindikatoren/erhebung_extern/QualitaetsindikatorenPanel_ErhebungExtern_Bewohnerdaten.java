/*
 * Reuses the internal survey's resident tab under the external survey's register number and
 * extends its hint with the number of residents whose release is stored. Example: five rows with
 * three stored as released give the base count text, then the released label and 3.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_extern;

import dan.controlling.basic.BasicController;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenPanel;
import dan.rreport.qualitaetsindikatoren.erhebung_intern.QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten;
import dan.rreport.qualitaetsindikatoren.erhebung_intern.QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten_TablePanel.TableRow;

import java.util.List;
import java.util.ResourceBundle;

/** Register "Bewohnerdaten" der externen Erhebung: der Hinweis zaehlt auch die freigegebenen Bewohner (uebermittelt wird, wenn alle freigegeben sind) */
public class QualitaetsindikatorenPanel_ErhebungExtern_Bewohnerdaten extends QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten {

	public QualitaetsindikatorenPanel_ErhebungExtern_Bewohnerdaten(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		setRegisterNr(QualitaetsindikatorenPanel.REG_NR_ERHEBUNG_EXTERN);
	}

	@Override
	protected String getHinweis(List<TableRow> pRows) {
		// Counts the stored release state, not ticks that have not been saved yet.
		long lFreigegeben = pRows.stream().filter(pRow -> pRow.isGespeichertFreigegeben()).count();
		return super.getHinweis(pRows) + ", " + resources.getString("erhebung.bewohnerdaten.freigegeben") + " " + lFreigegeben;
	}
}
