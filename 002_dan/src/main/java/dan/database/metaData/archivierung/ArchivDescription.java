package dan.database.metaData.archivierung;

import dan.database.QueryDefinition;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilder;
import dan.stammdaten.businessObjects.BusinessObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.function.BiFunction;
import java.util.function.Supplier;

/**
 * Wie die Zeilen einer Tabelle beim Archivieren eines Bewohners ins Archiv kommen: je Spalte ein
 * Builder (Spalte null: der Builder waehlt seine Spalten selbst), die Bedingung fuer die Zeilen
 * eines Bewohners, die beim Verbinden gelesenen Spalten und was nach dem Loeschen laeuft.
 */
public class ArchivDescription {

	/**
	 * Keyed by column in insertion order; a second builder for the same column replaces the first.
	 */
	private final LinkedHashMap<String, ArchivColumnHandlerBuilder> iColumnHandlerBuilder = new LinkedHashMap<>();
	/**
	 * Builders without a column, kept in the order added; none replaces another.
	 */
	private final ArrayList<ArchivColumnHandlerBuilder> iEigeneSpaltenBuilder = new ArrayList<>();
	/**
	 * All conditions added are kept; none replaces another.
	 */
	private final ArrayList<BiFunction<QueryDefinition, BusinessObject, String>> iBuildWhereBewohnerFunctions = new ArrayList<>();
	private Supplier<ArrayList<String>> iBuildWantedColumnsOnJoinSupplier;
	/**
	 * The two after-delete hooks are held separately; setting one leaves the other unchanged.
	 */
	private Runnable iBuildAfterDeleteRunnable;
	private AbstractBuildAfterDeleteRunnable iBuildAfterDeleteArchivRunnable;
	private ArchivZuLongTextMapping iLongTextMapping;

	/** Der Builder fuer die Spalte pSpalte; ohne Spalte (null) einer, der seine Spalten selbst waehlt */
	public void addColumnHandlerBuilder(String pSpalte, ArchivColumnHandlerBuilder pBuilder) {
		if (pSpalte == null) {
			iEigeneSpaltenBuilder.add(pBuilder);
		} else {
			iColumnHandlerBuilder.put(pSpalte, pBuilder);
		}
	}

	/** Die Bedingung auf die Zeilen des Bewohners (aus Abfrage und Bewohner) */
	public void addBuildWhereBewohnerFunction(BiFunction<QueryDefinition, BusinessObject, String> pFunction) {
		iBuildWhereBewohnerFunctions.add(pFunction);
	}

	/** Die Spalten, die gelesen werden, wenn die Tabelle an eine archivierte Zeile gebunden wird */
	public void setBuildWantedColumnsOnJoinSupplier(Supplier<ArrayList<String>> pSupplier) {
		iBuildWantedColumnsOnJoinSupplier = pSupplier;
	}

	/** Laeuft, nachdem die archivierten Zeilen geloescht sind */
	public void setBuildAfterDeleteRunnable(Runnable pRunnable) {
		iBuildAfterDeleteRunnable = pRunnable;
	}

	public void setBuildAfterDeleteRunnable(AbstractBuildAfterDeleteRunnable pRunnable) {
		iBuildAfterDeleteArchivRunnable = pRunnable;
	}

	/** Welche archivierten Spalten als Langtext gezeigt werden */
	public void setLongTextMapping(ArchivZuLongTextMapping pMapping) {
		iLongTextMapping = pMapping;
	}
}
