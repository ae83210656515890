package dan.framework.blueprint;

/** Ein Feld einer Blaupause (Maskenbeschreibung): Name und Vorgabewert. */
public class DTBluePrintColumn<T>
{
	/**
	 * Name and default value are fixed at construction and never change.
	 */
	private final String iName;
	private final T iVorgabe;

	public DTBluePrintColumn(String pName, T pVorgabe)
	{
		iName = pName;
		iVorgabe = pVorgabe;
	}

	public String getName()
	{
		return iName;
	}

	/** Der Wert des Felds, solange keiner gesetzt ist */
	public T getVorgabe()
	{
		return iVorgabe;
	}
}
