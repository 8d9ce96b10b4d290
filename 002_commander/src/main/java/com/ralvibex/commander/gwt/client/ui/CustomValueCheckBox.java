package com.ralvibex.commander.gwt.client.ui;

import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.HasValue;

/**
 * Unlike a plain check box, the value is a string: one of getCheckedValue or getUncheckedValue,
 * not a boolean.
 */
public interface CustomValueCheckBox extends HasEnabled, HasId, HasName, HasValue<String>, HasWidget {
    String getCheckedValue();

    String getUncheckedValue();

    /**
     * Sets whether the check box is initially checked to reset the checked state when the check
     * box's form is reset.
     */
    void setInitiallyChecked(boolean checked);
}
