/*
 * Category base offsets start at 1, then go up in steps of five: 5, 10, 15.
 */
package com.dratavia.commonlib.utils;

public class Shift {
	//begin from 1
	public static final int ACTIVITY = 1;
	public static final int FRAGMENT = 5;
	public static final int VIEW = 10;
	public static final int UTILS = 15;
}
