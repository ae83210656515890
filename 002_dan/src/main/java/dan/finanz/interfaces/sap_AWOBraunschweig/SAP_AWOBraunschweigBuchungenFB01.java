/*
 * Builds the FB01 document header record for either an invoice or a payment, depending on iModus.
 * The field lambdas read the mode at evaluation time, so the caller sets it via setModus before
 * writing. Currency is fixed to EUR, and the company code comes from the Mandant's parameter
 * MANDANT_FIBU_SAP_AWO_BUCHUNGSKREIS.
 */
package dan.finanz.interfaces.sap_AWOBraunschweig;

import dan.finanz.interfaces.util.SAPSatz;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Rechnung;

/**
 * Belegkopf (Transaktion FB01) einer Rechnung bzw. Zahlung: Belegdatum, Belegart (DR Rechnung, DG Gutschrift, DZ
 * Zahlung), Buchungskreis, Buchungsdatum, Waehrung, Referenz (Rechnungsnummer) und Kopftext.
 */
public class SAP_AWOBraunschweigBuchungenFB01
{
	public enum MODUS
	{
		RECHNUNG, ZAHLUNG
	}

	private final Satz iSatz;
	private MODUS iModus = MODUS.RECHNUNG;

	public SAP_AWOBraunschweigBuchungenFB01(SAP_AWOBraunschweigFibu pFibu)
	{
		iSatz = new Satz(pFibu);
	}

	public void setModus(MODUS pModus)
	{
		iModus = pModus;
	}

	public SAPSatz<SAP_AWOBraunschweigFibu> getBuchungSatz()
	{
		return iSatz;
	}

	private class Satz extends SAPSatz<SAP_AWOBraunschweigFibu>
	{
		Satz(SAP_AWOBraunschweigFibu pFibu)
		{
			super(pFibu);
			feld("SATZART", 5, true, pF -> "FB01");
			feld("BLDAT", 10, true, pF -> iModus == MODUS.ZAHLUNG ? pF.getCurrentZahlung().getBelegDatum() : pF.getCurrentRechnung().getDatum());
			// A payment gives DZ; otherwise a storno invoice gives DG and any other invoice DR.
			feld("BLART", 2, true, pF -> iModus == MODUS.ZAHLUNG ? "DZ" : (pF.getCurrentRechnung().isStornoRechnung() ? "DG" : "DR"));
			feld("BUKRS", 4, true, pF -> pF.getFiBuParameterValue("MANDANT_FIBU_SAP_AWO_BUCHUNGSKREIS"));
			// For payments both dates are the payment's Belegdatum. For invoices, getBuchungsdatum
			// also reads the current item's gueltigVon, so an item must be current even when the
			// header is written.
			feld("BUDAT", 10, true, pF -> iModus == MODUS.ZAHLUNG ? pF.getCurrentZahlung().getBelegDatum()
				: pF.getBuchungsdatum(pF.getCurrentRechnung().getDatum(), pF.getCurrentRechnungsPosition().getGueltigVon()));
			feld("WAERS", 3, true, pF -> "EUR");
			feld("XBLNR", 16, true, pF -> getRechnung(pF).getNummer());
			feld("BKTXT", 25, false, pF -> iModus == MODUS.ZAHLUNG ? pF.getCurrentZahlung().getBuchungsText() : pF.getBuchungstextRechnung());
		}

		/**
		 * Shared by XBLNR and the error message, so both cite the same invoice.
		 */
		private Rechnung getRechnung(SAP_AWOBraunschweigFibu pFibu)
		{
			return iModus == MODUS.ZAHLUNG ? pFibu.getCurrentZahlung().getRechnung() : pFibu.getCurrentRechnung();
		}

		@Override
		protected String getMeldungPflichtfeldFehlt(String pFeld)
		{
			return DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.finanzbuchhaltung").getString("exportErrorMessage.sap.pflichtfeld")
				.replace("<FELD>", pFeld).replace("<RECH_NR>", String.valueOf(getRechnung(iFibu).getNummer()));
		}
	}
}
