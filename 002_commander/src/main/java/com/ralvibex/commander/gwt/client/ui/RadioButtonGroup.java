/*
 * Describes a group of radio buttons that exposes one String value, a name, an ID, an enabled
 * state and a widget. The per-radio methods for tab index, access key, focus and adding take a
 * value string to choose which radio they act on.
 */
package com.ralvibex.commander.gwt.client.ui;

import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.HasValue;

public interface RadioButtonGroup
    extends
        HasEnabled,
        HasId,
        HasName,
        HasValue<String>,
        HasWidget
{

    public void addRadio(String value, String caption);

    public int getTabIndex(String value);

    public boolean isEmptyStringValid();

    public void setAccessKey(String value, char key);

    public void setDefaultValue(String value);

    public void setFocus(String value, boolean focused);

    public void setTabIndex(String value, int index);

}
