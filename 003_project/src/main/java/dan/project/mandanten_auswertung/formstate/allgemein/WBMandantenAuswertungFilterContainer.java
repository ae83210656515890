/*
 * Holds the filter a multi-client report reads: a date range, whose ends may be null, and the
 * selected clients and care-type groups. Both lists are final and handed out directly, so callers
 * fill them in place, and reset empties them rather than replacing them.
 */
package dan.project.mandanten_auswertung.formstate.allgemein;

import dan.project.mandanten_auswertung.formstate.allgemein.util.WBPflegearten;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.stream.Collectors;

/** Filter einer Mandantenauswertung: Zeitraum, Mandanten und Pflegearten. */
public class WBMandantenAuswertungFilterContainer
{
	/** Grundlage der An- und Abwesenheitstage */
	public enum MandantenAuswertungBerechnungsbasis
	{
		LAUT_BELEGUNG("laut Belegung"),
		LAUT_ABRECHNUNG("laut Abrechnung");

		private final String iText;

		private MandantenAuswertungBerechnungsbasis(String pText)
		{
			iText = pText;
		}

		/**
		 * Returns the label text instead of the constant name.
		 */
		@Override
		public String toString()
		{
			return iText;
		}
	}

	private DanDate iVonDatum;
	private DanDate iBisDatum;
	private final ArrayList<Mandant> iSelektierteMandanten = new ArrayList<Mandant>();
	private final ArrayList<WBPflegearten> iSelektiertePflegearten = new ArrayList<WBPflegearten>();

	/** Zeitraum und Auswahl leeren */
	public void reset()
	{
		iVonDatum = null;
		iBisDatum = null;
		iSelektierteMandanten.clear();
		iSelektiertePflegearten.clear();
	}

	public DanDate getVonDatum()
	{
		return iVonDatum;
	}

	public void setVonDatum(DanDate pVonDatum)
	{
		iVonDatum = pVonDatum;
	}

	public DanDate getBisDatum()
	{
		return iBisDatum;
	}

	public void setBisDatum(DanDate pBisDatum)
	{
		iBisDatum = pBisDatum;
	}

	public ArrayList<Mandant> getSelektierteMandanten()
	{
		return iSelektierteMandanten;
	}

	public ArrayList<WBPflegearten> getSelektiertePflegearten()
	{
		return iSelektiertePflegearten;
	}

	/** Die ausgewaehlten Pflegearten des Mandanten pMandant */
	public ArrayList<Pflegeart> getSelektiertePflegearten(Mandant pMandant)
	{
		ArrayList<Pflegeart> lList = new ArrayList<Pflegeart>();
		for (WBPflegearten lPflegearten : iSelektiertePflegearten)
		{
			// Lists from every selected group are appended in order with no deduplication, so a
			// care type in two groups appears twice.
			lList.addAll(lPflegearten.getPflegearten(pMandant));
		}
		return lList;
	}

	public String getPflegeartenFilterString()
	{
		// For groups printing as A and B this yields "A, B"; with no selection it is an empty
		// string.
		return iSelektiertePflegearten.stream().map(WBPflegearten::toString).collect(Collectors.joining(", "));
	}
}
