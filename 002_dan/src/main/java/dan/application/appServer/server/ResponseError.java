/*
 * Replies with the status code and text it was built with: respond hands both unchanged to
 * httpError and then calls sendBufOut, checking nothing itself.
 */
package dan.application.appServer.server;

import java.net.Socket;

/** Antwortet mit einem HTTP-Fehlerstatus und seinem Text. */
public class ResponseError extends Response {

	private final int iCode;
	private final String iText;

	public ResponseError(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData, int pCode, String pText) {
		super(pSocket, pAppServer, pData);
		iCode = pCode;
		iText = pText;
	}

	@Override
	public void respond() throws Exception {
		httpError(iCode, iText);
		sendBufOut();
	}
}
