package com.ralvibex.commander.gwt.client.util;

import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.Widget;

import org.jetbrains.annotations.Nullable;

/**
 *
 * A class for useful operations on Widgets.
 */
public class WidgetUtil {
    /**
     * @param w  the widget to extract the value from
     *
     * @return the value of the widget, if it's a string, otherwise null
     */
    @Nullable
    public static String getStringValue(Widget w) {
        String result = null;

        // A null widget fails instanceof, so null is returned. A non-string value, such as a
        // CheckBox's Boolean, also gives null rather than its text.
        if (w instanceof HasValue<?>) {
            HasValue<?> hasValue = (HasValue<?>) w;
            Object value = hasValue.getValue();
            if (value instanceof String) {
                result = (String) value;
            }
        }

        return result;
    }

    public static final int PICKERLIMIT = 20;
}
