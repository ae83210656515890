/*
 * Describes the G.O.D. interface to the Fibu framework: its capabilities, default file name, digit
 * limits, and the parameters that GODFibu.initiateInterface reads by the same keys.
 */
package dan.finanz.interfaces.god;

import dan.finanz.interfaces.FibuParameter;
import dan.finanz.interfaces.metadata.FibuMetadata;
import dan.gui.DanTextField;
import dan.gui.DanYesNoOptionGroup;

public class GOD_Metadata extends FibuMetadata
{
    public static final String NAME = "G.O.D.";

    public GOD_Metadata(Long pDatabaseTag, String pDisplayText, String pGuiActivationCode)
    {
        super(pDatabaseTag, pDisplayText, pGuiActivationCode);
    }

    public void setMetadata(Object pParameter)
    {
        // fill in special attributes for THIS interface
        setFibuName(NAME);
        // The default file name can be changed, and the export file is not deleted.
        setFibuDateinameBuchungen("RZFIB080.DAT");
        setDateinameAenderbar(Boolean.TRUE);
        setCanExportPersonen(Boolean.TRUE);
        setCanExportRechnungBuchungstext(Boolean.FALSE);
        setCanExportPositionBuchungsText(Boolean.TRUE);
        setCanExportBuchdatumPosition(Boolean.FALSE);
        // Taken from GODFibu so that both classes report the same payment capability.
        setCanExportZahlungen(GODFibu.CAN_EXPORT_ZAHLUNGEN);
        setNeedsFibuKontoZuordnung(Boolean.FALSE);
        setNeedsSortierung(Boolean.FALSE);
        // Receipt numbers are limited to 6 digits and debtor numbers to 10.
        setMaxAnzahlStellenBelegnummer(new Long(6));
        setMaxAnzahlStellenDebitornummer(new Long(10));
        setFibuDateiNichtLoeschen(Boolean.TRUE);
    }

    protected void initParameters()
    {
        // The keys must match the strings read in GODFibu.initiateInterface. Teilnehmer and
        // Buchhaltung are required; the Storno text key takes an extra argument 2. The yes/no
        // groups feed flags that GODFibu treats as set only on "1".
        FibuParameter lFibuParameter[] =
        {
                new FibuParameter("MANDANT_FIBU_GOD_TEILNEHMER", RESOURCE.getString("label.fibu.god.teilnehmer"), true, DanTextField.class),
                new FibuParameter("MANDANT_FIBU_GOD_BUCHHALTUNG", RESOURCE.getString("label.fibu.god.buchhaltung"), true, DanTextField.class),
                new FibuParameter("MANDANT_FIBU_GOD_TEXTSCHLUESSEL_STORNO", RESOURCE.getString("label.fibu.god.textschluessel.storno"), false, DanTextField.class, 2),
                new FibuParameter("MANDANT_FIBU_GOD_DEB_UNTERKONTO_KZ", RESOURCE.getString("label.fibu.god.deb.unterkonto"), false, DanYesNoOptionGroup.class),
                new FibuParameter("MANDANT_FIBU_GOD_SACH_UNTERKONTO_KZ", RESOURCE.getString("label.fibu.god.sach.unterkonto"), false, DanYesNoOptionGroup.class),
                new FibuParameter("MANDANT_FIBU_GOD_FIRMENSATZ_PRO_RECH", RESOURCE.getString("label.fibu.god.firmensatz.pro.rech"), false, DanYesNoOptionGroup.class),
                new FibuParameter("MANDANT_FIBU_GOD_KOSTENTRAEGER", RESOURCE.getString("label.fibu.god.kostentraeger"), false, DanYesNoOptionGroup.class),
                new FibuParameter("MANDANT_FIBU_GOD_ERF_AUSW_ABRECHNUNGZEIT", RESOURCE.getString("label.fibu.god.erf.ausw.abrechn"), false, DanYesNoOptionGroup.class),
                new FibuParameter("MANDANT_FIBU_GOD_ERF_ABW_DEB_NAME2", RESOURCE.getString("label.fibu.god.abweichende.stammdaten"), false, DanYesNoOptionGroup.class)
        };
        setParameterList(lFibuParameter);
    }

}
