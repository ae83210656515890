package dan.zippzapp.pflegedok;

import dan.stammdaten.businessObjects.util.PflegedokuRegister;

/** Ein Register der Pflegedokumentation, das zu einem PflegedokuRegister gehoert. */
public interface PflegeDokuTabModify {

	/**
	 * This identifies a register by its PflegedokuRegister value, independent of its Swing class.
	 */
	PflegedokuRegister getRegister();
}
