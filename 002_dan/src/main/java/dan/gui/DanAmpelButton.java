/*
 * Shows a status of GREEN, YELLOW, RED or none as a 16-pixel coloured circle, with a tooltip taken
 * from the given array. The model holds the state. setAmpel writes it, picks the tooltip and
 * repaints, and the inner icon reads the state back through getAmpel on each paint. A click calls
 * every before-change listener in turn and sets RED only when none of them throws a DanException.
 * A thrown exception stops the loop, leaves the state unchanged and is shown through the
 * controller if one is set.
 */
package dan.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Icon;

import dan.controlling.basic.BasicController;
import dan.exceptionHandling.DanException;
import dan.util.AmpelForDatabase;
import dan.util.DanAmpelModel;

/**
 * Ampel eines Stands (gruen: offen, gelb: uebermittelt, rot: abgeschlossen). Ein Klick stellt die Ampel auf rot, wenn
 * kein Listener vor der Aenderung widerspricht (seine Meldung zeigt der Controller).
 */
public class DanAmpelButton extends DanButton {

	public static final AmpelForDatabase GREEN = AmpelForDatabase.GREEN;
	public static final AmpelForDatabase YELLOW = AmpelForDatabase.YELLOW;
	public static final AmpelForDatabase RED = AmpelForDatabase.RED;

	private final DanAmpelModel iModel;
	/** Tooltips fuer gruen, gelb, rot */
	private final String[] iToolTips;
	private final ArrayList<VetoableActionListener> iBeforeChangeListeners = new ArrayList<>();
	private BasicController iController;

	public DanAmpelButton(DanAmpelModel pModel, String[] pToolTips) {
		iModel = pModel;
		iToolTips = pToolTips;
		setName("AMPEL");
		setIcon(new AmpelIcon());
		addActionListener(pEvent -> aufRotStellen());
		setAmpel(pModel.getAmpel());
	}

	public void setController(BasicController pController) {
		iController = pController;
	}

	public void addBeforeChangeListener(VetoableActionListener pListener) {
		iBeforeChangeListeners.add(pListener);
	}

	public AmpelForDatabase getAmpel() {
		return iModel.getAmpel();
	}

	public void setAmpel(AmpelForDatabase pAmpel) {
		iModel.setAmpel(pAmpel);
		// Index 0, 1 and 2 stand for green, yellow and red, so the tooltip array needs at least
		// three entries. Any value other than GREEN or YELLOW gets index 2, and null removes the
		// tooltip.
		setToolTipText(pAmpel == null ? null : iToolTips[pAmpel == GREEN ? 0 : pAmpel == YELLOW ? 1 : 2]);
		repaint();
	}

	public void setAmpelRed() {
		setAmpel(RED);
	}

	public void clearAmpel() {
		setAmpel(null);
	}

	private void aufRotStellen() {
		try {
			// The loop runs over a copy, so a listener can add further listeners without a
			// ConcurrentModificationException. The action command carries the name of the target
			// state.
			for (VetoableActionListener lListener : new ArrayList<>(iBeforeChangeListeners)) {
				lListener.vetoableActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, RED.name()));
			}
			setAmpelRed();
		} catch (DanException pEx) {
			// Without a controller the veto is swallowed without any message.
			if (iController != null) {
				iController.findAndShowErrorMessage(pEx);
			}
		}
	}

	/** Kreis in der Farbe der Ampel, grau ohne */
	private class AmpelIcon implements Icon {

		@Override
		public void paintIcon(Component pComponent, Graphics pGraphics, int pX, int pY) {
			AmpelForDatabase lAmpel = getAmpel();
			// Painting uses a copy of the graphics context, so the antialiasing hint and the
			// colour don't carry over to the rest of the button's painting.
			Graphics2D lGraphics = (Graphics2D) pGraphics.create();
			lGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			lGraphics.setColor(lAmpel == null ? Color.LIGHT_GRAY : lAmpel == GREEN ? new Color(0, 160, 0) : lAmpel == YELLOW ? new Color(230, 190, 0) : new Color(200, 0, 0));
			lGraphics.fillOval(pX, pY, getIconWidth(), getIconHeight());
			lGraphics.dispose();
		}

		@Override
		public int getIconWidth() {
			return 16;
		}

		@Override
		public int getIconHeight() {
			return 16;
		}
	}
}
