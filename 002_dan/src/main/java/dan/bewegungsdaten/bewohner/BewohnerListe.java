/*
 * Shows, in a scrolling table, the records of one business-object class whose resident column
 * equals the id of the given resident. The constructor splits its varargs into column names and
 * headings and binds both, with the row list iZeilen, to the table model. zeige refills that same
 * list from the database and then tells the model to redraw.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import dan.controlling.basic.BasicController;
import dan.database.QueryDefinition;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.gui.dantable.DanBusinessObjectTableModel;
import dan.stammdaten.businessObjects.BusinessObject;

/** Tabelle der Datensaetze einer Klasse, die am Bewohner haengen (zum Ansehen in einem Register) */
public class BewohnerListe extends DanPanel {

	private final BasicController iController;
	private final Class<? extends BusinessObject> iKlasse;
	private final String iBewohnerSpalte;
	private final String[] iSpalten;
	private final String[] iUeberschriften;
	/**
	 * The table model was built on this exact list, so rows change only by clearing and refilling
	 * it, never by assigning a new list.
	 */
	private final ArrayList<BusinessObject> iZeilen = new ArrayList<>();
	private final AbstractTableModel iModell;

	/** pSpalten: je Spalte Spaltenname und Ueberschrift im Wechsel */
	public BewohnerListe(BasicController pController, Class<? extends BusinessObject> pKlasse, String pBewohnerSpalte, String... pSpalten) {
		super();
		setSubPanel();
		iController = pController;
		iKlasse = pKlasse;
		iBewohnerSpalte = pBewohnerSpalte;
		// An odd count drops the last string. For example, three arguments give one column named
		// by pSpalten[0] with heading pSpalten[1].
		iSpalten = new String[pSpalten.length / 2];
		iUeberschriften = new String[pSpalten.length / 2];
		for (int i = 0; i < iSpalten.length; i++) {
			iSpalten[i] = pSpalten[2 * i];
			iUeberschriften[i] = pSpalten[2 * i + 1];
		}
		iModell = new DanBusinessObjectTableModel(iZeilen, iSpalten, iUeberschriften);
		DanTable lTabelle = new DanTable(iModell);
		lTabelle.setName(pKlasse.getSimpleName());
		addToPanel(new DanScrollPane(lTabelle), 0, 0, 1, 1, BOTH);
	}

	/** Liest die Datensaetze des Bewohners pBewohner (null: leer) */
	public void zeige(BusinessObject pBewohner) {
		// Clearing first means a null resident, or one not yet saved (id null), leaves an empty
		// table.
		iZeilen.clear();
		if (pBewohner != null && pBewohner.getId() != null) {
			try {
				QueryDefinition lQuery = new QueryDefinition(iKlasse);
				for (String lSpalte : iSpalten) {
					// A column whose declared type is a business object gets a join to its own
					// class, so the referenced record is read together with each row.
					Class<?> lTyp = lQuery.getColumnDescription(lSpalte).getDatentyp();
					if (BusinessObject.class.isAssignableFrom(lTyp)) {
						lQuery.addJoinQuery(lSpalte, new QueryDefinition(lTyp.asSubclass(BusinessObject.class)), false);
					}
				}
				lQuery.setWhereClause(iBewohnerSpalte + " = ?", pBewohner.getId());
				iZeilen.addAll(lQuery.executeQuery(iController.getDanConnection()));
			} catch (Exception pEx) {
				iController.findAndShowErrorMessage(pEx);
			}
		}
		// The event fires in every case, so an emptied list is redrawn as well.
		iModell.fireTableDataChanged();
	}
}
