/*
 * Checks that DanRBookGenerator.toText prints a DanDate with its time when the column is
 * PERS_FIBU_TIMESTP, taken from the Person table description.
 */
package dan.project.reporter.core.page;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import dan.danReport.model.BusinessObjectColumn;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;
import dan.util.DanDate;

class DanRBookGeneratorTest {

	/** Eine Datumsspalte, die die Uhrzeit speichert (Zeitpunkt des Fibu-Exports), wird mit Uhrzeit gedruckt */
	@Test
	void datumsspalteMitUhrzeit() throws Exception {
		// The column is built from Person's table metadata, so the format chosen by toText follows
		// that column's own definition.
		BusinessObjectColumn lSpalte = new BusinessObjectColumn(BusinessObject.getTableDescription(Person.class).getColumn("PERS_FIBU_TIMESTP"));

		// Input and expected text use the same pattern, so a dropped hour or minute part shows up
		// as a mismatch.
		assertEquals("03.04.2024 14:35", DanRBookGenerator.toText(new DanDate("03.04.2024 14:35", "dd.MM.yyyy HH:mm"), lSpalte));
	}
}
