/*
 * Asks the user, in a modal dialog, what to do with one imported master-data record: pick a
 * matching existing record from a table, create the imported one as new, or not take it over. A
 * CurrentClass supplies the columns, cell values, display text and labels for the kind of record.
 * showDialog builds the dialog and lets CurrentClass set its texts. It then blocks in setVisible
 * until a button or the window closing disposes the dialog, and afterwards it reads the answer
 * from iData.
 */
package dan.project.nursing.formstate.umzugKlient.util;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Rueckfrage beim Import eines Bewohners, wenn ein Stammdatum (z.B. Konfession) nicht eindeutig im Mandanten
 * gefunden wurde: einem vorhandenen zuordnen, als neues anlegen oder nicht uebernehmen.
 */
public class UmzugAuswahlDialog extends JDialog
{
	/** Die Darstellung einer Stammdatenart im Dialog */
	public interface CurrentClass
	{
		/** Setzt Titel und Texte des Dialogs; liefert den Namen der Stammdatenart */
		String initSatzart(UmzugAuswahlDialog pDialog, String pBewohner);

		String getModelColumnName(int pColumn);

		String getDisplayString(Object pObject);

		int getModelColumnCount();

		int getModelColumnWidth(int pColumn);

		/**
		 * Receives both the row object and its row index.
		 */
		Object getModelValueAt(BusinessObject pBO, int pRow, int pCol);
	}

	/** Die Antwort: das zugeordnete Stammdatum (null: nicht uebernommen) und was dafuer zu speichern ist */
	public static class UmzugData
	{
		private final BusinessObject iSelectedObject;
		private final ArrayList<BusinessObject> iSaveList = new ArrayList<BusinessObject>();

		UmzugData(BusinessObject pSelectedObject)
		{
			iSelectedObject = pSelectedObject;
		}

		public BusinessObject getSelectedObject()
		{
			return iSelectedObject;
		}

		public ArrayList<BusinessObject> getSaveList()
		{
			return iSaveList;
		}
	}

	private final BusinessObject iStammdaten;
	private final CurrentClass iCurrentClass;
	private final JLabel iLabel = new JLabel();
	private final JLabel iListLabel = new JLabel();
	/**
	 * Starts as "not taken over", so closing the window without pressing a button returns a null
	 * selection.
	 */
	private UmzugData iData = new UmzugData(null);

	private UmzugAuswahlDialog(BusinessObject pStammdaten, ArrayList<? extends BusinessObject> pList, CurrentClass pCurrentClass)
	{
		// Application-modal, so setVisible in showDialog blocks until the dialog is disposed.
		setModalityType(ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		iStammdaten = pStammdaten;
		iCurrentClass = pCurrentClass;
		JTable lTable = new JTable(new AbstractTableModel()
		{
			@Override
			public int getRowCount()
			{
				return pList.size();
			}

			@Override
			public int getColumnCount()
			{
				return pCurrentClass.getModelColumnCount();
			}

			@Override
			public String getColumnName(int pColumn)
			{
				return pCurrentClass.getModelColumnName(pColumn);
			}

			@Override
			public Object getValueAt(int pRow, int pColumn)
			{
				// No row sorter is set, so a selected view row equals the index in pList; the
				// Zuordnen button relies on this.
				return pCurrentClass.getModelValueAt(pList.get(pRow), pRow, pColumn);
			}
		});
		lTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The widths are read per column of pCurrentClass; its column count must match the
		// model's, or getColumn throws.
		for (int i = 0; i < pCurrentClass.getModelColumnCount(); i++)
		{
			lTable.getColumnModel().getColumn(i).setPreferredWidth(pCurrentClass.getModelColumnWidth(i));
		}
		JButton lZuordnen = new JButton("Zuordnen");
		lZuordnen.addActionListener(pEvent -> {
			// Without a selection the button does nothing, and the dialog stays open.
			if (lTable.getSelectedRow() >= 0)
			{
				beende(new UmzugData(pList.get(lTable.getSelectedRow())));
			}
		});
		JButton lNeu = new JButton("Neu anlegen");
		lNeu.addActionListener(pEvent -> {
			// The imported record itself becomes the answer and is the only entry of the save
			// list.
			UmzugData lData = new UmzugData(iStammdaten);
			lData.iSaveList.add(iStammdaten);
			beende(lData);
		});
		JButton lNicht = new JButton("Nicht übernehmen");
		lNicht.addActionListener(pEvent -> beende(new UmzugData(null)));
		JPanel lKnoepfe = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		lKnoepfe.add(lZuordnen);
		lKnoepfe.add(lNeu);
		lKnoepfe.add(lNicht);
		JPanel lOben = new JPanel(new BorderLayout());
		lOben.add(iLabel, BorderLayout.NORTH);
		lOben.add(iListLabel, BorderLayout.SOUTH);
		getContentPane().add(lOben, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(lTable), BorderLayout.CENTER);
		getContentPane().add(lKnoepfe, BorderLayout.SOUTH);
	}

	private void beende(UmzugData pData)
	{
		// Set before dispose, so the value is already in place when setVisible returns in
		// showDialog.
		iData = pData;
		dispose();
	}

	/** Die Texte zur Stammdatenart pSatzart: der importierte Wert und die Liste der vorhandenen */
	public void setLabels(String pSatzart)
	{
		// Shows the imported record through the same getDisplayString that the kind uses for its
		// other texts.
		iLabel.setText("Importiert: " + pSatzart + " \"" + iCurrentClass.getDisplayString(iStammdaten) + "\"");
		iListLabel.setText("Vorhanden im Mandanten:");
	}

	/** Fragt, welchem der Stammdaten pList das importierte pStammdaten (des Bewohners pBewohner) entspricht */
	public static UmzugData showDialog(Bewohner pBewohner, BusinessObject pStammdaten, ArrayList<? extends BusinessObject> pList, CurrentClass pCurrentClass)
	{
		UmzugAuswahlDialog lDialog = new UmzugAuswahlDialog(pStammdaten, pList, pCurrentClass);
		pCurrentClass.initSatzart(lDialog, " von " + pBewohner.getNachnameVorname());
		lDialog.pack();
		lDialog.setLocationRelativeTo(null);
		lDialog.setVisible(true);
		// Reached only after the modal dialog has closed; returns the UmzugData set by a button,
		// or the initial null-selection answer.
		return lDialog.iData;
	}
}
