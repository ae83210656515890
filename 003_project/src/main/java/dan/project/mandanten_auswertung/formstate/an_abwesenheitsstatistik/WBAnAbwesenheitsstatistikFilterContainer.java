/*
 * Adds three things to the shared Mandantenauswertung filter: a Berechnungsbasis, a Pflegestufen
 * selection and a flag to hide zero rows. The selection is kept as grouped WBPflegestufen entries
 * and is resolved to the rows of one Mandant when needed.
 */
package dan.project.mandanten_auswertung.formstate.an_abwesenheitsstatistik;

import dan.project.mandanten_auswertung.formstate.allgemein.WBMandantenAuswertungFilterContainer;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBPflegestufen;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Pflegestufe;

import java.util.ArrayList;
import java.util.stream.Collectors;

/** Filter der An- und Abwesenheitsstatistik: dazu Pflegestufen, Berechnungsbasis und Nullzeilen. */
public class WBAnAbwesenheitsstatistikFilterContainer extends WBMandantenAuswertungFilterContainer
{
	private MandantenAuswertungBerechnungsbasis iBerechnungsbasis = MandantenAuswertungBerechnungsbasis.LAUT_BELEGUNG;
	/**
	 * Final and returned live by the getter, so callers change the selection by editing this list.
	 */
	private final ArrayList<WBPflegestufen> iSelektiertePflegestufen = new ArrayList<WBPflegestufen>();
	private boolean iNullzeilenAusblenden;

	public MandantenAuswertungBerechnungsbasis getBerechnungsbasis()
	{
		return iBerechnungsbasis;
	}

	public void setBerechnungsbasis(MandantenAuswertungBerechnungsbasis pBerechnungsbasis)
	{
		iBerechnungsbasis = pBerechnungsbasis;
	}

	public ArrayList<WBPflegestufen> getSelektiertePflegestufen()
	{
		return iSelektiertePflegestufen;
	}

	/** Die ausgewaehlten Pflegestufen des Mandanten pMandant */
	public ArrayList<Pflegestufe> getSelektiertePflegestufen(Mandant pMandant)
	{
		// Concatenates each selected entry's rows for pMandant, in selection order; an entry with
		// no rows at that Mandant adds nothing.
		ArrayList<Pflegestufe> lList = new ArrayList<Pflegestufe>();
		for (WBPflegestufen lPflegestufen : iSelektiertePflegestufen)
		{
			lList.addAll(lPflegestufen.getPflegestufen(pMandant));
		}
		return lList;
	}

	public String getPflegestufenFilterString()
	{
		// Joins the entry names with a comma, so two entries named A and B give "A, B"; an empty
		// selection gives an empty string.
		return iSelektiertePflegestufen.stream().map(WBPflegestufen::toString).collect(Collectors.joining(", "));
	}

	public boolean isNullzeilenAusblenden()
	{
		return iNullzeilenAusblenden;
	}

}
