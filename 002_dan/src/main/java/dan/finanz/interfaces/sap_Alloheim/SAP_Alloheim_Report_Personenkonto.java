/*
 * Collects one row per exported personal account into a seven-column table (debtor account,
 * resident, invoice recipient, address, payment method, IBAN, BIC) and renders it as the
 * "Debitorenstammdaten" report. The constructor defines the columns and seeds a resident cache
 * from the given list. Each addDaten call reads the current field values of the passed accounts
 * object through getValue and appends them as one row. startReport then either streams the report
 * straight into a PDF file or prints it through the handler's default print call.
 */
package dan.finanz.interfaces.sap_Alloheim;

import dan.danReport.preview.WBRPreviewData;
import dan.danReport.util.allergienKostform.MDDanReporterReportHandler;
import dan.finanz.interfaces.Personenkonto;
import dan.gui.DanIBANField;
import dan.project.reporter.core.model.implementation.DanRColumnDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;
import dan.util.DanFile;
import dan.util.DanFile2;
import dan.util.DanFilePath;
import dan.zippzapp.manuelleDok.util.MDReportHandler;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class SAP_Alloheim_Report_Personenkonto {
	
	/**
	 * Column layout shared by the model. The number after each column type is its width weight.
	 */
	private final DanRModelDefDefault  iDanRModelDefMain;
	private final DanRColumnDefDefault iColDebitorenkonto;
	private final DanRColumnDefDefault iColBewohner;
	private final DanRColumnDefDefault iColRechnungsempfaenger;
	private final DanRColumnDefDefault iColAnschrift;
	private final DanRColumnDefDefault iColZahlweg;
	private final DanRColumnDefDefault iColIBAN;
	private final DanRColumnDefDefault iColBIC;
	
	private final DanRModelDefault iModel;
	/**
	 * Resident lookup by id. It starts with the constructor's list, and addDaten adds residents
	 * that are missing.
	 */
	private final Map<Long, Bewohner> iBewohnerCache;

	public SAP_Alloheim_Report_Personenkonto(ArrayList<Bewohner> pBewohnerList) {
		iDanRModelDefMain = new DanRModelDefDefault("MainModel");
		iColDebitorenkonto = new DanRColumnDefDefault("Debitorenkonto", String.class, 3d);
		iDanRModelDefMain.addColumnDef(iColDebitorenkonto);
		
		iColBewohner = new DanRColumnDefDefault("Nachname, Vorname Bewohner", String.class, 4.7d);
		iDanRModelDefMain.addColumnDef(iColBewohner);
		iColRechnungsempfaenger = new DanRColumnDefDefault("Nachname, Vorname Rechnungsempfänger", String.class, 4.7d);
		iDanRModelDefMain.addColumnDef(iColRechnungsempfaenger);
		iColAnschrift = new DanRColumnDefDefault("Anschrift", String.class, 4.2d);
		iDanRModelDefMain.addColumnDef(iColAnschrift);
		iColZahlweg = new DanRColumnDefDefault("Zahl- weg", String.class, 1.2d);
		iDanRModelDefMain.addColumnDef(iColZahlweg);
		iColIBAN = new DanRColumnDefDefault("IBAN", String.class, 5.5d);
		iDanRModelDefMain.addColumnDef(iColIBAN);
		iColBIC = new DanRColumnDefDefault("BIC", String.class, 3.2d);
		iDanRModelDefMain.addColumnDef(iColBIC);
		iModel = new DanRModelDefault(iDanRModelDefMain);
		// distinct drops equal duplicates first. Two unequal entries with the same id would still
		// make Collectors.toMap throw IllegalStateException.
		iBewohnerCache = pBewohnerList.stream().distinct().collect(Collectors.toMap(BusinessObject::getId, Function.identity()));
	}
	
	public void addDaten(SAP_AlloheimFibu pSap_AlloheimFibu, SAP_AlloheimPersonenkonten pPersonenkonten, Personenkonto pPersKonto, Person pRechnEmpfaenger) throws Exception {
		// The current row count is used as the target index, so each call writes the next row,
		// after all existing ones.
		int lRowCount = iModel.getRowCount();
		iModel.setValueAt(pPersonenkonten.KUNNR.getValue(pSap_AlloheimFibu), lRowCount, iColDebitorenkonto);
		// A resident not in the list is loaded once with getBewohnerShort, and later rows for the
		// same id reuse the cached object.
		if (!iBewohnerCache.containsKey(pPersKonto.getBewohnerId())) {
			Bewohner lBewohner = Bewohner.getBewohnerShort(pPersKonto.getBewohnerId());
			iBewohnerCache.put(pPersKonto.getBewohnerId(), lBewohner);
		}
		Bewohner lBewohner = iBewohnerCache.get(pPersKonto.getBewohnerId());
		iModel.setValueAt(lBewohner.getNachnameVorname(), lRowCount, iColBewohner);
		iModel.setValueAt(pRechnEmpfaenger.getNachnameVorname(), lRowCount, iColRechnungsempfaenger);
		Object lStrasse = pPersonenkonten.STRAS.getValue(pSap_AlloheimFibu);
		Object lPLZ     = pPersonenkonten.PSTLZ.getValue(pSap_AlloheimFibu);
		Object lOrt     = pPersonenkonten.ORT01.getValue(pSap_AlloheimFibu);
		// Builds "street, postcode city" with null parts replaced by empty strings; for example, a
		// null street with postcode 12345 and city A gives ", 12345 A".
		iModel.setValueAt((lStrasse==null?"":lStrasse) + ", " +
						  (lPLZ==null?"":lPLZ) + " " +
						  (lOrt==null?"":lOrt), lRowCount, iColAnschrift);
		iModel.setValueAt(pPersonenkonten.ZWELS.getValue(pSap_AlloheimFibu), lRowCount, iColZahlweg);
		String lIban = (String) pPersonenkonten.IBAN.getValue(pSap_AlloheimFibu);
		// If there is no IBAN, the IBAN cell of this row is left unset.
		if (lIban != null) {
			iModel.setValueAt("<b></b>" + DanIBANField.formatIBAN(lIban), lRowCount, iColIBAN);
		}
		iModel.setValueAt(pPersonenkonten.BIC.getValue(pSap_AlloheimFibu), lRowCount, iColBIC);
	}
	
	public void startReport(String pToPdfFileName) throws Exception {
		// Nothing is rendered when no rows were added.
		if (iModel.getRowCount() > 0) {
			MDDanReporterReportHandler lMdDanReporterReportHandler = new MDDanReporterReportHandler();
			lMdDanReporterReportHandler.setData(null, iModel, "Debitorenstammdaten", "Debitorenstammdaten");
			MDReportHandler lMdReportHandler = new MDReportHandler((Bewohner) null);
			// A file name is passed only for exports without preview, and then the PDF is written
			// directly without preview or progress display.
			if (pToPdfFileName != null) {
				DanFile lFile = new DanFile2(new DanFilePath(pToPdfFileName));
				FileOutputStream lOut = new FileOutputStream(lFile);
				try {
					WBRPreviewData lPreviewData =  new WBRPreviewData();
					lPreviewData.setMitPreview(false);
					lPreviewData.setDirectToPdf(true);
					lPreviewData.setDirectToPdfStream(lOut);
					lPreviewData.setDirectWithProgress(false);
					lMdReportHandler.print(lMdDanReporterReportHandler.buildDocument(), lPreviewData);
				} finally {
					// The nested finally blocks make sure close runs even if printing or flush
					// throws.
					try {
						lOut.flush();
					} finally {
						lOut.close();
					}
				}
				
			} else {
				// With no file name, the report goes through the handler's default print path
				// instead of a file.
				lMdReportHandler.print(lMdDanReporterReportHandler.buildDocument());
			}
		}
	}

}
