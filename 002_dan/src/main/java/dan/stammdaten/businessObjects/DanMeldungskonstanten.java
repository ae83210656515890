package dan.stammdaten.businessObjects;

/** Die Nummern der Meldungen des Programms; ihre Texte stehen in dan.resources.meldungen unter "M" und fuenfstelliger Nummer. */
public final class DanMeldungskonstanten {

	/**
	 * The constant value is the message number, so 393 is looked up as "M00393".
	 */
	public static final int M00393_EIKE_KENNUNG_KANN_NICHT_VERÄNDERT_WERDEN = 393;
	public static final int M00580_STICHTAG_1_UND_2_MÜSSEN_ZUSAMMEN_ANGEGEBEN_WERDEN = 580;

	private DanMeldungskonstanten() {
	}
}
