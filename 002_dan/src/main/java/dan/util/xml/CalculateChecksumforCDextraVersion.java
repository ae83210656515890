/*
 * Writes a fixed pair of XML documents, version.xml and version.chk.xml, into the VersionXML
 * folder below a given root path, encoded as UTF-16. addVersionXml first asks isBehindertenHilfe
 * whether the root's lib folder holds an entry whose name starts with the
 * DanPatchDanBehindertenhilfe_ prefix, and that answer picks one of two pairs of string builders.
 * getVersionXml and getBehVersionXml return a TYP_LIST of TYP groups whose FILE elements carry FL,
 * MD5, NAME and SHA256 attributes. getVersionXmlChk and getBehVersionXmlChk return a single FILE
 * element naming version.xml. Nothing is computed from disk: every attribute value is a literal,
 * and the class keeps no state between calls.
 */
package dan.util.xml;

import dan.util.DanUtil;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Holds only static members and no fields, so callers never need an instance. The public entry
 * point is addVersionXml, and each of the four private builders returns a complete document,
 * including its XML declaration and \r\n line breaks. Because the builders return literals, the
 * files TYP appears as text in both getVersionXml and getBehVersionXml. An entry that belongs to
 * both variants must therefore be edited in both places.
 */
public class CalculateChecksumforCDextraVersion {
	/**
	 * Writes the check document first and version.xml second, in both branches. Each write goes
	 * through DanUtil.writeStringToFile with the canonical path of the target and the UTF-16 bytes
	 * of the text. sRootPath must name a folder that has a lib subfolder, because
	 * isBehindertenHilfe lists it before anything is written. An exception from the listing, from
	 * getCanonicalPath or from a write leaves through the throws Exception clause. If the second
	 * write fails, the check document from the first write is already in place.
	 */
	public static void addVersionXml(String sRootPath) throws Exception {
		// The target folder is resolved against sRootPath. When sRootPath is null, the
		// two-argument File constructor treats the child alone as the path, so VersionXML is then
		// taken relative to the working directory. Nothing in this method creates the folder;
		// whether it must exist beforehand depends on DanUtil.writeStringToFile.
		File xmlVersion = new File(sRootPath,"VersionXML");

		// UTF-16 is among the charsets every Java platform must support, so this lookup does not
		// fail. When encoding, this charset uses big-endian byte order and writes a byte-order
		// mark first, so each file starts with FE FF, followed by two bytes per Java char of the
		// text. The encoding='UTF-16' declaration inside every builder's text matches this choice,
		// and the two must be changed together.
		Charset utf16 = Charset.forName("UTF-16");
		// The decision is made once per call, so the check document and version.xml written by one
		// call always come from the same variant pair. For example, a lib folder holding
		// DanPatchDanBehindertenhilfe_1.zip selects the Beh pair. A lib folder holding only
		// DanSoftware.jar selects the standard pair.
		if (isBehindertenHilfe(sRootPath)) {

			// xmlVersion\version.chk.xml
			DanUtil.writeStringToFile(new File(xmlVersion, "version.chk.xml").getCanonicalPath(), getBehVersionXmlChk().getBytes(utf16));

			// xmlVersion\version.xml
			DanUtil.writeStringToFile(new File(xmlVersion, "version.xml").getCanonicalPath(), getBehVersionXml().getBytes(utf16));
		}
		else {
			// xmlVersion\version.chk.xml
			DanUtil.writeStringToFile(new File(xmlVersion, "version.chk.xml").getCanonicalPath(), getVersionXmlChk().getBytes(utf16));

			// xmlVersion\version.xml
			DanUtil.writeStringToFile(new File(xmlVersion, "version.xml").getCanonicalPath(), getVersionXml().getBytes(utf16));
		}
	}

	/**
	 * Returns true at the first child name of lib that starts with the exact, case-sensitive
	 * prefix, and false when none does. Only names are compared: a file and a subfolder with a
	 * matching name count the same, and the rest of the name after the underscore is not
	 * inspected. Example: children {DanSoftware.jar, DanPatchDanBehindertenhilfe_3.zip} give true
	 * at the second name. {danpatchdanbehindertenhilfe_3.zip} gives false because the case
	 * differs, and an empty lib folder gives false.
	 */
	private static boolean isBehindertenHilfe(String sRootPath) {
		// lib is resolved from the same root as VersionXML, so the two folders must sit side by
		// side under sRootPath.
		File libFile = new File(sRootPath,"lib");
		// File.list returns bare names in no guaranteed order. It returns null when lib does not
		// exist, is not a folder, or cannot be read. So lib must exist and be readable: when list
		// returns null, the enhanced for below throws a NullPointerException before anything is
		// written.
		String[] Children = libFile.list();
		// The method returns at the first match, so the unspecified listing order does not change
		// the result. Several matching entries give the same true as one.
		for (String sChild : Children) {
			// startsWith compares from index 0 with exact characters, so a name with a leading
			// space or different case does not match. A name equal to the prefix alone, with
			// nothing after the underscore, does match.
			if (sChild.startsWith("DanPatchDanBehindertenhilfe_")) {
				// The early return skips the rest of the listing; one match is enough for
				// addVersionXml to choose the Beh builders.
				return true;
			}
		}
		// Reached when the listing is empty or no name starts with the prefix; addVersionXml then
		// writes the text from getVersionXmlChk and getVersionXml.
		return false;
	}

	/**
	 * Builds the check document for the standard variant: an XML declaration, a \r\n break, and
	 * one FILE element whose NAME is version.xml and whose FL, MD5 and SHA256 attributes are fixed
	 * literals. Nothing in this class derives those values from the getVersionXml text, so
	 * changing that text leaves them as they are. Unlike getBehVersionXmlChk, the string ends
	 * directly after the closing FILE tag, with no trailing line break.
	 */
	private static String getVersionXmlChk() {
		// The declaration names UTF-16, which must agree with the charset addVersionXml uses to
		// turn this string into bytes.
		return "<?xml version='1.0' encoding='UTF-16'?>\r\n" +
				"<FILE FL=\"50480\" MD5=\"15E236E6A41C978FA0814015234A5C94\" NAME=\"version.xml\" SHA256=\"623AB51869646104E49C6F5F25B6154C8ABFC52580525589B3AF314595097E7D\"></FILE>";
	}

	/**
	 * Builds the standard version.xml. It contains a TYP_LIST with SNR 1 and several TYP elements
	 * with empty bodies whose DEPENDS attribute names the files TYP. The files TYP itself has an
	 * empty DEPENDS and one FILE element per listed path. Each FILE carries FL, MD5, NAME and
	 * SHA256 as literals, with NAME a backslash-separated path below Anwendung\lib. addVersionXml
	 * encodes the returned string and writes it to VersionXML\version.xml.
	 */
	private static String getVersionXml() {
		// Inside the Java literals each \\ yields a single backslash and each \" a quote, so a
		// written NAME reads like Anwendung\lib\DanUtil.jar. Every line ends with \r\n, and each
		// FILE element moves its SHA256 attribute to a second indented line; that whitespace falls
		// between attributes, where XML ignores it. Within the files TYP, entries run in ascending
		// character-code order of NAME, uppercase before lowercase. A new entry goes in as a FILE
		// line pair at its place in that order. If it also belongs to the other variant, the same
		// pair goes into getBehVersionXml.
		return "<?xml version='1.0' encoding='UTF-16'?>\r\n" +
				"<TYP_LIST SNR=\"1\">\r\n" +
				" <TYP DEPENDS=\"files\" NAME=\"Cannyline\"></TYP>\r\n" +
				" <TYP DEPENDS=\"files\" NAME=\"DANlife\"></TYP>\r\n" +
				" <TYP DEPENDS=\"files\" NAME=\"DanTouch\"></TYP>\r\n" +
				" <TYP DEPENDS=\"files\" NAME=\"DanTouchBasis\"></TYP>\r\n" +
				" <TYP DEPENDS=\"files\" NAME=\"Tulipan\"></TYP>\r\n" +
				" <TYP DEPENDS=\"\" NAME=\"files\">\r\n" +
				"  <FILE FL=\"7899\" MD5=\"BD967B704733DEA4252BBD6D5CD4653A\" NAME=\"Anwendung\\lib\\Bilder\\DanSoftwareLogo.png\"\r\n" +
				"     SHA256=\"943E947BCCD1A664A1357E6018EA6F0556C380D9A74D73F75221CD8CCDA90CE8\"></FILE>\r\n" +
				"  <FILE FL=\"1288704\" MD5=\"88F42CF071793459F1CC3C33F26B9F36\" NAME=\"Anwendung\\lib\\ComDoxX.ocx\"\r\n" +
				"     SHA256=\"1762DB64A92AD1E6612FD1F4EFCFA97F3AA6753F97E94B0EB0C09F0F1354E8EF\"></FILE>\r\n" +
				"  <FILE FL=\"24576\" MD5=\"E8CB2ADBFB63997D50D5DE88C392B86E\" NAME=\"Anwendung\\lib\\DOSFILE.DLL\"\r\n" +
				"     SHA256=\"A99192ED117CA6520893006CFD11EC2DE6EBC3B1DD5735D565A221526FA3EAE6\"></FILE>\r\n" +
				"  <FILE FL=\"1089536\" MD5=\"EDC5BF61B545AC84D97243CEF3DB4094\" NAME=\"Anwendung\\lib\\DanKeyReader2v50026.exe\"\r\n" +
				"     SHA256=\"161E07F29D9AF18FCC3DA3068EB05C93EE0F7B2F0942EE55051FA694EC07C46A\"></FILE>\r\n" +
				"  <FILE FL=\"8881422\" MD5=\"E669E8845DAC03D242BC9613F82DD8D2\" NAME=\"Anwendung\\lib\\DanNursing.jar\"\r\n" +
				"     SHA256=\"D01F53B7189CBB399CBEE1A4A77AC112D9E7B215AE4AAC01FA7964E26D61F041\"></FILE>\r\n" +
				"  <FILE FL=\"425285\" MD5=\"9827379678DB9F8EFE576B182E734162\" NAME=\"Anwendung\\lib\\DanReporter.jar\"\r\n" +
				"     SHA256=\"C839EA8D591711EA95BAE282B7A4A6CE05080724B02EA5E305889130DA54D72D\"></FILE>\r\n" +
				"  <FILE FL=\"42577883\" MD5=\"A7DC327F459962A27A2B3F162EF27DF8\" NAME=\"Anwendung\\lib\\DanSoftware.jar\"\r\n" +
				"     SHA256=\"3CA0262935C5B4D2A71D419ED74A88DA212BC4932A2031F9FE64C2D2203389E3\"></FILE>\r\n" +
				"  <FILE FL=\"1651839\" MD5=\"C3930A3F92F415C7FBBDF95745A5B349\" NAME=\"Anwendung\\lib\\DanUtil.jar\"\r\n" +
				"     SHA256=\"7FC1F39B08D971488636BBBB92C27F68DD21BD5DCF8212D06AF8CE4708E431DE\"></FILE>\r\n" +
				"  <FILE FL=\"2530656\" MD5=\"A8F2F8DF7FC83330EB3B23E910A926EB\" NAME=\"Anwendung\\lib\\Framework.jar\"\r\n" +
				"     SHA256=\"1CEF00961A969E46D596F92DBE9B3145D0D952140A628EB18E019A3AFC636103\"></FILE>\r\n" +
				"  <FILE FL=\"49152\" MD5=\"953C27B8F4947CD69D3755034A33E656\" NAME=\"Anwendung\\lib\\RunSingle.exe\"\r\n" +
				"     SHA256=\"CC733DC1A01AA3D011BD8F8C3DDF86DD8B45723E34C9A499821F544ED8505DEB\"></FILE>\r\n" +
				"  <FILE FL=\"5498326\" MD5=\"C37149013AB22125F33A2DBD41901CFD\" NAME=\"Anwendung\\lib\\Saxon-HE-9.9.1-7.jar\"\r\n" +
				"     SHA256=\"8EF1B919A466D257B20DC1DF05909D51800DF283BD1D5E3B0BA7567BF67F88B1\"></FILE>\r\n" +
				"  <FILE FL=\"20992\" MD5=\"E2030087BBF4F2345DB5B82B6CE984DF\" NAME=\"Anwendung\\lib\\SerienBriefWord.exe\"\r\n" +
				"     SHA256=\"6C122A226EEFF7F14DBDE2B60FA93758904C8F5E505AA0EF6EDCC26F129E9B11\"></FILE>\r\n" +
				"  <FILE FL=\"751914\" MD5=\"4A37023740719B391F10030362C86BE6\" NAME=\"Anwendung\\lib\\commons-collections4-4.4.jar\"\r\n" +
				"     SHA256=\"1DF8B9430B5C8ED143D7815E403E33EF5371B2400AADBE9BDA0883762E0846D1\"></FILE>\r\n" +
				"  <FILE FL=\"1018316\" MD5=\"2A713D10331BC4E13459A3DC0463F16F\" NAME=\"Anwendung\\lib\\commons-compress-1.21.jar\"\r\n" +
				"     SHA256=\"6AECFD5459728A595601CFA07258D131972FFC39B492EB48BDD596577A2F244A\"></FILE>\r\n" +
				"  <FILE FL=\"8980\" MD5=\"A1C49D05857C438701AD5D560B0EE6B3\" NAME=\"Anwendung\\lib\\cupv10k-runtime.jar\"\r\n" +
				"     SHA256=\"CFE70C68D7BB52E062B5C76343200DEA33083C6555AF6974596282CF6101CF4D\"></FILE>\r\n" +
				"  <FILE FL=\"462\" MD5=\"F7B21880E709127FAAABFF238D1ED2A7\" NAME=\"Anwendung\\lib\\fx64\\FX64.jar\"\r\n" +
				"     SHA256=\"FC9AB1420E2CE7C4F653CD43C43B78BD274175B2BC64563196E2309FBE48797D\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"E5912B05988259DAD0D6D04C8A17D19B\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-console-l1-1-0.dll\"\r\n" +
				"     SHA256=\"9F3608C15C5DE2F577A2220CE124B530825717D778F1E3941E536A3AB691F733\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"16789CC09A417D7DEB590FFFE4ED02DC\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-datetime-l1-1-0.dll\"\r\n" +
				"     SHA256=\"3B68D7AB0641DE6B3E81D209B7C0D3896E4FFA76617BBADD01EB54036CDD1B07\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"9476AFFAAC53E6E34405C4001F141805\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-debug-l1-1-0.dll\"\r\n" +
				"     SHA256=\"55574F9E80D313048C245ACEFD21801D0D6C908A8A5049B4C46253EFAF420F89\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"A5883C68D432F593812AB3B755B808DB\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-errorhandling-l1-1-0.dll\"\r\n" +
				"     SHA256=\"B3715112A7CA4C6CC0EFEE044BD82444D3267A379E33A3EC118D87E75604204D\"></FILE>\r\n" +
				"  <FILE FL=\"22280\" MD5=\"241338AEF5E2C18C80FB1DB07AA8BCDF\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-file-l1-1-0.dll\"\r\n" +
				"     SHA256=\"56DE091EFE467FE23CC989C1EE21F3249A1BDB2178B51511E3BD514DF12C5CCB\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"49C3FFD47257DBCB67A6BE9EE112BA7F\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-file-l1-2-0.dll\"\r\n" +
				"     SHA256=\"322D963D2A2AEFD784E99697C59D494853D69BED8EFD4B445F59292930A6B165\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"BFFFA7117FD9B1622C66D949BAC3F1D7\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-file-l2-1-0.dll\"\r\n" +
				"     SHA256=\"1EA267A2E6284F17DD548C6F2285E19F7EDB15D6E737A55391140CE5CB95225E\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"CCE27FF9B1E78B61955682788452F785\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-handle-l1-1-0.dll\"\r\n" +
				"     SHA256=\"8EE2DE377A045C52BBB05087AE3C2F95576EDFB0C2767F40B13454F2D9F779DE\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"CDC266896E0DBE6C73542F6DEC19DE23\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-heap-l1-1-0.dll\"\r\n" +
				"     SHA256=\"87A5C5475E9C26FABFEAD6802DAC8A62E2807E50E0D18C4BFADCB15EBF5BCBC0\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"39809CC5DABF769DA8871A91A8ED9E69\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-interlocked-l1-1-0.dll\"\r\n" +
				"     SHA256=\"5CD00FF4731691F81FF528C4B5A2E408548107EFC22CC6576048B0FDCE3DFBC9\"></FILE>\r\n" +
				"  <FILE FL=\"19720\" MD5=\"5D5FAE1A17961D6EE37637F04FE99B8A\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-libraryloader-l1-1-0.dll\"\r\n" +
				"     SHA256=\"8E01EB923FC453F927A7ECA1C8AA5643E43B360C76B648088F51B31488970AA0\"></FILE>\r\n" +
				"  <FILE FL=\"21256\" MD5=\"588BD2A8E0152E0918742C1A69038F1D\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-localization-l1-2-0.dll\"\r\n" +
				"     SHA256=\"A07CC878AB5595AACD4AB229A6794513F897BD7AD14BCEC353793379146B2094\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"6DEF20ED13972F3C3F08DBA8ECF3D6CC\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-memory-l1-1-0.dll\"\r\n" +
				"     SHA256=\"C2E887A17875D39099D662A42F58C120B9CC8A799AFD87A9E49ADF3FADDD2B68\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"A056D4EEAAE37DEAB8333DCC4C910A93\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-namedpipe-l1-1-0.dll\"\r\n" +
				"     SHA256=\"593FA2AA2474508AD942BBAA0FDC9A1BADD81C85B0DFF1C43B90A47C23AD5FB7\"></FILE>\r\n" +
				"  <FILE FL=\"19720\" MD5=\"F3B4AB35A65A8D938C6B60AD59BA6E7F\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-processenvironment-l1-1-0.dll\"\r\n" +
				"     SHA256=\"EA2972FEC12305825162AE3E1AE2B6C140E840BE0E7EBB51A7A77B7FEEDA133A\"></FILE>\r\n" +
				"  <FILE FL=\"20744\" MD5=\"5FAF9A33BAB1D39DD9F820D34339B3D4\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-processthreads-l1-1-0.dll\"\r\n" +
				"     SHA256=\"A1221836731C7E52C42D5809CC02B17C5EC964601631EC15A84201F423DA4AC4\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"D699333637DB92D319661286DF7CC39E\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-processthreads-l1-1-1.dll\"\r\n" +
				"     SHA256=\"FE760614903E6D46A1BE508DCCB65CF6929D792A1DB2C365FC937F2A8A240504\"></FILE>\r\n" +
				"  <FILE FL=\"18184\" MD5=\"7028CF6B6B609CB0E31ABD1F618E42D0\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-profile-l1-1-0.dll\"\r\n" +
				"     SHA256=\"9E98B03A3CA1EBABDCEB7ED9C0CEB4912BB68EB68F3E0DF17F39C7A55FADA31D\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"2166FB99DEBBB1B0649C4685CF630A4A\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-rtlsupport-l1-1-0.dll\"\r\n" +
				"     SHA256=\"CDC4CFEBF9CBA85B0D3979BEFDB258C1F2CFCB79EDD00DA2DFBF389D080E4379\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"B7CBC8D977A00A2574E110B01124ED40\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-string-l1-1-0.dll\"\r\n" +
				"     SHA256=\"854DB7D2085CAACF83D6616761D8BDCBACB54A06C9A9B171B1C1A15E7DC10908\"></FILE>\r\n" +
				"  <FILE FL=\"20744\" MD5=\"6961BF5622FFCD14C16FBFC1296950A4\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-synch-l1-1-0.dll\"\r\n" +
				"     SHA256=\"50A1542D16B42ECB3EDC1EDD0881744171EA52F7155E5269AD39234F0EA691DE\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"47388F3966E732706054FE3D530ED0DC\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-synch-l1-2-0.dll\"\r\n" +
				"     SHA256=\"59C14541107F5F2B94BBF8686EFEE862D20114BCC9828D279DE7BF664D721132\"></FILE>\r\n" +
				"  <FILE FL=\"19720\" MD5=\"DF50047BBD2CF3A4B0CF0567514B464C\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-sysinfo-l1-1-0.dll\"\r\n" +
				"     SHA256=\"8310D855398F83CB5B9CA3ADEB358DA1354557AEC5C82C8EF91A29F79A47F620\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"F62B66F451F2DAA8410AD62D453FA0A2\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-timezone-l1-1-0.dll\"\r\n" +
				"     SHA256=\"48EB5B52227B6FB5BE70CB34009C8DA68356B62F3E707DB56AF957338BA82720\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"A1952875628359A0632BE61BA4727684\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-util-l1-1-0.dll\"\r\n" +
				"     SHA256=\"A41BEDE183FA1C70318332D6BC54EF13817AEEE6D52B3AB408F95FA532B809F1\"></FILE>\r\n" +
				"  <FILE FL=\"19720\" MD5=\"6C88D0006CF852F2D8462DFA4E9CA8D1\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-conio-l1-1-0.dll\"\r\n" +
				"     SHA256=\"D5960C7356E8AB97D0AD77738E18C80433DA277671A6E89A943C7F7257FF3663\"></FILE>\r\n" +
				"  <FILE FL=\"22792\" MD5=\"D53637EAB49FE1FE1BD45D12F8E69C1F\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-convert-l1-1-0.dll\"\r\n" +
				"     SHA256=\"83678F181F46FE77F8AFE08BFC48AEBB0B4154AD45B2EFE9BFADC907313F6087\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"C712515D052A385991D30B9C6AFC767F\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-environment-l1-1-0.dll\"\r\n" +
				"     SHA256=\"F7C6C7EA22EDD2F8BD07AA5B33CBCE862EF1DCDC2226EB130E0018E02FF91DC1\"></FILE>\r\n" +
				"  <FILE FL=\"20744\" MD5=\"F0D507DE92851A8C0404AC78C383C5CD\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-filesystem-l1-1-0.dll\"\r\n" +
				"     SHA256=\"610332203D29AB218359E291401BF091BB1DB1A6D7ED98AB9A7A9942384B8E27\"></FILE>\r\n" +
				"  <FILE FL=\"19720\" MD5=\"F9E20DD3B07766307FCCF463AB26E3CA\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-heap-l1-1-0.dll\"\r\n" +
				"     SHA256=\"AF47AEBE065AF2F045A19F20EC7E54A6E73C0C3E9A5108A63095A7232B75381A\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"AB206F2943977256CA3A59E5961E3A4F\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-locale-l1-1-0.dll\"\r\n" +
				"     SHA256=\"B3B6EE98ACA14CF5BC9F3BC7897BC23934BF85FC4BC25B7506FE4CD9A767047A\"></FILE>\r\n" +
				"  <FILE FL=\"27912\" MD5=\"4DD7A61590D07500704E7E775255CB00\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-math-l1-1-0.dll\"\r\n" +
				"     SHA256=\"A25D0654DEB0CEA1AEF189BA2174D0F13BDF52F098D3A9EC36D15E4BFB30C499\"></FILE>\r\n" +
				"  <FILE FL=\"26888\" MD5=\"4E033CFEE32EDF6BE7847E80A5114894\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-multibyte-l1-1-0.dll\"\r\n" +
				"     SHA256=\"DFF24441DF89A02DDE1CD984E4D3820845BAFDFF105458ED10D510126117115B\"></FILE>\r\n" +
				"  <FILE FL=\"71432\" MD5=\"50740F0BC326F0637C4166698298D218\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-private-l1-1-0.dll\"\r\n" +
				"     SHA256=\"ADBB658DD1CBECACA7CC1322B51976F30B36CCF0A751F3BAD1F29D350B192C9C\"></FILE>\r\n" +
				"  <FILE FL=\"19720\" MD5=\"595D79870970565BE93DB076AFBE73B5\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-process-l1-1-0.dll\"\r\n" +
				"     SHA256=\"FC50A37ACC35345C99344042D7212A4AE88AA52A894CDA3DCB9F6DB46D852558\"></FILE>\r\n" +
				"  <FILE FL=\"23304\" MD5=\"8B9B0D1C8B0E9D4B576D42C66980977A\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-runtime-l1-1-0.dll\"\r\n" +
				"     SHA256=\"371A44AB91614A8C26D159BEB872A7B43F569CB5FAC8ADA99ACE98F264A3B503\"></FILE>\r\n" +
				"  <FILE FL=\"24840\" MD5=\"76E0A89C91A28CF7657779D998E679E5\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-stdio-l1-1-0.dll\"\r\n" +
				"     SHA256=\"0189CBD84DEA035763A7E52225E0F1A7DCEC402734885413ADD324BFFE688577\"></FILE>\r\n" +
				"  <FILE FL=\"24840\" MD5=\"96DA689947C6E215A009B9C1ECA5AEC2\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-string-l1-1-0.dll\"\r\n" +
				"     SHA256=\"885309EB86DCCD8E234BA05E13FE0BF59AB3DB388EBFBF6B4FD6162D8E287E82\"></FILE>\r\n" +
				"  <FILE FL=\"21256\" MD5=\"6B33B34888CCECCA636971FBEA5E3DE0\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-time-l1-1-0.dll\"\r\n" +
				"     SHA256=\"00AC02D39B7B16406850E02CA4A6101F45D6F7B4397CC9E069F2CE800B8500B9\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"54F27114EB0FDA1588362BB6B5567979\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-utility-l1-1-0.dll\"\r\n" +
				"     SHA256=\"984306A3547BE2F48483D68D0466B21DDA9DB4BE304BEDC9FFDB953C26CAC5A1\"></FILE>\r\n" +
				"  <FILE FL=\"334640\" MD5=\"3822DB6C664F09C649B117353DCAA471\" NAME=\"Anwendung\\lib\\fx64\\bin\\concrt140.dll\"\r\n" +
				"     SHA256=\"10D165D877646275D674D3CA83299E3687CA090C6E05713CBEB85B195ECEC6B2\"></FILE>\r\n" +
				"  <FILE FL=\"81408\" MD5=\"DFC63329FE07E6D46C4672BD3ABFEBC5\" NAME=\"Anwendung\\lib\\fx64\\bin\\decora_sse.dll\"\r\n" +
				"     SHA256=\"655C6EA845CA660A5AA5BB21775286B6DCEF5E5FBE79255387D09302FCE34AE4\"></FILE>\r\n" +
				"  <FILE FL=\"118784\" MD5=\"C28A585AAD160D62C5562D9F8C914135\" NAME=\"Anwendung\\lib\\fx64\\bin\\fxplugins.dll\"\r\n" +
				"     SHA256=\"51F62038C30C4DCF9225B82C8B8CD0A3AB31C7BB711722FA3893ABEBB1B11CFF\"></FILE>\r\n" +
				"  <FILE FL=\"264192\" MD5=\"A7AC2754606571FE1885252907642D78\" NAME=\"Anwendung\\lib\\fx64\\bin\\glass.dll\"\r\n" +
				"     SHA256=\"18CA6B689B4DD2DE24602E57A330C43932D68DF56214C28D3CDFD6C7E6268A9D\"></FILE>\r\n" +
				"  <FILE FL=\"643584\" MD5=\"CD7B4B8089D00C3FAE3316B1D297049F\" NAME=\"Anwendung\\lib\\fx64\\bin\\glib-lite.dll\"\r\n" +
				"     SHA256=\"86FC1B2F87C4F30C4E0CA1FF26B00B13C8F9427F6114630794C6B6838210B4E0\"></FILE>\r\n" +
				"  <FILE FL=\"884736\" MD5=\"756924CAB9F0A393E035CE1620042920\" NAME=\"Anwendung\\lib\\fx64\\bin\\gstreamer-lite.dll\"\r\n" +
				"     SHA256=\"87733B8C63E3DE5C331D15CB84F3E335DA981B2F56D1FDF8E2C5936BE49F1E6E\"></FILE>\r\n" +
				"  <FILE FL=\"67072\" MD5=\"1D5B157E90373D41862AE7E29891F9E6\" NAME=\"Anwendung\\lib\\fx64\\bin\\javafx_font.dll\"\r\n" +
				"     SHA256=\"76543888B42A645E07CEE7A91BA88F42AF32D6099DEC7279A832513FA3B7D468\"></FILE>\r\n" +
				"  <FILE FL=\"147968\" MD5=\"D11F15D7EB478C45352372FD4A7BA2A3\" NAME=\"Anwendung\\lib\\fx64\\bin\\javafx_iio.dll\"\r\n" +
				"     SHA256=\"7B25B30E70FC19893D9A696F4B8E2184F537D95B293E12442435ADBF1C8407E0\"></FILE>\r\n" +
				"  <FILE FL=\"138240\" MD5=\"E9FA676CF1AEE97411CFA3011AB418C3\" NAME=\"Anwendung\\lib\\fx64\\bin\\jfxmedia.dll\"\r\n" +
				"     SHA256=\"93609F053C6DD4442A77023591D6FD67ABC50E05A513C5496DE922E455B8BA58\"></FILE>\r\n" +
				"  <FILE FL=\"59174400\" MD5=\"ABBA0284FB86078442EAADE89ED3EF5D\" NAME=\"Anwendung\\lib\\fx64\\bin\\jfxwebkit.dll\"\r\n" +
				"     SHA256=\"41597CAFBD72B6961ED6EFCAFDA25B022887F30D96C3E27377389BB935E6DA6D\"></FILE>\r\n" +
				"  <FILE FL=\"675112\" MD5=\"BCF85F55392240E2110B0608D0CEF70A\" NAME=\"Anwendung\\lib\\fx64\\bin\\msvcp140.dll\"\r\n" +
				"     SHA256=\"85A415F7AA8A1E7D10E05E713C91A3AEC9BF3F4C821EBA10DF2D20B1A02E3882\"></FILE>\r\n" +
				"  <FILE FL=\"55808\" MD5=\"4478EFEE92E5D253AC1C58AFD148A740\" NAME=\"Anwendung\\lib\\fx64\\bin\\prism_common.dll\"\r\n" +
				"     SHA256=\"5F5A9BC33D1D9ED71647E136B41EE12626174FB15970F0FC575E4EC1B0ECE2FE\"></FILE>\r\n" +
				"  <FILE FL=\"125952\" MD5=\"196B1EEFEDCCD71D34EDC773F205CD53\" NAME=\"Anwendung\\lib\\fx64\\bin\\prism_d3d.dll\"\r\n" +
				"     SHA256=\"58A066AF8EC06D52A2240B813CD6AF68FE6F15F6FB52E56053B75A2853606A84\"></FILE>\r\n" +
				"  <FILE FL=\"92672\" MD5=\"E653B518EF6CD80CC51168DE8C2460BA\" NAME=\"Anwendung\\lib\\fx64\\bin\\prism_sw.dll\"\r\n" +
				"     SHA256=\"A240F3E2DF11C49A9308CC4C3F6C104CF8C3A1D3C4C7047020036DDD139677D7\"></FILE>\r\n" +
				"  <FILE FL=\"1016584\" MD5=\"0E0BAC3D1DCC1833EAE4E3E4CF83C4EF\" NAME=\"Anwendung\\lib\\fx64\\bin\\ucrtbase.dll\"\r\n" +
				"     SHA256=\"8A91052EF261B5FBF3223AE9CE789AF73DFE1E9B0BA5BDBC4D564870A24F2BAE\"></FILE>\r\n" +
				"  <FILE FL=\"87864\" MD5=\"C1986D58421BA6CA3050D7D5A01F8929\" NAME=\"Anwendung\\lib\\fx64\\bin\\vcruntime140.dll\"\r\n" +
				"     SHA256=\"FBBAB0C52138BB54F691E9764B43B3153047B989FA969B51BB695FCA3639F3BA\"></FILE>\r\n" +
				"  <FILE FL=\"36806\" MD5=\"29575D0FFF935553CFD03F3720EC72C9\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx-swt.jar\"\r\n" +
				"     SHA256=\"88EC1BE6ADBACB68DAA60287531715806028E5028FAC1647ECF0781192609811\"></FILE>\r\n" +
				"  <FILE FL=\"749886\" MD5=\"24F739D0BD9E5CB88F48571A2598786C\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx.base.jar\"\r\n" +
				"     SHA256=\"6AFDCBFD318D111357ED7DEB1F7CA5110A3C249B7E2580B10507EDE7E020725D\"></FILE>\r\n" +
				"  <FILE FL=\"2511103\" MD5=\"B070B0E446ECF38638406B115822DA93\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx.controls.jar\"\r\n" +
				"     SHA256=\"160BE8E4AF7A62C9B5A17FE3FD81F95A42D46FBD6A4D85FE65C12007BE5CB568\"></FILE>\r\n" +
				"  <FILE FL=\"127394\" MD5=\"2866505219C3879E2B5534031FDBE71B\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx.fxml.jar\"\r\n" +
				"     SHA256=\"361308A20B73B8922853D35CA6ED5F478BDCB768984BA18997B90A8879220FA7\"></FILE>\r\n" +
				"  <FILE FL=\"4292697\" MD5=\"0AD72862D5738FBE4C040013417AE295\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx.graphics.jar\"\r\n" +
				"     SHA256=\"6ECC43B085EBAB9B7337180D88C2998BEFDF9DE0539BED9B1C0B4582077E4833\"></FILE>\r\n" +
				"  <FILE FL=\"270594\" MD5=\"3C3E93631B1536225535995F75D4DD4E\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx.media.jar\"\r\n" +
				"     SHA256=\"E0A095A206C3E9BC7760C8289CEF135B89DF5D9C3B5F35328C4F6FC25824F04C\"></FILE>\r\n" +
				"  <FILE FL=\"71\" MD5=\"3564FDDB7F21EACB25784A780F43CE82\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx.properties\"\r\n" +
				"     SHA256=\"4C4F73F033C2408BF4A609B8592D56B2DE823E96D80956C2B41231072A2410D2\"></FILE>\r\n" +
				"  <FILE FL=\"119848\" MD5=\"AE4E2EBCC1EC4378BF0E2704CB4A9036\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx.swing.jar\"\r\n" +
				"     SHA256=\"CB8BE04271142C4022F83B07FBC0B91A7B78FEF33F39B88CAF3391F99A0BB117\"></FILE>\r\n" +
				"  <FILE FL=\"712651\" MD5=\"6A4AB7ED0F8661D4311B77DE747176F2\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx.web.jar\"\r\n" +
				"     SHA256=\"F5A55D52CFDDB38A03F66C17F252062F951D614B2FF21297B6BE2215B0A07D77\"></FILE>\r\n" +
				"  <FILE FL=\"181201\" MD5=\"2294448759BECA66F19CB6BB328CEFA6\" NAME=\"Anwendung\\lib\\httpcore-4.1.3.jar\"\r\n" +
				"     SHA256=\"B8E9C19130EB662FE0A86E2DD98A88C7BDE5B07BBB965E927170BCC4E3774696\"></FILE>\r\n" +
				"  <FILE FL=\"197859\" MD5=\"B1793F474BED96B88674A0AC63B4C96E\" NAME=\"Anwendung\\lib\\httpcore-nio-4.1.3.jar\"\r\n" +
				"     SHA256=\"8513848EFC726293EA9CF80BE57FD0DB161C736DCA2D95943237BF9D6FABF242\"></FILE>\r\n" +
				"  <FILE FL=\"519119\" MD5=\"FF1FAF5A369B8C60F26C8A85FED67175\" NAME=\"Anwendung\\lib\\icu4j.jar\"\r\n" +
				"     SHA256=\"3618761021574F317F714BF3DFF2019E38A9BB49C5060B11C03B2DF30680F353\"></FILE>\r\n" +
				"  <FILE FL=\"29877\" MD5=\"6CD8B869D5D3003789DCDB8D88342C7A\" NAME=\"Anwendung\\lib\\istack-commons-runtime-3.0.11.jar\"\r\n" +
				"     SHA256=\"CC3F3704CA7BF23E97653EDCFC6BBCF9BFE3866B8AED7F290AE7809085D3A959\"></FILE>\r\n" +
				"  <FILE FL=\"1138341\" MD5=\"6706C9C3C84111E341FF599AF8B0FA29\" NAME=\"Anwendung\\lib\\itext-2.0.3.jar\"\r\n" +
				"     SHA256=\"3D1BE00EE8EB2B12AC452159EC8A6FF0D91A0109581B37E0ED21302416418DAD\"></FILE>\r\n" +
				"  <FILE FL=\"66894\" MD5=\"25FED62A8553A51981B5225D703A23EF\" NAME=\"Anwendung\\lib\\jackson-annotations-2.9.8.jar\"\r\n" +
				"     SHA256=\"FDCA896161766CA4A2C3E06F02F6A5EDE22A5B3A55606541CD2838EACE08CA23\"></FILE>\r\n" +
				"  <FILE FL=\"325619\" MD5=\"65831E4F46F29DB904708E4B9CC72843\" NAME=\"Anwendung\\lib\\jackson-core-2.9.8.jar\"\r\n" +
				"     SHA256=\"D934DAB0BD48994EEEA2C1B493CB547158A338A80B58C4FBC8E85FB0905E105F\"></FILE>\r\n" +
				"  <FILE FL=\"1347236\" MD5=\"39271D9BB1CB7EC563925953B1FA9FF7\" NAME=\"Anwendung\\lib\\jackson-databind-2.9.8.jar\"\r\n" +
				"     SHA256=\"2351C3EBA73A545DB9079F5D6D768347AD72666537362C8220FE3E950A55A864\"></FILE>\r\n" +
				"  <FILE FL=\"205312\" MD5=\"1CD61302AC18293FA8A595FE94462FDF\" NAME=\"Anwendung\\lib\\jacob-1.18-x64.dll\"\r\n" +
				"     SHA256=\"C3340D779AE0B0EEAE08E67C5DEE776193CA9D195834D516A0A486911CF8FEF9\"></FILE>\r\n" +
				"  <FILE FL=\"167936\" MD5=\"2BC245F6CB4866CEFFA22505651FA792\" NAME=\"Anwendung\\lib\\jacob-1.18-x86.dll\"\r\n" +
				"     SHA256=\"685DD89A81A03A50665FFA04B3E8B6319F28D8F7A88CC96BB330E5EADEF50E06\"></FILE>\r\n" +
				"  <FILE FL=\"49231\" MD5=\"0298C81D9678D08B00DA6BBB4C650E91\" NAME=\"Anwendung\\lib\\jacob-1.18.jar\"\r\n" +
				"     SHA256=\"D306F0FD01FE6FD0E73D545DF576E1A6474D311ED5C8DE58AF4EAAC023805372\"></FILE>\r\n" +
				"  <FILE FL=\"628053\" MD5=\"6978D733BFB55C0A82639F724FE5F3BB\" NAME=\"Anwendung\\lib\\jai-imageio-core-1.4.0.jar\"\r\n" +
				"     SHA256=\"8AD3C68E9EFFFB10AC87FF8BC589ADF64B04A729C5194C079EFD0643607FD72A\"></FILE>\r\n" +
				"  <FILE FL=\"489144\" MD5=\"D94A09949E890579E85271B319315F3A\" NAME=\"Anwendung\\lib\\jai-imageio-jpeg2000-1.4.0.jar\"\r\n" +
				"     SHA256=\"07FB6E3A3040122B846C5E52520033175C3251E2EC8830DF82F87CB21F388BB1\"></FILE>\r\n" +
				"  <FILE FL=\"68453\" MD5=\"0B8BEE3BF29B9A015F8B992035581A7C\" NAME=\"Anwendung\\lib\\jakarta.activation-1.2.2.jar\"\r\n" +
				"     SHA256=\"02156773E4AE9D048D14A56AD35D644BEE9F1052A791D072DF3DED3C656E6E1A\"></FILE>\r\n" +
				"  <FILE FL=\"115638\" MD5=\"61286918CA0192E9F87D1358AEF718DD\" NAME=\"Anwendung\\lib\\jakarta.xml.bind-api-2.3.3.jar\"\r\n" +
				"     SHA256=\"C04539F472E9A6DD0C7685EA82D677282269AB8E7BACA2E14500E381E0C6CEC5\"></FILE>\r\n" +
				"  <FILE FL=\"13416\" MD5=\"C16D53CE02CE08CAC15E50CA44CCEAB2\" NAME=\"Anwendung\\lib\\javadbf-0.4.0.jar\"\r\n" +
				"     SHA256=\"AA78B943BD555F697FEBFD59446372ED584F9DFC1293C60F7BE9848428B3020B\"></FILE>\r\n" +
				"  <FILE FL=\"1035660\" MD5=\"D7090494DB8BD70F17F0B4A2FB9B666C\" NAME=\"Anwendung\\lib\\jaxb-runtime-2.3.3.jar\"\r\n" +
				"     SHA256=\"3FCBF9247B08303ECAEF2B8B91B47E220B6ECED843E02837A5379D011C2C623D\"></FILE>\r\n" +
				"  <FILE FL=\"63040\" MD5=\"21D7D8F50B288E2BFC17030E5BC5AB23\" NAME=\"Anwendung\\lib\\jazzy-core.jar\"\r\n" +
				"     SHA256=\"3B534DE6FD0613B518E8A6CD7B43E539D8B4A988CB7872125751C1D6DBE5C584\"></FILE>\r\n" +
				"  <FILE FL=\"307860\" MD5=\"4FC6E86E349E3C9B62F3656B802EC07E\" NAME=\"Anwendung\\lib\\jcommon-1.0.13.jar\"\r\n" +
				"     SHA256=\"8CD9A73761B55310E6E22FC46B88D4C784CD24A1BB33CD626B2802B79D2C0CA5\"></FILE>\r\n" +
				"  <FILE FL=\"298596\" MD5=\"12FAAA920F99606A4FB569FB8A7771BB\" NAME=\"Anwendung\\lib\\jfcChart.jar\"\r\n" +
				"     SHA256=\"ED20E771DD631243A5550C88907E28B2EAFAA19758630141BC5233379D29E54D\"></FILE>\r\n" +
				"  <FILE FL=\"1311979\" MD5=\"80EBB9C3E8546E92BA4B192C211EE76D\" NAME=\"Anwendung\\lib\\jfreechart-1.0.10.jar\"\r\n" +
				"     SHA256=\"182809171E8CECD09CF5F6048AAE2F0284A4186588AEF7C978D45359C72A10C8\"></FILE>\r\n" +
				"  <FILE FL=\"74090\" MD5=\"193CD2DA3EA868981C64B4D24CEE32EB\" NAME=\"Anwendung\\lib\\jjwt-api-0.10.7.jar\"\r\n" +
				"     SHA256=\"0AE31B97B37DF3B482FF6844F3592C4177BFF751E142516B3C118C44F69E7C73\"></FILE>\r\n" +
				"  <FILE FL=\"69390\" MD5=\"64A849E595E8023D57243BC66F4EABC3\" NAME=\"Anwendung\\lib\\jjwt-impl-0.10.7.jar\"\r\n" +
				"     SHA256=\"6B207784709C0793BECA808FA21DC8B2C891A27DC9622F43E7550B47AEF309E7\"></FILE>\r\n" +
				"  <FILE FL=\"4706\" MD5=\"B4CCBB42F0F97996BC26FB2753DEC3C2\" NAME=\"Anwendung\\lib\\jjwt-jackson-0.10.7.jar\"\r\n" +
				"     SHA256=\"5B5F84F4397C54AB4F6267F95B3C2186D32A5562E6704A0A581401B3EE3A2D0D\"></FILE>\r\n" +
				"  <FILE FL=\"27805\" MD5=\"5CC6D6D434476C71FE1ACE0DC1236FA5\" NAME=\"Anwendung\\lib\\jncryptor-1.2.0.jar\"\r\n" +
				"     SHA256=\"581C295C1984C56104EDF9D3F0BB9CF8F75039A659AB5EA7260B37359C2EF62B\"></FILE>\r\n" +
				"  <FILE FL=\"301873\" MD5=\"7AAE1E012AEF802CBC2077F5267AC002\" NAME=\"Anwendung\\lib\\log4j-api-2.17.1.jar\"\r\n" +
				"     SHA256=\"8CCB7074016565F0AEAA5981B63EFA5BD0391BC996A86B51A4775584947464AD\"></FILE>\r\n" +
				"  <FILE FL=\"1790452\" MD5=\"E9A107027346D3BBE9CBE61C5DE692F0\" NAME=\"Anwendung\\lib\\log4j-core-2.17.1.jar\"\r\n" +
				"     SHA256=\"7E9EE383F6C730557C133BB7A840B7A4225C14E786D543AEAE079B3173B58017\"></FILE>\r\n" +
				"  <FILE FL=\"24276\" MD5=\"EDBF8A5CEA0BC0CD0ADA9C3C2CB78D50\" NAME=\"Anwendung\\lib\\log4j-slf4j-impl-2.17.1.jar\"\r\n" +
				"     SHA256=\"63BD89A58201C0A9AC32535CBBC2A8883082CD5981FBB6C35D7C98B83018587B\"></FILE>\r\n" +
				"  <FILE FL=\"729573\" MD5=\"DFC3F39720D269F43BAFBF5F70AF0889\" NAME=\"Anwendung\\lib\\metadata-extractor-2.12.0.jar\"\r\n" +
				"     SHA256=\"DB3291A8E17DD4899C19316824EFC455B42C31080D4C7774E9B141B7AA9ADC7D\"></FILE>\r\n" +
				"  <FILE FL=\"650419\" MD5=\"7C7E342875FAD5F76D62F29390F7ABAF\" NAME=\"Anwendung\\lib\\org.eclipse.wst.xml.xpath2.processor-2.1.101.jar\"\r\n" +
				"     SHA256=\"FE9763748A41231372B641B6A8528073DACF3192CC23B618B6784018C291FD8E\"></FILE>\r\n" +
				"  <FILE FL=\"9893221\" MD5=\"5ABF53ACDA18E86B0A08224E3BDA5147\" NAME=\"Anwendung\\lib\\pdfbox-app-2.0.19.jar\"\r\n" +
				"     SHA256=\"3A151DCE51C61E579A6DBA73B7AAA6C6A0A5F22EEEAE650480B6A63C5E38E812\"></FILE>\r\n" +
				"  <FILE FL=\"2920513\" MD5=\"36197FAF161AD8E2660FF88DFDDB0672\" NAME=\"Anwendung\\lib\\poi-5.2.2.jar\"\r\n" +
				"     SHA256=\"EEEF0DD476B1748D66DEFA98DCB6ABBF0A049B48889AF80B985BA713AC7D9409\"></FILE>\r\n" +
				"  <FILE FL=\"1977285\" MD5=\"3F9B20D55F1026DFD28CDC7D6875DB98\" NAME=\"Anwendung\\lib\\poi-ooxml-5.2.2.jar\"\r\n" +
				"     SHA256=\"07104EC94CA97F342D66AEC59346F9651EE8C8B896710B6ADD72C85E91C0B8D1\"></FILE>\r\n" +
				"  <FILE FL=\"13060187\" MD5=\"66B900D56D9CFCD4A994E947B386A653\" NAME=\"Anwendung\\lib\\poi-ooxml-full-5.2.2.jar\"\r\n" +
				"     SHA256=\"F11DD36D41AF7C8F9B1BAB487DB0C0B42F76BE54B85ED7F9BA983EEC0429509C\"></FILE>\r\n" +
				"  <FILE FL=\"153689\" MD5=\"581D80FCEB5A741AC80089E6FF3F64F2\" NAME=\"Anwendung\\lib\\pvxDates.jar\"\r\n" +
				"     SHA256=\"69BC44A3C9549DA1DE7FC2CD047F27FBBA0870844E5139F872ED618BCD04EB3F\"></FILE>\r\n" +
				"  <FILE FL=\"41203\" MD5=\"CAAFE376AFB7086DCBEE79F780394CA3\" NAME=\"Anwendung\\lib\\slf4j-api-1.7.25.jar\"\r\n" +
				"     SHA256=\"18C4A0095D5C1DA6B817592E767BB23D29DD2F560AD74DF75FF3961DBDE25B79\"></FILE>\r\n" +
				"  <FILE FL=\"71976\" MD5=\"795E37279908EC42316A6C5A5E5BFC7E\" NAME=\"Anwendung\\lib\\txw2-2.3.3.jar\"\r\n" +
				"     SHA256=\"97DE89031348FCED8D8D58B9C288C2185AB07BEDC7A591F070377C45DDB05FEE\"></FILE>\r\n" +
				"  <FILE FL=\"296479\" MD5=\"E3AF19614D4F31ACCF76146C8836F650\" NAME=\"Anwendung\\lib\\validationtool-1.4.1.jar\"\r\n" +
				"     SHA256=\"329E854C0DB7CD5D247067CFC2F482D949C1618A47484303AB21B08AA6E9A95C\"></FILE>\r\n" +
				"  <FILE FL=\"1525726\" MD5=\"3FC5909C3E5BF3BBF5D6A2AFB0CE3E7F\" NAME=\"Anwendung\\lib\\xercesImpl.jar\"\r\n" +
				"     SHA256=\"DDBE5A00AB903C93E5A7F2B750FE48BB1147C538BA2A7AFEEC3A4B535EE12DC4\"></FILE>\r\n" +
				"  <FILE FL=\"220536\" MD5=\"7EAAD6FEA5925CCA6C36EE8B3E02AC9D\" NAME=\"Anwendung\\lib\\xml-apis.jar\"\r\n" +
				"     SHA256=\"A840968176645684BB01AED376E067AB39614885F9EEE44ABE35A5F20EBE7FAD\"></FILE>\r\n" +
				"  <FILE FL=\"2191828\" MD5=\"58A3133435C7C5AD1D1AFB487FFDD73B\" NAME=\"Anwendung\\lib\\xmlbeans-5.0.3.jar\"\r\n" +
				"     SHA256=\"B662CBA69FE211084C603ECD5733D93D4F97D64C5E273B9C7FDD521122F63FE9\"></FILE>\r\n" +
				"  <FILE FL=\"148239\" MD5=\"8BCFF10385ED6E11A5A8B566C45EAE26\" NAME=\"Anwendung\\lib\\xmpcore-6.1.10.jar\"\r\n" +
				"     SHA256=\"4EAE3AE3900F21F96AA4498ECE01212A9EDADA9AAA2B854DDDA1BA443B745677\"></FILE>\r\n" +
				"  <FILE FL=\"131025\" MD5=\"63EBDE69F7BE7EDBDA8DC4BC7A4580A4\" NAME=\"Anwendung\\lib\\zip4j_1.3.2.jar\"\r\n" +
				"     SHA256=\"92524AA1BF716F1D15E75FB66C2212EE903E118677CA625506F94487628317F7\"></FILE>\r\n" +
				"  <FILE FL=\"539286\" MD5=\"FBAD9E0BCA18AE75897E0B748788CEDA\" NAME=\"Anwendung\\lib\\zxing-core-3.4.1.jar\"\r\n" +
				"     SHA256=\"ACFA30338C26267B6CAB665509C2251BB96E8350BFCAD89D59B949BA77011F8D\"></FILE>\r\n" +
				"  <FILE FL=\"22051\" MD5=\"3B2754097FF15971342EECA157624721\" NAME=\"Anwendung\\lib\\zxing-j2se-1.7.jar\"\r\n" +
				"     SHA256=\"D467FD96E93E2DA42110A31DC745C0458AA1B41CDCD6D1335E90E13C89CC0FF7\"></FILE>\r\n" +
				" </TYP>\r\n" +
				"</TYP_LIST>\r\n";
	}

	/**
	 * Builds the check document for the Beh variant. It has the same shape as getVersionXmlChk,
	 * one FILE element naming version.xml, but with its own FL, MD5 and SHA256 literals and a
	 * trailing \r\n. The two check texts are separate because addVersionXml pairs each with its
	 * own version.xml text. If getBehVersionXml changes, nothing in this class recalculates these
	 * literals.
	 */
	private static String getBehVersionXmlChk() {
		// As in the standard check text, the declaration names UTF-16 to match the encoding
		// applied in addVersionXml.
		return "<?xml version='1.0' encoding='UTF-16'?>\r\n" +
				"<FILE FL=\"50978\" MD5=\"919FB63BD718243F0BEB07AA1A6D69E8\" NAME=\"version.xml\" SHA256=\"15D0492B3BD80137C23A8C7CBEC46F457C07B4F21F3E474CF9F9A5F443647333\"></FILE>\r\n";
	}

	/**
	 * Builds the Beh version.xml, which follows getVersionXml's layout with two differences.
	 * First, the DANlife TYP depends on "files, files_beh", a comma-and-space separated pair of
	 * TYP names. Second, an extra TYP named files_beh, with an empty DEPENDS, holds a single FILE
	 * entry for Anwendung\lib\DanBehindertenhilfe.jar. The other TYP elements still depend on
	 * files alone, so in this text only DANlife refers to the extra group.
	 */
	private static String getBehVersionXml() {
		// Every name inside a DEPENDS value here matches the NAME of a TYP in the same list, files
		// or files_beh, and those two carry empty DEPENDS themselves. That match must be kept when
		// renaming a TYP, because the references are plain text and nothing in this class checks
		// them. The files_beh TYP comes after files and before the closing TYP_LIST tag, using the
		// same \r\n line ends and two-line FILE layout.
		return "<?xml version='1.0' encoding='UTF-16'?>\r\n" +
				"<TYP_LIST SNR=\"1\">\r\n" +
				" <TYP DEPENDS=\"files\" NAME=\"Cannyline\"></TYP>\r\n" +
				" <TYP DEPENDS=\"files, files_beh\" NAME=\"DANlife\"></TYP>\r\n" +
				" <TYP DEPENDS=\"files\" NAME=\"DanTouch\"></TYP>\r\n" +
				" <TYP DEPENDS=\"files\" NAME=\"DanTouchBasis\"></TYP>\r\n" +
				" <TYP DEPENDS=\"files\" NAME=\"Tulipan\"></TYP>\r\n" +
				" <TYP DEPENDS=\"\" NAME=\"files\">\r\n" +
				"  <FILE FL=\"7899\" MD5=\"BD967B704733DEA4252BBD6D5CD4653A\" NAME=\"Anwendung\\lib\\Bilder\\DanSoftwareLogo.png\"\r\n" +
				"     SHA256=\"943E947BCCD1A664A1357E6018EA6F0556C380D9A74D73F75221CD8CCDA90CE8\"></FILE>\r\n" +
				"  <FILE FL=\"1288704\" MD5=\"88F42CF071793459F1CC3C33F26B9F36\" NAME=\"Anwendung\\lib\\ComDoxX.ocx\"\r\n" +
				"     SHA256=\"1762DB64A92AD1E6612FD1F4EFCFA97F3AA6753F97E94B0EB0C09F0F1354E8EF\"></FILE>\r\n" +
				"  <FILE FL=\"24576\" MD5=\"E8CB2ADBFB63997D50D5DE88C392B86E\" NAME=\"Anwendung\\lib\\DOSFILE.DLL\"\r\n" +
				"     SHA256=\"A99192ED117CA6520893006CFD11EC2DE6EBC3B1DD5735D565A221526FA3EAE6\"></FILE>\r\n" +
				"  <FILE FL=\"1089536\" MD5=\"EDC5BF61B545AC84D97243CEF3DB4094\" NAME=\"Anwendung\\lib\\DanKeyReader2v50026.exe\"\r\n" +
				"     SHA256=\"161E07F29D9AF18FCC3DA3068EB05C93EE0F7B2F0942EE55051FA694EC07C46A\"></FILE>\r\n" +
				"  <FILE FL=\"8881422\" MD5=\"E669E8845DAC03D242BC9613F82DD8D2\" NAME=\"Anwendung\\lib\\DanNursing.jar\"\r\n" +
				"     SHA256=\"D01F53B7189CBB399CBEE1A4A77AC112D9E7B215AE4AAC01FA7964E26D61F041\"></FILE>\r\n" +
				"  <FILE FL=\"425285\" MD5=\"9827379678DB9F8EFE576B182E734162\" NAME=\"Anwendung\\lib\\DanReporter.jar\"\r\n" +
				"     SHA256=\"C839EA8D591711EA95BAE282B7A4A6CE05080724B02EA5E305889130DA54D72D\"></FILE>\r\n" +
				"  <FILE FL=\"42577883\" MD5=\"A7DC327F459962A27A2B3F162EF27DF8\" NAME=\"Anwendung\\lib\\DanSoftware.jar\"\r\n" +
				"     SHA256=\"3CA0262935C5B4D2A71D419ED74A88DA212BC4932A2031F9FE64C2D2203389E3\"></FILE>\r\n" +
				"  <FILE FL=\"1651839\" MD5=\"C3930A3F92F415C7FBBDF95745A5B349\" NAME=\"Anwendung\\lib\\DanUtil.jar\"\r\n" +
				"     SHA256=\"7FC1F39B08D971488636BBBB92C27F68DD21BD5DCF8212D06AF8CE4708E431DE\"></FILE>\r\n" +
				"  <FILE FL=\"2530656\" MD5=\"A8F2F8DF7FC83330EB3B23E910A926EB\" NAME=\"Anwendung\\lib\\Framework.jar\"\r\n" +
				"     SHA256=\"1CEF00961A969E46D596F92DBE9B3145D0D952140A628EB18E019A3AFC636103\"></FILE>\r\n" +
				"  <FILE FL=\"49152\" MD5=\"953C27B8F4947CD69D3755034A33E656\" NAME=\"Anwendung\\lib\\RunSingle.exe\"\r\n" +
				"     SHA256=\"CC733DC1A01AA3D011BD8F8C3DDF86DD8B45723E34C9A499821F544ED8505DEB\"></FILE>\r\n" +
				"  <FILE FL=\"5498326\" MD5=\"C37149013AB22125F33A2DBD41901CFD\" NAME=\"Anwendung\\lib\\Saxon-HE-9.9.1-7.jar\"\r\n" +
				"     SHA256=\"8EF1B919A466D257B20DC1DF05909D51800DF283BD1D5E3B0BA7567BF67F88B1\"></FILE>\r\n" +
				"  <FILE FL=\"20992\" MD5=\"E2030087BBF4F2345DB5B82B6CE984DF\" NAME=\"Anwendung\\lib\\SerienBriefWord.exe\"\r\n" +
				"     SHA256=\"6C122A226EEFF7F14DBDE2B60FA93758904C8F5E505AA0EF6EDCC26F129E9B11\"></FILE>\r\n" +
				"  <FILE FL=\"751914\" MD5=\"4A37023740719B391F10030362C86BE6\" NAME=\"Anwendung\\lib\\commons-collections4-4.4.jar\"\r\n" +
				"     SHA256=\"1DF8B9430B5C8ED143D7815E403E33EF5371B2400AADBE9BDA0883762E0846D1\"></FILE>\r\n" +
				"  <FILE FL=\"1018316\" MD5=\"2A713D10331BC4E13459A3DC0463F16F\" NAME=\"Anwendung\\lib\\commons-compress-1.21.jar\"\r\n" +
				"     SHA256=\"6AECFD5459728A595601CFA07258D131972FFC39B492EB48BDD596577A2F244A\"></FILE>\r\n" +
				"  <FILE FL=\"8980\" MD5=\"A1C49D05857C438701AD5D560B0EE6B3\" NAME=\"Anwendung\\lib\\cupv10k-runtime.jar\"\r\n" +
				"     SHA256=\"CFE70C68D7BB52E062B5C76343200DEA33083C6555AF6974596282CF6101CF4D\"></FILE>\r\n" +
				"  <FILE FL=\"462\" MD5=\"F7B21880E709127FAAABFF238D1ED2A7\" NAME=\"Anwendung\\lib\\fx64\\FX64.jar\"\r\n" +
				"     SHA256=\"FC9AB1420E2CE7C4F653CD43C43B78BD274175B2BC64563196E2309FBE48797D\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"E5912B05988259DAD0D6D04C8A17D19B\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-console-l1-1-0.dll\"\r\n" +
				"     SHA256=\"9F3608C15C5DE2F577A2220CE124B530825717D778F1E3941E536A3AB691F733\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"16789CC09A417D7DEB590FFFE4ED02DC\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-datetime-l1-1-0.dll\"\r\n" +
				"     SHA256=\"3B68D7AB0641DE6B3E81D209B7C0D3896E4FFA76617BBADD01EB54036CDD1B07\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"9476AFFAAC53E6E34405C4001F141805\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-debug-l1-1-0.dll\"\r\n" +
				"     SHA256=\"55574F9E80D313048C245ACEFD21801D0D6C908A8A5049B4C46253EFAF420F89\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"A5883C68D432F593812AB3B755B808DB\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-errorhandling-l1-1-0.dll\"\r\n" +
				"     SHA256=\"B3715112A7CA4C6CC0EFEE044BD82444D3267A379E33A3EC118D87E75604204D\"></FILE>\r\n" +
				"  <FILE FL=\"22280\" MD5=\"241338AEF5E2C18C80FB1DB07AA8BCDF\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-file-l1-1-0.dll\"\r\n" +
				"     SHA256=\"56DE091EFE467FE23CC989C1EE21F3249A1BDB2178B51511E3BD514DF12C5CCB\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"49C3FFD47257DBCB67A6BE9EE112BA7F\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-file-l1-2-0.dll\"\r\n" +
				"     SHA256=\"322D963D2A2AEFD784E99697C59D494853D69BED8EFD4B445F59292930A6B165\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"BFFFA7117FD9B1622C66D949BAC3F1D7\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-file-l2-1-0.dll\"\r\n" +
				"     SHA256=\"1EA267A2E6284F17DD548C6F2285E19F7EDB15D6E737A55391140CE5CB95225E\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"CCE27FF9B1E78B61955682788452F785\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-handle-l1-1-0.dll\"\r\n" +
				"     SHA256=\"8EE2DE377A045C52BBB05087AE3C2F95576EDFB0C2767F40B13454F2D9F779DE\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"CDC266896E0DBE6C73542F6DEC19DE23\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-heap-l1-1-0.dll\"\r\n" +
				"     SHA256=\"87A5C5475E9C26FABFEAD6802DAC8A62E2807E50E0D18C4BFADCB15EBF5BCBC0\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"39809CC5DABF769DA8871A91A8ED9E69\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-interlocked-l1-1-0.dll\"\r\n" +
				"     SHA256=\"5CD00FF4731691F81FF528C4B5A2E408548107EFC22CC6576048B0FDCE3DFBC9\"></FILE>\r\n" +
				"  <FILE FL=\"19720\" MD5=\"5D5FAE1A17961D6EE37637F04FE99B8A\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-libraryloader-l1-1-0.dll\"\r\n" +
				"     SHA256=\"8E01EB923FC453F927A7ECA1C8AA5643E43B360C76B648088F51B31488970AA0\"></FILE>\r\n" +
				"  <FILE FL=\"21256\" MD5=\"588BD2A8E0152E0918742C1A69038F1D\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-localization-l1-2-0.dll\"\r\n" +
				"     SHA256=\"A07CC878AB5595AACD4AB229A6794513F897BD7AD14BCEC353793379146B2094\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"6DEF20ED13972F3C3F08DBA8ECF3D6CC\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-memory-l1-1-0.dll\"\r\n" +
				"     SHA256=\"C2E887A17875D39099D662A42F58C120B9CC8A799AFD87A9E49ADF3FADDD2B68\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"A056D4EEAAE37DEAB8333DCC4C910A93\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-namedpipe-l1-1-0.dll\"\r\n" +
				"     SHA256=\"593FA2AA2474508AD942BBAA0FDC9A1BADD81C85B0DFF1C43B90A47C23AD5FB7\"></FILE>\r\n" +
				"  <FILE FL=\"19720\" MD5=\"F3B4AB35A65A8D938C6B60AD59BA6E7F\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-processenvironment-l1-1-0.dll\"\r\n" +
				"     SHA256=\"EA2972FEC12305825162AE3E1AE2B6C140E840BE0E7EBB51A7A77B7FEEDA133A\"></FILE>\r\n" +
				"  <FILE FL=\"20744\" MD5=\"5FAF9A33BAB1D39DD9F820D34339B3D4\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-processthreads-l1-1-0.dll\"\r\n" +
				"     SHA256=\"A1221836731C7E52C42D5809CC02B17C5EC964601631EC15A84201F423DA4AC4\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"D699333637DB92D319661286DF7CC39E\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-processthreads-l1-1-1.dll\"\r\n" +
				"     SHA256=\"FE760614903E6D46A1BE508DCCB65CF6929D792A1DB2C365FC937F2A8A240504\"></FILE>\r\n" +
				"  <FILE FL=\"18184\" MD5=\"7028CF6B6B609CB0E31ABD1F618E42D0\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-profile-l1-1-0.dll\"\r\n" +
				"     SHA256=\"9E98B03A3CA1EBABDCEB7ED9C0CEB4912BB68EB68F3E0DF17F39C7A55FADA31D\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"2166FB99DEBBB1B0649C4685CF630A4A\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-rtlsupport-l1-1-0.dll\"\r\n" +
				"     SHA256=\"CDC4CFEBF9CBA85B0D3979BEFDB258C1F2CFCB79EDD00DA2DFBF389D080E4379\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"B7CBC8D977A00A2574E110B01124ED40\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-string-l1-1-0.dll\"\r\n" +
				"     SHA256=\"854DB7D2085CAACF83D6616761D8BDCBACB54A06C9A9B171B1C1A15E7DC10908\"></FILE>\r\n" +
				"  <FILE FL=\"20744\" MD5=\"6961BF5622FFCD14C16FBFC1296950A4\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-synch-l1-1-0.dll\"\r\n" +
				"     SHA256=\"50A1542D16B42ECB3EDC1EDD0881744171EA52F7155E5269AD39234F0EA691DE\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"47388F3966E732706054FE3D530ED0DC\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-synch-l1-2-0.dll\"\r\n" +
				"     SHA256=\"59C14541107F5F2B94BBF8686EFEE862D20114BCC9828D279DE7BF664D721132\"></FILE>\r\n" +
				"  <FILE FL=\"19720\" MD5=\"DF50047BBD2CF3A4B0CF0567514B464C\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-sysinfo-l1-1-0.dll\"\r\n" +
				"     SHA256=\"8310D855398F83CB5B9CA3ADEB358DA1354557AEC5C82C8EF91A29F79A47F620\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"F62B66F451F2DAA8410AD62D453FA0A2\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-timezone-l1-1-0.dll\"\r\n" +
				"     SHA256=\"48EB5B52227B6FB5BE70CB34009C8DA68356B62F3E707DB56AF957338BA82720\"></FILE>\r\n" +
				"  <FILE FL=\"18696\" MD5=\"A1952875628359A0632BE61BA4727684\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-core-util-l1-1-0.dll\"\r\n" +
				"     SHA256=\"A41BEDE183FA1C70318332D6BC54EF13817AEEE6D52B3AB408F95FA532B809F1\"></FILE>\r\n" +
				"  <FILE FL=\"19720\" MD5=\"6C88D0006CF852F2D8462DFA4E9CA8D1\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-conio-l1-1-0.dll\"\r\n" +
				"     SHA256=\"D5960C7356E8AB97D0AD77738E18C80433DA277671A6E89A943C7F7257FF3663\"></FILE>\r\n" +
				"  <FILE FL=\"22792\" MD5=\"D53637EAB49FE1FE1BD45D12F8E69C1F\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-convert-l1-1-0.dll\"\r\n" +
				"     SHA256=\"83678F181F46FE77F8AFE08BFC48AEBB0B4154AD45B2EFE9BFADC907313F6087\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"C712515D052A385991D30B9C6AFC767F\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-environment-l1-1-0.dll\"\r\n" +
				"     SHA256=\"F7C6C7EA22EDD2F8BD07AA5B33CBCE862EF1DCDC2226EB130E0018E02FF91DC1\"></FILE>\r\n" +
				"  <FILE FL=\"20744\" MD5=\"F0D507DE92851A8C0404AC78C383C5CD\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-filesystem-l1-1-0.dll\"\r\n" +
				"     SHA256=\"610332203D29AB218359E291401BF091BB1DB1A6D7ED98AB9A7A9942384B8E27\"></FILE>\r\n" +
				"  <FILE FL=\"19720\" MD5=\"F9E20DD3B07766307FCCF463AB26E3CA\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-heap-l1-1-0.dll\"\r\n" +
				"     SHA256=\"AF47AEBE065AF2F045A19F20EC7E54A6E73C0C3E9A5108A63095A7232B75381A\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"AB206F2943977256CA3A59E5961E3A4F\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-locale-l1-1-0.dll\"\r\n" +
				"     SHA256=\"B3B6EE98ACA14CF5BC9F3BC7897BC23934BF85FC4BC25B7506FE4CD9A767047A\"></FILE>\r\n" +
				"  <FILE FL=\"27912\" MD5=\"4DD7A61590D07500704E7E775255CB00\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-math-l1-1-0.dll\"\r\n" +
				"     SHA256=\"A25D0654DEB0CEA1AEF189BA2174D0F13BDF52F098D3A9EC36D15E4BFB30C499\"></FILE>\r\n" +
				"  <FILE FL=\"26888\" MD5=\"4E033CFEE32EDF6BE7847E80A5114894\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-multibyte-l1-1-0.dll\"\r\n" +
				"     SHA256=\"DFF24441DF89A02DDE1CD984E4D3820845BAFDFF105458ED10D510126117115B\"></FILE>\r\n" +
				"  <FILE FL=\"71432\" MD5=\"50740F0BC326F0637C4166698298D218\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-private-l1-1-0.dll\"\r\n" +
				"     SHA256=\"ADBB658DD1CBECACA7CC1322B51976F30B36CCF0A751F3BAD1F29D350B192C9C\"></FILE>\r\n" +
				"  <FILE FL=\"19720\" MD5=\"595D79870970565BE93DB076AFBE73B5\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-process-l1-1-0.dll\"\r\n" +
				"     SHA256=\"FC50A37ACC35345C99344042D7212A4AE88AA52A894CDA3DCB9F6DB46D852558\"></FILE>\r\n" +
				"  <FILE FL=\"23304\" MD5=\"8B9B0D1C8B0E9D4B576D42C66980977A\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-runtime-l1-1-0.dll\"\r\n" +
				"     SHA256=\"371A44AB91614A8C26D159BEB872A7B43F569CB5FAC8ADA99ACE98F264A3B503\"></FILE>\r\n" +
				"  <FILE FL=\"24840\" MD5=\"76E0A89C91A28CF7657779D998E679E5\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-stdio-l1-1-0.dll\"\r\n" +
				"     SHA256=\"0189CBD84DEA035763A7E52225E0F1A7DCEC402734885413ADD324BFFE688577\"></FILE>\r\n" +
				"  <FILE FL=\"24840\" MD5=\"96DA689947C6E215A009B9C1ECA5AEC2\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-string-l1-1-0.dll\"\r\n" +
				"     SHA256=\"885309EB86DCCD8E234BA05E13FE0BF59AB3DB388EBFBF6B4FD6162D8E287E82\"></FILE>\r\n" +
				"  <FILE FL=\"21256\" MD5=\"6B33B34888CCECCA636971FBEA5E3DE0\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-time-l1-1-0.dll\"\r\n" +
				"     SHA256=\"00AC02D39B7B16406850E02CA4A6101F45D6F7B4397CC9E069F2CE800B8500B9\"></FILE>\r\n" +
				"  <FILE FL=\"19208\" MD5=\"54F27114EB0FDA1588362BB6B5567979\" NAME=\"Anwendung\\lib\\fx64\\bin\\api-ms-win-crt-utility-l1-1-0.dll\"\r\n" +
				"     SHA256=\"984306A3547BE2F48483D68D0466B21DDA9DB4BE304BEDC9FFDB953C26CAC5A1\"></FILE>\r\n" +
				"  <FILE FL=\"334640\" MD5=\"3822DB6C664F09C649B117353DCAA471\" NAME=\"Anwendung\\lib\\fx64\\bin\\concrt140.dll\"\r\n" +
				"     SHA256=\"10D165D877646275D674D3CA83299E3687CA090C6E05713CBEB85B195ECEC6B2\"></FILE>\r\n" +
				"  <FILE FL=\"81408\" MD5=\"DFC63329FE07E6D46C4672BD3ABFEBC5\" NAME=\"Anwendung\\lib\\fx64\\bin\\decora_sse.dll\"\r\n" +
				"     SHA256=\"655C6EA845CA660A5AA5BB21775286B6DCEF5E5FBE79255387D09302FCE34AE4\"></FILE>\r\n" +
				"  <FILE FL=\"118784\" MD5=\"C28A585AAD160D62C5562D9F8C914135\" NAME=\"Anwendung\\lib\\fx64\\bin\\fxplugins.dll\"\r\n" +
				"     SHA256=\"51F62038C30C4DCF9225B82C8B8CD0A3AB31C7BB711722FA3893ABEBB1B11CFF\"></FILE>\r\n" +
				"  <FILE FL=\"264192\" MD5=\"A7AC2754606571FE1885252907642D78\" NAME=\"Anwendung\\lib\\fx64\\bin\\glass.dll\"\r\n" +
				"     SHA256=\"18CA6B689B4DD2DE24602E57A330C43932D68DF56214C28D3CDFD6C7E6268A9D\"></FILE>\r\n" +
				"  <FILE FL=\"643584\" MD5=\"CD7B4B8089D00C3FAE3316B1D297049F\" NAME=\"Anwendung\\lib\\fx64\\bin\\glib-lite.dll\"\r\n" +
				"     SHA256=\"86FC1B2F87C4F30C4E0CA1FF26B00B13C8F9427F6114630794C6B6838210B4E0\"></FILE>\r\n" +
				"  <FILE FL=\"884736\" MD5=\"756924CAB9F0A393E035CE1620042920\" NAME=\"Anwendung\\lib\\fx64\\bin\\gstreamer-lite.dll\"\r\n" +
				"     SHA256=\"87733B8C63E3DE5C331D15CB84F3E335DA981B2F56D1FDF8E2C5936BE49F1E6E\"></FILE>\r\n" +
				"  <FILE FL=\"67072\" MD5=\"1D5B157E90373D41862AE7E29891F9E6\" NAME=\"Anwendung\\lib\\fx64\\bin\\javafx_font.dll\"\r\n" +
				"     SHA256=\"76543888B42A645E07CEE7A91BA88F42AF32D6099DEC7279A832513FA3B7D468\"></FILE>\r\n" +
				"  <FILE FL=\"147968\" MD5=\"D11F15D7EB478C45352372FD4A7BA2A3\" NAME=\"Anwendung\\lib\\fx64\\bin\\javafx_iio.dll\"\r\n" +
				"     SHA256=\"7B25B30E70FC19893D9A696F4B8E2184F537D95B293E12442435ADBF1C8407E0\"></FILE>\r\n" +
				"  <FILE FL=\"138240\" MD5=\"E9FA676CF1AEE97411CFA3011AB418C3\" NAME=\"Anwendung\\lib\\fx64\\bin\\jfxmedia.dll\"\r\n" +
				"     SHA256=\"93609F053C6DD4442A77023591D6FD67ABC50E05A513C5496DE922E455B8BA58\"></FILE>\r\n" +
				"  <FILE FL=\"59174400\" MD5=\"ABBA0284FB86078442EAADE89ED3EF5D\" NAME=\"Anwendung\\lib\\fx64\\bin\\jfxwebkit.dll\"\r\n" +
				"     SHA256=\"41597CAFBD72B6961ED6EFCAFDA25B022887F30D96C3E27377389BB935E6DA6D\"></FILE>\r\n" +
				"  <FILE FL=\"675112\" MD5=\"BCF85F55392240E2110B0608D0CEF70A\" NAME=\"Anwendung\\lib\\fx64\\bin\\msvcp140.dll\"\r\n" +
				"     SHA256=\"85A415F7AA8A1E7D10E05E713C91A3AEC9BF3F4C821EBA10DF2D20B1A02E3882\"></FILE>\r\n" +
				"  <FILE FL=\"55808\" MD5=\"4478EFEE92E5D253AC1C58AFD148A740\" NAME=\"Anwendung\\lib\\fx64\\bin\\prism_common.dll\"\r\n" +
				"     SHA256=\"5F5A9BC33D1D9ED71647E136B41EE12626174FB15970F0FC575E4EC1B0ECE2FE\"></FILE>\r\n" +
				"  <FILE FL=\"125952\" MD5=\"196B1EEFEDCCD71D34EDC773F205CD53\" NAME=\"Anwendung\\lib\\fx64\\bin\\prism_d3d.dll\"\r\n" +
				"     SHA256=\"58A066AF8EC06D52A2240B813CD6AF68FE6F15F6FB52E56053B75A2853606A84\"></FILE>\r\n" +
				"  <FILE FL=\"92672\" MD5=\"E653B518EF6CD80CC51168DE8C2460BA\" NAME=\"Anwendung\\lib\\fx64\\bin\\prism_sw.dll\"\r\n" +
				"     SHA256=\"A240F3E2DF11C49A9308CC4C3F6C104CF8C3A1D3C4C7047020036DDD139677D7\"></FILE>\r\n" +
				"  <FILE FL=\"1016584\" MD5=\"0E0BAC3D1DCC1833EAE4E3E4CF83C4EF\" NAME=\"Anwendung\\lib\\fx64\\bin\\ucrtbase.dll\"\r\n" +
				"     SHA256=\"8A91052EF261B5FBF3223AE9CE789AF73DFE1E9B0BA5BDBC4D564870A24F2BAE\"></FILE>\r\n" +
				"  <FILE FL=\"87864\" MD5=\"C1986D58421BA6CA3050D7D5A01F8929\" NAME=\"Anwendung\\lib\\fx64\\bin\\vcruntime140.dll\"\r\n" +
				"     SHA256=\"FBBAB0C52138BB54F691E9764B43B3153047B989FA969B51BB695FCA3639F3BA\"></FILE>\r\n" +
				"  <FILE FL=\"36806\" MD5=\"29575D0FFF935553CFD03F3720EC72C9\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx-swt.jar\"\r\n" +
				"     SHA256=\"88EC1BE6ADBACB68DAA60287531715806028E5028FAC1647ECF0781192609811\"></FILE>\r\n" +
				"  <FILE FL=\"749886\" MD5=\"24F739D0BD9E5CB88F48571A2598786C\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx.base.jar\"\r\n" +
				"     SHA256=\"6AFDCBFD318D111357ED7DEB1F7CA5110A3C249B7E2580B10507EDE7E020725D\"></FILE>\r\n" +
				"  <FILE FL=\"2511103\" MD5=\"B070B0E446ECF38638406B115822DA93\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx.controls.jar\"\r\n" +
				"     SHA256=\"160BE8E4AF7A62C9B5A17FE3FD81F95A42D46FBD6A4D85FE65C12007BE5CB568\"></FILE>\r\n" +
				"  <FILE FL=\"127394\" MD5=\"2866505219C3879E2B5534031FDBE71B\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx.fxml.jar\"\r\n" +
				"     SHA256=\"361308A20B73B8922853D35CA6ED5F478BDCB768984BA18997B90A8879220FA7\"></FILE>\r\n" +
				"  <FILE FL=\"4292697\" MD5=\"0AD72862D5738FBE4C040013417AE295\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx.graphics.jar\"\r\n" +
				"     SHA256=\"6ECC43B085EBAB9B7337180D88C2998BEFDF9DE0539BED9B1C0B4582077E4833\"></FILE>\r\n" +
				"  <FILE FL=\"270594\" MD5=\"3C3E93631B1536225535995F75D4DD4E\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx.media.jar\"\r\n" +
				"     SHA256=\"E0A095A206C3E9BC7760C8289CEF135B89DF5D9C3B5F35328C4F6FC25824F04C\"></FILE>\r\n" +
				"  <FILE FL=\"71\" MD5=\"3564FDDB7F21EACB25784A780F43CE82\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx.properties\"\r\n" +
				"     SHA256=\"4C4F73F033C2408BF4A609B8592D56B2DE823E96D80956C2B41231072A2410D2\"></FILE>\r\n" +
				"  <FILE FL=\"119848\" MD5=\"AE4E2EBCC1EC4378BF0E2704CB4A9036\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx.swing.jar\"\r\n" +
				"     SHA256=\"CB8BE04271142C4022F83B07FBC0B91A7B78FEF33F39B88CAF3391F99A0BB117\"></FILE>\r\n" +
				"  <FILE FL=\"712651\" MD5=\"6A4AB7ED0F8661D4311B77DE747176F2\" NAME=\"Anwendung\\lib\\fx64\\lib\\javafx.web.jar\"\r\n" +
				"     SHA256=\"F5A55D52CFDDB38A03F66C17F252062F951D614B2FF21297B6BE2215B0A07D77\"></FILE>\r\n" +
				"  <FILE FL=\"181201\" MD5=\"2294448759BECA66F19CB6BB328CEFA6\" NAME=\"Anwendung\\lib\\httpcore-4.1.3.jar\"\r\n" +
				"     SHA256=\"B8E9C19130EB662FE0A86E2DD98A88C7BDE5B07BBB965E927170BCC4E3774696\"></FILE>\r\n" +
				"  <FILE FL=\"197859\" MD5=\"B1793F474BED96B88674A0AC63B4C96E\" NAME=\"Anwendung\\lib\\httpcore-nio-4.1.3.jar\"\r\n" +
				"     SHA256=\"8513848EFC726293EA9CF80BE57FD0DB161C736DCA2D95943237BF9D6FABF242\"></FILE>\r\n" +
				"  <FILE FL=\"519119\" MD5=\"FF1FAF5A369B8C60F26C8A85FED67175\" NAME=\"Anwendung\\lib\\icu4j.jar\"\r\n" +
				"     SHA256=\"3618761021574F317F714BF3DFF2019E38A9BB49C5060B11C03B2DF30680F353\"></FILE>\r\n" +
				"  <FILE FL=\"29877\" MD5=\"6CD8B869D5D3003789DCDB8D88342C7A\" NAME=\"Anwendung\\lib\\istack-commons-runtime-3.0.11.jar\"\r\n" +
				"     SHA256=\"CC3F3704CA7BF23E97653EDCFC6BBCF9BFE3866B8AED7F290AE7809085D3A959\"></FILE>\r\n" +
				"  <FILE FL=\"1138341\" MD5=\"6706C9C3C84111E341FF599AF8B0FA29\" NAME=\"Anwendung\\lib\\itext-2.0.3.jar\"\r\n" +
				"     SHA256=\"3D1BE00EE8EB2B12AC452159EC8A6FF0D91A0109581B37E0ED21302416418DAD\"></FILE>\r\n" +
				"  <FILE FL=\"66894\" MD5=\"25FED62A8553A51981B5225D703A23EF\" NAME=\"Anwendung\\lib\\jackson-annotations-2.9.8.jar\"\r\n" +
				"     SHA256=\"FDCA896161766CA4A2C3E06F02F6A5EDE22A5B3A55606541CD2838EACE08CA23\"></FILE>\r\n" +
				"  <FILE FL=\"325619\" MD5=\"65831E4F46F29DB904708E4B9CC72843\" NAME=\"Anwendung\\lib\\jackson-core-2.9.8.jar\"\r\n" +
				"     SHA256=\"D934DAB0BD48994EEEA2C1B493CB547158A338A80B58C4FBC8E85FB0905E105F\"></FILE>\r\n" +
				"  <FILE FL=\"1347236\" MD5=\"39271D9BB1CB7EC563925953B1FA9FF7\" NAME=\"Anwendung\\lib\\jackson-databind-2.9.8.jar\"\r\n" +
				"     SHA256=\"2351C3EBA73A545DB9079F5D6D768347AD72666537362C8220FE3E950A55A864\"></FILE>\r\n" +
				"  <FILE FL=\"205312\" MD5=\"1CD61302AC18293FA8A595FE94462FDF\" NAME=\"Anwendung\\lib\\jacob-1.18-x64.dll\"\r\n" +
				"     SHA256=\"C3340D779AE0B0EEAE08E67C5DEE776193CA9D195834D516A0A486911CF8FEF9\"></FILE>\r\n" +
				"  <FILE FL=\"167936\" MD5=\"2BC245F6CB4866CEFFA22505651FA792\" NAME=\"Anwendung\\lib\\jacob-1.18-x86.dll\"\r\n" +
				"     SHA256=\"685DD89A81A03A50665FFA04B3E8B6319F28D8F7A88CC96BB330E5EADEF50E06\"></FILE>\r\n" +
				"  <FILE FL=\"49231\" MD5=\"0298C81D9678D08B00DA6BBB4C650E91\" NAME=\"Anwendung\\lib\\jacob-1.18.jar\"\r\n" +
				"     SHA256=\"D306F0FD01FE6FD0E73D545DF576E1A6474D311ED5C8DE58AF4EAAC023805372\"></FILE>\r\n" +
				"  <FILE FL=\"628053\" MD5=\"6978D733BFB55C0A82639F724FE5F3BB\" NAME=\"Anwendung\\lib\\jai-imageio-core-1.4.0.jar\"\r\n" +
				"     SHA256=\"8AD3C68E9EFFFB10AC87FF8BC589ADF64B04A729C5194C079EFD0643607FD72A\"></FILE>\r\n" +
				"  <FILE FL=\"489144\" MD5=\"D94A09949E890579E85271B319315F3A\" NAME=\"Anwendung\\lib\\jai-imageio-jpeg2000-1.4.0.jar\"\r\n" +
				"     SHA256=\"07FB6E3A3040122B846C5E52520033175C3251E2EC8830DF82F87CB21F388BB1\"></FILE>\r\n" +
				"  <FILE FL=\"68453\" MD5=\"0B8BEE3BF29B9A015F8B992035581A7C\" NAME=\"Anwendung\\lib\\jakarta.activation-1.2.2.jar\"\r\n" +
				"     SHA256=\"02156773E4AE9D048D14A56AD35D644BEE9F1052A791D072DF3DED3C656E6E1A\"></FILE>\r\n" +
				"  <FILE FL=\"115638\" MD5=\"61286918CA0192E9F87D1358AEF718DD\" NAME=\"Anwendung\\lib\\jakarta.xml.bind-api-2.3.3.jar\"\r\n" +
				"     SHA256=\"C04539F472E9A6DD0C7685EA82D677282269AB8E7BACA2E14500E381E0C6CEC5\"></FILE>\r\n" +
				"  <FILE FL=\"13416\" MD5=\"C16D53CE02CE08CAC15E50CA44CCEAB2\" NAME=\"Anwendung\\lib\\javadbf-0.4.0.jar\"\r\n" +
				"     SHA256=\"AA78B943BD555F697FEBFD59446372ED584F9DFC1293C60F7BE9848428B3020B\"></FILE>\r\n" +
				"  <FILE FL=\"1035660\" MD5=\"D7090494DB8BD70F17F0B4A2FB9B666C\" NAME=\"Anwendung\\lib\\jaxb-runtime-2.3.3.jar\"\r\n" +
				"     SHA256=\"3FCBF9247B08303ECAEF2B8B91B47E220B6ECED843E02837A5379D011C2C623D\"></FILE>\r\n" +
				"  <FILE FL=\"63040\" MD5=\"21D7D8F50B288E2BFC17030E5BC5AB23\" NAME=\"Anwendung\\lib\\jazzy-core.jar\"\r\n" +
				"     SHA256=\"3B534DE6FD0613B518E8A6CD7B43E539D8B4A988CB7872125751C1D6DBE5C584\"></FILE>\r\n" +
				"  <FILE FL=\"307860\" MD5=\"4FC6E86E349E3C9B62F3656B802EC07E\" NAME=\"Anwendung\\lib\\jcommon-1.0.13.jar\"\r\n" +
				"     SHA256=\"8CD9A73761B55310E6E22FC46B88D4C784CD24A1BB33CD626B2802B79D2C0CA5\"></FILE>\r\n" +
				"  <FILE FL=\"298596\" MD5=\"12FAAA920F99606A4FB569FB8A7771BB\" NAME=\"Anwendung\\lib\\jfcChart.jar\"\r\n" +
				"     SHA256=\"ED20E771DD631243A5550C88907E28B2EAFAA19758630141BC5233379D29E54D\"></FILE>\r\n" +
				"  <FILE FL=\"1311979\" MD5=\"80EBB9C3E8546E92BA4B192C211EE76D\" NAME=\"Anwendung\\lib\\jfreechart-1.0.10.jar\"\r\n" +
				"     SHA256=\"182809171E8CECD09CF5F6048AAE2F0284A4186588AEF7C978D45359C72A10C8\"></FILE>\r\n" +
				"  <FILE FL=\"74090\" MD5=\"193CD2DA3EA868981C64B4D24CEE32EB\" NAME=\"Anwendung\\lib\\jjwt-api-0.10.7.jar\"\r\n" +
				"     SHA256=\"0AE31B97B37DF3B482FF6844F3592C4177BFF751E142516B3C118C44F69E7C73\"></FILE>\r\n" +
				"  <FILE FL=\"69390\" MD5=\"64A849E595E8023D57243BC66F4EABC3\" NAME=\"Anwendung\\lib\\jjwt-impl-0.10.7.jar\"\r\n" +
				"     SHA256=\"6B207784709C0793BECA808FA21DC8B2C891A27DC9622F43E7550B47AEF309E7\"></FILE>\r\n" +
				"  <FILE FL=\"4706\" MD5=\"B4CCBB42F0F97996BC26FB2753DEC3C2\" NAME=\"Anwendung\\lib\\jjwt-jackson-0.10.7.jar\"\r\n" +
				"     SHA256=\"5B5F84F4397C54AB4F6267F95B3C2186D32A5562E6704A0A581401B3EE3A2D0D\"></FILE>\r\n" +
				"  <FILE FL=\"27805\" MD5=\"5CC6D6D434476C71FE1ACE0DC1236FA5\" NAME=\"Anwendung\\lib\\jncryptor-1.2.0.jar\"\r\n" +
				"     SHA256=\"581C295C1984C56104EDF9D3F0BB9CF8F75039A659AB5EA7260B37359C2EF62B\"></FILE>\r\n" +
				"  <FILE FL=\"301873\" MD5=\"7AAE1E012AEF802CBC2077F5267AC002\" NAME=\"Anwendung\\lib\\log4j-api-2.17.1.jar\"\r\n" +
				"     SHA256=\"8CCB7074016565F0AEAA5981B63EFA5BD0391BC996A86B51A4775584947464AD\"></FILE>\r\n" +
				"  <FILE FL=\"1790452\" MD5=\"E9A107027346D3BBE9CBE61C5DE692F0\" NAME=\"Anwendung\\lib\\log4j-core-2.17.1.jar\"\r\n" +
				"     SHA256=\"7E9EE383F6C730557C133BB7A840B7A4225C14E786D543AEAE079B3173B58017\"></FILE>\r\n" +
				"  <FILE FL=\"24276\" MD5=\"EDBF8A5CEA0BC0CD0ADA9C3C2CB78D50\" NAME=\"Anwendung\\lib\\log4j-slf4j-impl-2.17.1.jar\"\r\n" +
				"     SHA256=\"63BD89A58201C0A9AC32535CBBC2A8883082CD5981FBB6C35D7C98B83018587B\"></FILE>\r\n" +
				"  <FILE FL=\"729573\" MD5=\"DFC3F39720D269F43BAFBF5F70AF0889\" NAME=\"Anwendung\\lib\\metadata-extractor-2.12.0.jar\"\r\n" +
				"     SHA256=\"DB3291A8E17DD4899C19316824EFC455B42C31080D4C7774E9B141B7AA9ADC7D\"></FILE>\r\n" +
				"  <FILE FL=\"650419\" MD5=\"7C7E342875FAD5F76D62F29390F7ABAF\" NAME=\"Anwendung\\lib\\org.eclipse.wst.xml.xpath2.processor-2.1.101.jar\"\r\n" +
				"     SHA256=\"FE9763748A41231372B641B6A8528073DACF3192CC23B618B6784018C291FD8E\"></FILE>\r\n" +
				"  <FILE FL=\"9893221\" MD5=\"5ABF53ACDA18E86B0A08224E3BDA5147\" NAME=\"Anwendung\\lib\\pdfbox-app-2.0.19.jar\"\r\n" +
				"     SHA256=\"3A151DCE51C61E579A6DBA73B7AAA6C6A0A5F22EEEAE650480B6A63C5E38E812\"></FILE>\r\n" +
				"  <FILE FL=\"2920513\" MD5=\"36197FAF161AD8E2660FF88DFDDB0672\" NAME=\"Anwendung\\lib\\poi-5.2.2.jar\"\r\n" +
				"     SHA256=\"EEEF0DD476B1748D66DEFA98DCB6ABBF0A049B48889AF80B985BA713AC7D9409\"></FILE>\r\n" +
				"  <FILE FL=\"1977285\" MD5=\"3F9B20D55F1026DFD28CDC7D6875DB98\" NAME=\"Anwendung\\lib\\poi-ooxml-5.2.2.jar\"\r\n" +
				"     SHA256=\"07104EC94CA97F342D66AEC59346F9651EE8C8B896710B6ADD72C85E91C0B8D1\"></FILE>\r\n" +
				"  <FILE FL=\"13060187\" MD5=\"66B900D56D9CFCD4A994E947B386A653\" NAME=\"Anwendung\\lib\\poi-ooxml-full-5.2.2.jar\"\r\n" +
				"     SHA256=\"F11DD36D41AF7C8F9B1BAB487DB0C0B42F76BE54B85ED7F9BA983EEC0429509C\"></FILE>\r\n" +
				"  <FILE FL=\"153689\" MD5=\"581D80FCEB5A741AC80089E6FF3F64F2\" NAME=\"Anwendung\\lib\\pvxDates.jar\"\r\n" +
				"     SHA256=\"69BC44A3C9549DA1DE7FC2CD047F27FBBA0870844E5139F872ED618BCD04EB3F\"></FILE>\r\n" +
				"  <FILE FL=\"41203\" MD5=\"CAAFE376AFB7086DCBEE79F780394CA3\" NAME=\"Anwendung\\lib\\slf4j-api-1.7.25.jar\"\r\n" +
				"     SHA256=\"18C4A0095D5C1DA6B817592E767BB23D29DD2F560AD74DF75FF3961DBDE25B79\"></FILE>\r\n" +
				"  <FILE FL=\"71976\" MD5=\"795E37279908EC42316A6C5A5E5BFC7E\" NAME=\"Anwendung\\lib\\txw2-2.3.3.jar\"\r\n" +
				"     SHA256=\"97DE89031348FCED8D8D58B9C288C2185AB07BEDC7A591F070377C45DDB05FEE\"></FILE>\r\n" +
				"  <FILE FL=\"296479\" MD5=\"E3AF19614D4F31ACCF76146C8836F650\" NAME=\"Anwendung\\lib\\validationtool-1.4.1.jar\"\r\n" +
				"     SHA256=\"329E854C0DB7CD5D247067CFC2F482D949C1618A47484303AB21B08AA6E9A95C\"></FILE>\r\n" +
				"  <FILE FL=\"1525726\" MD5=\"3FC5909C3E5BF3BBF5D6A2AFB0CE3E7F\" NAME=\"Anwendung\\lib\\xercesImpl.jar\"\r\n" +
				"     SHA256=\"DDBE5A00AB903C93E5A7F2B750FE48BB1147C538BA2A7AFEEC3A4B535EE12DC4\"></FILE>\r\n" +
				"  <FILE FL=\"220536\" MD5=\"7EAAD6FEA5925CCA6C36EE8B3E02AC9D\" NAME=\"Anwendung\\lib\\xml-apis.jar\"\r\n" +
				"     SHA256=\"A840968176645684BB01AED376E067AB39614885F9EEE44ABE35A5F20EBE7FAD\"></FILE>\r\n" +
				"  <FILE FL=\"2191828\" MD5=\"58A3133435C7C5AD1D1AFB487FFDD73B\" NAME=\"Anwendung\\lib\\xmlbeans-5.0.3.jar\"\r\n" +
				"     SHA256=\"B662CBA69FE211084C603ECD5733D93D4F97D64C5E273B9C7FDD521122F63FE9\"></FILE>\r\n" +
				"  <FILE FL=\"148239\" MD5=\"8BCFF10385ED6E11A5A8B566C45EAE26\" NAME=\"Anwendung\\lib\\xmpcore-6.1.10.jar\"\r\n" +
				"     SHA256=\"4EAE3AE3900F21F96AA4498ECE01212A9EDADA9AAA2B854DDDA1BA443B745677\"></FILE>\r\n" +
				"  <FILE FL=\"131025\" MD5=\"63EBDE69F7BE7EDBDA8DC4BC7A4580A4\" NAME=\"Anwendung\\lib\\zip4j_1.3.2.jar\"\r\n" +
				"     SHA256=\"92524AA1BF716F1D15E75FB66C2212EE903E118677CA625506F94487628317F7\"></FILE>\r\n" +
				"  <FILE FL=\"539286\" MD5=\"FBAD9E0BCA18AE75897E0B748788CEDA\" NAME=\"Anwendung\\lib\\zxing-core-3.4.1.jar\"\r\n" +
				"     SHA256=\"ACFA30338C26267B6CAB665509C2251BB96E8350BFCAD89D59B949BA77011F8D\"></FILE>\r\n" +
				"  <FILE FL=\"22051\" MD5=\"3B2754097FF15971342EECA157624721\" NAME=\"Anwendung\\lib\\zxing-j2se-1.7.jar\"\r\n" +
				"     SHA256=\"D467FD96E93E2DA42110A31DC745C0458AA1B41CDCD6D1335E90E13C89CC0FF7\"></FILE>\r\n" +
				" </TYP>\r\n" +
				" <TYP DEPENDS=\"\" NAME=\"files_beh\">\r\n" +
				"  <FILE FL=\"230989\" MD5=\"1A06D94EF0758C44688486554DFECA46\" NAME=\"Anwendung\\lib\\DanBehindertenhilfe.jar\"\r\n" +
				"     SHA256=\"CB041E89FD8874A055311D3B57C8546BE975DF9EAB02ADAB6EF9D8E88299BB04\"></FILE>\r\n" +
				" </TYP>\r\n" +
				"</TYP_LIST>\r\n";
	}

}
