/*
 * Picks the debtor account number for one payment or invoice position at a time. The caller sets
 * the export interface, the master data query and the current invoice, position or payment, then
 * calls getDebitorNummer. Depending on the client settings and the invoice recipient, the number
 * comes from the relationship between resident and recipient, from the recipient, or from the
 * resident. Each number used is recorded with its users in the map passed to the constructor, so a
 * number carried by several persons can be refused with an error message. Accounts of new or
 * changed persons go once per number into the shared export table.
 */
package dan.finanz.interfaces;

import dan.database.StammdatenQueryHandler;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.FibuKonto;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.Rentenstelle;
import dan.stammdaten.businessObjects.RentenstellenBeziehung;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.businessObjects.Zahlung;
import dan.util.KostentraegerArt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Ermittelt die Debitorennummer einer Rechnungsposition bzw. Zahlung: je nach Rechnungsempfaenger und Einstellung des
 * Mandanten die Nummer aus der Beziehung zum Bewohner, die des Empfaengers oder die des Bewohners. Jede verwendete
 * Nummer wird mit ihrer Verwendung gemerkt (mehrfach verwendete Nummern werden gemeldet); neue oder geaenderte
 * Personenkonten kommen in die Tabelle der zu exportierenden Personen.
 */
public class FibuKontoNrHandler
{
	private final FibuQueryCache iQueryCache;
	/**
	 * Maps each debtor number to one entry per person using it; it is shared with the caller and
	 * grows across all calls.
	 */
	private final HashMap<Long, ArrayList<FibuKonto>> iDebitorenNummerPersonenkonten;
	/**
	 * Person accounts to export, keyed by account number; the first person entered under a number
	 * keeps it.
	 */
	private final Hashtable<Long, Personenkonto> iPersonen;

	/**
	 * Must be set before getDebitorNummer, which reads the client settings, the resource texts and
	 * the changed-account check from it.
	 */
	private AbstractFibuInterface iCurrentFibu;
	private Zahlung iCurrentZahlung;
	private Rechnung iCurrentRechnung;
	private RechnungsPosition iCurrentPosition;
	private Long iCurrentBewohnerId;
	private StammdatenQueryHandler iStammdatenQuery;

	private Person iCurrentEmpfaenger;
	private boolean iNewBewohner;
	private boolean iDebitorNrUndBewohnerMissing;
	private ArrayList<RechnungsPosition> iPositionen;
	private ArrayList<String> iExportErrors;

	/**
	 * The raw map is stored unchecked; it must map Long to ArrayList<FibuKonto>, or reading it
	 * fails with a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public FibuKontoNrHandler(FibuQueryCache pQueryCache, HashMap pDebitorenNummerPersonenkonten, Hashtable<Long, Personenkonto> pPersonen)
	{
		iQueryCache = pQueryCache;
		iDebitorenNummerPersonenkonten = pDebitorenNummerPersonenkonten;
		iPersonen = pPersonen;
	}

	/** Die Positionen der Rechnung; schon geladene werden genommen */
	public ArrayList<RechnungsPosition> queryRechnungspositionenVonRechnung(Rechnung pRechnung) throws Exception
	{
		if (pRechnung.getRechnungsPositionen() != null)
		{
			return pRechnung.getRechnungsPositionen();
		}
		return RechnungsPosition.queryPositionenFuerRechnungsReport(pRechnung.getId());
	}

	/** Ob die Nummer schon fuer mehr als eine Person verwendet wird */
	public boolean istDebitorenNummerMehrfachVerwendet(HashMap pDebitorenNummerPersonenkonten, Long pDebitorenNummer)
	{
		// More than one recorded person means the number is shared; a single or missing entry does
		// not.
		ArrayList<?> lKonten = (ArrayList<?>)pDebitorenNummerPersonenkonten.get(pDebitorenNummer);
		return (lKonten != null) && (lKonten.size() > 1);
	}

	/**
	 * Die Debitorennummer der aktuellen Position bzw. Zahlung (null, wenn es keine gibt). Mit
	 * pCheckMehrfachverwendungFuerExport wird eine Nummer, die mehrere Personen tragen, nicht verwendet (Meldung).
	 */
	public Long getDebitorNummer(boolean pCheckMehrfachverwendungFuerExport) throws Exception
	{
		Rechnung lRechnung = iCurrentRechnung;
		Long lBewohnerId = null;
		KostentraegerArt lKostentraegerArt = null;
		// A payment is resolved through its own invoice, so iCurrentRechnung is only read on the
		// position path, where it must be set.
		if (iCurrentZahlung != null)
		{
			lRechnung = iCurrentZahlung.getRechnung();
			lBewohnerId = iCurrentZahlung.getBewohnerId();
			lKostentraegerArt = lRechnung.getKostentraegerArt();
			if (lBewohnerId == null)
			{
				// Without a resident on the payment, the first position of its invoice supplies
				// it, and the loaded positions stay available through getPositionen.
				iPositionen = queryRechnungspositionenVonRechnung(lRechnung);
				if (!iPositionen.isEmpty())
				{
					lBewohnerId = iPositionen.get(0).getBewohnerId();
				}
			}
		}
		else if (iCurrentPosition != null)
		{
			lBewohnerId = iCurrentPosition.getBewohnerId();
			lKostentraegerArt = iCurrentPosition.getKostentraegerArt();
		}
		// The flag is set here and never cleared in this class, so it tells whether any call so
		// far lacked a resident.
		if (lBewohnerId == null)
		{
			iDebitorNrUndBewohnerMissing = true;
			return null;
		}
		// Compares with the previous call or setCurrentBewohnerId; for example, ids 5, 5, 7 give
		// true, false, true.
		iNewBewohner = !lBewohnerId.equals(iCurrentBewohnerId);
		iCurrentBewohnerId = lBewohnerId;

		Person lEmpfaenger = lRechnung.getEmpfaenger();
		iCurrentEmpfaenger = lEmpfaenger;
		Mandant lMandant = iCurrentFibu.mandant;
		Bewohner lBewohner = iQueryCache.getBewohner(lBewohnerId);

		Person lKontoPerson = lBewohner;
		Long lNummer = null;
		Long lBeziehungsNummer = null;
		// With self-payer as the only recipient, or with no recipient, the resident's account is
		// used; otherwise the first matching branch below decides.
		if (!lMandant.getSelbstzahlerIsEinzigerRechnungsempfaenger() && lEmpfaenger != null)
		{
			if (lMandant.getKrankenkasseIsRechnungsempfaenger() && (lEmpfaenger instanceof KrankenPflegeKasse)
				&& KostentraegerArt.createKrankenkasseKostentraegerArt().equals(lKostentraegerArt))
			{
				KrankenkassenBeziehung lBeziehung = iStammdatenQuery.getKrankenkassenBeziehung(lBewohnerId, lEmpfaenger.getId());
				lBeziehungsNummer = lBeziehung != null ? lBeziehung.getBewohnerbeziehungFibuNummer() : null;
				lNummer = lEmpfaenger.getFibuKontoNr();
				lKontoPerson = lEmpfaenger;
			}
			else if (lMandant.getPflegekasseIsRechnungsempfaenger() && (lEmpfaenger instanceof KrankenPflegeKasse)
				&& (KostentraegerArt.createPflegekasseKostentraegerArt().equals(lKostentraegerArt)
					|| KostentraegerArt.createBeihilfeKostentraegerArt().equals(lKostentraegerArt)))
			{
				PflegekassenBeziehung lBeziehung = iStammdatenQuery.getPflegekassenBeziehung(lBewohnerId, lEmpfaenger.getId());
				lBeziehungsNummer = lBeziehung != null ? lBeziehung.getBewohnerbeziehungFibuNummer() : null;
				// The Pflegekasse's differing Fibu number wins over the recipient's own account
				// number.
				lNummer = iStammdatenQuery.getPflegekasse(lEmpfaenger.getId()).getAbweichendeFibuNr();
				if (lNummer == null)
				{
					lNummer = lEmpfaenger.getFibuKontoNr();
				}
				lKontoPerson = lEmpfaenger;
			}
			else if (lMandant.getSozialamtIsRechnungsempfaenger() && (lEmpfaenger instanceof Sozialamt))
			{
				SozialamtBeziehung lBeziehung = iStammdatenQuery.getSozialamtBeziehung(lBewohnerId, lEmpfaenger.getId());
				lBeziehungsNummer = lBeziehung != null ? lBeziehung.getBewohnerbeziehungFibuNummer() : null;
				lNummer = lEmpfaenger.getFibuKontoNr();
				lKontoPerson = lEmpfaenger;
			}
			else if (lMandant.getSonstigesIsRechnungsempfaenger() && (lEmpfaenger instanceof Rentenstelle))
			{
				RentenstellenBeziehung lBeziehung = RentenstellenBeziehung.getRentenstellenBeziehung(lBewohnerId, lEmpfaenger.getId());
				lBeziehungsNummer = lBeziehung != null ? lBeziehung.getBewohnerbeziehungFibuNummer() : null;
				lNummer = lEmpfaenger.getFibuKontoNr();
				lKontoPerson = lEmpfaenger;
			}
			else if ((lMandant.getAngehoerigerIsRechnungsempfaenger() || lMandant.getBetreuerIsRechnungsempfaenger())
				&& (lEmpfaenger instanceof NatuerlichePerson) && !lEmpfaenger.getId().equals(lBewohnerId))
			{
				AngehoerigenBeziehung lBeziehung = AngehoerigenBeziehung.getAngehoerigenBeziehung(lBewohner, lEmpfaenger.getId());
				// An existing relative relationship is used even if its number is null; a carer
				// relationship is looked up only when there is none.
				if (lBeziehung != null)
				{
					lBeziehungsNummer = lBeziehung.getBewohnerbeziehungFibuNummer();
				}
				else
				{
					BetreuerBeziehung lBetreuerBeziehung = BetreuerBeziehung.getBetreuerBeziehung(lBewohner, lEmpfaenger.getId());
					lBeziehungsNummer = lBetreuerBeziehung != null ? lBetreuerBeziehung.getBewohnerbeziehungFibuNummer() : null;
				}
				lNummer = lEmpfaenger.getFibuKontoNr();
				lKontoPerson = lEmpfaenger;
			}
		}
		if (lKontoPerson == lBewohner)
		{
			lNummer = lBewohner.getFibuKontoNr();
		}
		boolean lAbweichendeDebitorenNummer = lBeziehungsNummer != null;
		// A relationship number overrides the account number; for example, a welfare office
		// account 70001 with relationship number 70015 yields 70015, marked as differing.
		if (lAbweichendeDebitorenNummer)
		{
			lNummer = lBeziehungsNummer;
		}
		// With no number, the method returns without recording a use, adding an error or setting
		// the missing flag.
		if (lNummer == null)
		{
			return null;
		}

		// Recording comes first, so the current person is counted, and one other person under the
		// same number makes the check true.
		merkeVerwendung(lNummer, lKontoPerson, lBewohner);
		if (pCheckMehrfachverwendungFuerExport && istDebitorenNummerMehrfachVerwendet(iDebitorenNummerPersonenkonten, lNummer))
		{
			addExportError(iCurrentFibu.resources.getString("exportErrorMessage.debitorNummerMehrfach").replace("<NUMMER>", lNummer.toString())
				.replace("<VERWENDUNG>", getVerwendungen(lNummer)));
			return null;
		}

		boolean lNeu = Person.EXPORT_STATUS_NEU.equals(lKontoPerson.getFibuExportStatus());
		// Only new or changed persons are added, and only once per number.
		if ((lNeu || iCurrentFibu.isChangedPersonenkonto(lKontoPerson)) && !iPersonen.containsKey(lNummer))
		{
			// Differing master data means the account belongs to someone other than the invoice
			// recipient, for example the resident while a relative receives the invoice.
			iPersonen.put(lNummer, new Personenkonto(lKontoPerson, lNummer, lBewohnerId, lNeu, !lKontoPerson.equals(lEmpfaenger), lAbweichendeDebitorenNummer));
		}
		return lNummer;
	}

	/** Merkt die Verwendung der Nummer durch die Person (je Person einmal) */
	private void merkeVerwendung(Long pNummer, Person pPerson, Bewohner pBewohner)
	{
		ArrayList<FibuKonto> lKonten = iDebitorenNummerPersonenkonten.get(pNummer);
		if (lKonten == null)
		{
			lKonten = new ArrayList<FibuKonto>();
			iDebitorenNummerPersonenkonten.put(pNummer, lKonten);
		}
		// The use text is the person's name, plus the resident's name when the person is not the
		// resident.
		String lVerwendung = pPerson.getNachnameVorname() + (pPerson.equals(pBewohner) ? "" : " (Bewohner " + pBewohner.getNachnameVorname() + ")");
		for (FibuKonto lKonto : lKonten)
		{
			// Persons are told apart by name prefix, so two persons with the same name count as
			// one use.
			if (lKonto.getVerwendungString().startsWith(pPerson.getNachnameVorname()))
			{
				return;
			}
		}
		FibuKonto lKonto = new FibuKonto();
		lKonto.setKontonummer(pNummer);
		lKonto.setVerwendungString(lVerwendung);
		lKonten.add(lKonto);
	}

	private String getVerwendungen(Long pNummer)
	{
		StringBuilder lText = new StringBuilder();
		// This is only called after merkeVerwendung has added an entry, so the list for the number
		// exists.
		for (FibuKonto lKonto : iDebitorenNummerPersonenkonten.get(pNummer))
		{
			lText.append(lText.length() > 0 ? ", " : "").append(lKonto.getVerwendungString());
		}
		return lText.toString();
	}

	private void addExportError(String pMessage)
	{
		// The list is created on the first error, so getExportErrors returns null while there are
		// none.
		if (iExportErrors == null)
		{
			iExportErrors = new ArrayList<String>();
		}
		iExportErrors.add(pMessage);
	}

	public void setCurrentFibu(AbstractFibuInterface pFibu)
	{
		iCurrentFibu = pFibu;
	}

	public void setCurrentZahlung(Zahlung pZahlung)
	{
		iCurrentZahlung = pZahlung;
	}

	public void setCurrentRechnung(Rechnung pRechnung)
	{
		iCurrentRechnung = pRechnung;
	}

	public void setCurrentPosition(RechnungsPosition pPosition)
	{
		iCurrentPosition = pPosition;
	}

	public void setCurrentBewohnerId(Long pBewohnerId)
	{
		iCurrentBewohnerId = pBewohnerId;
	}

	public void setStammdatenQuery(StammdatenQueryHandler pStammdatenQuery)
	{
		iStammdatenQuery = pStammdatenQuery;
	}

	public Long getCurrentBewohnerId()
	{
		return iCurrentBewohnerId;
	}

	public Person getCurrentEmpfaenger()
	{
		return iCurrentEmpfaenger;
	}

	public boolean isNewBewohner()
	{
		return iNewBewohner;
	}

	public boolean isDebitorNrUndBewohnerMissing()
	{
		return iDebitorNrUndBewohnerMissing;
	}

	/** Die fuer eine Zahlung geladenen Positionen ihrer Rechnung (sonst null) */
	public ArrayList<RechnungsPosition> getPositionen()
	{
		return iPositionen;
	}

	public ArrayList<String> getExportErrors()
	{
		return iExportErrors;
	}
}
