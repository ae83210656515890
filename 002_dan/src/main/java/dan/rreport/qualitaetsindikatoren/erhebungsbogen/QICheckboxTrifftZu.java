/*
 * A check box for one value of a bit field on the survey form: selected maps to TRIFFT_ZU and
 * unselected to null, so the form can read and write it like any other edit element.
 */
package dan.rreport.qualitaetsindikatoren.erhebungsbogen;

import dan.gui.DanCheckBox;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.Enum_TrifftZu;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.QIFeldTypEnum;

/** Ein Wert eines Bitfelds im Erhebungsbogen: gewaehlt "trifft zu", sonst ohne Angabe (null) */
public class QICheckboxTrifftZu extends DanCheckBox {

	private final QIFeldTypEnum iWert;

	public QICheckboxTrifftZu(QIFeldTypEnum pWert) {
		super(pWert.toString());
		iWert = pWert;
	}

	public QIFeldTypEnum getWert() {
		return iWert;
	}

	@Override
	public void setPreferredValue(Object pValue) {
		// Any value other than TRIFFT_ZU, null included, clears the box.
		setSelected(Enum_TrifftZu.TRIFFT_ZU.equals(pValue));
	}

	@Override
	public Object getPreferredValue() {
		return isSelected() ? Enum_TrifftZu.TRIFFT_ZU : null;
	}
}
