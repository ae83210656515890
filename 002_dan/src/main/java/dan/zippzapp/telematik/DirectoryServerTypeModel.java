/*
 * Combo box model offering every DirectoryServerType constant. Each requery runs the base requery
 * first, then appends the enum values in declaration order.
 */
package dan.zippzapp.telematik;

import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.telematik.kim.DirectoryServerType;

import java.util.Arrays;

/** Auswahl der Art des Verzeichnisdienstes */
public class DirectoryServerTypeModel extends DanMutableComboBoxModel
{
	public DirectoryServerTypeModel()
	{
		super(null, false, false, true);
	}

	@Override
	protected void requeryInternal()
	{
		super.requeryInternal();
		addAllElements(Arrays.asList(DirectoryServerType.values()));
	}
}
