/*
 * Lists the residents of a stored survey, one row per resident with its variables grouped by field
 * type, sorted by name. After loading, a background worker started through the controller checks
 * each row and publishes the results, so the table updates row by row. The package-private
 * isFreigabeErlaubt and freigabeGeaendert serve release editing and change reporting, and saving
 * returns only the changed releases. Opening a questionnaire first needs the controller's save
 * check, stops the worker, passes all rows and the start row to the opened mask, and reloads the
 * survey afterwards.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import dan.application.ApplicationProgrammLauncher;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.gui.DanButton;
import dan.gui.DanLabel;
import dan.gui.GUIFactory;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenController;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenPanel;
import dan.rreport.qualitaetsindikatoren.erhebung_intern.QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten_TablePanel.TableRow;
import dan.rreport.qualitaetsindikatoren.erhebungsbogen.QualitaetsindikatorenErhebungsbogenController;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.util.AmpelForDatabase;
import dan.util.DanMethod;
import dan.util.versions.qi.QIFeldTyp;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData;
import dan.util.versions.qi.QIVariablenFactory;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingWorker;

/**
 * Register "Bewohnerdaten" einer Erhebung: die Bewohner mit Variablen, ihre Freigabe und das Ergebnis der Pruefung; ein
 * Doppelklick oeffnet den Erhebungsbogen des Bewohners.
 */
public class QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten extends BasicPanel {

	private final QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten_TablePanel iTablePanel;
	private final DanLabel iLabelHinweis;
	private final DanButton iButtonErhebungsbogen;
	/**
	 * The survey last passed to setBusinessObject; it may be null or new.
	 */
	private QIErhebung iErhebung;

	public QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		setRegisterNr(QualitaetsindikatorenPanel.REG_NR_ERHEBUNG_INTERN);
		initDefaultLayout();
		iTablePanel = new QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten_TablePanel(this, pResources);
		iLabelHinweis = GUIFactory.getLabelWithout("");
		iLabelHinweis.setName("QI_BEWOHNER_HINWEIS");
		iButtonErhebungsbogen = GUIFactory.getButtonText(pResources.getString("erhebung.bewohnerdaten.erhebungsbogen"), pEvent -> {
			// Without a selection, the first row is opened.
			int lRow = iTablePanel.getSelectedRowNr();
			oeffneErhebungsbogen(lRow < 0 ? 0 : lRow);
		});
		iButtonErhebungsbogen.setName("ERHEBUNGSBOGEN");
		addToPanel(iButtonErhebungsbogen, 0, 0, 1, NONE);
		addToPanel(iLabelHinweis, 1, 0, 1, HORIZONTAL);
		addToPanel(iTablePanel, 0, 1, 2, 1, BOTH);
	}

	/** Fragt, ob die aktuelle Dokumentation (ausser den von Hand erfassten Angaben) uebernommen werden soll; die Antwort */
	public static String confirmNewQIUebernahme(BasicController pController, QIErhebung pErhebung) {
		// The reference date replaces the placeholder in the body text.
		String lText = pController.resources.getString("erhebung.bewohnerdaten.uebernehmen.body").replace("<STICHTAG>", pErhebung.getStichtag().toDateString());
		return pController.showYesNoMessageBox(lText, pController.resources.getString("erhebung.bewohnerdaten.uebernehmen"));
	}

	@Override
	public void setBusinessObject(BusinessObject pBusinessObject) {
		iErhebung = (QIErhebung) pBusinessObject;
		ArrayList<TableRow> lRows = new ArrayList<>();
		try {
			if (iErhebung != null && !iErhebung.isNew()) {
				// The linked map keeps residents in query order until sorting. Each resident holds
				// one variable per field type, and a later variable of the same type replaces an
				// earlier one.
				LinkedHashMap<Long, HashMap<QIFeldTyp, QIVariable>> lJeBewohner = new LinkedHashMap<>();
				for (QIVariable lVariable : iErhebung.queryVariablen(null, getDanConnection())) {
					lJeBewohner.computeIfAbsent(lVariable.getBewohner().getId(), pId -> new HashMap<>()).put(lVariable.getFeldTyp(), lVariable);
				}
				for (Long lId : lJeBewohner.keySet()) {
					// Each resident is loaded separately by id.
					lRows.add(new TableRow((Bewohner) BusinessObjectUtil.getBusinessObject(getDanConnection(), lId, Bewohner.class), iErhebung, lJeBewohner.get(lId)));
				}
				lRows.sort(Comparator.comparing(pRow -> pRow.getBewohner().getNachnameVorname()));
			}
		} catch (Exception pEx) {
			// After an error, the rows collected so far are still shown and checked.
			controller.findAndShowErrorMessage(pEx);
		}
		iTablePanel.setRows(lRows);
		iLabelHinweis.setText(getHinweis(lRows));
		// The check starts on every load, even when there are no rows.
		startePruefung(lRows);
	}

	/** Hinweis ueber der Tabelle */
	protected String getHinweis(List<TableRow> pRows) {
		return resources.getString("erhebung.bewohnerdaten.anzahl") + " " + pRows.size();
	}

	/** Prueft im Hintergrund je Bewohner Vollzaehligkeit und Plausibilitaet */
	private void startePruefung(ArrayList<TableRow> pRows) {
		// The survey is captured now, so the worker keeps checking the state it was started for.
		QIErhebung lErhebung = iErhebung;
		((QualitaetsindikatorenController) controller).startPlausibleWorker(new SwingWorker<Void, TableRow>() {
			@Override
			protected Void doInBackground() {
				for (TableRow lRow : pRows) {
					// Cancellation is checked between rows, so stopping takes effect after the
					// current row.
					if (isCancelled()) {
						break;
					}
					String lMeldung = QIVariablenFactory.buildMeldungenVariablenAbVersion1_1(lErhebung, new ArrayList<>(lRow.getVariablen().values()), true, true);
					// An empty message counts as OK. Otherwise the trimmed text after the first ":
					// " is shown; for example, "Name: value missing" shows "value missing".
					lRow.setPruefung(lMeldung.isEmpty() ? resources.getString("erhebung.bewohnerdaten.pruefung.ok") : lMeldung.substring(lMeldung.indexOf(": ") + 2).trim());
					// Rows are published one at a time, and process runs on the event thread,
					// possibly with several rows at once.
					publish(lRow);
				}
				return null;
			}

			@Override
			protected void process(List<TableRow> pGeprueft) {
				pGeprueft.forEach(iTablePanel::updateRow);
			}
		});
	}

	@Override
	public void clearAll() {
		iTablePanel.setRows(new ArrayList<>());
		iLabelHinweis.setText("");
	}

	@Override
	public void updatePanel(boolean pModify) {
		// The questionnaire button only works when there are rows.
		iButtonErhebungsbogen.setEnabled(!iTablePanel.getRows().isEmpty());
	}

	/** Freigaben duerfen mit ihrem Recht an einer gespeicherten, offenen, nicht uebermittelten Erhebung geaendert werden */
	boolean isFreigabeErlaubt() {
		// Requires the modify right for releases, a stored survey, no transmission, no
		// cancellation and an ampel other than red.
		return controller.isModifyAllowed(StatPflegeRechte.TAB_QUALITAETSINDIKATOREN_FREIGABE) && iErhebung != null && !iErhebung.isNew() && iErhebung.getDasUebermittlung() == null
				&& !Boolean.TRUE.equals(iErhebung.getStorniert()) && !AmpelForDatabase.RED.equals(iErhebung.getAmpel());
	}

	void freigabeGeaendert() {
		// Reports a release change as an action, so the mask counts as changed.
		actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "FREIGABE"));
	}

	/** Die geaenderten Freigaben */
	@Override
	public ArrayList getSaveDetailDataList() throws Exception {
		ArrayList<BusinessObject> lListe = new ArrayList<>();
		for (TableRow lRow : iTablePanel.getRows()) {
			// Skips rows whose ticked state equals the stored release; a null tick counts as not
			// released.
			if (Boolean.TRUE.equals(lRow.getFreigabe()) == lRow.isGespeichertFreigegeben()) {
				continue;
			}
			QIVariable lFreigabe = lRow.getVariablen().get(QIFeldTyp_MetaData.FREIGABE);
			if (lFreigabe == null) {
				// A resident without a release variable gets a new hand-entered one.
				lFreigabe = new QIVariable(iErhebung, lRow.getBewohner(), QIFeldTyp_MetaData.FREIGABE, QIVariable.QUELLE_VON_HAND, lRow.getFreigabe());
			} else {
				// The clone is changed, so the row's variable keeps its old value.
				lFreigabe = (QIVariable) lFreigabe.clone();
				lFreigabe.setWert(lRow.getFreigabe());
			}
			lListe.add(lFreigabe);
		}
		return lListe;
	}

	/** Oeffnet den Erhebungsbogen des Bewohners der Zeile (mit Blaettern durch alle Zeilen) und liest danach den Stand neu */
	void oeffneErhebungsbogen(int pRow) {
		// Unsaved changes must be dealt with first; if that check fails, nothing is opened.
		if (iTablePanel.getRows().isEmpty() || !controller.checkSaveAndContinue()) {
			return;
		}
		((QualitaetsindikatorenController) controller).stopPlausibleWorker();
		ArrayList<DanMethod> lMethoden = new ArrayList<>();
		// Runs at STATUS_INIT_PRE on the new controller and hands it all rows and the start row,
		// so it can page through every resident.
		lMethoden.add(new DanMethod(DanMethod.STATUS_INIT_PRE, new Object[] { iTablePanel.getRows(), Integer.valueOf(pRow) }) {
			@SuppressWarnings("unchecked")
			@Override
			public void invoke(Object pObject) throws Exception {
				((QualitaetsindikatorenErhebungsbogenController) pObject).setRows((ArrayList<TableRow>) getArgument(0));
				((QualitaetsindikatorenErhebungsbogenController) pObject).setRowNr(((Integer) getArgument(1)).intValue());
			}
		});
		ApplicationProgrammLauncher.startMaske(QualitaetsindikatorenErhebungsbogenController.class, controller.getBasicWindow(), null, lMethoden, true);
		// The survey is reloaded once startMaske returns.
		try {
			((QualitaetsindikatorenPanel_ErhebungIntern) getParentPanel()).reloadBusinessObject(iErhebung);
		} catch (Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}
	}
}
