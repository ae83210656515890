/*
 * Serves a minimal GET: only the exact URL "/" gets a 200 text/html page naming
 * DanAppServer.SERVER, while any other URL, null included, gets a 404 from httpError; sendBufOut
 * follows either branch.
 */
package dan.application.appServer.server;

import java.net.Socket;

/** Eine einfache HTTP-Anfrage: "/" nennt den Server, alles andere ist nicht vorhanden. */
public class ResponseGET extends Response {

	public ResponseGET(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData) {
		super(pSocket, pAppServer, pData);
	}

	@Override
	public void respond() throws Exception {
		if ("/".equals(iData.getUrl())) {
			outln("HTTP/1.0 200 OK", true);
			outln("Server: " + DanAppServer.SERVER);
			outln("Content-type: text/html");
			outln();
			outln("<html><body>" + DanAppServer.SERVER + " (GEOCON)</body></html>");
		} else {
			httpError(404, "Not found: " + iData.getUrl());
		}
		sendBufOut();
	}
}
