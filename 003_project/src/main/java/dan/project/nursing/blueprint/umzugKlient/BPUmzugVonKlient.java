/*
 * Declares the twelve Boolean data-area switches of the client-move form, each defaulting to true.
 * It keeps them in declaration order so the form can iterate over them.
 */
package dan.project.nursing.blueprint.umzugKlient;

import dan.framework.blueprint.DTBluePrintColumn;

import java.util.ArrayList;
import java.util.List;

/** Blaupause der Maske "Umzug von Klient": welche Daten eines Bewohners exportiert bzw. importiert werden. */
public class BPUmzugVonKlient
{
	/**
	 * Must stay declared above the column fields: instance initialisers run in source order, so
	 * spalte() would otherwise add to a list that is still null.
	 */
	private final ArrayList<DTBluePrintColumn<Boolean>> iSpalten = new ArrayList<DTBluePrintColumn<Boolean>>();

	/**
	 * The order of these declarations is the order of getSpalten(), and so of the check boxes
	 * built from it.
	 */
	public final DTBluePrintColumn<Boolean> UMKL_PERSOENLICHE_DATEN_KZ = spalte("UMKL_PERSOENLICHE_DATEN_KZ");
	public final DTBluePrintColumn<Boolean> UMKL_KRANKEN_PFLEGEKASSEN_KZ = spalte("UMKL_KRANKEN_PFLEGEKASSEN_KZ");
	public final DTBluePrintColumn<Boolean> UMKL_SOZIALAEMTER_KZ = spalte("UMKL_SOZIALAEMTER_KZ");
	public final DTBluePrintColumn<Boolean> UMKL_ANGEHOERIGE_KZ = spalte("UMKL_ANGEHOERIGE_KZ");
	public final DTBluePrintColumn<Boolean> UMKL_BETREUER_KZ = spalte("UMKL_BETREUER_KZ");
	public final DTBluePrintColumn<Boolean> UMKL_AERZTE_KZ = spalte("UMKL_AERZTE_KZ");
	public final DTBluePrintColumn<Boolean> UMKL_SONSTIGES_KZ = spalte("UMKL_SONSTIGES_KZ");
	public final DTBluePrintColumn<Boolean> UMKL_PFLEGEUNTERBRECHUNG_KZ = spalte("UMKL_PFLEGEUNTERBRECHUNG_KZ");
	public final DTBluePrintColumn<Boolean> UMKL_HILFSMITTEL_KZ = spalte("UMKL_HILFSMITTEL_KZ");
	public final DTBluePrintColumn<Boolean> UMKL_EXTERNE_DOKUMENTEN_KZ = spalte("UMKL_EXTERNE_DOKUMENTEN_KZ");
	public final DTBluePrintColumn<Boolean> UMKL_HEB_DOKUMENTEN_KZ = spalte("UMKL_HEB_DOKUMENTEN_KZ");
	public final DTBluePrintColumn<Boolean> UMKL_PFLEGEPLANUNG_KZ = spalte("UMKL_PFLEGEPLANUNG_KZ");

	/**
	 * Creates a column with default Boolean.TRUE and registers it; it is called only from field
	 * initialisers, so each instance builds its own list.
	 */
	private DTBluePrintColumn<Boolean> spalte(String pName)
	{
		DTBluePrintColumn<Boolean> lSpalte = new DTBluePrintColumn<Boolean>(pName, Boolean.TRUE);
		iSpalten.add(lSpalte);
		return lSpalte;
	}

	/** Die Felder in der Reihenfolge der Maske */
	public List<DTBluePrintColumn<Boolean>> getSpalten()
	{
		// Returns the live list rather than a copy, so a caller that modifies it changes this
		// blueprint.
		return iSpalten;
	}
}
