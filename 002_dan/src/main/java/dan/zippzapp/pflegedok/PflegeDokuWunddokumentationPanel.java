/*
 * Lists a resident's wounds and shows a picture of the selected wound on a button beside the
 * table. Pictures are stored as Binaerdatei records of the resident, named "Wundbild " plus the
 * wound id, and queryWundbild reads the first record that matches. A row change calls
 * updateAfterRowChange, which reloads the picture. Clicking the button lets the user pick a file,
 * saves its bytes into that record and redisplays it. setWundbildCleared deletes the stored
 * record, while clearWundButtonImage only resets the button.
 */
package dan.zippzapp.pflegedok;

import java.awt.Image;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.table.TableModel;

import dan.controlling.basic.BasicController;
import dan.database.QueryDefinition;
import dan.gui.DanButton;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Binaerdatei;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Wunde;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.DanBit;
import dan.util.DanByteArray;
import dan.util.DanDate;

/**
 * Register "Wunddokumentation": die Wunden des Bewohners und das Wundbild der gewaehlten Wunde (als
 * Binaerdatei des Bewohners gespeichert). Ein Klick auf das Bild laedt ein neues; "Neue Wunde"
 * oeffnet den Wunden-Dialog. Eine gesetzte Lokalisation wird als Vorgabe im Kopf angezeigt.
 */
public class PflegeDokuWunddokumentationPanel extends PflegeDokuTabellenPanel implements PflegeDokuTabModify {

	/**
	 * Shows either the scaled picture or the text "Wundbild laden"; a click always starts
	 * ladeWundbild.
	 */
	private final DanButton iWundbild;
	private DanBit iLokalisation;

	public PflegeDokuWunddokumentationPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources, PflegedokuRegister.WUNDDOKUMENTATION.toString(), "PFLEGEDOK_WUNDDOKU", spalten(), 365);
		iWundbild = GUIFactory.getButtonText("Wundbild laden", pEvent -> ladeWundbild());
		// 160 by 120 pixels, slightly larger than the 150 by 110 icon that zeigeWundbild produces.
		GUIFactory.setComponentSize(iWundbild, 160, 120);
		addToPanel(iWundbild, 1, 1, 1, NONE);
		iTabelle.addAfterButtonPanel(GUIFactory.getButtonText("Neue Wunde", pEvent -> {
			if (controller.getCurrentBusinessObject() != null) {
				((PflegeDokController) controller).showWundenDialog((Bewohner) controller.getCurrentBusinessObject(), iTabelle.getModelRowCount());
			}
		}));
	}

	private static ArrayList spalten() {
		try {
			return buildSpalten(Wunde.class, "WUND_PERSCLIENT_ID");
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
	}

	@Override
	protected ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		return queryBewohnerZeitraum(Wunde.class, "WUND_PERSCLIENT_ID", "WUND_TIMESTAMP", pBewohner, pVon, pBis);
	}

	@Override
	protected void actionOnDoubleClick(Object pRow) {
		((PflegeDokController) controller).showWundenDialog((Wunde) pRow, (Bewohner) controller.getCurrentBusinessObject(),
				iTabelle.getModelRowCount());
	}

	/** Die gewaehlte Wunde */
	public BusinessObject getCurrentWunddoku() {
		return iTabelle.getCurrentDetailData();
	}

	public TableModel getTableModel() {
		return iTabelle.getDanTable().getModel();
	}

	/** Gesetzte Lokalisation (Koerperstellen), als Hinweis fuer die naechste Wunde */
	public void setLokalisation(DanBit pLokalisation) {
		iLokalisation = pLokalisation;
		// A null localisation removes the tooltip; otherwise it reads "Lokalisation: " followed by
		// the DanBit's text.
		iWundbild.setToolTipText(pLokalisation == null ? null : "Lokalisation: " + pLokalisation);
	}

	private String getWundbildName(BusinessObject pWunde) {
		// This name is the lookup key for the stored picture: a wound with id 42 gives "Wundbild
		// 42".
		return "Wundbild " + pWunde.getId();
	}

	private Binaerdatei queryWundbild(BusinessObject pWunde) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Binaerdatei.class);
		// Matches by resident and picture name; the resident is the controller's current business
		// object, not a value taken from the wound.
		lQuery.setWhereClause("BIDA_PERS_ID = ? AND BIDA_BEZEICHNUNG = ?", controller.getCurrentBusinessObject(), getWundbildName(pWunde));
		ArrayList<Binaerdatei> lListe = lQuery.executeQuery(controller.getDanConnection());
		// Only the first match is used; null means no picture is stored yet.
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Laedt ein Bild aus einer Datei als Wundbild der gewaehlten Wunde */
	private void ladeWundbild() {
		BusinessObject lWunde = getCurrentWunddoku();
		// Nothing happens without a selected wound or when modification is not allowed.
		if (lWunde == null || !isModifyAllowed()) {
			return;
		}
		JFileChooser lChooser = new JFileChooser();
		if (lChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
			File lDatei = lChooser.getSelectedFile();
			Binaerdatei lBild = queryWundbild(lWunde);
			// Without a stored picture, a new record is created for the resident under the wound's
			// picture name; otherwise the existing record's data is replaced.
			if (lBild == null) {
				lBild = new Binaerdatei();
				lBild.setValue("BIDA_PERS_ID", controller.getCurrentBusinessObject());
				lBild.setValue("BIDA_BEZEICHNUNG", getWundbildName(lWunde));
			}
			// The whole file is read into memory as raw bytes; its format is not checked here, and
			// ImageIcon decodes it later.
			lBild.setValue("BIDA_DATEI", new DanByteArray(Files.readAllBytes(lDatei.toPath())));
			ArrayList<BusinessObject> lListe = new ArrayList<>();
			lListe.add(lBild);
			// Saved as a one-element list through the transaction handler; any failure from
			// reading or saving is shown as an error message.
			TransactionHandler.save(controller.getDanConnection(), lListe, null);
			zeigeWundbild();
		} catch (Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}
	}

	private void zeigeWundbild() throws Exception {
		BusinessObject lWunde = getCurrentWunddoku();
		Binaerdatei lBild = lWunde == null ? null : queryWundbild(lWunde);
		// No wound, no record, or a record without data all reset the button to its text.
		if (lBild == null || lBild.getValue("BIDA_DATEI") == null) {
			clearWundButtonImage();
		} else {
			// ImageIcon decodes the stored bytes, and the image is then scaled to 150 by 110
			// pixels with smooth scaling.
			Image lImage = new ImageIcon(((DanByteArray) lBild.getValue("BIDA_DATEI")).getBytes()).getImage();
			iWundbild.setText(null);
			iWundbild.setIcon(new ImageIcon(lImage.getScaledInstance(150, 110, Image.SCALE_SMOOTH)));
		}
	}

	@Override
	protected void updateAfterRowChange() {
		// The field is final but still null if this runs from the super constructor before the
		// assignment; the check then skips the update.
		if (iWundbild == null) {
			return;
		}
		try {
			zeigeWundbild();
		} catch (Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}
	}

	/** Nimmt das Bild von der Schaltflaeche */
	public void clearWundButtonImage() {
		iWundbild.setIcon(null);
		iWundbild.setText("Wundbild laden");
	}

	/** Loescht das gespeicherte Wundbild der gewaehlten Wunde */
	public void setWundbildCleared() {
		try {
			BusinessObject lWunde = getCurrentWunddoku();
			Binaerdatei lBild = lWunde == null ? null : queryWundbild(lWunde);
			if (lBild != null) {
				// The record is marked for deletion and saved; the button's image is left as it
				// is.
				lBild.setShouldBeDeleted(true);
				ArrayList<BusinessObject> lListe = new ArrayList<>();
				lListe.add(lBild);
				TransactionHandler.save(controller.getDanConnection(), lListe, null);
			}
		} catch (Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}
	}

	@Override
	public PflegedokuRegister getRegister() {
		// Identifies this tab as the WUNDDOKUMENTATION register.
		return PflegedokuRegister.WUNDDOKUMENTATION;
	}
}
