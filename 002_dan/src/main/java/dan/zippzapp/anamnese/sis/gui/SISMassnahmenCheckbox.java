/*
 * A checkbox for one SIS field, either the Maßnahmenplanung marker of a topic field or a box in a
 * risk row. Painting and the tooltip both ask isMassnahmenplanungFehlt. It reports a gap only when
 * the box is ticked, the logic's Umsetzungsprüfung is active, and the logic finds no planning for
 * the field, the other-risk entry chosen in the combo, and the risk bit. The state is recomputed
 * on every paint and every tooltip request, so it follows the data without extra listeners.
 */
package dan.zippzapp.anamnese.sis.gui;

import dan.gui.DanCheckBox;
import dan.gui.comboBox.DanComboBox2;
import dan.stammdaten.businessObjects.Sonstiges_Risiko;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.zippzapp.anamnese.sis.logik.SISLogikInterface;

import de.danprodukte.amboff.sis.SIS_RisikoBitValue;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Kaestchen der SIS fuer ein Feld (Kennzeichen der Massnahmenplanung eines Themenfelds oder ein Kaestchen einer
 * Risikozeile). Ist es angekreuzt, die Umsetzungspruefung aktiv und fehlt dazu eine Massnahmenplanung, wird es
 * orange umrandet.
 */
public class SISMassnahmenCheckbox extends DanCheckBox {

	private static final long serialVersionUID = 1L;

	private final AnamneseFeldTyp iFeld;
	private final SIS_RisikoBitValue iRisikoBitValue;
	private final DanComboBox2 iComboboxSonstigesRisiko;
	private final SISLogikInterface iLogik;

	/**
	 * The short form leaves the risk bit and the combo null, so the planning lookup receives null
	 * for both.
	 */
	public SISMassnahmenCheckbox(AnamneseFeldTyp pThemenfeld, AnamneseFeldTyp pFeld, SISLogikInterface pLogik) {
		this(pThemenfeld, pFeld, null, null, pLogik);
	}

	public SISMassnahmenCheckbox(AnamneseFeldTyp pThemenfeld, AnamneseFeldTyp pFeld, SIS_RisikoBitValue pRisikoBitValue,
			DanComboBox2 pComboboxSonstigesRisiko, SISLogikInterface pLogik) {
		iFeld = pFeld;
		iRisikoBitValue = pRisikoBitValue;
		iComboboxSonstigesRisiko = pComboboxSonstigesRisiko;
		iLogik = pLogik;
		// A non-null topic field turns the box into the topic field's planning marker: fixed
		// label, white text, and no painted background. Risk-row boxes pass null and keep the
		// default look.
		if (pThemenfeld != null) {
			setText("Maßnahmenplanung");
			setForeground(Color.WHITE);
			setOpaque(false);
		}
	}

	/** Fehlt zum angekreuzten Kaestchen die Massnahmenplanung (nur bei aktiver Umsetzungspruefung)? */
	public boolean isMassnahmenplanungFehlt() {
		// An unticked box, or an inactive check, never reports a gap, and then the logic is not
		// asked at all.
		if (!isSelected() || !iLogik.isUmsetzungspruefungActive()) {
			return false;
		}
		Sonstiges_Risiko lRisiko = null;
		// The instanceof test also rejects an empty selection or any other item type, and in those
		// cases null is passed as the risk.
		if (iComboboxSonstigesRisiko != null && iComboboxSonstigesRisiko.getSelectedItem() instanceof Sonstiges_Risiko) {
			lRisiko = (Sonstiges_Risiko) iComboboxSonstigesRisiko.getSelectedItem();
		}
		return iLogik.isMassnahmenplanungNotThere(iFeld, lRisiko, iRisikoBitValue);
	}

	@Override
	protected void paintComponent(Graphics pGraphics) {
		super.paintComponent(pGraphics);
		// Two nested one-pixel rectangles give a two-pixel orange frame inside the bounds. On a
		// 100×20 box the outer one covers 0..99 × 0..19 and the inner one covers 1..98 × 1..18.
		if (isMassnahmenplanungFehlt()) {
			pGraphics.setColor(Color.ORANGE);
			pGraphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			pGraphics.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
		}
	}

	@Override
	public String getToolTipText() {
		// When no planning is missing, the normally set tooltip is returned unchanged.
		return isMassnahmenplanungFehlt() ? "Zu diesem Feld gibt es noch keine Maßnahmenplanung." : super.getToolTipText();
	}
}
