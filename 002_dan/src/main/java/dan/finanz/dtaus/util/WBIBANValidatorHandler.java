package dan.finanz.dtaus.util;

import java.math.BigInteger;

import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.gui.DanTextField;

/** Prueft vor dem Speichern die Pruefziffer einer IBAN (ISO 13616, Modulo 97); eine falsche meldet die Maske, und das Speichern bricht ab. */
public class WBIBANValidatorHandler {

	private final BasicController iController;

	public WBIBANValidatorHandler(BasicController pController) {
		iController = pController;
	}

	/** pPruefen: nur wenn das Feld pFeld angezeigt wird (sonst kann die IBAN dort nicht berichtigt werden); eine leere IBAN gilt */
	public void validateChecksum(String pIban, DanTextField pFeld, boolean pPruefen) throws DanAbbruchException {
		// Nothing is checked when the field is not shown or the IBAN is null or blank.
		if (!pPruefen || pIban == null || pIban.trim().isEmpty() || isPruefzifferRichtig(pIban)) {
			return;
		}
		AbstractController.showWarningMessageBox("Die IBAN \"" + pIban + "\" ist ungültig (falsche Prüfziffer).", iController.getBasicWindow());
		// The focus goes to the field for correction; the exception then aborts the save.
		pFeld.requestFocusInWindow();
		throw new DanAbbruchException("IBAN ungültig: " + pIban);
	}

	static boolean isPruefzifferRichtig(String pIban) {
		String lIban = pIban.replace(" ", "").toUpperCase();
		// Two letters, two check digits, then 1 to 30 letters or digits, so at most 34 characters.
		if (!lIban.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{1,30}")) {
			return false;
		}
		StringBuilder lZiffern = new StringBuilder();
		// The first four characters move to the end. Letters become two digits (A=10 … Z=35) and
		// digits stay: "DE" gives "1314".
		for (char lZeichen : (lIban.substring(4) + lIban.substring(0, 4)).toCharArray()) {
			lZiffern.append(Character.digit(lZeichen, 36));
		}
		// The number can run to about 68 digits, beyond long, hence BigInteger. The check digits
		// are right when the remainder is 1.
		return new BigInteger(lZiffern.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
	}
}
