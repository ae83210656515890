package dan.finanz.interfaces;

/** Ein Satz kann nicht exportiert werden; die Meldung ist dann schon gesammelt oder steht hier */
public class ExportException extends Exception
{
	/**
	 * Used when the message has already been collected elsewhere.
	 */
	public ExportException()
	{
		super();
	}

	public ExportException(String pMessage)
	{
		super(pMessage);
	}
}
