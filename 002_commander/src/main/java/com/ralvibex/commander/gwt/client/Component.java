/*
 * Defines the contract for a UI component: doInit builds its widget, and the error handler, log,
 * request manager and UI factory are supplied through setters and read back through getters.
 */
package com.ralvibex.commander.gwt.client;

import com.ralvibex.commander.client.CommanderRequestManager;
import com.ralvibex.commander.client.responses.CommanderErrorHandler;
import com.ralvibex.commander.gwt.client.ui.UIFactory;
import com.ralvibex.commander.gwt.client.util.Log;
import com.google.gwt.user.client.ui.Widget;

import org.jetbrains.annotations.Nullable;

public interface Component extends HasComponentContext, HasPresenterHandlers {
  /**
   * Builds the UI of this component.
   *
   * @return the UI widget, or null
   */
  @Nullable Widget doInit();

  CommanderErrorHandler getCommanderErrorHandler();

  Log getLog();

  CommanderRequestManager getRequestManager();

  UIFactory getUIFactory();

  /**
   * In ComponentBase, a null handler makes getCommanderErrorHandler return the component itself.
   */
  void setCommanderErrorHandler(CommanderErrorHandler commanderErrorHandler);

  void setLog(Log log);

  /**
   * ComponentBase forwards every doRequest call and getRequestFactory to this manager, so it must
   * be set before either is used.
   */
  void setRequestManager(CommanderRequestManager requestManager);

  void setUIFactory(UIFactory uiFactory);
}
