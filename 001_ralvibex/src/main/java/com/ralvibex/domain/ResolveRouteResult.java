/*
 * Carries the answer of a resolveRoute call: one immutable string of the hops and then the
 * destination, separated by spaces, read through getRoute.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import org.jetbrains.annotations.NotNull;

@InfosetType(description = "Result of a resolveRoute api call.")
public class ResolveRouteResult {
    @NotNull private final String m_route;

    /**
     * @param route the hops, then the destination, separated by spaces
     */
    public ResolveRouteResult(@NotNull String route) {
        m_route = route;
    }

    @Infoset
    @NotNull
    public String getRoute() {
        return m_route;
    }
}
