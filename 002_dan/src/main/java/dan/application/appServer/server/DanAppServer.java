package dan.application.appServer.server;

import dan.util.logging.DanLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Ein Applikationsserver: nimmt auf einem Port Verbindungen an und beantwortet je Verbindung eine Anfrage. */
public abstract class DanAppServer {

	/** Kennung des Servers im Kopf jeder Antwort */
	public static final String SERVER = "DanAppServer V3.10.0";

	private final ServerSocket iServerSocket;
	/**
	 * Counts accepted connections starting at 1; changed only by the thread running run.
	 */
	private int iAnfrageNr;

	protected DanAppServer(String pHost, int pPort) throws IOException {
		// Backlog of 50 waiting connections; binds only to pHost's address. With port 0 the system
		// picks a free one, see getPort.
		iServerSocket = new ServerSocket(pPort, 50, InetAddress.getByName(pHost));
	}

	public int getPort() {
		return iServerSocket.getLocalPort();
	}

	/** Beantwortet die Verbindungen nacheinander, bis eine Antwort den Server beendet oder er geschlossen wird. */
	public void run() {
		// One connection at a time: the next accept waits until respond returns, so a slow request
		// holds up all others.
		while (!iServerSocket.isClosed()) {
			// The socket is closed after every answer, whether respond succeeded or not.
			try (Socket lSocket = iServerSocket.accept()) {
				if (respond(++iAnfrageNr, lSocket)) {
					close();
				}
			} catch (Exception pEx) {
				// After close, accept throws; that is the normal end and is not logged.
				if (!iServerSocket.isClosed()) {
					DanLogger.getLogger().error("Anfrage Nr. " + iAnfrageNr + " nicht beantwortet", pEx);
				}
			}
		}
	}

	/** Beantwortet die Anfrage auf der Verbindung; true, wenn der Server danach enden soll */
	protected abstract boolean respond(int pID, Socket pSocket) throws Exception;

	public void close() throws IOException {
		iServerSocket.close();
	}

	/** Protokolliert eine gesendete Antwort */
	public static void showProtocol(String pTitel, ByteArrayOutputStream pOut) {
		DanLogger.getLogger().debug(pTitel + ":\n" + pOut.toString());
	}
}
