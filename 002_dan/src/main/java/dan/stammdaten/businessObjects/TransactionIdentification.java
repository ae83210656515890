package dan.stammdaten.businessObjects;

import dan.util.DanDate;

/** Was das Einfuegen einer Zeile liefert: ihre neue ID, den Benutzer und den Zeitstempel */
public class TransactionIdentification {

	private final Long iId;
	private final String iLastUser;
	/**
	 * Not final, unlike the ID and the user: the timestamp can be replaced after the insert.
	 */
	private DanDate iTimestamp;

	public TransactionIdentification(Long pId, String pLastUser, DanDate pTimestamp) {
		iId = pId;
		iLastUser = pLastUser;
		iTimestamp = pTimestamp;
	}

	public Long getId() {
		return iId;
	}

	public String getLastUser() {
		return iLastUser;
	}

	public DanDate getTimestamp() {
		return iTimestamp;
	}

	public void setTimestamp(DanDate pTimestamp) {
		iTimestamp = pTimestamp;
	}
}
