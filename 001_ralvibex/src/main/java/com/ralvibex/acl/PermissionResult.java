/*
 * Holds the outcome of PermissionAspect.evaluate: a refusal records who asked and which object and
 * privilege were missing, while the shared ALLOWED instance holds only nulls.
 */
package com.ralvibex.acl;

import com.ralvibex.domain.Entity;
import com.ralvibex.util.Privilege;

import org.jetbrains.annotations.Nullable;

/**
 * The answer to a privilege request; when denied, the first privilege found missing.
 */
public final class PermissionResult {
    static final PermissionResult ALLOWED = new PermissionResult(null, null, null);

    @Nullable private final String m_userName;
    @Nullable private final Entity m_entity;
    @Nullable private final Privilege m_privilege;

    PermissionResult(@Nullable String userName, @Nullable Entity entity, @Nullable Privilege privilege) {
        m_userName = userName;
        m_entity = entity;
        m_privilege = privilege;
    }

    public boolean isAllowed() {
        // The privilege alone decides the outcome: a refusal built by evaluate always carries the
        // requested privilege, so a null privilege means allowed.
        return m_privilege == null;
    }

    public boolean isDenied() {
        return m_privilege != null;
    }

    @Nullable
    String getUserName() {
        return m_userName;
    }

    @Nullable
    Entity getEntity() {
        return m_entity;
    }

    @Nullable
    Privilege getPrivilege() {
        return m_privilege;
    }
}
