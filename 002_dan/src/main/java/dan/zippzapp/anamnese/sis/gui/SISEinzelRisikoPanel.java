/*
 * Builds one risk column of the SIS form as a Swing panel. Its header is either a bold title or a
 * combo box for picking a Sonstiges_Risiko. Below it sits one row of checkboxes per Themenfeld,
 * then optional buttons for measure planning, setting an appointment and assessments. Through
 * SISPanelDataListener, setSISInGUI copies bit values from an SIS into the checkboxes,
 * fillSISFromGUI packs the checkbox states back into DanBit values, and updatePanel refreshes
 * enabled states and icons from the logic interface. The assessment buttons are rebuilt whenever
 * the combo selection changes.
 */
package dan.zippzapp.anamnese.sis.gui;

import dan.application.Application;
import dan.gui.DanButton;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.gui.buttongroup.DanButtonGroup;
import dan.gui.buttongroup.DanButtonGroupWithDeselect;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.gui.renderer.textfield.DanTextFieldRenderer;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanProgram;
import dan.shared.DanProgramFont;
import dan.stammdaten.businessObjects.Sonstiges_Risiko;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.stammdaten.businessObjects.util.EntbuerokratisierungsEinstellungKey;
import dan.stammdaten.businessObjects.util.SIS_SonstigesRisikoAssessmentBitValue;
import dan.util.DanBit;
import dan.zippzapp.anamnese.sis.SIS_Konstanten;
import dan.zippzapp.anamnese.sis.logik.SIS;
import dan.zippzapp.anamnese.sis.logik.SISLogikInterface;
import dan.zippzapp.anamnese.sis.logik.SISPanelDataListener;

import de.danprodukte.amboff.sis.SIS_RisikoBitValue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Das Panel für eine RisikoComboBox (sonstiges Risiko) und den <br>
 * dazu passenden Themenfeldern mit Risikoabfragen und Maßnahmenplanung. <br>
 */
public class SISEinzelRisikoPanel extends DanPanel implements SISPanelDataListener {

	/**
	 * Logic interface that decides visibility, enabled state, texts and dialogs; it is also
	 * registered as action listener on every checkbox.
	 */
	private final SISLogikInterface iLogik;
	
	/**
	 * Parallel to iRisikoFelder: index i here pairs with index i there to form one checkbox row;
	 * both may be null together.
	 */
	private final ArrayList<AnamneseFeldTyp> iThemenfeldList;
	
	/**
	 * Its first element supplies the name prefix for components, the appointment type and the
	 * initial assessment bit.
	 */
	private final ArrayList<AnamneseFeldTyp> iRisikoFelder;

	/**
	 * When true, the combo box exists and every value read or written is keyed by the selected
	 * Sonstiges_Risiko.
	 */
	private final boolean iSonstigesRisiko;
	
	/**
	 * One row per Themenfeld, kept in list order; all three listener methods iterate it.
	 */
	private final ArrayList<SISRisikoCheckBoxRow> iCheckboxRowList = new ArrayList<SISRisikoCheckBoxRow>();
	
	/**
	 * Cleared and refilled by setZusatzButtons; updatePanel sets the icons and enabled state of
	 * these buttons.
	 */
	private final ArrayList<AssessmentButton> iAssessmentButtonList = new ArrayList<>();

	/**
	 * Header height built up in buildTopPanel: title height, plus the column-header label height,
	 * plus STANDARD_FIELD_HEIGHT.
	 */
	private int iHeight;
	
	/**
	 * Stays null for a fixed risk; checkboxes receive this reference when rows are built.
	 */
	private DanComboBox2 iComboboxSonstigesRisiko;
	
	private DanButton iButtonMassnahmenplanung;
	
	private DanButton iButtonTerminSetzen;
	
	/**
	 * Container whose children setZusatzButtons replaces on each call.
	 */
	private DanPanel iPanelZusatzButtons;
	
	/**
	 * Risk given at construction; it is passed to getAssessmentIconForButton and is not updated
	 * when the combo selection changes.
	 */
	private Sonstiges_Risiko iRisiko;

	/**
	 *	Standardkonstruktor für das Panel. <br> 
	 * 
	 * @param pLogik Oberste Schicht (GUI-Logik)
	 * @param pThemenfeldList Themenfelder
	 * @param pRisikoFelder RisikoArrayList
	 * @param pSonstigesRisiko Ist Sonstiges Risiko (Combobox)
	 * @param pRisiko Bei (Sonstiges Risiko) Combobox, das jetzt ausgewählte Risiko
	 * @throws Exception Fehler beim füllen der Combobox.
	 */
	public SISEinzelRisikoPanel(final SISLogikInterface pLogik, final ArrayList<AnamneseFeldTyp> pThemenfeldList, 
			final ArrayList<AnamneseFeldTyp> pRisikoFelder, final boolean pSonstigesRisiko, final Sonstiges_Risiko pRisiko) throws Exception {
		iSonstigesRisiko = pSonstigesRisiko;
		// jbInit indexes iRisikoFelder with the Themenfeld loop index, so the lists must be null
		// together or have equal size.
		assert (((pThemenfeldList == null) && (pRisikoFelder == null)) 
				|| (pThemenfeldList.size() == pRisikoFelder.size()));
		iLogik = pLogik;
		iThemenfeldList = pThemenfeldList;
		iRisikoFelder = pRisikoFelder;
		// Runs last because jbInit reads every field assigned above.
		jbInit(pRisiko);
	}

	/**
	 * Füllt das Panel mit den GUI-Elementen
	 * @param pRisiko Bei (Sonstiges Risiko) Combobox, das jetzt ausgewählte Risiko
	 */
	private void jbInit(final Sonstiges_Risiko pRisiko) throws Exception  {
		initDefaultLayout();
		setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.BLACK));
		setMargin(0);
		
		// Next free GridBag row; each component added below takes the next row, so their order on
		// screen follows the code order.
		int lY = 0;
		// Created before buildTopPanel because the combo box's selection listener calls
		// setZusatzButtons, which fills this panel.
		iPanelZusatzButtons = GUIFactory.getPanelSub();
		iPanelZusatzButtons.setMargin(0);
		
		// Must precede the rows: it assigns iComboboxSonstigesRisiko, which addCheckbox hands to
		// every checkbox.
		final DanPanel lPanelSub = buildTopPanel(pRisiko);
		addToPanel(lPanelSub, 0, lY++, 1, 1, GridBagConstraints.HORIZONTAL);
		
		if (iThemenfeldList != null) {
			for (int i = 0; i < iThemenfeldList.size(); i++) {
				final SISRisikoCheckBoxRow lSisRisikoCheckBoxRow = new SISRisikoCheckBoxRow(iThemenfeldList.get(i), iRisikoFelder.get(i));
				iCheckboxRowList.add(lSisRisikoCheckBoxRow);
				
				addToPanel(lSisRisikoCheckBoxRow, 0, lY++, 1, 1, GridBagConstraints.HORIZONTAL);			
			}
		}
		
		iButtonMassnahmenplanung = GUIFactory.getButtonText("Maßnahmenplan", new ActionListener() {
			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent pE) {
				// For a fixed risk, or when the combo holds something other than a
				// Sonstiges_Risiko, null is passed as the risk.
				Sonstiges_Risiko lRisiko = null;
				if (iSonstigesRisiko) {
					Object lSelectedItem = iComboboxSonstigesRisiko.getSelectedItem();
					if (lSelectedItem instanceof Sonstiges_Risiko) {
						lRisiko = (Sonstiges_Risiko) lSelectedItem;
					}
				}
				iLogik.openMassnahmenplanung(iRisikoFelder, lRisiko);
			}
		});
		GUIFactory.setComponentSize(iButtonMassnahmenplanung, 100, GUIFactory.STANDARD_FIELD_HEIGHT);
		if (iRisikoFelder != null) {
			// The name drops the last two characters of the first field's name():
			// "SIS_ERNAEHRUNG_1" gives "SIS_ERNAEHRUNG_Massnahmenplanung".
			iButtonMassnahmenplanung.setName(iRisikoFelder.get(0).name().substring(0, iRisikoFelder.get(0).name().length() - 2) + "_Massnahmenplanung");
		}

		iButtonTerminSetzen = GUIFactory.getButtonImageText(iLogik.getResourceText("sis.termin.setzen"), "calendar.gif", new ActionListener() {
			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent pE) {
				// Reads the appointment type of the first risk field at click time.
				iLogik.openTerminSetzten(iRisikoFelder.get(0).getTerminTyp());
			}
		});
		iButtonTerminSetzen.setMargin(new Insets(0, 4, 0, 0));
		iButtonTerminSetzen.setHorizontalAlignment(SwingConstants.CENTER);
		GUIFactory.setComponentSize(iButtonTerminSetzen, 100, GUIFactory.BUTTON_SIZE_Y);
		if (iRisikoFelder != null) {
			iButtonTerminSetzen.setName(iRisikoFelder.get(0).name().substring(0, iRisikoFelder.get(0).name().length() - 2) + "_Termin_setzen");
		}

		// The button is created in every case so that updatePanel can call setEnabled on it, but
		// it is only placed when not billing-only and not hidden.
		if (!iLogik.isAmbulantOnlyAbrechnung() && !iLogik.isSchaltflaecheMassnahmenplanungZuRisikenAusblenden()) {
			addToPanel(iButtonMassnahmenplanung, 0, lY++, 1, 1, GridBagConstraints.HORIZONTAL);
		}
		
		// When hidden, the button has no parent, which setSISInGUI checks before updating its
		// text.
		if (!iLogik.isSchaltflaecheTerminZuRisikenAusblenden()) {
			addToPanel(iButtonTerminSetzen, 0, lY++, 1, 1, GridBagConstraints.HORIZONTAL);
		}
		
		if (!iLogik.isAmbulantOnlyAbrechnung()) {
			// The extra-buttons panel is placed only outside billing-only mode; in sonstiges mode
			// its contents also change through the combo listener.
			addToPanel(iPanelZusatzButtons, 0, lY++, 1, 1, GridBagConstraints.HORIZONTAL);
			if (iRisikoFelder != null) {
				// The initial assessment buttons come from the first risk field's assessment bit;
				// a null bit adds none here.
				DanBit lAssessmentBit = iRisikoFelder.get(0).getAssessmentBit();
				if (lAssessmentBit != null) {
					setZusatzButtons(lAssessmentBit);
				}
			}
		}
		
		// Empty panel added with BOTH fill as the last row, below all other rows.
		addToPanel(GUIFactory.getPanelSub(), 0, lY++, 1, 1, GridBagConstraints.BOTH);
	}

	/**
	 * 	Baut den oberen Panelabschnitt. <br>
	 * 
	 * @param pRisiko Bei (Sonstiges Risiko) Combobox, das jetzt ausgewählte Risiko
	 */
	private DanPanel buildTopPanel(final Sonstiges_Risiko pRisiko) {
		iRisiko = pRisiko;
		final DanProgramFont lFontHandler = DanProgram.getActivatedProgram().getFontHandler();
		
		DanPanel lPanelSub = GUIFactory.getPanelSub();
		lPanelSub.setMargin(0);
		lPanelSub.setBackground(SIS_Konstanten.sRisiken);
		int y = 0;
		
		JComponent lLabelTitel;
		if (iSonstigesRisiko) {
			// On requery the model runs the base requery and then adds the risks from
			// getSonstigeRisiken.
			iComboboxSonstigesRisiko = GUIFactory.getFieldComboBox2(new DanMutableComboBoxModel(null, false, false) {
				@Override
				protected void requeryInternal() {
					reDoBaseRequery();
					addAllElements(iLogik.getSonstigeRisiken());
				}
			}, 100, iLogik);

			// A change of selection rebuilds the assessment buttons from the chosen risk's
			// assessment bit, or with null when nothing suitable is selected; any exception is
			// shown through the logic interface.
			iComboboxSonstigesRisiko.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent pE) {
					try {
						final DanComboBox2 lSource = (DanComboBox2) pE.getSource();
						final Object lSelectedItem = lSource.getSelectedItem();
						if (lSelectedItem != null && lSelectedItem instanceof Sonstiges_Risiko) {
							setZusatzButtons(((Sonstiges_Risiko) lSelectedItem).getAssessmentBit());
						}
						else {
							setZusatzButtons(null);
						}
					}
					catch(final Exception pEx) {
						iLogik.findAndShowErrorMessage(pEx);
					}
				}});
			// Shows getBezeichnungOhneAktuell for a risk, toString for any other value, and null
			// for null.
			iComboboxSonstigesRisiko.setTextFieldRenderer(new DanTextFieldRenderer() {
				@Override
				public String getValue(Object pValue) {
					if (pValue == null) {
						return null;
					}
					else if (pValue instanceof Sonstiges_Risiko) {
						return ((Sonstiges_Risiko) pValue).getBezeichnungOhneAktuell();
					}
					else {
						return pValue.toString();
					}
				}
			});
			iComboboxSonstigesRisiko.setName("ComboBox_Sonstiges_Risiko");
			if (pRisiko != null) {
				iComboboxSonstigesRisiko.setSelectedItem(pRisiko);
			}
			lLabelTitel = iComboboxSonstigesRisiko;
		}
		else {
			// Fixed title: bold normal-size font, with a leading space before the first risk
			// field's text, or just the space when there are no risk fields.
			lLabelTitel = GUIFactory.getLabelWithout(lFontHandler.getMask(Font.BOLD, lFontHandler.getSizeMaskNormal()), " " + ((iRisikoFelder != null) ? iRisikoFelder.get(0).toString() : ""));
		}
		
		lLabelTitel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		lPanelSub.addToPanel(lLabelTitel, 0, y, 5, 1, GridBagConstraints.HORIZONTAL);
		// First part of iHeight: the title's preferred height.
		iHeight = lLabelTitel.getPreferredSize().height;
		y++;
		
		DanLabel lLabel = GUIFactory.getLabelWithout("");
		lLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.BLACK));
		lPanelSub.addToPanel(lLabel, 0, y, 2, 1, GridBagConstraints.BOTH);
		
		String lLabelText = "<html>&nbsp;weitere Ein-<br>&nbsp;schätzung<br>&nbsp;notwendig</html>";

		DanLabel lLabel2 = GUIFactory.getLabelWithout(lLabelText.replace("&nbsp;", ""));
		
		// Only outside ambulant mode and only for SIS_ERNAEHRUNG_1, the label's size is fixed 10
		// pixels wider than its measured width.
		if ((iRisikoFelder != null) && !DanAmbulant.isActive() && AnamneseFeldTyp.SIS_ERNAEHRUNG_1.equals(iRisikoFelder.get(0))) {
			// Darf vor setText()!
			GUIFactory.setComponentSize(lLabel2, lLabel2.getPreferredSize().width+10, lLabel2.getPreferredSize().height);
		}
		
		// The size measured above is taken from the text without "&nbsp;"; setting the HTML text
		// afterwards keeps that fixed size while the label shows the line breaks.
		lLabel2.setText(lLabelText); // Shortcut der HTML-Darstellung!
		
		// Second part of iHeight: the height of the multi-line header.
		iHeight += lLabel2.getPreferredSize().height;
		GUIFactory.setComponentSize(lLabel, lLabel2.getPreferredSize());
		
		lLabel2.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		// Placed at column 2 of row 1 (y is 1 here), spanning the two assessment columns.
		lPanelSub.addToPanel(lLabel2, 2, 1, 2, 1, GridBagConstraints.BOTH);
		
		// Each yes/no label is half the header label's width, so two fit under it; with a width of
		// 80 each is 40 wide and STANDARD_FIELD_HEIGHT high.
		final Dimension lPreferredSize = new Dimension(lLabel2.getPreferredSize().width / 2, GUIFactory.STANDARD_FIELD_HEIGHT);
		iHeight += lPreferredSize.height;
		y++;
		
		DanLabel lLabelWithout = GUIFactory.getLabelWithout("ja");
		GUIFactory.setComponentSize(lLabelWithout, lPreferredSize);
		lLabelWithout.setHorizontalAlignment(SwingConstants.CENTER);
		lLabelWithout.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.BLACK));
		lPanelSub.addToPanel(lLabelWithout, 0, y, 1, 1, GridBagConstraints.NONE);

		lLabelWithout = GUIFactory.getLabelWithout("nein");
		GUIFactory.setComponentSize(lLabelWithout, lPreferredSize);
		lLabelWithout.setHorizontalAlignment(SwingConstants.CENTER);
		lLabelWithout.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.BLACK));
		lPanelSub.addToPanel(lLabelWithout, 1, y, 1, 1, GridBagConstraints.NONE);
		
		lLabelWithout = GUIFactory.getLabelWithout("ja");
		GUIFactory.setComponentSize(lLabelWithout, lPreferredSize);
		lLabelWithout.setHorizontalAlignment(SwingConstants.CENTER);
		lLabelWithout.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.BLACK));
		lPanelSub.addToPanel(lLabelWithout, 2, y, 1, 1, GridBagConstraints.NONE);
		
		lLabelWithout = GUIFactory.getLabelWithout("nein");
		GUIFactory.setComponentSize(lLabelWithout, lPreferredSize);
		lLabelWithout.setHorizontalAlignment(SwingConstants.CENTER);
		// The last label has no right border, like the EINSCHAETZUNG_NEIN cell in each row.
		lPanelSub.addToPanel(lLabelWithout, 3, y, 1, 1, GridBagConstraints.NONE);

		// Ambulant mode adds a fifth header column matching the BERATUNG checkbox each row gets in
		// that mode; it starts one row up and spans three rows.
		if (DanAmbulant.isActive()) {
			lLabelWithout = new DanLabel("Beratung") {
				@Override
				protected void paintComponent(final Graphics pG) {
					Graphics2D lGraphics = (Graphics2D)pG;
					// After rotating by -90 degrees, the point (x, y) lands at screen (y, -x).
					// With a height of 60, x is -55, so the text starts 5 pixels above the bottom
					// and reads upward. Rotating back afterwards keeps later painting unrotated,
					// and only this string is painted.
					lGraphics.rotate(Math.toRadians(-90));
					lGraphics.drawString(getText(), getSize().height * -1 + 5, getSize().width / 2 + 5);
					lGraphics.rotate(Math.toRadians(90));
				}
			};
			// Same width as one yes/no column.
			GUIFactory.setComponentSize(lLabelWithout, lPreferredSize.width);
			lLabelWithout.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.BLACK));
			lLabelWithout.setHorizontalAlignment(SwingConstants.CENTER);
			lPanelSub.addToPanel(lLabelWithout, 4, y - 1, 1, 3, GridBagConstraints.VERTICAL);
		}
		
		return lPanelSub;
	}

	/**
	 * True in ambulant mode; otherwise true only when the current Mandant has the
	 * VERKN_BERATUNGSGESPRAECH bit of the SIS_ERWEITERUNGEN setting.
	 */
	private boolean isSISBeratungsgespraechZusatzButtonErlaubt() throws Exception {
		if (
			DanAmbulant.isActive() ||
			// ...oder Mandant -> Entbürokratisierung -> Kategorie SIS-Erweiterungen -> Beratungsgespräch
			// Nur bei Mandant verfügbar
			(!DanAmbulant.isActive() && Application.getDanConnectionWhenInstance().getCurrentMandant().isEntbuerokratisierungsEinstellungBitValue(
				Application.getDanConnectionWhenInstance(), EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN, 
				EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN_BIT.VERKN_BERATUNGSGESPRAECH))) {
			return true;
		}
		else {
			return false;
		}
		
	}
	
	/**
	 * Setzt die Zusatzbuttons für das ausgesuchte Risiko.<br>
	 * Beratungsgespräch (SIS Erweiterungen)
	 */
	private void setZusatzButtons(final DanBit pAssessmentBit) throws Exception {
		// Removing old children and list entries first keeps repeated calls from piling up
		// buttons.
		iPanelZusatzButtons.removeAll();
		iAssessmentButtonList.clear();
		int lY = 0;

		// The counselling button comes first. It needs the setting and either a fixed risk (no
		// combo box) or a Sonstiges_Risiko selected in the combo.
		if (isSISBeratungsgespraechZusatzButtonErlaubt() && (iComboboxSonstigesRisiko == null || 
				(iComboboxSonstigesRisiko.getSelectedItem() != null && iComboboxSonstigesRisiko.getSelectedItem() instanceof Sonstiges_Risiko))) {
			final AssessmentButton lComponent = new AssessmentButton(iLogik, SIS_SonstigesRisikoAssessmentBitValue.BERATUNG);
			// Same prefix rule as the planning button, e.g. "SIS_ERNAEHRUNG_" followed by the
			// assessment's text.
			lComponent.setName(iRisikoFelder.get(0).name().substring(0, iRisikoFelder.get(0).name().length() - 2)
					+ "_" + SIS_SonstigesRisikoAssessmentBitValue.BERATUNG);
			iAssessmentButtonList.add(lComponent);
			iPanelZusatzButtons.addToPanel(lComponent, 0, lY++, 1, 1, GridBagConstraints.HORIZONTAL);
		}
		
		if (pAssessmentBit != null) {
			// Walks the assessments in declaration order and adds a button for each whose bit is
			// set in pAssessmentBit and which the logic reports visible.
			for (final SIS_SonstigesRisikoAssessmentBitValue lAssessment : SIS_SonstigesRisikoAssessmentBitValue.values()) {
				if (pAssessmentBit.getBit(lAssessment.getNrBit())) {
					
					if (iLogik.isAssessmentVisible(lAssessment)) {
						final AssessmentButton lComponent = new AssessmentButton(iLogik, lAssessment);
						lComponent.setName(iRisikoFelder.get(0).name().substring(0, iRisikoFelder.get(0).name().length() - 2)
								+ "_" + lAssessment);

						iAssessmentButtonList.add(lComponent);
						iPanelZusatzButtons.addToPanel(lComponent, 0, lY++, 1, 1, GridBagConstraints.HORIZONTAL);
					}
				}
			}
		}
		// Revalidate so the layout picks up the replaced children.
		iPanelZusatzButtons.revalidate();
	}

	@Override
	public void setSISInGUI(final SIS pSIS) {
		// A null SIS leaves iBits null, which clears every checkbox in every row.
		for (final SISRisikoCheckBoxRow lRow : iCheckboxRowList) {
			DanBit iBits = null;
			if (pSIS != null) {
				if (iSonstigesRisiko) {
					// In sonstiges mode the value is looked up for the risk currently selected in
					// the combo box.
					iBits = (DanBit) pSIS.getAnamneseFeldWert(lRow.iBitFeld, (Sonstiges_Risiko) iComboboxSonstigesRisiko.getSelectedItem());
				}
				else {
					iBits = (DanBit) pSIS.getAnamneseFeldWert(lRow.iBitFeld);
				}
			}
			for (final SIS_RisikoBitValue lBit : lRow.iCheckboxMap.keySet()) {
				// A checkbox is ticked exactly when its bit is set in the stored value.
				lRow.iCheckboxMap.get(lBit).setSelected((iBits != null) && iBits.getBit(lBit.getNrBit()));
			}
		}

		// Only updated when the button was placed in the panel.
		if (iButtonTerminSetzen.getParent() != null) {
			iButtonTerminSetzen.setText(iLogik.getTerminButtonText(iRisikoFelder.get(0).getTerminTyp()));
		}
	}

	@Override
	public void fillSISFromGUI(final SIS pSIS) {
		Object lSelectedItem = null;
		if (iSonstigesRisiko) {
			lSelectedItem = iComboboxSonstigesRisiko.getSelectedItem();
		}
		for (final SISRisikoCheckBoxRow lRow : iCheckboxRowList) {
			// A fresh value per row, so bits of one row never leak into the next.
			DanBit lDanBit = new DanBit(31);
			for (final SIS_RisikoBitValue lBit : lRow.iCheckboxMap.keySet()) {
				// getDanBit's result is reassigned, so the value holding every checkbox of the row
				// is the one stored.
				lDanBit = lDanBit.getDanBit(lBit.getNrBit(), lRow.iCheckboxMap.get(lBit).isSelected());
			}
			if (iSonstigesRisiko) {
				// A selection that is not a Sonstiges_Risiko is stored with a null risk.
				if (lSelectedItem instanceof Sonstiges_Risiko) {
					pSIS.setAnamneseFeldWert(lRow.iBitFeld, lDanBit, (Sonstiges_Risiko) lSelectedItem);
				}
				else {
					pSIS.setAnamneseFeldWert(lRow.iBitFeld, lDanBit, null);
				}
			}
			else {
				pSIS.setAnamneseFeldWert(lRow.iBitFeld, lDanBit);
			}
		}
	}

	@Override
	public void updatePanel() {
		final boolean lEditEnabled = iLogik.isEditEnabled();
		for (final SISRisikoCheckBoxRow lRow : iCheckboxRowList) {
			for (final SIS_RisikoBitValue lBit : lRow.iCheckboxMap.keySet()) {
				// Every checkbox first follows the edit flag; the next step may then disable some
				// of them again.
				lRow.iCheckboxMap.get(lBit).setEnabled(lEditEnabled);
			}
			
			// With RISIKO_NEIN ticked, the assessment pair stays disabled; the row's
			// actionPerformed has already cleared both boxes.
			if (lRow.iCheckboxMap.get(SIS_RisikoBitValue.RISIKO_NEIN).isSelected()) {
				lRow.iCheckboxMap.get(SIS_RisikoBitValue.EINSCHAETZUNG_JA).setEnabled(false);
				lRow.iCheckboxMap.get(SIS_RisikoBitValue.EINSCHAETZUNG_NEIN).setEnabled(false);
			}
		}

		if (iComboboxSonstigesRisiko != null) {
			iComboboxSonstigesRisiko.setEnabled(lEditEnabled);
		}
		
		iButtonTerminSetzen.setEnabled(iLogik.isTerminButtonEnabled());
		for (final AssessmentButton lButton : iAssessmentButtonList) {
			// The icon depends on the risk fields and on iRisiko as given at construction.
			lButton.setIcon(iLogik.getAssessmentIconForButton(lButton.iAssessment, iRisikoFelder, iRisiko));
			lButton.setEnabled(iLogik.isAssessmentButtonEnabled(lButton.iAssessment));
		}
		
		// Runs even when the planning button was not placed, since it is always created.
		iButtonMassnahmenplanung.setEnabled(iLogik.isMassnahmenplanungEnabled());
	}

	/**
	 * Button for one assessment, labelled with the assessment's text. A click opens that
	 * assessment for the risk fields and, in sonstiges mode, for the risk selected in the combo
	 * box at that moment.
	 */
	private class AssessmentButton extends DanButton {
		
		private final SISLogikInterface iLogik;
		private final SIS_SonstigesRisikoAssessmentBitValue iAssessment;

		public AssessmentButton(final SISLogikInterface pLogik, final SIS_SonstigesRisikoAssessmentBitValue pAssessment) {
			super(pAssessment.toString());
			
			setMargin(new Insets(0, 0, 0, 0));
			iLogik = pLogik;
			iAssessment = pAssessment;
			
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent pE) {
					iLogik.openAssessment(iAssessment, iRisikoFelder, iSonstigesRisiko ? (Sonstiges_Risiko) iComboboxSonstigesRisiko.getSelectedItem() : null);
				}
			});
			
			GUIFactory.setComponentSize(this, 100, GUIFactory.BUTTON_SIZE_Y);
		}

	}
	
	/**
	 * Eine Reihe von Checkboxen zu einem Themenfeld. <br>
	 * 
	 */
	private class SISRisikoCheckBoxRow extends DanPanel implements ActionListener {

		/**
		 * Supplies the row's background colour and the first part of each checkbox name.
		 */
		private final AnamneseFeldTyp iThemenfeld;
		
		/**
		 * Field under which the row's DanBit is read and written.
		 */
		private final AnamneseFeldTyp iBitFeld;
		
		/**
		 * Maps each bit value to its checkbox; BERATUNG is present only in ambulant mode.
		 */
		private final HashMap<SIS_RisikoBitValue, SISMassnahmenCheckbox> iCheckboxMap = new HashMap<SIS_RisikoBitValue, SISMassnahmenCheckbox>();

		public SISRisikoCheckBoxRow(final AnamneseFeldTyp pThemenfeld, final AnamneseFeldTyp pBitFeld) {
			iThemenfeld = pThemenfeld;
			iBitFeld = pBitFeld;
			jbinit();
		}
		
		private void jbinit() {
			// With one row fixed, GridLayout derives the column count from the number of children,
			// so the ambulant fifth checkbox adds a fifth column.
			setLayout(new GridLayout(1, 4));
			setBackground(iThemenfeld.getColor());
			setMargin(0);

			addCheckbox(SIS_RisikoBitValue.RISIKO_JA, BorderFactory.createMatteBorder(0, 0, 0, 1, Color.BLACK));
			addCheckbox(SIS_RisikoBitValue.RISIKO_NEIN, BorderFactory.createMatteBorder(0, 0, 0, 1, Color.BLACK));
			addCheckbox(SIS_RisikoBitValue.EINSCHAETZUNG_JA, BorderFactory.createMatteBorder(0, 0, 0, 1, Color.BLACK));
			addCheckbox(SIS_RisikoBitValue.EINSCHAETZUNG_NEIN, null);

			if (DanAmbulant.isActive()) {
				addCheckbox(SIS_RisikoBitValue.BERATUNG, BorderFactory.createMatteBorder(0, 1, 0, 0, Color.BLACK));
			}
			
			// Risk yes/no and assessment yes/no each go into their own group; BERATUNG is in no
			// group.
			DanButtonGroup lDanButtonGroup = new DanButtonGroupWithDeselect();
			lDanButtonGroup.add(iCheckboxMap.get(SIS_RisikoBitValue.RISIKO_JA));
			lDanButtonGroup.add(iCheckboxMap.get(SIS_RisikoBitValue.RISIKO_NEIN));

			lDanButtonGroup = new DanButtonGroupWithDeselect();
			lDanButtonGroup.add(iCheckboxMap.get(SIS_RisikoBitValue.EINSCHAETZUNG_JA));
			lDanButtonGroup.add(iCheckboxMap.get(SIS_RisikoBitValue.EINSCHAETZUNG_NEIN));
			
			// The row watches only RISIKO_NEIN, to clear the assessment pair when it is ticked.
			iCheckboxMap.get(SIS_RisikoBitValue.RISIKO_NEIN).addActionListener(this);
			
		}
		
		private void addCheckbox(final SIS_RisikoBitValue pRisikoValue, final Border pBorder) {
			final DanPanel lPanelSub = GUIFactory.getPanelSub();
			lPanelSub.setBorder(pBorder);
			lPanelSub.setBackground(iThemenfeld.getColor());
			lPanelSub.initDefaultLayout();
			
			// Receives the combo box reference, which is null for a fixed risk.
			final SISMassnahmenCheckbox lCheckbox = new SISMassnahmenCheckbox(null, iBitFeld, pRisikoValue, iComboboxSonstigesRisiko, iLogik);
			
			// Every checkbox also reports clicks to the logic interface.
			lCheckbox.addActionListener(iLogik);
			iCheckboxMap.put(pRisikoValue, lCheckbox);
			GUIFactory.setComponentSize(lCheckbox, 30);
			lCheckbox.setVerticalAlignment(SwingConstants.CENTER);
			lCheckbox.setHorizontalAlignment(SwingConstants.CENTER);
			
			// Name is Themenfeld, bit field and bit value joined by underscores, e.g. ending in
			// "_RISIKO_JA".
			lCheckbox.setName(iThemenfeld.toString() + "_" + iBitFeld.toString() + "_" + pRisikoValue.name());
			
			lPanelSub.addToPanel(lCheckbox, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL);
			add(lPanelSub);
		}

		@Override
		public void actionPerformed(final ActionEvent pE) {
			final SISMassnahmenCheckbox lCheckboxNein = iCheckboxMap.get(SIS_RisikoBitValue.RISIKO_NEIN);
			// Ticking RISIKO_NEIN clears both assessment checkboxes; unticking it leaves them
			// alone.
			if (pE.getSource().equals(lCheckboxNein) && lCheckboxNein.isSelected()) {
				iCheckboxMap.get(SIS_RisikoBitValue.EINSCHAETZUNG_JA).setSelected(false);
				iCheckboxMap.get(SIS_RisikoBitValue.EINSCHAETZUNG_NEIN).setSelected(false);
			}
		}
	}

	/**
	 * Liefert die aktuelle Höhe des Kopfs dieses Themenfeldpanels.
	 * @return iHeight Höhe des Themenfeldpanel.
	 */
	public int getHeightKopf() {
		// Set once while the header is built and not recomputed later.
		return iHeight;
	}
	
	/**
	 * Liefert, ob hier SonstigesRisiko (Combobox) ausgewählt ist, oder nicht.
	 * 
	 * @return iSonstigesRisiko, true wenn ein Sonstiges Risiko ist.
	 */
	public boolean isSonstigesRisiko(){
		return iSonstigesRisiko;
	}

}
