/*
 * Removes one access control entry from a protected object for a principal identified by type and
 * name. The constructor sets the delete mode itself, and the class-level permission requires the
 * changePermissions privilege. perform loads the target object and casts it and the arguments to
 * their concrete types. It then passes the principal to the ACL manager and reports success
 * without a result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.ProtectedEntity;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api (
    description = "Delete an ACE on an object for a given principal.",
    mode = CrudMode.DELETE)
@Permission (privilege = Privilege.changePermissions)
@RestMapping (
    value = "/objects",
    method = HttpMethod.DELETE,
    parameters = "request=deleteAclEntry")
public class DeleteAclEntryOperation
    extends AbstractAclOperation
{
    public DeleteAclEntryOperation()
    {
        super(AclEntryArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull final OperationContext context)
        throws InterruptedException
    {
        super.perform(context);
        // The raw context type means the entity and arguments come back untyped and are cast here;
        // an entity that is not a ProtectedEntity fails the cast.
        final ProtectedEntity protectedEntity = (ProtectedEntity) m_entityLocator.loadRequired(context);

        final AclEntryArguments args = (AclEntryArguments) context.getArguments();
        m_aclManager.deleteAclEntry(
            protectedEntity, args.getPrincipalType(), args.getPrincipalName());

        context.setOutcome(new SuccessWithoutResult());
    }

    // Returns the parent's privilege request unchanged.
    @Override @NotNull
    public PrivilegeRequest getPrivilegeRequest(
        @NotNull final OperationContext context)
        throws InterruptedException
    {
        return super.getPrivilegeRequest(context);
    }
}
