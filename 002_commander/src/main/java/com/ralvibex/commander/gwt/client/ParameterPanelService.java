/*
 * Requests a parameter panel for a page element and delivers it asynchronously. It first listens
 * for a ParameterPanelReadyEvent whose unique id equals the div id, then asks LoadFactoryService
 * to load the parameter panel service. A RequestParameterPanelEvent carrying the div id and
 * parameters is fired only when that load reports success. A matching ready event removes the
 * listener and hands the panel to the caller in a deferred command. get and set manage one shared
 * instance.
 */
package com.ralvibex.commander.gwt.client;

import com.ralvibex.commander.gwt.client.ui.RenderableParameterPanel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.Command;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ParameterPanelService {
    public interface ParameterPanelReadyHandler {
        void onParameterPanelReady(RenderableParameterPanel parameterPanel);
    }

    /**
     * Wraps objectLocator as the single entry of the parameter map, under the key "objectLocator".
     */
    public void requestParameterPanel(@NotNull final EventBus eventBus, final String divId, String objectLocator,
                                      @NotNull final ParameterPanelReadyHandler callback) {
        Map<String, String> data = new HashMap<>();
        data.put("objectLocator", objectLocator);

        requestParameterPanel(eventBus, divId, data, callback);
    }

    public void requestParameterPanel(
            @NotNull final EventBus eventBus,
            final String divId,
            final Map<String, String> parameters,
            @NotNull final ParameterPanelReadyHandler callback) {
        // A one-element array lets the anonymous handler remove and clear its own registration; a
        // null slot marks the request as finished.
        final HandlerRegistration[] handlerRegistrations = new HandlerRegistration[1];
        handlerRegistrations[0] = eventBus.addHandler(ParameterPanelReadyEvent.TYPE, new ParameterPanelReadyEventHandler() {
            @Override
            public void onParameterPanelReady(@NotNull final ParameterPanelReadyEvent event) {
                // The null check makes the callback run at most once. It also ignores a matching
                // event that arrives before the removal takes effect, or after a failed load has
                // cleared the slot.
                if (event.getUniqueId().equals(divId) && handlerRegistrations[0] != null) {
                    handlerRegistrations[0].removeHandler();
                    handlerRegistrations[0] = null;

                    // Deferred, so the caller's handler runs after the current event dispatch has
                    // finished rather than inside it.
                    Scheduler.get().scheduleDeferred(new Command() {
                        @Override
                        public void execute() {
                            RenderableParameterPanel parameterPanel = event.asParameterPanel();
                            callback.onParameterPanelReady(parameterPanel);
                        }
                    });
                }
            }
        });

        // The listener is registered before this request is made, so a ready event fired as a
        // result, even synchronously, already finds it.
        LoadFactoryService.get().request(eventBus, RequestParameterPanelEvent.SERVICE_IDENTIFIER,
                new LoadFactoryEvent.LoadFactoryEventCallback() {
                    @Override
                    public void onLoadFactoryProcessed(String pluginKey, String pluginVersion, String componentName, String customType, boolean active) {
                        // On failure the ready handler is removed and the failure is logged. The
                        // callback is never called.
                        if (active) {
                            eventBus.fireEvent(new RequestParameterPanelEventImpl(divId, parameters));
                        } else {
                            if (handlerRegistrations[0] != null) {
                                handlerRegistrations[0].removeHandler();
                                handlerRegistrations[0] = null;
                            }
                            GWT.log("Unable to load parameter panel service");
                        }
                    }
                });
    }

    private static ParameterPanelService s_instance;

    public static ParameterPanelService get() {
        if (s_instance == null) {
            s_instance = new ParameterPanelService();
        }

        return s_instance;
    }

    public static void set(ParameterPanelService instance) {
        s_instance = instance;
    }
}
