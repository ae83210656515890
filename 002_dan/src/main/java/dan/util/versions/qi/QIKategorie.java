/*
 * Sections of the quality-indicator survey form; each constant carries the German heading that
 * toString returns for lists and messages.
 */
package dan.util.versions.qi;

/** Ein Abschnitt des Erhebungsbogens der Qualitaetsindikatoren */
public enum QIKategorie
{
	ALLGEMEIN("Allgemeine Angaben"),
	KRANKENHAUS("Krankenhausaufenthalte"),
	DIAGNOSEN("Ärztliche Diagnosen"),
	SELBSTVERSORGUNG("Selbstversorgung"),
	GEWICHT("Körpergewicht"),
	STURZ("Sturzfolgen"),
	SCHMERZ("Schmerz"),
	EINZUG("Einzug");

	private final String iText;

	private QIKategorie(String pText)
	{
		iText = pText;
	}

	@Override
	public String toString()
	{
		return iText;
	}
}
