/*
 * Adds to the internal survey's start tab a date field for the end of the commenting period,
 * placed where the base calls addZeitrauemeToPanel. The date is held as a KOMMENTIERUNG_BIS meta
 * data variable of the displayed state. setBusinessObject looks that variable up and fills the
 * field. getSaveDetailDataList compares the field with it and replaces it when the two differ.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_extern;

import dan.controlling.basic.BasicController;
import dan.exceptionHandling.DanDateException;
import dan.gui.DanAmpelButton;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.GUIFactory;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenPanel;
import dan.rreport.qualitaetsindikatoren.erhebung_intern.QualitaetsindikatorenPanel_ErhebungIntern_Start;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.QIVariable;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/** Register "Start" der externen Erhebung: dazu das Ende des Kommentierungszeitraums (gespeichert als Metadaten der Erhebung) */
public class QualitaetsindikatorenPanel_ErhebungExtern_Start extends QualitaetsindikatorenPanel_ErhebungIntern_Start {

	private DanDateCalendarFieldPanel iFieldKommentierungBis;
	/**
	 * The stored variable for the displayed state; null when none exists or loading failed.
	 */
	private QIVariable iKommentierungBis;

	public QualitaetsindikatorenPanel_ErhebungExtern_Start(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		setRegisterNr(QualitaetsindikatorenPanel.REG_NR_ERHEBUNG_EXTERN);
	}

	@Override
	protected int addZeitrauemeToPanel(int pY) {
		addToPanel(GUIFactory.getLabel(QIFeldTyp_MetaData.KOMMENTIERUNG_BIS.getDisplayText()), 0, pY, 1, NONE);
		iFieldKommentierungBis = GUIFactory.getFieldDateCalendarPanel(100, this);
		iFieldKommentierungBis.setName("DATE_KOMMENTIERUNG_BIS");
		addToPanel(iFieldKommentierungBis, 1, pY, 1, NONE);
		// The field takes one row, so the base continues its layout at the next row.
		return pY + 1;
	}

	@Override
	public void setBusinessObject(BusinessObject pBusinessObject) {
		super.setBusinessObject(pBusinessObject);
		// Cleared first, so a missing state or a load error leaves no value from the previous
		// state.
		iKommentierungBis = null;
		try {
			if (iCurrentAngezeigterStand != null) {
				List<QIVariable> lListe = iCurrentAngezeigterStand.queryMetaDatenStartRegister(getDanConnection()).get(QIFeldTyp_MetaData.KOMMENTIERUNG_BIS);
				// The first variable of that type is used.
				iKommentierungBis = lListe == null ? null : lListe.get(0);
			}
		} catch (Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}
		// This also runs after a load error, and then shows an empty field.
		iFieldKommentierungBis.setDate(iKommentierungBis == null ? null : (DanDate) iKommentierungBis.getWertAuto());
	}

	@Override
	public void updatePanel(boolean pModifyRight) {
		super.updatePanel(pModifyRight);
		// Editable only with the modify right, a displayed state and an ampel other than red.
		iFieldKommentierungBis.setEnabled(pModifyRight && iCurrentAngezeigterStand != null && !DanAmpelButton.RED.equals(iCurrentAngezeigterStand.getAmpel()));
	}

	@Override
	public void clearAll() {
		super.clearAll();
		iFieldKommentierungBis.clearValue();
	}

	/** Ein geaendertes Ende des Kommentierungszeitraums ersetzt das gespeicherte */
	@Override
	public ArrayList getSaveDetailDataList() throws DanDateException {
		ArrayList<BusinessObject> lListe = new ArrayList<>();
		DanDate lDatum = iFieldKommentierungBis.getDate();
		DanDate lBisher = iKommentierungBis == null ? null : (DanDate) iKommentierungBis.getWertAuto();
		// When the field and the stored date are equal, nothing is saved.
		if (!DanUtil.equals(lDatum, lBisher)) {
			// A change replaces rather than updates: the old variable is marked for deletion and a
			// new hand-entered one is added. Clearing the field only deletes.
			if (iKommentierungBis != null) {
				iKommentierungBis.setShouldBeDeleted(true);
				lListe.add(iKommentierungBis);
			}
			if (lDatum != null) {
				// There is no resident, so the date belongs to the state itself.
				lListe.add(new QIVariable(iCurrentAngezeigterStand, null, QIFeldTyp_MetaData.KOMMENTIERUNG_BIS, QIVariable.QUELLE_VON_HAND, lDatum));
			}
		}
		return lListe;
	}
}
