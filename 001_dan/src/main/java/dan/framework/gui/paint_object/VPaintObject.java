package dan.framework.gui.paint_object;

/** Ein gezeichnetes Objekt der Oberflaeche (z.B. eine Unterschrift); es hat keinen Text fuer Exporte. */
public interface VPaintObject {
}
