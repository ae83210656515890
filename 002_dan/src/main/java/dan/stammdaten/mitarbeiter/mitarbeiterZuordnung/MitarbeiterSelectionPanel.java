package dan.stammdaten.mitarbeiter.mitarbeiterZuordnung;

import dan.controlling.basic.BasicController;
import dan.gui.selectionpanel.DanSelectionPanel;

import java.awt.event.ActionListener;

/** Auswahl von Mitarbeitern aus zwei Listen; jede Verschiebung geht an pListener (die Maske) */
public class MitarbeiterSelectionPanel extends DanSelectionPanel
{
	private static final long serialVersionUID = 1L;

	public MitarbeiterSelectionPanel(String pTitle, ActionListener pListener, BasicController pController)
	{
		super(pTitle);
		// pListener is registered once here and is told about each move between the two lists.
		addActionListener(pListener);
	}
}
