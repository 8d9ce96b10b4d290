package com.ralvibex.operation;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.acl.PermissionResult;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.session.Sessions;
import com.ralvibex.util.Lazywired;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks, before an operation performs, that its session holds the privileges the operation needs:
 * the ones it works out itself as a {@link PrivilegeRequestProvider}, else the ones its
 * {@link Permission} annotations declare for its mode.
 */
public class OperationPermissionAspect extends PermissionAspect {
    @Lazywired
    private EntityLocator m_entityLocator;
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    /**
     * @throws EcException AccessDenied when a privilege is missing; when the request carries no
     *         session id, InvalidSessionId, and ExpiredSession when its session id names no live
     *         session
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void checkPermission(@NotNull OperationContext<?, ?> context) throws InterruptedException {
        Operation<?, ?> operation = context.getOperation();
        PrivilegeRequest request = operation instanceof PrivilegeRequestProvider
                ? ((PrivilegeRequestProvider) operation).getPrivilegeRequest(context)
                : getDeclaredPrivilegeRequest(context);
        PermissionResult result = evaluate(context, request);
        Session session = context.getSession();
        if (result.isDenied() && session == Sessions.INVALID_SESSION) {
            throw EcException.code(ErrorCodes.InvalidSessionId).message("No session: log in first").build();
        }
        if (result.isDenied() && session == Sessions.EXPIRED_SESSION) {
            throw EcException.code(ErrorCodes.ExpiredSession).message("The session has expired: log in again").build();
        }
        if (result.isDenied()) {
            throw EcException.code(ErrorCodes.AccessDenied).message(getAccessDeniedMessage(result)).build();
        }
    }

    /**
     * The privileges the operation's {@link Permission} annotations ask for in its current mode.
     * A permission on a system object names it; one on an entity type applies to the context's
     * entity or to its container of that type.
     */
    @NotNull
    public PrivilegeRequest getDeclaredPrivilegeRequest(@NotNull OperationContext<?, ?> context) {
        PrivilegeRequest request = PrivilegeRequest.empty();
        for (Permission permission : getPermissions(context.getOperation().getClass())) {
            if (permission.modes().length == 0 || Arrays.asList(permission.modes()).contains(context.getMode())) {
                Entity entity = SystemObject.class.equals(permission.type())
                        ? m_systemObjectFactory.findByType(permission.systemType())
                        : findEntity(context, permission.type());
                if (entity != null) {
                    request = request.add(PrivilegeRequest.singleton(entity, permission.privilege()));
                }
            }
        }
        return request;
    }

    @NotNull
    private static List<Permission> getPermissions(@NotNull Class<?> operationClass) {
        List<Permission> permissions = new ArrayList<>();
        for (Class<?> type = operationClass; type != null; type = type.getSuperclass()) {
            Permissions many = type.getAnnotation(Permissions.class);
            Permission one = type.getAnnotation(Permission.class);
            if (many != null || one != null) {
                permissions.addAll(many != null ? Arrays.asList(many.value()) : List.of(one));
                break;
            }
        }
        return permissions;
    }

    /**
     * The context's entity, or its nearest container, whose classes are of the type. The entity
     * must exist.
     */
    @Nullable
    private Entity findEntity(@NotNull OperationContext<?, ?> context, @NotNull Class<?> type) {
        for (EntitySpecifier specifier = context.getEntitySpecifier(); specifier != null; specifier = specifier.getParent()) {
            if (Object.class.equals(type) || specifier.getType().getImplementationClasses().stream().anyMatch(type::isAssignableFrom)) {
                return m_entityLocator.loadRequired(context, specifier);
            }
        }
        return null;
    }
}
