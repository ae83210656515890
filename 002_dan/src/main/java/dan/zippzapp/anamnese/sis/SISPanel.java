/*
 * Swing panel for the SIS mask, with its behaviour held in a SISLogik created first. Toolbar
 * buttons call the logic's do methods, and the Gespräch combo reports to it as action listener.
 * This panel, the five risk columns and the Sonstiges column are registered as its data listeners:
 * the logic pushes a SIS into them with setSISInGUI, collects edits with fillSISFromGUI and
 * refreshes them with updatePanel. rebuildMask recreates the scrolled content and resets these
 * registrations. Framework calls for business object, save, print and deactivation are forwarded
 * to the logic.
 */
package dan.zippzapp.anamnese.sis;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.gui.DanButton;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Sonstiges_Risiko;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.util.AmpelForDatabase;
import dan.zippzapp.anamnese.sis.gui.SISEinzelRisikoPanel;
import dan.zippzapp.anamnese.sis.gui.SISThemenfeldPanel;
import dan.zippzapp.anamnese.sis.logik.SIS;
import dan.zippzapp.anamnese.sis.logik.SISLogik;
import dan.zippzapp.anamnese.sis.logik.SISPanelDataListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComboBox;

/**
 * Die SIS-Maske: Werkzeugleiste (neuer Stand, speichern, abbrechen, drucken, blaettern, Ampel, medizinische Daten),
 * Eingangsfrage, die sechs Themenfelder und die Risikomatrix. Die Logik steckt in SISLogik; die Teile melden sich dort an.
 */
public class SISPanel extends BasicPanel implements SISPanelDataListener {

	private static final long serialVersionUID = 1L;

	private final SISLogik iLogik;
	private final DanScrollPane iScrollPane = new DanScrollPane();
	private DanButton iButtonNeu;
	private DanButton iButtonSpeichern;
	private DanButton iButtonAbbrechen;
	private DanButton iButtonDrucken;
	private DanButton iButtonErster;
	private DanButton iButtonVorheriger;
	private DanButton iButtonNaechster;
	private DanButton iButtonLetzter;
	private DanButton iButtonAmpel;
	private DanButton iButtonMedizinisch;
	private DanLabel iLabelStand;
	private JComboBox<String> iComboGespraechsart;

	public SISPanel(BasicController pController, ResourceBundle pResources) throws Exception {
		super(pController, pResources);
		// Created before any GUI part, because the toolbar, rebuildMask and every listener need
		// it.
		iLogik = new SISLogik(this, pController, pResources);
		initDefaultLayout();
		// The toolbar in row 0 stretches horizontally; the scroll pane in row 1 takes the
		// remaining space.
		addToPanel(buildToolbar(), 0, 0, 1, HORIZONTAL);
		addToPanel(iScrollPane, 0, 1, 1, BOTH);
		rebuildMask();
	}

	public SISLogik getLogik() {
		return iLogik;
	}

	private DanPanel buildToolbar() {
		DanPanel lToolbar = GUIFactory.getPanelSub();
		int lX = 0;
		iButtonNeu = GUIFactory.getButtonNeu("Neuer Stand", pE -> iLogik.doNeu());
		iButtonNeu.setName("SIS_NEU");
		iButtonSpeichern = GUIFactory.getButtonSpeichern("Speichern", pE -> iLogik.doSpeichern());
		iButtonSpeichern.setName("SIS_SPEICHERN");
		iButtonAbbrechen = GUIFactory.getButtonAbbrechen("Abbrechen", pE -> iLogik.doAbbrechen());
		iButtonAbbrechen.setName("SIS_ABBRECHEN");
		iButtonDrucken = GUIFactory.getButtonImage("print.gif", "Drucken", pE -> iLogik.doDrucken());
		iButtonDrucken.setName("SIS_DRUCKEN");
		iButtonErster = GUIFactory.getButtonImage("firstrec.gif", "Erster Stand", pE -> iLogik.doErster());
		iButtonVorheriger = GUIFactory.getButtonImage("prevrec.gif", "Vorheriger Stand", pE -> iLogik.doVorheriger());
		iButtonNaechster = GUIFactory.getButtonImage("nextrec.gif", "Nächster Stand", pE -> iLogik.doNaechster());
		iButtonLetzter = GUIFactory.getButtonImage("lastrec.gif", "Letzter Stand", pE -> iLogik.doLetzter());
		iButtonAmpel = GUIFactory.getButtonText("Stand abschließen", pE -> iLogik.doAmpel());
		iButtonAmpel.setName("SIS_AMPEL");
		iButtonErster.setName("SIS_ERSTER");
		iButtonVorheriger.setName("SIS_VORHERIGER");
		iButtonNaechster.setName("SIS_NAECHSTER");
		iButtonLetzter.setName("SIS_LETZTER");
		iButtonMedizinisch = GUIFactory.getButtonText("Medizinische Daten", pE -> iLogik.doMedizinischeDaten());
		for (DanButton lButton : new DanButton[] { iButtonNeu, iButtonSpeichern, iButtonAbbrechen, iButtonDrucken, iButtonErster, iButtonVorheriger,
				iButtonNaechster, iButtonLetzter, iButtonAmpel, iButtonMedizinisch }) {
			// Buttons fill columns 0 to 9 in array order; lX then continues for the label, the
			// combo and the stand label.
			lToolbar.addToPanel(lButton, lX++, 0, NONE);
		}
		// The combo position is the stored value: setSISInGUI selects index n for value n, and
		// fillSISFromGUI stores the selected index.
		iComboGespraechsart = new JComboBox<>(iLogik.getSisGespraechsarten());
		// The selection is cleared before the logic is added as listener, so this initial reset
		// never reaches it.
		iComboGespraechsart.setSelectedIndex(-1);
		iComboGespraechsart.addActionListener(iLogik);
		lToolbar.addToPanel(GUIFactory.getLabel("Gespräch"), lX++, 0, NONE);
		lToolbar.addToPanel(iComboGespraechsart, lX++, 0, NONE);
		iLabelStand = GUIFactory.getLabelWithout("");
		iLabelStand.setName("SIS_STAND");
		// The stand label takes the remaining toolbar width; updatePanel sets its text.
		lToolbar.addToPanel(iLabelStand, lX++, 0, HORIZONTAL);
		return lToolbar;
	}

	/** Baut Themenfelder und Risikomatrix (neu) auf, z.B. wenn die Pflegeart der angezeigten SIS wechselt */
	public void rebuildMask() throws Exception {
		// Drops the listeners of the previous build, whose panels are discarded below, then
		// registers this panel again.
		iLogik.removeAllListener();
		iLogik.addPanelDataListener(this);
		// Tracks the viewport width but not its height, so the content fits the visible width and
		// scrolls only vertically.
		DanScrollablePanel lInhalt = new DanScrollablePanel(true, false);
		lInhalt.addToPanel(new SISThemenfeldPanel(iLogik, AnamneseFeldTyp.SIS_EINGANGSFRAGE, AnamneseFeldTyp.SIS_EINGANGSFRAGE_KZ, null,
				AnamneseFeldTyp.SIS_EINGANGSFRAGE_DRITTE), 0, 0, 2, 1, BOTH);
		AnamneseFeldTyp[] lThemenfelder = { AnamneseFeldTyp.SIS_THEMENFELD_1, AnamneseFeldTyp.SIS_THEMENFELD_2, AnamneseFeldTyp.SIS_THEMENFELD_3,
				AnamneseFeldTyp.SIS_THEMENFELD_4, AnamneseFeldTyp.SIS_THEMENFELD_5, AnamneseFeldTyp.SIS_THEMENFELD_6 };
		// je Zeile zwei gleich breite Themenfelder, wie lang auch ihre Ueberschriften und Woerter sind
		DanPanel lZeile = null;
		for (int i = 0; i < lThemenfelder.length; i++) {
			if (i % 2 == 0) {
				lZeile = new DanPanel(new GridLayout(1, 2, DanPanel.DEFAULT_MARGIN, 0));
				// Row 0 holds the entry question and rows 1 to 3 the field pairs: i / 2 + 1 puts
				// fields 0 and 1 in row 1, 2 and 3 in row 2, and 4 and 5 in row 3.
				lInhalt.addToPanel(lZeile, 0, 1 + i / 2, 2, 1, BOTH);
			}
			// Only the second and fifth Themenfeld (indices 1 and 4) get an extra button text from
			// the bundle.
			String lZusatz = i == 1 ? resources.getString("sis.zusatz.button.2") : i == 4 ? resources.getString("sis.zusatz.button.5") : null;
			// Each Themenfeld uses its own KZ field from convertToKZ and, unlike the entry
			// question, has no Dritte field.
			SISThemenfeldPanel lPanel = new SISThemenfeldPanel(iLogik, lThemenfelder[i], lThemenfelder[i].convertToKZ(), lZusatz, null);
			lZeile.add(lPanel);
		}
		lInhalt.addToPanel(buildRisikomatrix(), 0, 4, 2, 1, HORIZONTAL);
		// Replaces any previous content; revalidate lays out the new tree.
		iScrollPane.getViewport().setView(lInhalt);
		revalidate();
	}

	private DanPanel buildRisikomatrix() throws Exception {
		DanPanel lMatrix = GUIFactory.getPanelSub();
		// The same row types are used by the legend and by every risk column, so the legend rows
		// match the column rows.
		ArrayList<AnamneseFeldTyp> lZeilen = AnamneseFeldTyp.getSISV1ThemenfelderRisiko();
		int lX = 1;
		SISEinzelRisikoPanel lErstes = null;
		// The fixed risks fill columns 1 to 5 in this order; the Sonstiges column takes column 6
		// and the legend column 0.
		for (ArrayList<AnamneseFeldTyp> lRisiko : List.of(AnamneseFeldTyp.getSISV1Dekubitus(), AnamneseFeldTyp.getSISV1Sturz(),
				AnamneseFeldTyp.getSISV1Inkontinenz(), AnamneseFeldTyp.getSISV1Schmerz(), AnamneseFeldTyp.getSISV1Ernaehrung())) {
			SISEinzelRisikoPanel lPanel = new SISEinzelRisikoPanel(iLogik, lZeilen, lRisiko, false, null);
			// Registered explicitly so the logic feeds each SIS into this column.
			iLogik.addPanelDataListener(lPanel);
			lMatrix.addToPanel(lPanel, lX++, 0, 1, 1, BOTH);
			if (lErstes == null) {
				lErstes = lPanel;
			}
		}
		SonstigesRisiko lSonstiges = new SonstigesRisiko(lZeilen);
		iLogik.addPanelDataListener(lSonstiges);
		lMatrix.addToPanel(lSonstiges, lX, 0, 1, 1, BOTH);
		DanPanel lLegende = GUIFactory.getPanelSub();
		DanLabel lTitel = GUIFactory.getLabelWithout(" " + iLogik.getResourceText("sis.risiko"));
		// The list has five entries, so lErstes is always set here. The title takes the first
		// column's header height so the legend rows line up with the risk rows.
		GUIFactory.setComponentSize(lTitel, 140, lErstes.getHeightKopf());
		lLegende.addToPanel(lTitel, 0, 0, HORIZONTAL);
		for (int i = 0; i < lZeilen.size(); i++) {
			DanLabel lLabel = GUIFactory.getLabelWithout(" " + lZeilen.get(i).toShortString(iLogik.getPflegeartTyp()));
			lLabel.setOpaque(true);
			lLabel.setBackground(lZeilen.get(i).getColor());
			lLabel.setForeground(Color.WHITE);
			// Each legend row is 140 wide and STANDARD_FIELD_HEIGHT + 4 high, drawn in the row
			// type's colour with white text.
			GUIFactory.setComponentSize(lLabel, 140, GUIFactory.STANDARD_FIELD_HEIGHT + 4);
			lLegende.addToPanel(lLabel, 0, i + 1, HORIZONTAL);
		}
		lLegende.finishPanelVertically();
		lMatrix.addToPanel(lLegende, 0, 0, 1, 1, VERTICAL);
		return lMatrix;
	}

	/**
	 * Die Spalte "Sonstiges" der Risikomatrix: sie zeigt das sonstige Risiko der angezeigten SIS (gewaehlt wird es in ihrer
	 * Auswahlliste) und wird neu aufgebaut, wenn eine SIS ein anderes sonstiges Risiko hat.
	 */
	private class SonstigesRisiko extends DanPanel implements SISPanelDataListener {

		private static final long serialVersionUID = 1L;
		private final ArrayList<AnamneseFeldTyp> iZeilen;
		/**
		 * Replaced by baue. This wrapper is registered with the logic and forwards all three
		 * listener calls to the current inner panel.
		 */
		private SISEinzelRisikoPanel iPanel;
		/**
		 * The risk the inner panel was built for; null while there is none.
		 */
		private Sonstiges_Risiko iRisiko;

		SonstigesRisiko(ArrayList<AnamneseFeldTyp> pZeilen) throws Exception {
			iZeilen = pZeilen;
			setSubPanel();
			// Starts with an inner panel built for no risk.
			baue(null);
		}

		private void baue(Sonstiges_Risiko pRisiko) throws Exception {
			// Discards the old inner panel before a new one is built for pRisiko.
			removeAll();
			iRisiko = pRisiko;
			iPanel = new SISEinzelRisikoPanel(iLogik, iZeilen, AnamneseFeldTyp.getSISV1SonstigeRisiken(), true, pRisiko);
			addToPanel(iPanel, 0, 0, 1, 1, BOTH);
			revalidate();
		}

		@Override
		public void setSISInGUI(SIS pSIS) {
			// Only the first of the SIS's other risks is shown; no SIS or an empty list means
			// none.
			Sonstiges_Risiko lRisiko = pSIS == null || pSIS.getSonstigeRisiken().isEmpty() ? null : pSIS.getSonstigeRisiken().get(0);
			try {
				// Rebuilds only when the risk changes from null to non-null, from non-null to
				// null, or to a different id. For example, id 7 then 7 keeps the panel, 7 then 9
				// rebuilds it, and null then null does nothing.
				if (lRisiko == null ? iRisiko != null : iRisiko == null || !lRisiko.getId().equals(iRisiko.getId())) {
					baue(lRisiko);
				}
			} catch (Exception pEx) {
				// A failed rebuild is reported through the logic, and the SIS is still passed on
				// to the current inner panel.
				iLogik.findAndShowErrorMessage(pEx);
			}
			iPanel.setSISInGUI(pSIS);
		}

		@Override
		public void fillSISFromGUI(SIS pSIS) {
			iPanel.fillSISFromGUI(pSIS);
		}

		@Override
		public void updatePanel() {
			iPanel.updatePanel();
		}
	}

	@Override
	public void setSISInGUI(SIS pSIS) {
		Object lArt = pSIS == null ? null : pSIS.getAnamneseFeldWert(AnamneseFeldTyp.SIS_GESPRAECHSART);
		// A missing value clears the selection; the stored value must be a Long and is used as the
		// combo index.
		iComboGespraechsart.setSelectedIndex(lArt == null ? -1 : ((Long) lArt).intValue());
	}

	@Override
	public void fillSISFromGUI(SIS pSIS) {
		int lIndex = iComboGespraechsart.getSelectedIndex();
		// No selection (-1) is stored as null.
		pSIS.setAnamneseFeldWert(AnamneseFeldTyp.SIS_GESPRAECHSART, lIndex < 0 ? null : Long.valueOf(lIndex));
	}

	@Override
	public void updatePanel() {
		iButtonNeu.setEnabled(iLogik.isNeuButtonEnabled());
		iButtonSpeichern.setEnabled(iLogik.isSpeichernButtonEnabled());
		iButtonAbbrechen.setEnabled(iLogik.isAbbrechenButtonEnabled());
		iButtonDrucken.setEnabled(iLogik.isDruckenButtonEnabled());
		iButtonErster.setEnabled(iLogik.isErsterButtonEnabled());
		iButtonVorheriger.setEnabled(iLogik.isVorherigerButtonEnabled());
		iButtonNaechster.setEnabled(iLogik.isNaechsterButtonEnabled());
		iButtonLetzter.setEnabled(iLogik.isLetzterButtonEnabled());
		iButtonMedizinisch.setEnabled(iLogik.isMedizinischeDatenButtonEnabled());
		// Visibility and enabled state of the Ampel button come from two separate checks.
		iButtonAmpel.setVisible(iLogik.isAmpelButtonEnabled());
		iButtonAmpel.setEnabled(iLogik.isAmpelButtonActivated());
		// A new icon is created on each refresh, coloured from the current status.
		iButtonAmpel.setIcon(new AmpelIcon(iLogik.getAmpelStatus()));
		iButtonAmpel.setToolTipText(iLogik.getSISWarnungsTooltip());
		iComboGespraechsart.setEnabled(iLogik.isEditEnabled());
		iLabelStand.setText(iLogik.getStandLabel());
	}

	/** Ein runder Punkt in der Farbe der Ampel */
	private static class AmpelIcon implements Icon {

		private final Color iFarbe;

		AmpelIcon(Long pStatus) {
			// Green and yellow status tags get their own colours; any other status, null included,
			// is red.
			iFarbe = AmpelForDatabase.GREEN.getDatabaseTag().equals(pStatus) ? new Color(0x2E, 0x9E, 0x3C)
					: AmpelForDatabase.YELLOW.getDatabaseTag().equals(pStatus) ? Color.ORANGE : Color.RED;
		}

		@Override
		public void paintIcon(Component pComponent, Graphics pGraphics, int pX, int pY) {
			pGraphics.setColor(iFarbe);
			// A 12-pixel circle, matching the icon size reported below.
			pGraphics.fillOval(pX, pY, 12, 12);
		}

		@Override
		public int getIconWidth() {
			return 12;
		}

		@Override
		public int getIconHeight() {
			return 12;
		}
	}

	@Override
	public void setBusinessObject(BusinessObject pBusinessObject) {
		super.setBusinessObject(pBusinessObject);
		// The business object must be a Bewohner; it is handed on to the logic after the base
		// class has stored it.
		iLogik.setBewohner((Bewohner) pBusinessObject);
	}

	@Override
	public ArrayList getSaveDetailDataList() throws Exception {
		return iLogik.getSaveDetailDataList();
	}

	@Override
	public void updatePanel(boolean pModify) {
		super.updatePanel(pModify);
		iLogik.updatePanel();
	}

	@Override
	public void printDetailData() throws Exception {
		// Printing from the framework does the same as the print button.
		iLogik.doDrucken();
	}

	@Override
	public void panelDeaktivate() {
		super.panelDeaktivate();
		// The logic is told only after the base class has been deactivated.
		iLogik.panelDeactivated();
	}
}
