/*
 * Chooses between a JSON and an XML request manager and builds one asynchronously for the caller.
 * request() reads the "useJson" choice from the URL, or else from a cookie, and the server version
 * from the page. It then registers a bus handler keyed by a unique id and asks LoadFactoryService
 * to load the matching factory. On success it fires a request event carrying that id. When a ready
 * event with the same id arrives, the handler wraps the returned service, hands it to the callback
 * on a deferred command and removes itself. The id counter lives on the window-level ec object,
 * which setSessionId also writes to.
 */
package com.ralvibex.commander.gwt.client;

import com.ralvibex.commander.client.CommanderRequestManager;
import com.ralvibex.commander.client.util.StringUtil;
import com.ralvibex.commander.gwt.client.protocol.json.CommanderRequestManagerImpl;
import com.ralvibex.commander.gwt.client.protocol.xml.ServiceCommanderRequestManagerImpl;
import com.ralvibex.commander.gwt.client.protocol.xml.WrappedCommanderRequestManagerImpl;
import com.ralvibex.commander.gwt.client.util.VersionNumberUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Cookies;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CommanderRequestManagerService {
  private static CommanderRequestManagerService s_instance;

  /**
   * Put in a request for a {@link CommanderRequestManager}. The callback will
   * be notified when the request has been satisfied.
   *
   * @param bus
   * @param callback
   */
  public void request(
          @NotNull EventBus bus, @NotNull final RequestManagerReadyHandler callback) {
    // The counter is shared across the page, so the third request yields "requestManager3".
    // Handlers compare this id to ignore ready events meant for other requests.
    final String uniqueId = "requestManager" + getUniqueCounter();
    // BrowserContext.get checks the context parsed from the path first and falls back to the GET
    // parameter.
    String useJsonString = BrowserContext.getInstance().get("useJson");
    // With neither a parameter nor a cookie, JSON is preferred, but it is still only used if the
    // server supports it.
    boolean useJsonBool = true;

    // An explicit parameter wins and is saved to the cookie, so later pages without the parameter
    // keep the choice. Any value other than "1" or "true" selects XML; for example "yes" gives
    // false and cookie "0".
    if (!StringUtil.isEmpty(useJsonString)) {
      if ("1".equals(useJsonString) || "true".equals(useJsonString)) {
        useJsonBool = true;

        Cookies.setCookie("useJson", "1");
      } else {
        useJsonBool = false;

        Cookies.setCookie("useJson", "0");
      }
    } else if (!StringUtil.isEmpty(Cookies.getCookie("useJson"))) {
      // The stored cookie is rewritten in the normalized form "1" or "0".
      useJsonString = Cookies.getCookie("useJson");

      if ("1".equals(useJsonString) || "true".equals(useJsonString)) {
        useJsonBool = true;

        Cookies.setCookie("useJson", "1");
      } else {
        useJsonBool = false;

        Cookies.setCookie("useJson", "0");
      }
    }

    // JSON needs a readable server version of at least 4.2.0.0. With no version on the page, XML
    // is used whatever useJson says.
    boolean jsonSupported = false;
    String serverVersion = getServerVersion();

    if (!StringUtil.isEmpty(serverVersion)) {
      VersionNumberUtil versionNumber = new VersionNumberUtil(serverVersion);
      jsonSupported =
              versionNumber.isNewerThanOrCompatibleWith(new VersionNumberUtil(
                      4, 2, 0, 0
              ));
    }

    // A one-element array lets the anonymous handlers read and clear the shared registration. Null
    // means the request is finished or has failed.
    final HandlerRegistration[] registration = new HandlerRegistration[1];

    if (useJsonBool && jsonSupported) {
      requestJsonRequestManager(bus, callback, uniqueId, registration);
    } else {
      requestXmlRequestManager(bus, callback, uniqueId, registration);
    }
  }

  public static CommanderRequestManagerService get() {
    if (s_instance == null) {
      s_instance = new CommanderRequestManagerService();
    }

    return (s_instance);
  }

  public static void set(CommanderRequestManagerService instance) {
    s_instance = instance;
  }

  private static void requestJsonRequestManager(
          @NotNull final EventBus bus, @NotNull
  final RequestManagerReadyHandler callback,
          @NonNls final String uniqueId, final HandlerRegistration[] registration
  ) {
    // The handler is added before the factory load starts, so a ready event fired later by the
    // loaded factory cannot be missed.
    registration[0] = bus.addHandler(
            JsonRequestManagerReadyEventImpl.TYPE, new JsonRequestManagerReadyEventHandler() {
        public void onRequestManagerReady(@NotNull final JsonRequestManagerReadyEvent event) {
          // The null check stops a second matching event from building another manager after the
          // handler has been cleared.
          if ((registration[0] != null)
                  && event.getUniqueId().equals(uniqueId)) {
            final CommanderRequestManagerImpl normalManager =
                    new CommanderRequestManagerImpl(event
                            .asCommanderRequestService());
            final CommanderRequestManager requestManager =
                    new WrappedCommanderRequestManagerImpl(normalManager);

            event.asCommanderRequestService();

            // The callback runs on a deferred command, after the current event dispatch has
            // returned.
            Scheduler.get().scheduleDeferred(new Command() {
                public void execute() {
                  callback.onRequestManagerReady(requestManager);
                }
              }
            );

            // Removing the handler after the first match makes it one-shot.
            registration[0].removeHandler();
            registration[0] = null;
          }
        }
      }
    );

    // On failure a log entry is written and the handler is removed; the callback is never invoked.
    LoadFactoryService.get().request(
            bus, RequestJsonRequestManagerEvent.SERVICE_IDENTIFIER,
            new com.ralvibex.commander.gwt.client.LoadFactoryEvent.LoadFactoryEventCallback() {
        public void onLoadFactoryProcessed(String pluginKey, String pluginVersion, String componentName, String customType,
                boolean success) {
          if (success) {
            // The request event carries the same uniqueId that the ready handler waits for.
            Scheduler.get().scheduleDeferred(
                    new Command() {
                public void execute() {
                  bus.fireEvent(new RequestJsonRequestManagerEventImpl(
                          uniqueId));
                }
              }
            );
          } else {
            GWT.log("Unable to find a compatible request manager2");

            if (registration[0] != null) {
              registration[0].removeHandler();
              registration[0] = null;
            }
          }
        }
      }
    );
  }

  /**
   * Same flow as the JSON path, except the service goes into a ServiceCommanderRequestManagerImpl.
   * On load failure it logs and drops the handler, and the callback is never invoked.
   */
  private static void requestXmlRequestManager(
          @NotNull final EventBus bus, @NotNull
  final RequestManagerReadyHandler callback,
          @NonNls final String uniqueId, final HandlerRegistration[] registration
  ) {
    registration[0] = bus.addHandler(
            XmlRequestManagerReadyEventImpl.TYPE, new XmlRequestManagerReadyEventHandler() {
        public void onRequestManagerReady(@NotNull final XmlRequestManagerReadyEvent event) {
          if ((registration[0] != null)
                  && event.getUniqueId().equals(uniqueId)) {
            final ServiceCommanderRequestManagerImpl normalManager =
                    new ServiceCommanderRequestManagerImpl(
                            event.asCommanderRequestService());
            final CommanderRequestManager requestManager =
                    new WrappedCommanderRequestManagerImpl(normalManager);

            Scheduler.get().scheduleDeferred(new Command() {
                public void execute() {
                  callback.onRequestManagerReady(requestManager);
                }
              }
            );

            registration[0].removeHandler();
            registration[0] = null;
          }
        }
      }
    );

    LoadFactoryService.get().request(
            bus, RequestXmlRequestManagerEvent.SERVICE_IDENTIFIER,
            new com.ralvibex.commander.gwt.client.LoadFactoryEvent.LoadFactoryEventCallback() {
        public void onLoadFactoryProcessed(String pluginKey, String pluginVersion, String componentName, String customType,
                boolean success) {
          if (success) {
            Scheduler.get().scheduleDeferred(
                    new Command() {
                public void execute() {
                  bus.fireEvent(new RequestXmlRequestManagerEventImpl(
                          uniqueId));
                }
              }
            );
          } else {
            GWT.log("Unable to find a compatible request manager1");

            if (registration[0] != null) {
              registration[0].removeHandler();
              registration[0] = null;
            }
          }
        }
      }
    );
  }

  /**
   * Normalizes window.version into dotted form: parentheses are stripped, " SP" becomes "." and
   * the remaining spaces become dots, so "4.2 SP1" becomes "4.2.1". Returns null when
   * window.version is absent.
   */
  public static native String getServerVersion() /*-{
        if ($wnd.version) {
            var myVersion = $wnd.version.replace(/[()]/g,'');
            myVersion = myVersion.replace(/ SP/,'.');
            myVersion = myVersion.replace(/ /g,'.');
            return myVersion;
        } else {
            return null;
        }
    }-*/;

  /**
   * Creates window.ec if needed. The first call returns 1 and each later call returns one more.
   */
  private static native int getUniqueCounter() /*-{
        if ($wnd.ec && $wnd.ec.uniqueCounter) {
            $wnd.ec.uniqueCounter = $wnd.ec.uniqueCounter + 1;
        } else if ($wnd.ec) {
            $wnd.ec.uniqueCounter = 1;
        } else {
            $wnd.ec = new Object();
            $wnd.ec.uniqueCounter = 1;
        }

        return $wnd.ec.uniqueCounter;
    }-*/;

  /**
   * Stores the session id on the same ec object, creating it if absent, and leaves any counter
   * already there unchanged.
   */
  public static native void setSessionId(String sessionId) /*-{
        if ($wnd.ec) {
            $wnd.ec.sessionId = sessionId;
        } else {
            $wnd.ec = {};
            $wnd.ec.sessionId = sessionId;
        }
    }-*/;

  /**
   * Receives the manager already wrapped in WrappedCommanderRequestManagerImpl.
   */
  public interface RequestManagerReadyHandler {
    void onRequestManagerReady(CommanderRequestManager requestManager);
  }
}
