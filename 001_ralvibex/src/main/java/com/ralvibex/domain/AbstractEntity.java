/*
 * Before each insert and update, JPA calls onCreate or onUpdate, and they fill the audit fields.
 * The AuditBehavior from AuditHelper chooses, field by field, whether to keep a value already
 * present or to overwrite it with the current time or the calling thread's user. That user comes
 * from setCurrentUser, so it must be set on the same thread before the flush that writes the
 * entity. Equality and hashing follow the id once one is assigned.
 */
package com.ralvibex.domain;

import com.ralvibex.dao.AuditBehavior;
import com.ralvibex.dao.AuditFieldAction;
import com.ralvibex.dao.AuditHelper;
import com.ralvibex.infoset.Infoset;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the mapped entities: a UUID key, a version for optimistic locking, and who created and
 * last changed the entity, and when.
 */
@MappedSuperclass
public abstract class AbstractEntity implements Audited {
    /**
     * Each thread sees only the value it set itself, and keeps that value until it sets another. A
     * thread that never called setCurrentUser reads null, so any user field that gets overwritten
     * is stored as null.
     */
    private static final ThreadLocal<String> s_currentUser = new ThreadLocal<>();

    @Id
    private UUID id;
    @Version
    private Long version;
    @Temporal(TemporalType.TIMESTAMP)
    private Date createTime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date modifyTime;
    @Column(length = 255)
    private String owner;
    @Column(length = 255)
    private String lastModifiedBy;

    /**
     * The user entities are created and changed for on the calling thread.
     */
    public static void setCurrentUser(@Nullable String userName) {
        s_currentUser.set(userName);
    }

    /**
     * Called before the insert, and only then: this is the one place where createTime and owner
     * are filled.
     */
    @PrePersist
    void onCreate() {
        AuditBehavior behavior = AuditHelper.getBehavior();
        Date now = new Date();
        // The four fields are handled the same way, with the time taken once. Example: with
        // setIfNull and an imported createTime T1, T1 stays; if createTime is null, it becomes
        // now.
        createTime = apply(behavior.getCreate(), createTime, now);
        modifyTime = apply(behavior.getModify(), modifyTime, now);
        owner = apply(behavior.getOwner(), owner, s_currentUser.get());
        lastModifiedBy = apply(behavior.getLastModifiedBy(), lastModifiedBy, s_currentUser.get());
    }

    @Nullable
    private static <T> T apply(@NotNull AuditFieldAction action, @Nullable T value, @Nullable T update) {
        return action == AuditFieldAction.setIfNull && value != null ? value : update;
    }

    /**
     * Called before each update. It leaves createTime and owner as they were stored.
     */
    @PreUpdate
    void onUpdate() {
        AuditBehavior behavior = AuditHelper.getBehavior();
        modifyTime = apply(behavior.getModify(), modifyTime, new Date());
        lastModifiedBy = apply(behavior.getLastModifiedBy(), lastModifiedBy, s_currentUser.get());
    }

    @Nullable
    @Override
    public UUID getId() {
        return id;
    }

    @Nullable
    @Override
    public UUID getUUID() {
        return id;
    }

    /**
     * The id has no generator, so it must be set before the entity is persisted.
     */
    public void setId(@NotNull UUID id) {
        this.id = id;
    }

    @Override
    public boolean hasId() {
        return id != null;
    }

    /**
     * Whether the entity has not been stored yet.
     */
    public boolean isTransient() {
        // The provider fills the version on the first persist, so an entity with an assigned id
        // still counts as transient until it is saved.
        return version == null;
    }

    @Infoset
    @Nullable
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Sets the creation time, as an import gives it.
     */
    public void setCreateTime(@Nullable Date createTime) {
        this.createTime = createTime;
    }

    @Infoset
    @Nullable
    public Date getModifyTime() {
        return modifyTime;
    }

    /**
     * Sets the modification time, as an import gives it.
     */
    public void setModifyTime(@Nullable Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    @Infoset
    @Nullable
    public String getOwner() {
        return owner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
        this.owner = owner;
    }

    @Infoset
    @Nullable
    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    /**
     * Sets who changed the entity last, as an import gives it.
     */
    public void setLastModifiedBy(@Nullable String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    @Override
    public boolean equals(Object other) {
        // Entities without an id equal only themselves. The other's id is read through getId, so
        // any two AbstractEntity subclasses that share an id compare equal.
        return this == other || other instanceof AbstractEntity && id != null && id.equals(((AbstractEntity) other).getId());
    }

    @Override
    public int hashCode() {
        // Before an id is set, the hash is the identity hash, so the hash changes when setId is
        // called. An entity placed in a hash set before that cannot be found there afterwards.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    @Override
    public String toString() {
        return getEntityType().getName() + "-" + id;
    }
}
