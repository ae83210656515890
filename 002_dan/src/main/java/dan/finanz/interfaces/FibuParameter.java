package dan.finanz.interfaces;

/**
 * Ein Parameter einer Fibu-Schnittstelle: der Wert steht je Mandant im Systemparameter gleichen Namens; Label, Pflicht,
 * Eingabefeld und Laenge beschreiben ihn fuer die Einstellungen des Mandanten.
 */
public class FibuParameter
{
	private final String iParameterName;
	private final String iParameterLabel;
	private final boolean iParameterNecessary;
	private final Class<?> iEingabeKlasse;
	private final int iMaxLaenge;
	/**
	 * The only mutable field. It holds the Mandant's current value and is null until
	 * setParameterValue is called.
	 */
	private String iParameterValue;

	public FibuParameter(String pParameterName, String pParameterLabel, boolean pParameterNecessary, Class<?> pEingabeKlasse)
	{
		// A limit of 0 means no maximum length, and toString then leaves the length out.
		this(pParameterName, pParameterLabel, pParameterNecessary, pEingabeKlasse, 0);
	}

	/** pMaxLaenge: hoechstens so viele Zeichen (0: ohne Grenze) */
	public FibuParameter(String pParameterName, String pParameterLabel, boolean pParameterNecessary, Class<?> pEingabeKlasse, int pMaxLaenge)
	{
		iParameterName = pParameterName;
		iParameterLabel = pParameterLabel;
		iParameterNecessary = pParameterNecessary;
		iEingabeKlasse = pEingabeKlasse;
		iMaxLaenge = pMaxLaenge;
	}

	public String getParameterName()
	{
		return iParameterName;
	}

	public String getParameterLabel()
	{
		return iParameterLabel;
	}

	public boolean isParameterNecessary()
	{
		return iParameterNecessary;
	}

	public String getParameterValue()
	{
		return iParameterValue;
	}

	public void setParameterValue(String pParameterValue)
	{
		iParameterValue = pParameterValue;
	}

	@Override
	public String toString()
	{
		// Example: name "X", input class DanYesNoOptionGroup and length 8 give "X
		// (DanYesNoOptionGroup, max. 8)". The input class must not be null here.
		return iParameterName + " (" + iEingabeKlasse.getSimpleName() + (iMaxLaenge > 0 ? ", max. " + iMaxLaenge : "") + ")";
	}
}
