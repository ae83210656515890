package dan.gui;

import java.awt.event.ActionEvent;

import dan.exceptionHandling.DanException;

/** Wird vor einer Aenderung gefragt; eine Exception verhindert die Aenderung */
public interface VetoableActionListener {

	/**
	 * Returning normally allows the change; throwing DanException prevents it.
	 */
	void vetoableActionPerformed(ActionEvent pEvent) throws DanException;
}
