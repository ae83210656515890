/*
 * Mutable holder for one service version: a version name, a target namespace and two Endpoint
 * objects, one plain and one TLS, each wrapping only a location string. Nothing is validated, and
 * every field stays null until its setter runs.
 */
package dan.util.telematik.dto;

/** Eine Version eines Konnektordienstes mit ihren Endpunkten */
public class ServiceVersionDto
{
	/** Ein Endpunkt (URL) eines Dienstes */
	public static class Endpoint
	{
		private String iLocation;

		public String getLocation()
		{
			return iLocation;
		}

		public void setLocation(String pLocation)
		{
			iLocation = pLocation;
		}
	}

	private String iVersionName;
	private String iTargetNamespace;
	private Endpoint iEndpoint;
	/**
	 * Kept separate from iEndpoint; either one may be null on its own.
	 */
	private Endpoint iEndpointTls;

	public String getVersionName()
	{
		return iVersionName;
	}

	public void setVersionName(String pVersionName)
	{
		iVersionName = pVersionName;
	}

	public String getTargetNamespace()
	{
		return iTargetNamespace;
	}

	public void setTargetNamespace(String pTargetNamespace)
	{
		iTargetNamespace = pTargetNamespace;
	}

	public Endpoint getEndpoint()
	{
		return iEndpoint;
	}

	public void setEndpoint(Endpoint pEndpoint)
	{
		iEndpoint = pEndpoint;
	}

	public Endpoint getEndpointTls()
	{
		return iEndpointTls;
	}

	public void setEndpointTls(Endpoint pEndpointTls)
	{
		iEndpointTls = pEndpointTls;
	}
}
