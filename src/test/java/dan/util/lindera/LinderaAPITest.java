/*
 * Starts a LinderaStandIn HTTPS server on loopback with one known user and, before any test,
 * writes a temporary settings file whose lindera.url points at it and whose
 * custom.httpsTrustAllLinderaCerts is true, then reloads SystemPropertiesHandler. The test sends
 * requests through LinderaAPI.httpsRequestGetJson: a failed and a successful login, a patient
 * search before and after creating the patient, and a request for an unknown analysis.
 */
package dan.util.lindera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.shared.DanProgram;
import dan.util.DanProgressViewDummy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

import lindera.LinderaStandIn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** LinderaAPI gegen den Stand-in auf Loopback (HTTPS mit selbst signiertem Zertifikat, custom.httpsTrustAllLinderaCerts). */
class LinderaAPITest {

	private static LinderaStandIn sLindera;

	@BeforeAll
	static void start() throws Exception {
		DanProgram.Utility.setUp();
		DanProgram.Utility.activate();
		// Port 0 is passed to the constructor; the URL below uses the port read back from getPort.
		sLindera = new LinderaStandIn(0, "/api/v1");
		sLindera.addBenutzer("pflege@heim.de", "geheim");
		Properties lSettings = new Properties();
		lSettings.setProperty("lindera.url", "https://127.0.0.1:" + sLindera.getPort() + "/api/v1");
		lSettings.setProperty("custom.httpsTrustAllLinderaCerts", "true");
		File lFile = File.createTempFile("lindera", ".properties");
		lFile.deleteOnExit();
		try (OutputStream lOut = new FileOutputStream(lFile)) {
			lSettings.store(lOut, null);
		}
		// The property has to name the file before reload, which makes the handler read the new
		// settings.
		System.setProperty(SystemPropertiesHandler.PROPERTY_FILE, lFile.getAbsolutePath());
		SystemPropertiesHandler.reload();
	}

	@AfterAll
	static void stop() throws Exception {
		sLindera.stop();
	}

	@Test
	void anmeldenUndPatientAnlegen() throws Exception {
		LinderaAPI<Object> lApi = new LinderaAPI<>();
		DanProgressViewDummy lProgress = new DanProgressViewDummy();
		assertThrows(LinderaUnauthorizedExeption.class,
				() -> lApi.httpsRequestGetJson("session", "POST", null, lProgress, null, "{\"email\":\"pflege@heim.de\",\"password\":\"falsch\"}"));
		// The result map's token entry is passed as the token of every later request.
		String lToken = (String) lApi.httpsRequestGetJson("session", "POST", null, lProgress, null,
				"{\"email\":\"pflege@heim.de\",\"password\":\"geheim\"}").get("token");
		assertNotNull(lToken);
		// The same filter is used for the search and the creation, so the second search finds
		// exactly the created patient.
		String lFilter = "firstname=Erna,lastname=Muster,birthday=1940-05-03%";
		// total is compared with the int 0, so the parsed JSON number must be an Integer for
		// assertEquals to pass.
		assertEquals(0, lApi.httpsRequestGetJson("patients", "GET", lFilter, lProgress, lToken, null).get("total"));
		lApi.httpsRequestGetJson("patients", "POST", lFilter, lProgress, lToken,
				"{\"firstname\":\"Erna\",\"lastname\":\"Muster\",\"birthday\":\"1940-05-03T00:00:00.000Z\"}");
		HashMap<String, Object> lGefunden = lApi.httpsRequestGetJson("patients", "GET", lFilter, lProgress, lToken, null);
		assertEquals(1, lGefunden.get("total"));
		// An unknown analysis id makes the request fail with LinderaApiException rather than the
		// unauthorized exception.
		assertThrows(LinderaApiException.class, () -> lApi.httpsRequestGetJson("analysis_reports/x/sistext", "GET", null, lProgress, lToken, null));
	}
}
