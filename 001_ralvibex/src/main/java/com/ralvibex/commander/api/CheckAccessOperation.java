/*
 * Reports, for the object named in the request, whether the caller holds each privilege. The
 * result is a map with one allow or deny entry per Privilege value. The admin session gets allow
 * for every privilege without asking the permission aspect. Any other session has each privilege
 * evaluated against the loaded entity in turn. The base class's perform runs before the entity is
 * loaded.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Access;
import com.ralvibex.domain.AccessMap;
import com.ralvibex.domain.ProtectedEntity;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.session.Sessions;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Return effective permissions of the current user on an object")
@RestMapping(value = "/objects",
             parameters = "request=checkAccess",
             resource = "object")
public class CheckAccessOperation extends AbstractAclOperation {

    @Lazywired
    private PermissionAspect m_permissionAspect;

    public CheckAccessOperation() {
        super(AclArguments.class);
        // Marked as a read operation, and perform runs in a read-only transaction, because the
        // operation only inspects permissions and changes nothing.
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull final OperationContext context) throws InterruptedException {
        super.perform(context);

        final ProtectedEntity entity = m_entityLocator.loadRequired(context);

        final AccessMap map = new AccessMap();

        // The equality check against the shared admin session constant skips evaluation entirely,
        // so every privilege comes back as allow.
        if (Sessions.ADMIN_SESSION.equals(context.getSession())) {
            for (final Privilege p : Privilege.values()) {
                map.setAccess(p, Access.allow);
            }
        }
        else {
            for (final Privilege p : Privilege.values()) {
                // Each privilege is evaluated on its own, so the map ends up with exactly one
                // entry per Privilege value. Any result that is not allowed is recorded as deny.
                final Access access = m_permissionAspect.evaluate(context, p, entity).isAllowed()
                    ? Access.allow
                    : Access.deny;

                map.setAccess(p, access);
            }
        }

        context.setOutcome(new SuccessWithResult<>(map));
    }

    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext context) throws InterruptedException {
        // Delegates to the base class; the assert checks the non-null contract only when
        // assertions are enabled.
        final PrivilegeRequest privilegeRequest = super.getPrivilegeRequest(context);
        assert privilegeRequest != null;
        return privilegeRequest;
    }
}
