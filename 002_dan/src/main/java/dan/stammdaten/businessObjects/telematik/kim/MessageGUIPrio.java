package dan.stammdaten.businessObjects.telematik.kim;

import dan.gui.GUIFactory;

import javax.swing.ImageIcon;

/** Prioritaet, die der Anwender beim Verfassen einer KIM-Nachricht waehlt */
public enum MessageGUIPrio
{
	/**
	 * This enum is not persisted. Only HIGH and LOW carry an icon file.
	 */
	HIGH("Hoch", "prio_hoch.gif"),
	NORMAL("Normal", null),
	LOW("Niedrig", "prio_niedrig.gif");

	private final String iGermanText;
	private final String iImage;

	private MessageGUIPrio(String pGermanText, String pImage)
	{
		iGermanText = pGermanText;
		iImage = pImage;
	}

	public String getGermanText()
	{
		return iGermanText;
	}

	/** Symbol der Prioritaet; NORMAL hat keines */
	public ImageIcon getIcon()
	{
		return iImage == null ? null : GUIFactory.getIconNoException(iImage);
	}
}
