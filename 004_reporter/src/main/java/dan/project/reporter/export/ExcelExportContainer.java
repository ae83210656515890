package dan.project.reporter.export;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Ziel eines Tabellen-Exports fuer Excel: CSV-Text in eine Datei oder einen Stream, im
 * Windows-Zeichensatz, den Excel fuer CSV-Dateien erwartet.
 */
public class ExcelExportContainer {

	/**
	 * Characters that windows-1252 cannot encode are written by the writer as replacement
	 * characters.
	 */
	static final Charset fCHARSET = Charset.forName("windows-1252");

	private final File iFile;
	private final OutputStream iOut;
	private final CsvData iCsvData;
	/**
	 * The header row is on by default.
	 */
	private boolean iWithHeader = true;

	public ExcelExportContainer(File pFile, String pFeldTrennzeichen, String pDezimalTrennzeichen) {
		iFile = pFile;
		iOut = null;
		// No finish text, texts quoted only as needed, CR LF line ends.
		iCsvData = new CsvData(pFeldTrennzeichen, pDezimalTrennzeichen, null, null, null);
	}

	public ExcelExportContainer(OutputStream pOut, String pFeldTrennzeichen, String pDezimalTrennzeichen) {
		iFile = null;
		iOut = pOut;
		iCsvData = new CsvData(pFeldTrennzeichen, pDezimalTrennzeichen, null, null, null);
	}

	public boolean isWithHeader() {
		return iWithHeader;
	}

	public void setWithHeader(boolean pWithHeader) {
		iWithHeader = pWithHeader;
	}

	public CsvData getCsvData() {
		return iCsvData;
	}

	/** Schreibt den Text in das Ziel; eine Datei wird dabei neu geschrieben. */
	void write(String pText) throws IOException {
		// Exactly one of file and stream is set, depending on which constructor was used.
		if (iFile != null) {
			// FileOutputStream truncates an existing file. try-with-resources closes it even if
			// writing fails.
			try (Writer lWriter = new OutputStreamWriter(new FileOutputStream(iFile), fCHARSET)) {
				lWriter.write(pText);
			}
		} else {
			// The caller's stream is flushed but not closed, because closing the writer would
			// close the stream too.
			Writer lWriter = new OutputStreamWriter(iOut, fCHARSET);
			lWriter.write(pText);
			lWriter.flush();
		}
	}
}
