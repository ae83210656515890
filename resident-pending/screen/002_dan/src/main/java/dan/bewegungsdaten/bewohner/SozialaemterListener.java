package dan.bewegungsdaten.bewohner;

/** Knopfleiste des Registers (BewohnerSozialaemterPanel) */
public class SozialaemterListener extends BeziehungenListener {

	public SozialaemterListener(BewohnerSozialaemterPanel pRegister) {
		super(pRegister, null, Speichern.DETAIL);
	}
}
