package dan.zippzapp.pflegedok;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/** Das Register "Dekubitus-Assessment" (neues Framework) der Pflegedokumentation. */
public class PflegeDokuDekubitusAssessmentUtil {

	/** Gezeigt wird es, wenn die Einstellung pflegedoku.dekubitusAssessment eingeschaltet ist */
	public boolean isShowRegister() {
		// A missing property becomes "null", which parses as false. Only "true", in any case and
		// with surrounding spaces removed, turns the register on.
		return Boolean.parseBoolean(String.valueOf(SystemPropertiesHandler.getInstance().getProperty("pflegedoku.dekubitusAssessment")).trim());
	}
}
