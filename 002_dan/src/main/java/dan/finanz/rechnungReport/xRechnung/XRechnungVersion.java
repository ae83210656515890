/*
 * Maps each supported XRechnung version to the CustomizationID string that identifies it in an
 * invoice, and getCustomizationId returns that string unchanged.
 */
package dan.finanz.rechnungReport.xRechnung;

/** Version des Standards XRechnung mit ihrer Kennung (CustomizationID) */
public enum XRechnungVersion {

	V2_3("urn:cen.eu:en16931:2017#compliant#urn:xeinkauf.de:kosit:xrechnung_2.3"),
	V3_0("urn:cen.eu:en16931:2017#compliant#urn:xeinkauf.de:kosit:xrechnung_3.0");

	private final String iCustomizationId;

	private XRechnungVersion(String pCustomizationId) {
		iCustomizationId = pCustomizationId;
	}

	public String getCustomizationId() {
		return iCustomizationId;
	}
}
