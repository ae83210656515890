/*
 * Builds the XML document sent to the DAS for one survey. The constructor loads the survey's
 * metadata and all resident variables once, grouping the variables by resident id. buildXML then
 * writes a qs_data root, an einrichtung element with the metadata, and one bewohner element per
 * resident. For a resident with an exclusion criterion, only the entries in
 * buildSortedAusschlussVariablenList are written. Subclasses supply just the version attribute
 * through getSchemaVersion.
 */
package dan.util.versions.qi.das.xml;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.util.DanDate;
import dan.util.versions.qi.QIFeldTyp;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.Enum_TrifftZu;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.QIFeldTypEnum;
import dan.util.versions.qi.QIKategorie;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Die Daten einer Erhebung fuer die Datenauswertungsstelle (DAS): Einrichtung und Metadaten, je Bewohner seine Angaben
 * (mit Ausschlussgrund nur die allgemeinen Angaben). Die Versionen unterscheiden sich im Aufbau des Dokuments.
 */
public abstract class QIXMLHandler_Abstract
{
	protected final QIErhebung iErhebung;
	private final ArrayList<QIVariable> iMetaDaten = new ArrayList<>();
	/**
	 * Maps each resident id to that resident's variables. LinkedHashMap keeps the order in which
	 * residents first appear in the query, which becomes the order of the bewohner elements.
	 */
	private final LinkedHashMap<Long, List<QIVariable>> iBewohnerVariablen = new LinkedHashMap<>();

	protected QIXMLHandler_Abstract(QIErhebung pErhebung, DanConnection pDanConnection) throws Exception
	{
		iErhebung = pErhebung;
		// The metadata query returns lists held in a map; they are flattened in the map's
		// iteration order, which becomes the child order under einrichtung.
		for (List<QIVariable> lListe : pErhebung.queryMetaDataAutoErhebung(pDanConnection).values())
			iMetaDaten.addAll(lListe);
		for (QIVariable lVariable : pErhebung.queryVariablen(null, pDanConnection))
			iBewohnerVariablen.computeIfAbsent(lVariable.getBewohner().getId(), pId -> new ArrayList<>()).add(lVariable);
	}

	/** Die Angaben, die auch fuer Bewohner mit Ausschlussgrund uebermittelt (und erfasst) werden, nach ihrer Nummer */
	public ArrayList<QIFeldTyp> buildSortedAusschlussVariablenList()
	{
		ArrayList<QIFeldTyp> lListe = new ArrayList<>();
		// The criterion comes first, then the ALLGEMEIN variables in getAlleVariablen order;
		// buildXML only uses this list for contains checks.
		lListe.add(QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_ENUM);
		for (QIFeldTyp_Variable lVariable : iErhebung.getVersion().getAlleVariablen())
			if (lVariable.getKategorie() == QIKategorie.ALLGEMEIN)
				lListe.add(lVariable);
		return lListe;
	}

	/** Name des Wurzelelements und Version der Schnittstelle */
	protected abstract String getSchemaVersion();

	/** Das Dokument fuer die DAS */
	public String buildXML() throws Exception
	{
		Document lDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element lRoot = lDocument.createElement("qs_data");
		// getSchemaVersion is used only here, as the version attribute; the root tag name is
		// fixed.
		lRoot.setAttribute("version", getSchemaVersion());
		lDocument.appendChild(lRoot);
		Element lEinrichtung = lDocument.createElement("einrichtung");
		lEinrichtung.setAttribute("kennung", iErhebung.getEinrichtungskennung().getKennung());
		lEinrichtung.setAttribute("stichtag", iErhebung.getStichtag().toDateISOShortString());
		lEinrichtung.setAttribute("erhebung_von", iErhebung.getErhebungVon().toDateISOShortString());
		lRoot.appendChild(lEinrichtung);
		for (QIVariable lVariable : iMetaDaten)
			lEinrichtung.appendChild(buildElement(lDocument, lVariable));
		ArrayList<QIFeldTyp> lAusschluss = buildSortedAusschlussVariablenList();
		for (List<QIVariable> lVariablen : iBewohnerVariablen.values())
		{
			Element lBewohner = lDocument.createElement("bewohner");
			// Decided by the mere presence of a criterion variable, whatever its value, before any
			// filtering.
			boolean lAusgeschlossen = lVariablen.stream().anyMatch(pVariable -> QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_ENUM.equals(pVariable.getFeldTyp()));
			// Sorts the stored list in place by variable number. Non-variable types get 0 and,
			// since List.sort is stable, stay in front in their original order; for example,
			// numbers 5, meta, 2 become meta, 2, 5.
			lVariablen.sort((pV1, pV2) -> Integer.compare(getNr(pV1.getFeldTyp()), getNr(pV2.getFeldTyp())));
			for (QIVariable lVariable : lVariablen)
			{
				boolean lUebermitteln = lVariable.getFeldTyp() instanceof QIFeldTyp_Variable || QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_ENUM.equals(lVariable.getFeldTyp());
				// Written only if it is a variable or the criterion, is allowed for an excluded
				// resident, and has a value; a resident with nothing left still gets an empty
				// bewohner element.
				if (lUebermitteln && (!lAusgeschlossen || lAusschluss.contains(lVariable.getFeldTyp())) && lVariable.getWertAuto() != null)
					lBewohner.appendChild(buildElement(lDocument, lVariable));
			}
			lRoot.appendChild(lBewohner);
		}
		StringWriter lWriter = new StringWriter();
		javax.xml.transform.Transformer lTransformer = TransformerFactory.newInstance().newTransformer();
		// Output is indented; encoding and declaration follow the transformer defaults, and the
		// result is returned as a String.
		lTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
		lTransformer.transform(new DOMSource(lDocument), new StreamResult(lWriter));
		return lWriter.toString();
	}

	private int getNr(QIFeldTyp pTyp)
	{
		return pTyp instanceof QIFeldTyp_Variable ? iErhebung.getVersion().getVariableNr((QIFeldTyp_Variable) pTyp) : 0;
	}

	private Element buildElement(Document pDocument, QIVariable pVariable)
	{
		QIFeldTyp lTyp = pVariable.getFeldTyp();
		// The tag is the enum constant name in lower case, so every QIFeldTyp passed here must be
		// an enum constant or the cast fails.
		Element lElement = pDocument.createElement(((Enum<?>) lTyp).name().toLowerCase());
		if (lTyp instanceof QIFeldTyp_Variable)
			lElement.setAttribute("nr", String.valueOf(getNr(lTyp)));
		// Text is chosen by runtime type: a Map as below, an enum as its DAS code for the survey
		// version, a DanDate as an ISO date, a Boolean as 1 or 0, and anything else via
		// String.valueOf.
		Object lWert = pVariable.getWertAuto();
		// For a multiple-choice value, keys marked TRIFFT_ZU are converted to DAS codes, sorted as
		// strings and joined with commas; for example, codes 3 and 1 give "1,3", and none selected
		// gives empty text.
		if (lWert instanceof Map)
		{
			ArrayList<String> lWerte = new ArrayList<>();
			for (Map.Entry<?, ?> lEntry : ((Map<?, ?>) lWert).entrySet())
				if (Enum_TrifftZu.TRIFFT_ZU.equals(lEntry.getValue()))
					lWerte.add(((QIFeldTypEnum) lEntry.getKey()).getDAS_XML_Value(iErhebung.getVersion()));
			lWerte.sort(null);
			lElement.setTextContent(String.join(",", lWerte));
		}
		else if (lWert instanceof QIFeldTypEnum)
			lElement.setTextContent(((QIFeldTypEnum) lWert).getDAS_XML_Value(iErhebung.getVersion()));
		else if (lWert instanceof DanDate)
			lElement.setTextContent(((DanDate) lWert).toDateISOShortString());
		else if (lWert instanceof Boolean)
			lElement.setTextContent(((Boolean) lWert).booleanValue() ? "1" : "0");
		else
			lElement.setTextContent(String.valueOf(lWert));
		return lElement;
	}
}
