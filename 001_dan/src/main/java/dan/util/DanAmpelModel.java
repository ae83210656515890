package dan.util;

/** Der Zustand einer Ampel (DanAmpelButton): gruen, gelb, rot oder keiner */
public class DanAmpelModel
{
	/**
	 * null means no light is shown.
	 */
	private AmpelForDatabase iAmpel;

	public AmpelForDatabase getAmpel()
	{
		return iAmpel;
	}

	public void setAmpel(AmpelForDatabase pAmpel)
	{
		iAmpel = pAmpel;
	}
}
