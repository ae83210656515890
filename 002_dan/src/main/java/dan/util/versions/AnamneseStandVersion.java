package dan.util.versions;

import dan.util.UtilTypAdapter;

/** Version des Formulars eines Anamnese-Stands (SIS), gespeichert als Nummer; Version 3 ist die aktuelle. */
public class AnamneseStandVersion extends UtilTypAdapter<Long> {

	public static final AnamneseStandVersion VERSION_1 = new AnamneseStandVersion(1);
	public static final AnamneseStandVersion VERSION_2 = new AnamneseStandVersion(2);
	public static final AnamneseStandVersion VERSION_3 = new AnamneseStandVersion(3);

	public AnamneseStandVersion(long pNummer) {
		// For example, new AnamneseStandVersion(2) stores 2L and shows "Version 2".
		super(AnamneseStandVersion.class, Long.valueOf(pNummer), "Version " + pNummer);
	}
}
