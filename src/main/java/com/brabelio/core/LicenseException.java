/*
 * Unchecked exception carrying an ErrorCode. The constructor is private, so it is thrown only
 * through the two static fail methods. fail(ErrorCode) takes a default message from a static table
 * indexed by the code's numeric value, while fail(ErrorCode, String) uses the caller's text
 * instead.
 */
package com.brabelio.core;

public final class LicenseException extends RuntimeException {

	/**
	 * Always overwritten by the constructor, so the code-0 default set here is never what
	 * getErrorCode reports.
	 */
	private ErrorCode errorCode = ErrorCode.fromCode(0);
	/**
	 * Sized by the number of constants and indexed by getCode(). This works because the codes run
	 * densely from 0 with no gaps; a code at or above the constant count would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String[] messages = new String[ErrorCode.values().length];

	static {
		// Codes without an entry here, such as SUCCESS, WRONG_ARGUMENT, XML_ERROR or IO_EXCEPTION,
		// stay null, so fail(code) for them throws with a null message.
		messages[ErrorCode.INTERNAL_FAILURE.getCode()] = "Prizm Service internal failure.";
		messages[ErrorCode.NOT_LICENSED.getCode()] = "Prizm Service not licensed.";
		messages[ErrorCode.NOT_IMPLEMENTED_YET.getCode()] = "Feature not implemented yet.";
		messages[ErrorCode.PARAMETER_HAS_INVALID_VALUE.getCode()] = "Errors for incoming parameters.";
		messages[ErrorCode.INVALID_TYPE.getCode()] = "Objects of such types are not allowed to be operated.";
		messages[ErrorCode.VALUES_ARE_INCOMPATIBLE.getCode()] = "Value of one type can't be confronted with value of another type.";
		messages[ErrorCode.OWNER_ALREADY_ASSIGNED.getCode()] = "Object already has owner/parent in parent-child relationships.";
		messages[ErrorCode.OWNER_NOT_ASSIGNED.getCode()] = "Object has no owner in parent-child relationships.";
		messages[ErrorCode.CYCLIC_REFERENCE.getCode()] = "In tree structures cycles not allowed.";
		messages[ErrorCode.INVALID_BITCOUNT_FOR_FORMAT.getCode()] = "Invalid bit count for file format.";
		messages[ErrorCode.INVALID_HEADER_FOR_FORMAT.getCode()] = "Invalid header in file format.";
		messages[ErrorCode.CANT_DETECT_FORMAT.getCode()] = "File format unrecognized.";
		messages[ErrorCode.CANT_FIND_FORMAT.getCode()] = "Failed to find requested format.";
		messages[ErrorCode.FORMAT_ALREADY_ADDED.getCode()] = "Format already registered.";
		messages[ErrorCode.INVALID_COMPRESSION.getCode()] = "Invalid compression.";
		messages[ErrorCode.PAGE_NOT_PRESENT.getCode()] = "Page not exist.";
		messages[ErrorCode.TILE_NOT_PRESENT.getCode()] = "Tile not exist.";
		messages[ErrorCode.CANT_READ_PIXELS.getCode()] = "Unable to read pixels.";
		messages[ErrorCode.INVALID_IMAGE_DIMENSIONS.getCode()] = "Image has invalid dimensions.";
		messages[ErrorCode.INVALID_IMAGE_TILE_DIMENSIONS.getCode()] = "Image tile has invalid dimensions.";
		messages[ErrorCode.CANT_SAVE_FORMAT.getCode()] = "Unable to save in specified format.";
		messages[ErrorCode.INVALID_COMPRESSED_DATA.getCode()] = "Compressed data is invalid.";
		messages[ErrorCode.DATA_STREAM_INCOMPLETE.getCode()] = "Data stream is incomplete.";
		messages[ErrorCode.INVALID_LOOK_UP_TABLE.getCode()] = "Look up table is invalid.";
		messages[ErrorCode.THUMBNAIL_NOT_PRESENT.getCode()] = "This image does not contain a thumbnail.";
		messages[ErrorCode.IP_FUNCTION_NOT_APPLICABLE_TO_DIB.getCode()] = "Image processing function not applicable to given page.";
		messages[ErrorCode.PDF_FAILURE.getCode()] = "PDF library generic failure.";
		messages[ErrorCode.JPEG2K_FAILURE.getCode()] = "JPEG2k generic failure.";
		messages[ErrorCode.TWAIN_FAILURE.getCode()] = "TWAIN generic failure.";
		messages[ErrorCode.TWAIN_OPERATION_CANCELED.getCode()] = "Operation canceled by user.";
		messages[ErrorCode.REC_FAILURE.getCode()] = "Recognition generic failure.";
		messages[ErrorCode.REC_ENGINE_FAILURE.getCode()] = "Recognition engine failure.";
		messages[ErrorCode.REC_ZERO_RESOLUTION.getCode()] = "Cannot import an image with zero resolution.";
		messages[ErrorCode.WRONG_METADATA_FORMAT.getCode()] = "Wrong metadata format.";
		messages[ErrorCode.CANT_LOAD_LIBRARY.getCode()] = "Cannot load the library.";
		messages[ErrorCode.REQUIRE_8BIT_GRAYSCALE_1CHANNEL.getCode()] = "Require 8bit gray-scale image with one channel";
		messages[ErrorCode.REQUIRE_8_16_32BIT_GRAYSCALE_1CHANNEL.getCode()] = "Require 8, 16 or 32bit gray-scale image with one channel";
		messages[ErrorCode.INVALID_COMPLEX_OBJECT.getCode()] = "Invalid complex object.";
		messages[ErrorCode.FFTW_NOT_INITIALIZED.getCode()] = "Support for FFTW is not initialized!";
		messages[ErrorCode.SPOT_COLOR_IS_UNKNOWN.getCode()] = "Spot color of extra channel is unknown.";
		messages[ErrorCode.MEDC_FAILURE.getCode()] = "MedC generic failure.";
		messages[ErrorCode.CMS_LIBRARY_NOT_LOADED.getCode()] = "Color Spaces DLL is not loaded.";
		messages[ErrorCode.NOT_SUPPORTED_EXCEPTION.getCode()] = "The operation is not supported";
	}

	/**
	 * Returns the code passed to fail.
	 */
	public final ErrorCode getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Never returns normally; the message comes from the table and is null for codes that have no
	 * entry.
	 */
	public static void fail(ErrorCode errorCode) {
		throw new LicenseException(errorCode, messages[errorCode.getCode()]);
	}

	/**
	 * Lets the caller supply the text, which matters for codes with no default message; the text
	 * is used exactly as given.
	 */
	public static void fail(ErrorCode errorCode, String errorMessage) {
		throw new LicenseException(errorCode, errorMessage);
	}

	private LicenseException(ErrorCode errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
	}

	private static final long serialVersionUID = 1L;
}
