/*
 * Describes an identifiable widget that holds one content widget and has a settable secondary
 * title.
 */
package com.ralvibex.commander.gwt.client.ui;

import com.google.gwt.user.client.ui.Widget;

public interface TitledPanel
    extends HasWidget, HasId
{

    public void setContentWidget(Widget widget);

    public void setSecondaryTitle(String title);

}
