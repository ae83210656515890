package dan.danReport.wizard;

import dan.danReport.wizard.filter.DanRFilter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Liste;
import dan.stammdaten.businessObjects.Report;
import dan.stammdaten.businessObjects.ReportFilterWert;
import dan.util.AufnahmeZeit;
import dan.util.DefaultReportPreTreeBuildFilter;
import dan.util.FilterTyp;
import dan.util.ReportPreTreeBuildChangeFilters;
import dan.util.ZeitPeriode;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Die Felder eines Reports, aufgebaut aus seiner Definition: Tabelle, Spalten (ueber Fremdschluessel als Pfad
 * "FK_SPALTE.SPALTE"), Sortierung und Filter, dazu die Funktionsspalten Listenzeitraum (Zeilen, deren Gueltigkeit in
 * den Zeitraum faellt) und Aktuell (Auswahl der Bewohner ueber die Liste des Reports).
 */
public class DanRFieldTree {

	/**
	 * The name of the function column for the period of the list. It is a key of the definition
	 * and a column name of incoming filters. It is handled separately and never resolved as a real
	 * column.
	 */
	public static final String FUNC_COL_LISTENZEITRAUM = "FUNC_COL_LISTENZEITRAUM";
	/**
	 * The name of the function column that selects residents through the report's list. Like the
	 * period key, it is never resolved as a column.
	 */
	public static final String FUNC_COL_AKTUELL = "FUNC_COL_AKTUELL";

	/** Eine Spalte des Reports: Pfad, Ueberschrift und die Beschreibung der Spalte am Ende des Pfads */
	public static class Feld {

		private final String iPfad;
		private final String iTitel;
		private final ColumnDescription iColumn;

		Feld(String pPfad, String pTitel, ColumnDescription pColumn) {
			iPfad = pPfad;
			iTitel = pTitel;
			iColumn = pColumn;
		}

		public String getPfad() {
			return iPfad;
		}

		public String getTitel() {
			return iTitel;
		}

		public ColumnDescription getColumn() {
			return iColumn;
		}
	}

	private final TableDescription iTabelle;
	private final ArrayList<Feld> iFelder = new ArrayList<Feld>();
	private final ArrayList<String> iSortierung = new ArrayList<String>();
	private final ArrayList<DanRFilter> iFilter = new ArrayList<DanRFilter>();
	private final Liste iListe = new Liste();
	private String[] iZeitraumPfade;
	private ZeitPeriode iListenzeitraum;
	private String iBewohnerPfad;

	private DanRFieldTree(TableDescription pTabelle) {
		iTabelle = pTabelle;
	}

	/** Baut die Felder aus der Definition des Reports; die Filter aendern die gespeicherten (Standardfilter der Tabelle, Liste). */
	public static DanRFieldTree build(Report pReport, ReportPreTreeBuildChangeFilters pFilter) throws Exception {
		Properties lDefinition = new Properties();
		// The definition is a properties text with the keys "tabelle", "spalte.N", "sortierung"
		// and the two function column names.
		lDefinition.load(new StringReader(pReport.getDefinition()));
		// "tabelle" holds a fully qualified class name. Without it, or with an unknown class, the
		// build fails.
		DanRFieldTree lTree = new DanRFieldTree(BusinessObject.getTableDescription(Class.forName(lDefinition.getProperty("tabelle"))));
		// Columns are numbered from 1 without gaps. The first missing number ends the loop, so
		// with "spalte.1" and "spalte.3" only the first is read.
		for (int i = 1; lDefinition.getProperty("spalte." + i) != null; i++) {
			// Each value has the form "path;title". The limit of 2 lets the title contain further
			// semicolons. A value without ";" fails at lSpalte[1].
			String[] lSpalte = lDefinition.getProperty("spalte." + i).split(";", 2);
			lTree.iFelder.add(new Feld(lSpalte[0].trim(), lSpalte[1].trim(), lTree.getColumn(lSpalte[0].trim())));
		}
		// The default "" and empty entries such as "A,,B" produce blank parts, which are skipped.
		for (String lPfad : lDefinition.getProperty("sortierung", "").split(",")) {
			if (!lPfad.isBlank()) {
				// This call only validates the path; an unknown column throws a DanException.
				lTree.getColumn(lPfad.trim());
				lTree.iSortierung.add(lPfad.trim());
			}
		}
		if (lDefinition.getProperty(FUNC_COL_LISTENZEITRAUM) != null) {
			// The value is "from-path;to-path". Only [0] and [1] are read later. Unlike the column
			// paths, these are not trimmed.
			lTree.iZeitraumPfade = lDefinition.getProperty(FUNC_COL_LISTENZEITRAUM).split(";");
			for (String lPfad : lTree.iZeitraumPfade) {
				lTree.getColumn(lPfad);
			}
		}
		// This stays null when the key is absent, and then no residents are selected.
		lTree.iBewohnerPfad = lDefinition.getProperty(FUNC_COL_AKTUELL);
		// The flags are copied into a private Liste, so the filters below never change the
		// report's own list.
		for (String lKz : Arrays.asList(Liste.LIST_ART, Liste.LIST_AKTUELLE_KZ, Liste.LIST_EHEMALIGE_KZ, Liste.LIST_ZUKUENFTIGE_KZ, Liste.LIST_ALLE_KZ)) {
			lTree.iListe.setValue(lKz, pReport.getListe().getValue(lKz));
		}
		// The table's default filters always apply. The incoming filters are added after them.
		lTree.iFilter.addAll(Arrays.asList(lTree.iTabelle.getDefaultFilter()));

		for (DefaultReportPreTreeBuildFilter lFilter : pFilter.getFilters()) {
			ArrayList<Object> lWerte = new ArrayList<Object>();
			for (ReportFilterWert lWert : lFilter.getFilterValues()) {
				lWerte.add(lWert.getValue());
			}
			// Only a fixed period on the period column sets it, and only its first value counts.
			// Other filter types on this name fall through to the last branch and are resolved as
			// a column.
			if (FUNC_COL_LISTENZEITRAUM.equals(lFilter.getColumnName()) && lFilter.getFilterTyp() == FilterTyp.ZEITRAUM_FEST) {
				// An empty value list fails here with an index error.
				lTree.iListenzeitraum = (ZeitPeriode) lWerte.get(0);
			} else if (FUNC_COL_AKTUELL.equals(lFilter.getColumnName()) && lFilter.getFilterTyp() == FilterTyp.LISTE_JAVA) {
				// The selection replaces the stored flags. "All" is switched off, and each group
				// is on only if it was chosen. With nothing chosen, all flags are false.
				lTree.iListe.setValue(Liste.LIST_ALLE_KZ, Boolean.FALSE);
				lTree.iListe.setValue(Liste.LIST_AKTUELLE_KZ, lWerte.contains(AufnahmeZeit.AKTUELL));
				lTree.iListe.setValue(Liste.LIST_EHEMALIGE_KZ, lWerte.contains(AufnahmeZeit.EHEMALIG));
				lTree.iListe.setValue(Liste.LIST_ZUKUENFTIGE_KZ, lWerte.contains(AufnahmeZeit.ZUKUENFTIG));
			} else {
				// A fixed period filter carries one ZeitPeriode, every other type carries the
				// whole value list. An empty list fails at get(0) for a period.
				lTree.iFilter.add(new DanRFilter(lTree.getColumn(lFilter.getColumnName()), lFilter.getFilterTyp(),
						lFilter.getFilterTyp() == FilterTyp.ZEITRAUM_FEST ? lWerte.get(0) : lWerte));
			}
		}
		return lTree;
	}

	/** Die Spalte am Ende des Pfads; jeder Teil vor dem letzten ist ein Fremdschluessel auf die naechste Tabelle */
	private ColumnDescription getColumn(String pPfad) throws Exception {
		TableDescription lTabelle = iTabelle;
		ColumnDescription lColumn = null;
		// Each part but the last is a foreign key whose data type gives the next table. For
		// example, "BEWOHNER.NAME" finds BEWOHNER in the main table and then NAME in the table of
		// its type.
		for (String lName : pPfad.split("\\.")) {
			if (lColumn != null) {
				lTabelle = BusinessObject.getTableDescription(lColumn.getDatentyp());
			}
			lColumn = lTabelle.getColumn(lName);
			// The message names the table in which the lookup failed, which may be a joined table.
			if (lColumn == null) {
				throw new DanException("Die Spalte " + lName + " gibt es in der Tabelle " + lTabelle.getTableName() + " nicht.");
			}
		}
		return lColumn;
	}

	/** Der Wert am Ende des Pfads, ausgehend von der Zeile pRow; null, wenn ein Fremdschluessel leer ist */
	public static Object getWert(BusinessObject pRow, String pPfad) {
		// A single part reads the row directly. Every intermediate value must be a BusinessObject.
		Object lWert = pRow;
		for (String lName : pPfad.split("\\.")) {
			if (lWert == null) {
				return null;
			}
			lWert = ((BusinessObject) lWert).getValue(lName);
		}
		return lWert;
	}

	public TableDescription getTabelle() {
		return iTabelle;
	}

	/**
	 * This returns the live list, so changes made by the caller change the tree.
	 */
	public List<Feld> getFelder() {
		return iFelder;
	}

	public List<String> getSortierung() {
		return iSortierung;
	}

	public List<DanRFilter> getFilter() {
		return iFilter;
	}

	/** Die Liste, die die Bewohner auswaehlt (aktuelle, ehemalige, zukuenftige, alle) */
	public Liste getListe() {
		return iListe;
	}

	/** Die Pfade von und bis der Gueltigkeit einer Zeile; null: der Report hat keinen Listenzeitraum */
	public String[] getZeitraumPfade() {
		return iZeitraumPfade;
	}

	/** Der feste Listenzeitraum; null: ohne Einschraenkung */
	public ZeitPeriode getListenzeitraum() {
		return iListenzeitraum;
	}

	/** Der Pfad auf den Bewohner einer Zeile; null: der Report waehlt keine Bewohner aus */
	public String getBewohnerPfad() {
		return iBewohnerPfad;
	}
}
