package dan.finanz.dta.syntax;

import dan.finanz.dta.exception.DTAException;
import dan.finanz.dta.model.DataNode;
import dan.util.DanString;
import dan.util.DanUtil;
import dan.util.Sammelgruppe;

import java.util.ArrayList;

public class Segment extends Parent
{
	/**
	 * Defaultkonstruktor
	 */
	protected Segment()
	{
		super();
	}

	/**
	 * Konstruktor
	 * 
	 * @param pArt
	 * @param pMaxAnzahl
	 * @param pParent
	 */
	@SuppressWarnings("unchecked")
	public Segment(int pArt, int pMaxAnzahl, Parent pParent)
	{		
		super(pArt, pMaxAnzahl);
		
		this.initParents(pParent);
	}
	
	/**
	 * Registriert das Segment beim übergebenen Parent.
	 */
	@SuppressWarnings("unchecked")
	protected void initParents(Parent pParent)
	{
		if (pParent != null)
		{
			pParent.registerChild(this);
		}		
	}
	
	/**
	 * Versucht einen String in einem Segment zu parsen.<br>
	 * 
	 * Bei Erfolg wird ein DataNode mit allen ChildrenNodes zurückgegeben.<br>
	 * Wird die Segmentkennung nicht gefunden oder ist das Dokumentende erreicht, wird null
	 * zurückgegeben.<br>
	 * Fehlt ein Pflichtfeld oder ein Pflichtsegment, wird eine Exception geworfen.<br>
	 * 
	 * Die Parse-Position steht nach dem Erkennen der Kennung immer hinter der
	 * Segmentkennung<br>
	 * Ausnahme: das UNA Segment besitzt keinen Separator nach der Kennung<br>
	 * 
	 * 
	 * Erläuterungen:
	 * -> Ein Segment besteht immer aus einer Kennung aus genau 3 Zeichen. Danach folgt als
	 * Separator das Datenelement-Trennzeichen.
	 * -> Danach werden die Felder des Segments geparst. Fehlt nach Segmentende ein
	 * Pflichtfeld, muss es einen zuvor belegten Kann-Platz einnehmen können.
	 * -> Anschließend werden die Kindsegmente geparst.
	 * 
	 * @param pDocumentToParse
	 * @param pDokument
	 * @return
	 * @throws DTAException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public DataNode parse(StringBuffer pDocumentToParse, Dokument pDokument) throws DTAException
	{
		int lStartPos 			= pDokument.getParsePosition();
		int lNewStartPos 		= lStartPos;
		boolean lSegmentFound 	= false;
		DataNode lChildNode		= null;
			
		DataNode lSegmentNode = new DataNode(this);

		// Muss vor parse auf Segmentebene zurückgesetzt werden!
		Dokument.set_DOK_IS_SEGMENT_ENDE(false);
		
		if (pDocumentToParse != null)
		{
			StringBuffer lSegmentBuffer = new StringBuffer();

			// Ok, es wird analysiert, ob:
			// a.) Segment im Dokument steht
			// b.) alle Pflichtelemente in richtiger Reihenfolge im Buffer stehen
			
			// Als erstes wird geschaut, ob das richtige Kennzeichen im Dokument vorhanden ist
			// Wird das Segment nicht gefunden, ist der Rückweg vollkommen in Ordnung
			while ((!(lSegmentFound)) && (lNewStartPos < pDocumentToParse.length()))
			{
				char lChar = pDocumentToParse.charAt(lNewStartPos);
				
				// Bei folgender Trennung stoppt der Prozess im Falle, dass der Separator ein Einzelzeichen ist. 
				if ((lChar == Dokument.DOK_TZ_DATENELEMENT))
				{
					// Wenn ein Separator gefunden wurde, wird geschaut, ob die Segmentlänge stimmt
					if (3 == lSegmentBuffer.length())
					{
						if (this.getName().equals(lSegmentBuffer.toString()))
						{
							// Wenn das Kennzeichen stimmt, wird aufgehört
							lNewStartPos++;
							lSegmentFound = true;
							continue;
						}
						else
						{
							// Anderes Segment
							return null;
						}
					}
					else
					{
						// Kennzeichen hat nicht die Länge 3
						throw new DTAException("Kennzeichenlänge für Segment ["
							+ this.getName()+"] stimmt nicht !"
							+ getAusschnittDocument(pDocumentToParse, lNewStartPos));
					}
				}
				// Erst in Segmentbuffer speichern
				lSegmentBuffer.append(lChar);
				
				// UNA-Segment gefunden, da es keinen Separator besitzt
				if ((lSegmentBuffer.length() == 3) && (this.UNA.getName().equals(lSegmentBuffer.substring(0,3))))
				{
					lSegmentFound = true;
				}
				lNewStartPos++;
			}
			
			// Dokumentende erreicht: es wird 'null' returniert.
			if (lNewStartPos >= pDocumentToParse.length())
			{	
				return null;
			}
			
			// Es ist in jedem Fall erforderlich, dass der DataNodeParser weiss, wo er anfangen
			// muss zu lesen
			pDokument.setParsePosition(lNewStartPos);
			
			// Zweitens: die Felder des Segments werden geparst
			SyntaxElement lElement 	= null;			
			ArrayList lFields 		= this.getFields();
			if (lFields != null)
			{
				ArrayList<DataNode> lLastKannChildNode = new ArrayList<DataNode>();
				
				for (int i = 0; i < lFields.size(); i++)
				{
					// Ergebnis des Nodes wird als Kindknoten abgespeichert
					lElement = (SyntaxElement)lFields.get(i);
					
					// Nach Segmentende werden nur noch fehlende Pflichtfelder geprüft
					if (Dokument.get_DOK_IS_SEGMENT_ENDE())
					{
						// Pflichtelement
						if (1 == lElement.getArt())
						{
							// Prüfen, ob aktuelles Element evtl. an leerer Stelle eine 'KANN-Vorgängerstelle'
							// besetzt
							if (!(this.kannInList(lLastKannChildNode,lElement)))
							{
								throw new DTAException("Feld ["+lElement.getName()+"] darf nicht fehlen ! "
									+ getAusschnittDocument(pDocumentToParse, lNewStartPos));
							}
						}
					}
					else
					{
						// Versuch den Knoten anhand der Quelle hinzu zu fügen
						lChildNode = lElement.parse(pDocumentToParse,pDokument);						
						
						// Aktuellen Eintrag als Kindknoten der Liste hinzufügen
						if (lChildNode != null)
						{
							lSegmentNode.addChildrenNode(lChildNode);
							// Kann-Einträge registrieren
							lLastKannChildNode.add(lChildNode);
						}
					}
				}
			}
			
			// Position und Länge werden auch für UNA benötigt
			lSegmentNode.setStartPosition(lStartPos);
			// The length is measured after all fields, so it covers tag and fields but not child
			// segments.
			lSegmentNode.setLaenge(pDokument.getParsePosition() - lStartPos);

			// Anpassung zum Auslesen der Nachrichten weil diese UNB nicht nur
			// einmal statthaben kann
			if (this == this.UNB)
			{
				String lNachrichtentyp = this.getNachrichtenTyp(pDocumentToParse,pDokument);
				Integer lVersion = this.getNachrichtenVersion(pDocumentToParse,pDokument);
				
				String lSchluessel = this.getSchluessel(lSegmentNode);
				
				SyntaxElement lActualElement = null;
				int lMaxAnzahlNachrichtentyp = -1;
				int lCountNachrichtentyp = 0;
				boolean lExit = false;
				// The loop runs as long as the next segment is a UNH; after each message block the
				// type is read again at the new parse position, so several messages can follow one
				// UNB.
				while (lNachrichtentyp != null)
				{
					if ((DanUtil.equals(Sammelgruppe.A.getSchluessel(),lSchluessel))
							&& ("SLLA".equals(lNachrichtentyp))
							&& ((lVersion != null) && (lVersion <= 19)))
					{
						// SLLA messages under the key of Sammelgruppe.A with version 19 or lower
						// are parsed with the child set registered as "SLLA_V19" instead of
						// "SLLA".
						lNachrichtentyp = "SLLA_V19";
					}
					ArrayList lChildren = this.getChildrenForNachrichtentyp(lNachrichtentyp, lSchluessel);
					// No children registered for this type and key ends the message loop without
					// an error.
					if (lChildren.isEmpty())
					{
						break;
					}
					
					for (int i = 0; i < lChildren.size(); i++)
					{
						lActualElement = (Segment)lChildren.get(i);
						
						lMaxAnzahlNachrichtentyp = lActualElement.getMaxAnzahl();
						lExit = false;
						lCountNachrichtentyp = 0;
						// The counter is reset per child, so each child is limited by its own
						// maximum and checked as mandatory on its own; -1 means no limit.
						while ((!lExit) && ((lMaxAnzahlNachrichtentyp == -1) || (lCountNachrichtentyp < lMaxAnzahlNachrichtentyp))) 
						{
							DataNode lNode = lActualElement.parse(pDocumentToParse,pDokument);
							if (lNode != null)
							{
								lSegmentNode.addChildrenNode(lNode);
								lCountNachrichtentyp++;
								
								// Ausstieg, sobald ein anderer Nachrichtentyp folgt
								lExit = (!(lNachrichtentyp.equals(this.getNachrichtenTyp(pDocumentToParse, pDokument))));
							}
							else
							{
								// Pflichtsegment wurde beim ersten Parsen nicht gefunden
								if ((lCountNachrichtentyp == 0) && (1 == lActualElement.getArt()))					
								{
									throw new DTAException("Segment ["+lActualElement.getName()+"] darf nicht fehlen !\n" 
										+ "Position: " + pDokument.getParsePosition() 
										+ "\n" + pDocumentToParse.substring(pDokument.getParsePosition(),pDocumentToParse.indexOf("'",pDokument.getParsePosition())));
								}
								// Ausstieg
								lExit = true;
							}
						}
					}
					lNachrichtentyp = this.getNachrichtenTyp(pDocumentToParse,pDokument);
				}
			}
			else
			{
				//BESTIMMUNG der Segmentkindknoten
				// === ZWEITENS ===
				// ... muss der die Anzahl der Kindsegmente (in-)valid sein.
				//TODO: genau bei diesem Kennzeichen gelten zwei unterschiedliche Mengenangaben.
				//Einmal auf eigenes Segment gesehen. Das andere darf wohl nicht mehr vorkommen, als
				//im Vorgänger definiert
				ArrayList lChildren = this.getChildren();
				Segment lSegment = null;
				
				//Wenn keine Unterknoten vorhanden, kann dies direkt rausgeworfen werden.
				if (lChildren != null)
				{
					for (int i = 0; i < lChildren.size(); i++) 
					{
						lSegment = (Segment)lChildren.get(i);
						
						int lMaxAnzahl = lSegment.getMaxAnzahl();
						
						int lSegmentAnzahl 	= 0;
						boolean lTreffer 	= false;
						// Spezialfall: es kommen beliebig viele Segmenteinträge vor
						boolean lAnzahlBeliebig = (lMaxAnzahl == -1);
							
						// For a limited count, the loop stops at lMaxAnzahl, so the check against
						// the maximum below can never be exceeded; a missing occurrence ends the
						// loop, and only a mandatory segment that never occurred is an error.
						for (int k = 0; (!(lTreffer)) && ((k < lMaxAnzahl) || (lMaxAnzahl == -1)); k++)
						{
							lChildNode = lSegment.parse(pDocumentToParse,pDokument);
							if (lChildNode != null)
							{
								lSegmentAnzahl++;
								if ((!(lAnzahlBeliebig)) && (lSegmentAnzahl > lMaxAnzahl))
								{	
									throw new DTAException("Segment ["+lSegment.getName()+"] darf nur " 
										+ lMaxAnzahl + "-mal vorkommen !"
										+ getAusschnittDocument(pDocumentToParse,lNewStartPos));
								}
								
								// Als Kindknoten hinzufügen
								lSegmentNode.addChildrenNode(lChildNode);
							}
							else
							{
								// Pflichtsegment
								if ((1 == lSegment.getArt()) && (lSegmentAnzahl == 0))
								{
									throw new DTAException("Segment ["+lSegment.getName()+"] darf nicht fehlen !"
										+ "\nPosition: " + pDokument.getParsePosition() 
										+ "\n" + pDocumentToParse.substring(pDokument.getParsePosition(),pDocumentToParse.indexOf("'",pDokument.getParsePosition())));
								}
								// Kein weiteres Vorkommen
								lTreffer = true;
							}
						}
					}
				}
			}			
		}
		
		// Buffer ermöglicht Repaint des Dokumentstrings.
		lSegmentNode.setDokumentBuffer(pDocumentToParse);
		
		if (this == this.UNA)
		{
			// The description is the text from just after the three-character tag up to the end of
			// the parsed fields.
			lSegmentNode.setBezeichnung("Festlegungssegment: "
				+ pDocumentToParse.substring(lSegmentNode.getStartPosition() + 3,
					lSegmentNode.getStartPosition() + lSegmentNode.getLaenge()));
		}

		return lSegmentNode;
	}
	
	/**
	 * Prüft, ob ein fehlendes Pflichtelement den Platz eines zuvor gefundenen Kann-Elements
	 * einnehmen kann.<br>
	 * Wird von hinten ein Kann-Element gefunden (Index 0 ausgenommen), werden die Elemente
	 * der Nachfolger um eine Stelle nach vorne verschoben und das aktuelle Element am Ende
	 * eingesetzt.
	 * 
	 * @param pLastKannChildNode
	 * @param pElement
	 * @return true, wenn das Element eingesetzt wurde
	 */
	private boolean kannInList(ArrayList<DataNode> pLastKannChildNode, SyntaxElement pElement)
	{
		// The loop stops before index 0, so the first registered node is never used as a free
		// optional slot.
		for (int i = pLastKannChildNode.size() - 1; i > 0; i--)
		{
			// Kann-Element
			if (pLastKannChildNode.get(i).getElement().getArt() == 2)
			{
				// Evtl. Nachfolger umziehen
				for (int j = 0; i + j < pLastKannChildNode.size() - 1; j++)
				{
					pLastKannChildNode.get(i+j).setElement(pLastKannChildNode.get(i + j + 1).getElement());
				}
				// Zuletzt wird das aktuelle Element eingesetzt
				pLastKannChildNode.get(pLastKannChildNode.size() - 1).setElement(pElement);
				
				return true;
			}
		}
		
		return false;
	}
	
	private String getSchluessel(DataNode pSegmentNode)
	{
		// Returns the value of the UNB key field, or an empty string if the node has none.
		for (Object lNode : pSegmentNode.getChildrenNodes())
		{
			if (((DataNode)lNode).getElement().equals(UNB_Schluessel))
			{
				return ((DataNode)lNode).getValueString();
			}
		}
		
		return "";
	}
	
	/**
	 * Methode zum Schreiben des Elements abhängig vom übergebenen Segmentnamen.<br>
	 * Diese Methode wird von den abgeleiteten Segmenten als erste aufgerufen<br>
	 * Wirft eine Exception, wenn der Bezeichner nicht übereinstimmt oder nicht genau 3 Zeichen lang ist. 
	 * 
	 * Im Falle der UNA Klasse wird kein abschließendes '+'-Zeichen ausgegeben!
	 * 
	 * @param pSegmentName Der Bezeichner des Segments
	 * @param pBuffer Der Buffer, in den geschrieben wird
	 * @throws DTAException
	 */
	public void write(String pSegmentName, StringBuffer pBuffer  ) throws DTAException
	{
		// The name must be non-null, exactly three characters long and equal to this segment's
		// name; otherwise an exception is thrown and nothing is written.
		if ((!(pSegmentName == null || 3 != pSegmentName.length())))
		{
			if (this.getName().equals(pSegmentName))
			{
				pBuffer.append(pSegmentName);
				
				// UNA is written without a trailing separator, matching the parser, which takes
				// UNA without one.
				if (this != UNA)
				{
					pBuffer.append('+');
				}
			}
			else
			{
				throw new DTAException("Falscher Segmentname '"+pSegmentName+"' für Segment '"+this.getName()+"' !");	
			}
		}
		else
		{
			throw new DTAException("Segmentnamenlänge " + (pSegmentName == null ? "null" : String.valueOf(pSegmentName.length())) + " ungültig !");			
		}
	}
	
	/**
	 * @see #write(String, StringBuffer)
	 * 
	 * @param pSegmentName
	 * @param pBuffer
	 * @param pFehler
	 */
	public void write(String pSegmentName, StringBuffer pBuffer, DTAFehlerHandlerInterface pFehler)
	{
		try
		{
			this.write(pSegmentName,pBuffer);
		}
		catch (DTAException e)
		{
			// Errors are collected in the handler instead of being thrown, so the caller can go on
			// writing.
			pFehler.addFehler(e.getMessage());
		}
	}
	
	private String getNachrichtenTyp(StringBuffer pDocumentToParse, Dokument pDokument)
	{
		String lNachrichtentyp = null;
		
		int lIndex = pDocumentToParse.indexOf(Character.toString(Dokument.DOK_TZ_DATENELEMENT), pDokument.getParsePosition());
		
		if ("UNH".equals(pDocumentToParse.substring(pDokument.getParsePosition(), lIndex)))
		{
			// Nun muss noch der Nachrichtentyp ermittelt werden
			int lIndexTyp = pDocumentToParse.indexOf(Character.toString(Dokument.DOK_TZ_DATENELEMENT_INTERN), lIndex+1);
			
			// The type is taken as the four characters before the first internal separator after
			// "UNH+", so it assumes a type of exactly four characters.
			lNachrichtentyp = pDocumentToParse.substring(lIndexTyp - 4, lIndexTyp);
		}
		
		return lNachrichtentyp;
	}

	// Nachrichtenversion zum Vergleich
	private Integer getNachrichtenVersion(StringBuffer pDocumentToParse, Dokument pDokument)
	{
		Integer lVersion = null;
		
		int lIndex = pDocumentToParse.indexOf(Character.toString(Dokument.DOK_TZ_DATENELEMENT), pDokument.getParsePosition());
		
		if ("UNH".equals(pDocumentToParse.substring(pDokument.getParsePosition(), lIndex)))
		{
			// Position hinter dem Nachrichtentyp, danach folgt die Version
			int lIndexTyp = pDocumentToParse.indexOf(Character.toString(Dokument.DOK_TZ_DATENELEMENT_INTERN), lIndex+1);
			if (lIndexTyp != -1)
			{
				int lIndexVersion = pDocumentToParse.indexOf(Character.toString(Dokument.DOK_TZ_DATENELEMENT_INTERN), lIndexTyp+1);
				if (lIndexVersion != -1)
				{
					// The version is the text between the first and second internal separator
					// after the UNH tag; a non-numeric value yields null, which skips the SLLA_V19
					// switch.
					String lNachrichtenVersion = pDocumentToParse.substring(lIndexTyp + 1, lIndexVersion);
					
					if (DanString.isDigit(lNachrichtenVersion))
					{
						lVersion = Integer.valueOf(lNachrichtenVersion);
					}
				}
			}
		}
		
		return lVersion;
	}
}
