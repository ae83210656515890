/*
 * Parses a cost-carrier (KOTR) transfer file and reads field values back from the resulting
 * DataNode tree. It also checks which procedure a file name maps to, and which DTA version is
 * chosen for a given day. Before parsing, KOTR is registered through DTA_Handler.initSyntax;
 * EDI.DOKUMENT then builds the tree. The recursive helpers sammle and wert search that tree
 * depth-first. For the version test, the activated program's clock is replaced, so
 * DTA_Version.getCurrentVersion sees a fixed day.
 */
package dan.finanz.dta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.finanz.dta.exception.DTAException;
import dan.finanz.dta.model.DataNode;
import dan.finanz.dta.syntax.DTA_Version;
import dan.finanz.dta.syntax.EDI;
import dan.finanz.dta.syntax.KOTR;
import dan.finanz.dta.syntax.SyntaxElement;
import dan.shared.DanProgram;
import dan.util.DTA_Verfahren;
import dan.util.DanDate;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** Cost-carrier file (KOTR) parsing, procedure from the file name, DTA version by date. */
class DTA_HandlerTest
{
	/**
	 * The UNA header makes '?' the release character, so "0231?+123" carries a literal plus. The
	 * file holds two messages: in the second, VDT sits between FKT and VKG. UNZ counts 000002
	 * messages.
	 */
	private static final String KOTR_DATEI = "UNA:+.? 'UNB+UNOC:3+109905003+999999999+20240101:1200+00001++KOTR0'\r\n"
		+ "UNH+00001+KOTR:02:001:KV'IDK+101317004+99+AOK NordWest'VDT+20240101'FKT+01'VKG+01+101317004+++07+1+++00'"
		+ "NAM+01+AOK NordWest+Die Gesundheitskasse'ANS+1+44269+Dortmund+Kopenhagener Str. 1'ANS+2+44242+Dortmund+Postfach 100'"
		+ "ASP+01+0231?+123+++Abrechnung'UEM+1++I1'DFU+01+070+++++da@dta.aok.de'UNT+000012+00001'\r\n"
		+ "UNH+00002+KOTR:02:001:KV'IDK+108018007+99+BKK X'FKT+01'VDT+20240301'VKG+02+109905003+5++07'NAM+01+BKK X'ANS+1+10115+Berlin'UNT+000008+00002'\r\n"
		+ "UNZ+000002+00001'";

	@Test
	void kostentraegerDateiWirdGeparst() throws Exception
	{
		// KOTR is registered before EDI.DOKUMENT parses the file, and the assertions below depend
		// on this order.
		DTA_Handler.initSyntax(KOTR.class);
		DataNode lDokument = EDI.DOKUMENT.parse(new StringBuffer(KOTR_DATEI));

		ArrayList<DataNode> lNachrichten = new ArrayList<>();
		// Depth-first collection keeps file order, so index 0 is the first UNH message and index 1
		// the second.
		sammle(lDokument, KOTR.UNH, lNachrichten);
		assertEquals(2, lNachrichten.size());
		assertEquals("101317004", wert(lNachrichten.get(0), KOTR.IDK_Instituts_KZ));
		assertEquals("108018007", wert(lNachrichten.get(1), KOTR.IDK_Instituts_KZ));
		// The release character is dropped and the escaped plus stays in the value.
		assertEquals("0231+123", wert(lNachrichten.get(0), KOTR.ASP_Telefon));
		assertEquals("da@dta.aok.de", wert(lNachrichten.get(0), KOTR.DFU_Kommunikationskanal));
		// Index 1 picks the street field of the second ANS segment in the first message, the
		// post-box address.
		assertEquals("Postfach 100", wert(lNachrichten.get(0), KOTR.ANS_Strasse_HausNr_Postfach, 1));
		// the validity segment may also stand directly before a linked segment (here VKG)
		assertEquals("20240301", wert(lNachrichten.get(1), KOTR.VDT_Gueltig_ab));
		assertEquals("109905003", wert(lNachrichten.get(1), KOTR.VKG_IK_Partner));
		assertEquals("000002", wert(lDokument, EDI.UNZ_Anzahl_Nachrichten));

		// Removing the NAM segment from the second message must make the whole parse fail, naming
		// the missing mandatory segment.
		DTAException lFehlt = assertThrows(DTAException.class,
			() -> EDI.DOKUMENT.parse(new StringBuffer(KOTR_DATEI.replace("NAM+01+BKK X'", ""))));
		assertTrue(lFehlt.getMessage().contains("Segment [NAM] darf nicht fehlen"), lFehlt.getMessage());
		DTAException lLeer = assertThrows(DTAException.class,
			() -> EDI.DOKUMENT.parse(new StringBuffer(KOTR_DATEI.replace("IDK+108018007+99", "IDK++99"))));
		assertTrue(lLeer.getMessage().contains("Feld [Instituts_KZ] darf nicht fehlen"), lLeer.getMessage());
	}

	@Test
	void verfahrenAusDateiname()
	{
		assertEquals(DTA_Verfahren.SGB_XI, DTA_Handler.getDTA_Verfahren("kv0605u002.g01"));
		assertEquals(DTA_Verfahren.SGB_V, DTA_Handler.getDTA_Verfahren("kv0505u002.g01"));
		// An unrecognised prefix yields null, and a null name also returns null rather than
		// throwing.
		assertNull(DTA_Handler.getDTA_Verfahren("kv0705u002.g01"));
		assertNull(DTA_Handler.getDTA_Verfahren(null));
	}

	@Test
	void versionNachDatum() throws Exception
	{
		// The program is set up and activated first because versionAm installs its clock on the
		// activated program.
		DanProgram.Utility.setUp();
		DanProgram.Utility.activate();
		assertEquals(DTA_Version.VERSION_19, versionAm(new DanDate(5, 8, 2024), DTA_Verfahren.SGB_V));
		// With no procedure given, a version is still chosen from the date alone.
		assertEquals(DTA_Version.VERSION_20, versionAm(new DanDate(11, 8, 2024), null));
		assertEquals(DTA_Version.XI_VERSION_5, versionAm(new DanDate(31, 8, 2024), DTA_Verfahren.SGB_XI));
		assertEquals(DTA_Version.XI_VERSION_6, versionAm(new DanDate(2, 9, 2024), DTA_Verfahren.SGB_XI));
	}

	private static DTA_Version versionAm(DanDate pDatum, DTA_Verfahren pVerfahren)
	{
		// The clock handler stays installed after the call, so each later lookup sees the last day
		// set here.
		DanProgram.getActivatedProgram().setUhrHandler(() -> pDatum);
		return DTA_Version.getCurrentVersion(pVerfahren);
	}

	private static void sammle(DataNode pNode, SyntaxElement pElement, ArrayList<DataNode> pTreffer)
	{
		// Elements are compared by identity, so only the exact SyntaxElement instance counts as a
		// match.
		if (pNode.getElement() == pElement)
		{
			pTreffer.add(pNode);
		}
		for (DataNode lKind : pNode.getChildrenNodes())
		{
			sammle(lKind, pElement, pTreffer);
		}
	}

	private static String wert(DataNode pNode, SyntaxElement pFeld)
	{
		return wert(pNode, pFeld, 0);
	}

	private static String wert(DataNode pNode, SyntaxElement pFeld, int pIndex)
	{
		ArrayList<DataNode> lTreffer = new ArrayList<>();
		sammle(pNode, pFeld, lTreffer);
		// If fewer than pIndex + 1 matches exist, get throws and the test fails rather than
		// returning null.
		return lTreffer.get(pIndex).getValueString();
	}
}
