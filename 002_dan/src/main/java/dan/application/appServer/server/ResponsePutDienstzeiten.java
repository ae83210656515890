package dan.application.appServer.server;

import dan.stammdaten.businessObjects.Schicht;

import java.net.Socket;

/** Speichert die Dienstzeiten (Schichten), die der Dienstplan im ambulanten Modul hochlaedt. */
public class ResponsePutDienstzeiten extends ResponseBusinessObject {

	public ResponsePutDienstzeiten(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData, Integer pDanInstallId) {
		super(Schicht.class, pSocket, pAppServer, pData, pDanInstallId);
	}

	/**
	 * Handles this request as an upload, so the sent Schicht objects are stored rather than
	 * listed.
	 */
	@Override
	public void respond() throws Exception {
		respondPut();
	}
}
