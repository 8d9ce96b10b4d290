/*
 * Immutable pair of a plugin name and a service name that labels the service a request event asks
 * for. Every event interface shown here passes an empty plugin name.
 */
package com.ralvibex.commander.gwt.client;

import org.jetbrains.annotations.NonNls;

public class ServiceIdentifier
{
    private final String m_pluginName;
    private final String m_serviceName;

    public ServiceIdentifier( @NonNls final String pluginName, @NonNls final String serviceName)
    {
        m_pluginName = pluginName;
        m_serviceName = serviceName;
    }

    public String getPluginName()
    {
        return m_pluginName;
    }

    public String getServiceName()
    {
        return m_serviceName;
    }

}
