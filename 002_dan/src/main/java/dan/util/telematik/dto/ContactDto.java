package dan.util.telematik.dto;

import java.util.ArrayList;
import java.util.HashMap;

/** Ein Eintrag des Verzeichnisdienstes (VZD): Name und KIM-Adressen */
public class ContactDto
{
	private String iFirstName;
	private String iLastName;
	private String iCN;
	/**
	 * The getters and setters hand over the list and the map themselves, not copies. Changes made
	 * through them reach this object, and both stay null until set.
	 */
	private ArrayList<String> iEmails;
	private HashMap<String, String> iAdditionalFields;

	public String getFirstName()
	{
		return iFirstName;
	}

	public void setFirstName(String pFirstName)
	{
		iFirstName = pFirstName;
	}

	public String getLastName()
	{
		return iLastName;
	}

	public void setLastName(String pLastName)
	{
		iLastName = pLastName;
	}

	/** Anzeigename (LDAP cn), z.B. der Name einer Einrichtung */
	public String getCN()
	{
		return iCN;
	}

	public void setCN(String pCN)
	{
		iCN = pCN;
	}

	public ArrayList<String> getEmails()
	{
		return iEmails;
	}

	public void setEmails(ArrayList<String> pEmails)
	{
		iEmails = pEmails;
	}

	/** Weitere Attribute des Eintrags (z.B. organization, telematikID) */
	public HashMap<String, String> getAdditionalFields()
	{
		return iAdditionalFields;
	}

	public void setAdditionalFields(HashMap<String, String> pAdditionalFields)
	{
		iAdditionalFields = pAdditionalFields;
	}
}
