/*
 * Controller of the survey form dialog. It holds the rows of the survey's residents and the index
 * of the one shown, which the panel and its sections read through getRow. getSelectedKategorie
 * reloads that resident's variables to find the section to open. Saving runs the internal survey
 * panel's shared transaction with the pseudonym check. The basic model loads nothing, so the
 * dialog's data comes only from the rows passed in through setRows.
 */
package dan.rreport.qualitaetsindikatoren.erhebungsbogen;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.display.BasicDisplayDialog;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenController;
import dan.rreport.qualitaetsindikatoren.erhebung_intern.QualitaetsindikatorenPanel_ErhebungIntern;
import dan.rreport.qualitaetsindikatoren.erhebung_intern.QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten_TablePanel.TableRow;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.util.versions.qi.QIFeldTyp;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable;
import dan.util.versions.qi.QIKategorie;
import dan.util.versions.qi.QIVariablenFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Dialog "Erhebungsbogen": die Angaben eines Bewohners einer Erhebung, mit Blaettern durch die Bewohner der Erhebung.
 * Gespeichert wird mit der Pruefung auf eindeutige Pseudonyme.
 */
public class QualitaetsindikatorenErhebungsbogenController extends BasicController {

	private ArrayList<TableRow> iRows = new ArrayList<>();
	/**
	 * Index into iRows; getRow throws IndexOutOfBoundsException when it lies outside the list, so
	 * the rows and this number must be set consistently.
	 */
	private int iRowNr;

	public QualitaetsindikatorenErhebungsbogenController() {
		super(QualitaetsindikatorenController.getResources());
		setBasicRecht(StatPflegeRechte.TAB_QUALITAETSINDIKATOREN_ERHEBUNG);
	}

	public ArrayList<TableRow> getRows() {
		return iRows;
	}

	public void setRows(ArrayList<TableRow> pRows) {
		iRows = pRows;
	}

	public int getRowNr() {
		return iRowNr;
	}

	public void setRowNr(int pRowNr) {
		iRowNr = pRowNr;
	}

	public TableRow getRow() {
		return iRows.get(iRowNr);
	}

	/** Der Abschnitt mit der ersten unbeantworteten Frage des Bewohners (wird geoeffnet), null wenn alle beantwortet sind */
	public QIKategorie getSelectedKategorie() {
		try {
			QIErhebung lErhebung = getRow().getQIErhebung();
			// Reads the stored variables fresh from the database instead of using the row's map,
			// so answers saved in this dialog are counted.
			HashMap<QIFeldTyp, QIVariable> lVariablen = lErhebung.queryAlleVariableEinBewohner(getRow().getBewohner(), getDanConnection());
			HashSet<QIFeldTyp_Variable> lAuto = QIVariablenFactory.berechneAutomatischBeantworteteFragenFuerEinenBewohner(lErhebung.getVersion(),
					new ArrayList<>(lVariablen.values()), lErhebung.getAutomatikIngoreKategorien());
			for (QIFeldTyp_Variable lTyp : lErhebung.getVersion().getAlleVariablen()) {
				// A question counts as open when it is not answered automatically and either has
				// no stored variable or its value is null; the first open question in the
				// version's list decides the section.
				if (!lAuto.contains(lTyp) && (!lVariablen.containsKey(lTyp) || lVariablen.get(lTyp).getWertAuto() == null)) {
					return lTyp.getKategorie();
				}
			}
		} catch (Exception pEx) {
			// After an error the message is shown and null is returned, the same result as when
			// everything is answered.
			findAndShowErrorMessage(pEx);
		}
		return null;
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		return new BasicModel(this, resources) {
			@Override
			public ArrayList queryData() {
				// Returns an empty list because the dialog has no list of its own; the data lives
				// in the rows.
				return new ArrayList<>();
			}
		};
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return new QualitaetsindikatorenErhebungsbogenPanel(this, resources);
	}

	@Override
	protected String buildFrameTitle() {
		return resources.getString("erhebungsbogen.titel");
	}

	/** Die Fragen entstehen erst mit dem Bewohner, nach dem Packen des Dialogs: er bekommt die Groesse des Fensters, aus dem er kommt */
	@Override
	protected void buildFinish() throws Exception {
		((BasicDisplayDialog) getBasicDisplay()).getDialog().setBounds(getOwner().getBounds());
	}

	@Override
	public boolean hasNavigation() {
		// The framework's navigation is switched off; the dialog shows one resident from iRows at
		// a time.
		return false;
	}

	/** Speichert mit der Pruefung auf eindeutige Pseudonyme */
	@Override
	protected void saveDetailDataList(ArrayList pBusinessObjects, ArrayList pListTransPara) throws Exception {
		// The raw list is copied into an ArrayList<BusinessObject> for the shared save transaction
		// of the internal survey panel.
		QualitaetsindikatorenPanel_ErhebungIntern.doSaveTransaction(new ArrayList<BusinessObject>(pBusinessObjects), null, getDanConnection());
	}
}
