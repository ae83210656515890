package dan.controlling.basic.component;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import dan.controlling.basic.detaildata.BasicTable;
import dan.database.DanPersistentEnum;
import dan.database.metaData.ColumnDescription;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanNumberFormatException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.gui.DanCheckBox;
import dan.gui.DanGuiEditElement;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;

/**
 * Ein Feld einer Maske: Eingabeelement (mit Beschriftung), gebunden an eine Spalte der Tabelle oder
 * an einen lokalen Namen. Ohne vorgegebenes Eingabeelement wird es aus dem Spaltentyp erzeugt.
 */
public class BasicComponent implements DanPanel.LabeledField, ActionListener {

	/**
	 * String columns longer than this get a multi-line field.
	 */
	private static final int MULTILINE_FROM_LENGTH = 255;

	private final BasicTable iTable;
	private final JComponent iComponent;
	private final String iName;
	private BasicComponent iLabel;
	private Object iValueSet;
	private String iGridbagPanelName;
	private boolean iChanged;
	private int[] iGridbag;

	/** Eingabeelement ohne Beschriftung unter einem lokalen Namen */
	public BasicComponent(Component pComponent, String pName) {
		this(null, pComponent, null, pName);
	}

	/** Eingabeelement mit Beschriftung unter einem lokalen Namen */
	public BasicComponent(Component pComponent, String pLabel, String pName) {
		this(null, pComponent, pLabel, pName);
	}

	/** Eingabeelement fuer eine Spalte, beschriftet mit dem Anzeigenamen der Spalte (ohne Spalte: ohne Beschriftung) */
	public BasicComponent(BasicTable pTable, Component pComponent, String pColumn) {
		// anzeigename runs before this(...), so it must be static. The constructor declares no
		// exception, so failures come back wrapped in a runtime exception.
		this(pTable, pComponent, anzeigename(pTable, pColumn), pColumn);
	}

	private static String anzeigename(BasicTable pTable, String pColumn) {
		try {
			ColumnDescription lColumn = pTable == null || pColumn == null ? null : pTable.getTableDescription().getColumn(pColumn);
			return lColumn == null ? null : lColumn.getDisplayName();
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	/** Eingabeelement fuer eine Spalte, mit Beschriftung */
	public BasicComponent(BasicTable pTable, Component pComponent, String pLabel, String pColumn) {
		iTable = pTable;
		iComponent = (JComponent) pComponent;
		iName = pColumn;
		if (pLabel != null) {
			// The label is a nameless BasicComponent with no table. It is never a column, so
			// readFrom and writeTo leave it alone.
			iLabel = new BasicComponent(GUIFactory.getLabel(pLabel), null);
		}
	}

	/** pOhneLabel: Beschriftung nicht anzeigen (das Element steht fuer sich) */
	public BasicComponent(BasicTable pTable, Component pComponent, String pLabel, String pName, boolean pOhneLabel) {
		this(pTable, pComponent, pOhneLabel ? null : pLabel, pName);
	}

	/** Eingabeelement aus dem Spaltentyp, mit eigener Beschriftung */
	public BasicComponent(BasicTable pTable, String pLabel, String pColumn, ActionListener pListener) throws Exception {
		this(pTable, buildComponent(pTable, pColumn, false, pListener), pLabel, pColumn);
	}

	/** Eingabeelement aus dem Spaltentyp, beschriftet mit dem Anzeigenamen der Spalte */
	public BasicComponent(BasicTable pTable, String pColumn, ActionListener pListener) throws Exception {
		this(pTable, pColumn, false, pListener);
	}

	/** Eingabeelement aus dem Spaltentyp, beschriftet mit dem Anzeigenamen der Spalte; pMultiline: mehrzeilig */
	public BasicComponent(BasicTable pTable, String pColumn, boolean pMultiline, ActionListener pListener) throws Exception {
		// An unknown column throws IllegalArgumentException, already inside buildComponent, which
		// is evaluated first.
		this(pTable, buildComponent(pTable, pColumn, pMultiline, pListener), column(pTable, pColumn).getDisplayName(), pColumn);
	}

	private static ColumnDescription column(BasicTable pTable, String pColumn) throws Exception {
		ColumnDescription lColumn = pTable.getTableDescription().getColumn(pColumn);
		if (lColumn == null) {
			throw new IllegalArgumentException("Unbekannte Spalte " + pColumn + " in " + pTable.getBusinessObjectClass().getName());
		}
		return lColumn;
	}

	private static JComponent buildComponent(BasicTable pTable, String pColumn, boolean pMultiline, ActionListener pListener)
			throws Exception {
		ColumnDescription lColumn = column(pTable, pColumn);
		Class<?> lType = lColumn.getDatentyp();
		// The width is 7 pixels per character, kept between 30 and 400. Length 10 gives 70, length
		// 2 gives 30, and length 100 gives 400.
		int lWidth = Math.max(30, Math.min(400, lColumn.getLength() * 7));
		if (Boolean.class.equals(lType) || ColumnDescription.DanBoolBit.class.equals(lType)) {
			return GUIFactory.getFieldCheckBox(false, pListener);
		}
		if (DanDate.class.equals(lType)) {
			return GUIFactory.getFieldDateCalendarPanel(100, pListener);
		}
		if (Long.class.equals(lType) || Integer.class.equals(lType)) {
			return GUIFactory.getFieldDigit(lWidth, pListener);
		}
		if (lType.isEnum() && DanPersistentEnum.class.isAssignableFrom(lType)) {
			DanMutableComboBoxModel lModel = new DanMutableComboBoxModel(null, false, lColumn.isCanBeNull());
			lModel.addAllElements(List.of(lType.getEnumConstants()));
			return GUIFactory.getFieldComboBox2(lModel, 250, pListener);
		}
		// Checkbox, date, digit and enum types return earlier, so pMultiline has no effect on
		// them.
		if (pMultiline || (String.class.equals(lType) && lColumn.getLength() > MULTILINE_FROM_LENGTH)) {
			return GUIFactory.getFieldMultilineText(400, 3 * GUIFactory.STANDARD_FIELD_HEIGHT, pListener, false);
		}
		DanTextField lField = GUIFactory.getFieldText(lWidth, pListener);
		// A column length of 0 or less sets no maximum length.
		if (String.class.equals(lType) && lColumn.getLength() > 0) {
			lField.setMaximumLength(lColumn.getLength());
		}
		// Other types that reach this point are shown read-only, because convert only parses
		// String, Boolean and the number types.
		if (!String.class.equals(lType) && !Number.class.isAssignableFrom(lType)) {
			lField.setEditable(false);
		}
		return lField;
	}

	public String getName() {
		return iName;
	}

	/** Ist das Feld an eine Spalte gebunden? */
	public boolean isColumn() {
		return iTable != null && iName != null;
	}

	public JComponent getComponent() {
		return iComponent;
	}

	@Override
	public Component getFieldComponent() {
		return iComponent;
	}

	@Override
	public Component getLabelComponent() {
		return iLabel == null ? null : iLabel.getComponent();
	}

	/** Die Beschriftung als eigene Komponente, null ohne Beschriftung */
	public BasicComponent getSecondComponent() {
		return iLabel;
	}

	public String getLabelText() {
		return iLabel == null ? iName : ((DanLabel) iLabel.getComponent()).getText();
	}

	/** Beschriftung: Breite und horizontale Ausrichtung (SwingConstants) */
	public void setLabelAlignment(int pWidth, int pHorizontalAlignment) {
		if (iLabel != null) {
			GUIFactory.setComponentSize(iLabel.getComponent(), pWidth);
			((DanLabel) iLabel.getComponent()).setHorizontalAlignment(pHorizontalAlignment);
		}
	}

	/** Position fuer BasicPanel.buildBasicComponentsGUI: im Teilpanel pPanelName (BasicPanel.getBasicPanels), null: im Panel selbst */
	public void setGridbag(String pPanelName, int pX, int pY, int pWidth, int pHeight, int pFill) {
		iGridbagPanelName = pPanelName;
		iGridbag = new int[] { pX, pY, pWidth, pHeight, pFill };
	}

	public String getGridbagPanelName() {
		return iGridbagPanelName;
	}

	/** x, y, Breite, Hoehe, Fuellung; null, wenn keine Position gesetzt ist */
	public int[] getGridbag() {
		return iGridbag;
	}

	public void setModify(boolean pModify) {
		// Text components are made read-only. All other components are disabled instead.
		if (iComponent instanceof JTextComponent) {
			((JTextComponent) iComponent).setEditable(pModify);
		} else {
			iComponent.setEnabled(pModify);
		}
	}

	public void setVisible(boolean pVisible) {
		iComponent.setVisible(pVisible);
		if (iLabel != null) {
			iLabel.setVisible(pVisible);
		}
	}

	// ------------------------------------------------------------ Werte

	/** Setzt den Wert im Eingabeelement und merkt ihn sich als unveraendert */
	public void setValue(Object pValue) {
		setPreferredValue(pValue);
		// The remembered value is read back from the component, not taken from pValue. It is then
		// in the same converted form as getValue, which isValueChanged relies on. Empty text, for
		// example, is remembered as null.
		iValueSet = getValue();
		iChanged = false;
	}

	/** Setzt den Wert im Eingabeelement; er gilt als Aenderung, wenn er vom gemerkten abweicht */
	public void setPreferredValue(Object pValue) {
		// A checkbox gets a Boolean. convert turns it back into DanBoolBit for DanBoolBit columns.
		if (pValue instanceof ColumnDescription.DanBoolBit && iComponent instanceof DanCheckBox) {
			pValue = Boolean.valueOf(((ColumnDescription.DanBoolBit) pValue).booleanValue());
		}
		if (iComponent instanceof DanGuiEditElement) {
			((DanGuiEditElement) iComponent).setPreferredValue(pValue);
		} else if (iComponent instanceof JTextComponent) {
			((JTextComponent) iComponent).setText(pValue == null ? "" : pValue.toString());
		} else if (iComponent instanceof DanLabel) {
			((DanLabel) iComponent).setText(pValue == null ? "" : pValue.toString());
		}
	}

	/** Wert des Eingabeelements, passend zum Spaltentyp umgewandelt; eine Eingabe, die keine Zahl ist, meldet eine DanNumberFormatException */
	public Object getPreferredValue() throws DanException {
		try {
			return getValue();
		} catch (DanWrappedRunTimeException pEx) {
			// A number format error is unwrapped so the caller gets the checked exception. Other
			// wrapped errors pass on unchanged.
			if (pEx.getCause() instanceof DanNumberFormatException) {
				throw (DanNumberFormatException) pEx.getCause();
			}
			throw pEx;
		}
	}

	/** Wert des Eingabeelements, passend zum Spaltentyp umgewandelt */
	public Object getValue() {
		Object lValue = null;
		if (iComponent instanceof DanGuiEditElement) {
			try {
				lValue = ((DanGuiEditElement) iComponent).getPreferredValue();
			} catch (DanException pEx) {
				throw new DanWrappedRunTimeException(pEx);
			}
		} else if (iComponent instanceof JTextComponent) {
			String lText = ((JTextComponent) iComponent).getText();
			// Empty text becomes null, so a cleared field equals an empty column value.
			lValue = lText == null || lText.isEmpty() ? null : lText;
		}
		return convert(lValue);
	}

	private Object convert(Object pValue) {
		// Only String and Boolean values of fields bound to a column are converted. Every other
		// value is returned as it is.
		if (!(pValue instanceof String || pValue instanceof Boolean) || !isColumn()) {
			return pValue;
		}
		try {
			Class<?> lType = iTable.getTableDescription().getColumn(iName).getDatentyp();
			if (pValue instanceof Boolean) {
				if (ColumnDescription.DanBoolBit.class.equals(lType)) {
					return ((Boolean) pValue).booleanValue() ? ColumnDescription.DanBoolBit.TRUE : ColumnDescription.DanBoolBit.FALSE;
				}
				return pValue;
			}
			// A comma counts as the decimal point, so " 3,5 " becomes "3.5" for a Double column.
			// For a Long column, "3,5" fails and gives a DanNumberFormatException.
			String lText = ((String) pValue).trim().replace(',', '.');
			boolean lGanzzahl = Long.class.equals(lType) || Integer.class.equals(lType);
			try {
				if (Long.class.equals(lType)) {
					return Long.valueOf(lText);
				}
				if (Integer.class.equals(lType)) {
					return Integer.valueOf(lText);
				}
				if (Double.class.equals(lType)) {
					return Double.valueOf(lText);
				}
				if (BigDecimal.class.equals(lType)) {
					return new BigDecimal(lText);
				}
			} catch (NumberFormatException pEx) {
				// The flags passed depend on whether the column is a Long or Integer type.
				throw new DanWrappedRunTimeException(new DanNumberFormatException((String) pValue, !lGanzzahl, lGanzzahl));
			}
		} catch (DanWrappedRunTimeException pEx) {
			// This rethrow keeps the number error from being wrapped in IllegalStateException by
			// the next catch.
			throw pEx;
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
		// Strings for non-number columns are returned as typed, without trimming.
		return pValue;
	}

	public void clearValue() {
		if (iComponent instanceof DanGuiEditElement) {
			((DanGuiEditElement) iComponent).clearValue();
		} else if (iComponent instanceof JTextComponent) {
			((JTextComponent) iComponent).setText("");
		} else if (iComponent instanceof DanCheckBox) {
			((DanCheckBox) iComponent).setSelected(false);
		}
		iValueSet = getValue();
		iChanged = false;
	}

	/** Wert aus dem Datensatz ins Eingabeelement; ein Datensatz einer anderen Tabelle laesst das Feld, wie es ist */
	public void readFrom(BusinessObject pBusinessObject) {
		// A null record clears the field by setting null.
		if (isColumn() && (pBusinessObject == null || iTable.getBusinessObjectClass().isInstance(pBusinessObject))) {
			setValue(pBusinessObject == null ? null : pBusinessObject.getValue(iName));
		}
	}

	/** Wert aus dem Eingabeelement in den Datensatz */
	public void writeTo(BusinessObject pBusinessObject) {
		// Label fields only show a value and are never written back.
		if (isColumn() && !(iComponent instanceof DanLabel)) {
			pBusinessObject.setValue(iName, getValue());
		}
	}

	/** Wurde der Wert seit dem letzten Setzen geaendert (oder als geaendert gemeldet)? */
	public boolean isValueChanged() {
		// Either an action event or a difference from the remembered value counts as a change.
		// Input that cannot be converted throws here.
		return iChanged || !Objects.equals(iValueSet, getValue());
	}

	/** Setzt den zuletzt gesetzten Wert wieder ein (Aenderungen verwerfen) */
	public void resetValue() {
		// setValue reads the value back, so the remembered value stays the same.
		setValue(iValueSet);
	}

	/** Der aktuelle Wert gilt wieder als unveraendert */
	public void resetChangedFlag() {
		iValueSet = getValue();
		iChanged = false;
	}

	/** Eine Aenderung am Eingabeelement: das Feld gilt als geaendert */
	@Override
	public void actionPerformed(ActionEvent pEvent) {
		// Any action counts as a change, even if the value ends up equal. The mark lasts until
		// setValue, clearValue or resetChangedFlag.
		iChanged = true;
	}

	public void requestFocus() {
		iComponent.requestFocus();
	}
}
