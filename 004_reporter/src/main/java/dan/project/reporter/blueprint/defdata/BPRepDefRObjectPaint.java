/*
 * Lists the kinds of drawn object a report template can contain.
 */
package dan.project.reporter.blueprint.defdata;

/** Gezeichnetes Objekt der Report-Vorlage. */
public class BPRepDefRObjectPaint extends BPRepDefRObjectAbstract {

	public enum PAINT_TYPE {
		OBJECT, LINE_BAR, LINE_BAR_HEADER, QR_CODE, BARCODE39
	}
}
