package dan.stammdaten.shared;

import dan.database.QueryDefinition;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.Wohnbereich;

/** Auswahl eines Wohnbereichs, nach Bezeichnung sortiert. */
public class WohnbereicheComboBoxModel extends DanMutableComboBoxModel {

	private static final long serialVersionUID = 1L;

	public WohnbereicheComboBoxModel(Object pController, boolean pAlleWert, boolean pNullWert, boolean pRequery) {
		super(pController, pAlleWert, pNullWert, pRequery);
	}

	@Override
	protected void requeryInternal() {
		reDoBaseRequery();
		try {
			QueryDefinition lQuery = new QueryDefinition(Wohnbereich.class);
			lQuery.setOrderByClause(" ORDER BY " + Wohnbereich.WOBE_BEZEICHNUNG);
			addAllElements(lQuery.<Wohnbereich>executeQuery());
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}
}
