package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Overlay for two JavaScript shapes: objects with accessor functions, and arrays holding version,
 * plugin and type at indexes 0–2 plus a "_parameters" pair entry.
 */
public final class ComponentContextJsImpl extends JavaScriptObject implements ComponentContext {


    protected ComponentContextJsImpl() {
    }

    /**
     * In the array shape, every ["_parameters", map] entry is merged. If a key repeats, the later
     * value wins.
     */
    private native void fetchParameters(final Map<String, String> parameters) /*-{
        var res = parameters;
        if (this.getParameters) {
            var tmp = this.getParameters();
            for (var i in tmp) {
                @com.ralvibex.commander.gwt.client.ComponentContextJsImpl::putInMap(Ljava/util/Map;Ljava/lang/String;Ljava/lang/String;)(res, i, tmp[i]);
            }
        }
        else {
            for (var i = 0; i < this.length; i++) {
                var x = this[i];
                if (x[0] === "_parameters") {
                    for (var key in x[1]) {
                        @com.ralvibex.commander.gwt.client.ComponentContextJsImpl::putInMap(Ljava/util/Map;Ljava/lang/String;Ljava/lang/String;)(res, key, x[1][key]);
                    }
                }
            }
        }
    }-*/;

    @Override
    @NotNull
    public native String getDivId() /*-{
        return this.getDivId ? this.getDivId()  : this.divId;
    }-*/;

    @Override
    @NotNull
    public native String getParameter(final String name) /*-{
        if (this.getParameter) {
            return this.getParameter(name);
        }
        var value;
        for (var i = 0; i < this.length; i++) {
            var x = this[i];
            if (x[0] === "_parameters" && x[1].hasOwnProperty(name)) {
                value = x[1][name];
            }
        }
        return value;
    }-*/;

    @Override
    @NotNull
    public Map<String, String> getParameters() {
        // A fresh map on each call, so changes to it never reach the JavaScript object.
        final Map<String, String> parameters = new HashMap<String, String>();
        fetchParameters(parameters);
        return parameters;
    }

    @Override
    @NotNull
    public native String getPlugin() /*-{
        return this.getPlugin ? this.getPlugin() : this[1];
    }-*/;

    @Override
    @NotNull
    public native String getType() /*-{
        return this.getType ? this.getType() : this[2];
    }-*/;

    @Override
    @NotNull
    public String getUniqueId() {
        return getDivId();
    }

    @Override
    @NotNull
    public native String getVersion() /*-{
        return this.getVersion ? this.getVersion() : this[0];
    }-*/;

    /**
     * Adds the accessor so later getDivId calls take the accessor branch.
     */
    native public void setDivId(final String divId) /*-{
        this.divId = divId;
        function getDivId() { return this.divId; }
        this.getDivId = getDivId;
    }-*/;

    private native void setParameter(final String key, final String value) /*-{
        this[key] = value;
    }-*/;

    /**
     * Parameters become direct properties, so their keys must not match divId, pluginName,
     * pluginVersion, componentType or the accessor names.
     */
    @NotNull
    public static native ComponentContextJsImpl createComponentContext(final String divId, final String pluginKey, final String pluginVersion, final String componentName, final Map<String, String> parameters) /*-{
        var result = {};

        function getDivId() {
            return this.divId;
        }

        function getPlugin() {
            return this.pluginName;
        }

        function getVersion() {
            return this.pluginVersion;
        }

        function getType() {
            return this.componentType;
        }

        function getParameter(name) {
            return this[name];
        }

        function getParameters() {
            var res = {};
            for (var k in this) {
                if (typeof this[k] !== "function" && k !== "divId" && k !== "pluginName"
                        && k !== "pluginVersion" && k !== "componentType") {
                    res[k] = this[k];
                }
            }
            return res;
        }

        result.getDivId = getDivId;
        result.getPlugin = getPlugin;
        result.getVersion = getVersion;
        result.getType = getType;
        result.getParameter = getParameter;
        result.getParameters = getParameters;

        result.divId = divId;
        result.pluginName = pluginKey;
        result.pluginVersion = pluginVersion;
        result.componentType = componentName;

        @com.ralvibex.commander.gwt.client.ComponentContextJsImpl::populateParameters(Lcom/ralvibex/commander/gwt/client/ComponentContextJsImpl;Ljava/util/Map;)(
                result, parameters);

        return result;
    }-*/;

    private static void populateParameters(@NotNull final ComponentContextJsImpl impl, @NotNull final Map<String, String> parameters) {

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            impl.setParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Called from JSNI, because JavaScript cannot call Map.put directly.
     */
    private static void putInMap(@NotNull final Map<String, String> map, final String key, final String value) {
        map.put(key, value);
    }
}
