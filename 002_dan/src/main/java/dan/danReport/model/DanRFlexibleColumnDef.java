package dan.danReport.model;

import dan.project.reporter.core.model.implementation.DanRColumnDefDefault;

/** Spalte eines frei zusammengestellten Modells, mit Anzeigename und eindeutigem Namen. */
public class DanRFlexibleColumnDef extends DanRColumnDefDefault {

	/**
	 * Only the unique name and class are given; visibility and width are left as the base class
	 * sets them.
	 */
	public DanRFlexibleColumnDef(String pUniqueName, Class<?> pColumnClass) {
		super(pUniqueName, pColumnClass);
	}

	/**
	 * @param pFormat wird von keinem Aufrufer gesetzt und nicht ausgewertet
	 */
	public DanRFlexibleColumnDef(String pName, Class<?> pColumnClass, boolean pVisible, int pWidth, Object pFormat, String pUniqueName) {
		// The display name and unique name are passed separately, and pFormat is dropped.
		super(pName, pUniqueName, pColumnClass, pWidth);
		setVisible(pVisible);
	}

	/** Breite im Ausdruck der manuellen Dokumentation. */
	public void setMDSize(double pSize) {
		// The size is stored as the column width, which the reports here give in centimetres.
		setWidth(pSize);
	}
}
