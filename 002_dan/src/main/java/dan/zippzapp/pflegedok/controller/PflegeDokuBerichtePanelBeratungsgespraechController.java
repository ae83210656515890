/*
 * Shows a resident's counselling talks for the period through buildTabellenPanel, filtered on
 * BERA_TIMESTAMP, and adds a button that opens GespraechPanel in an input dialog. The three
 * presets from setInitThemaFeld go to that panel as a String array: {topic column, other topic,
 * remark}. On a new talk the panel marks the preset topic column, and on saving it creates a
 * Bericht and links the talk to it. setInitThemaFeld only has an effect if it is called before the
 * button is pressed.
 */
package dan.zippzapp.pflegedok.controller;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.gui.GUIFactory;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Beratungsgespraech;
import dan.stammdaten.businessObjects.Bericht;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.Uhr;
import dan.zippzapp.pflegedok.dialogs.PflegeDokuDialogPanel;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Dialog "Beratungsgespräche" eines Bewohners: seine Gespraeche im Zeitraum und ein neues Gespraech, dessen Thema der
 * Aufrufer vorgeben kann (setInitThemaFeld). Ein neues Gespraech wird mit seinem Bericht gespeichert.
 */
public class PflegeDokuBerichtePanelBeratungsgespraechController extends PflegeDokuDialogControllerAbstract {

	/**
	 * These three fields are null until setInitThemaFeld is called, and a null topic column means
	 * no topic is preselected.
	 */
	private String iThemaSpalte;
	private String iSonstiges;
	private String iBemerkung;

	public PflegeDokuBerichtePanelBeratungsgespraechController() {
		super(getRechte());
	}

	public static StatPflegeRechte getRechte() {
		return StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_BERICHTE;
	}

	/** Das Thema (Spalte BERA_..._KZ) eines neuen Gespraechs, beim sonstigen Thema dessen Bezeichnung, dazu eine Bemerkung */
	public void setInitThemaFeld(String pThemaSpalte, String pSonstiges, String pBemerkung) {
		iThemaSpalte = pThemaSpalte;
		iSonstiges = pSonstiges;
		iBemerkung = pBemerkung;
	}

	@Override
	protected String getTitel() {
		return "Beratungsgespräche";
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		BasicPanel lPanel = buildTabellenPanel(Beratungsgespraech.class, Beratungsgespraech.BERA_PERSCLIENT_ID, "BERA_TIMESTAMP");
		// The lambda reads the three fields when the button is clicked, not when the panel is
		// built, so the values current at click time are passed.
		lPanel.addToPanel(GUIFactory.getButtonText("Neues Beratungsgespräch", pE -> BasicInputDialog.start(this, resources, GespraechPanel.class, null,
				new String[] { iThemaSpalte, iSonstiges, iBemerkung }, BasicController.DIALOG_CLOSE_REFRESH_ALLWAYS, "Beratungsgespräch")), 0, 2, BasicPanel.NONE);
		return lPanel;
	}

	/** Ein neues Beratungsgespraech: Themen; Parameter: {Thema-Spalte, sonstiges Thema, Bemerkung} */
	public static class GespraechPanel extends PflegeDokuDialogPanel {

		private static final long serialVersionUID = 1L;

		public GespraechPanel(BasicController pController, ResourceBundle pResources) {
			super(pController, pResources);
		}

		@Override
		protected Class<? extends BusinessObject> getDatenClass() {
			return Beratungsgespraech.class;
		}

		@Override
		protected String[] getSpalten() {
			// These are the topic columns of the form; the column named in preset 0 is set to TRUE
			// on a new talk.
			return new String[] { Beratungsgespraech.BERA_DEKUBITUSPROPHYLAXE_KZ, Beratungsgespraech.BERA_STURZPROPHYLAXE_KZ,
					Beratungsgespraech.BERA_KONTINENZFOERDERUNG_KZ, Beratungsgespraech.BERA_SCHMERZMANAGEMENT_KZ, Beratungsgespraech.BERA_ERNAEHRUNGSMANAGEMENT_KZ,
					Beratungsgespraech.BERA_WUNDMANAGEMENT_KZ, Beratungsgespraech.BERA_KONTRAKTUR_KZ, Beratungsgespraech.BERA_SONSTIGES_KZ };
		}

		/**
		 * The parameter must be the String array built in buildPanel: index 0 is the topic column,
		 * 1 the other-topic text, 2 the remark.
		 */
		private String getVorgabe(int pIndex) {
			return ((String[]) getParameter())[pIndex];
		}

		@Override
		public void newDetailData() {
			super.newDetailData();
			// The preset topic is applied only after the base class has prepared the new record,
			// and only when a topic column was given.
			if (getVorgabe(0) != null) {
				setBasicFieldsPreferredValue(getVorgabe(0), Boolean.TRUE);
			}
		}

		@Override
		protected void vorbelegen(BusinessObject pNeu) throws Exception {
			// The resident comes from the opening controller, which must be a
			// PflegeDokuDialogControllerAbstract that was given one through setFilterValues.
			// BERA_VERSION is always set to 4.
			pNeu.setValue(Beratungsgespraech.BERA_PERSCLIENT_ID, ((PflegeDokuDialogControllerAbstract) controller).getBewohner());
			pNeu.setValue(Beratungsgespraech.BERA_VERSION, Long.valueOf(4));
		}

		/** Vor dem Gespraech sein Bericht (jetzt, mit sonstigem Thema und Bemerkung als Eintrag) */
		@Override
		public ArrayList getSaveDetailDataList() throws Exception {
			ArrayList<BusinessObject> lListe = new ArrayList<>();
			BusinessObject lGespraech = getSaveDetailData();
			// Only a talk without an id, meaning a new one, gets a Bericht; editing an existing
			// talk saves the talk alone.
			if (lGespraech.getId() == null) {
				Bericht lBericht = new Bericht();
				lBericht.setValue(Bericht.BERI_PERSCLIENT_ID, lGespraech.getValue(Beratungsgespraech.BERA_PERSCLIENT_ID));
				lBericht.setValue(Bericht.BERI_DATUM, Uhr.getTime());
				lBericht.setValue(Bericht.BERI_EREIGNISDATUM, Uhr.getTime());
				// With presets X and Y the entry is "Beratungsgespräch: X", a line break, then
				// "Y"; with both null it is just "Beratungsgespräch".
				String lEintrag = "Beratungsgespräch" + (getVorgabe(1) != null ? ": " + getVorgabe(1) : "") + (getVorgabe(2) != null ? "\n" + getVorgabe(2) : "");
				lBericht.setValue(Bericht.BERI_EINTRAGUNG, lEintrag);
				lGespraech.setValue(Beratungsgespraech.BERA_BERI_ID, lBericht);
				// The Bericht goes into the list ahead of the talk that references it through
				// BERA_BERI_ID.
				lListe.add(lBericht);
			}
			lListe.add(lGespraech);
			return lListe;
		}
	}
}
