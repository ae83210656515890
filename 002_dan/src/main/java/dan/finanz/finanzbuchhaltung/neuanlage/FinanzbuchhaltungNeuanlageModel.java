package dan.finanz.finanzbuchhaltung.neuanlage;

import dan.controlling.basic.BasicController;
import dan.finanz.finanzbuchhaltung.AbstractFinanzbuchhaltungModel;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.FibuUebergabe;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.TransactionParameter;

import java.util.ArrayList;
import java.util.ResourceBundle;

/** Neue Fibu-Uebergabe: die noch nicht uebergebenen Objekte und das Speichern der Uebergabe mit den exportierten Objekten */
public class FinanzbuchhaltungNeuanlageModel extends AbstractFinanzbuchhaltungModel
{
	public FinanzbuchhaltungNeuanlageModel(BasicController pController, ResourceBundle pResources) throws Exception
	{
		super(pController, pResources);
	}

	/** Keine Navigation: die Maske zeigt die noch nicht uebergebenen Objekte */
	@Override
	public ArrayList queryData() throws Exception
	{
		// Always empty: this mask has no navigation list. The objects to transfer come from the
		// panel's search instead.
		return new ArrayList<BusinessObject>();
	}

	/** Speichert die Uebergabe zusammen mit den Objekten, die der Export uebergeben hat */
	@Override
	public void save(BusinessObject pFibuUebergabe) throws Exception
	{
		// If the export has handed over no objects, the save still runs, with an empty list rather
		// than null.
		ArrayList lObjekte = getCurrentUebergabeObjects() == null ? new ArrayList() : getCurrentUebergabeObjects();
		TransactionHandler.save(pFibuUebergabe, TransactionParameter.getInstance("FIBU_UEBERGABE_OBJEKTE", lObjekte));
		// These are recorded only after TransactionHandler.save returns. A failing save throws
		// first and leaves the previous values in place.
		setNewFibuUebergabe((FibuUebergabe)pFibuUebergabe);
		setUebergabeTransactionIdentification(pFibuUebergabe.getTransactionIdentification());
	}
}
