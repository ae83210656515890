package dan.keyreader.events;

/** Ein vom Leser erkannter Schluessel */
public class DanKeyReaderSchluessel {

	private final String iKeyCode;

	public DanKeyReaderSchluessel(String pKeyCode) {
		iKeyCode = pKeyCode;
	}

	public String getKeyCode() {
		return iKeyCode;
	}
}
