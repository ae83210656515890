/*
 * A command-line tool that writes checksum XML files for given directories, or for one XML file in
 * "checksumonly" mode. main first parses the arguments, which fills the shared static directory
 * list and deletes old checksum.xml files. It then runs the inner CalculateChecksum over that
 * list. For each root, the files become a FileList tree of nested Dir and File elements, and File
 * elements carry their checksum. Roots that look like an application or patch directory also
 * trigger DanAppserverInstallChecksumCreator.
 */
package dan.util.xml;

import dan.application.appServer.server.install.checksum.DanAppserverInstallChecksumCreator;
import dan.shared.DanProgram;
import dan.util.DanFile;
import dan.util.DanFile2;
import dan.util.DanFilePath;
import dan.util.WBInstallerChecksum;
import dan.util.logging.DanLogger;
import dan.util.xml.chunk.WBXmlChunk;
import dan.util.xml.chunk.WBXmlChunkWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Diese klasse ermöglicht das erstellen von Checksummen für die Dateien der übergebenen Verzeichnisse.
 */
public class CalculateChecksumforCD {

	/**
	 * Name of the result file written into each root directory. It is also the file that is
	 * deleted beforehand.
	 */
	private static final String OUTPUTXMLPROPERTIES = "checksum.xml";

	/**
	 * Filled only by readStartupArguments and read by calculateChecksum, so the call order in main
	 * matters.
	 */
	private static ArrayList<String> iVerzeichnisList = new ArrayList<String>(0);

	/**
	 * main funktion
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		DanProgram.Utility.setUp();
		readStartupArguments(args);
		// CalculateChecksum is a non-static inner class, so an outer instance is needed to create
		// it.
		CalculateChecksumforCD lCalculateChecksumforCD = new CalculateChecksumforCD();
		lCalculateChecksumforCD.init();
	}

	/**
	 * initialisiert das berechnen
	 */
	private void init() {
		CalculateChecksum lCalculateChecksumTest = new CalculateChecksum();
		lCalculateChecksumTest.calculateChecksum();

	}

	private static void readStartupArguments(String[] args) {
		// Special mode: exactly two arguments, "checksumonly" followed by an .xml path. It writes
		// "<name>.chk.xml" beside that file, e.g. "dir/setup.xml" gives "dir/setup.chk.xml".
		if ((args.length==2)&&("checksumonly".equals(args[0]))&&(args[1].endsWith(".xml"))) {
			try {
				String lFileNameXml = args[1];
				File lFile = new File(lFileNameXml);
				// A missing file is only logged; processing continues, and any later exception is
				// caught and logged below.
				if (!lFile.isFile()) {
					DanLogger.getLogger().error("Datei besteht nicht: \"" + lFileNameXml + "\"");
				}
				String lFileNameXmlOhneDir = lFile.getName();
				String lFileNameChkXml = lFile.getAbsoluteFile().getParent()+File.separator
								+lFileNameXmlOhneDir.substring(0, lFileNameXmlOhneDir.length()-4)+".chk.xml";
				WBXmlChunk lCheck = DanAppserverInstallChecksumCreator.buildChunkChkSum(new DanAppserverInstallChecksumCreator.FileDataFilename(lFileNameXml), lFileNameXmlOhneDir);
				WBXmlChunkWriter lWriter = new WBXmlChunkWriter(lCheck);
				lWriter.writeToFile(lFileNameChkXml, WBXmlChunkWriter.CHARSET.UTF16);
				DanLogger.getLogger().error("Checksum Datei angelegt: \"" + lFileNameChkXml + "\"");
			} catch (Exception pEx) {
				DanLogger.getLogger().error("Fehler", pEx);
			}
			// Returns without filling iVerzeichnisList, so the later calculateChecksum loop does
			// nothing in this mode.
			return;
		}
		
		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				iVerzeichnisList.add(args[i]);
			}
		}
		else {
			iVerzeichnisList.add(".");
		}

		for (String lCurrentDir : iVerzeichnisList) {
			// Eine bereits vorhandene checksum Datei entfernen
			File lTmp = new File(lCurrentDir.replace("\"", "") + File.separator + OUTPUTXMLPROPERTIES);
			if (lTmp.exists()) {
				DanLogger.getLogger().warn("Lösche " + lTmp.getAbsoluteFile().getAbsolutePath() + " weil es bereits exisitert");
				lTmp.delete();
			}
		}
	}

	/**
	 * subklasse
	 */
	class CalculateChecksum {

		/**
		 * Berechne die Checksumme fuer Files und schreibe sie in eine xml datei
		 */
		private void calculateChecksum() {
			for (String lRootVerzeichnis : iVerzeichnisList) {
				DanLogger.getLogger().info("CalculateChecksumforCD.CalculateChecksum() start: ");
				// A missing root is skipped for the XML, but the name-based checks below still
				// run.
				File lFile = new DanFile(new DanFilePath(lRootVerzeichnis));
				if (lFile.exists()) {
					WBXmlChunk lTopChunk = new WBXmlChunk();
					lTopChunk.setTag("FileList");
					try {
						// For a directory root, its children go directly under FileList; the root
						// itself gets no Dir element.
						if (lFile.isDirectory()) {
							File[] inhalt = lFile.listFiles();
							for (File lInhalt : inhalt) {
								recursiveReadContent(lInhalt, lTopChunk);
							}
						}
						else {
							recursiveReadContent(lFile, lTopChunk);
						}
						WBXmlChunkWriter lWriter = new WBXmlChunkWriter(lTopChunk);
						lWriter.writeToFile(lFile.getPath() + File.separator + OUTPUTXMLPROPERTIES, WBXmlChunkWriter.CHARSET.UTF8);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException pEx) {
						pEx.printStackTrace();
					}
				}
				DanLogger.getLogger().info("CalculateChecksumforCD.CalculateChecksum() finish: ");
				// Roots named "...anwendung" (any case) that contain lib/DanSoftware.jar also get
				// the application checksum, run on their canonical parent directory.
				if (lRootVerzeichnis.toLowerCase().endsWith("anwendung")
						&& new DanFile2(new DanFilePath(new String[]{lRootVerzeichnis, "lib", "DanSoftware.jar"})).exists()) {
					DanAppserverInstallChecksumCreator.start(
							new String[]{DanAppserverInstallChecksumCreator.sDVD_ANW,
								new DanFilePath(new String[]{lRootVerzeichnis, ".."}).getCanonicalPathName(true)});
				}
				// This branch depends only on the root's name, not on whether it exists.
				if (lFile.getName().toLowerCase().startsWith("patch")) {
					// will be the patch dvd
					DanAppserverInstallChecksumCreator.start(
							new String[]{DanAppserverInstallChecksumCreator.sDVD_PATCH,
								lRootVerzeichnis});
					try {
						// erzeuge die version.xml fuer die patch dvd
						CalculateChecksumforCDextraVersion.addVersionXml(lRootVerzeichnis);
					} catch (Exception pEx) {
						pEx.printStackTrace();
					}
				}

			}
		}

		/**
		 * Liest Verzeichnisse rekursiv ein und haengt fuer jede Datei einen Chunk mit ihrer Checksumme an.
		 *
		 * @param toRead
		 * @param lTopChunk
		 * @throws IOException
		 */
		private void recursiveReadContent(File toRead, WBXmlChunk lTopChunk) throws IOException {

			// Recursion builds one Dir element per directory, nested like the file tree.
			if (toRead.isDirectory()) {
				File[] inhalt = toRead.listFiles();
				WBXmlChunk lMyDir = new WBXmlChunk();
				lMyDir.setTag("Dir");
				lMyDir.addAttribute("Name", toRead.getName());
				lTopChunk.addChild(lMyDir);
				for (int lauf = 0; lauf < inhalt.length; lauf++) {
					recursiveReadContent(inhalt[lauf], lMyDir);
				}
			}
			else {
				WBXmlChunk lChunk = new WBXmlChunk();
				lChunk.setTag("File");
				lChunk.addAttribute("Name", toRead.getName());
				WBInstallerChecksum lChecksum = new WBInstallerChecksum();
				// The checksum is stored as a decimal string of the long value.
				lChunk.addAttribute("Value", new Long(lChecksum.checkSum(toRead)).toString());
				lTopChunk.addChild(lChunk);
			}

		}

	}

}
