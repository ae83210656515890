package dan.util;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

/** Die Groesse des Bildschirms: auf kleinen Bildschirmen werden die Masken in einen Scrollbereich gelegt. */
public class DanScreenSize {

	/** Unter dieser nutzbaren Hoehe (Pixel) wird zusaetzlich gescrollt */
	private static final int EXTRA_SCROLLING_UNTER_HOEHE = 800;

	private static DanScreenSize sInstance;

	private final boolean iExtraScrolling;

	private DanScreenSize() {
		boolean lKlein = false;
		// Headless runs never extra-scroll; asking for window bounds there would throw
		// HeadlessException.
		if (!GraphicsEnvironment.isHeadless()) {
			Rectangle lBereich = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			// Usable height leaves out taskbars, e.g. 768 pixels is below 800, so scrolling is
			// added.
			lKlein = lBereich.height < EXTRA_SCROLLING_UNTER_HOEHE;
		}
		iExtraScrolling = lKlein;
	}

	/**
	 * Measured once on first use; later screen changes are not seen.
	 */
	public static synchronized DanScreenSize getInstance() {
		if (sInstance == null) {
			sInstance = new DanScreenSize();
		}
		return sInstance;
	}

	/** Ist der Bildschirm so klein, dass die Masken zusaetzlich scrollen? */
	public boolean isExtraScrolling() {
		return iExtraScrolling;
	}
}
