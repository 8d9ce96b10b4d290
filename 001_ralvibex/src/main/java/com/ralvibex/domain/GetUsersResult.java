/*
 * Carries the users for GetUsers together with a moreResults string, which may be null.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.Nullable;

@InfosetType(description = "Output from GetUsers", unwrap = true)
public class GetUsersResult {
    private final Collection<User> m_users;
    private final String m_moreResults;

    /**
     * The defaults are an immutable empty list and an empty moreResults string.
     */
    public GetUsersResult() {
        m_users = Collections.emptyList();
        m_moreResults = "";
    }

    /**
     * Stores the collection as given, without copying, and accepts null for moreResults, which
     * getMoreResults then returns.
     */
    public GetUsersResult(Collection<User> users, @Nullable String moreResults) {
        m_users = users;
        m_moreResults = moreResults;
    }

    @Infoset
    @Nullable
    public String getMoreResults() {
        return m_moreResults;
    }

    @Infoset(unwrap = true)
    public Collection<User> getUsers() {
        return m_users;
    }
}
