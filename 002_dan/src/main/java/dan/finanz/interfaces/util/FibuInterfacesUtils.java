/*
 * Helpers shared by the export interfaces. They build posting texts from the Mandant's templates
 * (or the defaults below) by replacing placeholders. They look up insurance numbers or file
 * references per resident and recipient, cached in a map the caller owns. They also give amounts
 * as whole cents, sort invoices by columns and warn about debtor numbers used for several persons.
 * initAnreden fills the static salutation map that getName reads; without it, names come out
 * without salutation.
 */
package dan.finanz.interfaces.util;

import dan.controlling.AbstractController;
import dan.controlling.DanFactory;
import dan.controlling.DanFactoryFibu;
import dan.database.StammdatenQueryHandler;
import dan.finanz.finanzbuchhaltung.AbstractFinanzbuchhaltungController;
import dan.finanz.interfaces.AbstractFibuInterface;
import dan.finanz.interfaces.FibuQueryCache;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.FibuKonto;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Hilfen der Fibu-Schnittstellen: Buchungstexte aus den Vorlagen des Mandanten, Versicherungsnummer bzw. Aktenzeichen,
 * Betraege ohne Dezimaltrennzeichen, Sortierung und die Meldung mehrfach verwendeter Debitorennummern.
 * <p>
 * Platzhalter der Buchungstexte: &lt;RECHNUNGSNUMMER&gt;, &lt;RECHNUNGSDATUM&gt;, &lt;EMPFAENGER&gt;, &lt;BEWOHNER&gt;,
 * &lt;ZEITRAUM&gt;, &lt;VERSICHERUNGSNR&gt; und bei Positionen &lt;LEISTUNG&gt;.
 */
public class FibuInterfacesUtils
{
	/**
	 * Used when the Mandant's template is empty. For example, invoice 4711 without a recipient
	 * gives "4711 ", which trim turns into "4711".
	 */
	private static final String VORLAGE_RECHNUNG = "<RECHNUNGSNUMMER> <EMPFAENGER>";
	private static final String VORLAGE_POSITION = "<LEISTUNG> <BEWOHNER>";

	/**
	 * Shared by all exports; stays null until initAnreden first runs.
	 */
	private static HashMap<Long, String> sAnreden;

	/** Liest die Anreden fuer die Namen in den Buchungstexten (einmal je Export) */
	@SuppressWarnings("unchecked")
	public static void initAnreden() throws Exception
	{
		HashMap<Long, String> lAnreden = new HashMap<Long, String>();
		for (BusinessObject lAnrede : (ArrayList<BusinessObject>)DanFactory.getStammdatenQueryHandler().queryBusinessObjects(dan.stammdaten.businessObjects.Anrede.class))
		{
			lAnreden.put(lAnrede.getId(), ((dan.stammdaten.businessObjects.Anrede)lAnrede).getBezeichnung());
		}
		// Assigned only after the loop, so a failing query leaves the previous map in place.
		sAnreden = lAnreden;
	}

	/** Der Betrag ohne Vorzeichen in Cent, z.B. -12,34 gibt 1234 */
	public static Long getWertAbsolutOhneDezimaltrennzeichen(BigDecimal pWert)
	{
		// Example -12.345: abs gives 12.345, shifted 1234.5, rounded half up 1235. longValueExact
		// throws ArithmeticException if the cents exceed the long range.
		return pWert.abs().movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).longValueExact();
	}

	/** Sortiert die Rechnungen nach den Werten der Spalten (leere Werte zuerst) */
	public static void sortiereRechnungen(ArrayList<Rechnung> pRechnungen, ArrayList<String> pSpalten)
	{
		// Collections.sort is stable, so invoices equal in every column keep their input order;
		// the first column that differs decides.
		Collections.sort(pRechnungen, (pR1, pR2) -> {
			for (String lSpalte : pSpalten)
			{
				int lVergleich = vergleiche(pR1.getValue(lSpalte), pR2.getValue(lSpalte));
				if (lVergleich != 0)
				{
					return lVergleich;
				}
			}
			return 0;
		});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int vergleiche(Object pWert1, Object pWert2)
	{
		if (pWert1 == null || pWert2 == null)
		{
			// Nulls sort first: null against a value gives -1, two nulls give 0.
			return pWert1 == pWert2 ? 0 : (pWert1 == null ? -1 : 1);
		}
		if (pWert1 instanceof BusinessObject)
		{
			// Business objects compare by id, not by content.
			return ((BusinessObject)pWert1).getId().compareTo(((BusinessObject)pWert2).getId());
		}
		if (pWert1 instanceof Comparable)
		{
			return ((Comparable)pWert1).compareTo(pWert2);
		}
		// Neither comparable nor a business object: the toString texts are compared.
		return pWert1.toString().compareTo(pWert2.toString());
	}

	public static String getBuchungstextRechnung(Mandant pMandant, Rechnung pRechnung, Person pEmpfaenger, HashMap<String, String> pVersicherungsNrMap,
		FibuQueryCache pQueryCache) throws Exception
	{
		String lVorlage = DanUtil.isEmpty(pMandant.getBuchungstextRechnung()) ? VORLAGE_RECHNUNG : pMandant.getBuchungstextRechnung();
		// A collective invoice has no single resident, so <BEWOHNER> and <VERSICHERUNGSNR> come
		// out empty.
		Bewohner lBewohner = pRechnung.isSammelrechnung() ? null : pQueryCache.getBewohner(pRechnung.getBewohnerNICHTSammelrechnung().getId());
		// The invoice text has no service, so a <LEISTUNG> in the template is removed; trim drops
		// spaces that empty placeholders left at the ends.
		return fuelle(lVorlage, pRechnung, pEmpfaenger, lBewohner, pVersicherungsNrMap).replace("<LEISTUNG>", "").trim();
	}

	public static String getBuchungstextRechnungSteuerKonto(Sachkonto pSteuerkonto)
	{
		// For example, account 3806 with no description gives "MwSt 3806".
		return "MwSt " + pSteuerkonto.getSachkontoNr() + (pSteuerkonto.getBezeichnung() == null ? "" : " " + pSteuerkonto.getBezeichnung());
	}

	/** Mit pRechnungsSteuer der Text der Steuerposition (Steuersatz statt Leistung) */
	public static String getBuchungstextPosition(Mandant pMandant, RechnungsPosition pPosition, Person pEmpfaenger, Rechnung pRechnung,
		RechnungsSteuer pRechnungsSteuer, HashMap<String, String> pVersicherungsNrMap, AbstractFibuInterface pFibuInterface) throws Exception
	{
		String lVorlage = DanUtil.isEmpty(pMandant.getBuchungstextPosition()) ? VORLAGE_POSITION : pMandant.getBuchungstextPosition();
		// pPosition may be null only together with pRechnungsSteuer, since otherwise its
		// Bezeichnung is read in the next step.
		Bewohner lBewohner = pPosition != null ? pFibuInterface.getBewohner(pPosition.getBewohnerId()) : null;
		// For a tax line, the service placeholder gets "MwSt " plus the Umsatzsteuer's string
		// form.
		String lLeistung = pRechnungsSteuer != null ? "MwSt " + pRechnungsSteuer.getUmsatzsteuer() : pPosition.getBezeichnung();
		return fuelle(lVorlage, pRechnung, pEmpfaenger, lBewohner, pVersicherungsNrMap).replace("<LEISTUNG>", DanUtil.isEmpty(lLeistung) ? "" : lLeistung).trim();
	}

	private static String fuelle(String pVorlage, Rechnung pRechnung, Person pEmpfaenger, Bewohner pBewohner, HashMap<String, String> pVersicherungsNrMap)
		throws Exception
	{
		// Looked up with pMitBezeichnung false, so only the bare number is inserted, without the
		// VersNr or Az prefix.
		String lVersicherungsNr = pBewohner == null ? null : getVersicherungsNr(pBewohner, pRechnung, pVersicherungsNrMap, false);
		// Each replacement works on the result of the one before, and <LEISTUNG> is left for the
		// caller. <ZEITRAUM> reads gueltigVon and gueltigBis without a null check, so both must be
		// set.
		return pVorlage.replace("<RECHNUNGSNUMMER>", pRechnung.getNummer() == null ? "" : pRechnung.getNummer().toString())
			.replace("<RECHNUNGSDATUM>", pRechnung.getDatum() == null ? "" : pRechnung.getDatum().toDateString())
			.replace("<EMPFAENGER>", pEmpfaenger == null ? "" : getName(pEmpfaenger))
			.replace("<BEWOHNER>", pBewohner == null ? "" : pBewohner.getNachnameVorname())
			.replace("<ZEITRAUM>", pRechnung.getGueltigVon().toDateString() + "-" + pRechnung.getGueltigBis().toDateString())
			.replace("<VERSICHERUNGSNR>", lVersicherungsNr == null ? "" : lVersicherungsNr);
	}

	/** Anrede und Name der Person, z.B. "Frau Muster, Erika" */
	private static String getName(Person pPerson)
	{
		// If initAnreden has not run, or the person has no salutation, only getNachnameVorname is
		// used.
		String lAnrede = (sAnreden == null || pPerson.getAnrede() == null) ? null : sAnreden.get(pPerson.getAnrede().getId());
		return (lAnrede == null ? "" : lAnrede + " ") + pPerson.getNachnameVorname();
	}

	/**
	 * Die Versicherungsnummer (Kranken-/Pflegekasse) bzw. das Aktenzeichen (Sozialamt) des Bewohners beim Empfaenger der
	 * Rechnung; je Bewohner und Empfaenger einmal gelesen. Mit pMitBezeichnung davor "VersNr " bzw. "Az ".
	 */
	public static String getVersicherungsNr(Bewohner pBewohner, Rechnung pRechnung, HashMap<String, String> pVersicherungsNrMap, boolean pMitBezeichnung)
		throws Exception
	{
		Person lEmpfaenger = pRechnung.getEmpfaenger();
		if (lEmpfaenger == null)
		{
			return null;
		}
		// Example: resident 12 and recipient 34 give key "12#34". The Kostentraegerart is not part
		// of the key, so the number found on the first call for this pair is reused for later
		// invoices.
		String lKey = pBewohner.getId() + "#" + lEmpfaenger.getId();
		// containsKey is used rather than get, so a lookup that found nothing is stored as null
		// and not repeated.
		if (!pVersicherungsNrMap.containsKey(lKey))
		{
			StammdatenQueryHandler lQuery = DanFactory.getStammdatenQueryHandler();
			KostentraegerArt lArt = pRechnung.getKostentraegerArt();
			String lNummer = null;
			if (KostentraegerArt.createKrankenkasseKostentraegerArt().equals(lArt))
			{
				KrankenkassenBeziehung lBeziehung = lQuery.getKrankenkassenBeziehung(pBewohner.getId(), lEmpfaenger.getId());
				lNummer = lBeziehung == null ? null : lBeziehung.getVersicherungsNr();
			}
			else if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(lArt) || KostentraegerArt.createBeihilfeKostentraegerArt().equals(lArt))
			{
				// Beihilfe invoices also read the nursing-insurance relation.
				PflegekassenBeziehung lBeziehung = lQuery.getPflegekassenBeziehung(pBewohner.getId(), lEmpfaenger.getId());
				lNummer = lBeziehung == null ? null : lBeziehung.getVersicherungsNr();
			}
			else if (KostentraegerArt.createSozialhilfeKostentraegerArt().equals(lArt))
			{
				SozialamtBeziehung lBeziehung = lQuery.getSozialamtBeziehung(pBewohner.getId(), lEmpfaenger.getId());
				lNummer = lBeziehung == null ? null : lBeziehung.getAktenzeichen();
			}
			// Any other Kostentraegerart stores null.
			pVersicherungsNrMap.put(lKey, lNummer);
		}
		String lNummer = pVersicherungsNrMap.get(lKey);
		if (lNummer == null || !pMitBezeichnung)
		{
			return lNummer;
		}
		// Sozialhilfe gives, for example, "Az 123"; every other art gives "VersNr 123".
		return (KostentraegerArt.createSozialhilfeKostentraegerArt().equals(pRechnung.getKostentraegerArt()) ? "Az " : "VersNr ") + lNummer;
	}

	/** Sucht in den Uebergabeobjekten mehrfach verwendete Debitorennummern und meldet sie */
	public static void detectAndShowDoppeltVerwendeteDebitorenNummern(ArrayList pUebergabeObjekte, AbstractFinanzbuchhaltungController pController)
	{
		try
		{
			// A fresh interface for the controller's connection and transfer type does the
			// detection; any exception is shown to the user instead of being thrown.
			AbstractFibuInterface lFibu = DanFactoryFibu.getFibuInterface(pController.getDanConnection(), pController.getUebergabeTyp());
			lFibu.detectDoppeltVerwendeteDebitorenNummern(pUebergabeObjekte, pController.getUebergabeTyp());
			// false: shown before the export, as a hint.
			showDoppeltVerwendeteDebitorenNummern(pController, lFibu.getVerwendeteFibuKonten(), false);
		}
		catch (Exception pEx)
		{
			pController.findAndShowErrorMessage(pEx);
		}
	}

	/**
	 * Meldet die Debitorennummern, die fuer mehrere Personen verwendet werden (pNachExport: die betroffenen Buchungen
	 * wurden nicht exportiert; sonst ein Hinweis). Ohne mehrfache Verwendung keine Meldung.
	 */
	public static void showDoppeltVerwendeteDebitorenNummern(AbstractFinanzbuchhaltungController pController, ArrayList<FibuKonto> pFibuKonten,
		boolean pNachExport)
	{
		// The LinkedHashMap keeps the numbers in first-seen order, so the message lists them as
		// they occur.
		LinkedHashMap<Long, List<FibuKonto>> lJeNummer = new LinkedHashMap<Long, List<FibuKonto>>();
		for (FibuKonto lKonto : pFibuKonten)
		{
			lJeNummer.computeIfAbsent(lKonto.getKontonummer(), pNr -> new ArrayList<FibuKonto>()).add(lKonto);
		}
		StringBuilder lText = new StringBuilder();
		for (List<FibuKonto> lKonten : lJeNummer.values())
		{
			if (lKonten.size() > 1)
			{
				// Example: accounts numbered 100, 200 and 100 give one line "100: " followed by
				// the two accounts' usage texts, separated by a comma.
				lText.append('\n').append(lKonten.get(0).getKontonummer()).append(": ");
				for (int i = 0; i < lKonten.size(); i++)
				{
					lText.append(i > 0 ? ", " : "").append(lKonten.get(i).getVerwendungString());
				}
			}
		}
		// Only numbers used more than once produce text; with none, no box appears.
		if (lText.length() > 0)
		{
			String lKey = pNachExport ? "messageBox.warning.doppelteDebitoren.export" : "messageBox.warning.doppelteDebitoren";
			AbstractController.showWarningMessageBox(pController.resources.getString(lKey) + lText, pController.getOwner());
		}
	}
}
