/*
 * Shows a DanRBook one page at a time at 1.25 times its size, with buttons that step through the
 * pages, print through a PrinterJob, save a PDF via DanRPrintPDF or close the dialog. The only
 * page state is iPage, which showPage keeps inside the book and which PagePanel reads for both its
 * size and its drawing. The other settings come from WBRPreviewData: a preset printer job, the PDF
 * image options, an optional XRechnung handler called on every page change, and an optional print
 * check that is told after each completed print or save.
 */
package dan.danReport.preview;

import dan.gui.DanButton;
import dan.gui.comboBox.DanComboBox2;
import dan.project.reporter.core.page.DanRBook;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/** Die Druckvorschau: zeigt die Seiten eines Reports zum Blaettern, Drucken und als PDF speichern. */
public class DanRPreviewDialog extends JDialog {

	/**
	 * Screen pixels per unit of the page format; with the 10-pixel margin on each side, a 600 by
	 * 800 page asks for 770 by 1020 pixels.
	 */
	private static final double fZOOM = 1.25;

	private final DanRBook iBook;
	private final WBRPreviewData iPreviewData;
	private final DanRPreviewController iController = new DanRPreviewController(ResourceBundle.getBundle("dan.resources.danReport"));
	private final JLabel iSeite = new JLabel();
	private final PagePanel iPagePanel = new PagePanel();
	private final DanButton iXRechnung = new DanButton(iController.getString("preview.xrechnung"));
	private final DanComboBox2 iXRechnungVersion = new DanComboBox2();
	private int iPage;

	public DanRPreviewDialog(Window pOwner, DanRBook pBook, String pTitle, WBRPreviewData pPreviewData) {
		// The title passed to super is replaced at once by the setTitle below, which puts the
		// localized preview title in front.
		super(pOwner, pTitle == null ? "" : pTitle, Dialog.ModalityType.APPLICATION_MODAL);
		iBook = pBook;
		iPreviewData = pPreviewData;
		setTitle(iController.getString("preview.titel") + (pTitle == null ? "" : ": " + pTitle));
		JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		lButtons.add(button("preview.zurueck", () -> showPage(iPage - 1)));
		lButtons.add(iSeite);
		lButtons.add(button("preview.vor", () -> showPage(iPage + 1)));
		lButtons.add(button("preview.drucken", this::drucken));
		lButtons.add(button("preview.pdf", this::pdfSpeichern));
		lButtons.add(button("preview.schliessen", this::dispose));
		// Both XRechnung controls start hidden; only the handler called in showPage is given them.
		iXRechnung.setVisible(false);
		iXRechnungVersion.setVisible(false);
		lButtons.add(iXRechnung);
		lButtons.add(iXRechnungVersion);
		getContentPane().add(lButtons, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(iPagePanel), BorderLayout.CENTER);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Runs before sizing so that the page label and the XRechnung controls are already set for
		// the first page.
		showPage(0);
		setSize(900, 1000);
		setLocationRelativeTo(pOwner);
	}

	private interface Action {
		void run() throws Exception;
	}

	/**
	 * Wraps an Action so that any exception it throws shows up as an error box titled like the
	 * dialog instead of escaping the listener; the dialog stays open.
	 */
	private JButton button(String pKey, Action pAction) {
		JButton lButton = new JButton(iController.getString(pKey));
		lButton.addActionListener(pEvent -> {
			try {
				pAction.run();
			} catch (Exception lEx) {
				JOptionPane.showMessageDialog(this, lEx.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		});
		return lButton;
	}

	public void showPage(int pPage) {
		// An index outside 0 to page count minus one leaves iPage unchanged, so back on the first
		// page and forward on the last only refresh the label; with three pages, forward from
		// index 2 asks for 3 and stays on 2.
		if (pPage >= 0 && pPage < iBook.getNumberOfPages()) {
			iPage = pPage;
		}
		iSeite.setText(iController.getString("preview.seite", iPage + 1, iBook.getNumberOfPages()));
		// With no pages the handler is skipped, because there is no document data for iPage to
		// pass.
		if (iPreviewData.getXRechnungButtonHandler() != null && iBook.getNumberOfPages() > 0) {
			iPreviewData.getXRechnungButtonHandler().handle(iXRechnung, iXRechnungVersion, iBook.getDocumentData(iPage), iController);
		}
		// revalidate is needed because pages may differ in format and so in preferred size.
		iPagePanel.revalidate();
		iPagePanel.repaint();
	}

	private void drucken() throws Exception {
		PrinterJob lJob = (iPreviewData.getPreviewPrinterJob() != null) ? iPreviewData.getPreviewPrinterJob() : PrinterJob.getPrinterJob();
		lJob.setPageable(iBook);
		// If the user cancels the print dialog, nothing is printed and the print check is not
		// told.
		if (lJob.printDialog()) {
			lJob.print();
			ausgegeben();
		}
	}

	private void pdfSpeichern() throws Exception {
		JFileChooser lChooser = new JFileChooser();
		lChooser.setFileFilter(new FileNameExtensionFilter("PDF", "pdf"));
		if (lChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File lFile = lChooser.getSelectedFile();
			// The check ignores case, so "Bericht.PDF" is kept as it is, while "Bericht" becomes
			// "Bericht.pdf"; an existing file is overwritten.
			if (!lFile.getName().toLowerCase().endsWith(".pdf")) {
				lFile = new File(lFile.getParentFile(), lFile.getName() + ".pdf");
			}
			try (OutputStream lOut = new FileOutputStream(lFile)) {
				DanRPrintPDF.createPDF(iBook, lOut, iPreviewData.getPdfOptions());
			}
			// This runs only after the stream is closed and createPDF has returned without an
			// exception.
			ausgegeben();
		}
	}

	private void ausgegeben() {
		if (iPreviewData.getPrintCheck() != null) {
			iPreviewData.getPrintCheck().gedruckt(this);
		}
	}

	/** Zeigt die aktuelle Seite auf weissem Papier. */
	private class PagePanel extends JPanel {

		@Override
		public Dimension getPreferredSize() {
			if (iBook.getNumberOfPages() == 0) {
				return super.getPreferredSize();
			}
			PageFormat lFormat = iBook.getPageFormat(iPage);
			// The size is the page in points times fZOOM, plus 20 for the 10-pixel margin used in
			// paintComponent.
			return new Dimension((int) (lFormat.getWidth() * fZOOM) + 20, (int) (lFormat.getHeight() * fZOOM) + 20);
		}

		@Override
		protected void paintComponent(Graphics pGraphics) {
			super.paintComponent(pGraphics);
			if (iBook.getNumberOfPages() == 0) {
				return;
			}
			PageFormat lFormat = iBook.getPageFormat(iPage);
			// Drawing on a copy keeps the translate and scale from affecting the rest of the Swing
			// painting.
			Graphics2D lGraphics = (Graphics2D) pGraphics.create();
			lGraphics.translate(10, 10);
			lGraphics.scale(fZOOM, fZOOM);
			lGraphics.setColor(Color.WHITE);
			lGraphics.fillRect(0, 0, (int) lFormat.getWidth(), (int) lFormat.getHeight());
			try {
				iBook.getPrintable(iPage).print(lGraphics, lFormat, iPage);
			} catch (java.awt.print.PrinterException lEx) {
				// paintComponent may not throw checked exceptions, so a PrinterException is
				// wrapped in an unchecked one.
				throw new IllegalStateException(lEx);
			}
			lGraphics.dispose();
		}
	}
}
