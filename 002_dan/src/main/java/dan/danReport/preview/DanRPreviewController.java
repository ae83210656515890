package dan.danReport.preview;

import dan.controlling.basic.BasicController;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** Steuert die Druckvorschau; liefert ihre Texte aus dem Resource-Bundle des Reporters. */
public class DanRPreviewController extends BasicController {

	public DanRPreviewController(ResourceBundle pResources) {
		super(pResources);
	}

	public String getString(String pKey, Object... pArgs) {
		// The arguments fill the {0}, {1} placeholders of the bundle text, and a missing key
		// throws MissingResourceException.
		return MessageFormat.format(resources.getString(pKey), pArgs);
	}
}
