package dan.project.nursing.business.wrapper;

import dan.framework.blueprint.DTBluePrintColumn;
import dan.project.nursing.blueprint.umzugKlient.BPUmzugVonKlient;

import java.util.HashMap;

/** Die Werte der Maske "Umzug von Klient" zu ihrer Blaupause; ohne gesetzten Wert gilt die Vorgabe des Felds. */
public class WrappedUmzugKlient
{
	private final BPUmzugVonKlient iBluePrint = new BPUmzugVonKlient();
	private final HashMap<String, Object> iWerte = new HashMap<String, Object>();

	public BPUmzugVonKlient getBluePrint()
	{
		return iBluePrint;
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(DTBluePrintColumn<T> pColumn)
	{
		// Uses containsKey rather than a null check, so a stored null stays null instead of
		// falling back to the default.
		return iWerte.containsKey(pColumn.getName()) ? (T) iWerte.get(pColumn.getName()) : pColumn.getVorgabe();
	}

	public <T> void setValue(DTBluePrintColumn<T> pColumn, T pWert)
	{
		// Values are keyed by column name, so two columns with the same name share one value.
		iWerte.put(pColumn.getName(), pWert);
	}
}
