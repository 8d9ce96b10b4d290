/*
 * Overlay over a JavaScript object of the form {divId, parameters: {}}.
 * createRequestParameterPanelEvent builds one from a Java map: it creates the empty shell first
 * and then sets each entry as a property of parameters. getParameters does the reverse and copies
 * every property into a new HashMap.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class RequestParameterPanelEventJsImpl extends JavaScriptObject implements RequestParameterPanelEvent {
    protected RequestParameterPanelEventJsImpl() {
    }

    /**
     * Walks every enumerable property of the parameters object and puts its name and value into
     * retval through the Java Map.put method reference.
     */
    private native void _getParameters(final Map<String, String> retval) /*-{
        for ( var p in this.parameters ) {
            retval.@java.util.Map::put(Ljava/lang/Object;Ljava/lang/Object;)(p, this.parameters[p]);
        }
    }-*/;

    /**
     * Needs the parameters object that _createRequestParameterPanelEvent creates; a repeated key
     * overwrites the earlier value.
     */
    private native void addParameter(final String key, final String value) /*-{
        this.parameters[key] = value;
    }-*/;

    @NotNull
    static native RequestParameterPanelEventJsImpl _createRequestParameterPanelEvent(final String divId) /*-{
        return {divId: divId, parameters: {}};
    }-*/;

    @NotNull
    static RequestParameterPanelEventJsImpl createRequestParameterPanelEvent(final String divId, @NotNull final Map<String, String> xmlFormParameters) {
        final RequestParameterPanelEventJsImpl instance = _createRequestParameterPanelEvent(divId);

        for (final Map.Entry<String, String> param : xmlFormParameters.entrySet()) {
            instance.addParameter(param.getKey(), param.getValue());
        }

        return instance;
    }

    @NotNull
    @Override
    public native String getDivId() /*-{
        return this.divId;
    }-*/;

    /**
     * Each call rebuilds the whole map to read this one key.
     */
    public String getObjectLocator() {
        return getParameters().get(OBJECT_LOCATOR);
    }

    @NotNull
    public Map<String, String> getParameters() {
        final Map<String, String> retval = new HashMap<String, String>();
        _getParameters(retval);
        return retval;
    }
}
