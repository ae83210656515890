/*
 * A modal dialog for editing the text of one SIS topic field beside the read-only Lindera texts
 * for that field. The constructor takes the field panel's text pane, sets its caret and builds the
 * layout. It then shows the dialog, and because the dialog is modal, that call blocks until the
 * dialog is closed. The HTML on the right comes from the DTO chapter that getLinderaSisText picks
 * for the panel's field type.
 */
package dan.zippzapp.anamnese.sis.gui;

import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanSplitPane;
import dan.gui.DanTextFieldHtml;
import dan.gui.DanTextPaneSpellCheck;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.util.DanWindowPositioning;
import dan.util.lindera.ChapterDto;
import dan.util.lindera.LinderaSisTexteDto;
import dan.zippzapp.anamnese.sis.DanScrollablePanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;

public class LinderaSISTextDialog extends JDialog {

	SISThemenfeldPanel iSisThemenfeldPanel;
	ResourceBundle iResources;
	DanTextPaneSpellCheck iSourceTextPane;
	DanTextPaneSpellCheck iLocalTextPane;
	LinderaSisTexteDto iLinderaSisTexteDto;

	public LinderaSISTextDialog(Window pWindowOwner, ResourceBundle pResources, SISThemenfeldPanel pSisThemenfeldPanel,
			DanTextPaneSpellCheck pSourceTextPane, LinderaSisTexteDto pLinderaSisTexteDto) {
		// The caret is set here on the panel's own text pane, which getMainPanel then places
		// inside this dialog.
		super(pWindowOwner);
		iSisThemenfeldPanel = pSisThemenfeldPanel;
		iResources = pResources;

		iSourceTextPane = pSourceTextPane;
		iLocalTextPane = iSisThemenfeldPanel.getTextPane();
		iLinderaSisTexteDto = pLinderaSisTexteDto;

		// A source caret at 0 is treated as unset, so the cursor goes to the text end instead. If
		// setting a position throws, the loop tries one position lower until one is accepted or it
		// goes below 0.
		if (iSourceTextPane.getCaretPosition() == 0) {
			// Cursor ans Textende setzen, bei ungueltiger Position schrittweise zurueckgehen
			int lCaretPos = iLocalTextPane.getText().length();
			while (lCaretPos >= 0) {
				try {
					iLocalTextPane.setCaretPosition(lCaretPos);
					break;
				} catch (Exception e) {
					lCaretPos--;
				}
			}
		}
		else {
			// Cursorposition aus dem Quelltextfeld uebernehmen
			iLocalTextPane.setCaretPosition(iSourceTextPane.getCaretPosition());
		}

		// With DO_NOTHING_ON_CLOSE set below, this listener is what closes the window, by
		// disposing it.
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent pE) {
				dispose();
			}
		});
		// The "<FELDNR>" placeholder in the resource text is replaced by the field's topic number.
		setTitle(iResources.getString("sis.dialog.lindera").replace("<FELDNR>", String.valueOf(iSisThemenfeldPanel
				.getThemenfeld().getThemenfeld())));
		// 800×460 is both the initial size and the smallest size allowed.
		Dimension lSize = new Dimension(800, 460);
		setMinimumSize(lSize);
		setSize(lSize);
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		try {
			setIconImage(GUIFactory.getIconDanSoftware().getImage());
		} catch (IOException lEx) {
			throw new DanWrappedRunTimeException(lEx);
		}
		setContentPane(getMainPanel());
		new DanWindowPositioning(this).center();

		// Must stay last: for a modal dialog this call does not return until the dialog closes, so
		// anything after it would run only then.
		setVisible(true);
	}

	private String getCurrentLinderaSisText() {
		// Only the German texts are used. Each present part (resource, challenge) becomes a
		// bold-headed paragraph; with neither, the result is just "<html></html>".
		String lText = "<html>";
		ChapterDto lChapter = getLinderaSisText(iSisThemenfeldPanel.getThemenfeld(), iLinderaSisTexteDto);
		if (lChapter.getResource() != null) {
			lText += "<p><b>Ressource:</b><br>" + lChapter.getResource().getDE() + "</p>";
		}
		if (lChapter.getChallenge() != null) {
			lText += "<p><b>Herausforderung:</b><br>" + lChapter.getChallenge().getDE() + "</p>";
		}
		lText += "</html>";
		return lText;
	}

	private class LinderaSisTextField extends DanTextFieldHtml {

		/**
		 * Shown as read-only HTML in the colours for non-editable fields, with a 5-pixel inner
		 * border.
		 */
		public LinderaSisTextField(String pText) {
			setText(pText);
			setOpaque(true);
			setContentType("text/html");
			setBackground(GUIFactory.getColorDanNonEditableField());
			setForeground(GUIFactory.getColorDanNonEditableText());
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			setEditable(false);
		}
	}

	/**
	 * Liefert die Lindera-Superklasse für das diesem SISThemenfeld entsprechende SISFeld
	 *
	 * @param pAnamneseFeldTyp
	 * @param pLinderaSisTexteDto
	 * @return
	 */
	private ChapterDto getLinderaSisText(AnamneseFeldTyp pAnamneseFeldTyp, LinderaSisTexteDto pLinderaSisTexteDto) {
		// Each of the six SIS_THEMENFELD types maps to its chapter in the DTO; any other field
		// type yields null.
		switch (pAnamneseFeldTyp) {
			case SIS_THEMENFELD_1:
				return pLinderaSisTexteDto.getSisThemenfeld1();
			case SIS_THEMENFELD_2:
				return pLinderaSisTexteDto.getSisThemenfeld2();
			case SIS_THEMENFELD_3:
				return pLinderaSisTexteDto.getSisThemenfeld3();
			case SIS_THEMENFELD_4:
				return pLinderaSisTexteDto.getSisThemenfeld4();
			case SIS_THEMENFELD_5:
				return pLinderaSisTexteDto.getSisThemenfeld5();
			case SIS_THEMENFELD_6:
				return pLinderaSisTexteDto.getSisThemenfeld6();
			default:
				return null;
		}
	}

	private JPanel getMainPanel() {
		DanPanel lReturn = GUIFactory.getPanel();
		lReturn.setMarginBottomRowNrColumnNr(2);
		lReturn.setMarginRightColumnNr(1);
		lReturn.setMargin(5);

		DanPanel lLinks = new DanPanel();

		DanPanel lHeader;
		try {
			// Checked exceptions from building the header become unchecked, so the constructor
			// needs no throws clause.
			lHeader = SISThemenfeldPanel.getThemenfeldHeader(iSisThemenfeldPanel.getThemenfeld(), iSisThemenfeldPanel
					.getLogik(), false);
		} catch (Exception lEx) {
			throw new DanWrappedRunTimeException(lEx);
		}

		DanTextFieldHtml lLinderaSisTextField = new LinderaSisTextField(getCurrentLinderaSisText());
		lLinderaSisTextField.setName("LinderaSisText");

		DanScrollablePanel lDanScrollablePanel = new DanScrollablePanel(true, false);
		lDanScrollablePanel.setMargin(0);
		lDanScrollablePanel.addToPanel(lLinderaSisTextField, 0, 0, 1, 1, DanPanel.BOTH);
		DanScrollPane lLeitfragen_scroll = new DanScrollPane(lDanScrollablePanel,
				DanScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, DanScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		lLeitfragen_scroll.getViewport().setBackground(GUIFactory.getColorDanNonEditableField());
		// A width of 300 with height 0 fixes the Lindera column's width and leaves its height to
		// the layout.
		lLeitfragen_scroll.setPreferredSize(new Dimension(300, 0));
		lLeitfragen_scroll.setMinimumSize(new Dimension(300, 0));

		DanScrollPane lLocalTextPane_scroll = new DanScrollPane(iLocalTextPane, DanScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				DanScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		DanSplitPane lSplit = new DanSplitPane(JSplitPane.HORIZONTAL_SPLIT, lLinks, lLeitfragen_scroll);
		lSplit.setBorder(null);
		// Weight 0 gives all extra width on resize to the right component, the Lindera text.
		lSplit.setResizeWeight(0.0);
		lSplit.setDefaultDividerLocation(460);
		add(lSplit, BorderLayout.CENTER);

		lReturn.addToPanel(lSplit, 0, 1, 1, DanPanel.BOTH);

		// Two rows on the left: the header takes only its own height, and the edit pane gets all
		// remaining height through weighty 1.
		lLinks.setLayout(new GridBagLayout());
		GridBagConstraints lGBC = new GridBagConstraints();
		lGBC.weightx = 1;
		lGBC.weighty = 0;
		lGBC.gridx = 0;
		lGBC.gridy = 0;
		lGBC.fill = GridBagConstraints.HORIZONTAL;
		lLinks.add(lHeader, lGBC);
		lGBC.weighty = 1;
		lGBC.gridx = 0;
		lGBC.gridy = 1;
		lGBC.fill = GridBagConstraints.BOTH;
		lLinks.add(lLocalTextPane_scroll, lGBC);

		return lReturn;
	}

}
