/*
 * Answers a DAN command: only the URL "shutdown" gets a plain-text 200 reply echoing "shutdown"
 * and sets iWasShutdown; any other URL gets a 404 from httpError, and sendBufOut runs in both
 * cases.
 */
package dan.application.appServer.server;

import java.net.Socket;

/** Kommandos an den Server selbst: "DAN shutdown" beendet ihn nach der Antwort. */
public class ResponseDan extends Response {

	public ResponseDan(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData) {
		super(pSocket, pAppServer, pData);
	}

	@Override
	public void respond() throws Exception {
		if ("shutdown".equals(iData.getUrl())) {
			outln("HTTP/1.0 200 OK", true);
			outln("Server: " + DanAppServer.SERVER);
			outln("Content-type: text/plain");
			outln();
			outln("shutdown");
			iWasShutdown = true;
		} else {
			httpError(404, "Unknown DAN request: " + iData.getUrl());
		}
		sendBufOut();
	}
}
