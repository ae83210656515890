package dan.bewegungsdaten.bewohner;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import javax.swing.JTable;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.detaildata.BasicTablePanel;
import dan.database.batch.abrechnung.AbrechnungsCache;
import dan.database.batch.abrechnung.Leistungsplanung;
import dan.database.batch.abrechnung.LeistungsplanungsCache;
import dan.database.batch.abrechnung.budget.WBBudgetCache;
import dan.exceptionHandling.DanNumberFormatException;
import dan.gui.DanGuiEditElement;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailDefaultAdapter;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.gui.editor.DanAbstractGuiEditElementEditor;
import dan.gui.filterpanel.DanMonthYearFilterPanel;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsPositionen;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.shared.AktuellComboBoxModel;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Money;
import dan.util.Uhr;

/**
 * Die Rechnungspositionen des Bewohners im Monat des Filters, wie sie die Leistungsplanung plant: die
 * automatisch geplanten oder die aus vereinbarten (manuellen) Leistungen. Die Planung eines Monats wird
 * am Bewohner gemerkt und von beiden Tabellen des Registers genutzt. In der manuellen Planung legt Neu eine Zeile
 * fuer eine neue vereinbarte Leistung an; Leistung, Zeitraum, Anzahl, Einzelpreis und Empfaenger werden in den Zellen
 * an der vereinbarten Leistung der Zeile geaendert und mit dem Register gespeichert, Loeschen storniert sie.
 */
public class LeistungenTablePanel extends BasicTablePanel {

	/**
	 * SPALTEN, BREITEN and VEREINBART run in parallel by model column. Index 0 is the service, 1
	 * the start date, 3 the count, 4 the unit price and 6 the recipient. setze,
	 * neueVereinbarteLeistung and getModelColumnClass use these numbers directly.
	 */
	private static final String[] SPALTEN = { RechnungsPosition.REPO_BEZEICHNUNG, RechnungsPosition.REPO_GUELTIG_VON,
			RechnungsPosition.REPO_GUELTIG_BIS, RechnungsPosition.REPO_ANZAHL, RechnungsPosition.REPO_BETRAG,
			RechnungsPosition.REPO_GESAMT_SUMME, RechnungsPosition.REPO_EMPFAENGER_ID, RechnungsPosition.REPO_KOSTENTRAEGER };
	private static final int[] BREITEN = { 200, 75, 75, 50, 70, 80, 150, 80 };
	/** Die Spalte der vereinbarten Leistung, die eine Spalte der Tabelle in der manuellen Planung aendert (null: keine) */
	private static final String[] VEREINBART = { VereinbarteLeistung.VELE_LEIS_ID, VereinbarteLeistung.VELE_GUELTIG_VON,
			VereinbarteLeistung.VELE_GUELTIG_BIS, VereinbarteLeistung.VELE_ANZAHL, VereinbarteLeistung.VELE_EINZELPREIS, null,
			VereinbarteLeistung.VELE_EMPFAENGER_ID, null };

	private final boolean iAutomatisch;
	private final DanMonthYearFilterPanel iFilter;
	/** Die Empfaenger zur Wahl mit der Art, in der sie die Leistung tragen */
	private final LinkedHashMap<Person, KostentraegerArt> iEmpfaenger = new LinkedHashMap<>();

	public LeistungenTablePanel(BasicController pController, ResourceBundle pResources, String pTableName, boolean pAutomatisch,
			DanMonthYearFilterPanel pFilter) {
		super(pController, pResources, pTableName);
		iAutomatisch = pAutomatisch;
		iFilter = pFilter;
		// The automatic planning is read only and gets neither actions nor editors.
		if (!pAutomatisch) {
			getButtonPanel().setDanDetailListener(new DanDetailDefaultAdapter() {
				@Override
				public void newButton_ActionPerformed() {
					neueVereinbarteLeistung();
				}

				@Override
				public void deleteButton_ActionPerformed() {
					loescheVereinbarteLeistung();
				}

				@Override
				public void printButton_ActionPerformed() {
					controller.printDetailData();
				}
			});
			// Other editable columns are edited as text. setModelColumnValueAt converts the text.
			setEditor(Object.class, null, () -> GUIFactory.getFieldText(100, null));
			AuswahlModel lLeistungen = new AuswahlModel(() -> Leistung.queryLeistungen(AktuellComboBoxModel.AKTUELLE));
			setEditor(Leistung.class, lLeistungen, () -> GUIFactory.getFieldComboBox2(lLeistungen, 200, null));
			AuswahlModel lEmpfaenger = new AuswahlModel(() -> getEmpfaenger((Bewohner) controller.getCurrentBusinessObject()).keySet());
			setEditor(Person.class, lEmpfaenger, () -> GUIFactory.getFieldComboBox2(lEmpfaenger, 150, null));
		}
	}

	/** Editor der Spalten der Klasse pKlasse: bearbeitet den Wert der vereinbarten Leistung der Zeile; pAuswahl wird dazu neu gelesen */
	private void setEditor(Class<?> pKlasse, AuswahlModel pAuswahl, Supplier<DanGuiEditElement> pElement) {
		setDefaultEditor(pKlasse, new DanAbstractGuiEditElementEditor<Object>(controller) {
			private static final long serialVersionUID = 1L;

			@Override
			protected DanGuiEditElement buildGuiEditElement() {
				return pElement.get();
			}

			@Override
			public Component getTableCellEditorComponentInternal(JTable pTable, Object pValue, boolean pIsSelected, int pRow, int pColumn) {
				// The list is read fresh each time the editor opens, so it reflects the current
				// resident and filter month.
				if (pAuswahl != null) {
					pAuswahl.requery();
				}
				// The editor starts from the value stored on the agreed service, not the one shown
				// on the position. The column is mapped to the model because columns can be moved.
				VereinbarteLeistung lVereinbart = ((RechnungsPosition) getObjectForRow(getDanTable().getRowNr(pRow))).getVereinbarteLeistung();
				return super.getTableCellEditorComponentInternal(pTable, lVereinbart.getValue(VEREINBART[pTable.convertColumnIndexToModel(pColumn)]),
						pIsSelected, pRow, pColumn);
			}
		});
	}

	/** Auswahlliste, die bei jedem Lesen ihre Werte neu holt */
	private class AuswahlModel extends DanMutableComboBoxModel {
		private static final long serialVersionUID = 1L;
		private final Callable<Collection<?>> iWerte;

		AuswahlModel(Callable<Collection<?>> pWerte) {
			super(controller, false, false);
			iWerte = pWerte;
		}

		@Override
		protected void requeryInternal() {
			super.requeryInternal();
			try {
				addAllElements(iWerte.call());
			} catch (Exception pEx) {
				controller.findAndShowErrorMessage(pEx);
			}
		}
	}

	/** Die Empfaenger einer vereinbarten Leistung des Bewohners: er selbst (Selbstzahler) und seine Kostentraeger im Filtermonat */
	private LinkedHashMap<Person, KostentraegerArt> getEmpfaenger(Bewohner pBewohner) throws Exception {
		iEmpfaenger.clear();
		// The resident comes first as self-payer. The map keeps insertion order for the list.
		iEmpfaenger.put(pBewohner, KostentraegerArt.createSelbstzahlerKostentraegerArt());
		DanDate lMonat = iFilter.getDate().getMonatsanfang();
		ArrayList<KostentraegerBeziehung> lBeziehungen = KostentraegerBeziehung
				.queryAllKostentraegerBeziehungen(new ArrayList<>(List.of(pBewohner)), lMonat, lMonat.getMonatsende()).get(pBewohner.getId());
		for (KostentraegerBeziehung lBeziehung : lBeziehungen == null ? new ArrayList<KostentraegerBeziehung>() : lBeziehungen) {
			iEmpfaenger.put(lBeziehung.getKostentraeger(), lBeziehung.getKostentraegerArt());
		}
		return iEmpfaenger;
	}

	/** Neu: eine Zeile fuer eine neue vereinbarte Leistung des Bewohners ab dem Filtermonat, einmal, an ihn selbst */
	private void neueVereinbarteLeistung() {
		Object lAktuell = controller.getCurrentBusinessObject();
		// A resident that is not yet saved gets no new rows.
		if (!(lAktuell instanceof Bewohner) || ((Bewohner) lAktuell).getId() == null) {
			return;
		}
		Bewohner lBewohner = (Bewohner) lAktuell;
		try {
			VereinbarteLeistung lVereinbart = new VereinbarteLeistung();
			lVereinbart.setValue(VereinbarteLeistung.VELE_PERSCLIENT_ID, lBewohner);
			lVereinbart.setValue(VereinbarteLeistung.VELE_BEWERBER_KZ, Boolean.valueOf(((BewohnerController) controller).isBewerber()));
			lVereinbart.setValue(VereinbarteLeistung.VELE_EINZELNACHWEIS_KZ, Boolean.FALSE);
			RechnungsPosition lPosition = new RechnungsPosition();
			lPosition.setVereinbarteLeistung(lVereinbart);
			lPosition.setBewohner(lBewohner);
			// Fills iEmpfaenger so that setting the resident as recipient below finds his type.
			getEmpfaenger(lBewohner);
			// von, Anzahl, Empfaenger
			setze(lPosition, 1, iFilter.getDate().getMonatsanfang());
			setze(lPosition, 3, Double.valueOf(1));
			setze(lPosition, 6, lBewohner);
			// The row is appended to the planning. getModelData keeps that order, so after the
			// reload it is the last row.
			getPlanung(lBewohner).add(lPosition);
			updateModel();
			getDanTable().setRowSelection(getModelRowCount() - 1);
			// Tells listeners of the panel that a row was added.
			actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "NEU"));
		} catch (Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}
	}

	/** Loeschen: eine noch nicht gespeicherte Zeile wird verworfen, eine gespeicherte vereinbarte Leistung storniert */
	private void loescheVereinbarteLeistung() {
		RechnungsPosition lPosition = getCurrentPosition();
		// A row never saved has no id. It is only removed from the planning kept on the resident,
		// and nothing is deleted.
		if (lPosition != null && lPosition.getVereinbarteLeistung().getId() == null) {
			((Bewohner) controller.getCurrentBusinessObject()).getRechnungsPositionen().remove(lPosition);
			updateModel();
		} else {
			controller.deleteDetailData();
		}
	}

	/** Die in der Tabelle angelegten oder geaenderten vereinbarten Leistungen, zum Speichern mit dem Register */
	public ArrayList<VereinbarteLeistung> getGeaenderteLeistungen() {
		// Closes open editors first so a value still being typed is written before the check.
		closeEditors();
		ArrayList<VereinbarteLeistung> lListe = new ArrayList<>();
		for (Object lZeile : getAllObjects()) {
			VereinbarteLeistung lVereinbart = ((RechnungsPosition) lZeile).getVereinbarteLeistung();
			// Several positions can share one agreed service. It is listed once.
			if (lVereinbart.isValueChanged() && !lListe.contains(lVereinbart)) {
				lListe.add(lVereinbart);
			}
		}
		return lListe;
	}

	/**
	 * Setzt den Wert der Spalte pSpalte an der vereinbarten Leistung der Position und zeigt ihn an der Position; eine Leistung
	 * setzt ihre Bezeichnung als Text der Position, ein Empfaenger seine Art; Anzahl und Einzelpreis bilden die Summe neu
	 */
	private void setze(RechnungsPosition pPosition, int pSpalte, Object pWert) {
		// pSpalte must be a column with a non-null VEREINBART entry. Columns 5 and 7 are never
		// editable.
		pPosition.getVereinbarteLeistung().setValue(VEREINBART[pSpalte], pWert);
		pPosition.setValue(SPALTEN[pSpalte], pWert);
		if (pWert instanceof Leistung) {
			pPosition.getVereinbarteLeistung().setValue(VereinbarteLeistung.VELE_BEZEICHNUNG, ((Leistung) pWert).getBezeichnung());
			pPosition.setBezeichnung(((Leistung) pWert).getBezeichnung());
		} else if (pWert instanceof Person) {
			pPosition.getVereinbarteLeistung().setValue(VereinbarteLeistung.VELE_KOSTENTRAEGER, iEmpfaenger.get(pWert));
			pPosition.setKostentraegerArt(iEmpfaenger.get(pWert));
		}
		// Changing the count or the unit price recomputes the total, e.g. count 2 at 12.50 gives
		// 25.00.
		if (pSpalte == 3 || pSpalte == 4) {
			pPosition.setGesamtSumme(Leistungsplanung.getRechnungsPositionGesamtBetrag(pPosition));
		}
	}

	@Override
	public boolean getModelColumnIsCellEditable(int pRowNr, int pColumnNr) {
		return !iAutomatisch && VEREINBART[pColumnNr] != null;
	}

	@Override
	public void setModelColumnValueAt(Object pValue, int pRowNr, int pColumnNr) {
		RechnungsPosition lPosition = (RechnungsPosition) getObjectForRow(pRowNr);
		try {
			// Text is converted. Values chosen in a list are taken as they are.
			Object lWert = pValue instanceof String ? konvertiere((String) pValue, VEREINBART[pColumnNr]) : pValue;
			// An unchanged value sets nothing and fires nothing, so the service does not become
			// changed.
			if (!Objects.equals(lWert, lPosition.getVereinbarteLeistung().getValue(VEREINBART[pColumnNr]))) {
				setze(lPosition, pColumnNr, lWert);
				getDanTable().fireTableRowsUpdated(pRowNr);
				actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, SPALTEN[pColumnNr]));
			}
		} catch (Exception pEx) {
			controller.findAndShowErrorMessage(pEx);
		}
	}

	/** Der eingegebene Text als Wert der Spalte pSpalte der vereinbarten Leistung (Datum, Anzahl oder Betrag) */
	private static Object konvertiere(String pText, String pSpalte) throws Exception {
		// The target type comes from the column description of VereinbarteLeistung. Anything other
		// than a date is read as a number.
		Class<?> lTyp = BusinessObject.getTableDescription(VereinbarteLeistung.class).getColumn(pSpalte).getDatentyp();
		if (DanDate.class.equals(lTyp)) {
			return new DanDate(pText.trim());
		}
		try {
			// A decimal comma is accepted: "3,5" gives 3.5 for a Double column. Any other type
			// becomes Money in the house currency.
			String lZahl = pText.trim().replace(',', '.');
			return Double.class.equals(lTyp) ? Double.valueOf(lZahl)
					: new Money(new BigDecimal(lZahl), DanProgram.getActivatedProgram().getWaehrungHandler().getHauswaehrung());
		} catch (NumberFormatException pEx) {
			// Only number errors are rewrapped. Errors from DanDate pass through as they are.
			throw new DanNumberFormatException(pText, true, false);
		}
	}

	@Override
	public ArrayList getModelData() throws Exception {
		ArrayList<RechnungsPosition> lPositionen = new ArrayList<>();
		Object lAktuell = controller.getCurrentBusinessObject();
		if (!(lAktuell instanceof Bewohner) || ((Bewohner) lAktuell).getId() == null) {
			return lPositionen;
		}
		for (RechnungsPosition lPosition : getPlanung((Bewohner) lAktuell)) {
			// The automatic table keeps positions without an agreed service. The manual table
			// keeps those with one.
			if ((lPosition.getVereinbarteLeistung() == null) == iAutomatisch) {
				lPositionen.add(lPosition);
			}
		}
		return lPositionen;
	}

	/** Die Planung des Filtermonats: die am Bewohner gemerkte, sonst eine neue */
	private RechnungsPositionen getPlanung(Bewohner pBewohner) throws Exception {
		DanDate lMonat = iFilter.getDate().getMonatsanfang();
		RechnungsPositionen lPlanung = pBewohner.getRechnungsPositionen();
		// The planning is cached per month. When the filter month changes, it is replaced, and
		// rows added by Neu that exist only there are dropped.
		if (lPlanung == null || !lMonat.equals(lPlanung.getMonat())) {
			boolean lBewerber = ((BewohnerController) controller).isBewerber();
			AbrechnungsCache lCache = new AbrechnungsCache(controller.getDanConnection(), false);
			Leistungsplanung lLeistungsplanung = new Leistungsplanung(pBewohner, lBewerber, lMonat, Uhr.getTime(),
					new LeistungsplanungsCache(pBewohner, lBewerber, lMonat, lMonat.getMonatsende(), lCache), controller.getDanConnection(), lCache,
					null, new WBBudgetCache(), true, false);
			lPlanung = new RechnungsPositionen();
			lPlanung.setMonat(lMonat);
			lPlanung.addAll(lLeistungsplanung.getPositionen());
			lPlanung.setFehlermeldungen(lLeistungsplanung.getFehlermeldungen());
			// die Summe je Position, wie sie die Abrechnung bildet; die vereinbarten Leistungen gelten als unveraendert, bis sie in
			// der Tabelle geaendert werden
			for (RechnungsPosition lPosition : lPlanung) {
				lPosition.setGesamtSumme(Leistungsplanung.getRechnungsPositionGesamtBetrag(lPosition));
				if (lPosition.getVereinbarteLeistung() != null) {
					lPosition.getVereinbarteLeistung().setValueChanged(false);
				}
			}
			pBewohner.setRechnungsPositionen(lPlanung);
		}
		return lPlanung;
	}

	/** Die gewaehlte Position */
	public RechnungsPosition getCurrentPosition() {
		return (RechnungsPosition) getCurrentObject();
	}

	@Override
	public int getModelColumnCount() {
		return SPALTEN.length;
	}

	@Override
	public int getModelColumnWidth(int pColumnNr) {
		return BREITEN[pColumnNr];
	}

	@Override
	public String getModelColumnName(int pColumnNr) {
		return resources.getString("tableheader.leistungen." + SPALTEN[pColumnNr]);
	}

	/** Die Spalten der Leistung und des Empfaengers haben eigene Klassen, damit sie in der manuellen Planung ihre Auswahl als Editor erhalten */
	@Override
	public Class getModelColumnClass(int pColumnNr) {
		return pColumnNr == 0 ? Leistung.class : pColumnNr == 6 ? Person.class : Object.class;
	}

	@Override
	public Object getModelValueAt(int pRowNr, int pColumnNr) {
		Object lWert = ((RechnungsPosition) getObjectForRow(pRowNr)).getValue(SPALTEN[pColumnNr]);
		// null is shown as an empty cell.
		return lWert == null ? "" : lWert;
	}
}
