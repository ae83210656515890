/*
 * Handles an upload of Mitarbeiter records by overriding respond so that it runs the inherited put
 * path instead of the default response.
 */
package dan.application.appServer.server;

import dan.stammdaten.businessObjects.Mitarbeiter;

import java.net.Socket;

/** Speichert die Mitarbeiter, die der Dienstplan hochlaedt (siehe ResponseBusinessObject.respondPut). */
public class ResponsePutMitarbeiter extends ResponseBusinessObject {

	public ResponsePutMitarbeiter(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData, Integer pDanInstallId) {
		super(Mitarbeiter.class, pSocket, pAppServer, pData, pDanInstallId);
	}

	@Override
	public void respond() throws Exception {
		respondPut();
	}
}
