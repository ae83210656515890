package dan.zippzapp.pflegeplanung;

import dan.gui.DanCheckBox;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionListener;

/**
 * Kaestchen der Massnahmenplanung zu einem Feld der SIS. Erwartet die SIS zu seinem Feld eine Massnahme (setUmsetzung),
 * wird es orange hervorgehoben: je nach Modus der Hintergrund oder ein Rahmen um das Kaestchen.
 */
public class DanCheckboxUmsetzung extends DanCheckBox {

	private static final long serialVersionUID = 1L;
	/**
	 * Highlight colour for both modes: the background in BACKGROUND mode, the frame in CHECKBOX
	 * mode.
	 */
	private static final Color UMSETZUNG = new Color(0xFF, 0xB0, 0x40);

	private final UMSETZUNG_MODUS iModus;
	private boolean iUmsetzung;
	private Color iHintergrund;
	private AnamneseFeldTyp iThemenfeldKZ;

	public DanCheckboxUmsetzung(Component pBesitzer, String pText, boolean pSelected, UMSETZUNG_MODUS pModus) {
		super(pText);
		setSelected(pSelected);
		setFont(pBesitzer.getFont());
		iModus = pModus;
	}

	/** Meldet Aenderungen an das naechste ActionListener-Panel ab pBesitzer (sich selbst eingeschlossen) aufwaerts */
	public void addActionListener(Component pBesitzer) {
		addActionListener(pEvent -> {
			// Walks from pBesitzer up the parent chain. Only the first ActionListener found gets
			// the event; without one the change is not reported.
			for (Component lComponent = pBesitzer; lComponent != null; lComponent = lComponent.getParent()) {
				if (lComponent instanceof ActionListener) {
					((ActionListener) lComponent).actionPerformed(pEvent);
					return;
				}
			}
		});
	}

	/** Das Kennzeichen des Themenfelds der Zeile (fuer den Hinweis) */
	public void setSISThemenfeldKZ(AnamneseFeldTyp pThemenfeldKZ) {
		iThemenfeldKZ = pThemenfeldKZ;
	}

	public boolean isUmsetzung() {
		return iUmsetzung;
	}

	/** Erwartet die SIS zu diesem Feld eine Massnahme, die noch keine andere Massnahme abdeckt? */
	public void setUmsetzung(boolean pUmsetzung) {
		// The first call records the normal background, so that setUmsetzung(false) can restore it
		// in BACKGROUND mode.
		if (iHintergrund == null) {
			iHintergrund = getBackground();
		}
		iUmsetzung = pUmsetzung;
		if (iModus == UMSETZUNG_MODUS.BACKGROUND) {
			// Goes to super directly, because the own setBackground would record the highlight
			// colour as the normal background.
			super.setBackground(pUmsetzung ? UMSETZUNG : iHintergrund);
		}
		// A null tooltip removes the hint. Line breaks in the short text become spaces so the hint
		// stays on one line.
		setToolTipText(pUmsetzung ? "Laut SIS besteht hier ein Risiko" + (iThemenfeldKZ == null ? "" : " (" + iThemenfeldKZ.toShortString(null).replace("\n", " ") + ")")
				+ ", das noch keine Maßnahme abdeckt." : null);
		repaint();
	}

	@Override
	public void setBackground(Color pFarbe) {
		super.setBackground(pFarbe);
		// Later calls replace the colour that setUmsetzung(false) restores.
		iHintergrund = pFarbe;
	}

	@Override
	protected void paintComponent(Graphics pGraphics) {
		super.paintComponent(pGraphics);
		if (iUmsetzung && iModus == UMSETZUNG_MODUS.CHECKBOX) {
			pGraphics.setColor(UMSETZUNG);
			// Two nested one-pixel squares of side getHeight() at the left edge. With height 20,
			// the outer covers pixels 0..19 and the inner 1..18.
			pGraphics.drawRect(0, 0, getHeight() - 1, getHeight() - 1);
			pGraphics.drawRect(1, 1, getHeight() - 3, getHeight() - 3);
		}
	}
}
