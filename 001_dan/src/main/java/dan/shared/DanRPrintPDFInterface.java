package dan.shared;

/** Ein Druckauftrag, fuer den der PDF-Handler entscheidet, ob er als PDF gedruckt wird. */
public interface DanRPrintPDFInterface {
}
