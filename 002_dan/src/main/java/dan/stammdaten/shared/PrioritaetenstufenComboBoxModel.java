/*
 * Offers the priorities as Long values built in memory, with no database query.
 */
package dan.stammdaten.shared;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

/** Die Prioritaeten 1 bis 9, in der Bezugspersonen benachrichtigt werden */
public class PrioritaetenstufenComboBoxModel extends StammdatenComboBoxModel {

	private static final int STUFEN = 9;

	public PrioritaetenstufenComboBoxModel(Object pController, boolean pNullWert) {
		super(pController, false, pNullWert);
		requery();
	}

	@Override
	protected List<?> queryEintraege() {
		// rangeClosed includes both ends, so STUFEN = 9 gives nine entries, 1 through 9.
		return LongStream.rangeClosed(1, STUFEN).boxed().collect(Collectors.toList());
	}
}
