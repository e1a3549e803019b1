/*
 * Checks IDCard.isIDCard on both lengths: an 18-digit number must end in its matching check
 * character, with X accepted in either case. The birth date it carries must exist. A 15-digit
 * number has no check character at all.
 */
package com.dratavia.module_common_business.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class IDCardTest {

    @Test
    fun eighteenDigitsNeedTheRightCheckDigit() {
        assertTrue(IDCard.isIDCard("440304199001011233"))
        assertTrue(IDCard.isIDCard("11010519491231002X"))
        assertTrue(IDCard.isIDCard("11010519491231002x"))
        assertFalse(IDCard.isIDCard("440304199001011234"))
        assertFalse(IDCard.isIDCard("110105194912310021"))
    }

    @Test
    fun birthDateMustExist() {
        // Month 02 with day 30 is no real date, so the number is refused.
        assertFalse(IDCard.isIDCard("440304199002301232"))
        assertFalse(IDCard.isIDCard("440304901301123"))
    }

    @Test
    fun fifteenDigitsHaveNoCheckDigit() {
        assertTrue(IDCard.isIDCard("440304900101123"))
        assertFalse(IDCard.isIDCard("44030490010112"))
        assertFalse(IDCard.isIDCard("44030490010112X"))
    }
}
