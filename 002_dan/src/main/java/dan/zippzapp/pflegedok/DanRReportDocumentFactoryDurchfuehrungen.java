/*
 * Collects the title, rows, resident, period and Grundbotschaft through setters. buildDocument
 * then writes one table row per MassnahmenDurchfuehrung and a one-row header with resident, period
 * and Grundbotschaft. addSpalten and getWerte are protected, and rows are written by position, so
 * a subclass extending one has to extend the other in the same order.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.print.builder.DanRGeneralPreferencesClassic;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.project.reporter.core.util.DanRReportDocument;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.util.DanDate;
import dan.util.DurchfuehrungsStatus;

/**
 * Druck der Durchfuehrungen eines Bewohners im Zeitraum: eine Zeile je Durchfuehrung. Bei
 * entbuerokratisierter Dokumentation werden nur die Abweichungen gedruckt (nicht durchgefuehrt,
 * mit Besonderheit, noch offen oder storniert); eine Grundbotschaft steht im Kopf.
 */
public class DanRReportDocumentFactoryDurchfuehrungen {

	private String iTitel;
	/**
	 * Holds elements of any type; buildDocument prints only MassnahmenDurchfuehrung elements and
	 * skips the rest.
	 */
	private ArrayList<?> iDurchfuehrungen = new ArrayList<>();
	private boolean iNurAbweichungen;
	private Bewohner iBewohner;
	private DanDate iVon;
	private DanDate iBis;
	private String iGrundbotschaft;

	public void setDocumentTitle(String pTitel) {
		iTitel = pTitel;
	}

	/** pEntbuerokratisiert: nur die Abweichungen drucken */
	public void setDurchfuehrungenList(ArrayList<?> pDurchfuehrungen, boolean pEntbuerokratisiert) {
		iDurchfuehrungen = pDurchfuehrungen;
		iNurAbweichungen = pEntbuerokratisiert;
	}

	public void setBewohner(Bewohner pBewohner) {
		iBewohner = pBewohner;
	}

	public void setVon(DanDate pVon) {
		iVon = pVon;
	}

	public void setBis(DanDate pBis) {
		iBis = pBis;
	}

	/** Die Grundbotschaft (wichtige Nachricht zum Bewohner) im Kopf des Drucks */
	public void activateGrundbotschaft(String pGrundbotschaft) {
		iGrundbotschaft = pGrundbotschaft;
	}

	private boolean isAbweichung(MassnahmenDurchfuehrung pDurchf) {
		// A deviation is a status other than ERLEDIGT (null included), a cancelled entry, or a
		// non-blank Besonderheit. For example, ERLEDIGT with Besonderheit " " is not a deviation.
		// && binds before ||, so the Besonderheit test stands on its own.
		return !DurchfuehrungsStatus.ERLEDIGT.equals(pDurchf.getStatus()) || Boolean.TRUE.equals(pDurchf.getStorniert())
				|| pDurchf.getBesonderheit() != null && !pDurchf.getBesonderheit().trim().isEmpty();
	}

	/** Spalten des Drucks; Unterklassen haengen weitere an */
	protected void addSpalten(DanRFlexibleModelDef pDef) {
		pDef.addColumnDef(new DanRFlexibleColumnDef("Datum", String.class, true, 2, null, "DATUM"));
		pDef.addColumnDef(new DanRFlexibleColumnDef("Uhrzeit", String.class, true, 2, null, "UHRZEIT"));
		pDef.addColumnDef(new DanRFlexibleColumnDef("Nr.", String.class, true, 1, null, "NR"));
		pDef.addColumnDef(new DanRFlexibleColumnDef("Maßnahme", String.class, true, 6, null, "MASSNAHME"));
		pDef.addColumnDef(new DanRFlexibleColumnDef("Status", String.class, true, 2, null, "STATUS"));
		pDef.addColumnDef(new DanRFlexibleColumnDef("Besonderheit", String.class, true, 4, null, "BESONDERHEIT"));
		pDef.addColumnDef(new DanRFlexibleColumnDef("HDZ", String.class, true, 1, null, "HDZ"));
	}

	/** Werte einer Zeile in der Reihenfolge der Spalten */
	protected ArrayList<Object> getWerte(MassnahmenDurchfuehrung pDurchf) {
		WBDurchfuehrungValueFactory lWerte = new WBDurchfuehrungValueFactory();
		ArrayList<Object> lZeile = new ArrayList<>();
		Object lDatum = lWerte.getDatum(pDurchf);
		// A missing date prints as an empty string.
		lZeile.add(lDatum == null ? "" : lDatum.toString());
		lZeile.add(String.valueOf(lWerte.getUhrzeitTouch(pDurchf)));
		lZeile.add(String.valueOf(lWerte.getProblemNr(pDurchf)));
		lZeile.add(lWerte.getMassnahmeTextTouch(pDurchf, null));
		// A cancelled entry shows "storniert" instead of its status.
		lZeile.add(Boolean.TRUE.equals(pDurchf.getStorniert()) ? "storniert" : String.valueOf(pDurchf.getStatus()));
		lZeile.add(pDurchf.getBesonderheit());
		lZeile.add(pDurchf.getHandzeichen());
		return lZeile;
	}

	public DanRReportDocument buildDocument() {
		DanRFlexibleModelDef lDef = new DanRFlexibleModelDef("DURCHFUEHRUNGEN");
		addSpalten(lDef);
		DanRFlexibleModel lModel = new DanRFlexibleModel(lDef);
		int lRow = 0;
		for (Object lObject : iDurchfuehrungen) {
			// With deviations only, entries that pass isAbweichung are kept; otherwise every
			// MassnahmenDurchfuehrung is printed.
			if (lObject instanceof MassnahmenDurchfuehrung && (!iNurAbweichungen || isAbweichung((MassnahmenDurchfuehrung) lObject))) {
				ArrayList<Object> lWerte = getWerte((MassnahmenDurchfuehrung) lObject);
				// The value at index i goes into column i, so getWerte must follow the column
				// order of addSpalten.
				for (int i = 0; i < lWerte.size(); i++) {
					lModel.setValueAt(lWerte.get(i), lRow, i);
				}
				lRow++;
			}
		}
		DanRFlexibleModelDef lKopfDef = new DanRFlexibleModelDef("KOPF");
		lKopfDef.addColumnDef(new DanRFlexibleColumnDef("Bewohner", String.class, true, 6, null, "BEWOHNER"));
		lKopfDef.addColumnDef(new DanRFlexibleColumnDef("Zeitraum", String.class, true, 6, null, "ZEITRAUM"));
		// The third argument, true for every other column, here depends on whether a
		// Grundbotschaft was set.
		lKopfDef.addColumnDef(new DanRFlexibleColumnDef("Grundbotschaft", String.class, iGrundbotschaft != null, 8, null, "GRUNDBOTSCHAFT"));
		DanRFlexibleModel lKopf = new DanRFlexibleModel(lKopfDef);
		lKopf.setValueAt(iBewohner == null ? "" : iBewohner.toString(), 0, 0);
		// The end is shown as the minute before iBis, so a period ending at midnight prints the
		// previous day as its last date. If either bound is missing, the period cell is empty.
		lKopf.setValueAt(iVon == null || iBis == null ? "" : iVon.toDateString() + " - " + iBis.getPreviousMinute().toDateString(), 0, 1);
		lKopf.setValueAt(iGrundbotschaft, 0, 2);
		DanRReportDocumentClassicDefault lDocument = new DanRReportDocumentClassicDefault(new DanRGeneralPreferencesClassic(), lModel, lKopf, 2,
				true, "PFLEGEDOK_DURCHFUEHRUNGEN", iTitel);
		lDocument.setBewohner(iBewohner);
		return lDocument;
	}
}
