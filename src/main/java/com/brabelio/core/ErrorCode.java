package com.brabelio.core;

import java.util.HashMap;

/**
 * Error codes of the API.
 */
public enum ErrorCode {

	/**
	 * Success code
	 */
	SUCCESS                              (0),
	/**
	 * Failure. Not licensed.
	 */
	NOT_LICENSED                         (1),
	/**
	 * Failure. Feature not implemented yet.
	 */
	NOT_IMPLEMENTED_YET                  (2),
	/**
	 * Failure. Function has invalid parameter values.
	 */
	PARAMETER_HAS_INVALID_VALUE          (3),
	/**
	 * The object has invalid type
	 */
	INVALID_TYPE                         (4),
	/**
	 * The values are incompatible.
	 */
	VALUES_ARE_INCOMPATIBLE              (5),
	/**
	 * Failure. The object already has an owner.
	 */
	OWNER_ALREADY_ASSIGNED               (6),
	/**
	 * Owner is missing.
	 */
	OWNER_NOT_ASSIGNED                   (7),
	/**
	 * Failure. Cycle in a tree structure.
	 */
	CYCLIC_REFERENCE                     (8),
	/**
	 * Failure. Invalid bit count for the file format.
	 */
	INVALID_BITCOUNT_FOR_FORMAT          (9),
	/**
	 * Failure. Invalid header in the file format.
	 */
	INVALID_HEADER_FOR_FORMAT           (10),
	/**
	 * Failure. Invalid resolution value for the file format.
	 */
	INVALID_RESOLUTION_VALUE_FOR_FORMAT (11),
	/**
	 * Failure. Cannot determine the format of the image.
	 */
	CANT_DETECT_FORMAT                  (12),
	/**
	 * Failure. No suitable format found.
	 */
	CANT_FIND_FORMAT                    (13),
	/**
	 * Failure. Format already registered.
	 */
	FORMAT_ALREADY_ADDED                (14),
	/**
	 * Failure. Invalid compression.
	 */
	INVALID_COMPRESSION                 (15),
	/**
	 * Failure. Page doesn't exist.
	 */
	PAGE_NOT_PRESENT                    (16),
	/**
	 * Failure. Tile doesn't exist.
	 */
	TILE_NOT_PRESENT                    (17),
	/**
	 * Failure. Cannot read pixels.
	 */
	CANT_READ_PIXELS                    (18),
	/**
	 * Failure. The image has invalid dimensions.
	 */
	INVALID_IMAGE_DIMENSIONS            (19),
	/**
	 * Failure. The image tile has invalid dimensions.
	 */
	INVALID_IMAGE_TILE_DIMENSIONS       (20),
	/**
	 * Failure. Cannot save in the specified format.
	 */
	CANT_SAVE_FORMAT                    (21),
	/**
	 * Failure. Compressed data is invalid.
	 */
	INVALID_COMPRESSED_DATA             (22),
	/**
	 * Failure. Data stream is incomplete.
	 */
	DATA_STREAM_INCOMPLETE              (23),
	/**
	 * Failure. Look up table is invalid.
	 */
	INVALID_LOOK_UP_TABLE               (24),
	/**
	 * Failure. The image does not contain a thumbnail.
	 */
	THUMBNAIL_NOT_PRESENT               (25),
	/**
	 * Failure. Image processing function not applicable to the given page.
	 */
	IP_FUNCTION_NOT_APPLICABLE_TO_DIB   (26),
	/**
	 * Failure. PDF library generic error.
	 */
	PDF_FAILURE                         (27),
	/**
	 * Failure. JPEG2000 codec generic error.
	 */
	JPEG2K_FAILURE                      (28),
	/**
	 * Failure. TWAIN generic error.
	 */
	TWAIN_FAILURE                       (29),
	/**
	 * Failure. TWAIN operation was cancelled by user
	 */
	TWAIN_OPERATION_CANCELED            (30),
	/**
	 * TWAIN operation was cancelled by event
	 */
	TWAIN_OPERATION_CANCELED_BY_EVENT   (31),
	/**
	 * Failure. Recognition generic error.
	 */
	REC_FAILURE                         (32),
	/**
	 * Failure. Internal recognition engine error.
	 */
	REC_ENGINE_FAILURE                  (33),
	/**
	 * Failure. Cannot import given bitmap because it has zero dpi value.
	 */
	REC_ZERO_RESOLUTION                 (34),
	/**
	 * Failure. Internal failure.
	 */
	INTERNAL_FAILURE                    (35),
	/**
	 * Failure. Couldn't read profile
	 */
	CANT_READ_PROFILE                   (36),
	/**
	 * Failure. Profile conversion failed
	 */
	PROFILE_CONVERSION_FAILED           (37),
	/**
	 * Failure. The metadata is in wrong format
	 */
	WRONG_METADATA_FORMAT               (38),
	/**
	 * Failure. Can't load the requested library
	 */
	CANT_LOAD_LIBRARY                   (39),
	/**
	 * Failure. Requires 8bit gray-scale image with one channel
	 */
	REQUIRE_8BIT_GRAYSCALE_1CHANNEL     (40),
	/**
	 * Failure. Requires 8, 16 or 32bit gray-scale image with one channel
	 */
	REQUIRE_8_16_32BIT_GRAYSCALE_1CHANNEL (41),
	/**
	 * Failure. Invalid complex object
	 */
	INVALID_COMPLEX_OBJECT              (42),
	/**
	 * Failure. FFTW is not initialized
	 */
	FFTW_NOT_INITIALIZED                (43),
	/**
	 * Failure. Unknown spot color
	 */
	SPOT_COLOR_IS_UNKNOWN               (44),
	/**
	 * Failure. Cannot add color to color book
	 */
	CANT_ADD_COLOR_TO_COLORBOOK         (45),
	/**
	 * Failure. Cannot create color book
	 */
	CANT_CREATE_COLORBOOK               (46),
	/**
	 * Failure. MedC generic error
	 */
	MEDC_FAILURE                        (47),
	/**
	 * Failure. Barcode generic error
	 */
	BARCODE_FAILURE                     (48),
	/**
	 * Failure. Color spaces library is not loaded
	 */
	CMS_LIBRARY_NOT_LOADED              (49),
	/**
	 * Failure. Given argument has wrong value
	 */
	WRONG_ARGUMENT                      (50),
	/**
	 * Failure. Clipboard data error
	 */
	CLIPBOARD_DATA_ERROR                (51),
	/**
	 * Failure. XML error
	 */
	XML_ERROR                           (52),
	/**
	 * Failure. eof exception
	 */
	EOF_EXCEPTION                       (53),
	/**
	 * Failure. io exception
	 */
	IO_EXCEPTION                        (54),
	/**
	 * Failure. Operation is not supported
	 */
	NOT_SUPPORTED_EXCEPTION             (55);

	/**
	 * Numeric code of this constant. Codes are unique and run from 0 to 55 in declaration order.
	 * LicenseException indexes its message array by them, so new codes must stay below
	 * values().length.
	 */
	private int code;

	/**
	 * Code-to-constant lookup. It has no initializer on purpose: the constant constructors fill it
	 * before the enum's static initializers run, and an initializer would reset it to the default
	 * afterwards.
	 */
	private static HashMap codeMap;

	/**
	 * Created lazily on first use, which happens in the constructor of the first constant.
	 */
	private static synchronized HashMap getCodeMap() {
		if (codeMap == null) codeMap = new HashMap();
		return codeMap;
	}

	ErrorCode(int code) {
		this.code = code;
		// Each constant registers itself as it is built. A repeated code would make fromCode
		// return the later constant.
		getCodeMap().put(code, this);
	}

	public final int getCode() {
		return this.code;
	}

	/**
	 * Returns null for a code no constant carries, e.g. fromCode(56) or fromCode(-1).
	 */
	public static ErrorCode fromCode(int code) {
		return (ErrorCode) getCodeMap().get(code);
	}
}
