package dan.application.frame;

/** Zeigt an, ob der Benutzer neue interne Mail hat */
public interface DanAppFrameMailHandler {

	/**
	 * May throw, so callers must handle errors while updating the indicator.
	 */
	void setHasMail() throws Exception;

	void setHasNoMail() throws Exception;
}
