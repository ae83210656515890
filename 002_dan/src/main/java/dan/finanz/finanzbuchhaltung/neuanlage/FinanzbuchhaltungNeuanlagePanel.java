/*
 * Swing mask for creating a Fibu transfer. The user picks a type, an invoice filter and a date
 * range, and suchen loads the objects from the model into a checkbox table. exportieren dispatches
 * the save action and then searches again. Row i of the table always matches index i of
 * iExportObjekte, and the two getters for selected and unselected objects rely on this.
 * getFibuUebergabe builds the new transfer from the entered name and a freshly queried number for
 * the controller's type.
 */
package dan.finanz.finanzbuchhaltung.neuanlage;

import dan.controlling.basic.BasicController;
import dan.exceptionHandling.DanValidationException;
import dan.finanz.finanzbuchhaltung.AbstractFinanzbuchhaltungController;
import dan.finanz.finanzbuchhaltung.AbstractFinanzbuchhaltungModel;
import dan.finanz.finanzbuchhaltung.FinanzbuchhaltungPanel;
import dan.stammdaten.businessObjects.FibuUebergabe;
import dan.stammdaten.businessObjects.Liste;
import dan.stammdaten.businessObjects.ListenParameter;
import dan.stammdaten.businessObjects.Rechnung;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Uhr;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Neue Fibu-Uebergabe: Art (Rechnungen oder Zahlungen) und Zeitraum waehlen, die noch nicht uebergebenen Objekte suchen,
 * markieren und exportieren.
 */
public class FinanzbuchhaltungNeuanlagePanel extends FinanzbuchhaltungPanel
{
	/**
	 * Type codes in the same order as their labels are added to iTyp, so combo index 0 maps to R
	 * and index 1 maps to Z.
	 */
	private static final String[] TYPEN = { "R", "Z" };

	private final JComboBox<String> iTyp = new JComboBox<String>();
	private final JComboBox<Rechnung.RECHNUNG_FILTER> iRechnungFilter = new JComboBox<Rechnung.RECHNUNG_FILTER>(Rechnung.RECHNUNG_FILTER.values());
	private final JTextField iDatumVon = new JTextField(10);
	private final JTextField iDatumBis = new JTextField(10);
	private final JTextField iBezeichnung = new JTextField(30);
	private final JLabel iNummer = new JLabel();
	/**
	 * Column 0 holds a Boolean, which JTable renders as an editable checkbox. Column 1 holds the
	 * object's text and cannot be edited.
	 */
	private final DefaultTableModel iTabelle = new DefaultTableModel(0, 2)
	{
		@Override
		public Class<?> getColumnClass(int pColumn)
		{
			return pColumn == 0 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int pRow, int pColumn)
		{
			return pColumn == 0;
		}
	};
	/**
	 * Objects of the last search, in table row order. Each successful search replaces the list.
	 */
	private ArrayList<Object> iExportObjekte = new ArrayList<Object>();

	public FinanzbuchhaltungNeuanlagePanel(BasicController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		for (String lTyp : TYPEN)
		{
			iTyp.addItem(pResources.getString("finanzbuchhaltung.typ." + lTyp));
		}
		// Preselects the filter by invoice date until the user chooses another one.
		iRechnungFilter.setSelectedItem(Rechnung.RECHNUNG_FILTER.RECHNUNGSDATUM);
		iTabelle.setColumnIdentifiers(new Object[] { "", pResources.getString("finanzbuchhaltung.neuanlage.spalte.objekt") });

		// zwei Zeilen: eine FlowLayout-Zeile bricht im Kopf (NORTH) in eine verdeckte Zeile um
		JPanel lKopf = new JPanel(new GridLayout(2, 1));
		lKopf.add(zeile(new JLabel(pResources.getString("finanzbuchhaltung.label.nummer")), iNummer,
			new JLabel(pResources.getString("finanzbuchhaltung.label.exportName")), iBezeichnung));
		lKopf.add(zeile(iTyp, iRechnungFilter, new JLabel(pResources.getString("finanzbuchhaltung.label.von")), iDatumVon,
			new JLabel(pResources.getString("finanzbuchhaltung.label.bis")), iDatumBis, button("finanzbuchhaltung.button.suchen", () -> suchen())));

		JPanel lFuss = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		lFuss.add(button("finanzbuchhaltung.button.alle", () -> markiereAlle(true)));
		lFuss.add(button("finanzbuchhaltung.button.keine", () -> markiereAlle(false)));
		lFuss.add(button("finanzbuchhaltung.button.exportieren", () -> exportieren()));

		setLayout(new BorderLayout(5, 5));
		add(lKopf, BorderLayout.NORTH);
		add(new JScrollPane(new JTable(iTabelle)), BorderLayout.CENTER);
		add(lFuss, BorderLayout.SOUTH);
	}

	/** Eine links buendige Zeile des Kopfes mit den Teilen pTeile */
	private static JPanel zeile(Component... pTeile)
	{
		JPanel lZeile = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (Component lTeil : pTeile)
		{
			lZeile.add(lTeil);
		}
		return lZeile;
	}

	/**
	 * Labels the button from the resource key, also uses the key as the component name, and runs
	 * pAktion on every click.
	 */
	private JButton button(String pKey, Runnable pAktion)
	{
		JButton lButton = new JButton(resources.getString(pKey));
		lButton.setName(pKey);
		lButton.addActionListener(pEvent -> pAktion.run());
		return lButton;
	}

	private String getTyp()
	{
		// With nothing selected getSelectedIndex returns -1. Math.max turns that into 0, which is
		// type R.
		return TYPEN[Math.max(iTyp.getSelectedIndex(), 0)];
	}

	/** Sucht die noch nicht uebergebenen Objekte der gewaehlten Art im Zeitraum; alle sind markiert */
	public void suchen()
	{
		try
		{
			String lTyp = getTyp();
			((AbstractFinanzbuchhaltungController)controller).setUebergabeTyp(lTyp);
			Liste lFilter = new Liste();
			ListenParameter lParameter = new ListenParameter();
			// Only the filter key depends on the type. Any type other than R uses the payments
			// filter.
			lParameter.setBezeichnung("R".equals(lTyp) ? "FILTER_FIBU_RECHNUNGEN" : "FILTER_FIBU_ZAHLUNGEN");
			lParameter.setWert(Boolean.TRUE);
			lFilter.addParameter(lParameter);
			AbstractFinanzbuchhaltungModel lModel = (AbstractFinanzbuchhaltungModel)controller.getModel();
			lModel.setFilter(lFilter);
			// Empty date fields give null bounds (see getDatum). The invoice filter from the
			// second combo box is passed for every type.
			iExportObjekte = new ArrayList<Object>(lModel.queryObjectsFuerFibuExport(getDatum(iDatumVon), getDatum(iDatumBis),
				(Rechnung.RECHNUNG_FILTER)iRechnungFilter.getSelectedItem()));
			// The rows are cleared first so that row i lines up with index i of the new list.
			// Every new row starts checked.
			iTabelle.setRowCount(0);
			for (Object lObjekt : iExportObjekte)
			{
				iTabelle.addRow(new Object[] { Boolean.TRUE, String.valueOf(lObjekt) });
			}
			// Shows the next number for this type. getFibuUebergabe queries the number again
			// instead of reading this label.
			iNummer.setText(String.valueOf(FibuUebergabe.queryNextUebergabeNr(lTyp)));
		}
		catch (Exception pEx)
		{
			// Errors are shown and not thrown. If a date or the object query fails, the table and
			// iExportObjekte keep the previous search.
			controller.findAndShowErrorMessage(pEx);
		}
	}

	private static DanDate getDatum(JTextField pFeld) throws Exception
	{
		// An empty field means no bound (null). Otherwise the trimmed text is parsed, and an
		// unparsable date throws into suchen's handler.
		return DanUtil.isEmpty(pFeld.getText()) ? null : new DanDate(pFeld.getText().trim());
	}

	public void markiereAlle(boolean pMarkiert)
	{
		for (int i = 0; i < iTabelle.getRowCount(); i++)
		{
			iTabelle.setValueAt(pMarkiert, i, 0);
		}
	}

	/** Exportiert die markierten Objekte als neue Uebergabe und sucht danach die restlichen */
	public void exportieren()
	{
		try
		{
			// Searches again only when the dispatch reports success, so a failed export leaves the
			// marks unchanged.
			if (((AbstractFinanzbuchhaltungController)controller).dispatchFibuAction(AbstractFinanzbuchhaltungController.FIBU_ACTION_SAVE))
			{
				suchen();
			}
		}
		catch (Exception pEx)
		{
			controller.findAndShowErrorMessage(pEx);
		}
	}

	private ArrayList getExportObjekte(boolean pMarkiert)
	{
		ArrayList<Object> lObjekte = new ArrayList<Object>();
		for (int i = 0; i < iTabelle.getRowCount(); i++)
		{
			// Compares the wanted Boolean with the cell value, so a null cell matches neither
			// case. For example, cells true, false, true with pMarkiert true yield objects 0 and
			// 2.
			if (Boolean.valueOf(pMarkiert).equals(iTabelle.getValueAt(i, 0)))
			{
				lObjekte.add(iExportObjekte.get(i));
			}
		}
		return lObjekte;
	}

	public ArrayList getSelectedExportObjects()
	{
		return getExportObjekte(true);
	}

	public ArrayList getNotSelectedExportObjects()
	{
		return getExportObjekte(false);
	}

	/** Die neue Uebergabe: naechste Nummer der Art, jetzt, mit der eingegebenen Bezeichnung */
	public FibuUebergabe getFibuUebergabe() throws Exception
	{
		// Without a name, creation stops with a validation error before any number is queried.
		if (DanUtil.isEmpty(iBezeichnung.getText()))
		{
			throw new DanValidationException(resources.getString("finanzbuchhaltung.neuanlage.bezeichnungFehlt"));
		}
		String lTyp = ((AbstractFinanzbuchhaltungController)controller).getUebergabeTyp();
		FibuUebergabe lUebergabe = new FibuUebergabe();
		lUebergabe.setErstelldatum(Uhr.getTime());
		// Uses the type stored on the controller, which is the type of the last search, or R
		// before any search.
		lUebergabe.setNummer(FibuUebergabe.queryNextUebergabeNr(lTyp));
		lUebergabe.setUebergabeTyp(lTyp);
		lUebergabe.setBezeichnung(iBezeichnung.getText().trim());
		// Also registers the transfer through the model's static setter before returning it.
		AbstractFinanzbuchhaltungModel.setNewFibuUebergabe(lUebergabe);
		return lUebergabe;
	}

	@Override
	public String getUebergabeNummer()
	{
		return iNummer.getText();
	}

	@Override
	public String getUebergabeDatumAndHdz()
	{
		// For a new transfer these values are the current time and the connection's Handzeichen,
		// not stored values.
		return Uhr.getTime().toDateHourMinuteString() + " " + controller.getDanConnection().getHandzeichen();
	}

	@Override
	public String getUebergabeName()
	{
		return iBezeichnung.getText();
	}
}
