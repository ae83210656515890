/*
 * Builds the BBSEG line-item record for invoices, invoice items and payments from the current
 * objects of SAP_AWOBraunschweigFibu. A single Satz is built once, and its field lambdas read
 * iModus only when they are evaluated. So the caller sets the mode with setModus before each
 * record, and the same instance then yields the debtor, revenue or bank line.
 */
package dan.finanz.interfaces.sap_AWOBraunschweig;

import dan.finanz.interfaces.util.SAPSatz;
import dan.shared.DanProgram;
import dan.util.Money;

/**
 * Belegposition (BBSEG) mit Buchungsschluessel, Konto, Betrag (ohne Vorzeichen), Steuerkennzeichen, Kostenstelle und
 * Text: Rechnung: Debitor 01 (Gutschrift 11), Position: Erloeskonto 50 (Gutschrift 40); Zahlung: Bankkonto 40 und
 * Debitor 15, bei einer Zahlung auf der Sollseite umgekehrt 50 und 01.
 */
public class SAP_AWOBraunschweigBuchungenBBSEG
{
	public enum MODUS
	{
		RECHNUNG, POSITION, ZAHLUNG, ZAHLUNG_POSITION
	}

	private final Satz iSatz;
	private MODUS iModus = MODUS.RECHNUNG;

	public SAP_AWOBraunschweigBuchungenBBSEG(SAP_AWOBraunschweigFibu pFibu)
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
			feld("SATZART", 5, true, pF -> "BBSEG");
			feld("NEWBS", 2, true, pF -> getBuchungsschluessel(pF));
			feld("NEWKO", 17, true, pF -> getKonto(pF));
			// Amount without sign, two decimals and a comma as separator: -1234.5 gives "1234,50";
			// toPlainString keeps exponent notation out.
			feld("WRBTR", 16, true, pF -> getBetrag(pF).getWert().abs().setScale(2).toPlainString().replace('.', ','));
			// Tax key only for an item that carries a RechnungsSteuer; every other mode leaves it
			// null.
			feld("MWSKZ", 2, false, pF -> (iModus == MODUS.POSITION && pF.getCurrentRechnungsPosition().getRechnungsSteuer() != null)
				? pF.getCurrentRechnungsPosition().getRechnungsSteuer().getUmsatzsteuer().getSteuerSchluessel() : null);
			feld("KOSTL", 10, false, pF -> iModus == MODUS.POSITION ? pF.getCurrentRechnungsPosition().getKostenstelle() : null);
			// Both payment modes take the payment's own Buchungstext.
			feld("SGTXT", 50, false, pF -> iModus == MODUS.POSITION ? pF.getBuchungstextPosition()
				: (iModus == MODUS.RECHNUNG ? pF.getBuchungstextRechnung() : pF.getCurrentZahlung().getBuchungsText()));
		}

		private Money getBetrag(SAP_AWOBraunschweigFibu pFibu)
		{
			switch (iModus)
			{
				case RECHNUNG:
					return pFibu.getCurrentRechnung().getGesamtSumme();
				case POSITION:
					return pFibu.getCurrentRechnungsPosition().getGesamtSumme();
				default:
					return pFibu.getCurrentZahlung().getBetrag();
			}
		}

		/**
		 * For invoices and items the key follows the sign of getBetrag: a negative invoice total
		 * gives 11, a negative item 40. Payments go by isSollKontoseite instead: the bank line
		 * (ZAHLUNG) gets 50 or 40, and the debtor line (ZAHLUNG_POSITION, the default branch) 01
		 * or 15.
		 */
		private String getBuchungsschluessel(SAP_AWOBraunschweigFibu pFibu)
		{
			boolean lPositiv = !getBetrag(pFibu).isNegativ();
			switch (iModus)
			{
				case RECHNUNG:
					return lPositiv ? "01" : "11";
				case POSITION:
					return lPositiv ? "50" : "40";
				case ZAHLUNG:
					return pFibu.getCurrentZahlung().isSollKontoseite() ? "50" : "40";
				default:
					return pFibu.getCurrentZahlung().isSollKontoseite() ? "01" : "15";
			}
		}

		private Object getKonto(SAP_AWOBraunschweigFibu pFibu) throws Exception
		{
			switch (iModus)
			{
				case POSITION:
					return pFibu.getErloeskonto(pFibu.getSachkonto().getSachkontoNr());
				case ZAHLUNG:
					return pFibu.getCurrentBankkontoFibuNummer();
				// RECHNUNG and ZAHLUNG_POSITION both post to the debtor number.
				default:
					return pFibu.getCurrentDebitorenNr();
			}
		}

		@Override
		protected String getMeldungPflichtfeldFehlt(String pFeld)
		{
			// In both payment modes the invoice number comes from the payment's invoice;
			// String.valueOf turns a missing number into "null".
			return DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.finanzbuchhaltung").getString("exportErrorMessage.sap.pflichtfeld")
				.replace("<FELD>", pFeld).replace("<RECH_NR>", String.valueOf(iModus == MODUS.RECHNUNG || iModus == MODUS.POSITION
					? iFibu.getCurrentRechnung().getNummer() : iFibu.getCurrentZahlung().getRechnung().getNummer()));
		}
	}
}
