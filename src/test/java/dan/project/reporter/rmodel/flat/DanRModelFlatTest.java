/*
 * Builds a main model whose row 0 holds two sub-models of different lengths and a number, and
 * whose row 1 holds only a client name. It checks that DanRModelFlat puts the sub-model rows side
 * by side and repeats the values of the main row on each flat row.
 */
package dan.project.reporter.rmodel.flat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.implementation.DanRColumnDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefault;

import org.junit.jupiter.api.Test;

class DanRModelFlatTest {

	@Test
	void subModelsBecomeRowsBesideEachOtherWithTheRowValuesRepeated() throws Exception {
		DanRModelDefDefault lMainDef = new DanRModelDefDefault("Main");
		lMainDef.addColumnDef(new DanRColumnDefDefault("Mandant", String.class));
		DanRModelDefDefault lArtDef = new DanRModelDefDefault("Art");
		lArtDef.addColumnDef(new DanRColumnDefDefault("Pflegeart", String.class));
		lMainDef.addColumnDef(lArtDef);
		DanRModelDefDefault lNoteDef = new DanRModelDefDefault("Note");
		lNoteDef.addColumnDef(new DanRColumnDefDefault("Text", String.class));
		lMainDef.addColumnDef(lNoteDef);
		lMainDef.addColumnDef(new DanRColumnDefDefault("Summe", Double.class));

		DanRModelDefault lMain = new DanRModelDefault(lMainDef);
		DanRModelDefault lArten = new DanRModelDefault(lArtDef);
		lArten.setValueAt("vollstationär", 0, "Pflegeart");
		lArten.setValueAt("Kurzzeit", 1, "Pflegeart");
		lArten.setValueAt("Tagespflege", 2, "Pflegeart");
		DanRModelDefault lNotes = new DanRModelDefault(lNoteDef);
		lNotes.setValueAt("geprüft", 0, "Text");
		lMain.setValueAt("Haus A", 0, "Mandant");
		lMain.setValueAt(lArten, 0, lArtDef);
		lMain.setValueAt(lNotes, 0, lNoteDef);
		lMain.setValueAt(3.5d, 0, "Summe");
		lMain.setValueAt("Haus B", 1, "Mandant");

		// Row 0 has three Art rows and one Note row, so it gives three flat rows. Row 1 has no
		// sub-models and gives one, for 4 rows in all. The columns Mandant, Pflegeart, Text and
		// Summe replace the two sub-model columns, for 4 columns.
		DanRModel lFlat = new DanRModelFlat(lMain);

		assertEquals(4, lFlat.getModelDef().getColumnCount());
		assertEquals(4, lFlat.getRowCount());
		assertEquals("Haus A", lFlat.getValueAt(2, "Mandant"));
		assertEquals("Tagespflege", lFlat.getValueAt(2, "Pflegeart"));
		// The main row's Summe is repeated on the third flat row of Haus A.
		assertEquals(3.5d, lFlat.getValueAt(2, "Summe"));
		assertEquals("geprüft", lFlat.getValueAt(0, "Text"));
		// Note has only one row, so Text is null from the second flat row of Haus A on.
		assertNull(lFlat.getValueAt(1, "Text"));
		// Flat row 3 is the only row of Haus B, and column index 0 is Mandant.
		assertEquals("Haus B", lFlat.getValueAt(3, 0));
		// Haus B has no Art model, so Pflegeart stays null.
		assertNull(lFlat.getValueAt(3, "Pflegeart"));
	}
}
