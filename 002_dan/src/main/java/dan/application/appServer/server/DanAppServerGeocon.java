package dan.application.appServer.server;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.util.logging.DanLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Der GEOCON-Server: liest je Verbindung die Kopfzeilen der Anfrage (bis zur ersten Leerzeile) und beantwortet sie
 * ueber Response.getResponse. Adresse und Port stehen in den Einstellungen (geocon.host, geocon.port).
 */
public class DanAppServerGeocon extends DanAppServer {

	public DanAppServerGeocon(String pHost, int pPort) throws IOException {
		super(pHost, pPort);
	}

	@Override
	protected boolean respond(int pID, Socket pSocket) throws Exception {
		// Only the header lines are read here; any body stays in the stream for the response to
		// read.
		ArrayList<String> lZeilen = readRequestLines(pSocket.getInputStream());
		Response lResponse = Response.getResponse(pID, pSocket, this, lZeilen);
		ResponseData lData = lResponse.iData;
		DanLogger.getLogger().info("Anfrage Nr. " + pID + ": " + lData.getCommand() + " " + lData.getUrl() + " " + lData.getParameter()
				+ " " + lData.getAdditionalParameters() + " " + lData.getHttpVersion());
		// If answering fails, a 500 goes out on the same socket; line breaks are removed so the
		// message stays on one line, and a null message becomes "null".
		try {
			lResponse.respond();
		} catch (Exception pEx) {
			DanLogger.getLogger().error("Anfrage Nr. " + pID, pEx);
			new ResponseError(pSocket, this, lData, 500, String.valueOf(pEx.getMessage()).replaceAll("[\r\n]+", " ")).respond();
		}
		// Whether to stop is taken from the response even after an error.
		return lResponse.wasShutdown();
	}

	/** Die Zeilen bis zur ersten Leerzeile, Byte fuer Byte gelesen, damit folgende Daten im Strom bleiben */
	private static ArrayList<String> readRequestLines(InputStream pIn) throws IOException {
		ArrayList<String> lZeilen = new ArrayList<String>();
		ByteArrayOutputStream lZeile = new ByteArrayOutputStream();
		int lByte;
		// If the stream ends before an empty line, the lines so far are returned and an
		// unterminated last line is dropped.
		while ((lByte = pIn.read()) >= 0) {
			if (lByte == '\n') {
				if (lZeile.size() == 0) {
					break;
				}
				lZeilen.add(lZeile.toString());
				lZeile.reset();
			} else if (lByte != '\r') {
				lZeile.write(lByte);
			}
		}
		return lZeilen;
	}

	public static void main(String[] pArgs) throws Exception {
		DanProgram.BasisAppServer.setUp();
		// Response liest ueber Application: aktiv ist ein Hilfsprogramm, nicht der Applikationsserver
		new DanProgramHandlerOldFramework().installUtilityProgram();
		// A port with surrounding spaces is accepted; a non-number stops the start with
		// NumberFormatException.
		DanAppServerGeocon lServer = new DanAppServerGeocon(SystemPropertiesHandler.getSystemProperty(true, "geocon.host"),
				Integer.parseInt(SystemPropertiesHandler.getSystemProperty(true, "geocon.port").trim()));
		DanLogger.getLogger().info("GEOCON-Server wartet auf Port " + lServer.getPort());
		// Blocks until a response ends the server.
		lServer.run();
	}
}
