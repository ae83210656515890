package dan.stammdaten.businessObjects;

import dan.util.DanDate;

/** Ein Eintrag einer Historie: gilt von - bis (ein leeres Bis ist offen). */
public interface Historie {

	DanDate getGueltigVon();

	void setGueltigVon(DanDate pVon);

	/**
	 * An open entry returns null here, so callers must check before comparing dates.
	 */
	DanDate getGueltigBis();

	void setGueltigBis(DanDate pBis);
}
