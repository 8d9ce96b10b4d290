package com.ralvibex.commander.gwt.client.ui;

import com.ralvibex.commander.gwt.client.util.Log;

/**
 * Interface for a logger which exposes a visual widget synchronized with the logging activity.
 *
 */
public interface FormattedLogger extends Log, HasWidget, HasId
{
}
