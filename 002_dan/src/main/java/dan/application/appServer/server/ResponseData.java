package dan.application.appServer.server;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Die zerlegte Anfrage: Kommando, URL, Parameter (in runden Klammern, durch Komma getrennt), zusaetzliche
 * Parameter (in eckigen Klammern, name=wert durch Komma getrennt), HTTP-Version und Accept-Typ.
 */
public class ResponseData {

	private final int iID;
	private String iCommand;
	private String iUrl;
	private String iHttpVersion;
	private String iAccept;
	private boolean iValid = true;
	private final ArrayList<String> iParameter = new ArrayList<String>();
	private final HashMap<String, String> iAdditionalParameters = new HashMap<String, String>();

	public ResponseData(int pID) {
		iID = pID;
	}

	public int getID() {
		return iID;
	}

	public String getCommand() {
		return iCommand;
	}

	public void setCommand(String pCommand) {
		iCommand = pCommand;
	}

	public String getUrl() {
		return iUrl;
	}

	public void setUrl(String pUrl) {
		iUrl = pUrl;
	}

	public String getHttpVersion() {
		return iHttpVersion;
	}

	public void setHttpVersion(String pHttpVersion) {
		iHttpVersion = pHttpVersion;
	}

	/**
	 * Surrounding blanks are removed, so " HTTP/1.0 " is stored as "HTTP/1.0".
	 */
	public void setHttpVersionFromRequest(String pRest) {
		iHttpVersion = pRest.trim();
	}

	public String getAccept() {
		return iAccept;
	}

	public void setAccept(String pAccept) {
		iAccept = pAccept;
	}

	public boolean isValid() {
		return iValid;
	}

	public void setValid(boolean pValid) {
		iValid = pValid;
	}

	/** Die Parameter in der Reihenfolge der Anfrage, jeweils ohne umgebende Leerzeichen */
	public ArrayList<String> getParameter() {
		return iParameter;
	}

	public void setParametersFromRequest(String pParameter) {
		// The old list is always cleared, also for empty input.
		iParameter.clear();
		if (!pParameter.isEmpty()) {
			// The limit -1 keeps empty entries: "a, ,b," gives four parameters "a", "", "b", "".
			// Empty input gives no parameter at all instead of one empty one.
			for (String lParameter : pParameter.split(",", -1)) {
				iParameter.add(lParameter.trim());
			}
		}
	}

	public HashMap<String, String> getAdditionalParameters() {
		return iAdditionalParameters;
	}

	/** false, wenn ein Eintrag nicht die Form name=wert hat */
	public boolean setAdditionalParametersFromRequest(String pParameter) {
		// The map is cleared first. On a false return it keeps the entries parsed before the bad
		// one.
		iAdditionalParameters.clear();
		if (pParameter.isEmpty()) {
			return true;
		}
		// Without a limit, trailing empty entries are dropped, so "a=1," is accepted. An empty
		// entry in the middle, as in "a=1,,b=2", returns false.
		for (String lEintrag : pParameter.split(",")) {
			int lPos = lEintrag.indexOf('=');
			// This rejects an entry with no '=' and one with an empty name such as "=x". A value
			// may be empty, as in "a=".
			if (lPos <= 0) {
				return false;
			}
			// A repeated name keeps its last value.
			iAdditionalParameters.put(lEintrag.substring(0, lPos).trim(), lEintrag.substring(lPos + 1).trim());
		}
		return true;
	}
}
