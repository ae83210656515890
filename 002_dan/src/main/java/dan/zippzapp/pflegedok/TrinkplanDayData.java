/*
 * Sums the intake and output of fluid-balance entries per calendar day. build groups the entries
 * by date without time in a TreeMap, so the result holds one object per day, ordered by day; the
 * getters then only read the totals.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

import dan.stammdaten.businessObjects.TrinkplanBilanzierung;
import dan.util.DanDate;

/** Ein- und Ausfuhr eines Tages (Summe der nicht stornierten Eintraege). */
public class TrinkplanDayData {

	private final DanDate iTag;
	private long iEinfuhr;
	private long iAusfuhr;

	private TrinkplanDayData(DanDate pTag) {
		iTag = pTag;
	}

	/** Die Tage der Eintraege mit ihren Summen, nach Tagen sortiert */
	public static ArrayList<TrinkplanDayData> build(Collection<?> pEintraege) {
		TreeMap<DanDate, TrinkplanDayData> lTage = new TreeMap<>();
		for (Object lObject : pEintraege) {
			if (lObject instanceof TrinkplanBilanzierung) {
				TrinkplanBilanzierung lEintrag = (TrinkplanBilanzierung) lObject;
				// Cancelled entries and entries without a date are left out, and objects of any
				// other type are skipped.
				if (!Boolean.TRUE.equals(lEintrag.getStorniert()) && lEintrag.getDatum() != null) {
					// The first entry of a day creates its object. For example, Einfuhr entries of
					// 200 ml at 08:00 and 300 ml at 14:00, plus 150 ml Ausfuhr at 18:00 on the
					// same day, give one day with Einfuhr 500, Ausfuhr 150 and Bilanz 350.
					TrinkplanDayData lTag = lTage.computeIfAbsent(lEintrag.getDatum().getDatumOhneZeit(), TrinkplanDayData::new);
					lTag.iEinfuhr += lEintrag.getEinfuhr() == null ? 0 : lEintrag.getEinfuhr();
					Object lAusfuhr = lEintrag.getValue("TRBI_AUSFUHR");
					// Output is read as the raw column value and converted through Number; a null
					// value counts as 0.
					lTag.iAusfuhr += lAusfuhr == null ? 0 : ((Number) lAusfuhr).longValue();
				}
			}
		}
		return new ArrayList<>(lTage.values());
	}

	public DanDate getTag() {
		return iTag;
	}

	public long getEinfuhr() {
		return iEinfuhr;
	}

	public long getAusfuhr() {
		return iAusfuhr;
	}

	/** Einfuhr minus Ausfuhr */
	public long getBilanz() {
		return iEinfuhr - iAusfuhr;
	}
}
