/*
 * Combo box model offering every PinStatusCheckType constant as a choice, filled again on each
 * requery.
 */
package dan.zippzapp.telematik;

import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.telematik.konnektor.PinStatusCheckType;

import java.util.Arrays;

/** Auswahl, wann der PIN-Status geprueft wird */
public class PinstatusCheckTypeModel extends DanMutableComboBoxModel
{
	public PinstatusCheckTypeModel()
	{
		super(null, false, false, true);
	}

	@Override
	protected void requeryInternal()
	{
		super.requeryInternal();
		// Added in enum declaration order after the superclass requery has run.
		addAllElements(Arrays.asList(PinStatusCheckType.values()));
	}
}
