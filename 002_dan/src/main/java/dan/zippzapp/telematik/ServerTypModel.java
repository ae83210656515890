/*
 * Combo box model listing every ServerType constant, filled again on each requery.
 */
package dan.zippzapp.telematik;

import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.telematik.konnektor.ServerType;

import java.util.Arrays;

/** Auswahl der Schnittstelle des Konnektors */
public class ServerTypModel extends DanMutableComboBoxModel
{
	public ServerTypModel()
	{
		super(null, false, false, true);
	}

	@Override
	protected void requeryInternal()
	{
		super.requeryInternal();
		// Enum declaration order decides the order of the choices.
		addAllElements(Arrays.asList(ServerType.values()));
	}
}
