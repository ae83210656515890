package dan.danReport.print.definition.util;

import dan.controlling.basic.BasicController;

import java.util.ResourceBundle;

/** Ein Controller ohne eigene Maske, fuer Ablaeufe, die einen Controller brauchen (Fortschritt, Druck, Dokumente). */
public class DanRDummyController extends BasicController {

	public DanRDummyController() {
		// Uses the same reporter bundle as the preview controller.
		super(ResourceBundle.getBundle("dan.resources.danReport"));
	}
}
