/*
 * Model of the transfer overview. The current business object is the selected FibuUebergabe, and
 * its linked objects are loaded on demand. The transfer's type chooses the queried class and the
 * foreign-key column: Z gives payments, V gives Verwahrgeld positions, K gives Kassenbuch
 * positions, and any other type gives invoices, joined with resident and recipient.
 */
package dan.finanz.finanzbuchhaltung.uebersicht;

import dan.controlling.basic.BasicController;
import dan.database.QueryDefinition;
import dan.finanz.finanzbuchhaltung.AbstractFinanzbuchhaltungModel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.FibuUebergabe;
import dan.stammdaten.businessObjects.KassenbuchPosition;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.VerwahrgeldkassePosition;
import dan.stammdaten.businessObjects.Zahlung;

import java.util.ArrayList;
import java.util.ResourceBundle;

/** Die Fibu-Uebergaben (Navigation) und die Objekte der aktuellen Uebergabe */
public class FinanzbuchhaltungUebersichtModel extends AbstractFinanzbuchhaltungModel
{
	public FinanzbuchhaltungUebersichtModel(BasicController pController, ResourceBundle pResources) throws Exception
	{
		super(pController, pResources);
	}

	public FibuUebergabe getFibuUebergabe()
	{
		// Casts the navigation's current object, so the current object must be a FibuUebergabe.
		return (FibuUebergabe)getCurrentBusinessObject();
	}

	/** Die Rechnungen, Zahlungen, Verwahrgeld- bzw. Kassenbuchpositionen der aktuellen Uebergabe */
	public ArrayList queryUebergabeObjekteVonAktuellerFibuUebergabe() throws Exception
	{
		// If no transfer is current (null), the next line throws a NullPointerException.
		FibuUebergabe lUebergabe = getFibuUebergabe();
		String lTyp = lUebergabe.getUebergabeTyp();
		QueryDefinition lQuery;
		String lSpalte;
		if ("Z".equals(lTyp))
		{
			lQuery = new QueryDefinition(Zahlung.class);
			lSpalte = "ZAHL_FIUE_ID";
		}
		else if ("V".equals(lTyp))
		{
			lQuery = new QueryDefinition(VerwahrgeldkassePosition.class);
			lSpalte = "VWPO_FIUE_ID";
		}
		else if ("K".equals(lTyp))
		{
			lQuery = new QueryDefinition(KassenbuchPosition.class);
			lSpalte = "KAPO_FIUE_ID";
		}
		else
		{
			// mit Bewohner und Empfaenger wie Rechnung.queryRechnungenMitEmpfaengern
			lQuery = new QueryDefinition(Rechnung.class);
			lSpalte = "RECG_FIUE_ID";
			QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
			// Alias B keeps the resident join apart from the second join on the recipient. Only
			// first and last name are fetched for the resident.
			lBewohnerQuery.setAlternativeAlias('B');
			lBewohnerQuery.addWantedColumn("PERS_VORNAME");
			lBewohnerQuery.addWantedColumn("PERS_NACHNAME");
			lQuery.addJoinQuery("RECG_PERSCLIENT_ID", lBewohnerQuery);
			lQuery.addJoinQuery("RECG_EMPFAENGER_ID", new QueryDefinition(Person.class));
		}
		// The current transfer is bound to the placeholder. For example, type Z gives the
		// condition ZAHL_FIUE_ID = ? with lUebergabe as its parameter.
		lQuery.setWhereClause(lSpalte + " = ?", lUebergabe);
		return lQuery.executeQuery(controller.getDanConnection());
	}
}
