package dan.application.appServer.server;

import dan.stammdaten.businessObjects.Schicht;

import java.net.Socket;

/** Die Dienstzeiten (Schichten mit Beginn und Ende) im ambulanten Modul. */
public class ResponseGetDienstzeiten extends ResponseBusinessObject {

	/**
	 * Reading and output are fully inherited; only the class Schicht is chosen here.
	 */
	public ResponseGetDienstzeiten(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData) {
		super(Schicht.class, pSocket, pAppServer, pData);
	}
}
