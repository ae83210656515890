package dan.finanz.dta.writer;

/** Gemeinsamer Typ der DTA-Writer; die Konstanten der Syntax stehen in dan.finanz.dta.syntax.Konstanten */
public interface DTA_Writer_Konstanten
{
}
