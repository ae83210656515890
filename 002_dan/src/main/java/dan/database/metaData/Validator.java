package dan.database.metaData;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionParameter;

/**
 * Pruefung einer Zeile vor dem Speichern, von der Tabelle (setValidator) bei jedem Einfuegen und
 * Aendern aufgerufen. Eine Unterklasse ueberschreibt eine der beiden validate-Methoden (oder keine).
 */
public abstract class Validator<T extends BusinessObject> {

	/**
	 * The table calls this variant; the default ignores connection and table and forwards to the
	 * short one, so overriding either one suffices.
	 */
	public void validate(DanConnection pDanConnection, TableDescription pTable, T pBusinessObject, TransactionParameter pTransPara) throws Exception {
		validate(pBusinessObject, pTransPara);
	}

	/** Ohne Ueberschreibung gibt es nichts zu pruefen (z. B. ein Validator, der nur nach dem Lesen Werte setzt). */
	public void validate(T pBusinessObject, TransactionParameter pTransPara) throws Exception {
	}
}
