/*
 * Turns a DanRFieldTree into sorted, filtered rows and exports them. queryZeilen builds one query
 * on the report table and adds one join for each foreign-key prefix used by the sort, field and
 * validity paths. It limits the rows to the current Mandant where the table has that column.
 * Filtering and sorting then happen in memory on the loaded objects. export writes each field's
 * value, in field order, into a model that DanReportExportUtil exports.
 */
package dan.danReport.wizard;

import dan.danReport.preview.DanRPreviewController;
import dan.danReport.wizard.filter.DanRFilter;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.exceptionHandling.DanNoElementFound;
import dan.project.reporter.core.model.implementation.DanRColumnDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.project.reporter.export.DanReportExportUtil;
import dan.project.reporter.export.ExcelExportContainer;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Report;
import dan.util.DanDate;
import dan.util.ZeitPeriode;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** Gibt Reports aus, deren Felder aus ihrer Definition aufgebaut sind (DanRFieldTree). */
public class DanRWizard {

	/** Schreibt die Zeilen des Reports als CSV in pExport; ohne Zeilen DanNoElementFound */
	public static void export(DanRFieldTree pTree, DanRPreviewController pController, Report pReport, ExcelExportContainer pExport) throws Exception {
		// Rows are read through BusinessObjectUtil's connection, so that connection's current
		// Mandant decides which rows are included.
		ArrayList<BusinessObject> lZeilen = queryZeilen(pTree, BusinessObjectUtil.getDanConnection());
		if (lZeilen.isEmpty()) {
			throw new DanNoElementFound(pController.getString("export.keineDaten", pReport.getBezeichnung()));
		}
		DanRModelDefDefault lModelDef = new DanRModelDefDefault(pReport.getBezeichnung());
		// Column index lSpalte below depends on this same field order, one model column per field.
		for (DanRFieldTree.Feld lFeld : pTree.getFelder()) {
			lModelDef.addColumnDef(new DanRColumnDefDefault(lFeld.getTitel(), lFeld.getColumn().getDatentyp()));
		}
		DanRModelDefault lModel = new DanRModelDefault(lModelDef);
		for (int lZeile = 0; lZeile < lZeilen.size(); lZeile++) {
			for (int lSpalte = 0; lSpalte < pTree.getFelder().size(); lSpalte++) {
				// getWert yields null when a foreign key along the path is empty, so such a cell
				// stays empty instead of failing.
				lModel.setValueAt(DanRFieldTree.getWert(lZeilen.get(lZeile), pTree.getFelder().get(lSpalte).getPfad()), lZeile, lSpalte);
			}
		}
		new DanReportExportUtil().simpleExport(lModel, pExport);
	}

	/**
	 * Die Zeilen des Mandanten, ohne stornierte, die alle Filter erfuellen, im Listenzeitraum gueltig sind und zu einem
	 * Bewohner der Liste gehoeren, sortiert.
	 */
	static ArrayList<BusinessObject> queryZeilen(DanRFieldTree pTree, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(pTree.getTabelle().getCorrespondingClass().asSubclass(BusinessObject.class));
		// Collects every path the query must reach so each foreign key they cross gets joined;
		// repeated paths cost nothing because joins are cached by prefix.
		ArrayList<String> lPfade = new ArrayList<String>(pTree.getSortierung());
		pTree.getFelder().forEach(pFeld -> lPfade.add(pFeld.getPfad()));
		if (pTree.getZeitraumPfade() != null) {
			lPfade.addAll(List.of(pTree.getZeitraumPfade()));
		}
		HashMap<String, QueryDefinition> lJoins = new HashMap<String, QueryDefinition>();
		for (String lPfad : lPfade) {
			QueryDefinition lParent = lQuery;
			String[] lTeile = lPfad.split("\\.");
			for (int i = 0; i < lTeile.length - 1; i++) {
				// Prefix of the first i+1 parts, e.g. for "X.Y.Z" i=0 gives "X" and i=1 gives
				// "X.Y"; paths sharing a prefix reuse one join.
				String lPrefix = String.join(".", List.of(lTeile).subList(0, i + 1));
				QueryDefinition lJoin = lJoins.get(lPrefix);
				if (lJoin == null) {
					// The joined class is the data type of the foreign-key column in the parent
					// query's table.
					lJoin = new QueryDefinition(lParent.getColumnDescription(lTeile[i]).getDatentyp().asSubclass(BusinessObject.class));
					// Aliases follow creation order: the first new join gets 'A', the second 'B',
					// since the map size is read before the put.
					lJoin.setAlternativeAlias((char) ('A' + lJoins.size()));
					lParent.addJoinQuery(lTeile[i], lJoin);
					lJoins.put(lPrefix, lJoin);
				}
				lParent = lJoin;
			}
		}
		if (pTree.getTabelle().isHatMandantenspalte()) {
			lQuery.setWhereClause(pTree.getTabelle().getAlias() + "." + pTree.getTabelle().getMandantColumn() + " = ?", pDanConnection.getCurrentMandant().getId());
		}
		// null means no resident restriction; an empty set, when the list selects nobody, rejects
		// every row in isErfuellt.
		HashSet<Long> lBewohnerIds = null;
		if (pTree.getBewohnerPfad() != null) {
			ZeitPeriode lZeitraum = pTree.getListenzeitraum();
			lBewohnerIds = new HashSet<Long>();
			// Without a fixed period, both bounds are passed as null.
			for (Object lBewohner : Bewohner.queryBewohnerShort(pTree.getListe(), lZeitraum == null ? null : lZeitraum.getVon(),
					lZeitraum == null ? null : lZeitraum.getBis())) {
				lBewohnerIds.add(((Bewohner) lBewohner).getId());
			}
		}
		ArrayList<BusinessObject> lZeilen = new ArrayList<BusinessObject>();
		for (BusinessObject lZeile : lQuery.<BusinessObject>executeQuery(pDanConnection)) {
			// Cancelled rows are dropped before any filter is tested.
			if (!lZeile.isStorniert() && isErfuellt(pTree, lZeile, lBewohnerIds)) {
				lZeilen.add(lZeile);
			}
		}
		Collator lCollator = Collator.getInstance(Locale.GERMANY);
		// SECONDARY strength ignores case but keeps accents, so "a" and "A" tie and the next sort
		// path decides.
		lCollator.setStrength(Collator.SECONDARY);
		// Sort paths are compared in order and the first nonzero result wins; List.sort is stable,
		// so full ties keep the query order.
		lZeilen.sort((pZeile1, pZeile2) -> {
			for (String lPfad : pTree.getSortierung()) {
				int lErgebnis = vergleiche(DanRFieldTree.getWert(pZeile1, lPfad), DanRFieldTree.getWert(pZeile2, lPfad), lCollator);
				if (lErgebnis != 0) {
					return lErgebnis;
				}
			}
			return 0;
		});
		return lZeilen;
	}

	private static boolean isErfuellt(DanRFieldTree pTree, BusinessObject pZeile, HashSet<Long> pBewohnerIds) {
		// Every filter must hold; the first failing one rejects the row.
		for (DanRFilter lFilter : pTree.getFilter()) {
			if (!lFilter.isErfuellt(pZeile)) {
				return false;
			}
		}
		ZeitPeriode lZeitraum = pTree.getListenzeitraum();
		// Checked only when both a fixed period and validity paths exist; path 0 is the row's
		// start date and path 1 its end date.
		if (lZeitraum != null && pTree.getZeitraumPfade() != null
				&& !ZeitPeriode.hatUeberschneidung((DanDate) DanRFieldTree.getWert(pZeile, pTree.getZeitraumPfade()[0]),
						(DanDate) DanRFieldTree.getWert(pZeile, pTree.getZeitraumPfade()[1]), lZeitraum.getVon(), lZeitraum.getBis())) {
			return false;
		}
		if (pBewohnerIds != null) {
			Object lBewohner = DanRFieldTree.getWert(pZeile, pTree.getBewohnerPfad());
			// When residents are restricted, a row whose resident path is empty is rejected.
			return lBewohner != null && pBewohnerIds.contains(((BusinessObject) lBewohner).getId());
		}
		return true;
	}

	/** Texte nach deutscher Sortierung, andere Werte nach ihrer Ordnung; ein fehlender Wert zuletzt */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int vergleiche(Object pWert1, Object pWert2, Collator pCollator) {
		if (pWert1 == null || pWert2 == null) {
			// Missing values sort last: (null, x) gives 1, (x, null) gives -1, two nulls give 0.
			return pWert1 == null ? (pWert2 == null ? 0 : 1) : -1;
		}
		// The collator is used only when both values are strings; all other pairs use their
		// natural ordering.
		if (pWert1 instanceof String && pWert2 instanceof String) {
			return pCollator.compare(pWert1, pWert2);
		}
		return ((Comparable) pWert1).compareTo(pWert2);
	}
}
