/*
 * Runs CalculateChecksumforCD.main in two ways against one shared temporary directory and checks
 * the files it leaves behind. The first test passes "checksumonly" with a single XML file and
 * expects a UTF-16 sibling ".chk.xml" holding the name, byte length and upper-case SHA-256 of that
 * file. The second test builds an application tree and a patch tree and passes both directories.
 * It then checks checksum.xml with CRC32 values, VersionXML/main.xml and its .chk.xml beside the
 * application directory, and hotfix.xml, version.xml and version.chk.xml inside the patch
 * directory. The static @TempDir together with @Order makes both tests share one directory and run
 * in a fixed order.
 */
package dan.util.xml;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.CRC32;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** CalculateChecksumforCD.main: checksumonly, Verzeichnisse einer Anwendungs-DVD und einer Patch-DVD */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CalculateChecksumforCDTest {

	/**
	 * Static, so JUnit creates one directory for the whole class; setup.xml from the first test
	 * and the dvd/ and patch7/ trees of the second test live side by side in it.
	 */
	@TempDir
	static Path sDir;

	/**
	 * The expected digest is upper-case hex because the output is matched as a substring and case
	 * must agree; a 32-byte digest gives 64 characters.
	 */
	private static String sha256(byte[] pBytes) throws Exception {
		return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(pBytes));
	}

	/**
	 * Java's UTF_16 decoder picks the byte order from a byte-order mark and falls back to
	 * big-endian without one.
	 */
	private static String utf16(Path pFile) throws Exception {
		return new String(Files.readAllBytes(pFile), StandardCharsets.UTF_16);
	}

	@Test
	@Order(1)
	void checksumonlySchreibtChkXml() throws Exception {
		// "<setup/>" is 8 ASCII bytes, which is where the expected FL="8" comes from.
		Path lXml = Files.writeString(sDir.resolve("setup.xml"), "<setup/>");
		CalculateChecksumforCD.main(new String[] {"checksumonly", lXml.toString()});
		// The output name is the input name with ".chk" inserted before ".xml", so setup.xml
		// becomes setup.chk.xml.
		String lChk = utf16(sDir.resolve("setup.chk.xml"));
		assertTrue(lChk.contains("NAME=\"setup.xml\""), lChk);
		assertTrue(lChk.contains("FL=\"8\"") && lChk.contains(sha256("<setup/>".getBytes())), lChk);
	}

	@Test
	@Order(2)
	void verzeichnisseAnwendungUndPatch() throws Exception {
		// Only the first two jars are expected in main.xml; customlaunch.properties and
		// AmbulantPCClient.jar are expected to be left out.
		Path lAnwendung = Files.createDirectories(sDir.resolve("dvd/anwendung/lib"));
		byte[] lJar = "jar".getBytes();
		Files.write(lAnwendung.resolve("DanSoftware.jar"), lJar);
		Files.writeString(lAnwendung.resolve("DanBehindertenhilfe.jar"), "beh");
		Files.writeString(lAnwendung.resolve("customlaunch.properties"), "x=1");
		Files.writeString(lAnwendung.resolve("AmbulantPCClient.jar"), "nicht");
		// A stale checksum.xml whose content must be replaced and must not be listed as an input
		// file.
		Files.writeString(sDir.resolve("dvd/anwendung/checksum.xml"), "alt");
		// The patch tree sits outside dvd/, so its outputs land in patch7/VersionXML and not next
		// to the application.
		Path lPatch = Files.createDirectories(sDir.resolve("patch7/lib"));
		Files.writeString(lPatch.resolve("DanPatchDanBehindertenhilfe_7.jar"), "patch");

		// The application directory comes first and the patch directory second.
		CalculateChecksumforCD.main(new String[] {sDir.resolve("dvd/anwendung").toString(), sDir.resolve("patch7").toString()});

		// CRC32 over the same bytes gives the expected Value attribute; getValue is unsigned, in
		// the range 0 to 2^32-1, and prints as a plain decimal.
		CRC32 lCrc = new CRC32();
		lCrc.update(lJar);
		String lChecksum = Files.readString(sDir.resolve("dvd/anwendung/checksum.xml"));
		assertTrue(lChecksum.contains("<Dir Name=\"lib\">") && lChecksum.contains("<File Name=\"DanSoftware.jar\" Value=\"" + lCrc.getValue() + "\">"), lChecksum);
		assertFalse(lChecksum.contains("alt"), lChecksum);

		// VersionXML is expected next to the application directory, in dvd/, and not inside it.
		Path lVersionen = sDir.resolve("dvd/VersionXML");
		String lMain = utf16(lVersionen.resolve("main.xml"));
		// The listed path uses backslashes and the prefix "Anwendung" even though the directory on
		// disk is "anwendung"; the Java literal "\\" is a single backslash.
		assertTrue(lMain.contains("NAME=\"Anwendung\\lib\\DanSoftware.jar\" SHA256=\"" + sha256(lJar) + "\""), lMain);
		assertTrue(lMain.contains("<TYP DEPENDS=\"files,files_beh\" NAME=\"DANlife\">") && lMain.contains("NAME=\"Anwendung\\lib\\DanBehindertenhilfe.jar\""), lMain);
		// The excluded files, including the regenerated checksum.xml, must not appear anywhere in
		// main.xml.
		assertFalse(lMain.contains("customlaunch") || lMain.contains("AmbulantPCClient") || lMain.contains("checksum.xml"), lMain);
		// The digest is taken over main.xml's bytes as written, so main.xml must not change after
		// main.chk.xml is produced.
		assertTrue(utf16(lVersionen.resolve("main.chk.xml")).contains("NAME=\"main.xml\" SHA256=\"" + sha256(Files.readAllBytes(lVersionen.resolve("main.xml"))) + "\""));

		assertTrue(utf16(sDir.resolve("patch7/VersionXML/hotfix.xml")).contains("NAME=\"Anwendung\\lib\\DanPatchDanBehindertenhilfe_7.jar\""));
		assertTrue(utf16(sDir.resolve("patch7/VersionXML/version.xml")).contains("NAME=\"files_beh\""));
		assertTrue(Files.exists(sDir.resolve("patch7/VersionXML/version.chk.xml")));
	}
}
