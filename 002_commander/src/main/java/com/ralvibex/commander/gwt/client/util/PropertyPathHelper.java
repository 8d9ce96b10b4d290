package com.ralvibex.commander.gwt.client.util;

import com.ralvibex.commander.gwt.client.BrowserContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class for constructing and deconstructing paths of objects inside commander.
 */
public class PropertyPathHelper {
    /**
     * Static property sheet root segments.
     */
    public enum Segment {
        /** System root objects. */
        artifacts, artifactVersions, credentials, emailNotifiers, gateways, groups, jobs, jobSteps,

        /** References to things relative to a particular object. */
        myArtifactVersion, myCall, myCredential, myEvent, myJob, myJobStep, myParent, myProcedure, myProject, myResource,
        myResourcePools, myStep, myState, mySubjob, mySubworkflow, myTransition, myUser, myWorkflow, myWorkspace,

        /** Misc. */
        plugins, procedures, project, projects, propertySheet, propertySheets, repositories, resources, resourcePools,
            server,
        stateDefinitions, states, steps, transitionDefinitions, transitions, users, workflowDefinitions, workflows,
        workspaces, zones,
    }

    /**
     * Returned by split for a null path.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Non-constructable.
     */
    private PropertyPathHelper() {
    }

    public static boolean containsPropertyReference(@Nullable String x) {
        if (x == null) {
            return false;
        }
        // Only checks that "$[" comes before the last "]", not that brackets balance: "a$[b]c" is
        // true, "]$[" is false.
        int begin = x.indexOf("$[");
        int end = x.lastIndexOf("]");
        return begin >= 0 && end > begin;
    }

    /**
     * Creates a property path out of the given set of tokens. Each token is added to the next with a slash separator.
     * The tokens should only be encoded if their separator characters (e.g., '/', '.', and '$') have also been
     * encoded. Note that the path is ambiguous for many Commander properties. The object names passed can end up
     * changing their meaning if two tokens take on the property object name, one with an appended property path and
     * one without. For instance, in this example, <code>/projects/foo$[plugins]</code> means sub property of plugins
     * in the object named foo in the root project property sheet collection. Note that there is another
     * interpretation, <code>/projects[foo$[plugins]]</code>, where plugins are being referred to in the project named
     * foo. To refer to a property names plugins on a project containing the string '$', construct the path with
     * that '$' encoded.
     *
     * @param tokens path components to construct the property path from.
     *
     * @return the created path, or <code>null</code> if no path could be created.
     */
    @Nullable
    public static String create(@NotNull Object... tokens) {
        List<String> list = new ArrayList<String>(tokens.length);
        for (Object token : tokens) {
            // A null token throws NullPointerException here.
            list.add(token.toString());
        }
        return propertyPathifyTokens(list);
    }

    /**
     * Converts a property path to a property reference.
     *
     * @param propertyPath property path without the property reference syntax.
     *
     * @return the property reference for the property path.
     *
     * @see #isPropertyReference(String)
     * @see #stripPropertyReference(String)
     */
    public static String makePropertyReference(@NotNull String propertyPath) {
        // The extra 3 characters hold "$[" and "]".
        StringBuilder sb = new StringBuilder(propertyPath.length() + 3);
        sb.append("$[").append(propertyPath).append("]");
        return sb.toString();
    }

    /**
     * Builds property path from a list of tokens. This is the same as {@link #create(Object...)} except it takes
     * a list of strings.
     *
     * @param tokens the tokens to convert to a property path.
     *
     * @return the property path or <code>null</code> if there are problems (e.g., brackets unbalanced or the first
     * token contains a slash, which implies it's already a property path).
     */
    @Nullable
    public static String propertyPathifyTokens(@NotNull List<String> tokens) {
        StringBuilder newPath = new StringBuilder();
        // A single empty token stands for the root path.
        if (tokens.size() == 1 && tokens.get(0).isEmpty()) {
            return "/";
        }

        int tokenCount = 0;
        for (String token : tokens) {
            tokenCount++;
            // A token with '/' or '[' is a sub-path. Its brackets must balance, or null is
            // returned.
            if (token.contains("/") || token.contains("[")) {
                if (tokenCount == 1) {
                    // The first token in a path is always the path root, so shouldn't have the / or [.
                    return null;
                }
                int end = token.length();
                int openPos = token.indexOf("[");
                int closePos = token.indexOf("]");
                if (openPos == -1) {
                    openPos = end;
                }
                if (closePos == -1) {
                    closePos = end;
                }

                // Scanning starts at the first bracket and jumps from bracket to bracket.
                int pos = Math.min(openPos, closePos);
                int depth = 0;
                while (pos < end) {
                    if (token.charAt(pos) == '[') {
                        depth++;
                    }
                    if (token.charAt(pos) == ']') {
                        depth--;
                    }
                    // A ']' before its '[' makes the token invalid, e.g. "a]b[".
                    if (depth < 0) {
                        return null;
                    }

                    pos++;
                    openPos = token.indexOf("[", pos);
                    closePos = token.indexOf("]", pos);
                    if (openPos == -1) {
                        openPos = end;
                    }
                    if (closePos == -1) {
                        closePos = end;
                    }
                    pos = Math.min(openPos, closePos);
                }
                if (depth != 0) {
                    return null;
                }

                // A token starting with '/' is absolute and replaces everything built so far:
                // "projects", "foo", "/x/y" give "/x/y".
                if (token.charAt(0) == '/') {
                    newPath.setLength(0);
                    newPath.append(token);
                }
                else {
                    // Example: "projects", "a/b" give "projects[a/b]".
                    newPath.append("[").append(token).append("]");
                }
            }
            else {
                // The root gets no leading slash: "projects", "foo" give "projects/foo".
                if (tokenCount == 1) {
                    newPath.append(token);
                }
                else {
                    newPath.append("/").append(token);
                }
            }
        }
        return newPath.toString();
    }

    /**
     * Converts property path into its components.
     *
     * @param propertyPath a property path.
     *
     * @return property path tokens in an array.
     *
     * @see com.ralvibex.commander.gwt.client.BrowserContext#tokenizePath(String)
     */
    public static String[] split(@Nullable String propertyPath) {
        if (propertyPath == null) {
            return EMPTY_STRING_ARRAY;
        }
        List<String> path = BrowserContext.tokenizePath(propertyPath);
        assert path != null;
        return path.toArray(new String[path.size()]);
    }

    /**
     * Removes any '$[...]' around string.
     *
     * @param x the string to remove reference from.
     *
     * @return unquoted property path.
     *
     * @see #isPropertyReference(String)
     * @see #makePropertyReference(String)
     */
    public static String stripPropertyReference(@NotNull String x) {
        // Assumes isPropertyReference holds, and drops the first two characters and the last one.
        // A string under three characters throws StringIndexOutOfBoundsException.
        return x.substring(2, x.length() - 1);
    }

    /**
     * @return true if the string starts with <code>$[</code> and ends with <code>]</code>.
     */
    public static boolean isPropertyReference(@Nullable String x) {
        if (x == null) {
            return false;
        }
        // "$[]" counts as a reference.
        return x.startsWith("$[") && x.endsWith("]");
    }
}
