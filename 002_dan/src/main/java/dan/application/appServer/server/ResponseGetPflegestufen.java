/*
 * Serves the Pflegestufe records through the generic ResponseBusinessObject handling, supplying
 * only the entity class and the install id.
 */
package dan.application.appServer.server;

import dan.stammdaten.businessObjects.Pflegestufe;

import java.net.Socket;

/** Die Pflegestufen und Pflegegrade. */
public class ResponseGetPflegestufen extends ResponseBusinessObject {

	public ResponseGetPflegestufen(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData, Integer pDanInstallId) {
		super(Pflegestufe.class, pSocket, pAppServer, pData, pDanInstallId);
	}
}
