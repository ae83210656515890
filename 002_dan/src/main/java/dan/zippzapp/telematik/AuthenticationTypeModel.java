/*
 * Combo box model offering every AuthenticationType constant. Each requery runs the base requery
 * first, then appends the enum values in declaration order.
 */
package dan.zippzapp.telematik;

import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.telematik.konnektor.AuthenticationType;

import java.util.Arrays;

/** Auswahl der Anmeldung am Konnektor */
public class AuthenticationTypeModel extends DanMutableComboBoxModel
{
	public AuthenticationTypeModel()
	{
		super(null, false, false, true);
	}

	@Override
	protected void requeryInternal()
	{
		super.requeryInternal();
		addAllElements(Arrays.asList(AuthenticationType.values()));
	}
}
