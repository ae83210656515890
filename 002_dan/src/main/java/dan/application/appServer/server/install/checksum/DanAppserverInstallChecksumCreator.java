/*
 * Builds the install server's XML version list from a DVD directory. start picks the source
 * directory and the output name from the DVD kind, sammle walks the source tree and sorts each
 * file into a group, and buildChunkChkSum hashes each file into a FILE element. Groups are held in
 * a TreeMap of TreeMaps keyed by group name and by relative path, which fixes the order of groups
 * and files in the output. After the list is written, a checksum element for it is written to a
 * second file beside it. Every failure ends in a single log entry, and nothing is thrown to the
 * caller.
 */
package dan.application.appServer.server.install.checksum;

import dan.application.appServer.server.install.AppServerCommunicationInstallDefinitions;
import dan.application.appServer.server.install.PROGRAM;
import dan.application.appServer.server.install.VConfig;
import dan.util.logging.DanLogger;
import dan.util.xml.chunk.WBXmlChunk;
import dan.util.xml.chunk.WBXmlChunkWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Erstellt die Versionsdatei des Installationsservers (Liste der Typen und Dateigruppen mit Laenge, MD5 und
 * SHA256 jeder Datei) und ihre Pruefsummendatei im Verzeichnis VersionXML (dem der version.xml einer Patch-DVD):
 * fuer eine Anwendungs-DVD (Basisverzeichnis mit dem Unterverzeichnis Anwendung) die main-Dateien,
 * fuer eine Patch-DVD (das Verzeichnis enthaelt den Inhalt von Anwendung) die hotfix-Dateien.
 */
public class DanAppserverInstallChecksumCreator implements AppServerCommunicationInstallDefinitions {

	public static final String sDVD_ANW = "DVD_ANW";
	public static final String sDVD_PATCH = "DVD_PATCH";

	/** Die Daten einer Datei, ueber ihren Namen gelesen */
	public static class FileDataFilename {
		/**
		 * Only the path is kept; buildChunkChkSum opens the file by this name on each call.
		 */
		private final String iFilename;

		public FileDataFilename(String pFilename) {
			iFilename = pFilename;
		}
	}

	/**
	 * pArgs[0]: sDVD_ANW oder sDVD_PATCH, pArgs[1]: das Verzeichnis der DVD. Fehler werden protokolliert.
	 */
	public static void start(String[] pArgs) {
		try {
			File lBasis = new File(pArgs[1]);
			File lQuelle;
			String lDateiname;
			int lSortNr;
			// For an application DVD the source is a direct child directory named like
			// sDIR_ANWENDUNG, matched without regard to case; if several children match, the last
			// one listed wins.
			if (sDVD_ANW.equals(pArgs[0])) {
				lQuelle = null;
				for (File lKind : lBasis.listFiles()) {
					if (lKind.isDirectory() && lKind.getName().equalsIgnoreCase(sDIR_ANWENDUNG)) {
						lQuelle = lKind;
					}
				}
				if (lQuelle == null) {
					throw new IOException("Kein Verzeichnis " + sDIR_ANWENDUNG + " in " + lBasis.getAbsolutePath());
				}
				lDateiname = sFILE_MAIN;
				lSortNr = sFILE_MAIN_SORTNR;
			} else if (sDVD_PATCH.equals(pArgs[0])) {
				lQuelle = lBasis;
				lDateiname = sFILE_HOTFIX;
				lSortNr = sFILE_HOTFIX_SORTNR;
			} else {
				throw new IllegalArgumentException("Unbekannte Art: " + pArgs[0]);
			}

			// Dateien nach Gruppen, je Gruppe nach Namen (relativ zur DVD, mit '\' getrennt) sortiert
			TreeMap<String, TreeMap<String, File>> lGruppen = new TreeMap<String, TreeMap<String, File>>();
			// The data-files group is created up front, so it always appears in the output even
			// when no file falls into it; other groups appear only once sammle adds a file to
			// them.
			lGruppen.put(sGROUP_DATA_FILES, new TreeMap<String, File>());
			for (File lKind : lQuelle.listFiles()) {
				// The versions directory and the distributed checksum file are skipped at the top
				// level only. Names get the sDIR_ANWENDUNG prefix for both DVD kinds, so paths
				// read the same whether the source is the Anwendung subdirectory or the patch
				// root.
				if (!(lKind.isDirectory() && lKind.getName().equalsIgnoreCase(sDIR_VERSIONS)) && !lKind.getName().equals(s_CHECKSUM_VERTEILT)) {
					sammle(lKind, sDIR_ANWENDUNG + "\\" + lKind.getName(), lGruppen);
				}
			}

			WBXmlChunk lListe = new WBXmlChunk();
			lListe.setTag(sVERSIONS_TYPE_LIST_TAG);
			lListe.addAttribute(sVERSIONS_TYPE_LIST_ATTR_SORT_NR, Integer.toString(lSortNr));
			// Sorting a clone leaves the order of the shared sTYP_List untouched.
			String[] lTypen = sTYP_List.clone();
			Arrays.sort(lTypen);
			for (String lTyp : lTypen) {
				String lDepends = sGROUP_DATA_FILES;
				for (PROGRAM lProgram : sPROGRAM_LIST) {
					// A type depends on the data-files group plus the group of each of its
					// programs that actually received files; e.g. a type with two programs, of
					// which only one has files, gets the data-files group name, a comma and that
					// one group name.
					if (lProgram.getTyp().equals(lTyp) && lGruppen.containsKey(lProgram.getGruppe())) {
						lDepends += "," + lProgram.getGruppe();
					}
				}
				WBXmlChunk lTypChunk = new WBXmlChunk();
				lTypChunk.setTag(sVERSIONS_TYPE_TAG);
				lTypChunk.addAttribute(sVERSIONS_TYPE_ATTR_NAME, lTyp);
				lTypChunk.addAttribute(sVERSIONS_TYPE_ATTR_DEPENDS, lDepends);
				lListe.addChild(lTypChunk);
			}
			for (Map.Entry<String, TreeMap<String, File>> lGruppe : lGruppen.entrySet()) {
				WBXmlChunk lGruppeChunk = new WBXmlChunk();
				lGruppeChunk.setTag(sVERSIONS_TYPE_TAG);
				lGruppeChunk.addAttribute(sVERSIONS_TYPE_ATTR_NAME, lGruppe.getKey());
				// Groups are written as type elements too, with an empty depends list, after all
				// real types.
				lGruppeChunk.addAttribute(sVERSIONS_TYPE_ATTR_DEPENDS, "");
				for (Map.Entry<String, File> lDatei : lGruppe.getValue().entrySet()) {
					WBXmlChunk lFile = buildChunkChkSum(new FileDataFilename(lDatei.getValue().getPath()), lDatei.getKey());
					// A file whose name matches an optional-library pattern is marked optional,
					// but it is still hashed and listed.
					if (VConfig.passt(sLIST_LIB_OPTIONAL, lDatei.getValue().getName())) {
						lFile.addAttribute(sVERSIONS_FILE_ATTR_OPTIONAL, sVERSIONS_FILE_ATTR_OPTIONAL_T);
					}
					lGruppeChunk.addChild(lFile);
				}
				lListe.addChild(lGruppeChunk);
			}

			// sDIR_VERSIONS nennt den Ordner in der Schreibweise des Servers; die version.xml der Patch-DVD liegt in VersionXML
			File lZiel = new File(lBasis, "VersionXML");
			lZiel.mkdirs();
			File lXml = new File(lZiel, lDateiname + sFILE_EXT_XML);
			new WBXmlChunkWriter(lListe).writeToFile(lXml.getPath(), sCHARSET_XML);
			// The checksum element is computed from the XML file just written, so it has to follow
			// that write; its name attribute is the bare file name.
			new WBXmlChunkWriter(buildChunkChkSum(new FileDataFilename(lXml.getPath()), lXml.getName()))
					.writeToFile(new File(lZiel, lDateiname + sFILE_EXT_CHK_XML).getPath(), sCHARSET_XML);
			DanLogger.getLogger().info("Versionsdatei angelegt: " + lXml.getAbsolutePath());
		} catch (Exception pEx) {
			// Any exception in the try block, including a missing pArgs entry, ends here as a log
			// entry.
			DanLogger.getLogger().error("Versionsdatei fuer " + Arrays.toString(pArgs) + " nicht angelegt", pEx);
		}
	}

	/** Ordnet die Dateien der Gruppe ihres Programms oder den allgemeinen Dateien zu; ausgenommen sind nicht zu installierende Bibliotheken und Konfigurationsdateien. */
	private static void sammle(File pDatei, String pName, TreeMap<String, TreeMap<String, File>> pGruppen) {
		// Directories are descended recursively, and each level adds a backslash and the child
		// name to the relative name, e.g. sDIR_ANWENDUNG\lib\a.jar.
		if (pDatei.isDirectory()) {
			for (File lKind : pDatei.listFiles()) {
				sammle(lKind, pName + "\\" + lKind.getName(), pGruppen);
			}
			return;
		}
		String lDateiname = pDatei.getName();
		// Excluded libraries are dropped first, then configuration files; only the rest reach a
		// group.
		if (VConfig.passt(sLIST_LIB_NICHT, lDateiname)) {
			return;
		}
		for (VConfig lConfig : sVCONFIG_LIST) {
			if (lConfig.passt(lDateiname)) {
				DanLogger.getLogger().debug(pName + " ist Konfiguration " + lConfig.getName() + ", nicht in der Dateiliste");
				return;
			}
		}
		String lGruppe = sGROUP_DATA_FILES;
		// The loop does not stop at a match, so when the library patterns of several programs fit,
		// the last program in sPROGRAM_LIST decides the group.
		for (PROGRAM lProgram : sPROGRAM_LIST) {
			if (VConfig.passt(lProgram.getLibs(), lDateiname)) {
				lGruppe = lProgram.getGruppe();
			}
		}
		// computeIfAbsent creates a program group on its first file; a second file with the same
		// relative name would replace the earlier entry.
		pGruppen.computeIfAbsent(lGruppe, k -> new TreeMap<String, File>()).put(pName, pDatei);
	}

	/** Das FILE-Element zu den Daten: Laenge, MD5, Name und SHA256 */
	public static WBXmlChunk buildChunkChkSum(FileDataFilename pData, String pName) throws Exception {
		MessageDigest lMd5 = MessageDigest.getInstance("MD5");
		MessageDigest lSha256 = MessageDigest.getInstance("SHA-256");
		long lLaenge = 0;
		try (InputStream lIn = Files.newInputStream(new File(pData.iFilename).toPath())) {
			byte[] lBuffer = new byte[65536];
			int lLen;
			// Reads 64 KiB blocks, feeds both digests the same bytes and adds up the length; read
			// returns -1 at end of file, which ends the loop.
			while ((lLen = lIn.read(lBuffer)) > 0) {
				lMd5.update(lBuffer, 0, lLen);
				lSha256.update(lBuffer, 0, lLen);
				lLaenge += lLen;
			}
		}
		WBXmlChunk lChunk = new WBXmlChunk();
		lChunk.setTag(sVERSIONS_FILE_TAG);
		lChunk.addAttribute(sVERSIONS_FILE_ATTR_LENGTH, Long.toString(lLaenge));
		lChunk.addAttribute(sVERSIONS_FILE_ATTR_CHECKSUM_MD5, hex(lMd5.digest()));
		lChunk.addAttribute(sVERSIONS_FILE_ATTR_NAME, pName);
		lChunk.addAttribute(sVERSIONS_FILE_ATTR_CHECKSUM_SHA256, hex(lSha256.digest()));
		return lChunk;
	}

	private static String hex(byte[] pBytes) {
		StringBuilder lHex = new StringBuilder();
		for (byte lByte : pBytes) {
			// Each byte becomes two uppercase hex digits, leading zero included, e.g. 0x0A gives
			// 0A and a negative byte such as -1 gives FF; a 16-byte MD5 digest becomes 32
			// characters and a 32-byte SHA-256 digest becomes 64.
			lHex.append(String.format("%02X", lByte));
		}
		return lHex.toString();
	}
}
