package dan.database.metaData;

import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanBit;

/** Ein Bit einer DanBit-Spalte als eigene Spalte (wahr/falsch) */
public class FunctionColumnDanBit extends FunctionColumn {

	private final String iBitColumnName;
	private final int iBit;

	public FunctionColumnDanBit(String pName, TableDescription pTable, String pBitColumnName, int pBit) {
		this(pName, pTable, pBitColumnName, pBit, "label." + pName);
	}

	public FunctionColumnDanBit(String pName, TableDescription pTable, String pBitColumnName, int pBit, String pLabelKey) {
		// Length 1 and type Boolean. The bit column is the only column the value is computed from.
		super(pName, pTable, 1, Boolean.class, new String[] { pBitColumnName }, pLabelKey);
		iBitColumnName = pBitColumnName;
		iBit = pBit;
	}

	/** Ob das Bit gesetzt ist (ohne Wert der Spalte: nein) */
	@Override
	public Object getValue(BusinessObject pBusinessObject) {
		// The column value must be a DanBit or null. Any other type throws ClassCastException.
		DanBit lBits = (DanBit) pBusinessObject.getValue(iBitColumnName);
		return Boolean.valueOf(lBits != null && lBits.getBit(iBit));
	}
}
