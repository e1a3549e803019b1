/*
 * Lists three update-flow states, CHECK, SKIP and FINISH, with no behaviour.
 */
package com.dratavia.ideallife.updater;

public enum UpdateState {
	CHECK,
	SKIP,
	FINISH

}
