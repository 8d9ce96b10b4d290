/*
 * Describes an identifiable widget that accepts child widgets and reports an error message.
 */
package com.ralvibex.commander.gwt.client.ui;

import com.google.gwt.user.client.ui.Widget;

public interface SimpleErrorBox
    extends HasId, HasWidget
{
    public void add(Widget widget);

    public String getErrorMessage();
}
