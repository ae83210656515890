/*
 * Asks the user to confirm a cancellation and requires a reason before it is accepted. The
 * Stornieren button trims the text and rejects an empty reason with an information message.
 * Otherwise it writes the reason into the business object, sets the confirmation flag and closes.
 * After the dialog closes, callers read getStorno to decide whether to go on. The save-related
 * overrides all return that same single business object.
 */
package dan.controlling.basic.dialog;

import java.awt.Window;
import java.util.ArrayList;

import dan.controlling.basic.BasicController;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanButton;
import dan.gui.DanMultilineTextField;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Stornierbar;

/**
 * Rueckfrage vor dem Stornieren eines Datensatzes mit Angabe des Stornogrundes (Pflicht).
 * pGegenzeichnen: das Stornieren wird zugleich gegengezeichnet (im Titel vermerkt).
 */
public class BasicStornoDialog extends BasicDialog {

	private final BusinessObject iBusinessObject;
	/**
	 * Holds the reason text; updatePanelData empties it.
	 */
	private final DanMultilineTextField iGrund = GUIFactory.getFieldMultilineText(300, 60, null, false);
	/**
	 * Stays false unless stornieren accepted a reason, so closing with Abbrechen or through the
	 * window leaves it false.
	 */
	private boolean iStorno;

	public BasicStornoDialog(Window pOwner, BasicController pController, BusinessObject pBusinessObject, boolean pGegenzeichnen) {
		super(pOwner, pController, pGegenzeichnen ? "Stornieren und gegenzeichnen" : "Stornieren");
		iBusinessObject = pBusinessObject;
		DanButton lOk = GUIFactory.getButtonText("Stornieren", pEvent -> stornieren());
		DanButton lAbbrechen = GUIFactory.getButtonText("Abbrechen", pEvent -> closeDialog());
		DanPanel lPanel = GUIFactory.getPanel();
		lPanel.setMarginRightColumnNr(1);
		// The question shows the object through its toString, so the wording depends on that
		// implementation.
		lPanel.addToPanel(GUIFactory.getLabelWithout("Soll \"" + pBusinessObject + "\" storniert werden?"), 0, 0, 2, DanPanel.HORIZONTAL);
		lPanel.addToPanel(GUIFactory.getLabelWithout("Stornogrund:"), 0, 1, 2, DanPanel.HORIZONTAL);
		// The reason field spans both columns and fills in both directions, so it grows with the
		// dialog.
		lPanel.addToPanel(iGrund, 0, 2, 2, 1, DanPanel.BOTH);
		lPanel.setMarginBottomRowNrColumnNr(3);
		lPanel.addToPanel(lOk, 0, 3);
		lPanel.addToPanel(lAbbrechen, 1, 3);
		setContentPane(lPanel);
		// Packing comes before center so centering uses the final size.
		getDialog().pack();
		center();
	}

	private void stornieren() {
		// Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" and is
		// rejected.
		String lGrund = iGrund.getText().trim();
		if (lGrund.isEmpty()) {
			iController.showInformationMessageBox("Bitte geben Sie einen Stornogrund an.");
			// Returns without closing, so the user can enter a reason and press Stornieren again.
			return;
		}
		((Stornierbar) iBusinessObject).setStornogrund(lGrund);
		// Set only after the reason has been stored on the object.
		iStorno = true;
		closeDialog();
	}

	/** Wurde das Stornieren bestaetigt? */
	public boolean getStorno() {
		return iStorno;
	}

	@Override
	public BusinessObject getCurrentBusinessObject() {
		return iBusinessObject;
	}

	@Override
	public BusinessObject getSaveBusinessObject() {
		return iBusinessObject;
	}

	@Override
	public ArrayList<? extends BusinessObject> getSaveDetailDataList() {
		ArrayList<BusinessObject> lList = new ArrayList<>();
		// The save list always holds exactly one entry, the object being cancelled.
		lList.add(iBusinessObject);
		return lList;
	}

	@Override
	public void updatePanelData() {
		iGrund.setText("");
	}

	@Override
	public String requestFieldFocus(DanFieldValidationException pEx) {
		// The reason field is the only input, so every validation error moves focus there and
		// names it.
		iGrund.requestFocus();
		return "Stornogrund";
	}
}
