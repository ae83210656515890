package dan.application;

/** Start des Risikomanagements (Look-and-Feel setzt Application.start): Vorladen, dann Anmeldedialog */
public class DanStartFrameRisicare extends DanStartFrame {

	/**
	 * Adds nothing; the whole start sequence comes from DanStartFrame.
	 */
	public DanStartFrameRisicare(Application pApplication) {
		super(pApplication);
	}
}
