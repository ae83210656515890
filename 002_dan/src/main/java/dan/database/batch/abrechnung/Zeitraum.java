package dan.database.batch.abrechnung;

import dan.exceptionHandling.database.DanRowValidationException;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Entlassungsgrund;
import dan.util.DanDate;
import dan.util.KostentraegerArt;

import java.util.ArrayList;

/**
 * Ein Abschnitt des Abrechnungsmonats mit gleicher Pflegeart, Pflegestufe und Kostentraegerart, fuer den die
 * automatischen Positionen gebildet werden.
 */
public class Zeitraum implements Cloneable, Comparable<Zeitraum>
{
	private DanDate iGueltigVon;
	private DanDate iGueltigBis;
	private Long iPflegeartId;
	private Long iPflegestufeId;
	/**
	 * Defaults to Selbstzahler, so a Zeitraum that was never given a Kostentraegerart still has
	 * one.
	 */
	private KostentraegerArt iKostentraegerArt = KostentraegerArt.createSelbstzahlerKostentraegerArt();
	private Entlassungsgrund iEntlassungsgrund;
	private DanDate iMaximalerBerechnungstag;
	private DanDate iLetzterAnwesenheitstag;

	public DanDate getGueltigVon()
	{
		return iGueltigVon;
	}

	public void setGueltigVon(DanDate pGueltigVon)
	{
		iGueltigVon = pGueltigVon;
	}

	public DanDate getGueltigBis()
	{
		return iGueltigBis;
	}

	public void setGueltigBis(DanDate pGueltigBis)
	{
		iGueltigBis = pGueltigBis;
	}

	public Long getPflegeartId()
	{
		return iPflegeartId;
	}

	public void setPflegeartId(Long pPflegeartId)
	{
		iPflegeartId = pPflegeartId;
	}

	public Long getPflegestufeId()
	{
		return iPflegestufeId;
	}

	public void setPflegestufeId(Long pPflegestufeId)
	{
		iPflegestufeId = pPflegestufeId;
	}

	/** Selbstzahler, solange keine Sozialhilfe-Beziehung den Zeitraum abdeckt */
	public KostentraegerArt getKostentraegerArt()
	{
		return iKostentraegerArt;
	}

	public void setKostentraegerArt(KostentraegerArt pKostentraegerArt)
	{
		iKostentraegerArt = pKostentraegerArt;
	}

	public Entlassungsgrund getEntlassungsgrund()
	{
		return iEntlassungsgrund;
	}

	public void setEntlassungsgrund(Entlassungsgrund pEntlassungsgrund)
	{
		iEntlassungsgrund = pEntlassungsgrund;
	}

	/** Letzter Tag, bis zu dem die Pflegekasse zahlt (bei einem Zeitraum nach der Entlassung der letzte Anwesenheitstag) */
	public DanDate getMaximalerBerechnungstag()
	{
		return iMaximalerBerechnungstag;
	}

	public void setMaximalerBerechnungstag(DanDate pTag)
	{
		iMaximalerBerechnungstag = pTag;
	}

	/** Letzter Tag, an dem der Bewohner im Zeitraum anwesend war; null, solange er nicht entlassen ist */
	public DanDate getLetzterAnwesenheitstag()
	{
		return iLetzterAnwesenheitstag;
	}

	public void setLetzterAnwesenheitstag(DanDate pTag)
	{
		iLetzterAnwesenheitstag = pTag;
	}

	/**
	 * Ermittelt zum Entlassungsgrund der Historie pHistorie (die diesen Zeitraum bildet) den letzten Berechnungstag:
	 * der letzte Anwesenheitstag, verlaengert um die beim Grund angegebenen Tage bzw. bis zum Endedatum der
	 * verminderten Leistungen, hoechstens bis pMaximalesEnde. Der Zeitraum wird bis dahin verlaengert, und fuer die
	 * Tage nach dem letzten Anwesenheitstag wird ein Zeitraum in pEntlassungsZeitraeume eingetragen, in dem die
	 * Leistungen nach dem Grund gemindert werden. Beginnt vor dem letzten Berechnungstag schon der naechste
	 * Aufenthalt oder ein anderer Zeitraum, wird das als Fehler (Grund 100) gemeldet.
	 *
	 * @param pHistorie die Aufnahmehistorie mit dem Entlassungsgrund
	 * @param pHistorien alle Aufnahmehistorien des Monats
	 * @param pZeitraeume die schon gebildeten Zeitraeume
	 * @param pEntlassungsZeitraeume Zeitraeume nach Entlassungen (wird ergaenzt)
	 * @param pMaximalesEnde letzter moeglicher Berechnungstag
	 * @param pMonatsende Ende des Abrechnungsmonats
	 */
	public DanDate getLetzterEntlassungstag(Aufnahmehistorie pHistorie, ArrayList pHistorien, ArrayList pZeitraeume, ArrayList pEntlassungsZeitraeume,
			DanDate pMaximalesEnde, DanDate pMonatsende) throws DanRowValidationException
	{
		Entlassungsgrund lGrund = pHistorie.getEntlassungsgrund();
		DanDate lLetzterAnwesenheitstag = lGrund.getLetztenAnwesenheitstag(pHistorie.getGueltigBis());
		// A null day means there is no last day of presence yet. A day after pMonatsende belongs
		// to a later month's run, so nothing is cut or split here.
		if (lLetzterAnwesenheitstag == null || lLetzterAnwesenheitstag.isGreaterThan(pMonatsende))
		{
			// noch nicht entlassen oder erst nach dem Monat: der Zeitraum bleibt, wie er ist
			return iGueltigBis;
		}
		// This is set only after the early return, so it stays null for residents not discharged
		// within the month.
		iLetzterAnwesenheitstag = lLetzterAnwesenheitstag;

		DanDate lBerechnungsEnde = lLetzterAnwesenheitstag;
		// A stored end date of reduced benefits takes precedence over the reason's day count.
		// Without either, billing ends on the last day of presence. Example: last day of presence
		// on day 10 and a reason with 3 days gives day 13, capped at pMaximalesEnde.
		if (pHistorie.getEndedatumVerminderteLeistungen() != null)
		{
			lBerechnungsEnde = pHistorie.getEndedatumVerminderteLeistungen();
		}
		else if (lGrund.getMaximaleTageBerechnen() != null)
		{
			lBerechnungsEnde = lLetzterAnwesenheitstag.addDays(lGrund.getMaximaleTageBerechnen().intValue());
		}
		if (lBerechnungsEnde.isGreaterThan(pMaximalesEnde))
		{
			lBerechnungsEnde = pMaximalesEnde;
		}
		// Nothing is billed after discharge, either because there are no extra days or because
		// pMaximalesEnde lies before them. The Zeitraum is then only cut back to the last day of
		// presence, never extended, and no post-discharge Zeitraum is added.
		if (!lBerechnungsEnde.isGreaterThan(lLetzterAnwesenheitstag))
		{
			iGueltigBis = DanDate.getMinimum(iGueltigBis, lLetzterAnwesenheitstag);
			return iGueltigBis;
		}

		// This is the first day after discharge. Both overlap checks use the closed range from
		// here to lBerechnungsEnde.
		DanDate lNachEntlassungVon = lLetzterAnwesenheitstag.getNextDay();
		for (Object lObject : pHistorien)
		{
			Aufnahmehistorie lAndere = (Aufnahmehistorie) lObject;
			// A stay starting inside that range, bounds included, is an error. Stays without a
			// start date are ignored.
			if (lAndere != pHistorie && lAndere.getGueltigVon() != null && !lAndere.getGueltigVon().isSmallerThan(lNachEntlassungVon)
					&& !lAndere.getGueltigVon().isGreaterThan(lBerechnungsEnde))
			{
				throw new DanRowValidationException(100, "Die Berechnung nach der Entlassung am " + pHistorie.getGueltigBis() + " bis zum "
						+ lBerechnungsEnde + " (" + lGrund + ") \u00fcberschneidet sich mit dem Aufenthalt ab " + lAndere.getGueltigVon() + ".");
			}
		}
		for (Object lObject : pZeitraeume)
		{
			Zeitraum lAnderer = (Zeitraum) lObject;
			// The same check runs against the Zeitraeume already built. Both dates of every other
			// Zeitraum must be set here.
			if (lAnderer != this && !lAnderer.getGueltigBis().isSmallerThan(lNachEntlassungVon) && !lAnderer.getGueltigVon().isGreaterThan(lBerechnungsEnde))
			{
				throw new DanRowValidationException(100, "Die Berechnung nach der Entlassung am " + pHistorie.getGueltigBis() + " bis zum "
						+ lBerechnungsEnde + " (" + lGrund + ") \u00fcberschneidet sich mit dem Zeitraum ab " + lAnderer.getGueltigVon() + ".");
			}
		}

		// The end is moved only after both checks have passed. An exception therefore leaves
		// iGueltigBis and pEntlassungsZeitraeume as they were.
		iGueltigBis = lBerechnungsEnde;
		// A value set earlier is kept. Otherwise the Pflegekasse pays up to the last day of
		// presence.
		if (iMaximalerBerechnungstag == null)
		{
			iMaximalerBerechnungstag = lLetzterAnwesenheitstag;
		}

		// This is a shallow copy: it shares Pflegeart, Pflegestufe, Kostentraegerart and the
		// remaining date fields. Only its own period and reason are replaced below.
		Zeitraum lNachEntlassung = (Zeitraum) clone();
		lNachEntlassung.setGueltigVon(lNachEntlassungVon);
		lNachEntlassung.setGueltigBis(lBerechnungsEnde);
		lNachEntlassung.setEntlassungsgrund(lGrund);
		pEntlassungsZeitraeume.add(lNachEntlassung);
		return lBerechnungsEnde;
	}

	@Override
	public Object clone()
	{
		try
		{
			// This cannot fail because the class implements Cloneable. The catch only handles the
			// checked exception.
			return super.clone();
		}
		catch (CloneNotSupportedException pEx)
		{
			throw new IllegalStateException(pEx);
		}
	}

	/** Nach Beginn, dann nach Ende */
	@Override
	public int compareTo(Zeitraum pAnderer)
	{
		int lVergleich = iGueltigVon.compareTo(pAnderer.iGueltigVon);
		// Both starts must be set. When either end is null, equal starts compare as equal.
		if (lVergleich != 0 || iGueltigBis == null || pAnderer.iGueltigBis == null)
			return lVergleich;
		return iGueltigBis.compareTo(pAnderer.iGueltigBis);
	}

	@Override
	public String toString()
	{
		return iGueltigVon + " - " + iGueltigBis + " (Pflegeart " + iPflegeartId + ", Pflegestufe " + iPflegestufeId + ", " + iKostentraegerArt + ")";
	}
}
