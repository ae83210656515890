package dan.controlling.basic;

/** Bestimmt die Beschriftung des Registers einer Maske aus ihrem Titel */
public interface BasicDisplayTabNameChangeHandler {

	String getTabName(String pTitle);
}
