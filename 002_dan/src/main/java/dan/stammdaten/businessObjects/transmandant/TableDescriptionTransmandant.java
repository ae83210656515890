package dan.stammdaten.businessObjects.transmandant;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/** Eine mandantenuebergreifende Tabelle ohne eindeutige Schluessel: ihre Zeilen sind an den eindeutigen Spalten zu erkennen. */
public class TableDescriptionTransmandant extends TableDescription {

	private final String[] iEindeutigeSpalten;

	public TableDescriptionTransmandant(String pTableName, ArrayList<? extends DanUserAuthorization> pReadRights, String pResourceName, String pDisplayKey,
			String... pEindeutigeSpalten) {
		super(pTableName, pReadRights, pResourceName, pDisplayKey);
		// The array is kept and returned as passed. Passing no columns gives an empty array, not
		// null.
		iEindeutigeSpalten = pEindeutigeSpalten;
	}

	public String[] getEindeutigeSpalten() {
		return iEindeutigeSpalten;
	}
}
