package dan.gui.klapbarebereich;

import java.awt.Font;

import javax.swing.SwingConstants;

import dan.gui.DanButton;
import dan.gui.DanPanel;

/**
 * Ein Bereich mit Kopfzeile, der sich per Klick auf den Kopf auf- und zuklappen laesst. Ein ClickListener kann den Klick
 * verhindern und erfaehrt danach davon; openInternal/closeInternal klappen ohne Listener.
 */
public class DanKlapbareEinzelnBereich extends DanPanel {

	/**
	 * beforeButtonClick returning false cancels the toggle, and afterButtonClicked is then not
	 * called.
	 */
	public interface ClickListener {

		/** Darf der Bereich (pOpen: er ist offen) umgeklappt werden? */
		boolean beforeButtonClick(boolean pOpen);

		void afterButtonClicked(DanKlapbareEinzelnBereich pBereich);
	}

	private final DanButton iKopf;
	private final DanPanel iInhalt = new DanPanel();
	private final String iTitel;
	private ClickListener iClickListener;

	public DanKlapbareEinzelnBereich(String pTitel, boolean pOpen) {
		iTitel = pTitel;
		setSubPanel();
		iKopf = new DanButton(pTitel);
		iKopf.setName(pTitel);
		iKopf.setHorizontalAlignment(SwingConstants.LEFT);
		iKopf.setFont(iKopf.getFont().deriveFont(Font.BOLD));
		iKopf.addActionListener(pEvent -> kopfGeklickt());
		iInhalt.setSubPanel();
		addToPanel(iKopf, 0, 0, 1, HORIZONTAL);
		addToPanel(iInhalt, 0, 1, 1, HORIZONTAL);
		// The open state is held twice, in the button selection and in the content visibility;
		// setOpen keeps both the same.
		iKopf.setSelected(pOpen);
		iInhalt.setVisible(pOpen);
		updateButtonImage();
	}

	public DanPanel getInhalt() {
		return iInhalt;
	}

	public void setButtonClickListener(ClickListener pListener) {
		iClickListener = pListener;
	}

	public boolean isOpen() {
		return iInhalt.isVisible();
	}

	/** Ist der Kopf (aufgeklappt) gewaehlt? */
	public boolean isSelected() {
		return iKopf.isSelected();
	}

	/**
	 * Unlike a click on the header, this calls no ClickListener.
	 */
	public void openInternal() {
		setOpen(true);
	}

	public void closeInternal() {
		setOpen(false);
	}

	private void setOpen(boolean pOpen) {
		iKopf.setSelected(pOpen);
		iInhalt.setVisible(pOpen);
		updateButtonImage();
		// Revalidate so the layout takes the content being shown or hidden into account.
		revalidate();
	}

	/** Der Kopf zeigt, ob der Bereich offen ist, mit seinem Zusatz (getKopfZusatz) */
	public void updateButtonImage() {
		// A down triangle marks the area as open, a right triangle as closed; call again after
		// getKopfZusatz() changes.
		iKopf.setText((isOpen() ? "\u25BC " : "\u25B6 ") + iTitel + getKopfZusatz());
	}

	/** Text hinter dem Titel im Kopf */
	protected String getKopfZusatz() {
		return "";
	}

	private void kopfGeklickt() {
		// The listener gets the state before the toggle.
		if (iClickListener != null && !iClickListener.beforeButtonClick(isOpen())) {
			return;
		}
		setOpen(!isOpen());
		if (iClickListener != null) {
			iClickListener.afterButtonClicked(this);
		}
	}
}
