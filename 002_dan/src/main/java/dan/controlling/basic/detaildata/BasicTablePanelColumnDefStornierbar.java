/*
 * Appends two read-only columns to a column list, filled from rows that implement Stornierbar and
 * left null for every other row.
 */
package dan.controlling.basic.detaildata;

import java.util.ArrayList;

import dan.stammdaten.businessObjects.Stornierbar;

/** Die Spalten "Storniert" und "Stornogrund" fuer Tabellen mit stornierbaren Zeilen */
public class BasicTablePanelColumnDefStornierbar {

	/** Haengt die Storno-Spalten an pColumns an */
	public void addStornierbarColumns(ArrayList<BasicTablePanelColumnDef> pColumns) {
		pColumns.add(new BasicTablePanelColumnDefAdapterOld(60, "Storniert", "STORNIERT", Boolean.class) {
			@Override
			public Object getValue(Object pRow) {
				// A null flag on a Stornierbar row shows as false, so only non-Stornierbar rows
				// give an empty cell.
				return pRow instanceof Stornierbar ? Boolean.TRUE.equals(((Stornierbar) pRow).getStorniert()) : null;
			}
		});
		pColumns.add(new BasicTablePanelColumnDefAdapterOld(150, "Stornogrund", "STORNOGRUND", String.class) {
			@Override
			public Object getValue(Object pRow) {
				return pRow instanceof Stornierbar ? ((Stornierbar) pRow).getStornogrund() : null;
			}
		});
	}
}
