package dan.zippzapp.anamnese.sis.logik;

/** Ein Teil der SIS-Maske: zeigt eine SIS (null: leer), traegt seine Eingaben in eine SIS ein und frischt seinen Zustand auf. */
public interface SISPanelDataListener {

	void setSISInGUI(SIS pSIS);

	/**
	 * The given SIS is the target. This part's inputs are written into it.
	 */
	void fillSISFromGUI(SIS pSIS);

	void updatePanel();
}
