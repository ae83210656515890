/*
 * Holds the two record layouts of the booking file: a K header per invoice on the debtor, and a P
 * line per item on the revenue account. getBuchungSatz hands out one of them by mode. The nested
 * classes are static and know nothing of the mode; getBuchungSatz alone selects by iModus, so the
 * caller sets the mode before fetching the record. Both layouts report a missing required field
 * with the current invoice number.
 */
package dan.finanz.interfaces.sap_Alloheim;

import dan.finanz.interfaces.util.SAPSatz;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.RechnungsPosition;

/**
 * Buchungssaetze: je Rechnung (bzw. Teil einer Sammelrechnung) ein Kopfsatz K auf dem Debitor, dann je Position ein
 * Satz P auf dem Erloeskonto. Belegart DR Rechnung, DG Gutschrift; Steuerkennzeichen V0 fuer die Sachkonten der V0-Liste;
 * NULLER X fuer Rechnungen, die sich mit ihrem Storno aufheben.
 */
public class SAP_AlloheimBuchungen
{
	public enum MODUS
	{
		RECHNUNG, POSITION
	}

	private final Kopfsatz iKopfsatz;
	private final Positionssatz iPositionssatz;
	private MODUS iModus = MODUS.RECHNUNG;

	public SAP_AlloheimBuchungen(SAP_AlloheimFibu pFibu)
	{
		iKopfsatz = new Kopfsatz(pFibu);
		iPositionssatz = new Positionssatz(pFibu);
	}

	public void setModus(MODUS pModus)
	{
		iModus = pModus;
	}

	/** Der Satz des aktuellen Modus */
	public SAPSatz<SAP_AlloheimFibu> getBuchungSatz()
	{
		return iModus == MODUS.RECHNUNG ? iKopfsatz : iPositionssatz;
	}

	/**
	 * Fills <FELD> and <RECH_NR> of the shared message text; a missing invoice number prints as
	 * "null".
	 */
	private static String getMeldung(SAP_AlloheimFibu pFibu, String pFeld)
	{
		return DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.finanzbuchhaltung").getString("exportErrorMessage.sap.pflichtfeld")
			.replace("<FELD>", pFeld).replace("<RECH_NR>", String.valueOf(pFibu.getCurrentRechnung().getNummer()));
	}

	private static class Kopfsatz extends SAPSatz<SAP_AlloheimFibu>
	{
		Kopfsatz(SAP_AlloheimFibu pFibu)
		{
			super(pFibu);
			feld("SATZART", 1, true, pF -> "K");
			feld("BUKRS", 4, true, pF -> pF.getFiBuParameterValue("MANDANT_FIBU_SAP_ALLOHEIM_BUCHUNGSKREIS"));
			feld("BLDAT", 10, true, pF -> pF.getCurrentRechnung().getDatum());
			// The posting date also reads the current item's gueltigVon, so an item must be
			// current when the header is written.
			feld("BUDAT", 10, true, pF -> pF.getBuchungsdatum(pF.getCurrentRechnung().getDatum(), pF.getCurrentRechnungsPosition().getGueltigVon()));
			feld("BLART", 2, true, pF -> pF.getCurrentRechnung().isStornoRechnung() ? "DG" : "DR");
			feld("XBLNR", 16, true, pF -> pF.getCurrentRechnung().getNummer());
			feld("KUNNR", 10, true, pF -> pF.getCurrentDebitorenNr());
			// The Money is handed over as it is, sign included; no sign removal or comma
			// formatting happens in this class.
			feld("WRBTR", 16, true, pF -> pF.getCurrentRechnung().getGesamtSumme());
			// X for an invoice that isNullerRechnung reports; otherwise the field stays empty.
			feld("NULLER", 1, false, pF -> pF.isNullerRechnung() ? "X" : null);
			feld("BKTXT", 25, false, pF -> pF.getBuchungstextRechnung());
		}

		@Override
		protected String getMeldungPflichtfeldFehlt(String pFeld)
		{
			return getMeldung(iFibu, pFeld);
		}
	}

	private static class Positionssatz extends SAPSatz<SAP_AlloheimFibu>
	{
		Positionssatz(SAP_AlloheimFibu pFibu)
		{
			super(pFibu);
			feld("SATZART", 1, true, pF -> "P");
			feld("HKONT", 10, true, pF -> pF.getErloeskonto(pF.getSachkonto().getSachkontoNr()));
			feld("WRBTR", 16, true, pF -> pF.getCurrentRechnungsPosition().getGesamtSumme());
			feld("MWSKZ", 2, false, pF -> getSteuerkennzeichen(pF));
			feld("KOSTL", 10, false, pF -> pF.getCurrentRechnungsPosition().getKostenstelle());
			feld("SGTXT", 50, false, pF -> pF.getBuchungstextPosition());
		}

		/**
		 * isVorsteuerV0 takes precedence, giving V0 even when the item has its own tax. Otherwise
		 * the result is the tax key of the item's RechnungsSteuer, or empty when it has none.
		 */
		private static Object getSteuerkennzeichen(SAP_AlloheimFibu pFibu) throws Exception
		{
			if (pFibu.isVorsteuerV0())
			{
				return "V0";
			}
			RechnungsPosition lPosition = pFibu.getCurrentRechnungsPosition();
			return lPosition.getRechnungsSteuer() == null ? null : lPosition.getRechnungsSteuer().getUmsatzsteuer().getSteuerSchluessel();
		}

		@Override
		protected String getMeldungPflichtfeldFehlt(String pFeld)
		{
			return getMeldung(iFibu, pFeld);
		}
	}
}
