package dan.application.appServer.server;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Stornierbar;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.WhereBedingung;
import dan.util.DanDate;
import dan.util.xml.DanXMLNode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Antwortet mit den Business-Objekten einer Klasse als XML-Liste (&lt;bolist&gt;): je Objekt ein Element mit dem
 * GEOCON-Namen der Tabelle, der ID, dem Mandanten und den Spalten mit GEOCON-Namen. Objekte eines Mandanten, dessen
 * Dienstplan-Installations-ID nicht zur Anfrage passt, fehlen. Ohne Klasse (im ambulanten Modul) ist die Liste leer.
 * Verlangt die Anfrage application/zip, kommt das XML gezippt. respondPut speichert hochgeladene Objekte.
 */
public class ResponseBusinessObject extends Response {

	public static final String MIMETYPE_XML = "text/xml";
	public static final String MIMETYPE_ZIP = "application/zip";
	public static final String MAND_ID = "mandID";
	public static final String GEOCON_ID = "geoconID";
	/** Die Zeile, mit der der Client das Hochladen beendet */
	public static final String EOF = "<EOF>";

	protected final Class<? extends BusinessObject> iClass;
	private String iWhereClause;
	/**
	 * Starts empty, so a query without setWhereClause binds no values.
	 */
	private Object[] iWhereWerte = {};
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

	/** Die Bedingung mit Platzhaltern ?, deren Werte pWerte beim Abfragen gebunden werden */
	public void setWhereClause(String pWhereClause, Object... pWerte) {
		iWhereClause = pWhereClause;
		iWhereWerte = pWerte;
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
			// The root element carries the install ID only when one was given, quoted by
			// getValueString, e.g. 7 gives "7".
			outln("<bolist" + (iDanInstallId == null ? "" : " " + DAN_INSTALL_ID_KEY + "=" + getValueString(false, iDanInstallId)) + ">");
			if (iClass != null) {
				TableDescription lTable = BusinessObject.getTableDescription(iClass);
				ArrayList<ColumnDescription> lColumns = getGeoconColumns(lTable);
				// Tables without a client column get no mandID attribute, and their objects are
				// never filtered by client.
				ColumnDescription lMandColumn = lTable.isHatMandantenspalte() ? lTable.getColumn(lTable.getMandantColumn()) : null;
				outln(lColumns, queryBusinessObjects(lColumns, lTable, lMandColumn, lDanConnection), lTable, lMandColumn);
			}
			outln("</bolist>");
		} finally {
			lDanConnection.disconnect();
		}
		// The body goes out only after the connection is closed, and only when no exception
		// occurred.
		sendBody();
	}

	/** Die Objekte der Klasse (ohne stornierte) zur Where-Bedingung, deren Mandant zur Dienstplan-Installation passt */
	protected ArrayList<BusinessObject> queryBusinessObjects(ArrayList<ColumnDescription> pGeoconColumns, TableDescription pTable,
			ColumnDescription pMandColumn, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(iClass);
		lQuery.setNeedsAWhereClause(false);
		String lWhere = iWhereClause;
		ArrayList<Object> lWerte = new ArrayList<Object>(Arrays.asList(iWhereWerte));
		// The caller's condition is bracketed so an OR inside it cannot get round the filter: "A =
		// ? OR B = ?" becomes "(A = ? OR B = ?) AND X_STORNIERT_KZ = ?".
		if (Stornierbar.class.isAssignableFrom(iClass)) {
			String lNichtStorniert = pTable.getAlias() + "_STORNIERT_KZ = ?";
			lWhere = lWhere == null ? lNichtStorniert : "(" + lWhere + ") AND " + lNichtStorniert;
			// Appended last so the value order matches the placeholders: the caller's values
			// first, then FALSE.
			lWerte.add(Boolean.FALSE);
		}
		lQuery.setWhereClause(lWhere, lWerte.toArray());
		// Ordered by ID, so repeated requests list the objects in the same order.
		lQuery.addOrderByField(pTable.getAlias() + "_ID");
		ArrayList<BusinessObject> lListe = lQuery.executeQuery(pDanConnection);
		// Each client is checked once per request; later objects of the same client reuse the
		// result.
		HashMap<Long, Boolean> lPasst = new HashMap<Long, Boolean>();
		ArrayList<BusinessObject> lReturn = new ArrayList<BusinessObject>();
		for (BusinessObject lBO : lListe) {
			// A Mandant is checked by its own ID; objects without a client are always kept.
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
				// The client column appears only as mandID, never under its own name; with
				// setWriteMandant(false) it is left out entirely.
				if (lColumn != pMandColumn) {
					lRow.append(" " + lColumn.getGeoconName() + "=" + getValueString(lColumn.isDatentypBusinessObject(), lBO.getValue(lColumn.getName())));
				}
			}
			// Subclasses add attributes here; each must start with a space.
			lRow.append(getZusatzAttribute(lBO));
			lRow.append(" />");
			outln(lRow.toString());
		}
	}

	/** Weitere Attribute eines Objekts (mit fuehrendem Leerzeichen) */
	protected String getZusatzAttribute(BusinessObject pBO) throws Exception {
		return "";
	}

	/** Das Datum im Parameter pNr, sonst null */
	protected DanDate getDatumParameter(int pNr) throws Exception {
		// A missing parameter gives null rather than an exception.
		return iData.getParameter().size() > pNr ? new DanDate(iData.getParameter().get(pNr)) : null;
	}

	/**
	 * Nur Zeilen, deren Zeitraum [pVonSpalte, pBisSpalte] (leeres Bis: offen) sich mit dem der Parameter (von, bis)
	 * ueberschneidet; ohne Parameter alle, ohne bis alle ab von.
	 */
	protected void setWhereZeitraum(String pVonSpalte, String pBisSpalte, DanConnection pDanConnection) throws Exception {
		// Without parameters, any where clause already set stays as it is.
		if (!iData.getParameter().isEmpty()) {
			WhereBedingung lWhere = new WhereBedingung().addZeitraum(pVonSpalte, pBisSpalte, getDatumParameter(0), getDatumParameter(1));
			setWhereClause(lWhere.getText(), lWhere.getWerte());
		}
	}

	/** Die Spalte mit dem GEOCON-Namen, sonst null */
	protected ColumnDescription getGeoconColumn(TableDescription pTable, String pGeoconName) {
		// Linear search over the GEOCON columns; pGeoconName must not be null.
		for (ColumnDescription lColumn : getGeoconColumns(pTable)) {
			if (pGeoconName.equals(lColumn.getGeoconName())) {
				return lColumn;
			}
		}
		return null;
	}

	/** Der Parameter pNr als Zahl */
	protected Long getLongParameter(int pNr, String pBezeichnung) throws DanException {
		// A missing and a non-numeric parameter both become a DanException that names
		// pBezeichnung.
		if (iData.getParameter().size() <= pNr) {
			throw new DanException("Parameter '" + pBezeichnung + "' missing.");
		}
		try {
			return Long.valueOf(iData.getParameter().get(pNr));
		} catch (NumberFormatException pEx) {
			throw new DanException("Parameter '" + pBezeichnung + "' invalid: " + iData.getParameter().get(pNr));
		}
	}

	protected static Long getMandId(BusinessObject pBO, ColumnDescription pMandColumn) {
		Object lMandant = pMandColumn == null ? null : pBO.getValue(pMandColumn.getName());
		// The client column must hold a business object; null when there is no column or no value.
		return lMandant == null ? null : ((BusinessObject) lMandant).getId();
	}

	/**
	 * Der Wert als Attributwert in Anfuehrungszeichen: ein Business-Objekt (pIsBusinessObject) als seine ID, ein Datum
	 * als TT.MM.JJJJ, null als leerer Text; Sonderzeichen, Steuerzeichen und Zeichen ausserhalb ASCII als XML-Referenz.
	 */
	protected String getValueString(boolean pIsBusinessObject, Object pValue) {
		// A business object is written as its ID, so the receiver sees IDs and not text.
		Object lValue = pIsBusinessObject && pValue != null ? ((BusinessObject) pValue).getId() : pValue;
		String lText = lValue == null ? "" : lValue instanceof DanDate ? ((DanDate) lValue).toDateString() : lValue.toString();
		StringBuilder lReturn = new StringBuilder("\"");
		for (char lChar : lText.toCharArray()) {
			// Example: a<b&"c" gives "a&#60;b&#38;&#34;c&#34;", and ä gives &#228;. Characters
			// beyond the BMP become two references, one per UTF-16 unit.
			if (lChar == '&' || lChar == '<' || lChar == '>' || lChar == '"' || lChar == '\'' || lChar < 32 || lChar > 126) {
				lReturn.append("&#" + (int) lChar + ";");
			} else {
				lReturn.append(lChar);
			}
		}
		return lReturn.append('"').toString();
	}

	/**
	 * Speichert hochgeladene Objekte: nach den Kopfzeilen sendet der Client ein XML-Dokument (&lt;bolist&gt;) bis zur
	 * Zeile &lt;EOF&gt;. Je Element mit dem GEOCON-Namen der Tabelle wird ein Objekt gesucht (ueber die ID, sonst ueber
	 * die geoconID im Mandanten) oder neu angelegt, mit den Attributen gefuellt und gespeichert. Fehlt ein Pflichttext,
	 * steht dort "&lt;siehe Dienstplan&gt;". Die Antwort nennt je Element geoconID, ID und Mandant oder den Fehler.
	 */
	protected void respondPut() throws Exception {
		// The 200 header goes out before the upload is read, so failures of single elements show
		// up per element in the body, not as a status.
		outHeader(MIMETYPE_XML);
		sendBufOut();
		DanXMLNode lListe = DanXMLNode.parse(readUpload());
		DanConnection lDanConnection = DanConnection.getDanConnection();
		try {
			Application.getInstance(lDanConnection);
			lDanConnection.connectGeocon();
			TableDescription lTable = BusinessObject.getTableDescription(iClass);
			ColumnDescription lMandColumn = lTable.getColumn(lTable.getMandantColumn());
			// Non-null text columns; setValueInBO fills missing values with the placeholder.
			HashSet<String> lPflichttexte = new HashSet<String>();
			for (ColumnDescription lColumn : getGeoconColumns(lTable)) {
				if (lColumn.getDatentyp() == String.class && !lColumn.isCanBeNull()) {
					lPflichttexte.add(lColumn.getGeoconName());
				}
			}
			outln(XML_HEADER);
			outln("<bolist>");
			for (DanXMLNode lNode : lListe.getChildren()) {
				// Elements with any other name are skipped and get no answer line.
				if (lNode.getName().equals(lTable.getGeoconName())) {
					outln(speichere(lNode, lTable, lMandColumn, lPflichttexte, lDanConnection));
				}
			}
			outln("</bolist>");
		} finally {
			lDanConnection.disconnect();
		}
		sendBufOut();
	}

	/**
	 * Every uploaded element gets one answer element; any exception becomes an error attribute, so
	 * the remaining elements are still processed.
	 */
	private String speichere(DanXMLNode pNode, TableDescription pTable, ColumnDescription pMandColumn, HashSet<String> pPflichttexte,
			DanConnection pDanConnection) {
		StringBuilder lAntwort = new StringBuilder("<" + pTable.getGeoconName() + " " + GEOCON_ID + "=" + getValueString(false, pNode.getProperty(GEOCON_ID)));
		try {
			String lMandId = pNode.getProperty(MAND_ID);
			// The client is required before any lookup; a blank value counts as missing.
			if (lMandId == null || lMandId.isBlank()) {
				throw new DanException("Attribut " + MAND_ID + " fehlt.");
			}
			Mandant lMandant = (Mandant) BusinessObjectUtil.getBusinessObject(pDanConnection, Long.valueOf(lMandId.trim()), Mandant.class);
			// The uploaded client must match the install before the object is even looked up.
			if (!checkDienstplanInstallIds(lMandant, pDanConnection)) {
				throw new DanException("Die Dienstplan-Installations-ID passt nicht zum Mandanten " + lMandant.getId() + ".");
			}
			BusinessObject lBO = suche(pNode, pTable, pMandColumn, lMandant, pDanConnection);
			for (ColumnDescription lColumn : getGeoconColumns(pTable)) {
				if (lColumn != pMandColumn) {
					setValueInBO(lBO, lColumn, pNode, lMandant.getId(), pPflichttexte);
				}
			}
			// The client always comes from mandID; the client column was skipped in the loop
			// above.
			lBO.setValue(pMandColumn.getName(), lMandant);
			TransactionHandler.save(pDanConnection, List.of(lBO), null);
			lAntwort.append(" " + pTable.getGeoconNameForId() + "=" + getValueString(false, lBO.getId()) + " " + MAND_ID + "="
					+ getValueString(false, lMandant.getId()));
		} catch (Exception pEx) {
			lAntwort.append(" error=" + getValueString(false, pEx.getMessage()));
		}
		return lAntwort.append(" />").toString();
	}

	/** Das Objekt zur ID des Elements, sonst das des Mandanten mit derselben geoconID, sonst ein neues */
	private BusinessObject suche(DanXMLNode pNode, TableDescription pTable, ColumnDescription pMandColumn, Mandant pMandant,
			DanConnection pDanConnection) throws Exception {
		String lId = pNode.getProperty(pTable.getGeoconNameForId());
		if (lId != null && !lId.isBlank()) {
			// Both the object's current client and the uploaded mandID must pass the install
			// check.
			BusinessObject lVorhanden = BusinessObjectUtil.getBusinessObject(pDanConnection, Long.valueOf(lId.trim()), iClass);
			Long lVorhandenMandId = getMandId(lVorhanden, pMandColumn);
			if (lVorhandenMandId != null && !checkDienstplanInstallIds(lVorhandenMandId, pDanConnection)) {
				throw new DanException("Die Dienstplan-Installations-ID passt nicht zum Mandanten " + lVorhandenMandId + ".");
			}
			return lVorhanden;
		}
		ColumnDescription lGeoconId = getGeoconColumn(pTable, GEOCON_ID);
		String lGeoconIdWert = pNode.getProperty(GEOCON_ID);
		// Matching by geoconID loads every object of the client and compares in Java, after
		// converting the text to the column's type.
		if (lGeoconId != null && lGeoconIdWert != null && !lGeoconIdWert.isBlank()) {
			Object lWert = getValueReal(lGeoconId, lGeoconIdWert, pMandant.getId());
			QueryDefinition lQuery = new QueryDefinition(iClass);
			lQuery.setWhereClause(pMandColumn.getName() + " = ?", pMandant.getId());
			for (BusinessObject lBO : lQuery.<BusinessObject>executeQuery(pDanConnection)) {
				if (lWert.equals(lBO.getValue(lGeoconId.getName()))) {
					return lBO;
				}
			}
		}
		// No ID and no match: a new object is created.
		return BusinessObjectUtil.createBOInstance(iClass, pDanConnection);
	}

	/** Die hochgeladenen Daten bis zur Zeile &lt;EOF&gt; */
	private byte[] readUpload() throws IOException {
		// Reads what follows the header lines, which readRequestLines left in the stream.
		InputStream lIn = new BufferedInputStream(iSocket.getInputStream());
		ByteArrayOutputStream lDaten = new ByteArrayOutputStream();
		ByteArrayOutputStream lZeile = new ByteArrayOutputStream();
		int lByte;
		while ((lByte = lIn.read()) >= 0) {
			lZeile.write(lByte);
			if (lByte == '\n') {
				// Trimming lets CRLF and surrounding spaces still match; the EOF line itself is
				// not part of the data.
				if (EOF.equals(lZeile.toString().trim())) {
					return lDaten.toByteArray();
				}
				lZeile.writeTo(lDaten);
				lZeile.reset();
			}
		}
		// Without an EOF line, everything up to the end of the stream counts, including a last
		// line with no line break.
		lZeile.writeTo(lDaten);
		return lDaten.toByteArray();
	}

	/** Kopfzeilen einer erfolgreichen Antwort */
	protected void outHeader(String pContentType) throws IOException {
		// HTTP/1.0 without Content-Length: the body ends when the connection closes.
		outln("HTTP/1.0 200 OK", true);
		outln("Server: " + DanAppServer.SERVER);
		outln("Content-type: " + pContentType);
		outln();
	}

	/** Sendet das bisher Geschriebene als Inhalt hinter den Kopfzeilen, bei Accept application/zip gezippt. */
	protected void sendBody() throws IOException {
		// iOut must be a ByteArrayOutputStream; the body written so far is taken out and the
		// buffer reused for header plus body.
		ByteArrayOutputStream lOut = (ByteArrayOutputStream) iOut;
		byte[] lBody = lOut.toByteArray();
		lOut.reset();
		// Only an Accept of exactly application/zip is zipped; a list of types gets plain XML.
		if (MIMETYPE_ZIP.equals(iData.getAccept())) {
			outHeader(MIMETYPE_ZIP);
			ZipOutputStream lZip = new ZipOutputStream(lOut);
			// The single entry is named after the URL, e.g. "abc" gives "abc.xml".
			lZip.putNextEntry(new ZipEntry(iData.getUrl() + ".xml"));
			lZip.write(lBody);
			// finish, not close, so the underlying buffer stays open for sendBufOut.
			lZip.finish();
		} else {
			outHeader(MIMETYPE_XML);
			lOut.write(lBody);
		}
		sendBufOut();
	}
}
