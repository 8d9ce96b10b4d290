/*
 * Immutable carrier for one object's ID, name, type and ACL entries, exposed to infoset output as
 * an "object" element through its annotated getters, with the ACL entry collection marked for
 * unwrapping.
 */
package com.ralvibex.commander.api;

import com.ralvibex.domain.AclEntry;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.Nullable;

@InfosetType(name = "object", description = "Provides information about access control on an object.")
public class AccessObject {
    private final Collection<AclEntry> m_aclEntries;
    private final String m_objectId;

    private final String m_objectName;

    private final String m_objectType;

    /**
     * Defaults to empty strings and an immutable empty list rather than nulls.
     */
    AccessObject() {
        m_objectId = "";
        m_objectName = "";
        m_objectType = "";
        m_aclEntries = Collections.emptyList();
    }

    /**
     * The collection reference is stored as passed, with no copy, and may be null, which is why
     * the getter is marked nullable.
     */
    AccessObject(String objectId, String objectName, String objectType,
                 @Nullable Collection<AclEntry> aclEntries) {
        this.m_objectId = objectId;
        this.m_objectName = objectName;
        this.m_objectType = objectType;
        this.m_aclEntries = aclEntries;
    }

    @Infoset(unwrap = true)
    @Nullable
    Collection<AclEntry> getAclEntries() {
        return m_aclEntries;
    }

    @Infoset
    String getObjectId() {
        return m_objectId;
    }

    @Infoset
    String getObjectName() {
        return m_objectName;
    }

    @Infoset
    String getObjectType() {
        return m_objectType;
    }

}
