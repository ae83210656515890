package dan.util.bridge;

import dan.bewegungsdaten.wbkalender.bridges.WBConnectorAmbulantDialog;

/** Was der Dialog "wichtige Nachrichten" eines Moduls von der Maske bekommt, die ihn oeffnet. */
public interface WBConnectorAmbulantDialogWichtigDefault extends WBConnectorAmbulantDialog {

	/**
	 * true: the dialog opens without blocking the mask that opens it.
	 */
	boolean isShowZusaetzlicheNachrichten();

	boolean isDialogModeless();
}
