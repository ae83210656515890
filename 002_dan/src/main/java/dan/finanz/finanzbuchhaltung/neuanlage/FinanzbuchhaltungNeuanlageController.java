/*
 * Controller for a new Fibu transfer. It builds the Neuanlage model and panel and takes its title
 * from the resources. On the save action it exports in a progress thread and reports any failure.
 */
package dan.finanz.finanzbuchhaltung.neuanlage;

import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.finanz.finanzbuchhaltung.AbstractFinanzbuchhaltungController;

/** Maske "Neue Fibu-Uebergabe": waehlt die Objekte und startet den Export */
public class FinanzbuchhaltungNeuanlageController extends AbstractFinanzbuchhaltungController
{
	public FinanzbuchhaltungNeuanlageController()
	{
		super();
		// Type R matches TYPEN[0] of the panel, which is also the panel's fallback, so controller
		// and combo box agree before the first search.
		setUebergabeTyp("R");
	}

	@Override
	protected BasicModel buildModel() throws Exception
	{
		return new FinanzbuchhaltungNeuanlageModel(this, resources);
	}

	@Override
	protected BasicPanel buildPanel() throws Exception
	{
		return new FinanzbuchhaltungNeuanlagePanel(this, resources);
	}

	@Override
	protected String buildFrameTitle()
	{
		return resources.getString("finanzbuchhaltung.neuanlage.title");
	}

	/** Exportiert im Fortschrittsdialog; ein Fehler wird gemeldet */
	@Override
	protected boolean doFibuAction()
	{
		SaveExportThread lThread = new SaveExportThread(this, getBasicWindow());
		lThread.startProgress();
		// The thread's return value holds the exception if the export failed. Returning false
		// reports that failure to the dispatching caller.
		if (lThread.getReturn() instanceof Exception)
		{
			findAndShowErrorMessage((Exception)lThread.getReturn());
			return false;
		}
		return true;
	}

	@Override
	protected String getColumnToSetNullIfDelete()
	{
		return "RECG_FIUE_ID";
	}
}
