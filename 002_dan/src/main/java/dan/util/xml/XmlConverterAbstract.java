package dan.util.xml;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.framework.util.xml.WBConvertWTXDataType;
import dan.project.nursing.formstate.umzugKlient.FSUmzugVonKlientAbstract;
import dan.project.nursing.formstate.umzugKlient.util.WBDataTypeConverterFactoryUmzug;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;
import dan.util.xml.chunk.WBXmlChunk;
import dan.util.xml.chunk.WBXmlChunkWriter;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Grundlage der Wandler zwischen Business-Objekten und einer XML-Datei: je Objekt ein Element, dessen Attribute die
 * Spaltenwerte sind (ohne ID, Benutzer, Zeitstempel, Mandant und Verweise; die verwiesenen Objekte sind eigene
 * Kind-Elemente). Das Wurzelelement iRootChunk traegt den Namen getRootDataChunkName().
 */
public abstract class XmlConverterAbstract
{
	protected WBXmlChunk iRootChunk;

	/** Der Name des Wurzelelements der Datei */
	protected abstract String getRootDataChunkName();

	/** Verwirft die gelesenen oder erzeugten Daten */
	protected void clearData()
	{
		iRootChunk = null;
	}

	/** Schreibt die Daten als XML-Datei (UTF-8) */
	public void writeToFile(File pDatei) throws Exception
	{
		new WBXmlChunkWriter(iRootChunk).writeToFile(pDatei.getPath(), WBXmlChunkWriter.CHARSET.UTF8);
	}

	/** Liest eine mit writeToFile geschriebene Datei; ein anderes Wurzelelement wird abgelehnt. */
	public void readFromFile(File pDatei) throws Exception
	{
		DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
		// Any DOCTYPE makes parsing fail, so files with a document type declaration are rejected.
		// The feature is specific to the Xerces parser shipped with the JDK; a parser without it
		// throws ParserConfigurationException.
		lFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element lRoot = lFactory.newDocumentBuilder().parse(pDatei).getDocumentElement();
		// The check comes before iRootChunk is assigned, so a rejected file leaves the previously
		// loaded data in place.
		if (!getRootDataChunkName().equals(lRoot.getTagName()))
		{
			throw new DanException("Die Datei " + pDatei.getName() + " enthält keine Daten \"" + getRootDataChunkName() + "\".");
		}
		iRootChunk = lies(lRoot);
	}

	/**
	 * Recurses once per nesting level and copies attributes as strings. Text content between
	 * elements is not taken over.
	 */
	private static WBXmlChunk lies(Element pElement)
	{
		WBXmlChunk lChunk = new WBXmlChunk();
		lChunk.setTag(pElement.getTagName());
		NamedNodeMap lAttribute = pElement.getAttributes();
		for (int i = 0; i < lAttribute.getLength(); i++)
		{
			lChunk.addAttribute(lAttribute.item(i).getNodeName(), lAttribute.item(i).getNodeValue());
		}
		for (Node lKind = pElement.getFirstChild(); lKind != null; lKind = lKind.getNextSibling())
		{
			if (lKind instanceof Element)
			{
				lChunk.addChild(lies((Element) lKind));
			}
		}
		return lChunk;
	}

	/** Die Spalten, die nicht uebertragen werden: ID, Benutzer, Zeitstempel, Mandant und Verweise auf Business-Objekte */
	protected ArrayList<String> buildExcludeList(TableDescription pTable)
	{
		ArrayList<String> lListe = new ArrayList<String>();
		for (ColumnDescription lColumn : pTable.getStandardColumns())
		{
			lListe.add(lColumn.getName());
		}
		// The mandant column is never transferred, so the objects can be taken over into another
		// mandant.
		lListe.add(pTable.getMandantColumn());
		for (ColumnDescription lColumn : pTable.getColumns())
		{
			// Referenced objects travel as their own child elements, so the reference column is
			// left out.
			if (lColumn.isDatentypBusinessObject())
			{
				lListe.add(lColumn.getName());
			}
		}
		return lListe;
	}

	/** Das Element pTag mit den Spaltenwerten von pBO; null ohne Objekt */
	protected WBXmlChunk buildChunk(BusinessObject pBO, String pTag, WBDataTypeConverterFactoryUmzug pTypeConverter)
	{
		if (pBO == null)
		{
			return null;
		}
		WBXmlChunk lChunk = new WBXmlChunk();
		lChunk.setTag(pTag);
		try
		{
			TableDescription lTable = pBO.getMyTableDescription();
			ArrayList<String> lExclude = buildExcludeList(lTable);
			for (ColumnDescription lColumn : lTable.getColumns())
			{
				if (!lExclude.contains(lColumn.getName()))
				{
					addToChunk(lChunk, pBO, lColumn.getName(), pTypeConverter);
				}
			}
		}
		catch (Exception pEx)
		{
			// Wraps checked exceptions so callers do not have to declare them; the cause stays
			// attached.
			throw new IllegalStateException(pEx);
		}
		return lChunk;
	}

	/** Setzt die Spaltenwerte aus den Attributen von pChunk in pBO; nicht lesbare Werte kommen ins Protokoll. */
	protected void extractChunk(BusinessObject pBO, WBXmlChunk pChunk, WBDataTypeConverterFactoryUmzug pTypeConverter,
			FSUmzugVonKlientAbstract.WBSketchButtons pSketchButtons) throws Exception
	{
		TableDescription lTable = pBO.getMyTableDescription();
		ArrayList<String> lExclude = buildExcludeList(lTable);
		for (ColumnDescription lColumn : lTable.getColumns())
		{
			// Only attributes that are present are read, so a column without an attribute keeps
			// its current value in pBO.
			if (!lExclude.contains(lColumn.getName()) && pChunk.hasAttribute(lColumn.getName()))
			{
				try
				{
					extractFromChunk(pChunk, pBO, lColumn.getName(), pTypeConverter);
				}
				catch (Exception pEx)
				{
					// One unreadable value is only logged; the remaining columns are still taken
					// over.
					pSketchButtons.setValuePROTOKOLL("\n" + pChunk.getTag() + ": Wert \"" + pChunk.getAttribute(lColumn.getName()) + "\" von "
							+ lColumn.getName() + " nicht übernommen (" + pEx.getMessage() + ")");
				}
			}
		}
	}

	/** Schreibt den Wert der Spalte pColumn von pBO als Attribut (ohne Wert keins) */
	protected void addToChunk(WBXmlChunk pChunk, BusinessObject pBO, String pColumn, WBDataTypeConverterFactoryUmzug pTypeConverter) throws Exception
	{
		Object lWert = pBO.getValue(pColumn);
		WBConvertWTXDataType<Object> lConverter = pTypeConverter.get(pBO.getMyTableDescription().getColumn(pColumn).getDatentyp());
		// A null value, or a data type with no converter, writes no attribute, so that column is
		// skipped without notice.
		if (lWert != null && lConverter != null)
		{
			pChunk.addAttribute(pColumn, lConverter.serialize(lWert));
		}
	}

	/** Setzt die Spalte pColumn von pBO aus dem gleichnamigen Attribut, wenn es eins gibt */
	protected void extractFromChunk(WBXmlChunk pChunk, BusinessObject pBO, String pColumn, WBDataTypeConverterFactoryUmzug pTypeConverter)
			throws Exception
	{
		WBConvertWTXDataType<Object> lConverter = pTypeConverter.get(pBO.getMyTableDescription().getColumn(pColumn).getDatentyp());
		if (pChunk.hasAttribute(pColumn) && lConverter != null)
		{
			pBO.setValue(pColumn, lConverter.deserialize(pChunk.getAttribute(pColumn)));
		}
	}

	/** Schreibt den Zeitstempel pColumn (z.B. ALIAS_TIMESTAMP) von pBO als Attribut */
	protected void addToChunkTimestamp(WBXmlChunk pChunk, BusinessObject pBO, String pColumn, WBDataTypeConverterFactoryUmzug pTypeConverter)
	{
		Object lWert = pBO.getValue(pColumn);
		if (lWert != null)
		{
			// Always uses the DanDate converter, whatever the declared type of the column.
			pChunk.addAttribute(pColumn, pTypeConverter.get(DanDate.class).serialize(lWert));
		}
	}

	/** Der Zeitstempel im Attribut pColumn; null ohne */
	protected DanDate extractFromChunkTimestamp(WBXmlChunk pChunk, String pColumn, WBDataTypeConverterFactoryUmzug pTypeConverter) throws Exception
	{
		return (DanDate) pTypeConverter.get(DanDate.class).deserialize(pChunk.getAttribute(pColumn));
	}
}
