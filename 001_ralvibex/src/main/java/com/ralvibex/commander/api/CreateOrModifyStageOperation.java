/*
 * Creates or updates a stage in a project or in one of its pipelines, and for pipeline stages
 * links it before or after another stage. validateArguments resolves the container and rejects bad
 * beforeStage/afterStage combinations. perform then loads the stage, has the stage factory create
 * it when absent, applies description, rename and transition, and stores it only while it is still
 * transient. getPrivilegeRequest asks for modify on the container when creating and on the stage
 * otherwise. All three share getStageContainer, so each call loads the project or pipeline again.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.StageFactory;
import com.ralvibex.domain.Flow;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.Stage;
import com.ralvibex.domain.StageContainer;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.ObjectUtil;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Apis({
    @Api(
        description = "Creates a new stage for a project.",
        mode = CrudMode.CREATE
    ),
    @Api(
        description = "Modifies an existing stage.",
        mode = CrudMode.UPDATE
    )
})
@DslMapping(
    method = "stage",
    positionalArguments = "stageName",
    children = "task"
)
@RestMappings({
    @RestMapping(
        value = "/projects/{projectName}/stages",
        method = HttpMethod.POST
    ),
    @RestMapping(
        value = "/projects/{projectName}/stages/{stageName}",
        method = HttpMethod.PUT
    )
})
public class CreateOrModifyStageOperation
    extends AbstractStageOperation
    implements PrivilegeRequestProvider<OperationContext<CreateOrModifyStageArguments, Stage>>
{
    // The argument interface passed here is what the casts of context.getArguments() in this class
    // rely on.
    public CreateOrModifyStageOperation()
    {
        super(CreateOrModifyStageArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext context)
        throws InterruptedException
    {
        // The base class runs first, before this stage's own lookup and changes.
        super.perform(context);

        CreateOrModifyStageArguments args =
            (CreateOrModifyStageArguments) context.getArguments();

        // A null result is treated as "no such stage yet", which is how the create path is chosen
        // on both POST and PUT.
        Stage  stage          = m_entityLocator.load(context);

        StageContainer stageContainer = getStageContainer(context, args);

        if (stage == null) {
            stage =
                m_stageFactory.create(stageContainer, args.getStageName());
        }
        // Runs for new and existing stages alike, so a new stage can get its description, a rename
        // and a transition in one call.
        updateStageProperties(context, stage, stageContainer);

        // A stage the factory just created is still transient and is stored here; a loaded stage
        // is not stored again.
        if (stage.isTransient()) {
            m_dao.store(stage);
        }

        context.setOutcome(new SuccessWithResult(stage));
    }

    public void validateArguments (@NotNull OperationContext context)
        throws InterruptedException
    {
        super.validateArguments(context);

        CreateOrModifyStageArguments args =
            (CreateOrModifyStageArguments) context.getArguments();

        StageContainer  stageContainer = getStageContainer(context, args);

        String beforeStageName = args.getBeforeStage();
        String afterStageName = args.getAfterStage();
        String stageName = args.getStageName();

        // Project-level stages have no ordering, so any relative stage, even an empty string, is
        // refused for them.
        if(stageContainer.getEntityType() == Type.project && (beforeStageName != null || afterStageName != null)) {
            throw EcException.code(ErrorCodes.InvalidOperationArguments)
                .message("beforeStage or afterStage can not be specified for project scoped stages.")
                .build();
        }

        // A stage cannot be placed relative to itself; the comparison ignores case, so "Build"
        // against "build" is rejected too.
        if(stageName.equalsIgnoreCase(beforeStageName) || stageName.equalsIgnoreCase(afterStageName)) {
            throw EcException.code(ErrorCodes.InvalidOperationArguments)
                .message("Invalid beforeStage or afterStage specified %s", ObjectUtil.firstNonNull(beforeStageName, afterStageName) )
                .build();
        }

        // validate stages
        if (beforeStageName != null) {
            // Only a non-blank afterStage conflicts, so beforeStage "A" with afterStage "" passes
            // this check.
            if (StringUtils.isNotBlank(afterStageName)) {
                throw EcException.code(ErrorCodes.InvalidOperationArguments)
                    .message("Only one of beforeStage and afterStage should be specified.")
                    .build();
            }
            // The relative stage is looked up in the same container, so it must already exist in
            // that project or pipeline.
            Stage beforeStage = m_stageFactory.findByName(stageContainer,
                beforeStageName);
            if (beforeStage == null) {
                throw EcException.code(ErrorCodes.NoSuchStage)
                    .message("No such stage exists '%s'", beforeStageName)
                    .build();
            }
        }

        // Checked independently of the beforeStage branch, so a given afterStage must exist as
        // well.
        if (afterStageName != null) {
            Stage afterStage = m_stageFactory.findByName(stageContainer,
                afterStageName);
            if (afterStage == null) {
                throw EcException.code(ErrorCodes.NoSuchStage)
                    .message("No such stage exists '%s'", afterStageName)
                    .build();
            }
        }
    }

    private void renameStage(OperationContext<CreateOrModifyStageArguments, ?> context,
                             Stage stage,
                             String newName)
        throws InterruptedException
    {
        /**
         * Helper function for CreateOrModifyStageOperation. renames stage
         * while checking that no other stage has the specified name.
         */
        StageContainer stageContainer =
            stage.getContainer();

        // The duplicate check is skipped when the names match ignoring case, which allows a
        // case-only rename such as "build" to "Build".
        if (!StringUtils.equalsIgnoreCase(stage.getName(), newName))
        {
            Stage existingStage =
                m_stageFactory.findByName(stageContainer, newName);

            if (existingStage != null) {
                throw EcException.code(ErrorCodes.DuplicateStageName)
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Stage name '%s' already exists", newName)
                    .build();
            }
        }

        // Called even when the name is unchanged; the factory's rename receives the context as
        // well as the stage.
        m_stageFactory.rename(context, stage, newName);
    }

    @Nullable
    private String resolveDefaultRelativeStageName(Stage stage) {
        String relativeStageName = null;

        // Only pipeline stages get a default position; for a project container this returns null.
        if(stage.getContainer() instanceof Pipeline) {
            Pipeline pipeline = (Pipeline) stage.getContainer();

            List<Stage> stages = new ArrayList<>();

            // Stages are collected in flow-state order, taking each sub-flow's stage and skipping
            // sub-flows that are not found or have no stage.
            if (!CollectionUtil.isEmpty(pipeline.getFlow().getFlowStates())) {
                for (FlowState flowState : pipeline.getFlow().getFlowStates()) {
                    Flow subFlow = m_flowFactory.findByName(pipeline.getProject().getName(), flowState.getSubflow());
                    if (subFlow != null && subFlow.getStage() != null) {
                        stages.add(subFlow.getStage());
                    }
                }
            }

            // Picks the second-to-last collected stage and needs at least two. Example: flow
            // states give stages [S1, S2, S3], size 3, so index 1 yields S2; with only [S1]
            // nothing is chosen.
            if (!CollectionUtil.isEmpty(stages) && stages.size() - 2 > -1) {
                Stage pipelineStage = stages.get(stages.size() - 2);

                relativeStageName = pipelineStage != null ? pipelineStage.getName() : null;
            }
        }

        return relativeStageName;
    }

    private void updateStageProperties(OperationContext<CreateOrModifyStageArguments, ?> context,
                                       Stage stage,
                                       StageContainer stageContainer)
        throws InterruptedException
    {

        CreateOrModifyStageArguments args =
            context.getArguments();

        String description = args.getDescription();

        if (description != null) {
            stage.setDescription(description);
        }

        String newName = args.getNewName();

        if (newName != null) {

            renameStage(context, stage, newName);
        }

        // afterStage wins over beforeStage when building the relative name; validation already
        // refuses both at once.
        String relativeStageName = args.getAfterStage() != null ? args.getAfterStage() : args.getBeforeStage();
        StageFactory.TransitionDirection direction = null;

        // add stage transition
        if(getMode() == CrudMode.CREATE && relativeStageName == null){
            relativeStageName = resolveDefaultRelativeStageName(stage);
            direction = StageFactory.TransitionDirection.AFTER;
        }

        if (relativeStageName != null) {

            // Looked up again in the container given to this method, not the stage's own
            // container.
            Stage relativeStage = m_stageFactory.findByName(stageContainer,
                relativeStageName);

            // An explicit argument overrides the default direction. On update with neither
            // argument, relativeStageName stays null and no transition is added.
            if(args.getAfterStage() != null) {
                direction = StageFactory.TransitionDirection.AFTER;
            } else if(args.getBeforeStage() != null) {
                direction = StageFactory.TransitionDirection.BEFORE;
            }

            // A missing relative stage or unknown direction means no transition is added, without
            // an error.
            if(relativeStage != null && direction != null) {
                m_stageFactory.addStageTransition((Pipeline) stageContainer, stage, relativeStage, direction);
            }

        }

    }

    @Override
    public @NotNull
    PrivilegeRequest getPrivilegeRequest(
        @NotNull OperationContext<CreateOrModifyStageArguments, Stage> context)
        throws InterruptedException
    {
        CreateOrModifyStageArguments args =
            context.getArguments();

        Stage          stage          = m_entityLocator.load(context);
        StageContainer stageContainer = getStageContainer(context, args);

        CrudMode mode = context.getMode();

        // On create the stage may not exist yet, so modify rights are checked on the project or
        // pipeline that will hold it.
        if (mode == CrudMode.CREATE) {

            return PrivilegeRequest.singleton(stageContainer,
                Privilege.modify);
        }
        else {
            // On update the check is on the stage itself, as loaded from the context.
            return PrivilegeRequest.singleton(stage, Privilege.modify);
        }
    }

    @NotNull
    private StageContainer getStageContainer(
        @NotNull OperationContext<CreateOrModifyStageArguments, Stage> context,
        CreateOrModifyStageArguments args)
        throws InterruptedException
    {
        EntitySpecifier specifier = context.getEntitySpecifier();

        assert specifier != null;

        // The project always comes first because a pipeline specifier is built under that
        // project's specifier.
        StageContainer stageContainer = m_entityLocator.loadRequired(context,
            Type.project.specifier(args.getProjectName()));
        String pipelineName = args.getPipelineName();
        // A named pipeline replaces the project as container; without one the stage is project
        // scoped.
        if (pipelineName != null) {
            stageContainer = m_entityLocator.loadRequired(context,
                Type.pipeline.specifier(
                    Type.project.specifier(args.getProjectName()),
                        pipelineName));
        }

        StageContainer container = stageContainer;

        return container;
    }

    @Override
    public @NotNull String getLabel(@NotNull OperationContext context)
    {
        String label = super.getLabel(context);

        return label;
    }
}
