package dan.application;

import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;

/**
 * Start des Desktop-Programms: richtet das Programm ein, aktiviert es und startet die Anwendung
 * (Startbild, Anmeldung, Mandantenwahl, Hauptfenster).
 */
public class DanLauncher {

	public static void main(String[] pArgs) {
		// The program is set up and its framework installed before it is activated and the
		// application starts.
		DanProgram.TulZZ2.setUp();
		new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.TulZZ2);
		DanProgram.TulZZ2.activate();
		Application.start();
	}
}
