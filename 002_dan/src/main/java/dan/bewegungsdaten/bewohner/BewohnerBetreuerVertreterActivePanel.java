package dan.bewegungsdaten.bewohner;

/** Ein Register mit den Karten "Betreuer" und "Vertreter" */
public interface BewohnerBetreuerVertreterActivePanel {

	/** Wechselt zwischen der Karte der Betreuer und der ihrer Vertreter */
	void flipBewohnerVertreterCards();

	/**
	 * True when the guardian card is the one shown.
	 */
	boolean isBetreuerActiveCard();

	boolean isVertreterActiveCard();
}
