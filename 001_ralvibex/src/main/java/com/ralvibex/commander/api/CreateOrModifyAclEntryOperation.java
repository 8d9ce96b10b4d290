/*
 * Creates or modifies one ACL entry for a principal on an object, and the operation's mode decides
 * which. perform loads the ACL and checks whether the entry exists against what the mode requires.
 * It turns the four per-privilege access arguments into allowed and denied sets and passes them to
 * the ACL manager for the object loaded by the entity locator. The manager's return value becomes
 * the result, and both modes require changePermissions.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.domain.Access;
import com.ralvibex.domain.Acl;
import com.ralvibex.domain.AclEntry;
import com.ralvibex.domain.PrincipalReference;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.ProtectedEntity;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@Apis({
    @Api(
        description = "Create an ACE on an object for a given principal.",
        mode = CrudMode.CREATE),
    @Api(
        description = "Modify an ACE on an object for a given principal.",
        mode = CrudMode.UPDATE)
})
@DslMapping(
    method = "aclEntry",
    positionalArguments = { "principalType", "principalName" })
@Permission(
    modes = { CrudMode.CREATE, CrudMode.UPDATE },
    privilege = Privilege.changePermissions)
@RestMappings({
    @RestMapping(
        value = "/objects",
        method = HttpMethod.POST,
        parameters = "request=createAclEntry"),
    @RestMapping(
        value = "/objects",
        method = HttpMethod.PUT,
        parameters = "request=modifyAclEntry")
})
public class CreateOrModifyAclEntryOperation extends AbstractAclOperation {

    // The same class serves both modes; which one runs comes from getMode.
    public CreateOrModifyAclEntryOperation() {
        super(AclEntryArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        super.perform(context);
        AclEntryArguments args = (AclEntryArguments) context.getArguments();

        String principalName = args.getPrincipalName();
        PrincipalType principalType = args.getPrincipalType();

        Acl acl = loadAcl(context);
        // The lookup uses both principal type and name, so the same name under a different
        // principal type counts as a different entry.
        AclEntry aclEntry = acl.findAclEntry(principalType, principalName);

        // Creating requires that no ACE exists yet; modifying requires that one exists.
        CrudMode mode = getMode();
        if (mode == CrudMode.CREATE && aclEntry != null) {
            // This error names the existing entry's principal in its pretty form; the update error
            // below instead echoes the type and name from the arguments.
            PrincipalReference principal = aclEntry.getPrincipal();

            throw EcException.code(ErrorCodes.DuplicateAclEntry)
                    .location(context.getArgumentSource(ArgumentName.principalName))
                    .message("An acl entry for %s already exists", principal.getPrettyName())
                    .build();
        }

        if (mode == CrudMode.UPDATE && aclEntry == null) {

            throw EcException.code(ErrorCodes.NoSuchAclEntry)
                    .location(context.getArgumentSource(ArgumentName.principalName))
                    .message("An acl entry for %s '%s' does not exist",
                            principalType, principalName)
                    .build();
        }

        // Collect the allowed and denied privileges from the arguments.
        Set<Privilege> allowed = EnumSet.noneOf(Privilege.class);
        Set<Privilege> denied = EnumSet.noneOf(Privilege.class);

        // Each privilege goes into denied for deny, into allowed for allow, and into neither set
        // for any other value, null included. Example: read allow, modify deny and the rest unset
        // give allowed {read} and denied {modify}.
        if (args.getReadPrivilege() == Access.deny) {
            denied.add(Privilege.read);
        } else if (args.getReadPrivilege() == Access.allow) {
            allowed.add(Privilege.read);
        }

        if (args.getModifyPrivilege() == Access.deny) {
            denied.add(Privilege.modify);
        } else if (args.getModifyPrivilege() == Access.allow) {
            allowed.add(Privilege.modify);
        }

        if (args.getExecutePrivilege() == Access.deny) {
            denied.add(Privilege.execute);
        } else if (args.getExecutePrivilege() == Access.allow) {
            allowed.add(Privilege.execute);
        }

        if (args.getChangePermissionsPrivilege() == Access.deny) {
            denied.add(Privilege.changePermissions);
        } else if (args.getChangePermissionsPrivilege() == Access.allow) {
            allowed.add(Privilege.changePermissions);
        }

        // The owner is loaded separately from the ACL; overwriteAclEntry receives it along with
        // both privilege sets, and its return value becomes the success result.
        ProtectedEntity owner = m_entityLocator.loadRequired(context);

        context.setOutcome(new SuccessWithResult(
            m_aclManager.overwriteAclEntry(owner, principalType, principalName, allowed, denied)));
    }

    // Delegates unchanged to the superclass, so the privilege request comes entirely from
    // AbstractAclOperation.
    @Override
    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext context) throws InterruptedException {

        return super.getPrivilegeRequest(context);
    }
}
