package dan.stammdaten.businessObjects.util;

import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.SystemParameter;

/** Ob der Mandant die Leistungszuschlaege nach 43c SGB XI je Pflegekasse separat abrechnet (Systemparameter). */
public class SeparateRechnung43cSGBXIproKasse {

	public static final String PARAMETER = "SEPARATE_RECHNUNG_43C_SGBXI_PRO_KASSE";

	public boolean isSeparateRechnung43cSGBXIproKasse() {
		try {
			SystemParameter lParameter = SystemParameter.getParameterForCurrentMand(PARAMETER);
			// An absent parameter, or a value that is null or not true, means no separate invoice.
			// Checked exceptions are rethrown unchecked.
			return lParameter != null && Boolean.TRUE.equals(lParameter.getWertBoolean());
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}
}
