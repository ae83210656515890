/*
 * Serializes a WBXmlChunk tree to a file by hand, reading the chunk's package-private tag,
 * attribute and child fields directly. writeToFile writes the declaration, then write recurses
 * through the children.
 */
package dan.util.xml.chunk;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Schreibt einen WBXmlChunk als XML-Datei: Kopfzeile mit der Kodierung, je Ebene ein Leerzeichen Einrueckung,
 * Zeilenende CR LF.
 */
public class WBXmlChunkWriter {

	public enum CHARSET {
		UTF8("UTF-8"), UTF16("UTF-16"), ISO_8859_1("ISO-8859-1");

		private final String iName;

		CHARSET(String pName) {
			iName = pName;
		}
	}

	private static final String EOL = "\r\n";

	private final WBXmlChunk iChunk;

	public WBXmlChunkWriter(WBXmlChunk pChunk) {
		iChunk = pChunk;
	}

	public void writeToFile(String pFilename, CHARSET pCharset) throws IOException {
		// The declaration names the same charset the writer encodes with; the file is overwritten
		// and then closed by try-with-resources.
		try (Writer lWriter = new OutputStreamWriter(new FileOutputStream(pFilename), Charset.forName(pCharset.iName))) {
			lWriter.write("<?xml version='1.0' encoding='" + pCharset.iName + "'?>" + EOL);
			write(lWriter, iChunk, "");
		}
	}

	private void write(Writer pWriter, WBXmlChunk pChunk, String pEinrueckung) throws IOException {
		pWriter.write(pEinrueckung + "<" + pChunk.iTag);
		for (Map.Entry<String, String> lAttribut : pChunk.iAttribute.entrySet()) {
			pWriter.write(" " + lAttribut.getKey() + "=\"" + escape(lAttribut.getValue()) + "\"");
		}
		pWriter.write(">");
		// A childless chunk closes on the same line. Otherwise its children go one space deeper
		// and the closing tag gets the parent's indent, for example "<a>\r\n <b></b>\r\n</a>\r\n".
		if (!pChunk.iChildren.isEmpty()) {
			pWriter.write(EOL);
			for (WBXmlChunk lChild : pChunk.iChildren) {
				write(pWriter, lChild, pEinrueckung + " ");
			}
			pWriter.write(pEinrueckung);
		}
		pWriter.write("</" + pChunk.iTag + ">" + EOL);
	}

	private static String escape(String pValue) {
		// The ampersand is replaced first so the entities added afterwards are not escaped again.
		// CR, LF and tab become character references so they survive attribute normalization, and
		// null gives an empty value.
		return pValue == null ? "" : pValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\r", "&#13;").replace("\n", "&#10;")
				.replace("\t", "&#9;");
	}
}
