/*
 * Combo box model with the same DanConfractionBit choices as SSLOptionModel, filled again on each
 * requery.
 */
package dan.zippzapp.telematik;

import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.database.metaData.ColumnDescription;

import java.util.Arrays;

/** Auswahl der Pruefung des Serverzertifikats eines KIM-Servers (aktiviert: Server-Zertifikat) */
public class ServerValidationModel extends DanMutableComboBoxModel
{
	public ServerValidationModel()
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
