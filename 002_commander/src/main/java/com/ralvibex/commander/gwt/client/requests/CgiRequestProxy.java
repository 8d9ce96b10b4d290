/*
 * Builds URLs for one CGI script of one plugin and sends GET or POST requests to them with GWT's
 * RequestBuilder. Each send method builds the URL from the given parameters, sends the request
 * with the caller's callback, and returns the URL it used.
 */
package com.ralvibex.commander.gwt.client.requests;

import com.ralvibex.commander.gwt.client.util.CommanderUrlBuilder;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;

import java.util.Map;

import org.jetbrains.annotations.NonNls;

public class CgiRequestProxy {
    private final String m_pluginName;
    private final String m_scriptName;

    public CgiRequestProxy(String pluginName, @NonNls String scriptName) {
        m_pluginName = pluginName;
        m_scriptName = scriptName;
    }

    public String buildUrl(Map<String, String> params) {
        // The script is always resolved under the plugin's cgi-bin directory, and the parameter
        // map is passed to setParameters before the URL string is built.
        return CommanderUrlBuilder.createPluginUrl(m_pluginName, "cgi-bin/" + m_scriptName) //NON-NLS
                .setParameters(params).buildString();
    }

    public String issueGetRequest(Map<String, String> params, RequestCallback callback) throws RequestException {
        String url = buildUrl(params);
        RequestBuilder reqBuilder = new RequestBuilder(RequestBuilder.GET, url); //NON-NLS

        // A GET carries no body, so null is sent as the request data; a failure to send surfaces
        // as the declared RequestException.
        reqBuilder.sendRequest(null, callback);
        return url;
    }

    public String issuePostRequest(Map<String, String> params, String postData, RequestCallback callback) throws RequestException {
        String url = buildUrl(params);
        RequestBuilder reqBuilder = new RequestBuilder(RequestBuilder.POST, url); //NON-NLS

        reqBuilder.sendRequest(postData, callback);
        return url;
    }
}
