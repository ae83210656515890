package dan.stammdaten.shared;

import java.util.ArrayList;
import java.util.List;

import dan.controlling.basic.BasicController;
import dan.database.QueryDefinition;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.WhereBedingung;

/**
 * Auswahl aus Stammdaten einer Klasse, nach einer Spalte sortiert, mit Leer-Eintrag nach Wunsch. Wer die
 * Stammdaten aendern darf (pAendernErlaubt), sieht auch die nicht mehr aktuellen Eintraege.
 */
public abstract class StammdatenComboBoxModel extends DanMutableComboBoxModel {

	private final boolean iAendernErlaubt;

	protected StammdatenComboBoxModel(Object pController, boolean pAendernErlaubt, boolean pNullWert) {
		super(pController, false, pNullWert, false);
		iAendernErlaubt = pAendernErlaubt;
	}

	/** Die Eintraege der Auswahl */
	protected abstract List<?> queryEintraege() throws Exception;

	protected boolean isAendernErlaubt() {
		return iAendernErlaubt;
	}

	@Override
	public void requeryInternal() {
		reDoBaseRequery();
		try {
			// insertElementAt waehlt keinen Eintrag (addElement waehlt in einer Auswahl ohne Leer-Eintrag den ersten): neu lesen waehlt nichts
			for (Object lEintrag : queryEintraege()) {
				insertElementAt(lEintrag, getSize());
			}
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	/** Alle Datensaetze der Klasse (des aktuellen Mandanten; ohne Aenderungsrecht ohne die nicht mehr aktuellen), nach pSortierung sortiert; pBedingung mit Platzhaltern (oder null) */
	protected ArrayList<? extends BusinessObject> query(Class<? extends BusinessObject> pKlasse, String pSortierung, String pBedingung,
			Object... pWerte) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(pKlasse);
		WhereBedingung lWhere = new WhereBedingung();
		if (pBedingung != null) {
			lWhere.add(pBedingung, pWerte);
		}
		TableDescription lTable = BusinessObject.getTableDescription(pKlasse);
		if (lTable.isHatMandantenspalte()) {
			lWhere.addAktuellerMandant(lTable.getAlias());
		}
		String lAktuell = lTable.getAlias() + "_AKTUELL_KZ";
		if (!iAendernErlaubt && lTable.getColumn(lAktuell) != null) {
			// wer die Stammdaten nicht aendern darf, sieht keine als nicht mehr aktuell gekennzeichneten Eintraege
			lWhere.add("(" + lAktuell + " IS NULL OR " + lAktuell + " = ?)", Boolean.TRUE);
		}
		if (lWhere.getText().isEmpty()) {
			// Stammdaten ohne Mandanten (z.B. Banken) gelten fuer alle: alle Zeilen
			lQuery.setNeedsAWhereClause(false);
		} else {
			lWhere.setzeIn(lQuery);
		}
		lQuery.setOrderByClause(" ORDER BY " + pSortierung);
		return lQuery.executeQuery(((BasicController) getController()).getDanConnection());
	}
}
