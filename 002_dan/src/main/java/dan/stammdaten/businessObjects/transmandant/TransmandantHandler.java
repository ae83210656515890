package dan.stammdaten.businessObjects.transmandant;

import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;

/** Belegt die Mandantenspalte von Zeilen mandantenuebergreifender Tabellen (TableDescriptionMandantGeladen). */
public final class TransmandantHandler {

	/**
	 * The handler holds no state, so one shared instance serves every caller.
	 */
	private static final TransmandantHandler sInstance = new TransmandantHandler();

	private TransmandantHandler() {
	}

	public static TransmandantHandler getInstance() {
		return sInstance;
	}

	/** Ohne Mandant erhaelt die Zeile den aktuellen Mandanten der Anwendung. */
	public void vorbelegungMandant(BusinessObject pBusinessObject) throws Exception {
		String lSpalte = pBusinessObject.getMyTableDescription().getMandantColumn();
		// An existing Mandant is never overwritten. The current Mandant comes from the
		// application-wide connection, not from the object itself.
		if (pBusinessObject.getValue(lSpalte) == null) {
			pBusinessObject.setValue(lSpalte, BusinessObjectUtil.getDanConnection().getCurrentMandant());
		}
	}
}
