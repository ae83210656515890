package dan.finanz.interfaces.sap_Alloheim;

import dan.controlling.systemproperties.CustomID82247;
import dan.database.DanConnection;
import dan.exceptionHandling.DanValidationException;
import dan.finanz.abrechnung.dialogs.AbrechnungAuswahlDialogPanel;
import dan.finanz.interfaces.AbstractFibuInterface;
import dan.finanz.interfaces.Bankverbindung;
import dan.finanz.interfaces.ExportException;
import dan.finanz.interfaces.Personenkonto;
import dan.finanz.rechnungReport.RechnungQueryCache;
import dan.stammdaten.businessObjects.Antrag;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.RechnungsempfaengerHistorie;
import dan.util.DanDate;
import dan.util.DanFile;
import dan.util.DanUtil;
import dan.util.Uhr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Klasse für die Schnittstelle zur SAP FIBU.<br>
 * <br>
 * Es können <b>nur Rechnungen</b> exportiert werden, Zahlungen <b>nicht</b>; Steuerpositionen werden nicht in die Datei geschrieben.<br>
 * <br>
 * Die Exportdateien beinhalten die Personen (Debitoren) und ihre Rechnungen.
 */
public class SAP_AlloheimFibu extends AbstractFibuInterface {

	//------- Buchungslogik -------------------------------
	private SAP_AlloheimBuchungen iBuchungen; 
	private SAP_AlloheimPersonenkonten iPersonenkonten;
	// ----- positions buffer -----------------------------
	private StringBuilder iPositionenBuffer = new StringBuilder();
	private RechnungQueryCache iRechnungQueryCache = new RechnungQueryCache(null);
	//---- Aktuelle Informationen ----------------------------
	private Long currentRechnungId = new Long(0);
    private Long currentDebitorNr = new Long(0);
	//---- Zusatzdaten -----------------------------------
	private ArrayList<Antrag> iQueryAntreage;
	private HashMap<Long, ArrayList<KostentraegerBeziehung>> iKostentraegerBeziehungMap = new HashMap<>();
	//----- V0 Rechnungen - dann V0 buchen
	private ArrayList<String> iSachkontenV0List;
	private HashSet<Rechnung> iErkannteNullerRechnungen = new HashSet<>();
	// ------ Rechnungsgruppen ----------------------
	private Map<Person, Map<Bewohner, List<Rechnung>>> iRechnungenGruppiertMap;
	// ----- Report Personenkonten ------------------------
	private SAP_Alloheim_Report_Personenkonto iSap_Alloheim_Report_Personenkonto;

	/**
	 * Konstruktor der Klasse
	 * @param pConnection Eine DanConnection auf die Datenbank.
	 * @param pUebergabeTyp Der Name der InterfaceKlasse, wie er über die Gui/mandant_fibu_nr ausgewählt wurde.
	 */
	public SAP_AlloheimFibu(DanConnection pConnection, String pUebergabeTyp) throws Exception {
		super(pConnection, pUebergabeTyp);
		iBuchungen = new SAP_AlloheimBuchungen(this);
		iPersonenkonten = new SAP_AlloheimPersonenkonten(this);
		iSachkontenV0List = CustomID82247.getSachkontenV0List();
	}
	
	/**
	 * Erkennt Aufteilungmandanten
	 */
	@Override
	protected void initiateInterface() throws Exception {
		//
		// Aufteilungsmandanten werden nicht unterstützt
		//
		if (mandant.getAufteilungKennzeichen()) {
			throw new DanValidationException(resources.getString("exportErrorMessage.keineAufteilungPflegeart"));
		}
		//
		// Basisverzeichnis leeren
		//
		emptyBaseDirectory();
		//
		// super aufrufen
		//
		super.initiateInterface();
	}

	/**
	 * Ausgangsdatei für die Persoen festlegen, dann für die Buchungen.
	 */
	@Override
    protected void initExportdateiBuchungen() throws Exception {
   		File lExportPfad = createFileAndDirectoryIfNecessary();
    	String lBuchungskreisTimestamp = getFiBuParameterValue("MANDANT_FIBU_SAP_ALLOHEIM_BUCHUNGSKREIS") +
    			createDatumFileName() + "_" + lExportPfad.getName();
    	
    	String lPfadBuchungen = lExportPfad.getParent() + DanFile.separator + lBuchungskreisTimestamp;
    	String lPfadPersonen = lPfadBuchungen.replaceAll(lExportPfad.getName(), "DEBSD.txt");
    	//
    	// Dateinamen setzen
    	//
    	setNameOfPersKontoExportFile(lPfadPersonen);
    	setNameOfExportFile(lPfadBuchungen);
	}
	
	/**
	 * Positionen sammeln. Vor jeder Rechnung wird ein Buchungssatz erzeugt. 
	 */
	@Override
	protected boolean schreibeCurrentRechnungsPosition() throws Exception {
		//
		// Rechnungsgruppen einmalig initialisieren
		//
		initRechnungenGruppiertMap();
		//
		// Rechnungssatz ist nicht gesetzt / isNewRechnung ist noch false
		//
		try {
			// A new invoice header record is written whenever the invoice id or debtor number
			// changes, or a new resident starts; otherwise only a position record is appended. The
			// initial value 0 means the first call always writes a header.
			if (!currentRechnungId.equals(currentRechnung.getId()) || !currentDebitorNr.equals(currentDebitorNummer) || isNewBewohner) {
				isNewRechnung = true;
				currentRechnungId = currentRechnung.getId();
				currentDebitorNr = currentDebitorNummer;
				iBuchungen.setModus(SAP_AlloheimBuchungen.MODUS.RECHNUNG);
				// The header goes into the buffer before the position, so every buffered invoice
				// starts with its header record.
				iPositionenBuffer.append(iBuchungen.getBuchungSatz().write());			
			}
			iBuchungen.setModus(SAP_AlloheimBuchungen.MODUS.POSITION);
			iPositionenBuffer.append(iBuchungen.getBuchungSatz().write());
			return true;
		} catch (ExportException e) {
			clearPositionsBuffer();
			return false;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Built only once per export run; finishInterface resets it to null so the next run groups
	 * again.
	 */
	private void initRechnungenGruppiertMap() throws Exception {
		if (iRechnungenGruppiertMap == null) {
			HashMap<Long, Rechnung> lOriginalRechnungen = getOriginalRechnungen();
			//
			// Rechnungen gruppieren um Nullerrechnung zu erkennen
			//
			if (lOriginalRechnungen != null) { 
				// Groups the original invoices by person and resident so isNullerRechnung can
				// match invoices within a group.
				iRechnungenGruppiertMap = AbrechnungAuswahlDialogPanel.getRechnungenGruppiertMap((new ArrayList<Rechnung>(lOriginalRechnungen.values())));
			} else {
				// With no original invoices an empty map is used, so later lookups get no matches
				// instead of a null map.
				iRechnungenGruppiertMap = new HashMap<Person, Map<Bewohner,List<Rechnung>>>();
			}
		}
	}
	
	/**
	 * Steuer- und MwSt-Positionen werden in diesem Buchungsverfahren nicht geschrieben.
	 */
	@Override
	protected boolean schreibeSteuerPosition(RechnungsSteuer steuerposition) throws Exception {
		// Tax positions are accepted but dropped: returning true lets the export go on without
		// writing anything.
		return true;
	}
	
	/**
	 * Die Personenkonten je Debitorennummer in einer Hashtable halten.
	 * Es werden nur Bewohner mit einer Fibu-Kontonummer aufgenommen.
	 */
	public void setPersonenKonten(ArrayList<Bewohner> pBewohnerList) {
		// Keyed by account number, so two residents sharing one number leave only the last in the
		// table.
		personen = new Hashtable<>(pBewohnerList.size());
		for (Bewohner lBewohner : pBewohnerList) {
			if (lBewohner.getFibuKontoNr() != null) {
				personen.put(lBewohner.getFibuKontoNr(), new Personenkonto(lBewohner, lBewohner.getFibuKontoNr(), lBewohner.getId(), false, false, false));	
			}
		}
	}

	/**
	 * Personenkonten exportieren und für den Debitorenstammdaten-Report sammeln.
	 */
	@Override
	public void exportierePersonenkonten() throws Exception {
		// With no person accounts nothing is written and no report object is created, so
		// doAfterPdfExport does nothing.
		if (personen.size() > 0) {
			// Bewohner der Personenkonten sammeln
			ArrayList<Bewohner> lBewohnerList = getBewohnerList();

			//-------------------------------------------
			// Kostentraegerbeziehungen der PersonenQuery lesen
			//-------------------------------------------
			readKostentraegerbeziehungen(lBewohnerList);
			//---------------------------------------
			// Finde alle verknüpften Anträge
			//---------------------------------------
			readggfAntraege(lBewohnerList);
			StringBuffer lPersonenBuffer = new StringBuffer();
			iSap_Alloheim_Report_Personenkonto = new SAP_Alloheim_Report_Personenkonto(lBewohnerList);
			//
			// Export starten
			//
			for (Object debNr : personen.keySet()) {
				try {
					Personenkonto persKonto = personen.get(debNr);
					Person person = persKonto.getPerson();
				
					Person lRechnEmpfaenger = null;
					if (person instanceof Bewohner) {
						// For a resident, the last self-paying invoice recipient supplies the bank
						// data; if there is none, the resident itself is used.
						lRechnEmpfaenger = RechnungsempfaengerHistorie.getLetztenSelbstzahlerEmpfaenger(person.getId());
					} 
					if (lRechnEmpfaenger == null) {
						lRechnEmpfaenger = person;
					}
					Bankverbindung lBankverbindung = getBankverbindung(lRechnEmpfaenger, person.getId(), this);
					// The account record and the report row both read the values set here, so this
					// must come before write and addDaten.
					iPersonenkonten.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
					//
					// Personen exportieren
					//
					lPersonenBuffer.append(iPersonenkonten.write());
					iSap_Alloheim_Report_Personenkonto.addDaten(this, iPersonenkonten, persKonto, lRechnEmpfaenger);
					//
					// Status und Timestamp setzen nach erfolgreichem Export.
					//
					person.setFibuExportStatus(Person.EXPORT_STATUS_EXPORTIERT);
					person.setFibuTimestamp(Uhr.getTime());
					exportiertePersonen.put(person.getId(), person);
				} catch (ExportException ex) {
					addExportErrorMessage(ex.getMessage());
				}
			}
			//
			// Personenbuffer in den Ausgabebuffer übernehmen und schließen.
			//
			if (lPersonenBuffer.length() > 0) {
				initiatePersonenkontenInterface();	
				persKontoOutputBuffer.append(lPersonenBuffer);
				finishPersonenkontenInterface();
			}
		}
	}
	
	private ArrayList<Bewohner> getBewohnerList() {
		ArrayList<Bewohner> lBewohnerList = new ArrayList<Bewohner>();
		for (Object debNr : personen.keySet()) {
			Person lPerson = personen.get(debNr).getPerson();
			if (lPerson instanceof Bewohner) {
				lBewohnerList.add((Bewohner) lPerson);
			}
		}
		return lBewohnerList;
	}

	/**
	 * Kostentraegerbeziehungen der Bewohner zum heutigen Stichtag lesen.
	 * 
	 * @param pBewohnerList Die Bewohner, für die KTB gesucht werden.
	 */
	private void readKostentraegerbeziehungen(ArrayList<Bewohner> pBewohnerList) throws Exception {
		if (!pBewohnerList.isEmpty()) {
			DanDate lStichtag = Uhr.getTime();
			// Start and end of the period are both today, so only relations valid today are read.
			iKostentraegerBeziehungMap = KostentraegerBeziehung.queryAllKostentraegerBeziehungen(pBewohnerList, lStichtag, lStichtag);
		}
	}
	
	/**
	 * Die Sozialhilfeanträge der Bewohner lesen.
	 */
	private void readggfAntraege(ArrayList<Bewohner> pBewohnerList) throws Exception {
		iQueryAntreage = Antrag.querySozialhilfeAntraegeFuerFIBU(pBewohnerList);
	}

	/**
	 * Den zum Bewohner passenden Antrag holen, sonst null.
	 */
	protected Antrag getAntragForBewohner(Bewohner pBewohner) {
		// Returns the first matching application in query order; null if none was read or none
		// matches.
		if (iQueryAntreage != null) {
			for (Antrag lAntrag : iQueryAntreage) {
				if (pBewohner.equals(lAntrag.getBewohner())) {
					return lAntrag;
				}
			}
		}
		return null;
	}
	
	@Override
	public boolean canExportSteuerPositionen() {
		return true;
	}
	
	/**
	 * Es kann keine Zahlungen nachgetragen werden.
	 * @return false
	 */
	@Override
	public boolean canExportZahlungen() throws Exception {
		return false;
	}

	/**
	 * Es kann keine Zahlungen schreiben.
	 * @return false
	 */
	@Override
	protected boolean schreibeCurrentZahlung() throws Exception {
		return false;
	}
	
	@Override
	protected boolean loescheCurrentRechnung() throws Exception {
		//
		// Rechnungsbuffer löschen
		//
		iPositionenBuffer = new StringBuilder();
		// The buffered invoice is discarded, and false is returned.
		return false;
	}	
	
	/**
	 * Rechnung in den Ausgabebuffer schreiben.
	 */
	@Override
	protected boolean schreibeCurrentRechnung() throws Exception {
		// Positionen der Rechnung in den Ausgabebuffer übernehmen
		outputBuffer.append(iPositionenBuffer);
		// Cleared after copying so the next invoice does not repeat these positions.
		clearPositionsBuffer();
		return true;
	}

	/**
	 * Schnittstelle abschließen, Zwischenstände zurücksetzen und eine leere Ausgabedatei löschen.
	 */
	@Override
	protected void finishInterface() throws Exception {
		super.finishInterface();
		iKostentraegerBeziehungMap = new HashMap<Long,ArrayList<KostentraegerBeziehung>>();
		iErkannteNullerRechnungen = new HashSet<Rechnung>();
		iRechnungenGruppiertMap = null;
		// An export that wrote no bookings leaves no empty file behind.
		if (outputFile.length() == 0) {
			outputFile.delete();
		}
	}
	
	/**
	 * Positionsbuffer leeren.
	 */
	private void clearPositionsBuffer() {
		iPositionenBuffer = new StringBuilder();
	}
	
	public RechnungQueryCache getRechnungQueryCache() {
		return iRechnungQueryCache;
	}

	public HashMap<Long, ArrayList<KostentraegerBeziehung>> getKostentraegerBeziehungMap() {
		return iKostentraegerBeziehungMap;
	}

	/**
	 * Prüft, ob das aktuelle Sachkonto in der V0-Liste steht.
	 */
	protected boolean isVorsteuerV0() throws Exception {
		// Accounts are compared as strings, so the list entries must match the account number's
		// toString form.
		if (iSachkontenV0List != null && !iSachkontenV0List.isEmpty() && 
			iSachkontenV0List.contains(getSachkonto().getSachkontoNr().toString())) {
			return true;
		}
		return false;
	}

	protected boolean isNullerRechnung() {
		// Neither cancelled nor a cancellation: decided by the grouping; the set collects invoices
		// already detected.
		if (!Boolean.TRUE.equals(currentRechnung.getStorniert()) && !currentRechnung.isStornoRechnung()) {
			return AbrechnungAuswahlDialogPanel.isNullerRechnung(currentRechnung, iRechnungenGruppiertMap, iErkannteNullerRechnungen);
		} else if (Boolean.TRUE.equals(currentRechnung.getStorniert())) { // Rechnung, die storniert wurde; ggf. in dieser Abrechnung stornoRechnung enthalten?
			// A cancelled invoice counts as zero invoice if its cancellation invoice is in the
			// same original set.
			if (getOriginalRechnungen() != null) {
				for (Rechnung lRechnung : getOriginalRechnungen().values()) {
					if (DanUtil.equals(lRechnung.getGutschriftFuerRechnung(), currentRechnung))
						return true;
				}
			}
		} else { // Rechnung ist eine Gutschrift; ist die Originalrechnung dabei?
			Rechnung lGutschriftFuerRechnung = currentRechnung.getGutschriftFuerRechnung();
			// A credit note counts as zero invoice if the invoice it cancels is in the same
			// original set.
			if (getOriginalRechnungen() != null && getOriginalRechnungen().containsKey(lGutschriftFuerRechnung.getId())) {
				return true;
			}
		}
		return false;
	}
	
	public void doAfterPdfExport(boolean pMitPreview) throws Exception {
		if (iSap_Alloheim_Report_Personenkonto != null) {
			String lReportFile = null;
			if (!pMitPreview && getNameOfExportFile() != null) {
				// The PDF name is derived from the export file by replacing "FIBU" plus extension;
				// in preview mode it stays null and the report is only shown.
				lReportFile = getNameOfExportFile().replaceAll("FIBU"+getNameOfExportFileExtension(), "Debitorenstammdaten.pdf"); 
			}
			iSap_Alloheim_Report_Personenkonto.startReport(lReportFile);
			// Cleared so the report is printed only once per export.
			iSap_Alloheim_Report_Personenkonto = null;
		}
	}	
}
