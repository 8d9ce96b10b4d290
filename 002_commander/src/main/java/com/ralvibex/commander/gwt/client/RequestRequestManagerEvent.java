/*
 * Marks the generic request-manager request: a service identifier and a plain GWT event type, with
 * no JavaScript form.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.event.shared.GwtEvent;

public interface RequestRequestManagerEvent {
    ServiceIdentifier SERVICE_IDENTIFIER = new ServiceIdentifier("", "requestRequestServiceManager");
    GwtEvent.Type<RequestRequestManagerHandler> TYPE = new GwtEvent.Type<RequestRequestManagerHandler>();
}
