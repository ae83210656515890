package dan.finanz.finanzbuchhaltung;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;

import java.util.ResourceBundle;

/** Maske einer Fibu-Uebergabe: Nummer, Datum mit Handzeichen und Name der Uebergabe und ihre Objekte */
public abstract class FinanzbuchhaltungPanel extends BasicPanel
{
	protected FinanzbuchhaltungPanel(BasicController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
	}

	public abstract String getUebergabeNummer();

	public abstract String getUebergabeDatumAndHdz();

	public abstract String getUebergabeName();

	/** Ueberschrift der Objekte der Uebergabe im Archiv, je nach Uebergabetyp (Rechnungen, Zahlungen ...) */
	public String getArchivExportHeader()
	{
		// The key comes from the Uebergabe type: "R" gives "finanzbuchhaltung.archiv.header.R".
		// The controller must be an AbstractFinanzbuchhaltungController, or the cast throws
		// ClassCastException.
		return resources.getString("finanzbuchhaltung.archiv.header." + ((AbstractFinanzbuchhaltungController)controller).getUebergabeTyp());
	}
}
