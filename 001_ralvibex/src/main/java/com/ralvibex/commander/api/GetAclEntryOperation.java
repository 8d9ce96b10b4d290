/*
 * Read-only API operation that finds one access-control entry on an object for a principal given
 * by type and name. It first runs the inherited perform step, then loads the object's ACL through
 * the inherited loadAcl and searches it for a matching entry. If an entry is found, it becomes the
 * successful outcome, rendered with the Info infoset view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Acl;
import com.ralvibex.domain.AclEntry;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Get an ACE on an object for a given principal.",
        mode = CrudMode.READ
)
@Permission(privilege = Privilege.read)
@RestMapping(value = "/objects", parameters = {"request=getAclEntry"})
public class GetAclEntryOperation
    extends AbstractAclOperation
{
    public GetAclEntryOperation()
    {
        // Ties argument parsing to AclEntryArguments; perform depends on this when it casts
        // context.getArguments().
        super(AclEntryArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(
        @NotNull OperationContext context)
        throws InterruptedException
    {
        super.perform(context);

        AclEntryArguments args = (AclEntryArguments) context.getArguments();
        Acl acl = loadAcl(context);
        PrincipalType type = args.getPrincipalType();
        String name = args.getPrincipalName();
        AclEntry aclEntry = acl.findAclEntry(type, name);

        // A missing entry is an error, not an empty result, and the error location points at the
        // principalName argument.
        if (aclEntry == null) {
            throw EcException.code(ErrorCodes.NoSuchAclEntry)
                    .location(context.getArgumentSource(ArgumentName.principalName))
                    .message("An acl entry for %s '%s' does not exist", type, name)
                    .build();
        }

        context.setOutcome(
                new SuccessWithResult(aclEntry, InfosetViews.Info.class));
    }

    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext context)
            throws InterruptedException
    {
        // Returns the inherited privilege request unchanged.
        return super.getPrivilegeRequest(context);
    }
}
