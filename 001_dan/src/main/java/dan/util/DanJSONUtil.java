package dan.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Hilfen fuer JSON-Texte */
public final class DanJSONUtil
{
	private DanJSONUtil()
	{
	}

	/** Die ganze Zahl, die der JSON-Text darstellt (Zahl oder Zahl als Text); null bei leerem Text oder JSON null */
	public static Long parseToLong(String pJson) throws Exception
	{
		if (DanUtil.isEmpty(pJson))
		{
			return null;
		}
		JsonNode lNode = new ObjectMapper().readTree(pJson);
		if (lNode == null || lNode.isNull())
		{
			return null;
		}
		if (lNode.isIntegralNumber())
		{
			return lNode.longValue();
		}
		// Other nodes go through their text: "\"42\"" gives 42, while a fraction or a word throws
		// NumberFormatException.
		return Long.valueOf(lNode.asText().trim());
	}
}
