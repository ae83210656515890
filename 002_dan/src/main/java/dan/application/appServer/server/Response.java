/*
 * Turns the raw lines of an incoming request into a ResponseData, picks the matching Response
 * subclass and gives subclasses helpers for writing a reply and converting XML attributes.
 * getResponse first calls analyseRequest, then dispatches on the command word. GEOCON requests go
 * through getResponseGeocon, which reads the installation id from the database and checks it
 * against the dan-install-id additional parameter before choosing a handler by URL. Subclasses
 * implement respond(): they write lines with outln into the in-memory buffer iOut and then call
 * sendBufOut, which copies the buffer to the socket and clears it. getGeoconColumns, setValueInBO
 * and getValueReal together map XML node attributes onto business object columns.
 */
package dan.application.appServer.server;

import dan.application.Application;
import dan.application.appServer.common.Debug;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.project.ambulant.DanAmbulant;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.Qualifikationsgruppen;
import dan.stammdaten.businessObjects.Sonstiges_Risiko;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TageszeitDB;
import dan.stammdaten.businessObjects.Wohnbereich;
import dan.stammdaten.businessObjects.Wohngruppe;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Personentyp;
import dan.util.logging.DanLogger;
import dan.util.xml.DanXMLNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.logging.log4j.Logger;

/**
 * Retrieves response to command and writes response command to socket's OutputStream
 */
public abstract class Response {
	
	/**
	 * Splits the request line into command, URL and HTTP version, e.g. "GET /index.html HTTP/1.0".
	 */
	private static final char		MAIN_SEPARATOR				= ' ';
	
	/**
	 * The bracket pairs below delimit URL(Parameters)[AdditionalParameters] in the part after the
	 * command.
	 */
	private static final char		ADDITIONAL_PARAMS_END		= ']';
	private static final char		ADDITIONAL_PARAMS_START		= '[';
	private static final char		PARAMS_END					= ')';
	private static final char		PARAMS_START				= '(';
	
    /**
     * Key of the additional parameter that checkDanInstallIds compares with the installation id
     * stored in the database.
     */
    public static final String  	DAN_INSTALL_ID_KEY   		= "dan-install-id";
    /**
     * Key of the additional parameter that checkDienstplanInstallIds compares with the per-mandant
     * install id.
     */
    public static final String  	GC_INSTALL_ID_KEY   		= "gc-install-id";
    
	/**
	 * XML declaration naming ISO-8859-1 as the encoding, for XML bodies written in that encoding.
	 */
	public static String	 		XML_HEADER  				= "<?xml version='1.0' encoding='iso-8859-1'?>";
	
	/**
	 * Initial capacity of the output buffer; a ByteArrayOutputStream grows past it when needed.
	 */
	protected final static int		BUFOUT_SIZE = 16384;
	/**
	 * CRLF terminator appended by every outln variant, as HTTP-style lines require.
	 */
	private static final byte[]		EOL			= "\r\n".getBytes();
	
	protected final Socket			iSocket;
	protected final DanAppServerGeocon		iAppServer;
	/**
	 * sendBufOut only works while this stays a ByteArrayOutputStream; any other stream makes it
	 * send a 500 status line instead of the buffered content.
	 */
	protected OutputStream			iOut;
	protected ResponseData			iData;
	/**
	 * Null when the three-argument constructor was used.
	 */
	protected Integer 				iDanInstallId;
	/**
	 * Starts false and is reported through wasShutdown(); it is never set in this class.
	 */
	protected boolean				iWasShutdown	= false;
    protected Logger 				iLogger;
		
	/**
	 * Output goes to a fresh in-memory buffer, not straight to the socket, so nothing reaches the
	 * client until sendBufOut runs.
	 */
	protected Response (Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData, Integer pDanInstallId) {
		iSocket 	= pSocket;
		iAppServer 	= pAppServer;
		iData 		= pData;
		iDanInstallId = pDanInstallId;
		iOut 		= new ByteArrayOutputStream(BUFOUT_SIZE);
		iLogger		= DanLogger.getLogger();
	}
	
	/**
	 * Used by handlers that do not need the installation id; iDanInstallId stays null.
	 */
	protected Response (Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData) {
		this (pSocket, pAppServer, pData, null);
	}
	
	protected void outln () throws IOException {
		iOut.write(EOL);		
	}

	protected void outln (String pS) throws IOException {
		outln (pS, false);
	}

	
	/**
	 * Writes the text and CRLF to the buffer; with pSysOut the line is also echoed to Debug,
	 * prefixed with the request id, e.g. "7> HTTP/1.0 404 ...".
	 */
	protected void outln (String pS, boolean pSysOut) throws IOException {
		iOut.write(pS.getBytes());
		iOut.write(EOL);		
		if (pSysOut) Debug.outln(iData.getID() + "> " + pS);
	}
	
	/**
	 * Writes the whole buffer to the socket, logs it as the protocol of this request id, then
	 * resets it so a later call does not send the same bytes again.
	 */
	protected void sendBufOut() throws IOException {
		if (iOut instanceof ByteArrayOutputStream) {
			((ByteArrayOutputStream)iOut).writeTo(iSocket.getOutputStream());
			DanAppServer.showProtocol("Antwort Nr. " + iData.getID(), (ByteArrayOutputStream)iOut);
			((ByteArrayOutputStream)iOut).reset();
		} else {
			iSocket.getOutputStream().write("HTTP/1.0 500 illegal output stream\r\n".getBytes());
		}
	}
	
	/**
	 * Builds the ResponseData for request pID; e.g. "GEOCON getMandanten(007871)[dan-install-id=1]
	 * HTTP/1.0" gives command GEOCON, URL getMandanten, parameters "007871", additional parameters
	 * "dan-install-id=1", and " HTTP/1.0" for the version parser.
	 */
	private static ResponseData analyseRequest (int pID, ArrayList<String> pReqLines) {
		ResponseData data = new ResponseData(pID);
		Iterator<String> 	iter = pReqLines.iterator();
		
		// Every line, the first included, is scanned for an Accept header; its value is whatever
		// follows the first space, so "Accept: text/xml" yields "text/xml", and without one Accept
		// stays null.
		data.setAccept (null);
		while (iter.hasNext()) { // Scan alle Zeilen
			String request = iter.next();
			
			if (request.startsWith("Accept:")) {
				int pos = request.indexOf(32);
				
				if (pos >= 0) {
					data.setAccept(request.substring(pos+1));
				}
			}
		}
		
		if (!pReqLines.isEmpty()) {
			String request = pReqLines.get(0);
			// Empty defaults are set before parsing, so a first line without any space still
			// leaves command, URL and version as "".
			data.setCommand("");
			data.setUrl("");
			data.setHttpVersion("");
			
			boolean lAnyBracketsFound = false;
			int pos = request.indexOf(MAIN_SEPARATOR);
			if (pos != -1) {
				// Upper-casing lets "get" and "GET" dispatch alike in getResponse.
				data.setCommand (request.substring(0, pos).toUpperCase());
				request = request.substring(pos + 1);
				
				//Format of the parameters:
				// URL(Parameters)[AdditionalParameters] HTTP-Version
				// Example:
				// SERVER_DAN1(007871)[dan-install-id=1] HTTP/1.0 
				
				pos = request.indexOf(PARAMS_START);
				if (pos != -1) {
					data.setUrl (request.substring(0, pos).trim());
					
					// The URL is the text before '('; the parameters are the trimmed text up to
					// the first ')'.
					int lClosingPos = request.indexOf(PARAMS_END);  //searching end of parameters
					if (lClosingPos != -1) {
						data.setParametersFromRequest(request.substring(pos+1, lClosingPos).trim());
						data.setValid(true);
					} else {
						Debug.outln(data.getID() + "> " + PARAMS_END + " is missing." );
						data.setValid(false);
					}
					lAnyBracketsFound = true;
					// When ')' is missing, lClosingPos is -1 and this keeps the whole remainder,
					// so the '[' search below still runs on it.
					request = request.substring(lClosingPos + 1);
				}
				
				pos = request.indexOf(ADDITIONAL_PARAMS_START);
				if (pos != -1) {
					// The URL is taken from before '[' only when no '(' was found, e.g.
					// "getX[dan-install-id=1] HTTP/1.0".
					if (!lAnyBracketsFound) {
						data.setUrl (request.substring(0, pos).trim());
					}
					
					int lClosingPos = request.indexOf(ADDITIONAL_PARAMS_END);
					if (lClosingPos != -1) {
						// The setter's result replaces any validity set by the parentheses step.
						boolean lIsValid = data.setAdditionalParametersFromRequest(request.substring(pos+1, lClosingPos).trim());
						data.setValid(lIsValid);
					}
					else  {
						Debug.outln(data.getID() + "> " + ADDITIONAL_PARAMS_END + " is missing." );
						data.setValid(false);
					}
					lAnyBracketsFound = true;
					request = request.substring(lClosingPos + 1);
				}

				// With brackets the version is parsed only for valid requests; without them the
				// URL ends at the next space, e.g. "/index.html HTTP/1.0" gives URL "/index.html",
				// and with no space the whole remainder becomes the URL.
				if (lAnyBracketsFound) {
					if (data.isValid()) {
						data.setHttpVersionFromRequest(request);
					}
				}
				else {
					pos = request.indexOf(MAIN_SEPARATOR);
					if (pos != -1) {
						data.setUrl((request.substring(0, pos)));
						request = request.substring(pos+1);
						
						data.setHttpVersionFromRequest(request); 
					} else {	
						data.setUrl((request));
					}
				}
			}
		}
		return data;
	}
	
	public boolean wasShutdown() {
		return iWasShutdown;
	}
	
	public abstract void respond() throws Exception;
	
	/**
	 * Invalid requests and unknown commands both get a 501 error response and are logged; GET,
	 * GEOCON and DAN each get their own handler.
	 */
	public static Response getResponse(int pID, Socket pSocket, DanAppServerGeocon pAppServer, ArrayList<String> pReqLines) throws Exception {
		ResponseData data 	= analyseRequest(pID, pReqLines);
		Response 	 response 	= null;
		String   	command		= data.getCommand();
	
		if (!data.isValid()) {
			logUnknownRequest (pReqLines);
			response = new ResponseError(pSocket, pAppServer, data, 501, "Not implemented");
		} else if ("GET".equals(command)) {
			response = new ResponseGET(pSocket, pAppServer, data);
		} else if ("GEOCON".equals(command)) {
			response = getResponseGeocon(pSocket, pAppServer, data, pReqLines);
		} else if ("DAN".equals(command)) {
			response = new ResponseDan(pSocket, pAppServer, data);
		} else {
			logUnknownRequest (pReqLines);
			response = new ResponseError(pSocket, pAppServer, data, 501, "Not implemented");
		}
		return response;
	}
	
	private static void logUnknownRequest (ArrayList<String> pReqLines) {
		// Logs a summary with the current error info, then every raw request line, so the rejected
		// request can be reconstructed from the log.
		DanLogger.getLogger().error("ApplicationServer " + DanAppServer.class.getSimpleName() + "." + Response.class.getSimpleName() 
				+ ": IncomingCall, " + ErrorHandling.getErrorInfoString());
		
		for (String lStr : pReqLines) {
			DanLogger.getLogger().error(lStr);
		}
	}
	
	/**
	 * The installation id is read from the database on every call, and a mismatch returns the
	 * error before any URL is examined.
	 */
	private static Response getResponseGeocon(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData, ArrayList<String> pReqLines) throws Exception {
		Integer lCurrentDanInstallId = getDanInstallIdForGeocon();
		ResponseError lResponseError = checkDanInstallIds(pSocket, pAppServer, pData, lCurrentDanInstallId);
		if (lResponseError != null) 
			return lResponseError;
		
		Response response;
		String secondCommand = pData.getUrl();

		// With the ambulant module installed, many URLs map to a ResponseBusinessObject with a
		// null class. Only some handlers receive lCurrentDanInstallId.
		if ("getMandanten".equals(secondCommand)) {
			response = new ResponseBusinessObject (Mandant.class, pSocket, pAppServer, pData, lCurrentDanInstallId);
		} else if ("getWohnbereiche".equals(secondCommand)) {
			if (DanAmbulant.isModuleAmbulantInstalled()) {
				response = new ResponseGetWohnbereicheAmbulant(pSocket, pAppServer, pData, lCurrentDanInstallId);
			}
			else {
				response = new ResponseBusinessObject (Wohnbereich.class, pSocket, pAppServer, pData, lCurrentDanInstallId);
			}
		} else if ("getWohngruppen".equals(secondCommand)) {
			if (DanAmbulant.isModuleAmbulantInstalled()) {
				response = new ResponseBusinessObject (null, pSocket, pAppServer, pData);
			}
			else {
				response = new ResponseBusinessObject (Wohngruppe.class, pSocket, pAppServer, pData, lCurrentDanInstallId);
			}
		} else if ("getPflegestufen".equals(secondCommand)) {
			if (DanAmbulant.isModuleAmbulantInstalled()) {
				response = new ResponseBusinessObject (null, pSocket, pAppServer, pData);
			}
			else {
				response = new ResponseGetPflegestufen(pSocket, pAppServer, pData, lCurrentDanInstallId);
			}
		} else if ("getBewohner".equals(secondCommand)) {
			if (DanAmbulant.isModuleAmbulantInstalled()) {
				response = new ResponseBusinessObject (null, pSocket, pAppServer, pData);
			}
			else {
				// Restricts the query to rows whose person type is the resident tag, since persons
				// of several types share the table.
				response = new ResponseBusinessObject (Bewohner.class, pSocket, pAppServer, pData, lCurrentDanInstallId);
				((ResponseBusinessObject)response).setWhereClause("PERS_PTYP_ID = " 
						+ Personentyp.BEWOHNER.getDatabaseTag());
			}
		} else if ("getPflegestufenHistorie".equals(secondCommand)) {
			if (DanAmbulant.isModuleAmbulantInstalled()) {
				response = new ResponseBusinessObject (null, pSocket, pAppServer, pData);
			}
			else {
				// This handler and several below switch off writing the id and/or the mandant for
				// their output.
				response = new ResponseBusinessObject (Pflegestufenhistorie.class, pSocket, pAppServer, pData);
				((ResponseBusinessObject)response).setWriteId(false);
				((ResponseBusinessObject)response).setWriteMandant(false);
			}
		} else if ("getBettenbelegung".equals(secondCommand)) {
			if (DanAmbulant.isModuleAmbulantInstalled()) {
				response = new ResponseBusinessObject (null, pSocket, pAppServer, pData);
			}
			else {
				response = new ResponseGetBettenbelegung(pSocket, pAppServer, pData, lCurrentDanInstallId);
				((ResponseBusinessObject)response).setWriteId(false);
			}
		} else if ("getAbwesenheiten".equals(secondCommand)) {
			if (DanAmbulant.isModuleAmbulantInstalled()) {
				response = new ResponseBusinessObject (null, pSocket, pAppServer, pData);
			}
			else {
				response = new ResponseGetAbwesenheiten(pSocket, pAppServer, pData);
				((ResponseBusinessObject)response).setWriteId(false);
				((ResponseBusinessObject)response).setWriteMandant(false);
			}
		} else if ("getAufnahmeHistorie".equals(secondCommand)) {
			if (DanAmbulant.isModuleAmbulantInstalled()) {
				response = new ResponseBusinessObject (null, pSocket, pAppServer, pData);
			}
			else {
				response = new ResponseGetAufnahmeHistorie(pSocket, pAppServer, pData);
				((ResponseBusinessObject)response).setWriteId(false);
				((ResponseBusinessObject)response).setWriteMandant(false);
			}
		} else if ("getPflegetage".equals(secondCommand)) {
			if (DanAmbulant.isModuleAmbulantInstalled()) {
				response = new ResponseBusinessObject (null, pSocket, pAppServer, pData);
			}
			else {
				response = new ResponseGetPflegetage(pSocket, pAppServer, pData);
				((ResponseBusinessObject)response).setWriteId(false);
				((ResponseBusinessObject)response).setWriteMandant(false);
			}
		} else if ("getTageszeiten".equals(secondCommand)) {
			if (DanAmbulant.isModuleAmbulantInstalled()) {
				response = new ResponseBusinessObject (null, pSocket, pAppServer, pData);
			}
			else {
			    response = new ResponseBusinessObject (TageszeitDB.class, pSocket, pAppServer, pData, lCurrentDanInstallId);
			}
		} else if ("getPflegeminuten".equals(secondCommand)) {
			if (DanAmbulant.isModuleAmbulantInstalled()) {
				response = new ResponseBusinessObject (null, pSocket, pAppServer, pData);
			}
			else {
				response = new ResponseGetPflegeminuten(pSocket, pAppServer, pData);
				((ResponseBusinessObject)response).setWriteMandant(false);
			}
		} else if ("getMitarbeiter".equals(secondCommand)) {
			// Employee get and put requests are served whether or not the ambulant module is
			// installed.
			response = new ResponseGetMitarbeiter(pSocket, pAppServer, pData, lCurrentDanInstallId);
		} else if ("putMitarbeiter".equals(secondCommand)) {
			response = new ResponsePutMitarbeiter(pSocket, pAppServer, pData, lCurrentDanInstallId);
		} else if ("getBewohnerNumber".equals(secondCommand)) {
			if (DanAmbulant.isModuleAmbulantInstalled()) {
				response = new ResponseBusinessObject (null, pSocket, pAppServer, pData, lCurrentDanInstallId);
			}
			else {
				response = new ResponseGetBewohnerNumber(pSocket, pAppServer, pData, lCurrentDanInstallId);
			}
		} else if (DanAmbulant.isModuleAmbulantInstalled() && 
				"getDienstzeiten".equals(secondCommand)) {
			response = new ResponseGetDienstzeiten(pSocket, pAppServer, pData);
		} else if (DanAmbulant.isModuleAmbulantInstalled() && 
				"putDienstzeiten".equals(secondCommand)) {
			response = new ResponsePutDienstzeiten(pSocket, pAppServer, pData, lCurrentDanInstallId);
		} else if ("getRisiken".equals(secondCommand)) {
			response = new ResponseBusinessObject (Sonstiges_Risiko.class, pSocket, pAppServer, pData, lCurrentDanInstallId);
		} else if ("getQualificationNiveaus".equals(secondCommand)) {
			response = new ResponseBusinessObject (Qualifikationsgruppen.class, pSocket, pAppServer, pData, lCurrentDanInstallId);
		} else if ("getBewohnerDurchfuehrungen".equals(secondCommand)) {
			response = new ResponseGetBewohnerDurchfuehrungen(pSocket, pAppServer, pData);
			((ResponseBusinessObject)response).setWriteMandant(false);
		} else if ("getEZDZ".equals(secondCommand)) {
			response = new ResponseGetEZDZ(pSocket, pAppServer, pData);
			((ResponseBusinessObject)response).setWriteMandant(false);
		} else if ("getHoeherstufungen".equals(secondCommand)) {
			response = new ResponseGetHoeherstufungen(pSocket, pAppServer, pData);
			((ResponseBusinessObject)response).setWriteMandant(false);
		} else {
			// An unmatched URL yields 404 naming the URL, unlike the 501 used for unknown
			// commands.
			logUnknownRequest (pReqLines);
			response = new ResponseError(pSocket, pAppServer, pData, 404, "Unknown GEOCON request: " + pData.getUrl());
		}	
		
		return response;
	}
	
	/**
	 * Returns null when the ids agree and an error with code 600 otherwise. With stored 3, "3"
	 * passes while "", "4" or "abc" fail; with nothing stored, only an empty or missing parameter
	 * passes.
	 */
	private static ResponseError checkDanInstallIds (Socket pSocket, DanAppServerGeocon pAppServer, 
			ResponseData pData, Integer pCurrentDanInstallId) throws Exception {
		
		String lReceivedDanInstallId = (String) pData.getAdditionalParameters().get(DAN_INSTALL_ID_KEY);
		
		if (pCurrentDanInstallId != null) {
			if (DanUtil.isEmpty(lReceivedDanInstallId)) {
				return new ResponseError(pSocket, pAppServer, pData, 600, "Bei der Anfrage wurde keine Dokumentations-/Abrechnungsinstallations-ID mitgeliefert."
						+ " Für diese Installation wurde jedoch die Installations-ID "  + pCurrentDanInstallId + " hinterlegt.");
			}
			else {
				Integer lParsedDanInstallId = null;
				try {
					// A non-numeric value leaves the parsed id null, which the next test treats as
					// a mismatch.
					lParsedDanInstallId = new Integer(lReceivedDanInstallId);
				}
				catch (NumberFormatException e) {
				}
				
				if ((lParsedDanInstallId == null) || (!(lParsedDanInstallId.equals(pCurrentDanInstallId)))) {
					return new ResponseError(pSocket, pAppServer, pData, 600, "Die Anfrage war für die Dokumentations-/Abrechnungsinstallation mit der "
								+ "ID " + lReceivedDanInstallId
								+ " bestimmt. Sie wurde jedoch an die Installation mit der ID " + pCurrentDanInstallId + " gestellt.");
				}
			}
		}
		else {
			if (DanUtil.isNotEmpty(lReceivedDanInstallId)) {
				return new ResponseError(pSocket, pAppServer, pData, 600, "Die Anfrage war für die Dokumentations-/Abrechnungsinstallation mit der "
						+ "ID " + lReceivedDanInstallId
						+ " bestimmt. Für diese Installation wurde jedoch keine Installations-ID hinterlegt.");
			}
		}
		
		return null;
	}
	
	/**
	 * Reads the install id via {@link SystemParameter#getDanInstallId(DanConnection)}  
	 */
	protected static Integer getDanInstallIdForGeocon() throws Exception {
		// The connection is opened, used for one id lookup and disconnected in the finally block,
		// even when the lookup throws.
		DanConnection lDanConnection = DanConnection.getDanConnection();
		Integer lDanInstallId = null;
		try {
			Application.getInstance(lDanConnection);
			lDanConnection.connectGeocon();
			lDanInstallId = SystemParameter.getDanInstallId(lDanConnection);
		}
		finally {
			lDanConnection.disconnect();
		}
		return lDanInstallId;
	}
	
	/**
	 *	- handles the {@link #GC_INSTALL_ID_KEY} http parameter
	 *  - checks if the {@link #GC_INSTALL_ID_KEY} http parameter matches the
	 *       {@link SystemParameter#getDienstplanInstallId}-value of the mandant
	 *     - if both are empty -> true is returned
	 *     - if both hold the same integer -> true is returned
	 *     - all other combinations -> false is returned
	 */
	protected boolean checkDienstplanInstallIds (Long pMandId, DanConnection pDanConnection) {
		// Wraps the id in a Mandant so the per-mandant install id can be looked up.
		return checkDienstplanInstallIds (new Mandant(pMandId), pDanConnection);
	}
	
	/**
	 * @see #checkDienstplanInstallIds(Long, DanConnection) 
	 */
	protected boolean checkDienstplanInstallIds (Mandant pMandant, DanConnection pDanConnection) {
		// The received value is a String from the additional parameters; unparseable text such as
		// "abc" counts as a mismatch below.
		String lReceivedDienstplanInstallId = (String) iData.getAdditionalParameters().get(Response.GC_INSTALL_ID_KEY);
		
		Integer lCurrentDienstplanInstallId = SystemParameter.getDienstplanInstallId(pMandant, pDanConnection);
		if (lCurrentDienstplanInstallId != null) {
			if (DanUtil.isEmpty(lReceivedDienstplanInstallId)) {
				return false;
			}
			else {
				Integer lParsedDienstplanInstallId = null;
				try {
					lParsedDienstplanInstallId = new Integer(lReceivedDienstplanInstallId);
				}
				catch (NumberFormatException e) {
				}
				
				if ((lParsedDienstplanInstallId == null) || (!(lParsedDienstplanInstallId.equals(lCurrentDienstplanInstallId)))) {
					return false;
				}
			}
		}
		else {
			if (DanUtil.isNotEmpty(lReceivedDienstplanInstallId)) {
				return false;
			}
		}
		
		return true;
	}

	@Deprecated
	protected String prepareMandIdForGeocon(final Long pOriginalMandId) {
		// Returns the decimal form of the id unchanged, e.g. 42 becomes "42"; a null id throws
		// NullPointerException.
		return pOriginalMandId.toString();
	}
	
	/**
	 * Writes a status line and the blank line that ends the header into the buffer, echoing the
	 * status to Debug; nothing is sent until sendBufOut.
	 */
	protected void httpError (int code, String description) throws IOException {
		outln ("HTTP/1.0 " + code + " " + description, true);
		outln();
	}
	
	/**
	 * Keeps, in table order, only the non-standard columns that have a Geocon name, i.e. those
	 * exchanged with the Geocon side.
	 */
	protected ArrayList<ColumnDescription> getGeoconColumns (TableDescription pTable) {
		ArrayList<ColumnDescription> allColumns = pTable.getColumnsWithoutStandardColumns();
        ArrayList<ColumnDescription> geoconColumns = new ArrayList<ColumnDescription>();

		for (ColumnDescription column : allColumns) {
        	if (column.getGeoconName() != null) {
        		geoconColumns.add(column);
        	}
        }
		
		return geoconColumns;
	}
	
	/**
	 * Reads the attribute named by the column's Geocon name and trims it. A missing attribute
	 * listed in the set stores the placeholder text; otherwise the converted value, or null, is
	 * stored. Returns true only for a non-empty value, e.g. " 12 " on a Long column stores 12 and
	 * returns true.
	 */
	public boolean setValueInBO (BusinessObject pBO, ColumnDescription pCol,
			DanXMLNode pNode, Long pMandId, HashSet<String> pSetzeSieheDienstplanWennXmlAttributFehltListe) throws Exception {
		String lValue;
		
		lValue = pNode.getProperty(pCol.getGeoconName());
		if (lValue != null) {
			lValue = lValue.trim();
		}
		
		if ((lValue == null) && (pSetzeSieheDienstplanWennXmlAttributFehltListe != null) &&
			(pSetzeSieheDienstplanWennXmlAttributFehltListe.contains(pCol.getGeoconName()))) {
			pBO.setValue(pCol.getName(), "<siehe Dienstplan>");
		}
		else {
			pBO.setValue(pCol.getName(), getValueReal(pCol, lValue, pMandId));
		}
		
		if ((lValue != null) && (!(lValue.equals("")))) {
			return true;
		}
		else {
			return false;
		}
	}
	
	protected Object getValueReal(ColumnDescription pCol, String pValue, Long pMandId) throws Exception {
		Class 	lDatenTyp;
		
		// Null or blank input becomes null for every column type, so empty attributes clear the
		// column instead of failing conversion.
		if ((pValue == null) || (pValue.trim().equals(""))) {
			return null;
		}
		
		lDatenTyp = pCol.getDatentyp();
		
		// Business object columns are tested first and delegated to getValueRealBO. The remaining
		// branches parse the text directly, so "abc" for a Long column throws
		// NumberFormatException.
		if (DanUtil.isInstanceOf (lDatenTyp, BusinessObject.class)) {
			return getValueRealBO (pCol, lDatenTyp, pValue, pMandId);
		}
		else if (lDatenTyp == String.class) {
			return pValue;
		}
		else if (lDatenTyp == Long.class) {
			return new Long(pValue);
		}
		else if (lDatenTyp == Double.class) {
			return new Double(pValue);
		}
		else if (lDatenTyp == DanDate.class) {
			return new DanDate(pValue);
		}
		else {
			// Any column type besides business objects, String, Long, Double and DanDate is
			// rejected with an exception naming the type.
			throw new Exception("Response.setValueInBO(): Unknown datentyp: " + lDatenTyp.getName());
		}
	}
	
	protected Object getValueRealBO (ColumnDescription pCol, Class pDatenTyp, String pValue, Long pMandId) throws Exception  {
		// Parses the value as a Long; the column, type and mandant arguments are not used here.
		return new Long(pValue);
    }
}
