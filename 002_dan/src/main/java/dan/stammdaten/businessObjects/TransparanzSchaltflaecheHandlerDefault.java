package dan.stammdaten.businessObjects;

import dan.database.DanConnection;

/** Eine Schaltflaeche, die immer angezeigt wird und Ueberschrift, Datum und Text selbst liefert. */
public abstract class TransparanzSchaltflaecheHandlerDefault extends TransparanzSchaltflaecheHandler {

	public TransparanzSchaltflaecheHandlerDefault(DanConnection pDanConnection) {
		// There is no object, so the lookups of the base class would give null. The subclass
		// supplies the heading, date and text itself.
		super(null, pDanConnection);
	}

	@Override
	public boolean isVorhanden() {
		return true;
	}

	@Override
	public abstract String getUeberschrift();

	@Override
	public abstract String getDatum();

	@Override
	public abstract String getText();
}
