package dan.test;

import dan.application.ApplicationFrame;
import dan.danReport.preview.DanRPreviewDialog;
import dan.project.reporter.core.data.DanRAreaData;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.page.DanRBook;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Fuer die Tests der Berichte: startet einen Bericht aus dem Menue "Berichte" des Hauptfensters (seine Eingabe
 * bestaetigt der Rueckfragen-Thread von CareMasken mit dem Vorschlag) und liest die Modelle, die seine Druckvorschau
 * zeigt.
 */
public final class BerichtVorschau {

	private BerichtVorschau() {
	}

	/**
	 * Die Zeilen aller gedruckten Modelle nach dem Wert ihrer ersten Spalte, je Zeile die Werte nach Spaltennamen;
	 * Zeilen gleichen Schluessels (z.B. eines Bewohners in mehreren Spaltenbloecken) werden zusammengefasst.
	 */
	public static Map<String, Map<String, Object>> zeilen(String pEintrag) throws Exception {
		ApplicationFrame lFrame = CareMasken.anmelden();
		JMenuItem lItem = CareMasken.im(() -> {
			for (int i = 0; i < lFrame.getJMenuBar().getMenuCount(); i++) {
				JMenu lMenu = lFrame.getJMenuBar().getMenu(i);
				for (int j = 0; "Berichte".equals(lMenu.getText()) && j < lMenu.getItemCount(); j++) {
					if (pEintrag.equals(lMenu.getItem(j).getText())) {
						return lMenu.getItem(j);
					}
				}
			}
			throw new AssertionError("Kein Bericht " + pEintrag);
		});
		// The click goes through invokeLater so the test thread stays free to wait for the preview
		// while the report's input dialog is open.
		CareMasken.klickeSpaeter(lItem);
		DanRPreviewDialog lVorschau = CareMasken.warte(() -> {
			for (Window lWindow : Window.getWindows()) {
				if (lWindow instanceof DanRPreviewDialog && lWindow.isShowing()) {
					return (DanRPreviewDialog) lWindow;
				}
			}
			return null;
		});
		// The book is read from the private field "iBook" by reflection, so renaming that field
		// breaks this test only at run time.
		Field lFeld = DanRPreviewDialog.class.getDeclaredField("iBook");
		lFeld.setAccessible(true);
		DanRBook lBook = (DanRBook) lFeld.get(lVorschau);
		Map<String, Map<String, Object>> lZeilen = new LinkedHashMap<>();
		// Identity set: a model shown in several areas or on several pages is read once, even if
		// two models are equal.
		Set<DanRModel> lGelesen = Collections.newSetFromMap(new IdentityHashMap<>());
		for (int lSeite = 0; lSeite < lBook.getNumberOfPages(); lSeite++) {
			for (DanRAreaData lBereich : lBook.getDocumentData(lSeite).getAreaDataIterator()) {
				DanRModel lModel = lBereich.getDanRPropDanRModel();
				if (!lGelesen.add(lModel)) {
					continue;
				}
				for (int lZeile = 0; lZeile < lModel.getRowCount(); lZeile++) {
					// Key is String.valueOf of the first column, so a null key becomes "null";
					// rows with the same key merge, and a later value overwrites an earlier one of
					// the same column name.
					Map<String, Object> lWerte = lZeilen.computeIfAbsent(String.valueOf(lModel.getValueAt(lZeile, 0)), pKey -> new LinkedHashMap<>());
					for (int lSpalte = 1; lSpalte < lModel.getModelDef().getColumnCount(); lSpalte++) {
						lWerte.put(lModel.getModelDef().getColumnDef(lSpalte).getName(), lModel.getValueAt(lZeile, lSpalte));
					}
				}
			}
		}
		// Disposed on the event thread so the next call does not find this preview as the showing
		// one.
		CareMasken.im(() -> {
			lVorschau.dispose();
			return null;
		});
		return lZeilen;
	}
}
