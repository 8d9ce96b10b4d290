package com.ralvibex.dao;

import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Group;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.SessionEntityImpl;
import com.ralvibex.domain.SessionType;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the logged-in sessions in the database. A session that has not been used for the timeout
 * has expired.
 */
public class SessionManager {
    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int ID_LENGTH = 16;

    @Lazywired
    private AuthenticationFactory m_authenticationFactory;
    @Lazywired
    private Dao m_dao;
    @NotNull private final SecureRandom m_random = new SecureRandom();
    private final long m_timeoutMillis;

    public SessionManager(long timeoutMinutes) {
        m_timeoutMillis = TimeUnit.MINUTES.toMillis(timeoutMinutes);
    }

    /**
     * A new session with a secret id of 16 random letters and digits.
     */
    @NotNull
    public Session createSession(@NotNull SessionType type, @NotNull Authentication authentication) {
        return m_dao.store(new SessionEntityImpl(newSecretId(), type, authentication));
    }

    /**
     * A new session of the type for the user and the groups, of the run of the entity when one is
     * given; kept in the database when persistent, so that other requests find it by its id.
     */
    @NotNull
    public Session createSession(@NotNull SessionType type, @NotNull String userName, @NotNull Collection<String> groupNames,
                                 boolean authenticated, @Nullable Entity entity, boolean persistent) {
        Authentication authentication = m_authenticationFactory.createWithGroupNames(userName, groupNames, authenticated);
        SessionEntityImpl session = entity == null ? new SessionEntityImpl(newSecretId(), type, authentication)
                : new SessionEntityImpl(newSecretId(), authentication, entity);
        return persistent ? m_dao.store(session) : session;
    }

    @NotNull
    private String newSecretId() {
        StringBuilder secretId = new StringBuilder();
        for (int i = 0; i < ID_LENGTH; i++) {
            secretId.append(ID_CHARACTERS.charAt(m_random.nextInt(ID_CHARACTERS.length())));
        }
        return secretId.toString();
    }

    /**
     * A new session of the run of the entity, acting for the first of the authentications.
     */
    @NotNull
    public Session createEntitySession(@NotNull List<Authentication> authentications, @NotNull Entity entity) {
        return m_dao.store(new SessionEntityImpl(newSecretId(), authentications.get(0), entity));
    }

    /**
     * The session of the run of the entity, or null.
     */
    @Nullable
    public Session findEntitySession(@NotNull Entity entity) {
        return (Session) m_dao.criteria(SessionEntityImpl.class)
                .add(Restrictions.eq("entityReference", EntityReference.to(entity))).setMaxResults(1).uniqueResult();
    }

    /**
     * Ends the sessions of the runs of the entities of the ids.
     */
    public void deleteEntitySessions(@NotNull Collection<UUID> ids) {
        m_dao.createQuery("delete from Session where entityReference.id in (:ids)").setParameterList("ids", ids)
                .executeUpdate();
    }

    /**
     * Ends the sessions of the runs of the entity.
     */
    public void deleteEntitySessions(@NotNull EntityReference entity) {
        m_dao.createQuery("delete from Session where entityReference = :entity").setParameter("entity", entity)
                .executeUpdate();
    }

    /**
     * The live session of the secret id, now marked as used; null when there is none, or when it
     * has expired, which deletes it.
     */
    @Nullable
    public Session findSession(@Nullable String secretId) {
        if (StringUtil.isEmpty(secretId)) {
            return null;
        }
        SessionEntityImpl session = (SessionEntityImpl) m_dao.criteria(SessionEntityImpl.class)
                .add(Restrictions.eq("secretId", secretId)).uniqueResult();
        if (session == null) {
            return null;
        }
        Date now = new Date();
        if (now.getTime() - session.getLastUsed().getTime() > m_timeoutMillis) {
            m_dao.delete(session);
            return null;
        }
        // A bulk update leaves the version alone, so requests of one session do not conflict.
        m_dao.createQuery("update Session set lastUsed = :now where id = :id")
                .setParameter("now", now).setParameter("id", session.getId()).executeUpdate();
        return session;
    }

    /**
     * The number of users with a live session of their own login.
     */
    public long countUsers() {
        return ((Number) m_dao.createQuery("select count(distinct userName) from Session where type = :type"
                + " and lastUsed >= :since").setParameter("type", SessionType.interactive)
                .setParameter("since", new Date(System.currentTimeMillis() - m_timeoutMillis)).uniqueResult()).longValue();
    }

    /**
     * Ends the session; the sessions no login made have nothing to end.
     */
    public void deleteSession(@Nullable Session session) {
        if (session instanceof SessionEntityImpl) {
            m_dao.delete(session);
        }
    }

    /**
     * Gives the user's sessions the groups the user now belongs to.
     */
    public void updateUserSessions(@NotNull String userName, @NotNull Collection<? extends Group> groups) {
        Collection<String> names = groups.stream().map(Group::getName).collect(Collectors.toList());
        for (Object session : m_dao.criteria(SessionEntityImpl.class).add(Restrictions.eq("userName", userName)).list()) {
            ((SessionEntityImpl) session).setGroups(names);
        }
    }
}
