package com.ralvibex.commander.gwt.client;

import com.ralvibex.commander.client.ChainedCallback;
import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.CommanderRequestManager;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.commander.client.responses.CommanderError;
import com.ralvibex.commander.client.responses.CommanderErrorHandler;
import com.ralvibex.commander.gwt.client.ui.UIFactory;
import com.ralvibex.commander.gwt.client.util.Log;
import com.google.gwt.core.client.GWT;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * This class provides a number of convenience methods for subclasses. These
 * methods act as a wrapper around other classes and components and lessen the
 * coupling of subclasses to other components of the system.
 */
public abstract class ComponentBase
        implements Component, CommanderErrorHandler {
  /**
   * Shared by all components, and null until the first setUIFactory call creates it.
   */
  public static ComponentBaseConstants I18N;
  private CommanderErrorHandler m_commanderErrorHandler;
  private CommanderRequestManager m_requestManager;
  private Log m_log;
  private ComponentContext m_context;

  private UIFactory m_uiFactory;

  /**
   * @param request
   */
  public void doRequest(@NotNull CommanderRequest<?> request) {
    // Requires setRequestManager to have been called first; the field is used without a null
    // check, here and in the overloads below.
    m_requestManager.doRequest(request);
  }

  /**
   * @param completionCallback
   * @param requests
   */
  public void doRequest(
          @NotNull ChainedCallback completionCallback,
          CommanderRequest<?>... requests) {
    m_requestManager.doRequest(completionCallback, requests);
  }

  /**
   * @param completionCallback
   * @param requests
   */
  public void doRequest(
          @NotNull ChainedCallback completionCallback,
          Collection<CommanderRequest<?>> requests) {
    m_requestManager.doRequest(completionCallback, requests);
  }

  /**
   * This method does nothing more than pass the error it receives to the
   * commander error handler of this component.
   *
   * @param error
   */
  public void handleError(CommanderError error) {
    // Forwards through the field, not through getCommanderErrorHandler(), so a handler must have
    // been set. Setting this component as its own handler makes this method call itself unless a
    // subclass overrides it.
    m_commanderErrorHandler.handleError(error);

    return;
  }

  /**
   * Does nothing by default; override to act when the component is bound.
   */
  public void onBind() {
  }

  /**
   * Does nothing by default; override to act when the view is hidden.
   */
  public void onHide() {
    return;
  }

  /**
   * Does nothing by default; override to reset the state of the component.
   */
  public void onReset() {
    return;
  }

  /**
   * Does nothing by default; override to act when the view is revealed.
   */
  public void onReveal() {
  }

  /**
   * Does nothing by default; override to act when the component is unbound.
   */
  public void onUnbind() {
    return;
  }

  /**
   * Get the CommanderErrorHandler object that was set on this (via {@link
   * #setCommanderErrorHandler(CommanderErrorHandler)}. If no
   * CommanderErrorHandler was ever set, or the CommanderErrorHandler null,
   * return...this.
   */
  public CommanderErrorHandler getCommanderErrorHandler() {
    // Falling back to this means the result is never null; a subclass that overrides handleError
    // then receives the errors.
    if (m_commanderErrorHandler == null) {
      return this;
    }

    return m_commanderErrorHandler;
  }

  public ComponentContext getComponentContext() {
    return m_context;
  }

  /**
   * Get a given parameter value from the GET parameters.
   *
   * @param parameterName
   *
   * @return null if the given parameter name isn't present, otherwise the
   *         string value
   */
  @NonNls public String getGetParameter(@NonNls String parameterName) {
    return (BrowserContext.getInstance().getGetParameter(parameterName));
  }

  public Log getLog() {
    return m_log;
  }

  /**
   * This method will return component parameters as set into the
   * ComponentContext object
   *
   * @param parameterName
   */
  @NonNls public String getParameter(@NonNls String parameterName) {
    // Requires setComponentContext to have been called first; getUniqueId has the same
    // requirement.
    return (m_context.getParameter(parameterName));
  }

  /**
   * Returns the CommanderRequestFactory of the request manager of this
   * component.
   */
  @NotNull public CommanderRequestFactory getRequestFactory() {
    return m_requestManager.getRequestFactory();
  }

  public CommanderRequestManager getRequestManager() {
    return m_requestManager;
  }

  public UIFactory getUIFactory() {
    // Each call makes sure the factory's CSS is injected; ensureInjected injects only once, so
    // repeated calls cost little. Requires setUIFactory to have been called first.
    m_uiFactory.getBundledResources().css().ensureInjected();

    return m_uiFactory;
  }

  public String getUniqueId() {
    return (m_context.getUniqueId());
  }

  /**
   * This method will set the commander error handler for this instance of
   * ComponentBase. Errors passed to handleError() are forwarded to it.
   *
   * @param commanderErrorHandler the CommanderErrorHandler to notify of errors.
   */
  public void setCommanderErrorHandler(
          CommanderErrorHandler commanderErrorHandler) {
    m_commanderErrorHandler = commanderErrorHandler;
  }

  public void setComponentContext(ComponentContext componentContext) {
    m_context = componentContext;
  }

  public void setLog(Log log) {
    m_log = log;
  }

  /**
   * Sets the request manager used by this component.
   *
   * @param requestManager the request manager
   */
  public void setRequestManager(CommanderRequestManager requestManager) {
    m_requestManager = requestManager;
  }

  public void setUIFactory(UIFactory uiFactory) {
    m_uiFactory = uiFactory;

    if (I18N == null) {
      // GWT.create goes through deferred binding and yields the constants for the current locale.
      I18N = GWT.create(ComponentBaseConstants.class);
    }
  }
}
