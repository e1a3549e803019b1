/*
 * Checks the pattern first, then the birth date, and, for 18 digits only, a weighted checksum of
 * the first 17 digits. The input is trimmed and upper-cased, so a lower-case x or surrounding
 * spaces still pass; null gives false.
 */
package com.dratavia.module_common_business.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a resident identity card number: 18 digits (the last may be X) with a valid birth date
 * and check digit, or the older 15-digit form with a valid birth date.
 */
public class IDCard {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isIDCard(String id) {
        if (id == null) {
            return false;
        }
        id = id.trim().toUpperCase(Locale.ROOT);
        if (id.matches("\\d{15}")) {
            // Digits 7 to 12 are a six-digit date that gets a 19 prefix, so 800101 becomes
            // 19800101.
            return isDate("19" + id.substring(6, 12));
        }
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        if (!isDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a sum of 24 gives 24 % 11 = 2, which selects 'X' from CHECK_CODES, so the last
        // character must be X.
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Strict parsing rejects a date such as 19990231 instead of rolling it over into March; a
        // date after today also fails.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return date != null && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
