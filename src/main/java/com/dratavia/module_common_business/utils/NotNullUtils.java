/*
 * Static helpers that treat null like empty, and treat a null view as a no-op.
 */
package com.dratavia.module_common_business.utils;

import android.widget.TextView;

import java.util.List;

/**
 * Null-safe checks for lists and text fields.
 */
public class NotNullUtils {

    public static boolean isListNull(List<?> list) {
        // The check short-circuits, so isEmpty is never called on null; both null and an empty
        // list count as null.
        return list == null || list.isEmpty();
    }

    public static boolean isListNotNull(List<?> list) {
        return !isListNull(list);
    }

    /** Sets the text, or an empty text when the value is null. */
    public static void setText(TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text == null ? "" : text);
    }
}
