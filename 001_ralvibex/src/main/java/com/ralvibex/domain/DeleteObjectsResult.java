/*
 * Lists the ids of objects removed by DeleteObjects, each emitted as an objectId child.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.Nullable;

@InfosetType(description = "The output from DeleteObjects", unwrap = true)
public class DeleteObjectsResult {
    private final Collection<String> m_ids;

    /**
     * The no-arg form uses an immutable empty list.
     */
    public DeleteObjectsResult() {
        m_ids = Collections.emptyList();
    }

    /**
     * A null collection is kept, so getObjectIds may return null, and a non-null collection is
     * stored without copying.
     */
    public DeleteObjectsResult(@Nullable Collection<String> ids) {
        m_ids = ids;
    }

    @Infoset(unwrap = true, childName = "objectId")
    @Nullable
    public Collection<String> getObjectIds() {
        return m_ids;
    }
}
