/*
 * Combo box model listing every ColumnDescription.DanConfractionBit constant, filled again on each
 * requery.
 */
package dan.zippzapp.telematik;

import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.database.metaData.ColumnDescription;

import java.util.Arrays;

/** Auswahl der Verschluesselung zu einem KIM-Server (aktiviert: TLS) */
public class SSLOptionModel extends DanMutableComboBoxModel
{
	public SSLOptionModel()
	{
		super(null, false, false, true);
	}

	@Override
	protected void requeryInternal()
	{
		super.requeryInternal();
		// The superclass requery runs first, then the constants follow in declaration order.
		addAllElements(Arrays.asList(ColumnDescription.DanConfractionBit.values()));
	}
}
