/*
 * Extends IsWidget with a getWidget method returning a GWT Widget.
 */
package com.ralvibex.commander.gwt.client.ui;

import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

public interface HasWidget extends IsWidget
{
	public Widget getWidget();
}
