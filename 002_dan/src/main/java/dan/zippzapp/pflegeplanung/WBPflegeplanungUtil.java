package dan.zippzapp.pflegeplanung;

import dan.gui.DanButton;

import java.awt.Font;
import java.awt.Insets;

/** Gemeinsames der Pflegeplanung. */
public class WBPflegeplanungUtil {

	/** Eine Schaltflaeche, die auf Assessments hinweist (farbig hinterlegt, fett, schmaler Rand) */
	public static void initMarkerButton(DanButton pButton) {
		pButton.activateColor(true);
		pButton.setFont(pButton.getFont().deriveFont(Font.BOLD));
		// Top and bottom margin 1, left and right 4, to keep the button small.
		pButton.setMargin(new Insets(1, 4, 1, 4));
	}
}
