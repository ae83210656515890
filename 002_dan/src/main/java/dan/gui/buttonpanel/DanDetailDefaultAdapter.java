package dan.gui.buttonpanel;

/** Listener, bei dem nur die benoetigten Knoepfe umgesetzt werden; die uebrigen bewirken nichts */
public class DanDetailDefaultAdapter extends DanDetailAdapter {

	@Override
	public void newButton_ActionPerformed() {
	}

	@Override
	public void cancelButton_actionPerformed() {
	}

	/** Ohne Umsetzung wird nichts gespeichert */
	@Override
	public boolean saveButton_actionPerformed() {
		return false;
	}
}
