/*
 * Creates a workspace or updates an existing one, choosing by whether the named workspace loads,
 * and then fires a scheduler trigger once the change is posted. perform loads or creates the
 * workspace, applies an optional rename, then writes each supplied argument and leaves omitted
 * ones alone. Zone handling depends on the mode. A supplied zone needs modify privilege on the new
 * zone, and on update also on the current one. A create with no zone falls back to the zone named
 * default. post calls the parent's post before the trigger.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.CredentialFactory;
import com.ralvibex.commander.dao.ZoneFactory;
import com.ralvibex.context.Context;
import com.ralvibex.domain.Impersonatable;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.domain.Workspace;
import com.ralvibex.domain.Zone;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.service.DeadlineTrigger;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@Apis ({
    @Api (
        description = "Creates a new workspace.",
        mode = CrudMode.CREATE),
    @Api (
        description = "Modifies an existing workspace.",
        mode = CrudMode.UPDATE)
})
@DslMapping(
    method = "workspace",
    positionalArguments = "workspaceName",
    description = "File system directory in which a JobStep's logs and often its " +
                  "artifactVersions are stored.")
@Permissions ({
    @Permission(
        modes = CrudMode.CREATE,
        privilege = Privilege.modify,
        type = SystemObject.class,
        systemType = "workspaces"),
    @Permission (
        modes = CrudMode.UPDATE,
        privilege = Privilege.modify,
        type = Workspace.class)
})
@RestMappings ({
    @RestMapping (
        value = "/workspaces",
        method = HttpMethod.POST),
    @RestMapping (
        value = "/workspaces/{workspaceName}",
        method = HttpMethod.PUT)
})
public class CreateOrModifyWorkspaceOperation
    extends AbstractWorkspaceOperation<CreateOrModifyWorkspaceArguments, Workspace>
{
    @Lazywired
    private CredentialFactory m_credentialFactory;

    // Used only in post, after the parent's post has returned.
    @Lazywired
    private DeadlineTrigger m_stepScheduler;

    @Lazywired
    private ZoneFactory m_zoneFactory;

    public CreateOrModifyWorkspaceOperation()
    {
        super(CreateOrModifyWorkspaceArguments.class);
    }

    @Override
    public void perform(
        @NotNull final OperationContext<CreateOrModifyWorkspaceArguments, Workspace> context)
        throws InterruptedException
    {
        super.perform(context);

        final CreateOrModifyWorkspaceArguments args = context.getArguments();

        //  If the Entity does not exist, create it.
        Workspace workspace = m_entityLocator.load(context);
        if (workspace == null) {
            // A workspace has no parent entity, so creating one needs only the name argument.
            workspace = m_workspaceFactory.create(args.getWorkspaceName());
        }

        final String newName = args.getNewName();
        if (!StringUtil.isEmpty(newName)) {
            assert newName != null;
            m_workspaceFactory.rename(context, workspace, newName);
        }

        final String description = args.getDescription();
        // All arguments are read up front; each is applied below only when non-null, so omitting
        // one keeps the stored value.
        final Boolean disabled = args.isWorkspaceDisabled();
        final String agentDrivePath = args.getAgentDrivePath();
        final String agentUncPath = args.getAgentUncPath();
        final String agentUnixPath = args.getAgentUnixPath();
        // Holds getCredentialName; handleCredentialPath looks it up as a credential path.
        final String credentialPath = args.getCredentialName();
        final Boolean local = args.isLocal();
        final String zoneName = args.getZoneName();

        if (description != null) {
            workspace.setDescription(description);
        }
        if (disabled != null) {
            workspace.setDisabled(disabled);
        }
        if (agentDrivePath != null) {
            workspace.setAgentDrivePath(agentDrivePath);
        }
        if (agentUncPath != null) {
            workspace.setAgentUncPath(agentUncPath);
        }
        if (agentUnixPath != null) {
            workspace.setAgentUnixPath(agentUnixPath);
        }
        // An empty name is still non-null, so it reaches handleCredentialPath, which detaches the
        // credential.
        if (credentialPath != null) {
            handleCredentialPath(context, workspace, credentialPath);
        }
        if (local != null) {
            workspace.setLocal(local);
        }
        if(zoneName != null) {
            // The new zone is looked up by name through the zone type's specifier before either
            // privilege check is made.
            Zone newZone = m_entityLocator.loadRequired(context, Type.zone.specifier(zoneName));
            // On update the workspace leaves its current zone, so the caller's modify privilege is
            // checked on both the old and the new zone; on create only the new zone is checked.
            if(getMode() == CrudMode.UPDATE) {
                m_zoneFactory.checkModifyPrivilegeForZone(context, workspace.getZone());
            }
            m_zoneFactory.checkModifyPrivilegeForZone(context, newZone);
            workspace.setZone(newZone);
        }
        else if(getMode() == CrudMode.CREATE) {
            // set default zone
            Zone zone = m_entityLocator.loadRequired(context, Type.zone.specifier("default"));
            // A create without a zone argument gets the zone named default; an update without one
            // keeps its current zone.
            workspace.setZone(zone);
        }

        context.setOutcome(new SuccessWithResult(workspace));
    }

    @Override
    public void post(
        @NotNull final OperationContext<CreateOrModifyWorkspaceArguments, Workspace> context)
        throws InterruptedException
    {
        super.post(context);
        // Fires on every create or update, whether or not any path, credential or zone changed.
        m_stepScheduler.trigger();
    }

    // An empty credential name clears the impersonation credential. A non-empty name must match an
    // existing credential, or the factory-built exception is thrown before anything is set. Only
    // the Impersonatable contract of the workspace is used.
    private void
    handleCredentialPath(
        @NotNull final Context<?> context,
        @NotNull final Impersonatable workspace,
        final @NotNull @NonNls String credentialPath)
    {
        if (credentialPath.isEmpty()) {
            workspace.setImpersonationCredential(null);
        } else {
            final PersistentCredential credential = m_credentialFactory.findCredentialByPath(
                credentialPath, null);

            if (credential == null) {
                throw m_credentialFactory.makeNoSuchCredentialException(context,
                    null, credentialPath);
            }
            workspace.setImpersonationCredential(credential);
        }
    }
}
