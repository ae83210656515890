package dan.bewegungsdaten.bewohner;

/** Ein Register, das Angehoerige zeigt */
public interface BewohnerAngehoerigeActivePanel {

	/** true, wenn die Angehoerigen (und nicht eine andere Karte des Registers) angezeigt werden */
	boolean isLoadAngehoerige();
}
