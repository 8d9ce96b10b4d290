/*
 * Presents a JavaScript context object as a ComponentContext by forwarding each call to it. Unlike
 * ComponentContextImpl, getJso returns the wrapped object itself, so JavaScript code sees the same
 * object that came in.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class ComponentContextProxyImpl implements ComponentContext, HasJso {

    private final ComponentContextJsImpl m_proxy;

    public ComponentContextProxyImpl(final ComponentContextJsImpl proxy) {
        m_proxy = proxy;
    }

    @Override
    @NotNull
    public String getDivId() {
        return m_proxy.getDivId();
    }

    @Override
    public JavaScriptObject getJso() {
        return m_proxy;
    }

    @Override
    @NotNull
    public String getParameter(final String name) {
        return m_proxy.getParameter(name);
    }

    @Override
    @NotNull
    public Map<String, String> getParameters() {
        // Builds a new HashMap from the JavaScript parameters on each call, so edits to the
        // returned map do not reach the wrapped object.
        return m_proxy.getParameters();
    }

    @Override
    @NotNull
    public String getPlugin() {
        return m_proxy.getPlugin();
    }

    @Override
    @NotNull
    public String getType() {
        return m_proxy.getType();
    }

    @Override
    @NotNull
    public String getUniqueId() {
        return m_proxy.getUniqueId();
    }

    @Override
    @NotNull
    public String getVersion() {
        return m_proxy.getVersion();
    }
}
