/*
 * Checks a privilege request against the access lists. It uses the primary authentication of the
 * context's session and goes through the pairs in request order, stopping at the first one the
 * manager refuses. A refusal carries that pair's user, object and privilege; otherwise the shared
 * allowed result is returned. getAccessDeniedMessage turns a refusal into the text shown to the
 * user.
 */
package com.ralvibex.acl;

import com.ralvibex.context.Context;
import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Named;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Pair;
import com.ralvibex.util.Privilege;

import org.jetbrains.annotations.NotNull;

/**
 * Decides whether a context's session holds the privileges a request asks for.
 */
public class PermissionAspect {
    @Lazywired
    private AclManager m_aclManager;

    @NotNull
    public PermissionResult evaluate(@NotNull Context<?> context, @NotNull Privilege privilege, @NotNull Entity entity) {
        return evaluate(context, PrivilegeRequest.singleton(entity, privilege));
    }

    @NotNull
    public PermissionResult evaluate(@NotNull Context<?> context, @NotNull PrivilegeRequest request) {
        // With no session the authentication is null, and isAllowed then refuses every check
        // unless the thread's checks are turned off.
        Authentication authentication = context.getSession() == null ? null : context.getSession().getPrimaryAuthentication();
        for (Pair<Entity, Privilege> entry : request.getEntries()) {
            // A request may name no entity, as for an object that has no property sheet yet.
            if (entry.getFirst() != null && !m_aclManager.isAllowed(authentication, entry.getFirst(), entry.getSecond())) {
                // Only the first refused pair is reported, and the pairs after it are not checked.
                return new PermissionResult(context.getUserName(), entry.getFirst(), entry.getSecond());
            }
        }
        return PermissionResult.ALLOWED;
    }

    @NotNull
    public String getAccessDeniedMessage(@NotNull PermissionResult result) {
        Entity entity = result.getEntity();
        // A named entity shows as its type name and its quoted name, any other entity as its type
        // name and its id; a result with no entity, such as ALLOWED, gives "the object".
        String object = entity == null ? "the object" : entity.getEntityType().getName()
                + (entity instanceof Named ? " '" + ((Named) entity).getName() + "'" : " " + entity.getId());
        return String.format("Principal '%s' does not have %s privilege on %s",
                result.getUserName() == null ? "" : result.getUserName(), result.getPrivilege(), object);
    }
}
