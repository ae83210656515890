package dan.controlling.basic;

/** Controller, dessen Formularzustand ueber einen Wechsel selbst entscheidet */
public interface WBNewFrameworkFormStateController {

	/** pAllowed laeuft, wenn der Wechsel erlaubt ist, sonst pNotAllowed (kann null sein) */
	void isFormStateChangeAllowed(Runnable pAllowed, Runnable pNotAllowed);
}
