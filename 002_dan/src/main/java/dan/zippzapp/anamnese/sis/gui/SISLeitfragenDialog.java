/*
 * Builds and shows a dialog that lists the guiding questions of one topic field as checkboxes. The
 * questions come from the resource text keyed by the field's number and are split at "|". Pressing
 * the accept button passes the text of each ticked question, in list order, to the panel's
 * doUebernahme and then closes the dialog. The close button discards the selection.
 */
package dan.zippzapp.anamnese.sis.gui;

import dan.gui.DanButton;
import dan.gui.DanCheckBox;
import dan.gui.DanDialog;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTextPaneSpellCheck;
import dan.gui.GUIFactory;

import java.awt.Window;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Die Leitgedanken (Leitfragen) eines Themenfelds (Text "sis.leitfragen.<Nr>", Fragen durch "|" getrennt): die
 * angekreuzten werden an den Text des Themenfelds angehaengt.
 */
public class SISLeitfragenDialog {

	public SISLeitfragenDialog(Window pOwner, ResourceBundle pResources, SISThemenfeldPanel pThemenfeldPanel, DanTextPaneSpellCheck pTextPane) {
		DanDialog lDialog = new DanDialog(pOwner, "Leitgedanken: " + pThemenfeldPanel.getThemenfeld().toDisplayString(pThemenfeldPanel.getLogik()
				.getPflegeartTyp()), true);
		DanPanel lFragen = GUIFactory.getPanel();
		ArrayList<DanCheckBox> lBoxen = new ArrayList<>();
		int lY = 0;
		// The pipe must be escaped because split takes a regex, so the text "A | B" yields the
		// boxes "A" and "B" after trim. A missing key makes getString throw, and then no dialog is
		// built.
		for (String lFrage : pResources.getString("sis.leitfragen." + pThemenfeldPanel.getThemenfeld().getThemenfeld()).split("\\|")) {
			DanCheckBox lBox = new DanCheckBox(lFrage.trim());
			lBoxen.add(lBox);
			lFragen.addToPanel(lBox, 0, lY++, DanPanel.HORIZONTAL);
		}
		lFragen.finishPanelVertically();
		DanButton lUebernehmen = GUIFactory.getButtonText("Übernehmen", pE -> {
			for (DanCheckBox lBox : lBoxen) {
				if (lBox.isSelected()) {
					pThemenfeldPanel.doUebernahme(lBox.getText());
				}
			}
			lDialog.closeDialog();
		});
		// Accept is enabled only while the target text pane is editable, so nothing can be
		// appended to a read-only text; Schließen works either way.
		lUebernehmen.setEnabled(pTextPane.isEditable());
		DanPanel lInhalt = GUIFactory.getPanel();
		// The question list spans both columns and stretches, and the two buttons sit side by side
		// below it.
		lInhalt.addToPanel(new DanScrollPane(lFragen), 0, 0, 2, 1, DanPanel.BOTH);
		lInhalt.addToPanel(lUebernehmen, 0, 1, DanPanel.NONE);
		lInhalt.addToPanel(GUIFactory.getButtonText("Schließen", pE -> lDialog.closeDialog()), 1, 1, DanPanel.NONE);
		lDialog.setContentPane(lInhalt);
		lDialog.setSize(600, 400);
		lDialog.center();
		lDialog.show();
	}

}
