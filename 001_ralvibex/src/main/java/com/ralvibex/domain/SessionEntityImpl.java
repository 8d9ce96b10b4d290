/*
 * Persists a session as a row of ec_session. The row holds a 16-character secret id that is unique
 * across sessions, the session type, the user name, a sorted copy of the authentication's group
 * names, and the creation time as the last use. Each call to getPrimaryAuthentication builds a new
 * SessionAuthentication from the stored user and groups. Later changes to the original
 * authentication therefore do not reach the session, and setGroups is the way to change the
 * groups.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.session.SessionAuthentication;

import java.util.Collection;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.SortNatural;
import org.jetbrains.annotations.NotNull;

/**
 * A logged-in session: its secret id, the user and groups it acts for, and when it was last used.
 */
@javax.persistence.Entity(name = "Session")
@Table(name = "ec_session")
public class SessionEntityImpl extends AbstractEntity implements Session {
    public static final EntityType TYPE = Type.session;

    /**
     * At most 16 characters and unique: a longer id does not fit the column, and a repeated one
     * fails on save.
     */
    @Column(unique = true, nullable = false, length = 16)
    private String secretId;
    @Column(name = "user_name", nullable = false)
    private String userName;
    /**
     * Loaded eagerly with the session and kept in natural order, so group names come back sorted
     * and without duplicates.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "ec_session_group")
    @Column(name = "group_name")
    @SortNatural
    private SortedSet<String> groups = new TreeSet<>();
    @Enumerated(EnumType.STRING)
    @Column(name = "session_type")
    private SessionType type;
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastUsed;
    /**
     * Set only by the entity constructor, and null for every other session.
     */
    @Embedded
    private EntityReference entityReference;

    protected SessionEntityImpl() {
    }

    public SessionEntityImpl(@NotNull String secretId, @NotNull SessionType type, @NotNull Authentication authentication) {
        this.secretId = secretId;
        this.type = type;
        userName = authentication.getUserName();
        groups.addAll(authentication.getGroups());
        lastUsed = new Date();
    }

    /**
     * The session of the run of an entity, acting for the authentication.
     */
    public SessionEntityImpl(@NotNull String secretId, @NotNull Authentication authentication, @NotNull Entity entity) {
        this(secretId, SessionType.entity, authentication);
        entityReference = EntityReference.to(entity);
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public Authentication getPrimaryAuthentication() {
        return new SessionAuthentication(userName, groups, true);
    }

    @NotNull
    @Override
    public String getSecretId() {
        return secretId;
    }

    @NotNull
    @Override
    public SessionType getType() {
        return type;
    }

    @NotNull
    public Date getLastUsed() {
        return lastUsed;
    }

    /**
     * This replaces the groups in place rather than swapping in a new set, clearing first so that
     * names not in groupNames are dropped.
     */
    public void setGroups(@NotNull Collection<String> groupNames) {
        groups.clear();
        groups.addAll(groupNames);
    }

    @Override
    public String toString() {
        return "session of " + userName;
    }
}
