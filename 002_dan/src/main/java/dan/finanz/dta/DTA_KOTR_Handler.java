/*
 * Reads every file of a folder as a cost-bearer file. The procedure comes from the file name, the
 * content is parsed with the EDI syntax, and each UNH message is matched by its IK against the
 * client's health and care insurance funds. For each matching fund, the stored DTA_Kostentraeger
 * rows with that IK are marked for deletion and one new row is added per VKG link, and all changes
 * of one file are saved in a single call. The static helpers sammle and wert search the parsed
 * tree.
 */
package dan.finanz.dta;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.finanz.dta.exception.DTAException;
import dan.finanz.dta.model.DataNode;
import dan.finanz.dta.syntax.EDI;
import dan.finanz.dta.syntax.KOTR;
import dan.finanz.dta.syntax.Konstanten;
import dan.finanz.dta.syntax.SyntaxElement;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.DTA_Kostentraeger;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.DTA_Verfahren;
import dan.util.DanRootDir;
import dan.util.DanUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Liest die Kostentraegerdateien (KOTR) aus dem Ordner Application.APPLICATION_DTA_KOTR_PFAD im Hauptverzeichnis: je
 * Kostentraeger (IDK) seine Verknuepfungen (VKG) als Eintraege (DTA_Kostentraeger) der Kassen des Mandanten mit
 * diesem Institutionskennzeichen (SGB V: IK Krankenkasse, SGB XI: IK Pflegekasse).
 */
public class DTA_KOTR_Handler extends DTA_Handler
{
	public DTA_KOTR_Handler()
	{
		initSyntax();
	}

	/**
	 * The folder below the program's main directory where the cost-bearer files are expected.
	 */
	public static File getOrdner()
	{
		return new File(DanRootDir.getInstance().getMainDirFull(), Application.APPLICATION_DTA_KOTR_PFAD);
	}

	/**
	 * Liest jede Datei des Ordners pOrdner; die bisherigen Eintraege einer Kasse zu einem gelesenen IK werden ersetzt.
	 * @return eine Meldung je Datei
	 */
	public ArrayList<String> einlesen(File pOrdner, DanConnection pConnection) throws Exception
	{
		ArrayList<String> lMeldungen = new ArrayList<>();
		// Takes only plain files, not subfolders; listFiles gives null when the path is not a
		// readable directory, and that case is reported like an empty folder.
		File[] lDateien = pOrdner.listFiles(File::isFile);
		if (lDateien == null || lDateien.length == 0)
		{
			lMeldungen.add("Im Ordner " + pOrdner.getAbsolutePath() + " liegt keine Kostenträgerdatei.");
			return lMeldungen;
		}
		// Sorted by path, so files are read and reported in a fixed order.
		Arrays.sort(lDateien);
		ArrayList<KrankenPflegeKasse> lKassen = KrankenPflegeKasse.queryKrankenPflegeKassen(KrankenPflegeKasse.class);
		for (File lDatei : lDateien)
		{
			// A name without a known procedure is reported and skipped; the remaining files are
			// still read.
			DTA_Verfahren lVerfahren = getDTA_Verfahren(lDatei.getName());
			if (lVerfahren == null)
			{
				lMeldungen.add(lDatei.getName() + ": an Stelle 3-4 des Namens steht kein Verfahren (05 SGB V, 06 SGB XI).");
				continue;
			}
			DataNode lDokument;
			try
			{
				// Read as ISO-8859-1, the charset the DTA writer also uses; a parse error only
				// skips this file, while any other exception ends the whole run.
				lDokument = EDI.DOKUMENT.parse(new StringBuffer(new String(Files.readAllBytes(lDatei.toPath()), StandardCharsets.ISO_8859_1)));
			}
			catch (DTAException pEx)
			{
				lMeldungen.add(lDatei.getName() + ": " + pEx.getMessage());
				continue;
			}
			ArrayList<DataNode> lNachrichten = new ArrayList<>();
			sammle(lDokument, KOTR.UNH, lNachrichten);
			ArrayList<BusinessObject> lAenderungen = new ArrayList<>();
			HashSet<KrankenPflegeKasse> lGefunden = new HashSet<>();
			int lEintraege = 0;
			for (DataNode lNachricht : lNachrichten)
			{
				// A message without an IK matches no fund.
				String lIK = wert(lNachricht, KOTR.IDK_Instituts_KZ);
				for (KrankenPflegeKasse lKasse : lKassen)
				{
					// For SGB XI files the fund's care-insurance IK is compared, otherwise its
					// health-insurance IK; only the fund's value is trimmed, so a stored value
					// with trailing blanks still matches the file's value.
					String lIKKasse = DTA_Verfahren.SGB_XI.equals(lVerfahren) ? lKasse.getInstitutionsKennzeichenPflegekasse() : lKasse.getInstitutionsKennzeichen();
					if (lIK == null || !lIK.equals(lIKKasse == null ? null : lIKKasse.trim()))
					{
						continue;
					}
					lGefunden.add(lKasse);
					QueryDefinition lQuery = new QueryDefinition(DTA_Kostentraeger.class);
					// Replaces rather than merges: every stored row of this fund and IK is deleted
					// in the same save that adds the new rows.
					lQuery.setWhereClause(DTA_Kostentraeger.DTAK_PERS_ID + " = ? AND " + DTA_Kostentraeger.DTAK_IK + " = ?", lKasse.getId(), lIK);
					for (DTA_Kostentraeger lAlt : lQuery.<DTA_Kostentraeger>executeQuery(pConnection))
					{
						lAlt.setShouldBeDeleted(true);
						lAenderungen.add(lAlt);
					}
					ArrayList<DataNode> lVerknuepfungen = new ArrayList<>();
					sammle(lNachricht, KOTR.VKG, lVerknuepfungen);
					for (DataNode lVerknuepfung : lVerknuepfungen)
					{
						String lAbrechnungscode = wert(lVerknuepfung, KOTR.VKG_Abrechnungscode);
						DTA_Kostentraeger lEintrag = new DTA_Kostentraeger();
						lEintrag.setValue(DTA_Kostentraeger.DTAK_PERS_ID, lKasse);
						lEintrag.setValue(DTA_Kostentraeger.DTAK_IK, lIK);
						lEintrag.setValue(DTA_Kostentraeger.DTAK_VERKNUEPFUNG, wert(lVerknuepfung, KOTR.VKG_Art_Verknuepfung));
						lEintrag.setValue(DTA_Kostentraeger.DTAK_IK_PARTNER, wert(lVerknuepfung, KOTR.VKG_IK_Partner));
						// der Sammel-Abrechnungscode gilt fuer alle Abrechnungscodes
						lEintrag.setValue(DTA_Kostentraeger.DTAK_ABRECHNUNGSCODE,
							Konstanten.SCHLUESSEL_ABRECHNUNGSCODE_SAMMEL.equals(lAbrechnungscode) ? null : lAbrechnungscode);
						lAenderungen.add(lEintrag);
						// Counted per fund, so an IK shared by two funds counts each of its links
						// twice.
						lEintraege++;
					}
				}
			}
			// One save per file; if it fails, the run ends and later files are not read.
			TransactionHandler.save(pConnection, lAenderungen, null);
			// lNachrichten.size() counts every message of the file, matched or not.
			lMeldungen.add(lDatei.getName() + " (" + lVerfahren.getDisplayText() + "): " + lNachrichten.size() + " Kostenträger, " + lEintraege
				+ " Verknüpfungen für " + lGefunden.size() + " Kasse(n) gespeichert.");
		}
		return lMeldungen;
	}

	/** Die Knoten des Elements pElement unter pNode (auch pNode selbst) */
	static void sammle(DataNode pNode, SyntaxElement pElement, ArrayList<DataNode> pTreffer)
	{
		// Depth-first search in preorder: pNode itself first, then each child subtree, so matches
		// nested inside another match are collected too.
		if (pNode.getElement() == pElement)
		{
			pTreffer.add(pNode);
		}
		for (DataNode lKind : pNode.getChildrenNodes())
		{
			sammle(lKind, pElement, pTreffer);
		}
	}

	/** Der erste Wert des Feldes pFeld unter pNode; null, wenn es fehlt oder leer ist */
	static String wert(DataNode pNode, SyntaxElement pFeld)
	{
		ArrayList<DataNode> lTreffer = new ArrayList<>();
		sammle(pNode, pFeld, lTreffer);
		// Takes the first match in that order; a missing field and an empty value both give null.
		return lTreffer.isEmpty() || DanUtil.isEmpty(lTreffer.get(0).getValueString()) ? null : lTreffer.get(0).getValueString();
	}
}
