/*
 * Client helpers for HTTPS calls to the Lindera service, mostly offered to subclasses as protected
 * methods. Each request method builds its URL through iStaging and opens an HttpsURLConnection. It
 * sets headers, may write a UTF-8 JSON body, and lets RequestErrorHandlingDefault turn any non-200
 * reply into an exception. It then reads the reply as PDF bytes, a JSON map, a list of German
 * strings, or an object built by a LinderaDtoReader. The DanProgressView is polled between steps,
 * a cancel throws DanAbbruchException, and finally blocks close the streams and disconnect.
 * Jackson helpers convert objects to and from JSON after a one-time check that Jackson can be
 * loaded.
 */
package dan.util.lindera;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import dan.controlling.systemproperties.customids.CustomHTTPSTrustAllLinderaCerts;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.shared.DanProgram;
import dan.util.DanDate;
import dan.util.DanProgressView;
import dan.util.DanUtil;
import dan.util.logging.DanLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class LinderaAPI<E> {

	/* --- DATE */
	protected final String VITABOOK_DATE_FORMAT_PERSON_REQUEST_BIRTHDAY = "MM.dd.yyyy";
	/**
	 * Day-first birthday pattern for inserts, while the request pattern above puts the month
	 * first: day 3 of month 4 is 03.04.yyyy here but 04.03.yyyy in a request.
	 */
	protected final String VITABOOK_DATE_FORMAT_PERSON_INSERT_BIRTHDAY = "dd.MM.yyyy";
	/**
	 * Year-first pattern, so day 3 of month 4 is written yyyy-04-03.
	 */
	protected final String VITABOOK_DATE_FORMAT_MEDICATION_INSERT_TRANSACTION_DELIVERYDATE = "yyyy-MM-dd";

	private String iOAuthToken;
	
	/**
	 * Every request URL goes through buildStagingUrl of this instance, with the caller's filter,
	 * or null for PDFs.
	 */
	private LinderaApiStaging iStaging = new LinderaApiStaging();
	
	/**
	 * Built lazily by setGgfAllowAllSSLCerts on first use and reused for later connections of the
	 * same instance.
	 */
	private SSLContext iSslContext;

	/**
	 * Fetches a PDF by GET and returns the whole body as bytes; unlike the JSON methods it passes
	 * no filter and sets the Authorization header without a null check.
	 */
	protected byte[] httpsRequestGetPdfBytes(String pUrlRequest, DanProgressView pRunner, String pUserAuthToken) throws IOException, DanAbbruchException, DanValidationException, LinderaApiException, LinderaUnauthorizedExeption {
		if (pRunner.isCancelled()) {
			throw new DanAbbruchException();
		}

		URL lUrl = new URL(iStaging.buildStagingUrl(pUrlRequest, null));
		DanLogger.getLogger().debug("Lindera URL: " + lUrl);
		
		HttpsURLConnection lConnection = (HttpsURLConnection) lUrl.openConnection();
		// The connection gets the custom socket factory and hostname verifier only when this
		// switch is active; otherwise the platform defaults apply.
		if (CustomHTTPSTrustAllLinderaCerts.isAktive()) {
			setGgfAllowAllSSLCerts(lConnection);
		}

		//add reuqest header
		lConnection.setRequestMethod("GET");
		// Only a ten-second connect timeout is set; no read timeout is set on the connection.
		lConnection.setConnectTimeout(10000);
		lConnection.setRequestProperty("Content-Type", "application/json");
		lConnection.setRequestProperty("Accept", "application/pdf");
		lConnection.setRequestProperty("Authorization", pUserAuthToken);
		InputStream lPdfInputStream = null;

		// No hook is passed, so checkError only logs and throws.
		RequestErrorHandlingDefault lErrorHandler = new RequestErrorHandlingDefault(null);
		// Headers are copied before any response is requested, because HttpURLConnection no longer
		// hands out request properties once connected.
		lErrorHandler.collectRequestParameter(lConnection);
		try {
			if (pRunner.isCancelled()) {
				throw new DanAbbruchException();
			}

			// getResponseCode inside checkError sends the request, and anything but 200 throws
			// before the body is read.
			lErrorHandler.checkError(lConnection, "", pRunner.isCancelled());

			lPdfInputStream = lConnection.getInputStream();
			return DanUtil.buildByteArray(lPdfInputStream, 1024);
		} finally {
			if (lPdfInputStream != null) {
				lPdfInputStream.close();
			}
			// Also runs on error or cancel, so the connection is released in those cases too.
			lConnection.disconnect();
		}
	}

	/**
	 * Single-object variant; the cast holds because pReturnArraylist false makes the worker return
	 * a HashMap.
	 */
	public HashMap<String, Object> httpsRequestGetJson(String pUrlRequest, String pHttpsRequest, String pFilter, DanProgressView pRunner, String pUserAuthToken, String pDataJson)
			throws IOException, DanAbbruchException, DanValidationException, LinderaApiException, LinderaUnauthorizedExeption {
		return (HashMap<String, Object>) httpsRequestGetJson(pUrlRequest, pHttpsRequest, pFilter, pRunner, pUserAuthToken, pDataJson, false);
	}

	/**
	 * List variant; the worker then returns the extracted German strings, not the raw JSON
	 * objects.
	 */
	protected ArrayList<String> httpsRequestGetJsonArrayList(String pUrlRequest, String pHttpsRequest, String pFilter, DanProgressView pRunner, String pUserAuthToken, String pDataJson)
			throws IOException, DanAbbruchException, DanValidationException, LinderaApiException, LinderaUnauthorizedExeption {
		return (ArrayList<String>) httpsRequestGetJson(pUrlRequest, pHttpsRequest, pFilter, pRunner, pUserAuthToken, pDataJson, true);
	}

	/**
	 * Shared worker for both JSON variants: pReturnArraylist chooses between parsing an array of
	 * objects and reducing it to strings, or parsing one object map. Cancel is polled before
	 * sending, after writing, after the status check and after parsing.
	 */
	@SuppressWarnings("null")
	protected Object httpsRequestGetJson(String pUrlRequest, String pHttpsRequest, String pFilter, DanProgressView pRunner, String pUserAuthToken, String pDataJson, boolean pReturnArraylist)
			throws IOException, DanAbbruchException, DanValidationException, LinderaApiException, LinderaUnauthorizedExeption {
		if (pRunner.isCancelled()) {
			throw new DanAbbruchException();
		}
		// Encoded up front so the output flag can be set before connecting; a null body means no
		// request body is sent.
		byte[] lDataJsonBytes = null;
		if (pDataJson != null) {
			lDataJsonBytes = pDataJson.getBytes("utf-8");
		}

		URL lUrl = new URL(iStaging.buildStagingUrl(pUrlRequest, pFilter));
		DanLogger.getLogger().debug("Lindera URL: " + lUrl);
		DanLogger.getLogger().debug("Lindera Request: " + pHttpsRequest);

		HttpsURLConnection lConnection = (HttpsURLConnection) lUrl.openConnection();
		if (CustomHTTPSTrustAllLinderaCerts.isAktive()) {
			setGgfAllowAllSSLCerts(lConnection);
		}

		//add reuqest header
		lConnection.setRequestMethod(pHttpsRequest);
		//Output muss dann aktiviert werden
		if (lDataJsonBytes != null) {
			// Must be set before getOutputStream, which HttpURLConnection otherwise rejects.
			lConnection.setDoOutput(true);
		}
		lConnection.setConnectTimeout(10000);
		lConnection.setRequestProperty("Content-Type", "application/json");
		lConnection.setRequestProperty("Accept", "application/json");
		// The header is left out entirely when no token is given.
		if (pUserAuthToken != null) {
			lConnection.setRequestProperty("Authorization", pUserAuthToken);
		}

		RequestErrorHandlingDefault lErrorHandler = new RequestErrorHandlingDefault(null);
		// Body and headers are stored on the handler so an error hook could report them; the body
		// is null for bodiless requests.
		lErrorHandler.collectRequestBody(pDataJson);
		lErrorHandler.collectRequestParameter(lConnection);
		try {
			if (pRunner.isCancelled()) {
				throw new DanAbbruchException();
			}

			OutputStream lOut = null;
			try {
				if (lDataJsonBytes != null) {
					// Opening the output stream connects, so every header must already be set
					// above.
					lOut = lConnection.getOutputStream();
					lOut.write(lDataJsonBytes, 0, lDataJsonBytes.length);
					lOut.flush();
				}

				if (pRunner.isCancelled()) {
					throw new DanAbbruchException();
				}

				// The response code is read only after the body is written, since that completes
				// the request.
				lErrorHandler.checkError(lConnection, "", pRunner.isCancelled());

				if (pRunner.isCancelled()) {
					throw new DanAbbruchException();
				}

				InputStream lInputStream = lConnection.getInputStream();
				// In developer mode the body is read fully, logged as UTF-8 and rewrapped in
				// memory, because the network stream cannot be read a second time.
				if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper()) {
					byte[] lReadFully = DanUtil.buildByteArray(lInputStream);

					lInputStream.close();
					DanLogger.getLogger().debug(new String(lReadFully, "utf-8"));

					lInputStream = new ByteArrayInputStream(lReadFully);
				}

				BufferedReader lIn = new BufferedReader(new InputStreamReader(lInputStream, "utf-8"));
				try {
					final ObjectMapper lMapper = new ObjectMapper();
					if (pReturnArraylist) {
						TypeReference<ArrayList<HashMap<String, Object>>> lTypeRef = new TypeReference<ArrayList<HashMap<String, Object>>>() {
						};
						// Expects a top-level JSON array of objects; a top-level object makes
						// Jackson throw here.
						ArrayList<HashMap<String, Object>> lReturnMap = lMapper.readValue(lIn, lTypeRef);
						ArrayList<String> lReturnList = new ArrayList<>(lReturnMap.size());

						// Per element, content.de_de wins, then shortForm.de_de; elements with
						// neither are skipped, so the list can be shorter than the array. Example:
						// [{content:{de_de:Keine}},{shortForm:{de_de:Nein}},{}] gives [Keine,
						// Nein].
						for (HashMap<String, Object> lMap : lReturnMap) {
							//"content": {"language": "de_de",	"de_de": "Keine"},
							HashMap<String, Object> lMap2 = (HashMap<String, Object>) lMap.get("content");
							if (lMap2 != null) {
								lReturnList.add((String) lMap2.get("de_de"));
							} else if (lMap.containsKey("shortForm")) {
								//"shortForm": {"language": "de_de", "de_de": "Nein"}
								lMap2 = (HashMap<String, Object>) lMap.get("shortForm");
								lReturnList.add((String) lMap2.get("de_de"));
							}
						}

						if (pRunner.isCancelled()) {
							throw new DanAbbruchException();
						}

						if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper()) {
							// Logs the raw parsed array rather than the extracted strings.
							DanLogger.getLogger().debug("Lindera Result: " + lMapper.writeValueAsString(lReturnMap));
						}
						return lReturnList;
					}

					TypeReference<HashMap<String, Object>> lTypeRef = new TypeReference<HashMap<String, Object>>() {
					};
					// Single-object branch; a top-level JSON array fails here.
					HashMap<String, Object> lReturnMap = lMapper.readValue(lIn, lTypeRef);

					if (pRunner.isCancelled()) {
						throw new DanAbbruchException();
					}

					if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper()) {
						DanLogger.getLogger().debug("Lindera Result: " + lMapper.writeValueAsString(lReturnMap));
					}
					return lReturnMap;
				} finally {
					// Closing the reader also closes the response stream, before the output stream
					// is closed and the connection dropped.
					lIn.close();
				}
			} finally {
				if (lOut != null) {
					lOut.close();
				}
			}
		} finally {
			lConnection.disconnect();
		}
	}
	
	/**
	 * Sends a request and maps the reply onto LinderaSisTexteDto through an anonymous reader,
	 * returning that DTO as Object.
	 */
	public Object httpsRequestGetSisTexte(String pUrlRequest, String pHttpsRequest, String pFilter, DanProgressView pRunner, String pUserAuthToken, String pDataJson)
			throws Exception {
		LinderaDtoReader lDtoReader = new LinderaDtoReader() {
			@Override
			public Object readDto(DanProgressView pRunner, String pJson) throws Exception {
				final ObjectMapper lMapper = new ObjectMapper();
				LinderaSisTexteDto lLinderaSisTexte = lMapper.readValue(pJson, LinderaSisTexteDto.class);
				// Cancel is checked again after parsing, so a cancelled run gets no result even
				// when the reply has already arrived.
				if (pRunner.isCancelled()) {
					throw new DanAbbruchException();
				}
				if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper()) {
					DanLogger.getLogger().debug("Lindera Result: " + lMapper.writeValueAsString(lLinderaSisTexte));
				}
				return lLinderaSisTexte;
			}
		};
		return httpsRequestReadDto(pUrlRequest, pHttpsRequest, pFilter, pRunner, pUserAuthToken, pDataJson, lDtoReader);
	}
	
	/**
	 * Same request steps as httpsRequestGetJson, but the body is handed as one String to
	 * pDtoReader, which alone decides how to parse it.
	 */
	public Object httpsRequestReadDto(String pUrlRequest, String pHttpsRequest, String pFilter, DanProgressView pRunner, String pUserAuthToken, String pDataJson, LinderaDtoReader pDtoReader)
			throws Exception {
		if (pRunner.isCancelled()) {
			throw new DanAbbruchException();
		}
		byte[] lDataJsonBytes = null;
		if (pDataJson != null) {
			lDataJsonBytes = pDataJson.getBytes("utf-8");
		}

		URL lUrl = new URL(iStaging.buildStagingUrl(pUrlRequest, pFilter));
		DanLogger.getLogger().debug("Lindera URL: " + lUrl);
		DanLogger.getLogger().debug("Lindera Request: " + pHttpsRequest);

		HttpsURLConnection lConnection = (HttpsURLConnection) lUrl.openConnection();
		if (CustomHTTPSTrustAllLinderaCerts.isAktive()) {
			setGgfAllowAllSSLCerts(lConnection);
		}

		//add reuqest header
		lConnection.setRequestMethod(pHttpsRequest);
		//Output muss dann aktiviert werden
		if (lDataJsonBytes != null) {
			lConnection.setDoOutput(true);
		}
		lConnection.setConnectTimeout(10000);
		lConnection.setRequestProperty("Content-Type", "application/json");
		lConnection.setRequestProperty("Accept", "application/json");
		if (pUserAuthToken != null) {
			lConnection.setRequestProperty("Authorization", pUserAuthToken);
		}

		RequestErrorHandlingDefault lErrorHandler = new RequestErrorHandlingDefault(null);
		lErrorHandler.collectRequestBody(pDataJson);
		lErrorHandler.collectRequestParameter(lConnection);
		try {
			if (pRunner.isCancelled()) {
				throw new DanAbbruchException();
			}

			OutputStream lOut = null;
			try {
				if (lDataJsonBytes != null) {
					lOut = lConnection.getOutputStream();
					lOut.write(lDataJsonBytes, 0, lDataJsonBytes.length);
					lOut.flush();
				}

				if (pRunner.isCancelled()) {
					throw new DanAbbruchException();
				}

				lErrorHandler.checkError(lConnection, "", pRunner.isCancelled());

				if (pRunner.isCancelled()) {
					throw new DanAbbruchException();
				}

				InputStream lInputStream = lConnection.getInputStream();
				if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper()) {
					byte[] lReadFully = DanUtil.buildByteArray(lInputStream);

					lInputStream.close();
					DanLogger.getLogger().debug(new String(lReadFully, "utf-8"));

					lInputStream = new ByteArrayInputStream(lReadFully);
				}

				BufferedReader lIn = new BufferedReader(new InputStreamReader(lInputStream, "utf-8"));
				// Lines are joined with \n, so CR LF endings reach the reader as plain \n and a
				// final line break is dropped; JSON parsing is unaffected.
				String lTemp = lIn.lines().collect(Collectors.joining("\n"));
				try {
					return pDtoReader.readDto(pRunner, lTemp);
				} finally {
					lIn.close();
				}
			} finally {
				if (lOut != null) {
					lOut.close();
				}
			}
		} finally {
			lConnection.disconnect();
		}
	}

	/**
	 * Created fresh for each request: it records request data before sending and later turns a
	 * non-200 reply into a logged exception.
	 */
	private static class RequestErrorHandlingDefault {
		private final LinderaRequestErrorHandler iErrorHandler;

		private Map<String, List<String>> iRequestProperties;

		private String iRequestBody;

		public RequestErrorHandlingDefault(LinderaRequestErrorHandler pErrorHandler) {
			iErrorHandler = pErrorHandler;
		}

		/**
		 * Any failure here, such as the connection already being open, is swallowed and leaves the
		 * stored headers null.
		 */
		public void collectRequestParameter(HttpsURLConnection pConnection) {
			try {
				iRequestProperties = new HashMap<>(pConnection.getRequestProperties());
			} catch (Throwable lTh) {
			}
		}

		public void collectRequestBody(String pRequestBody) {
			iRequestBody = pRequestBody;
		}

		/**
		 * Only status 200 counts as success, so other 2xx codes also take the error path. pURL is
		 * logged as given, and the callers in this class pass an empty string.
		 */
		public void checkError(HttpsURLConnection pConnection, String pURL, boolean pB) throws LinderaApiException, IOException, DanValidationException, LinderaUnauthorizedExeption {
			int lResponseCode = pConnection.getResponseCode();
			if (lResponseCode == 200) {
				//alles ok
				return;
			}

			StringBuilder lFehlerBody = new StringBuilder();
			String lLinderaHttpsError = null;
			try {
				// getErrorStream may return null when there is no error body; the resulting
				// exception is caught below and noted in the body text instead of escaping.
				BufferedReader lIn = new BufferedReader(new InputStreamReader(pConnection.getErrorStream()));
				try {
					String lResponseLine = null;
					while ((lResponseLine = lIn.readLine()) != null) {
						if (pB) {
							throw new DanAbbruchException();
						}
						// Lines are trimmed and joined without separators, so a pretty-printed
						// JSON error becomes one compact line.
						lFehlerBody.append(lResponseLine.trim());
					}

					if (pB) {
						throw new DanAbbruchException();
					}
				} finally {
					lIn.close();
				}

				try {
					lLinderaHttpsError = lFehlerBody.toString();
				} catch (Exception pEx) {
					lFehlerBody.append("\nHTTP Error " + lResponseCode + " - Problem mit Body (JSON Parsing): " + pEx.getMessage());
				}
			} catch (Exception pEx) {
				lFehlerBody.append("\nHTTP Error " + lResponseCode + " - Problem mit Body: " + pEx.getMessage());
			}

			//Log aufbauen
			StringBuilder lResponseCodeError = new StringBuilder("HTTP Response Code " + lResponseCode + "\n");
			lResponseCodeError.append("Request Info:\n");
			lResponseCodeError.append("  Lindera Url: " + pURL + "\n");
			lResponseCodeError.append("Reply Info Info:\n");
			lResponseCodeError.append("  HTTP Response Code: " + lResponseCode + "\n");
			lResponseCodeError.append("  Body: " + lFehlerBody + "\n");
			// Appends the server's response headers, not the stored request headers.
			lResponseCodeError.append("  Parameter: " + pConnection.getHeaderFields());

			//Eventuell behandeln
			if (iErrorHandler != null) {
				// Runs before logging and throwing, so a hook would see every failed request; the
				// instances built in this class pass null and skip it.
				iErrorHandler.handleError(pURL, iRequestBody, lFehlerBody.toString());
			}

			DanLogger.getLogger().error(lResponseCodeError);
			// Example: 403 gives LinderaUnauthorizedExeption about missing rights, while 500 gives
			// LinderaApiException "Unbekannter Fehler".
			switch (lResponseCode) {
			case 401:
				throw new LinderaUnauthorizedExeption("Benutzername und/oder Passwort sind in Lindera unbekannt. Bitte prüfen Sie Ihre Lindera Zugangsdaten und versuchen es erneut!");
			case 403:
				throw new LinderaUnauthorizedExeption("Ihrem Benutzer fehlen nötige Lindera Rechte. Bitte melden Sie sich beim Lindera Support!");
			case 404:
				throw new LinderaApiException("Zu Ihrer Anfrage liegen keine Daten vor.");
			default:
				//API Fehler
				throw new LinderaApiException("Unbekannter Fehler");
			}
		}
	}

	/**
	 * Turns the raw JSON text of a reply into an object, and gets the progress view so it can
	 * check for cancel.
	 */
	private interface LinderaDtoReader {
		Object readDto(DanProgressView pRunner, String pJson) throws Exception;
	}

	/**
	 * Returns null for a null date so the JSON field can stay empty; otherwise formats with the
	 * given pattern, such as one of those above.
	 */
	protected String formatJsonLinderaDate(DanDate pDate, String pFormat) {
		if (pDate != null) {
			return pDate.toFreeFormatString(pFormat);
		}

		return null;
	}

	/**
	 * Set to true on the first call before the check runs, so the class lookup happens at most
	 * once per JVM; a failing first check throws, and later calls return without checking.
	 */
	private static final AtomicBoolean iCheckForJacksonFirstTime = new AtomicBoolean();
	private static void checkForJackson() throws LinderaApiException {
		// Locking on the flag makes concurrent first callers wait until the check is done.
		synchronized (iCheckForJacksonFirstTime) {
			if (iCheckForJacksonFirstTime.get()) {
				return;
			}
			iCheckForJacksonFirstTime.set(true);

			try {
				Class.forName("com.fasterxml.jackson.databind.ObjectMapper");
				return;
			} catch (Exception pEx) {
				String lMessage = "JSON Libraries zum Kommunizieren mit Lindera fehlen";
				DanLogger.getLogger().error(lMessage, pEx);
				throw new LinderaApiException(lMessage);
			}
		}
	}

	/**
	 * Serializes any object with a default ObjectMapper; this method's type parameter is
	 * independent of the class parameter E.
	 */
	protected <E> String mapObjectToJSon(E pDataList) throws JsonProcessingException, LinderaApiException {
		checkForJackson();

		return new ObjectMapper().writeValueAsString(pDataList);
	}

	/**
	 * Parses JSON into pClass and ignores fields the class does not declare, so extra server
	 * fields do not stop reading.
	 */
	protected static <T> T mapJsonToObject(String pJson,
			Class<T> pClass) throws JsonParseException, JsonMappingException, IOException, LinderaApiException
	{
		checkForJackson();

		return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(pJson, pClass);
	}

	/**
	 * Called only when CustomHTTPSTrustAllLinderaCerts.isAktive() is true; the SSLContext is built
	 * once per instance, and its socket factory and a new hostname verifier are set on each
	 * connection.
	 */
	private void setGgfAllowAllSSLCerts(HttpsURLConnection pConnection) {
		if (iSslContext == null) {
			try {
				iSslContext = SSLContext.getInstance("SSL");
			} catch (NoSuchAlgorithmException e) {
				throw new DanWrappedRunTimeException(e);
			}
			try {
				iSslContext.init(null, new TrustManager[] { new X509TrustManager() {
					public java.security.cert.X509Certificate[] getAcceptedIssuers() {
						return null;
					}

					public void checkClientTrusted(X509Certificate[] certs, String authType) {
					}

					public void checkServerTrusted(X509Certificate[] certs, String authType) {
					}
				} }, new java.security.SecureRandom());
			} catch (KeyManagementException e) {
				throw new DanWrappedRunTimeException(e);
			}
		}

		// Create all-trusting host name verifier
		HostnameVerifier allHostsValid = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		};

		pConnection.setHostnameVerifier(allHostsValid);
		pConnection.setSSLSocketFactory(iSslContext.getSocketFactory());
	}
}
