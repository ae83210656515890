/*
 * Checks that the converters map report enum constants to stored values and back. Integer
 * converters store the position of the constant in the list. The image-scale converter stores the
 * constant name. A null value reads back as null, and an unknown number or name throws
 * IllegalArgumentException.
 */
package dan.project.reporter.converting.objectToWrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dan.project.reporter.blueprint.defdata.BPRepDefRObjectAbstract;
import dan.project.reporter.blueprint.defdata.BPRepDefRObjectGraphicLine;
import dan.project.reporter.blueprint.defdata.BPRepDefRObjectImage;
import dan.project.reporter.blueprint.defdata.BPRepDefRObjectPaint;
import dan.project.reporter.blueprint.defdata.BPRepDefRObjectText;

import org.junit.jupiter.api.Test;

class WBRObjectTypeConvertersTest {

	/**
	 * JUnit's default lifecycle creates a new test instance for each test method, so every test
	 * gets its own converters.
	 */
	private final WBRObjectTypeConverters iConverters = new WBRObjectTypeConverters();

	@Test
	void integerConvertersStoreTheListPositionAndReadItBack() {
		// NONE is expected at position 2 of the alignment list.
		assertEquals(2, iConverters.getAlignmentConverter().getValue(BPRepDefRObjectAbstract.ALIGNMENT.NONE));
		assertEquals(BPRepDefRObjectAbstract.HORIZONTAL_ALIGNMENT.MITTE, iConverters.getHorizontalAlignmentConverter().getType(1));
		assertEquals(3, iConverters.getTextRotationConverter().getValue(BPRepDefRObjectText.TEXT_ROTATION.ROTATE_LEFT));
		assertEquals(BPRepDefRObjectGraphicLine.LINE_DIRECTION.ANY, iConverters.getLineDirectionConverter().getType(3));
		assertEquals(BPRepDefRObjectPaint.PAINT_TYPE.BARCODE39, iConverters.getPaintTypeConverter().getType(4));
		// The round trip getType(getValue(x)) must give back x for every paint type, so no two
		// constants may share a stored position.
		for (BPRepDefRObjectPaint.PAINT_TYPE lType : BPRepDefRObjectPaint.PAINT_TYPE.values()) {
			assertEquals(lType, iConverters.getPaintTypeConverter().getType(iConverters.getPaintTypeConverter().getValue(lType)));
		}
	}

	@Test
	void imageScaleIsStoredByName() {
		WBRObjectTypeConverter<String, BPRepDefRObjectImage.IMAGE_SCALE> lConverter = iConverters.getImageScaleConverter();
		assertEquals("RESIZE_WRAP", lConverter.getValue(BPRepDefRObjectImage.IMAGE_SCALE.RESIZE_WRAP));
		assertEquals(BPRepDefRObjectImage.IMAGE_SCALE.NO_FIT_STRETCH_TO_FIT, lConverter.getType("NO_FIT_STRETCH_TO_FIT"));
	}

	@Test
	void unknownValuesAreRefused() {
		assertNull(iConverters.getAlignmentConverter().getType(null));
		// Position 3 is expected to lie outside the alignment list.
		assertThrows(IllegalArgumentException.class, () -> iConverters.getAlignmentConverter().getType(3));
		// The image-scale converter accepts only constant names, so even a numeric string like "2"
		// is refused.
		assertThrows(IllegalArgumentException.class, () -> iConverters.getImageScaleConverter().getType("2"));
	}
}
