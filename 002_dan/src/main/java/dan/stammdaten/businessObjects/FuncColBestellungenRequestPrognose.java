/*
 * Supplies a future reference date for a stock forecast. A reference date earlier than now is
 * raised to now.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.util.DanDate;

/** Der erwartete Bestand zum Stichtag, von jetzt aus gerechnet. */
public class FuncColBestellungenRequestPrognose extends FuncColBestellungenRequest {

	private final DanDate iStichtag;

	public FuncColBestellungenRequestPrognose(AerztlicheVerordnung pVerordnung, DanConnection pDanConnection, DanDate pJetzt, DanDate pStichtag) {
		super(pVerordnung, pDanConnection);
		// For example, with now on 10 April and pStichtag on 1 April, the reference date becomes
		// 10 April; 20 April stays as it is.
		iStichtag = pStichtag.isSmallerThan(pJetzt) ? pJetzt : pStichtag;
	}

	@Override
	public DanDate getStichtag() {
		return iStichtag;
	}
}
