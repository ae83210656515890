/*
 * Builds a credit-transfer payment with two transactions for every SEPA version and turns it into
 * XML text. It parses the text back with the JDK DOM parser and checks header, sums, dates and
 * bank fields with XPath. The expected namespace and element names depend on the version, so the
 * loop checks each version against its own schema layout.
 */
package dan.finanz.sepa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dan.util.DanDate;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** The credit-transfer document for each SEPA version, read back as XML. */
class SEPAXMLGutschriftCreateTest
{
	@Test
	void gutschriftDokumentJeVersion() throws Exception
	{
		// Every version returned by getVersionen is checked, so each one must produce a document
		// that parses and has the same totals.
		for (SEPA_Version lVersion : SEPA_Version.getVersionen())
		{
			SEPAPaymentGutschriftData lPayment = new SEPAPaymentGutschriftData(lVersion, "PMT-1", new DanDate(3, 3, 2025), "Haus Sonnenblick",
				"DE02120300000000202051", "BYLADEM1001");
			lPayment.addTransaktion(new SEPAGutschriftTransaktion("RE-100", new BigDecimal("120.5"), "Erika Muster", "DE02100100100006820101", "PBNKDEFFXXX", "Guthaben 02/2025"));
			// This transaction is given an empty BIC, and the assertions below expect NOTPROVIDED
			// under Othr/Id in its creditor agent instead of a BIC element.
			lPayment.addTransaktion(new SEPAGutschriftTransaktion("RE-101", new BigDecimal("10.25"), "Max Muster", "DE02500105170137075030", "", "Guthaben 02/2025"));
			// The initiating party name contains an umlaut, and the header assertion expects it
			// written as "Mueller".
			SEPAHeaderInfo lHeader = new SEPAHeaderInfo("MSG-1", new DanDate(1, 3, 2025), "Pflegeheim Müller GmbH", lPayment);

			String lXml = SEPAXMLGutschriftCreate.getXMLSEPAGutschriftDokument(lHeader, lPayment).toXmlString();

			DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
			// The default factory is not namespace-aware, so xmlns can be read as an ordinary
			// attribute and the XPath paths match without prefixes.
			Document lDoc = lFactory.newDocumentBuilder().parse(new ByteArrayInputStream(lXml.getBytes(StandardCharsets.UTF_8)));
			XPath lXPath = XPathFactory.newInstance().newXPath();
			// Version 2.9 maps to pain.001.003.03, version 3.7 maps to pain.001.001.09, and every
			// other version is expected to use pain.001.001.03.
			String lPain = lVersion == SEPA_Version.VERSION_2_9 ? "pain.001.003.03" : lVersion == SEPA_Version.VERSION_3_7 ? "pain.001.001.09" : "pain.001.001.03";
			// The version string is the failure message, so a failed assertion shows which version
			// broke.
			assertEquals("urn:iso:std:iso:20022:tech:xsd:" + lPain, lDoc.getDocumentElement().getAttribute("xmlns"), lVersion.toString());
			assertEquals("2", lXPath.evaluate("/Document/CstmrCdtTrfInitn/GrpHdr/NbOfTxs", lDoc));
			// 120.5 + 10.25 = 130.75, and this sum is expected both in the group header and in the
			// payment information block.
			assertEquals("130.75", lXPath.evaluate("/Document/CstmrCdtTrfInitn/GrpHdr/CtrlSum", lDoc));
			assertEquals("Pflegeheim Mueller GmbH", lXPath.evaluate("/Document/CstmrCdtTrfInitn/GrpHdr/InitgPty/Nm", lDoc));
			assertEquals("130.75", lXPath.evaluate("/Document/CstmrCdtTrfInitn/PmtInf/CtrlSum", lDoc));
			boolean lV37 = lVersion == SEPA_Version.VERSION_3_7;
			// Version 3.7 wraps the execution date in a Dt child and names the BIC element BICFI,
			// while the other versions use the date directly and BIC.
			assertEquals("2025-03-03", lXPath.evaluate("/Document/CstmrCdtTrfInitn/PmtInf/ReqdExctnDt" + (lV37 ? "/Dt" : ""), lDoc));
			String lBic = lV37 ? "BICFI" : "BIC";
			assertEquals("BYLADEM1001", lXPath.evaluate("/Document/CstmrCdtTrfInitn/PmtInf/DbtrAgt/FinInstnId/" + lBic, lDoc));
			assertEquals("PBNKDEFFXXX", lXPath.evaluate("/Document/CstmrCdtTrfInitn/PmtInf/CdtTrfTxInf[1]/CdtrAgt/FinInstnId/" + lBic, lDoc));
			assertEquals("NOTPROVIDED", lXPath.evaluate("/Document/CstmrCdtTrfInitn/PmtInf/CdtTrfTxInf[2]/CdtrAgt/FinInstnId/Othr/Id", lDoc));
			assertEquals("EUR", lXPath.evaluate("/Document/CstmrCdtTrfInitn/PmtInf/CdtTrfTxInf[1]/Amt/InstdAmt/@Ccy", lDoc));
			// The amount was passed as 120.5 and is expected with two decimals, as 120.50.
			assertEquals("120.50", lXPath.evaluate("/Document/CstmrCdtTrfInitn/PmtInf/CdtTrfTxInf[1]/Amt/InstdAmt", lDoc));
			assertEquals("DE02500105170137075030", lXPath.evaluate("/Document/CstmrCdtTrfInitn/PmtInf/CdtTrfTxInf[2]/CdtrAcct/Id/IBAN", lDoc));
		}
	}
}
