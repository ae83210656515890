package dan.bewegungsdaten.bewohner;

/** Knopfleiste des Registers BewohnerSozialaemterPanel (das Register wird ueber die Knopfleiste gefunden) */
public class SozialaemterListener extends BeziehungenListener {

	/**
	 * Register and dialog are both null. Only the save mode DETAIL is fixed here.
	 */
	public SozialaemterListener() {
		super(null, null, Speichern.DETAIL);
	}
}
