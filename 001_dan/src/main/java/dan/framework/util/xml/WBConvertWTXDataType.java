package dan.framework.util.xml;

/** Wandelt Werte eines Datentyps in Text (z.B. XML-Attribute) und zurueck. */
public interface WBConvertWTXDataType<T>
{
	String serialize(T pValue);

	/**
	 * May throw for text it cannot read; callers must handle that.
	 */
	T deserialize(String pText) throws Exception;
}
