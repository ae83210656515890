/*
 * Enum of the SEPA format versions, each pairing a version number with the date from which it
 * applies. getVersionen returns them in a fresh list sorted by that date, and getCurrentVersion
 * walks that list against the current clock to pick the version now in force.
 */
package dan.finanz.sepa;

import dan.util.DanDate;
import dan.util.Uhr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public enum SEPA_Version {

	VERSION_2_9("2.9", new DanDate(23, 11, 2015)), 
	VERSION_3_0("3.0", new DanDate(20, 11, 2016)), 
	VERSION_3_6("3.6", new DanDate(20, 11, 2022)),
	VERSION_3_7("3.7", new DanDate(17, 2, 2025)); 

	private final String iVersionsnummer;

	private final DanDate iAnzuwendenAbDatum;

	private SEPA_Version(String pVersionsnummer, DanDate pAnzuwendenAbDatum) {
		this.iVersionsnummer = pVersionsnummer;
		this.iAnzuwendenAbDatum = pAnzuwendenAbDatum;
	}

	public String getVersionsnummer() {
		return this.iVersionsnummer;
	}

	public DanDate getAnzuwendenAb() {
		return this.iAnzuwendenAbDatum;
	}

	@Override
	public String toString() {
		// Yields the version number followed by ", ab " and the start date, for example "3.7, ab "
		// plus the date string of the VERSION_3_7 start date.
		return this.iVersionsnummer + ", ab " + this.iAnzuwendenAbDatum.toDateString();
	}

	/**
	 * Because the list is ascending by date, each later match overwrites the previous one, so the
	 * result is the version with the latest start date the clock is greater than. If no date has
	 * passed, the result is null; the assert only reports this when assertions are enabled,
	 * otherwise null is returned.
	 */
	public static SEPA_Version getCurrentVersion() {
		ArrayList<SEPA_Version> lVersionList = getVersionen();
		SEPA_Version lCurrentVersion = null;
		for (SEPA_Version lVersion : lVersionList) {
			if (Uhr.getTime().isGreaterThan(lVersion.getAnzuwendenAb())) {
				lCurrentVersion = lVersion;
			}
		}
		assert lCurrentVersion != null : "Die DTA-Version darf nicht null sein!";
		return lCurrentVersion;
	}

	public static ArrayList<SEPA_Version> getVersionen() {
		// A new list is built on each call, so callers can reorder or modify it without affecting
		// the enum.
		ArrayList<SEPA_Version> lArrayList = new ArrayList<SEPA_Version>();
		for (SEPA_Version lVersion : SEPA_Version.values()) {
			lArrayList.add(lVersion);
		}
		// sorted ascending by the date from which each version applies
		Collections.sort(lArrayList, new Comparator<SEPA_Version>() {
			@Override
			public int compare(SEPA_Version pSEPAVersion1, SEPA_Version pSEPAVersion2) {
				DanDate lAb1 = pSEPAVersion1.iAnzuwendenAbDatum;
				DanDate lAb2 = pSEPAVersion2.iAnzuwendenAbDatum;
				return lAb1.compareTo(lAb2);
			}
		});
		return lArrayList;
	}
}
