package dan.finanz.dta.model;

import java.util.ArrayList;

/** Die DAV-Informationen eines Kostentraegers mit mehreren Institutionskennzeichen (keine oder mehrere). */
public class DAV_Info_Sammel extends DAV_Info
{
	private final ArrayList<DAV_Info> iInfos;

	public DAV_Info_Sammel(ArrayList<DAV_Info> pInfos)
	{
		// The entry list of the Sammel itself stays empty, so getKostentraeger on it always
		// returns null.
		super(new ArrayList<>());
		iInfos = pInfos;
	}

	public ArrayList<DAV_Info> getDAV_INFO_List()
	{
		return iInfos;
	}
}
