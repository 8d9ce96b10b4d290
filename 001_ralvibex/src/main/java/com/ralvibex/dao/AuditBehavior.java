/*
 * Holds one action for each of four audit fields, which AuditHelper.getBehavior hands to the
 * calling thread's stores. Each setter returns the same object, so calls chain. A setter changes
 * this instance in place, so a behaviour held by several callers changes for all of them.
 */
package com.ralvibex.dao;

import org.jetbrains.annotations.NotNull;

/**
 * How storing an entity sets its audit fields; each is set by default.
 */
public class AuditBehavior {
    @NotNull private AuditFieldAction m_create = AuditFieldAction.set;
    @NotNull private AuditFieldAction m_modify = AuditFieldAction.set;
    /**
     * Unlike the other three fields, the owner defaults to setIfNull, so storing an entity that
     * already has an owner keeps that owner.
     */
    @NotNull private AuditFieldAction m_owner = AuditFieldAction.setIfNull;
    @NotNull private AuditFieldAction m_lastModifiedBy = AuditFieldAction.set;

    /**
     * The action on the creation time.
     */
    @NotNull
    public AuditBehavior setCreate(@NotNull AuditFieldAction action) {
        m_create = action;
        return this;
    }

    /**
     * The action on the modification time.
     */
    @NotNull
    public AuditBehavior setModify(@NotNull AuditFieldAction action) {
        m_modify = action;
        return this;
    }

    @NotNull
    public AuditBehavior setOwner(@NotNull AuditFieldAction action) {
        m_owner = action;
        return this;
    }

    @NotNull
    public AuditBehavior setLastModifiedBy(@NotNull AuditFieldAction action) {
        m_lastModifiedBy = action;
        return this;
    }

    @NotNull
    public AuditFieldAction getCreate() {
        return m_create;
    }

    @NotNull
    public AuditFieldAction getModify() {
        return m_modify;
    }

    @NotNull
    public AuditFieldAction getOwner() {
        return m_owner;
    }

    @NotNull
    public AuditFieldAction getLastModifiedBy() {
        return m_lastModifiedBy;
    }
}
