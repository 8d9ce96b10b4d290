/*
 * Returns the access entries for GetAccess together with a flag telling whether inheritance is
 * broken.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.api.AccessObject;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.Collection;
import java.util.Collections;

@InfosetType(description = "Output from GetAccess", unwrap = true)
public class GetAccessResult {
    private final boolean m_breakInheritance;
    private final Collection<AccessObject> m_result;

    /**
     * The default has no entries and the flag set to false.
     */
    public GetAccessResult() {
        m_breakInheritance = false;
        m_result = Collections.emptyList();
    }

    /**
     * The collection comes first and the flag second; the collection is stored without copying.
     */
    public GetAccessResult(Collection<AccessObject> result, boolean breakInheritance) {
        m_breakInheritance = breakInheritance;
        m_result = result;
    }

    @Infoset
    public boolean getBreakInheritance() {
        return m_breakInheritance;
    }

    @Infoset(unwrap = true)
    public Collection<AccessObject> getObjects() {
        return m_result;
    }
}
