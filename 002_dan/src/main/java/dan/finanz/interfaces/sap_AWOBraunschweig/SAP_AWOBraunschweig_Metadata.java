/*
 * Metadata of the AWO Braunschweig export: booking file buch, customer records and payments, and
 * no file-keeping option.
 */
package dan.finanz.interfaces.sap_AWOBraunschweig;

import dan.finanz.interfaces.FibuParameter;
import dan.finanz.interfaces.metadata.FibuMetadata;
import dan.gui.DanTextField;

public class SAP_AWOBraunschweig_Metadata extends FibuMetadata
{
	public static final String NAME = "SAP AWO Braunschweig";

	public SAP_AWOBraunschweig_Metadata(Long pDatabaseTag, String pDisplayText, String pGuiActivationCode)
	{
		super(pDatabaseTag, pDisplayText, pGuiActivationCode);
	}

	/** Buchungen (Batch-Input FB01) und Debitoren (debi*.txt); Rechnungen und Zahlungen */
	@Override
	public void setMetadata(Object pParameter)
	{
		setFibuName(NAME);
		setFibuDateinameBuchungen("buch");
		setDateinameAenderbar(Boolean.FALSE);
		setCanExportPersonen(Boolean.TRUE);
		setCanExportRechnungBuchungstext(Boolean.TRUE);
		setCanExportPositionBuchungsText(Boolean.TRUE);
		setCanExportBuchdatumPosition(Boolean.TRUE);
		setCanExportZahlungen(true);
		setNeedsFibuKontoZuordnung(Boolean.FALSE);
		setNeedsSortierung(Boolean.FALSE);
		// 16 and 10 match the widths of XBLNR and KUNNR in the record classes.
		setMaxAnzahlStellenBelegnummer(Long.valueOf(16));
		setMaxAnzahlStellenDebitornummer(Long.valueOf(10));
		// FALSE, so setParameterList adds no MANDANT_FIBU_DATEI_LOESCHEN entry and the list keeps
		// exactly these two parameters.
		setFibuDateiNichtLoeschen(Boolean.FALSE);
	}

	@Override
	protected void initParameters()
	{
		// Both are required; the maximum lengths 4 and 10 match the BUKRS and AKONT field widths
		// of the records.
		FibuParameter lFibuParameter[] =
		{
			new FibuParameter("MANDANT_FIBU_SAP_AWO_BUCHUNGSKREIS", RESOURCE.getString("label.fibu.sap.buchungskreis"), true, DanTextField.class, 4),
			new FibuParameter("MANDANT_FIBU_SAP_AWO_ABSTIMMKONTO", RESOURCE.getString("label.fibu.sap.abstimmkonto"), true, DanTextField.class, 10)
		};
		setParameterList(lFibuParameter);
	}
}
