package dan.application.appServer.server;

/** Die Summe der geplanten Pflegeminuten eines Bewohners in einer Tageszeit (fuer GEOCON getPflegeminuten). */
public class TageszeitenSumme {

	private long iMinuten;

	/**
	 * The sum starts at zero and grows with each call, e.g. add(10), then add(15) gives 25.
	 */
	public void add(long pMinuten) {
		iMinuten += pMinuten;
	}

	public long getMinuten() {
		return iMinuten;
	}
}
