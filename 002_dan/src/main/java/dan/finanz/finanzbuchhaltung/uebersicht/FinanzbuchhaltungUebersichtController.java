/*
 * Controller of the transfer overview. It builds its model, panel and title. On the recreate
 * action it exports the current transfer again in a progress thread, shows any exception and
 * returns false in that case.
 */
package dan.finanz.finanzbuchhaltung.uebersicht;

import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.finanz.finanzbuchhaltung.AbstractFinanzbuchhaltungController;

/** Maske der Fibu-Uebergaben: Uebergaben ansehen und erneut exportieren */
public class FinanzbuchhaltungUebersichtController extends AbstractFinanzbuchhaltungController
{
	@Override
	protected BasicModel buildModel() throws Exception
	{
		return new FinanzbuchhaltungUebersichtModel(this, resources);
	}

	@Override
	protected BasicPanel buildPanel() throws Exception
	{
		return new FinanzbuchhaltungUebersichtPanel(this, resources);
	}

	@Override
	protected String buildFrameTitle()
	{
		return resources.getString("finanzbuchhaltung.uebersicht.title");
	}

	/** Exportiert die aktuelle Uebergabe erneut (im Fortschrittsdialog); ein Fehler wird gemeldet */
	@Override
	protected boolean doFibuAction()
	{
		// Copies the type of the transfer being shown onto the controller before the thread
		// starts, so the type does not stay at that of an earlier transfer.
		setUebergabeTyp(((FinanzbuchhaltungUebersichtModel)iBasicModel).getFibuUebergabe().getUebergabeTyp());
		RecreateExportThread lThread = new RecreateExportThread(this, getBasicWindow());
		lThread.startProgress();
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
