/*
 * Lays out two lists with four buttons between them; each button hands a list of entries plus
 * source and target model to move. move gathers those entries, their group members and, when
 * synchronizing, equal copies, removes them from the source, adds them to the target and then
 * notifies the listeners. setSelectModel swaps the models; the button handlers read the fields at
 * click time, so they act on the current models.
 */
package dan.gui.selectionpanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

/**
 * Auswahl aus zwei Listen: links die waehlbaren, rechts die gewaehlten Eintraege; die Knoepfe
 * verschieben die markierten oder alle Eintraege. Ein Gruppenkopf nimmt seine Eintraege mit. Jede
 * Verschiebung wird den ActionListenern gemeldet.
 */
public class DanSelectionPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JList<Object> iAuswahl = new JList<>();
	private final JList<Object> iGewaehlt = new JList<>();
	private final JButton iHin = new JButton(">");
	private final JButton iAlleHin = new JButton(">>");
	private final JButton iZurueck = new JButton("<");
	private final JButton iAlleZurueck = new JButton("<<");
	private final ArrayList<ActionListener> iListeners = new ArrayList<>();
	private DanListModel iAuswahlModel = new DanListModel();
	private DanListModel iGewaehltModel = new DanListModel();
	private DanSelectionButtonControll iButtonControll;
	/**
	 * false: entries are matched by identity, so of two equal entries only the one clicked moves.
	 */
	private boolean iSynchronize;

	public DanSelectionPanel(String pTitle) {
		super(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(pTitle));
		JPanel lButtons = new JPanel(new GridBagLayout());
		int lY = 0;
		// Buttons stacked top to bottom in the order >, >>, <, <<.
		for (JButton lButton : new JButton[] { iHin, iAlleHin, iZurueck, iAlleZurueck }) {
			lButtons.add(lButton, new GridBagConstraints(0, lY++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(2, 2, 2, 2), 0, 0));
		}
		iHin.addActionListener(pEvent -> move(iAuswahl.getSelectedValuesList(), iAuswahlModel, iGewaehltModel));
		iAlleHin.addActionListener(pEvent -> move(iAuswahlModel.getElements(), iAuswahlModel, iGewaehltModel));
		iZurueck.addActionListener(pEvent -> move(iGewaehlt.getSelectedValuesList(), iGewaehltModel, iAuswahlModel));
		iAlleZurueck.addActionListener(pEvent -> move(iGewaehltModel.getElements(), iGewaehltModel, iAuswahlModel));
		add(new JScrollPane(iAuswahl), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(2, 2, 2, 2), 0, 0));
		add(lButtons, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		add(new JScrollPane(iGewaehlt), new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(2, 2, 2, 2), 0, 0));
		setSelectModel(iAuswahlModel, iGewaehltModel);
	}

	/** pAuswahl: die waehlbaren, pGewaehlt: die gewaehlten Eintraege */
	public void setSelectModel(DanListModel pAuswahl, DanListModel pGewaehlt) {
		// Replaces both models; entries of the old ones are not carried over.
		iAuswahlModel = pAuswahl;
		iGewaehltModel = pGewaehlt;
		iAuswahl.setModel(pAuswahl);
		iGewaehlt.setModel(pGewaehlt);
	}

	public void setListCellRenderer(ListCellRenderer<Object> pRenderer) {
		iAuswahl.setCellRenderer(pRenderer);
		iGewaehlt.setCellRenderer(pRenderer);
	}

	public void addActionListener(ActionListener pListener) {
		iListeners.add(pListener);
	}

	public void setButtonControll(DanSelectionButtonControll pButtonControll) {
		iButtonControll = pButtonControll;
	}

	/** true: mit einem Eintrag wandern alle gleichen Eintraege der Liste mit */
	public void setMultiObjectInstanceSynchronize(boolean pSynchronize) {
		iSynchronize = pSynchronize;
	}

	/** Nichts gewaehlt: alle gewaehlten Eintraege zurueck in die Auswahl */
	public void reset() {
		// Read before clearing; reset neither asks the button control nor notifies the listeners.
		ArrayList<Object> lGewaehlt = iGewaehltModel.getElements();
		iGewaehltModel.removeAllElements();
		iAuswahlModel.addElements(lGewaehlt);
	}

	@Override
	public void setEnabled(boolean pEnabled) {
		super.setEnabled(pEnabled);
		for (JButton lButton : new JButton[] { iHin, iAlleHin, iZurueck, iAlleZurueck }) {
			lButton.setEnabled(pEnabled);
		}
		iAuswahl.setEnabled(pEnabled);
		iGewaehlt.setEnabled(pEnabled);
	}

	private void move(List<Object> pEintraege, DanListModel pVon, DanListModel pNach) {
		// Nothing selected, or the button control refusing, ends here without changing either
		// model or notifying listeners.
		if (pEintraege.isEmpty() || (iButtonControll != null && !iButtonControll.isButtonEnabled())) {
			return;
		}
		ArrayList<Object> lMitnehmen = new ArrayList<>();
		for (Object lEintrag : pEintraege) {
			for (Object lElement : pVon.getElements()) {
				// Each requested entry is checked against every source entry: with synchronizing
				// any equal entry matches, otherwise only the same object; a group head also takes
				// each entry whose group equals it, so moving head G with members m1 and m2 yields
				// G, m1, m2.
				boolean lGleich = iSynchronize ? lElement.equals(lEintrag) : lElement == lEintrag;
				boolean lMitglied = lEintrag instanceof DanListGroupObject && lElement instanceof DanListObject
						&& lEintrag.equals(((DanListObject) lElement).getGroup());
				// contains uses equals, so an entry reached through several requested entries is
				// taken once.
				if ((lGleich || lMitglied) && !lMitnehmen.contains(lElement)) {
					lMitnehmen.add(lElement);
				}
			}
		}
		if (iSynchronize) {
			// removeAll drops every equal entry, which fits the synchronize rule.
			pVon.removeElements(lMitnehmen);
		} else {
			// Removal by identity, one occurrence per taken entry, so equal but distinct entries
			// stay; rebuilding via removeAllElements and addElements fires two change events.
			ArrayList<Object> lRest = new ArrayList<>(pVon.getElements());
			for (Object lWeg : lMitnehmen) {
				for (int i = 0; i < lRest.size(); i++) {
					if (lRest.get(i) == lWeg) {
						lRest.remove(i);
						break;
					}
				}
			}
			pVon.removeAllElements();
			pVon.addElements(lRest);
		}
		pNach.addElements(lMitnehmen);
		ActionEvent lEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "MOVED");
		// Iterating a copy lets a listener add listeners while being notified.
		for (ActionListener lListener : new ArrayList<>(iListeners)) {
			lListener.actionPerformed(lEvent);
		}
	}
}
