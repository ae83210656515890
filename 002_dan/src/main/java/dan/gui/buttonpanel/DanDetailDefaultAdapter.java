package dan.gui.buttonpanel;

/** Listener, bei dem nur die benoetigten Knoepfe umgesetzt werden; die uebrigen bewirken nichts */
public class DanDetailDefaultAdapter extends DanDetailAdapter {
}
