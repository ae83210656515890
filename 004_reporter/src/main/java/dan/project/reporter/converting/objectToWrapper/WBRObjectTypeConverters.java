/*
 * Supplies one converter per report-object setting (alignment, horizontal alignment, text
 * rotation, line direction, image scale and paint type), each pairing a key type with an enum
 * type. Each getter creates its converter on first use as an anonymous subclass of
 * WBRObjectTypeConverter and returns that same instance on every later call. The anonymous
 * subclass only overrides buildList, which returns the enum constants in a fixed order. What the
 * base class does with that list is decided by WBRObjectTypeConverter itself.
 */
package dan.project.reporter.converting.objectToWrapper;

import dan.project.reporter.blueprint.defdata.BPRepDefRObjectAbstract;
import dan.project.reporter.blueprint.defdata.BPRepDefRObjectGraphicLine;
import dan.project.reporter.blueprint.defdata.BPRepDefRObjectImage;
import dan.project.reporter.blueprint.defdata.BPRepDefRObjectPaint;
import dan.project.reporter.blueprint.defdata.BPRepDefRObjectText;

import java.util.ArrayList;

public class WBRObjectTypeConverters {

	/**
	 * Each of these six fields stays null until its getter is first called on this instance, and
	 * afterwards keeps the converter that getter created.
	 */
	private WBRObjectTypeConverter<Integer, BPRepDefRObjectAbstract.ALIGNMENT> iAlignmentConverter;
	private WBRObjectTypeConverter<Integer, BPRepDefRObjectAbstract.HORIZONTAL_ALIGNMENT> iTextAlignmentConverter;
	private WBRObjectTypeConverter<Integer, BPRepDefRObjectText.TEXT_ROTATION> iTextRotationConverter;
	private WBRObjectTypeConverter<Integer, BPRepDefRObjectGraphicLine.LINE_DIRECTION> iLineDirectionConverter;
	/**
	 * The image scale converter is the only one declared with a String key; the other five use
	 * Integer keys.
	 */
	private WBRObjectTypeConverter<String, BPRepDefRObjectImage.IMAGE_SCALE> iImageScaleConverter;
	private WBRObjectTypeConverter<Integer, BPRepDefRObjectPaint.PAINT_TYPE> iPaintTypeConverter;

	/**
	 * Lazy creation: the null check means buildList is supplied once per WBRObjectTypeConverters
	 * instance, so two calls on the same instance return the identical converter object.
	 */
	public WBRObjectTypeConverter<Integer, BPRepDefRObjectAbstract.ALIGNMENT> getAlignmentConverter() {
		if (iAlignmentConverter == null) {
			iAlignmentConverter = new WBRObjectTypeConverter<Integer, BPRepDefRObjectAbstract.ALIGNMENT>() {
				@Override
				protected ArrayList<BPRepDefRObjectAbstract.ALIGNMENT> buildList() {
					// The list is built fresh inside buildList with the constants in insertion
					// order: X first, then Y, then NONE. Reordering or removing entries changes
					// the list the converter receives.
					ArrayList<BPRepDefRObjectAbstract.ALIGNMENT> lList = new ArrayList<BPRepDefRObjectAbstract.ALIGNMENT>();
					lList.add(BPRepDefRObjectAbstract.ALIGNMENT.X);
					lList.add(BPRepDefRObjectAbstract.ALIGNMENT.Y);
					lList.add(BPRepDefRObjectAbstract.ALIGNMENT.NONE);
					return lList;
				}
			};
		}
		return iAlignmentConverter;
	}

	/**
	 * The backing field is named iTextAlignmentConverter, but it holds the HORIZONTAL_ALIGNMENT
	 * converter returned here.
	 */
	public WBRObjectTypeConverter<Integer, BPRepDefRObjectAbstract.HORIZONTAL_ALIGNMENT> getHorizontalAlignmentConverter() {
		if (iTextAlignmentConverter == null) {
			iTextAlignmentConverter = new WBRObjectTypeConverter<Integer, BPRepDefRObjectAbstract.HORIZONTAL_ALIGNMENT>() {
				@Override
				protected ArrayList<BPRepDefRObjectAbstract.HORIZONTAL_ALIGNMENT> buildList() {
					ArrayList<BPRepDefRObjectAbstract.HORIZONTAL_ALIGNMENT> lList = new ArrayList<BPRepDefRObjectAbstract.HORIZONTAL_ALIGNMENT>();
					lList.add(BPRepDefRObjectAbstract.HORIZONTAL_ALIGNMENT.LINKSBUENDIG);
					lList.add(BPRepDefRObjectAbstract.HORIZONTAL_ALIGNMENT.MITTE);
					lList.add(BPRepDefRObjectAbstract.HORIZONTAL_ALIGNMENT.RECHTSBUENDIG);
					return lList;
				}
			};
		}
		return iTextAlignmentConverter;
	}

	public WBRObjectTypeConverter<Integer, BPRepDefRObjectText.TEXT_ROTATION> getTextRotationConverter() {
		if (iTextRotationConverter == null) {
			iTextRotationConverter = new WBRObjectTypeConverter<Integer, BPRepDefRObjectText.TEXT_ROTATION>() {
				@Override
				protected ArrayList<BPRepDefRObjectText.TEXT_ROTATION> buildList() {
					// Four rotation constants, starting with NONE and followed by the right, 180
					// and left rotations in that order.
					ArrayList<BPRepDefRObjectText.TEXT_ROTATION> lList = new ArrayList<BPRepDefRObjectText.TEXT_ROTATION>();
					lList.add(BPRepDefRObjectText.TEXT_ROTATION.NONE);
					lList.add(BPRepDefRObjectText.TEXT_ROTATION.ROTATE_RIGHT);
					lList.add(BPRepDefRObjectText.TEXT_ROTATION.ROTATE_180);
					lList.add(BPRepDefRObjectText.TEXT_ROTATION.ROTATE_LEFT);
					return lList;
				}
			};
		}
		return iTextRotationConverter;
	}

	public WBRObjectTypeConverter<Integer, BPRepDefRObjectGraphicLine.LINE_DIRECTION> getLineDirectionConverter() {
		if (iLineDirectionConverter == null) {
			iLineDirectionConverter = new WBRObjectTypeConverter<Integer, BPRepDefRObjectGraphicLine.LINE_DIRECTION>() {
				@Override
				protected ArrayList<BPRepDefRObjectGraphicLine.LINE_DIRECTION> buildList() {
					// Four direction constants: HORIZONTAL, VERTIKAL, AUTO, ANY.
					ArrayList<BPRepDefRObjectGraphicLine.LINE_DIRECTION> lList = new ArrayList<BPRepDefRObjectGraphicLine.LINE_DIRECTION>();
					lList.add(BPRepDefRObjectGraphicLine.LINE_DIRECTION.HORIZONTAL);
					lList.add(BPRepDefRObjectGraphicLine.LINE_DIRECTION.VERTIKAL);
					lList.add(BPRepDefRObjectGraphicLine.LINE_DIRECTION.AUTO);
					lList.add(BPRepDefRObjectGraphicLine.LINE_DIRECTION.ANY);
					return lList;
				}
			};
		}
		return iLineDirectionConverter;
	}

	public WBRObjectTypeConverter<String, BPRepDefRObjectImage.IMAGE_SCALE> getImageScaleConverter() {
		if (iImageScaleConverter == null) {
			iImageScaleConverter = new WBRObjectTypeConverter<String, BPRepDefRObjectImage.IMAGE_SCALE>() {
				@Override
				protected ArrayList<BPRepDefRObjectImage.IMAGE_SCALE> buildList() {
					// Ten scale constants are added in the exact order written below, from FIT to
					// NO_FIT_STRETCH_TO_FIT.
					ArrayList<BPRepDefRObjectImage.IMAGE_SCALE> lList = new ArrayList<BPRepDefRObjectImage.IMAGE_SCALE>();
					lList.add(BPRepDefRObjectImage.IMAGE_SCALE.FIT);
					lList.add(BPRepDefRObjectImage.IMAGE_SCALE.FIT_LARGE);
					lList.add(BPRepDefRObjectImage.IMAGE_SCALE.FIT_SMALL);
					lList.add(BPRepDefRObjectImage.IMAGE_SCALE.RESIZE_100_NO_WRAP);
					lList.add(BPRepDefRObjectImage.IMAGE_SCALE.RESIZE_NO_WRAP);
					lList.add(BPRepDefRObjectImage.IMAGE_SCALE.RESIZE_TO_FIT);
					lList.add(BPRepDefRObjectImage.IMAGE_SCALE.RESIZE_TO_FIT_INTERNAL);
					lList.add(BPRepDefRObjectImage.IMAGE_SCALE.RESIZE_WRAP);
					lList.add(BPRepDefRObjectImage.IMAGE_SCALE.NO_FIT_RESIZE_IF_NEED);
					lList.add(BPRepDefRObjectImage.IMAGE_SCALE.NO_FIT_STRETCH_TO_FIT);
					return lList;
				}
			};
		}
		return iImageScaleConverter;
	}

	public WBRObjectTypeConverter<Integer, BPRepDefRObjectPaint.PAINT_TYPE> getPaintTypeConverter() {
		if (iPaintTypeConverter == null) {
			iPaintTypeConverter = new WBRObjectTypeConverter<Integer, BPRepDefRObjectPaint.PAINT_TYPE>() {
				@Override
				protected ArrayList<BPRepDefRObjectPaint.PAINT_TYPE> buildList() {
					// Five paint types, with OBJECT first and BARCODE39 last.
					ArrayList<BPRepDefRObjectPaint.PAINT_TYPE> lList = new ArrayList<BPRepDefRObjectPaint.PAINT_TYPE>();
					lList.add(BPRepDefRObjectPaint.PAINT_TYPE.OBJECT);
					lList.add(BPRepDefRObjectPaint.PAINT_TYPE.LINE_BAR);
					lList.add(BPRepDefRObjectPaint.PAINT_TYPE.LINE_BAR_HEADER);
					lList.add(BPRepDefRObjectPaint.PAINT_TYPE.QR_CODE);
					lList.add(BPRepDefRObjectPaint.PAINT_TYPE.BARCODE39);
					return lList;
				}
			};
		}
		return iPaintTypeConverter;
	}
}
