package dan.finanz.finanzbuchhaltung.uebersicht;

/** Uebersicht der Uebergaben an das Online-Factoring; wie die Fibu-Schnittstelle OnlineFactoringFibu nicht Teil dieses Programms. */
public abstract class OnlineFactoringUebersichtController extends FinanzbuchhaltungUebersichtController
{
}
