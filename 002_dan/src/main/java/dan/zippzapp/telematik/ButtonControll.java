package dan.zippzapp.telematik;

import dan.controlling.basic.BasicPanel;
import dan.gui.selectionpanel.DanSelectionButtonControll;

/** Die Auswahllisten einer Maske verschieben nur, wenn die Maske geaendert werden darf */
public class ButtonControll implements DanSelectionButtonControll
{
    private final BasicPanel iPanel;

    public ButtonControll(BasicPanel pPanel)
    {
        iPanel = pPanel;
    }

    @Override
    public boolean isButtonEnabled()
    {
        // Checked on every call, so the buttons follow the panel's current modify state.
        return iPanel.isModifyAllowed();
    }
}
