package dan.util.telematik.dto;

/** Zustand des Konnektors (GetResourceInformation): Verbindungen in die TI und zu den Bestandsnetzen */
public class KonnektorResourceInformationDto
{
	/**
	 * Both states are kept as the text delivered and are not parsed. They stay null until set, so
	 * callers compare the strings themselves.
	 */
	private String iVpnTiStatus;
	private String iVpnSisStatus;

	/** Zustand der VPN-Verbindung in die TI, z.B. "Online" */
	public String getVpnTiStatus()
	{
		return iVpnTiStatus;
	}

	public void setVpnTiStatus(String pVpnTiStatus)
	{
		iVpnTiStatus = pVpnTiStatus;
	}

	/** Zustand der VPN-Verbindung zum sicheren Internetservice (SIS) */
	public String getVpnSisStatus()
	{
		return iVpnSisStatus;
	}

	public void setVpnSisStatus(String pVpnSisStatus)
	{
		iVpnSisStatus = pVpnSisStatus;
	}
}
