/*
 * Shows one Fibu transfer: a header with number, date with initials and name, and a list of its
 * objects. The list is reloaded through the model whenever the business object changes. The button
 * dispatches the recreate action. The header getters read the model's current transfer and return
 * empty strings when there is none. A static helper prints invoices as PDF files into a directory
 * without preview.
 */
package dan.finanz.finanzbuchhaltung.uebersicht;

import dan.controlling.basic.BasicController;
import dan.finanz.finanzbuchhaltung.AbstractFinanzbuchhaltungController;
import dan.finanz.finanzbuchhaltung.FinanzbuchhaltungPanel;
import dan.finanz.rechnungReport.RechnungReport2;
import dan.stammdaten.businessObjects.FibuUebergabe;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Eine Fibu-Uebergabe mit ihren Objekten; erneut exportieren, Buchungsjournal */
public class FinanzbuchhaltungUebersichtPanel extends FinanzbuchhaltungPanel
{
	private final JLabel iKopf = new JLabel();
	private final DefaultListModel<Object> iObjekte = new DefaultListModel<Object>();

	public FinanzbuchhaltungUebersichtPanel(BasicController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		JButton lErneut = new JButton(pResources.getString("finanzbuchhaltung.button.erneutExportieren"));
		lErneut.setName("finanzbuchhaltung.button.erneutExportieren");
		lErneut.addActionListener(pEvent -> erneutExportieren());
		JPanel lFuss = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		lFuss.add(lErneut);
		setLayout(new BorderLayout(5, 5));
		add(iKopf, BorderLayout.NORTH);
		add(new JScrollPane(new JList<Object>(iObjekte)), BorderLayout.CENTER);
		add(lFuss, BorderLayout.SOUTH);
	}

	/** Druckt die Rechnungen ohne Vorschau als PDF-Dateien in das Verzeichnis */
	public static void startPdfProgress(BasicController pController, ArrayList pRechnungen, java.awt.Window pWindow, String pVerzeichnis) throws Exception
	{
		// Falls back to the controller's owner window when no window is given.
		RechnungReport2.printRechnungen(pController, null, pRechnungen, false, pWindow != null ? pWindow : pController.getOwner(), null, false, false, true,
			pVerzeichnis, null, false, null, null, false);
	}

	@Override
	public void setBusinessObject(dan.stammdaten.businessObjects.BusinessObject pBusinessObject)
	{
		super.setBusinessObject(pBusinessObject);
		// The list is cleared on every change, so a null object or a failed query leaves it empty.
		iObjekte.clear();
		if (pBusinessObject == null)
		{
			iKopf.setText("");
			return;
		}
		// Number, date with initials and name, joined by two spaces each.
		iKopf.setText(getUebergabeNummer() + "  " + getUebergabeDatumAndHdz() + "  " + getUebergabeName());
		try
		{
			// If the query fails, the error is shown and the list stays empty.
			for (Object lObjekt : ((FinanzbuchhaltungUebersichtModel)controller.getModel()).queryUebergabeObjekteVonAktuellerFibuUebergabe())
			{
				iObjekte.addElement(lObjekt);
			}
		}
		catch (Exception pEx)
		{
			controller.findAndShowErrorMessage(pEx);
		}
	}

	private void erneutExportieren()
	{
		try
		{
			((AbstractFinanzbuchhaltungController)controller).dispatchFibuAction(AbstractFinanzbuchhaltungController.FIBU_ACTION_RECREATE);
		}
		catch (Exception pEx)
		{
			controller.findAndShowErrorMessage(pEx);
		}
	}

	private FibuUebergabe getUebergabe()
	{
		return ((FinanzbuchhaltungUebersichtModel)controller.getModel()).getFibuUebergabe();
	}

	/** Die Objekte der angezeigten Uebergabe */
	public ArrayList getAllRechnungenInTable()
	{
		// Copies the list model's current contents into a new list, whatever types the transfer's
		// objects have. Changing the returned list does not alter the view.
		return new ArrayList<Object>(java.util.Collections.list(iObjekte.elements()));
	}

	@Override
	public String getUebergabeNummer()
	{
		// Each getter reads the model again and returns "" when there is no current transfer.
		return getUebergabe() == null ? "" : String.valueOf(getUebergabe().getNummer());
	}

	@Override
	public String getUebergabeDatumAndHdz()
	{
		// Unlike the Neuanlage panel, date and user come from the stored transfer: its creation
		// date and its last user.
		return getUebergabe() == null ? "" : getUebergabe().getErstelldatum().toDateHourMinuteString() + " " + getUebergabe().getLastUser();
	}

	@Override
	public String getUebergabeName()
	{
		return getUebergabe() == null ? "" : getUebergabe().getBezeichnung();
	}
}
