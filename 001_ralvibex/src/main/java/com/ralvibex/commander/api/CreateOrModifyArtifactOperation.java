/*
 * Creates a new artifact from a groupId and artifactKey, or updates an existing artifact found by
 * name, with the branch chosen by the CRUD mode that getMode returns. validateArguments runs the
 * base checks and then the mode's own required-field checks. perform resolves the artifact: on
 * create it rejects an existing group/key pair and builds a new one, and on update it rejects an
 * unknown name. It then applies any supplied version-name template and description. Only a
 * transient artifact is stored, and the artifact becomes the successful outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.dao.ArtifactFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Artifact;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

/**
 * Create or modify an existing Artifact
 */
@Apis({
    @Api(mode = CrudMode.CREATE, description = "Creates a new artifact."),
    @Api(mode = CrudMode.UPDATE, description = "Modifies an existing artifact.")
})
@DslMapping(method = "artifact", positionalArguments = { "artifactName", "artifactKey" })
@Permissions({
    // Create checks modify rights on the "artifacts" system object because no artifact exists yet,
    // while update checks modify rights on the target artifact itself.
    @Permission(type = SystemObject.class, systemType="artifacts", modes = CrudMode.CREATE, privilege = Privilege.modify),
    @Permission(type = Artifact.class, modes = CrudMode.UPDATE, privilege = Privilege.modify)
})
@RestMappings({
    @RestMapping(method = HttpMethod.POST, value = "/artifacts"),
    @RestMapping(method = HttpMethod.PUT, value = "/artifacts/{artifactName}")
})
public class CreateOrModifyArtifactOperation extends EntityCrudSupport<CreateOrModifyArtifactArguments, Artifact> {
    public CreateOrModifyArtifactOperation() {
        super(CreateOrModifyArtifactArguments.class);
    }

    // Lazily injected and shared by both branches of perform: it looks artifacts up by group and
    // key or by name, and builds new ones.
    @Lazywired private ArtifactFactory m_artifactFactory;
    @Lazywired private Dao m_dao;

    // -- Public methods ---------------------------------------------------------------------------------------------

    @Override
    public void validateArguments(@NotNull OperationContext<CreateOrModifyArtifactArguments, Artifact> context) throws InterruptedException {
        CrudMode mode = getMode();

        // Base validation runs before the mode-specific checks, so its errors are reported first.
        super.validateArguments(context);

        CreateOrModifyArtifactArguments args = context.getArguments();


        // Create needs both identifying parts, groupId and artifactKey, while update needs only
        // the artifact name. For example, a create with groupId "g1" and an empty artifactKey
        // fails with InvalidArtifactKey, located at the artifactKey argument.
        if (mode == CrudMode.CREATE) {
            // No default for groupId.
            String groupId = args.getGroupId();

            if (StringUtil.isEmpty(groupId)) {
                String message = "'groupId' must be between 1 and 255 characters";
                throw
                    EcException.code(ErrorCodes.InvalidGroupId)
                        .location(args.getPath(ArgumentName.groupId))
                        .message(message)
                        .build();
            }

            String artifactKey = args.getArtifactKey();

            if (StringUtil.isEmpty(artifactKey)) {
                String message = "'artifactKey' must be between 1 and 255 characters";
                throw
                    EcException.code(ErrorCodes.InvalidArtifactKey)
                        .location(args.getPath(ArgumentName.artifactKey))
                        .message(message)
                        .build();
            }
        }
        else {
            String artifactName = args.getArtifactName();

            if (StringUtil.isEmpty(artifactName)) {
                String message = "'artifactName' must be between 1 and 255 characters";
                throw
                    EcException.code(ErrorCodes.InvalidArtifactName)
                        .location(args.getPath(ArgumentName.artifactName))
                        .message(message)
                        .build();
            }
        }
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyArtifactArguments, Artifact> context) throws InterruptedException {
        // Base work runs before any lookup or change to the artifact.
        super.perform(context);

        CreateOrModifyArtifactArguments args = context.getArguments();
        Artifact                        artifact;

        if (getMode() == CrudMode.CREATE) {
            String groupId     = args.getGroupId();
            String artifactKey = args.getArtifactKey();

            // These asserts rely on validateArguments having already rejected empty values. With
            // assertions disabled, nothing here stops a null from reaching the factory.
            assert groupId != null;
            assert artifactKey != null;

            // Looking up the pair before creating keeps group/key unique. If "g1:k1" already
            // exists, the call fails with DuplicateArtifact, "Artifact 'g1:k1' already exists",
            // located at groupId.
            artifact = m_artifactFactory.findByGroupAndKey(groupId, artifactKey);

            if (artifact != null) {
                String message = "Artifact '%s:%s' already exists";
                throw
                    EcException.code(ErrorCodes.DuplicateArtifact)
                        .location(args.getPath(ArgumentName.groupId))
                        .message(message, groupId, artifactKey)
                        .build();
            }

            // The new artifact is not stored yet; the transient check below persists it after its
            // optional fields are set.
            artifact = m_artifactFactory.create(groupId, artifactKey);
        }
        else {
            String artifactName = args.getArtifactName();

            // Repeats the validation check, so perform still refuses an empty name even when it is
            // called on its own.
            if (StringUtil.isEmpty(artifactName)) {
                String message = "'artifactName' must be between 1 and 255 characters";
                throw
                    EcException.code(ErrorCodes.InvalidArtifactName)
                        .location(args.getPath(ArgumentName.artifactName))
                        .message(message)
                        .build();
            }

            // A null result means no artifact has that name, and the request fails with
            // NoSuchArtifact.
            artifact = m_artifactFactory.findByName(artifactName);

            if (artifact == null) {
                String message = "Artifact '%s' does not exist";
                throw
                    EcException.code(ErrorCodes.NoSuchArtifact)
                        .location(args.getPath(ArgumentName.artifactName))
                        .message(message, artifactName)
                        .build();
            }
        }

        // A null argument leaves the field unchanged, so an update touches only the fields
        // supplied. An empty string is not null and is applied as given.
        String artifactVersionNameTemplate = args.getArtifactVersionNameTemplate();

        if (artifactVersionNameTemplate != null) {
            artifact.setArtifactVersionNameTemplate(artifactVersionNameTemplate);
        }

        String description = args.getDescription();

        if (description != null) {
            artifact.setDescription(description);
        }


        // Only a newly built artifact is passed to store here; existing artifacts loaded by the
        // factory are not.
        if (artifact.isTransient()) {
            m_dao.store(artifact);
        }

        // The outcome carries the created or updated artifact back to the caller.
        context.setOutcome(new SuccessWithResult<Artifact>(artifact));
    }
}
