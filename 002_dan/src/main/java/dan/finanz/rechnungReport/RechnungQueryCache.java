/*
 * Memoizes reads made while invoices are printed or exported. Recipients, residents with their
 * personal data, budgets and care types are each read once per ID and then served from a HashMap;
 * nothing is ever evicted. The cache passes itself as PflegeartCacheInterface when resident data
 * is filled, so care types looked up during that fill also land in iPflegearten. With a non-null
 * Abrechnung, isMitLaufenderNr reports true.
 */
package dan.finanz.rechnungReport;

import dan.controlling.DanFactory;
import dan.database.StammdatenQueryHandler;
import dan.database.batch.abrechnung.Abrechnung;
import dan.database.batch.abrechnung.PflegeartCacheInterface;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Budget;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.util.AusbildungsumlageImEEE;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;

import java.util.HashMap;

/**
 * Haelt beim Druck bzw. Export von Rechnungen einmal gelesene Daten (Empfaenger, Bewohner, Budgets,
 * Einstellungen), damit sie nicht je Rechnung erneut abgefragt werden. Mit einer Abrechnung stammen die
 * Rechnungen aus einem laufenden Abrechnungslauf.
 */
public class RechnungQueryCache implements PflegeartCacheInterface
{
	/**
	 * Null when the cache is not tied to an Abrechnung.
	 */
	private final Abrechnung iAbrechnung;
	private final KostenaufteilungID47370_GueltigVon iKostenaufteilung = new KostenaufteilungID47370_GueltigVon();
	/**
	 * Created on the first getAusbildungsumlageImEEE call and reused afterwards.
	 */
	private AusbildungsumlageImEEE iAusbildungsumlageImEEE;
	private final HashMap<Long, Person> iEmpfaenger = new HashMap<Long, Person>();
	private final HashMap<Long, Bewohner> iBewohner = new HashMap<Long, Bewohner>();
	private final HashMap<Long, Budget> iBudgets = new HashMap<Long, Budget>();
	private final HashMap<Long, Pflegeart> iPflegearten = new HashMap<Long, Pflegeart>();

	public RechnungQueryCache(Abrechnung pAbrechnung)
	{
		iAbrechnung = pAbrechnung;
	}

	public KostenaufteilungID47370_GueltigVon getKostenaufteilung()
	{
		return iKostenaufteilung;
	}

	public AusbildungsumlageImEEE getAusbildungsumlageImEEE()
	{
		if (iAusbildungsumlageImEEE == null)
		{
			iAusbildungsumlageImEEE = new AusbildungsumlageImEEE();
		}
		return iAusbildungsumlageImEEE;
	}

	/** Rechnungen eines laufenden Abrechnungslaufs: je Bewohner werden die Daten neu gelesen */
	public boolean isMitLaufenderNr()
	{
		return iAbrechnung != null;
	}

	/** Die vollstaendig gelesene Person zur (ggf. nur mit ID geladenen) Person */
	public Person getEmpfaenger(Person pPerson) throws Exception
	{
		// Keyed by the ID of the passed person, which may be only partly loaded; the returned
		// object is the one read by getPerson. A null result is not stored, so a person that is
		// not found is queried again on every call.
		Person lPerson = iEmpfaenger.get(pPerson.getId());
		if (lPerson == null)
		{
			lPerson = getQuery().getPerson(pPerson.getId());
			iEmpfaenger.put(pPerson.getId(), lPerson);
		}
		return lPerson;
	}

	/** Der Bewohner mit seinen persoenlichen Daten (Schluesselwerte, Aufnahmehistorie) */
	public Bewohner getAlleBewohnerDaten(Long pBewohnerId) throws Exception
	{
		Bewohner lBewohner = iBewohner.get(pBewohnerId);
		if (lBewohner == null)
		{
			// The resident is stored only after its personal data has been filled. If filling
			// throws, nothing is stored and the next call starts over.
			lBewohner = (Bewohner)BusinessObjectUtil.getBusinessObject(pBewohnerId, Bewohner.class);
			// Passing this lets the fill resolve care types through getPflegeart, sharing this
			// cache.
			getQuery().fillBewohnerPersoenlicheDaten(lBewohner, this);
			iBewohner.put(pBewohnerId, lBewohner);
		}
		return lBewohner;
	}

	public Budget getBudget(Long pBudgetId) throws Exception
	{
		// Same read-once pattern as for residents, but without filling further data.
		Budget lBudget = iBudgets.get(pBudgetId);
		if (lBudget == null)
		{
			lBudget = (Budget)BusinessObjectUtil.getBusinessObject(pBudgetId, Budget.class);
			iBudgets.put(pBudgetId, lBudget);
		}
		return lBudget;
	}

	@Override
	public Pflegeart getPflegeart(Long pId) throws Exception
	{
		Pflegeart lPflegeart = iPflegearten.get(pId);
		if (lPflegeart == null)
		{
			lPflegeart = (Pflegeart)BusinessObjectUtil.getBusinessObject(pId, Pflegeart.class);
			iPflegearten.put(pId, lPflegeart);
		}
		return lPflegeart;
	}

	private static StammdatenQueryHandler getQuery() throws Exception
	{
		return DanFactory.getStammdatenQueryHandler();
	}
}
