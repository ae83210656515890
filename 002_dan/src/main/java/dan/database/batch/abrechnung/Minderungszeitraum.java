package dan.database.batch.abrechnung;

import dan.util.DanDate;
import dan.util.Prozentsatz;

import java.util.ArrayList;

/**
 * Ein Zeitraum, in dem die Positionen einer Leistung wegen einer Abwesenheit oder Entlassung auf einen Prozentsatz
 * gemindert werden (100 % = keine Minderung, 0 % = nichts berechnen).
 */
public class Minderungszeitraum
{
	private DanDate iGueltigVon;
	private DanDate iGueltigBis;
	/**
	 * May be null, as for the periods recorded for Pflegepauschalen, which set no Prozentsatz.
	 */
	private Prozentsatz iProzentsatz;
	/**
	 * A raw list with no element type; callers must cast its entries.
	 */
	private ArrayList iLeistungstypenFuerPP;
	/**
	 * Nothing in this class reads it back.
	 */
	private Long iAbwesenheitsgrundId;

	public DanDate getGueltigVon()
	{
		return iGueltigVon;
	}

	public void setGueltigVon(DanDate pGueltigVon)
	{
		iGueltigVon = pGueltigVon;
	}

	public DanDate getGueltigBis()
	{
		return iGueltigBis;
	}

	public void setGueltigBis(DanDate pGueltigBis)
	{
		iGueltigBis = pGueltigBis;
	}

	public Prozentsatz getProzentsatz()
	{
		return iProzentsatz;
	}

	public void setProzentsatz(Prozentsatz pProzentsatz)
	{
		iProzentsatz = pProzentsatz;
	}

	/** Die Leistungstypen (LeistungstypFuerPP), deren Minderung auch die Pflegepauschale mindert */
	public ArrayList getLeistungstypenFuerPP()
	{
		return iLeistungstypenFuerPP;
	}

	public void setLeistungstypenFuerPP(ArrayList pLeistungstypenFuerPP)
	{
		iLeistungstypenFuerPP = pLeistungstypenFuerPP;
	}

	public void setAbwesenheitsgrundId(Long pAbwesenheitsgrundId)
	{
		iAbwesenheitsgrundId = pAbwesenheitsgrundId;
	}
}
