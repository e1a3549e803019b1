/*
 * Class with no members and no behaviour.
 */
package com.dratavia.commonlib;

public class GtKitManager {
}
