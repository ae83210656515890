package dan.danReport.preview;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** Steuert die Druckvorschau; liefert ihre Texte aus dem Resource-Bundle des Reporters. */
public class DanRPreviewController {

	private final ResourceBundle iResources;

	public DanRPreviewController(ResourceBundle pResources) {
		iResources = pResources;
	}

	public String getString(String pKey, Object... pArgs) {
		return MessageFormat.format(iResources.getString(pKey), pArgs);
	}
}
