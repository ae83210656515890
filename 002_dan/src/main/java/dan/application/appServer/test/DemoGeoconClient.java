/*
 * Runs a command-line demo client that speaks a small HTTP-like line protocol over a plain TCP
 * socket, opening one connection per call. request drives each exchange: connect opens the socket,
 * sendRequest writes a command line and an optional Accept line, and readHeader parses the reply
 * header and records its content type. Then either readFile saves the reply body to a file or, for
 * the put service, sendFile streams a built-in XML document before saving the reply. The fields
 * iCliSocket, iContentType and iBegin carry per-call state between these steps, so one instance
 * must not run two requests at once. start issues a fixed series of read requests and ends with
 * one put request.
 */
package dan.application.appServer.test;

import dan.application.appServer.common.ArgReader;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.util.DanFile;
import dan.util.DanFilePath;
import dan.util.DanUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/** <p>Remote client for Demo of Schnittstelle Tortenwerk App.</p>
 */
public class DemoGeoconClient {
	
	// HTTP-Layer:
	
	protected final static String  HTTP_COMMAND			= "GEOCON ";
	/**
	 * Used when building the request, so it carries its own trailing space; HEADER_ACCEPT below is
	 * the bare prefix matched in reply lines.
	 */
	protected final static String  HTTP_ACCEPT			= "Accept: ";
	/**
	 * Lines are ended with CR LF; readHeader also accepts bare LF because it drops every CR.
	 */
	protected final static String  HTTP_EOL				= "\r\n";
	
	protected final static String  MIMETYPE_XML			= "text/xml";
	protected final static String  MIMETYPE_ZIP			= "application/zip";
	protected final static String  HEADER_PROTOCOL		= "HTTP/1.0";
	protected final static String  HEADER_SERVER		= "Server:";
	protected final static String  HEADER_CONTENTTYPE	= "Content-type:";
	protected final static String  HEADER_ACCEPT		= "Accept:";
	
	
	protected final static String  REQ_PUT_MITARBEITER	= "putMitarbeiter";
	protected final static String  DANAPPSERVER_VERSION	= "DanAppServer V3.10.0";
	
	
	/**
	 * Used both as the connect timeout and as the read timeout, so any blocking read that waits
	 * longer than this throws a SocketTimeoutException.
	 */
	protected final static int     SOCKET_TIMEOUT  = 300000;	// 5 Minuten
	
	
	/**
	 * Host and port are fixed at construction; each request call opens a fresh socket to them.
	 */
	protected final String    iHost;
	protected final int       iPort;
	/**
	 * Replaced on every connect and closed by disconnect; only valid between those two calls.
	 */
	protected Socket          iCliSocket        = null;
	/**
	 * Holds two meanings in turn: before a request it is the wanted type sent as Accept, and after
	 * readHeader it is the type the server declared in its reply.
	 */
	protected String          iContentType      = null;
	/**
	 * Set by connect and read by disconnect to print the elapsed time of one full exchange.
	 */
	protected long            iBegin            = 0;
	
	

// Constructor: ---------------------------------------------------------------

	/** <p>Creates a new DemoGeoconClient.</p>
	 * @param pHost Server to connect to
	 * @param pPort Port on that server to connect to
	 */
	public DemoGeoconClient (String pHost, int pPort) {
		iHost = pHost;
		iPort = pPort;
	}
	
	
	
// Request: -------------------------------------------------------------------

	/** <p>Make complete server request by specified service name.</p>
	 * @param pService   Service to execute at Geocon (getMandanten, ...)
	 * @param pContentType Expected content type, XML or ZIP
	 * @throws IOException If anything goes wrong with client socket communication
	 */
	public void request (String pService, String pContentType) throws IOException {
		// An empty parameter means the service string goes out unchanged.
		request(pService, "", pContentType);
	}
	
	
	/** <p>Make complete server request.</p>
	 * @param pService   Service to execute at Geocon (getMandanten, ...)
	 * @param pParameter Parameters appended to the specified service
	 * @param pContentType Expected content type, XML or ZIP
	 * @throws IOException If anything goes wrong with client socket communication
	 */
	public void request (String pService, String pParameter, String pContentType) throws IOException {
		// Must be set before sendRequest, which sends it as the Accept line; readHeader later
		// overwrites it.
		iContentType = pContentType;
		connect();
		final InputStream lIn   = iCliSocket.getInputStream();
		// Auto-flush matters here: the request text ends in a newline, so print pushes it to the
		// socket at once instead of leaving it in a buffer while readHeader waits.
		final PrintStream lOut  = new PrintStream(iCliSocket.getOutputStream(), true);
		// Parameters are appended directly, so "getMitarbeiter" plus "(301, 718)" becomes one
		// command string.
		sendRequest(lOut, pService + pParameter);
		// The server's header is read before any body is sent, even for the put service, so the
		// server must answer with a header first.
		if (readHeader(lIn)) {
			// The prefix decides the direction of the body: put services upload, all others
			// download.
			if (pService.startsWith(REQ_PUT_MITARBEITER)) {
				sendFile(lOut, pService);
			} else {
				readFile(lIn, pService);
			}
		} else {
			System.out.println("Header not OK");
		}
		// Runs only when no exception was thrown earlier in this method.
		disconnect();
	}
	
	
	protected void connect () throws IOException {
		System.out.println("Connecting to " + iHost + ":" + iPort + " ...");
		iBegin = System.currentTimeMillis();
		iCliSocket = new Socket();
		// Connects with an explicit timeout, so an unreachable host fails after SOCKET_TIMEOUT
		// instead of the platform default.
		iCliSocket.connect(new InetSocketAddress(iHost, iPort), SOCKET_TIMEOUT);
		// Applies the same limit to reads, which bounds the byte-wise header loop and the body
		// copy loop.
		iCliSocket.setSoTimeout(SOCKET_TIMEOUT);
		System.out.println("Connected locally at " + iCliSocket.getLocalAddress() + ":"
		                   + iCliSocket.getLocalPort());
	}
	
	
	protected void disconnect () throws IOException {
		iCliSocket.close();
		System.out.println("Disconnected. Duration = " +
		                   (System.currentTimeMillis() - iBegin) + " ms");
		System.out.println();
	}
	
	
	/**
	 * Builds the whole request in memory and writes it with one print. Example: service
	 * "getMandanten" with type text/xml gives "GEOCON getMandanten", CR LF, "Accept: text/xml", CR
	 * LF, then a bare CR LF that ends the header.
	 */
	protected void sendRequest (PrintStream pOut, String pService) {
		System.out.println("Send request " + pService + " ...");
		final StringBuffer lBuffer = new StringBuffer();
		lBuffer.append(HTTP_COMMAND);
		lBuffer.append(pService);
		lBuffer.append(HTTP_EOL);
		
		// With a null type no Accept line is sent, and the request is just the command line and
		// the blank line.
		if (iContentType != null) {
			lBuffer.append(HTTP_ACCEPT);
			lBuffer.append(iContentType);
			lBuffer.append(HTTP_EOL);
		}
		
		// The empty line tells the server that the request header is complete.
		lBuffer.append(HTTP_EOL);
		pOut.print(lBuffer.toString());
	}
	
	
// Read & Check: --------------------------------------------------------------
		
	protected boolean readHeader (InputStream pIn) throws IOException {
		System.out.println("Read and check response from server ...");
		
		// Cleared so the Accept value sent in the request is not mistaken for the server's answer;
		// if the reply names no type, readFile and sendFile report it missing.
		iContentType = null;
		boolean isHeaderOK = true;
		
		// Read header lines up to the first empty line:
		StringBuffer sb = new StringBuffer(100);
		while (true) {
			// Reads single bytes straight from the socket stream rather than through a buffered
			// reader, so no byte after the blank line is consumed and the body stays intact for
			// readFile. Each byte is widened to a char as is.
			int c = pIn.read();
			// End of stream before a blank line still returns the result so far, so an empty reply
			// counts as an OK header with no content type.
			if (c < 0) break;  // end of stream
			// Dropping CR lets both CR LF and bare LF end a line.
			if (c == '\r') continue;
			if (c != '\n') {
				sb.append((char) c);  // accumulate as a line
				continue;
			}
			// An empty line ends the header; a reply that opens with a blank line yields true at
			// once.
			if (sb.length() <= 0) break;  // empty line ends the header
			// Checking continues after a failure so the whole header is still consumed, but one
			// unknown or failing line marks the header as not OK.
			if (! checkHeaderLine(sb.toString())) {
				isHeaderOK = false;
			}
			sb = new StringBuffer(100);
		}
		return isHeaderOK;
	}
	
	
	/**
	 * Accepts only four kinds of line; any other header line returns false. Example: "HTTP/1.0 200
	 * OK" passes because the text after the first space starts with "200", while "HTTP/1.0 404 Not
	 * Found" fails.
	 */
	protected boolean checkHeaderLine (String pLine) {
		System.out.println(pLine);
		boolean ret = false;
		if (pLine.startsWith(HEADER_PROTOCOL)) {
			int pos = pLine.indexOf(' ');
			if ((pos >= 0) && (pLine.substring(pos + 1).startsWith("200"))) {
				ret = true;
			}
		} else if (pLine.startsWith(HEADER_SERVER)) {
			ret = true;
		} else if (pLine.startsWith(HEADER_CONTENTTYPE)) {
			// The type is everything after the first space, so "Content-type: text/xml" stores
			// "text/xml". A value like "text/xml; charset=x" would be stored whole and then match
			// neither type in readFile. A line with no space is rejected.
			int pos = pLine.indexOf(' ');
			if (pos >= 0) {
				iContentType = pLine.substring(pos + 1);
				ret = true;
			}
		} else if (pLine.startsWith(HEADER_ACCEPT)) {
			// A reply Accept line also sets the type; if both lines appear, the later one wins.
			int pos = pLine.indexOf(' ');
			if (pos >= 0) {
				iContentType = pLine.substring(pos + 1);
				ret = true;
			}
		}
		return ret;
	}
	
	
	/**
	 * Chooses the output file from the content type the server declared, not from the one
	 * requested, so a ZIP request answered as text/xml is saved as .xml. An unknown or missing
	 * type returns without reading the body.
	 */
	protected void readFile (InputStream pIn, String pService) throws IOException {
		String     lName    = null;
		PrintStream prStream = System.out;
		boolean     isToClose = false;
		
		if (iContentType == null) {
			System.out.println("Missing content type.");
			return;
		} else if (iContentType.equals(MIMETYPE_XML)) {
			isToClose = true;
			// Drops the characters that helper rejects in file names, because the service string
			// may carry a parameter list.
			lName = DanUtil.replaceFalseFileNameCharactersWith(pService, "")
			        + ".xml";
			prStream = new PrintStream(new FileOutputStream(
			        new DanFile(new DanFilePath(lName))), true);
			System.out.println("Reading XML to " + lName);
		} else if (iContentType.equals(MIMETYPE_ZIP)) {
			isToClose = true;
			// The ZIP name is the service string as given, so "getMandanten" is saved as
			// getMandanten.zip.
			lName = pService + ".zip";
			prStream = new PrintStream(new FileOutputStream(
			        new DanFile(new DanFilePath(lName))), true);
			System.out.println("Reading ZIP to " + lName);
		} else {
			System.out.println("Content-type not expected: " + iContentType);
			return;
		}
		// Copies in 100-byte chunks until end of stream, so it finishes only when the server
		// closes the connection; a silent server instead triggers the read timeout after five
		// minutes.
		byte[] b = new byte[100];
		int len;
		while ((len = pIn.read(b)) != -1) prStream.write(b, 0, len);
		// The flag keeps System.out from being closed when it is the target.
		if (isToClose) prStream.close();
	}
	
	
	/**
	 * Relies on readHeader having run, because it decides from the type the server declared in its
	 * reply; only text/xml leads to an upload.
	 */
	protected void sendFile (PrintStream pOut, String pService) throws IOException {
		if (iContentType == null) {
			System.out.println("Missing accept.");
		} else if (iContentType.equals(MIMETYPE_XML)) {
			// Repeats the literal prefix instead of using REQ_PUT_MITARBEITER, so a change to the
			// constant must be made here too.
			if (pService.startsWith("putMitarbeiter")) {
				System.out.println("Sending a Mitarbeiter as XML to server");
				// The body is written in iso-8859-1, matching what the prolog declares, for
				// example for "ß" and "ä".
				pOut = new PrintStream(pOut, true, "iso-8859-1");
				// The document is built from fixed lines: first these inline records, then the
				// ones added by the four helper methods, all inside one root element.
				pOut.println("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>");
				pOut.println("<bolist>");
				pOut.println("<mitarbeiter mitaID=\"\" />");
				pOut.println("<mitarbeiter mitaID=\"101\" mandID=\"356\" geoconID=\"1\" firstName=\"Ewald\"/>");
				pOut.println("<mitarbeiter mitaID=\"\" mandID=\"356\" surname=\"Administrator\" city=\"Kreuztal\"/>");
				pOut.println("<mitarbeiter mitaID=\"7901\" geoconID=\"5\" mandID=\"356\" surname=\"Muster\" anrede=\"Herr\"/>");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"2\" mandID=\"356\" anrede=\"Herr\" title=\"Prof.\" surname=\"Beispiel\" firstName=\"Testy\" city=\"Siegen\" cityCode=\"57078\" street=\"Musterstraße 1\" email=\"support@vendor.example\" telPrivate=\"0000 / 111 11\" handyPrivate=\"0000 / 2222 22\" handyDienst=\"0000 / 3333 333\" birthday=\"31.08.1960\" userName=\"ALF\" beginWork=\"01.01.2005\" endWork=\"31.12.2009\" wogrID=\"722\" wobeID=\"54623\" weekTime=\"38.75\" function=\"PDL\" qualification=\"Krankenschwester\" insuranceNo=\"WKZ 12349\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"3\" mandID=\"356\" surname=\"Zweimandanten\" firstName=\"Anneliese\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"4\" mandID=\"6901\" surname=\"Zweimandanten\" firstName=\"Anneliese\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"21\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall1\"  beginWork=\"01.01.2013\" endWork=\"31.12.2013\" insuranceNo=\"WKZ 12349\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"21\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall1\"  beginWork=\"01.01.2013\" endWork=\"31.12.2013\" insuranceNo=\"WKZ geänd.\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"31\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall1a\"  beginWork=\"01.01.2013\"  \t\t\t\t\t insuranceNo=\"WKZ 12349\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"31\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall1a\"  beginWork=\"01.01.2013\"  \t\t\t\t\t insuranceNo=\"WKZ geänd.\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"22\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall2\"  beginWork=\"01.01.2013\" endWork=\"31.12.2013\" insuranceNo=\"WKZ 12349\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"22\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall2\"  beginWork=\"01.02.2013\" endWork=\"31.01.2014\" insuranceNo=\"WKZ geänd.\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"32\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall2a\"  beginWork=\"01.01.2013\"  \t\t\t\t\t insuranceNo=\"WKZ 12349\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"32\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall2a\"  beginWork=\"01.02.2013\"  \t\t\t\t\t insuranceNo=\"WKZ geänd.\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"23\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall3\"  beginWork=\"01.01.2013\" endWork=\"31.12.2013\" insuranceNo=\"WKZ 12349\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"23\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall3\"  beginWork=\"01.12.2012\" endWork=\"31.01.2014\" insuranceNo=\"WKZ geänd.\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"33\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall3a\"  beginWork=\"01.01.2013\"  \t\t\t\t\t insuranceNo=\"WKZ 12349\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"33\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall3a\"  beginWork=\"01.12.2012\"  \t\t\t\t\t insuranceNo=\"WKZ geänd.\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"24\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall4\"  beginWork=\"01.01.2013\" endWork=\"31.12.2013\" insuranceNo=\"WKZ 12349\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"24\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall4\"  beginWork=\"01.12.2012\" endWork=\"30.11.2013\" insuranceNo=\"WKZ geänd.\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"34\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall4*\"  beginWork=\"01.01.2013\" endWork=\"31.12.2013\" insuranceNo=\"WKZ 12349\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"34\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall4*\"  beginWork=\"01.01.2013\" endWork=\"30.11.2013\" insuranceNo=\"WKZ geänd.\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"44\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall4*a\"  beginWork=\"01.01.2013\" endWork=\"31.12.2013\" insuranceNo=\"WKZ 12349\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"44\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall4*a\"  beginWork=\"01.01.2013\" \t\t\t\t\t  insuranceNo=\"WKZ geänd.\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"25\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall5\"  beginWork=\"01.01.2013\" endWork=\"31.12.2013\" insuranceNo=\"WKZ 12349\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"25\" mandID=\"356\"  surname=\"Arbeitsverh\" firstName=\"Fall5\"  beginWork=\"01.02.2013\" endWork=\"30.11.2013\" insuranceNo=\"WKZ geänd.\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"4\" mandID=\"6901\" surname=\"Test\" firstName=\"UK\" />");
				pOut.println("<mitarbeiter mitaID=\"\" geoconID=\"50\" mandID=\"356\" surname=\"TestRecht\" firstName=\"Test\" birthday=\"31.08.1960\"/>");
				pOut.println("<mitarbeiter mitaID=\"590988\" geoconID=\"51\" mandID=\"356\" surname=\"TestRecht\" firstName=\"Test\" birthday=\"31.08.1960\"/>");

				// The helpers write through myPrintLn on the same encoded stream, so their records
				// land in order inside the same root element.
				erzeugeTestfaelleDoppelterMitarbeiter(pOut);
				erzeugeTestfaelleSchutzmechanismusPutMitarbeiter(pOut);
				erzeugeTestfaelleDummyGeoConID(pOut);
				erzeugeTestfallSonderzeichen(pOut);
 
				pOut.println("</bolist>");
				// The end marker goes out while the socket output stays open, so the end of the
				// body is signalled in the data rather than by closing the stream.
				pOut.println("<EOF>");
				// The server's reply is read on the same socket after the upload and saved under
				// the name built from the service, using the type read from the earlier header.
				readFile(iCliSocket.getInputStream(), pService);
				// Closing the wrapper also closes the socket stream it wraps; disconnect's later
				// close then acts on an already closed socket, which does nothing.
				pOut.close();
			} else {
				System.out.println("Service not expected: " + pService);
			}
		} else {
			System.out.println("Content-type not expected: " + iContentType);
		}
	}
	
	
	
// Demo-Calls: ----------------------------------------------------------------

	/** <p>Implements the Tortenwerk HandlerUtility-Interface.</p>
	 * @param pArgs Command line arguments
	 */
	public static void main (String[] pArgs) {
		// Sets up the utility framework before any request runs.
		DanProgram.Utility.setUp();
		new DanProgramHandlerOldFramework().installUtilityProgram();
		// Registers a callback whose run step calls start as well, so the framework can start the
		// same demo sequence through it.
		DanProgram.setCompanionShadow(new DanProgram.UtilityProgram() {
			public void doInit  () {
				// nothing to do
			}
			public void doClose () {
				// nothing to do
			}
			public void doRun   (String[] pArgs) {
				start(pArgs);
			}
		});
		// Runs the demo directly with the command-line arguments.
		start(pArgs);
	}
	
	
	/** <p>Generate the requests to Geocon.</p>
	 * @param pArgs Command line arguments
	 */
	public static void start (String[] pArgs) {
		// Defaults apply when no argument is given: "localhost" for the "host=" key and 8021 for
		// the "port=" key.
		final ArgReader argReader = new ArgReader(pArgs);
		final String host = argReader.getStr("host=", "localhost");
		final int port = argReader.getInt("port=", 8021);
		
		// One try block wraps the whole series, so an exception in any request stops all the
		// requests after it.
		try {
			final DemoGeoconClient dalAccess =
			        new DemoGeoconClient(host, port);
			// With a count of 1 the loop runs once; the pause applies only from the second pass
			// on, so the first pass starts at once.
			final int testCount   = 1;
			final int testSleep   = 200;			// ms
			final String contentType = MIMETYPE_XML;
			for (int i = 0; i < testCount; i ++) {
				Thread.sleep((i > 0) ? testSleep : 0);
				// Demodaten lesen
				dalAccess.request("getMandanten", MIMETYPE_XML);
				// Asks for the same service again with the ZIP type; if the server answers
				// application/zip, readFile saves it as getMandanten.zip.
				dalAccess.request("getMandanten", MIMETYPE_ZIP);
				dalAccess.request("getWohnbereiche", contentType);
				dalAccess.request("getWohngruppen", contentType);
				dalAccess.request("getPflegestufen", contentType);
				
				// Fall Anfrage ungueltig, Anfrage korrekt
				dalAccess.request("demoInvalidRequest", MIMETYPE_XML);
				// Anfrage korrekt
				dalAccess.request("getMitarbeiter", contentType);
				// Anfrage ungueltig, EntityID fehlt bzw. ungueltig
				dalAccess.request("getMitarbeiter(301)", contentType);
				// Parameters travel inside the service string in call syntax; the server parses
				// them, and this client passes them on unchecked.
				dalAccess.request("getMitarbeiter(null, 718)", contentType);
				// gueltige Anfrage
				dalAccess.request("getMitarbeiter(301, 718)", contentType);
				// Anfrage ungueltig, falsche MandantenID
				dalAccess.request("getMitarbeiter(6901, 718)", contentType);
				
				
				// Anzahl Bewohner
				// Parameter: Datum + EntityID + Kostenform
				dalAccess.request("getBewohnerNumber( 04.01.2012)", contentType);  //  kein Mandant
				// In XML mode each call overwrites the file named after its sanitised service
				// string, so calls that differ in parameters write separate files.
				dalAccess.request("getBewohnerNumber( 04.01.2012, 0)", contentType);  //  Testfall neue Schnittstelle in EinRichtung
				dalAccess.request("getBewohnerNumber( 04.01.2012, 556272)", contentType);  //  gegen Mandant 356
				// Selbstzahler
				dalAccess.request("getBewohnerNumber( 04.05.2012, 0, Herzschrittmacher)", contentType);  //  Testfall neue Schnittstelle in EinRichtung
				// Each call is a separate connection, so a failed or rejected reply here does not
				// affect the next call.
				dalAccess.request("getBewohnerNumber( 04.05.2012, 556272, Herzschrittmacher)", contentType);  //  gegen Mandant 356

				// This run of calls changes only the date, holding the other two parameters fixed.
				dalAccess.request("getBewohnerNumber( 24.10.2013, 0, §87b)", contentType);  //  nicht laufend 1
				dalAccess.request("getBewohnerNumber( 21.10.2013, 0, §87b)", contentType);  //  nicht laufend 2
				dalAccess.request("getBewohnerNumber( 23.10.2013, 0, §87b)", contentType);  //  laufend 
				dalAccess.request("getBewohnerNumber( 26.10.2013, 0, §87b)", contentType);  //  laufend 
				dalAccess.request("getBewohnerNumber( 27.10.2013, 0, §87b)", contentType);  //  nicht laufend 
				
				// xml Datei an Geocon senden
				dalAccess.request("putMitarbeiter", MIMETYPE_XML);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("DemoGeoconClient done.");
	}
	
	
	/**
	 * Writes one full record, with single-quoted attributes that myPrintLn turns into double
	 * quotes.
	 */
	private void erzeugeTestfaelleDoppelterMitarbeiter(PrintStream pOut) {
		myPrintLn(pOut, "<mitarbeiter mitaID='' geoconID='200001' mandID='356'"
		        + " anrede='Herr' title='Prof.' surname='Beispiel' "
		        + "firstName='Testy' city='Siegen' cityCode='57078' "
		        + "street='Musterstraße 1' email='support@vendor.example' "
		        + "telPrivate='0000 / 111 11' handyPrivate='0000 / 2222 22'"
		        + " handyDienst='0000 / 3333 333' birthday=''"
		        + " userName='ALF' beginWork='01.01.2005' endWork='31.12.2009'"
		        + " wogrID='722' wobeID='54623' weekTime='38.75'"
		        + " function='PDL' qualification='Krankenschwester'"
		        + " insuranceNo='WKZ 12349'/>"
		);
	}


	/**
	 * Builds the records from two shared prefixes: lStartOhneGeoConID fixes mitaID 7901, mandID
	 * 356 and anrede, and lStart adds geoconID 5. The numbered records then differ only in
	 * surname, firstName and birthday, and the server receives them in this order.
	 */
	private void erzeugeTestfaelleSchutzmechanismusPutMitarbeiter(PrintStream pOut) {
		String lStartOhneGeoConID = 
				"<mitarbeiter mitaID='7901' mandID='356' anrede='Herr' ";
		
		// Every numbered record below shares this prefix, so each one targets the same
		// identifiers.
		String lStart = lStartOhneGeoConID + "geoconID='5' ";
		
		// 1
		myPrintLn(pOut, lStart + "surname='Muster' firstName='Max' birthday=''/>");
		
		// 2
		myPrintLn(pOut, lStart + "surname='Muster' firstName='Max' birthday='01.01.1977'/>");
		// 3
		myPrintLn(pOut, lStart + "surname='MusterX' firstName='Max' birthday='01.01.1977'/>");
		
		// 4
		myPrintLn(pOut, lStart + "surname='Muster' firstName='Max' birthday='01.01.1977'/>");
		// 5
		myPrintLn(pOut, lStart + "surname='Muster' firstName='' birthday='01.01.1977'/>");

		// 6
		myPrintLn(pOut, lStart + "surname='Muster' firstName='Max' birthday='01.01.1977'/>");
		// 7
		myPrintLn(pOut, lStart + "surname='Muster' firstName='Max' birthday=''/>");

		// 8
		myPrintLn(pOut, lStart + "surname='Muster' firstName='Max' birthday='01.01.1977'/>");
		// 9
		myPrintLn(pOut, lStart + "surname='MusterX' firstName='' birthday='01.01.1977'/>");

		// 10
		myPrintLn(pOut, lStart + "surname='MusterX' firstName='Max2' birthday='01.01.1977'/>");
		// 11
		myPrintLn(pOut, lStart + "surname='Muster' firstName='' birthday='01.01.1978'/>");

		// 12
		myPrintLn(pOut, lStart + "surname='Muster' firstName='Max2' birthday=''/>");
		// 13
		myPrintLn(pOut, lStart + "surname='Muster' firstName='' birthday=''/>");

		// 14
		myPrintLn(pOut, lStart + "surname='Muster' firstName='Max2' birthday='01.01.1978'/>");
		
		
		// ---------------
		
		// 15
		myPrintLn(pOut, lStart + "surname='MusterX' firstName='Max' birthday=''/>");
		// 16
		myPrintLn(pOut, lStart + "surname='MusterX' firstName='Max' birthday='01.01.1978'/>");

		// 17
		myPrintLn(pOut, lStart + "surname='Muster' firstName='Max' birthday=''/>");
		// 18
		myPrintLn(pOut, lStart + "surname='Muster' firstName='' birthday=''/>");

		// 19
		myPrintLn(pOut, lStart + "surname='Muster' firstName='Max2' birthday='01.01.1978'/>");
		// 20
		myPrintLn(pOut, lStart + "surname='Muster' firstName='Max' birthday=''/>");

		// 21
		myPrintLn(pOut, lStart + "surname='Muster' firstName='Max' birthday='01.01.1977'/>");
		// 22
		myPrintLn(pOut, lStart + "surname='MusterX' firstName='' birthday=''/>");

		// 23
		myPrintLn(pOut, lStart + "surname='MusterX' firstName='Test2' birthday=''/>");
		// 24
		myPrintLn(pOut, lStart + "surname='MusterX' firstName='' birthday='01.01.1978'/>");

		// 25
		myPrintLn(pOut, lStart + "surname='MusterX' firstName='Test2' birthday='01.01.1978'/>");
		// 26
		myPrintLn(pOut, lStart + "surname='Muster' firstName='Max' birthday=''/>");

		// 27
		myPrintLn(pOut, lStart + "surname='Muster' firstName='' birthday=''/>");
		// Uses the prefix without geoconID and adds an empty geoconID attribute itself.
		myPrintLn(pOut, lStartOhneGeoConID + "geoconID='' surName='Muster' firstName='Peter' birthday=''/>");
		
		
		// Kind-Name ohne Vor-Name
		myPrintLn(pOut, lStart + "surname='MusterX' firstName='' birthday='' />");
		// Together with the previous line this sends a record with an empty firstName under each
		// of the two surnames.
		myPrintLn(pOut, lStart + "surname='Muster' firstName='' birthday=''/>");		
	}
	
	private void erzeugeTestfaelleDummyGeoConID(PrintStream pOut) {
		// Two records that differ only in their geoconID value, each with an empty mitaID.
		myPrintLn(pOut, "<mitarbeiter mitaID='' geoconID='2000000' mandID='356' surname='Dummy' firstName='ID' birthday='' />");
		myPrintLn(pOut, "<mitarbeiter mitaID='' geoconID='2000009' mandID='356' surname='Dummy' firstName='ID' birthday='' />");
	}
	
	private void erzeugeTestfallSonderzeichen(PrintStream pOut) {
		// The first name is written as XML entity and character references, which contain no
		// literal single quote, so myPrintLn leaves them as they are and only the attribute quotes
		// change.
		myPrintLn(pOut, "<mitarbeiter mitaID='7901' mandID='356' anrede='Herr' "
				+ "geoconID='5' surname='Muster' firstName='&lt;M&amp;A&quot;X&apos;I&#47;M&gt;' birthday=''/>");
	}
	
	/**
	 * Prints the line with all single quotes replaced by double quotes.
	 */
	protected void myPrintLn(PrintStream pOut, String pText) {
		// Lets the test data be written as Java strings with single quotes; for example
		// "mandID='356'" is sent as mandID="356". Any apostrophe meant as text would be changed
		// too.
		pOut.println(pText.replace('\'', '\"'));
	}

}
