package dan.bewegungsdaten.mail;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.shared.StatPflegeRechte;

/**
 * Basis der Maske "Mail" (Nachrichten an den Benutzer, Recht EXEC_DAN_MAIL); ihren Inhalt bringt der
 * Bereich der Bewegungsdaten mit.
 */
public abstract class MailController extends BasicController {

	public MailController(ResourceBundle pResources) {
		super(pResources);
		// Every mask derived from this one requires the mail right.
		setBasicRecht(StatPflegeRechte.EXEC_DAN_MAIL);
	}
}
