/*
 * Keeps the eight message settings passed to the constructor in final fields and returns each one
 * unchanged; the options array is kept as given. ErrorInfoHandling.showDanMessageBox reads them.
 * It falls back to a single OK button when the options are null or empty, and to the first option
 * when the initial value is null.
 */
package dan.controlling.errorInfoHandling;

import java.awt.Window;

import javax.swing.Icon;

public class DefaultDanDialogOptions implements DanDialogOptions {

	private final Window iOwner;
	private final String iMessage;
	private final String iTitle;
	private final int iMessageType;
	private final Icon iIcon;
	private final Object[] iOptions;
	private final Object iInitialValue;
	/**
	 * May be null, as both not-saved subclasses pass.
	 */
	private final Exception iException;

	public DefaultDanDialogOptions(Window pOwner, String pMessage, String pTitle, int pMessageType, Icon pIcon,
			Object[] pOptions, Object pInitialValue, Exception pException) {
		iOwner = pOwner;
		iMessage = pMessage;
		iTitle = pTitle;
		iMessageType = pMessageType;
		iIcon = pIcon;
		iOptions = pOptions;
		iInitialValue = pInitialValue;
		iException = pException;
	}

	@Override
	public Window getOwner() {
		return iOwner;
	}

	@Override
	public String getMessage() {
		return iMessage;
	}

	@Override
	public String getTitle() {
		return iTitle;
	}

	@Override
	public int getMessageType() {
		return iMessageType;
	}

	@Override
	public Icon getIcon() {
		return iIcon;
	}

	@Override
	public Object[] getOptions() {
		return iOptions;
	}

	@Override
	public Object getInitialValue() {
		return iInitialValue;
	}

	@Override
	public Exception getException() {
		return iException;
	}
}
