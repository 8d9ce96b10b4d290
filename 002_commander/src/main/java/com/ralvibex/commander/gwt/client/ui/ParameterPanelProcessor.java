/*
 * Declares a single callback that takes a ParameterPanel to register.
 */
package com.ralvibex.commander.gwt.client.ui;

public interface ParameterPanelProcessor
{
    public void register(ParameterPanel pp);
}
