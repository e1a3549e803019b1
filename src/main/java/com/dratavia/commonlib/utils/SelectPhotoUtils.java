/*
 * Photo request codes all set bit 15. Bit 0 separates single from multi, bit 1 camera from pick,
 * and bit 2 marks crop.
 */
package com.dratavia.commonlib.utils;

public class SelectPhotoUtils {
	public class Request {
		public static final int REQUEST_SINGLE_CAMERA = 1 << 15;
		public static final int REQUEST_MULTI_CAMERA = 1 << 15 | 1 << 0;
		public static final int REQUEST_SINGLE_PICK = 1 << 15 | 1 << 1;
		/**
		 * This value is 32768 + 2 + 1 = 32771.
		 */
		public static final int REQUEST_MULTI_PICK = 1 << 15 | 1 << 1 | 1 << 0;
		public static final int REQUEST_CROP = 1 << 15 | 1 << 2;
	}
}
