/*
 * Dialog showing every Krankenkasse relation of a resident, including expired and cancelled ones.
 * It passes the base class the record class, the resident column, a type filter, and the
 * column/heading pairs.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import java.awt.Window;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.util.KostentraegerArt;

/** Alle Beziehungen des Bewohners zu Krankenkassen, auch die abgelaufenen und stornierten */
public class BewohnerKrankenkassenHistorieDialog extends BewohnerHistorieDialog {

	public BewohnerKrankenkassenHistorieDialog(Window pOwner, BasicController pController, ResourceBundle pResources, Object pParameter)
			throws Exception {
		// The where fragment has one placeholder, bound to the Krankenkasse kind. The pairs after
		// it run column, heading, column, heading. The cancel flag is given by its literal column
		// name.
		super(pOwner, pController, pResources, pResources.getString("dialog.bewohnerKrankenkassenHistorie.titel"), KrankenkassenBeziehung.class, KostentraegerBeziehung.CLKO_PERSCLIENT_ID,
				KostentraegerBeziehung.CLKO_ART + " = ?", KostentraegerArt.createKrankenkasseKostentraegerArt(), KostentraegerBeziehung.CLKO_PERSKOST_ID, "Krankenkasse",
				KostentraegerBeziehung.CLKO_GUELTIG_VON, "gültig von", KostentraegerBeziehung.CLKO_GUELTIG_BIS, "gültig bis",
				KostentraegerBeziehung.CLKO_VERSICH_NR_AZ, "Versichertennr.", KostentraegerBeziehung.CLKO_FIBU_KONTO_NR, "Fibu-Nr.", "CLKO_STORNIERT_KZ", "storniert");
	}
}
