/*
 * Carries the groups for GetGroups together with a moreResults string, which may be null.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.Nullable;

@InfosetType(description = "Output from GetGroups", unwrap = true)
public class GetGroupsResult {
    private final Collection<Group> m_groups;
    private final String m_moreResults;

    /**
     * The defaults are an immutable empty list and an empty moreResults string.
     */
    public GetGroupsResult() {
        m_groups = Collections.emptyList();
        m_moreResults = "";
    }

    /**
     * Stores the collection as given, without copying, and accepts null for moreResults, which
     * getMoreResults then returns.
     */
    public GetGroupsResult(Collection<Group> groups, @Nullable String moreResults) {
        m_groups = groups;
        m_moreResults = moreResults;
    }

    @Infoset(unwrap = true)
    public Collection<Group> getGroups() {
        return m_groups;
    }

    @Infoset
    @Nullable
    public String getMoreResults() {
        return m_moreResults;
    }
}
