package dan.zippzapp.anamnese;

/** Was das Modul Kontraktur von der Anamnese bekommt, die es oeffnet: den Bewohner, und wie sie sich danach auffrischt. */
public interface WBConnectorAnamneseKontraktur {

	Long getBewohnerId();

	/**
	 * Lets the opening Anamnese refresh itself.
	 */
	void updateKontrakturen();
}
