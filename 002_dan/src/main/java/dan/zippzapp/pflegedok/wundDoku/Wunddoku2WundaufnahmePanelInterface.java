package dan.zippzapp.pflegedok.wundDoku;

/** Ein Register der Wunddokumentation (neu), das ein Wundbild zeigt. */
public interface Wunddoku2WundaufnahmePanelInterface {

	/** Entfernt das Wundbild */
	void deleteWundButtonImage();
}
