/*
 * Metadata of the TopFib export: one booking file TOPFIB.TXT flagged as changeable, person
 * accounts, and payments as far as TopFibFibu.CAN_EXPORT_ZAHLUNGEN allows.
 */
package dan.finanz.interfaces.topfib;

import dan.finanz.interfaces.FibuParameter;
import dan.finanz.interfaces.metadata.FibuMetadata;
import dan.gui.DanTextField;
import dan.gui.DanYesNoOptionGroup;

public class TopFib_Metadata extends FibuMetadata
{
	public static final String NAME = "TopFib";

	public TopFib_Metadata(Long pDatabaseTag, String pDisplayText, String pGuiActivationCode)
	{
		super(pDatabaseTag, pDisplayText, pGuiActivationCode);
	}

	/** Eine Buchungsdatei mit Komma als Trenner; Belegnummern hoechstens 15, Konten hoechstens 15 Stellen */
	@Override
	public void setMetadata(Object pParameter)
	{
		setFibuName(NAME);
		setFibuDateinameBuchungen("TOPFIB.TXT");
		setDateinameAenderbar(Boolean.TRUE);
		setCanExportPersonen(Boolean.TRUE);
		setCanExportRechnungBuchungstext(Boolean.TRUE);
		setCanExportPositionBuchungsText(Boolean.TRUE);
		setCanExportBuchdatumPosition(Boolean.TRUE);
		// Read from TopFibFibu.CAN_EXPORT_ZAHLUNGEN, so changing that constant changes this
		// metadata too.
		setCanExportZahlungen(TopFibFibu.CAN_EXPORT_ZAHLUNGEN);
		setNeedsFibuKontoZuordnung(Boolean.FALSE);
		setNeedsSortierung(Boolean.FALSE);
		setMaxAnzahlStellenBelegnummer(Long.valueOf(15));
		setMaxAnzahlStellenDebitornummer(Long.valueOf(15));
		// FALSE, so the six parameters below are kept without a MANDANT_FIBU_DATEI_LOESCHEN entry.
		setFibuDateiNichtLoeschen(Boolean.FALSE);
	}

	/** Die Firmennummer (hoechstens 7 Zeichen) ist Pflicht; die Mitbuchkonten sind Kontonummern */
	@Override
	protected void initParameters()
	{
		// Only the company number is required, at most 7 characters. The three yes/no options have
		// no length, and the two Mitbuch account fields allow up to 15 characters, like the Beleg
		// and Debitor numbers above.
		FibuParameter lFibuParameter[] =
		{
			new FibuParameter("MANDANT_FIBU_TOPFIB_FIRMENNUMMER", RESOURCE.getString("label.fibu.topfib.firmennummer"), true, DanTextField.class, 7),
			new FibuParameter("MANDANT_FIBU_TOPFIB_BELEGNR_2_BEW", RESOURCE.getString("label.fibu.topfib.belegnr2.bewohner"), false, DanYesNoOptionGroup.class),
			new FibuParameter("MANDANT_FIBU_TOPFIB_BELEGNR_2_VERSICH", RESOURCE.getString("label.fibu.topfib.belegnr2.versicherung"), false, DanYesNoOptionGroup.class),
			new FibuParameter("MANDANT_FIBU_TOPFIB_SONDERBEHANDLUNG", RESOURCE.getString("label.fibu.topfib.sonderbehandlung"), false, DanYesNoOptionGroup.class),
			new FibuParameter("MANDANT_FIBU_TOPFIB_MITBUCH_PK", RESOURCE.getString("label.fibu.topfib.mitbuch.pk"), false, DanTextField.class, 15),
			new FibuParameter("MANDANT_FIBU_TOPFIB_MITBUCH_SOZ", RESOURCE.getString("label.fibu.topfib.mitbuch.soz"), false, DanTextField.class, 15)
		};
		setParameterList(lFibuParameter);
	}
}
