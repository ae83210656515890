package dan.application.frame;

/** Zeigt an, ob der Benutzer neue DAN-Mail hat */
public interface DanAppFrameMailHandler {

	void setHasMail() throws Exception;

	void setHasNoMail() throws Exception;
}
