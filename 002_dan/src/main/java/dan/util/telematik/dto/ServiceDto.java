/*
 * Data holder for one connector service: its name, a short description and its list of
 * ServiceVersionDto entries. Values are set and returned unchanged; the list is kept by reference
 * and stays null until set.
 */
package dan.util.telematik.dto;

import java.util.ArrayList;

/** Ein Dienst des Konnektors aus dessen Dienstverzeichnis (connector.sds) */
public class ServiceDto
{
	private String iName;
	private String iAbstract;
	private ArrayList<ServiceVersionDto> iVersions;

	public String getName()
	{
		return iName;
	}

	public void setName(String pName)
	{
		iName = pName;
	}

	/** Kurzbeschreibung des Dienstes */
	public String getAbstract()
	{
		return iAbstract;
	}

	public void setAbstract(String pAbstract)
	{
		iAbstract = pAbstract;
	}

	public ArrayList<ServiceVersionDto> getVersions()
	{
		return iVersions;
	}

	public void setVersions(ArrayList<ServiceVersionDto> pVersions)
	{
		iVersions = pVersions;
	}
}
