package dan.stammdaten.businessObjects;

import java.util.ArrayList;

/** Die Rechnungspositionen eines Bewohners */
public class RechnungsPositionen extends ArrayList<RechnungsPosition> {

	private static final long serialVersionUID = 1L;
}
