package dan.util.lindera;

/** Behandelt eine fehlgeschlagene Lindera-Anfrage (URL, gesendeter Inhalt, Fehlertext der Antwort). */
public interface LinderaRequestErrorHandler {

	void handleError(String pUrl, String pRequestBody, String pErrorBody);
}
