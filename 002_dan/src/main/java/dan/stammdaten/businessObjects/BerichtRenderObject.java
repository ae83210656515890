package dan.stammdaten.businessObjects;

/** Die Darstellung einer Durchfuehrung zusammen mit ihren Berichten im Ausdruck. */
public class BerichtRenderObject {

	/**
	 * Set once in the constructor and never changed.
	 */
	private final MassnahmenDurchfuehrung iDurchfuehrung;

	public BerichtRenderObject(MassnahmenDurchfuehrung pDurchfuehrung) {
		iDurchfuehrung = pDurchfuehrung;
	}
}
