/*
 * Metadata of the Alloheim export: booking file FIBU.txt plus customer records, without payments.
 */
package dan.finanz.interfaces.sap_Alloheim;

import dan.finanz.interfaces.FibuParameter;
import dan.finanz.interfaces.metadata.FibuMetadata;
import dan.gui.DanTextField;

public class SAP_Alloheim_Metadata extends FibuMetadata
{
	public static final String NAME = "SAP Alloheim";

	public SAP_Alloheim_Metadata(Long pDatabaseTag, String pDisplayText, String pGuiActivationCode)
	{
		super(pDatabaseTag, pDisplayText, pGuiActivationCode);
	}

	/** Buchungen und Debitoren (DEBSD.txt) je Buchungskreis; nur Rechnungen */
	@Override
	public void setMetadata(Object pParameter)
	{
		setFibuName(NAME);
		setFibuDateinameBuchungen("FIBU.txt");
		setDateinameAenderbar(Boolean.FALSE);
		setCanExportPersonen(Boolean.TRUE);
		setCanExportRechnungBuchungstext(Boolean.TRUE);
		setCanExportPositionBuchungsText(Boolean.TRUE);
		setCanExportBuchdatumPosition(Boolean.TRUE);
		setCanExportZahlungen(false);
		setNeedsFibuKontoZuordnung(Boolean.FALSE);
		setNeedsSortierung(Boolean.FALSE);
		// 16 and 10 match the XBLNR and KUNNR widths of the records.
		setMaxAnzahlStellenBelegnummer(Long.valueOf(16));
		setMaxAnzahlStellenDebitornummer(Long.valueOf(10));
		// TRUE makes setParameterList append MANDANT_FIBU_DATEI_LOESCHEN, so the Mandant gets
		// three parameters: company code, reconciliation account and the file-keeping choice.
		setFibuDateiNichtLoeschen(Boolean.TRUE);
	}

	@Override
	protected void initParameters()
	{
		// Both are required; the lengths 4 and 10 match BUKRS and AKONT in the booking and
		// customer records.
		FibuParameter lFibuParameter[] =
		{
			new FibuParameter("MANDANT_FIBU_SAP_ALLOHEIM_BUCHUNGSKREIS", RESOURCE.getString("label.fibu.sap.buchungskreis"), true, DanTextField.class, 4),
			new FibuParameter("MANDANT_FIBU_SAP_ALLOHEIM_ABSTIMMKONTO", RESOURCE.getString("label.fibu.sap.abstimmkonto"), true, DanTextField.class, 10)
		};
		setParameterList(lFibuParameter);
	}
}
