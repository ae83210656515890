package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.util.DanDate;
import dan.util.DurchfuehrungIcon;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * Der Inhalt der Schaltflaeche eines Datensatzes in der Transparenz-Ansicht (und im Web). Ohne
 * eigene Umsetzung zeigt sie den Datensatz mit seiner Tabellenbezeichnung und seinem Zeitstempel.
 */
public abstract class TransparanzSchaltflaecheHandler {

	private final TransparanzSchaltflaeche iObjekt;
	private final DanConnection iDanConnection;

	public TransparanzSchaltflaecheHandler(TransparanzSchaltflaeche pObjekt, DanConnection pDanConnection) {
		iObjekt = pObjekt;
		iDanConnection = pDanConnection;
	}

	public DanConnection getDanConnection() {
		return iDanConnection;
	}

	/** Wird die Schaltflaeche angezeigt? */
	public abstract boolean isVorhanden();

	private DanDate getZeitstempel() {
		// Objects that are not BusinessObjects have no timestamp. Date, web date and web time then
		// stay null.
		return iObjekt instanceof BusinessObject ? ((BusinessObject) iObjekt).getTimestamp() : null;
	}

	public String getUeberschrift() {
		try {
			return iObjekt instanceof BusinessObject ? ((BusinessObject) iObjekt).getMyTableDescription().getDisplayName() : null;
		} catch (Exception pEx) {
			// Wrapped because this getter declares no checked exception.
			throw new dan.exceptionHandling.DanWrappedRunTimeException(pEx);
		}
	}

	public String getDatum() {
		return getZeitstempel() == null ? null : getZeitstempel().toString();
	}

	public String getText() {
		// String.valueOf gives "null" for a missing object instead of throwing.
		return String.valueOf(iObjekt);
	}

	/**
	 * One line unless a subclass allows more.
	 */
	public int getTextMaxLinesNr() {
		return 1;
	}

	/** Der Hintergrund, null: der Standard der Ansicht */
	public Color getBackground() {
		return null;
	}

	/** Das Symbol zur Ueberschrift, null: keines */
	public ImageIcon getUeberschriftIcon() {
		return null;
	}

	public DanDate getDateForWeb() {
		return getZeitstempel();
	}

	public String getZeitForWeb() {
		// The time of the timestamp followed by " Uhr", or null without a timestamp.
		return getZeitstempel() == null ? null : getZeitstempel().toHourMinuteString() + " Uhr";
	}

	/** Die Farbe im Web (RRGGBB), null: der Standard */
	public String getColorWeb() {
		return null;
	}

	/** Das Durchfuehrungssymbol im Web, null: keines */
	public DurchfuehrungIcon getDurchfuehrungIconWeb() {
		return null;
	}

	/** Die Massnahmeart (DatabaseTag) im Web, null: keine */
	public Long getGgfMassnahmeartTagWeb() {
		return null;
	}

	/** Die Art der Durchfuehrung im Web (1 geplant, 2 Bedarf), null: keine Durchfuehrung */
	public Long getGgfDurchfuehrungsArtWeb() {
		return null;
	}
}
