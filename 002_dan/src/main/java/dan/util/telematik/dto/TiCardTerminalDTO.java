package dan.util.telematik.dto;

import java.util.ArrayList;

/** Ein Kartenterminal, wie der TI-Service es aus GetCardTerminals meldet */
public class TiCardTerminalDTO
{
	private String iCtId;
	private String iProductCode;
	/**
	 * The list itself is stored and returned, not a copy. It is null until set.
	 */
	private ArrayList<String> iWorkplaceIds;

	public String getCtId()
	{
		return iCtId;
	}

	public void setCtId(String pCtId)
	{
		iCtId = pCtId;
	}

	public String getProductCode()
	{
		return iProductCode;
	}

	public void setProductCode(String pProductCode)
	{
		iProductCode = pProductCode;
	}

	/** Die Arbeitsplaetze, denen der Konnektor das Terminal zugeordnet hat */
	public ArrayList<String> getWorkplaceIds()
	{
		return iWorkplaceIds;
	}

	public void setWorkplaceIds(ArrayList<String> pWorkplaceIds)
	{
		iWorkplaceIds = pWorkplaceIds;
	}
}
