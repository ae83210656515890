package dan.util;

/** Ein Text mit Lang- und Kurzform: Listen zeigen die lange, enge Felder die kurze. */
public class LongString {

	private final String iLang;
	private final String iKurz;

	public LongString(String pLang, String pKurz) {
		iLang = pLang;
		iKurz = pKurz;
	}

	public String getShortString() {
		return iKurz;
	}

	@Override
	public String toString() {
		// The long form is what lists show; narrow fields must call getShortString.
		return iLang;
	}
}
