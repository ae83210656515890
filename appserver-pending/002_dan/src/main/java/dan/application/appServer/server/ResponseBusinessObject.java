package dan.application.appServer.server;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Stornierbar;
import dan.util.DanDate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Antwortet mit den Business-Objekten einer Klasse als XML-Liste (&lt;bolist&gt;): je Objekt ein Element mit dem
 * GEOCON-Namen der Tabelle, der ID, dem Mandanten und den Spalten mit GEOCON-Namen. Objekte eines Mandanten, dessen
 * Dienstplan-Installations-ID nicht zur Anfrage passt, fehlen. Ohne Klasse (im ambulanten Modul) ist die Liste leer.
 * Verlangt die Anfrage application/zip, kommt das XML gezippt.
 */
public class ResponseBusinessObject extends Response {

	public static final String MIMETYPE_XML = "text/xml";
	public static final String MIMETYPE_ZIP = "application/zip";
	public static final String MAND_ID = "mandID";

	protected final Class<? extends BusinessObject> iClass;
	private String iWhereClause;
	private boolean iWriteId = true;
	private boolean iWriteMandant = true;

	public ResponseBusinessObject(Class<? extends BusinessObject> pClass, Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData,
			Integer pDanInstallId) {
		super(pSocket, pAppServer, pData, pDanInstallId);
		iClass = pClass;
	}

	public ResponseBusinessObject(Class<? extends BusinessObject> pClass, Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData) {
		this(pClass, pSocket, pAppServer, pData, null);
	}

	public void setWhereClause(String pWhereClause) {
		iWhereClause = pWhereClause;
	}

	public void setWriteId(boolean pWriteId) {
		iWriteId = pWriteId;
	}

	public void setWriteMandant(boolean pWriteMandant) {
		iWriteMandant = pWriteMandant;
	}

	@Override
	public void respond() throws Exception {
		DanConnection lDanConnection = DanConnection.getDanConnection();
		try {
			Application.getInstance(lDanConnection);
			lDanConnection.connectGeocon();
			outln(XML_HEADER);
			outln("<bolist" + (iDanInstallId == null ? "" : " " + DAN_INSTALL_ID_KEY + "=" + getValueString(false, iDanInstallId)) + ">");
			if (iClass != null) {
				TableDescription lTable = BusinessObject.getTableDescription(iClass);
				ArrayList<ColumnDescription> lColumns = getGeoconColumns(lTable);
				ColumnDescription lMandColumn = lTable.isHatMandantenspalte() ? lTable.getColumn(lTable.getMandantColumn()) : null;
				outln(lColumns, queryBusinessObjects(lColumns, lTable, lMandColumn, lDanConnection), lTable, lMandColumn);
			}
			outln("</bolist>");
		} finally {
			lDanConnection.disconnect();
		}
		sendBody();
	}

	/** Die Objekte der Klasse (ohne stornierte) zur Where-Bedingung, deren Mandant zur Dienstplan-Installation passt */
	protected ArrayList<BusinessObject> queryBusinessObjects(ArrayList<ColumnDescription> pGeoconColumns, TableDescription pTable,
			ColumnDescription pMandColumn, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(iClass);
		lQuery.setNeedsAWhereClause(false);
		String lWhere = iWhereClause;
		if (Stornierbar.class.isAssignableFrom(iClass)) {
			String lNichtStorniert = pDanConnection.getDatabaseFormatter().formatWhereBoolean(pTable.getAlias() + "_STORNIERT_KZ", Boolean.FALSE);
			lWhere = lWhere == null ? lNichtStorniert : "(" + lWhere + ") AND " + lNichtStorniert;
		}
		lQuery.setWhereClause(lWhere);
		lQuery.addOrderByField(pTable.getAlias() + "_ID");
		ArrayList<BusinessObject> lListe = lQuery.executeQuery(pDanConnection);
		HashMap<Long, Boolean> lPasst = new HashMap<Long, Boolean>();
		ArrayList<BusinessObject> lReturn = new ArrayList<BusinessObject>();
		for (BusinessObject lBO : lListe) {
			Long lMandId = lBO instanceof Mandant ? lBO.getId() : getMandId(lBO, pMandColumn);
			if (lMandId == null || lPasst.computeIfAbsent(lMandId, pId -> checkDienstplanInstallIds(pId, pDanConnection))) {
				lReturn.add(lBO);
			}
		}
		return lReturn;
	}

	protected void outln(ArrayList<ColumnDescription> pGeoconColumns, ArrayList<? extends BusinessObject> pBOListe, TableDescription pTable,
			ColumnDescription pMandColumn) throws Exception {
		for (BusinessObject lBO : pBOListe) {
			StringBuilder lRow = new StringBuilder("<" + pTable.getGeoconName());
			if (iWriteId) {
				lRow.append(" " + pTable.getGeoconNameForId() + "=" + getValueString(false, lBO.getId()));
			}
			if (iWriteMandant && pMandColumn != null) {
				lRow.append(" " + MAND_ID + "=" + getValueString(false, getMandId(lBO, pMandColumn)));
			}
			for (ColumnDescription lColumn : pGeoconColumns) {
				if (lColumn != pMandColumn) {
					lRow.append(" " + lColumn.getGeoconName() + "=" + getValueString(lColumn.isDatentypBusinessObject(), lBO.getValue(lColumn.getName())));
				}
			}
			lRow.append(" />");
			outln(lRow.toString());
		}
	}

	private static Long getMandId(BusinessObject pBO, ColumnDescription pMandColumn) {
		Object lMandant = pMandColumn == null ? null : pBO.getValue(pMandColumn.getName());
		return lMandant == null ? null : ((BusinessObject) lMandant).getId();
	}

	/**
	 * Der Wert als Attributwert in Anfuehrungszeichen: ein Business-Objekt (pIsBusinessObject) als seine ID, ein Datum
	 * als TT.MM.JJJJ, null als leerer Text; Sonderzeichen, Steuerzeichen und Zeichen ausserhalb ASCII als XML-Referenz.
	 */
	protected String getValueString(boolean pIsBusinessObject, Object pValue) {
		Object lValue = pIsBusinessObject && pValue != null ? ((BusinessObject) pValue).getId() : pValue;
		String lText = lValue == null ? "" : lValue instanceof DanDate ? ((DanDate) lValue).toDateString() : lValue.toString();
		StringBuilder lReturn = new StringBuilder("\"");
		for (char lChar : lText.toCharArray()) {
			if (lChar == '&' || lChar == '<' || lChar == '>' || lChar == '"' || lChar == '\'' || lChar < 32 || lChar > 126) {
				lReturn.append("&#" + (int) lChar + ";");
			} else {
				lReturn.append(lChar);
			}
		}
		return lReturn.append('"').toString();
	}

	/** Kopfzeilen einer erfolgreichen Antwort */
	protected void outHeader(String pContentType) throws IOException {
		outln("HTTP/1.0 200 OK", true);
		outln("Server: " + DanAppServer.SERVER);
		outln("Content-type: " + pContentType);
		outln();
	}

	/** Sendet das bisher Geschriebene als Inhalt hinter den Kopfzeilen, bei Accept application/zip gezippt. */
	protected void sendBody() throws IOException {
		ByteArrayOutputStream lOut = (ByteArrayOutputStream) iOut;
		byte[] lBody = lOut.toByteArray();
		lOut.reset();
		if (MIMETYPE_ZIP.equals(iData.getAccept())) {
			outHeader(MIMETYPE_ZIP);
			ZipOutputStream lZip = new ZipOutputStream(lOut);
			lZip.putNextEntry(new ZipEntry(iData.getUrl() + ".xml"));
			lZip.write(lBody);
			lZip.finish();
		} else {
			outHeader(MIMETYPE_XML);
			lOut.write(lBody);
		}
		sendBufOut();
	}
}
