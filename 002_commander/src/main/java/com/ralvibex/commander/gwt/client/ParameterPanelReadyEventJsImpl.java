/*
 * Bridges parameter panels between Java and JavaScript in both directions.
 * internalCreateRequestManagerReadyEvent wraps a Java RenderableParameterPanel in a plain
 * JavaScript object whose functions call back into Java, converting parameter lists through the
 * static call* helpers. In the other direction, an object of that shape is viewed through this
 * class. asParameterPanel then returns a Java RenderableParameterPanel whose methods call the
 * object's functions, converting Java parameter collections into arrays of plain parameter
 * objects. The request id travels as the requestEventId property.
 */
package com.ralvibex.commander.gwt.client;

import com.ralvibex.commander.client.domain.ActualParameter;
import com.ralvibex.commander.client.domain.FormalParameter;
import com.ralvibex.commander.gwt.client.ui.RenderableParameterPanel;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ParameterPanelReadyEventJsImpl
        extends JavaScriptObject
        implements ParameterPanelReadyEvent {

    /**
     * View of a plain {name, value} object, used for actual parameters in both directions.
     */
    private static final class SimpleJsActualParameter extends JavaScriptObject {
        protected SimpleJsActualParameter() {}

        native @NotNull String getName() /*-{
            return this.name;
        }-*/;

        native @NotNull String getValue() /*-{
            return this.value;
        }-*/;
    }

    /**
     * View of a plain formal parameter object with name, description, defaultValue, type and
     * required properties.
     */
    private static final class SimpleJsFormalParameter extends JavaScriptObject {
        protected SimpleJsFormalParameter() {}

        native @NotNull String getDefaultValue() /*-{
            return this.defaultValue;
        }-*/;

        native @NotNull String getDescription() /*-{
            return this.description;
        }-*/;

        native @NotNull String getName() /*-{
            return this.name;
        }-*/;

        native @NotNull String getType() /*-{
            return this.type;
        }-*/;

        native boolean isRequired() /*-{
            return this["required"];
        }-*/;
    }

    /**
     * JavaScriptObject subclasses cannot be created with new; instances come from casting a
     * JavaScript object or from the native factory below.
     */
    protected ParameterPanelReadyEventJsImpl() {}

    /**
     * Each call returns a new adapter that holds no state. Every method reaches this JavaScript
     * object when it is called, so value and parameter calls pass through the conversions below,
     * and lifecycle calls hit the object's own functions.
     */
    public @NotNull RenderableParameterPanel asParameterPanel() {
        return new RenderableParameterPanel() {
            @Override
            public boolean validate() {
                return ParameterPanelReadyEventJsImpl.this.validate();
            }

            @Override
            public @NotNull Map<String, String> getValues() {
                return ParameterPanelReadyEventJsImpl.this.getValues();
            }

            @Override
            public void setActualParameters(@NotNull Collection<ActualParameter> actualParameters) {
                ParameterPanelReadyEventJsImpl.this.setActualParameters(actualParameters);
            }

            @Override
            public void setFormalParameters(@NotNull Collection<FormalParameter> formalParameters) {
                ParameterPanelReadyEventJsImpl.this.setFormalParameters(formalParameters);
            }

            @Override
            public void render() {
                ParameterPanelReadyEventJsImpl.this._render();
            }

            @Override
            public void onBind() {
                ParameterPanelReadyEventJsImpl.this._onBind();
            }

            @Override
            public void onUnbind() {
                ParameterPanelReadyEventJsImpl.this._onUnbind();
            }

            @Override
            public void onReveal() {
                ParameterPanelReadyEventJsImpl.this._onReveal();
            }

            @Override
            public void onHide() {
                ParameterPanelReadyEventJsImpl.this._onHide();
            }

            @Override
            public void onReset() {
                ParameterPanelReadyEventJsImpl.this._onReset();
            }
        };
    }

    /**
     * Calls the object's getActualParameters function; for objects built by
     * internalCreateRequestManagerReadyEvent, that call lands in callGetActuals.
     */
    private native @NotNull JsArray<SimpleJsActualParameter> _getActuals() /*-{
        return this.getActualParameters();
    }-*/;

    /**
     * Each of these natives calls the function property of the same name on the JavaScript object.
     */
    private native void _onBind() /*-{
        this.onBind();
    }-*/;

    private native void _onHide() /*-{
        this.onHide();
    }-*/;

    private native void _onReset() /*-{
        this.onReset();
    }-*/;

    private native void _onReveal() /*-{
        this.onReveal();
    }-*/;

    private native void _onUnbind() /*-{
        this.onUnbind();
    }-*/;

    private native void _render() /*-{
        this.render();
    }-*/;

    private native void _setActualParameters(JsArray<SimpleJsActualParameter> jsActuals) /*-{
        this.setActualParameters(jsActuals);
    }-*/;

    private native void _setFormalParameters(JsArray<SimpleJsFormalParameter> jsFormals) /*-{
        this.setFormalParameters(jsFormals);
    }-*/;

    /**
     * Returns the object's validate result; when the object was built from a Java panel, this is
     * that panel's validate.
     */
    private native boolean validate() /*-{
        return this.validate();
    }-*/;

    /**
     * The unique id is stored under requestEventId, which internalCreateRequestManagerReadyEvent
     * sets from uniqueId.
     */
    public native @NotNull String getUniqueId() /*-{
        return this.requestEventId;
    }-*/;

    /**
     * Builds a map in insertion order from the object's actual parameter array. A repeated name
     * keeps the last value but its first position: for example, [{a,1},{b,2},{a,3}] gives {a=3,
     * b=2}. An empty array gives an empty map.
     */
    private @NotNull Map<String, String> getValues() {
        Map<String, String> values = new LinkedHashMap<>();
        JsArray<SimpleJsActualParameter> jsActuals = _getActuals();
        for (int i = 0; i < jsActuals.length(); i++) {
            SimpleJsActualParameter param = jsActuals.get(i);
            values.put(param.getName(), param.getValue());
        }
        return values;
    }

    /**
     * Converts each ActualParameter, in collection order, to a plain {name, value} object, then
     * hands the whole array to the object's setActualParameters function in one call.
     */
    private void setActualParameters(@NotNull Collection<ActualParameter> actuals) {
        JsArray<SimpleJsActualParameter> jsActuals = createJsArray().cast();
        for (ActualParameter actual : actuals) {
            jsActuals.push(createJsActualFromActual(actual));
        }
        _setActualParameters(jsActuals);
    }

    /**
     * Same conversion for formal parameters; an empty collection still sends an empty array.
     */
    private void setFormalParameters(@NotNull Collection<FormalParameter> formals) {
        JsArray<SimpleJsFormalParameter> jsFormals = createJsArray().cast();
        for (FormalParameter formal : formals) {
            jsFormals.push(createJsFormalFromFormal(formal));
        }
        _setFormalParameters(jsFormals);
    }

    /**
     * ParameterPanelReadyEventImpl.getJso calls this to build the JavaScript form.
     */
    protected static @NotNull ParameterPanelReadyEventJsImpl createParameterPanelReadyEvent(String uniqueId, RenderableParameterPanel callback) {
        return internalCreateRequestManagerReadyEvent(uniqueId, callback);
    }

    /**
     * Plain object factory; name and value are stored exactly as given, null included.
     */
    private static native @NotNull SimpleJsActualParameter _createJsActualFromActual(String name, String value) /*-{
        var ret = { name: name, value: value };
        return ret;
    }-*/;

    private static native @NotNull SimpleJsFormalParameter _createJsFormalFromFormal(String name, String description, String defaultValue, String type, Boolean required) /*-{
        var ret = { name: name, description: description, defaultValue: defaultValue, type: type, required: required };
        return ret;
    }-*/;

    /**
     * Backs the JavaScript getActualParameters function by turning the Java panel's value map into
     * an array of {name, value} objects in the map's iteration order. For example, a map {host=h1,
     * port=80} becomes [{name:"host",value:"h1"},{name:"port",value:"80"}].
     */
    private static @NotNull JsArray<SimpleJsActualParameter> callGetActuals(@NotNull RenderableParameterPanel callback) {
        JsArray<SimpleJsActualParameter> jsActuals = createJsArray().cast();
        Set<Map.Entry<String, String>> entrySet = callback.getValues().entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            jsActuals.push(_createJsActualFromActual(entry.getKey(), entry.getValue()));
        }
        return jsActuals;
    }

    /**
     * Backs the JavaScript setActualParameters function: builds SimpleActualParameter instances in
     * array order and passes the list to the Java panel.
     */
    private static void callSetActuals(@NotNull RenderableParameterPanel callback, @NotNull JsArray<SimpleJsActualParameter> actuals) {
        List<ActualParameter> actualList = new ArrayList<>();
        for (int i = 0; i < actuals.length(); i++) {
            actualList.add(createActualFromJsActual(actuals.get(i)));
        }
        callback.setActualParameters(actualList);
    }

    /**
     * Backs setFormalParameters in the same way, producing SimpleFormalParameter instances.
     */
    private static void callSetFormals(@NotNull RenderableParameterPanel callback, @NotNull JsArray<SimpleJsFormalParameter> formals) {
        List<FormalParameter> formalList = new ArrayList<>();
        for (int i = 0; i < formals.length(); i++) {
            formalList.add(createFormalFromJsFormal(formals.get(i)));
        }
        callback.setFormalParameters(formalList);
    }

    private static @NotNull ActualParameter createActualFromJsActual(@NotNull SimpleJsActualParameter actualParameter) {
        return new SimpleActualParameter(actualParameter.getName(), actualParameter.getValue());
    }

    /**
     * Reads each property by name, so the order in which the JavaScript object's properties were
     * written does not matter.
     */
    private static @NotNull FormalParameter createFormalFromJsFormal(@NotNull SimpleJsFormalParameter formalParameter) {
        return new SimpleFormalParameter(formalParameter.getName(), formalParameter.getDescription(), formalParameter.getType(),
            formalParameter.getDefaultValue(), formalParameter.isRequired());
    }

    private static @NotNull SimpleJsActualParameter createJsActualFromActual(@NotNull ActualParameter actual) {
        return _createJsActualFromActual(actual.getName(), actual.getValue());
    }

    /**
     * Returns a fresh empty JavaScript array, which callers cast to the typed JsArray they need.
     */
    private static native @NotNull JavaScriptObject createJsArray() /*-{
        return [];
    }-*/;

    /**
     * Copies the five formal parameter fields into a plain object through the native builder.
     */
    private static @NotNull SimpleJsFormalParameter createJsFormalFromFormal(@NotNull FormalParameter formal) {
        return _createJsFormalFromFormal(formal.getName(), formal.getDescription(), formal.getDefaultValue(),
                formal.getType(), formal.isRequired());
    }

    /**
     * Every function closes over callback, so the Java panel stays reachable for as long as the
     * JavaScript object is. The data functions route through the static call* helpers for
     * conversion. The lifecycle functions, render and validate call the panel's methods directly.
     */
    private static native @NotNull ParameterPanelReadyEventJsImpl internalCreateRequestManagerReadyEvent(
            String uniqueId, RenderableParameterPanel callback) /*-{
        return {
            requestEventId: uniqueId,
            getActualParameters: function () {
                return @com.ralvibex.commander.gwt.client.ParameterPanelReadyEventJsImpl::callGetActuals(Lcom/ralvibex/commander/gwt/client/ui/RenderableParameterPanel;)(callback);
            },
            onBind: function () {
                callback.@com.ralvibex.commander.gwt.client.ui.RenderableParameterPanel::onBind()();
            },
            onHide: function () {
                callback.@com.ralvibex.commander.gwt.client.ui.RenderableParameterPanel::onHide()();
            },
            onReset: function () {
                callback.@com.ralvibex.commander.gwt.client.ui.RenderableParameterPanel::onReset()();
            },
            onReveal: function () {
                callback.@com.ralvibex.commander.gwt.client.ui.RenderableParameterPanel::onReveal()();
            },
            onUnbind: function () {
                callback.@com.ralvibex.commander.gwt.client.ui.RenderableParameterPanel::onUnbind()();
            },
            render: function () {
                callback.@com.ralvibex.commander.gwt.client.ui.RenderableParameterPanel::render()();
            },
            setActualParameters: function (actualParameters) {
                @com.ralvibex.commander.gwt.client.ParameterPanelReadyEventJsImpl::callSetActuals(Lcom/ralvibex/commander/gwt/client/ui/RenderableParameterPanel;Lcom/google/gwt/core/client/JsArray;)(callback, actualParameters);
            },
            setFormalParameters: function (formalParameters) {
                @com.ralvibex.commander.gwt.client.ParameterPanelReadyEventJsImpl::callSetFormals(Lcom/ralvibex/commander/gwt/client/ui/RenderableParameterPanel;Lcom/google/gwt/core/client/JsArray;)(callback, formalParameters);
            },
            validate: function () {
                return callback.@com.ralvibex.commander.gwt.client.ui.RenderableParameterPanel::validate()();
            }
        };
    }-*/;
}
