package dan.application;

/** Start des Desktop-Programms: Vorladen, dann Anmeldedialog */
public class DanStartFrameOld extends DanStartFrame {

	/**
	 * Adds nothing; the whole start sequence comes from DanStartFrame.
	 */
	public DanStartFrameOld(Application pApplication) {
		super(pApplication);
	}
}
