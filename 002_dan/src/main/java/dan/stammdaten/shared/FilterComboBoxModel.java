package dan.stammdaten.shared;

import dan.database.QueryDefinition;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Liste;
import dan.stammdaten.businessObjects.WhereBedingung;

/** Auswahl einer gespeicherten Liste (Filter) der Art pFilterArt; ohne Art alle Listen. */
public class FilterComboBoxModel extends DanMutableComboBoxModel {

	private static final long serialVersionUID = 1L;

	private final Long iFilterArt;

	public FilterComboBoxModel(Object pController, boolean pAlleWert, boolean pNullWert, boolean pRequery, Long pFilterArt) {
		// The base is told not to requery, because requeryInternal reads iFilterArt, which is only
		// set on the next line.
		super(pController, pAlleWert, pNullWert, false);
		iFilterArt = pFilterArt;
		// Die Listen sind der Inhalt der Auswahl: sie werden immer gleich gelesen.
		requery();
	}

	@Override
	protected void requeryInternal() {
		reDoBaseRequery();
		try {
			QueryDefinition lQuery = new QueryDefinition(Liste.class);
			// die Listen des aktuellen Mandanten (ohne Bedingung liest die Abfrage einer Mandantentabelle nicht)
			WhereBedingung lWhere = new WhereBedingung().addAktuellerMandant(BusinessObject.getTableDescription(Liste.class).getAlias());
			if (iFilterArt != null) {
				// The Art is bound as its string form.
				lWhere.add(Liste.LIST_ART + " = ?", iFilterArt.toString());
			}
			lWhere.setzeIn(lQuery);
			lQuery.setOrderByClause(" ORDER BY " + Liste.LIST_BEZEICHNUNG);
			addAllElements(lQuery.<Liste>executeQuery());
		} catch (Exception pEx) {
			// requeryInternal declares no checked exceptions, so a failed query is wrapped in a
			// runtime exception.
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	/** Die gewaehlte Liste; der Leer- und der Alle-Eintrag liefern null (kein Filter) */
	public static Liste getSelectedFullList(Object pSelectedItem) {
		return pSelectedItem instanceof Liste ? (Liste) pSelectedItem : null;
	}
}
