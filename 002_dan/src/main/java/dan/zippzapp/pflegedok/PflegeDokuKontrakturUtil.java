package dan.zippzapp.pflegedok;

import dan.application.Application;
import dan.shared.StatPflegeRechte;

/** Das Register "Kontraktur" (neues Framework) der Pflegedokumentation. */
public class PflegeDokuKontrakturUtil {

	/** Gezeigt wird es Benutzern mit Leserecht auf die Kontraktur */
	public boolean isShowRegister() {
		// Only the read right decides this. No resident or other state is checked.
		return Application.hasReadRights(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_KONTRAKTUR);
	}
}
