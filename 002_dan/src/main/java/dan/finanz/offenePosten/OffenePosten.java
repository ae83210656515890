package dan.finanz.offenePosten;

import java.math.BigDecimal;
import java.util.Arrays;

import dan.database.DanConnection;
import dan.database.implementation.DMLCommand;
import dan.database.implementation.DanResultSet;
import dan.database.metaData.PreCommitValidator;
import dan.database.metaData.PreTransactionZustandCache;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.TransactionParameter;

/**
 * Offene Posten einer Rechnung: die Rechnung, ihre Stornorechnungen und die Zahlungen darauf. Die
 * ausgezifferten Posten gleichen sich aus, ihr Saldo ist null.
 */
public class OffenePosten {

	/**
	 * Adds the ausgezifferte invoice and its Stornorechnungen to their ausgezifferte,
	 * non-cancelled payments. Soll payments add and all others subtract. COALESCE turns an empty
	 * side into 0. Example: an invoice of 100.00 and a Haben payment of 100.00 give 100.00 -
	 * 100.00 = 0.
	 */
	private static final String SQL_SALDO_AUSGEZIFFERT = "SELECT"
			+ " (SELECT COALESCE(SUM(RECG_GESAMT_SUMME), 0) FROM RECHNUNGEN"
			+ "   WHERE (RECG_ID = ? OR GUTSCHRIFT_FUER_ID = ?) AND RECG_AUSGEZIFFERT_KZ = ?)"
			+ " + (SELECT COALESCE(SUM(CASE WHEN ZAHL_SOLL_KZ = ? THEN ZAHL_BETRAG ELSE -ZAHL_BETRAG END), 0) FROM ZAHLUNGEN"
			+ "   WHERE ZAHL_RECG_ID IN (SELECT RECG_ID FROM RECHNUNGEN WHERE RECG_ID = ? OR GUTSCHRIFT_FUER_ID = ?)"
			+ "   AND ZAHL_AUSGEZIFFERT_KZ = ? AND ZAHL_STORNIERT_KZ = ?) AS SALDO";

	/**
	 * Die Pruefungen vor dem Commit, dass die ausgezifferten Posten der Rechnung (bei einer Stornorechnung:
	 * der stornierten Rechnung) den Saldo null haben: [0] beim Schreiben, [1] beim Loeschen.
	 */
	public static PreCommitValidator<?>[] getSaldoPreCommitValidators(Rechnung pRechnung, DanConnection pDanConnection,
			PreTransactionZustandCache pCache, TransactionParameter pTransPara) {
		// Callers rely on the index: [0] covers INSERT and UPDATE, [1] covers DELETE.
		return new PreCommitValidator<?>[] {
				new SaldoNullValidator(pRechnung, new DMLCommand.CMD[] { DMLCommand.CMD.INSERT, DMLCommand.CMD.UPDATE }, pCache, pDanConnection, pTransPara),
				new SaldoNullValidator(pRechnung, new DMLCommand.CMD[] { DMLCommand.CMD.DELETE }, pCache, pDanConnection, pTransPara) };
	}

	/** Der Saldo der ausgezifferten Posten zur Rechnung mit der ID pRechnungId, wie ihn die Datenbank jetzt hat */
	static BigDecimal getSaldoAusgeziffert(DanConnection pDanConnection, Long pRechnungId) throws Exception {
		// The eight values must follow the placeholders in order: ID twice, TRUE for the invoice
		// flag, TRUE for the Soll flag, ID twice, TRUE for ausgeziffert, FALSE for storniert.
		DanResultSet lResult = pDanConnection.executeQuery(SQL_SALDO_AUSGEZIFFERT,
				Arrays.asList(pRechnungId, pRechnungId, Boolean.TRUE, Boolean.TRUE, pRechnungId, pRechnungId, Boolean.TRUE, Boolean.FALSE));
		try {
			// The outer SELECT has no FROM clause and yields exactly one row, so the result of
			// next() is not checked.
			lResult.next();
			return lResult.getBigDecimalNotNullForMoney("SALDO");
		} finally {
			lResult.close();
		}
	}

	private static class SaldoNullValidator extends PreCommitValidator<Rechnung> {

		SaldoNullValidator(Rechnung pRechnung, DMLCommand.CMD[] pCommands, PreTransactionZustandCache pCache, DanConnection pDanConnection,
				TransactionParameter pTransPara) {
			super(pRechnung, pCommands, pCache, pDanConnection, pTransPara);
		}

		/** Die Rechnung, zu der die Posten gehoeren: bei einer Stornorechnung die stornierte */
		private Long getRechnungId() {
			Rechnung lStorniert = iBusinessObject.getGutschriftFuerRechnung();
			return lStorniert != null ? lStorniert.getId() : iBusinessObject.getId();
		}

		@Override
		public String buildId(DanConnection pDanConnection) {
			// A Stornorechnung and the invoice it cancels produce the same id. Without any ID the
			// interim ID keeps unsaved invoices apart.
			return OffenePosten.class.getName() + "#SaldoNull#" + (getRechnungId() != null ? getRechnungId() : iBusinessObject.getInterimId());
		}

		@Override
		protected void validateInternal(DanConnection pDanConnection) throws Exception {
			Long lRechnungId = getRechnungId();
			// With no ID there is nothing stored to sum, so the check passes.
			if (lRechnungId == null) {
				return;
			}
			BigDecimal lSaldo = getSaldoAusgeziffert(pDanConnection, lRechnungId);
			// signum ignores scale, so 0.00 and 0 both count as balanced.
			if (lSaldo.signum() != 0) {
				throw new DanRowValidationException(0, iBusinessObject, "Die ausgezifferten Posten der Rechnung "
						+ (iBusinessObject.getNummer() != null ? iBusinessObject.getNummer() + " " : "") + "gleichen sich nicht aus (Saldo " + lSaldo + ").");
			}
		}
	}
}
