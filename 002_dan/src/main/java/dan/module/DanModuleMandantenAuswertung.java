package dan.module;

/** Modul Mandantenauswertung: die Namen seiner Druckvorlagen. */
public class DanModuleMandantenAuswertung
{
	public static final String sREPORT_AN_ABWESENHEITSSTATISTIK = "MandantenAuswertung_AnAbwesenheitsstatistik";
}
