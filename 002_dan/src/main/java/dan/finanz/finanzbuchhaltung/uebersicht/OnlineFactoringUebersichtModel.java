package dan.finanz.finanzbuchhaltung.uebersicht;

import dan.controlling.basic.BasicController;

import java.util.ResourceBundle;

/** Die Uebergaben an das Online-Factoring (Typ "F") mit ihren Rechnungen */
public class OnlineFactoringUebersichtModel extends FinanzbuchhaltungUebersichtModel
{
	/**
	 * Type "F" matches none of the special branches of
	 * queryUebergabeObjekteVonAktuellerFibuUebergabe, so its objects are read as invoices.
	 */
	public OnlineFactoringUebersichtModel(BasicController pController, ResourceBundle pResources) throws Exception
	{
		super(pController, pResources);
	}
}
