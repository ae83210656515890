/*
 * Pairs a service and its agreed service with a validity range. The range comes from an invoice
 * position, from the agreed service itself, or from explicit dates, and setGueltigkeit can replace
 * it later. isGueltig then tests whole days against the current bounds.
 */
package dan.stammdaten.businessObjects.util;

import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.util.DanDate;

/** Eine Leistung mit ihrem Gueltigkeitszeitraum, fuer die Leistungsnachweise gesucht werden. */
public class WBLeistungsWrapper
{
	private final Leistung iLeistung;
	private final VereinbarteLeistung iVereinbarteLeistung;
	/**
	 * Not final, because setGueltigkeit replaces both bounds together; the service references stay
	 * fixed.
	 */
	private DanDate iGueltigVon;
	private DanDate iGueltigBis;

	public WBLeistungsWrapper(Leistung pLeistung, VereinbarteLeistung pVereinbarteLeistung, DanDate pGueltigVon, DanDate pGueltigBis)
	{
		iLeistung = pLeistung;
		iVereinbarteLeistung = pVereinbarteLeistung;
		iGueltigVon = pGueltigVon;
		iGueltigBis = pGueltigBis;
	}

	public WBLeistungsWrapper(RechnungsPosition pPosition)
	{
		this(pPosition.getLeistung(), pPosition.getVereinbarteLeistung(), pPosition.getGueltigVon(), pPosition.getGueltigBis());
	}

	public WBLeistungsWrapper(VereinbarteLeistung pVereinbarteLeistung)
	{
		this(pVereinbarteLeistung.getLeistung(), pVereinbarteLeistung, pVereinbarteLeistung.getGueltigVon(), pVereinbarteLeistung.getGueltigBis());
	}

	public void setGueltigkeit(DanDate pGueltigVon, DanDate pGueltigBis)
	{
		iGueltigVon = pGueltigVon;
		iGueltigBis = pGueltigBis;
	}

	public Leistung getLeistung()
	{
		return iLeistung;
	}

	public VereinbarteLeistung getVereinbarteLeistung()
	{
		return iVereinbarteLeistung;
	}

	/** Liegt der Tag pDatum (ohne Uhrzeit) im Zeitraum? Offene Grenzen gelten als erfuellt. */
	public boolean isGueltig(DanDate pDatum)
	{
		// The day and both bounds are cut to the date, so a time of day never excludes a boundary
		// day. For example, with a range ending on the 31st, a date on the 31st at 18:00 is still
		// valid, because equal days pass !isGreaterThan. pDatum must not be null.
		DanDate lTag = pDatum.getDatumOhneZeit();
		return (iGueltigVon == null || !lTag.isSmallerThan(iGueltigVon.getDatumOhneZeit()))
				&& (iGueltigBis == null || !lTag.isGreaterThan(iGueltigBis.getDatumOhneZeit()));
	}
}
