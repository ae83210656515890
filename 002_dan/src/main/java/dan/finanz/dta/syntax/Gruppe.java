/*
 * Parses and writes a data element group whose fields are separated by ':'. Parsing passes each
 * registered field in turn to its own parse, which advances the shared position in Dokument, and
 * stops taking values once a field ended at something other than ':'. Writing checks every value
 * and throws on the first invalid one, where Datenfeld.write only reports to the error handler.
 */
package dan.finanz.dta.syntax;

import dan.finanz.dta.exception.DTAException;
import dan.finanz.dta.model.DataNode;

/** Datenelementgruppe: Datenfelder, getrennt durch ':' */
public class Gruppe extends Parent
{
	public Gruppe(int pArt, int pMaxAnzahl, Parent pParent)
	{
		super(pArt, pMaxAnzahl);
		pParent.registerChild(this);
	}

	@Override
	public DataNode parse(StringBuffer pDocumentToParse, Dokument pDokument) throws DTAException
	{
		DataNode lGruppeNode = new DataNode(this);
		lGruppeNode.setStartPosition(pDokument.getParsePosition());
		boolean lGruppeEnde = false;
		for (SyntaxElement lFeld : getFields())
		{
			if (lGruppeEnde)
			{
				if (lFeld.getArt() == ART_MUSS)
				{
					throw new DTAException("Feld [" + lFeld.getName() + "] darf nicht fehlen ! "
						+ getAusschnittDocument(pDocumentToParse, pDokument.getParsePosition()));
				}
				continue;
			}
			lGruppeNode.addChildrenNode(lFeld.parse(pDocumentToParse, pDokument));
			// The field parse leaves the position just past its terminator, so the character
			// before it shows what ended the value. In "UNOC:3+", the ':' after UNOC continues the
			// group and the '+' after 3 ends it.
			lGruppeEnde = Dokument.get_DOK_IS_SEGMENT_ENDE()
				|| (pDocumentToParse.charAt(pDokument.getParsePosition() - 1) != Dokument.DOK_TZ_DATENELEMENT_INTERN);
		}
		lGruppeNode.setLaenge(pDokument.getParsePosition() - lGruppeNode.getStartPosition());
		return lGruppeNode;
	}

	/** Schreibt die Werte der Gruppenfelder getrennt durch ':' und danach das Datenelement-Trennzeichen */
	public void write(String[] pWerte, StringBuffer pBuffer) throws DTAException
	{
		write(pWerte, pBuffer, false);
	}

	/** Wie write(String[], StringBuffer); als letztes Element des Segments (pSegmentEnde) mit dem Segment-Endezeichen */
	public void write(String[] pWerte, StringBuffer pBuffer, boolean pSegmentEnde) throws DTAException
	{
		StringBuilder lGruppe = new StringBuilder();
		for (int i = 0; i < getFields().size(); i++)
		{
			Datenfeld lFeld = (Datenfeld)getFields().get(i);
			// Missing or null values are written as empty fields; values beyond the field count
			// are ignored.
			String lWert = ((i < pWerte.length) && (pWerte[i] != null)) ? pWerte[i] : "";
			String lFehler = lFeld.pruefe(lWert);
			if (lFehler != null)
			{
				throw new DTAException(lFehler);
			}
			if (i > 0)
			{
				lGruppe.append(Dokument.DOK_TZ_DATENELEMENT_INTERN);
			}
			lGruppe.append(Datenfeld.maskiere(lWert));
		}
		pBuffer.append(lGruppe).append(pSegmentEnde ? Dokument.DOK_TZ_SEGMENT : Dokument.DOK_TZ_DATENELEMENT);
	}
}
