/*
 * Creates a new artifact version under an artifact, or updates an existing one found by name, in
 * one operation whose CRUD mode picks the path. validateArguments checks the create inputs first.
 * getPrivilegeRequest asks for modify on the parent artifact or on the version. perform builds or
 * loads the version, applies the optional description, repository, state and dependency changes,
 * and stores it only while it is transient. On create, a missing artifact is made on the spot
 * after a separate modify check on the artifacts system object, so findArtifact runs during both
 * the privilege request and handleCreate.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.acl.PermissionResult;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ArtifactFactory;
import com.ralvibex.commander.dao.ArtifactVersionFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Artifact;
import com.ralvibex.domain.ArtifactVersion;
import com.ralvibex.domain.ArtifactVersionState;
import com.ralvibex.domain.CommanderSystemTypes;
import com.ralvibex.domain.JobStep;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Apis(
    {
        @Api(
            description = "Creates a new artifact version.",
            mode = CrudMode.CREATE,
            locator = 2
        ),
        @Api(
            description = "Modifies an existing artifact version.",
            mode = CrudMode.UPDATE
        )
    }
)
@DslMapping(
    method = "artifactVersion",
    positionalArguments = "version"
)
@Permissions(
    {
        // Create asks for modify with no entity type given here, and getPrivilegeRequest supplies
        // the parent artifact as the target when one exists. Update names ArtifactVersion as the
        // checked type.
        @Permission(
            modes = CrudMode.CREATE,
            privilege = Privilege.modify
        ),
        @Permission(
            modes = CrudMode.UPDATE,
            privilege = Privilege.modify,
            type = ArtifactVersion.class
        )
    }
)
@RestMappings(
    {
        // POST under an artifact name maps to create and PUT on a version name maps to update,
        // which are the two modes perform switches on.
        @RestMapping(
            value = "/artifacts/{artifactName}/artifactVersions",
            method = HttpMethod.POST
        ),
        @RestMapping(
            value = "/artifactVersions/{artifactVersionName}",
            method = HttpMethod.PUT
        )
    }
)
public class CreateOrModifyArtifactVersionOperation
    extends EntityCrudSupport
    implements PrivilegeRequestProvider<OperationContext<CreateOrModifyArtifactVersionArguments, ArtifactVersion>>
{
    // Hands the argument type to EntityCrudSupport; every method here reads its inputs as that
    // type.
    public CreateOrModifyArtifactVersionOperation()
    {
        super(
            CreateOrModifyArtifactVersionArguments.class
        );
    }

    @Override
    public void perform(
        @NotNull OperationContext context
    ) throws InterruptedException
    {
        super.perform(context);

        CreateOrModifyArtifactVersionArguments
            args =
            (CreateOrModifyArtifactVersionArguments) context.getArguments();

        // Read before the version is built or loaded; a null value leaves the version's state as
        // it is.
        ArtifactVersionState
            versionState =
            args.getArtifactVersionState();

        ArtifactVersion
            version;
        // Create builds a new version that is not yet stored, while update loads an existing one
        // and may rename it. Both return the entity that every later step changes.
        if (getMode() == CrudMode.CREATE) {
            version =
                handleCreate(context);
        }
        else {
            version =
                handleModify(context);
        }

        String
            description =
            args.getDescription();
        // Only non-null values are applied, so an omitted description keeps the current one; an
        // empty string is not filtered here and is passed to the setter.
        if (description != null) {
            version.setDescription(
                description
            );
        }

        String
            repositoryName =
            args.getRepositoryName();
        if (repositoryName != null) {
            version.setRepositoryName(
                repositoryName
            );
        }

        if (versionState != null) {
            switch (versionState) {
                // Requesting publishing never changes the state. It passes only when the version
                // is already publishing and throws AccessDenied otherwise; for example, an
                // available version asked to go to publishing fails with the already-published
                // message.
                case publishing:
                    if (version.getState() != ArtifactVersionState.publishing) {
                        throw
                            EcException.code(
                                    ErrorCodes.AccessDenied
                                )
                                .location(
                                    args.getPath(
                                        ArgumentName.artifactVersionName
                                    )
                                )
                                .message(
                                    "ArtifactVersion '%s' is already published. "
                                        + "Artifact versions may only be published once.",
                                    version.getName()
                                )
                                .build();
                    }
                    break;
                // Both available and unavailable are written straight onto the version, whatever
                // its current state, including a version that is publishing.
                case available:
                    // Fall through to set state.
                case unavailable:
                    version.setState(
                        versionState
                    );
                    break;

                // Reached only for a state value not handled by the cases above.
                default:
                    throw
                        new IllegalStateException(
                            "Unknown state: "
                                + versionState
                        );
            }
        }

        // Copying into a LinkedHashSet drops duplicate names but keeps request order. It also
        // gives updateDependentArtifactVersions a private collection it can remove from without
        // touching the arguments.
        Collection<String>
            dependentArtifactVersions =
            new LinkedHashSet<String>(
                CollectionUtil.nullToEmpty(
                    args.getDependentArtifactVersions()
                )
            );
        boolean
            removeAllDependentArtifactVersions =
            ConvertUtil.unbox(
                args.getRemoveAllDependentArtifactVersions()
            );
        // The remove-all flag wins, so any listed dependents are ignored when it is set. An empty
        // list with the flag unset leaves the existing dependents untouched.
        if (removeAllDependentArtifactVersions) {
            removeAllDependentArtifactVersions(
                version
            );
        }
        else if (!dependentArtifactVersions.isEmpty()) {
            updateDependentArtifactVersions(
                version,
                dependentArtifactVersions
            );
        }

        if (version.isTransient()) {
            // Only stores the entity if it is not yet persistent.
            m_dao.store(
                version
            );
        }

        // The outcome carries the created or modified version back to the caller.
        context.setOutcome(
            new SuccessWithResult(
                version
            )
        );
    }

    @Override
    public void validateArguments(
        @NotNull OperationContext context
    ) throws InterruptedException
    {
        CrudMode
            mode =
            getMode();

        super.validateArguments(context);

        CreateOrModifyArtifactVersionArguments
            args =
            (CreateOrModifyArtifactVersionArguments) context.getArguments();

        // Only create needs these checks; update validates its version name in handleModify.
        if (mode == CrudMode.CREATE) {
            String
                artifactName =
                args.getArtifactName();
            String
                groupId =
                args.getGroupId();
            String
                artifactKey =
                args.getArtifactKey();
            // Exactly one way of naming the artifact must be given: artifactName alone, or groupId
            // and artifactKey together with no artifactName. For example, artifactName 'g:k' with
            // no groupId passes. groupId 'g' without an artifactKey trips the first clause, and
            // artifactName together with a groupId trips the second.
            if (
                (
                    StringUtil.isEmpty(
                        artifactName
                    )
                    && (
                        StringUtil.isEmpty(
                            groupId
                        )
                        || StringUtil.isEmpty(
                            artifactKey
                        )
                    )
                )
                    || (
                    !StringUtil.isEmpty(
                        artifactName
                    )
                        && (
                        !StringUtil.isEmpty(
                            groupId
                        )
                            || !StringUtil.isEmpty(
                            artifactKey
                        )
                    )
                )
                ) {
                throw
                    EcException.code(
                            ErrorCodes.MissingArgument
                        )
                        .location(
                            args.getPath(
                                ArgumentName.artifactName
                            )
                        )
                        .message(
                            "Must specify either artifactName or"
                                + " groupId and artifactKey"
                        )
                        .build();
            }

            // Records the two shapes that survive the check above; the asserts in findArtifact and
            // handleCreate rely on them.
            assert
                !StringUtil.isEmpty(
                    artifactName
                )
                    && StringUtil.isEmpty(
                    groupId
                )
                    && StringUtil.isEmpty(
                    artifactKey
                )
                    || StringUtil.isEmpty(
                    artifactName
                )
                    && !StringUtil.isEmpty(
                    groupId
                )
                    && !StringUtil.isEmpty(
                    artifactKey
                );

            String
                version =
                args.getVersion();
            // An absent or empty version string is rejected here, which lets handleCreate assert
            // that it is non-null.
            if (StringUtil.isEmpty(version)) {
                throw
                    EcException.code(
                            ErrorCodes.InvalidVersion
                        )
                        .location(
                            args.getPath(
                                ArgumentName.version
                            )
                        )
                        .message(
                            "'version' must be between 1 and 255 characters"
                        )
                        .build();
            }
        }
    }

    // Returns null when no artifact matches, so that the caller can create one. It relies on the
    // argument shape already checked in validateArguments.
    @Nullable
    Artifact findArtifact(
        @NotNull OperationContext<CreateOrModifyArtifactVersionArguments, ?> context
    ) throws InterruptedException
    {
        CreateOrModifyArtifactVersionArguments
            args =
            context.getArguments();
        String
            artifactName =
            args.getArtifactName();

        Artifact
            artifact;
        // Without an artifactName, the validated group and key pair is used for a direct factory
        // lookup. Otherwise the entity locator resolves the artifact from the context as an
        // optional load, so a missing artifact comes back as null.
        if (StringUtil.isEmpty(artifactName)) {
            String
                groupId =
                args.getGroupId();
            String
                artifactKey =
                args.getArtifactKey();
            assert groupId != null;
            assert artifactKey != null;
            artifact =
                m_artifactFactory.findByGroupAndKey(
                    groupId,
                    artifactKey
                );
        }
        else {
            artifact =
                m_entityLocator.loadOptional(
                    context,
                    Type.artifact
                );
        }
        return artifact;
    }

    // Resolves or creates the parent artifact, then builds a new version under it with the
    // requested version string. When a job step id is given, it also records the publisher step
    // and job. Storing the version is left to perform.
    ArtifactVersion handleCreate(
        @NotNull OperationContext<CreateOrModifyArtifactVersionArguments, ?> context
    ) throws InterruptedException
    {
        CreateOrModifyArtifactVersionArguments
            args =
            context.getArguments();

        // Artifact either exists or will be created. "modify" is ok.
        Artifact
            artifact =
            findArtifact(
                context
            );
        // Reached when findArtifact returns null. The create privilege request was empty in that
        // case, so this is the only permission check made before a new artifact exists.
        if (artifact == null) {
            // Creating a new artifact requires modify privilege on the
            // artifacts system object.
            PrivilegeRequest
                request =
                PrivilegeRequest.singleton(
                    m_systemObjectFactory.findByType(
                        CommanderSystemTypes.artifacts
                    ),
                    Privilege.modify
                );

            PermissionResult
                result =
                m_permissionAspect.evaluate(
                    context,
                    request
                );

            if (result.isDenied()) {
                throw
                    EcException.code(
                            ErrorCodes.AccessDenied
                        )
                        .message(
                            m_permissionAspect.getAccessDeniedMessage(
                                result
                            )
                        )
                        .build();
            }

            String
                artifactName =
                args.getArtifactName();
            String
                groupId;
            String
                artifactKey;
            if (StringUtil.isEmpty(artifactName)) {
                // Even if the artifact does not yet exist, we do not make
                // any assertions about groupId or artifactKey until they
                // are used in creating the artifact.
                groupId =
                    args.getGroupId();
                artifactKey =
                    args.getArtifactKey();
            }
            else {
                assert artifactName != null;
                // The name must split into exactly two tokens, group and key, in the form the
                // message names. A name with no delimiter, or with extra tokens, gives a different
                // count and is rejected.
                String
                    [] artifactNameTokens =
                    Artifact.GAV_DELIMITER_PATTERN.split(
                        artifactName
                    );
                if (artifactNameTokens.length != 2) {
                    throw
                        EcException.code(
                                ErrorCodes.InvalidArtifactName
                            )
                            .location(
                                args.getPath(
                                    ArgumentName.artifactName
                                )
                            )
                            .message(
                                "'artifactName' must be in the form "
                                    + "'groupId:artifactKey'"
                            )
                            .build();
                }
                groupId =
                    artifactNameTokens[
                        0
                        ];
                artifactKey =
                    artifactNameTokens[
                        1
                        ];

                // A split can still leave an empty token, so each half is checked on its own.
                if (StringUtil.isEmpty(groupId)) {
                    throw
                        EcException.code(
                                ErrorCodes.MissingArgument
                            )
                            .location(
                                args.getPath(
                                    ArgumentName.groupId
                                )
                            )
                            .message(
                                "'groupId' must be between 1 and 255 characters"
                            )
                            .build();
                }

                if (StringUtil.isEmpty(artifactKey)) {
                    throw
                        EcException.code(
                                ErrorCodes.MissingArgument
                            )
                            .location(
                                args.getPath(
                                    ArgumentName.artifactKey
                                )
                            )
                            .message(
                                "'artifactKey' must be between 1 and 255 characters"
                            )
                            .build();
                }
            }

            assert groupId != null;
            assert artifactKey != null;
            // The new artifact is used at once as the parent of the version created below.
            artifact =
                m_artifactFactory.create(
                    groupId,
                    artifactKey
                );
        }

        String
            version =
            args.getVersion();
        assert version != null;
        // The version string was already checked to be non-empty in validateArguments.
        ArtifactVersion
            artifactVersion =
            m_artifactVersionFactory.create(
                artifact,
                version
            );

        // Set the publishing job step and job if a jobStepId is
        // specified.
        JobStep jobstep=null;
        // When a job step id is present, the step is loaded from the context, and both it and its
        // job are recorded as the publisher. Without an id, both stay unset.
        UUID jobStepId = args.getJobStepId();
        if(jobStepId != null){
            jobstep = (JobStep)m_entityLocator.loadRequired(context, Type.jobStep);
        }
        if (jobstep != null) {
            artifactVersion.setPublisherJobStep(jobstep);
            artifactVersion.setPublisherJob(jobstep.getJob());
        }
        return artifactVersion;
    }

    // Loads the version named in the arguments and fails when that name is empty or unknown. It
    // renames the version when a non-empty new name is given, and leaves state, description and
    // dependents to perform.
    ArtifactVersion handleModify(
        @NotNull OperationContext<CreateOrModifyArtifactVersionArguments, ?> context
    ) throws InterruptedException
    {
        CreateOrModifyArtifactVersionArguments
            args =
            context.getArguments();
        ArtifactVersionState
            versionState =
            args.getArtifactVersionState();
        String
            versionName =
            args.getArtifactVersionName();
        if (
            StringUtil.isEmpty(
                versionName
            )
            ) {
            throw
                EcException.code(
                        ErrorCodes.InvalidArtifactVersionName
                    )
                    .location(
                        args.getPath(
                            ArgumentName.artifactVersionName
                        )
                    )
                    .message(
                        "'artifactVersionName' must be between 1 and 255 characters"
                    )
                    .build();
        }

        assert versionName != null;
        ArtifactVersion
            artifactVersion =
            m_artifactVersionFactory.findByName(
                versionName
            );
        if (artifactVersion == null) {
            throw
                EcException.code(
                        ErrorCodes.NoSuchArtifactVersion
                    )
                    .location(
                        args.getPath(
                            ArgumentName.artifactVersionName
                        )
                    )
                    .message(
                        "ArtifactVersion '%s' does not exist",
                        versionName
                    )
                    .build();
        }

        String
            newName =
            args.getNewName();

        if (!StringUtil.isEmpty(newName)) {
            // A version that is or will be in the publishing state
            // may not be renamed.
            assert newName != null;
            // Renaming is refused when the request asks for publishing, or asks for no state while
            // the version is already publishing, and the new name differs. For example, a
            // publishing version may be renamed when 'available' is requested, since perform then
            // makes it available. Giving the same name again is allowed and is still passed to
            // rename.
            if (
                (
                    versionState == ArtifactVersionState.publishing
                        || (
                        versionState == null
                            && artifactVersion.getState()
                            == ArtifactVersionState.publishing
                    )
                )
                    && !newName.equals(
                    artifactVersion.getName()
                )
                ) {
                throw
                    EcException.code(
                            ErrorCodes.AccessDenied
                        )
                        .location(
                            args.getPath(
                                ArgumentName.newName
                            )
                        )
                        .message(
                            "Cannot rename an artifactVersion"
                                + " that is in the publishing state"
                        )
                        .build();
            }

            // The factory performs the rename and receives the context along with the new name.
            m_artifactVersionFactory.rename(
                context,
                artifactVersion,
                newName
            );
        }

        return artifactVersion;
    }

    // Asks for modify on the parent artifact when it exists. When it does not, the request is
    // empty and handleCreate checks the artifacts system object before creating it. An update asks
    // for modify on the version, as its declared permission says.
    @Override
    @NotNull
    public PrivilegeRequest getPrivilegeRequest(
        @NotNull OperationContext<CreateOrModifyArtifactVersionArguments, ArtifactVersion> context
    ) throws InterruptedException
    {
        if (getMode() == CrudMode.UPDATE) {
            return PrivilegeRequest.singleton(m_entityLocator.loadRequired(context, Type.artifactVersion), Privilege.modify);
        }
        // For create, this lookup runs again in handleCreate, which also creates the artifact if
        // it is still missing.
        Artifact
            artifact =
            findArtifact(
                context
            );
        return
            ((artifact == null)
                ? PrivilegeRequest.empty()
                : PrivilegeRequest.singleton(
                artifact,
                Privilege.modify
            )
            );
    }

    // Clears the version's dependents in place, through the collection returned by its getter.
    private static void removeAllDependentArtifactVersions(
        @NotNull ArtifactVersion artifactVersion
    )
    {
        Collection<String>
            dependentArtifactVersions =
            CollectionUtil.nullToEmpty(
                artifactVersion.getDependentArtifacts()
            );
        dependentArtifactVersions.clear();
    }

    // Makes the version's dependents match the requested set. An existing name found in the
    // request is kept and struck from the request, other existing names are queued for removal,
    // and whatever is left in the request is added. Example: existing a and b, requested b and c:
    // b is kept, a is removed and c is added, giving b and c. The passed collection loses the kept
    // names as a side effect.
    private static void updateDependentArtifactVersions(
        @NotNull ArtifactVersion artifactVersion,
        @NotNull Collection<String> dependentArtifactVersions
    )
    {
        Collection<String>
            dependentsToRemove =
            new ArrayList<String>();
        for (
            String
                dependent : CollectionUtil.nullToEmpty(
            artifactVersion.getDependentArtifacts()
        )
            ) {
            if (!dependentArtifactVersions.remove(dependent)) {
                dependentsToRemove.add(
                    dependent
                );
            }
        }

        // Removals are collected first so that the existing dependent
        // artifacts are not modified while iterating over them.
        for (
            String
                dependent : dependentsToRemove
            ) {
            artifactVersion.removeDependentArtifactVersion(
                dependent
            );
        }
        // Only names not already present remain here, so no existing dependent is added twice.
        for (
            String
                dependent : dependentArtifactVersions
            ) {
            artifactVersion.addDependentArtifactVersion(
                dependent
            );
        }
    }

    // Looks up artifacts by group and key, and creates new ones in handleCreate.
    @Lazywired private ArtifactFactory
        m_artifactFactory;

    // Creates versions, finds them by name and renames them.
    @Lazywired private ArtifactVersionFactory
        m_artifactVersionFactory;

    // Used only to store a transient version at the end of perform.
    @Lazywired private Dao
        m_dao;

    // Evaluates the artifacts system-object check in handleCreate and builds the message for a
    // denial.
    @Lazywired private PermissionAspect
        m_permissionAspect;

    // Supplies the artifacts system object that the check in handleCreate is made against.
    @Lazywired private SystemObjectFactory
        m_systemObjectFactory;
}
