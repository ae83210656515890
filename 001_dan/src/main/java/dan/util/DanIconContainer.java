package dan.util;

/** Ein Wert, der als Icon gezeigt wird (z.B. ein Icon-Label einer Tabelle); er hat keinen Text fuer Exporte. */
public interface DanIconContainer {
}
