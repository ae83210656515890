/*
 * Holds a fixed display name, unique name and value class for one column, plus a width and a
 * visibility that only subclasses can change.
 */
package dan.project.reporter.core.model.implementation;

import dan.project.reporter.core.model.DanRColumnDef;

/** Eine einfache Spalte: Name, Typ und relative Breite. */
public class DanRColumnDefDefault implements DanRColumnDef {

	private final String iName;
	private final String iUniqueName;
	private final Class<?> iColumnClass;
	private double iWidth;
	private boolean iVisible = true;

	/**
	 * The width defaults to 1d, and the next constructor sets the display name equal to the unique
	 * name.
	 */
	public DanRColumnDefDefault(String pUniqueName, Class<?> pColumnClass) {
		this(pUniqueName, pColumnClass, 1d);
	}

	public DanRColumnDefDefault(String pUniqueName, Class<?> pColumnClass, double pWidth) {
		this(pUniqueName, pUniqueName, pColumnClass, pWidth);
	}

	/**
	 * Only subclasses can give a display name that differs from the unique name. The unique name
	 * stays the key that getColumnIndex matches on.
	 */
	protected DanRColumnDefDefault(String pName, String pUniqueName, Class<?> pColumnClass, double pWidth) {
		iName = pName;
		iUniqueName = pUniqueName;
		iColumnClass = pColumnClass;
		iWidth = pWidth;
	}

	@Override
	public String getName() {
		return iName;
	}

	@Override
	public String getUniqueName() {
		return iUniqueName;
	}

	@Override
	public Class<?> getColumnClass() {
		return iColumnClass;
	}

	@Override
	public double getWidth() {
		return iWidth;
	}

	protected void setWidth(double pWidth) {
		iWidth = pWidth;
	}

	@Override
	public boolean isVisible() {
		return iVisible;
	}

	protected void setVisible(boolean pVisible) {
		iVisible = pVisible;
	}

	/** Freie Spalten fuehren keine Uhrzeit. */
	@Override
	public boolean isZeitSpeichern() {
		return false;
	}

	/**
	 * The string form is the unique name, not the display name.
	 */
	@Override
	public String toString() {
		return iUniqueName;
	}
}
