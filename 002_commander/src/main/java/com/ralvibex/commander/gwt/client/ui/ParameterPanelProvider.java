/*
 * Declares one accessor through which an object supplies its ParameterPanel.
 */
package com.ralvibex.commander.gwt.client.ui;

public interface ParameterPanelProvider
{
    ParameterPanel getParameterPanel();
}
