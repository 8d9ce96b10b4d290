package com.ralvibex.commander.gwt.client.util;

import com.ralvibex.commander.client.util.StringUtil;
import com.google.gwt.http.client.URL;
import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Window;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * A class for building internal commander urls that avoids URL encoding problems and makes building URLs mistake-proof.
 */
@SuppressWarnings({"IfMayBeConditional"})
public final class CommanderUrlBuilder implements SafeUri {
    // Filled lazily by getBase and shared by all builders. setBase replaces it.
    @NonNls private static String s_base;
    // Query parameters copied from the current page into builders created with inherit set.
    // gwt.codesvr keeps GWT development mode attached.
    private static final String[] INHERITED_PARAMETERS = { "gwt.codesvr", "s", "ss" };
    // Sorted by name, so parameters come out in name order. Setting a name again replaces all of
    // its values.
    private final Map<String, String[]> m_listParamMap = new TreeMap<String, String[]>();
    private final String m_path;
    @Nullable private String m_hash;
    private boolean m_absolute;

    // Only names in INHERITED_PARAMETERS that the current page's query holds are copied.
    CommanderUrlBuilder(String path, boolean inherit) {
        m_path = path;
        if (inherit) {
            for (String name : INHERITED_PARAMETERS) {
                String value = Window.Location.getParameter(name);
                if (value != null) {
                    setParameter(name, value);
                }
            }
        }

    }

    @Override
    public String asString() {
        return buildString();
    }

    /**
     * Formats the Commander URL. <code>base</code> must have a trailing slash.
     *
     * @return the url.
     */
    public String buildString() {
        StringBuilder url = new StringBuilder();

        if (m_absolute) {
            url.append(Window.Location.getProtocol()).append("//").append(Window.Location.getHost());
        }

        url.append(getBase()).append(m_path);
        // The first value gets '?', every later one '&'. A name with several values repeats:
        // setParameter("a", "1", "2") gives "?a=1&a=2". A null value gives "a=", and an empty
        // values array writes nothing for that name.
        char prefix = '?';
        for (Map.Entry<String, String[]> entry : m_listParamMap.entrySet()) {
            for (String val : entry.getValue()) {
                url.append(prefix)
                        .append(encodeURIComponent(entry.getKey()))
                        .append('=');
                if (val != null)
                    url.append(encodeURIComponent(val));
                prefix = '&';
            }
        }
        // The hash is appended without encoding.
        if (m_hash != null) {
            url.append("#").append(m_hash);
        }
        return url.toString();
    }

    public void setAbsolute(boolean absolute) {
        m_absolute = absolute;
    }

    @NotNull
    public CommanderUrlBuilder setHash(@Nullable String hash) {
        // One leading '#' is dropped because buildString adds its own, so "#x" and "x" give the
        // same URL.
        m_hash = hash != null && hash.startsWith("#") ? hash.substring(1) : hash;
        return this;
    }

    /**
     * @param parameter parameter name, this will be encoded with {@link #encodeURIComponent(String)} when the builder
     *                  builds the URL string.
     * @param values the value of the parameter, this will be encoded with {@link #encodeURIComponent(String)} when the
     *               builder builds the URL string. A null value is interpreted as an empty string.
     * @return this.
     */
    @NotNull
    public CommanderUrlBuilder setParameter(@NonNls String parameter, @NonNls String... values) {
        // The values array is stored as given, so later changes to a caller's array show up in the
        // built URL.
        m_listParamMap.put(parameter, values);
        return this;
    }

    /**
     * @param parameter parameter name, this will be encoded with {@link #encodeURIComponent(String)} when the builder
     *                  builds the URL string.
     * @param values the value of the parameter, this will be encoded with {@link #encodeURIComponent(String)} when the
     *               builder builds the URL string. A null value is interpreted as an empty string.
     * @return this.
     */
    @NotNull
    public CommanderUrlBuilder setParameter(@NotNull CommanderUrlFactory.Parameter parameter, @NonNls String... values) {
        return setParameter(parameter.toString(), values);
    }

    @NotNull
    public CommanderUrlBuilder setParameters(@Nullable Map<String, String> params) {
        // A null map adds nothing. Each entry becomes a single-valued parameter.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                setParameter(entry.getKey(), entry.getValue());
            }
        }

        return this;
    }

    /**
     * Factory method.  Makes url of the form <code>commander/link/ACTION/PART1/PART2/.../</code>.
     * <p/>
     * Builds the last part of the link as a property path from the parts given, URI-encodes it and keeps its
     * slashes unencoded.
     *
     * @param action the commander action of the link. This parameter shall be URI-encoded.
     * @param parts the tokens that compose the path. Each is URI-encoded. If the path is not in "property path" form,
     *              i.e., not of the form <code>/foo/bar/baz</code>, then it is converted into that form.
     *
     * @return the newly-constructed url.
     */
    @NotNull
    public static CommanderUrlBuilder createLinkUrl(@NonNls String action, @NonNls @NotNull String ... parts) {
        StringBuilder path = new StringBuilder();
        path.append("link/").append(encodeURIComponent(action));
        // With no parts the path is just "link/ACTION", with no trailing slash.
        if (parts.length > 0) {
            path.append("/");
            String encodedParts = encodeURIComponent(PropertyPathHelper.propertyPathifyTokens(Arrays.asList(parts)));
            // Encoding turns the path separators into %2F, and they are restored here. Example:
            // parts "projects" and "my proj" give "projects/my%20proj".
            encodedParts = encodedParts.replaceAll("%2F", "/");
            path.append(encodedParts);
        }

        return new CommanderUrlBuilder(path.toString(), true);
    }

    /**
     * Factory method.  Makes url of the form <code>commander/link/ACTION/PART1/PART2/.../</code> where the action is
     * the value returned by toString of the enum <code>action</code> parameter.
     *
     * @param action the commander action of the link. This parameter will be URI-encoded as it is converted to string.
     * @param parts the tokens that compose the path. Each is URI-encoded. If the path is not in "property path" form,
     *              i.e., not of the form <code>/foo/bar/baz</code>, then it is converted into that form.
     *
     * @return the newly-constructed url.
     *
     * @see #createLinkUrl(String, String...)
     */
    @NotNull
    public static CommanderUrlBuilder createLinkUrl(@NotNull CommanderUrlFactory.Action action, String... parts) {
        return createLinkUrl(action.toString(), parts);
    }

    /**
     * @param mediaFile filename of media, without the path and without URL encoding.
     * @return commander/media/mediaFile url.
     */
    @NotNull
    public static CommanderUrlBuilder createMediaUrl(String mediaFile) {
        final StringBuilder path = new StringBuilder();
        path.append("media/").append(encodeURIComponent(mediaFile));
        final CommanderUrlBuilder builder = new CommanderUrlBuilder(path.toString(), false);
        // Media URLs are absolute and inherit no parameters.
        builder.setAbsolute(true);
        return builder;
    }

    /**
     * @param pluginKey key of the plugin who exposes the page.
     * @param page name of the page.
     * @return commander/pages/pluginKey/page
     */
    @NotNull
    public static CommanderUrlBuilder createPageUrl(String pluginKey, @NonNls String page) {
        final StringBuilder path = new StringBuilder();
        path.append("pages/");
        path.append(encodeURIComponent(pluginKey));
        path.append("/");
        path.append(encodeURIComponent(page));
        return new CommanderUrlBuilder(path.toString(), true);
    }

    /**
     * @param pluginKeyOrName key or name of the plugin that exposes the page.
     * @param encodedPath path contained within the plugin. Should already be encoded.
     * @return commander/plugins/pluginKey/path where path is the parameter <code>encodedPath</code>.
     */
    @NotNull
    public static CommanderUrlBuilder createPluginUrl(String pluginKeyOrName, @NonNls String encodedPath) {
        final StringBuilder path = new StringBuilder();
        path.append("plugins/");
        path.append(encodeURIComponent(pluginKeyOrName));
        path.append("/");
        // Appended as is, so the caller must have encoded it.
        path.append(encodedPath);
        return new CommanderUrlBuilder(path.toString(), true);
    }

    /**
     * Creates a commander url out of the current page's url portion after commander/ and
     * before the #. Includes any parameters and the #.
     *
     * @return the new builder object.
     */
    @NotNull
    public static CommanderUrlBuilder createRedirectUrl() {
        String path = Window.Location.getPath();
        String hash = Window.Location.getHash();
        // Drops the base prefix from the page path. Math.min keeps a path shorter than the base
        // from throwing. The path is not checked to start with the base.
        CommanderUrlBuilder urlBuilder = new CommanderUrlBuilder(path.substring(Math.min(getBase().length(), path.length())), true);
        if (!StringUtil.isEmpty(hash)) {
            urlBuilder.setHash(hash);
        }

        Map<String, List<String>> getParameters = Window.Location.getParameterMap();
        for (Map.Entry<String, List<String>> stringListEntry : getParameters.entrySet()) {
            List<String> values = stringListEntry.getValue();
            // Only the first value of each query parameter is kept, and one with no values becomes
            // empty. These replace any inherited parameters of the same name.
            String value = values.isEmpty() ? "" : values.get(0);
            urlBuilder.setParameter(stringListEntry.getKey(), value);
        }

        return urlBuilder;
    }

    /**
     * Creates a URL Builder object.
     *
     * @param encodedPath a commander/ url portion (don't include the commander part).
     * @return a new builder for <code>commander/encodedPath</code> url of the current page.
     */
    @NotNull
    public static CommanderUrlBuilder createUrl(@NonNls String encodedPath) {
        return new CommanderUrlBuilder(encodedPath, false);
    }

    /**
     * Decodes a URI component.
     */
    public static String decodeURIComponent(String encodedURLComponent) {
        // Path-segment decoding is used for query names and values too.
        return URL.decodePathSegment(encodedURLComponent);
    }

    /**
     * Encodes a URI component.
     *
     */
    public static String encodeURIComponent(String decodedURLComponent) {
        // Path-segment encoding is also applied to query names and values, so a space becomes %20,
        // not '+'.
        return URL.encodePathSegment(decodedURLComponent);
    }

    /**
     * @return The application's base url, which is <em>/commander/</em> by default and is otherwise taken from the
     * <code>content</code> attribute of the element with id <code>commanderBase</code>.
     * 
     */
    public static String getBase() {
        // Looked up once. Later changes to the page element are not seen until setBase is called.
        if (s_base == null) {
            Element baseElem = DOM.getElementById("commanderBase");
            if (baseElem == null) {
                s_base = "/commander/";
            }
            else {
                s_base = baseElem.getAttribute("content");
            }
        }
        return s_base;
    }
    
    /**
     * Allow overriding of the base path for the Commander application.
     * 
     * @param base application base
     */
    public static void setBase(String base) {
        s_base = base;
    }
}
